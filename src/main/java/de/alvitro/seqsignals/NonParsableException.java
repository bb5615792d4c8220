package de.alvitro.seqsignals;

/**
 * Checked exception of the sequence library.
 */
public class NonParsableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NonParsableException(String message) {
		super(message);
	}
}
