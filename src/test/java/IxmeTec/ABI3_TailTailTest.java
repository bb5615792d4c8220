/*
 * Writes five synthetic experiments, loads their strand profiles and trains a GeneralQuabeZo by
 * MAP under a per-state normal prior. It then saves the model and reads it back as a
 * ContinuousHiddenMarkovModel. Finally it compares state-1 posteriors of the first profile with
 * the planted bound genes.
 */
package IxmeTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import QuabeZo.GeneralQuabeZo;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As ABI3_TailTail runs it: strand profiles of five experiments are loaded,
 * a two-state HMM with two transition matrices is MAP-trained and saved, and the planted bound
 * genes get high binding posteriors.
 */
public class ABI3_TailTailTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void plantedBindingGetsHighPosterior() throws Exception {
		String[] experiments = { "e1", "e2", "e3", "e4", "e5" };
		for (int e = 0; e < experiments.length; e++) {
			ChIPchipExperiments.write(folder.getRoot(), experiments[e], 11 + e);
		}
		ChIPchipExperimentsLoader loader = new ChIPchipExperimentsLoader(folder.getRoot().getPath() + "/", experiments);
		Sample_2 strandProfiles = loader.getProfilesForStrandModeling();
		// 25 profiles are five experiments times five chromosomes.
		assertEquals(25, strandProfiles.getNumberOfElements());

		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(2, new int[] { 1, 1 });
		// The two calls differ in 0.0 versus 2.0 and in 1.0 versus 100.0; the first pair matches
		// the starting means {0, 2} of the model.
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, 0.0, 1000.0, 1.0, 0.0001);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 2.0, 1000.0, 100.0, 0.0001);
		GeneralQuabeZo ghmm = new GeneralQuabeZo(new String[] { "-", "+" }, new double[] { 1.0, 4.0 }, new double[] { 0.9, 0.1 }, 0.05, new double[] { 0, 2 }, new double[] { 1, 0.5 });
		ghmm.setPrior(4, emissionPrior);
		ghmm.mapTraining(strandProfiles, 1.0E-9, false);
		File model = new File(folder.getRoot(), "SHMM_4.0.txt");
		ghmm.saveToFile(model.getPath());
		// Reading the saved file back must keep both transition matrices.
		assertEquals(2, new ContinuousHiddenMarkovModel(model.getPath()).getTransitionClasses().length);

		Matrix[] gammas = ghmm.gamma(strandProfiles);
		String[] ids = loader.getGeneIdentifiers(0, 0);
		for (int l = 0; l < ids.length; l++) {
			// Gene 4 has no value, so row l is not gene l; the index is parsed from ids like
			// "AT1G15" by dropping the four characters "AT", chromosome digit and "G".
			int i = Integer.parseInt(ids[l].substring(4));
			// Column 1 holds the posterior of state "+"; bound genes need more than 0.9 and the
			// others less than 0.5.
			assertTrue(ids[l], ChIPchipExperiments.bound(i) ? gammas[0].getElementAt(l, 1) > 0.9 : gammas[0].getElementAt(l, 1) < 0.5);
		}
	}
}
