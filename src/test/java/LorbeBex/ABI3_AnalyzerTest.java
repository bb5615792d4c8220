/*
 * Builds five chromosomes of 30 tiles each, where tiles 12 to 15 carry log-ratios near 3 and the
 * rest noise near 0. It also writes a matching TAIR tile annotation and gene and 5' UTR category
 * files. It then stores and reloads a two-state HMM, decodes the profiles by state posteriors, and
 * checks the enriched tile identifiers, category counts, significance summary and per-category
 * gene lists. A second test feeds 3 and 7 chromosome blocks and checks the profile count, the
 * inverted-gamma parameters, and that enriched tiles come only from the first five blocks.
 */
package LorbeBex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.ScoreTreeFiles;
import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * As ABI3_Analyzer runs it: the tiles a two-state HMM calls enriched are
 * annotated with TAIR categories, compared to random draws, and matched to the genes of the
 * selected categories.
 */
public class ABI3_AnalyzerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void enrichedTilesAnnotatedAndListed() throws Exception {
		// A fixed seed makes the Gaussian noise, and so the decoded paths, the same on every run.
		Random r = new Random(9);
		File data = folder.newFile("ABI3_genomewide_bio1_QuantileNormalized.txt");
		File tiles = folder.newFile("tiles_AgilentTilingArray_Annotated.txt");
		PrintWriter d = new PrintWriter(data);
		d.println("chr\tstart\tend\tLR");
		String[] chr = new String[150];
		int[] starts = new int[150];
		int[][] flags = new int[150][];
		Map<String, String> features = new HashMap<String, String>();
		for (int c = 1; c <= 5; c++) {
			for (int i = 0; i < 30; i++) {
				// k numbers tiles across chromosomes. Tile i starts at 1000 + 100 * i, so the
				// raised tiles 12 to 15 start at 2200 to 2500, which gives the expected first id
				// chr1_2200 and last id chr5_2500.
				int k = 30 * (c - 1) + i, start = 1000 + 100 * i;
				d.println("chr" + c + "\t" + start + "\t" + (start + 60) + "\t" + String.format(Locale.US, "%.3f", i >= 12 && i < 16 ? 3 + 0.3 * r.nextGaussian() : 0.3 * r.nextGaussian()));
				// enriched tiles lie in the gene (and the first one in its 5' UTR); every fifth other tile is CDS
				chr[k] = "chr" + c;
				starts[k] = start;
				// Flags written per tile: tile 12 gets categories 1 and 5, tiles 13 to 15 get 5,
				// and tiles with i % 5 == 0 (0, 5, 10, 20, 25) get 0. No raised tile gets flag 0.
				flags[k] = i >= 12 && i < 16 ? (i == 12 ? new int[] { 1, 5 } : new int[] { 5 }) : i % 5 == 0 ? new int[] { 0 } : new int[0];
			}
			// The gene spans 2150 to 2580 and covers all raised tiles (2200 to 2560). The 5' UTR,
			// 2150 to 2220, overlaps only the tile at 2200.
			features.put("Chr" + c + "_gene", "AT" + c + "G00100.1\t2150\t2580\n");
			features.put("Chr" + c + "_five_prime_UTR", "AT" + c + "G00100.1\t2150\t2220\n");
		}
		d.close();
		ScoreTreeFiles.tairTiles(tiles, chr, starts, flags);
		File categoriesPath = ScoreTreeFiles.tairCategories(folder.newFolder("Annotation"), 5, features);

		AgilentDataLoader loader = new AgilentDataLoader(data.getPath());
		Sample_2 bio1 = loader.getProfiles();
		TAIR_AnnotationLoader annoChip = new TAIR_AnnotationLoader(tiles.getPath(), 5);
		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(tiles.getPath());
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader(categoriesPath.getPath() + "/", 5);

		EmissionParameterContainer emissions = new EmissionParameterContainer(2);
		emissions.setEmissionFunction(0, 0, 1);
		emissions.setEmissionFunction(1, 2, 0.5);
		File model = new File(folder.getRoot(), "ABI3_HMM_QuantileNormalized.txt");
		// The model is saved and then read back through the file constructor, so decoding runs on
		// a model loaded from disk.
		new ContinuousHiddenMarkovModel(1, new String[] { "-", "+" }, new double[] { 0.9, 0.1 }, ABI3_Analyzer.getInitialTransitionMatrix(0.1, 0.05), emissions)
				.saveToFile(model.getPath());
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(model.getPath());

