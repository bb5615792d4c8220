/*
 * Repeatedly trains a three-state continuous parsimonious hidden Markov model on one CGH profile
 * data set with MAP training and complete clustering, once for each log equivalence-class score.
 * main either sweeps a fixed list of scores, rebuilding an eight-entry argument array for each
 * one, or passes its own arguments straight to startWELLEREN_Training. For each initialisation
 * number, that method gets a start distribution and transition matrix from WELLEREN_WelteLix and
 * pins the emission means and standard deviation. It then sets the prior, trains, and saves the
 * model under a path built from the arguments.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix {

	
	public static void main(String[] args) throws Exception {
		// While this flag is false, the command-line arguments are overwritten and the local sweep
		// runs; when it is true they are passed through unchanged.
		boolean startOnCluster = false;
		if (!startOnCluster)
		{
			String cluster ="false";
			String dataSetNumber  = "6486702";
			String orderOfWELLEREN   = "2";
			String startNr        = "1";
			String stopNr         = "10";
			String meanMinus      = "-3";
			String caseStudyNr    = "1";
			
			// Scores to sweep, from 10 down to -30000. Each one becomes args[5] and so also
			// appears in the saved file name: "-300" yields "..._EcLs_-300_Init_1.txt".
			String[] ecs = {"10","0","-10","-20","-30","-40","-50","-60","-70","-80","-90","-100","-200","-300","-400","-500","-600","-700","-800","-900","-1000","-2000","-3000","-4000","-5000","-6000","-7000","-8000","-9000","-10000","-11000","-12000","-13000","-14000","-15000","-16000","-17000","-18000","-19000","-20000","-21000","-22000","-23000","-30000"};
		
			int N = ecs.length;
			for (int i=0; i<N; i++)
			{
				// Order startWELLEREN_Training expects: cluster flag, data set number, chain
				// order, first and last initialisation number, score, mean of the "-" state, case
				// study number.
				args = new String[]{cluster,dataSetNumber,orderOfWELLEREN,startNr,stopNr,ecs[i],meanMinus,caseStudyNr};
				System.out.println((i+1) + " of "+ N + ": ECS = "+ecs[i]);
				startWELLEREN_Training(args);
			}
			
			
		}
		else
		{
			startWELLEREN_Training(args);
		}
	}

	/**
	 * Trains and saves one model per initialisation number from args[3] to args[4] inclusive, and
	 * none if start exceeds stop. A missing entry throws ArrayIndexOutOfBoundsException and a
	 * malformed number throws NumberFormatException, in both cases before any training starts.
	 */
	public static void startWELLEREN_Training(String[] args) throws Exception {
		int numberOfTransitionClasses = 1;
		String[] stateAlphabet = {"-","=","+"};
		int numberOfStates = stateAlphabet.length;
		int[] numberOfMixtureComponentsPerState = {1,1,1};
		
		boolean cluster;
		String dataPath, outputPath;
		// Boolean.parseBoolean returns true only for "true" in any letter case, so any other text
		// selects the local paths.
		cluster = Boolean.parseBoolean(args[0]);
		
		if (cluster)
		{
			dataPath    = "/data/pdw-16/agpdw/jdoe/dataSets/CGH_Analysis/PermutedData/";
			outputPath  = "/data/pdw-16/agpdw/jdoe/ArrayCGHCaseStudies_CompleteClustering/";
		}
		else
		{
			dataPath    = "/home/jdoe/CaseStudies/ExampleCaseStudy/RawData/";
			outputPath  = "/home/jdoe/CaseStudies/Arabidopsis_ACGH_CaseStudy/ArrayCGHCaseStudies_CompleteClustering/";
		}
		
		String dataSetNumber     = args[1];
		String dataSetName       = args[1]+"_unavg_segMNT.txt";
		int orderOfHiddenMarkovChain = Integer.parseInt(args[2]);
		int startNumber=Integer.parseInt(args[3]);
		int stopNumber =Integer.parseInt(args[4]);
		String logEquivalenceClassScores = args[5];
		
		CGHDataLoader loader = new CGHDataLoader(dataPath+dataSetName);
		double shapeIG = loader.getShapeOfInvertedGamma();
		double scaleIG = loader.getScaleOfInvertedGamma();
		
		double meanMinusState = Double.parseDouble(args[6]);
		// Min and max are equal for every state, leaving no range, so the means sit at the args[6]
		// value, 0 and 1.5.
		double[] minMean = {meanMinusState,0,1.5}; 
		double[] maxMean = {meanMinusState,0,1.5};
		// Square root of scaleIG/(shapeIG+1), the mode of an inverse gamma with these parameters,
		// shared by all three states; shape 2 and scale 0.3 give sqrt(0.1) ≈ 0.316.
		double sd = Math.pow(scaleIG/(shapeIG+1),0.5);
		double[] minSd = {sd,sd,sd};
		double[] maxSd = {sd,sd,sd};
		
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] {1, 1, 1});
		// The second numeric value in each call equals that state's fixed mean above.
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, meanMinusState, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0.0, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 1.5, 5000, shapeIG, scaleIG);
		String caseStudyNumber = args[7];
		
		// 3^(order+1)+1, so order 2 gives 28; it feeds both the initial distributions and
		// setPrior.
		double ess = Math.pow(3,orderOfHiddenMarkovChain+1)+1;
	
		double logScore = Double.parseDouble(logEquivalenceClassScores);
		
		for (int i = startNumber; i<=stopNumber; i++)
		{
			// Initializing the start distribution:
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			System.out.println("Start\n"+sdf.format(now)+"\n");
			
			
			double[] initialStartDist = WELLEREN_WelteLix.getInitialStartDistribution(numberOfStates, ess);			
			double[][][] initialTC    = {WELLEREN_WelteLix.getInitialTransitionMatrix(numberOfStates,orderOfHiddenMarkovChain, ess)};
						
			// Initial emission parameters from the given mean and sd bounds
			ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(numberOfTransitionClasses,orderOfHiddenMarkovChain, stateAlphabet, numberOfMixtureComponentsPerState, minMean, maxMean, minSd, maxSd);
			// This first model only supplies emission parameters and is replaced two lines below.
			EmissionParameterContainer initialEmissions = hmm.getEmissionFunctions();
			
			// Creating the initial WELLEREN
			hmm = new ContinuousParsimoniousHiddenMarkovModel(orderOfHiddenMarkovChain, stateAlphabet, initialStartDist, initialTC, initialEmissions);		
			System.out.println(hmm.toString());	
						
			// The prior goes on the replacing model before training, because MAP training uses it.
			hmm.setPrior(ess, logScore, emissionPrior);
			
			// MAP training with complete clustering
			hmm.parsimoniousMapTraining_CompleteClustering(loader.getProfiles(), 1e-9, true);
					
			System.out.println(hmm.toString());
							
			hmm.saveToFile(outputPath+"CaseStudy"+caseStudyNumber+"/DS_"+dataSetNumber+"/WELLEREN/WELLEREN"+orderOfHiddenMarkovChain+"/WELLEREN"+orderOfHiddenMarkovChain+"_EcLs_"+logEquivalenceClassScores+"_Init_"+i+".txt");			
			
			now = new Date();
			System.out.println("End\n"+sdf.format(now)+"\n");			
		}	
	}

		
}
