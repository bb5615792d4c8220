/*
 * A model is fitted by two Baum-Welch iterations to sequences sampled from a second model with
 * other parameters, and the log-likelihoods it prints are captured from standard output. The test
 * needs the last printed value to exceed the first, and it needs Viterbi decoding of the same data
 * to give one full-length path per sequence.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels.cHMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;

/**
 * As TestcHMMs runs it: a coupled HMM trained by Baum-Welch on data sampled
 * from another one improves its log-likelihood, and decodes every position.
 */
public class CHMMSelfTest {

	@Test
	public void baumWelchOnSampledDataImprovesTheLikelihood() throws Exception {
		cHMM hmm = new cHMM(new double[] { 1.0, 2.0 }, new double[] { 0.25, 0.5, 0.25 }, 0.2, new double[] { -2.0, 0.0, 2.0 }, new double[] { 0.5, 1.0, 0.5 });
		cHMM teacher = new cHMM(new double[] { 1.0, 2.0 }, new double[] { 0.1, 0.8, 0.1 }, 0.05, new double[] { -3.0, 0.0, 1.0 }, new double[] { 3.0, 1.5, 0.5 });
		// The data holds 10 sequences of length 40 each, and both Viterbi checks below rely on
		// those counts.
		Sample_2 data = teacher.getEmissionSequences(10, 40);

		PrintStream stdout = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output is swapped only around the training call and restored in finally, so a
		// failing call still gives the console back.
		System.setOut(new PrintStream(log));
		try {
			hmm.baumWelch(data, 2, true);
		} finally {
			System.setOut(stdout);
		}
		List<Double> logLikelihoods = new ArrayList<Double>();
		// Each match takes the text after the tab of one printed line as the value; the iteration
		// index in group 1 is not used.
		Matcher m = Pattern.compile("Log-Likelihood\\((\\d+)\\):\\t(\\S+)").matcher(log.toString());
		while (m.find()) {
			logLikelihoods.add(Double.parseDouble(m.group(2)));
		}
		// Two iterations give three printed values, so the first one is the likelihood before any
		// update.
		assertEquals(3, logLikelihoods.size());
		assertTrue(logLikelihoods.get(2) > logLikelihoods.get(0));

		StateSequence[] paths = hmm.viterbi(data);
		assertEquals(10, paths.length);
		assertEquals(40, paths[0].getLength());
	}
}
