package de.beltavik.motifDiscovery;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import de.beltavik.algorithms.optimization.NegativeDifferentiableFunction;
import de.beltavik.algorithms.optimization.Optimizer;
import de.beltavik.algorithms.optimization.StartDistanceForecaster;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.classifier.scoringFunctionBased.OptimizableFunction.KindOfParameter;
import de.beltavik.classifier.scoringFunctionBased.SFBasedOptimizableFunction;
import de.beltavik.data.RecyclableSequenceEnumerator;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.motifDiscovery.history.History;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.ScoringFunction;
import de.beltavik.scoringFunctions.mix.motifSearch.multiple.HiddenMultiMotifsMixture;
import de.beltavik.utils.ComparableElement;

/**
 * Drives motif discovery with {@link HiddenMultiMotifsMixture}s as class scoring functions: seeds motifs with k-mers
 * or random initializations, ranks the seeds by the objective, and optimizes while trying modifications of the
 * motifs (shift, expansion, shrinking), which are accepted if they improve the optimum.
 */
public class MutableMotifDiscovererToolbox2 {

	/**
	 * How a scoring function is initialized for a start: not at all, from the data, only its motifs randomly, or
	 * completely randomly.
	 */
	public enum InitMethodForScoringFunction {
		NOTHING, PLUG_IN, MOTIF_RANDOMLY, RANDOMLY
	}

	/**
	 * The candidate modifications {offsetLeft, offsetRight}: shifts, expansions, shrinkings.
	 */
	private static final int[][] MODIFICATIONS = { { -1, -1 }, { 1, 1 }, { -1, 0 }, { 0, 1 }, { 1, 0 }, { 0, -1 } };

	private static PrintStream getStream( OutputStream out ) {
		return out == null ? null : ( out instanceof PrintStream ? (PrintStream) out : new PrintStream( out, true ) );
	}

	/**
	 * Sets the motif of a mixture (or the function itself) from one site of the given weight.
	 */
	private static void setMotif( ScoringFunction fun, int motifIdx, Sequence site, double weight ) throws Exception {
		ScoringFunction motif = fun instanceof HiddenMultiMotifsMixture ? ( (HiddenMultiMotifsMixture) fun ).getMotif( motifIdx ) : fun;
		motif.initializeFunction( 0, false, new Sample_2[]{ new Sample_2( "site", site ) }, new double[][]{ { weight } } );
	}

	private static double evaluate( SFBasedOptimizableFunction f, ScoringFunction[] funs ) throws Exception {
		f.reset( funs );
		return f.evaluateFunction( f.getParameters( KindOfParameter.LAST ) );
	}

	/**
	 * Seeds motif <code>motifIdx</code> of the function of class <code>classIdx</code> with each sequence of
	 * <code>rse</code> (weighted by <code>weight</code>), evaluates the objective and returns the <code>n</code> best
	 * seeds, best first. Afterwards the motif holds the best seed and <code>f</code> its parameters.
	 */
	public static Sequence[] enumerate( int n, ScoringFunction[] funs, int classIdx, int motifIdx, RecyclableSequenceEnumerator rse, double weight,
			SFBasedOptimizableFunction f, OutputStream out ) throws Exception {
		return enumerate( n, funs, new int[]{ classIdx }, new int[]{ motifIdx }, new RecyclableSequenceEnumerator[]{ rse }, weight, f, out )[0];
	}

