package de.beltavik.models.hmm.transitions;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

/**
 * The transition of a higher-order HMM. It is given by transition elements, each of which holds
 * the distribution over the next states (its children) for one context of previous states. The
 * element with the empty (or <code>null</code>) context is the initial distribution.
 * <br>
 * The transition unfolds the elements into a graph of nodes. A node is the tuple of the last
 * <code>min(t+1, maximal order)</code> states (ordered from the oldest to the newest) and uses the
 * element whose context equals its tuple; if there is none, the element of the longest non-empty
 * suffix of the tuple is used. Nodes without element have no successors. If there is only the
 * initial element (order 0), it is used at every position.
 */
public class BasicHigherOrderTransition implements Storable, Cloneable {

	private static final String TAG = "BasicHigherOrderTransition";

	/**
	 * The common base of all transition elements. The probabilities refer to the children in the
	 * given order; the hyper-parameters are the pseudo counts of a Dirichlet prior.
	 */
	public static abstract class AbstractTransitionElement implements Storable, Cloneable {

		/** random generator of the random initialisation */
		protected static final Random RANDOM = new Random();

		/** the context: previous states from the oldest to the newest; length 0 for the initial distribution */
		protected int[] context;
		/** the possible next states */
		protected int[] states;
		/** the pseudo counts of the Dirichlet prior */
		protected double[] hyperParameters;
		/** the current probabilities of the children */
		protected double[] probs;
		/** the expected counts of the children */
		protected double[] statistic;

		/**
		 * Creates a new element with probabilities proportional to the hyper-parameters (uniform if they are all 0).
		 * 
		 * @param context the context, <code>null</code> for the initial distribution
		 * @param states the possible next states
		 * @param hyperParameters the pseudo counts of the Dirichlet prior
		 */
		protected AbstractTransitionElement( int[] context, int[] states, double[] hyperParameters ) {
			this.context = context == null ? new int[0] : context.clone();
			this.states = states.clone();
			this.hyperParameters = hyperParameters.clone();
			this.probs = normalize( this.hyperParameters );
			this.statistic = new double[states.length];
		}

		/**
		 * Creates an element from its XML representation.
		 * 
		 * @param xml the XML representation
		 * @throws NonParsableException if the representation can not be parsed
		 */
		protected AbstractTransitionElement( StringBuffer xml ) throws NonParsableException {
			StringBuffer buf = XMLParser.extractForTag( xml, getClass().getSimpleName() );
			context = XMLParser.extractObjectForTags( buf, "context", int[].class );
			states = XMLParser.extractObjectForTags( buf, "states", int[].class );
			hyperParameters = XMLParser.extractObjectForTags( buf, "hyperParameters", double[].class );
			probs = XMLParser.extractObjectForTags( buf, "probs", double[].class );
			statistic = new double[states.length];
			extractFurtherInfos( buf );
		}

		/**
		 * Returns the values normalised to sum 1, or uniform values if the sum is 0.
		 * 
		 * @param v the values
		 * @return the normalised values
		 */
		protected static double[] normalize( double[] v ) {
			double sum = 0;
			for( double x : v ) {
				sum += x;
			}
			double[] res = new double[v.length];
			for( int i = 0; i < v.length; i++ ) {
				res[i] = sum > 0 ? v[i] / sum : 1d / v.length;
			}
			return res;
		}

		/**
		 * Draws a probability vector from the Dirichlet distribution with the given parameters
		 * (uniform on the simplex for parameters equal to 0).
		 * 
		 * @param alpha the parameters
		 * @return the drawn probabilities
		 */
		protected static double[] drawFromDirichlet( double[] alpha ) {
			double[] g = new double[alpha.length];
			boolean allZero = true;
			for( double a : alpha ) {
				allZero &= a == 0;
			}
			for( int i = 0; i < g.length; i++ ) {
				g[i] = allZero ? drawGamma( 1 ) : alpha[i] > 0 ? drawGamma( alpha[i] ) : 0;
			}
			return normalize( g );
		}

		private static double drawGamma( double shape ) {
			if( shape < 1 ) {
				return drawGamma( shape + 1 ) * Math.pow( RANDOM.nextDouble(), 1 / shape );
			}
			// Marsaglia and Tsang
			double d = shape - 1d / 3, c = 1 / Math.sqrt( 9 * d );
			while( true ) {
				double x, v;
				do {
					x = RANDOM.nextGaussian();
					v = 1 + c * x;
				} while( v <= 0 );
				v = v * v * v;
				double u = RANDOM.nextDouble();
				if( Math.log( u ) < 0.5 * x * x + d - d * v + d * Math.log( v ) ) {
					return d * v;
				}
			}
		}

