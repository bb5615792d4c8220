/*
 * Writes a GFF of 5 blocks of 30 probes, then a file of position/level calls per chromosome. It
 * maps those calls to tiles with ValidationDataMapper and gathers each chromosome's rows in one
 * output file. A second part builds a tile table and strand-wise context calls and runs
 * Lister_MethylationDataMapper over them.
 */
package MidaVia;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import NorsaRen.Lister_MethylationDataMapper;

/**
 * Bisulphite calls are counted per tile, by ValidationDataMapper (as its main
 * loops over the GFF's chromosomes) into `id hits methHits fraction sum` and by the
 * Lister_MethylationDataMapper of TestLister_MethylationDataMapper into context counts and summed
 * levels per tile; calls between tiles or behind the last tile count nowhere.
 */
public class MethylationCallsPerTileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates or overwrites a file in the temporary root holding exactly text.
	 */
	private File write(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		PrintWriter w = new PrintWriter(f);
		w.print(text);
		w.close();
		return f;
	}

	@Test
	public void callsAreCountedPerTile() throws Exception {
		GFF_Loader experimentLoader = new GFF_Loader(MeDIPFiles.gff(folder.newFile("MeDIP_wt.gff"), MeDIPFiles.states(), 5).getPath());
		String outputFile = new File(folder.getRoot(), "Lister_MappedTo_NimbleGen.txt").getPath();
		String[] chr = experimentLoader.getChromsomes();
		for (int i = 0; i < chr.length; i++) {
			// Chr1 tile 100 spans 100-149, so 105, 120 and 149 land in it. 150 falls between
			// tiles, 420 lands in tile 400-449, and 9000 lies past the last tile (3000-3049).
			String calls = i == 0 ? "105\t0.5\n120\t0.0\n149\t1.0\n150\t0.9\n420\t0.25\n9000\t1.0\n" : i == 2 ? "310\t0.0\n" : "";
			String listerValFile = write(chr[i] + "reverse_annot_reduced.txt", calls).getPath();
			StringBuffer res = ValidationDataMapper.getChromosomeStatistic(chr[i], experimentLoader.getProbeStartLocations()[i],
					experimentLoader.getProbeStopLocations()[i], listerValFile);
			// Only the first chromosome passes false; the 150-row count below requires the later
			// ones to add to the file.
			ValidationDataMapper.writeStringToFile(outputFile, res.toString(), i > 0);
		}
		List<String> rows = Files.readAllLines(new File(outputFile).toPath());
		assertEquals(5 * MeDIPFiles.PROBES, rows.size());
		// Three calls lie in the tile and two of them are above zero (0.5 and 1.0), giving
		// fraction 2/3 and level sum 0.5 + 0.0 + 1.0 = 1.5.
		assertEquals("Chr1_100\t3\t2\t" + (2 / 3.0) + "\t1.5", rows.get(0));
		assertEquals("Chr1_200\t0\t0\t0\t0.0", rows.get(1));
		assertEquals("Chr1_400\t1\t1\t1.0\t0.25", rows.get(3));
		// The 0.0 call at 310 counts as a hit but not as methylated.
		assertEquals("Chr3_300\t1\t0\t0.0\t0.0", rows.get(2 * MeDIPFiles.PROBES + 2));

		StringBuilder tiles = new StringBuilder("ID\tStart\tStop\n");
		for (int c = 1; c <= 5; c++) {
			for (int t = 0; t < 4; t++) {
				tiles.append("Chr" + c + "_" + (100 + 100 * t) + "\t" + (100 + 100 * t) + "\t" + (149 + 100 * t) + "\n");
			}
		}
		File tileFile = write("Tiles.txt", tiles.toString());
		for (int c = 1; c <= 5; c++) {
			// On Chr2, forward 100 and reverse 101 are both CG in tile 100-149, giving count 2 and
			// sum 1.5, and 130 adds one CHH of 0.2. 170 lies between tiles, 310 is a CHG in tile
			// 300-349, and 500 lies past tile 400-449.
			write("Chr" + c + "forward_annot_reduced.txt", c == 2 ? "100\tCG\t1.0\n130\tCHH\t0.2\n170\tCG\t1.0\n310\tCHG\t0.5\n" : "");
			write("Chr" + c + "reverse_annot_reduced.txt", c == 2 ? "101\tCG\t0.5\n500\tCG\t1.0\n" : "");
		}
		String out = new File(folder.getRoot(), "Tiles_With_MethylationStatistics.txt").getPath();
		new Lister_MethylationDataMapper(tileFile.getPath(), folder.getRoot().getPath() + "/", true, out);
		rows = Files.readAllLines(new File(out).toPath());
		assertEquals(21, rows.size());
		assertEquals("ID\tStart\tStop\tCG\tCHG\tCHH\tmCG\tmCHG\tmCHH", rows.get(0));
		assertEquals("Chr2_100\t100\t149\t2\t0\t1\t1.5\t0.0\t0.2", rows.get(5));
		assertEquals("Chr2_200\t200\t249\t0\t0\t0\t0.0\t0.0\t0.0", rows.get(6));
		assertEquals("Chr2_300\t300\t349\t0\t1\t0\t0.0\t0.5\t0.0", rows.get(7));
		assertEquals("Chr2_400\t400\t449\t0\t0\t0\t0.0\t0.0\t0.0", rows.get(8));
	}
}
