package RenteFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import QuabeZo.QuabeZo_2;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * With the steps of Test_SHMMs' main (its loader reads fixed paths): one
 * profile per chromosome of mean 24h log-ratios, neighbours closer than the threshold in transition
 * class 1, MAP training of an HMM with one scaled transition matrix per scaling factor.
 */
public class SHMMTrainingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void trainedModelHasOneTransitionMatrixPerScalingFactor() throws Exception {
		int[] ref = new int[] { 6, 7, 8 };
		int[] test = new int[] { 15, 16, 17 };
		ArabidopsisAffyDataLoader loader = AffyTables.plantedLoader(folder.getRoot(), ref);
		Sample_2 trainingData = loader.getSampleForDistanceModeling(ref, test, 1000);
		assertEquals(5, trainingData.getNumberOfElements());
		assertEquals(40, trainingData.getElementAt(0).length());
		assertEquals(2.0, trainingData.getElementAt(0).continuousVal(12), 0.2);

		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		double[] aprioriMeans = { -2, 0, 2 };
		for (int i = 0; i < 3; i++)
			emissionPrior.setPriorForMixtureComponent(i, 0, 1.0, aprioriMeans[i], 1.0, 1.0, 0.1);
		QuabeZo_2 hmm = new QuabeZo_2(new double[] { 1.0, 2.0 }, new double[] { 0.2, 0.6, 0.2 }, 0.05, new double[] { -1.5, 0, 1.5 },
				new double[] { 0.5, 0.5, 0.5 });
		hmm.setInitialValueOfDiagonalElement(0.001);
		hmm.setPrior(10.0, emissionPrior);
		hmm.mapTraining(trainingData, 0.001, false);
		File hmmFile = new File(folder.getRoot(), "SHMM_MAS5.txt");
		hmm.saveToFile(hmmFile.getPath());

		ContinuousHiddenMarkovModel trained = new ContinuousHiddenMarkovModel(hmmFile.getPath());
		Matrix[] a = trained.getTransitionClasses();
		assertEquals(2, a.length);
		for (int l = 0; l < 2; l++)
			for (int i = 0; i < 3; i++) {
				double sum = 0;
				for (int j = 0; j < 3; j++)
					sum += a[l].getElementAt(i, j);
				assertEquals(1.0, sum, 1E-6);
				// the matrix of factor 2 is the basic matrix scaled: a_ii = (b_ii - 1 + 2) / 2
				assertEquals((a[0].getElementAt(i, i) + 1) / 2, a[1].getElementAt(i, i), 1E-6);
			}
		EmissionParameterContainer e = trained.getEmissionFunctions();
		assertTrue(e.getMean(0, 0) < -1.5 && Math.abs(e.getMean(1, 0)) < 0.3 && e.getMean(2, 0) > 1.5);
	}

	/**
	 * Test_SHMMs.main with the standard HMM parameters alone (no scaling factors, no distance
	 * thresholds) trains and saves a standard HMM with one transition matrix. Its loader reads fixed
	 * paths under /home/researcher, so the test runs only where that folder can be made, and removes it.
	 */
	@Test
	public void standardParametersTrainAStandardHMM() throws Exception {
		File top = new File("/home/researcher");
		Assume.assumeTrue(!top.exists() && top.getParentFile().canWrite());
		File hmmFile = new File(folder.getRoot(), "HMM_MAS5.txt");
		try {
			File data = new File(top, "dataSets/PhytophthoraResponse/Phytophthora2008/data");
			data.mkdirs();
			AffyTables.plantedLoader(data, new int[] { 6, 7, 8 });
			Test_SHMMs.main(("-cluster false -startDistribution 0.2 0.6 0.2 -stateDurationScalingFactor 0.05 -means -1.5 0 1.5 -stds 0.5 0.5 0.5"
					+ " -ess 10 -aprioriMeans -2 0 2 -scaleOfAprioriMeans 1 1 1 -shapeOfStandardDeviations 1 1 1 -scaleOfStandardDeviations 0.1 0.1 0.1"
					+ " -dataSet " + data + "/MAS5.txt -outputFile " + hmmFile + " -output false").split(" "));
		} finally {
			Files.walk(top.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		ContinuousHiddenMarkovModel trained = new ContinuousHiddenMarkovModel(hmmFile.getPath());
		assertEquals(1, trained.getTransitionClasses().length);
		EmissionParameterContainer e = trained.getEmissionFunctions();
		assertTrue(e.getMean(0, 0) < -1.5 && Math.abs(e.getMean(1, 0)) < 0.3 && e.getMean(2, 0) > 1.5);
	}
}
