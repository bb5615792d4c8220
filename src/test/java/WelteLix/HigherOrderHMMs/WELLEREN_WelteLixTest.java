/*
 * Writes a seven-chromosome table with a planted loss and gain and builds an order-2 parsimonious
 * HMM. The model takes a temporary model's emissions plus WELLEREN_WelteLix's start and transition
 * parameters, and is then MAP-trained. The trained transition matrix is checked against the
 * context trees. The model is then saved, its XML inspected, and a reload compared by likelihood
 * and by serialized XML.
 */
package WelteLix.HigherOrderHMMs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.CGHDataLoader;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.HiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * As WELLEREN_WelteLix runs it: a parsimonious second-order HMM is trained on
 * an aCGH table and saved with one context tree per state, and the file reloads as the same model.
 * Its full-order transition rows are tied as the trees say.
 */
public class WELLEREN_WelteLixTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void parsimoniousModelIsSavedWithContextTreesAndReloads() throws Exception {
		File table = folder.newFile("ds_unavg_segMNT.txt");
		// The fixed seed makes the noisy table, and so the trained trees, reproducible.
		Random r = new Random(29);
		PrintWriter w = new PrintWriter(table);
		w.println("chr\tpos\ta\tb\tlr");
		for (int c = 1; c <= 7; c++) {
			for (int i = 0; i < 50; i++) {
				// Probes 20-27 carry a loss at -2.5 and probes 40-44 a gain at 1.5 on every
				// chromosome, with noise sd 0.25.
				double m = i >= 20 && i < 28 ? -2.5 : i >= 40 && i < 45 ? 1.5 : 0.0;
				w.println(c + "\t" + (1000 * i + 1000) + "\tx\ty\t" + String.format(java.util.Locale.US, "%.3f", m + 0.25 * r.nextGaussian()));
			}
		}
		w.close();
		CGHDataLoader loader = new CGHDataLoader(table.getPath());
		Sample_2 profiles = loader.getProfiles();

		int order = 2;
		String[] states = { "-", "=", "+" };
		double shapeIG = loader.getShapeOfInvertedGamma(), scaleIG = loader.getScaleOfInvertedGamma();
		double sd = Math.pow(scaleIG / (shapeIG + 1), 0.5);
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, -2.5, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 1.5, 1000.0, shapeIG, scaleIG);
		// ess is 3^(2+1) + 1 = 28 for three states at order 2.
		double ess = Math.pow(3, order + 1) + 1;
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(1, order, states, new int[] { 1, 1, 1 },
				new double[] { -2.5, 0, 1.5 }, new double[] { -2.5, 0, 1.5 }, new double[] { sd, sd, sd }, new double[] { sd, sd, sd });
		hmm = new ContinuousParsimoniousHiddenMarkovModel(order, states, WELLEREN_WelteLix.getInitialStartDistribution(3, ess),
				new double[][][] { WELLEREN_WelteLix.getInitialTransitionMatrix(3, order, ess) }, hmm.getEmissionFunctions());
		// The value 0.0 matches the EcLs_0 part of the model file name below.
		hmm.setPrior(ess, 0.0, emissionPrior);
		hmm.parsimoniousMapTraining(profiles, 1e-6, false);
		// the full-order rows that state i's context tree covers (3+3i..5+3i) are tied as its leaves say
		Matrix t = hmm.getTransitionClasses()[0];
		for (int i = 0; i < 3; i++) {
			// A set of the printed rows counts the distinct row contents. For example, state 1
			// covers rows 6, 7 and 8, and a two-leaf tree must show exactly two distinct rows
			// among them.
			Set<String> rows = new HashSet<String>();
			for (int k = 0; k < 3; k++) {
				rows.add(Arrays.toString(t.getRow(3 + 3 * i + k)));
			}
			assertEquals("state " + i, hmm.getNumberOfLeafsInGeneralContextTree(0, 0, i), rows.size());
		}

		File model = new File(folder.getRoot(), "WELLEREN2_EcLs_0_Init_1.txt");
		hmm.saveToFile(model.getPath());
		// Loading as a generic HiddenMarkovModel gives the raw XML text for the tag checks.
		String xml = HiddenMarkovModel.loadFromFile(model.getPath()).toString();
		assertTrue(xml.startsWith("<continuousParsimoniousHMM>"));
		for (int i = 0; i < 3; i++) {
			// There is one context-tree tag per state, 0, 1 and 2.
			assertTrue(xml.contains("<GCT_TC_1_TM_2_STATE_" + i + ">"));
		}
		ContinuousParsimoniousHiddenMarkovModel loaded = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());
		assertEquals(hmm.logLikelihood(profiles), loaded.logLikelihood(profiles), 1E-9);
		// Reloading and serializing again must give the same XML text, so nothing is lost or
		// reordered in the round trip.
		assertEquals(xml, loaded.toXML().toString());
	}
}
