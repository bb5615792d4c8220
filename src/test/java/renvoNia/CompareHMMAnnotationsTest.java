/*
 * Checks the R vectors written for one profile window. Locations, log-ratios and the colours of
 * both Viterbi paths each have ten entries. The scaled model's colours on the chosen profile
 * follow the planted loss, neutral and gain genes. Each step's transition class is 1 exactly where
 * adjacent genes lie at most 100,000 bp apart. The data come from the shared test table, and the
 * models from the untrained files of BreastCancerFiles.
 */
package renvoNia;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import AlvoNix.AlvoNix_2;
import MelnoVan.MelnoVan_2;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceInhomogeneous;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As CompareHMMAnnotations writes a window: locations, log-ratios and the colours of
 * both Viterbi paths become R vectors of one length, and the grey distance boxes (gaps of at most
 * 100,000 bp) are the steps of the near transition class.
 */
public class CompareHMMAnnotationsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void windowVectorsAgree() throws Exception {
		AlvoNix_2 data = new AlvoNix_2(SHMM_TrainerTest.writePollackTable(folder.newFile("breastCancerData.csv")).getPath());
		int[][] chromosomalLocations = data.getChromosomalLocationsForGeneExData();
		Sample_2 standardData = data.getGeneExSample();
		// 100000 is the distance limit that the assertions below compare against the transition
		// classes.
		Sample_2 scaledData = data.getGeneExSample(new int[] { 100000 });
		StateSequence[] standard = new ContinuousHiddenMarkovModel(BreastCancerFiles.writeModel(new File(folder.getRoot(), "cHMM(1).txt"), 1).getPath()).viterbi(standardData);
		StateSequence[] scaled = new ContinuousHiddenMarkovModel(
				BreastCancerFiles.writeModel(new File(folder.getRoot(), "cHMM(2)_Dist{100000}_Scale{1.0, 1.8}.txt"), 1, 1.8).getPath()).viterbi(scaledData);

		// patient 5 (gains and losses) on chromosome 3
		int profileNumber = 5 * 23 + 2;
		String[] vectors = { MelnoVan_2.intArrayToRArray(chromosomalLocations[profileNumber], "Location" + profileNumber),
				MelnoVan_2.sequenceToRArray(standardData.getElementAt(profileNumber), "LogRatio" + profileNumber),
				MelnoVan_2.stateSequenceToRColorArray(standard[profileNumber], "ColorsStandardHMM" + profileNumber, new String[] { "green", "black", "red" }),
				MelnoVan_2.stateSequenceToRColorArray(scaled[profileNumber], "ColorsScaledHMM" + profileNumber, new String[] { "green", "black", "red" }) };
		for (String v : vectors) {
			// Counting comma-separated parts checks that every vector has one entry per gene of
			// the ten-gene window.
			assertEquals(10, v.split(",").length);
		}
		// States map in order to green, black and red, so patient 5's losses at genes 0..2 and
		// gains at genes 7..9 give three green, four black and three red.
		assertEquals("ColorsScaledHMM117 = c( \"green\", \"green\", \"green\", \"black\", \"black\", \"black\", \"black\", \"red\", \"red\", \"red\" )", vectors[3]);

		EmissionSequenceInhomogeneous emissionSequence = (EmissionSequenceInhomogeneous) scaledData.getElementAt(profileNumber);
		// Ten genes give nine steps; the step into gene r has transition class index r - 1.
		for (int r = 1; r < 10; r++) {
			boolean grey = chromosomalLocations[profileNumber][r] - chromosomalLocations[profileNumber][r - 1] <= 100000;
			assertEquals(grey ? 1 : 0, emissionSequence.getTransitionClass(r - 1));
		}
	}
}
