/*
 * Runs the comparison end to end on generated data: a sixty-probe table over five profiles,
 * resequencing coverage truth at two cutoffs, and a file of another method's calls. A three-state
 * HMM is saved and reloaded, and its loss posteriors and decoded deletions are paired with truth
 * and log-ratio in Tile objects. Point measures and the measures along the sorted ranking are then
 * checked for both methods.
 */
package BravoRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.CGHDataLoader;
import WelteLix.CGHTables;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * In the steps of HMM_Comperator.main (fixed paths): a stored parsimonious HMM
 * decodes an aCGH table; its loss calls and those of another method are scored against the
 * resequencing coverage at cutoffs 25 and 60 (TPR/FPR/PRE), and along the ranking by the loss
 * posterior TPR and FPR never fall. Coverage_vs_LogRatio's truth has a value per log-ratio.
 */
public class HMM_ComperatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void lossCallsAgainstResequencingCoverage() throws Exception {
		int probes = 60;
		CGHDataLoader loader = new CGHDataLoader(CGHTables.write(folder.newFile("6486702_unavg_segMNT.txt"), 7, probes, 5, false).getPath());
		double[] logRatio = HMM_Comperator.getLogRatioList(loader.getProfiles());
		int T = logRatio.length;
		// T = 5 × 60 = 300 log-ratios, one per probe of every profile.
		assertEquals(5 * probes, T);
		String reseqFile = CGHTables.writeCoverage(folder.newFile("C24_vs_Col_Tiles_chip1_covered_by_Reference.txt"), probes).getPath();
		double[] coverage = { 25, 60 };
		boolean[][] solidTruth = new boolean[2][];
		for (int c = 0; c < 2; c++) {
			solidTruth[c] = HMM_Comperator.getBooleanList(HMM_Comperator.getSOLiDTruth(reseqFile, coverage[c]));
		}
		assertEquals(T, solidTruth[0].length);

		// another method calls every lost probe but also the first probe of each chromosome
		File other = folder.newFile("Anno_segMNT_6486702.txt");
		PrintWriter w = new PrintWriter(other);
		for (int t = 0; t < T; t++) {
			// One value per probe: -1 for lost probes and for the first probe of each block of
			// sixty, otherwise 1 for every seventh index and 0 for the rest; e.g. t = 60 gives -1,
			// and t = 7 gives 1 if not lost.
			w.println(CGHTables.isLoss(t % probes, probes) || t % probes == 0 ? -1 : t % 7 == 0 ? 1 : 0);
		}
		w.close();
		boolean[] otherDeletions = HMM_Comperator.getDeletionOfOtherMethods(other.getPath());

		EmissionParameterContainer emission = new EmissionParameterContainer(3);
		double[] means = { -2.5, 0, 1.5 };
		for (int s = 0; s < 3; s++) {
			emission.setEmissionFunction(s, means[s], 0.3);
		}
		double[][][] a = new double[1][3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Each row keeps its state with 0.94 and moves to each other state with 0.03,
				// summing to 1.
				a[0][i][j] = i == j ? 0.94 : 0.03;
			}
		}
		File model = new File(folder.getRoot(), "WELLEREN1_EcLs_0_Init_1.txt");
		// Saved and read back so that decoding uses the model as loaded from file.
		new ContinuousParsimoniousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, new double[] { 0.1, 0.8, 0.1 }, a, emission).saveToFile(model.getPath());
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());

		double[] statePostMinus = HMM_Comperator.getDoubleList(hmm.gamma(loader.getProfiles()));
		boolean[] predictedDeletion = HMM_Comperator.getBooleanList(HMM_Comperator.getPathTruth(hmm.statePosteriorPaths(loader.getProfiles())));
		for (int c = 0; c < 2; c++) {
			HMM_Comperator.Tile[] tiles = new HMM_Comperator.Tile[T];
			HMM_Comperator.Tile[] otherTiles = new HMM_Comperator.Tile[T];
			for (int t = 0; t < T; t++) {
				tiles[t] = new HMM_Comperator.Tile(statePostMinus[t], solidTruth[c][t], logRatio[t], predictedDeletion[t]);
				otherTiles[t] = new HMM_Comperator.Tile(statePostMinus[t], solidTruth[c][t], logRatio[t], otherDeletions[t]);
			}
			// Sorted so that index t in PerformMeasure follows the ranking.
			Arrays.sort(tiles);
			HMM_Comperator.PointPerformMeasure point = new HMM_Comperator.PointPerformMeasure(tiles);
			assertEquals(1.0, point.getTPR(), 0.0);
			assertEquals(0.0, point.getFPR(), 0.0);
			assertEquals(1.0, point.getPrecision(), 0.0);
			HMM_Comperator.PointPerformMeasure otherPoint = new HMM_Comperator.PointPerformMeasure(otherTiles);
			assertEquals(1.0, otherPoint.getTPR(), 0.0);
			// The other method finds all 40 losses and adds five first probes as false calls: FPR
			// 5/260 and precision 40/45, about 0.889; its +1 calls do not count as deletions.
			assertEquals(5.0 / (T - 40), otherPoint.getFPR(), 1e-12);
			assertEquals(40.0 / 45, otherPoint.getPrecision(), 1e-12);

			HMM_Comperator.PerformMeasure perform = new HMM_Comperator.PerformMeasure(tiles);
			for (int t = 1; t < T; t++) {
				assertTrue(perform.getTPR(t) >= perform.getTPR(t - 1));
				assertTrue(perform.getFPR(t) >= perform.getFPR(t - 1));
			}
			// The top 40 ranks hold exactly the lost probes, so TPR reaches 1 there while FPR is
			// still 0.
			assertEquals(1.0, perform.getTPR(39), 0.0);
			assertEquals(0.0, perform.getFPR(39), 0.0);
			assertEquals(1.0, perform.getFPR(T - 1), 0.0);
		}
	}
}
