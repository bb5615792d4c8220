/*
 * Runs a Viterbi-based permutation analysis over four fixed data sets with one stored model. Each
 * data set is handled in turn. Its original profiles are decoded; plain and extended segment
 * tables and the original loss and gain sums are written. Sums from 100 permuted samples go to H0
 * files. Then the score directory goes to PValueCalculator with a 0.01 threshold, and a
 * significant-segment annotation is built from the PValueLists directory.
 */
package WelteLix.SNeumannCaseStudy;

import WelteLix.CGHAnnotator;
import WelteLix.CGHExperimentsLoader;
import WelteLix.PValueCalculator;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

public class SNeumannWelteLixTwo {
	public static void main(String[] args) throws Exception {	
		// Only the cluster flag is read from the arguments; permutation count and threshold are
		// fixed below.
		boolean cluster = Boolean.parseBoolean(args[0]);

		String dataPath = "";
		String outputPath = "";
		
		if(cluster){
			dataPath = "/data/cluster-16/group/analyst/dataSets/StudyA_Analysis2/";
			outputPath = "/data/cluster-16/group/analyst/StudyACaseStudy2/Analysis/";
		}
		else{
			dataPath = "/home/analyst/dataSets/StudyA2/";
			outputPath = "/home/analyst/CaseStudies/StudyACaseStudy2/Analysis/";
		}
		
		String[] dataSetNames = {"ColBay.txt", "ColHigh100.txt", "ColLow100.txt", "ColSha.txt"};
		// Prefixes each name with the input root so the loader receives full paths; the bound 4
		// matches the array length.
		for (int i = 0; i < 4; i++) {
			dataSetNames[i] = dataPath + dataSetNames[i];
		}
		
		CGHExperimentsLoader loader = new CGHExperimentsLoader(dataSetNames, 5);
		int numberOfPermutations = 100;
		float pValueThreshold = 0.01f;
		
		
		String HMMFile = outputPath + "HMM/HMM_CompleteData.txt";
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(HMMFile);
		
		// The bare names are restored because the array now holds full paths; they name the
		// per-data-set output files, and their order matches the loader index k.
		dataSetNames = new String[] { "ColBay.txt", "ColHigh100.txt", "ColLow100.txt", "ColSha.txt" };
		
		//do Viterbi on original dataset
		int N = dataSetNames.length;
		for (int k = 0; k < N; k++) {
			Sample_2 orgData = loader.getProfiles(k);
			StateSequence[] viterbiPaths = hmm.viterbi(orgData);
			
			CGHAnnotator.ViterbiSegmentsTableBufferedWriting(orgData, loader.getProbeLocations(k), viterbiPaths, 0, 
					outputPath + "Score/Segments/Seg_" + dataSetNames[k]);
			CGHAnnotator.ExtendedViterbiSegmentsTableBufferedWriting(orgData, loader.getProbeLocations(k), viterbiPaths, 
					outputPath + "Score/Segments/Seg_Extended_" + dataSetNames[k]);
			CGHAnnotator.NullHypothesisBasedOnViterbiSegmentsBufferedWriting(orgData, viterbiPaths, 
					new String[] { outputPath + "Score/OrgScores/Loss_" + dataSetNames[k],
					outputPath + "Score/OrgScores/Gain_" + dataSetNames[k] }, false);	
			
			// The first permutation truncates the H0 files so reruns do not mix with earlier
			// results; the remaining 99 append.
			boolean firstIteration = true;
			for (int i = 0; i < numberOfPermutations; i++) {
				Sample_2 permData = loader.getPermutedProfiles(k);
				StateSequence[] viterbiPathsForPermuted = hmm.viterbi(permData);
				if(firstIteration){
					CGHAnnotator.NullHypothesisBasedOnViterbiSegmentsBufferedWriting(permData, viterbiPathsForPermuted, 
							new String[] { outputPath + "Score/H0/Score_H0_Loss_" + dataSetNames[k],
							outputPath + "Score/H0/Score_H0_Gain_" + dataSetNames[k] }, false);	
					firstIteration = false;
				}
				else{
					CGHAnnotator.NullHypothesisBasedOnViterbiSegmentsBufferedWriting(permData, viterbiPathsForPermuted, 
							new String[] { outputPath + "Score/H0/Score_H0_Loss_" + dataSetNames[k],
							outputPath + "Score/H0/Score_H0_Gain_" + dataSetNames[k] }, true);
				}
			}

			// split takes a regular expression, so the dot matches any character; for these names
			// the first piece is the base name, e.g. ColHigh100.
			String dataSetNumber = dataSetNames[k].split(".txt")[0];
			new PValueCalculator(outputPath + "Score/", dataSetNumber, pValueThreshold);
			CGHAnnotator.SignalMapSignificantViterbiSegmentsTableBufferedWriting(outputPath + "Score/PValueLists/", 
					dataSetNumber, outputPath + "Score/ViterbiAnnotation/");
		}
	}
	
	/**
	 * Diagonal entries are 1 - scale / proportion of the state, and each row's remainder is split
	 * evenly over the other two states.
	 */
	private static double[][][] getInitialTransitionMatrix(double proportionOfLoss, double proportionOfGain, double scale ){
		double[][] res = new double[3][3];
		res[0][0] = 1 - scale/proportionOfLoss;
		res[0][1] = (1-res[0][0])/2;
		res[0][2] = (1-res[0][0])/2;
		res[1][1] = 1 - scale/(1-proportionOfLoss-proportionOfGain);
		res[1][0] = (1-res[1][1])/2;
		res[1][2] = (1-res[1][1])/2;
		res[2][2] = 1 - scale/proportionOfGain;
		res[2][0] = (1-res[2][2])/2;
		res[2][1] = (1-res[2][2])/2;
		return new double[][][]{res};
	}
}
