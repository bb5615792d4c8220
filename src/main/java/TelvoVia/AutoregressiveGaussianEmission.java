package TelvoVia;

import Jama.Matrix;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.states.emissions.Emission;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.OperationNotSupportedException;

/**
 * <p>
 * Autoregressive Gaussian Emission using simple linear regression for the mean
 *
 */
public class AutoregressiveGaussianEmission implements Emission {
	//Distribution
		private double[] initialCoefficients;
		private double[] coefficients;
		private double initialSd;
		private double sd;
		private int order;
	//Prior
		/** Determines the relative importance of the a priori belief */
			private double scaleMean;
		/** A priori belief of the mean */
			private double aprioriMean;
		/** Determines the relative importance of the a priori belief */
			private double shapeSd;
		/** A priori belief of the standard deviance */
			private double scaleSd;
	//Statistic
		/** Left side of the normal equations for the coefficients */
			private double[] leftSideCounts; 
		/** Factors of the coefficients*/
			private double[][] rightSideCounts;
	//Distribution
		/** constant that is needed for the density function */
			private static double logNorm = -0.5*Math.log( 2*Math.PI );
	//Statistic
		/** stores for each sequence in the weighting function the held weighting values for the sequence*/
			protected HashMap<Sequence,double[]> gammas;
		
	private AlphabetContainer con;
	private static final String TAG = "AutoregressiveGaussianEmission";
	
	/**
	 * Creates a new emission with the given parameters
	 * @param mean
	 * @param sd
	 */
	
	public AutoregressiveGaussianEmission ( double mean, double sd, int order, double scaleMean, double aprioriMean, double shapeSd, double scaleSd) {
	//Initialization of the model
		initialCoefficients = new double[order+1];
		initialCoefficients[0] = mean;
		initialSd = sd;
		coefficients = new double[order+1];
		coefficients[0] = mean;
		this.order = order;
		this.sd = sd;
	//Initialization of the prior
		this.scaleMean = scaleMean;
		this.aprioriMean = aprioriMean;
		this.shapeSd = shapeSd;
		this.scaleSd = scaleSd;
	//Other
		gammas = new HashMap<Sequence,double[]>();
		con = new AlphabetContainer( new ContinuousAlphabet() );
	}
	
	/**
	 * Creates new emission from XML representation
	 * @param xml
	 * @throws NonParsableException
	 */
	public AutoregressiveGaussianEmission ( StringBuffer xml ) throws NonParsableException {
		fromXML( xml );
		gammas = new HashMap<Sequence,double[]>();
		resetStatistic();
	}
		
	/**
	 * Computes the log prior term as follows: <br>
	 * <br> - <tt> ln v + (-1/2 * (prior m)/v * (m - mu)^2) </tt>
     * <br> inverse gamma distribution <br>
	 * <i>- (alpha + 1) ln v - (beta / v^2)</i>
	 */
	@Override
	public double getLogPriorTerm() {
		double res = 0;
		if (scaleMean > 0) {
		//normal
			res += - Math.log(sd) - (scaleMean/2 * Math.pow(coefficients[0] - aprioriMean, 2)/Math.pow(sd, 2));
			res += - (2*shapeSd + 1) * Math.log(sd) - (scaleSd / Math.pow(sd,2));
		}
		return res;
	}

	@Override
	public void estimateFromStatistic() {		
		//Estimate coefficients
			Matrix leftSideCounts_Vector = new Matrix( new double[][]{leftSideCounts} );
			leftSideCounts_Vector = leftSideCounts_Vector.transpose();
			Matrix rightSideCounts_Matrix = new Matrix( rightSideCounts );
			Matrix coefficients_Vector = rightSideCounts_Matrix.solve( leftSideCounts_Vector );
			coefficients = coefficients_Vector.getColumnPackedCopy();
		//Estimate standard deviation
			Iterator<Map.Entry<Sequence, double[]>> keyIterator = gammas.entrySet().iterator();
			double sd_numerator = 0, sd_denominator  = 0;
			//Prior values
				if (scaleMean > 0) {
					sd_numerator += scaleMean*Math.pow(coefficients[0] - aprioriMean, 2) + 2*scaleSd;
					sd_denominator += 2*shapeSd + 2;
				}
			while (keyIterator.hasNext()) {
				//Next entry
					Map.Entry<Sequence, double[]> entry = keyIterator.next();
					Sequence seq = entry.getKey();
					double[] weights = entry.getValue();
					int T = weights.length;
				for ( int t=0; t<T; t++ ) {
					double emission = seq.continuousVal( t );
					sd_numerator += Math.pow(emission - getMean(seq, t), 2) * weights[t];
					sd_denominator += weights[t];
				}
			}
			sd = Math.sqrt( sd_numerator/sd_denominator );
	}

