/*
 * Saves and reloads a fixed three-state model. For each of 4 mutants and 3 treatments it decodes
 * both replicates and has the evaluator write a repressed list and an activated list into one
 * shared folder. The test then checks the number of files and the exact contents of every list.
 * The loader's row counts are shrunk before each test and restored after it.
 */
package VelviTix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * As CandidateEvaluator runs it: both replicates of each mutant and treatment are
 * decoded with a stored model; probes decoded '-' (or '+') in both replicates are listed as repressed
 * (activated). Only the planted probes are listed, in their experiment.
 */
public class CandidateEvaluatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void shrink() throws Exception {
		// The loader reads row counts from a static array, so they must match the small table
		// before it is built.
		AgiTable.shrinkLoader();
	}

	@After
	public void restore() throws Exception {
		// Restores the counts even after a failure, so other tests are not affected.
		AgiTable.restoreLoader();
	}

	@Test
	public void plantedProbesAreListed() throws Exception {
		File table = folder.newFile("VelviTixDataSet_QuantileNormalized.csv");
		AgiTable.write(table);
		AgilentDataLoader loader = new AgilentDataLoader(table.getPath());

		EmissionParameterContainer emissions = new EmissionParameterContainer(3);
		// The outer means match the planted log2 values of -3 and +3.
		emissions.setEmissionFunction(0, -3, 0.5);
		emissions.setEmissionFunction(1, 0, 0.5);
		emissions.setEmissionFunction(2, 3, 0.5);
		// Each row sums to 1, with 0.9 for staying in the same state.
		double[][] tm = { { 0.9, 0.05, 0.05 }, { 0.05, 0.9, 0.05 }, { 0.05, 0.05, 0.9 } };
		File model = new File(folder.getRoot(), "HMM1.txt");
		new ContinuousParsimoniousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, new double[] { 0.1, 0.8, 0.1 },
				new double[][][] { tm }, emissions).saveToFile(model.getPath());
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());

		String[] mutants = { "WT", "ABI3", "FUS3", "LEC1" };
		String[] treatments = { "alc_aba_vs_alc", "alc_dex_vs_alc", "alc_aba_dex_vs_alc" };
		String out = folder.newFolder("lists").getPath() + "/";
		for (String m : mutants) {
			for (String t : treatments) {
				// true and false select the two replicates of the same mutant and treatment.
				Sample_2 rep1 = loader.getSpecificProfiles(m, t, true), rep2 = loader.getSpecificProfiles(m, t, false);
				// The name passed in, ending in _HMM1, becomes part of both output file names.
				CandidateEvaluator.replicateEvaluator(rep1, hmm.viterbi(rep1), rep2, hmm.viterbi(rep2), loader.getProbeIdentifiers(),
						loader.getGeneIdentifiers(), loader.getStartPositions(), m + "_" + t + "_HMM1", out);
			}
		}
		// 12 mutant and treatment pairs times two lists give 24 files, so an extra or missing file
		// fails here.
		assertEquals(24, new File(out).list().length);
		for (String m : mutants) {
			for (String t : treatments) {
				boolean planted = m.equals("LEC1") && t.equals("alc_dex_vs_alc");
				List<String> repressed = Files.readAllLines(new File(out, "Repressed_" + m + "_" + t + "_HMM1.txt").toPath());
				List<String> activated = Files.readAllLines(new File(out, "Activated_" + m + "_" + t + "_HMM1.txt").toPath());
				// Each listed line holds gene, chromosome, start, the two replicate values and the
				// probe identifier; every other experiment must give an empty file.
				assertEquals(planted ? Arrays.asList("AT2G3\tchr2\t301\t-3.0\t-3.0\tP1_3") : Collections.emptyList(), repressed);
				// Probe 7 of chr1 starts at 100*7+1 = 701, and its gene identifier is built as
				// AT1G7.
				assertEquals(planted ? Arrays.asList("AT1G7\tchr1\t701\t3.0\t3.0\tP0_7") : Collections.emptyList(), activated);
			}
		}
	}
}
