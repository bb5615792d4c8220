/*
 * Builds a three-state model from the planted means and an inverted-gamma variance prior taken
 * from the loader, trains it, saves it and reads it back, so the checks run on the model as stored
 * on disk. The second test only checks the order and naming of the tile identifiers. Each test
 * loads its own copy of the small file into its own temporary folder.
 */
package TorroVio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * As Maize_HMM.NewBasicThreeStateHMM runs it on a small maize GFF file loaded the way
 * Maize_GFF_Loader loads the full one: a first-order 3-state HMM is MAP-trained and saved; the
 * reloaded model has its means near the planted -3/0/2 and decodes the planted blocks.
 */
public class Maize_HMMTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void trainedMeansNearPlanted() throws Exception {
		// The seed is handed on to the file writer, so every run writes the same values and the
		// trained means and decoded path do not change between runs.
		Maize_GFF_Loader dataLoader = MaizeGff.load(folder.newFile("Mo17_398494.gff"), 3);
		// what Test_Maize_GFF_Loader prints: log ratio and start of chromosome 1
		assertEquals(MaizeGff.PROBES, dataLoader.getLogRatios(0).length);
		// The assertion expects probe i to start at 100*i+1, so index 7 gives 701.
		assertEquals(701, dataLoader.getProbeLocations(0)[7]);
		// Row 9 is chr10 in CHR order, and entry 1 is its second probe, named by chromosome and
		// start.
		assertEquals("chr10_101", dataLoader.getProbeIdentifiers()[9][1]);

		double[] startDistribution = { .25, .65, .1 };
		double shapeIG = dataLoader.getShapeOfInvertedGamma(), scaleIG = dataLoader.getScaleOfInvertedGamma();
		double[] means = { -3, 0, 2 };
		// scale/(shape+1) is the mode of an inverted-gamma variance, and its square root gives the
		// starting spread; for example, shape 3 and scale 0.4 give sqrt(0.1), about 0.32.
		double sd = Math.pow(scaleIG / (shapeIG + 1), .5);
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
		// One mixture component per state.
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		for (int s = 0; s < 3; s++) {
			emissionFunctions.setEmissionFunction(s, means[s], sd);
			// Each state's mean prior is centred on its planted mean, and all three share the
			// loader's shape and scale.
			emissionPrior.setPriorForMixtureComponent(s, 0, 1, means[s], 10000., shapeIG, scaleIG);
		}
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, startDistribution,
				Maize_HMM.getInitialTransitionMatrix(startDistribution, .01), emissionFunctions);
		hmm.setPrior(Math.pow(3, 2) + 1, emissionPrior);
		// Trains on all 11 chromosome profiles together, so the blocks on every chromosome feed
		// the one shared set of parameters.
		hmm.mapTraining(dataLoader.getProfiles(), 1.e-3, false);
		File model = new File(folder.getRoot(), "Mo17_FirstOrder_HMM.txt");
		hmm.saveToFile(model.getPath());

		// Reading the file back means a parameter that is lost or garbled on saving makes the
		// checks below fail.
		hmm = new ContinuousHiddenMarkovModel(model.getPath());
		for (int s = 0; s < 3; s++) {
			// Each reloaded mean may differ from its planted value by at most 0.2.
			assertEquals(means[s], hmm.getEmissionFunctions().getMean(s, 0), 0.2);
		}
		// Index 4 is chr5. Every chromosome is written with the same state pattern, so any one
		// decoded path can be checked against state(i).
		int[] path = hmm.viterbi(dataLoader.getProfiles())[4].getInternalStateSequence();
		for (int i = 0; i < path.length; i++) {
			// The match must be exact at every probe, including the short normal stretch between
			// the lost and gained blocks.
			assertEquals("probe " + i, MaizeGff.state(i), path[i]);
		}
	}

	@Test
	public void tileIdentifiersNameMaizeChromosomes() throws Exception {
		Maize_GFF_Loader dataLoader = MaizeGff.load(folder.newFile("Mo17_398494.gff"), 3);
		ArrayList<String> ids = dataLoader.getTileIdentifiers();
		// 11 chromosomes of 30 probes give 330 identifiers.
		assertEquals(MaizeGff.CHR.length * MaizeGff.PROBES, ids.size());
		for (int c = 0; c < MaizeGff.CHR.length; c++) {
			// Position c*30+1 is the second probe of chromosome c, so its identifier ends in its
			// start, 101.
			assertEquals(MaizeGff.CHR[c] + "_101", ids.get(c * MaizeGff.PROBES + 1));
		}
	}
}
