/*
 * Checks the annotation of a fused profile. Two interleaved chips' profiles are fused through the
 * helper of the segment-list test, whose static tile counts are restored in a finally block.
 * Modified tiles from runs of at least two are looked up with TAIR_SignificanceAnalyzer, which
 * reads both chips' tile tables. They are then matched to a gene through TAIR_CategoriesLoader.
 */
package WelteLix.ChromatinRemodelingProfiles;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.ScoreTreeFiles;
import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

/**
 * As CreateFusedChromatinRemodelingProfilesRep1's main joins it: the modified tiles
 * of a fused profile (segments of at least two tiles) are annotated and listed with the genes they hit.
 */
public class CreateFusedChromatinRemodelingProfilesRep1Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void modifiedTilesInAGeneAreListed() throws Exception {
		// gain block 150..400 (6 fused tiles), one lone loss tile at 600 (shorter than the minimum of 2)
		ArrayList<String>[] modified;
		try {
			// In position order the fused states read gain from 150 to 400 (chip 1 at 200, 300,
			// 400 and chip 2 at 150, 250, 350), then normal, and a loss only at chip 1's 600.
			CreateFusedChromatinRemodelingProfilesRep1 fused = SegmentListsFusedChromatinRemodelingProfilesRep1Test.fuse(folder.newFolder("profiles"),
					new int[] { 1, 2, 2, 2, 1, 0 }, new int[] { 2, 2, 2, 1, 1, 1 }, new double[6]);
			// With a minimum run length of 2, the lone loss tile is dropped. Index 0 holds loss
			// tiles and index 1 gain tiles.
			modified = fused.getModifiedTiles(2);
		} finally {
			SegmentListsFusedChromatinRemodelingProfilesRep1Test.restore();
		}
		assertEquals(0, modified[0].size());
		assertEquals(Arrays.asList("chr1_150", "chr1_200", "chr1_250", "chr1_300", "chr1_350", "chr1_400"), modified[1]);

		String[] chr = new String[6];
		Arrays.fill(chr, "chr1");
		int[] start1 = { 100, 200, 300, 400, 500, 600 }, start2 = { 150, 250, 350, 450, 550, 650 };
		// Only tiles 300 and 400 of chip 1 and 350 and 450 of chip 2 carry category 5.
		int[][] cat1 = { {}, {}, { 5 }, { 5 }, {}, {} }, cat2 = { {}, {}, { 5 }, { 5 }, {}, {} };
		File t1 = folder.newFile("Tiles_chip1_Annotation.txt"), t2 = folder.newFile("Tiles_chip2_Annotation.txt");
		ScoreTreeFiles.tairTiles(t1, chr, start1, cat1);
		ScoreTreeFiles.tairTiles(t2, chr, start2, cat2);
		Map<String, String> features = new HashMap<String, String>();
		features.put("Chr1_gene", "AT1G01010.1\t290\t420\n");
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader(
				ScoreTreeFiles.tairCategories(folder.newFolder("Annotation"), 7, features).getPath() + "/", 7);
		// Both tile tables are given so that identifiers from either chip resolve.
		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(t1.getPath(), t2.getPath());

		AnnotatedTile[] tiles = new AnnotatedTile[modified[1].size()];
		for (int t = 0; t < tiles.length; t++) {
			tiles[t] = signif.getAnnotation(modified[1].get(t));
		}
		Arrays.sort(tiles);
		TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(tiles);
		categ.resetSearchCounters();
		// chr1_250 (250..299) overlaps the gene geometrically but has no category in its tile
		// table, so it is not listed. The listing follows the tile categories, not the
		// coordinates.
		assertEquals("TileID\tTileStart\tTileStop\tGeneID\tFeatureStart\tFeatureStop\n"
				+ "chr1_300\t300\t349\tAT1G01010.1\t290\t420\n"
				+ "chr1_350\t350\t399\tAT1G01010.1\t290\t420\n"
				+ "chr1_400\t400\t449\tAT1G01010.1\t290\t420\n", category[5].getDetailedSummary());
		assertEquals("AT1G01010\n", category[5].getUniqueGeneIdentifiers());
	}
}
