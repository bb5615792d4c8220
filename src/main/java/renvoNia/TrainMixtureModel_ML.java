/*
 * Same set-up as TrainMixtureModel, but every emission-prior hyperparameter is zero, ess is close
 * to zero and the tree-structure constant is -30000. Construction, setPrior, training, printing
 * and saving run in the same order as there, and the result is saved under an _ML file name.
 */
package renvoNia;

import AlvoNix.AlvoNix_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

public class TrainMixtureModel_ML {

	public static void main(String[] args) throws Exception{
	
		//data
		String dataSetFile = "/home/analyst/dataSets/BreastCancer/breastCancerData.csv";
		AlvoNix_2 data = new AlvoNix_2(dataSetFile);
		
		double[] startDistribution = new double[]{0.1, 0.8, 0.1};
		//Mixture components
		double[] means = new double[]{-2.0, 0, 2.0};
		double[] stds = new double[]{0.3, 0.5, 0.3};
		
		//no emission priors
		double ess = 0.000000001;
		double[] aprioriMeans = means;
		// Each product is 0.0 whatever its multiplier, so every hyperparameter passed to the prior
		// loop below is zero.
		double[] scaleOfAprioriMeans = new double[]{0.0*10000, 0.0*1000, 0.0*10000};
		double[] shapeOfStandardDeviations = new double[]{0.0, 0.0, 0.0};
		double[] scaleOfStandardDeviations = new double[]{0.0*1E-4, 0.0*1E-5, 0.0*1E-4};

		String[] states = new String[]{"-", "=", "+"};
		double stateDurationScalingFactor = 0.05;
		
		///////////////////////////////////////////////////////////////////////////////////////////////////
		//Train Parsimonious HMM
		
		//without emission priors -> maximum likelihood training
	
		//parsimonious HMM = single node
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
		emissionFunctions.setEmissionFunction(0, means[0], stds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], stds[1]);
		emissionFunctions.setEmissionFunction(2, means[2], stds[2]);
		
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[]{1,1,1});
		// The prior container is still filled and handed to setPrior, only with zero values, which
		// keeps the call sequence identical to the other training class.
		for(int i=0; i<3; i++) emissionPrior.setPriorForMixtureComponent(i, 0, 1.0, aprioriMeans[i], scaleOfAprioriMeans[i], shapeOfStandardDeviations[i], scaleOfStandardDeviations[i]);

		String outputPath = "/home/analyst/";

		//data GeneEx
		Sample_2 profiles = data.getGeneExSample();

		// Transition start values come from the same formula as in TrainMixtureModel. For example,
		// the '=' state with p = 0.8 gets 0.9375 to itself and 0.03125 to each other state.
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(1, states, startDistribution, getInitialScaledTransitionClasses(startDistribution, stateDurationScalingFactor), emissionFunctions);
		// Lower than the -10000 used in TrainMixtureModel.
		double logTreeStructurePriorConstant = -30000.0;
		hmm.setPrior(ess, logTreeStructurePriorConstant, emissionPrior);
		
		System.out.println(hmm.toString());
		hmm.parsimoniousMapTraining_CompleteClustering(profiles, 0.001, true);
		System.out.println(hmm.toString());
		hmm.saveToFile(outputPath+"HMM(0)_ML_BreastCancer.txt");
	}
	
	/**
	 * Identical to the helper in TrainMixtureModel: each row sums to 1 because 1 - f/p + 2*f/(2p)
	 * = 1, and entries stay non-negative only while f <= p.
	 */
	private static double[][][] getInitialScaledTransitionClasses(double[] startDistribution, double stateDurationScalingFactor) {
	
		double[][][] res = new double[1][3][3];
		for(int i=0; i<3; i++){
			for(int j=0; j<3; j++){
				if(i == j) res[0][i][j] = 1.0-stateDurationScalingFactor/startDistribution[i];
				else res[0][i][j] = stateDurationScalingFactor/(2*startDistribution[i]);
			}
		}
		return res;
	}
}
