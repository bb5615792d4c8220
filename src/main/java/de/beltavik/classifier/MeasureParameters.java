package de.beltavik.classifier;

import java.util.LinkedList;

import de.beltavik.results.NumericalResult;

/**
 * Selects the performance measures an assessment computes, with their fixed points: the sensitivity for a fixed
 * specificity, the false positive rate and the positive predictive value for a fixed sensitivity.
 */
public class MeasureParameters implements Cloneable {

	/**
	 * The measures in the order of their indices.
	 */
	public enum Measure {
		ClassificationRate, Sensitivity, FalsePositiveRate, PositivePredictiveValue, AreaUnderROCCurve, AreaUnderPrecisionRecallCurve
	}

	private boolean[] selected;

	private double specificity, sensitivityForFPR, sensitivityForPPV;

	/**
	 * @param all whether all measures are selected at first
	 * @param specificity the specificity for which the sensitivity is computed
	 * @param sensitivityForFPR the sensitivity for which the false positive rate is computed
	 * @param sensitivityForPPV the sensitivity for which the positive predictive value is computed
	 */
	public MeasureParameters( boolean all, double specificity, double sensitivityForFPR, double sensitivityForPPV ) {
		this.specificity = specificity;
		this.sensitivityForFPR = sensitivityForFPR;
		this.sensitivityForPPV = sensitivityForPPV;
		selected = new boolean[Measure.values().length];
		java.util.Arrays.fill( selected, all );
	}

	public void setSelected( int index, boolean select ) {
		selected[index] = select;
	}

	public void setSelected( Measure m, boolean select ) {
		selected[m.ordinal()] = select;
	}

	public boolean isSelected( Measure m ) {
		return selected[m.ordinal()];
	}

	/**
	 * The selected measures for the scores of the positive (<code>fgSorted</code>) and the negative
	 * (<code>bgSorted</code>) test sequences, both sorted ascending; a positive is classified correctly if its score
	 * is at least 0, a negative if its score is below 0.
	 */
	public LinkedList<NumericalResult> compute( double[] fgSorted, double[] bgSorted ) {
		LinkedList<NumericalResult> res = new LinkedList<NumericalResult>();
		if( isSelected( Measure.ClassificationRate ) ) {
			int correct = 0;
			for( double d : fgSorted ) {
				correct += d >= 0 ? 1 : 0;
			}
			for( double d : bgSorted ) {
				correct += d < 0 ? 1 : 0;
			}
			res.add( new NumericalResult( "Classification rate", "", correct / (double) ( fgSorted.length + bgSorted.length ) ) );
		}
		if( isSelected( Measure.Sensitivity ) ) {
			res.add( new NumericalResult( "Sensitivity for specificity of " + specificity, "",
					ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity( fgSorted, bgSorted, specificity ).getMeasure() ) );
		}
		if( isSelected( Measure.FalsePositiveRate ) ) {
			// the false positive rate at the threshold that keeps the given share of the positives
			int idx = java.math.BigDecimal.ONE.subtract( java.math.BigDecimal.valueOf( sensitivityForFPR ) )
					.multiply( java.math.BigDecimal.valueOf( fgSorted.length ) ).setScale( 0, java.math.RoundingMode.FLOOR ).intValue();
			double t = fgSorted.length == 0 ? Double.POSITIVE_INFINITY : fgSorted[Math.min( idx, fgSorted.length - 1 )];
			int fp = 0;
			for( double d : bgSorted ) {
				fp += d >= t ? 1 : 0;
			}
			res.add( new NumericalResult( "False positive rate for sensitivity of " + sensitivityForFPR, "", bgSorted.length == 0 ? 0
					: fp / (double) bgSorted.length ) );
		}
		if( isSelected( Measure.PositivePredictiveValue ) ) {
			res.add( new NumericalResult( "Positive predictive value for sensitivity of " + sensitivityForPPV, "",
					ScoreBasedPerformanceMeasureDefinitions.getPPVForSensitivity( fgSorted, bgSorted, sensitivityForPPV ).getMeasure() ) );
		}
		if( isSelected( Measure.AreaUnderROCCurve ) ) {
			res.add( new NumericalResult( "Area under ROC curve", "", ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC( fgSorted, bgSorted, null ) ) );
		}
		if( isSelected( Measure.AreaUnderPrecisionRecallCurve ) ) {
			res.add( new NumericalResult( "Area under PR curve", "", ScoreBasedPerformanceMeasureDefinitions.getAUC_PR( fgSorted, bgSorted, null ) ) );
		}
		return res;
	}
}
