package de.beltavik;

/**
 * The model has not been trained.
 */
public class NotTrainedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception with the given message.
	 * 
	 * @param message the message
	 */
	public NotTrainedException( String message ) {
		super( message );
	}
}
