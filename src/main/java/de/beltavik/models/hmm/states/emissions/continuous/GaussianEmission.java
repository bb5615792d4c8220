package de.beltavik.models.hmm.states.emissions.continuous;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.states.emissions.DifferentiableEmission;

import java.text.NumberFormat;
import java.util.Random;

/**
 * Univariate Gaussian emission with a conjugate Normal-Gamma prior: the precision <code>l</code> is
 * Gamma(<code>priorShape</code>, rate <code>priorRate</code>) distributed and the mean given
 * <code>l</code> is Normal with mean <code>priorMean</code> and precision <code>ess*l</code>.
 * The parameters are estimated as the joint mode of the posterior.
 */
public class GaussianEmission implements DifferentiableEmission {

	private static final String TAG = "GaussianEmission";
	private static final double LOG_NORM = -0.5 * Math.log( 2 * Math.PI );
	private static final Random RANDOM = new Random();

	private AlphabetContainer con;
	private double ess, priorMean, priorShape, priorRate;
	private boolean randomStart;
	private double mean, precision;
	private double sw, swx, swxx;

	/**
	 * Creates a new emission.
	 * 
	 * @param con the (continuous) alphabet
	 * @param ess the equivalent sample size of the prior on the mean
	 * @param priorMean the prior mean
	 * @param priorShape the shape of the Gamma prior of the precision
	 * @param priorRate the rate of the Gamma prior of the precision
	 * @param randomStart if <code>true</code>, {@link #initializeFunctionRandomly()} draws the mean around the prior mean,
	 * 			otherwise it uses the prior mean
	 */
	public GaussianEmission( AlphabetContainer con, double ess, double priorMean, double priorShape, double priorRate, boolean randomStart ) {
		this.con = con;
		this.ess = ess;
		this.priorMean = priorMean;
		this.priorShape = priorShape;
		this.priorRate = priorRate;
		this.randomStart = randomStart;
		mean = priorMean;
		precision = priorShape / priorRate;
	}

	/**
	 * Creates an emission from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public GaussianEmission( StringBuffer xml ) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag( xml, TAG );
		con = XMLParser.extractObjectForTags( buf, "alphabet", AlphabetContainer.class );
		ess = XMLParser.extractObjectForTags( buf, "ess", double.class );
		priorMean = XMLParser.extractObjectForTags( buf, "priorMean", double.class );
		priorShape = XMLParser.extractObjectForTags( buf, "priorShape", double.class );
		priorRate = XMLParser.extractObjectForTags( buf, "priorRate", double.class );
		randomStart = XMLParser.extractObjectForTags( buf, "randomStart", boolean.class );
		mean = XMLParser.extractObjectForTags( buf, "mean", double.class );
		precision = XMLParser.extractObjectForTags( buf, "precision", double.class );
	}

	public double getLogPriorTerm() {
		double logL = Math.log( precision );
		return 0.5 * logL - ess * precision * Math.pow( mean - priorMean, 2 ) / 2
				+ ( priorShape - 1 ) * logL - priorRate * precision;
	}

	public void estimateFromStatistic() {
		mean = ( ess * priorMean + swx ) / ( ess + sw );
		double s = Math.max( 0, swxx - 2 * mean * swx + mean * mean * sw );
		double den = 2 * priorShape - 1 + sw;
		if( den > 0 ) {
			precision = den / ( 2 * priorRate + ess * Math.pow( mean - priorMean, 2 ) + s );
		}
	}

	public void addToStatistic( boolean forward, int startPos, int endPos, double weight, Sequence seq ) {
		for( int pos = startPos; pos <= endPos; pos++ ) {
			double x = seq.continuousVal( pos );
			sw += weight;
			swx += weight * x;
			swxx += weight * x * x;
		}
	}

	public AlphabetContainer getAlphabetContainer() {
		return con;
	}

	public double getLogProbFor( boolean forward, int startPos, int endPos, Sequence seq ) {
		double score = 0, half = 0.5 * Math.log( precision );
		for( int pos = startPos; pos <= endPos; pos++ ) {
			double d = seq.continuousVal( pos ) - mean;
			score += LOG_NORM + half - 0.5 * precision * d * d;
		}
		return score;
	}

	public String getNodeShape( boolean forward ) {
		return "\"box\"";
	}

	public String getNodeLabel( double weight, String name, NumberFormat nf ) {
		StringBuilder sb = new StringBuilder( "\"" ).append( name );
		if( nf != null ) {
			sb.append( "\\nN(" ).append( nf.format( mean ) ).append( ", " ).append( nf.format( 1 / Math.sqrt( precision ) ) ).append( ")" );
		}
		return sb.append( "\"" ).toString();
	}

	public void initializeFunctionRandomly() {
		precision = priorShape / priorRate;
		mean = priorMean;
		if( randomStart ) {
			mean += RANDOM.nextGaussian() / Math.sqrt( ( ess > 0 ? ess : 1 ) * precision );
		}
	}

	public void resetStatistic() {
		sw = swx = swxx = 0;
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, con, "alphabet" );
		XMLParser.appendObjectWithTags( buf, ess, "ess" );
		XMLParser.appendObjectWithTags( buf, priorMean, "priorMean" );
		XMLParser.appendObjectWithTags( buf, priorShape, "priorShape" );
		XMLParser.appendObjectWithTags( buf, priorRate, "priorRate" );
		XMLParser.appendObjectWithTags( buf, randomStart, "randomStart" );
		XMLParser.appendObjectWithTags( buf, mean, "mean" );
		XMLParser.appendObjectWithTags( buf, precision, "precision" );
		XMLParser.addTags( buf, TAG );
		return buf;
	}

	@Override
	public GaussianEmission clone() throws CloneNotSupportedException {
		return (GaussianEmission) super.clone();
	}

	@Override
	public String toString() {
		return "- Mean          = " + mean + "\n- Standard dev. = " + ( 1 / Math.sqrt( precision ) ) + "\n";
	}
}
