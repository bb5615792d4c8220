package de.alvitro.seqsignals.algorithms.optimization;

/**
 * A real function of one variable.
 */
public abstract class OneDimensionalFunction {

	public abstract double evaluateFunction(double x);
}
