package MidaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;

/**
 * As ModelEvaluator.main runs it (fixed paths): the methylation posteriors of a
 * three-state model and a tileHMM score list are ranked against the bisulphite truth of
 * ValidationDataMapper (cutoffs 0.01 and 0.9); each ROC has a point per tile and ends at (1,1), the
 * posteriors find all planted methylated tiles before a false positive, and the tileHMM list,
 * which ranks unmethylated tiles first, starts with a false positive.
 */
public class ModelEvaluatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rocOfPosteriorsAndOtherScoresEndsAtOneOne() throws Exception {
		int[][] states = MeDIPFiles.states(new int[] { 0, 5, 12, 2 }, new int[] { 3, 0, 6, 2 });
		GFF_Loader experimentLoader = new GFF_Loader(MeDIPFiles.gff(folder.newFile("MeDIP_wt.gff"), states, 9).getPath());
		Sample_2 profiles = experimentLoader.getProfiles();
		int T = MeDIPFiles.CHR * MeDIPFiles.PROBES;

		File valFile = folder.newFile("Lister_MappedTo_NimbleGen_Validation.txt");
		File tileHMM = folder.newFile("MeDIP_wt_tileHMM_sp-methylated.txt");
		PrintWriter truth = new PrintWriter(valFile);
		PrintWriter other = new PrintWriter(tileHMM);
		for (int c = 0; c < MeDIPFiles.CHR; c++) {
			for (int i = 0; i < MeDIPFiles.PROBES; i++) {
				// methylated tiles have a fraction of 1, one unmethylated tile a fraction of 0.5
				String fraction = states[c][i] == 2 ? "1.0" : c == 1 && i == 3 ? "0.5" : "0.0";
				truth.println("Chr" + (c + 1) + "_" + MeDIPFiles.start(i) + "\t4\t2\t" + fraction + "\t2.0");
				other.println("Chr" + (c + 1) + "_" + MeDIPFiles.start(i) + "\t" + (states[c][i] == 2 ? 0.8 : i % 2 == 0 ? 0.1 : 0.85));
			}
		}
		truth.close();
		other.close();

		double[] percentageMethylated = { 0.01, 0.9 };
		boolean[][] validationTruth = new boolean[2][];
		for (int c = 0; c < 2; c++) {
			validationTruth[c] = ModelEvaluator.getBooleanList(ModelEvaluator.getTruth(valFile.getPath(), percentageMethylated[c]));
			assertEquals(T, validationTruth[c].length);
		}
		double[] statePosteriorMethylated = ModelEvaluator.getScoreList(MeDIPFiles.threeStateHMM().gamma(profiles));
		double[] scores = ModelEvaluator.loadScoresOfOtherMethod(tileHMM.getPath());

		for (double[] score : new double[][] { statePosteriorMethylated, scores }) {
			for (int c = 0; c < 2; c++) {
				ModelEvaluator.Tile[] tiles = new ModelEvaluator.Tile[T];
				for (int t = 0; t < T; t++) {
					tiles[t] = new ModelEvaluator.Tile(score[t], validationTruth[c][t], 0.0);
				}
				Arrays.sort(tiles);
				ModelEvaluator.PerformMeasure perf = new ModelEvaluator.PerformMeasure(tiles);
				String[] roc = perf.getROC_Basics().toString().split("\n");
				assertEquals(T + 1, roc.length);
				assertEquals("1.0\t1.0", roc[T]);
				assertEquals(T + 1, perf.getMCC_Basics(tiles).toString().split("\n").length);
				if (score == statePosteriorMethylated && c == 1) {
					assertTrue(Arrays.asList(roc).contains("1.0\t0.0"));
				} else if (score == scores) {
					// the tileHMM list ranks unmethylated tiles (score 0.85) above the methylated ones;
					// with cutoff 0.01 the tile of fraction 0.5 is methylated too
					assertEquals("0.0\t" + (1.0 / (T - (c == 0 ? 14 : 13))), roc[1]);
				}
			}
		}
	}
}
