/*
 * Writes a twelve-gene chromosome 1, a three-gene chromosome 2, and MAS5 and mapping tables, then
 * joins them through AffyTables. The first test checks how measured neighbour pairs fall into the
 * four strand classes and the not-directly-neighbouring list, the gaps between pair members, and
 * the per-pair expression levels. The second test reads a mapping table with missing or empty
 * locus fields.
 */
package RenteFen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Affymetrix expression tables are joined as Test_chromosomeFile does (an affy ID may map to
 * several loci, a locus measured twice gets the mean), and the gene pairs are split into strand
 * classes with their distances and expression levels as getExpressionDifferencesForPairConfiguration
 * does (its loader and output use fixed paths).
 */
public class ChromosomeFileLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void everyMeasuredNeighbourPairFallsIntoOneStrandClass() throws Exception {
		File dir = folder.getRoot();
		int[] ref = { 0, 1, 2 };
		int[] exp = { 9, 10, 11 };
		// strands + + - - + - - + + + + + ; locus 9 is not measured
		int[][] genes = { { 100, 200, 1 }, { 300, 400, 1 }, { 600, 700, -1 }, { 1000, 1100, -1 }, { 1500, 1600, 1 }, { 2100, 2200, -1 },
				{ 2300, 2400, -1 }, { 2600, 2700, 1 }, { 3000, 3100, 1 }, { 3200, 3300, 1 }, { 3500, 3600, 1 }, { 4000, 4100, 1 } };
		ArrayList<String> loci = new ArrayList<String>();
		ArrayList<String> mas5 = new ArrayList<String>();
		ArrayList<String> map = new ArrayList<String>();
		for (int g = 0; g < genes.length; g++) {
			loci.add("AT1G0" + (1000 + 10 * g) + "\t" + genes[g][0] + "\t" + genes[g][1] + "\t" + genes[g][2]);
			// Loci 2 and 3 get no affy ID of their own, only the shared IDs below, and locus 9
			// gets none. Every other gene g gets log ratio g/4 in the non-reference columns.
			if (g != 9 && g != 2 && g != 3) {
				mas5.add(AffyTables.mas5Row(g + "_at", g / 4.0, ref));
				map.add(g + "_at\tAT1G0" + (1000 + 10 * g));
			}
		}
		// one affy ID for loci 2 and 3; locus 3 also has a second ID, so it gets the mean expression
		mas5.add(AffyTables.mas5Row("244909_at", 1.0, ref));
		map.add("244909_at\tAT1G01020;AT1G01030");
		mas5.add(AffyTables.mas5Row("244916_at", 3.0, ref));
		// 244916_at also lists chromosome-2 loci. join routes each locus by its third character,
		// so AT2G01010 and AT2G01030 are measured on chr2, while AT2G01020 is not.
		map.add("244916_at\tAT1G01030;AT2G01010;AT2G01030");
		mas5.add(AffyTables.mas5Row("unmapped_at", 5.0, ref));
		mas5.add(""); // a trailing blank line is no affy ID
		File chr1 = AffyTables.table(dir, "chr1.csv", "locus\tstart\tend\tstrand", loci);
		ArrayList<String> chr2Loci = new ArrayList<String>(Arrays.asList("AT2G01010\t100\t200\t1", "AT2G01020\t300\t400\t1", "AT2G01030\t500\t600\t1"));
		File chr2 = AffyTables.table(dir, "chr2.csv", "locus\tstart\tend\tstrand", chr2Loci);
		ChromosomeFileLoader[] chr = AffyTables.join(AffyTables.table(dir, "MAS5.txt", "affyID" + "\tv".repeat(18), mas5),
				AffyTables.table(dir, "affyIDsToLocusIDs.csv", "affyID\tlocus", map), new File[] { chr1, chr2 });
		ChromosomeFileLoader c = chr[0];

