/*
 * Trains a three-state continuous parsimonious hidden Markov model on one CGH data set with plain
 * MAP training, once per initialisation number, for a single log equivalence-class score given on
 * the command line. main reads eight arguments, pins the emission means and shared standard
 * deviation, builds a prior and saves each trained model. getInitialStartDistribution and
 * getInitialTransitionMatrix build Dirichlet-based start and transition parameters scaled by an
 * equivalent sample size.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;
import de.alvitro.utils.random.DirichletMRG;
import de.alvitro.utils.random.DirichletMRGParams;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GeneralCaseStudy_WELLEREN_WelteLix {

	/**
	 * Arguments: cluster flag, data set number, chain order, first and last initialisation number
	 * (inclusive), log score kept as text for the file name, mean of the "-" state, case study
	 * number.
	 */
	public static void main(String[] args) throws Exception {
		int numberOfTransitionClasses = 1;
		String[] stateAlphabet = {"-","=","+"};
		int numberOfStates = stateAlphabet.length;
		int[] numberOfMixtureComponentsPerState = {1,1,1};
		
		boolean cluster;
		String dataPath, outputPath;
		cluster = Boolean.parseBoolean(args[0]);
		
		if (cluster)
		{
			dataPath    = "/data/pdw-16/agpdw/jdoe/dataSets/CGH_Analysis/PermutedData/";
			outputPath  = "/data/pdw-16/agpdw/jdoe/ArrayCGHCaseStudies/";
		}
		else
		{
			dataPath    = "/home/jdoe/CaseStudies/ExampleCaseStudy/RawData/";
			outputPath  = "/home/jdoe/CaseStudies/Arabidopsis_ACGH_CaseStudy/HiddenMarkovModels/CaseStudy2/";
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
		// Equal min and max bounds fix the means at the args[6] value, 0 and 1.5.
		double[] minMean = {meanMinusState,0,1.5}; 
		double[] maxMean = {meanMinusState,0,1.5};
		// The mode of an inverse gamma is scale/(shape+1); its square root gives one standard
		// deviation for all states.
		double sd = Math.pow(scaleIG/(shapeIG+1),0.5);
		double[] minSd = {sd,sd,sd};
		double[] maxSd = {sd,sd,sd};
		
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] {1, 1, 1});
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, meanMinusState, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0.0, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 1.5, 5000, shapeIG, scaleIG);
		String caseStudyNumber = args[7];
		
		// For order 1 this is 3^2+1 = 10.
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
			// Used only to obtain emission parameters; the model is rebuilt with the start
			// distribution and transition matrix below.
			EmissionParameterContainer initialEmissions = hmm.getEmissionFunctions();
			
			// Creating the initial WELLEREN
			hmm = new ContinuousParsimoniousHiddenMarkovModel(orderOfHiddenMarkovChain, stateAlphabet, initialStartDist, initialTC, initialEmissions);		
			System.out.println(hmm.toString());	
						
			hmm.setPrior(ess, logScore, emissionPrior);
			
			// MAP training
			hmm.parsimoniousMapTraining(loader.getProfiles(), 1e-9, true);
					
			System.out.println(hmm.toString());
							
			// Writes to outputPath + "CaseStudy<n>/DS_<set>/WELLEREN/WELLEREN<order>/..."; runs
			// with the same score and initialisation number go to the same file.
			hmm.saveToFile(outputPath+"CaseStudy"+caseStudyNumber+"/DS_"+dataSetNumber+"/WELLEREN/WELLEREN"+orderOfHiddenMarkovChain+"/WELLEREN"+orderOfHiddenMarkovChain+"_EcLs_"+logEquivalenceClassScores+"_Init_"+i+".txt");			
			
			now = new Date();
			System.out.println("End\n"+sdf.format(now)+"\n");			
		}	
	}	
	
	/**
	 * Stacks one block of rows per context length from 1 to the order, and block i has
	 * numberOfStates^(i+1) rows. With 3 states and order 2 that gives 3+9 = 12 rows, while order 0
	 * gives an empty matrix.
	 */
	public static double[][] getInitialTransitionMatrix(int numberOfStates, int orderOfHiddenMarkovChain, double ess)
	{
		int numberOfRows = 0;
		for (int i = 0; i < orderOfHiddenMarkovChain; i++)
			numberOfRows += Math.pow(numberOfStates, i+1);
		
		double[][] transitionMatrix = new double[numberOfRows][numberOfStates];
		int rowOffset = 0;
		for (int i = 0; i < orderOfHiddenMarkovChain; i++)
		{
			// Concentration falls as the context grows: with ess 28 and 3 states, block 0 uses
			// 28/9 ≈ 3.11 and block 1 uses 28/27 ≈ 1.04.
			double alpha = ess/Math.pow(numberOfStates, i+2);
			DirichletMRGParams dirichletParameters  = new DirichletMRGParams(alpha, numberOfStates);
			DirichletMRG dirichlet = new DirichletMRG();
		
			int Rows = (int)Math.pow(numberOfStates, i+1);
			for (int r = 0; r < Rows; r++)
			{
				// rowOffset places block i after all shorter-context blocks. Each row is replaced
				// by the array that generate returns, so the preallocated rows are never used.
				transitionMatrix[r+rowOffset] = dirichlet.generate(numberOfStates,dirichletParameters);
			}
			rowOffset += Rows;
		}
		
		return transitionMatrix;
	}
	public static double[] getInitialStartDistribution(int numberOfStates, double ess)
	{
		// ess split evenly over the states: 28/3 ≈ 9.33 for order 2.
		double alpha = ess/numberOfStates;		
		DirichletMRGParams dirichletParameters  = new DirichletMRGParams(alpha, numberOfStates);
		DirichletMRG dirichlet = new DirichletMRG();
		return dirichlet.generate(numberOfStates,dirichletParameters);		
	}
}
