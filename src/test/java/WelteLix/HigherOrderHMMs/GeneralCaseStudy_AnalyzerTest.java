package WelteLix.HigherOrderHMMs;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.CGHDataLoader;
import WelteLix.CGHTables;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * In the steps of GeneralCaseStudy_Analyzer: the state-posterior and Viterbi
 * deletion calls of a reference and a test HHMM on chromosomes 1-5 are scored against
 * resequencing coverage at cutoffs 0, 25 and 50; on planted losses the calls are exact, and with
 * the test model equal to the reference every TPR/FPR/PRE difference is 0.
 */
public class GeneralCaseStudy_AnalyzerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void identicalModelsGiveZeroDifferences() throws Exception {
		int probes = 150;
		CGHDataLoader loader = new CGHDataLoader(CGHTables.write(folder.newFile("6486702_unavg_segMNT.txt"), 7, probes, 37, false).getPath());
		Sample_2 profiles = loader.getProfiles();
		String reseqFile = CGHTables.writeCoverage(folder.newFile("C24_vs_Col_Tiles_chip1_covered_by_Reference.txt"), probes).getPath();

		String[] states = { "-", "=", "+" };
		double ess = 28;
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, 2, states, new int[] { 1, 1, 1 }, new double[] { -2.5, 0, 1.5 },
				new double[] { -2.5, 0, 1.5 }, new double[] { .3, .3, .3 }, new double[] { .3, .3, .3 });
		hmm = new ContinuousHiddenMarkovModel(2, states, WELLEREN_WelteLix.getInitialStartDistribution(3, ess),
				new double[][][] { WELLEREN_WelteLix.getInitialTransitionMatrix(3, 2, ess) }, hmm.getEmissionFunctions());
		File model = new File(folder.getRoot(), "HHMM2_Init_1.txt");
		hmm.saveToFile(model.getPath());

		double[] coverage = { 0, 25, 50 };
		int C = coverage.length, T = 5 * probes;
		boolean[][] truth = new boolean[C][];
		for (int c = 0; c < C; c++) {
			truth[c] = GeneralCaseStudy_Analyzer.getBooleanList(WELLEREN_Analyzer.getResequencingTruth(reseqFile, coverage[c]));
			assertEquals(T, truth[c].length);
		}
		double[][] ref = measures(new ContinuousHiddenMarkovModel(model.getPath()), profiles, truth);
		double[][] test = measures(new ContinuousHiddenMarkovModel(model.getPath()), profiles, truth);
		for (int k = 0; k < ref.length; k++) {
			for (int c = 0; c < C; c++) {
				assertEquals(0.0, test[k][c] - ref[k][c], 0.0);
			}
		}
		for (int c = 0; c < C; c++) {
			// rows: TPR, FPR, PRE for state posterior, then for Viterbi
			assertEquals(1.0, ref[0][c], 0.0);
			assertEquals(0.0, ref[1][c], 0.0);
			assertEquals(1.0, ref[2][c], 0.0);
			assertEquals(1.0, ref[3][c], 0.0);
			assertEquals(0.0, ref[4][c], 0.0);
		}
	}

	private static double[][] measures(ContinuousHiddenMarkovModel hmm, Sample_2 profiles, boolean[][] truth) throws Exception {
		StateSequence[] statePosteriorPaths = hmm.statePosteriorPaths(profiles);
		StateSequence[] viterbiPaths = hmm.viterbi(profiles);
		boolean[] predictedStatePosterior = GeneralCaseStudy_Analyzer.getBooleanList(WELLEREN_Analyzer.getPathTruth(statePosteriorPaths));
		boolean[] predictedViterbi = GeneralCaseStudy_Analyzer.getBooleanList(WELLEREN_Analyzer.getPathTruth(viterbiPaths));
		int C = truth.length, T = predictedViterbi.length;
		double[][] res = new double[6][C];
		for (int c = 0; c < C; c++) {
			GeneralCaseStudy_Analyzer.Tile[] sp = new GeneralCaseStudy_Analyzer.Tile[T], vi = new GeneralCaseStudy_Analyzer.Tile[T];
			for (int t = 0; t < T; t++) {
				sp[t] = new GeneralCaseStudy_Analyzer.Tile(0, truth[c][t], 0, predictedStatePosterior[t]);
				vi[t] = new GeneralCaseStudy_Analyzer.Tile(0, truth[c][t], 0, predictedViterbi[t]);
			}
			GeneralCaseStudy_Analyzer.PointPerformMeasure p = new GeneralCaseStudy_Analyzer.PointPerformMeasure(sp);
			GeneralCaseStudy_Analyzer.PointPerformMeasure v = new GeneralCaseStudy_Analyzer.PointPerformMeasure(vi);
			res[0][c] = p.getTPR(); res[1][c] = p.getFPR(); res[2][c] = p.getPrecision();
			res[3][c] = v.getTPR(); res[4][c] = v.getFPR(); res[5][c] = v.getPrecision();
		}
		return res;
	}
}
