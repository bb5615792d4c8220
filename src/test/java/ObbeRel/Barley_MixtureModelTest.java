/*
 * Trains a parsimonious three-state model on the barley fixture, using an inverted-gamma start
 * deviation and an emission prior. It saves the model, reloads it and requires every probe of
 * every block to decode to its planted state. A second test writes files of 4 and 15 blocks to
 * check the loader's block count, labels and tile IDs.
 */
package ObbeRel;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import TorroVio.FixedRowGff;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * As Barley_MixtureModel.BasicMixtureModel runs it on a small barley GFF file loaded the
 * way Barley_GFF_Loader loads the full one: the parsimonious HMM is trained and saved; the reloaded
 * model decodes the planted blocks.
 */
public class Barley_MixtureModelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void trainedModelReloads() throws Exception {
		Barley_GFF_Loader dataLoader = BarleyGff.load(folder.newFile("64307502_QuantileNormalized.gff"), 2);
		assertEquals("1H", dataLoader.getChrLabels()[0]);
		assertEquals("2HS", dataLoader.getChrLabels()[1]);
		// Block 1 is 2HS, and its probe 1 starts at 101.
		assertEquals("2HSP101", dataLoader.getProbeIdentifiers()[1][1]);

		String[] states = { "-", "=", "+" };
		double[] startDistribution = { 1.0 / 10, 8.0 / 10, 1.0 / 10 };
		double shapeIG = dataLoader.getShapeOfInvertedGamma(), scaleIG = dataLoader.getScaleOfInvertedGamma();
		double[] means = { -2.5, 0, 2.5 };
		// Mode of the inverted-gamma variance, scale / (shape + 1), square-rooted.
		double sd = Math.pow(scaleIG / (shapeIG + 1), 0.5);
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		for (int s = 0; s < 3; s++) {
			emissionFunctions.setEmissionFunction(s, means[s], sd);
			// State 1 (=) gets 50000 in this argument; the loss and gain states get 300000.
			emissionPrior.setPriorForMixtureComponent(s, 0, 1.0, means[s], s == 1 ? 50000.0 : 300000.0, 10000.0, 1.0);
		}
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(1, states, startDistribution,
				Barley_MixtureModel.getInitialTransitionMatrix(startDistribution, 1.0 / 100), emissionFunctions);
		hmm.setPrior(Math.pow(3, 2) + 1, 0, emissionPrior);
		hmm.parsimoniousMapTraining_CompleteClustering(dataLoader.getProfiles(), 0.001, false);
		File model = new File(folder.getRoot(), "MixMod_Betzes2_vs_3HL2.txt_FullyTrained.txt");
		hmm.saveToFile(model.getPath());

		// Replacing hmm with the reloaded copy means decoding depends only on what saveToFile
		// wrote.
		hmm = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());
		for (int c = 0; c < BarleyGff.CHR.length; c++) {
			int[] path = hmm.statePosteriorPaths(dataLoader.getProfiles())[c].getInternalStateSequence();
			for (int i = 0; i < path.length; i++) {
				assertEquals(c + ":" + i, BarleyGff.state(i), path[i]);
			}
		}
	}

	@Test
	public void loadsAGivenNumberOfChromosomes() throws Exception {
		// 4 uses fewer labels than the fixture has; 15 needs two more, named Ctg13 and Ctg14.
		for (int n : new int[] { 4, 15 }) {
			String[] seqnames = new String[n];
			for (int c = 0; c < n; c++) {
				seqnames[c] = c < BarleyGff.CHR.length ? BarleyGff.CHR[c] : "Ctg" + c;
			}
			File gff = folder.newFile("chromosomes" + n + ".gff");
			FixedRowGff.write(gff, seqnames, 5, (c, i) -> 0.0, 1);
			Barley_GFF_Loader loader = new Barley_GFF_Loader(gff.getPath(), n);
			assertEquals(n, loader.getProfiles().getNumberOfElements());
			// Shape grows by 2.5 per block: 10.0 for 4 blocks, 37.5 for 15.
			assertEquals(2.5 * n, loader.getShapeOfInvertedGamma(), 0);
			assertEquals(seqnames[n - 1], loader.getChrLabels()[n - 1]);
			// Identifiers run block after block, 5 per block, so index 6 is probe 1 of block 1,
			// which starts at 101.
			assertEquals(seqnames[1] + "_101", loader.getTileIdentifiers().get(5 + 1));
		}
	}
}
