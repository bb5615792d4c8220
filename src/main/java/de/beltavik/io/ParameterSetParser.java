package de.beltavik.io;

/**
 * Builds objects from parameter sets; holds the exception that tells that this failed.
 */
public class ParameterSetParser {

	/**
	 * An object could not be built from a parameter set.
	 */
	public static class NotInstantiableException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * Creates a new exception with the given message.
		 * 
		 * @param message the message
		 */
		public NotInstantiableException( String message ) {
			super( message );
		}
	}
}
