package ca.syberia.response.exceptions;

/**
 * This exception is thrown when unrecoverable error happens during the process of process of a response.
 */
public class ResponseLoaderException extends Exception {

	/**
	 * Keep this value fixed so serialized instances stay readable by other builds of this class.
	 */
	private static final long serialVersionUID = 3899107765363381639L;

	/**
	 * Null constructor
	 */
	public ResponseLoaderException() {
		super();
	}

	/**
	 * Constructor that passes forwards this exception with a cause.
	 * 
	 * @param message the reason for the loader error.
	 * @param cause the chained exception or throwable that originated the loader exception.
	 */
	public ResponseLoaderException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor without a cause.
	 * 
	 * @param message the reason for the loader error.
	 */
	public ResponseLoaderException(String message) {
		super(message);
	}

	/**
	 * Null constructor with a cause.
	 * 
	 * @param cause the throwable that originated this exception.
	 */
	public ResponseLoaderException(Throwable cause) {
		// With only a cause, Throwable uses the cause's toString as the message, or null when the
		// cause is null.
		super(cause);
	}
}
