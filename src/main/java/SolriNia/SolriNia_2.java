package SolriNia;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * This class creates a {@link ContinuousHiddenMarkovModel ContinuousHiddenMarkovModel} 
 * that is capable to model ChIP-on-Chip ratio tiling data. Note that this implementation 
 * is restricted to two-state transition structures and mixture model emission distributions for each of the 
 * two states in the HMM. 
 * 
 * @see ContinuousHiddenMarkovModel
 *
 */
public class SolriNia_2 {
	// Definition parameters
	protected double[][][] mean; /* First index: state, second: min/max */
	protected double[][][] standardDeviation; /* First index: state, second: min/max */
	protected double[][] weights; /* Mixture component weights, first index: state */
	protected double correlation;
	protected double proportionOfBindings;
	
	// HMM
	protected int numberOfBindingNormals;
	protected int numberOfNoBindingNormals;
	protected ContinuousHiddenMarkovModel hmm;
	
	public SolriNia_2(double proportionOfBindings, double[][] minMaxBindingMeans, 
				double[][] minMaxBindingStandardDeviations, double[] bindingWeights,
				double[][] minMaxNoBindingMeans,
				double[][] minMaxNoBindingStandardDeviations, double[] noBindingWeights,
				double correlation) throws Exception {
		
		this.proportionOfBindings = proportionOfBindings;
		
		numberOfBindingNormals = minMaxBindingMeans[0].length;
		numberOfNoBindingNormals = minMaxNoBindingMeans[0].length;

		mean = new double[2][2][];
		mean[0][0] = minMaxBindingMeans[0].clone();
		mean[0][1] = minMaxBindingMeans[1].clone();
		mean[1][0] = minMaxNoBindingMeans[0].clone();
		mean[1][1] = minMaxNoBindingMeans[1].clone();
	
		standardDeviation = new double[2][2][];
		standardDeviation[0][0] = minMaxBindingStandardDeviations[0].clone();
		standardDeviation[0][1] = minMaxBindingStandardDeviations[1].clone();
		standardDeviation[1][0] = minMaxNoBindingStandardDeviations[0].clone();
		standardDeviation[1][1] = minMaxNoBindingStandardDeviations[1].clone();
		
		weights = new double[2][];
		weights[0] = bindingWeights.clone();
		weights[1] = noBindingWeights.clone();
		
		this.correlation = correlation;
		
		hmm = new ContinuousHiddenMarkovModel(1, new String[] {"+","-"}, 
				new double[] {this.proportionOfBindings,1.0 - this.proportionOfBindings},
				getTransitionMatrix(this.proportionOfBindings, this.correlation),
				getEmissionParameterContainer());
	}
	
	// Two-state transition matrix whose stationary distribution is (proportionOfBindings, 1 - proportionOfBindings)
	private static double[][][] getTransitionMatrix(double proportionOfBindings, double correlation) {
		double[][][] transitionMatrix = new double[1][2][2];
		double b = correlation * proportionOfBindings + (1.0 - proportionOfBindings);
		double a = ((b - 1.0) * (1.0 - proportionOfBindings)) / proportionOfBindings + 1.0;
		transitionMatrix[0][0][0] = a;
		transitionMatrix[0][0][1] = 1.0 - a;
		transitionMatrix[0][1][0] = 1.0 - b;
		transitionMatrix[0][1][1] = b;
		return transitionMatrix;
	}
	
	private EmissionParameterContainer getEmissionParameterContainer() {
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(2);
		emissionFunctions.setEmissionFunction(0, numberOfBindingNormals, 
				mean[0][0], mean[0][1], standardDeviation[0][0], standardDeviation[0][1],
				weights[0]); /* Binding class */
		emissionFunctions.setEmissionFunction(1, numberOfNoBindingNormals, 
				mean[1][0], mean[1][1], standardDeviation[1][0], standardDeviation[1][1],
				weights[1]); /* No binding class */
		return emissionFunctions;
	}
	
	/**
	 * Trains this {@link ContinuousHiddenMarkovModel ContinuousHiddenMarkovModel}
	 * using the EM algorithm. The initial parameters used for this training are the ones 
	 * used for creating this {@link ContinuousHiddenMarkovModel ContinuousHiddenMarkovModel}.
	 * The EM training stops, if the likelihood improvement falls below 1e-6.
	 * 
	 * @param emissionSequences Sequential ChIP-on-Chip ratios for taining.
	 * @param output Steers whether this method outputs information about the learning process.
	 */
	public void train(Sample_2 emissionSequences,
			boolean output) {
		hmm.setStartDistributionFix(true);
		hmm.setTransitionClassesFix(true);
		hmm.baumWelch(emissionSequences, 1e-6 , output);
	}
		
