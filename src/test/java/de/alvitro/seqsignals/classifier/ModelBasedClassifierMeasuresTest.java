/*
 * Checks computeMeasure for each index of MeasureParameters.MEASURES against fixed values on four
 * positive and four negative scores, and that measure 1 is NaN without positive scores.
 */
package de.alvitro.seqsignals.classifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModelBasedClassifierMeasuresTest {

	@Test
	public void measuresOfKnownScores() {
		double[] pos = { 3, 2, 1, 0.5 }, neg = { -1, 0, 0.7, -2 };
		MeasureParameters mp = new MeasureParameters(true, 0.75, 0.75);
		double[] expected = { 0.75, 1.0, 0.0, 1.0, 15 / 16d, 0.95 };
		for (int m = 0; m < expected.length; m++) {
			assertEquals(MeasureParameters.MEASURES[m], expected[m], ModelBasedClassifier.computeMeasure(m, pos, neg, mp), 1e-12);
		}
		assertTrue(Double.isNaN(ModelBasedClassifier.computeMeasure(1, new double[0], neg, mp)));
	}
}
