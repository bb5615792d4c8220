package WelteLix;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Random;

/**
 * Writes small aCGH inputs for the tests: a CGH table (header; chromosome, position, two
 * unused columns, log-ratio) or a tiling table (header; chromosome, position, log-ratio) with one
 * planted loss block (mean -2.5) and one gain block (mean 1.5) per chromosome, and the matching
 * resequencing coverage table (coverage 0 on lost probes of blocks 0-4, 100 elsewhere).
 */
public final class CGHTables {

	private CGHTables() {
	}

	public static boolean isLoss(int probe, int probes) {
		return probe >= probes / 3 && probe < probes / 3 + probes * 2 / 15;
	}

	public static boolean isGain(int probe, int probes) {
		return probe >= 2 * probes / 3 && probe < 2 * probes / 3 + probes / 12;
	}

	public static int position(int probe) {
		return 1000 * probe + 1000;
	}

	public static File write(File file, int chromosomes, int probes, long seed, boolean tileFormat) throws IOException {
		Random r = new Random(seed);
		PrintWriter w = new PrintWriter(file);
		w.println(tileFormat ? "chr\tpos\tlr" : "chr\tpos\ta\tb\tlr");
		for (int c = 1; c <= chromosomes; c++) {
			for (int i = 0; i < probes; i++) {
				double m = isLoss(i, probes) ? -2.5 : isGain(i, probes) ? 1.5 : 0.0;
				String lr = String.format(Locale.US, "%.3f", m + 0.25 * r.nextGaussian());
				w.println(c + "\t" + position(i) + (tileFormat ? "" : "\tx\ty") + "\t" + lr);
			}
		}
		w.close();
		return file;
	}

	public static File writeCoverage(File file, int probes) throws IOException {
		PrintWriter w = new PrintWriter(file);
		for (int c = 1; c <= 5; c++) {
			for (int i = 0; i < probes; i++) {
				w.println("chr" + c + "\t" + position(i) + "\t" + (position(i) + 25) + "\t" + (isLoss(i, probes) ? 0 : 100));
			}
		}
		w.close();
		return file;
	}
}
