package de.beltavik;

/**
 * The XML representation could not be parsed.
 */
public class NonParsableException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception with the given message.
	 * 
	 * @param message the message
	 */
	public NonParsableException( String message ) {
		super( message );
	}
}
