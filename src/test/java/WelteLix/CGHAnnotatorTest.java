/*
 * Checks the annotation join of CGHAnnotator. Two interleaved chips' significant tiles are loaded
 * from score trees; for each of the loss and gain states the tiles of both chips are looked up in
 * their TAIR tile tables, merged and sorted by position. They are then matched to gene and miRNA
 * features through TAIR_CategoriesLoader. A second test checks the rounded percentages of the tile
 * summary. The loaders' search counters are reset after each lookup pass, as the joined program
 * does.
 */
package WelteLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

/**
 * As CGHAnnotator's main joins it: the significant loss/gain tiles of a chip pair
 * are looked up in the TAIR tile tables and listed with the genes they hit.
 */
public class CGHAnnotatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void lossSegmentGeneIsListedInTheLossListOnly() throws Exception {
		File score = folder.newFolder("Score");
		// chip 1 holds tiles at 100, 200, ..., chip 2 the tiles in between (150, 250, ...)
		String[] chr = new String[10];
		Arrays.fill(chr, "chr1");
		int[] start1 = new int[10], start2 = new int[10];
		double[] lr = new double[10];
		int[] state1 = new int[10], state2 = new int[10];
		for (int i = 0; i < 10; i++) {
			start1[i] = 100 * (i + 1);
			start2[i] = 100 * (i + 1) + 50;
			// Chip 1 has losses on tiles 2..4 (300, 400, 500) and a gain on tile 8 (900). Chip 2
			// has losses on tiles 2..3 (350, 450). Every other tile is normal.
			state1[i] = i >= 2 && i <= 4 ? 0 : i == 8 ? 2 : 1;
			state2[i] = i >= 2 && i <= 3 ? 0 : 1;
			// Log-ratios follow the state: -1 for loss, 0 for normal, 1 for gain.
			lr[i] = state1[i] - 1;
		}
		ScoreTreeFiles.scoreTree(score, "c1", chr, start1, lr, state1);
		ScoreTreeFiles.scoreTree(score, "c2", chr, start2, lr, state2);

		// AT1G01010 covers the loss run, AT1G01050 the gain tile, AT1G01030 only normal tiles; a miRNA lies inside tile chr1_300
		int[][] cat1 = new int[10][], cat2 = new int[10][];
		for (int i = 0; i < 10; i++) {
			// Category 5 marks tiles overlapping a gene; tile chr1_300 also gets category 6, which
			// is where the miRNA lies.
			cat1[i] = start1[i] == 300 ? new int[] { 5, 6 } : inGene(start1[i]) ? new int[] { 5 } : new int[0];
			cat2[i] = inGene(start2[i]) ? new int[] { 5 } : new int[0];
		}
		File t1 = folder.newFile("Tiles_chip1_Annotation.txt"), t2 = folder.newFile("Tiles_chip2_Annotation.txt");
		ScoreTreeFiles.tairTiles(t1, chr, start1, cat1);
		ScoreTreeFiles.tairTiles(t2, chr, start2, cat2);
		Map<String, String> features = new HashMap<String, String>();
		features.put("Chr1_miRNA", "AT1MIR001.1\t310\t320\n");
		features.put("Chr1_gene", "AT1G01010.1\t280\t570\nAT1G01030.1\t650\t720\nAT1G01050.1\t880\t960\n");
		File annotation = ScoreTreeFiles.tairCategories(folder.newFolder("Annotation"), 7, features);

		String path = score.getPath() + "/";
		SignificantAnnotationProfile chip1 = CGHAnnotator.SignificantAnnotationLoader(path, "c1");
		SignificantAnnotationProfile chip2 = CGHAnnotator.SignificantAnnotationLoader(path, "c2");
		TAIR_AnnotationLoader anno1 = new TAIR_AnnotationLoader(t1.getPath(), 7), anno2 = new TAIR_AnnotationLoader(t2.getPath(), 7);
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader(annotation.getPath() + "/", 7);
		// The combined loss count is 3 tiles of chip 1 plus 2 of chip 2, giving 5.
		assertEquals(5, SignificantAnnotationProfile.addStateCounts(chip1.getStateCounts(), chip2.getStateCounts())[0]);

