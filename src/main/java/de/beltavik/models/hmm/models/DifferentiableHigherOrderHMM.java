/*
 * First-order HMM with silent states whose parameters are free log weights (softmax per
 * transition element and per discrete emission), so that it is a normalisable scoring function
 * and can be trained by numerical optimisation. States with a SilentEmission emit nothing; a
 * silent state may only lead to silent states with a higher index, so each position is handled by
 * one pass over the states. If some states have no outgoing transition element (terminal states),
 * a path has to end in one of them after the last symbol; otherwise it ends in any emitting state.
 * The emissions must be discrete (models.hmm.states.emissions.discrete.DiscreteEmission) or silent.
 * Parameter layout: the log weights of the children of every transition element in the given
 * order, then the log weights of the symbols of every discrete emission.
 */
package de.beltavik.models.hmm.models;

import de.beltavik.NonParsableException;
import de.beltavik.algorithms.optimization.DifferentiableFunction;
import de.beltavik.algorithms.optimization.DimensionException;
import de.beltavik.algorithms.optimization.EvaluationException;
import de.beltavik.algorithms.optimization.LimitedMedianStartDistance;
import de.beltavik.algorithms.optimization.NegativeDifferentiableFunction;
import de.beltavik.algorithms.optimization.Optimizer;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.ByteSequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.states.emissions.DifferentiableEmission;
import de.beltavik.models.hmm.states.emissions.Emission;
import de.beltavik.models.hmm.states.emissions.SilentEmission;
import de.beltavik.models.hmm.states.emissions.discrete.DiscreteEmission;
import de.beltavik.models.hmm.training.NumericalHMMTrainingParameterSet;
import de.beltavik.models.hmm.transitions.elements.TransitionElement;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;
import de.beltavik.utils.Pair;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Each state's emission must be discrete or silent (checked in build), and the score of a sequence
 * is the log of the summed probability of all its paths. That score serves both as the HMM
 * likelihood and as the scoring-function value, so the same forward lattice drives scoring,
 * posteriors and gradients.
 */
public class DifferentiableHigherOrderHMM extends AbstractHMM implements NormalizableScoringFunction {

	/**
	 * Outer XML tag, written by toXML and searched by fromXML; both must use the same value.
	 */
	private static final String TAG = "DifferentiableHigherOrderHMM";
	/**
	 * A single generator shared by all instances; only initializeFunctionRandomly draws from it.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Supplies the number of starts, optimiser, termination condition, line epsilon and start
	 * distance used by train.
	 */
	private NumericalHMMTrainingParameterSet trainingParameter;
	private String[] name;
	/**
	 * Maps each state to an entry of emission, so several states can share one emission and then
	 * also share its parameters and pooled counts.
	 */
	private int[] emissionIdx;
	/**
	 * Read only when building the Graphviz node shape.
	 */
	private boolean[] forward;
	/**
	 * Indexed through emissionIdx, not by state.
	 */
	private Emission[] emission;
	private boolean usePrior;
	/**
	 * Total pseudo-count per element or emission; setFromCounts gives each entry ess divided by
	 * the entry count, and the Dirichlet prior uses the same split.
	 */
	private double ess;
	/**
	 * Element order fixes the order of the transition parameters in the flat parameter vector.
	 */
	private TransitionElement[] te;

	/** derived structure */
	private AlphabetContainer con;
	/**
	 * silent[s] is true when state s emits nothing; it decides whether a state consumes a position
	 * and whether it is filled in the same lattice column or the next.
	 */
	private boolean[] silent;
	/**
	 * Index in te of the only element with an empty context; its children are the possible first
	 * states.
	 */
	private int initElement;
	/**
	 * Index of the element whose context is the given state, or -1 if the state has no outgoing
	 * transitions.
	 */
	private int[] elementOfState;
	/**
	 * True as soon as one state has no element; then only such states may end a path (see isEnd).
	 */
	private boolean hasTerminal;
	/** predecessors of each state: [state][j] = {element, child index} */
	private int[][][] pred;
	/** parameters: log weights per element child and per emission symbol */
	private double[][] transPar, emisPar;
	/**
	 * Start of each element's or emission's block in the flat parameter vector, so the vector
	 * index of entry k of element e is transOff[e] + k.
	 */
	private int[] transOff, emisOff;
	/**
	 * Length of the flat parameter vector; silent emissions add nothing.
	 */
	private int numPars;
	/**
	 * Set by both initialisers and restored from XML; the constructor leaves it false even though
	 * it sets parameters.
	 */
	private boolean initialized;

	/**
	 * @param trainingParameterSet the parameters of the numerical training
	 * @param name the names of the states
	 * @param emissionIdx for each state the index of its emission
	 * @param forward for each state whether it uses the forward strand
	 * @param emission the emissions (discrete or silent)
	 * @param usePrior whether the Dirichlet priors given by <code>ess</code> enter the training
	 * @param ess the equivalent sample size, spread evenly over the children of each element and the symbols of each emission
	 * @param te the first-order transition elements; exactly one has the context <code>null</code>
	 */
	public DifferentiableHigherOrderHMM( NumericalHMMTrainingParameterSet trainingParameterSet, String[] name, int[] emissionIdx, boolean[] forward,
			DifferentiableEmission[] emission, boolean usePrior, double ess, TransitionElement[] te ) throws Exception {
		this.trainingParameter = trainingParameterSet;
		// The arrays are copied so later changes to the caller's arrays do not alter the model;
		// the emission and element objects themselves are not copied.
		this.name = name.clone();
		this.emissionIdx = emissionIdx.clone();
		this.forward = forward.clone();
		this.emission = emission.clone();
		this.usePrior = usePrior;
		this.ess = ess;
		this.te = te.clone();
		// build has to run before the parameter arrays are filled, because it sets con, whose
		// alphabet length sizes each discrete emission.
		build();
		transPar = new double[te.length][];
		for( int e = 0; e < te.length; e++ ) {
			transPar[e] = new double[te[e].getNumberOfChildren()];
			for( int k = 0; k < transPar[e].length; k++ ) {
				// Starts the log weights at the element's own probabilities; getProbFor is queried
				// with a null sequence and position 0, so only context-free values are read.
				transPar[e][k] = Math.log( te[e].getProbFor( k, null, 0 ) );
			}
		}
		emisPar = new double[emission.length][];
		for( int i = 0; i < emission.length; i++ ) {
			if( emission[i] instanceof SilentEmission ) {
				emisPar[i] = new double[0];
			} else {
				// Every discrete emission gets the size of the alphabet at position 0 of con, the
				// container of the last emitting state build met.
				int a = (int)con.getAlphabetLengthAt( 0 );
				emisPar[i] = new double[a];
				for( int s = 0; s < a; s++ ) {
					// Each symbol is scored as a one-symbol sequence; if these probabilities sum
					// to 1, the softmax in logEmis gives them back unchanged.
					emisPar[i][s] = emission[i].getLogProbFor( true, 0, 0, new ByteSequence( con, new byte[]{ (byte)s } ) );
				}
			}
		}
		// Must come after both parameter arrays exist, since the offsets are the running sums of
		// their lengths.
		computeOffsets();
	}

