package de.beltavik.models.hmm.states.emissions.continuous;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.states.emissions.DifferentiableEmission;

import java.text.NumberFormat;

/**
 * Gaussian emission with a Normal prior on the mean and an inverse-Gamma prior on the variance.
 * The given mean and standard deviation are the start values of each training ("plugin").
 * <br>
 * Log prior (up to a constant): <code>- ln sd - scaleMean/2 (mean-aprioriMean)^2/sd^2 - (2 shapeSd + 1) ln sd - scaleSd/sd^2</code>;
 * the prior is used if <code>scaleMean &gt; 0</code>.
 */
public class PluginGaussianEmission implements DifferentiableEmission {

	private static final String TAG = "PluginGaussianEmission";
	private static final double LOG_NORM = -0.5 * Math.log( 2 * Math.PI );

	private double initialMean, mean, initialSd, sd;
	private double scaleMean, aprioriMean, shapeSd, scaleSd;
	// statistic: sum of weights, weighted values and weighted squared values
	private double sw, swx, swxx;
	private AlphabetContainer con;

	/**
	 * Creates a new emission.
	 * 
	 * @param mean the start value of the mean
	 * @param sd the start value of the standard deviation
	 * @param scaleMean the weight of the prior belief on the mean
	 * @param aprioriMean the prior belief on the mean
	 * @param shapeSd the shape of the prior of the standard deviation
	 * @param scaleSd the scale of the prior of the standard deviation
	 */
	public PluginGaussianEmission( double mean, double sd, double scaleMean, double aprioriMean, double shapeSd, double scaleSd ) {
		this.initialMean = this.mean = mean;
		this.initialSd = this.sd = sd;
		this.scaleMean = scaleMean;
		this.aprioriMean = aprioriMean;
		this.shapeSd = shapeSd;
		this.scaleSd = scaleSd;
		con = new AlphabetContainer( new ContinuousAlphabet() );
	}

	/**
	 * Creates an emission from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public PluginGaussianEmission( StringBuffer xml ) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag( xml, TAG );
		initialMean = XMLParser.extractObjectForTags( buf, "initialMean", double.class );
		mean = XMLParser.extractObjectForTags( buf, "mean", double.class );
		initialSd = XMLParser.extractObjectForTags( buf, "initialSd", double.class );
		sd = XMLParser.extractObjectForTags( buf, "sd", double.class );
		scaleMean = XMLParser.extractObjectForTags( buf, "scaleMean", double.class );
		aprioriMean = XMLParser.extractObjectForTags( buf, "aprioriMean", double.class );
		shapeSd = XMLParser.extractObjectForTags( buf, "shapeSd", double.class );
		scaleSd = XMLParser.extractObjectForTags( buf, "scaleSd", double.class );
		con = new AlphabetContainer( new ContinuousAlphabet() );
	}

	public double getLogPriorTerm() {
		if( scaleMean > 0 ) {
			return -Math.log( sd ) - scaleMean / 2 * Math.pow( mean - aprioriMean, 2 ) / ( sd * sd )
					- ( 2 * shapeSd + 1 ) * Math.log( sd ) - scaleSd / ( sd * sd );
		}
		return 0;
	}

	public void estimateFromStatistic() {
		double num = 0, den = 0;
		if( scaleMean > 0 ) {
			mean = ( scaleMean * aprioriMean + swx ) / ( scaleMean + sw );
			num = scaleMean * Math.pow( mean - aprioriMean, 2 ) + 2 * scaleSd;
			den = 2 * shapeSd + 2;
		} else if( sw > 0 ) {
			mean = swx / sw;
		}
		num += Math.max( 0, swxx - 2 * mean * swx + mean * mean * sw );
		den += sw;
		if( den > 0 && num > 0 ) {
			sd = Math.sqrt( num / den );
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
		double score = 0;
		for( int pos = startPos; pos <= endPos; pos++ ) {
			double z = ( seq.continuousVal( pos ) - mean ) / sd;
			score += LOG_NORM - Math.log( sd ) - 0.5 * z * z;
		}
		return score;
	}

	public String getNodeShape( boolean forward ) {
		return "\"box\"";
	}

	public String getNodeLabel( double weight, String name, NumberFormat nf ) {
		StringBuilder sb = new StringBuilder( "\"" ).append( name );
		if( nf != null ) {
			sb.append( "\\nN(" ).append( nf.format( mean ) ).append( ", " ).append( nf.format( sd ) ).append( ")" );
		}
		return sb.append( "\"" ).toString();
	}

	public void initializeFunctionRandomly() {
		mean = initialMean;
		sd = initialSd;
	}

	public void resetStatistic() {
		sw = swx = swxx = 0;
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, initialMean, "initialMean" );
		XMLParser.appendObjectWithTags( buf, mean, "mean" );
		XMLParser.appendObjectWithTags( buf, initialSd, "initialSd" );
		XMLParser.appendObjectWithTags( buf, sd, "sd" );
		XMLParser.appendObjectWithTags( buf, scaleMean, "scaleMean" );
		XMLParser.appendObjectWithTags( buf, aprioriMean, "aprioriMean" );
		XMLParser.appendObjectWithTags( buf, shapeSd, "shapeSd" );
		XMLParser.appendObjectWithTags( buf, scaleSd, "scaleSd" );
		XMLParser.addTags( buf, TAG );
		return buf;
	}

	/**
	 * @return the current mean
	 */
	public double getMean() {
		return mean;
	}

	@Override
	public PluginGaussianEmission clone() throws CloneNotSupportedException {
		return (PluginGaussianEmission) super.clone();
	}

	@Override
	public String toString() {
		return "- Mean          = " + mean + "\n- Standard dev. = " + sd + "\n";
	}
}
