/*
 * Scores a fixed-length discrete sequence as the sum, over its positions, of the log probability
 * of each symbol given up to `order` preceding symbols. The parameters of each position are kept
 * as context-major blocks of a entries. `precompute` turns every block into log probabilities by
 * subtracting the block's log-sum, and `setParameters`, both initializers and `createParameters`
 * end with it so that `logProbs` stays in step with `params`. `offsets` maps the positions' blocks
 * onto one flat parameter vector used by the gradients, by `getCurrentParameterValues` and by XML.
 * Subclasses add their own XML data through `appendFurtherInfos` and `extractFurtherInfos`.
 */
package de.beltavik.scoringFunctions.directedGraphicalModels;

import java.util.Arrays;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.structureLearning.measures.InhomogeneousMarkov;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;

/**
 * A Bayesian network of an inhomogeneous Markov structure for sequences of a fixed length (order 0: a position
 * weight matrix). Every conditional distribution is parameterized by log-linear parameters (a softmax), so the
 * function is normalized (log normalization constant 0). The prior is a product of Dirichlet densities with
 * hyper-parameters <code>ess / |A|^(k+1)</code> (BDeu) for a position with k parents.
 */
public class BayesianNetworkScoringFunction extends AbstractNormalizableScoringFunction {

	/**
	 * This is the total hyper-parameter of each position, spread by `getHyperParam`.
	 */
	protected double ess;

	/**
	 * This decides whether `initializeFunction` uses counts from the data or draws random values.
	 */
	protected boolean plugIn;

	/**
	 * Only its order is used, through `getOrder`.
	 */
	protected InhomogeneousMarkov structure;

	/**
	 * This is the alphabet size at position 0, which is used for every position.
	 */
	protected int a;

	/**
	 * <code>params[i]</code> holds the parameters of position i, context-major.
	 */
	protected double[][] params;

	/**
	 * It uses the same layout as `params`, and each block of a entries holds the log probabilities
	 * of one context.
	 */
	protected double[][] logProbs;

	/**
	 * These are prefix sums of the block sizes, and offsets[length] is the parameter count. For
	 * example, a = 4, order 1 and length 3 give sizes 4, 16, 16 and offsets 0, 4, 20, 36.
	 */
	protected int[] offsets;

	protected boolean initialized;

	public BayesianNetworkScoringFunction( AlphabetContainer alphabets, int length, double ess, boolean plugIn, InhomogeneousMarkov structure ) {
		super( alphabets, length );
		this.ess = ess;
		this.plugIn = plugIn;
		this.structure = structure;
		// This must be set before `createParameters`, because every array size depends on it.
		a = (int) alphabets.getAlphabetLengthAt( 0 );
		createParameters();
	}

	public BayesianNetworkScoringFunction( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	protected int getOrder( int pos ) {
		// Position i has only i predecessors. For example, with order 2 the positions 0 to 3 get
		// orders 0, 1, 2, 2.
		return Math.min( pos, structure.getOrder() );
	}

	protected void createParameters() {
		params = new double[length][];
		logProbs = new double[length][];
		offsets = new int[length + 1];
		for( int i = 0; i < length; i++ ) {
			// The block holds a^(k+1) entries, one for each context of k symbols times a symbols.
			int n = (int) Math.pow( a, getOrder( i ) + 1 );
			params[i] = new double[n];
			logProbs[i] = new double[n];
			offsets[i + 1] = offsets[i] + n;
		}
		// The new arrays are all zero, so every conditional distribution starts uniform, with
		// log(1/a).
		precompute();
	}

	protected void precompute() {
		for( int i = 0; i < length; i++ ) {
			precompute( i );
		}
	}

	protected void precompute( int i ) {
		// Each context owns a block of a consecutive entries starting at c.
		for( int c = 0; c < params[i].length; c += a ) {
			double ls = Normalisation.getLogSum( c, c + a, params[i] );
			for( int s = 0; s < a; s++ ) {
				logProbs[i][c + s] = params[i][c + s] - ls;
			}
		}
	}

	@Override
	public BayesianNetworkScoringFunction clone() throws CloneNotSupportedException {
		// The parameter arrays are copied deeply so the clone can be trained on its own.
		BayesianNetworkScoringFunction clone = (BayesianNetworkScoringFunction) super.clone();
		clone.params = new double[length][];
		clone.logProbs = new double[length][];
		for( int i = 0; i < length; i++ ) {
			clone.params[i] = params[i].clone();
			clone.logProbs[i] = logProbs[i].clone();
		}
		clone.offsets = offsets.clone();
		return clone;
	}

	protected int index( Sequence seq, int start, int i ) {
		int idx = 0;
		for( int j = i - getOrder( i ); j <= i; j++ ) {
			// The symbols from i-k to i are read as a base-a number, with the symbol at i last.
			// For example, a = 4 and symbols 2, 0, 3 give ((2*4)+0)*4+3 = 35.
			idx = idx * a + seq.discreteVal( start + j );
		}
		return idx;
	}

	@Override
	public double getLogScore( Sequence seq, int start ) {
		double val = 0;
		for( int i = 0; i < length; i++ ) {
			val += logProbs[i][index( seq, start, i )];
		}
		return val;
	}

	@Override
	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer ) {
		double val = 0;
		for( int i = 0; i < length; i++ ) {
			int idx = index( seq, start, i );
			val += logProbs[i][idx];
			// Here c is the start of the context block, 32 in the example above. The gradient of a
			// log softmax is 1 at the observed symbol minus the probability of each symbol in the
			// block.
			int c = idx - idx % a;
			for( int s = 0; s < a; s++ ) {
				indices.add( offsets[i] + c + s );
				partialDer.add( ( c + s == idx ? 1 : 0 ) - Math.exp( logProbs[i][c + s] ) );
			}
		}
		return val;
	}

