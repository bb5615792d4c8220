/*
 * Categorical emission of one node of a profile HMM. The parameters are log weights of the
 * symbols; under MEILA they are normalised by their log-sum, otherwise they are used as log
 * probabilities directly. A symmetric Dirichlet prior with the node's ess is put on the
 * probabilities.
 */
package de.beltavik.scoringFunctions.profileHmm;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.io.XMLParser;
import de.beltavik.utils.Normalisation;
import de.beltavik.utils.random.DirichletMRG;
import de.beltavik.utils.random.DirichletMRGParams;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

public class DiscreteEmission implements Storable, Cloneable {

	private static NumberFormat nf = NumberFormat.getInstance( Locale.US );
	static {
		nf.setMaximumFractionDigits( 3 );
	}

	private String[] symbols;
	private double[] params;
	private double logNorm;

	public DiscreteEmission( DiscreteAlphabet alphabet ) {
		int n = (int)alphabet.length();
		symbols = new String[n];
		AlphabetContainer con = new AlphabetContainer( alphabet );
		for( int i = 0; i < n; i++ ) {
			symbols[i] = con.getSymbol( 0, i );
		}
		params = new double[n];
		Arrays.fill( params, -Math.log( n ) );
		computeNorm();
	}

	public DiscreteEmission( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, "DiscreteEmission" );
		symbols = XMLParser.extractObjectForTags( xml, "symbols", String[].class );
		params = XMLParser.extractObjectForTags( xml, "params", double[].class );
		computeNorm();
	}

	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, symbols, "symbols" );
		XMLParser.appendObjectWithTags( xml, params, "params" );
		XMLParser.addTags( xml, "DiscreteEmission" );
		return xml;
	}

	@Override
	public DiscreteEmission clone() throws CloneNotSupportedException {
		DiscreteEmission c = (DiscreteEmission)super.clone();
		c.params = params.clone();
		return c;
	}

	private void computeNorm() {
		logNorm = Normalisation.getLogSum( params );
	}

	public int getNumberOfParameters() {
		return params.length;
	}

	public double getParameter( int i ) {
		return params[i];
	}

	public void setParameters( double[] p, int start ) {
		System.arraycopy( p, start, params, 0, params.length );
		computeNorm();
	}

	/**
	 * The log weight of symbol <code>a</code> as used in the score.
	 */
	public double getLogWeight( HmmScoringFunction.Parameterization par, int a ) {
		return par == HmmScoringFunction.Parameterization.MEILA ? params[a] - logNorm : params[a];
	}

	/**
	 * The log of the sum of the weights of all symbols (0 under MEILA).
	 */
	public double getLogWeightSum( HmmScoringFunction.Parameterization par ) {
		return par == HmmScoringFunction.Parameterization.MEILA ? 0 : logNorm;
	}

	/**
	 * Adds count times the derivative of the log weight of symbol a with respect to each parameter
	 * to grad, starting at off.
	 */
	public void addLogWeightDerivative( HmmScoringFunction.Parameterization par, int a, double count, double[] grad, int off ) {
		if( par == HmmScoringFunction.Parameterization.MEILA ) {
			for( int i = 0; i < params.length; i++ ) {
				grad[off + i] -= count * Math.exp( params[i] - logNorm );
			}
		}
		grad[off + a] += count;
	}

	public void initializeRandomly( double ess ) {
		DirichletMRGParams p = ess > 0 ? new DirichletMRGParams( ess / params.length, params.length ) : new DirichletMRGParams( 1, params.length );
		double[] v = DirichletMRG.DEFAULT_INSTANCE.generate( params.length, p );
		for( int i = 0; i < params.length; i++ ) {
			params[i] = Math.log( v[i] );
		}
		computeNorm();
	}

	/**
	 * Sets the probabilities to the weighted counts plus the ess spread evenly over the symbols.
	 */
	public void estimate( double[] counts, double ess ) {
		double[] v = new double[params.length];
		for( int i = 0; i < v.length; i++ ) {
			v[i] = counts[i] + ess / v.length;
		}
		Normalisation.sumNormalisation( v );
		for( int i = 0; i < v.length; i++ ) {
			params[i] = v[i] > 0 ? Math.log( v[i] ) : Math.log( 1d / v.length );
		}
		computeNorm();
	}

	/**
	 * Log density of a symmetric Dirichlet(ess/|A|) at the current probabilities.
	 */
	public double getLogPriorTerm( double ess ) {
		if( ess <= 0 ) {
			return 0;
		}
		double a = ess / params.length;
		double term = Gamma.logOfGamma( ess ) - params.length * Gamma.logOfGamma( a );
		for( int i = 0; i < params.length; i++ ) {
			term += a * ( params[i] - logNorm );
		}
		return term;
	}

	public void addGradientOfLogPriorTerm( double ess, double[] grad, int start ) {
		if( ess <= 0 ) {
			return;
		}
		double a = ess / params.length;
		for( int i = 0; i < params.length; i++ ) {
			grad[start + i] += a - ess * Math.exp( params[i] - logNorm );
		}
	}

	/**
	 * A quoted Graphviz label listing the node index and the probability of each symbol.
	 */
	public String getLabel( HmmScoringFunction.Parameterization par, int index, boolean graphical, boolean grayscale ) {
		StringBuffer sb = new StringBuffer( "\"" + index );
		if( !graphical ) {
			for( int i = 0; i < params.length; i++ ) {
				sb.append( "\\n" + symbols[i] + ": " + nf.format( Math.exp( params[i] - logNorm ) ) );
			}
		} else {
			int best = 0;
			for( int i = 1; i < params.length; i++ ) {
				if( params[i] > params[best] ) {
					best = i;
				}
			}
			sb.append( "\\n" + symbols[best] );
		}
		sb.append( "\"" );
		return sb.toString();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < params.length; i++ ) {
			sb.append( symbols[i] + ":" + nf.format( Math.exp( params[i] - logNorm ) ) + " " );
		}
		return sb.toString();
	}
}
