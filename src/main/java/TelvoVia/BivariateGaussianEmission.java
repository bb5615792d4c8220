/*
 * Models two-dimensional continuous emissions of an HMM state as a Gaussian with a normal prior on
 * the mean and a Wishart-type prior on the covariance, which is described by two standard
 * deviations and a correlation. Training runs in a fixed cycle: resetStatistic clears the sums,
 * addToStatistic adds weighted observations for ranges of positions and records each weight per
 * sequence position in gammas, and estimateFromStatistic turns the sums into a new mean, new
 * deviations and a new correlation. The cached inverse covariance drives both getLogProbFor and
 * getLogPriorTerm and is rebuilt whenever the parameters change. A single scratch array holds the
 * current two-value emission in every loop over positions.
 */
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
 * Bivariate Gaussian Emission with a prior on mean and covariance
 *
 */
public class BivariateGaussianEmission implements Emission {
	//General information
		int dim = 2;
	//Distribution
		double[] initialMean;
		double[] mean;
		double[] initialSds;
		double[] sds;
		double initialCorrelation;
		double correlation;
		/**
		 * Cached inverse of the covariance built from sds and correlation; any code that changes
		 * those values must rebuild it, as the constructor, initializeFunctionRandomly, fromXML
		 * and estimateFromStatistic do.
		 */
		private Matrix inverseCov;
	//Prior
		/** Determines the relative importance of the a priori belief */
			private double scaleMean;
		/** A priori belief of the mean */
			private double[] aprioriMean;
		/** Determines the relative importance of the a priori belief */
			private double shapeSd;
		/** A priori belief of the covariance */
			private double[][] scaleSd;
	//Statistic
		/** stores for each sequence in the weighting function the held weighting values for the sequence*/
			protected HashMap<Sequence,double[]> gammas;
		/** Sum of all gammas */
			private double sumOfGammas;
		/** Sum of all gammas multiplied with the corresponding representation in the alphabet */
			private double[] sumOfGammaWeightedEmissions;
	//Other
		private AlphabetContainer con;
		/**
		 * Outer XML tag that toXML wraps around its output and fromXML looks for.
		 */
		private static final String TAG = "BivariateGaussianEmission";
		//Temporary
			double[] emission = new double[dim];
	
	/**
	 * Creates a new emission with the given parameters
	 * @param mean
	 * @param sds
	 */
	public BivariateGaussianEmission ( double[] mean, double[] sds, double correlation, double scaleMean, double[] aprioriMean, double shapeSd, double[][] scaleSd ) {
	//Initialization of the model
		initialMean = mean.clone();
		initialSds = sds.clone();
		initialCorrelation = correlation;
		this.mean = mean.clone();
		this.sds = sds.clone();
		this.correlation = correlation;
		// Reads sds and correlation, so those must be set before this call.
		inverseCov = getInverseCovarianceMatrix();
	//Initialization of the prior
		this.scaleMean = scaleMean;
		this.aprioriMean = aprioriMean.clone();
		this.shapeSd = shapeSd;
		this.scaleSd = scaleSd.clone();
	//Other
		gammas = new HashMap<Sequence,double[]>();
		con = new AlphabetContainer( new ContinuousAlphabet() );
	}
	
	/**
	 * Creates new emission from XML representation
	 * @param xml
	 * @throws NonParsableException
	 */
	public BivariateGaussianEmission ( StringBuffer xml ) throws NonParsableException {
		fromXML( xml );
		gammas = new HashMap<Sequence,double[]>();
		// Allocates the array of weighted sums. The parameter constructor does not, so
		// resetStatistic must be called once before addToStatistic on an instance built that way.
		resetStatistic();
	}
		
	/**
	 * Computes the log prior term of the normal prior on the mean and the
	 * inverse Wishart prior on the covariance.
	 */
	@Override
	public double getLogPriorTerm() {
		double res = 0;
	//Normal distribution
		res += (shapeSd-dim)/2 * Math.log(inverseCov.det());
		Matrix dummy = new Matrix( new double[][]{mean} );
		dummy = dummy.minus( new Matrix( new double[][]{aprioriMean} ));
		// A row vector times the precision times its transpose gives the 1x1 Mahalanobis form of
		// the distance between the current mean and the prior mean.
		Matrix dummyRes = dummy.times(inverseCov).times(dummy.transpose());
		res += - (scaleMean/2) * dummyRes.get(0, 0);
	//Inverse Wishart distribution
		dummy = new Matrix( scaleSd );
		dummyRes = dummy.times( inverseCov );
		// Half the trace of the prior scale matrix times the precision is subtracted.
		res += - 0.5 * dummyRes.trace();
		
		return res;
	}

