/*
 * Writes generated profiles with seed 11, trains a model of order 2 through the trainer entry
 * point into a file, reads it back, and checks its three emission means and the decoded path of
 * the first chromosome.
 */
package ValdeRia;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * As WELLEREN_Trainer runs one grid point: Affymetrix profiles are loaded, a
 * parsimonious HMM is trained and saved; the reloaded model has its means near the planted -2/0/2 and
 * decodes the planted blocks.
 */
public class WELLEREN_TrainerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void trainedModelHasPlantedMeans() throws Exception {
		File header = folder.newFile("probeLocations.txt"), ratios = folder.newFile("LogRatios.txt");
		AffyProfiles.write(header, ratios, null, 11);
		Sample_2 data = new AffymetrixTilingArrayDataLoader(header.getPath(), ratios.getPath(), 5).getProfiles();
		// Five chromosomes give five profiles.
		assertEquals(5, data.getNumberOfElements());

		File model = new File(folder.getRoot(), "WELLEREN2_EcLs_-5000_Init_0.txt");
		// The trained model can only be reached through the file written here.
		WELLEREN_Trainer.startWELLEREN_Training(2, -5000, data, model.getPath());

		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());
		EmissionParameterContainer e = hmm.getEmissionFunctions();
		// Each mean may be at most 0.2 from its planted value.
		assertEquals(-2, e.getMean(0, 0), 0.2);
		assertEquals(0, e.getMean(1, 0), 0.2);
		assertEquals(2, e.getMean(2, 0), 0.2);
		int[] path = hmm.viterbi(data)[0].getInternalStateSequence();
		for (int t = 0; t < path.length; t++) {
			// Rebuilds the planted state from the fixture's block bounds: probes 40-54 are 0,
			// probes 80-89 are 2, and all others are 1.
			int planted = AffyProfiles.isLoss(t) ? 0 : t >= AffyProfiles.GAIN_START && t < AffyProfiles.GAIN_END ? 2 : 1;
			assertEquals("probe " + t, planted, path[t]);
		}
	}
}
