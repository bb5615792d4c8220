/*
 * Writes a seven-chromosome table with a planted loss and gain, builds an order-2 HMM that takes
 * its emissions from a temporary model, sets a prior and runs MAP training. The log-posterior is
 * taken as prior value plus log-likelihood, measured before and after training. The model is then
 * saved and reloaded, and its Viterbi path on one chromosome is checked probe by probe.
 */
package WelteLix.HigherOrderHMMs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.CGHDataLoader;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As HHMM_WelteLix runs it: a second-order HMM with Dirichlet-drawn transitions
 * is MAP-trained on an aCGH table, its log-posterior rises, it reloads from its file with the same
 * likelihood, and the planted loss decodes as '-'.
 */
public class HHMM_WelteLixTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void secondOrderMapTrainingDecodesLoss() throws Exception {
		File table = folder.newFile("ds_unavg_segMNT.txt");
		// The fixed seed keeps the noise, and with it the training result, reproducible.
		Random r = new Random(17);
		PrintWriter w = new PrintWriter(table);
		w.println("chr\tpos\ta\tb\tlr");
		for (int c = 1; c <= 7; c++) {
			for (int i = 0; i < 50; i++) {
				// On each chromosome, probes 20-27 have mean -2.5 (loss), probes 40-44 have mean
				// 1.5 (gain) and the rest have mean 0. Each value gets Gaussian noise with sd
				// 0.25.
				double m = i >= 20 && i < 28 ? -2.5 : i >= 40 && i < 45 ? 1.5 : 0.0;
				// Locale.US forces a decimal point whatever the default locale is.
				w.println(c + "\t" + (1000 * i + 1000) + "\tx\ty\t" + String.format(java.util.Locale.US, "%.3f", m + 0.25 * r.nextGaussian()));
			}
		}
		w.close();
		CGHDataLoader loader = new CGHDataLoader(table.getPath());
		Sample_2 profiles = loader.getProfiles();
		// There is one profile per chromosome: 7 chromosomes of 50 probes.
		assertEquals(7, profiles.getNumberOfElements());

		int order = 2;
		double shapeIG = loader.getShapeOfInvertedGamma(), scaleIG = loader.getScaleOfInvertedGamma();
		double sd = Math.pow(scaleIG / (shapeIG + 1), 0.5);
		String[] states = { "-", "=", "+" };
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, -2.5, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0.0, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 1.5, 1000, shapeIG, scaleIG);
		// ess is 3^3 + 1 = 28.
		double ess = Math.pow(3, order + 1) + 1;
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, order, states, new int[] { 1, 1, 1 }, new double[] { -2.5, 0, 1.5 },
				new double[] { -2.5, 0, 1.5 }, new double[] { sd, sd, sd }, new double[] { sd, sd, sd });
		hmm = new ContinuousHiddenMarkovModel(order, states, WELLEREN_WelteLix.getInitialStartDistribution(3, ess),
				new double[][][] { WELLEREN_WelteLix.getInitialTransitionMatrix(3, order, ess) }, hmm.getEmissionFunctions());
		hmm.setPrior(ess, emissionPrior);

		// Prior value plus log-likelihood is the MAP objective, which training must raise.
		double before = hmm.getPriorValue() + hmm.logLikelihood(profiles);
		hmm.mapTraining(profiles, 1e-6, false);
		double after = hmm.getPriorValue() + hmm.logLikelihood(profiles);
		assertTrue(after > before);

		File model = new File(folder.getRoot(), "HHMM2_Init_1.txt");
		hmm.saveToFile(model.getPath());
		ContinuousHiddenMarkovModel loaded = new ContinuousHiddenMarkovModel(model.getPath());
		assertEquals(hmm.logLikelihood(profiles), loaded.logLikelihood(profiles), 1E-9);
		// Profile 3 is the fourth chromosome, and state index 0 is '-'. Exactly probes 20-27 must
		// therefore decode as loss, and the gain probes must not.
		int[] path = loaded.viterbi(profiles)[3].getInternalStateSequence();
		for (int i = 0; i < path.length; i++) {
			assertEquals("probe " + i, i >= 20 && i < 28, path[i] == 0);
		}
	}
}