	public DifferentiableHigherOrderHMM( StringBuffer xml ) throws NonParsableException {
		// fromXML rebuilds the structure and the parameter layout as well as reading the fields.
		fromXML( xml );
	}

	/**
	 * Derives silent, con, initElement, elementOfState, hasTerminal and pred from name, emission,
	 * emissionIdx and te, and throws IllegalArgumentException on an unsupported structure.
	 */
	private void build() {
		int S = name.length;
		silent = new boolean[S];
		con = null;
		// Also rejects any emission that is neither silent nor discrete, and requires at least one
		// emitting state.
		for( int s = 0; s < S; s++ ) {
			Emission e = emission[emissionIdx[s]];
			silent[s] = e instanceof SilentEmission;
			if( !silent[s] ) {
				if( !( e instanceof DiscreteEmission ) ) {
					throw new IllegalArgumentException( "Only discrete and silent emissions are supported." );
				}
				con = e.getAlphabetContainer();
			}
		}
		if( con == null ) {
			throw new IllegalArgumentException( "At least one state has to emit." );
		}
		initElement = -1;
		elementOfState = new int[S];
		Arrays.fill( elementOfState, -1 );
		// One list per state, collecting the {element, child index} pairs that lead into it; these
		// become pred.
		ArrayList<int[]>[] p = new ArrayList[S];
		for( int s = 0; s < S; s++ ) {
			p[s] = new ArrayList<int[]>();
		}
		for( int e = 0; e < te.length; e++ ) {
			int[] c = te[e].getContext();
			// An empty context marks the initial element; a context of length 1 names the state
			// the element leaves.
			if( c.length == 0 ) {
				if( initElement >= 0 ) {
					throw new IllegalArgumentException( "Only one initial transition element is allowed." );
				}
				initElement = e;
			} else if( c.length == 1 ) {
				// A state may have at most one outgoing element, so elementOfState stays a plain
				// lookup.
				if( elementOfState[c[0]] >= 0 ) {
					throw new IllegalArgumentException( "Two transition elements for state " + c[0] + "." );
				}
				elementOfState[c[0]] = e;
				for( int k = 0; k < te[e].getNumberOfChildren(); k++ ) {
					int v = te[e].getChild( k );
					// This order makes a single ascending pass over the silent states in each
					// column enough, because a silent predecessor is always computed before its
					// silent successor.
					if( silent[c[0]] && silent[v] && v <= c[0] ) {
						throw new IllegalArgumentException( "A silent state may only lead to silent states with a higher index." );
					}
					// Example: if element 2 leaves state 0 and its child 1 is state 5, then {2, 1}
					// is added to state 5's predecessor list.
					p[v].add( new int[]{ e, k } );
				}
			} else {
				throw new IllegalArgumentException( "Only transitions of order 1 are supported." );
			}
		}
		if( initElement < 0 ) {
			throw new IllegalArgumentException( "The initial transition element is missing." );
		}
		// Any state without an outgoing element makes hasTerminal true.
		hasTerminal = false;
		for( int s = 0; s < S; s++ ) {
			hasTerminal |= elementOfState[s] < 0;
		}
		pred = new int[S][][];
		for( int s = 0; s < S; s++ ) {
			pred[s] = p[s].toArray( new int[0][] );
		}
	}

	/**
	 * Example: elements with 3 and 2 children, then a silent emission and a 4-symbol emission,
	 * give transOff {0, 3}, emisOff {5, 5} and numPars 9.
	 */
	private void computeOffsets() {
		transOff = new int[te.length];
		emisOff = new int[emission.length];
		int off = 0;
		for( int e = 0; e < te.length; e++ ) {
			transOff[e] = off;
			off += transPar[e].length;
		}
		for( int i = 0; i < emission.length; i++ ) {
			emisOff[i] = off;
			off += emisPar[i].length;
		}
		numPars = off;
	}

	/**
	 * Softmax in log space: subtracting the log-sum of the element's weights makes the
	 * probabilities of its children sum to 1 for any weights. The log-sum is recomputed on every
	 * call.
	 */
	private double logTrans( int e, int k ) {
		return transPar[e][k] - Normalisation.getLogSum( transPar[e] );
	}

	/**
	 * Same normalisation over the symbols of the state's emission; symbol is the discrete value of
	 * the sequence position.
	 */
	private double logEmis( int s, int symbol ) {
		double[] p = emisPar[emissionIdx[s]];
		return p[symbol] - Normalisation.getLogSum( p );
	}

	/**
	 * Decides which states may stand at the end of a path after the last symbol; forward, backward
	 * and Viterbi all use it.
	 */
	private boolean isEnd( int s ) {
		return hasTerminal ? elementOfState[s] < 0 : !silent[s];
	}

	/**
	 * Forward and backward values in log space for the positions start to end of a sequence.
	 */
	private class Lattice {
		/**
		 * n is the number of symbols from start to end. Column t of f and b refers to the point
		 * after t symbols, and column 0 holds only silent states.
		 */
		int n;
		double[][] f, b, logE, logA;
		double[] logPi;
		double logZ;
		Sequence seq;
		int start;

