package de.alvitro.seqsignals.algorithms.optimization;

/**
 * A real function of several variables with a gradient.
 */
public abstract class DifferentiableFunction {

	public abstract double evaluateFunction(double[] x) throws DimensionException;

	public abstract double[] evaluateGradientOfFunction(double[] x) throws DimensionException;

	/**
	 * @return the number of variables
	 */
	public abstract int getDimensionOfScope();
}
