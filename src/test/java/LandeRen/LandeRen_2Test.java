/*
 * Writes a 400-gene chromosome table and loads it through ElnoLor_2. It trains ten LandeRen_2
 * mixtures from random starting means and a shared random standard deviation. The mixture with the
 * highest total log-likelihood is kept, and its printed parameters are parsed back to check means,
 * weights and the shared deviation.
 */
package LandeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ElnoLor.ElnoLor_2;
import de.alvitro.seqsignals.data.Sample_2;

/**
 * As TestLandeRen runs it: a chromosome table is loaded, a two-component normal
 * mixture with fixed weights and one shared standard deviation is trained from random starts,
 * and the best mixture puts one mean at the high mode.
 */
public class LandeRen_2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void bindingComponentSitsAtHighMode() throws Exception {
		File table = folder.newFile("1.txt");
		Random r = new Random(7);
		PrintWriter w = new PrintWriter(table);
		w.println("id\tchr\tstart\tstop\ta\tb\tvalue");
		for (int i = 0; i < 400; i++) {
			// Every 50th gene, 8 of 400, is drawn near 3.5 and the rest near -1.5, both with
			// spread 0.3; gene 3 has no value.
			String v = i == 3 ? "NA" : "" + (i % 50 == 0 ? 3.5 + 0.3 * r.nextGaussian() : -1.5 + 0.3 * r.nextGaussian());
			w.println("g" + i + "\t1\t" + (1000 * i + 1) + "\t" + (1000 * i + 800) + "\tx\ty\t" + v);
		}
		w.close();
		ElnoLor_2 arabidopsis = new ElnoLor_2(table.getPath(), 2868, new int[] { 6 });
		// Wrapped with length 1, the sample holds one element per kept value, 399 in all.
		Sample_2 profiles = new Sample_2(arabidopsis.getProfiles(), 1);
		assertEquals(399, profiles.getNumberOfElements());

		double bestLogLikelihood = Double.NEGATIVE_INFINITY;
		LandeRen_2 bestMix = null;
		for (int i = 0; i < 10; i++) {
			double sd = TestLandeRen.diceRandomNumberInInterval(.5, 2.5);
			// The same sd value is given to both normals; the first mean is drawn from -3..1 and
			// the second from 2..4.
			NormalDistribution[] normals = { new NormalDistribution(TestLandeRen.diceRandomNumberInInterval(-3, 1), sd),
					new NormalDistribution(TestLandeRen.diceRandomNumberInInterval(2, 4), sd) };
			LandeRen_2 mix = new LandeRen_2(normals, new double[] { .99, .01 }, 1, 1E-7, 1, true);
			mix.train(profiles);
			// Sums the log-probability of every value; the run with the highest sum is the one
			// kept.
			double logLikelihood = 0;
			for (int m = 0; m < profiles.getNumberOfElements(); m++) {
				logLikelihood += mix.getLogProbFor(profiles.getElementAt(m));
			}
			if (logLikelihood > bestLogLikelihood) {
				bestMix = (LandeRen_2) mix.clone();
				bestLogLikelihood = logLikelihood;
			}
		}
		String text = bestMix.toString();
		double[] means = values(text, "mean"), sds = values(text, "sd"), weights = values(text, "weight");
		assertEquals(-1.5, means[0], 0.2);
		assertEquals(3.5, means[1], 0.3);
		// the weights stay fixed, the standard deviation is shared
		assertEquals(0.99, weights[0], 0);
		assertEquals(sds[0], sds[1], 0);
		// Both modes were drawn with spread 0.3, so a shared deviation below 0.6 shows the
		// components separated the modes.
		assertTrue(sds[0] < 0.6);
	}

	private static double[] values(String text, String name) {
		// Finds lines of the form "- name = \t<value>" in toString; the first two matches are
		// components 0 and 1, and the test fails if fewer than two exist.
		Matcher m = Pattern.compile("- " + name + " = \t(\\S+)").matcher(text);
		double[] res = new double[2];
		for (int i = 0; i < 2; i++) {
			assertTrue(m.find());
			res[i] = Double.parseDouble(m.group(1));
		}
		return res;
	}
}
