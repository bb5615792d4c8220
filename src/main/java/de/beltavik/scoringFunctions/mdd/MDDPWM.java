/*
 * Position weight matrix at a leaf of an MSP2 MDD tree. allowed[i] tells what the splits above the
 * leaf know about position i: -1 nothing (all symbols possible), -2 the position is fixed to the
 * split symbol (it contributes nothing), s >= 0 the symbol s is excluded. Parameters are free log
 * weights of the possible symbols of the free and excluding positions, position by position; the
 * normalisation constant is the product of the per-position sums.
 */
package de.beltavik.scoringFunctions.mdd;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Scores a sequence as the sum of free log weights of its symbols, one position at a time, and
 * skips positions whose allowed code is -2. setAllowed derives the flat parameter list (parPos,
 * parSym) and the inverse map parIdx from allowed. Every method that reads or writes parameters
 * relies on these maps, so setAllowed has to run again whenever allowed changes, and theta must
 * already be sized when it does. A symbol that is impossible at a position drives the log score to
 * minus infinity. The prior is a symmetric Dirichlet per position, and initializeFunction sets
 * smoothed frequency estimates.
 */
public class MDDPWM extends AbstractNormalizableScoringFunction {

	/**
	 * Per-position constraint codes, copied from the caller; isPossible shows how each code is
	 * read.
	 */
	private byte[] allowed;
	private double ess;
	private boolean initialized;
	/** log weights [position][symbol]; entries of impossible symbols are ignored */
	private double[][] theta;
	/** parameter index of [position][symbol], -1 if the entry is no parameter */
	private int[][] parIdx;
	/**
	 * parPos[j] and parSym[j] give the position and symbol of parameter j, ordered by position and
	 * then by ascending symbol, as setAllowed builds them.
	 */
	private int[] parPos, parSym;
	/**
	 * Number of parameters, equal to the number of possible (position, symbol) pairs.
	 */
	private int numPars;

	public MDDPWM( AlphabetContainer alphabets, int length, byte[] allowed, double ess ) {
		super( alphabets, length );
		this.ess = ess;
		theta = new double[length][];
		for( int i = 0; i < length; i++ ) {
			theta[i] = new double[(int)alphabets.getAlphabetLengthAt( i )];
		}
		// theta has to be allocated first, because setAllowed sizes each row of parIdx from the
		// row lengths of theta.
		setAllowed( allowed );
	}