		String[] enriched = ABI3_Analyzer.getEnrichedTileIdentifiers(loader.getStartPositions(), hmm.statePosteriorPaths(bio1));
		// Four raised tiles on each of five chromosomes give 20.
		assertEquals(20, enriched.length);
		assertEquals("chr1_2200", enriched[0]);
		assertEquals("chr5_2500", enriched[19]);
		AnnotatedTile[] annotated = new AnnotatedTile[enriched.length];
		for (int k = 0; k < enriched.length; k++) {
			annotated[k] = annoChip.getAnnotation(enriched[k]);
		}
		annoChip.resetSearchCounters();
		int[] counts = AnnotatedTile.getTotalCountsInCategories(annotated);
		assertEquals(0, counts[0]);
		assertEquals(5, counts[2]);
		assertEquals(20, counts[6]);
		// Compares the observed category counts with 500 random draws of 20 tiles at level 0.01.
		TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(enriched.length, 500, counts, 0.01);
		String summary = AnnotatedTile.getSummaryWithComparisonToRandomChoices(annotated, "ABI3_Bio1", res);
		assertTrue(summary.contains("Number of tiles                        = 20\n"));
		int rows = 0;
		for (String line : summary.split("\n")) {
			// Counts summary rows of the form name, colon, an integer and three more fields.
			if (line.matches("[A-Za-z_ ]+:\\s+\\d+\\s+\\S+\\s+\\S+\\s+\\S+\\s*")) {
				rows++;
			}
		}
		assertEquals(16, rows);
		// random tiles are rarely in the gene: significantly more counts there
		assertEquals(1, res.getSignificanceForMoreCounts(6));

		// The annotated tiles are sorted before they are matched to categories.
		Arrays.sort(annotated);
		TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(annotated);
		String[] geneRows = category[5].getDetailedSummary().split("\n");
		assertEquals("TileID\tTileStart\tTileStop\tGeneID\tFeatureStart\tFeatureStop", geneRows[0]);
		// One header line plus one line per enriched tile in the gene gives 21.
		assertEquals(21, geneRows.length);
		assertArrayEquals(new String[] { "AT1G00100", "AT2G00100", "AT3G00100", "AT4G00100", "AT5G00100" }, category[5].getUniqueGeneIdentifiers().split("\n"));
		// Header plus the five UTR tiles, one per chromosome.
		assertEquals(6, category[1].getDetailedSummary().split("\n").length);
		assertEquals("", category[6].getUniqueGeneIdentifiers());
	}

	@Test
	public void filesWithFewerOrMoreThanFiveChromosomes() throws Exception {
		String[] labels = { "chr1", "chr2", "chr3", "chr4", "chr5", "chrC", "chrM" };
		EmissionParameterContainer emissions = new EmissionParameterContainer(2);
		emissions.setEmissionFunction(0, 0, 1);
		emissions.setEmissionFunction(1, 2, 0.5);
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1, new String[] { "-", "+" }, new double[] { 0.9, 0.1 },
				ABI3_Analyzer.getInitialTransitionMatrix(0.1, 0.05), emissions);
		// Seven blocks use the labels chrC and chrM beyond chr5, and three blocks stop at chr3.
		for (int blocks : new int[] { 3, 7 }) {
			File data = folder.newFile("blocks" + blocks + ".txt");
			PrintWriter d = new PrintWriter(data);
			d.println("chr\tstart\tend\tLR");
			for (int c = 0; c < blocks; c++) {
				for (int i = 0; i < 6; i++) {
					// In each block, tiles 2 and 3 (starts 1200 and 1300) carry 3.0 and the other
					// four carry 0.0.
					d.println(labels[c] + "\t" + (1000 + 100 * i) + "\t" + (1060 + 100 * i) + "\t" + (i == 2 || i == 3 ? "3.0" : "0.0"));
				}
			}
			d.close();
			AgilentDataLoader loader = new AgilentDataLoader(data.getPath());
			assertEquals(blocks, loader.getProfiles().getNumberOfElements());
			// Both inverted-gamma parameters grow linearly with the block count: 3 per block for
			// the shape.
			assertEquals(3.0 * blocks, loader.getShapeOfInvertedGamma(), 1e-9);
			// mean 1: (4 * 1 + 2 * 4) / 2 per block
			assertEquals(6.0 * blocks, loader.getScaleOfInvertedGamma(), 1e-9);
			String[] enriched = ABI3_Analyzer.getEnrichedTileIdentifiers(loader.getStartPositions(), hmm.statePosteriorPaths(loader.getProfiles()));
			// Two enriched tiles per block, counted for at most five blocks. Three blocks give 6
			// ids ending at chr3_1300; seven give 10 ids ending at chr5_1300.
			assertEquals(2 * Math.min(blocks, 5), enriched.length);
			assertEquals("chr" + Math.min(blocks, 5) + "_1300", enriched[enriched.length - 1]);
		}
	}
}
