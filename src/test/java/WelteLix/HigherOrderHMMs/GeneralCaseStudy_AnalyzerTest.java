/*
 * Decodes synthetic chromosomes with a reference HHMM and a test HHMM loaded from one saved file,
 * then compares their point measures at each coverage cutoff. The helper measures turns each
 * model's state-posterior and Viterbi paths into per-tile deletion predictions and pairs them with
 * the truth flags. It then reads TPR, FPR and precision from PointPerformMeasure. The second test
 * runs WELLEREN_Analyzer itself in a child JVM on a fixed folder tree and reads the difference
 * files it writes.
 */
package WelteLix.HigherOrderHMMs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Assume;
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
		// This gives coverage per probe for the same synthetic layout, which is read below at
		// three cutoffs.
		String reseqFile = CGHTables.writeCoverage(folder.newFile("C24_vs_Col_Tiles_chip1_covered_by_Reference.txt"), probes).getPath();

		String[] states = { "-", "=", "+" };
		double ess = 28;
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, 2, states, new int[] { 1, 1, 1 }, new double[] { -2.5, 0, 1.5 },
				new double[] { -2.5, 0, 1.5 }, new double[] { .3, .3, .3 }, new double[] { .3, .3, .3 });
		// Rebuilds the order-2 model with start and transition parameters from WELLEREN_WelteLix
		// and ess 28 (3^3 + 1), keeping the first model's emissions.
		hmm = new ContinuousHiddenMarkovModel(2, states, WELLEREN_WelteLix.getInitialStartDistribution(3, ess),
				new double[][][] { WELLEREN_WelteLix.getInitialTransitionMatrix(3, 2, ess) }, hmm.getEmissionFunctions());
		File model = new File(folder.getRoot(), "HHMM2_Init_1.txt");
		hmm.saveToFile(model.getPath());

		double[] coverage = { 0, 25, 50 };
		int C = coverage.length, T = 5 * probes;
		boolean[][] truth = new boolean[C][];
		for (int c = 0; c < C; c++) {
			// Truth has one flag per probe of chromosomes 1-5, 5 * 150 = 750 in all. The measures
			// helper indexes truth with the prediction index, so the lengths must match.
			truth[c] = GeneralCaseStudy_Analyzer.getBooleanList(WELLEREN_Analyzer.getResequencingTruth(reseqFile, coverage[c]));
			assertEquals(T, truth[c].length);
		}
		// Reference and test are two separate loads of one file, so the parameters are the same
		// and any difference can only come from loading or decoding.
		double[][] ref = measures(new ContinuousHiddenMarkovModel(model.getPath()), profiles, truth);
		double[][] test = measures(new ContinuousHiddenMarkovModel(model.getPath()), profiles, truth);
		for (int k = 0; k < ref.length; k++) {
			for (int c = 0; c < C; c++) {
				// Tolerance 0.0 means identical inputs must give bit-identical measures.
				assertEquals(0.0, test[k][c] - ref[k][c], 0.0);
			}
		}
		// On the planted losses, both decodings call exactly the deleted tiles at every cutoff:
		// TPR and precision are 1, and FPR is 0.
		for (int c = 0; c < C; c++) {
			// rows: TPR, FPR, PRE for state posterior, then for Viterbi
			assertEquals(1.0, ref[0][c], 0.0);
			assertEquals(0.0, ref[1][c], 0.0);
			assertEquals(1.0, ref[2][c], 0.0);
			assertEquals(1.0, ref[3][c], 0.0);
			assertEquals(0.0, ref[4][c], 0.0);
		}
	}

	/**
	 * WELLEREN_Analyzer with the same HHMM as reference and test writes all-zero differences. It
	 * reads and writes fixed folders under /home/jdoe, so it runs in its own JVM only where that
	 * folder can be made, and the folder is removed afterwards.
	 */
	@Test
	public void wellerenAnalyzerWritesZeroDifferencesForIdenticalModels() throws Exception {
		File top = new File("/home/jdoe");
		// The test runs only where the top folder does not yet exist and its parent is writable.
		// It therefore creates and deletes a tree it owns, and is skipped elsewhere.
		Assume.assumeTrue(!top.exists() && top.getParentFile().canWrite());
		try {
			File data = new File(top, "CaseStudies/ExampleCaseStudy/RawData/6486702_unavg_segMNT.txt");
			File out = new File(top, "CaseStudies/Arabidopsis_ACGH_CaseStudy/HiddenMarkovModels/CaseStudy2");
			// The raw-data, validation, model and comparison folders are created first; the
			// analyzer run below reads from and writes into them.
			data.getParentFile().mkdirs();
			new File(out, "Validation").mkdirs();
			new File(out, "HHMM/DS_6486702").mkdirs();
			new File(out, "ModelComparison").mkdirs();
			CGHTables.write(data, 7, 150, 37, false);
			CGHTables.writeCoverage(new File(out, "Validation/C24_vs_Col_Tiles_chip1_covered_by_Doe.txt"), 150);
			// The same HHMM2 file serves as both the reference and the test model, which is why it
			// is named twice in the arguments below.
			ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, 2, new String[] { "-", "=", "+" }, new int[] { 1, 1, 1 },
					new double[] { -2.5, 0, 1.5 }, new double[] { -2.5, 0, 1.5 }, new double[] { .3, .3, .3 }, new double[] { .3, .3, .3 });
			hmm.saveToFile(new File(out, "HHMM/DS_6486702/HHMM2_Init_1.txt").getPath());

			// The child JVM reuses this JVM's java executable and classpath; the arguments name
			// the data sets and the two models.
			List<String> cmd = Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
					WELLEREN_Analyzer.class.getName(), "false", "6486702", "6486702", "HHMM2", "HHMM2");
			// Output is discarded and only the exit code is checked; waitFor blocks until the run
			// ends.
			assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
			for (String kind : new String[] { "StatePosterior", "Viterbi" }) {
				List<String> lines = Files.readAllLines(new File(out, "ModelComparison/HHMM2_vs_HHMM2_trainedOn_6486702_validatedOn_6486702_" + kind + ".txt").toPath());
				assertEquals(String.join("\t", Collections.nCopies(9, "0.0")), lines.get(1));
			}
		} finally {
			// Reverse path order deletes children before their parent folders, which File.delete
			// needs because it cannot remove a folder that still has entries.
			Files.walk(top.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/**
	 * Returns a 6 x C array: rows 0-2 hold TPR, FPR and precision of the state-posterior calls,
	 * rows 3-5 hold those of the Viterbi calls, and there is one column per coverage cutoff.
	 */
	private static double[][] measures(ContinuousHiddenMarkovModel hmm, Sample_2 profiles, boolean[][] truth) throws Exception {
		StateSequence[] statePosteriorPaths = hmm.statePosteriorPaths(profiles);
		StateSequence[] viterbiPaths = hmm.viterbi(profiles);
		// getPathTruth flattens each decoding into one predicted-deletion flag per tile.
		boolean[] predictedStatePosterior = GeneralCaseStudy_Analyzer.getBooleanList(WELLEREN_Analyzer.getPathTruth(statePosteriorPaths));
		boolean[] predictedViterbi = GeneralCaseStudy_Analyzer.getBooleanList(WELLEREN_Analyzer.getPathTruth(viterbiPaths));
		int C = truth.length, T = predictedViterbi.length;
		double[][] res = new double[6][C];
		for (int c = 0; c < C; c++) {
			GeneralCaseStudy_Analyzer.Tile[] sp = new GeneralCaseStudy_Analyzer.Tile[T], vi = new GeneralCaseStudy_Analyzer.Tile[T];
			for (int t = 0; t < T; t++) {
				// The score is left at 0, because only the truth and prediction flags differ
				// between tiles here.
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