		String[] lists = new String[2];
		int[] states = { 0, 2 };
		for (int t = 0; t < 2; t++) {
			String[] ids1 = chip1.getIdentifiers(states[t]), ids2 = chip2.getIdentifiers(states[t]);
			AnnotatedTile[] tiles = new AnnotatedTile[ids1.length + ids2.length];
			for (int k = 0; k < ids1.length; k++) {
				tiles[k] = anno1.getAnnotation(ids1[k]);
			}
			anno1.resetSearchCounters();
			for (int k = 0; k < ids2.length; k++) {
				tiles[ids1.length + k] = anno2.getAnnotation(ids2[k]);
			}
			anno2.resetSearchCounters();
			// Sorting interleaves both chips' tiles by position, which is why chr1_300 comes
			// before chr1_350 in the detailed list.
			Arrays.sort(tiles);
			TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(tiles);
			categ.resetSearchCounters();
			lists[t] = category[5].getDetailedSummary();
			if (t == 0) {
				assertEquals("AT1G01010\n", category[5].getUniqueGeneIdentifiers());
				assertEquals("", category[0].getUniqueGeneIdentifiers());
				// a feature lying inside a tile counts as well
				assertEquals("AT1MIR001\n", category[6].getUniqueGeneIdentifiers());
			}
		}
		// five loss tiles (three of chip 1, two of chip 2) in the gene, sorted by position
		String[] loss = lists[0].split("\n");
		assertEquals("TileID\tTileStart\tTileStop\tGeneID\tFeatureStart\tFeatureStop", loss[0]);
		// One header line plus the five loss tiles 300, 350, 400, 450 and 500.
		assertEquals(6, loss.length);
		// The tile stop is the start plus 49, e.g. 300 to 349.
		assertEquals("chr1_300\t300\t349\tAT1G01010.1\t280\t570", loss[1]);
		assertEquals("chr1_350\t350\t399\tAT1G01010.1\t280\t570", loss[2]);
		assertTrue(lists[1].contains("chr1_900\t900\t949\tAT1G01050.1\t880\t960"));
		// Each gene appears only under the state of the tiles it covers: AT1G01030 lies on normal
		// tiles only, and the gain gene is absent from the loss list.
		assertFalse(lists[0].contains("AT1G01050") || lists[0].contains("AT1G01030") || lists[1].contains("AT1G01010"));
	}

	@Test
	public void summaryPercentagesAreRounded() throws Exception {
		// two of three tiles annotated: 66.67 % with and 33.33 % without annotation
		File t = folder.newFile("Tiles.txt");
		// The third tile has no category, so 2 of 3 tiles count as annotated.
		ScoreTreeFiles.tairTiles(t, new String[] { "chr1", "chr1", "chr1" }, new int[] { 100, 200, 300 }, new int[][] { { 5 }, { 5 }, {} });
		TAIR_AnnotationLoader anno = new TAIR_AnnotationLoader(t.getPath(), 7);
		AnnotatedTile[] tiles = { anno.getAnnotation("chr1_100"), anno.getAnnotation("chr1_200"), anno.getAnnotation("chr1_300") };
		String summary = AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, "c1",
				new TAIR_SignificanceAnalyzer(t.getPath()).getSignificance(3, 10, AnnotatedTile.getTotalCountsInCategories(tiles), 0.05));
		// 2/3 and 1/3 are printed rounded to two decimals as 66.67 and 33.33.
		assertTrue(summary, summary.contains("with annotation    = 66.67\n") && summary.contains("without annotation = 33.33\n"));
	}

	/**
	 * A 50-bp tile [start, start+49] counts as in a gene when it overlaps one of the three gene
	 * intervals. For example, tile 250..299 overlaps 280..570.
	 */
	private static boolean inGene(int start) {
		return (start + 49 >= 280 && start <= 570) || (start + 49 >= 650 && start <= 720) || (start + 49 >= 880 && start <= 960);
	}
}
