package FenraRel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class TransferFileStream extends TransferStreamBase {

	String fileName = "";
	String remoteName = "";
	OutputStream output = null;
	boolean isLocalOutput = false;
	InputStream input = null;
	boolean closeInput = false;
	long bytesTransferred = 0;
	String localFileName = "";
	String remotePath = "";
	int state = 0;
	int dataType = 0;
	boolean isOpen = false;
	
	TransferFileStream( int type ) {
		super();
		this.dataType = type;
		
	} // constructor

	/**
	 * Selects the output stream: the given stream if there is one, otherwise
	 * the file localFileName in outputDir.
	 */
	public void openOutput( String outputDir, OutputStream out,
			boolean canOverwrite )
					throws TransferException {
		if ( out != null ) {
			this.isLocalOutput = false;
			this.output = out;
			
		}
		else {
			if ( outputDir != null
					&& outputDir.length() > 0
					&& this.localFileName != null
					&& this.localFileName.length() > 0 ) {
				this.isLocalOutput = true;
				if ( !outputDir.endsWith( "/" ) ) {
					outputDir += "/";

				}
				// The existence check and the file creation are separate steps, so a file created
				// in between is still overwritten.
				if ( !canOverwrite ) {
					File f = new File( outputDir + this.localFileName );
					if ( f.exists() ) {
						throw new TransferException(
								613,
								"LocalFile exists and Overwrite is set to False." );
					}
				}
				try {
					// Create the file in the local directory.
					this.output = new BufferedOutputStream(
							new FileOutputStream( outputDir + this.localFileName ) );

				}
				catch ( IOException e ) {
					throw new TransferException( e );

				}

			}
		}

	} // openOutput

	/**
	 * Bytes are counted even when there is no output stream; null or empty buffers are ignored.
	 */
	public void write( byte[] buf )
			throws IOException {
		if ( buf != null && buf.length > 0 ) {
			this.bytesTransferred += buf.length;
			if ( this.output != null ) {
				this.output.write( buf );
				
			}
		}

	} // write

	public int read( byte[] buf )
			throws IOException {
		// A read of -1 at end of stream is returned unchanged and not counted.
		int n = this.input.read( buf );
		if ( n > 0 ) {
			this.bytesTransferred += n;
			
		}
		return n;
		
	} // read

	public void close( boolean ignoreErrors )
			throws IOException {
		// A caller-supplied output is closed only when ignoreErrors is set; an output this class
		// opened is always closed.
		// The input is closed even when closing the output fails.
		try {
			if ( this.output != null ) {
				if ( this.isLocalOutput || ignoreErrors ) {
					this.output.close();
					
				}
			}
		}
		finally {
			if ( this.input != null ) {
				if ( this.closeInput || ignoreErrors ) {
					this.input.close();
					
				}
			}
		}

	} // close

	public void closeQuietly( boolean ignoreErrors ) {
		try {
			this.close( ignoreErrors );
			
		}
		catch ( IOException t ) {
			
		}
		
	} // closeQuietly

	/**
	 * The long byte count is narrowed by toIntLength.
	 */
	public int getLength() {
		return toIntLength( this.bytesTransferred );

	} // getLength

} // TransferFileStream