		/**
		 * Builds the forward matrix straight away, so logZ can be read after construction; the
		 * backward matrix is built only on demand.
		 */
		Lattice( Sequence seq, int start, int end ) {
			this.seq = seq;
			this.start = start;
			n = end - start + 1;
			int S = name.length;
			// Caches the normalised transitions once per lattice instead of calling logTrans
			// inside the recursions.
			logA = new double[te.length][];
			for( int e = 0; e < te.length; e++ ) {
				logA[e] = new double[transPar[e].length];
				for( int k = 0; k < logA[e].length; k++ ) {
					logA[e][k] = logTrans( e, k );
				}
			}
			// Several children of the initial element may point to the same state, so their
			// probabilities are summed in log space rather than overwritten.
			logPi = new double[S];
			Arrays.fill( logPi, Double.NEGATIVE_INFINITY );
			for( int k = 0; k < te[initElement].getNumberOfChildren(); k++ ) {
				int v = te[initElement].getChild( k );
				logPi[v] = Normalisation.getLogSum( logPi[v], logA[initElement][k] );
			}
			// Row 0 is left at 0 and never read; row t holds the emission log probability of
			// symbol t, and silent states get 0.
			logE = new double[n + 1][S];
			for( int t = 1; t <= n; t++ ) {
				for( int s = 0; s < S; s++ ) {
					logE[t][s] = silent[s] ? 0 : logEmis( s, seq.discreteVal( start + t - 1 ) );
				}
			}
			// f[t][s] is the log probability of emitting the first t symbols along any path that
			// reaches state s.
			f = new double[n + 1][S];
			// Scratch space for the terms of one log-sum; ensure enlarges it when a state has many
			// predecessors.
			double[] help = new double[S * 4 + 1];
			for( int t = 0; t <= n; t++ ) {
				// Emitting states of column t are done in pass 0 and silent states in pass 1,
				// because silent states read the emitting values of the same column.
				for( int pass = 0; pass < 2; pass++ ) {
					for( int s = 0; s < S; s++ ) {
						if( silent[s] != ( pass == 1 ) ) {
							continue;
						}
						// An emitting state cannot be reached before any symbol has been read.
						if( !silent[s] && t == 0 ) {
							f[t][s] = Double.NEGATIVE_INFINITY;
							continue;
						}
						int k = 0;
						// A path may start in a silent state before the first symbol or in an
						// emitting state that emits the first symbol.
						if( silent[s] ? t == 0 : t == 1 ) {
							help = ensure( help, k + 1 );
							help[k++] = logPi[s];
						}
						// Silent predecessors are read in the same column, emitting ones in the
						// column before, since only emitting states advance the position.
						double[] prev = silent[s] ? f[t] : f[t - 1];
						for( int[] p : pred[s] ) {
							help = ensure( help, k + 1 );
							help[k++] = prev[te[p[0]].getContext()[0]] + logA[p[0]][p[1]];
						}
						// A state with no start probability and no predecessor gets negative
						// infinity, which keeps it out of later sums.
						f[t][s] = ( k == 0 ? Double.NEGATIVE_INFINITY : Normalisation.getLogSum( 0, k, help ) ) + ( silent[s] ? 0 : logE[t][s] );
					}
				}
			}
			// Collects f[n] over all states allowed to end a path.
			double[] ends = new double[S];
			int k = 0;
			for( int s = 0; s < S; s++ ) {
				if( isEnd( s ) ) {
					ends[k++] = f[n][s];
				}
			}
			// logZ is the log probability of the whole subsequence; it is negative infinity when
			// no state can end a path.
			logZ = k == 0 ? Double.NEGATIVE_INFINITY : Normalisation.getLogSum( 0, k, ends );
		}

		/**
		 * Example: with a buffer of length 9, asking for size 10 returns a copy of length 20; the
		 * old content is kept.
		 */
		private double[] ensure( double[] h, int size ) {
			return size <= h.length ? h : Arrays.copyOf( h, 2 * size );
		}

		/**
		 * b[t][u] is the log probability of the symbols after position t given that the path is in
		 * state u after t symbols. It has to be called before b is read.
		 */
		void backward() {
			int S = name.length;
			b = new double[n + 1][S];
			double[] help = new double[S + 1];
			for( int t = n; t >= 0; t-- ) {
				// Reverse of the forward order: silent states in pass 0, in descending index, so
				// each silent child's value in the same column already exists; emitting states in
				// pass 1 then use them.
				for( int pass = 0; pass < 2; pass++ ) {
					for( int u = S - 1; u >= 0; u-- ) {
						if( silent[u] != ( pass == 0 ) ) {
							continue;
						}
						int k = 0;
						// After the last symbol an end state may stop there, which contributes
						// probability 1 (log 0).
						if( t == n && isEnd( u ) ) {
							help[k++] = 0;
						}
						int e = elementOfState[u];
						if( e >= 0 ) {
							for( int c = 0; c < logA[e].length; c++ ) {
								int v = te[e].getChild( c );
								// Moving to a silent child consumes no symbol and stays in column
								// t; moving to an emitting child consumes symbol t+1, which is
								// impossible when t equals n.
								if( silent[v] ) {
									help = ensure( help, k + 1 );
									help[k++] = logA[e][c] + b[t][v];
								} else if( t < n ) {
									help = ensure( help, k + 1 );
									help[k++] = logA[e][c] + logE[t + 1][v] + b[t + 1][v];
								}
							}
						}
						// States that can neither stop nor move on get negative infinity.
						b[t][u] = k == 0 ? Double.NEGATIVE_INFINITY : Normalisation.getLogSum( 0, k, help );
					}
				}
			}
		}

