/*
 * Trains a two-state continuous HMM on one normalized MeDIP-chip profile by MAP training and saves
 * the result. Both states start with hand-set means and the same standard deviation, derived from
 * the loader's inverse-gamma shape and scale. Their priors are identical apart from the means. The
 * model is printed before and after training.
 */
package MidaVia;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * 
 * Class for analyzing MeDIP-ChIP-data of Root to Shoot with a two state hmm.
 *
 */
public class Root_to_Shoot_MeDIP_chip_Analyzer {
	
	
	public static void main(String[] args) throws Exception {
		
		String[] states = {"N", "M"};
		int numberOfStates = states.length;
		int[] numberOfMixtureComponentsPerState = {1, 1};
		int orderOfHiddenMarkovChain = 1;
		// Equal start probabilities; together with 0.01, they also seed the initial transition
		// matrix.
		double[] startDistribution = {0.5, 0.5};
		double[][][] transitionMatrix = MeDIP_Analyzer.getInitialTransitionMatrix(startDistribution, 0.01);
		GFF_Loader dataLoader = new GFF_Loader("/home/analyst/CaseStudies/Root_to_Shoot_Time_Course/Data/NormalizedData/MedIP0h_QuantileNormalized.gff");
		double shapeIG = dataLoader.getShapeOfInvertedGamma();
		double scaleIG = dataLoader.getScaleOfInvertedGamma();
		double[] means = {-1.25, .75};
		// The square root of the inverse-gamma mode scale/(shape+1), shared by both states; for
		// example, shape 4 and scale 0.5 give sqrt(0.1), about 0.316.
		double sd = Math.pow(scaleIG/(shapeIG + 1.0), .5);
		double[] sds = {sd, sd};
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(numberOfStates);
		emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(numberOfStates, numberOfMixtureComponentsPerState);
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, means[0], 30000.0, 1.0, 1.0);// Prior for the unmethylated state
		// Both priors use the same weight and the same third and fourth arguments (30000 and 1),
		// so only the means set the states apart.
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, means[1], 30000.0, 1.0, 1.0);// Prior for the methylated state
		// Now we fix the effective sample size for all transition priors by the same number
		double ess = Math.pow(3, orderOfHiddenMarkovChain + 1) + 1.0;
		
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain, states, startDistribution, transitionMatrix, emissionFunctions);
		// The priors are attached before mapTraining so that training uses them; ess evaluates to
		// 3^(1+1) + 1 = 10, which depends only on the chain order.
		hmm.setPrior(ess, emissionPrior);
		System.out.println(hmm.toString());
		hmm.mapTraining(dataLoader.getProfiles(), .001, true);
		hmm.saveToFile("/home/analyst/CaseStudies/Root_to_Shoot_Time_Course/DataAnalysis/HMMs/MedIP0h_QuantileNormalized_TwoStateHMM_2.txt");
		System.out.println(hmm.toString());
	}
	
	

}
