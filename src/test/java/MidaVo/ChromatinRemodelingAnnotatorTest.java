/*
 * Builds two annotation tables, a list of four changed tile IDs and a hand-filled gene table. It
 * loads the IDs through the private loader and annotates each from the chip it is on. It then
 * sorts the tiles and renders one row per tile with its gene and TE flags and overlapping gene
 * IDs.
 */
package MidaVo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import TorroVio.FixedRowGff;
import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;

/**
 * Through the steps of ChromatinRemodelingAnnotator.main (whose paths are
 * fixed): the altered tiles are read, looked up on chip 1 or else chip 2, sorted by position and
 * given their categories and overlapping genes, one row per tile. GeneIdentifiers reads a fixed
 * folder, so its gene table is set on an instance made without its constructor.
 */
public class ChromatinRemodelingAnnotatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Tiles of chromosomes 1, 2 and C start at 1000 × (2i + offset): offset 1 gives 1000, 3000,
	 * 5000, 7000 and offset 2 gives 2000, 4000, 6000, 8000, each 60 bp long. Category k = 5 is the
	 * gene column, set for the first two tiles, and k = 13 is the TE column, set for the fourth.
	 */
	private File chip(String name, int offset) throws Exception {
		File f = folder.newFile(name);
		PrintWriter w = new PrintWriter(f);
		w.println("ID\tStart\tStop\tCDS\t5UTR\tmRNA\tpseudo\texon\tgene\tmiRNA\tncRNA\tprot\trRNA\tsnoRNA\tsnRNA\t3UTR\tTE\ttRNA");
		for (String c : new String[] { "1", "2", "C" }) {
			for (int i = 0; i < 4; i++) {
				int s = 1000 * (2 * i + offset);
				w.print("chr" + c + "_" + s + "\t" + s + "\t" + (s + 59));
				for (int k = 0; k < 15; k++) {
					w.print("\t" + ((k == 5 && i < 2) || (k == 13 && i == 3) ? "1" : "0"));
				}
				w.println();
			}
		}
		w.close();
		return f;
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = GeneIdentifiers.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	@Test
	public void everyAlteredTileGetsOneAnnotatedRow() throws Exception {
		TAIR_AnnotationLoader anno_chip1 = new TAIR_AnnotationLoader(chip("chip1.txt", 1).getPath(), 7);
		TAIR_AnnotationLoader anno_chip2 = new TAIR_AnnotationLoader(chip("chip2.txt", 2).getPath(), 7);
		File increased = folder.newFile("K4_Col_x_Cvi_IncreasedTiles.txt");
		PrintWriter w = new PrintWriter(increased);
		// IDs are listed out of position order, so the sort below has work to do; chr1_1000 and
		// chrC_7000 are on chip 1, the other two on chip 2.
		w.print("chr2_4000\nchr1_2000\nchr1_1000\nchrC_7000\n");
		w.close();

		GeneIdentifiers geneIds = FixedRowGff.allocate(GeneIdentifiers.class);
		set(geneIds, "chr", new String[] { "Chr1", "Chr2", "Chr3", "Chr4", "Chr5", "ChrC", "ChrM" });
		set(geneIds, "numberOfChr", 7);
		String[][] id = new String[7][];
		int[][] start = new int[7][];
		int[][] stop = new int[7][];
		// Every chromosome gets two genes, 900-1500 and 3050-4020, named AT<index>G00010 and
		// AT<index>G00020, with index 0 for Chr1.
		for (int c = 0; c < 7; c++) {
			id[c] = new String[] { "AT" + c + "G00010", "AT" + c + "G00020" };
			start[c] = new int[] { 900, 3050 };
			stop[c] = new int[] { 1500, 4020 };
		}
		set(geneIds, "id", id);
		set(geneIds, "start", start);
		set(geneIds, "stop", stop);

		// loadTileIdentifiers is private and static, so it is opened by reflection and called with
		// a null receiver.
		Method load = ChromatinRemodelingAnnotator.class.getDeclaredMethod("loadTileIdentifiers", String.class);
		load.setAccessible(true);
		String[] changedTiles = (String[]) load.invoke(null, increased.getPath());
		AnnotatedTile[] tiles = new AnnotatedTile[changedTiles.length];
		for (int k = 0; k < changedTiles.length; k++) {
			tiles[k] = anno_chip1.checkIfTileIsOnChip(changedTiles[k]) ? anno_chip1.getAnnotation(changedTiles[k]) : anno_chip2.getAnnotation(changedTiles[k]);
		}
		Arrays.sort(tiles);

		String[] rows = new String[tiles.length];
		for (int j = 0; j < tiles.length; j++) {
			int[] c = tiles[j].getCategories();
			rows[j] = tiles[j].getIdentifier() + " gene=" + c[5] + " TE=" + c[13] + " " + geneIds.getGeneIdentifiers(tiles[j].getIdentifier());
		}
		assertEquals(4, rows.length);
		// chr1_1000-1059 overlaps gene 900-1500 of Chr1 and chr2_4000-4059 overlaps 3050-4020 of
		// Chr2. The other two overlap no gene, which leaves their ID part empty.
		assertArrayEquals(new String[] { "chr1_1000 gene=1 TE=0 AT0G00010", "chr1_2000 gene=1 TE=0 ", "chr2_4000 gene=1 TE=0 AT1G00020",
				"chrC_7000 gene=0 TE=1 " }, rows);
	}
}
