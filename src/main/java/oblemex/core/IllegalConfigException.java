package oblemex.core;

/**
 * Thrown by a Configurable for a property, or a set of properties, it does not accept.
 */
public class IllegalConfigException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalConfigException(String message) {
		super(message);
	}
}
