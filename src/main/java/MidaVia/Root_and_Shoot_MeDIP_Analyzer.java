/*
 * Trains a three-state continuous HMM on one normalized MeDIP profile by MAP training and saves it
 * to a file. The initial emission means are set by hand, while one shared standard deviation is
 * derived from the inverse-gamma shape and scale reported by the loader. Priors are set for each
 * state before training, and the model is printed before and after training so the two can be
 * compared.
 */
package MidaVia;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * 
 * Class for analyzing MeDIP-data of Root vs. Shoot with a three state hmm.
 *
 */
public class Root_and_Shoot_MeDIP_Analyzer {
	
	
	public static void main(String[] args) throws Exception {
		
		String[] states = {"N", "I", "H"};
		int numberOfStates = states.length;
		int[] numberOfMixtureComponentsPerState = {1, 1, 1};
		int orderOfHiddenMarkovChain = 1;
		// Start probabilities, which also go to getInitialTransitionMatrix together with 0.01;
		// they sum to 1.0 (0.5 + 0.15 + 0.35).
		double[] startDistribution = {0.5, 0.15, 0.35};
		double[][][] transitionMatrix = MeDIP_Analyzer.getInitialTransitionMatrix(startDistribution, 0.01);
		GFF_Loader dataLoader = new GFF_Loader("/home/analyst/CaseStudies/Root_vs_Shoot/Data/shoot/NormalizedData/MeDIP_wt_shoot_rep1_QuantileNormalized.gff");
		double shapeIG = dataLoader.getShapeOfInvertedGamma();
		double scaleIG = dataLoader.getScaleOfInvertedGamma();
		double[] means = {-1.0, 1.25, 2.0};
		// scale/(shape+1) is the mode of an inverse-gamma distribution, and its square root serves
		// as every state's standard deviation; for example, shape 3 and scale 0.4 give sqrt(0.1),
		// about 0.316.
		double sd = Math.pow(scaleIG/(shapeIG + 1.0), .5);
		double[] sds = {sd, sd, sd};
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(numberOfStates);
		emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
		emissionFunctions.setEmissionFunction(2, means[2], sds[2]);
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(numberOfStates, numberOfMixtureComponentsPerState);
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, means[0], 10000.0, 1.0, 1.0);// Prior for the unmethylated state
		// The middle state's prior differs from the outer two in its third and fourth numeric
		// arguments (60000 and 15000 instead of 10000 and 1).
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, means[1], 60000.0, 15000.0, 1.0);// Prior for the intermediate state
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, means[2], 10000.0, 1.0, 1.0);// Prior for the methylated state
		// Now we fix the effective sample size for all transition priors by the same number
		double ess = Math.pow(3, orderOfHiddenMarkovChain + 1) + 1.0;
		
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain, states, startDistribution, transitionMatrix, emissionFunctions);
		// setPrior is called before mapTraining so that training uses these priors; ess evaluates
		// to 3^(1+1) + 1 = 10.
		hmm.setPrior(ess, emissionPrior);
		System.out.println(hmm.toString());
		hmm.mapTraining(dataLoader.getProfiles(), .001, true);
		// Writes a model file of the kind the generator programs read back through the
		// ContinuousHiddenMarkovModel path constructor.
		hmm.saveToFile("/home/analyst/CaseStudies/Root_vs_Shoot/DataAnalysis/HMMs/MeDIP_wt_shoot_rep1_ThreeStateHMM.txt");
		System.out.println(hmm.toString());
	}
	
	

}
