/*
 * Checks the parsimonious clustering job on statistics rows of 16 values, four contexts of four
 * symbols each, indexed as context*4+symbol. The helper job wraps one level component over a, c,
 * g, t in a ParsCAlgoJob whose score function gets the given structure prior constant as its
 * second argument, and counts builds one row. runGetOptimalGCTAndClusterSufStat rewrites the rows
 * it is given, so the first test clones them before the call.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsScoreFunctionIntegrateOverTheta;

/**
 * The parsimonious cluster algorithm on statistics with one row per data set.
 */
public class ParsCAlgoJobTest {

	private static ParsCAlgoJob job(double strucPriorConst) {
		ParsCAlgoLevelComponent lc = new ParsCAlgoLevelComponent(new DiscreteAlphabet(false, "a", "c", "g", "t"), null, null);
		return new ParsCAlgoJob(new ParsCAlgoLevelComponent[] { lc }, 4, new ParsScoreFunctionIntegrateOverTheta(0.25, strucPriorConst));
	}

	/** counts[context*4+symbol]: in context a/c the symbol a dominates, in g/t the symbol t */
	private static double[] counts(double scale) {
		double[] c = new double[16];
		for (int ctx = 0; ctx < 4; ctx++) {
			// For scale 1, context a becomes {21, 1, 1, 1} and context g becomes {1, 1, 1, 21};
			// scale 2 doubles every entry.
			c[ctx * 4 + (ctx < 2 ? 0 : 3)] = 20 * scale;
			for (int s = 0; s < 4; s++) c[ctx * 4 + s] += scale;
		}
		return c;
	}

	@Test
	public void eachRowIsSummedAndClusteredOnItsOwn() throws Exception {
		double[][] stat = { counts(1), counts(2) };
		// The copy keeps the raw counts that the call below overwrites.
		double[][] original = { stat[0].clone(), stat[1].clone() };
		GCT gct = job(0).runGetOptimalGCTAndClusterSufStat(stat, 0.5);
		// the contexts {a,c} and {g,t} are fused, giving two leaves
		assertEquals(2, gct.getNumOfLeaves());
		for (int r = 0; r < 2; r++) {
			for (int s = 0; s < 4; s++) {
				// Each fused context holds the two contexts' counts summed plus 0.5 once per
				// context; for row 0 and symbol a this is 21 + 21 + 1 = 43, written to both a and
				// c.
				double ac = original[r][s] + original[r][4 + s] + 0.5 * 2;
				double gt = original[r][8 + s] + original[r][12 + s] + 0.5 * 2;
				assertEquals(ac, stat[r][s], 1e-12);
				assertEquals(ac, stat[r][4 + s], 1e-12);
				assertEquals(gt, stat[r][8 + s], 1e-12);
				assertEquals(gt, stat[r][12 + s], 1e-12);
			}
		}
		// Uses the untouched copy, because the score of the returned tree has to equal the maximal
		// score recomputed from the raw counts.
		assertEquals(gct.getCompleteScore(), job(0).runAndGetMaximalScore(original), 1e-9);
	}

	@Test
	public void aStrongStructurePriorFusesAllContexts() throws Exception {
		// With prior constant -1000 and no added count, the expected tree has a single leaf whose
		// prior part is exactly that constant.
		GCT gct = job(-1000).runGetOptimalGCTAndClusterSufStat(new double[][] { counts(1) }, 0);
		assertEquals(1, gct.getNumOfLeaves());
		assertEquals(-1000, gct.getPriorPartOfCompleteScore(), 0);
	}
}
