/*
 * Writes a tab-separated promoter file of two chromosomes with 30 promoters each, five on
 * chromosome 1 with a raised log ratio. It then runs IxmeTec_2.main three times: with -LFC, with
 * an HMM prior and output file, and with those arguments plus -scalingFactor and
 * -distanceThreshold. Each run writes a scoring file named by data path plus suffix. The test
 * checks that each file lists all 60 ids once, with non-increasing scores and the five raised
 * promoters first.
 */
package TorreTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * IxmeTec_2 ranks the promoters of a ChIP-chip file of TorreTia.ChIPchipProfileLoader by LFC, by the binding
 * posterior of a two-state HMM and of the strand HMM; every list holds each id once, sorted by
 * decreasing score, with the planted bound promoters on top.
 */
public class IxmeTec_2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void ranksPlantedBindingFirstInAllThreeModes() throws Exception {
		File data = folder.newFile("exp.txt");
		Random r = new Random(3);
		PrintWriter w = new PrintWriter(data);
		w.println("id\tchr\tstart\tend\tstrand\tnextIsDirectNeighbor\tLR");
		for (int c = 1; c <= 2; c++) {
			int pos = 1000;
			for (int i = 0; i < 30; i++) {
				// AT1G10 to AT1G14 get mean 2.5 and all others 0, each with noise of sd 0.3.
				boolean bound = c == 1 && i >= 10 && i < 15;
				// Strand alternates -1 and 1, and nextIsDirectNeighbor is 'true' except left empty
				// on each chromosome's last promoter.
				w.println("AT" + c + "G" + i + "\t" + c + "\t" + pos + "\t" + (pos + 1500) + "\t" + (i % 2 == 0 ? -1 : 1) + "\t"
						+ (i == 29 ? "" : "true") + "\t" + String.format(Locale.US, "%.3f", (bound ? 2.5 : 0.0) + 0.3 * r.nextGaussian()));
				// Promoters are 1500 long and start 3000 apart.
				pos += 3000;
			}
		}
		w.close();
		String f = data.getPath();
		String[] prior = { "-startDistribution", "0.9", "0.1", "-stateDurationScalingFactor", "0.05", "-means", "0", "2", "-stds", "0.5", "0.5",
				"-ess", "4", "-aprioriMeans", "0", "2", "-scaleOfAprioriMeans", "1000", "1000", "-shapeOfStandardDeviations", "10", "10",
				"-scaleOfStandardDeviations", "0.0001", "0.0001", "-output", "false", "-dataSets", f, "-outputFile",
				new File(folder.getRoot(), "H.txt").getPath() };

		IxmeTec_2.main(new String[] { "-LFC", "-output", "false", "-dataSets", f });
		IxmeTec_2.main(prior);
		String[] shmm = java.util.Arrays.copyOf(prior, prior.length + 4);
		// The suffix _ScoringSHMM2.0_9000 is built from these two appended values.
		System.arraycopy(new String[] { "-scalingFactor", "2.0", "-distanceThreshold", "9000" }, 0, shmm, prior.length, 4);
		IxmeTec_2.main(shmm);

		assertTrue(new File(folder.getRoot(), "H.txt").length() > 0);
		for (String suffix : new String[] { "_ScoringLFC.txt", "_ScoringHMM.txt", "_ScoringSHMM2.0_9000.txt" }) {
			List<String> lines = Files.readAllLines(new File(f + suffix).toPath());
			assertEquals(suffix, 60, lines.size());
			HashSet<String> ids = new HashSet<String>();
			double last = Double.POSITIVE_INFINITY;
			for (int l = 0; l < lines.size(); l++) {
				String[] p = lines.get(l).split("\t");
				assertTrue(suffix + " " + p[0], ids.add(p[0]));
				double score = Double.parseDouble(p[1]);
				assertTrue(suffix, score <= last);
				last = score;
				// substring(4) skips 'AT1G' or 'AT2G' and leaves the promoter index.
				int gene = Integer.parseInt(p[0].substring(4));
				if (l < 5) {
					assertTrue(suffix + " " + p[0], p[0].startsWith("AT1G") && gene >= 10 && gene < 15);
				}
			}
		}
	}
}
