/*
 * Writes small files of 16-letter acgt sequences, the first with a motif at position 5, copies
 * them to the fixed paths that DoCVCluster reads, runs its main with standard output captured and
 * deletes the copies afterwards. The log is then cut into blocks that start at a line mentioning
 * 5000 iterations. In each block, the line two below names the selected measures, and the line
 * three below holds eight tab-separated fields whose values from the third on must lie in [0, 1].
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Program DoCVCluster: the stratified cross-validation of a parsimonious Bayesian
 * network against a homogeneous Markov model, run from main (5000 iterations per structure prior)
 * on the input files it names.
 */
public class DoCVClusterTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Each position gets a random letter; a motif then overwrites letters from position 5 on, e.g.
	 * tgactca fills positions 5 to 11 of 16.
	 */
	private File write(String name, int lines, String motif, Random r) throws Exception {
		File f = new File(dir.getRoot(), name);
		FileWriter w = new FileWriter(f);
		for (int i = 0; i < lines; i++) {
			char[] s = new char[16];
			for (int j = 0; j < s.length; j++) {
				s[j] = "acgt".charAt(r.nextInt(4));
			}
			if (motif != null) {
				System.arraycopy(motif.toCharArray(), 0, s, 5, motif.length());
			}
			w.write(new String(s) + "\n");
		}
		w.close();
		return f;
	}

	@Test
	public void runsEveryStructurePrior() throws Exception {
		String data = "c:\\Dokumente und Einstellungen\\a\\Eigene Dateien\\mlu\\forschung\\cluster_mirror\\data\\biobase\\tfbs\\eukaria\\";
		File fg = new File(data + "ap1_gata_mix\\ap1_gata_mix.txt"), bg = new File(data + "bg\\exon_kel_sampled_only_acgt.txt");
		Random r = new Random(7);
		// Files.copy without options throws if the target already exists, and it needs the target
		// directory; the finally below removes both copies after the run.
		Files.copy(write("fg.txt", 10, "tgactca", r).toPath(), fg.toPath());
		Files.copy(write("bg.txt", 10, null, r).toPath(), bg.toPath());
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log));
		try {
			DoCVCluster.main(new String[0]);
		} finally {
			System.setOut(out);
			fg.delete();
			bg.delete();
		}
		// a block per structure prior -80, -70, ..., -30: the selected measures, each a value in [0, 1]
		String[] lines = log.toString().split("\n");
		int blocks = 0;
		for (int b = 0; b < lines.length; b++) {
			if (!lines[b].contains("5000 iterations"))
				continue;
			blocks++;
			// The header line must list the two measures asked for and must not list the
			// classification rate.
			assertTrue(lines[b + 2].contains("Sensitivity for fixed specificity") && lines[b + 2].contains("False positive rate for fixed sensitivity")
					&& !lines[b + 2].contains("Classification rate"));
			String[] values = lines[b + 3].split("\t");
			assertEquals(8, values.length);
			// The first two fields are skipped, and only the remaining six are parsed as values.
			for (int i = 2; i < values.length; i++) {
				double v = Double.parseDouble(values[i]);
				assertTrue(v >= 0 && v <= 1);
			}
		}
		assertEquals(7, blocks);
	}
}