	/**
	 * Trains this {@link ContinuousHiddenMarkovModel ContinuousHiddenMarkovModel}
	 * using the EM algorithm. The initial parameters used for this training are the ones 
	 * used for creating this {@link ContinuousHiddenMarkovModel ContinuousHiddenMarkovModel}.
	 * This method is meant for trainings, where the user wants to
	 * prespecify the number of iterations instead of using the likelihood based iteration
	 * criterion.
	 * 
	 * @param emissionSequences Sequential ChIP-on-Chip ratios for taining.
	 * @param numberOfIterations fixed number of iterations.
	 * @param output Steers whether this method outputs information about the learning process.
	 */
	public void train(Sample_2 emissionSequences, int numberOfIterations,
			boolean output) {
		hmm.setStartDistributionFix(true);
		hmm.setTransitionClassesFix(true);
		hmm.setMixtureWeightsFix(true);
		hmm.baumWelch(emissionSequences, numberOfIterations, output);
	}
	
	/**
	 * Maximum A Posteriori (MAP) training of all dynamic parameters of this 
	 * {@link ContinuousHiddenMarkovModel ContinuousHiddenMarkovModel}
	 * for a fixed number of iterations.
	 * 
	 * @param emissionSequences Sequential ChIP-on-Chip ratios for taining.
	 * @param numberOfIterations fixed number of iterations.
	 * @param output Steers whether this method outputs information about the learning process.
	 */
	public void map(Sample_2 emissionSequences, int numberOfIterations,
			boolean output) {
		hmm.setStartDistributionFix(true);
		hmm.setTransitionClassesFix(true);
		hmm.setMixtureWeightsFix(true);
		hmm.mapTraining(emissionSequences, numberOfIterations, output);	
	}
	
	public double getLogLikelihood(Sample_2 emissionSequences) {
		return hmm.logLikelihood(emissionSequences);
	}
	
	/**
	 * Computes the Viterbi paths using this {@link ContinuousHiddenMarkovModel 
	 * ContinuousHiddenMarkovModel}.
	 * 
	 * @param emissionSequences Sequential ChIP-on-Chip ratios for which the Viterbi paths are computed.
	 * @return an Array of StateSequences corresponding to the most likely position
	 * 				specific state.
	 */
	public StateSequence[] getViterbiPaths(Sample_2 emissionSequences) throws Exception {
		return hmm.viterbi(emissionSequences);
	}
	
	/**
	 * Computes the state posterior probabilities (gamma) using this 
	 * {@link ContinuousHiddenMarkovModel ContinuousHiddenMarkovModel}.
	 * 
	 * @param emissionSequence an EmissionSequence of continuous values for which gamma is
	 * 				computed.
	 * @return The state posteriors for all time points of the emissionSequence. (Each 
	 * 				column of the matrix holds the posteriors of one state over time.)
	 */
	public Matrix getStatePosteriors(EmissionSequence emissionSequence) {
		return hmm.gamma(emissionSequence);
	}
	
	/**
	 * Steers, whether the Baum-Welch algorithm outputs information about
	 * the training of the mixture models' components.
	 * 
	 * @param output if <code>true</code> then the Baum-Welch algorithm outputs information about
	 * 				the training of the mixture models' components.
	 */
	public void setMixtureTrainingOutput(boolean output) {
		hmm.setMixtureTrainingOutputInformation(output);
	}
	
	@Override
	public String toString() {
		return hmm.toString();
	}
	
	/**
	 * Returns a clone of the underlying ContinuousHiddenMarkovModel.
	 * 
	 * @return a clone of the underlying ContinuousHiddenMarkovModel.
	 * @throws CloneNotSupportedException
	 */
	public ContinuousHiddenMarkovModel cloneHMM() throws CloneNotSupportedException {
		return hmm.clone();
	}
	
	public void setPrior(double essForHiddenMarkovChain,
			ContinuousEmissionPriorContainer emissionPrior) {
		hmm.setPrior(essForHiddenMarkovChain,
				emissionPrior);
	}
}
