package de.beltavik.algorithms.optimization;

/**
 * A real valued function of a vector whose gradient can be computed.
 */
public abstract class DifferentiableFunction {

	/**
	 * The number of arguments of the function.
	 */
	public abstract int getDimensionOfScope();

	public abstract double evaluateFunction( double[] x ) throws DimensionException, EvaluationException;

	public abstract double[] evaluateGradientOfFunction( double[] x ) throws DimensionException, EvaluationException;
}
