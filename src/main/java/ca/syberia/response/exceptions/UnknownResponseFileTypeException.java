package ca.syberia.response.exceptions;

/**
 * Failure due to a not able to detect the response file type read from a resource.
 */
public class UnknownResponseFileTypeException extends Exception {

	/**
	 * Keep this value fixed so serialized instances remain compatible.
	 */
	private static final long serialVersionUID = 4555800375606319101L;

	public UnknownResponseFileTypeException() {
		super();
	}

	public UnknownResponseFileTypeException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnknownResponseFileTypeException(String message) {
		super(message);
	}

	public UnknownResponseFileTypeException(Throwable cause) {
		// The message becomes the cause's toString, or null when the cause is null.
		super(cause);
	}

}
