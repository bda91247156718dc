package ca.syberia.response.exceptions;

/**
 * The only purpose of this class is extend AssertionError public to allow add a cause to the class.
 */
public class ExtendedAssertionError extends AssertionError {

	public ExtendedAssertionError(String message, Throwable cause) {
		// The String is passed as a plain message, which leaves the cause unset so that initCause
		// can run once.
		super(message);
		initCause(cause);
	}
}
