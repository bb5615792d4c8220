package de.alvitro.seqsignals.io;

/**
 * Holds the exception thrown when the instance described by a
 * {@link de.alvitro.seqsignals.platform.parameters.ParameterSet} cannot be created.
 */
public class ParameterSetParser {

	public static class NotInstantiableException extends Exception {

		private static final long serialVersionUID = 1L;

		public NotInstantiableException(String message) {
			super(message);
		}
	}
}
