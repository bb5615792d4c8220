/*
 * Builds a three-state first-order HMM over tile log ratios, sets its starting values from one GFF
 * file, trains it and saves it as text. Each builder follows the same order: start distribution
 * and transition matrix, then loader statistics for emission spread and the inverse gamma prior,
 * then per-state emissions, the prior container, model construction, setPrior, mapTraining on the
 * loader's profiles, and saveToFile. The variants differ in their priors, in whether state 0 has
 * two mixture components, and in the output file name; main runs only NewBasicThreeStateHMM.
 */
package TorroVio;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class Maize_HMM
{
 	
	//
	//
	// MAIN FUNCTION
	//
	//
	public static void main(String[] args) throws Exception
	{
		NewBasicThreeStateHMM();
	}
	
	
	//
	//
	//  NEW BASIC THREE-STATE HIDDEN MARKOV MODEL
	//
	public static void NewBasicThreeStateHMM() throws Exception
	{
		//
		// STATES
		//
		//
		String[] states = new String[]{"-", "=", "+"};
		// The state order fixes the index used by every per-state array below: 0 is "-", 1 is "=",
		// 2 is "+".
		int numberOfStates = states.length;
		int[] numberOfMixtureComponentsPerState = new int[]{1, 1, 1};
		int orderOfHiddenMarkovChain = 1;
		
		//
		//  INITIAL START AND TRANSITION PROBABILITIES
		//
		//
		double[] startDistribution = new double[]{.25, .65, .1};
		// With factor 0.01 these start probabilities give expected stays of 25, 65 and 10 tiles;
		// see getInitialTransitionMatrix.
		double[][][] transitionMatrix = getInitialTransitionMatrix(startDistribution, .01);
		
		//
		// DATA FILE
		//
		//
		String path = "/home/analyst/CaseStudies/Maize_ArrayCGH/data/Mo17/GFF files/";
		String file = "Mo17_398494.gff";
		
		Maize_GFF_Loader dataLoader = new Maize_GFF_Loader(path + file);
				
		//
		// EMISSION FUNCTIONS
		//
		//
		double shapeIG = dataLoader.getShapeOfInvertedGamma();
		double scaleIG = dataLoader.getScaleOfInvertedGamma();
		
		double[] means = new double[]{-3, 0, 2};	
		// Square root of scale/(shape + 1), the mode of an inverse gamma with these parameters,
		// used for all states. Example: 1000 tiles with squared deviations summing to 200 give
		// shape 500, scale 100 and an sd of about 0.447.
		double sd = Math.pow(scaleIG / (shapeIG + 1), .5);
		double[] sds = new double[]{sd, sd, sd};
				
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(numberOfStates);
				
		emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], sds[1]);			
		emissionFunctions.setEmissionFunction(2, means[2], sds[2]);
		
		//
		// PRIOR
		//
		//
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(numberOfStates, numberOfMixtureComponentsPerState);
					
		// The first two arguments are the state index and the mixture component index; here the
		// inverse gamma part reuses the shape and scale taken from the data.
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, means[0], 10000., shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1, means[1], 10000., shapeIG, scaleIG);	
		emissionPrior.setPriorForMixtureComponent(2, 0, 1, means[2], 10000., shapeIG, scaleIG);
		
		// equivalent sample size
		//
		double ess = Math.pow((double)numberOfStates, (double)orderOfHiddenMarkovChain + 1) + 1;
		
		//
		//
		// CREATE HIDDEN MARKOV MODEL
		//
		//
		//
		ContinuousHiddenMarkovModel hmm =
			new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain, states, startDistribution, transitionMatrix, emissionFunctions);
		
		//
		// SET PRIOR
		//
		//
		hmm.setPrior(ess, emissionPrior);
		System.out.println(hmm.toString());		
		
		//
		// OPTIMIZE
		//
		//
		hmm.mapTraining(dataLoader.getProfiles(), 1.e-3, true);
		
		//
		// STORE MODEL
		//
		//
		hmm.saveToFile(path + "Mo17_FirstOrder_HMM.txt");		
		System.out.println(hmm.toString());
	}
	
	
	//
	//
	//  BASIC THREE-STATE HIDDEN MARKOV MODEL
	//
	public static void BasicThreeStateHMM() throws Exception
	{
		//
		// STATES
		//
		//
		String[] states = new String[]{"-", "=", "+"};
		int numberOfStates = states.length;
		int[] numberOfMixtureComponentsPerState = new int[]{1, 1, 1};
		int orderOfHiddenMarkovChain = 1;
		
		//
		//  INITIAL START AND TRANSITION PROBABILITIES
		//
		//
		double[] startDistribution = new double[]{.25, .65, .1};
		double[][][] transitionMatrix = getInitialTransitionMatrix(startDistribution, .01);
		
		//
		// DATA FILE
		//
		//
		String path = "/home/analyst/CaseStudies/Maize_ArrayCGH/data/Mo17/GFF files/";
		String file = "Mo17_398494.gff";
		
		Maize_GFF_Loader dataLoader = new Maize_GFF_Loader(path + file);
		
		// EMISSION FUNCTIONS
		//
		//
		double shapeIG = dataLoader.getShapeOfInvertedGamma();
		double scaleIG = dataLoader.getScaleOfInvertedGamma();
		
		double[] means = new double[]{-3, 0, 2};	
		double sd = Math.pow(scaleIG / (shapeIG + 1), .5);
		double[] sds = new double[]{sd, sd, sd};
				
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(numberOfStates);
				
		emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], sds[1]);			
		emissionFunctions.setEmissionFunction(2, means[2], sds[2]);
		
		//
		// PRIOR
		//
		//
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(numberOfStates, numberOfMixtureComponentsPerState);
					
		// These priors use fixed constants for each state, so the loader's shape and scale only
		// set the starting sd here.
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, means[0], 125000., 30000., 1.);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1, means[1], 10000., 1., 1.);	
		emissionPrior.setPriorForMixtureComponent(2, 0, 1, means[2], 50000., 1., 1.);

		// equivalent sample size
		//
		double ess = Math.pow((double)numberOfStates, (double)orderOfHiddenMarkovChain + 1) + 1;
		
		//
		//
		// CREATE HIDDEN MARKOV MODEL
		//
		//
		//
		ContinuousHiddenMarkovModel hmm =
			new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain, states, startDistribution, transitionMatrix, emissionFunctions);
		
		//
		// SET PRIOR
		//
		//
		hmm.setPrior(ess, emissionPrior);
		System.out.println(hmm.toString());		
		
		//
		// OPTIMIZE
		//
		//
		hmm.mapTraining(dataLoader.getProfiles(), 1.e-3, true);
		
		//
		// STORE MODEL
		//
		//
		hmm.saveToFile(path + "Mo17_HMM.txt");		
		System.out.println(hmm.toString());
	}
	
	
	//
	//
	//  HIDDEN MARKOV MODEL WITH MIXTURE OF GAUSSIANS CONTINUOUS EMISSION PROBABILITIES
	//
	public static void ExtendedThreeStateHMM() throws Exception
	{
		//
		// STATES
		//
		//
		String[] states = new String[]{"-", "=", "+"};
		int numberOfStates = states.length;
		// State 0 has two mixture components; the prior container and the emission setup below
		// must use the same counts.
		int[] numberOfMixtureComponentsPerState = new int[]{2, 1, 1};
		int orderOfHiddenMarkovChain = 1;
		
		//
		//  INITIAL START AND TRANSITION PROBABILITIES
		//
		//
		double[] startDistribution = new double[]{.25, .65, .1};
		double[][][] transitionMatrix = getInitialTransitionMatrix(startDistribution, .01);
		
		//
		// DATA FILE
		//
		//
		String path = "/home/analyst/CaseStudies/Maize_ArrayCGH/data/Mo17/GFF files/";
		String file = "Mo17_398494.gff";
		
		Maize_GFF_Loader dataLoader = new Maize_GFF_Loader(path + file);
		
		// EMISSION FUNCTIONS
		//
		//
		double shapeIG = dataLoader.getShapeOfInvertedGamma();
		double scaleIG = dataLoader.getScaleOfInvertedGamma();
		
		
		double[] means = new double[]{-2, 0, 2};
		double[] meansMinus = {-2., -1.5};
		double[] mixtureWeightsStateMinus = {.5, .5};
		
		double sd = Math.pow(scaleIG / (shapeIG + 1), .5);
		double[] sds = new double[]{sd, sd, sd};
				
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(numberOfStates);
				
		// State 0 gets a mixture with means -2 and -1.5 and equal weights; every entry of sds
		// holds the same value, so which two are passed does not matter.
		emissionFunctions.setEmissionFunction(0, 2, new double[]{meansMinus[0], meansMinus[1]}, new double[]{sds[1], sds[2]}, mixtureWeightsStateMinus);
		emissionFunctions.setEmissionFunction(1, means[1], sds[1]);			
		emissionFunctions.setEmissionFunction(2, means[2], sds[2]);
		
		
		//
		// PRIOR
		//
		//
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(numberOfStates, numberOfMixtureComponentsPerState);
					
		// The second index selects the mixture component of state 0, matching the two components
		// set above.
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, meansMinus[0], 25000., 20000., 1.);
		emissionPrior.setPriorForMixtureComponent(0, 1, 1, meansMinus[1], 130000., 40000., 1.);
		
		emissionPrior.setPriorForMixtureComponent(1, 0, 1, means[1], 10000., 1., 1.);	
		emissionPrior.setPriorForMixtureComponent(2, 0, 1, means[2], 50000., 1., 1.);

		// equivalent sample size
		//
		double ess = Math.pow((double)numberOfStates, (double)orderOfHiddenMarkovChain + 1) + 1;
		
		//
		//
		// CREATE HIDDEN MARKOV MODEL
		//
		//
		//
		ContinuousHiddenMarkovModel hmm =
			new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain, states, startDistribution, transitionMatrix, emissionFunctions);
		
		//
		// SET PRIOR
		//
		//
		hmm.setPrior(ess, emissionPrior);
		hmm.setMixtureTrainingIterationsFix(true);
		hmm.setMixtureTrainingIteration(1);
		System.out.println(hmm.toString());		
		
		//
		// OPTIMIZE
		//
		//
		hmm.mapTraining(dataLoader.getProfiles(), 1.e-3, true);
		
		//
		// STORE MODEL
		//
		//
		hmm.saveToFile(path + "Mo17_MixHMM.txt");		
		System.out.println(hmm.toString());
	}
	
	
	
	//
	// HELPER FUNCTIONS
	//
	//
	protected static double[][][] getInitialTransitionMatrix(double[] startDistribution, double stateDurationScalingFactor)
	{
		//
		// VARIABLES
		//
		//
		int N = startDistribution.length;
		
		//
		// MEMORY
		//
		//
		double[][][] res = new double[1][][];
		// The outer array holds a single N by N matrix, which is passed to the model constructor.
		res[0] = new double[N][N];
		
		//
		// FILL TRANSTION MATRIX
		//
		//
		for (int i = 0; i < N; i++)
			for (int j = 0; j < N; j++)
			{
				// The self-transition is 1 - f/p_i and each off-diagonal entry is f/((N-1) p_i),
				// so each row sums to 1 and the expected stay in state i is p_i/f. Example with f
				// = 0.01: p = 0.25 gives 0.96 on the diagonal and 0.02 twice, and p = 0.1 gives
				// 0.9 and 0.05 twice. Each p_i must exceed f to keep the diagonal positive.
				if (i == j)
					res[0][i][j] = 1 - stateDurationScalingFactor / startDistribution[i];
				else
					res[0][i][j] = stateDurationScalingFactor / ((double)(N - 1) * startDistribution[i]);
			}
			
		//
		// RETURN
		//
		//
		return res;
	}
	
}
