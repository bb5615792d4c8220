/*
 * Minimizes a differentiable function in place: each iteration picks a search direction (steepest
 * descent, a dense inverse-Hessian approximation for DFP or BFGS, or the two-loop recursion over
 * stored step pairs), lineSearch and zoom find a step length meeting the strong Wolfe conditions
 * through value and slope, then the approximation is updated from the step and gradient change.
 * The restart flag falls back to steepest descent whenever a direction fails, and the termination
 * condition decides after each accepted step.
 */
package de.beltavik.algorithms.optimization;

import java.io.OutputStream;
import java.io.PrintStream;

import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;

/**
 * Minimizes a {@link DifferentiableFunction} by quasi-Newton methods with a line search.
 * The start vector is overwritten by the found minimum.
 */
public class Optimizer {

	/** Quasi-Newton, Davidon-Fletcher-Powell. */
	public static final byte QUASI_NEWTON_DFP = 16;
	/** Quasi-Newton, Broyden-Fletcher-Goldfarb-Shanno. */
	public static final byte QUASI_NEWTON_BFGS = 17;
	/** Limited memory BFGS with the last 5 steps; each code above 17 uses the last <code>code-15</code> steps. */
	public static final byte LIMITED_MEMORY_BFGS_5 = 20;

	/**
	 * Hard cap on iterations, applied whatever the termination condition says.
	 */
	private static final int MAX_ITERATIONS = 100000;

	private static double dot( double[] a, double[] b ) {
		double s = 0;
		for( int i = 0; i < a.length; i++ ) {
			s += a[i] * b[i];
		}
		return s;
	}

