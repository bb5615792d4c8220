package de.alvitro.seqsignals.data;

/**
 * Checked exception of the data classes.
 */
public class EmptySampleException extends Exception {

	private static final long serialVersionUID = 1L;

	public EmptySampleException(String message) {
		super(message);
	}
}