		/**
		 * Adds weight times the expected counts of transitions (per element child) and emissions
		 * (per emission symbol).
		 */
		void addCounts( double weight, double[][] tc, double[][] ec ) {
			// Runs the backward pass lazily, so a lattice used only for scoring skips it.
			if( b == null ) {
				backward();
			}
			// Expected number of uses of each initial transition: the start weight times
			// everything after it, divided by the total probability.
			for( int k = 0; k < te[initElement].getNumberOfChildren(); k++ ) {
				int v = te[initElement].getChild( k );
				// An emitting first state must emit symbol 1, so with an empty subsequence it
				// cannot be reached at all.
				double val = silent[v] ? logA[initElement][k] + b[0][v] : ( n >= 1 ? logA[initElement][k] + logE[1][v] + b[1][v] : Double.NEGATIVE_INFINITY );
				tc[initElement][k] += weight * Math.exp( val - logZ );
			}
			// Callers check that logZ is finite first; with logZ negative infinity these quotients
			// would come out as NaN.
			for( int u = 0; u < name.length; u++ ) {
				int e = elementOfState[u];
				if( e >= 0 ) {
					for( int c = 0; c < logA[e].length; c++ ) {
						int v = te[e].getChild( c );
						double sum = 0;
						// Sums the posterior probability of taking this transition over every
						// column, using the same column rule as the backward pass.
						for( int t = 0; t <= n; t++ ) {
							if( silent[v] ) {
								sum += Math.exp( f[t][u] + logA[e][c] + b[t][v] - logZ );
							} else if( t < n ) {
								sum += Math.exp( f[t][u] + logA[e][c] + logE[t + 1][v] + b[t + 1][v] - logZ );
							}
						}
						tc[e][c] += weight * sum;
					}
				}
				if( !silent[u] ) {
					for( int t = 1; t <= n; t++ ) {
						// Posterior of emitting state u at symbol t, added to the emission u uses,
						// so states that share an emission pool their counts.
						ec[emissionIdx[u]][seq.discreteVal( start + t - 1 )] += weight * Math.exp( f[t][u] + b[t][u] - logZ );
					}
				}
			}
		}
	}

	/**
	 * Index 0 holds the transition counts per element child, index 1 the emission counts per
	 * symbol; silent emissions get empty rows.
	 */
	private double[][][] createCounts() {
		double[][] tc = new double[te.length][];
		for( int e = 0; e < te.length; e++ ) {
			tc[e] = new double[transPar[e].length];
		}
		double[][] ec = new double[emission.length][];
		for( int i = 0; i < emission.length; i++ ) {
			ec[i] = new double[emisPar[i].length];
		}
		return new double[][][]{ tc, ec };
	}

	/**
	 * Gradient of the sum over k of counts[k] times the log softmax of par. Example: counts {3, 1}
	 * with par {0, 0} give probabilities 0.5 each, total 4, so the gradient adds {1, -1}.
	 */
	private static void softmaxGradient( double[] counts, double[] par, double[] grad, int off ) {
		double sum = 0;
		for( double c : counts ) {
			sum += c;
		}
		double ls = Normalisation.getLogSum( par );
		for( int k = 0; k < par.length; k++ ) {
			grad[off + k] += counts[k] - sum * Math.exp( par[k] - ls );
		}
	}

	/**
	 * Expected counts make up the whole log-likelihood gradient of the softmax parameters, so this
	 * turns one forward–backward run into a gradient.
	 */
	private double[] countsToGradient( double[][][] c ) {
		double[] grad = new double[numPars];
		for( int e = 0; e < te.length; e++ ) {
			softmaxGradient( c[0][e], transPar[e], grad, transOff[e] );
		}
		for( int i = 0; i < emission.length; i++ ) {
			softmaxGradient( c[1][i], emisPar[i], grad, emisOff[i] );
		}
		return grad;
	}

	// ---------------------------------------------------------------- AbstractHMM

	/**
	 * Maximises the log-likelihood (plus the log prior if used) numerically, from random starts;
	 * the best start is kept.
	 */
	@Override
	public void train( Sample_2 data ) throws Exception {
		// Only the evaluations inside f read this reference to the training data.
		final Sample_2 d = data;
		DifferentiableFunction f = new DifferentiableFunction() {

			@Override
			public int getDimensionOfScope() {
				return numPars;
			}

			@Override
			public double evaluateFunction( double[] x ) throws DimensionException, EvaluationException {
				// Both evaluations write x into the model before computing, so the model's current
				// parameters change with each call the optimiser makes.
				setParameters( x, 0 );
				// Without the prior the objective is just the summed log-likelihood of the data.
				double v = usePrior ? getLogPriorTerm() : 0;
				for( int i = 0; i < d.getNumberOfElements(); i++ ) {
					v += getLogScore( d.getElementAt( i ) );
				}
				return v;
			}

			@Override
			public double[] evaluateGradientOfFunction( double[] x ) throws DimensionException, EvaluationException {
				setParameters( x, 0 );
				double[][][] c = createCounts();
				for( int i = 0; i < d.getNumberOfElements(); i++ ) {
					Sequence seq = d.getElementAt( i );
					Lattice l = new Lattice( seq, 0, seq.getLength() - 1 );
					// Sequences no path can produce are skipped here, which avoids NaN counts.
					if( l.logZ > Double.NEGATIVE_INFINITY ) {
						l.addCounts( 1, c[0], c[1] );
					}
				}
				double[] g = countsToGradient( c );
				if( usePrior ) {
					addGradientOfLogPriorTerm( g, 0 );
				}
				return g;
			}
		};
		double best = Double.NEGATIVE_INFINITY;
		double[] bestPars = null;
		for( int st = 0; st < trainingParameter.getNumberOfStarts(); st++ ) {
			// Each start draws new random probabilities; getCurrentParameterValues then returns
			// them as the starting point.
			initializeFunctionRandomly( false );
			double[] x = getCurrentParameterValues();
			// The negated function is minimised; the code reads x afterwards as the optimised
			// point.
			Optimizer.optimize( trainingParameter.getAlgorithm(), new NegativeDifferentiableFunction( f ), x, trainingParameter.getTerminationCondition(),
					trainingParameter.getLineEps(), new LimitedMedianStartDistance( 5, trainingParameter.getStartDistance() ), sostream );
			// This evaluation also leaves x in the model; the first start is always kept, and a
			// later one replaces it only if its value is strictly greater.
			double v = f.evaluateFunction( x );
			output( "start " + ( st + 1 ) + ": " + v );
			if( bestPars == null || v > best ) {
				best = v;
				bestPars = x.clone();
			}
		}
		// The last evaluation may belong to a worse start, so the best parameters are written back
		// explicitly.
		setParameters( bestPars, 0 );
	}