	@Override
	public void estimateFromStatistic() {		
		for ( int d=0; d<dim; d++ ) {
			// The prior mean counts as scaleMean pseudo-observations. For example, weighted
			// emissions summing to 20 over a total weight of 10, with scaleMean 2 and a prior mean
			// of 0, give 20/12 ≈ 1.67.
			mean[d] = (sumOfGammaWeightedEmissions[d] + (aprioriMean[d] * scaleMean)) / (sumOfGammas + scaleMean);
		}
		
		Iterator<Map.Entry<Sequence, double[]>> keyIterator = gammas.entrySet().iterator();
		// The numerator starts from the prior scale plus the scaled outer product of the mean's
		// offset from the prior mean, so the mean must already be updated when this runs.
		Matrix cov_numerator = new Matrix(scaleSd);
		Matrix dummy = new Matrix( new double[][]{mean} );
		dummy = dummy.minus( new Matrix( new double[][]{aprioriMean} ));
		cov_numerator = cov_numerator.plus(dummy.transpose().times(dummy).times(scaleMean));
		// For example, a total weight of 10 with shapeSd 5 gives 10 + 5 - 2 = 13. This value must
		// stay positive for the scaled matrix to be a valid covariance.
		double cov_denominator = sumOfGammas + shapeSd - dim;
		while (keyIterator.hasNext()) {
			//Next entry
				Map.Entry<Sequence, double[]> entry = keyIterator.next();
				Sequence seq = entry.getKey();
				double[] weights = entry.getValue();
				int T = weights.length;
			for ( int t=0; t<T; t++ ) {
				// Weights come per position from gammas, so every position of each recorded
				// sequence is visited; positions never added have weight zero and add nothing.
				seq.fillContainer(emission, t);
				dummy = new Matrix( new double[][]{emission} );
				dummy = dummy.minus( new Matrix( new double[][]{mean} ));					
				cov_numerator = cov_numerator.plus(dummy.transpose().times(dummy).times(weights[t]));
			}
		}
		Matrix cov = cov_numerator.times(1/cov_denominator);
		for (int d=0; d<dim; d++) {
			sds[d] = Math.sqrt(cov.get(d, d));
		}
		// The correlation is recovered by dividing the off-diagonal entry by both deviations.
		correlation = cov.get(0,1) / (sds[0]*sds[1]);
		// Jama inverts the full matrix here, which gives the same result as the closed form in
		// getInverseCovarianceMatrix.
		inverseCov = cov.inverse();
	}

