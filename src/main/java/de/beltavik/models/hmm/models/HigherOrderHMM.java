package de.beltavik.models.hmm.models;

import de.beltavik.NonParsableException;
import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import de.beltavik.models.hmm.states.emissions.Emission;
import de.beltavik.models.hmm.transitions.BasicHigherOrderTransition;
import de.beltavik.models.hmm.transitions.BasicHigherOrderTransition.AbstractTransitionElement;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Pair;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Random;

/**
 * A hidden Markov model of arbitrary order. Each state has a name, an emission (states may share
 * an emission) and a strand; the transition is a {@link BasicHigherOrderTransition} built from
 * transition elements. The model is trained by the maximum a posteriori variant of the Baum-Welch
 * algorithm: the priors of the emissions and of the transition elements enter the estimation, each
 * start stops by the termination condition of the training parameter set, and the best of several
 * starts is kept.
 */
public class HigherOrderHMM extends AbstractHMM {

	private static final String TAG = "HigherOrderHMM";
	private static final Random RANDOM = new Random();

	/** the parameters of the training */
	protected HMMTrainingParameterSet trainingParameter;
	/** the names of the states */
	protected String[] name;
	/** for each state the index of its emission */
	protected int[] emissionIdx;
	/** for each state whether it uses the forward strand */
	protected boolean[] forward;
	/** the emissions */
	protected Emission[] emission;
	/** the transition */
	protected BasicHigherOrderTransition transition;

	/**
	 * Creates a new model.
	 * 
	 * @param trainingParameterSet the parameters of the training
	 * @param name the names of the states
	 * @param emissionIdx for each state the index of its emission
	 * @param forward for each state whether it uses the forward strand
	 * @param emission the emissions
	 * @param te the transition elements; exactly one has the context <code>null</code> (initial distribution)
	 */
	public HigherOrderHMM( HMMTrainingParameterSet trainingParameterSet, String[] name, int[] emissionIdx, boolean[] forward, Emission[] emission, AbstractTransitionElement... te ) {
		this.trainingParameter = trainingParameterSet;
		this.name = name.clone();
		this.emissionIdx = emissionIdx.clone();
		this.forward = forward.clone();
		this.emission = emission.clone();
		this.transition = new BasicHigherOrderTransition( te );
	}

	/**
	 * Creates a new model with one emission per state, all on the forward strand.
	 * 
	 * @param trainingParameterSet the parameters of the training
	 * @param name the names of the states
	 * @param emission the emissions, one per state
	 * @param te the transition elements; exactly one has the context <code>null</code> (initial distribution)
	 */
	public HigherOrderHMM( HMMTrainingParameterSet trainingParameterSet, String[] name, Emission[] emission, AbstractTransitionElement... te ) {
		this( trainingParameterSet, name, identity( name.length ), allTrue( name.length ), emission, te );
	}

	/**
	 * Creates a model from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public HigherOrderHMM( StringBuffer xml ) throws NonParsableException {
		fromXML( xml );
	}

	private static int[] identity( int n ) {
		int[] res = new int[n];
		for( int i = 0; i < n; i++ ) {
			res[i] = i;
		}
		return res;
	}

	private static boolean[] allTrue( int n ) {
		boolean[] res = new boolean[n];
		Arrays.fill( res, true );
		return res;
	}

	/**
	 * The forward (and backward) variables of one part of a sequence, scaled to sum 1 at each position.
	 */
	protected class Lattice {

		/** the sequence */
		protected Sequence seq;
		/** the first position and the number of positions */
		protected int start, length;
		/** log emission probabilities, indexed [state][relative position] */
		protected double[][] logEm;
		/** the number of states and of nodes */
		protected int states, nodes;
		/** emission probabilities divided by <code>exp(shift[t])</code>, at index <code>t*states + state</code> */
		protected double[] em;
		/** the shift of each position */
		protected double[] shift;
		/** the scaled forward and backward variables, at index <code>t*nodes + node</code> */
		protected double[] alpha, beta;
		/** the scaling factors */
		protected double[] scale;
		/** the log probability of the part of the sequence */
		protected double logProb;