		// A distance limit far above every gap here, so each strand class holds all its measured
		// neighbour pairs.
		int far = 100000000;
		// Each list holds the index of the first gene of a consecutive measured pair whose strands
		// match the two arguments. For example, genes 0 and 1 are both +1, so 0 lands in the
		// tail-to-head list.
		ArrayList<Integer> tailHead = c.getGeneIndexes(far, 1, 1);
		ArrayList<Integer> headTail = c.getGeneIndexes(far, -1, -1);
		ArrayList<Integer> tailTail = c.getGeneIndexes(far, 1, -1);
		ArrayList<Integer> headHead = c.getGeneIndexes(far, -1, 1);
		ArrayList<Integer> others = c.getGeneIndexesForNotDirectlyNeighboringGenes();
		assertEquals(Arrays.asList(0, 7, 10), tailHead);
		assertEquals(Arrays.asList(2, 5), headTail);
		assertEquals(Arrays.asList(1, 4), tailTail);
		assertEquals(Arrays.asList(3, 6), headHead);
		// Gene 9 is unmeasured, so 8 and 10 are neighbours only across it. This list names both
		// members of such a pair, unlike the strand-class lists.
		assertEquals(Arrays.asList(8, 10), others);
		// The same happens on chr2 around the unmeasured AT2G01020.
		assertEquals(Arrays.asList(0, 2), chr[1].getGeneIndexesForNotDirectlyNeighboringGenes());
		// The gap there is 500 - 200 = 300, so a 1000 limit keeps the pair.
		assertEquals(Arrays.asList(0, 2), chr[1].getGeneIndexesForNotDirectlyNeighboringGenes(1000));

		// A gap is the next start minus the previous end: 300-200=100 for pair 0-1, 3000-2700=300
		// for 7-8, and 4000-3600=400 for 10-11.
		assertArrayEquals(new int[] { 100, 300, 400 }, c.getGeneDistances(tailHead));
		assertArrayEquals(new int[] { 400, 200 }, c.getGeneDistances(headHead));
		// Gene 8 ends at 3100 and gene 10 starts at 3500.
		assertArrayEquals(new int[] { 400 }, c.getGeneDistancesForNotDirectlyNeighboringGenes(others));
		// The 400 gap of pair 10-11 exceeds 350, so that pair drops out.
		assertEquals(Arrays.asList(0, 7), c.getGeneIndexes(350, 1, 1));

		// levels[0] holds the first gene of each pair and levels[1] the second. Each value is a
		// log2 ratio of the experiment columns to the reference columns.
		double[][] levels = c.getExpressionLevelsForGenePairStudies(ref, exp, headTail);
		assertArrayEquals(new double[] { 1.0, 5 / 4.0 }, levels[0], 1E-3);
		// Locus 3 averages the raw values 200 and 800 of its two IDs into 500 before the log. Its
		// level is therefore log2(500/100) = log2(5), not the mean log ratio 2.
		assertArrayEquals(new double[] { Math.log(5) / Math.log(2), 6 / 4.0 }, levels[1], 1E-3);
		levels = c.getExpressionLevelsForGenePairStudiesForNotDirectlyNeighboringGenes(ref, exp, others);
		// Gene 8 has log ratio 8/4 = 2, and its partner, gene 10, has 10/4.
		assertArrayEquals(new double[] { 2.0 }, levels[0], 1E-3);
		assertArrayEquals(new double[] { 10 / 4.0 }, levels[1], 1E-3);
	}

	@Test
	public void affyIDsWithoutLocusMapToNoLocus() throws Exception {
		// The mapping rows cover one locus, an empty locus field, no locus column at all, and two
		// loci separated by ';'.
		ArrayList<String> map = new ArrayList<String>(Arrays.asList("1_at\tAT1G01010", "2_at\t", "3_at", "4_at\tAT1G01020;AT1G01030"));
		AffyToLocusLoader loader = new AffyToLocusLoader(AffyTables.table(folder.getRoot(), "affyIDsToLocusIDs.csv", "affyID\tlocus", map).getPath(), true);
		assertEquals(Arrays.asList("AT1G01020", "AT1G01030"), loader.getLocusIdentifierForAffyID("4_at"));
		// 3_at counts as known even without a locus column.
		assertTrue(loader.containsAffyID("3_at"));
		// Both locus-less IDs give empty lists, not null.
		assertEquals(0, loader.getLocusIdentifierForAffyID("2_at").size());
		assertEquals(0, loader.getLocusIdentifierForAffyID("3_at").size());
		// Called only to check that it runs on these rows without throwing.
		loader.getStatistics();
	}
}
