/*
 * Writes seven chromosome tables of 12 genes in which gene 3 is lowered and gene 8 raised by 3.25
 * log2 units in the test columns. It pools the 6h, 12h and 24h log-ratios, MAP-trains a one-state
 * model whose emission is a three-component normal mixture, then saves and reloads it. Finally it
 * checks that the mixture weights sum to one, that the means lie near -3.25, 0 and 3.25, and that
 * the outer weights match the share of planted genes.
 */
package LorleRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * With the steps of MixtureModel's main for MAS5 (main reads and writes fixed
 * paths): the log-ratios of all time points and chromosomes are pooled and a one-state model with a
 * three-component normal mixture (under, equal, over) is MAP-trained, stored and reloaded.
 */
public class MixtureModelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mixtureWeightsSumToOneAndComponentsFindThePlantedGenes() throws Exception {
		File[] tables = PhytoTables.write(folder.getRoot(), 12, 3, 8, 5);
		Sample_2 data = PhytoTables.loader(tables, 12, true, true, true).getCompleteDataSet();
		// Seven chromosomes times the 6 + 9 + 9 reference/test profiles of the three time points
		// gives 168 sequences.
		assertEquals(7 * (6 + 9 + 9), data.getNumberOfElements());

		EmissionParameterContainer emissionParameters = new EmissionParameterContainer(1);
		emissionParameters.setEmissionFunction(0, 3, new double[] { -3.5, -0.25, 3.0 }, new double[] { -3.0, 0.25, 3.5 },
				new double[] { 0.3, 1.0, 0.3 }, new double[] { 0.3, 1.0, 0.3 }, new double[] { 0.01, 0.98, 0.01 });
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, new String[] { "M" }, new double[] { 1.0 }, new double[][][] { { { 1.0 } } },
				emissionParameters);
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(1, new int[] { 3 });
		emissionPrior.setPriorForMixtureComponent(0, 0, 10.0, -3.5, 8000.0, 1.0, 0.0001);
		emissionPrior.setPriorForMixtureComponent(0, 1, 980.0, 0.0, 10.0, 1.0, 0.01);
		emissionPrior.setPriorForMixtureComponent(0, 2, 10.0, 3.5, 8000.0, 1.0, 0.0001);
		hmm.setPrior(1.0, emissionPrior);
		PrintStream old = System.out;
		// Training output goes to a discarded buffer. The finally block restores System.out even
		// if training throws.
		System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
		try {
			hmm.mapTraining(data, 0.01, true);
		} finally {
			System.setOut(old);
		}
		File stored = new File(folder.getRoot(), "MAS5MIXTURE_0.txt");
		hmm.saveToFile(stored.getPath());

		// Weights are read from the reloaded file, so the checks also cover the save/load round
		// trip.
		EmissionParameterContainer trained = new ContinuousHiddenMarkovModel(stored.getPath()).getEmissionFunctions();
		double sum = 0;
		for (int k = 0; k < 3; k++)
			sum += trained.getMixtureWeight(0, k);
		assertEquals(1.0, sum, 1E-9);
		assertEquals(-3.25, trained.getMean(0, 0), 0.3);
		assertEquals(0.0, trained.getMean(0, 1), 0.1);
		assertEquals(3.25, trained.getMean(0, 2), 0.3);
		// One planted gene out of 12 makes about 1/12 ≈ 0.083 of all positions extreme on each
		// side, which lies inside 0.03 to 0.12. The message shows the weight on failure.
		assertTrue("" + trained.getMixtureWeight(0, 0), trained.getMixtureWeight(0, 0) > 0.03 && trained.getMixtureWeight(0, 0) < 0.12);
		assertTrue("" + trained.getMixtureWeight(0, 2), trained.getMixtureWeight(0, 2) > 0.03 && trained.getMixtureWeight(0, 2) < 0.12);
	}
}
