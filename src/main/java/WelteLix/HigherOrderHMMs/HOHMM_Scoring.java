/*
 * Scores a previously trained hidden Markov model against one CGH data set and its permutations.
 * The first argument decides whether the model file is read as parsimonious or standard. Viterbi
 * paths of the real profiles give loss and gain scores plus two segment tables, and ten permuted
 * copies give null-hypothesis scores. These files feed the p-value step, the significant-segment
 * GFF and finally a per-tile 0/1 file, with every step working under the same output directory and
 * model-name stem.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHAnnotator;
import WelteLix.CGHDataLoader;
import WelteLix.PValueCalculator;
import WelteLix.SignificantAnnotationProfile;

import MelnoVan.MelnoVan_2;

import PelvoBex.PelvoBex_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.HiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

public class HOHMM_Scoring {

	public static void main(String[] _args) throws Exception {

		String dataPath;
		String outputPath;

		dataPath = "/data/cluster/group/user/dataSets/CGH_Analysis/PermutedData/";
		outputPath = "/data/cluster/group/user/HOHMM_Scoring/";
						
		// Arguments: index 0 chooses the parsimonious model class, 1 is the model file name under
		// Analysis/HMM, and 2 is the data set number.
		boolean WELLEREN = Boolean.parseBoolean(_args[0]);

		String HMMFile = _args[1];
		
		String dataSetNumber = _args[2];
		
		String dataSetName = dataSetNumber+"_unavg_segMNT.txt";
		
		boolean output = true;
		
		// Keeps the text before the first ".txt", so "Model.txt" becomes "Model", while a name
		// without ".txt" is kept whole; the p-value, GFF and annotation steps locate their files
		// by this stem.
		String HMMFileWithoutExtension = HMMFile.split("\\.txt")[0];
		
		int numberOfPermutations = 10;
		
		float scoreValueLevel = 0.001f;

		CGHDataLoader loader = new CGHDataLoader(dataPath+dataSetName);

		Sample_2 trainingData = loader.getProfiles();
		
		HiddenMarkovModel hmm;
		
		if (!WELLEREN)
			hmm = new ContinuousHiddenMarkovModel(outputPath+"Analysis/HMM/"+HMMFile);
		else
			hmm = new ContinuousParsimoniousHiddenMarkovModel(outputPath+"Analysis/HMM/"+HMMFile);
			
		StateSequence[] viterbiPaths = hmm.viterbi(trainingData);

		if (output) {

			System.out.println("\n");
			System.out.println("-------------------------");		
			System.out.println("--- Evaluate Data Set ---");
			System.out.println("-------------------------");
			System.out.println("Write '-' scores:                 '"+outputPath+"Analysis/Score/OrgScores/Loss_"+HMMFile+"'");
			System.out.println("Write '+' scores:                 '"+outputPath+"Analysis/Score/OrgScores/Gain_"+HMMFile+"'");

		}
		
		// The real-data scores pass false as the last argument, as the first permutation does
		// below.
		CGHAnnotator.NullHypothesisBasedOnViterbiSegments(trainingData, viterbiPaths, new String[] {outputPath+"Analysis/Score/OrgScores/Loss_"+HMMFile, outputPath+"Analysis/Score/OrgScores/Gain_"+HMMFile}, false);

		if (output) System.out.println("Write '-' and '+' table:          '"+outputPath+"Analysis/Score/Segments/Seg_"+HMMFile+"'");

		// Both segment tables reuse the same Viterbi paths together with the probe locations, so
		// every output describes one decoding of the real profiles.
		CGHAnnotator.ViterbiSegmentsTable(trainingData, loader.getProbeLocations(), viterbiPaths, 1, outputPath+"Analysis/Score/Segments/Seg_"+HMMFile);

		if (output) System.out.println("Write extended '-' and '+' table: '"+outputPath+"Analysis/Score/Segments/Seg_Extended_"+HMMFile+"'");

		CGHAnnotator.ExtendedViterbiSegmentsTable(trainingData, loader.getProbeLocations(), viterbiPaths, outputPath+"Analysis/Score/Segments/Seg_Extended_"+HMMFile);

		if (output) {
			
			System.out.println("\n");
			System.out.println("-------------------------");
			System.out.println("-------- Scoring --------");
			System.out.println("-------------------------");
			System.out.println("Write '-' scores for permutations:           '"+outputPath+"Analysis/Score/H0/Score_H0_Loss_"+HMMFile+"'");
			System.out.println("Write '+' scores for permutations:           '"+outputPath+"Analysis/Score/H0/Score_H0_Gain_"+HMMFile+"'");
			
		}

		// Each pass draws a fresh permutation from the loader and decodes it with the same model;
		// every pass writes to the same two H0 files, the first passing false as the last argument
		// and the rest passing true.
		for (int i = 0; i < numberOfPermutations; i++) {

			if (output) System.out.println("Permutation "+(i+1));

			Sample_2 data = loader.getPermutedProfiles();

			if (i == 0)
				CGHAnnotator.NullHypothesisBasedOnViterbiSegments(data, hmm.viterbi(data), new String[] {outputPath+"Analysis/Score/H0/Score_H0_Loss_"+HMMFile, outputPath+"Analysis/Score/H0/Score_H0_Gain_"+HMMFile}, false);

			else
				CGHAnnotator.NullHypothesisBasedOnViterbiSegments(data, hmm.viterbi(data), new String[] {outputPath+"Analysis/Score/H0/Score_H0_Loss_"+HMMFile, outputPath+"Analysis/Score/H0/Score_H0_Gain_"+HMMFile}, true);

		}

		if (output) {

			System.out.println("Write list of significant '-' segments:      '"+outputPath+"Analysis/Score/PValueLists/LossSeg_"+HMMFile+"'");
			System.out.println("Write list of significant '+' segments:      '"+outputPath+"Analysis/Score/PValueLists/GainSeg_"+HMMFile+"'");

		}

		// Kept only for its constructor call; the reference is never read again.
		@SuppressWarnings("unused")
		PValueCalculator pCalc = new PValueCalculator(outputPath+"Analysis/Score/", HMMFileWithoutExtension, scoreValueLevel);

		if (output) System.out.println("Write significant Viterbi segments GFF file: '"+outputPath+"Analysis/Score/ViterbiAnnotation/SigSeg_"+HMMFile+"'");

		PelvoBex_2.SignalMapSignificantViterbiSegmentsTable(outputPath+"Analysis/Score/PValueLists/", HMMFileWithoutExtension, outputPath+"Analysis/Score/ViterbiAnnotation/");

		if (output) System.out.println("Write significant tiles to file: '"+outputPath+"Analysis/Score/SignificantTiles/VibAn_"+HMMFile+"'");

		SignificantAnnotationProfile sigProfile = CGHAnnotator.SignificantAnnotationLoader(outputPath+"Analysis/Score/", HMMFileWithoutExtension);
		
		StringBuffer sigAnno = new StringBuffer(1000);
		
		int N = sigProfile.numberOfTiles();
		
		for (int i = 0; i < N; i++) {
			
			if (sigProfile.getAnnoOfTile(i) == 1)
				sigAnno.append("0\n");
			else
				sigAnno.append("1\n");
			
		}
		
		MelnoVan_2.writeStringToFile(outputPath+"Analysis/Score/SignificantTiles/VibAn_"+HMMFile, sigAnno.toString());
		
	}

}
