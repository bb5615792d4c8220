/*
 * Builds four score-tree folders with fixed per-tile calls and loads them as
 * significant-annotation profiles. The first test pairs A with B on each chip, adds the two 3x3
 * count matrices, and redirects System.out to read the printed percentage table back. The second
 * test shows that comparing profiles with unequal tile counts throws.
 */
package WelteLix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * As EcotypeComparison's main joins it: two experiments' significant calls on both chips
 * are cross-tabulated and printed as row percentages.
 */
public class EcotypeComparisonTest {

	/**
	 * JUnit makes a fresh temporary folder before each test and deletes it afterwards, so both
	 * tests can create their own "Score" folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void overlapMatrixCountsAndRowPercentages() throws Exception {
		File score = folder.newFolder("Score");
		// Each chip has eight tiles: indices 0-4 are on chr1 and 5-7 on chr2, and the starts begin
		// again at 100 on chr2.
		String[] chr = new String[8];
		Arrays.fill(chr, 0, 5, "chr1");
		Arrays.fill(chr, 5, 8, "chr2");
		int[] start = { 100, 200, 300, 400, 500, 100, 200, 300 };
		// The log ratios stay zero, so the expected counts below follow from the call arrays
		// alone.
		double[] lr = new double[8];
		// experiment A and B on chip 1 and chip 2
		ScoreTreeFiles.scoreTree(score, "A1", chr, start, lr, new int[] { 0, 0, 1, 1, 2, 1, 1, 0 });
		ScoreTreeFiles.scoreTree(score, "B1", chr, start, lr, new int[] { 0, 1, 1, 2, 2, 1, 0, 0 });
		ScoreTreeFiles.scoreTree(score, "A2", chr, start, lr, new int[] { 1, 1, 1, 1, 1, 2, 2, 1 });
		ScoreTreeFiles.scoreTree(score, "B2", chr, start, lr, new int[] { 1, 1, 1, 1, 1, 2, 1, 1 });
		String path = score.getPath() + "/";

		SignificantAnnotationProfile a1 = CGHAnnotator.SignificantAnnotationLoader(path, "A1");
		SignificantAnnotationProfile a2 = CGHAnnotator.SignificantAnnotationLoader(path, "A2");
		SignificantAnnotationProfile b1 = CGHAnnotator.SignificantAnnotationLoader(path, "B1");
		SignificantAnnotationProfile b2 = CGHAnnotator.SignificantAnnotationLoader(path, "B2");
		// The row is A's call and the column is B's, summed over both chips. Chip 1 gives the
		// pairs (0,0),(0,1),(1,1),(1,2),(2,2),(1,1),(1,0),(0,0). Chip 2 gives (1,1) six times plus
		// (2,2) and (2,1). Summed, the middle row is 1, 2+6=8, 1.
		int[][] counts = SignificantAnnotationProfile.addCountMatrices(a1.compareSignificantAnnotationProfiles(b1),
				a2.compareSignificantAnnotationProfiles(b2));
		assertArrayEquals(new int[] { 2, 1, 0 }, counts[0]);
		assertArrayEquals(new int[] { 1, 8, 1 }, counts[1]);
		assertArrayEquals(new int[] { 0, 1, 2 }, counts[2]);

		// System.out is swapped for a buffer and restored in finally, so a failing print does not
		// leave later output going into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			SignificantAnnotationProfile.printChipComparisonOverlapPercentage(counts);
		} finally {
			System.setOut(out);
		}
		// trim drops the trailing line break, so the split yields the header and three rows.
		String[] rows = buffer.toString().trim().split("\n");
		assertEquals("-\t=\t+", rows[0].trim());
		for (int i = 1; i <= 3; i++) {
			String[] f = rows[i].split("\t");
			// Each row is a share of its own total, so it sums to 100 only up to rounding. Row 0,
			// for example, is 2 of 3 and 1 of 3, which do not print as exact decimals.
			assertEquals(100.0, Double.parseDouble(f[1]) + Double.parseDouble(f[2]) + Double.parseDouble(f[3]), 0.05);
		}
		// Row '=' holds 1, 8 and 1 of 10 tiles, which gives 10.0, 80.0 and 10.0.
		assertEquals("=\t10.0\t80.0\t10.0", rows[2]);
	}

	@Test(expected = RuntimeException.class)
	public void chipsOfDifferentTileCountsAreRefused() throws Exception {
		File score = folder.newFolder("Score");
		// Chip A has two tiles and chip B has one, so their lengths differ; any RuntimeException
		// subclass satisfies the test.
		ScoreTreeFiles.scoreTree(score, "A", new String[] { "chr1", "chr1" }, new int[] { 100, 200 }, new double[2], new int[] { 0, 1 });
		ScoreTreeFiles.scoreTree(score, "B", new String[] { "chr1" }, new int[] { 100 }, new double[1], new int[] { 0 });
		String path = score.getPath() + "/";
		CGHAnnotator.SignificantAnnotationLoader(path, "A").compareSignificantAnnotationProfiles(CGHAnnotator.SignificantAnnotationLoader(path, "B"));
	}
}
