package de.beltavik.data.sequences;

/**
 * The alphabets or values do not fit the type of a sequence.
 */
public class WrongSequenceTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception with the given message.
	 * 
	 * @param message the message
	 */
	public WrongSequenceTypeException( String message ) {
		super( message );
	}
}