	@Override
	public void addToStatistic( boolean forward, int startPos, int endPos, double weight, Sequence seq )
			throws OperationNotSupportedException {
		//Check direction
			if( !forward ) {
				// Only the forward direction is supported.
				throw new OperationNotSupportedException();
			}
			
		boolean contained = gammas.containsKey( seq );
		if( !contained ) {
			// The weight array spans the whole sequence, so positions are indexed directly, and
			// repeated calls for the same sequence accumulate into it.
			gammas.put( seq, new double[seq.getLength()] );
		}		

		double[] weights = gammas.get( seq );
		//Estimate statistics
		for( int pos = startPos; pos <= endPos; pos++ ) {
			//Update weights
				weights[pos] += weight;
			//Current emission
				seq.fillContainer(emission, pos);
			//Weighted sums
				sumOfGammas += weight;
				for(int d=0; d<dim; d++ ) {
					sumOfGammaWeightedEmissions[d] += weight*emission[d];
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
		
		double res = 0;
		
	//Sum up all emissions (log space)
		for( int pos = startPos; pos <= endPos; pos++ ) {
			seq.fillContainer( emission, pos );
			res += -Math.log( 2*Math.PI );
			// This is the determinant of the 2x2 precision, so half its log equals minus the log
			// of the product of the deviations times sqrt(1 - correlation²).
			res += 0.5 * Math.log( inverseCov.get(0, 0)*inverseCov.get(1, 1) - Math.pow( inverseCov.get(0,1),2) );
			
			Matrix dummy = new Matrix( new double[][]{emission} );
			dummy = dummy.minus( new Matrix( new double[][]{mean} ));
			dummy = dummy.times(inverseCov).times(dummy.transpose());
			// Adds the Gaussian exponent. The forward flag is not consulted in this method.
			res += -0.5 * dummy.get(0, 0);
		}
		return res;
	}

	@Override
	public String getNodeShape( boolean forward ) {
		return null;
	}

	@Override
	public String getNodeLabel( double weight, String name, NumberFormat nf ) {
		return null;
	}

	@Override
	public void initializeFunctionRandomly() {
		mean = initialMean.clone();
		sds = initialSds.clone();
		correlation = initialCorrelation;
		// Restores the parameters given at construction and then rebuilds the cached precision.
		inverseCov = getInverseCovarianceMatrix();
	}

	@Override
	public void resetStatistic() {
		//Initialize Values and Factors
			sumOfGammas = 0;
			if (sumOfGammaWeightedEmissions == null) {
				sumOfGammaWeightedEmissions = new double[dim];
			} else {
				// Existing arrays are zeroed in place rather than replaced.
				Arrays.fill( sumOfGammaWeightedEmissions, 0 );
			}
		//Set all fractions of all sequences to zero, for each sequence position
			if (!gammas.isEmpty()) {
				// Sequences stay as keys in gammas with their weights zeroed, so
				// estimateFromStatistic still visits them.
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
		// inverseCov is not written out; fromXML rebuilds it from sds and correlation.
		XMLParser.appendObjectWithTags( buf, con, "alphabet" );
		//Distribution
			XMLParser.appendObjectWithTags( buf, initialMean, "initialMean" );
			XMLParser.appendObjectWithTags( buf, mean, "mean" );
			XMLParser.appendObjectWithTags( buf, initialSds, "initialSds" );
			XMLParser.appendObjectWithTags( buf, sds, "sds" );
			XMLParser.appendObjectWithTags( buf, initialCorrelation, "initialCorrelation" );
			XMLParser.appendObjectWithTags( buf, correlation, "correlation" );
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
			initialMean = (double[]) XMLParser.extractObjectForTags( xml, "initialMean" );
			mean = (double[]) XMLParser.extractObjectForTags( xml, "mean" );
			initialSds = (double[]) XMLParser.extractObjectForTags( xml, "initialSds" );
			sds = (double[]) XMLParser.extractObjectForTags( xml, "sds" );
			initialCorrelation = XMLParser.extractObjectForTags( xml, "initialCorrelation" , double.class );
			correlation = XMLParser.extractObjectForTags( xml, "correlation" , double.class );
		//Prior
			aprioriMean = (double[]) XMLParser.extractObjectForTags( xml, "aprioriMean" );
			scaleMean = XMLParser.extractObjectForTags( xml, "scaleMean" , double.class );
			shapeSd = XMLParser.extractObjectForTags( xml, "shapeSd" , double.class );
			scaleSd = (double[][]) XMLParser.extractObjectForTags( xml, "scaleSd" );
		//Other
			inverseCov = getInverseCovarianceMatrix();
	}
			
	@Override
	public String toString() {
		String res = "- Means  = ";
		for (int i=0; i<dim; i++) {
			res += this.mean[i] + "\t";
		}
		res += "\n\n";
		for (int i=0; i<dim; i++) {
			res += "- Standard dev. = " + this.sds[i]  + "\n";
		}
		res += "\n\n";
		res += "- Correlation. = " + this.correlation  + "\n";
		return res;
	}
	
	@Override
	public BivariateGaussianEmission clone() throws CloneNotSupportedException {
		BivariateGaussianEmission clone = (BivariateGaussianEmission) super.clone();
		clone.mean = mean.clone();
		clone.sds = sds.clone();
		// Gives the clone its own scratch buffer, so the copy and the original do not overwrite
		// each other's current emission.
		clone.emission = new double[dim];
		if (sumOfGammaWeightedEmissions != null) {
			clone.sumOfGammaWeightedEmissions = sumOfGammaWeightedEmissions.clone();
		}
		// The Sequence keys are shared with the original, while each weight array is copied.
		clone.gammas = new HashMap<Sequence,double[]>();
		for (Map.Entry<Sequence, double[]> entry : gammas.entrySet()) {
			clone.gammas.put( entry.getKey(), entry.getValue().clone() );
		}
		return clone;
	}
	
	/**
	 * Inverts the covariance [[s0², ρs0s1],[ρs0s1, s1²]] by swapping the diagonal, negating the
	 * off-diagonal and dividing by the determinant s0²s1²(1-ρ²). For example, s0=1, s1=2 and ρ=0.5
	 * give a determinant of 3 and an inverse of [[4,-1],[-1,1]]/3. A ρ of ±1 or a zero deviation
	 * divides by zero.
	 */
	private Matrix getInverseCovarianceMatrix () {
		Matrix dummy = new Matrix(dim, dim, 0);
		dummy.set(0, 0, Math.pow( sds[1], 2 ) );
		dummy.set(1, 1, Math.pow( sds[0], 2 ) );
		dummy.set( 0,1, -correlation*sds[0]*sds[1] );
		dummy.set( 1,0, -correlation*sds[0]*sds[1] );
		dummy = dummy.times( 1/ (Math.pow( sds[0], 2 )*Math.pow( sds[1], 2 )*(1 - Math.pow( correlation, 2 ))));
		return dummy;
	}
}
