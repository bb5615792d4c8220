/*
 * Wraps a function so that its value and gradient are the negations of the wrapped ones, letting a
 * minimizer maximize it; the dimension is passed through unchanged.
 */
package de.beltavik.algorithms.optimization;

/**
 * The negation of a {@link DifferentiableFunction}; maximizes a function with a minimizer.
 */
public class NegativeDifferentiableFunction extends DifferentiableFunction {

	private DifferentiableFunction f;

	public NegativeDifferentiableFunction( DifferentiableFunction f ) {
		this.f = f;
	}

	@Override
	public int getDimensionOfScope() {
		return f.getDimensionOfScope();
	}

	@Override
	public double evaluateFunction( double[] x ) throws DimensionException, EvaluationException {
		return -f.evaluateFunction( x );
	}

	@Override
	public double[] evaluateGradientOfFunction( double[] x ) throws DimensionException, EvaluationException {
		double[] g = f.evaluateGradientOfFunction( x );
		// Negates the array returned by the wrapped function in place.
		for( int i = 0; i < g.length; i++ ) {
			g[i] = -g[i];
		}
		return g;
	}
}
