package MidaVia;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

public class New_Root_to_Shoot_MeDIP_chip_Analyzer {

	public static void main(String[] args) throws Exception {
		String[] states = {"N", "I", "H"};
		int numberOfStates = states.length;
		int[] numberOfMixtureComponentsPerState = {1,1,1};
		int orderOfHiddenMarkovChain = 1;	// order of the hidden Markov chain

		double[] startDistribution = {0.5,0.15,0.35}; // startDistribution 
		// initialize transition matrix 
		double[][][] transitionMatrix = MeDIP_Analyzer.getInitialTransitionMatrix(startDistribution, 0.01);
				
		// Load the data 
		GFF_Loader dataLoader = new GFF_Loader("/home/analyst/CaseStudies/Root_to_Shoot_Time_Course/NewData/NormalizedData/output_0hrep1_QuantileNormalized.gff");	
		// get some data-specific distributions and their parameters
		double shapeIG = dataLoader.getShapeOfInvertedGamma();
		double scaleIG = dataLoader.getScaleOfInvertedGamma();
				
		// Initialize emissions.
		double[] means = {-1.0,1.25,2.0};
		double sd = Math.pow(scaleIG/(shapeIG+1), 0.5);
		double[] sds = {sd,sd,sd};			
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(numberOfStates);
		emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
		emissionFunctions.setEmissionFunction(2, means[2], sds[2]);
				
		// Initialize Prior of hidden Markov Model. 		
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(numberOfStates, numberOfMixtureComponentsPerState);
		
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, means[0], 10000, 1, 1);
		
		emissionPrior.setPriorForMixtureComponent(1, 0, 1, means[1], 120000, 45000, 1);
		
		emissionPrior.setPriorForMixtureComponent(2, 0, 1, means[2], 10000, 1, 1);
		
				
		double ess = Math.pow(3, orderOfHiddenMarkovChain+1) + 1;	// this set the weight of the prior 
						
		// Initialize hidden Markov Model
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain, states, startDistribution, transitionMatrix, emissionFunctions);
				
		// set the prior before training
		hmm.setPrior(ess, emissionPrior);
		// show data and print to Console
		System.out.println(hmm.toString());
		hmm.mapTraining(dataLoader.getProfiles(), 0.001, true);		
		// save content to a text file
		hmm.saveToFile("/home/analyst/CaseStudies/Root_to_Shoot_Time_Course/SeparateAnalysisOfReplicates/HMMs/MeDIP_0h_ThreeStateHMM_1_version_2.txt");
		// show data and print to Console
		System.out.println(hmm.toString());
	}
	
	
	public static void mainSeparateHandlingOfReps(String[] args) throws Exception {
		String[] states = {"N", "I", "H"};
		int numberOfStates = states.length;
		int[] numberOfMixtureComponentsPerState = {1,1,1};
		int orderOfHiddenMarkovChain = 1;	// order of the hidden Markov chain

		double[] startDistribution = {0.5,0.15,0.35}; // startDistribution 
		// initialize transition matrix 
		double[][][] transitionMatrix = MeDIP_Analyzer.getInitialTransitionMatrix(startDistribution, 0.01);
				
		// Load the data 
		GFF_Loader dataLoader = new GFF_Loader("/home/analyst/CaseStudies/Root_to_Shoot_Time_Course/NewData/NormalizedData/output_0hrep1_QuantileNormalized.gff");	
		// get some data-specific distributions and their parameters
		double shapeIG = dataLoader.getShapeOfInvertedGamma();
		double scaleIG = dataLoader.getScaleOfInvertedGamma();
				
		// Initialize emissions.
		double[] means = {-1.0,1.25,2.0};
		double sd = Math.pow(scaleIG/(shapeIG+1), 0.5);
		double[] sds = {sd,sd,sd};			
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(numberOfStates);
		emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
		emissionFunctions.setEmissionFunction(2, means[2], sds[2]);
				
		// Initialize Prior of hidden Markov Model. 		
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(numberOfStates, numberOfMixtureComponentsPerState);
		
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, means[0], 10000, 1, 1);
		
		emissionPrior.setPriorForMixtureComponent(1, 0, 1, means[1], 60000, 30000, 1);
		
		emissionPrior.setPriorForMixtureComponent(2, 0, 1, means[2], 10000, 1, 1);
		
				
		double ess = Math.pow(3, orderOfHiddenMarkovChain+1) + 1;	// this set the weight of the prior 
						
		// Initialize hidden Markov Model
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(orderOfHiddenMarkovChain, states, startDistribution, transitionMatrix, emissionFunctions);
				
		// set the prior before training
		hmm.setPrior(ess, emissionPrior);
		// show data and print to Console
		System.out.println(hmm.toString());
		hmm.mapTraining(dataLoader.getProfiles(), 0.001, true);		
		// save content to a text file
		hmm.saveToFile("/home/analyst/CaseStudies/Root_to_Shoot_Time_Course/NewDataAnalysis/HMMs/output_0hrep1_QN_ThreeStateHMM_1.txt");
		// show data and print to Console
		System.out.println(hmm.toString());
	}

}
