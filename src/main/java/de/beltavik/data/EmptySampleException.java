package de.beltavik.data;

/**
 * A sample would hold no sequence.
 */
public class EmptySampleException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception with the given message.
	 * 
	 * @param message the message
	 */
	public EmptySampleException( String message ) {
		super( message );
	}
}
