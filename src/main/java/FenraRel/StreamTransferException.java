/*
 * Exception that passes an error code, a message and an optional cause unchanged to
 * TransferException.
 */
package FenraRel;

class StreamTransferException extends TransferException {

	StreamTransferException( int errCode, String message ) {
		super( errCode, message );

	} // constructor

	StreamTransferException( Throwable t, int errorCode, String message ) {
		super( t, errorCode, message );

	} // constructor

} // StreamTransferException
