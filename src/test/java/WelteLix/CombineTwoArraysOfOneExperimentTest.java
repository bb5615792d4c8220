/*
 * Checks CombineTwoArraysOfOneExperiment, which merges the significant calls of two interleaved
 * chips by position into loss and gain segment lists. It also writes extended lists with one row
 * per tile. The class's static tile counts are set by reflection to the six-tile chips and
 * restored afterwards, so both list methods must run inside the try.
 */
package WelteLix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * As TestCombineTwoArraysOfOneExperiment's main joins it: the significant calls of
 * the two chips of one experiment are merged by position into segment lists. The class is fixed to the
 * real chips' tile counts; the test sets them to its tiny chips.
 */
public class CombineTwoArraysOfOneExperimentTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void interleavedChipsGiveOneRowPerMergedRun() throws Exception {
		File score = folder.newFolder("Score");
		String[] chr = { "chr1", "chr1", "chr1", "chr1", "chr1", "chr2" };
		double[] lr = { 0.1, -1.0, -2.0, 0.0, 0.2, 1.0 };
		// Merged by position, chr1 reads 100 normal, 150..300 loss (chip 2, 1, 2, 1), 350..500
		// normal and 550 gain. chr2 reads a gain at 100 and 150.
		ScoreTreeFiles.scoreTree(score, "c1", chr, new int[] { 100, 200, 300, 400, 500, 100 }, lr, new int[] { 1, 0, 0, 1, 1, 2 });
		ScoreTreeFiles.scoreTree(score, "c2", chr, new int[] { 150, 250, 350, 450, 550, 150 }, lr, new int[] { 0, 0, 1, 1, 2, 2 });
		String out = folder.newFolder("out").getPath() + "/";

		Field n1 = CombineTwoArraysOfOneExperiment.class.getDeclaredField("numberOfTilesChip1");
		Field n2 = CombineTwoArraysOfOneExperiment.class.getDeclaredField("numberOfTilesChip2");
		n1.setAccessible(true);
		n2.setAccessible(true);
		// The previous counts are kept so the finally block can restore them for other tests.
		Object old1 = n1.get(null), old2 = n2.get(null);
		try {
			n1.set(null, 6);
			n2.set(null, 6);
			CombineTwoArraysOfOneExperiment combiner = new CombineTwoArraysOfOneExperiment(score.getPath() + "/", "c1", "c2");
			combiner.getSegmentLists(1, "c1_c2", out);
			combiner.getExtendedSegmentLists(1, "c1_c2", out);
		} finally {
			n1.set(null, old1);
			n2.set(null, old2);
		}

		List<String> loss = Files.readAllLines(new File(out, "LossSeg_c1_c2.txt").toPath());
		List<String> gain = Files.readAllLines(new File(out, "GainSeg_c1_c2.txt").toPath());
		assertEquals(2, loss.size());
		// The loss run takes the log-ratios 0.1, -1.0, -1.0 and -2.0 in position order: the sum
		// -3.9 divided by 4 gives -0.975.
		assertEquals("chr1\t150\t300\t4\t-0.975\t-", loss.get(1));
		assertEquals(3, gain.size());
		// A minimum length of 1 keeps the single gain tile at 550, whose chip-2 log-ratio is 0.2.
		assertEquals("chr1\t550\t550\t1\t0.2\t+", gain.get(1));
		assertEquals("chr2\t100\t150\t2\t1.0\t+", gain.get(2));

		List<String> lossX = Files.readAllLines(new File(out, "LossSeg_Extended_c1_c2.txt").toPath());
		List<String> gainX = Files.readAllLines(new File(out, "GainSeg_Extended_c1_c2.txt").toPath());
		// One header row plus the four loss tiles.
		assertEquals(5, lossX.size());
		// Each row gives the segment id, chromosome, tile position, index within the segment,
		// segment size, tile log-ratio, segment mean and type. The first loss tile is chip 2's 150
		// with 0.1.
		assertEquals("Seg_1\tchr1\t150\t1\t4\t0.1\t-0.975\t-", lossX.get(1));
		assertEquals("Seg_1\tchr1\t300\t4\t4\t-2.0\t-0.975\t-", lossX.get(4));
		assertEquals(4, gainX.size());
		// Gain segments are numbered in order, so the chr2 run is Seg_2 and this row is its second
		// tile, at 150.
		assertEquals("Seg_2\tchr2\t150\t2\t2\t1.0\t1.0\t+", gainX.get(3));
	}
}
