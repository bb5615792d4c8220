/*
 * Loads a stored second-order continuous hidden Markov model for one fixed data set and decodes
 * the loaded profiles both by Viterbi and by state posterior paths. Each result is written,
 * together with the probe locations, as a GFF annotation table, and the run ends with System.exit
 * right after the second write.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHAnnotator;
import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HOHMM_WelteLix {

	public static void main(String[] _args) throws Exception {
		
		double[] minMean = {-3,-0.25, 1};
		double[] maxMean = {-2,0.25, 2};
		double[] minSd = {0.5,0.5,0.25};
		double[] maxSd = {1,1,0.25};
		
		int numberOfTransitionClasses = 1;
		
		String[] stateAlphabet = {"-", "=", "+"};
		
		int[] numberOfMixtureComponentsPerState = {1,1,1};
		
		String dataPath;
		
		dataPath = "/home/user/CaseStudies/ExampleCaseStudy/RawData/";
		
		// Prints a start timestamp in day.month.year hour:minute:second form.
		Date now = new Date();
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		
		System.out.println("Start\n"+sdf.format(now)+"\n");
		
		boolean WELLEREN = false;
		
		String dataSetNumber = "6486702";
		String dataSetName = dataSetNumber+"_unavg_segMNT.txt";
		
		int orderOfHiddenMarkovChain = 2;
		
		int startNumber = 2;
		int stopNumber = 2;
		
		CGHDataLoader loader = new CGHDataLoader(dataPath+dataSetName);

		@SuppressWarnings("unused")
		double shapeIG = loader.getShapeOfInvertedGamma();
		@SuppressWarnings("unused")
		double scaleIG = loader.getScaleOfInvertedGamma();
		
		// The model and output names are built from the chain order and data set number, here
		// HHMM2_6486702_Init2.txt, with _VibAn.gff and _StaPos.gff for the two tables and
		// HHMM_Init2_2_6486702 as their last argument.
		ContinuousHiddenMarkovModel hmmT = new ContinuousHiddenMarkovModel("/home/user/HHMM"+orderOfHiddenMarkovChain+"_"+dataSetNumber+"_Init2.txt");
		
		CGHAnnotator.SignalMapViterbiAnnotationTable(loader.getProfiles(), loader.getProbeLocations(), hmmT.viterbi(loader.getProfiles()), "/home/user/HHMM"+orderOfHiddenMarkovChain+"_"+dataSetNumber+"_Init2_VibAn.gff", 
				"HHMM_Init2_"+orderOfHiddenMarkovChain+"_"+dataSetNumber);

		CGHAnnotator.SignalMapStatePosteriorPathAnnotationTable(loader.getProfiles(), loader.getProbeLocations(), hmmT.statePosteriorPaths(loader.getProfiles()), "/home/user/HHMM"+orderOfHiddenMarkovChain+"_"+dataSetNumber+"_Init2_StaPos.gff", 
				"HHMM_Init2_"+orderOfHiddenMarkovChain+"_"+dataSetNumber);
		
		System.exit(0);
		
		now = new Date();
		
		System.out.println("End\n"+sdf.format(now)+"\n");
		
	}
	
}
