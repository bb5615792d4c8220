/*
 * Holds a probability vector over the symbols of alphabet position 0 and a weighted count array of
 * the same length. Training calls resetStatistic, then addToStatistic for each weighted segment,
 * then estimateFromStatistic, which turns counts plus pseudo counts ess/n into new probabilities.
 * getLogProbFor sums the log probabilities of a segment's symbols. Both arrays are sized from the
 * alphabet at construction or from the parsed probabilities, and clone copies both so copies train
 * independently.
 */
package de.beltavik.models.hmm.states.emissions.discrete;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.states.emissions.DifferentiableEmission;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Random;

/**
 * Categorical emission of one symbol per position with a symmetric Dirichlet prior: the
 * equivalent sample size is spread evenly over the symbols, which act as pseudo counts.
 */
public class DiscreteEmission implements DifferentiableEmission {

	private static final String TAG = "DiscreteEmission";
	private static final Random RANDOM = new Random();

	private AlphabetContainer con;
	private double ess;
	private double[] probs;
	private double[] statistic;

	/**
	 * Creates a new emission with uniform probabilities.
	 * 
	 * @param con the (discrete) alphabet
	 * @param ess the equivalent sample size of the Dirichlet prior
	 */
	public DiscreteEmission( AlphabetContainer con, double ess ) {
		this.con = con;
		this.ess = ess;
		// The alphabet length is a double and is cast to the symbol count n; with 4 symbols every
		// start probability is 0.25.
		int n = (int)con.getAlphabetLengthAt( 0 );
		probs = new double[n];
		Arrays.fill( probs, 1d / n );
		statistic = new double[n];
	}

	/**
	 * Creates an emission from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public DiscreteEmission( StringBuffer xml ) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag( xml, TAG );
		con = XMLParser.extractObjectForTags( buf, "alphabet", AlphabetContainer.class );
		ess = XMLParser.extractObjectForTags( buf, "ess", double.class );
		probs = XMLParser.extractObjectForTags( buf, "probs", double[].class );
		// The counts are not stored in the XML, so a parsed emission starts with zeros sized to
		// the parsed probabilities.
		statistic = new double[probs.length];
	}

	public double getLogPriorTerm() {
		// Each symbol gets the pseudo count a = ess/n; for ess 4 and n 4, a is 1 and the term is
		// the sum of ln p.
		double res = 0, a = ess / probs.length;
		for( double p : probs ) {
			res += a * Math.log( p );
		}
		return res;
	}

	public void estimateFromStatistic() {
		// For ess 4, n 4 and counts {3,1,0,0}: a is 1, sum is 8, and the probabilities become
		// {0.5, 0.25, 0.125, 0.125}.
		double a = ess / probs.length, sum = 0;
		for( int i = 0; i < probs.length; i++ ) {
			sum += statistic[i] + a;
		}
		// A zero sum (ess 0 and no counts) keeps the old probabilities instead of dividing by
		// zero.
		if( sum > 0 ) {
			for( int i = 0; i < probs.length; i++ ) {
				probs[i] = ( statistic[i] + a ) / sum;
			}
		}
	}

	public void addToStatistic( boolean forward, int startPos, int endPos, double weight, Sequence seq ) {
		for( int pos = startPos; pos <= endPos; pos++ ) {
			// The symbol code is used directly as an index, so it must lie in [0, n).
			statistic[seq.discreteVal( pos )] += weight;
		}
	}

	public AlphabetContainer getAlphabetContainer() {
		return con;
	}

	public double getLogProbFor( boolean forward, int startPos, int endPos, Sequence seq ) {
		double res = 0;
		for( int pos = startPos; pos <= endPos; pos++ ) {
			// A symbol whose probability is 0 makes the score negative infinity.
			res += Math.log( probs[seq.discreteVal( pos )] );
		}
		return res;
	}

	public String getNodeShape( boolean forward ) {
		return "\"box\"";
	}

	public String getNodeLabel( double weight, String name, NumberFormat nf ) {
		StringBuilder sb = new StringBuilder( "\"" ).append( name );
		if( nf != null ) {
			for( int i = 0; i < probs.length; i++ ) {
				sb.append( "\\n" ).append( con.getSymbol( 0, i ) ).append( ": " ).append( nf.format( probs[i] ) );
			}
		}
		return sb.append( "\"" ).toString();
	}

	/**
	 * Draws the probabilities uniformly from the simplex.
	 */
	public void initializeFunctionRandomly() {
		double sum = 0;
		for( int i = 0; i < probs.length; i++ ) {
			// The argument 1 - nextDouble lies in (0, 1], so each value is a finite exponential
			// draw; normalised, they are uniform on the simplex.
			probs[i] = -Math.log( 1 - RANDOM.nextDouble() );
			sum += probs[i];
		}
		for( int i = 0; i < probs.length; i++ ) {
			probs[i] /= sum;
		}
	}

	public void resetStatistic() {
		Arrays.fill( statistic, 0 );
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, con, "alphabet" );
		XMLParser.appendObjectWithTags( buf, ess, "ess" );
		XMLParser.appendObjectWithTags( buf, probs, "probs" );
		XMLParser.addTags( buf, TAG );
		return buf;
	}

	@Override
	public DiscreteEmission clone() throws CloneNotSupportedException {
		DiscreteEmission clone = (DiscreteEmission) super.clone();
		// Both arrays are copied so the clone's training does not change this emission.
		clone.probs = probs.clone();
		clone.statistic = statistic.clone();
		return clone;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for( int i = 0; i < probs.length; i++ ) {
			sb.append( "- P(" ).append( con.getSymbol( 0, i ) ).append( ") = " ).append( probs[i] ).append( "\n" );
		}
		return sb.toString();
	}
}
