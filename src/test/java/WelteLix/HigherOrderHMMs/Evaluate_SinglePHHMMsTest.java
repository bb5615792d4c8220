/*
 * Generates a synthetic aCGH table and a matching resequencing-coverage file, builds a
 * second-order parsimonious HMM, saves and reloads it, and ranks tiles by the reloaded model's
 * posterior. For each coverage cutoff, per-tile truth flags are paired with the posterior scores
 * in Tile objects, sorted, and passed to PerformMeasure, which derives TPR, FPR and precision rank
 * by rank. The second test builds an already ordered tile list by hand to check the fixed-FPR rule
 * in both analyzer classes.
 */
package WelteLix.HigherOrderHMMs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.CGHDataLoader;
import WelteLix.CGHTables;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * In the steps of Evaluate_SinglePHHMMs: the probes of chromosomes 1-5 are
 * ranked by the '-' state posterior of a stored parsimonious HMM and compared with resequencing
 * coverage at cutoffs 25 and 60; the planted losses rank first (TPR 1 at FPR 0.01) and the ROC
 * ends at (1, 1).
 */
public class Evaluate_SinglePHHMMsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void posteriorRankingRecoversResequencedDeletions() throws Exception {
		// This is the number of probes per chromosome; scoring covers chromosomes 1-5, which gives
		// T = 5 * probes below.
		int probes = 150;
		CGHDataLoader loader = new CGHDataLoader(CGHTables.write(folder.newFile("6486702_unavg_segMNT.txt"), 7, probes, 31, false).getPath());
		Sample_2 profiles = loader.getProfiles();
		String reseqFile = CGHTables.writeCoverage(folder.newFile("C24_vs_Col_Tiles_chip1_covered_by_Zeller.txt"), probes).getPath();

		String[] states = { "-", "=", "+" };
		double ess = 28;
		// This model only supplies emission functions (means -2.5, 0 and 1.5 with sd 0.3 for '-',
		// '=' and '+'); the next statement rebuilds it with start and transition parameters.
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(1, 2, states, new int[] { 1, 1, 1 },
				new double[] { -2.5, 0, 1.5 }, new double[] { -2.5, 0, 1.5 }, new double[] { .3, .3, .3 }, new double[] { .3, .3, .3 });
		// ess = 28 equals 3^(2+1) + 1, the value the other tests derive for three states at order
		// 2.
		hmm = new ContinuousParsimoniousHiddenMarkovModel(2, states, WELLEREN_WelteLix.getInitialStartDistribution(3, ess),
				new double[][][] { WELLEREN_WelteLix.getInitialTransitionMatrix(3, 2, ess) }, hmm.getEmissionFunctions());
		// The model goes through a file, so the ranking uses a model reloaded from disk rather
		// than the object in memory.
		File model = new File(folder.getRoot(), "WELLEREN2_EcLs_-20_Init_2.txt");
		hmm.saveToFile(model.getPath());
		ContinuousParsimoniousHiddenMarkovModel refHMM = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());

		double[] coverage = { 25, 60 };
		// There is one posterior score per probe, flattened over the profiles, and its length must
		// match each truth list built below.
		double[] refScore = WELLEREN_AnalyzerExtended.getDoubleList(refHMM.gamma(profiles));
		int T = 5 * probes;
		assertEquals(T, refScore.length);
		for (int c = 0; c < coverage.length; c++) {
			// Truth depends on the cutoff, so the tiles are rebuilt and sorted again for each
			// cutoff.
			boolean[] truth = WELLEREN_AnalyzerExtended.getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth(reseqFile, coverage[c]));
			WELLEREN_AnalyzerExtended.Tile[] tiles = new WELLEREN_AnalyzerExtended.Tile[T];
			for (int t = 0; t < T; t++) {
				tiles[t] = new WELLEREN_AnalyzerExtended.Tile(refScore[t], truth[t], 0, false);
			}
			// Sorting puts the tiles in descending score order, and PerformMeasure walks them rank
			// by rank; the expected rates in ResequencingMeasuresTest show this order.
			Arrays.sort(tiles);
			WELLEREN_AnalyzerExtended.PerformMeasure perform = new WELLEREN_AnalyzerExtended.PerformMeasure(tiles);
			// TPR 1 at FPR 0.01 means every deleted tile ranks above all but 1% of the undeleted
			// ones.
			assertEquals(1.0, perform.getTPR_for_Fixed_FPR(0.01), 1E-12);
			String[] roc = perform.getROC_Basics().toString().split("\n");
			assertEquals("TPR\tFPR", roc[0]);
			// The ROC has a header plus one TPR/FPR line per rank, T + 1 lines in all. After the
			// last rank every tile is called, so that line reads 1.0 and 1.0.
			assertEquals(T + 1, roc.length);
			assertEquals("1.0\t1.0", roc[roc.length - 1]);
			String[] prc = perform.getPR_Basics().toString().split("\n");
			assertEquals("PRE\tTPR", prc[0]);
		}
	}

	@Test
	public void topRankedUndeletedTileGivesZeroTPRAtSmallerFPR() {
		// 100 ranked tiles, the first one not deleted (FPR 1/90 > 0.005), then the 10 deletions
		WELLEREN_AnalyzerExtended.Tile[] tiles = new WELLEREN_AnalyzerExtended.Tile[100];
		WELLEREN_AnalyzerExtended_CompleteClustering.Tile[] ccTiles = new WELLEREN_AnalyzerExtended_CompleteClustering.Tile[100];
		// Scores fall from 1.0 by 0.01 per rank, so the arrays are already in descending order and
		// need no sort.
		for (int t = 0; t < 100; t++) {
			tiles[t] = new WELLEREN_AnalyzerExtended.Tile(1 - t / 100.0, t >= 1 && t <= 10, 0, false);
			ccTiles[t] = new WELLEREN_AnalyzerExtended_CompleteClustering.Tile(1 - t / 100.0, t >= 1 && t <= 10, 0, false);
		}
		WELLEREN_AnalyzerExtended.PerformMeasure perform = new WELLEREN_AnalyzerExtended.PerformMeasure(tiles);
		WELLEREN_AnalyzerExtended_CompleteClustering.PerformMeasure ccPerform = new WELLEREN_AnalyzerExtended_CompleteClustering.PerformMeasure(ccTiles);
		// At FPR 0.005 no rank qualifies, because the very first rank already gives FPR 1/90,
		// about 0.011, so TPR stays 0. At 0.05, rank 10 gives FPR 1/90 with all 10 deletions
		// found, so TPR is 1.
		assertEquals(0.0, perform.getTPR_for_Fixed_FPR(0.005), 0.0);
		assertEquals(1.0, perform.getTPR_for_Fixed_FPR(0.05), 0.0);
		// The CompleteClustering analyzer's Tile and PerformMeasure must apply the same rule.
		assertEquals(0.0, ccPerform.getTPR_for_Fixed_FPR(0.005), 0.0);
		assertEquals(1.0, ccPerform.getTPR_for_Fixed_FPR(0.05), 0.0);
	}
}
