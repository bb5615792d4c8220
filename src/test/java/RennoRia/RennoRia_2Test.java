/*
 * Writes a ten-gene, twenty-time-point tab-separated table with one empty cell and one zero cell,
 * and loads it with RennoRia_2. It checks that the two damaged rows are dropped, and that ten
 * Baum-Welch rounds on a three-state continuous HMM never lower the log-likelihood.
 */
package RennoRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As TestRennoRia runs it: rows with empty or zero ratios are skipped, and ten
 * Baum-Welch iterations never lower the likelihood.
 */
public class RennoRia_2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void baumWelchOnElutriationProfiles() throws Exception {
		File csv = folder.newFile("elutriation.csv");
		Random r = new Random(23);
		PrintWriter w = new PrintWriter(csv);
		StringBuffer header = new StringBuffer("id");
		for (int i = 0; i < 20; i++) {
			header.append("\tt" + i);
		}
		w.println(header);
		for (int g = 0; g < 10; g++) {
			StringBuffer row = new StringBuffer("SPAC" + g);
			for (int i = 0; i < 20; i++) {
				// Each value is 2^(±1 + noise). Since (i / 5) % 2 alternates per block of five,
				// t0-t4 sit near 0.5, t5-t9 near 2, and so on, so the log2 ratios switch between
				// about -1 and 1.
				String v = String.format(java.util.Locale.US, "%.3f", Math.pow(2, ((i / 5) % 2 == 1 ? 1.0 : -1.0) + 0.3 * r.nextGaussian()));
				// Gene 3 gets an empty cell at t4 and gene 5 a "0" at t7; these are the rows the
				// loader must skip.
				row.append("\t" + (g == 3 && i == 4 ? "" : g == 5 && i == 7 ? "0" : v));
			}
			w.println(row);
		}
		w.close();
		RennoRia_2 loader = new RennoRia_2(csv.getPath(), 5119);
		Sample_2 profiles = loader.getProfiles();
		// Ten rows minus the two damaged ones leaves 8.
		assertEquals(8, profiles.getNumberOfElements());

		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, 1, 3, 1, -1.5, 1.5, 0.1, 0.3);
		double previous = hmm.logLikelihood(profiles);
		for (int i = 0; i < 10; i++) {
			hmm.baumWelch(profiles, 1, false);
			double current = hmm.logLikelihood(profiles);
			// The 1E-9 slack absorbs rounding noise when the likelihood has converged.
			assertTrue(current >= previous - 1E-9);
			previous = current;
		}
		// viterbi returns one state sequence per profile, and each one covers all 20 time points.
		assertEquals(20, hmm.viterbi(profiles)[1].getLength());
	}
}
