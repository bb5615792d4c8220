/*
 * Builds a synthetic expression table, reads it with AlvoNix_2 and cuts it into profiles at a
 * locus distance of 350000. It then trains a QuabeZo_2 model with Baum-Welch under an emission
 * prior, saves it under the cHMM(2) naming pattern and reads it back as a
 * ContinuousHiddenMarkovModel. The checks cover the number of transition classes, the order of the
 * emission means and the decoded states of planted gains. writePollackTable is static so that
 * TrainMixtureModelTest can build the same table.
 */
package renvoNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import AlvoNix.AlvoNix_2;
import QuabeZo.QuabeZo_2;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * As SHMM_Trainer runs it, and the loading of its model by the breast cancer programs:
 * a distance-scaled HMM is trained on an expression table, saved, and loads as a continuousHMM
 * with two transition classes and ordered means that decodes the planted gains.
 */
public class SHMM_TrainerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes 23 chromosomes (the last named X) of 10 genes each. Every row has five leading
	 * fields, 47 columns of 0.0 and then 41 patient columns, so its 88 values match the header
	 * columns c5..c92. The fixed seed 5 makes the noise, and so the trained model, the same on
	 * every run.
	 */
	static File writePollackTable(File file) throws Exception {
		Random r = new Random(5);
		PrintWriter w = new PrintWriter(file);
		StringBuffer header = new StringBuffer("chr\tloc\tx\tid\tname");
		for (int i = 5; i < 93; i++) {
			header.append("\tc" + i);
		}
		w.println(header);
		for (int c = 1; c <= 23; c++) {
			int loc = 10000;
			for (int g = 0; g < 10; g++) {
				// Gaps alternate between 400000 and 60000. g=0 gives 410000, g=1 470000, g=2
				// 530000 and g=3 930000, so some gaps lie above and some below the 350000 distance
				// used in the test.
				loc += g % 3 == 0 ? 400000 : 60000;
				StringBuffer row = new StringBuffer((c == 23 ? "X" : "" + c) + "\t" + loc + "\tx\tID" + c + "_" + g + "\tG" + g);
				for (int i = 5; i < 52; i++) {
					row.append("\t0.0");
				}
				for (int p = 0; p < 41; p++) {
					// Patients with p%5==0 (patient 0, for instance) get mean 2.0 at genes 7..9,
					// and patients with p%4==1 get -2.0 at genes 0..2. Patient 5 meets both rules
					// and gets both patterns.
					double mean = p % 5 == 0 && g >= 7 ? 2.0 : p % 4 == 1 && g < 3 ? -2.0 : 0.0;
					// Patient 3 at gene 5 is written as NA, and decimals are written with a comma,
					// so the reader must handle both.
					row.append("\t" + (p == 3 && g == 5 ? "NA" : String.format("%.3f", mean + 0.35 * r.nextGaussian()).replace('.', ',')));
				}
				w.println(row);
			}
		}
		w.close();
		return file;
	}

	@Test
	public void trainedScaledHMMLoadsAsContinuousHMM() throws Exception {
		AlvoNix_2 data = new AlvoNix_2(writePollackTable(folder.newFile("breastCancerData.csv")).getPath());
		int dist = 350000;
		Sample_2 profiles = data.getGeneExSample(new int[] { dist });
		// One profile for each of the 41 patients on each of the 23 chromosomes.
		assertEquals(41 * 23, profiles.getNumberOfElements());

		double[] means = new double[] { -2.0, 0.0, 2.0 };
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		for (int i = 0; i < 3; i++) {
			emissionPrior.setPriorForMixtureComponent(i, 0, 1, means[i], new double[] { 15000, 1000, 15000 }[i], 10, 1e-4);
		}
		QuabeZo_2 hmm = new QuabeZo_2(new double[] { 1, 1.9 }, new double[] { 0.1, 0.8, 0.1 }, 0.05, means, new double[] { 0.3, 0.5, 0.3 });
		hmm.setInitialValueOfDiagonalElement(1e-5);
		hmm.setPrior(9, emissionPrior);
		hmm.baumWelch(profiles, 1e-3, false);
		// The file name carries the distance and the scale factors {1, 1.9} passed to the
		// constructor, in the pattern the loading programs expect.
		File model = new File(folder.getRoot(), "cHMM(2)_Dist{" + dist + "}_Scale{1.0, 1.9}.txt");
		hmm.saveToFile(model.getPath());

		ContinuousHiddenMarkovModel loaded = new ContinuousHiddenMarkovModel(model.getPath());
		assertEquals(2, loaded.getTransitionClasses().length);
		EmissionParameterContainer emissions = loaded.getEmissionFunctions();
		// The two checks together require strictly rising means, so state 0 is the loss state and
		// state 2 the gain state.
		assertTrue(emissions.getMean(0, 0) < emissions.getMean(1, 0));
		assertTrue(emissions.getMean(1, 0) < emissions.getMean(2, 0));
		for (int c = 0; c < 2; c++) {
			assertTrue(loaded.getTransitionClasses()[c].isStochastic());
		}
		// the first patient has gains at genes 7..9 of every chromosome
		int[] path = loaded.viterbi(profiles)[0].getInternalStateSequence();
		assertEquals(2, path[8]);
		assertEquals(1, path[4]);
	}
}