		/**
		 * Computes the emissions and the forward variables.
		 * 
		 * @param seq the sequence
		 * @param start the first position
		 * @param end the last position (inclusive)
		 * @throws Exception if the sequence can not be scored
		 */
		protected Lattice( Sequence seq, int start, int end ) throws Exception {
			this.seq = seq;
			this.start = start;
			this.length = end - start + 1;
			if( start < 0 || end >= seq.getLength() || length < 1 ) {
				throw new IllegalArgumentException( "Invalid positions " + start + " to " + end + "." );
			}
			states = name.length;
			nodes = transition.getNumberOfNodes();
			logEm = new double[states][];
			for( int s = 0; s < states; s++ ) {
				for( int r = 0; r < s && logEm[s] == null; r++ ) {
					if( emissionIdx[r] == emissionIdx[s] && forward[r] == forward[s] ) {
						logEm[s] = logEm[r];
					}
				}
				if( logEm[s] == null ) {
					logEm[s] = new double[length];
					for( int t = 0; t < length; t++ ) {
						logEm[s][t] = emission[emissionIdx[s]].getLogProbFor( forward[s], start + t, start + t, seq );
					}
				}
			}
			em = new double[length * states];
			shift = new double[length];
			for( int t = 0; t < length; t++ ) {
				double max = Double.NEGATIVE_INFINITY;
				for( int s = 0; s < states; s++ ) {
					max = Math.max( max, logEm[s][t] );
				}
				shift[t] = Double.isInfinite( max ) ? 0 : max;
				for( int s = 0; s < states; s++ ) {
					em[t * states + s] = Math.exp( logEm[s][t] - shift[t] );
				}
			}
			forward();
		}

		private void forward() {
			int[] nodeState = transition.getNodeStates(), nodeElement = transition.getNodeElements(), init = transition.getInitialTargets();
			int[][] edgeTarget = transition.getEdgeTargets(), edgeChild = transition.getEdgeChildren();
			AbstractTransitionElement[] el = transition.getElements();
			AbstractTransitionElement initEl = el[transition.getIndexOfInitialElement()];
			alpha = new double[length * nodes];
			scale = new double[length];
			logProb = 0;
			for( int t = 0; t < length; t++ ) {
				int o = t * nodes, p = o - nodes;
				if( t == 0 ) {
					for( int k = 0; k < init.length; k++ ) {
						alpha[init[k]] += initEl.getProbFor( k, seq, start );
					}
				} else {
					for( int n : transition.getNodesAt( t - 1 ) ) {
						if( alpha[p + n] == 0 || nodeElement[n] < 0 ) {
							continue;
						}
						AbstractTransitionElement e = el[nodeElement[n]];
						for( int k = 0; k < edgeTarget[n].length; k++ ) {
							alpha[o + edgeTarget[n][k]] += alpha[p + n] * e.getProbFor( edgeChild[n][k], seq, start + t );
						}
					}
				}
				double sum = 0;
				for( int n : transition.getNodesAt( t ) ) {
					alpha[o + n] *= em[t * states + nodeState[n]];
					sum += alpha[o + n];
				}
				scale[t] = sum;
				if( !( sum > 0 ) ) {
					logProb = Double.NEGATIVE_INFINITY;
					return;
				}
				for( int n : transition.getNodesAt( t ) ) {
					alpha[o + n] /= sum;
				}
				logProb += Math.log( sum ) + shift[t];
			}
		}

		/**
		 * Computes the backward variables.
		 */
		protected void backward() {
			int[] nodeState = transition.getNodeStates(), nodeElement = transition.getNodeElements();
			int[][] edgeTarget = transition.getEdgeTargets(), edgeChild = transition.getEdgeChildren();
			AbstractTransitionElement[] el = transition.getElements();
			beta = new double[length * nodes];
			for( int n : transition.getNodesAt( length - 1 ) ) {
				beta[( length - 1 ) * nodes + n] = 1;
			}
			for( int t = length - 2; t >= 0; t-- ) {
				int o = t * nodes, q = o + nodes;
				for( int n : transition.getNodesAt( t ) ) {
					if( nodeElement[n] < 0 ) {
						continue;
					}
					AbstractTransitionElement e = el[nodeElement[n]];
					double sum = 0;
					for( int k = 0; k < edgeTarget[n].length; k++ ) {
						int m = edgeTarget[n][k];
						sum += e.getProbFor( edgeChild[n][k], seq, start + t + 1 ) * em[( t + 1 ) * states + nodeState[m]] * beta[q + m];
					}
					beta[o + n] = sum / scale[t + 1];
				}
			}
		}

