/*
 * Checks TilingArrayMapper against hand-computed uncovered percentages. A tile table and a segment
 * table are written into a temporary folder. The constructor runs the whole mapping and writes
 * both outputs. The table and the GFF are then read back: the table is compared row by row, and
 * the GFF is checked for size and one line.
 */
package BravoRio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TilingArrayMapper, as its main calls it, maps the threshold segments of
 * Ziberman_ValidationDataCreator onto the tiles and writes 100 minus the covered percentage per tile (table and
 * GFF): a covered tile gets 0, an untouched one 100, partly covered ones the uncovered share.
 */
public class TilingArrayMapperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void coveredTilesGetZero() throws Exception {
		File tiles = folder.newFile("TilesOnNimbleGenTilingArray.txt");
		PrintWriter w = new PrintWriter(tiles);
		w.println("chr\tstart\tstop");
		for (int c = 1; c <= 5; c++) {
			// chr1 gets four tiles and chr2 to chr5 get two each, every tile 50 bases long
			// starting at 100*t+1, which gives the 12 expected rows.
			for (int t = 0; t < (c == 1 ? 4 : 2); t++) {
				w.println("chr" + c + "\t" + (100 * t + 1) + "\t" + (100 * t + 50));
			}
		}
		w.close();
		File segments = folder.newFile("Segments.txt");
		w = new PrintWriter(segments);
		w.println("#Ziberman segments tiles with log-ratio >=1.0");
		w.println("chr\t\t\tstart\tstop\ttiles\tmeanLR");
		w.println("chr1\t\t\t101\t250\t2\t1.5");
		w.println("chr1\t\t\t310\t330\t1\t1.2");
		w.println("chr2\t\t\t30\t120\t2\t1.1");
		// One println with embedded newlines writes three segment rows, two of which touch the
		// first tile of chr3.
		w.println("chr3\t\t\t1\t25\t1\t1.1\nchr3\t\t\t50\t101\t2\t1.1\nchr4\t\t\t130\t150\t1\t1.1");
		w.close();

		String out = folder.getRoot().getPath() + "/";
		new TilingArrayMapper(tiles.getPath(), segments.getPath(), out, new String[] { "covered.txt", "covered.gff" }, false, "Doe");

		List<String> rows = Files.readAllLines(new File(out + "covered.txt").toPath());
		// Bases count inclusively. chr1 310..330 covers 21 of 50 bases, 42 percent, leaving 58.0.
		// chr3 1..25 plus the single base 50 cover 26 bases, 52 percent, leaving 48.0.
		assertEquals(Arrays.asList("chr1\t1\t50\t100.0", "chr1\t101\t150\t0.0", "chr1\t201\t250\t0.0", "chr1\t301\t350\t58.0", "chr2\t1\t50\t58.0",
				"chr2\t101\t150\t60.0", "chr3\t1\t50\t48.0", "chr3\t101\t150\t98.0", "chr4\t1\t50\t100.0", "chr4\t101\t150\t58.0", "chr5\t1\t50\t100.0",
				"chr5\t101\t150\t100.0"), rows);
		List<String> gff = Files.readAllLines(new File(out + "covered.gff").toPath());
		// The GFF has one line per table row, so index 1 is the fully covered second tile of chr1.
		assertEquals(rows.size(), gff.size());
		assertEquals("chr1\tRoe\tC24_vs_Col_Coverage_Doe\t101\t150\t0.0\t.\t.\t;color=000000", gff.get(1));
	}
}
