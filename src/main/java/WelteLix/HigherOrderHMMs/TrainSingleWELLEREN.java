/*
 * Trains one three-state continuous hidden Markov model of a given chain order on one data set and
 * saves it. main fixes the arguments and passes them to startWELLEREN_Training, which loads
 * profiles through CGHDataLoader, pins each state's mean and standard deviation, sets priors, runs
 * Baum-Welch and writes the model to outputPath; testWELLEREN_Training reloads a saved order-2
 * model for further training.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrainSingleWELLEREN {

	public static void main(String[] args) throws Exception {
		
		String dataSetNumber = "6486702";
		String orderOfWELLEREN = "1";
		String meanMinus ="-3";
		String ecs = "10";
		
		
		// The command-line arguments are replaced, so every run uses these values, read by
		// position as data set, chain order, log score and mean of the "-" state.
		args = new String[]{dataSetNumber, orderOfWELLEREN, ecs, meanMinus};
		
		
		startWELLEREN_Training(args);
	}

	
	public static void startWELLEREN_Training(String[] args) throws Exception{
		String dataPath = "/home/user/CaseStudies/ExampleCaseStudy/RawData/";
		String outputPath = "/home/user/";
		
		int numberOfTransitionClasses = 1;
		
		String[] stateAlphabet = new String[3];
		stateAlphabet[0] = "-";
		stateAlphabet[1] = "=";
		stateAlphabet[2] = "+";
		
		int numberOfStates = stateAlphabet.length; 
		
		int[] numberOfMixtureComponentsPerState = new int[stateAlphabet.length];
		numberOfMixtureComponentsPerState[0] = 1;
		numberOfMixtureComponentsPerState[1] = 1;
		numberOfMixtureComponentsPerState[2] = 1;

		
		
		String dataSetName = args[0]+"_unavg_segMNT.txt";
		


			
		
		int orderOfHiddenMarkovChain = Integer.parseInt(args[1]);
		String logEquivalenceClassScores = args[2];
		
		
		CGHDataLoader loader = new CGHDataLoader(dataPath+dataSetName);
		double shapeIG = loader.getShapeOfInvertedGamma();
		double scaleIG = loader.getScaleOfInvertedGamma();
		double meanMinusState = Double.parseDouble(args[3]);
		
		double[] minMean = new double[stateAlphabet.length];
		double[] maxMean = new double[stateAlphabet.length];
		// Each minimum equals its maximum, so each state's mean is a single value: args[3] for
		// "-", 0 for "=" and 1.5 for "+".
		minMean[0] = meanMinusState; maxMean[0]=meanMinusState; 
		minMean[1] = 0; maxMean[1] = 0;
		minMean[2] = 1.5; maxMean[2] = 1.5;
		
		// The square root of scaleIG/(shapeIG+1), the mode of an inverse-gamma variance, shared by
		// all three states; e.g. shape 2 and scale 3 give sqrt(1) = 1.
		double sd = Math.pow(scaleIG/( shapeIG+1.0), 0.5);
		double[] minSd = new double[stateAlphabet.length];
		double[] maxSd = new double[stateAlphabet.length];
		minSd[0] = sd; maxSd[0]=sd; 
		minSd[1] = sd; maxSd[1] = sd;
		minSd[2] = sd; maxSd[2] = sd;
		
		
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(
																			stateAlphabet.length, 
																			new int[]{1,1,1});
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, meanMinusState, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0.0, 1.0, shapeIG, scaleIG);		
		
		// The "+" prior differs from the other two in its mean and in its third argument, 5000
		// instead of 1.
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 1.5, 5000.0, shapeIG, scaleIG);
			
			
		// Grows as 3^(order+1), e.g. 9 for order 1 and 27 for order 2, and feeds both the initial
		// distributions and setPrior.
		double ess = Math.pow(3, orderOfHiddenMarkovChain+1);
		double logScore = Double.parseDouble(logEquivalenceClassScores);
			
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat ("dd.MM.yyyy HH:mm:ss");
			System.out.println("Start\n"+ sdf.format(now) +"\n");
			
			double[] initialStartDist = WELLEREN_WelteLix.getInitialStartDistribution(numberOfStates,
																								ess);
			double[][][] initialTC= {WELLEREN_WelteLix.getInitialTransitionMatrix(numberOfStates,
																								orderOfHiddenMarkovChain, 
																								ess)};
			
			// Built from the mean and standard deviation ranges only to obtain emission functions,
			// then discarded; numberOfTransitionClasses is used nowhere else.
			ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(
																								   numberOfTransitionClasses, 
																			                       orderOfHiddenMarkovChain, 
																			                       stateAlphabet, 
																			                       numberOfMixtureComponentsPerState,
																			                       minMean,maxMean, minSd,maxSd);
			
			EmissionParameterContainer initialEmissions = hmm.getEmissionFunctions();
			
			// The trained model is rebuilt from the start distribution, the single transition
			// matrix and those emissions, so the prior must be set on this object, not the first.
			hmm = new ContinuousParsimoniousHiddenMarkovModel(
														 orderOfHiddenMarkovChain, 
														 stateAlphabet, 
														 initialStartDist,
														 initialTC,
														 initialEmissions);
				
			System.out.println(hmm.toString());
			hmm.setPrior(
						ess, 
						logScore, 
						emissionPrior);
			
			hmm.baumWelch(
						  loader.getProfiles(),
						  0.000000001,
					      true);
			
			
			System.out.println(hmm.toString());
			
			// Named by order, e.g. WELLEREN1_Test.txt for the order fixed in main.
			hmm.saveToFile(outputPath+"WELLEREN"+orderOfHiddenMarkovChain+"_Test.txt");
			
			now = new Date();
			System.out.println("End\n"+ sdf.format(now) +"\n");
	}

public static void testWELLEREN_Training(String[] args) throws Exception{
	String dataPath = "/home/user/CaseStudies/ExampleCaseStudy/RawData/";
	String outputPath = "/home/user/";
	
	String dataSetName = args[0]+"_unavg_segMNT.txt";
	
	CGHDataLoader loader = new CGHDataLoader(dataPath+dataSetName);
	
	
	// WELLEREN2_Test.txt is written by startWELLEREN_Training only when the order argument is 2,
	// so it needs such an earlier run.
	ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(outputPath+"WELLEREN2_Test.txt");
	
	System.out.println(hmm.toString());
	
	
	hmm.parsimoniousMapTraining_CompleteClustering(loader.getProfiles(),0.000000001, true);
	
		// Saved under a different name, so the loaded model file is kept.
		hmm.saveToFile(outputPath+"WELLEREN2_Lambda.txt") ;
		
	System.out.println(hmm.toString());
}

}