	@Override
	public int getNumberOfStates() {
		return name.length;
	}

	@Override
	public String getInstanceName() {
		return "differentiable HMM (order 1, " + name.length + " states)";
	}

	@Override
	public double getLogProbFor( Sequence seq ) {
		return getLogScore( seq, 0 );
	}

	/**
	 * The path lists all visited states, silent ones included; emitting states consume the
	 * positions from <code>start</code> on.
	 */
	@Override
	public double getLogProbForPath( IntList path, int start, Sequence seq ) {
		double res = 0;
		int pos = start;
		for( int i = 0; i < path.length(); i++ ) {
			int s = path.get( i );
			// The first state is reached from the initial element, every later one from the
			// element of the state before it.
			int e = i == 0 ? initElement : elementOfState[path.get( i - 1 )];
			int k = -1;
			// Finds the child index that leads to s; it stays -1 if the previous state has no
			// element or no child leads to s.
			for( int c = 0; e >= 0 && c < te[e].getNumberOfChildren() && k < 0; c++ ) {
				if( te[e].getChild( c ) == s ) {
					k = c;
				}
			}
			// An impossible transition, or an emitting state with no symbol left, makes the path
			// probability 0.
			if( k < 0 || ( !silent[s] && pos >= seq.getLength() ) ) {
				return Double.NEGATIVE_INFINITY;
			}
			res += logTrans( e, k );
			if( !silent[s] ) {
				// Only emitting states consume a position, so pos advances once per emitting state
				// in the path.
				res += logEmis( s, seq.discreteVal( pos++ ) );
			}
		}
		return res;
	}

	@Override
	public Pair<IntList, Double> getViterbiPathFor( int start, int end, Sequence seq ) {
		// The lattice is used only for its cached start, transition and emission values; its
		// forward sums are not needed here.
		Lattice l = new Lattice( seq, start, end );
		int n = l.n, S = name.length;
		double[][] d = new double[n + 1][S];
		// back holds the best predecessor; -1 means the path started here, -2 means the cell was
		// never reached.
		int[][] back = new int[n + 1][S];
		for( int t = 0; t <= n; t++ ) {
			Arrays.fill( d[t], Double.NEGATIVE_INFINITY );
			Arrays.fill( back[t], -2 );
			for( int pass = 0; pass < 2; pass++ ) {
				for( int s = 0; s < S; s++ ) {
					// Same column order as the forward pass, with maximisation taking the place of
					// summation.
					if( silent[s] != ( pass == 1 ) || ( !silent[s] && t == 0 ) ) {
						continue;
					}
					// A start value becomes the first candidate; a predecessor replaces it only if
					// it is strictly better.
					if( silent[s] ? t == 0 : t == 1 ) {
						d[t][s] = l.logPi[s];
						back[t][s] = -1;
					}
					double[] prev = silent[s] ? d[t] : d[t - 1];
					for( int[] p : pred[s] ) {
						int u = te[p[0]].getContext()[0];
						double v = prev[u] + l.logA[p[0]][p[1]];
						if( v > d[t][s] ) {
							d[t][s] = v;
							back[t][s] = u;
						}
					}
					if( !silent[s] ) {
						d[t][s] += l.logE[t][s];
					}
				}
			}
		}
		// Picks the end state with the highest score; on a tie the lower index wins.
		int best = -1;
		for( int s = 0; s < S; s++ ) {
			if( isEnd( s ) && ( best < 0 || d[n][s] > d[n][best] ) ) {
				best = s;
			}
		}
		double score = d[n][best];
		IntList rev = new IntList();
		// Traceback: an emitting state moves to the previous column, a silent one stays in its
		// column. A negative pointer ends the loop.
		int t = n, s = best;
		while( s >= 0 ) {
			rev.add( s );
			int p = back[t][s];
			if( !silent[s] ) {
				t--;
			}
			s = p;
		}
		// The states were collected from last to first, so they are reversed into path order.
		IntList path = new IntList( rev.length() );
		for( int i = rev.length() - 1; i >= 0; i-- ) {
			path.add( rev.get( i ) );
		}
		return new Pair<IntList, Double>( path, score );
	}

	/**
	 * The posterior of each state at each position; silent states occupy no position and get 0.
	 */
	@Override
	public double[][] getStatePosteriorMatrixFor( Sequence seq ) {
		Lattice l = new Lattice( seq, 0, seq.getLength() - 1 );
		double[][] res = new double[name.length][seq.getLength()];
		// If the sequence has no valid path, every entry is NaN instead of a posterior.
		if( l.logZ == Double.NEGATIVE_INFINITY ) {
			for( double[] r : res ) {
				Arrays.fill( r, Double.NaN );
			}
			return res;
		}
		l.backward();
		for( int s = 0; s < name.length; s++ ) {
			// Column t of the lattice is sequence position t - 1; rows of silent states stay 0.
			for( int t = 1; t <= l.n && !silent[s]; t++ ) {
				res[s][t - 1] = Math.exp( l.f[t][s] + l.b[t][s] - l.logZ );
			}
		}
		return res;
	}

	@Override
	public String getGraphvizRepresentation( NumberFormat nf, boolean rankSame ) {
		return getGraphvizRepresentation( nf, null, null, rankSame );
	}

