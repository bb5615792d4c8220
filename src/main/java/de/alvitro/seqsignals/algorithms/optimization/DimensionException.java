package de.alvitro.seqsignals.algorithms.optimization;

/**
 * Thrown if a function is evaluated at a point of the wrong dimension.
 */
public class DimensionException extends Exception {

	private static final long serialVersionUID = 1L;

	public DimensionException(String message) {
		super(message);
	}
}
