package VelviTix;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Random;

/**
 * Writes a small Agilent table and shrinks AgilentDataLoader's fixed per-chromosome row counts to it, so
 * the loader reads it exactly as it reads the full 41,612-row table. Probe 3 of chromosome 2 is
 * repressed (log2 ratio -3) and probe 7 of chromosome 1 activated (+3) in both replicates of
 * LEC1 alc_dex_vs_alc; every other value is near 0.
 */
class AgiTable {

	static final int[] ROWS = { 12, 10, 10, 10, 10, 3, 3 };
	static final String[] CHR = { "chr1", "chr2", "chr3", "chr4", "chr5", "chrC", "chrM" };
	/** LEC1 alc_dex_vs_alc replicates: experiments 20 and 21, data columns 34 and 35. */
	static final int[] PLANTED_COLUMNS = { 34, 35 };

	private static int[] saved;

	static int[] counts() throws Exception {
		Field f = AgilentDataLoader.class.getDeclaredField("numberOfProbesPerChromosome");
		f.setAccessible(true);
		return (int[]) f.get(null);
	}

	static void shrinkLoader() throws Exception {
		saved = counts().clone();
		System.arraycopy(ROWS, 0, counts(), 0, ROWS.length);
	}

	static void restoreLoader() throws Exception {
		System.arraycopy(saved, 0, counts(), 0, saved.length);
	}

	static void write(File file) throws Exception {
		Random r = new Random(17);
		PrintWriter w = new PrintWriter(file);
		w.print("probe\tgene\tchr\tstart\tstop\tstrand");
		for (int j = 6; j < 38; j++) {
			w.print("\tc" + j);
		}
		w.println();
		for (int c = 0; c < ROWS.length; c++) {
			for (int i = 0; i < ROWS[c]; i++) {
				w.print("P" + c + "_" + i + "\tAT" + (c + 1) + "G" + i + "\t" + CHR[c] + "\t" + (100 * i + 1) + "\t" + (100 * i + 60) + "\t1");
				for (int j = 6; j < 38; j++) {
					boolean reference = (j - 6) % 8 < 2;
					double log2 = reference ? 0 : 0.2 * r.nextGaussian();
					if (!reference && (j == PLANTED_COLUMNS[0] || j == PLANTED_COLUMNS[1])) {
						log2 = c == 1 && i == 3 ? -3 : c == 0 && i == 7 ? 3 : log2;
					}
					w.print("\t" + String.format(Locale.US, "%.4f", 1000 * Math.pow(2, log2)));
				}
				w.println();
			}
		}
		w.close();
	}
}
