package IxmeTec;

import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Random;

/**
 * Writes ChIP-chip experiments in the format of ChIPchipProfileLoader for the tests: five chromosome
 * tables of 40 genes, genes 15..19 bound, gene 4 without value, strands -1 -1 1 1 repeated (head-head
 * pairs at 1/2, 5/6, ...).
 */
class ChIPchipExperiments {

	static boolean bound(int gene) {
		return gene >= 15 && gene < 20;
	}

	static int strand(int gene) {
		return gene % 4 < 2 ? -1 : 1;
	}

	static void write(File path, String experiment, long seed) throws Exception {
		Random r = new Random(seed);
		File dir = new File(path, experiment);
		dir.mkdirs();
		for (int c = 1; c <= 5; c++) {
			PrintWriter w = new PrintWriter(new File(dir, c + ".txt"));
			w.println("id\tstart\tend\tstrand\tgene\tLR");
			int pos = 1000;
			for (int i = 0; i < 40; i++) {
				String lr = i == 4 ? "null" : String.format(Locale.US, "%.3f", bound(i) ? 3.0 + 0.3 * r.nextGaussian() : 0.4 * r.nextGaussian());
				w.println("AT" + c + "G" + i + "\t" + pos + "\t" + (pos + 2000) + "\t" + strand(i) + "\tg" + i + "\t" + lr);
				pos += 2000 + new int[] { 500, 4000, 12000 }[i % 3];
			}
			w.close();
		}
	}

	/** an untrained strand model with the given factor, set up as the strand-HMM trainer sets it up */
	static File writeModel(File file, double factor) throws Exception {
		new QuabeZo.GeneralQuabeZo(new String[] { "-", "+" }, new double[] { 1.0, factor }, new double[] { 0.9, 0.1 }, 0.05, new double[] { 0, 2 }, new double[] { 1, 0.5 })
				.saveToFile(file.getPath());
		return file;
	}
}
