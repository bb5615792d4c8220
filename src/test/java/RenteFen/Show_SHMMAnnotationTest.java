/*
 * Saves an untrained QuabeZo_2 with two scaling factors, reloads it as a
 * ContinuousHiddenMarkovModel, and Viterbi-decodes the planted AffyTables profiles. Profiles,
 * state paths and chromosomal locations then go to MelnoVan_2.getProfileAnnotations. The resulting
 * R script is read back line by line: plot lines are counted, and every "name = c( ... )" line is
 * split into its values, keyed by name.
 */
package RenteFen;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import MelnoVan.MelnoVan_2;
import QuabeZo.QuabeZo_2;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * With the steps of Show_SHMMAnnotation's main (fixed paths): a stored
 * scaled-transition HMM decodes the strand-modelled profiles, and the R script gets for every
 * chromosome locations, state colours and log-ratios of equal length, and one plot.
 */
public class Show_SHMMAnnotationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void scriptHoldsEqualLengthVectorsAndAPlotPerChromosome() throws Exception {
		int[] ref = new int[] { 6, 7, 8 };
		int[] exp = new int[] { 15, 16, 17 };
		ArabidopsisAffyDataLoader loader = AffyTables.plantedLoader(folder.getRoot(), ref);
		File hmmFile = new File(folder.getRoot(), "SHMM_StrandModeling_MAS5.txt");
		// Means -2, 0 and 2 match the planted log ratios, so decoding works without training.
		new QuabeZo_2(new double[] { 1.0, 1.5 }, new double[] { 0.2, 0.6, 0.2 }, 0.05, new double[] { -2, 0, 2 }, new double[] { 0.4, 0.4, 0.4 })
				.saveToFile(hmmFile.getPath());

		ContinuousHiddenMarkovModel scaledHMM = new ContinuousHiddenMarkovModel(hmmFile.getPath());
		Sample_2 data = loader.getSampleForStrandModeling(ref, exp, 500);
		StateSequence[] viterbi = scaledHMM.viterbi(data);
		int[][] chrLoc = loader.getChromosomalLocations();
		File anno = new File(folder.getRoot(), "MAS5_StrandModeling_Anno.txt");
		MelnoVan_2.writeStringToFile(anno.getPath(), MelnoVan_2.getProfileAnnotations(data, viterbi, chrLoc));

		List<String> lines = Files.readAllLines(anno.toPath());
		Map<String, String[]> vectors = new HashMap<String, String[]>();
		int plots = 0;
		for (String line : lines) {
			if (line.startsWith("plot( "))
				plots++;
			else if (line.contains(" = c( "))
				vectors.put(line.substring(0, line.indexOf(' ')), line.substring(line.indexOf("c( ") + 3, line.length() - 2).split(", "));
		}
		assertEquals(5, plots);
		// Three vectors per chromosome: locations, colours and log ratios.
		assertEquals(15, vectors.size());
		for (int c = 0; c < 5; c++) {
			assertEquals(40, vectors.get("LocationChr" + c).length);
			assertEquals(40, vectors.get("LogRatio" + c).length);
			String[] colors = vectors.get("Colors" + c);
			assertEquals(40, colors.length);
			// Gene 13 lies in the up block (genes 10-17) and gene 30 in the down block (26-33),
			// and the test expects them drawn red and green. Gene 22 lies between the two blocks.
			assertEquals("\"red\"", colors[13]);
			assertEquals("\"green\"", colors[30]);
			assertEquals("\"grey\"", colors[22]);
		}
		// Gene 4 starts at 1000 + 3 × 1300 + 6000 = 10900: four 1000 bp genes, three 300 bp gaps
		// and one 5000 bp gap between groups.
		assertEquals("10900", vectors.get("LocationChr0")[4]);
	}
}
