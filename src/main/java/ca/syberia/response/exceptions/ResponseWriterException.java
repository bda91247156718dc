package ca.syberia.response.exceptions;

/**
 * This exception is thrown when the exporter cannot export unrecoverable error happens during the process of process
 * of a response.
 */
public class ResponseWriterException extends Exception {

	/**
	 * No serialVersionUID is declared, so serialization uses the computed default for this class.
	 */
	public ResponseWriterException() {
		super();
	}

	public ResponseWriterException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResponseWriterException(String message) {
		super(message);
	}

	public ResponseWriterException(Throwable cause) {
		super(cause);
	}
}
