/*
 * Read-only HTTP access for the file-system interface: openRead downloads a URL through
 * HttpTransfer and returns the whole body as an in-memory stream. The class is also the transfer's
 * event listener, and onData appends each received chunk to fOutStream, the buffer that openRead
 * creates before calling get and discards afterwards. Every other file operation throws
 * IOException, and the other events are ignored.
 */
package FenraRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

class HttpFileSystem  implements FileSystemAccess, TransferEventListener
{
	private HttpTransfer fConn;
	private ByteArrayOutputStream fOutStream;
	
	@Override
	public String toPath(String path) throws IOException 
	{
		URI uri = URI.create(path);
		return uri.getPath();
	}

	@Override
	public long getLastModified(String fileName) throws IOException
	{
		throw new IOException("getLastModified() not supported for HTTP access");
	}

	@Override
	public InputStream openRead(String directory, String fileName, boolean allTypes) throws IOException 
	{
		InputStream inStream = null;
		try
		{
			// The directory argument is the URL fetched, and fileName and allTypes are not read;
			// each call creates a new transfer and keeps it in fConn.
			fConn = new HttpTransfer(this);
			fConn.config("useragent=Example Agent");
			fConn.setSslProvider(1);
			// The SSL start mode is set only when the transfer's UseManagedSecurityAPI setting is
			// not "TRUE", compared ignoring case.
			if (!"TRUE".equalsIgnoreCase(fConn.config("UseManagedSecurityAPI")))
				fConn.setSslStartMode(1);
			fOutStream = new ByteArrayOutputStream();
			// get delivers the body through onData, which writes only while fOutStream is
			// non-null, so the buffer must exist before this call.
			fConn.get(directory);
			inStream = new ByteArrayInputStream(fOutStream.toByteArray());
			fOutStream.close();
			fOutStream = null;
		}
		catch(TransferException e)
		{
			// Transfer failures surface as IOException carrying only the message text.
			throw new IOException(e.getMessage());
		}
		return inStream;
	}

	@Override
	public OutputStream openWrite(String directory, String fileName, boolean createDirectories) throws IOException
	{
		throw new IOException("openWrite() not supported for HTTP access");
	}

	@Override
	public void onFileStart(String fname) 
	{	}

	@Override
	public void onVerify(byte[] ekey, String oldcert, String newcert, 
			String status, boolean[] accept) 
	{
		// the verdict of the certificate check is left as it is
	}

	@Override
	public void onWarning(int code, String description)
	{	}

	@Override
	public void onMessage(String status, int type, String message) 
	{ }

	@Override
	public void onError(int code, String description) 
	{ }

	@Override
	public void onProgress(int progress) 
	{ 	}

	@Override
	public void onStart(int maxprogress, String msg) 
	{ }

	@Override
	public void onEvent(int event_id, String knownmsg, String unknownmsg)
	{ }

	@Override
	public void onDirectoryEntryFound(String entry, String message) 
	{ }

	@Override
	public void onPrompt(String prompt, boolean[] password) 
	{ }

	@Override
	public void onConnect(String host, String user, String password, String protocol, String message,
			boolean reconnect) 
	{ }

	@Override
	public void onStop(int aborted) 
	{	}

	@Override
	public void onDetail(String status, int statuscode, String statustype) 
	{	}

	@Override
	public void onData(int tag, long offset, int offset2, byte[] data) 
	{
		// Data that arrives when no openRead is in progress is dropped, and write errors are
		// ignored.
		if (fOutStream != null)
		{
			try
			{
				fOutStream.write(data);
			}
			catch(IOException e)
			{	}
		}
	}

	@Override
	public DirectoryEntry[] listDirectory(String directory, String match, String expr)
			throws IOException, StorageException 
	{
		throw new IOException("listDir() not supported for HTTP access");
	}

	@Override
	public boolean fileExists(String directory, String fileName)
			throws IOException, StorageException 
	{
		throw new IOException("exists() not supported for HTTP access");
	}

	@Override
	public String getFileOrDirectory(String directory, String fileName)
			throws IOException, StorageException 
	{
		throw new IOException("fileordir() not supported for HTTP access");
	}

	@Override
	public String getParentDirectory(String directory) throws IOException,
			StorageException {
		throw new IOException("getParentDirName() not supported for HTTP access");
	}
}
