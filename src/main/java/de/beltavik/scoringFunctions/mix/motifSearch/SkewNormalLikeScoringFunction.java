package de.beltavik.scoringFunctions.mix.motifSearch;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.io.XMLParser;

import umontreal.iro.lecuyer.probdist.NormalDist;

/**
 * A log score of integer values (e.g. motif lengths) in <code>[min, max]</code> with the shape of a skew normal
 * density: <code>log phi(z) + log Phi(shape*z)</code> with <code>z = (x-location)/scale</code>, normalized over
 * the allowed values. Values outside the range get negative infinity.
 */
public class SkewNormalLikeScoringFunction implements Storable, Cloneable {

	private int min, max;

	private double shape, scale, location;

	private double logNorm;

	/**
	 * @param min the smallest allowed value
	 * @param max the largest allowed value
	 * @param shape the skewness; negative values put more weight left of the location
	 * @param scale the scale (its absolute value is used)
	 * @param location the location
	 */
	public SkewNormalLikeScoringFunction( int min, int max, double shape, double scale, double location ) {
		this.min = min;
		this.max = max;
		this.shape = shape;
		this.scale = Math.abs( scale );
		this.location = location;
		init();
	}

	public SkewNormalLikeScoringFunction( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, "SkewNormalLikeScoringFunction" );
		min = XMLParser.extractObjectForTags( xml, "min", int.class );
		max = XMLParser.extractObjectForTags( xml, "max", int.class );
		shape = XMLParser.extractObjectForTags( xml, "shape", double.class );
		scale = XMLParser.extractObjectForTags( xml, "scale", double.class );
		location = XMLParser.extractObjectForTags( xml, "location", double.class );
		init();
	}

	private void init() {
		double s = 0;
		for( int x = min; x <= max; x++ ) {
			s += Math.exp( unnormalized( x ) );
		}
		logNorm = Math.log( s );
	}

	private double unnormalized( int x ) {
		double z = ( x - location ) / scale;
		return -0.5 * z * z + Math.log( NormalDist.cdf01( shape * z ) );
	}

	/**
	 * The log score of <code>values[0]</code>.
	 */
	public double getLogScore( int[] values ) {
		int x = values[0];
		if( x < min || x > max ) {
			return Double.NEGATIVE_INFINITY;
		}
		return unnormalized( x ) - logNorm;
	}

	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, min, "min" );
		XMLParser.appendObjectWithTags( xml, max, "max" );
		XMLParser.appendObjectWithTags( xml, shape, "shape" );
		XMLParser.appendObjectWithTags( xml, scale, "scale" );
		XMLParser.appendObjectWithTags( xml, location, "location" );
		XMLParser.addTags( xml, "SkewNormalLikeScoringFunction" );
		return xml;
	}
}
