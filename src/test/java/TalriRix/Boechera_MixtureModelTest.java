/*
 * Trains a three-state parsimonious continuous HMM on a small two-block Boechera GFF, saves it,
 * and reloads it from the file. It then checks that the reloaded model's posterior decoding
 * recovers the planted loss, normal and gain state of every probe. The GFF is written and read
 * through BoecheraGff and FixedRowGff, so the loader's own extraction code builds the sample. A
 * second test reads a three-block file through the loader's public constructor.
 */
package TalriRix;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import TorroVio.FixedRowGff;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * As Boechera_MixtureModel.BasicMixtureModel runs it on a small Boechera GFF file
 * loaded the way Boechera_GFF_Loader loads the full one: the parsimonious HMM is trained and saved
 * as Sex-1-Cy3-HMM.txt; the reloaded model decodes the planted blocks.
 */
public class Boechera_MixtureModelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void trainedModelDecodesPlantedBlocks() throws Exception {
		// Seed 4 with gain on: in both blocks, probes 8–15 sit near -2, probes 25–31 near +2 and
		// the rest near 0.
		Boechera_GFF_Loader dataLoader = BoecheraGff.load(folder.newFile("Sex-1-Cy3-QuantileNormalized.gff"), 4, true);
		// what Test_Boechera_GFF_Loader prints: log ratio and start of the first block
		assertEquals(-2.0, dataLoader.getLogRatios(0)[9], 1.0);
		// Probe 9 starts at 100*9+1 = 901, and its id is the seqname, 'P' and that start.
		assertEquals(901, dataLoader.getProbeLocations(0)[9]);
		assertEquals("SINGLETONSP901", dataLoader.getProbeIdentifiers()[1][9]);

		double[] startDistribution = { 0.25, 0.65, 0.1 };
		double shapeIG = dataLoader.getShapeOfInvertedGamma(), scaleIG = dataLoader.getScaleOfInvertedGamma();
		double[] means = { -2.0, 0.0, 2.0 };
		// The square root of scale/(shape+1) is used, the mode of an inverse-gamma prior on the
		// variance.
		double sd = Math.pow(scaleIG / (shapeIG + 1), 1.0 / 2.0);
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		for (int s = 0; s < 3; s++) {
			emissionFunctions.setEmissionFunction(s, means[s], sd);
			// Each state gets one mixture component centred on its mean; the middle state takes
			// 10000 where the other two take 50000.
			emissionPrior.setPriorForMixtureComponent(s, 0, 1.0, means[s], s == 1 ? 10000.0 : 50000.0, 1.0, 1.0);
		}
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(1, new String[] { "-", "=", "+" },
				startDistribution, Boechera_MixtureModel.getInitialTransitionMatrix(startDistribution, 0.01), emissionFunctions);
		hmm.setPrior(Math.pow(3, 2) + 1, -6.0 * Math.pow(10, 4), emissionPrior);
		hmm.parsimoniousMapTraining_CompleteClustering(dataLoader.getProfiles(), 0.001, false);
		File model = new File(folder.getRoot(), "Sex-1-Cy3-HMM.txt");
		hmm.saveToFile(model.getPath());

		// Reloading from the saved file makes decoding depend only on what saveToFile wrote.
		hmm = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());
		for (int c = 0; c < 2; c++) {
			int[] path = hmm.statePosteriorPaths(dataLoader.getProfiles())[c].getInternalStateSequence();
			for (int i = 0; i < path.length; i++) {
				// Both blocks share the planted layout, so state(i) is the expected index: 0 '-',
				// 1 '=', 2 '+', in the name order given at construction.
				assertEquals(c + ":" + i, BoecheraGff.state(i), path[i]);
			}
		}
	}

	/** A third chromosome block is loaded as well: the loader starts with room for two. */
	@Test
	public void thirdChromosomeBlockIsLoaded() throws Exception {
		File gff = folder.newFile("three.gff");
		// Three seqnames of six probes, all at level 0; only the block count and block length
		// matter here.
		FixedRowGff.write(gff, new String[] { "CONSENSUS454", "SINGLETONS", "CHLOROPLAST" }, 6, (c, i) -> 0.0, 1);
		Sample_2 profiles = new Boechera_GFF_Loader(gff.getPath(), false).getProfiles();
		assertEquals(3, profiles.getNumberOfElements());
		// The third block, index 2, holds all six probes.
		assertEquals(6, profiles.getElementAt(2).length());
	}
}
