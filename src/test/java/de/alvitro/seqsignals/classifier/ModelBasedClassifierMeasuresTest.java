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

	@Test
	public void selectionByNameAndIndex() {
		MeasureParameters mp = new MeasureParameters(false, 0.999, 0.95);
		assertTrue(mp.isSelected(0) && !mp.isSelected(4) && !mp.isSelected(5));
		mp.setSelected(0, false);
		mp.setSelected("Area under PR curve", true);
		assertTrue(!mp.isSelected(0) && mp.isSelected(5));
		try {
			mp.setSelected("no such measure", true);
			assertTrue(false);
		} catch (IllegalArgumentException e) {
			// unknown names are rejected
		}
	}
}
