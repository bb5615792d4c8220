package de.beltavik;

/**
 * The alphabet does not fit.
 */
public class WrongAlphabetException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception with the given message.
	 * 
	 * @param message the message
	 */
	public WrongAlphabetException( String message ) {
		super( message );
	}
}
