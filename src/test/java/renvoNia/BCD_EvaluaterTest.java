package renvoNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import AlvoNix.AlvoNix_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As BCD_Evaluater's main runs it: method predictions are scored point-wise against
 * the truth, and the gain posteriors of the one- and two-class HMMs give ROC curves.
 */
public class BCD_EvaluaterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void methodsAndHMMsAgainstTruth() throws Exception {
		File table = SHMM_TrainerTest.writePollackTable(folder.newFile("breastCancerData.csv"));
		AlvoNix_2 loader = new AlvoNix_2(table.getPath(), BreastCancerFiles.writeTruth(folder.newFile("Pollack_Truth_Amp_3.0.txt")).getPath(), false);
		Method globalLabels = BCD_Evaluater.class.getDeclaredMethod("getGlobalBCDLabelList", int[][].class);
		globalLabels.setAccessible(true);
		boolean[] bcdLabels = (boolean[]) globalLabels.invoke(null, (Object) loader.getArrayCGHValidationForGeneExSample());
		double[] logRatios = BCD_Evaluater.getGlobalLogRatioList(loader.getGeneExSample());
		// 41 patients x 230 genes, less the missing gene 5 of patient 3 on each chromosome
		assertEquals(9407, bcdLabels.length);
		assertEquals(9407, logRatios.length);

		// a method calling genes 7..9 of everyone (1) and the losses of patients 1, 5, ... (-1); gene 4 unknown
		File predictions = folder.newFile("GLAD.output.txt");
		PrintWriter w = new PrintWriter(predictions);
		for (int c = 1; c <= 23; c++) {
			for (int g = 0; g < 10; g++) {
				StringBuffer row = new StringBuffer("ID" + c + "_" + g);
				for (int p = 0; p < 41; p++) {
					row.append("\t" + (g == 4 ? "NA" : g >= 7 ? "1" : g < 3 && p % 4 == 1 ? "-1" : "0"));
				}
				w.println(row);
			}
		}
		w.close();
		boolean[] method = (boolean[]) globalLabels.invoke(null, (Object) loader.getMethodPredictionsForGeneExSample(predictions.getPath()));
		BCD_Evaluater.PointPerformMeasure point = new BCD_Evaluater.PointPerformMeasure(method, bcdLabels);
		assertEquals(1.0, point.getTPR(), 0);
		// 9 gain patients x 69 genes are true; 41 x 69 called at genes 7..9 and 10 x 69 losses called
		assertEquals((41 * 69 - 621 + 690) / (9407.0 - 621), point.getFPR(), 1e-12);

		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(BreastCancerFiles.writeModel(folder.newFile("cHMM(1).txt"), 1).getPath());
		ContinuousHiddenMarkovModel shmm = new ContinuousHiddenMarkovModel(BreastCancerFiles.writeModel(folder.newFile("cHMM(2)_Dist{700000}_Scale{1.0, 1.5}.txt"), 1, 1.5).getPath());
		BCD_Evaluater.PerformMeasure hmmPerf = new BCD_Evaluater.PerformMeasure(BCD_Evaluater.GeneArraySortedByScore(
				BCD_Evaluater.getGlobalScoreList(hmm.gamma(loader.getGeneExSample())), logRatios, bcdLabels));
		BCD_Evaluater.PerformMeasure shmmPerf = new BCD_Evaluater.PerformMeasure(BCD_Evaluater.GeneArraySortedByScore(
				BCD_Evaluater.getGlobalScoreList(shmm.gamma(loader.getGeneExSample(new int[] { 700000 }))), logRatios, bcdLabels));
		for (BCD_Evaluater.PerformMeasure perf : new BCD_Evaluater.PerformMeasure[] { hmmPerf, shmmPerf }) {
			// the planted gains are ranked first
			assertTrue(perf.getTPR_for_Fixed_FPR(0.01) > 0.95);
			String[] roc = perf.getROC_Basics().toString().split("\n");
			assertEquals("TPR\tFPR", roc[0]);
			assertEquals(9408, roc.length);
			double last = 0;
			for (int i = 1; i < roc.length; i++) {
				double tpr = Double.parseDouble(roc[i].split("\t")[0]);
				assertTrue(tpr >= last);
				last = tpr;
			}
			assertEquals(1.0, last, 0);
		}
	}
}
