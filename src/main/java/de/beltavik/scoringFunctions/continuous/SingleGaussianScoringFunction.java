/*
 * Gaussian log density of one continuous value, parametrised by the mean and the log precision.
 * Optionally a prior is used: a normal distribution (priorMean, priorSd) on the mean and a gamma
 * distribution (shape, rate) on the precision.
 */
package de.beltavik.scoringFunctions.continuous;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

public class SingleGaussianScoringFunction extends AbstractNormalizableScoringFunction {

	/**
	 * This is the constant log sqrt(2*pi) of the normal density.
	 */
	private static final double LOG_SQRT_2PI = 0.5 * Math.log( 2 * Math.PI );

	/**
	 * These are the hyper-parameters: the normal prior on the mean (`priorMean`, `priorSd`) and
	 * the gamma prior on the precision (`shape`, `rate`).
	 */
	private double priorMean, priorSd, shape, rate;
	private boolean withPrior;
	/**
	 * The precision is kept as its log, so any real value is a valid parameter and the precision
	 * exp(logPrecision) stays positive.
	 */
	private double mean, logPrecision;
	private boolean initialized;

	public SingleGaussianScoringFunction( AlphabetContainer alphabets, double priorMean, double priorSd, double shape, double rate, boolean withPrior ) {
		super( alphabets, 1 );
		this.priorMean = priorMean;
		this.priorSd = priorSd;
		this.shape = shape;
		this.rate = rate;
		this.withPrior = withPrior;
		mean = priorMean;
		// The function starts at the prior mean with precision 1/priorSd^2. For example, priorSd =
		// 2 gives logPrecision = -2 ln 2, about -1.386, which is precision 0.25.
		logPrecision = -2 * Math.log( priorSd );
	}

	public SingleGaussianScoringFunction( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	public SingleGaussianScoringFunction clone() throws CloneNotSupportedException {
		return (SingleGaussianScoringFunction)super.clone();
	}

	@Override
	public double getLogScore( Sequence seq, int start ) {
		double d = seq.continuousVal( start ) - mean;
		// This is 0.5*log(prec) - log sqrt(2*pi) - 0.5*prec*d^2. For example, at x = mean with
		// logPrecision 0 it gives about -0.919.
		return 0.5 * logPrecision - LOG_SQRT_2PI - 0.5 * Math.exp( logPrecision ) * d * d;
	}

	@Override
	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer ) {
		double d = seq.continuousVal( start ) - mean;
		double prec = Math.exp( logPrecision );
		indices.add( 0 );
		// The derivative with respect to the mean is prec*d. With respect to logPrecision it is
		// 0.5 - 0.5*prec*d^2, because d(exp(l))/dl = exp(l).
		partialDer.add( prec * d );
		indices.add( 1 );
		partialDer.add( 0.5 - 0.5 * prec * d * d );
		return 0.5 * logPrecision - LOG_SQRT_2PI - 0.5 * prec * d * d;
	}

	@Override
	public int getNumberOfParameters() {
		return 2;
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		return new double[]{ mean, logPrecision };
	}

	@Override
	public void setParameters( double[] params, int start ) {
		// The order mean, logPrecision must match `getCurrentParameterValues` and gradient indices
		// 0 and 1.
		mean = params[start];
		logPrecision = params[start + 1];
	}

	/**
	 * Weighted mean and variance of all values of class index (with the prior as pseudo data if
	 * used).
	 */
	@Override
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) throws Exception {
		double sw = 0, s = 0, ss = 0;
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
		// With no weight, the values fall back to the prior mean and the prior variance.
		double m = sw > 0 ? s / sw : priorMean;
		double v = sw > 0 ? ss / sw - m * m : priorSd * priorSd;
		if( withPrior ) {
			// The prior on the mean acts like k = 1/priorSd^2 extra observations at `priorMean`.
			// For example, s = 10, sw = 5, priorMean = 0 and priorSd = 1 give mean = 10/6, about
			// 1.667.
			double k = 1 / ( priorSd * priorSd );
			mean = ( s + k * priorMean ) / ( sw + k );
			// The variance mixes 2*rate with the data's sw*v over 2*shape + sw. With no data this
			// gives rate/shape.
			v = ( 2 * rate + sw * v ) / ( 2 * shape + sw );
		} else {
			mean = m;
		}
		// The negated test also catches zero, negative and NaN variances.
		if( !( v > 0 ) ) {
			v = priorSd * priorSd;
		}
		logPrecision = -Math.log( v );
		initialized = true;
	}

	@Override
	public void initializeFunctionRandomly( boolean freeParams ) throws Exception {
		// This perturbs the constructor's starting values: the mean by priorSd times one draw and
		// the log precision by one draw.
		mean = priorMean + priorSd * r.nextGaussian();
		logPrecision = -2 * Math.log( priorSd ) + r.nextGaussian();
		initialized = true;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	/** a density: log constant 0 */
	@Override
	public double getLogNormalizationConstant() {
		// A normal density is already normalised over x, so the log constant is 0.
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
		return 0;
	}

	/**
	 * log N(mean; priorMean, priorSd^2) + log of the gamma density of the precision, taken as a
	 * density of the log precision.
	 */
	@Override
	public double getLogPriorTerm() {
		if( !withPrior ) {
			return 0;
		}
		double d = ( mean - priorMean ) / priorSd;
		// The gamma log density of the precision, (shape-1)*log(prec), gains log(prec) from the
		// change of variable to the log precision. This gives the term shape*logPrecision.
		return -LOG_SQRT_2PI - Math.log( priorSd ) - 0.5 * d * d + shape * Math.log( rate ) - Gamma.logOfGamma( shape ) + shape * logPrecision - rate * Math.exp( logPrecision );
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) throws Exception {
		if( withPrior ) {
			// These are the derivatives of `getLogPriorTerm` with respect to the mean and the log
			// precision. The exp(logPrecision) term comes from rate*prec.
			grad[start] -= ( mean - priorMean ) / ( priorSd * priorSd );
			grad[start + 1] += shape - rate * Math.exp( logPrecision );
		}
	}

	@Override
	public String getInstanceName() {
		return "Gaussian";
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, alphabets, "alphabets" );
		// The six doubles are stored by position. `fromXML` reads them back in the same order, so
		// both methods must change together.
		XMLParser.appendObjectWithTags( xml, new double[]{ priorMean, priorSd, shape, rate, mean, logPrecision }, "values" );
		XMLParser.appendObjectWithTags( xml, withPrior, "withPrior" );
		XMLParser.appendObjectWithTags( xml, initialized, "initialized" );
		XMLParser.addTags( xml, "SingleGaussianScoringFunction" );
		return xml;
	}

	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, "SingleGaussianScoringFunction" );
		alphabets = XMLParser.extractObjectForTags( xml, "alphabets", AlphabetContainer.class );
		// The length is not stored because it is always 1.
		length = 1;
		double[] v = XMLParser.extractObjectForTags( xml, "values", double[].class );
		priorMean = v[0];
		priorSd = v[1];
		shape = v[2];
		rate = v[3];
		mean = v[4];
		logPrecision = v[5];
		withPrior = XMLParser.extractObjectForTags( xml, "withPrior", boolean.class );
		initialized = XMLParser.extractObjectForTags( xml, "initialized", boolean.class );
	}

	public String toString() {
		// This prints the standard deviation exp(-logPrecision/2).
		return "N(" + mean + ", " + Math.exp( -0.5 * logPrecision ) + "^2)";
	}
}