		/**
		 * Returns the state posteriors; needs the backward variables.
		 * 
		 * @return the posteriors, indexed [state][relative position]
		 */
		protected double[][] getStatePosteriors() {
			int[] nodeState = transition.getNodeStates();
			double[][] res = new double[name.length][length];
			for( int t = 0; t < length; t++ ) {
				for( int n : transition.getNodesAt( t ) ) {
					res[nodeState[n]][t] += alpha[t * nodes + n] * beta[t * nodes + n];
				}
			}
			return res;
		}

		/**
		 * Adds the expected emissions and transitions to the statistics of the emissions and transition elements.
		 * 
		 * @throws Exception if an emission does not support its strand
		 */
		protected void addToStatistics() throws Exception {
			backward();
			double[][] post = getStatePosteriors();
			for( int s = 0; s < name.length; s++ ) {
				for( int t = 0; t < length; t++ ) {
					emission[emissionIdx[s]].addToStatistic( forward[s], start + t, start + t, post[s][t], seq );
				}
			}
			int[] nodeState = transition.getNodeStates(), nodeElement = transition.getNodeElements(), init = transition.getInitialTargets();
			int[][] edgeTarget = transition.getEdgeTargets(), edgeChild = transition.getEdgeChildren();
			AbstractTransitionElement[] el = transition.getElements();
			AbstractTransitionElement initEl = el[transition.getIndexOfInitialElement()];
			for( int k = 0; k < init.length; k++ ) {
				double p = initEl.getProbFor( k, seq, start );
				double sum = 0;
				for( int j = 0; j < init.length; j++ ) {
					if( init[j] == init[k] ) {
						sum += initEl.getProbFor( j, seq, start );
					}
				}
				if( sum > 0 ) {
					initEl.addToStatistic( k, alpha[init[k]] * beta[init[k]] * p / sum, seq, start );
				}
			}
			for( int t = 0; t + 1 < length; t++ ) {
				int o = t * nodes, q = o + nodes, e1 = ( t + 1 ) * states;
				for( int n : transition.getNodesAt( t ) ) {
					if( alpha[o + n] == 0 || nodeElement[n] < 0 ) {
						continue;
					}
					AbstractTransitionElement e = el[nodeElement[n]];
					for( int k = 0; k < edgeTarget[n].length; k++ ) {
						int m = edgeTarget[n][k];
						double xi = alpha[o + n] * e.getProbFor( edgeChild[n][k], seq, start + t + 1 ) * em[e1 + nodeState[m]] * beta[q + m] / scale[t + 1];
						e.addToStatistic( edgeChild[n][k], xi, seq, start + t + 1 );
					}
				}
			}
		}
	}

	/**
	 * Creates the forward variables for a part of a sequence.
	 * 
	 * @param seq the sequence
	 * @param start the first position
	 * @param end the last position (inclusive)
	 * @return the lattice
	 * @throws Exception if the sequence can not be scored
	 */
	protected Lattice createLattice( Sequence seq, int start, int end ) throws Exception {
		return new Lattice( seq, start, end );
	}

	/**
	 * @return the sum of the log prior terms of the emissions and the transition
	 */
	protected double getLogPriorTerm() {
		double res = transition.getLogPriorTerm();
		for( Emission e : emission ) {
			res += e.getLogPriorTerm();
		}
		return res;
	}

	@Override
	public void train( Sample_2 data ) throws Exception {
		int starts = trainingParameter.getNumberOfStarts();
		double best = Double.NEGATIVE_INFINITY;
		StringBuffer bestModel = null;
		for( int st = 0; st < starts; st++ ) {
			if( starts > 1 ) {
				output( "start " + ( st + 1 ) + " of " + starts );
			}
			for( Emission e : emission ) {
				e.initializeFunctionRandomly();
			}
			transition.initializeRandomly();
			AbstractTerminationCondition tc = trainingParameter.getTerminationCondition();
			double last = Double.NEGATIVE_INFINITY, current;
			int it = 0;
			while( true ) {
				for( Emission e : emission ) {
					e.resetStatistic();
				}
				transition.resetStatistic();
				current = 0;
				for( int i = 0; i < data.getNumberOfElements(); i++ ) {
					Sequence seq = data.getElementAt( i );
					Lattice l = createLattice( seq, 0, seq.getLength() - 1 );
					current += l.logProb;
					if( !Double.isInfinite( l.logProb ) ) {
						l.addToStatistics();
					}
				}
				current += getLogPriorTerm();
				output( it + "\t" + current );
				if( Double.isNaN( current ) || !tc.doNextIteration( it, last, current ) ) {
					break;
				}
				for( Emission e : emission ) {
					e.estimateFromStatistic();
				}
				transition.estimateFromStatistic();
				last = current;
				it++;
			}
			if( starts > 1 && ( bestModel == null || current > best ) ) {
				best = current;
				bestModel = toXML();
			} else if( starts == 1 ) {
				best = current;
			}
		}
		if( starts > 1 ) {
			fromXML( bestModel );
		}
		output( "final value of the objective: " + best );
	}