	/**
	 * Graphviz representation; with data the states are shaded by their expected number of visits
	 * (relative to the most visited state).
	 */
	public String getGraphvizRepresentation( NumberFormat nf, Sample_2 data, double[] weights, boolean rankSame ) {
		// Expected visits per state, counting silent states and column 0 too, weighted per
		// sequence.
		double[] visits = new double[name.length];
		if( data != null ) {
			for( int i = 0; i < data.getNumberOfElements(); i++ ) {
				Sequence seq = data.getElementAt( i );
				Lattice l = new Lattice( seq, 0, seq.getLength() - 1 );
				if( l.logZ == Double.NEGATIVE_INFINITY ) {
					continue;
				}
				l.backward();
				for( int s = 0; s < name.length; s++ ) {
					for( int t = 0; t <= l.n; t++ ) {
						visits[s] += ( weights == null ? 1 : weights[i] ) * Math.exp( l.f[t][s] + l.b[t][s] - l.logZ );
					}
				}
			}
			// Scaling by the maximum puts the most visited state at 1; if nothing was visited the
			// values stay 0.
			double max = 0;
			for( double v : visits ) {
				max = Math.max( max, v );
			}
			for( int s = 0; max > 0 && s < visits.length; s++ ) {
				visits[s] /= max;
			}
		}
		StringBuilder sb = new StringBuilder( "digraph {\n\trankdir=LR;\n\tstart [shape=point];\n" );
		if( rankSame ) {
			sb.append( "\t{ rank=same;" );
			for( int s = 0; s < name.length; s++ ) {
				sb.append( " s" ).append( s ).append( ";" );
			}
			sb.append( " }\n" );
		}
		for( int s = 0; s < name.length; s++ ) {
			sb.append( "\ts" ).append( s ).append( " [shape=" ).append( emission[emissionIdx[s]].getNodeShape( forward[s] ) ).append( ", label=\"" ).append( name[s] );
			if( nf != null && !silent[s] ) {
				double[] p = emisPar[emissionIdx[s]];
				double ls = Normalisation.getLogSum( p );
				for( int a = 0; a < p.length; a++ ) {
					sb.append( "\\n" ).append( con.getSymbol( 0, a ) ).append( ": " ).append( nf.format( Math.exp( p[a] - ls ) ) );
				}
			}
			sb.append( "\"" );
			if( data != null ) {
				// Graphviz reads "0 0 v" as hue, saturation and value, so a frequently visited
				// state is drawn dark and an unvisited one white.
				sb.append( ", style=filled, fillcolor=\"0 0 " ).append( 1 - visits[s] ).append( "\"" );
			}
			sb.append( "];\n" );
		}
		for( int e = 0; e < te.length; e++ ) {
			int[] c = te[e].getContext();
			// Edges of the initial element leave the point node named start.
			String from = c.length == 0 ? "start" : "s" + c[0];
			for( int k = 0; k < transPar[e].length; k++ ) {
				sb.append( "\t" ).append( from ).append( " -> s" ).append( te[e].getChild( k ) );
				if( nf != null ) {
					sb.append( " [label=\"" ).append( nf.format( Math.exp( logTrans( e, k ) ) ) ).append( "\"]" );
				}
				sb.append( ";\n" );
			}
		}
		return sb.append( "}\n" ).toString();
	}

	// ---------------------------------------------------------------- scoring function

	public AlphabetContainer getAlphabetContainer() {
		return con;
	}

	/**
	 * @return 0, the model scores sequences of any length
	 */
	public int getLength() {
		return 0;
	}

	public double getLogScore( Sequence seq, int start ) {
		// Scores the sequence from start to its end; the value is the logZ of that forward pass.
		return new Lattice( seq, start, seq.getLength() - 1 ).logZ;
	}

