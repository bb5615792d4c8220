package de.beltavik.algorithms.optimization;

/**
 * Thrown when a vector of the wrong dimension is passed to a function.
 */
public class DimensionException extends Exception {

	private static final long serialVersionUID = 1L;

	public DimensionException( int given, int expected ) {
		super( "wrong dimension: " + given + " instead of " + expected );
	}
}
