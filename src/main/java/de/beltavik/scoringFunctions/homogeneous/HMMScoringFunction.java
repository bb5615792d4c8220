package de.beltavik.scoringFunctions.homogeneous;

import java.util.Arrays;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;

/**
 * A homogeneous Markov model of a given order for sequences of any length. Position i uses the conditional
 * distribution of order min(i-start, order). Each conditional distribution is parameterized by log-linear parameters
 * (a softmax), so the function is normalized for every length (log normalization constant 0). The prior is a product
 * of Dirichlet densities; the hyper-parameters of order k sum to <code>sumOfHyperParams[k]</code> and are spread
 * uniformly over the contexts and symbols.
 */
public class HMMScoringFunction extends AbstractNormalizableScoringFunction {

	private int order, a;

	private double ess;

	private double[] sumOfHyperParams;

	private boolean freeParams, plugIn;

	private int starts;

	/**
	 * <code>params[k]</code> holds the parameters of order k, context-major (a^(k+1) values).
	 */
	private double[][] params;

	private double[][] logProbs;

	private int[] offsets;

	private boolean initialized;

	/**
	 * @param alphabets a simple discrete alphabet
	 * @param order the order of the Markov model
	 * @param ess the equivalent sample size
	 * @param sumOfHyperParams the sum of the hyper-parameters of each order (0..order)
	 * @param freeParams kept for the interface of the classifiers; all parameters are used
	 * @param plugIn whether {@link #initializeFunction(int, boolean, Sample_2[], double[][])} uses the data
	 * @param starts the number of recommended starts
	 */
	public HMMScoringFunction( AlphabetContainer alphabets, int order, double ess, double[] sumOfHyperParams, boolean freeParams,
			boolean plugIn, int starts ) {
		super( alphabets, 0 );
		this.order = order;
		this.ess = ess;
		this.sumOfHyperParams = sumOfHyperParams.clone();
		this.freeParams = freeParams;
		this.plugIn = plugIn;
		this.starts = starts;
		init();
	}

	public HMMScoringFunction( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	private void init() {
		a = (int) alphabets.getAlphabetLengthAt( 0 );
		params = new double[order + 1][];
		logProbs = new double[order + 1][];
		offsets = new int[order + 2];
		int n = a;
		for( int k = 0; k <= order; k++ ) {
			params[k] = new double[n];
			logProbs[k] = new double[n];
			offsets[k + 1] = offsets[k] + n;
			n *= a;
		}
		precompute();
	}

	private void precompute() {
		for( int k = 0; k <= order; k++ ) {
			for( int c = 0; c < params[k].length; c += a ) {
				double ls = Normalisation.getLogSum( c, c + a, params[k] );
				for( int s = 0; s < a; s++ ) {
					logProbs[k][c + s] = params[k][c + s] - ls;
				}
			}
		}
	}

	@Override
	public HMMScoringFunction clone() throws CloneNotSupportedException {
		HMMScoringFunction clone = (HMMScoringFunction) super.clone();
		clone.sumOfHyperParams = sumOfHyperParams.clone();
		clone.params = new double[params.length][];
		clone.logProbs = new double[params.length][];
		for( int k = 0; k < params.length; k++ ) {
			clone.params[k] = params[k].clone();
			clone.logProbs[k] = logProbs[k].clone();
		}
		clone.offsets = offsets.clone();
		return clone;
	}


	/**
	 * The index (within the parameters of order <code>k</code>) of the symbol at <code>pos</code> in its context.
	 */
	private int index( Sequence seq, int pos, int k ) {
		int idx = 0;
		for( int j = pos - k; j <= pos; j++ ) {
			idx = idx * a + seq.discreteVal( j );
		}
		return idx;
	}

	/**
	 * The log probability of the symbol at <code>pos</code> given its context, which does not reach before
	 * <code>start</code>.
	 */
	public double getLogScoreForPosition( Sequence seq, int start, int pos ) {
		int k = Math.min( order, pos - start );
		return logProbs[k][index( seq, pos, k )];
	}

	/**
	 * Adds <code>weight</code> times the gradient of {@link #getLogScoreForPosition(Sequence, int, int)} to
	 * <code>grad[off...]</code>.
	 */
	public void addGradientForPosition( Sequence seq, int start, int pos, double weight, double[] grad, int off ) {
		int k = Math.min( order, pos - start );
		int idx = index( seq, pos, k );
		int c = idx - idx % a;
		for( int s = 0; s < a; s++ ) {
			grad[off + offsets[k] + c + s] -= weight * Math.exp( logProbs[k][c + s] );
		}
		grad[off + offsets[k] + idx] += weight;
	}

	@Override
	public double getLogScore( Sequence seq, int start ) {
		double val = 0;
		for( int i = start; i < seq.getLength(); i++ ) {
			val += getLogScoreForPosition( seq, start, i );
		}
		return val;
	}

	@Override
	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer ) {
		double[] grad = new double[getNumberOfParameters()];
		double val = 0;
		for( int i = start; i < seq.getLength(); i++ ) {
			val += getLogScoreForPosition( seq, start, i );
			addGradientForPosition( seq, start, i, 1, grad, 0 );
		}
		for( int i = 0; i < grad.length; i++ ) {
			if( grad[i] != 0 ) {
				indices.add( i );
				partialDer.add( grad[i] );
			}
		}
		return val;
	}

	@Override
	public int getNumberOfParameters() {
		return offsets[order + 1];
	}

