/*
 * Logistic score of one continuous value per site: log sigma(a*x + b) with sigma the logistic
 * function, i.e. the log probability that a site with value x is active. As a conditional
 * probability it needs no normalisation (log constant 0) and has no prior.
 */
package de.beltavik.scoringFunctions.continuous;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;

/**
 * Each method treats the value at `start` as the only input, since the function spans one site.
 * The score, its gradient and the initializers all read and write the same two fields `a` and `b`.
 */
public class LRScoringFunction extends AbstractNormalizableScoringFunction {

	/** slope and intercept */
	private double a, b;
	/**
	 * This is set by either initializer and restored from XML. `setParameters` leaves it
	 * unchanged.
	 */
	private boolean initialized;

	public LRScoringFunction() {
		// The function covers one site holding one continuous value, so a sequence contributes
		// only `seq.continuousVal(start)`.
		super( new AlphabetContainer( new ContinuousAlphabet() ), 1 );
	}

	public LRScoringFunction( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	public LRScoringFunction clone() throws CloneNotSupportedException {
		// A shallow copy is enough because every field is a primitive.
		return (LRScoringFunction)super.clone();
	}

	/** log sigma(z), computed without overflow */
	private static double logSigma( double z ) {
		// Each branch passes a non-positive number to `exp`, so `exp` never overflows. For
		// example, at z = -800 the naive form would need exp(800) = infinity, while this branch
		// gives -800 - log1p(e^-800), about -800.
		return z >= 0 ? -Math.log1p( Math.exp( -z ) ) : z - Math.log1p( Math.exp( z ) );
	}

	@Override
	public double getLogScore( Sequence seq, int start ) {
		return logSigma( a * seq.continuousVal( start ) + b );
	}

	@Override
	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer ) {
		double x = seq.continuousVal( start );
		double z = a * x + b;
		// d log sigma(z) / dz = 1 - sigma(z)
		double d = 1 - Math.exp( logSigma( z ) );
		// By the chain rule on z = a*x + b, parameter 0 (a) gets d*x and parameter 1 (b) gets d.
		// For example, with a = b = 0 and x = 2, sigma is 0.5, so d = 0.5 and the derivatives are
		// 1.0 and 0.5.
		indices.add( 0 );
		partialDer.add( d * x );
		indices.add( 1 );
		partialDer.add( d );
		return logSigma( z );
	}

	@Override
	public int getNumberOfParameters() {
		return 2;
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		return new double[]{ a, b };
	}

	@Override
	public void setParameters( double[] params, int start ) {
		// The order a, b must match `getCurrentParameterValues` and the indices 0 and 1 used for
		// the gradient.
		a = params[start];
		b = params[start + 1];
	}

	/**
	 * Centres and scales the logistic function on the weighted values of class index: the score is
	 * log 0.5 at their mean and changes with the inverse of their standard deviation.
	 */
	@Override
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) throws Exception {
		double sw = 0, s = 0, ss = 0;
		// Every position of every sequence counts as one observation, carrying the weight of its
		// sequence.
		for( int i = 0; i < data[index].getNumberOfElements(); i++ ) {
			Sequence seq = data[index].getElementAt( i );
			double w = weights == null || weights[index] == null ? 1 : weights[index][i];
			for( int p = 0; p < seq.getLength(); p++ ) {
				double x = seq.continuousVal( p );
				sw += w;
				s += w * x;
				ss += w * x * x;
			}
		}
		if( sw > 0 ) {
			double mean = s / sw;
			// Var = E[x^2] - mean^2. This is 0 when all values are equal, and then the scale falls
			// back to sd = 1. For example, the values 1 and 3 with weight 1 give mean 2 and sd 1,
			// so a = 1 and b = -2, and z = 0 at x = 2.
			double var = ss / sw - mean * mean;
			double sd = var > 0 ? Math.sqrt( var ) : 1;
			a = 1 / sd;
			b = -mean / sd;
		} else {
			// With no weight at all, the function starts as the standard logistic curve.
			a = 1;
			b = 0;
		}
		initialized = true;
	}

	@Override
	public void initializeFunctionRandomly( boolean freeParams ) throws Exception {
		// `freeParams` is ignored here, and both parameters are drawn without looking at any data.
		a = r.nextGaussian();
		b = r.nextGaussian();
		initialized = true;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public double getLogNormalizationConstant() {
		// The result is a probability for each given x and is not normalised over x, so the log
		// constant is 0.
		return 0;
	}

	@Override
	public double getLogPartialNormalizationConstant( int parameterIndex ) throws Exception {
		// The constant 1 has derivative 0, and log 0 is negative infinity.
		return Double.NEGATIVE_INFINITY;
	}

	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index ) {
		return 0;
	}

	@Override
	public double getEss() {
		// There is no prior, so the ess, the prior term and its gradient are all zero.
		return 0;
	}

	@Override
	public double getLogPriorTerm() {
		return 0;
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) throws Exception {
	}

	@Override
	public String getInstanceName() {
		return "LR";
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		// Only a, b and the flag are written, because the alphabet and the length are always the
		// same. `fromXML` rebuilds them directly.
		XMLParser.appendObjectWithTags( xml, a, "a" );
		XMLParser.appendObjectWithTags( xml, b, "b" );
		XMLParser.appendObjectWithTags( xml, initialized, "initialized" );
		XMLParser.addTags( xml, "LRScoringFunction" );
		return xml;
	}

	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		alphabets = new AlphabetContainer( new ContinuousAlphabet() );
		length = 1;
		xml = XMLParser.extractForTag( xml, "LRScoringFunction" );
		a = XMLParser.extractObjectForTags( xml, "a", double.class );
		b = XMLParser.extractObjectForTags( xml, "b", double.class );
		initialized = XMLParser.extractObjectForTags( xml, "initialized", boolean.class );
	}

	public String toString() {
		return "LR(a=" + a + ", b=" + b + ")";
	}
}
