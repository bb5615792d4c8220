package renvoNia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import AlvoNix.AlvoNix_2;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.data.sequences.IntSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As ThresholdBasedROC, Evaluated_cHMMStudy and TestcHMMs run it: the Viterbi
 * paths of the one- and two-class HMMs are mapped back onto the complete gene list of each
 * chromosome, giving the planted losses and gains per patient and gene.
 */
public class Evaluated_cHMMStudyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void viterbiStatesMapOntoGenes() throws Exception {
		AlvoNix_2 data = new AlvoNix_2(SHMM_TrainerTest.writePollackTable(folder.newFile("breastCancerData.csv")).getPath());
		File standard = BreastCancerFiles.writeModel(new File(folder.getRoot(), "cHMM(1).txt"), 1);
		File scaled = BreastCancerFiles.writeModel(new File(folder.getRoot(), "cHMM(2)_Dist{100000}_Scale{1.0, 1.8}.txt"), 1, 1.8);
		Sample_2[] samples = { data.getGeneExSample(), data.getGeneExSample(new int[] { 100000 }) };
		StateSequence[][] paths = { new ContinuousHiddenMarkovModel(standard.getPath()).viterbi(samples[0]),
				new ContinuousHiddenMarkovModel(scaled.getPath()).viterbi(samples[1]) };

		// patient 3 misses gene 5 of every chromosome
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 6, 7, 8, 9 }, data.getGeneIDsPositionsForGeneExData(3, 4));
		for (int m = 0; m < 2; m++) {
			int wrong = 0;
			for (int e = 0; e < 41; e++) {
				for (int c = 0; c < 23; c++) {
					int[] genes = new int[data.getTotalNumberOfGenesForChromosome(c)];
					java.util.Arrays.fill(genes, Integer.MAX_VALUE);
					int[] mappingPositions = data.getGeneIDsPositionsForGeneExData(e, c);
					for (int l = 0; l < mappingPositions.length; l++) {
						genes[mappingPositions[l]] = paths[m][e * 23 + c].getInternalSymbolAt(l) - 1;
					}
					for (int g = 0; g < genes.length; g++) {
						int planted = e == 3 && g == 5 ? Integer.MAX_VALUE : BreastCancerFiles.amplified(e, g) ? 1 : e % 4 == 1 && g < 3 ? -1 : 0;
						if (genes[g] != planted) {
							wrong++;
						}
					}
				}
			}
			assertTrue("model " + m + ": " + wrong, wrong < 30);

			double[] pairs = Evaluated_cHMMStudy.countAdjacentPairs(paths[m]);
			double total = 0;
			for (double p : pairs) {
				total += p;
			}
			assertEquals(41 * 23 * 9 - 23, total, 0);
			// two '++' pairs per gain and two '--' pairs per loss
			assertEquals(9 * 23 * 2, pairs[2], 15);
			assertEquals(10 * 23 * 2, pairs[0], 15);
		}
	}

	@Test
	public void missingCopyNumberConfirmsNoGainPair() throws Exception {
		// three genes decoded '+', the last one without aCGH value (MAX_VALUE): only the first pair is a confirmed '++'
		AlphabetContainer values = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		AlphabetContainer states = new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(new String[] { "-", "=", "+" }, true)));
		StateSequence[] path = { new StateSequence(new IntSequence(states, new int[] { 2, 2, 2 })) };
		Sample_2 acgh = new Sample_2(new ArbitrarySequence(values, new double[] { 1.0, 1.0, Double.MAX_VALUE }));
		assertEquals(1, Evaluated_cHMMStudy.countDirectEffectsOfAdjacentPairs(path, acgh, -0.32192810, 0.26303440)[2], 0);
	}

	/**
	 * Evaluated_cHMMStudy.main writes the Viterbi profiles table, -1 at unmeasured genes also after
	 * the last measured gene of a chromosome. It reads and writes fixed folders under
	 * /home/researcher, so the test runs only where these can be made, and removes them.
	 */
	@Test
	public void viterbiProfilesTableMarksUnmeasuredGenes() throws Exception {
		File top = new File("/home/researcher");
		Assume.assumeTrue("fixed folder exists already or cannot be made", !top.exists() && top.getParentFile().canWrite());
		try {
			File data = new File(top, "dataSets/BreastCancer/breastCancerData.csv"), models = new File(top, "CaseStudies/cHMMStudy/geneExp/cHMM(2)");
			data.getParentFile().mkdirs();
			models.mkdirs();
			List<String> rows = Files.readAllLines(SHMM_TrainerTest.writePollackTable(data).toPath());
			String[] row = rows.get(10).split("\t");
			row[52 + 3] = "NA"; // patient 3 misses the last gene of chromosome 1, too
			rows.set(10, String.join("\t", row));
			Files.write(data.toPath(), rows);
			BreastCancerFiles.writeModel(new File(models, "cHMM(2)_Dist{100000}_Scale{1.0, 1.8}.txt"), 1, 1.8);

			Evaluated_cHMMStudy.main(new String[0]);

			String patient3 = Files.readAllLines(new File(top, "cHMM(2)ViterbiProfilesStudyResults.csv").toPath()).get(3);
			assertTrue(patient3.substring(0, 60), patient3.startsWith("1\t1\t1\t1\t1\t-1\t1\t1\t1\t-1\t1\t"));
		} finally {
			Files.walk(top.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}
}
