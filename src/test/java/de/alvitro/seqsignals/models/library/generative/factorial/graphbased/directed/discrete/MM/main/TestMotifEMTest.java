/*
 * Writes 24 ACGT sequences of length 7 to the file the program reads, runs TestMotifEM.main with
 * both output streams captured and deletes the file afterwards. The test needs no error output and
 * the model name in the log. Over the iteration lines, the log-posterior must be a negative number
 * that never falls by more than 1e-9 within one start.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * Program TestMotifEM: EM of a mixture of two parsimonious Bayesian networks on
 * the ACGT sequences of <code>e:\Testdaten.txt</code> in the working directory.
 */
public class TestMotifEMTest {

	private final File file = new File("e:\\Testdaten.txt");

	@After
	public void cleanUp() {
		file.delete();
	}

	@Test
	public void emLogPosteriorDoesNotFall() throws Exception {
		Random r = new Random(5);
		FileWriter w = new FileWriter(file);
		for (int i = 0; i < 24; i++) {
			char[] s = new char[7];
			for (int j = 0; j < s.length; j++) {
				s[j] = "ACGT".charAt(r.nextInt(4));
			}
			System.arraycopy((i % 2 == 0 ? "TATA" : "GGCC").toCharArray(), 0, s, i % 2 == 0 ? 1 : 3, 4);
			w.write(new String(s) + "\n");
		}
		w.close();

		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream(), errors = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log));
		System.setErr(new PrintStream(errors));
		try {
			TestMotifEM.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertEquals("", errors.toString());
		assertTrue(log.toString().contains("ParsimoniousBayesianNet"));
		Matcher m = Pattern.compile("start (\\d+), iteration (\\d+): log-likelihood = (\\S+), log-posterior = (\\S+)").matcher(log.toString());
		int lines = 0;
		double last = Double.NEGATIVE_INFINITY;
		while (m.find()) {
			double post = Double.parseDouble(m.group(4));
			assertTrue(!Double.isNaN(post) && post < 0);
			// Iteration 1 opens a new start, so it is not compared with the last value of the
			// previous start.
			if (!m.group(2).equals("1")) {
				assertTrue("log-posterior falls: " + last + " -> " + post, post >= last - 1e-9);
			}
			last = post;
			lines++;
		}
		// At least three iteration lines are required, and a second start must report its end.
		assertTrue(lines >= 3);
		assertTrue(log.toString().contains("start 2 ends with log-posterior"));
	}
}
