package de.beltavik.classifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions.ThresholdMeasurePair;

import java.util.ArrayList;

import org.junit.Test;

public class ScoreBasedPerformanceMeasureDefinitionsTest {

	private static final double[] FG = { 0.2, 0.6, 0.9 }, BG = { 0.1, 0.4, 0.7 };

	@Test
	public void areaUnderROC() {
		// 6 of the 9 pairs are ordered correctly
		ArrayList<double[]> curve = new ArrayList<double[]>();
		assertEquals( 6.0 / 9, ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC( FG, BG, curve ), 1E-12 );
		assertArrayEquals( new double[]{ 0, 0 }, curve.get( 0 ), 0 );
		assertArrayEquals( new double[]{ 0, 1.0 / 3 }, curve.get( 1 ), 1E-12 );
		assertArrayEquals( new double[]{ 1, 1 }, curve.get( curve.size() - 1 ), 0 );
		assertEquals( 1, ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC( new double[]{ 3, 4 }, new double[]{ 1, 2 }, null ), 0 );
		assertEquals( 0, ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC( new double[]{ 1, 2 }, new double[]{ 3, 4 }, null ), 0 );
		// ties count half
		assertEquals( 0.5, ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC( new double[]{ 1, 1 }, new double[]{ 1 }, null ), 0 );
	}

	@Test
	public void areaUnderPR() {
		assertEquals( 1, ScoreBasedPerformanceMeasureDefinitions.getAUC_PR( new double[]{ 3, 4 }, new double[]{ 1, 2 }, null ), 1E-12 );
		// all scores tied: the precision is the share of positives everywhere
		assertEquals( 2.0 / 3, ScoreBasedPerformanceMeasureDefinitions.getAUC_PR( new double[]{ 1, 1 }, new double[]{ 1 }, null ), 1E-12 );
		// fg 0.9, bg 0.7, fg 0.6, bg 0.4, fg 0.2, bg 0.1: between (TP,FP) = (a,a) and (a+1,a) the precision is
		// (a+x)/(2a+x), whose integral over [0,1] is 1 - a ln((2a+1)/(2a))
		double expected = ( 1 + ( 1 - Math.log( 1.5 ) ) + ( 1 - 2 * Math.log( 1.25 ) ) ) / 3;
		ArrayList<double[]> curve = new ArrayList<double[]>();
		assertEquals( expected, ScoreBasedPerformanceMeasureDefinitions.getAUC_PR( FG, BG, curve ), 1E-12 );
		assertArrayEquals( new double[]{ 1.0 / 3, 1 }, curve.get( 1 ), 1E-12 );
		assertArrayEquals( new double[]{ 1, 0.5 }, curve.get( curve.size() - 1 ), 1E-12 );
	}

	@Test
	public void sensitivityForSpecificityAndPPVForSensitivity() {
		// two thirds of the background below the threshold: 0.6 is the smallest score above 0.4
		ThresholdMeasurePair p = ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity( FG, BG, 2.0 / 3 );
		assertEquals( 0.6, p.getThreshold(), 0 );
		assertEquals( 2.0 / 3, p.getMeasure(), 1E-12 );
		p = ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity( FG, BG, 1 );
		assertEquals( 1.0 / 3, p.getMeasure(), 1E-12 );
		p = ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity( FG, BG, 0 );
		assertEquals( 1, p.getMeasure(), 0 );
		p = ScoreBasedPerformanceMeasureDefinitions.getPPVForSensitivity( FG, BG, 2.0 / 3 );
		assertEquals( 0.6, p.getThreshold(), 0 );
		assertEquals( 2.0 / 3, p.getMeasure(), 1E-12 );
	}

	@Test
	public void falsePositiveRateForSensitivity() {
		MeasureParameters mp = new MeasureParameters( false, 0.9, 0.9, 0.9 );
		mp.setSelected( MeasureParameters.Measure.FalsePositiveRate, true );
		// 9 of the 10 positives lie at or above the threshold 1, which 1 of the 4 negatives reaches
		double[] fg = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, bg = { -2, -1, 0.5, 1.5 };
		assertEquals( 0.25, mp.compute( fg, bg ).getFirst().getResult(), 0 );
	}
}
