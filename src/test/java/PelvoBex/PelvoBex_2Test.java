/*
 * Runs PelvoBex_2.main three times in a temporary working directory: training on data set 7,
 * scoring 7, and scoring 8 with the model of 7. Data set 8 is a copy of 7 with a deep one-probe
 * drop at each chromosome end. The test then checks the Viterbi annotation size, the positions and
 * colours of the significant segments, the shape of the p-value list and the count of loss scores.
 * A second test checks that an unknown option only prints usage.
 */
package PelvoBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.CGHTables;

/**
 * PelvoBex_2 started in a working directory with RawData/N.txt trains the HMM
 * (-TRAINING), then scores its segments with permutations (-SCORING); the significant segments
 * written to SigSeg_N.txt are exactly the planted loss and gain blocks.
 */
public class PelvoBex_2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void trainingThenScoringFindsPlantedBlocks() throws Exception {
		File root = folder.getRoot();
		int probes = 300;
		new File(root, "RawData").mkdirs();
		CGHTables.write(new File(root, "RawData/7.txt"), 3, probes, 3, true);
		// data set 8: data set 7 with a one-probe loss at the end of each chromosome, after '=' probes
		StringBuilder ends = new StringBuilder();
		// The row at the last probe's position keeps every column but the last, whose value
		// becomes -6.0.
		for (String line : Files.readAllLines(new File(root, "RawData/7.txt").toPath()))
			ends.append(line.contains("\t" + CGHTables.position(probes - 1) + "\t") ? line.substring(0, line.lastIndexOf('\t')) + "\t-6.0" : line).append('\n');
		Files.write(new File(root, "RawData/8.txt").toPath(), ends.toString().getBytes());
		new File(root, "Analysis/HMM").mkdirs();
		// The output folders are created before main runs, which writes its results into them.
		for (String dir : new String[] { "OrgScores", "H0", "Segments", "PValueLists", "ViterbiAnnotation" }) {
			new File(root, "Analysis/Score/" + dir).mkdirs();
		}
		String userDir = System.getProperty("user.dir");
		// Points the program at the temporary root; the old value is restored in finally even if
		// main throws.
		System.setProperty("user.dir", root.getPath());
		try {
			PelvoBex_2.main(("-TRAINING -startDistribution 0.2 0.75 0.05 -stateDurationScalingFactor 0.025 -means -2.5 0 1.5 -stds 1 1 0.5 -ess 10"
					+ " -scaleOfAprioriMeans 1 1 1 -shapeOfStandardDeviations 1 1 1 -scaleOfStandardDeviations 0.1 0.1 0.1 -dataSetNumber 7 -output false").split(" "));
			PelvoBex_2.main("-SCORING -dataSetNumber 7 -numberOfPermutations 10 -scoreValueLevel 0.01 -output false".split(" "));
			// Data set 8 is scored with the model trained on 7, copied under the name the program
			// looks for.
			Files.copy(new File(root, "Analysis/HMM/HMM_7.txt").toPath(), new File(root, "Analysis/HMM/HMM_8.txt").toPath());
			PelvoBex_2.main("-SCORING -dataSetNumber 8 -numberOfPermutations 10 -scoreValueLevel 0.01 -output false".split(" "));
		} finally {
			System.setProperty("user.dir", userDir);
		}
		assertTrue(new File(root, "Analysis/HMM/HMM_7.txt").isFile());
		assertEquals(3 * probes, Files.readAllLines(new File(root, "Analysis/Score/ViterbiAnnotation/VibAn_7.gff").toPath()).size());

		List<String> sig = Files.readAllLines(new File(root, "Analysis/Score/ViterbiAnnotation/SigSeg_7.txt").toPath());
		// One loss and one gain segment on each of the three chromosomes.
		assertEquals(6, sig.size());
		int losses = 0;
		for (String line : sig) {
			String[] cols = line.split("\t");
			boolean loss = cols[8].equals(";color=00FF00");
			if (loss) losses++;
			else assertEquals(";color=FF0000", cols[8]);
			// For 300 probes the loss runs from probe 100 to 100 + 40 - 1 = 139 and the gain from
			// 200 to 200 + 25 - 1 = 224.
			int start = loss ? probes / 3 : 2 * probes / 3;
			int end = loss ? probes / 3 + probes * 2 / 15 - 1 : 2 * probes / 3 + probes / 12 - 1;
			assertEquals(line, CGHTables.position(start), Integer.parseInt(cols[3]));
			assertEquals(line, CGHTables.position(end), Integer.parseInt(cols[4]));
		}
		assertEquals(3, losses);
		// the significant tiles' rows have the header's columns, the p-value last
		List<String> tiles = Files.readAllLines(new File(root, "Analysis/Score/PValueLists/LossSeg_Extended_7.txt").toPath());
		assertTrue(tiles.size() > 1);
		for (String line : tiles)
			assertEquals(line, tiles.get(0).split("\t").length, line.split("\t", -1).length);
		// a loss score per loss run: 3 planted blocks and the 3 one-probe runs at the chromosome ends
		assertEquals(6, Files.readAllLines(new File(root, "Analysis/Score/OrgScores/Loss_8.txt").toPath()).size());
	}

	@Test
	public void withoutKnownParametersOnlyTheUsageIsPrinted() throws Exception {
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", folder.getRoot().getPath());
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream usage = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(usage));
		try {
			// -dataSetNum is not one of the program's options, so neither mode runs.
			PelvoBex_2.main(new String[] { "-dataSetNum", "7" });
		} finally {
			System.setOut(out);
			System.setProperty("user.dir", userDir);
		}
		assertTrue(usage.toString().contains("TRAINING"));
		// Nothing was written: the working directory stays empty.
		assertEquals(0, folder.getRoot().list().length);
	}
}
