package de.alvitro.seqsignals.platform.parameters;

/**
 * Thrown if parameters cannot be created or hold wrong values.
 */
public class ParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterException(String message) {
		super(message);
	}
}