	@Override
	public void addToStatistic( boolean forward, int startPos, int endPos, double weight, Sequence seq )
			throws OperationNotSupportedException {
		//Check direction
			if( !forward ) {
				throw new OperationNotSupportedException();
			}
			
		boolean contained = gammas.containsKey( seq );
		if( !contained ) {
			gammas.put( seq, new double[seq.getLength()] );
		}		

		double[] weights = gammas.get( seq );
		//Estimate statistics
		for( int pos = startPos; pos <= endPos; pos++ ) {
			//Update weights
				weights[pos] += weight;
			//Statistics of the estimation of the coefficients
				double emission = seq.continuousVal( pos );
			//Values_Equation_Left
				leftSideCounts[0] += emission * weight;
			//Factors_Equation_Right
				rightSideCounts[0][0] += weight;
				if ( pos > 0 ) {
					int lastCoeff  = Math.min(pos, order);
					for (int o=1; o<=lastCoeff; o++) {
						double pastEmission = seq.continuousVal(pos-o);
						leftSideCounts[o] += emission * pastEmission * weight;
						rightSideCounts[0][o] += pastEmission * weight;
						rightSideCounts[o][0] += pastEmission * weight;
						for (int w=1; w<=lastCoeff; w++) {
							double curPastEmission = seq.continuousVal( pos-w );
							rightSideCounts[o][w] += curPastEmission * pastEmission * weight;
						}
					}
				}
		}		
	}

	@Override
	public AlphabetContainer getAlphabetContainer() {
		return con;
	}

	@Override
	public double getLogProbFor( boolean forward, int startPos, int endPos, Sequence seq )
			throws OperationNotSupportedException {
		
		double score = 0;
		//Score
			//Sum up all pos
				for( int pos = startPos; pos <= endPos; pos++ ) {
					score += logNorm								//ln (2*pi)^(-1/2)
							 - Math.log(sd)							//ln sigma^(-1)
							 - 0.5 * Math.pow((seq.continuousVal( pos ) - getMean(seq, pos)) / sd, 2);
				}
		//Return
			return score;
	}

	@Override
	public String getNodeShape( boolean forward ) {
		return "\"box\"";
	}

	@Override
	public String getNodeLabel( double weight, String name, NumberFormat nf ) {
		return new StringBuilder("\"").append(name).append("\"").toString();
	}

	@Override
	public void initializeFunctionRandomly() {
		coefficients = initialCoefficients.clone();
		sd = initialSd;
	}

