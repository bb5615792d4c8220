package de.beltavik.algorithms.optimization;

/**
 * Thrown when a function can not be evaluated.
 */
public class EvaluationException extends Exception {

	private static final long serialVersionUID = 1L;

	public EvaluationException( String msg, Throwable cause ) {
		super( msg, cause );
	}
}