	@Override
	public int getNumberOfStates() {
		return name.length;
	}

	@Override
	public String getInstanceName() {
		return "higher order HMM (order " + transition.getMaximalOrder() + ")";
	}

	@Override
	public double getLogProbFor( Sequence seq ) throws Exception {
		return createLattice( seq, 0, seq.getLength() - 1 ).logProb;
	}

	@Override
	public double[][] getStatePosteriorMatrixFor( Sequence seq ) throws Exception {
		Lattice l = createLattice( seq, 0, seq.getLength() - 1 );
		if( Double.isInfinite( l.logProb ) ) {
			double[][] res = new double[name.length][seq.getLength()];
			for( double[] r : res ) {
				Arrays.fill( r, Double.NaN );
			}
			return res;
		}
		l.backward();
		return l.getStatePosteriors();
	}

	@Override
	public double getLogProbForPath( IntList path, int start, Sequence seq ) throws Exception {
		int[] nodeElement = transition.getNodeElements(), init = transition.getInitialTargets();
		int[][] edgeTarget = transition.getEdgeTargets(), edgeChild = transition.getEdgeChildren();
		int[] nodeState = transition.getNodeStates();
		AbstractTransitionElement[] el = transition.getElements();
		AbstractTransitionElement initEl = el[transition.getIndexOfInitialElement()];
		double res = 0;
		int node = -1;
		for( int i = 0; i < path.length(); i++ ) {
			int s = path.get( i ), next = -1;
			double p = 0;
			if( i == 0 ) {
				for( int k = 0; k < init.length && next < 0; k++ ) {
					if( nodeState[init[k]] == s ) {
						next = init[k];
						p = initEl.getProbFor( k, seq, start );
					}
				}
			} else if( nodeElement[node] >= 0 ) {
				for( int k = 0; k < edgeTarget[node].length && next < 0; k++ ) {
					if( nodeState[edgeTarget[node][k]] == s ) {
						next = edgeTarget[node][k];
						p = el[nodeElement[node]].getProbFor( edgeChild[node][k], seq, start + i );
					}
				}
			}
			if( next < 0 ) {
				return Double.NEGATIVE_INFINITY;
			}
			node = next;
			res += Math.log( p ) + emission[emissionIdx[s]].getLogProbFor( forward[s], start + i, start + i, seq );
		}
		return res;
	}

