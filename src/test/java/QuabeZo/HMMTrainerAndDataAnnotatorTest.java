/*
 * Writes a seeded gene table of two chromosomes, trains a model with HMMTrainer's main, then runs
 * DataAnnotator's main on the same table and checks its calls per cell and its over-expressed
 * list. The two programs share only files: the model path the trainer writes is the -hmm argument
 * of the annotator, so the trainer must run first. Both get the same distance threshold of 100000.
 */
package QuabeZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * HMMTrainer trains a distance-scaled HMM from the command line, and DataAnnotator
 * reads that model and calls the planted gain of one profile.
 */
public class HMMTrainerAndDataAnnotatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void trainerModelAnnotatesPlantedGain() throws Exception {
		File data = folder.newFile("genes.txt");
		// Seed 7 gives the same noise, and so the same calls, on every run.
		Random r = new Random(7);
		PrintWriter w = new PrintWriter(data);
		w.println("gene\tchr\tloc\tP0\tP1\tP2");
		for (int c = 1; c <= 2; c++) {
			for (int i = 0; i < 40; i++) {
				// Genes lie 50000 apart, below the distance threshold of 100000 passed to both
				// programs.
				w.print("G" + c + "_" + i + "\t" + c + "\t" + (1000 + 50000 * i));
				for (int p = 0; p < 3; p++) {
					// Mean of a cell: 2.0 in P1 for genes 10 to 17 of chromosome 1 only, -2.0 in
					// P2 for genes 25 to 29 of both chromosomes, else 0. For example, G1_12 has
					// mean 2.0 in P1 and G2_12 has 0.
					double m = p == 1 && c == 1 && i >= 10 && i < 18 ? 2.0 : p == 2 && i >= 25 && i < 30 ? -2.0 : 0.0;
					// P0 of gene 3 is NA on each chromosome. Other cells get the mean plus noise
					// of sd 0.35, written with Locale.US so the decimal mark is a point.
					w.print("\t" + (p == 0 && i == 3 ? "NA" : String.format(java.util.Locale.US, "%.3f", m + 0.35 * r.nextGaussian())));
				}
				w.println();
			}
		}
		w.close();
		String hmmFile = new File(folder.getRoot(), "H.txt").getPath();
		String out = new File(folder.getRoot(), "O").getPath();

		HMMTrainer.main(new String[] { "-dataSet", data.getPath(), "-outputFile", hmmFile, "-output", "false", "-startDistribution", "0.1", "0.8", "0.1",
				"-stateDurationScalingFactor", "0.05", "-means", "-2", "0", "2", "-stds", "0.3", "0.5", "0.3", "-ess", "9", "-aprioriMeans", "-2", "0", "2",
				"-scaleOfAprioriMeans", "1000", "1000", "1000", "-shapeOfStandardDeviations", "10", "10", "10", "-scaleOfStandardDeviations", "0.0001", "0.0001",
				"0.0001", "-scalingFactors", "1.0", "1.8", "-distanceThresholds", "100000" });
		// With one distance threshold and two scaling factors, the stored model is expected to
		// hold two transition classes.
		assertEquals(2, new ContinuousHiddenMarkovModel(hmmFile).getTransitionClasses().length);

		DataAnnotator.main(new String[] { "-hmm", hmmFile, "-dataSet", data.getPath(), "-outputFile", out, "-distanceThresholds", "100000", "-countThreshold", "1" });
		// Columns 3, 4 and 5 of each line hold the calls for P0, P1 and P2, as the checks below
		// read them.
		List<String> calls = Files.readAllLines(new File(out + "_ViterbiAnnotations.csv").toPath());
		for (String line : calls) {
			String[] f = line.split("\t");
			if (f[0].equals("G1_12")) {
				assertEquals("+", f[4]);
				assertEquals("=", f[3]);
			}
			if (f[0].equals("G1_3")) {
				assertEquals("NA", f[3]);
			}
			if (f[0].equals("G2_27")) {
				assertEquals("-", f[5]);
			}
		}
		String over = new String(Files.readAllBytes(new File(out + "_OverExpressed.csv").toPath()));
		assertTrue(over.contains("G1_12"));
		// G2_12 is outside the planted gain, which is on chromosome 1 only, so it must not be
		// listed.
		assertTrue(!over.contains("G2_12"));
	}
}