	@Override
	public void resetStatistic() {
		//Initialize Values and Factors
			if (leftSideCounts == null) {
				leftSideCounts = new double[order+1];
				rightSideCounts = new double[order+1][order+1];
			}
			
			Arrays.fill( leftSideCounts, 0 );
			//Add prior values
				if (scaleMean > 0) {
					leftSideCounts[0] = scaleMean * aprioriMean;
				}			
			for (int i=0; i<=order; i++) {
				Arrays.fill( rightSideCounts[i], 0 );
			}
			//Add prior factors
				if (scaleMean > 0) {
					rightSideCounts[0][0] = scaleMean;
				}
		//Set all fractions of all sequences to zero, for each sequence position
			if (!gammas.isEmpty()) {
				Iterator<Map.Entry<Sequence, double[]>> keyIterator = gammas.entrySet().iterator();
				do {
					//Next entry
						Map.Entry<Sequence, double[]> entry = keyIterator.next();
						Sequence seq = entry.getKey();
						double[] weights = entry.getValue();
					//Update weights
						Arrays.fill( weights, 0 );
				} while( keyIterator.hasNext() );
			}				
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, con, "alphabet" );
		//Distribution
			XMLParser.appendObjectWithTags( buf, initialCoefficients, "initialCoefficients" );
			XMLParser.appendObjectWithTags( buf, coefficients, "coefficients" );
			XMLParser.appendObjectWithTags( buf, initialSd, "initialSd" );
			XMLParser.appendObjectWithTags( buf, sd, "sd" );
			XMLParser.appendObjectWithTags( buf, order, "order" );
		//Prior
			XMLParser.appendObjectWithTags( buf, aprioriMean, "aprioriMean" );
			XMLParser.appendObjectWithTags( buf, scaleMean, "scaleMean" );
			XMLParser.appendObjectWithTags( buf, shapeSd, "shapeSd" );
			XMLParser.appendObjectWithTags( buf, scaleSd, "scaleSd" );
		//Finish
			XMLParser.addTags( buf, TAG );
		//Return
			return buf;
	}

	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		//Initialize
			xml = XMLParser.extractForTag( xml, TAG );
			con = XMLParser.extractObjectForTags( xml, "alphabet", AlphabetContainer.class );
		//Distribution
			initialCoefficients = (double[]) XMLParser.extractObjectForTags( xml, "initialCoefficients" );
			coefficients = (double[]) XMLParser.extractObjectForTags( xml, "coefficients" );
			initialSd = XMLParser.extractObjectForTags( xml, "initialSd" , double.class );
			sd = XMLParser.extractObjectForTags( xml, "sd" , double.class );
			order = XMLParser.extractObjectForTags( xml, "order" , int.class );
		//Prior
			aprioriMean = XMLParser.extractObjectForTags( xml, "aprioriMean" , double.class );
			scaleMean = XMLParser.extractObjectForTags( xml, "scaleMean" , double.class );
			shapeSd = XMLParser.extractObjectForTags( xml, "shapeSd" , double.class );
			scaleSd = XMLParser.extractObjectForTags( xml, "scaleSd" , double.class );
	}
	
	/**
	 * Computes the mean at the given position as a linear combination of the
	 * up to <code>order</code> preceding emissions plus the intercept.
	 * 
	 * @param seq The sequence
	 * @param pos current position in the sequence
	 * 
	 * @return mean for the emission state model
	 */

	protected double getMean ( Sequence seq, int pos ) {
		double mean = coefficients[0];
		int contextLength = Math.min( pos, order );
		if (contextLength > 0) {
			for ( int t=1; t<=contextLength; t++ ) {
				mean += coefficients[t] * seq.continuousVal( pos-t );
			}
			return mean;
		} else {
			return mean;
		}
	}
			
	@Override
	public String toString(){
		String res = "- Coefficients  = ";
		for (int i=0; i<=order; i++) {
			res += this.coefficients[i] + "\t";
		}
		res += "\n\n";
		res += "- Standard dev. = " + this.sd  + "\n";
		return res;
	}
	
	@Override
	public AutoregressiveGaussianEmission clone() throws CloneNotSupportedException {
		AutoregressiveGaussianEmission clone = (AutoregressiveGaussianEmission) super.clone();
		clone.initialCoefficients = initialCoefficients.clone();
		clone.coefficients = coefficients.clone();
		if (leftSideCounts != null) {
			clone.leftSideCounts = leftSideCounts.clone();
			clone.rightSideCounts = new double[rightSideCounts.length][];
			for (int i=0; i<rightSideCounts.length; i++) {
				clone.rightSideCounts[i] = rightSideCounts[i].clone();
			}
		}
		clone.gammas = new HashMap<Sequence,double[]>();
		for (Map.Entry<Sequence, double[]> entry : gammas.entrySet()) {
			clone.gammas.put( entry.getKey(), entry.getValue().clone() );
		}
		return clone;
	}
	
}