	public MDDPWM( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	public MDDPWM clone() throws CloneNotSupportedException {
		MDDPWM c = (MDDPWM)super.clone();
		// Every array that setAllowed or setParameters writes into is copied, so the clone can be
		// changed without touching the arrays of this instance.
		c.allowed = allowed.clone();
		c.theta = new double[theta.length][];
		c.parIdx = new int[parIdx.length][];
		for( int i = 0; i < theta.length; i++ ) {
			c.theta[i] = theta[i].clone();
			c.parIdx[i] = parIdx[i].clone();
		}
		c.parPos = parPos.clone();
		c.parSym = parSym.clone();
		return c;
	}

	private boolean isPossible( int pos, int sym ) {
		// Code -1 allows every symbol, a code s >= 0 allows all symbols but s, and -2 (or any
		// other negative code) allows none, so a fixed position gets no parameters.
		return allowed[pos] == -1 || ( allowed[pos] >= 0 && allowed[pos] != sym );
	}

	public void setAllowed( byte[] allowed ) {
		this.allowed = allowed.clone();
		parIdx = new int[length][];
		IntList pos = new IntList(), sym = new IntList();
		numPars = 0;
		// Example with alphabet size 4 and allowed {-1, 2, -2}: position 0 gets parameters 0..3,
		// position 1 gets 4..6 for symbols 0, 1 and 3, position 2 gets none, and numPars ends at
		// 7.
		for( int i = 0; i < length; i++ ) {
			parIdx[i] = new int[theta[i].length];
			for( int a = 0; a < theta[i].length; a++ ) {
				if( isPossible( i, a ) ) {
					parIdx[i][a] = numPars++;
					pos.add( i );
					sym.add( a );
				} else {
					parIdx[i][a] = -1;
				}
			}
		}
		parPos = pos.toArray();
		parSym = sym.toArray();
	}

	public void setEss( double ess ) {
		this.ess = ess;
	}

	private double logSumAt( int i ) {
		// A fixed position adds log 1 = 0 to the normalisation, which matches getLogScore skipping
		// it.
		if( allowed[i] == -2 ) {
			return 0;
		}
		// v packs the weights of the possible symbols into its first k slots, and getLogSum is
		// given the range 0 to k, so excluded symbols add no mass.
		double[] v = new double[theta[i].length];
		int k = 0;
		for( int a = 0; a < v.length; a++ ) {
			if( isPossible( i, a ) ) {
				v[k++] = theta[i][a];
			}
		}
		return Normalisation.getLogSum( 0, k, v );
	}

	private int numberOfSymbolsAt( int i ) {
		// Count of possible symbols: the full alphabet, 1 for a fixed position, or the alphabet
		// minus the excluded symbol; the prior uses it as k.
		return allowed[i] == -1 ? theta[i].length : ( allowed[i] == -2 ? 1 : theta[i].length - 1 );
	}

	/**
	 * The matrix of probabilities over all positions. Positions with conss[i] >= 0 are set to that
	 * symbol; positions fixed by a split without a given symbol are uniform.
	 */
	public double[][] getPWM( int[] conss ) {
		double[][] pwm = new double[length][];
		for( int i = 0; i < length; i++ ) {
			pwm[i] = new double[theta[i].length];
			// A given consensus symbol replaces the learned weights with a point mass; conss may
			// be null to skip this.
			if( conss != null && conss[i] >= 0 ) {
				pwm[i][conss[i]] = 1;
			} else if( allowed[i] == -2 ) {
				java.util.Arrays.fill( pwm[i], 1d / pwm[i].length );
			} else {
				double ls = logSumAt( i );
				for( int a = 0; a < pwm[i].length; a++ ) {
					// Probability exp(theta - logsum); excluded symbols get 0, so each row sums to
					// 1.
					pwm[i][a] = isPossible( i, a ) ? Math.exp( theta[i][a] - ls ) : 0;
				}
			}
		}
		return pwm;
	}

	@Override
	public double getLogScore( Sequence seq, int start ) {
		double s = 0;
		for( int i = 0; i < length; i++ ) {
			if( allowed[i] != -2 ) {
				int a = seq.discreteVal( start + i );
				// One symbol that the splits rule out makes the whole score minus infinity.
				s += isPossible( i, a ) ? theta[i][a] : Double.NEGATIVE_INFINITY;
			}
		}
		return s;
	}

	@Override
	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer ) {
		double s = 0;
		for( int i = 0; i < length; i++ ) {
			if( allowed[i] != -2 ) {
				int a = seq.discreteVal( start + i );
				if( isPossible( i, a ) ) {
					s += theta[i][a];
					// Each term is linear in a single parameter, so its derivative is 1 at the
					// flat index that parIdx gives.
					indices.add( parIdx[i][a] );
					partialDer.add( 1 );
				} else {
					s = Double.NEGATIVE_INFINITY;
				}
			}
		}
		return s;
	}

	@Override
	public int getNumberOfParameters() {
		return numPars;
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		double[] p = new double[numPars];
		for( int j = 0; j < numPars; j++ ) {
			p[j] = theta[parPos[j]][parSym[j]];
		}
		return p;
	}

	@Override
	public void setParameters( double[] params, int start ) {
		for( int j = 0; j < numPars; j++ ) {
			theta[parPos[j]][parSym[j]] = params[start + j];
		}
	}

	@Override
	public double getLogNormalizationConstant() {
		double z = 0;
		for( int i = 0; i < length; i++ ) {
			z += logSumAt( i );
		}
		return z;
	}

