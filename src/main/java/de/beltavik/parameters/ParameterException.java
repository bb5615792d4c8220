package de.beltavik.parameters;

/**
 * Invalid parameter values.
 */
public class ParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new exception with the given message.
	 * 
	 * @param message the message
	 */
	public ParameterException( String message ) {
		super( message );
	}
}