	@Override
	public double[] getCurrentParameterValues() {
		double[] res = new double[getNumberOfParameters()];
		for( int k = 0; k <= order; k++ ) {
			System.arraycopy( params[k], 0, res, offsets[k], params[k].length );
		}
		return res;
	}

	@Override
	public void setParameters( double[] p, int start ) {
		for( int k = 0; k <= order; k++ ) {
			System.arraycopy( p, start + offsets[k], params[k], 0, params[k].length );
		}
		precompute();
		initialized = true;
	}

	private double getHyperParam( int k ) {
		return k < sumOfHyperParams.length ? sumOfHyperParams[k] / params[k].length : 0;
	}

	@Override
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) {
		if( !plugIn || data == null || data[index] == null ) {
			initializeFunctionRandomly( freeParams );
			return;
		}
		for( int k = 0; k <= order; k++ ) {
			Arrays.fill( params[k], getHyperParam( k ) );
		}
		for( int n = 0; n < data[index].getNumberOfElements(); n++ ) {
			Sequence seq = data[index].getElementAt( n );
			double w = weights == null || weights[index] == null ? 1 : weights[index][n];
			for( int i = 0; i < seq.getLength(); i++ ) {
				int k = Math.min( order, i );
				params[k][index( seq, i, k )] += w;
			}
		}
		for( int k = 0; k <= order; k++ ) {
			for( int i = 0; i < params[k].length; i++ ) {
				// pseudo count 1E-3 keeps unseen symbols finite
				params[k][i] = Math.log( params[k][i] + 1E-3 );
			}
		}
		precompute();
		initialized = true;
	}

	@Override
	public void initializeFunctionRandomly( boolean freeParams ) {
		for( int k = 0; k <= order; k++ ) {
			double h = getHyperParam( k );
			for( int i = 0; i < params[k].length; i++ ) {
				// a draw of a Dirichlet(h+1) via Gamma(h+1) variables, taken as log
				params[k][i] = Math.log( gamma( h + 1 ) );
			}
		}
		precompute();
		initialized = true;
	}

	/**
	 * A Gamma(shape, 1) random number (Marsaglia and Tsang).
	 */
	private static double gamma( double shape ) {
		if( shape < 1 ) {
			return gamma( shape + 1 ) * Math.pow( r.nextDouble(), 1d / shape );
		}
		double d = shape - 1d / 3, c = 1 / Math.sqrt( 9 * d );
		while( true ) {
			double x = r.nextGaussian(), v = 1 + c * x;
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
	public int getNumberOfRecommendedStarts() {
		return starts;
	}

	@Override
	public double getLogNormalizationConstant() {
		return 0;
	}

	@Override
	public double getLogPartialNormalizationConstant( int parameterIndex ) {
		return Double.NEGATIVE_INFINITY;
	}

	@Override
	public double getEss() {
		return ess;
	}

	@Override
	public double getLogPriorTerm() {
		double val = 0;
		for( int k = 0; k <= order; k++ ) {
			double h = getHyperParam( k );
			if( h > 0 ) {
				for( int i = 0; i < logProbs[k].length; i++ ) {
					val += h * logProbs[k][i];
				}
			}
		}
		return val;
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) {
		for( int k = 0; k <= order; k++ ) {
			double h = getHyperParam( k );
			if( h > 0 ) {
				for( int i = 0; i < logProbs[k].length; i++ ) {
					grad[start + offsets[k] + i] += h - a * h * Math.exp( logProbs[k][i] );
				}
			}
		}
	}

	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index ) {
		return a;
	}

	@Override
	public String getInstanceName() {
		return "HMM(" + order + ")";
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for( int k = 0; k <= order; k++ ) {
			sb.append( "order " + k + ":" );
			for( int i = 0; i < logProbs[k].length; i++ ) {
				sb.append( ( i % a == 0 ? "\n" : "\t" ) + Math.exp( logProbs[k][i] ) );
			}
			sb.append( "\n" );
		}
		return sb.toString();
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, alphabets, "alphabets" );
		XMLParser.appendObjectWithTags( xml, order, "order" );
		XMLParser.appendObjectWithTags( xml, ess, "ess" );
		XMLParser.appendObjectWithTags( xml, sumOfHyperParams, "sumOfHyperParams" );
		XMLParser.appendObjectWithTags( xml, freeParams, "freeParams" );
		XMLParser.appendObjectWithTags( xml, plugIn, "plugIn" );
		XMLParser.appendObjectWithTags( xml, starts, "starts" );
		XMLParser.appendObjectWithTags( xml, initialized, "initialized" );
		XMLParser.appendObjectWithTags( xml, getCurrentParameterValues(), "params" );
		XMLParser.addTags( xml, "HMMScoringFunction" );
		return xml;
	}

	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, "HMMScoringFunction" );
		alphabets = XMLParser.extractObjectForTags( xml, "alphabets", AlphabetContainer.class );
		length = 0;
		order = XMLParser.extractObjectForTags( xml, "order", int.class );
		ess = XMLParser.extractObjectForTags( xml, "ess", double.class );
		sumOfHyperParams = XMLParser.extractObjectForTags( xml, "sumOfHyperParams", double[].class );
		freeParams = XMLParser.extractObjectForTags( xml, "freeParams", boolean.class );
		plugIn = XMLParser.extractObjectForTags( xml, "plugIn", boolean.class );
		starts = XMLParser.extractObjectForTags( xml, "starts", int.class );
		init();
		setParameters( XMLParser.extractObjectForTags( xml, "params", double[].class ), 0 );
		initialized = XMLParser.extractObjectForTags( xml, "initialized", boolean.class );
	}
}
