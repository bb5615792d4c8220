/*
 * Sets up the Score folder tree, saves a sticky first-order three-state HMM and decodes the
 * synthetic profiles with it. Observed segment scores from the Viterbi paths are written alongside
 * scores from 10 permuted data sets. PValueCalculator turns both into p-value lists, from which
 * the significant-segment table and the per-tile significant annotation are built. The calls must
 * run in this order because each step reads the files the earlier ones wrote.
 */
package WelteLix.HigherOrderHMMs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import PelvoBex.PelvoBex_2;
import WelteLix.CGHAnnotator;
import WelteLix.CGHDataLoader;
import WelteLix.CGHTables;
import WelteLix.PValueCalculator;
import WelteLix.SignificantAnnotationProfile;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * In the steps of HOHMM_Scoring: the Viterbi segments of a stored HMM are scored
 * against 10 permutations of the profiles; the p-value lists keep only segments with p <= 0.001,
 * which are the planted blocks, and the significant-tile list marks exactly their probes.
 */
public class HOHMM_ScoringTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void permutationNullKeepsOnlySignificantPlantedSegments() throws Exception {
		int probes = 300;
		File table = CGHTables.write(folder.newFile("6486702_unavg_segMNT.txt"), 7, probes, 11, false);
		String score = folder.getRoot() + "/Analysis/Score/";
		// Every output folder is created up front, because the steps below write into them by
		// path.
		for (String dir : new String[] { "OrgScores", "H0", "Segments", "PValueLists", "ViterbiAnnotation", "SignificantTiles" }) {
			new File(score + dir).mkdirs();
		}
		EmissionParameterContainer emissions = new EmissionParameterContainer(3);
		emissions.setEmissionFunction(0, -2.5, 0.3);
		emissions.setEmissionFunction(1, 0, 0.3);
		emissions.setEmissionFunction(2, 1.5, 0.3);
		File model = new File(folder.getRoot(), "HMM1.txt");
		// A self-transition probability of 0.98 favours long segments. Emission means -2.5, 0 and
		// 1.5 with sd 0.3 separate loss, normal and gain probes.
		new ContinuousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, new double[] { 0.2, 0.75, 0.05 },
				new double[][][] { { { 0.98, 0.01, 0.01 }, { 0.01, 0.98, 0.01 }, { 0.01, 0.01, 0.98 } } }, emissions).saveToFile(model.getPath());

		String HMMFile = "HMM1.txt", name = "HMM1";
		CGHDataLoader loader = new CGHDataLoader(table.getPath());
		Sample_2 trainingData = loader.getProfiles();
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(model.getPath());
		StateSequence[] viterbiPaths = hmm.viterbi(trainingData);
		// Writes the loss and gain scores of the observed segments; the final false matches the
		// flag of the first permutation below.
		CGHAnnotator.NullHypothesisBasedOnViterbiSegments(trainingData, viterbiPaths,
				new String[] { score + "OrgScores/Loss_" + HMMFile, score + "OrgScores/Gain_" + HMMFile }, false);
		CGHAnnotator.ViterbiSegmentsTable(trainingData, loader.getProbeLocations(), viterbiPaths, 1, score + "Segments/Seg_" + HMMFile);
		CGHAnnotator.ExtendedViterbiSegmentsTable(trainingData, loader.getProbeLocations(), viterbiPaths, score + "Segments/Seg_Extended_" + HMMFile);
		// The flag is false only for the first permutation and true for the other nine, all of
		// which write to the same two H0 files.
		for (int i = 0; i < 10; i++) {
			Sample_2 data = loader.getPermutedProfiles();
			CGHAnnotator.NullHypothesisBasedOnViterbiSegments(data, hmm.viterbi(data),
					new String[] { score + "H0/Score_H0_Loss_" + HMMFile, score + "H0/Score_H0_Gain_" + HMMFile }, i > 0);
		}
		// The constructor does the work: it reads OrgScores and H0 under score and writes lists of
		// the segments with p at most 0.001.
		new PValueCalculator(score, name, 0.001f);
		PelvoBex_2.SignalMapSignificantViterbiSegmentsTable(score + "PValueLists/", name, score + "ViterbiAnnotation/");
		SignificantAnnotationProfile sigProfile = CGHAnnotator.SignificantAnnotationLoader(score, name);

		for (String kind : new String[] { "Loss", "Gain" }) {
			List<String> rows = Files.readAllLines(new File(score + "PValueLists/" + kind + "Seg_" + HMMFile).toPath());
			assertEquals("Chr\tStart\tEnd\tProbes\tMean\tState\tPvalue", rows.get(0));
			// Each list has a header plus 7 segments, one planted block per chromosome.
			assertEquals(kind, 8, rows.size());
			for (String row : rows.subList(1, rows.size())) {
				String[] cols = row.split("\t");
				assertTrue(row, Double.parseDouble(cols[6]) <= 0.001);
				// The loss block starts at probe probes/3 = 100 and the gain block at 2*probes/3 =
				// 200.
				int start = kind.equals("Loss") ? probes / 3 : 2 * probes / 3;
				assertEquals(row, String.valueOf(CGHTables.position(start)), cols[1]);
			}
		}
		// The table has 14 lines, as many as the 7 loss and 7 gain rows in the p-value lists.
		assertEquals(14, Files.readAllLines(new File(score + "ViterbiAnnotation/SigSeg_" + HMMFile).toPath()).size());
		assertEquals(7 * probes, sigProfile.numberOfTiles());
		for (int t = 0; t < 7 * probes; t++) {
			// Tiles run chromosome by chromosome, so t % probes is the probe within its
			// chromosome; t = 400 gives probe 100, the first loss probe.
			int i = t % probes;
			// The expected call is 0 for loss, 2 for gain and 1 otherwise.
			int expected = CGHTables.isLoss(i, probes) ? 0 : CGHTables.isGain(i, probes) ? 2 : 1;
			assertEquals("tile " + t, expected, sigProfile.getAnnoOfTile(t));
		}
	}
}
