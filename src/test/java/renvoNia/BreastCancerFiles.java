package renvoNia;

import java.io.File;
import java.io.PrintWriter;

import QuabeZo.QuabeZo_2;

/**
 * Test inputs of the breast cancer programs beside the expression table of {@link SHMM_TrainerTest}: the
 * untrained one- and two-class models the programs load, and the truth of the planted gains.
 */
class BreastCancerFiles {

	/** gains of {@link SHMM_TrainerTest#writePollackTable}: patients 0, 5, ..., 40, genes 7..9 */
	static boolean amplified(int patient, int gene) {
		return patient % 5 == 0 && gene >= 7;
	}

	/** saves a model with the transition classes of the given scaling factors, as the trainer sets them up */
	static File writeModel(File file, double... scalingFactors) throws Exception {
		new QuabeZo_2(scalingFactors, new double[] { 0.1, 0.8, 0.1 }, 0.05, new double[] { -2, 0, 2 }, new double[] { 0.4, 0.4, 0.4 }).saveToFile(file.getPath());
		return file;
	}

	static File writeTruth(File file) throws Exception {
		PrintWriter w = new PrintWriter(file);
		w.println("truth");
		for (int c = 1; c <= 23; c++) {
			for (int g = 0; g < 10; g++) {
				StringBuffer row = new StringBuffer();
				for (int p = 0; p < 41; p++) {
					row.append((p > 0 ? "\t" : "") + (amplified(p, g) ? 1 : 0));
				}
				w.println(row);
			}
		}
		w.close();
		return file;
	}
}
