/*
 * Fits a mixture of normal components. train re-estimates each component's mean and standard
 * deviation from per-component element weights, either separately or with one pooled standard
 * deviation written back to all components. Both setWeights overrides keep the mixture weights at
 * classWeights whenever it is non-null, so fitting then moves only means and spreads.
 */
package LandeRen;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.sequences.WrongSequenceTypeException;
import de.alvitro.seqsignals.models.MixtureModel;

public class LandeRen_2 extends MixtureModel{

	
	
	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = 1L;

	
	
	
	/**
	 * Copied in the main constructor; the StringBuffer constructor never assigns it, so it stays
	 * null and the setWeights overrides use the weights they are given.
	 */
	private double[] classWeights;
	private boolean oneStandardDeviationForAll;
	
	public LandeRen_2(NormalDistribution[] models, 
							double[] classWeights, 
							double alpha, 
							double eps,
							int iteration, 
							boolean oneStandardDeviationForAll) throws WrongSequenceTypeException, Exception {
		// If the superclass constructor calls setWeights, classWeights is still null at that
		// point, so that call takes the caller-weight path.
		super(0, models, classWeights, alpha, eps, iteration, true, null);
		this.classWeights = classWeights.clone();
		this.oneStandardDeviationForAll = oneStandardDeviationForAll;
	}
	
	
	
	public LandeRen_2(StringBuffer stringBuff) throws NonParsableException {
		super(stringBuff);
	}
	
	@Override
	protected void train(Sample_2 data, double[][] weights) throws Exception {
		if(!oneStandardDeviationForAll){
			for(int i = 0 ; i < dimension ; i++){
				((NormalDistribution)models[i]).trainMean(data, weights[i]);
				((NormalDistribution)models[i]).trainStandardDeviation(data, weights[i]);
			}
		}
		else{
			// pooled standard deviation shared by all components
			double[][] sdWeights = new double[dimension][2];
			// Means are updated first because each pair from
			// getWeightsForStandardDeviationEstimation measures squared deviations from the
			// current mean.
			for(int i = 0 ; i < dimension ; i++){
				((NormalDistribution)models[i]).trainMean(data, weights[i]);
				sdWeights[i] = ((NormalDistribution)models[i]).getWeightsForStandardDeviationEstimation(data, weights[i]);
			}
			
			double numerator = 0,
					denominator = 0;
			for(int i = 0 ; i < dimension ; i++){
				numerator += sdWeights[i][0];
				denominator += sdWeights[i][1];
			}
			// Components returning {4, 2} and {2, 4} give sqrt(6 / 6) = 1; a zero total weight
			// gives NaN.
			double sd = Math.sqrt(numerator/denominator);
			for(int i = 0 ; i < dimension ; i++){
				((NormalDistribution)models[i]).setStandardDeviation(sd);
			}
		}
	}
	
	@Override
	public void setWeights(double[] w){
		// A non-null classWeights replaces w entirely; a zero entry gives a log weight of negative
		// infinity.
		if(classWeights != null){
			weights = new double[dimension];
			logWeights = new double[dimension];
			for(int i = 0 ; i < dimension ; i++){
				weights[i] = classWeights[i];
				logWeights[i] = Math.log( weights[i] );
			}
		}
		else{
			super.setWeights(w);
		}
	}
	
	@Override
	public void setWeights(double[] w, double sum){
		// sum is not used; with null classWeights, w is copied as is and not divided by sum.
		if(classWeights == null){
			weights = new double[dimension];
			logWeights = new double[dimension];
			for(int i = 0 ; i < dimension ; i++){
				weights[i] = w[i];
				logWeights[i] = Math.log( weights[i] );
			}
		}
		else{
			weights = new double[dimension];
			logWeights = new double[dimension];
			for(int i = 0 ; i < dimension ; i++){
				weights[i] = classWeights[i];
				logWeights[i] = Math.log( weights[i] );
			}
		}
	}
	
	@Override
	public String toString(){
		int N = models.length;
		String res = "";
		res += "Mixture Of Normals";
		res+="\n------------------\n\n";
		// Labels start at 1, so label i reads weights[i-1]; weights must already be set with at
		// least models.length entries.
		for(int i=1;i<=N;i++){
			res += "- component '"+i+"'\n";
			res += "\t- weight = \t"+weights[i-1]+"\n";
			res += ((NormalDistribution)models[i-1]).toString();
			res += "\n\n";
		}
		return res;
	}
	
}
