package de.alvitro.seqsignals;

/**
 * Checked exception of the sequence library.
 */
public class WrongAlphabetException extends Exception {

	private static final long serialVersionUID = 1L;

	public WrongAlphabetException(String message) {
		super(message);
	}
}
