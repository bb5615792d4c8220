/*
 * Writes seeded coverage for 5 chromosomes of 40 positions each and loads it with CGHDataLoader.
 * It builds the 3-state model from the program's start means, deviations, transition matrix and
 * priors, trains it by Baum-Welch and decodes it by Viterbi. CGHAnnotator then writes the
 * per-position GFF table and the segment table, which are read back and checked. Both writers take
 * the loader's profiles, probe locations and the Viterbi paths together, so all three must stem
 * from the same loader.
 */
package RaldaVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.CGHAnnotator;
import WelteLix.CGHDataLoader;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * As SOLiD_NextGenerationAnalyzer's main joins it: a 3-state HMM with the program's
 * start parameters and priors is fitted to SOLiD coverage of 5 chromosomes and its Viterbi path is
 * written as a GFF annotation (a line per position) and as segments.
 */
public class SOLiD_NextGenerationAnalyzerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void deletedAndDuplicatedBlocksAreCalled() throws Exception {
		File table = folder.newFile("SOLiD.txt");
		Random r = new Random(5);
		PrintWriter w = new PrintWriter(table);
		w.println("chr\tpos\ta\tb\tcoverage");
		for (int c = 1; c <= 5; c++) {
			for (int i = 0; i < 40; i++) {
				// Planted means: 1.0 on chromosome 2 at positions 10 to 19, 16.0 on chromosome 4
				// at positions 20 to 27, and 9.5 elsewhere, with noise of sd 0.8 from seed 5.
				double m = c == 2 && i >= 10 && i < 20 ? 1.0 : c == 4 && i >= 20 && i < 28 ? 16.0 : 9.5;
				// Position i is written as 1000 * i + 1, so i = 10 gives 10001, the start of the
				// first expected segment.
				w.println(c + "\t" + (1000 * i + 1) + "\tx\ty\t" + String.format(Locale.US, "%.2f", m + 0.8 * r.nextGaussian()));
			}
		}
		w.close();
		CGHDataLoader loader = new CGHDataLoader(table.getPath(), 5);

		// States -, = and + start at means 3, 9.5 and 15.5. The middle state starts at the
		// background level with the narrowest sd.
		double[] means = { 3, 9.5, 15.5 }, sds = { 5, 2, 5 };
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
		for (int s = 0; s < 3; s++) {
			emissionFunctions.setEmissionFunction(s, means[s], sds[s]);
		}
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, new double[] { 0.2, 0.75, 0.05 },
				SOLiD_NextGenerationAnalyzer.getInitialTransitionMatrix(0.2, 0.05, 0.025), emissionFunctions);
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[] { 1, 1, 1 });
		emissionPrior.setPriorForMixtureComponent(0, 0, 1, means[0], 10000, 10000, 0.0001);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1, means[1], 1000, 1, 0.0001);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1, means[2], 10000, 10000, 0.0001);
		hmm.setPrior(9, emissionPrior);

		Sample_2 data = loader.getProfiles();
		// Training runs before viterbi, so the decoding uses the fitted parameters, not the start
		// values.
		hmm.baumWelch(data, 0.001, true);
		StateSequence[] viterbi = hmm.viterbi(data);
		File anno = new File(folder.getRoot(), "VibAnno_SOLiD.txt.txt"), seg = new File(folder.getRoot(), "Seg_SOLiD.txt.txt");
		CGHAnnotator.SignalMapViterbiAnnotationTable(data, loader.getProbeLocations(), viterbi, anno.getPath(), "SOLiD.txt");
		CGHAnnotator.SignalMapViterbiSegmentsTable(data, loader.getProbeLocations(), viterbi, false, 3, seg.getPath(), "SOLiD.txt");

		List<String> lines = Files.readAllLines(anno.toPath());
		// One line per position gives 5 * 40 = 200 lines, in chromosome order, so line k is
		// chromosome k / 40 + 1 at position k % 40.
		assertEquals(200, lines.size());
		for (int k = 0; k < 200; k++) {
			int c = k / 40 + 1, i = k % 40;
			// Expected color: 00FF00 for the block planted near 1.0, FF0000 for the block near
			// 16.0, and 000000 for all other positions.
			String color = c == 2 && i >= 10 && i < 20 ? "00FF00" : c == 4 && i >= 20 && i < 28 ? "FF0000" : "000000";
			String[] f = lines.get(k).split("\t");
			assertEquals("chr" + c, f[0]);
			assertEquals(String.valueOf(1000 * i + 1), f[3]);
			assertEquals(";color=" + color, f[8]);
		}
		List<String> segments = Files.readAllLines(seg.toPath());
		// Only the two planted blocks form segments. The 3 passed above appears in the label
		// ViterbiRegions>=3. Chromosome 4's segment spans 20001 to 27001, the locations of
		// positions 20 and 27.
		assertEquals(2, segments.size());
		assertTrue(segments.get(0).startsWith("chr2\tAnalyst:HMM\tSOLiD.txt_ViterbiRegions>=3\t10001\t19001\t"));
		assertTrue(segments.get(1).startsWith("chr4\tAnalyst:HMM\tSOLiD.txt_ViterbiRegions>=3\t20001\t27001\t"));
	}
}