	/**
	 * Minimizes <code>f</code> starting at <code>start</code>, which holds the minimum afterwards.
	 * 
	 * @param algorithm the code of the algorithm (see the constants)
	 * @param tc decides whether a further iteration is done
	 * @param lineEps the smallest step length of the line search
	 * @param sd forecasts the length of the first step of a line search (may be <code>null</code>)
	 * @param out receives the protocol (may be <code>null</code>)
	 * @return the number of iterations
	 */
	public static int optimize( byte algorithm, DifferentiableFunction f, double[] start, AbstractTerminationCondition tc, double lineEps,
			StartDistanceForecaster sd, OutputStream out ) throws DimensionException, EvaluationException {
		// A given stream is wrapped in an auto-flushing PrintStream unless it already is one.
		PrintStream ps = out == null ? null : ( out instanceof PrintStream ? (PrintStream) out : new PrintStream( out, true ) );
		int n = start.length;
		if( f.getDimensionOfScope() != n ) {
			throw new DimensionException( n, f.getDimensionOfScope() );
		}
		double[] x = start;
		double fx = f.evaluateFunction( x );
		// With no variables the function is evaluated once and 0 iterations are reported.
		if( n == 0 ) {
			return 0;
		}
		double[] g = f.evaluateGradientOfFunction( x );
		double[] d = new double[n];
		// quasi-Newton state
		double[][] h = null;
		int m = 0;
		double[][] sList = null, yList = null;
		if( algorithm == QUASI_NEWTON_DFP || algorithm == QUASI_NEWTON_BFGS ) {
			h = new double[n][n];
			for( int i = 0; i < n; i++ ) {
				h[i][i] = 1;
			}
		} else if( algorithm > QUASI_NEWTON_BFGS ) {
			// Codes above 17 keep code-15 step pairs, e.g. LIMITED_MEMORY_BFGS_5 = 20 keeps 5.
			m = Math.max( 1, algorithm - 15 );
			sList = new double[m][];
			yList = new double[m][];
		}
		int stored = 0;
		int it = 0;
		// While restart is true the direction is the negative gradient.
		boolean restart = true;
		while( it < MAX_ITERATIONS ) {
			// the search direction
			if( restart ) {
				for( int i = 0; i < n; i++ ) {
					d[i] = -g[i];
				}
			} else if( h != null ) {
				for( int i = 0; i < n; i++ ) {
					d[i] = -dot( h[i], g );
				}
			} else {
				// two-loop recursion of the limited memory BFGS
				double[] q = g.clone();
				double[] a = new double[stored];
				for( int k = stored - 1; k >= 0; k-- ) {
					a[k] = dot( sList[k], q ) / dot( yList[k], sList[k] );
					for( int i = 0; i < n; i++ ) {
						q[i] -= a[k] * yList[k][i];
					}
				}
				// Scales the initial inverse Hessian by s·y / y·y of the newest pair.
				double gamma = dot( sList[stored - 1], yList[stored - 1] ) / dot( yList[stored - 1], yList[stored - 1] );
				for( int i = 0; i < n; i++ ) {
					q[i] *= gamma;
				}
				for( int k = 0; k < stored; k++ ) {
					double b = dot( yList[k], q ) / dot( yList[k], sList[k] );
					for( int i = 0; i < n; i++ ) {
						q[i] += sList[k][i] * ( a[k] - b );
					}
				}
				for( int i = 0; i < n; i++ ) {
					d[i] = -q[i];
				}
			}
			double gd = dot( g, d );
			// The direction is not a descent direction (or is NaN); if it was already the negative
			// gradient, the gradient is zero and the search ends, otherwise steepest descent is
			// retried.
			if( !( gd < 0 ) ) {
				if( restart ) {
					// the gradient vanishes
					break;
				}
				restart = true;
				continue;
			}
			double dNorm = Math.sqrt( dot( d, d ) );
			double alpha0;
			if( restart ) {
				// On a restart the forecast length is divided by the direction norm so the first
				// trial step has that Euclidean length, e.g. forecast 0.5 and norm 2 give alpha0 =
				// 0.25; quasi-Newton directions start with the unit step.
				alpha0 = ( sd == null ? 1 : sd.getNewStartDistance() ) / dNorm;
			} else {
				alpha0 = 1;
			}
			// Dividing lineEps by the norm turns the smallest step length into units of alpha; 0.9
			// is the curvature constant c2.
			double[] res = lineSearch( f, x, fx, d, gd, alpha0, lineEps / dNorm, 0.9 );
			double alpha = res[0];
			if( alpha <= 0 ) {
				if( restart ) {
					break;
				}
				restart = true;
				continue;
			}
			double[] xNew = new double[n];
			for( int i = 0; i < n; i++ ) {
				xNew[i] = x[i] + alpha * d[i];
			}
			double fNew = res[1];
			double[] gNew = f.evaluateGradientOfFunction( xNew );
			if( sd != null ) {
				// The forecaster learns the Euclidean length of the accepted step.
				sd.setLastDistance( alpha * dNorm );
			}
			double[] s = new double[n], y = new double[n];
			for( int i = 0; i < n; i++ ) {
				s[i] = xNew[i] - x[i];
				y[i] = gNew[i] - g[i];
			}
			double sy = dot( s, y );
			// Pairs with s·y not clearly positive are skipped, since the curvature condition keeps
			// the approximation positive definite.
			if( h != null && sy > 1E-300 ) {
				double[] hy = new double[n];
				for( int i = 0; i < n; i++ ) {
					hy[i] = dot( h[i], y );
				}
				double yhy = dot( y, hy );
				if( algorithm == QUASI_NEWTON_DFP ) {
					for( int i = 0; i < n; i++ ) {
						for( int j = 0; j < n; j++ ) {
							h[i][j] += s[i] * s[j] / sy - hy[i] * hy[j] / yhy;
						}
					}
				} else {
					double fac = ( 1 + yhy / sy ) / sy;
					for( int i = 0; i < n; i++ ) {
						for( int j = 0; j < n; j++ ) {
							h[i][j] += fac * s[i] * s[j] - ( hy[i] * s[j] + s[i] * hy[j] ) / sy;
						}
					}
				}
			} else if( sList != null && sy > 1E-300 ) {
				// When all m slots are full the oldest pair is shifted out.
				if( stored == m ) {
					System.arraycopy( sList, 1, sList, 0, m - 1 );
					System.arraycopy( yList, 1, yList, 0, m - 1 );
					stored--;
				}
				sList[stored] = s;
				yList[stored] = y;
				stored++;
			}
			it++;
			double fOld = fx;
			// Copies into x, which is the caller's start array, so it always holds the current
			// point.
			System.arraycopy( xNew, 0, x, 0, n );
			g = gNew;
			fx = fNew;
			// Limited memory stays on steepest descent until a pair is stored; the dense methods
			// leave restart false.
			restart = sList != null && stored == 0;
			if( ps != null ) {
				ps.println( it + "\t" + fOld + "\t" + fx + "\t" + ( fOld - fx ) );
			}
			if( !tc.doNextIteration( it, fOld, fx ) ) {
				break;
			}
		}
		return it;
	}

