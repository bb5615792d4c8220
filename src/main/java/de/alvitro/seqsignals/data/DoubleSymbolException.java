package de.alvitro.seqsignals.data;

/**
 * Checked exception of the data classes.
 */
public class DoubleSymbolException extends Exception {

	private static final long serialVersionUID = 1L;

	public DoubleSymbolException(String message) {
		super(message);
	}
}
