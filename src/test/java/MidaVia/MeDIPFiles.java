package MidaVia;

import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Random;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * Test inputs of the MeDIP tests: GFF profiles (5 blocks Chr1..Chr5, 30 probes of 50 bp every 100 bp)
 * with planted methylation states, and a fixed three-state (U, I, M) model.
 */
public class MeDIPFiles {

	public static final int CHR = 5, PROBES = 30;
	public static final double[] MEANS = { -1.5, 0.5, 2.5 };

	/** writes a GFF whose probe i of block c has the log-ratio of state states[c][i] (± small noise) */
	public static File gff(File f, int[][] states, long seed) throws Exception {
		Random r = new Random(seed);
		PrintWriter w = new PrintWriter(f);
		for (int c = 0; c < CHR; c++) {
			for (int i = 0; i < PROBES; i++) {
				int pos = start(i);
				w.println("Chr" + (c + 1) + "\tsrc\tfeat\t" + pos + "\t" + (pos + 49) + "\t"
						+ String.format(Locale.US, "%.3f", MEANS[states[c][i]] + 0.2 * r.nextGaussian()) + "\t.\t.\tT" + (c + 1) + "_" + i + ";x");
			}
		}
		w.close();
		return f;
	}

	public static int start(int probe) {
		return 100 + 100 * probe;
	}

	/** states: all U, with the given runs [chr, from, to) set to the given state */
	public static int[][] states(int[]... runs) {
		int[][] s = new int[CHR][PROBES];
		for (int[] run : runs) {
			for (int i = run[1]; i < run[2]; i++) {
				s[run[0]][i] = run[3];
			}
		}
		return s;
	}

	public static ContinuousHiddenMarkovModel threeStateHMM() throws Exception {
		EmissionParameterContainer emission = new EmissionParameterContainer(3);
		for (int s = 0; s < 3; s++) {
			emission.setEmissionFunction(s, MEANS[s], 0.4);
		}
		double[][][] a = new double[1][3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				a[0][i][j] = i == j ? 0.9 : 0.05;
			}
		}
		return new ContinuousHiddenMarkovModel(1, new String[] { "U", "I", "M" }, new double[] { 0.6, 0.2, 0.2 }, a, emission);
	}
}
