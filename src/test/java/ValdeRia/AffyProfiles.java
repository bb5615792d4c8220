package ValdeRia;

import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

/**
 * Writes a small Affymetrix input (header file + ratio file) of five chromosomes with a planted loss block
 * (-2) and gain block (+2) on each chromosome, and the matching resequencing coverage table
 * in which exactly the loss blocks are uncovered.
 */
class AffyProfiles {

	static final int CHROMOSOMES = 5;
	static final int PROBES = 120;
	static final int LOSS_START = 40, LOSS_END = 55, GAIN_START = 80, GAIN_END = 90;

	static boolean isLoss(int t) {
		return t >= LOSS_START && t < LOSS_END;
	}

	static double[][] write(File header, File ratios, File coverage, long seed) throws Exception {
		Random r = new Random(seed);
		double[][] values = new double[CHROMOSOMES][PROBES];
		PrintWriter h = new PrintWriter(header), v = new PrintWriter(ratios);
		PrintWriter c = coverage == null ? null : new PrintWriter(coverage);
		h.println("chromosome\tstart");
		for (int k = 0; k < CHROMOSOMES; k++) {
			for (int t = 0; t < PROBES; t++) {
				double mean = isLoss(t) ? -2 : t >= GAIN_START && t < GAIN_END ? 2 : 0;
				values[k][t] = mean + 0.3 * r.nextGaussian();
				h.println("chr" + (k + 1) + "\t" + (35 * t + 1));
				v.println(values[k][t]);
				if (c != null) {
					c.println("chr" + (k + 1) + "\t" + (35 * t + 1) + "\t" + (35 * t + 25) + "\t" + (isLoss(t) ? 0.0 : 100.0));
				}
			}
		}
		h.close();
		v.close();
		if (c != null) {
			c.close();
		}
		return values;
	}
}