	@Override
	public int getNumberOfParameters() {
		return offsets[length];
	}

	@Override
	public double[] getCurrentParameterValues() {
		double[] res = new double[getNumberOfParameters()];
		for( int i = 0; i < length; i++ ) {
			System.arraycopy( params[i], 0, res, offsets[i], params[i].length );
		}
		return res;
	}

	@Override
	public void setParameters( double[] p, int start ) {
		for( int i = 0; i < length; i++ ) {
			// Each position's block is read from its offset after `start`, and the log
			// probabilities are refreshed before use.
			System.arraycopy( p, start + offsets[i], params[i], 0, params[i].length );
		}
		precompute();
		initialized = true;
	}

	protected double getHyperParam( int i ) {
		// This is `ess` divided by a^(k+1), the BDeu value. For example, ess = 4 and a = 4 give 1
		// at order 0 and 0.25 at order 1.
		return ess / params[i].length;
	}

	@Override
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) {
		// It falls back to random values without plug-in, without data, or when the element length
		// differs from `length`.
		if( !plugIn || data == null || data[index] == null || data[index].getElementLength() != length ) {
			initializeFunctionRandomly( freeParams );
			return;
		}
		for( int i = 0; i < length; i++ ) {
			// The pseudo-count h + 1E-3 keeps unseen symbols at a finite log value.
			Arrays.fill( params[i], getHyperParam( i ) + 1E-3 );
		}
		for( int n = 0; n < data[index].getNumberOfElements(); n++ ) {
			Sequence seq = data[index].getElementAt( n );
			double w = weights == null || weights[index] == null ? 1 : weights[index][n];
			for( int i = 0; i < length; i++ ) {
				// Contexts are counted from the start of each sequence.
				params[i][index( seq, 0, i )] += w;
			}
		}
		for( int i = 0; i < length; i++ ) {
			for( int j = 0; j < params[i].length; j++ ) {
				// After `precompute`, each entry becomes log((count + h + 1E-3) / block total).
				params[i][j] = Math.log( params[i][j] );
			}
		}
		precompute();
		initialized = true;
	}

	@Override
	public void initializeFunctionRandomly( boolean freeParams ) {
		for( int i = 0; i < length; i++ ) {
			initializePositionRandomly( i );
		}
		precompute();
		initialized = true;
	}

	/**
	 * Draws the distributions of position i from Dirichlet(hyper-parameter + 1).
	 */
	protected void initializePositionRandomly( int i ) {
		double h = getHyperParam( i ) + 1;
		for( int j = 0; j < params[i].length; j++ ) {
			// `precompute` subtracts the log-sum of each block, which turns these Gamma(h+1) draws
			// into a Dirichlet(h+1) draw for every context.
			params[i][j] = Math.log( gamma( h ) );
		}
	}

	/**
	 * A Gamma(shape, 1) random number (Marsaglia and Tsang).
	 */
	protected static double gamma( double shape ) {
		if( shape < 1 ) {
			// For shape < 1, a Gamma(shape+1) draw is scaled by U^(1/shape).
			return gamma( shape + 1 ) * Math.pow( r.nextDouble(), 1d / shape );
		}
		double d = shape - 1d / 3, c = 1 / Math.sqrt( 9 * d );
		while( true ) {
			double x = r.nextGaussian(), v = 1 + c * x;
			// Non-positive v is rejected because its cube is not a valid gamma value and its log
			// is undefined.
			if( v <= 0 ) {
				continue;
			}
			v = v * v * v;
			if( Math.log( r.nextDouble() ) < 0.5 * x * x + d - d * v + d * Math.log( v ) ) {
				return d * v;
			}
		}
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public double getLogNormalizationConstant() {
		// Each block is a softmax, so the function is normalised and its log constant is 0.
		return 0;
	}

	@Override
	public double getLogPartialNormalizationConstant( int parameterIndex ) {
		// The constant 1 has derivative 0, and log 0 is negative infinity.
		return Double.NEGATIVE_INFINITY;
	}

	@Override
	public double getEss() {
		return ess;
	}

	@Override
	public double getLogPriorTerm() {
		double val = 0;
		for( int i = 0; i < length; i++ ) {
			double h = getHyperParam( i );
			for( int j = 0; j < logProbs[i].length; j++ ) {
				// This is the sum of h*log p, which is the log Dirichlet density without its
				// normalising constant.
				val += h * logProbs[i][j];
			}
		}
		return val;
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) {
		for( int i = 0; i < length; i++ ) {
			double h = getHyperParam( i );
			for( int j = 0; j < logProbs[i].length; j++ ) {
				// Every block has a entries of weight h, so the softmax gives h - a*h*p for each
				// entry.
				grad[start + offsets[i] + j] += h - a * h * Math.exp( logProbs[i][j] );
			}
		}
	}

	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index ) {
		// Each parameter belongs to a distribution over a symbols.
		return a;
	}

	/**
	 * The marginal distribution of the symbols at each position, <code>[position][symbol]</code>.
	 */
	public double[][] getPWM() {
		double[][] pwm = new double[length][a];
		// distribution of the last symbols (the context) before each position
		double[] ctx = new double[]{ 1 };
		for( int i = 0; i < length; i++ ) {
			int k = getOrder( i );
			// reduce the joint of the previous symbols to the last k symbols
			double[] c = new double[(int) Math.pow( a, k )];
			// `ctx` holds the joint probability of the preceding symbols in base-a order. Taking j
			// % c.length keeps the low digits, which are the last k symbols. Since the order grows
			// by at most one per position, c is never longer than ctx.
			for( int j = 0; j < ctx.length; j++ ) {
				c[j % c.length] += ctx[j];
			}
			double[] joint = new double[c.length * a];
			for( int j = 0; j < c.length; j++ ) {
				for( int s = 0; s < a; s++ ) {
					// Joint(context, s) = P(context) * P(s | context), and summing over contexts
					// gives the marginal of s.
					joint[j * a + s] = c[j] * Math.exp( logProbs[i][j * a + s] );
					pwm[i][s] += joint[j * a + s];
				}
			}
			ctx = joint;
		}
		return pwm;
	}

	@Override
	public String getInstanceName() {
		return "BN(" + structure + ")";
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		double[][] pwm = getPWM();
		for( int s = 0; s < a; s++ ) {
			sb.append( alphabets.getSymbol( 0, s ) );
			for( int i = 0; i < length; i++ ) {
				// The values are rounded to three decimals, with one row per symbol and one column
				// per position.
				sb.append( "\t" + Math.round( pwm[i][s] * 1000 ) / 1000d );
			}
			sb.append( "\n" );
		}
		return sb.toString();
	}

	protected void appendFurtherInfos( StringBuffer xml ) {
	}

	protected void extractFurtherInfos( StringBuffer xml ) throws NonParsableException {
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, alphabets, "alphabets" );
		XMLParser.appendObjectWithTags( xml, length, "length" );
		XMLParser.appendObjectWithTags( xml, ess, "ess" );
		XMLParser.appendObjectWithTags( xml, plugIn, "plugIn" );
		// Only the order of the structure is stored, and `fromXML` rebuilds the structure from it.
		XMLParser.appendObjectWithTags( xml, structure.getOrder(), "order" );
		XMLParser.appendObjectWithTags( xml, initialized, "initialized" );
		XMLParser.appendObjectWithTags( xml, getCurrentParameterValues(), "params" );
		appendFurtherInfos( xml );
		// The tag is the runtime class name, so a subclass reads and writes under its own tag.
		XMLParser.addTags( xml, getClass().getSimpleName() );
		return xml;
	}

	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, getClass().getSimpleName() );
		alphabets = XMLParser.extractObjectForTags( xml, "alphabets", AlphabetContainer.class );
		length = XMLParser.extractObjectForTags( xml, "length", int.class );
		ess = XMLParser.extractObjectForTags( xml, "ess", double.class );
		plugIn = XMLParser.extractObjectForTags( xml, "plugIn", boolean.class );
		structure = new InhomogeneousMarkov( XMLParser.extractObjectForTags( xml, "order", int.class ) );
		a = (int) alphabets.getAlphabetLengthAt( 0 );
		// Subclass data is read before the arrays are built.
		extractFurtherInfos( xml );
		createParameters();
		setParameters( XMLParser.extractObjectForTags( xml, "params", double[].class ), 0 );
		// `setParameters` sets the flag to true, so the saved value is restored after it.
		initialized = XMLParser.extractObjectForTags( xml, "initialized", boolean.class );
	}
}