		/**
		 * @return a copy of the context (previous states, oldest first)
		 */
		public int[] getContext() {
			return context.clone();
		}

		/**
		 * @return the number of children
		 */
		public int getNumberOfChildren() {
			return states.length;
		}

		/**
		 * @param index the index of the child
		 * @return the state of the child
		 */
		public int getChild( int index ) {
			return states[index];
		}

		/**
		 * Returns the probability of the transition to the child with the given index into position
		 * <code>pos</code> of the sequence.
		 * 
		 * @param index the index of the child
		 * @param seq the sequence
		 * @param pos the position of the child state
		 * @return the probability
		 */
		public double getProbFor( int index, Sequence seq, int pos ) {
			return probs[index];
		}

		/**
		 * Adds the weight of a transition to the child with the given index into position
		 * <code>pos</code> of the sequence to the statistic.
		 * 
		 * @param index the index of the child
		 * @param weight the weight
		 * @param seq the sequence
		 * @param pos the position of the child state
		 */
		public void addToStatistic( int index, double weight, Sequence seq, int pos ) {
			statistic[index] += weight;
		}

		/**
		 * Resets the statistic.
		 */
		public void resetStatistic() {
			Arrays.fill( statistic, 0 );
		}

		/**
		 * Estimates the probabilities as the mode of the posterior (statistic plus pseudo counts).
		 */
		public void estimateFromStatistic() {
			double[] c = new double[states.length];
			double sum = 0;
			for( int i = 0; i < c.length; i++ ) {
				c[i] = statistic[i] + hyperParameters[i];
				sum += c[i];
			}
			if( sum > 0 ) {
				probs = normalize( c );
			}
		}

		/**
		 * @return the log prior term of the current probabilities (up to a constant)
		 */
		public double getLogPriorTerm() {
			double res = 0;
			for( int i = 0; i < probs.length; i++ ) {
				if( hyperParameters[i] > 0 ) {
					res += hyperParameters[i] * Math.log( probs[i] );
				}
			}
			return res;
		}

		/**
		 * Initialises the probabilities before a (new) start of the training.
		 */
		public abstract void initializeRandomly();

		/**
		 * Appends the information of subclasses to the XML representation.
		 * 
		 * @param buf the buffer
		 */
		protected void appendFurtherInfos( StringBuffer buf ) {
		}

		/**
		 * Extracts the information of subclasses from the XML representation.
		 * 
		 * @param buf the content of the outer tag
		 * @throws NonParsableException if the representation can not be parsed
		 */
		protected void extractFurtherInfos( StringBuffer buf ) throws NonParsableException {
		}

		public StringBuffer toXML() {
			StringBuffer buf = new StringBuffer();
			XMLParser.appendObjectWithTags( buf, context, "context" );
			XMLParser.appendObjectWithTags( buf, states, "states" );
			XMLParser.appendObjectWithTags( buf, hyperParameters, "hyperParameters" );
			XMLParser.appendObjectWithTags( buf, probs, "probs" );
			appendFurtherInfos( buf );
			XMLParser.addTags( buf, getClass().getSimpleName() );
			return buf;
		}

		@Override
		public AbstractTransitionElement clone() throws CloneNotSupportedException {
			AbstractTransitionElement clone = (AbstractTransitionElement) super.clone();
			clone.context = context.clone();
			clone.states = states.clone();
			clone.hyperParameters = hyperParameters.clone();
			clone.probs = probs.clone();
			clone.statistic = statistic.clone();
			return clone;
		}

		/**
		 * Returns a readable representation.
		 * 
		 * @param names the names of the states
		 * @return the representation
		 */
		public String toString( String[] names ) {
			StringBuilder sb = new StringBuilder();
			StringBuilder ctx = new StringBuilder();
			for( int i = 0; i < context.length; i++ ) {
				ctx.append( i == 0 ? "" : ", " ).append( names[context[i]] );
			}
			for( int i = 0; i < states.length; i++ ) {
				sb.append( "P(" ).append( names[states[i]] );
				if( context.length > 0 ) {
					sb.append( " | " ).append( ctx );
				}
				sb.append( ") = " ).append( probs[i] ).append( "\n" );
			}
			return sb.toString();
		}
	}

