package MidaVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.ScoreTreeFiles;
import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * As DomainFinder.main joins it (its annotation paths are fixed, so the
 * steps of domainAnnotator run on files of a temporary folder): tiles unmethylated in wt and ddm1
 * but methylated in an epiRIL (and the reverse) are found, their count equals the planted changed
 * tiles, the summary against 500 random draws counts them, and the gene/TE lists name the
 * features they overlap.
 */
public class DomainFinderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void changedDomainsGetTairLists() throws Exception {
		ContinuousHiddenMarkovModel hmm = MeDIPFiles.threeStateHMM();
		int[][] wt = MeDIPFiles.states(new int[] { 1, 10, 15, 2 });
		int[][] epiRIL = MeDIPFiles.states(new int[] { 0, 5, 12, 2 });
		StateSequence[] wtSeq = hmm.statePosteriorPaths(new GFF_Loader(MeDIPFiles.gff(folder.newFile("wt.gff"), wt, 1).getPath()).getProfiles());
		StateSequence[] ddm1Seq = hmm.statePosteriorPaths(new GFF_Loader(MeDIPFiles.gff(folder.newFile("ddm1.gff"), wt, 2).getPath()).getProfiles());
		GFF_Loader epiRILLoader = new GFF_Loader(MeDIPFiles.gff(folder.newFile("epiRIL.gff"), epiRIL, 3).getPath());
		StateSequence[] epiSeq = hmm.statePosteriorPaths(epiRILLoader.getProfiles());

		String[][] ids = DomainFinder.domainFinder_TileIds(epiRILLoader.getShortProbeIdentifiers(), wtSeq, ddm1Seq, epiSeq);
		assertArrayEquals(new String[] { "Chr2_1100", "Chr2_1200", "Chr2_1300", "Chr2_1400", "Chr2_1500" }, ids[0]);
		assertEquals(7, ids[1].length);
		assertEquals("Chr1_600", ids[1][0]);
		// Root_to_Shoot_GFF_Generator between time points: U -> I on the last 10 tiles of Chr5 lists all 10
		int[][] later = MeDIPFiles.states(new int[] { 4, 20, 30, 1 });
		StateSequence[] laterSeq = hmm.statePosteriorPaths(new GFF_Loader(MeDIPFiles.gff(folder.newFile("later.gff"), later, 4).getPath()).getProfiles());
		String[] gained = Root_to_Shoot_GFF_Generator.getTileIDsOfUniqueDomains_ThreeStates(epiRILLoader,
				Root_to_Shoot_GFF_Generator.determineUniqueDomainsThreeStates(ddm1Seq, laterSeq)[1], 3)[0];
		assertEquals("10 Chr5_2100 Chr5_3000", gained.length + " " + gained[0] + " " + gained[gained.length - 1]);
		// ... and its domain GFF ends that run at the stop of the last tile
		File unique = new File(folder.getRoot(), "unique.gff");
		Root_to_Shoot_GFF_Generator.uniqueDomainsGFF_ThreeStates(epiRILLoader,
				Root_to_Shoot_GFF_Generator.determineUniqueDomainsThreeStates(ddm1Seq, laterSeq)[1], 3, unique.getPath(), "later", "HMM");
		assertTrue(new String(Files.readAllBytes(unique.toPath())).contains("chr5\tHMM\tlater_Domains>=3\t2100\t3049\t"));

		// TAIR annotation of all probes: chr1 probes 5..8 lie in a gene, 9..11 in a transposable element
		File tiles = folder.newFile("Tiles_Annotation.txt");
		int n = MeDIPFiles.CHR * MeDIPFiles.PROBES;
		String[] chr = new String[n];
		int[] starts = new int[n];
		int[][] flags = new int[n][];
		for (int k = 0; k < n; k++) {
			int c = k / MeDIPFiles.PROBES + 1, i = k % MeDIPFiles.PROBES;
			chr[k] = "Chr" + c;
			starts[k] = MeDIPFiles.start(i);
			flags[k] = c == 1 && i >= 5 && i <= 8 ? new int[] { 5 } : c == 1 && i >= 9 && i <= 11 ? new int[] { 13 } : new int[0];
		}
		ScoreTreeFiles.tairTiles(tiles, chr, starts, flags);
		Map<String, String> features = new HashMap<String, String>();
		features.put("Chr1_gene", "AT1G01010.1\t600\t949\n");
		features.put("Chr1_transposable_element", "AT1TE00010\t1000\t1249\n");
		ScoreTreeFiles.tairCategories(folder.getRoot(), 5, features);

		TAIR_AnnotationLoader anno_chip = new TAIR_AnnotationLoader(tiles.getPath(), 5);
		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(tiles.getPath());
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader(folder.getRoot().getPath() + "/", 5);
		AnnotatedTile[] methylated = new AnnotatedTile[ids[1].length];
		for (int k = 0; k < methylated.length; k++) {
			methylated[k] = anno_chip.getAnnotation(ids[1][k]);
		}
		anno_chip.resetSearchCounters();
		TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(methylated.length, 500, AnnotatedTile.getTotalCountsInCategories(methylated), 0.01);
		String summary = AnnotatedTile.getSummaryWithComparisonToRandomChoices(methylated, "epiRIL", res);
		assertTrue(summary, summary.contains("Number of tiles                        = 7\n"));
		assertTrue(summary, summary.contains("Number of tiles with annotation        = 7\n"));
		assertEquals(1, res.getSignificanceForMoreCounts(6));

		java.util.Arrays.sort(methylated);
		TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(methylated);
		assertEquals("AT1G01010\n", category[5].getUniqueGeneIdentifiers());
		assertEquals("AT1TE00010\n", category[13].getUniqueGeneIdentifiers());
	}
}
