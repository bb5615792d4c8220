/*
 * Writes a four-tile table and three TAIR feature files, runs SegmentAnnotator over them, and
 * compares each output row with the tile followed by one 0/1 column per entry of
 * ScoreTreeFiles.CATEGORIES, in that order. The coordinates are chosen so that each tile overlaps
 * exactly one feature. After the run, no file named after the output path plus a category may
 * remain.
 */
package RalvoTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.ScoreTreeFiles;

/**
 * As TestSegmentAnnotator's and TAIRAnnotationMapper's mains start it: every tile gets
 * one 0/1 column per TAIR category, 1 where a feature of that category overlaps it.
 */
public class SegmentAnnotatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void featureOverlapGivesOne() throws Exception {
		File tiles = folder.newFile("Tiles.txt");
		PrintWriter w = new PrintWriter(tiles);
		w.println("ID\tStart\tStop");
		w.println("chr1_100\t100\t149");
		w.println("chr1_200\t200\t249");
		w.println("chr1_300\t300\t349");
		w.println("chrC_100\t100\t149");
		w.close();
		Map<String, String> features = new HashMap<String, String>();
		// Each feature value is a tab-separated line of id, start and stop. The gene spans
		// 120-210, so it covers the end of chr1_100 and the first 11 bases of chr1_200, and both
		// tiles get the same column.
		features.put("Chr1_gene", "AT1G01010.1\t120\t210\n");
		features.put("Chr1_exon", "AT1G01010.1\t330\t400\n");
		features.put("ChrC_tRNA", "ATCG00010.1\t110\t130\n");
		File annotation = ScoreTreeFiles.tairCategories(folder.newFolder("Annotation"), 7, features);
		File out = new File(folder.getRoot(), "Tiles_Annotation.txt");

		new SegmentAnnotator(tiles.getPath(), annotation.getPath() + "/", out.getPath());

		List<String> rows = Files.readAllLines(out.toPath());
		assertEquals(5, rows.size());
		// Only the header is trimmed, so it may carry trailing whitespace; data rows must match
		// exactly.
		assertEquals("ID\tStart\tStop\t" + String.join("\t", ScoreTreeFiles.CATEGORIES), rows.get(0).trim());
		assertEquals(row("chr1_100\t100\t149", 5), rows.get(1));
		assertEquals(row("chr1_200\t200\t249", 5), rows.get(2));
		// chr1_300 (300-349) meets only the exon at 330-400, so its 1 moves to column 4 instead of
		// the gene's column 5.
		assertEquals(row("chr1_300\t300\t349", 4), rows.get(3));
		// The tile is named chrC while the feature key is ChrC, and the test still expects the
		// tRNA at 110-130 to mark column 14.
		assertEquals(row("chrC_100\t100\t149", 14), rows.get(4));
		for (String category : ScoreTreeFiles.CATEGORIES) {
			assertFalse(new File(out.getPath() + category).exists());
		}
	}

	/**
	 * Rebuilds an expected row: the tile text, then a tab and 1 at index category and a tab and 0
	 * everywhere else. For example, category 1 gives "tile\t0\t1\t0...".
	 */
	private static String row(String tile, int category) {
		StringBuilder s = new StringBuilder(tile);
		for (int c = 0; c < ScoreTreeFiles.CATEGORIES.length; c++) {
			s.append(c == category ? "\t1" : "\t0");
		}
		return s.toString();
	}
}
