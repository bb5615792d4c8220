package ValdeRia;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.HigherOrderHMMs.WELLEREN_AnalyzerExtended;
import de.alvitro.seqsignals.data.Sample_2;

/**
 * As WELLEREN_Evaluator evaluates one stored model: the deletion posterior and
 * the Viterbi/posterior calls are scored against the resequencing truth; on the planted loss block
 * the TPR is 1 at every fixed FPR and the calls have no false positives.
 */
public class WELLEREN_EvaluatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void plantedDeletionsAreFound() throws Exception {
		File header = folder.newFile("probeLocations.txt"), ratios = folder.newFile("LogRatios.txt");
		File cov = folder.newFile("C24_vs_Col_Tiles_covered_by_Zeller.txt");
		AffyProfiles.write(header, ratios, cov, 5);
		Sample_2 data = new AffymetrixTilingArrayDataLoader(header.getPath(), ratios.getPath(), 5).getProfiles();
		File model = new File(folder.getRoot(), "WELLEREN1_EcLs_0_Init_0.txt");
		WELLEREN_Trainer.startWELLEREN_Training(1, 0, data, model.getPath());

		boolean[][] truth = { EvaluateSingleWELLEREN.getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth(cov.getPath(), 0.0)) };
		assertEquals(5 * AffyProfiles.PROBES, truth[0].length);
		StringBuffer evaluation = new StringBuffer();
		double[] fixedFPRs = { 0.01, 0.025, 0.05 };
		WELLEREN_Evaluator.startWELLEREN_Evaluation(evaluation, "m", 1, 0, data, model.getPath(), fixedFPRs, truth);

		String[] row = evaluation.toString().split("\n")[0].split("\t");
		// Model Order LogECS Leaves, 3 x TPR at fixed FPR, Viterbi TPR/FPR, state-posterior TPR/FPR
		assertEquals(4 + 3 + 4, row.length);
		for (int k = 4; k < 7; k++) {
			assertEquals(1.0, Double.parseDouble(row[k]), 1e-9);
		}
		assertEquals(1.0, Double.parseDouble(row[7]), 1e-9);
		assertEquals(0.0, Double.parseDouble(row[8]), 1e-9);
		assertEquals(1.0, Double.parseDouble(row[9]), 1e-9);
		assertEquals(0.0, Double.parseDouble(row[10]), 1e-9);
	}
}
