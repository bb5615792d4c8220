/*
 * Runs complete-clustering MAP training of parsimonious hidden Markov models on one data set.
 * Settings come either from hard-coded local values, looped over equivalence class scores, or
 * directly from command-line arguments. startWELLEREN_Training reads eight positional arguments
 * and builds the emission prior from the loader's inverted gamma parameters. Then, for each
 * initialisation number, it draws a random start distribution and transition matrix, builds the
 * model, sets its prior and trains it. Trained models are printed, not saved.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Tests different training procedures.
 */
public class WELLEREN_Tester_CompleteClustering {

	public static void main (String[] args) throws Exception {
		
		/*
		 * =======================================================================
		 * Start training locally
		 */
		boolean startOnCluster = false;
		
		if (startOnCluster == false) {

			String cluster = "false";
			String dataSetNumber= "6486702";
			String orderOfWELLEREN = "2";
			String startNr = "1";
			String stopNr = "1";
			String meanMinus = "-2.5";
			String caseStudyNr = "1";
			
			String[] ecs = new String[] {
					"-1000"
			};
			
			int N = ecs.length;
			
			for (int i = 0; i < N; i++){
				
				// The order must match the indices read in startWELLEREN_Training: flag, data set,
				// order, start, stop, score, mean of "-", case study.
				args = new String[] {
						cluster,
						dataSetNumber,
						orderOfWELLEREN,
						startNr,
						stopNr,
						ecs[i],
						meanMinus,
						caseStudyNr};
				
				System.out.println((i+1) + " of " + N +  ": ECS = " + ecs[i]);
				startWELLEREN_Training(args);
			}
		} else { // Training is started on cluster
		/*
		 * =======================================================================
		 */
			startWELLEREN_Training(args);
		}
	}
	
	/**
	 * Expects at least eight arguments; fewer throw ArrayIndexOutOfBoundsException. Start and stop
	 * are both inclusive.
	 */
	public static void startWELLEREN_Training(String[] args) throws Exception {
		
		int numberOfTransitionClasses = 1;
		String[] stateAlphabet = {"-", "=", "+"};
		int numberOfStates = stateAlphabet.length;
		int[] numberOfMixtureComponentsPerState = {1, 1, 1};
		
		String dataPath;
		String outputPath;
		
		// parseBoolean yields false for anything other than "true" (case ignored), so a mistyped
		// flag silently selects the local paths.
		boolean cluster = Boolean.parseBoolean(args[0]);
		
		if (cluster) { // cluster
			dataPath = "/data/cluster/group/analyst/dataSets/CGH_Analysis/PermutedData/";
			outputPath = "/data/cluster/group/analyst/ArrayCGHCaseStudies_CompleteClustering/";
		} else { // local
			dataPath = "/home/analyst/CaseStudies/ExampleCaseStudy/RawData/";
			outputPath = "/home/analyst/CaseStudies/Arabidopsis_ACGH_CaseStudy/ArrayCGHCaseStudies_CompleteClustering/";
		}

		String dataSetNumber= args[1]; // i.e. 6486702
		String dataSetName = dataSetNumber + "_unavg_segMNT.txt";
		
		int orderOfHiddenMarkovChain = Integer.parseInt(args[2]);
		int startNumber = Integer.parseInt(args[3]);
		int stopNumber = Integer.parseInt(args[4]);
		String logEquivalenceClassScores = args[5];
		
		CGHDataLoader loader = new CGHDataLoader(dataPath + dataSetName);
		
		double shapeIG = loader.getShapeOfInvertedGamma();
		double scaleIG = loader.getScaleOfInvertedGamma();
		
		double meanMinusState = Double.parseDouble(args[6]);
		
		double[] minMean = {meanMinusState, 0, 1.5};
		double[] maxMean = {meanMinusState, 0, 1.5};
		// This is the square root of the inverted gamma mode scale/(shape+1), used as a fixed
		// standard deviation for all three states.
		double sd = Math.pow(scaleIG / (shapeIG + 1), 0.5);
		double[] minSd = {sd, sd, sd};
		double[] maxSd = {sd, sd, sd};
	
		/*
		 * Set prior for emission functions:
		 * mean[-] = meanMinusState, kappa = 1, alpha[-] = 1.
		 * mean[=] =  0.0, kappa = 1, alpha[=] = 1.
		 * mean[+] =  1.5, kappa = 5000, alpha[+] = 1.
		 */
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(numberOfStates, new int[] {1, 1, 1});
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, meanMinusState, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 1.5, 5000.0, shapeIG, scaleIG);
		
		/*
		 * : ess = |Sigma|^(N+1) + 1
		 */
		 String caseStudyNumber = args[7];
		 // For order 2 this is 3^3 + 1 = 28. The same value sizes the random start and transition
		 // draws as well as the prior.
		 double ess = Math.pow(numberOfStates, orderOfHiddenMarkovChain + 1) + 1;
		 double logScore = Double.parseDouble(logEquivalenceClassScores);
		
		// Each iteration draws a fresh random initialisation; the local settings (start = stop =
		// 1) run it once.
		for (int i = startNumber; i <= stopNumber; i++) {

			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			System.out.println("Start\n" + sdf.format(now) + "\n");
			
			/*
			 * Get an initial start distribution & transition matrix
			 */
			
			double[] initialStartDist = WELLEREN_WelteLix.getInitialStartDistribution(numberOfStates, ess);
			// Wrapped in a one-element array, one matrix per transition class. For order 2 the
			// matrix has 3 + 9 = 12 rows, with Dirichlet parameters 28/9 ≈ 3.11 and 28/27 ≈ 1.04
			// per level.
			double[][][] initialTC = {WELLEREN_WelteLix.getInitialTransitionMatrix(numberOfStates, orderOfHiddenMarkovChain, ess)};
			
			/*
			 * Create welleren
			 */
			
			ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel (numberOfTransitionClasses, orderOfHiddenMarkovChain, stateAlphabet, numberOfMixtureComponentsPerState, minMean, maxMean, minSd, maxSd);
			
			// The first model is built only to obtain emission parameters from the fixed mean and
			// sd bounds. It is then replaced by one built with the random start distribution and
			// transitions.
			EmissionParameterContainer initialEmissions = hmm.getEmissionFunctions();
			
			hmm = new ContinuousParsimoniousHiddenMarkovModel(orderOfHiddenMarkovChain, stateAlphabet, initialStartDist, initialTC, initialEmissions);
			
			System.out.println(hmm.toString());
			
			// The prior must be set on the rebuilt model, because the second constructor returns a
			// new object without it.
			hmm.setPrior(ess, logScore, emissionPrior);
			
			/*
			 * Start complete clustering training
			 */
			hmm.parsimoniousMapTraining_CompleteClustering(loader.getProfiles(), 1e-9, true);
			System.out.println(hmm.toString());
			now = new Date();
			System.out.println("End\n" + sdf.format(now) + "\n");
		}
	}
}
