package ElnoLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As TestElnoLor runs it: a chromosome table is loaded, a two-state HMM is
 * trained by Baum-Welch, and the planted high run decodes as binding.
 */
public class ElnoLor_2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void highRunDecodesAsBinding() throws Exception {
		File table = folder.newFile("1.txt");
		Random r = new Random(3);
		PrintWriter w = new PrintWriter(table);
		w.println("id\tchr\tstart\tstop\ta\tb\tvalue");
		for (int i = 0; i < 300; i++) {
			String v = i == 7 ? "NA" : "" + (i >= 150 && i < 170 ? 4.5 + 0.3 * r.nextGaussian() : -2 + 0.7 * r.nextGaussian());
			w.println("g" + i + "\t1\t" + (1000 * i + 1) + "\t" + (1000 * i + 800) + "\tx\ty\t" + v);
		}
		w.close();

		ElnoLor_2 arabidopsis = new ElnoLor_2(table.getPath(), 2868, new int[] { 6 });
		Sample_2 profiles = arabidopsis.getProfiles();
		assertEquals(299, profiles.getElementAt(0).length());
		assertEquals(299, arabidopsis.getStartPositions().length);

		// one normal per state (the program uses three for '-'), so that no randomly placed
		// component can collapse on this small table
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, 2, new String[] { "-", "+" }, new int[] { 1, 1 },
				new double[] { -4.0, 3.0 }, new double[] { 0.0, 5.0 }, new double[] { 1.0, 0.5 }, new double[] { 1.5, 1.0 });
		hmm.setMixtureTrainingOutputInformation(false);
		hmm.baumWelch(profiles, 5, false);
		int[] path = hmm.viterbi(profiles)[0].getInternalStateSequence();
		double[] binding = hmm.gamma((EmissionSequence) profiles.getElementAt(0)).getColumn(1);
		// position i of the profile is gene i+1 from gene 8 on (gene 7 is missing)
		for (int t = 0; t < path.length; t++) {
			boolean planted = t >= 149 && t < 169;
			assertEquals("position " + t, planted ? 1 : 0, path[t]);
			assertTrue(planted ? binding[t] > 0.5 : binding[t] < 0.5);
		}
	}
}