	@Override
	public double getLogPartialNormalizationConstant( int parameterIndex ) throws Exception {
		if( parameterIndex < 0 || parameterIndex >= numPars ) {
			throw new Exception( "wrong parameter index: " + parameterIndex );
		}
		int i = parPos[parameterIndex];
		// The other positions' sums are factors that do not depend on this weight, so the log
		// derivative is the weight's share of its position, exp(theta - logsum), added in log
		// space to the whole log constant.
		return theta[i][parSym[parameterIndex]] - logSumAt( i ) + getLogNormalizationConstant();
	}

	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index ) {
		// All parameters of one position belong to the same categorical variable, whose size is
		// the count of possible symbols there.
		return numberOfSymbolsAt( parPos[index] );
	}

	@Override
	public double getEss() {
		return ess;
	}

	/**
	 * Product of Dirichlet densities, one per position, with the ess spread evenly over the
	 * possible symbols.
	 */
	@Override
	public double getLogPriorTerm() {
		// A non-positive ess switches the prior off, both here and in the gradient.
		if( ess <= 0 ) {
			return 0;
		}
		double val = 0;
		for( int i = 0; i < length; i++ ) {
			if( allowed[i] == -2 ) {
				continue;
			}
			int k = numberOfSymbolsAt( i );
			double ls = logSumAt( i );
			// Log normaliser of a symmetric Dirichlet with ess/k per symbol; for example, ess 4
			// over k = 4 gives log Gamma(4) - 4 log Gamma(1) = log 6.
			val += Gamma.logOfGamma( ess ) - k * Gamma.logOfGamma( ess / k );
			for( int a = 0; a < theta[i].length; a++ ) {
				if( isPossible( i, a ) ) {
					val += ess / k * ( theta[i][a] - ls );
				}
			}
		}
		return val;
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) throws Exception {
		if( ess <= 0 ) {
			return;
		}
		for( int j = 0; j < numPars; j++ ) {
			int i = parPos[j];
			// Derivative of ess/k times the summed log probabilities: ess/k comes from the
			// weight's own term, and minus ess times its probability comes from the shared log
			// sum.
			grad[start + j] += ess / numberOfSymbolsAt( i ) - ess * Math.exp( theta[i][parSym[j]] - logSumAt( i ) );
		}
	}

	/**
	 * Sets the log probabilities to the weighted symbol frequencies of class index plus the ess
	 * spread evenly over the possible symbols.
	 */
	@Override
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) throws Exception {
		double[][] counts = new double[length][];
		for( int i = 0; i < length; i++ ) {
			counts[i] = new double[theta[i].length];
		}
		// With no data for the class, the counts stay zero, so every position gets only the ess
		// share and ends up uniform.
		if( data != null && data[index] != null ) {
			for( int n = 0; n < data[index].getNumberOfElements(); n++ ) {
				Sequence seq = data[index].getElementAt( n );
				double w = weights == null || weights[index] == null ? 1 : weights[index][n];
				for( int i = 0; i < length; i++ ) {
					// Counts are read from position i of each sequence for every position,
					// excluded symbols included; the loops below use only the possible ones.
					counts[i][seq.discreteVal( i )] += w;
				}
			}
		}
		for( int i = 0; i < length; i++ ) {
			if( allowed[i] == -2 ) {
				continue;
			}
			int k = numberOfSymbolsAt( i );
			double sum = 0;
			for( int a = 0; a < theta[i].length; a++ ) {
				if( isPossible( i, a ) ) {
					sum += counts[i][a] + ess / k;
				}
			}
			for( int a = 0; a < theta[i].length; a++ ) {
				if( isPossible( i, a ) ) {
					// Example: counts 3 and 1 at a free binary position with ess 2 give (3+1)/6
					// and (1+1)/6, that is log 2/3 and log 1/3. With zero counts and zero ess the
					// sum is 0, and the uniform value -log k is used.
					theta[i][a] = sum > 0 ? Math.log( ( counts[i][a] + ess / k ) / sum ) : -Math.log( k );
				}
			}
		}
		initialized = true;
	}

	@Override
	public void initializeFunctionRandomly( boolean freeParams ) throws Exception {
		for( int j = 0; j < numPars; j++ ) {
			// The log of a uniform draw shifted by 1E-6 stays finite even when the draw is 0.
			theta[parPos[j]][parSym[j]] = Math.log( r.nextDouble() + 1E-6 );
		}
		initialized = true;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public String getInstanceName() {
		return "MDDPWM";
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, alphabets, "alphabets" );
		XMLParser.appendObjectWithTags( xml, length, "length" );
		XMLParser.appendObjectWithTags( xml, allowed, "allowed" );
		XMLParser.appendObjectWithTags( xml, ess, "ess" );
		XMLParser.appendObjectWithTags( xml, initialized, "initialized" );
		XMLParser.appendObjectWithTags( xml, theta, "theta" );
		XMLParser.addTags( xml, "MDDPWM" );
		return xml;
	}

	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, "MDDPWM" );
		alphabets = XMLParser.extractObjectForTags( xml, "alphabets", AlphabetContainer.class );
		length = XMLParser.extractObjectForTags( xml, "length", int.class );
		ess = XMLParser.extractObjectForTags( xml, "ess", double.class );
		initialized = XMLParser.extractObjectForTags( xml, "initialized", boolean.class );
		theta = XMLParser.extractObjectForTags( xml, "theta", double[][].class );
		// setAllowed is called last because it needs length and the row lengths of the restored
		// theta to rebuild the parameter maps.
		setAllowed( XMLParser.extractObjectForTags( xml, "allowed", byte[].class ) );
	}

	public String toString() {
		NumberFormat nf = NumberFormat.getInstance( Locale.US );
		nf.setMaximumFractionDigits( 3 );
		// Prints probabilities, not log weights: one row per position, prefixed by its index, with
		// at most three decimals in US format.
		double[][] pwm = getPWM( null );
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < pwm.length; i++ ) {
			sb.append( i );
			for( int a = 0; a < pwm[i].length; a++ ) {
				sb.append( "\t" + nf.format( pwm[i][a] ) );
			}
			sb.append( "\n" );
		}
		return sb.toString();
	}
}
