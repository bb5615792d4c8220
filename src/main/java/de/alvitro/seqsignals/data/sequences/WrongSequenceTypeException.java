package de.alvitro.seqsignals.data.sequences;

/**
 * Checked exception of the data classes.
 */
public class WrongSequenceTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public WrongSequenceTypeException(String message) {
		super(message);
	}
}