	/**
	 * Seeds the motifs <code>motifIdx[i]</code> of the functions of classes <code>classIdx[i]</code> with all
	 * combinations of the sequences of <code>rse[i]</code>, evaluates the objective and returns the sequences of the
	 * <code>n</code> best combinations (<code>res[i]</code> for motif i, best first). Afterwards the motifs hold the
	 * best combination and <code>f</code> its parameters.
	 */
	public static Sequence[][] enumerate( int n, ScoringFunction[] funs, int[] classIdx, int[] motifIdx, RecyclableSequenceEnumerator[] rse,
			double weight, SFBasedOptimizableFunction f, OutputStream out ) throws Exception {
		PrintStream ps = getStream( out );
		int k = rse.length;
		Sequence[] current = new Sequence[k];
		java.util.ArrayList<ComparableElement<Sequence[], Double>> best = new java.util.ArrayList<ComparableElement<Sequence[], Double>>();
		for( int i = 0; i < k; i++ ) {
			rse[i].reset();
		}
		// odometer over the enumerators
		for( int i = 0; i < k; i++ ) {
			if( !rse[i].hasMoreElements() ) {
				return new Sequence[k][0];
			}
			current[i] = rse[i].nextElement();
		}
		int count = 0;
		while( true ) {
			for( int i = 0; i < k; i++ ) {
				setMotif( funs[classIdx[i]], motifIdx[i], current[i], weight );
			}
			double v = evaluate( f, funs );
			count++;
			if( !Double.isNaN( v ) ) {
				best.add( new ComparableElement<Sequence[], Double>( current.clone(), v ) );
				if( best.size() > 2 * n + 100 ) {
					prune( best, n );
				}
			}
			int i = k - 1;
			while( i >= 0 && !rse[i].hasMoreElements() ) {
				rse[i].reset();
				current[i] = rse[i].nextElement();
				i--;
			}
			if( i < 0 ) {
				break;
			}
			current[i] = rse[i].nextElement();
		}
		prune( best, n );
		if( ps != null ) {
			ps.println( "enumerated " + count + " seeds, best: " + ( best.isEmpty() ? "none" : Arrays.toString( best.get( 0 ).getElement() ) + " "
					+ best.get( 0 ).getKey() ) );
		}
		Sequence[][] res = new Sequence[k][best.size()];
		for( int j = 0; j < best.size(); j++ ) {
			for( int i = 0; i < k; i++ ) {
				res[i][j] = best.get( j ).getElement()[i];
			}
		}
		if( !best.isEmpty() ) {
			for( int i = 0; i < k; i++ ) {
				setMotif( funs[classIdx[i]], motifIdx[i], res[i][0], weight );
			}
			f.reset( funs );
			f.setParams( f.getParameters( KindOfParameter.LAST ) );
		}
		return res;
	}

	/**
	 * Keeps the n best elements, best first.
	 */
	private static void prune( java.util.ArrayList<ComparableElement<Sequence[], Double>> list, int n ) {
		java.util.Collections.sort( list );
		java.util.Collections.reverse( list );
		while( list.size() > n ) {
			list.remove( list.size() - 1 );
		}
	}

	/**
	 * Creates <code>n</code> starts: the functions are initialized as given by <code>init</code>, optionally
	 * optimized for a few iterations (<code>steps</code>), and evaluated. Returns the parameters of the starts as
	 * {@link ComparableElement}s sorted by the value of the objective, the best last.
	 */
	@SuppressWarnings( "rawtypes" )
	public static ComparableElement[] getSortedInitialParameters( ScoringFunction[] funs, InitMethodForScoringFunction[] init,
			SFBasedOptimizableFunction f, int n, OutputStream out, int steps ) throws Exception {
		PrintStream ps = getStream( out );
		ComparableElement[] res = new ComparableElement[n];
		for( int s = 0; s < n; s++ ) {
			for( int i = 0; i < funs.length; i++ ) {
				switch( init[i] ) {
					case NOTHING:
						break;
					case PLUG_IN:
						funs[i].initializeFunction( i, false, f.getData(), f.getSequenceWeights() );
						break;
					case MOTIF_RANDOMLY:
						if( funs[i] instanceof HiddenMultiMotifsMixture ) {
							HiddenMultiMotifsMixture m = (HiddenMultiMotifsMixture) funs[i];
							for( int j = 0; j < m.getNumberOfMotifs(); j++ ) {
								m.getMotif( j ).initializeFunctionRandomly( false );
							}
						} else {
							funs[i].initializeFunctionRandomly( false );
						}
						break;
					case RANDOMLY:
						funs[i].initializeFunctionRandomly( false );
						break;
				}
			}
			f.reset( funs );
			double[] p = f.getParameters( KindOfParameter.LAST );
			if( steps > 0 ) {
				Optimizer.optimize( Optimizer.LIMITED_MEMORY_BFGS_5, new NegativeDifferentiableFunction( f ), p,
						new StepCondition( steps ), 1E-6, null, null );
			}
			double v = f.evaluateFunction( p );
			if( ps != null ) {
				ps.println( "start " + s + ": " + v );
			}
			res[s] = new ComparableElement<double[], Double>( p, Double.isNaN( v ) ? Double.NEGATIVE_INFINITY : v );
		}
		Arrays.sort( res );
		return res;
	}

