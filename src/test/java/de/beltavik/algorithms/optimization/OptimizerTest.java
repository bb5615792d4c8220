/*
 * Runs each optimizer on a three-dimensional convex quadratic whose minimum is known in closed
 * form and checks the point it returns. The quadratic supplies its value and its analytic gradient
 * to the optimizer. The start point array is overwritten in place with the result, which the
 * asserts then read. A further check covers the median-based start distance that the optimizers
 * can use between line searches.
 */
package de.beltavik.algorithms.optimization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;

public class OptimizerTest {

	/**
	 * f(x) = sum_i (i+1) * (x_i - i)^2 + x_0*x_1, a convex quadratic with a known minimum.
	 */
	private static class Quadratic extends DifferentiableFunction {

		public int getDimensionOfScope() {
			return 3;
		}

		public double evaluateFunction( double[] x ) {
			double v = x[0] * x[1];
			for( int i = 0; i < 3; i++ ) {
				v += ( i + 1 ) * ( x[i] - i ) * ( x[i] - i );
			}
			return v;
		}

		/**
		 * Each term (i+1)(x_i - i)^2 has derivative 2(i+1)(x_i - i); the cross term is added
		 * below.
		 */
		public double[] evaluateGradientOfFunction( double[] x ) {
			double[] g = new double[3];
			for( int i = 0; i < 3; i++ ) {
				g[i] = 2 * ( i + 1 ) * ( x[i] - i );
			}
			// The derivative of x0*x1 is x1 with respect to x0 and x0 with respect to x1.
			g[0] += x[1];
			g[1] += x[0];
			return g;
		}
	}

	@Test
	public void minimizesAQuadraticWithEveryAlgorithm() throws Exception {
		// minimum: 2*x0 + x1 = 0, 4*(x1-1) + x0 = 0, x2 = 2  =>  x0 = -4/7, x1 = 8/7
		for( byte algo : new byte[]{ Optimizer.QUASI_NEWTON_DFP, Optimizer.QUASI_NEWTON_BFGS, Optimizer.LIMITED_MEMORY_BFGS_5 } ) {
			// The start lies far from the minimum at (-4/7, 8/7, 2), so every algorithm has to
			// move on all three coordinates.
			double[] x = new double[]{ 5, -3, 7 };
			Optimizer.optimize( algo, new Quadratic(), x, new SmallDifferenceOfFunctionEvaluationsCondition( 1E-12 ), 1E-10,
					new LimitedMedianStartDistance( 3, 1 ), null );
			assertEquals( "algorithm " + algo, -4d / 7, x[0], 1E-4 );
			assertEquals( "algorithm " + algo, 8d / 7, x[1], 1E-4 );
			assertEquals( "algorithm " + algo, 2, x[2], 1E-4 );
		}
	}

	@Test
	public void negativeFunctionMaximizes() throws Exception {
		// Negating twice gives back the original function, so minimizing it must still reach x2 =
		// 2.
		DifferentiableFunction neg = new NegativeDifferentiableFunction( new NegativeDifferentiableFunction( new Quadratic() ) );
		double[] x = new double[]{ 1, 1, 1 };
		Optimizer.optimize( Optimizer.QUASI_NEWTON_BFGS, neg, x, new SmallDifferenceOfFunctionEvaluationsCondition( 1E-12 ), 1E-10, null, null );
		assertEquals( 2, x[2], 1E-4 );
	}

	@Test
	public void medianOfTheLastDistances() {
		LimitedMedianStartDistance sd = new LimitedMedianStartDistance( 3, 0.5 );
		assertEquals( 0.5, sd.getNewStartDistance(), 0 );
		// With a limit of 3, the first distance 9 drops out and the median is taken over 1, 2 and
		// 3.
		for( double d : new double[]{ 9, 1, 2, 3 } ) {
			sd.setLastDistance( d );
		}
		assertEquals( 2, sd.getNewStartDistance(), 0 );
		// After reset no distances are left, so the initial value 0.5 comes back.
		sd.reset();
		assertEquals( 0.5, sd.getNewStartDistance(), 0 );
	}
}