	public double getLogScore( Sequence seq ) {
		return getLogScore( seq, 0 );
	}

	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer ) {
		Lattice l = new Lattice( seq, start, seq.getLength() - 1 );
		// If no path exists, no derivatives are added and negative infinity is returned.
		if( l.logZ > Double.NEGATIVE_INFINITY ) {
			double[][][] c = createCounts();
			l.addCounts( 1, c[0], c[1] );
			double[] g = countsToGradient( c );
			for( int i = 0; i < g.length; i++ ) {
				// Only non-zero entries are reported, so indices and partialDer stay sparse and
				// parallel.
				if( g[i] != 0 ) {
					indices.add( i );
					partialDer.add( g[i] );
				}
			}
		}
		return l.logZ;
	}

	public double getLogScoreAndPartialDerivation( Sequence seq, IntList indices, DoubleList partialDer ) {
		return getLogScoreAndPartialDerivation( seq, 0, indices, partialDer );
	}

	public int getNumberOfParameters() {
		return numPars;
	}

	public double[] getCurrentParameterValues() {
		// Flattened in the layout given by transOff and emisOff; setParameters reads the same
		// layout.
		double[] p = new double[numPars];
		for( int e = 0; e < te.length; e++ ) {
			System.arraycopy( transPar[e], 0, p, transOff[e], transPar[e].length );
		}
		for( int i = 0; i < emission.length; i++ ) {
			System.arraycopy( emisPar[i], 0, p, emisOff[i], emisPar[i].length );
		}
		return p;
	}

	public void setParameters( double[] params, int start ) {
		for( int e = 0; e < te.length; e++ ) {
			// Reads numPars values from params starting at index start, and copies them rather
			// than keeping params.
			System.arraycopy( params, start + transOff[e], transPar[e], 0, transPar[e].length );
		}
		for( int i = 0; i < emission.length; i++ ) {
			System.arraycopy( params, start + emisOff[i], emisPar[i], 0, emisPar[i].length );
		}
	}

	/**
	 * Starts from uniform parameters and does one EM step on the weighted sequences of class
	 * index, smoothed by the ess.
	 */
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) {
		// All log weights equal to 0 give uniform probabilities, so the counts below are the
		// expected counts under a uniform model.
		for( double[] p : transPar ) {
			Arrays.fill( p, 0 );
		}
		for( double[] p : emisPar ) {
			Arrays.fill( p, 0 );
		}
		double[][][] c = createCounts();
		for( int i = 0; i < data[index].getNumberOfElements(); i++ ) {
			Sequence seq = data[index].getElementAt( i );
			Lattice l = new Lattice( seq, 0, seq.getLength() - 1 );
			if( l.logZ > Double.NEGATIVE_INFINITY ) {
				// A missing weight array, or a missing row for this class, gives each sequence
				// weight 1.
				l.addCounts( weights == null || weights[index] == null ? 1 : weights[index][i], c[0], c[1] );
			}
		}
		// Transition and emission rows are smoothed the same way, with ess spread over each row.
		setFromCounts( c[0], transPar );
		setFromCounts( c[1], emisPar );
		initialized = true;
	}

	private void setFromCounts( double[][] counts, double[][] par ) {
		for( int e = 0; e < par.length; e++ ) {
			double sum = 0;
			for( int k = 0; k < par[e].length; k++ ) {
				// Example: counts {3, 1} with ess 2 give pseudo-counts of 1 each, so the
				// probabilities are 4/6 and 2/6.
				sum += counts[e][k] + ess / par[e].length;
			}
			for( int k = 0; k < par[e].length; k++ ) {
				// If counts and ess are both 0, the row falls back to uniform probabilities. Empty
				// rows of silent emissions are skipped.
				par[e][k] = sum > 0 ? Math.log( ( counts[e][k] + ess / par[e].length ) / sum ) : -Math.log( par[e].length );
			}
		}
	}

	/**
	 * Draws the probabilities of every element and emission uniformly from the simplex.
	 */
	public void initializeFunctionRandomly( boolean freeParams ) {
		// Both parameter arrays are treated the same way; empty rows of silent emissions stay
		// empty.
		for( double[][] par : new double[][][]{ transPar, emisPar } ) {
			for( double[] p : par ) {
				double[] v = new double[p.length];
				for( int k = 0; k < v.length; k++ ) {
					// Using 1 minus the draw keeps the argument of log above 0, since nextDouble
					// can return 0 but never 1; the result is an exponential draw.
					v[k] = -Math.log( 1 - RANDOM.nextDouble() );
				}
				double sum = 0;
				for( double x : v ) {
					sum += x;
				}
				for( int k = 0; k < v.length; k++ ) {
					// Normalised exponential draws are a flat Dirichlet sample, i.e. uniform on
					// the simplex, and the log probabilities become the log weights.
					p[k] = Math.log( v[k] / sum );
				}
			}
		}
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public int getNumberOfRecommendedStarts() {
		return trainingParameter.getNumberOfStarts();
	}

	/**
	 * The scores are log probabilities of a normalised model, so the log constant is 0 and does
	 * not depend on the parameters.
	 */
	public double getLogNormalizationConstant() {
		return 0;
	}

	public double getLogPartialNormalizationConstant( int parameterIndex ) throws Exception {
		// Any index from 0 to numPars - 1 is valid.
		if( parameterIndex < 0 || parameterIndex >= numPars ) {
			throw new IndexOutOfBoundsException( "wrong parameter index: " + parameterIndex );
		}
		// Log of 0: the normalisation constant does not change with any parameter.
		return Double.NEGATIVE_INFINITY;
	}

	public double getEss() {
		return ess;
	}

	/**
	 * log Gamma(ess) minus k times log Gamma(ess/k), plus ess/k times the sum of the log softmax
	 * probabilities.
	 */
	private static double logDirichlet( double ess, double[] par ) {
		int k = par.length;
		// Rows with fewer than 2 entries, or an ess of 0 or less, add nothing;
		// addDirichletGradient and addGradientOfLogPriorTerm skip the same cases.
		if( k < 2 || ess <= 0 ) {
			return 0;
		}
		double ls = Normalisation.getLogSum( par );
		double v = Gamma.logOfGamma( ess ) - k * Gamma.logOfGamma( ess / k );
		for( double p : par ) {
			v += ess / k * ( p - ls );
		}
		return v;
	}

	/**
	 * Symmetric Dirichlet priors with the ess on every transition element and discrete emission.
	 */
	public double getLogPriorTerm() {
		double v = 0;
		for( double[] p : transPar ) {
			v += logDirichlet( ess, p );
		}
		for( double[] p : emisPar ) {
			v += logDirichlet( ess, p );
		}
		return v;
	}

	/**
	 * Adds the derivative of getLogPriorTerm to grad, with the parameter vector starting at index
	 * start.
	 */
	public void addGradientOfLogPriorTerm( double[] grad, int start ) {
		if( ess <= 0 ) {
			return;
		}
		for( int e = 0; e < te.length; e++ ) {
			addDirichletGradient( transPar[e], grad, start + transOff[e] );
		}
		for( int i = 0; i < emission.length; i++ ) {
			addDirichletGradient( emisPar[i], grad, start + emisOff[i] );
		}
	}

	/**
	 * Derivative of the ess/k-weighted log softmax sum: ess/k minus ess times the probability of
	 * the entry. The Gamma terms do not depend on the parameters.
	 */
	private void addDirichletGradient( double[] par, double[] grad, int off ) {
		if( par.length < 2 ) {
			return;
		}
		double ls = Normalisation.getLogSum( par );
		for( int k = 0; k < par.length; k++ ) {
			// Example: ess 4, two entries with probabilities 0.75 and 0.25 give 2 - 3 = -1 and 2 -
			// 1 = 1.
			grad[off + k] += ess / par.length - ess * Math.exp( par[k] - ls );
		}
	}

	/**
	 * A linear search over the blocks; the result is the number of entries in the element or
	 * emission that owns the index.
	 */
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index ) {
		for( int e = 0; e < te.length; e++ ) {
			if( index >= transOff[e] && index < transOff[e] + transPar[e].length ) {
				return transPar[e].length;
			}
		}
		for( int i = 0; i < emission.length; i++ ) {
			if( index >= emisOff[i] && index < emisOff[i] + emisPar[i].length ) {
				return emisPar[i].length;
			}
		}
		throw new IndexOutOfBoundsException( "wrong parameter index: " + index );
	}

	// ---------------------------------------------------------------- storing

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		StringBuffer p = new StringBuffer();
		// The class name is stored next to the training parameters so fromXML can rebuild the
		// right subclass.
		XMLParser.appendObjectWithTags( p, trainingParameter.getClass().getName(), "className" );
		p.append( trainingParameter.toXML() );
		XMLParser.addTags( p, "trainingParameterSet" );
		buf.append( p );
		XMLParser.appendObjectWithTags( buf, name, "name" );
		XMLParser.appendObjectWithTags( buf, emissionIdx, "emissionIdx" );
		XMLParser.appendObjectWithTags( buf, forward, "forward" );
		// The counts are written before the numbered emission and element tags, so fromXML knows
		// how many to read.
		XMLParser.appendObjectWithTags( buf, emission.length, "numberOfEmissions" );
		for( int e = 0; e < emission.length; e++ ) {
			StringBuffer em = new StringBuffer();
			XMLParser.appendObjectWithTags( em, emission[e].getClass().getName(), "className" );
			em.append( emission[e].toXML() );
			XMLParser.addTags( em, "emission" + e );
			buf.append( em );
		}
		XMLParser.appendObjectWithTags( buf, te.length, "numberOfElements" );
		for( int e = 0; e < te.length; e++ ) {
			XMLParser.appendObjectWithTags( buf, te[e], "element" + e );
		}
		XMLParser.appendObjectWithTags( buf, usePrior, "usePrior" );
		XMLParser.appendObjectWithTags( buf, ess, "ess" );
		XMLParser.appendObjectWithTags( buf, initialized, "initialized" );
		// The parameters are stored as one flat vector; fromXML can read them back only after the
		// layout has been rebuilt.
		XMLParser.appendObjectWithTags( buf, getCurrentParameterValues(), "parameters" );
		XMLParser.addTags( buf, TAG );
		return buf;
	}

	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag( xml, TAG );
		StringBuffer p = XMLParser.extractForTag( buf, "trainingParameterSet" );
		// The training parameters are created by class name from their own wrapping tag.
		trainingParameter = (NumericalHMMTrainingParameterSet)createFromXML( XMLParser.extractObjectForTags( p, "className", String.class ), p );
		name = XMLParser.extractObjectForTags( buf, "name", String[].class );
		emissionIdx = XMLParser.extractObjectForTags( buf, "emissionIdx", int[].class );
		forward = XMLParser.extractObjectForTags( buf, "forward", boolean[].class );
		emission = new Emission[XMLParser.extractObjectForTags( buf, "numberOfEmissions", int.class )];
		for( int e = 0; e < emission.length; e++ ) {
			StringBuffer em = XMLParser.extractForTag( buf, "emission" + e );
			emission[e] = (Emission)createFromXML( XMLParser.extractObjectForTags( em, "className", String.class ), em );
		}
		te = new TransitionElement[XMLParser.extractObjectForTags( buf, "numberOfElements", int.class )];
		for( int e = 0; e < te.length; e++ ) {
			// The elements are read back directly as objects, while emissions go through their
			// stored class name.
			te[e] = XMLParser.extractObjectForTags( buf, "element" + e, TransitionElement.class );
		}
		usePrior = XMLParser.extractObjectForTags( buf, "usePrior", boolean.class );
		ess = XMLParser.extractObjectForTags( buf, "ess", double.class );
		initialized = XMLParser.extractObjectForTags( buf, "initialized", boolean.class );
		// Structural errors found by build are passed on as NonParsableException.
		try {
			build();
		} catch( IllegalArgumentException e ) {
			throw new NonParsableException( e.getMessage() );
		}
		// Sized exactly as in the constructor, so the offsets match the layout toXML used.
		transPar = new double[te.length][];
		for( int e = 0; e < te.length; e++ ) {
			transPar[e] = new double[te[e].getNumberOfChildren()];
		}
		emisPar = new double[emission.length][];
		for( int i = 0; i < emission.length; i++ ) {
			emisPar[i] = new double[emission[i] instanceof SilentEmission ? 0 : (int)con.getAlphabetLengthAt( 0 )];
		}
		// Offsets have to exist before setParameters, which reads through them.
		computeOffsets();
		setParameters( XMLParser.extractObjectForTags( buf, "parameters", double[].class ), 0 );
	}

	@Override
	public DifferentiableHigherOrderHMM clone() throws CloneNotSupportedException {
		// The shallow copy shares the name, index and derived structure arrays with the original.
		DifferentiableHigherOrderHMM c = (DifferentiableHigherOrderHMM)super.clone();
		// Training parameters, emissions, elements and both parameter arrays are copied, so
		// setting parameters on the clone leaves the original unchanged.
		c.trainingParameter = (NumericalHMMTrainingParameterSet)trainingParameter.clone();
		c.emission = new Emission[emission.length];
		for( int i = 0; i < emission.length; i++ ) {
			c.emission[i] = emission[i].clone();
		}
		c.te = new TransitionElement[te.length];
		for( int e = 0; e < te.length; e++ ) {
			c.te[e] = (TransitionElement)te[e].clone();
		}
		c.transPar = new double[transPar.length][];
		for( int e = 0; e < transPar.length; e++ ) {
			c.transPar[e] = transPar[e].clone();
		}
		c.emisPar = new double[emisPar.length][];
		for( int i = 0; i < emisPar.length; i++ ) {
			c.emisPar[i] = emisPar[i].clone();
		}
		return c;
	}

	@Override
	public String toString() {
		// Lists each state's emission probabilities, then every transition probability per element
		// child.
		StringBuilder sb = new StringBuilder( getInstanceName() ).append( "\n" );
		for( int s = 0; s < name.length; s++ ) {
			sb.append( "state " ).append( s ).append( ": " ).append( name[s] );
			if( !silent[s] ) {
				double[] p = emisPar[emissionIdx[s]];
				double ls = Normalisation.getLogSum( p );
				for( int a = 0; a < p.length; a++ ) {
					sb.append( "\t" ).append( con.getSymbol( 0, a ) ).append( ":" ).append( Math.exp( p[a] - ls ) );
				}
			} else {
				sb.append( "\tsilent" );
			}
			sb.append( "\n" );
		}
		for( int e = 0; e < te.length; e++ ) {
			int[] c = te[e].getContext();
			for( int k = 0; k < transPar[e].length; k++ ) {
				// Transitions of the initial element are shown as leaving "start".
				sb.append( c.length == 0 ? "start" : name[c[0]] ).append( " -> " ).append( name[te[e].getChild( k )] ).append( ": " ).append( Math.exp( logTrans( e, k ) ) ).append( "\n" );
			}
		}
		return sb.toString();
	}
}