	/**
	 * Stops after a fixed number of iterations.
	 */
	private static class StepCondition extends SmallDifferenceOfFunctionEvaluationsCondition {

		private int steps;

		StepCondition( int steps ) {
			super( 0 );
			this.steps = steps;
		}

		@Override
		public boolean doNextIteration( int iteration, double f_last, double f_current ) {
			return iteration < steps && super.doNextIteration( iteration, f_last, f_current );
		}
	}

	/**
	 * Optimizes the objective from the parameters of the given kind, then tries the modifications of all motifs that
	 * the history allows; the modification with the best objective after re-optimization is accepted if it improves
	 * the optimum by more than <code>sign</code>, and the search continues. The accepted functions are stored in
	 * <code>funs</code>.
	 * 
	 * @return <code>{ {optimum}, log class weights }</code>
	 */
	public static double[][] optimize( ScoringFunction[] funs, SFBasedOptimizableFunction f, byte algorithm, double eps, double lineEps,
			StartDistanceForecaster sd, OutputStream out, boolean breakOnChanged, History hist, KindOfParameter kind, double sign ) throws Exception {
		PrintStream ps = getStream( out );
		f.reset( funs );
		double[] params = f.getParameters( kind );
		double value = optimize( f, params, algorithm, eps, lineEps, sd, ps );
		boolean changed = true;
		while( changed && hist != null ) {
			changed = false;
			ScoringFunction[] bestFuns = null;
			double bestValue = Double.NEGATIVE_INFINITY;
			int[] bestOp = null;
			for( int c = 0; c < funs.length; c++ ) {
				if( !( funs[c] instanceof HiddenMultiMotifsMixture ) ) {
					continue;
				}
				for( int m = 0; m < ( (HiddenMultiMotifsMixture) funs[c] ).getNumberOfMotifs(); m++ ) {
					for( int[] mod : MODIFICATIONS ) {
						if( !hist.operationAllowed( c, m, mod[0], mod[1] ) ) {
							continue;
						}
						ScoringFunction[] cand = funs.clone();
						HiddenMultiMotifsMixture mix = ( (HiddenMultiMotifsMixture) funs[c] ).clone();
						if( !mix.modifyMotif( m, mod[0], mod[1] ) ) {
							continue;
						}
						cand[c] = mix;
						double v = evaluate( f, cand );
						if( v > bestValue ) {
							bestValue = v;
							bestFuns = cand;
							bestOp = new int[]{ c, m, mod[0], mod[1] };
						}
					}
				}
			}
			if( bestFuns != null ) {
				f.reset( bestFuns );
				double[] p = f.getParameters( KindOfParameter.LAST );
				double v = optimize( f, p, algorithm, eps, lineEps, sd, ps );
				if( ps != null ) {
					ps.println( "modification " + Arrays.toString( bestOp ) + ": " + v + " (before: " + value + ")" );
				}
				hist.operationPerformed( bestOp[0], bestOp[1], bestOp[2], bestOp[3] );
				if( v - value > sign ) {
					System.arraycopy( bestFuns, 0, funs, 0, funs.length );
					params = p;
					value = v;
					changed = true;
				}
			}
		}
		f.reset( funs );
		f.setParams( params );
		return new double[][]{ { value }, f.getClassParams( params ) };
	}

	private static double optimize( SFBasedOptimizableFunction f, double[] params, byte algorithm, double eps, double lineEps,
			StartDistanceForecaster sd, PrintStream ps ) throws Exception {
		if( sd != null ) {
			sd.reset();
		}
		Optimizer.optimize( algorithm, new NegativeDifferentiableFunction( f ), params, new SmallDifferenceOfFunctionEvaluationsCondition( eps ),
				lineEps, sd, ps );
		return f.evaluateFunction( params );
	}
}
