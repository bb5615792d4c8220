package de.alvitro.seqsignals;

/**
 * Checked exception of the sequence library.
 */
public class NotTrainedException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotTrainedException(String message) {
		super(message);
	}
}
