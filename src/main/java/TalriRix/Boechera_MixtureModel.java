/*
 * Fits a three-state continuous hidden Markov model to each of ten log-ratio files with the same
 * fixed setup, then saves each result. BasicMixtureModel builds the start distribution and
 * transition matrix. It takes the emission spread from the data's inverted-gamma settings and sets
 * priors before MAP training on the loader's profiles.
 */
package TalriRix;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

public class Boechera_MixtureModel {

	public static void main(String[] args) throws Exception {

		String type = "Sex";

		
		// Runs experiments 1 to 10 in turn; for example, experiment 3 reads
		// "Sex-3-Cy3-QuantileNormalized.gff" and writes "Sex-3-Cy3-HMM.txt".
		for (int i=1; i<=10; i++) {
			BasicMixtureModel(type, i+"");
		}
		
	}
	
	
	public static void BasicMixtureModel(String type, String expNumber) throws Exception {

		// define topology
		// choose a number of states
		String[] states = {"-", "=", "+"};
		int numberOfStates = states.length;
		
		int[] numberOfMixtureComponentsPerState = {1, 1, 1};
		
		
		// choose a order
		int orderOfHiddenMarkovChain = 1;
		
		// define state sequence elements
		// get a starting distribution vector
		double[] startDistribution = {0.25, 0.65, 0.1};
				
		// get a transition matrix
		double[][][] transitionMatrix = getInitialTransitionMatrix(startDistribution, 0.01);
				
		
		// Data
		String path = "/media/MyMnt/" + type + "/";
		String file = type + "-" + expNumber + "-Cy3-QuantileNormalized.gff";
		Boechera_GFF_Loader dataLoader = new Boechera_GFF_Loader(path + file);
		
		String outputPath = "/home/analyst/CaseStudies/Boechera_CGH/MixtureModels/";
		String model = type + "-" + expNumber + "-Cy3-HMM.txt";
		
		// analyse data --> Setting of inverted gamma hyperpriors
		double shapeIG = dataLoader.getShapeOfInvertedGamma();
		double scaleIG = dataLoader.getScaleOfInvertedGamma();
		
		
		// set up mixture models
		double[] means = {-2.0, 0.0, 2.0};
		// The square root of the inverted-gamma mode, scale/(shape+1), is used as one shared
		// standard deviation for all three states.
		double sd = Math.pow(scaleIG / (shapeIG+1), 1.0/2.0);
		double[] sds = {sd, sd, sd};

		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(numberOfStates);
		
		emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
		emissionFunctions.setEmissionFunction(2, means[2], sds[2]);

		// emission prior
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(numberOfStates, numberOfMixtureComponentsPerState);

		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, means[0], 50000.0, 1.0, 1.0);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, means[1], 10000.0, 1.0, 1.0);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, means[2], 50000.0, 1.0, 1.0);
		
		
		// transition matrix / start distribution prior
		double ess = Math.pow(numberOfStates, orderOfHiddenMarkovChain+1) + 1;
		
		
		// initialize HMM

		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(orderOfHiddenMarkovChain, states, startDistribution, transitionMatrix, emissionFunctions);
		double logTreePrior = -6.0 * Math.pow(10, 4);
		hmm.setPrior(ess, logTreePrior, emissionPrior);
		
		
		System.out.println(hmm.toString());
		
		
		// train HMM parameters
		hmm.parsimoniousMapTraining_CompleteClustering(dataLoader.getProfiles(), 0.001, true);
		hmm.saveToFile(outputPath + model);
		
		System.out.println(hmm.toString());
		
	}
	

	/**
	 * For each state, the diagonal is 1 - f/p_i and each of the N-1 other entries gets
	 * f/((N-1)p_i), so every row sums to 1. With f = 0.01 and p = 0.25, that gives 0.96 on the
	 * diagonal and 0.02 elsewhere. Each p_i must exceed f for the diagonal to stay non-negative.
	 */
	protected static double[][][] getInitialTransitionMatrix(double[] startDistribution, double stateDurationScalingFactor) {
		int N =  startDistribution.length;
		double[][][] res = new double[1][N][N];
		
		
		// initialize transition matrix
		for (int i=0; i<N; i++) {
			for (int j=0; j<N; j++) {
				
				if (i==j) {
					
					res[0][i][j] = 1.0 - stateDurationScalingFactor / (startDistribution[i]);
					
				} else {
					
					res[0][i][j] = (stateDurationScalingFactor) / (((double)(N-1)) * startDistribution[i]);
					
				}
				
			}
		}
		
		return res;
	}


}
