package WelteLix.HigherOrderHMMs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rule the RESEQ-* evaluations rest on: ranked tiles give TPR at a fixed FPR (and FPR at a
 * fixed TPR) from the last rank before the fixed rate is exceeded.
 */
public class ResequencingMeasuresTest {

	@Test
	public void fixedRateMeasuresUseLastRankBeforeTheRateIsExceeded() {
		double[] posterior = { 0.6, 0.9, 0.5, 0.7, 0.8 };
		boolean[] deleted = { false, true, false, true, false };
		WELLEREN_AnalyzerExtended.Tile[] tiles = new WELLEREN_AnalyzerExtended.Tile[5];
		for (int t = 0; t < 5; t++) {
			tiles[t] = new WELLEREN_AnalyzerExtended.Tile(posterior[t], deleted[t], 0, false);
		}
		java.util.Arrays.sort(tiles);
		WELLEREN_AnalyzerExtended.PerformMeasure perform = new WELLEREN_AnalyzerExtended.PerformMeasure(tiles);
		assertArrayEquals(new double[] { 0.5, 0.5, 1, 1, 1 }, perform.getTPR(), 1E-12);
		assertArrayEquals(new double[] { 0, 1 / 3.0, 1 / 3.0, 2 / 3.0, 1 }, perform.getFPR(), 1E-12);
		assertArrayEquals(new double[] { 1, 0.5, 2 / 3.0, 0.5, 0.4 }, perform.getPRE(), 1E-12);
		assertEquals(0.5, perform.getTPR_for_Fixed_FPR(0.1), 1E-12);
		assertEquals(1.0, perform.getTPR_for_Fixed_FPR(0.4), 1E-12);
		assertEquals(1 / 3.0, perform.getFPR_for_Fixed_TPR(0.6), 1E-12);
	}
}