	/**
	 * Searches a step length along <code>d</code> that satisfies the strong Wolfe conditions. Returns
	 * {alpha, f(x+alpha*d)}, or alpha = 0 if no decrease was found.
	 */
	private static double[] lineSearch( DifferentiableFunction f, double[] x, double fx, double[] d, double gd, double alpha, double minAlpha,
			double c2 ) throws DimensionException, EvaluationException {
		double prev = 0, fPrev = fx;
		for( int k = 0; k < 40; k++ ) {
			double fa = value( f, x, d, alpha );
			// Sufficient decrease (C1) failed, the value is NaN, or it rose above the previous
			// trial, so the minimum lies between prev and alpha.
			if( Double.isNaN( fa ) || fa > fx + C1 * alpha * gd || ( k > 0 && fa >= fPrev ) ) {
				return zoom( f, x, fx, d, gd, prev, fPrev, alpha, minAlpha, c2 );
			}
			double gda = slope( f, x, d, alpha );
			// Strong curvature condition met: the step is accepted.
			if( Math.abs( gda ) <= -c2 * gd ) {
				return new double[]{ alpha, fa };
			}
			if( gda >= 0 ) {
				// A non-negative slope brackets a minimum with alpha as the better end.
				return zoom( f, x, fx, d, gd, alpha, fa, prev, minAlpha, c2 );
			}
			prev = alpha;
			fPrev = fa;
			// Doubles the step; after 40 trials the last accepted trial is returned.
			alpha *= 2;
		}
		return new double[]{ prev, fPrev };
	}

	private static final double C1 = 1E-4;

	private static double[] zoom( DifferentiableFunction f, double[] x, double fx, double[] d, double gd, double lo, double fLo, double hi,
			double minAlpha, double c2 ) throws DimensionException, EvaluationException {
		// Bisects at most 60 times, stopping when the interval is shorter than minAlpha.
		for( int k = 0; k < 60 && Math.abs( hi - lo ) >= minAlpha; k++ ) {
			double a = ( lo + hi ) / 2;
			double fa = value( f, x, d, a );
			if( Double.isNaN( fa ) || fa > fx + C1 * a * gd || fa >= fLo ) {
				hi = a;
			} else {
				double gda = slope( f, x, d, a );
				if( Math.abs( gda ) <= -c2 * gd ) {
					return new double[]{ a, fa };
				}
				// Keeps the end with the lower value and the half where the slope shows the
				// minimum.
				if( gda * ( hi - lo ) >= 0 ) {
					hi = lo;
				}
				lo = a;
				fLo = fa;
			}
		}
		// A zero step tells the caller that no decrease was found.
		return lo > 0 ? new double[]{ lo, fLo } : new double[]{ 0, fx };
	}

	private static double value( DifferentiableFunction f, double[] x, double[] d, double a ) throws DimensionException {
		double[] xa = new double[x.length];
		for( int i = 0; i < x.length; i++ ) {
			xa[i] = x[i] + a * d[i];
		}
		try {
			double v = f.evaluateFunction( xa );
			// Infinite values and evaluation failures become NaN, which the line search treats as
			// a step that is too long.
			return Double.isInfinite( v ) ? Double.NaN : v;
		} catch( EvaluationException e ) {
			return Double.NaN;
		}
	}

	private static double slope( DifferentiableFunction f, double[] x, double[] d, double a ) throws DimensionException, EvaluationException {
		double[] xa = new double[x.length];
		for( int i = 0; i < x.length; i++ ) {
			xa[i] = x[i] + a * d[i];
		}
		// Directional derivative of f along d at x + a·d.
		return dot( f.evaluateGradientOfFunction( xa ), d );
	}
}
