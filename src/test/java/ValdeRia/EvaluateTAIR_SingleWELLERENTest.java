/*
 * Generates 150 probes on five chromosomes of 30, with a loss block on chr1 and a gain block on
 * chr3. It writes an annotation file in which the loss probes and two chr4 probes carry category
 * 5, and saves a hand-set three-state model. The reloaded model decodes the ratios, and the
 * decoded states and ratios are collected into one profile. The annotations of the tiles decoded
 * as state 0 are then compared with random draws. The test checks the state counts, the
 * significance flags and the summary text.
 */
package ValdeRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import WelteLix.ScoreTreeFiles;
import WelteLix.SignificantAnnotationProfile;
import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * As EvaluateTAIR_SingleWELLEREN's main joins it: a stored parsimonious HMM
 * decodes Affymetrix log-ratios, and the loss tiles' TAIR categories are compared with 500 random draws.
 */
public class EvaluateTAIR_SingleWELLERENTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void lossTilesInGenesAreFlaggedAsEnriched() throws Exception {
		File header = folder.newFile("probeLocations.txt"), ratios = folder.newFile("LogRatios.txt");
		File annotated = folder.newFile("probeLocations_Annotated.txt");
		String[] chrs = { "chr1", "chr2", "chr3", "chr4", "chr5" };
		String[] chr = new String[150];
		int[] start = new int[150];
		int[][] categories = new int[150][];
		Random r = new Random(3);
		PrintWriter h = new PrintWriter(header), lr = new PrintWriter(ratios);
		h.println("chr\tstart");
		for (int k = 0; k < 150; k++) {
			// c = k / 30 picks the chromosome and i = k % 30 the probe on it; for example, k = 45
			// is chr2, probe 15.
			int c = k / 30, i = k % 30;
			chr[k] = chrs[c];
			// Starts run 100, 200, ..., 3000 on each chromosome.
			start[k] = 100 * (i + 1);
			// Ten loss probes (chr1, 10-19) and five gain probes (chr3, 5-9) give the expected
			// counts 10 and 5 below.
			boolean loss = c == 0 && i >= 10 && i < 20, gain = c == 2 && i >= 5 && i < 10;
			// The two chr4 probes outside any block also carry category 5, so that category is not
			// limited to the loss tiles.
			categories[k] = loss || (c == 3 && i < 2) ? new int[] { 5 } : new int[0];
			h.println(chrs[c] + "\t" + start[k]);
			// Locale.US forces a dot as the decimal separator whatever the default locale is.
			lr.println(String.format(Locale.US, "%.3f", (loss ? -2.0 : gain ? 2.0 : 0.0) + 0.2 * r.nextGaussian()));
		}
		h.close();
		lr.close();
		// Writes the annotation file for the same chromosomes and starts, with one category list
		// per probe.
		ScoreTreeFiles.tairTiles(annotated, chr, start, categories);

		EmissionParameterContainer emissions = new EmissionParameterContainer(3);
		emissions.setEmissionFunction(0, -2.0, 0.3);
		emissions.setEmissionFunction(1, 0.0, 0.3);
		emissions.setEmissionFunction(2, 2.0, 0.3);
		// Each row sums to 1. The model has order 1, so it gets a single matrix, wrapped in the
		// outer array below.
		double[][] transitions = { { 0.9, 0.05, 0.05 }, { 0.02, 0.96, 0.02 }, { 0.05, 0.05, 0.9 } };
		File model = new File(folder.getRoot(), "HMM_Full_3.txt");
		new ContinuousParsimoniousHiddenMarkovModel(1, new String[] { "-", "=", "+" }, new double[] { 0.1, 0.8, 0.1 },
				new double[][][] { transitions }, emissions).saveToFile(model.getPath());

		AffymetrixTilingArrayDataLoader loader = new AffymetrixTilingArrayDataLoader(header.getPath(), ratios.getPath(), 5);
		Sample_2 profiles = loader.getProfiles();
		TAIR_AnnotationLoader annoChip = new TAIR_AnnotationLoader(annotated.getPath(), 7);
		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(annotated.getPath());
		ContinuousParsimoniousHiddenMarkovModel refHMM = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());
		// The Viterbi result holds one path per chromosome; it is turned into a single list of
		// states, which the profile pairs with the tile identifiers.
		ArrayList<Integer> states = EvaluateTAIR_SingleWELLEREN.getGlobalPredictionList(refHMM.viterbi(profiles));
		SignificantAnnotationProfile annoProfile = new SignificantAnnotationProfile(loader.getTileIdentifiers(), states,
				EvaluateTAIR_SingleWELLEREN.getGlobalLogRatioList(profiles));
		int[] sumCounts = annoProfile.getStateCounts();
		// The ten loss probes must decode to state 0 and the five gain probes to state 2.
		assertEquals(10, sumCounts[0]);
		assertEquals(5, sumCounts[2]);

		// Identifiers of the tiles decoded as state 0. Their annotations are looked up one by one,
		// and the category totals are summed over them.
		String[] changed = annoProfile.getIdentifiers(0);
		AnnotatedTile[] tiles = new AnnotatedTile[changed.length];
		for (int k = 0; k < changed.length; k++) {
			tiles[k] = annoChip.getAnnotation(changed[k]);
		}
		annoChip.resetSearchCounters();
		// The 10 state-0 tiles are compared with 500 random draws, with 0.01 passed as the last
		// argument.
		TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(sumCounts[0], 500,
				AnnotatedTile.getTotalCountsInCategories(tiles), 0.01);
		// Index 6 must be flagged for more counts than chance and index 0 for fewer.
		assertEquals(1, res.getSignificanceForMoreCounts(6));
		assertEquals(1, res.getSignificanceForLessCounts(0));
		String summary = AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, "Sorbo_vs_Col-0", res);
		assertTrue(summary.contains("Number of tiles with annotation        = 10"));
		// (?s) lets .* span newlines, so the pattern finds the gene line anywhere in the summary;
		// after the count of 10, any value and then 0 and 1 must follow.
		assertTrue(summary.matches("(?s).*\ngene:\\s+10\\s+\\S+\\s+0\\s+1\\s*\n.*"));
	}
}