	@Override
	public Pair<IntList, Double> getViterbiPathFor( int start, int end, Sequence seq ) throws Exception {
		Lattice l = new Lattice( seq, start, end );
		int nodes = transition.getNumberOfNodes(), length = l.length;
		int[] nodeState = transition.getNodeStates(), nodeElement = transition.getNodeElements(), init = transition.getInitialTargets();
		int[][] edgeTarget = transition.getEdgeTargets(), edgeChild = transition.getEdgeChildren();
		AbstractTransitionElement[] el = transition.getElements();
		AbstractTransitionElement initEl = el[transition.getIndexOfInitialElement()];
		double[][] delta = new double[length][nodes];
		int[][] psi = new int[length][nodes];
		for( double[] d : delta ) {
			Arrays.fill( d, Double.NEGATIVE_INFINITY );
		}
		for( int k = 0; k < init.length; k++ ) {
			double v = Math.log( initEl.getProbFor( k, seq, start ) );
			if( v > delta[0][init[k]] ) {
				delta[0][init[k]] = v;
			}
		}
		for( int t = 0; t < length; t++ ) {
			if( t > 0 ) {
				for( int n : transition.getNodesAt( t - 1 ) ) {
					if( delta[t - 1][n] == Double.NEGATIVE_INFINITY || nodeElement[n] < 0 ) {
						continue;
					}
					AbstractTransitionElement e = el[nodeElement[n]];
					for( int k = 0; k < edgeTarget[n].length; k++ ) {
						int m = edgeTarget[n][k];
						double v = delta[t - 1][n] + Math.log( e.getProbFor( edgeChild[n][k], seq, start + t ) );
						if( v > delta[t][m] ) {
							delta[t][m] = v;
							psi[t][m] = n;
						}
					}
				}
			}
			for( int n : transition.getNodesAt( t ) ) {
				delta[t][n] += l.logEm[nodeState[n]][t];
			}
		}
		int best = -1;
		for( int n : transition.getNodesAt( length - 1 ) ) {
			if( best < 0 || delta[length - 1][n] > delta[length - 1][best] ) {
				best = n;
			}
		}
		int[] p = new int[length];
		double score = delta[length - 1][best];
		for( int t = length - 1; t >= 0; t-- ) {
			p[t] = nodeState[best];
			best = psi[t][best];
		}
		IntList path = new IntList( length );
		for( int s : p ) {
			path.add( s );
		}
		return new Pair<IntList, Double>( path, score );
	}

	/**
	 * Samples a state path for the positions <code>start</code> to <code>end</code> from its posterior.
	 * 
	 * @param path the list that receives the states (cleared first)
	 * @param start the first position
	 * @param end the last position (inclusive)
	 * @param seq the sequence
	 * @throws Exception if the sequence can not be scored
	 */
	public void samplePath( IntList path, int start, int end, Sequence seq ) throws Exception {
		Lattice l = createLattice( seq, start, end );
		if( Double.isInfinite( l.logProb ) ) {
			throw new IllegalArgumentException( "The sequence has probability 0." );
		}
		int[] nodeState = transition.getNodeStates(), nodeElement = transition.getNodeElements();
		int[][] edgeTarget = transition.getEdgeTargets(), edgeChild = transition.getEdgeChildren();
		AbstractTransitionElement[] el = transition.getElements();
		int length = l.length;
		int[] p = new int[length];
		int[] cand = transition.getNodesAt( length - 1 );
		double[] w = new double[cand.length];
		for( int i = 0; i < cand.length; i++ ) {
			w[i] = l.alpha[( length - 1 ) * l.nodes + cand[i]];
		}
		int cur = cand[draw( w )];
		p[length - 1] = nodeState[cur];
		for( int t = length - 2; t >= 0; t-- ) {
			cand = transition.getNodesAt( t );
			w = new double[cand.length];
			for( int i = 0; i < cand.length; i++ ) {
				int n = cand[i];
				if( nodeElement[n] >= 0 ) {
					for( int k = 0; k < edgeTarget[n].length; k++ ) {
						if( edgeTarget[n][k] == cur ) {
							w[i] += l.alpha[t * l.nodes + n] * el[nodeElement[n]].getProbFor( edgeChild[n][k], seq, start + t + 1 );
						}
					}
				}
			}
			cur = cand[draw( w )];
			p[t] = nodeState[cur];
		}
		path.clear();
		for( int s : p ) {
			path.add( s );
		}
	}

	private static int draw( double[] w ) {
		double sum = 0;
		for( double v : w ) {
			sum += v;
		}
		double u = RANDOM.nextDouble() * sum;
		int i = 0;
		while( i < w.length - 1 && ( u -= w[i] ) >= 0 ) {
			i++;
		}
		while( w[i] == 0 && i > 0 ) {
			i--;
		}
		return i;
	}