	private AbstractTransitionElement[] elements;
	private int initialElement, maxOrder;
	// the graph of nodes
	private int[][] nodeContext;
	private int[] nodeState, nodeElement;
	private int[][] edgeTarget, edgeChild;
	private int[] initialTarget;
	private int[][] levels;

	/**
	 * Creates a transition from its elements.
	 * 
	 * @param elements the elements; exactly one of them has an empty context
	 */
	public BasicHigherOrderTransition( AbstractTransitionElement... elements ) {
		this.elements = elements.clone();
		build();
	}

	/**
	 * Creates a transition from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public BasicHigherOrderTransition( StringBuffer xml ) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag( xml, TAG );
		int n = XMLParser.extractObjectForTags( buf, "numberOfElements", int.class );
		elements = new AbstractTransitionElement[n];
		for( int i = 0; i < n; i++ ) {
			StringBuffer el = XMLParser.extractForTag( buf, "element" + i );
			String className = XMLParser.extractObjectForTags( el, "className", String.class );
			try {
				elements[i] = (AbstractTransitionElement) Class.forName( className ).getConstructor( StringBuffer.class ).newInstance( el );
			} catch( Exception e ) {
				NonParsableException npe = new NonParsableException( "Could not create the transition element " + className + ": " + e );
				npe.initCause( e );
				throw npe;
			}
		}
		build();
	}

	private void build() {
		initialElement = -1;
		maxOrder = 0;
		HashMap<String, Integer> byContext = new HashMap<String, Integer>();
		for( int i = 0; i < elements.length; i++ ) {
			int[] c = elements[i].context;
			if( c.length == 0 ) {
				if( initialElement >= 0 ) {
					throw new IllegalArgumentException( "There is more than one initial transition element." );
				}
				initialElement = i;
			}
			if( byContext.put( Arrays.toString( c ), i ) != null ) {
				throw new IllegalArgumentException( "There is more than one transition element for the context " + Arrays.toString( c ) + "." );
			}
			maxOrder = Math.max( maxOrder, c.length );
		}
		if( initialElement < 0 ) {
			throw new IllegalArgumentException( "There is no initial transition element (context null)." );
		}
		// order 0: every position draws its state from the initial distribution
		boolean orderZero = maxOrder == 0;
		maxOrder = Math.max( maxOrder, 1 );

		ArrayList<int[]> ctx = new ArrayList<int[]>();
		HashMap<String, Integer> nodeIdx = new HashMap<String, Integer>();
		AbstractTransitionElement init = elements[initialElement];
		initialTarget = new int[init.states.length];
		for( int k = 0; k < initialTarget.length; k++ ) {
			initialTarget[k] = getNode( new int[]{ init.states[k] }, ctx, nodeIdx );
		}
		ArrayList<int[]> targets = new ArrayList<int[]>(), children = new ArrayList<int[]>();
		ArrayList<Integer> els = new ArrayList<Integer>();
		for( int n = 0; n < ctx.size(); n++ ) {
			int[] c = ctx.get( n );
			int e = -1;
			for( int s = 0; s < c.length && e < 0; s++ ) {
				Integer idx = byContext.get( Arrays.toString( Arrays.copyOfRange( c, s, c.length ) ) );
				if( idx != null ) {
					e = idx;
				}
			}
			if( e < 0 && orderZero ) {
				e = initialElement;
			}
			els.add( e );
			if( e < 0 ) {
				targets.add( new int[0] );
				children.add( new int[0] );
			} else {
				int[] st = elements[e].states, t = new int[st.length], ch = new int[st.length];
				for( int k = 0; k < st.length; k++ ) {
					int l = Math.min( c.length + 1, maxOrder );
					int[] next = new int[l];
					System.arraycopy( c, c.length + 1 - l, next, 0, l - 1 );
					next[l - 1] = st[k];
					t[k] = getNode( next, ctx, nodeIdx );
					ch[k] = k;
				}
				targets.add( t );
				children.add( ch );
			}
		}
		int n = ctx.size();
		nodeContext = ctx.toArray( new int[0][] );
		nodeState = new int[n];
		nodeElement = new int[n];
		edgeTarget = targets.toArray( new int[0][] );
		edgeChild = children.toArray( new int[0][] );
		int[] count = new int[maxOrder];
		for( int i = 0; i < n; i++ ) {
			nodeState[i] = nodeContext[i][nodeContext[i].length - 1];
			nodeElement[i] = els.get( i );
			count[nodeContext[i].length - 1]++;
		}
		levels = new int[maxOrder][];
		for( int l = 0; l < maxOrder; l++ ) {
			levels[l] = new int[count[l]];
			count[l] = 0;
		}
		for( int i = 0; i < n; i++ ) {
			int l = nodeContext[i].length - 1;
			levels[l][count[l]++] = i;
		}
	}

	private static int getNode( int[] c, ArrayList<int[]> ctx, HashMap<String, Integer> nodeIdx ) {
		String key = Arrays.toString( c );
		Integer idx = nodeIdx.get( key );
		if( idx == null ) {
			idx = ctx.size();
			ctx.add( c );
			nodeIdx.put( key, idx );
		}
		return idx;
	}

	/**
	 * @return the maximal order, i.e., the maximal length of a context (at least 1)
	 */
	public int getMaximalOrder() {
		return maxOrder;
	}

