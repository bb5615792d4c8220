/*
 * Shrinks the loader's per-chromosome row counts before each test and restores them afterwards, so
 * the small generated table is read with the full table's layout. The test then trains a
 * first-order parsimonious model with hand-set start values and emission priors, saves it, reloads
 * it and decodes the LEC1 replicates.
 */
package VelviTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * As TestAgilentDataLoader runs it: the Agilent table gives 24 log2 profiles per
 * chromosome, a first-order parsimonious HMM is trained and saved; its means are ordered and the
 * planted probes decode as '-' and '+'.
 */
public class AgilentDataLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void shrink() throws Exception {
		// The row counts sit in a static array, so this change holds for every loader built until
		// the restore runs.
		AgiTable.shrinkLoader();
	}

	@After
	public void restore() throws Exception {
		// Runs even when the test fails, so later tests see the original counts again.
		AgiTable.restoreLoader();
	}

	@Test
	public void trainedMeansAreOrdered() throws Exception {
		File table = folder.newFile("VelviTixDataSet_QuantileNormalized.csv");
		AgiTable.write(table);
		AgilentDataLoader loader = new AgilentDataLoader(table.getPath());
		Sample_2 profiles = loader.getProfiles();
		// 24 profiles per chromosome times 7 chromosomes give 168 elements.
		assertEquals(24 * 7, profiles.getNumberOfElements());
		// LEC1 alc_dex_vs_alc replicate 2, chromosome 2, probe 3
		assertEquals(-3, profiles.getElementAt(21 * 7 + 1).continuousVal(3), 1e-3);

		// The start model takes per-state arrays, one entry each for '-', '=' and '+', in that
		// order.
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(1, 1, new String[] { "-", "=", "+" },
				new int[] { 1, 1, 1 }, new double[] { -5, -0.25, 4 }, new double[] { -4, 0.25, 5 }, new double[] { 0.5, 0.5, 0.5 },
				new double[] { 1.0, 1.0, 1.0 });
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		double shapeIG = loader.getShapeOfInvertedGamma(), scaleIG = loader.getScaleOfInvertedGamma();
		// The outer priors are centred on the planted -3 and +3, and the middle one on 0.
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, -3.0, 10000.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1, 0.0, 1.0, shapeIG, scaleIG);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1, 3.0, 10000.0, shapeIG, scaleIG);
		hmm.setPrior(Math.pow(3, 2) + 1, -5, emissionPrior);
		// Training uses every profile in the table, not just the LEC1 ones.
		hmm.parsimoniousMapTraining(profiles, 0.001, false);
		File model = new File(folder.getRoot(), "HMM1_Conservative.txt");
		hmm.saveToFile(model.getPath());

		// Reading the saved file back means the checks below also cover how the model is written
		// and read.
		hmm = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());
		EmissionParameterContainer e = hmm.getEmissionFunctions();
		// Only the order of the means is checked: '-' below '=' below '+'.
		assertTrue(e.getMean(0, 0) < e.getMean(1, 0) && e.getMean(1, 0) < e.getMean(2, 0));
		Sample_2 lec1 = loader.getSpecificProfiles("LEC1", "alc_dex_vs_alc", true);
		// Element 1 is chromosome 2, whose probe 3 is the repressed one, so it must decode as
		// state 0.
		assertEquals(0, hmm.viterbi(lec1)[1].getInternalSymbolAt(3));
		// On chromosome 1, probe 7 was raised to +3 and must decode as 2, while probe 3 there is
		// unplanted and must stay at 1.
		assertEquals(2, hmm.viterbi(lec1)[0].getInternalSymbolAt(7));
		assertEquals(1, hmm.viterbi(lec1)[0].getInternalSymbolAt(3));
	}
}