	@Override
	public String getGraphvizRepresentation( NumberFormat nf, boolean rankSame ) {
		StringBuilder sb = new StringBuilder( "digraph {\n\trankdir=LR;\n\tstart [shape=point];\n" );
		if( rankSame ) {
			sb.append( "\t{ rank=same;" );
			for( int s = 0; s < name.length; s++ ) {
				sb.append( " s" ).append( s ).append( ";" );
			}
			sb.append( " }\n" );
		}
		for( int s = 0; s < name.length; s++ ) {
			Emission e = emission[emissionIdx[s]];
			sb.append( "\ts" ).append( s ).append( " [shape=" ).append( e.getNodeShape( forward[s] ) )
				.append( ", label=" ).append( e.getNodeLabel( 1, name[s], nf ) ).append( "];\n" );
		}
		for( AbstractTransitionElement te : transition.getElements() ) {
			int[] c = te.getContext();
			String from = c.length == 0 ? "start" : "s" + c[c.length - 1];
			for( int k = 0; k < te.getNumberOfChildren(); k++ ) {
				sb.append( "\t" ).append( from ).append( " -> s" ).append( te.getChild( k ) );
				if( nf != null ) {
					sb.append( " [label=\"" );
					if( c.length > 1 ) {
						for( int i = 0; i < c.length - 1; i++ ) {
							sb.append( name[c[i]] ).append( "," );
						}
						sb.append( " " );
					}
					sb.append( nf.format( te.getProbFor( k, null, 0 ) ) ).append( "\"]" );
				}
				sb.append( ";\n" );
			}
		}
		return sb.append( "}\n" ).toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder( getInstanceName() ).append( "\n\n" );
		for( int s = 0; s < name.length; s++ ) {
			sb.append( "state " ).append( s ).append( ": " ).append( name[s] ).append( " (emission " ).append( emissionIdx[s] )
				.append( forward[s] ? ", forward" : ", reverse" ).append( ")\n" );
		}
		sb.append( "\nemissions:\n" );
		for( int e = 0; e < emission.length; e++ ) {
			sb.append( "emission " ).append( e ).append( ":\n" ).append( emission[e] ).append( "\n" );
		}
		sb.append( "transitions:\n" ).append( transition.toString( name ) );
		return sb.toString();
	}

	/**
	 * @return the tag of the XML representation
	 */
	protected String getXMLTag() {
		return TAG;
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		StringBuffer p = new StringBuffer();
		XMLParser.appendObjectWithTags( p, trainingParameter.getClass().getName(), "className" );
		p.append( trainingParameter.toXML() );
		XMLParser.addTags( p, "trainingParameterSet" );
		buf.append( p );
		XMLParser.appendObjectWithTags( buf, name, "name" );
		XMLParser.appendObjectWithTags( buf, emissionIdx, "emissionIdx" );
		XMLParser.appendObjectWithTags( buf, forward, "forward" );
		XMLParser.appendObjectWithTags( buf, emission.length, "numberOfEmissions" );
		for( int e = 0; e < emission.length; e++ ) {
			StringBuffer em = new StringBuffer();
			XMLParser.appendObjectWithTags( em, emission[e].getClass().getName(), "className" );
			em.append( emission[e].toXML() );
			XMLParser.addTags( em, "emission" + e );
			buf.append( em );
		}
		buf.append( transition.toXML() );
		XMLParser.addTags( buf, getXMLTag() );
		return buf;
	}

	/**
	 * Parses the XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag( xml, getXMLTag() );
		StringBuffer p = XMLParser.extractForTag( buf, "trainingParameterSet" );
		trainingParameter = (HMMTrainingParameterSet) createFromXML( XMLParser.extractObjectForTags( p, "className", String.class ), p );
		name = XMLParser.extractObjectForTags( buf, "name", String[].class );
		emissionIdx = XMLParser.extractObjectForTags( buf, "emissionIdx", int[].class );
		forward = XMLParser.extractObjectForTags( buf, "forward", boolean[].class );
		int n = XMLParser.extractObjectForTags( buf, "numberOfEmissions", int.class );
		emission = new Emission[n];
		for( int e = 0; e < n; e++ ) {
			StringBuffer em = XMLParser.extractForTag( buf, "emission" + e );
			emission[e] = (Emission) createFromXML( XMLParser.extractObjectForTags( em, "className", String.class ), em );
		}
		transition = new BasicHigherOrderTransition( buf );
	}

	@Override
	public HigherOrderHMM clone() throws CloneNotSupportedException {
		HigherOrderHMM clone = (HigherOrderHMM) super.clone();
		clone.trainingParameter = trainingParameter.clone();
		clone.name = name.clone();
		clone.emissionIdx = emissionIdx.clone();
		clone.forward = forward.clone();
		clone.emission = new Emission[emission.length];
		for( int e = 0; e < emission.length; e++ ) {
			clone.emission[e] = emission[e].clone();
		}
		clone.transition = transition.clone();
		return clone;
	}
}
