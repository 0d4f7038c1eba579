/*
 * An error message type that carries an error code and its text.
 */
package FenraRel;

public class CloudStorageError
        extends ErrorMessageBase {

    public CloudStorageError(
            ErrorCode errorCode,
            String errorMessage) {
        super(errorCode, errorMessage);
    }
}
