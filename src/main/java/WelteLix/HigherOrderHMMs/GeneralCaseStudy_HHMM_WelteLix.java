/*
 * Trains a series of three-state continuous HMMs of a chosen chain order on one data set and saves
 * each trained model to a numbered file. The arguments select the data and output roots, the data
 * set, the order, the range of run indices, the fixed mean for state '-' and a case-study label.
 * Each run builds a model only to take its emission parameters, then rebuilds it with start and
 * transition tables from WELLEREN_WelteLix, sets the priors, trains it and saves it under the
 * HHMM<order>_Init_<i>.txt name that GeneralCaseStudy_HMM_HHMM_Analyzer reads.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GeneralCaseStudy_HHMM_WelteLix {


	
	public static void main(String[] args) throws Exception{
	
		
	int numberOfTransitionClasses = 1;
	String[] stateAlphabet = {"-", "=", "+"};
	int numberOfStates= stateAlphabet.length;
	int[] numberOfMixtureComponentsPerState = {1,1,1};
	String dataPath;
	String outputPath;
	
	boolean cluster = Boolean.parseBoolean(args[0]);
	if ( cluster ) {			
		dataPath = "/data/pdw-16/agpdw/jdoe/dataSets/CGH_Analysis/PermutedData/";
		outputPath = "/data/pdw-16/agpdw/jdoe/ArrayCGHCaseStudies/";
	}else{
		dataPath = "/home/jdoe/CaseStudies/ExampleCaseStudy/RawData/";
		outputPath = "/home/jdoe/CaseStudies/Arabidopsis_ACGH_CaseStudy/HiddenMarkovModels/CaseStudy2/";
	}
		
	String dataSetNumber = args[1];
	String dataSetName = args[1]+"_unavg_segMNT.txt";
	
	int orderOfHiddenMarkovChain = Integer.parseInt(args[2]);
	int startNumber = Integer.parseInt(args[3]);
	int stopNumber = Integer.parseInt(args[4]);
	
	CGHDataLoader loader = new CGHDataLoader(dataPath+dataSetName);
	
	double shapeIG = loader.getShapeOfInvertedGamma();
	double scaleIG = loader.getScaleOfInvertedGamma();
	
	
	double meanMinusState = Double.parseDouble(args[5]);
	// Lower and upper bounds are equal for every state, so each mean range collapses to one value:
	// the argument for '-', 0 for '=' and 1.5 for '+'.
	double[] minMean = {meanMinusState, 0, 1.5};
	double[] maxMean = {meanMinusState, 0, 1.5};
	// This is the square root of scale/(shape+1), the mode of an inverted gamma. For example,
	// shape 3 and scale 4 give sd 1, which all three states then share.
	double sd = Math.pow(scaleIG/(shapeIG+1), 1.0/2.0);
	double[] minSd = {sd,sd,sd};
	double[] maxSd = {sd,sd,sd};
	
	
	
	
	
	
	
	ContinuousEmissionPriorContainer emissionPrior = 
		new ContinuousEmissionPriorContainer(3, new int[]{1,1,1});
	emissionPrior.setPriorForMixtureComponent(0, 0, 1, meanMinusState, 1, shapeIG, scaleIG);
	emissionPrior.setPriorForMixtureComponent(1, 0, 1, 0, 1, shapeIG, scaleIG);
	// State '+' gets mean 1.5 and 5000 in the position where the other two states get 1.
	emissionPrior.setPriorForMixtureComponent(2, 0, 1, 1.5, 5000, shapeIG, scaleIG);
	
	// <---- Just for the file name saving
	String caseStudyNumber = args[6];
	
	// One more than the number of state histories of length order+1. For example, three states at
	// order 2 give 27+1 = 28.
	double ess = Math.pow(numberOfStates, orderOfHiddenMarkovChain+1)+1;

	for (int i=startNumber; i<=stopNumber; i++){
		
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		System.out.println("Start\n"+sdf.format(now)+"\n");
		
		
		// set up the configuration for the corresponding HMM
		double[] initialStartDist = 
			WELLEREN_WelteLix.getInitialStartDistribution(numberOfStates, ess);
		double[][][] initialTC = {
				WELLEREN_WelteLix.getInitialTransitionMatrix(numberOfStates, orderOfHiddenMarkovChain, ess)};
		
		
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(
				numberOfTransitionClasses,
				orderOfHiddenMarkovChain,
				stateAlphabet,
				numberOfMixtureComponentsPerState,
				minMean,
				maxMean,
				minSd,
				maxSd);
		// Only the emission parameters of this first model are kept. The model is rebuilt below
		// around them with the start and transition tables.
		EmissionParameterContainer initialEmissions =
			hmm.getEmissionFunctions();
	
		hmm = new ContinuousHiddenMarkovModel(
				orderOfHiddenMarkovChain,
				stateAlphabet,
				initialStartDist,
				initialTC,				
				initialEmissions);
		
		System.out.println(hmm.toString());
	
		hmm.setPrior(ess, emissionPrior);
		hmm.mapTraining(loader.getProfiles(), 1E-9, true);
		System.out.println(hmm.toString());
		hmm.saveToFile(outputPath+"CaseStudy"+caseStudyNumber+"/DS_"+dataSetNumber+"/HHMM/"+"HHMM"+orderOfHiddenMarkovChain+"/HHMM"+orderOfHiddenMarkovChain+"_Init_"+i+".txt");
		
		now = new Date();
		System.out.println("End\n"+sdf.format(now)+"\n");
			
	}
	
	}
	
	
	
	
}//class
