/*
 * Writes a synthetic aCGH table, sets an emission prior from the loader's inverse-gamma
 * parameters, and trains an order-2 parsimonious HMM with complete clustering on it. The trained
 * model is saved and read back twice, once as raw XML and once as a model. The reloaded model is
 * then compared with the trained one on likelihood and on the '-' mean.
 */
package WelteLix.HigherOrderHMMs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.CGHDataLoader;
import WelteLix.CGHTables;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.HiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * In the steps of GeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix:
 * a second-order parsimonious HMM is trained with complete clustering for one equivalence class
 * score; the saved model is flagged CompleteClustering, reloads with the same likelihood, and its
 * complete tree (as SampleFromHHMM writes it) is a digraph.
 */
public class GeneralCaseStudy_WELLEREN_CompleteClustering_WelteLixTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void completeClusteringTrainingIsSavedAndReloads() throws Exception {
		File table = CGHTables.write(folder.newFile("6486702_unavg_segMNT.txt"), 7, 150, 23, false);
		CGHDataLoader loader = new CGHDataLoader(table.getPath());
		double shapeIG = loader.getShapeOfInvertedGamma(), scaleIG = loader.getScaleOfInvertedGamma();
		double meanMinusState = -2.5;
		// sd is the square root of the inverse-gamma mode, scale/(shape + 1), so the starting
		// variances sit at the prior's mode.
		double sd = Math.pow(scaleIG / (shapeIG + 1), 0.5);
		int order = 2;
		String[] stateAlphabet = { "-", "=", "+" };
		// There is one prior component per state, centred at -2.5, 0 and 1.5 like the starting
		// means; '+' gets 5000 in place of 1.0 as its fourth value.
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, meanMinusState, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0.0, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 1.5, 5000, shapeIG, scaleIG);
		// ess = 3^(2+1) + 1 = 28 for three states at order 2.
		double ess = Math.pow(3, order + 1) + 1;

		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(1, order, stateAlphabet, new int[] { 1, 1, 1 },
				new double[] { meanMinusState, 0, 1.5 }, new double[] { meanMinusState, 0, 1.5 }, new double[] { sd, sd, sd }, new double[] { sd, sd, sd });
		hmm = new ContinuousParsimoniousHiddenMarkovModel(order, stateAlphabet, WELLEREN_WelteLix.getInitialStartDistribution(3, ess),
				new double[][][] { WELLEREN_WelteLix.getInitialTransitionMatrix(3, order, ess) }, hmm.getEmissionFunctions());
		// The value -1000 matches the EcLs_-1000 part of the model file name below.
		hmm.setPrior(ess, -1000, emissionPrior);
		Sample_2 profiles = loader.getProfiles();
		// Training changes the model in place, so the saved file and the reloaded model below
		// reflect its result.
		hmm.parsimoniousMapTraining_CompleteClustering(profiles, 1e-9, false);

		File model = new File(folder.getRoot(), "WELLEREN2_EcLs_-1000_Init_1.txt");
		hmm.saveToFile(model.getPath());
		// Loading as a generic HiddenMarkovModel gives the raw XML, whose root tag and
		// CompleteClustering flag are checked.
		String xml = HiddenMarkovModel.loadFromFile(model.getPath()).toString();
		assertTrue(xml.startsWith("<continuousParsimoniousHMM>"));
		assertTrue(xml.contains("<CompleteClustering>true</CompleteClustering>"));
		ContinuousParsimoniousHiddenMarkovModel loaded = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());
		// The reloaded model must reproduce the trained likelihood to within 1e-9.
		assertEquals(hmm.logLikelihood(profiles), loaded.logLikelihood(profiles), 1E-9);
		assertTrue(hmm.getGraphvizRepresentationOfStateMemory_CompleteClustering(0, 1).startsWith("digraph"));
		// The trained '-' mean must stay within 0.1 of its prior centre, -2.5.
		assertEquals(-2.5, loaded.getEmissionFunctions().getMean(0, 0), 0.1);
	}
}
