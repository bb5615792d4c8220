/*
 * Trains a ContinuousParsimoniousHiddenMarkovModel as TrainMixtureModel does. Its initial
 * transitions come from that class's private getInitialScaledTransitionClasses, reached by
 * reflection. Training uses MAP with complete clustering under an emission prior on profiles read
 * by AlvoNix_2. The model is saved, reloaded and compared by its string form and by Viterbi paths
 * on the planted table of SHMM_TrainerTest. A second test runs TrainMixtureModel_ML.main against a
 * folder under /home/analyst, which it creates and later deletes.
 */
package renvoNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import AlvoNix.AlvoNix_2;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * As TrainMixtureModel runs it: a parsimonious three-state HMM is MAP-trained
 * with complete clustering on the expression profiles, saved, and reloads with the same
 * ordered states that decode the planted gains and losses.
 */
public class TrainMixtureModelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void trainedParsimoniousHMMReloads() throws Exception {
		AlvoNix_2 data = new AlvoNix_2(SHMM_TrainerTest.writePollackTable(folder.newFile("breastCancerData.csv")).getPath());
		double[] startDistribution = { 0.1, 0.8, 0.1 };
		double[] means = { -2.0, 0, 2.0 };
		double[] stds = { 0.3, 0.5, 0.3 };
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		for (int i = 0; i < 3; i++) {
			emissionFunctions.setEmissionFunction(i, means[i], stds[i]);
			emissionPrior.setPriorForMixtureComponent(i, 0, 1.0, means[i], new double[] { 1.5 * 10000, 1000, 1.5 * 10000 }[i], 10, 1E-4);
		}
		// The method is private and static, so it is made accessible and invoked with a null
		// receiver.
		Method transitions = TrainMixtureModel.class.getDeclaredMethod("getInitialScaledTransitionClasses", double[].class, double.class);
		transitions.setAccessible(true);
		double[][][] initial = (double[][][]) transitions.invoke(null, startDistribution, 0.05);
		for (int i = 0; i < 3; i++) {
			// Each row of the first transition class must sum to 1 within 1e-12, for all three
			// states.
			assertEquals(1.0, initial[0][i][0] + initial[0][i][1] + initial[0][i][2], 1e-12);
		}

		// No distance array is passed here, unlike SHMM_TrainerTest.
		Sample_2 profiles = data.getGeneExSample();
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, startDistribution, initial, emissionFunctions);
		hmm.setPrior(9.0, -10000.0, emissionPrior);
		hmm.parsimoniousMapTraining_CompleteClustering(profiles, 0.001, false);
		File model = new File(folder.getRoot(), "HMM(0)_BreastCancer.txt");
		hmm.saveToFile(model.getPath());

		ContinuousParsimoniousHiddenMarkovModel loaded = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());
		// The string forms must match, so saving and loading keep every parameter that toString
		// prints.
		assertEquals(hmm.toString(), loaded.toString());
		EmissionParameterContainer emissions = loaded.getEmissionFunctions();
		assertTrue(emissions.getMean(0, 0) < emissions.getMean(1, 0));
		assertTrue(emissions.getMean(1, 0) < emissions.getMean(2, 0));
		// patient 0 has gains at genes 7..9, patient 1 losses at genes 0..2 of every chromosome
		int[] gains = loaded.viterbi(profiles)[0].getInternalStateSequence();
		// The test expects profiles ordered patient by patient, 23 chromosomes each, so index 23
		// is patient 1 on the first chromosome. Patient 1 has p%4==1 and so carries losses at
		// genes 0..2.
		int[] losses = loaded.viterbi(profiles)[23].getInternalStateSequence();
		assertEquals(2, gains[8]);
		assertEquals(1, gains[4]);
		// Gene 1 lies inside the planted loss and gene 6 outside it, so they decode as states 0
		// and 1.
		assertEquals(0, losses[1]);
		assertEquals(1, losses[6]);
	}

	/**
	 * TrainMixtureModel_ML.main reads and writes only under /home/analyst, so the test makes that
	 * folder where it does not exist yet (else it is skipped) and removes it afterwards.
	 */
	@Test
	public void maximumLikelihoodModelKeepsTheStatesInOrder() throws Exception {
		File home = new File("/home/analyst");
		// The test is skipped if the folder already exists or its parent cannot be written, so the
		// cleanup below only removes what this test created.
		Assume.assumeTrue(!home.exists() && home.getParentFile().canWrite());
		try {
			new File(home, "dataSets/BreastCancer").mkdirs();
			SHMM_TrainerTest.writePollackTable(new File(home, "dataSets/BreastCancer/breastCancerData.csv"));
			TrainMixtureModel_ML.main(new String[0]);
			EmissionParameterContainer emissions = new ContinuousParsimoniousHiddenMarkovModel(home + "/HMM(0)_ML_BreastCancer.txt").getEmissionFunctions();
			assertTrue(emissions.getMean(0, 0) < emissions.getMean(1, 0));
			assertTrue(emissions.getMean(1, 0) < emissions.getMean(2, 0));
		} finally {
			// The walk is sorted in reverse so that files and subfolders come before their parent.
			// File.delete fails on a folder that is not empty.
			Files.walk(home.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
