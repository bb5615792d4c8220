/*
 * Models one continuous value as a normal distribution over all finite doubles, with mean and
 * standard deviation fitted by weighted maximum likelihood. Element i of a sample is paired with
 * weights[i], and only its first value is read. The standard deviation is measured around the
 * current mean, so trainMean must run first, as train and the mixture's pooled path both ensure.
 * Log-probabilities sum log-densities over a position range.
 */
package LandeRen;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.NotTrainedException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;

public class NormalDistribution extends AbstractModel {

	protected double mean;
	protected double standardDeviation;
	
	public NormalDistribution(double mean, double standardDeviation) throws Exception {
		super( new AlphabetContainer( new ContinuousAlphabet(   new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)     ) ), 0);
		this.mean = mean;
		this.standardDeviation = standardDeviation;
	}
	
	
	public NormalDistribution(StringBuffer stringBuff) throws NonParsableException {
		super(stringBuff);
	}
	
	@Override
	protected void fromXML(StringBuffer xml) throws NonParsableException {
	
	}
	
	@Override
	public StringBuffer toXML() {
		return null;
	}
	@Override
	public void train(Sample_2 data, double[] weights) throws Exception {
		trainMean(data, weights);
		trainStandardDeviation(data, weights);
	}
	
	/**
	 * Values 1 and 3 with weights 1 and 3 give (1 + 9) / 4 = 2.5. weights.length sets how many
	 * elements are read, so data must hold at least that many; all-zero weights give NaN.
	 */
	public void trainMean(Sample_2 data, double[] weights){
		int N = weights.length;
		double weightedData = 0,
				sumOfWeights = 0;
		Sample_2.ElementIterator dataIterator = new Sample_2.ElementIterator(data);
		for(int i = 0 ; i < N ; i++){
			weightedData += dataIterator.next().continuousVal(0)*weights[i];
			sumOfWeights += weights[i];
		}
		this.mean = weightedData/sumOfWeights;
	}
	
	
	/**
	 * Divides by the weight sum with no small-sample correction: for values 1 and 3 with weights 1
	 * and 3 around mean 2.5, (2.25 * 1 + 0.25 * 3) / 4 = 0.75, so the standard deviation is about
	 * 0.866.
	 */
	public void trainStandardDeviation(Sample_2 data, double[] weights){
		int N = weights.length;
		double weightedData = 0,
				sumOfWeights = 0;
		Sample_2.ElementIterator dataIterator = new Sample_2.ElementIterator(data);
		for(int i = 0 ; i < N ; i++){
			weightedData += Math.pow(dataIterator.next().continuousVal(0) - this.mean,2)*weights[i];
			sumOfWeights += weights[i];
		}
		this.standardDeviation = Math.sqrt(weightedData/sumOfWeights);
	}
	
	/**
	 * Returns {weighted squared deviation sum, weight sum} undivided, so a caller can add the
	 * pairs of several components before taking one square root.
	 */
	public double[] getWeightsForStandardDeviationEstimation(Sample_2 data, double[] weights){
		int N = weights.length;
		double weightedData = 0,
				sumOfWeights = 0;
		Sample_2.ElementIterator dataIterator = new Sample_2.ElementIterator(data);
		for(int i = 0 ; i < N ; i++){
			weightedData += Math.pow(dataIterator.next().continuousVal(0) - this.mean,2)*weights[i];
			sumOfWeights += weights[i];
		}
		return new double[]{weightedData,sumOfWeights};
	}
	
	public double getDensity(double value){
		// A zero standard deviation makes this infinite or NaN, and that value then flows into
		// getLogProbFor.
		return 1/(standardDeviation*Math.sqrt(2*Math.PI))*Math.exp( -.5*Math.pow( (value - this.mean)/this.standardDeviation, 2) );
	}

	@Override
	public double getLogProbFor(final Sequence sequence, int startpos, int endpos) {
		double logLikelihood = 0;
		// endpos is inclusive.
		for(int i=startpos;i<=endpos;i++){
			logLikelihood += Math.log(  this.getDensity( sequence.continuousVal(i) )  );
		}
		return logLikelihood;
	}
	
	@Override
	public double getProbFor(final Sequence sequence, int startpos, int endpos) throws NotTrainedException, Exception {
        // Exponentiating a sum over many positions can underflow to 0.
        return Math.exp( getLogProbFor(sequence,startpos,endpos) );
	}
	
	public void setStandardDeviation(double standardDeviation){
		this.standardDeviation = standardDeviation;
	}
	
	@Override
	public double getLogPriorTerm() throws Exception {
		return 0;
	}
	@Override
	public String getInstanceName() {
		 return null;
	}
	@Override
	public boolean isTrained() {
		return false;
	}
	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		return null;
	}
	
	
	@Override
	public String toString(){
		String res = "";
		res += "\t- mean = \t"+this.mean;
		res += "\n";
		res += "\t- sd = \t"+this.standardDeviation;
		return res;
	}
	
}
