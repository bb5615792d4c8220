package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;
import de.alvitro.utils.random.DirichletMRG;
import de.alvitro.utils.random.DirichletMRGParams;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Starts a training.
 */
public class WELLEREN_WelteLix {

	public static void main(String[] args) throws Exception {
		
		int numberOfTransitionClasses = 1;
		String[] stateAlphabet = {"-", "=", "+"};
		int numberOfStates = stateAlphabet.length;
		int[] numberOfMixtureComponentsPerState = {1, 1, 1};
		
		String dataPath;
		String outputPath;
		
		boolean cluster = Boolean.parseBoolean(args[0]);
		
		if (cluster) { // cluster
			dataPath = "/data/cluster/group/analyst/dataSets/CGH_Analysis/PermutedData/";
			outputPath = "/data/cluster/group/analyst/HOHMM_CGH_Studies/";
		} else { // local
			dataPath = "/home/analyst/CaseStudies/ExampleCaseStudy/RawData/";
			outputPath = "/home/analyst/CaseStudies/Arabidopsis_ACGH_CaseStudy/HiddenMarkovModels/CaseStudy2/";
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
		
		double[] minMean = {-2.5, 0, 1.5};
		double[] maxMean = {-2.5, 0, 1.5};
		double sd = Math.pow(scaleIG / (shapeIG + 1), 0.5);
		double[] minSd = {sd, sd, sd};
		double[] maxSd = {sd, sd, sd};
	
		/*
		 * Set prior for emission functions:
		 * mean[-] = -2.5, kappa = 1, alpha[-] = 1.
		 * mean[=] =  0.0, kappa = 1, alpha[=] = 1.
		 * mean[+] =  1.5, kappa = 1000, alpha[+] = 1.
		 */
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(numberOfStates, new int[] {1, 1, 1});
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, -2.5, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 1.5, 1000.0, shapeIG, scaleIG);
		
		/*
		 * Set equivalent sample size such as every state is visited once in the first order equivalence classes.
		 * : ess = |Sigma|^(N+1) + 1
		 */
		 double ess = Math.pow(numberOfStates, orderOfHiddenMarkovChain + 1) + 1;
		 double logScore = Double.parseDouble(logEquivalenceClassScores);
		
		for (int i = startNumber; i <= stopNumber; i++) {

			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			System.out.println("Start\n" + sdf.format(now) + "\n");
			
			/*
			 * Get an initial start distribution & transition matrix
			 */
			
			double[] initialStartDist = getInitialStartDistribution(numberOfStates, ess);
			double[][][] initialTC = {getInitialTransitionMatrix(numberOfStates, orderOfHiddenMarkovChain, ess)};
			
			/*
			 * Create welleren
			 */
			
			ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel (numberOfTransitionClasses, orderOfHiddenMarkovChain, stateAlphabet, numberOfMixtureComponentsPerState, minMean, maxMean, minSd, maxSd);
			
			EmissionParameterContainer initialEmissions = hmm.getEmissionFunctions();
			
			hmm = new ContinuousParsimoniousHiddenMarkovModel(orderOfHiddenMarkovChain, stateAlphabet, initialStartDist, initialTC, initialEmissions);
			
			System.out.println(hmm.toString());
			
			hmm.setPrior(ess, logScore, emissionPrior);
			
			/*
			 * Start training and save fitted model to file
			 */
			hmm.parsimoniousMapTraining(loader.getProfiles(), 1e-9, true);
			System.out.println(hmm.toString());
			hmm.saveToFile(outputPath + "WELLEREN/DS_" + dataSetNumber + "/WELLEREN" + orderOfHiddenMarkovChain + "_EcLs_" + logEquivalenceClassScores + "_Init_" + i + ".txt");
			now = new Date();
			System.out.println("End\n" + sdf.format(now) + "\n");
		}
	}
	
	/**
	 * Returns an initial transition matrix.
	 * @param numberOfStates the number of states |Sigma|
	 * @param orderOfHiddenMarkovChain the order of the model
	 * @param ess the equivalent sample size (sum of pseudocounts) associated with the transition matrix
	 * @return a stochastic matrix
	 */
	
	public static double[][] getInitialTransitionMatrix(int numberOfStates, int orderOfHiddenMarkovChain, double ess) {
		
		int numberOfRows = 0;
		
		for (int i = 0; i < orderOfHiddenMarkovChain; i++) {
			numberOfRows += Math.pow(numberOfStates, i + 1);
		}
		
		double[][] transitionMatrix = new double[numberOfRows][numberOfStates];
		
		/*
		 * For each row
		 */
		int rowOffset = 0;
		
		for (int i = 0; i < orderOfHiddenMarkovChain; i++) {
			
			double alpha = ess / Math.pow(numberOfStates, i + 2);
			DirichletMRGParams dirichletParameters = new DirichletMRGParams(alpha, numberOfStates);
			DirichletMRG dirichlet = new DirichletMRG();
			
			int Rows = (int) Math.pow(numberOfStates, i + 1);
			
			for (int r = 0; r < Rows; r++) {
				
				transitionMatrix[r + rowOffset] = dirichlet.generate(numberOfStates, dirichletParameters);
			}
			
			rowOffset += Rows;
		}
		
		return transitionMatrix;
	}
	
	
	/**
	 * Returns an initial distribution over the states
	 * @param numberOfStates the number of states |Sigma|
	 * @param ess the equivalent sample size (sum of pseudocounts) associated with the start distribution
	 * @return a distribution sampled from a Dirichlet distribution
	 */
	
	 public static double[] getInitialStartDistribution(int numberOfStates, double ess) {
		 
		 double alpha = ess / numberOfStates;
		 DirichletMRGParams dirichletParameters = new DirichletMRGParams(alpha, numberOfStates);
		 DirichletMRG dirichlet = new DirichletMRG();
		 
		 return dirichlet.generate(numberOfStates, dirichletParameters);
	}
}