	/**
	 * @return the elements (not copied)
	 */
	public AbstractTransitionElement[] getElements() {
		return elements;
	}

	/**
	 * @return the index of the initial element
	 */
	public int getIndexOfInitialElement() {
		return initialElement;
	}

	/**
	 * @return the number of nodes of the unfolded graph
	 */
	public int getNumberOfNodes() {
		return nodeState.length;
	}

	/**
	 * @return for each node its last state (not copied)
	 */
	public int[] getNodeStates() {
		return nodeState;
	}

	/**
	 * @return for each node the index of its element, -1 if it has no successors (not copied)
	 */
	public int[] getNodeElements() {
		return nodeElement;
	}

	/**
	 * @return for each node the nodes reached by its element's children (not copied)
	 */
	public int[][] getEdgeTargets() {
		return edgeTarget;
	}

	/**
	 * @return for each node the indices of the children of its element belonging to the edges (not copied)
	 */
	public int[][] getEdgeChildren() {
		return edgeChild;
	}

	/**
	 * @return the nodes reached by the children of the initial element (not copied)
	 */
	public int[] getInitialTargets() {
		return initialTarget;
	}

	/**
	 * Returns the nodes that can be active at the given position relative to the start.
	 * 
	 * @param t the position relative to the start
	 * @return the nodes (not copied)
	 */
	public int[] getNodesAt( int t ) {
		return levels[Math.min( t, maxOrder - 1 )];
	}

	/**
	 * Resets the statistics of all elements.
	 */
	public void resetStatistic() {
		for( AbstractTransitionElement e : elements ) {
			e.resetStatistic();
		}
	}

	/**
	 * Estimates all elements from their statistics.
	 */
	public void estimateFromStatistic() {
		for( AbstractTransitionElement e : elements ) {
			e.estimateFromStatistic();
		}
	}

	/**
	 * Initialises all elements.
	 */
	public void initializeRandomly() {
		for( AbstractTransitionElement e : elements ) {
			e.initializeRandomly();
		}
	}

	/**
	 * @return the sum of the log prior terms of all elements
	 */
	public double getLogPriorTerm() {
		double res = 0;
		for( AbstractTransitionElement e : elements ) {
			res += e.getLogPriorTerm();
		}
		return res;
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, elements.length, "numberOfElements" );
		for( int i = 0; i < elements.length; i++ ) {
			StringBuffer el = new StringBuffer();
			XMLParser.appendObjectWithTags( el, elements[i].getClass().getName(), "className" );
			el.append( elements[i].toXML() );
			XMLParser.addTags( el, "element" + i );
			buf.append( el );
		}
		XMLParser.addTags( buf, TAG );
		return buf;
	}

	@Override
	public BasicHigherOrderTransition clone() throws CloneNotSupportedException {
		BasicHigherOrderTransition clone = (BasicHigherOrderTransition) super.clone();
		clone.elements = new AbstractTransitionElement[elements.length];
		for( int i = 0; i < elements.length; i++ ) {
			clone.elements[i] = elements[i].clone();
		}
		return clone;
	}

	/**
	 * Returns a readable representation.
	 * 
	 * @param names the names of the states
	 * @return the representation
	 */
	public String toString( String[] names ) {
		StringBuilder sb = new StringBuilder();
		for( AbstractTransitionElement e : elements ) {
			sb.append( e.toString( names ) );
		}
		return sb.toString();
	}
}
