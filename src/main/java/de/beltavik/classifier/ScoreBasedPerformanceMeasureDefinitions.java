package de.beltavik.classifier;

import java.util.List;

/**
 * Score-based performance measures of a two-class problem computed from the scores of the
 * foreground (positive) class and the background (negative) class. Both score arrays have to be
 * sorted ascending. A sample is predicted positive if its score is at least the threshold.
 */
public class ScoreBasedPerformanceMeasureDefinitions {

	private ScoreBasedPerformanceMeasureDefinitions() {
	}

	/**
	 * A threshold together with the value of a measure obtained for it.
	 */
	public static class ThresholdMeasurePair {

		private double threshold;
		private double measure;

		/**
		 * Creates a new pair.
		 * 
		 * @param threshold the threshold
		 * @param measure the value of the measure
		 */
		public ThresholdMeasurePair( double threshold, double measure ) {
			this.threshold = threshold;
			this.measure = measure;
		}

		/**
		 * @return the threshold
		 */
		public double getThreshold() {
			return threshold;
		}

		/**
		 * @return the value of the measure
		 */
		public double getMeasure() {
			return measure;
		}

		@Override
		public String toString() {
			return threshold + "\t" + measure;
		}
	}

	/**
	 * Returns the counts of true and false positives for all distinct thresholds, from the highest
	 * threshold to the lowest. Entry 0 is the point (0,0) of the threshold above all scores.
	 */
	private static int[][] getCounts( double[] fg, double[] bg ) {
		int i = fg.length - 1, j = bg.length - 1, n = 1;
		int[][] counts = new int[2][fg.length + bg.length + 1];
		while( i >= 0 || j >= 0 ) {
			double t = Math.max( i >= 0 ? fg[i] : Double.NEGATIVE_INFINITY, j >= 0 ? bg[j] : Double.NEGATIVE_INFINITY );
			while( i >= 0 && fg[i] >= t ) {
				i--;
			}
			while( j >= 0 && bg[j] >= t ) {
				j--;
			}
			counts[0][n] = fg.length - 1 - i;
			counts[1][n] = bg.length - 1 - j;
			n++;
		}
		int[][] res = new int[2][n];
		System.arraycopy( counts[0], 0, res[0], 0, n );
		System.arraycopy( counts[1], 0, res[1], 0, n );
		return res;
	}

	/**
	 * Returns the area under the receiver operating characteristic curve.
	 * 
	 * @param fgSorted the sorted scores of the foreground class
	 * @param bgSorted the sorted scores of the background class
	 * @param curve if not <code>null</code>, the points (false positive rate, true positive rate) of the curve are added
	 * 
	 * @return the area under the ROC curve
	 */
	public static double getAUC_ROC( double[] fgSorted, double[] bgSorted, List<double[]> curve ) {
		int[][] c = getCounts( fgSorted, bgSorted );
		double p = fgSorted.length, n = bgSorted.length;
		long twiceArea = 0;
		for( int k = 0; k < c[0].length; k++ ) {
			if( curve != null ) {
				curve.add( new double[]{ c[1][k] / n, c[0][k] / p } );
			}
			if( k > 0 ) {
				twiceArea += (long)( c[1][k] - c[1][k - 1] ) * ( c[0][k] + c[0][k - 1] );
			}
		}
		return twiceArea / ( 2 * p * n );
	}

	/**
	 * Returns the area under the precision-recall curve. Between two thresholds the curve is
	 * interpolated in the space of true and false positives, i.e., the precision is computed for
	 * each fraction of the additional true positives with the proportional share of false positives.
	 * 
	 * @param fgSorted the sorted scores of the foreground class
	 * @param bgSorted the sorted scores of the background class
	 * @param curve if not <code>null</code>, the points (recall, precision) of the curve are added
	 * 
	 * @return the area under the PR curve
	 */
	public static double getAUC_PR( double[] fgSorted, double[] bgSorted, List<double[]> curve ) {
		int[][] c = getCounts( fgSorted, bgSorted );
		double p = fgSorted.length, auc = 0;
		for( int k = 1; k < c[0].length; k++ ) {
			double a = c[0][k - 1], b = c[1][k - 1], dtp = c[0][k] - a, dfp = c[1][k] - b;
			if( curve != null ) {
				if( k == 1 ) {
					curve.add( new double[]{ 0, c[0][1] / (double)( c[0][1] + c[1][1] ) } );
				}
				curve.add( new double[]{ c[0][k] / p, c[0][k] / (double)( c[0][k] + c[1][k] ) } );
			}
			if( dtp == 0 ) {
				continue;
			}
			// precision at x additional true positives: (a+x) / (a+b + (1+s)x) with s = dfp/dtp
			double s = dfp / dtp, slope = 1 + s, predicted = a + b, integral;
			if( predicted == 0 ) {
				integral = dtp / slope;
			} else {
				integral = dtp / slope + ( a - predicted / slope ) / slope * Math.log( ( predicted + slope * dtp ) / predicted );
			}
			auc += integral / p;
		}
		return Math.min( 1, auc );
	}

	/**
	 * Returns the sensitivity (true positive rate) reached at a given specificity. The returned
	 * threshold is the smallest one whose specificity is at least <code>spec</code>.
	 * 
	 * @param fgSorted the sorted scores of the foreground class
	 * @param bgSorted the sorted scores of the background class
	 * @param spec the specificity
	 * 
	 * @return the threshold and the sensitivity
	 */
	public static ThresholdMeasurePair getSensitivityForSpecificity( double[] fgSorted, double[] bgSorted, double spec ) {
		// at least m background scores have to lie below the threshold
		int m = (int)Math.ceil( spec * bgSorted.length - 1E-9 );
		double threshold;
		if( m == 0 ) {
			threshold = Math.min( fgSorted[0], bgSorted[0] );
		} else {
			threshold = Math.nextUp( bgSorted[m - 1] );
			// smallest score above the m-th background score
			int j = m;
			while( j < bgSorted.length && bgSorted[j] <= bgSorted[m - 1] ) {
				j++;
			}
			int i = firstIndexAbove( fgSorted, bgSorted[m - 1] );
			double next = Math.min( i < fgSorted.length ? fgSorted[i] : Double.POSITIVE_INFINITY,
					j < bgSorted.length ? bgSorted[j] : Double.POSITIVE_INFINITY );
			if( !Double.isInfinite( next ) ) {
				threshold = next;
			}
		}
		int i = firstIndexAtLeast( fgSorted, threshold );
		return new ThresholdMeasurePair( threshold, ( fgSorted.length - i ) / (double)fgSorted.length );
	}

	/**
	 * Returns the positive predictive value (precision) reached at a given sensitivity. The returned
	 * threshold is the largest one whose sensitivity is at least <code>sens</code>.
	 * 
	 * @param fgSorted the sorted scores of the foreground class
	 * @param bgSorted the sorted scores of the background class
	 * @param sens the sensitivity
	 * 
	 * @return the threshold and the positive predictive value
	 */
	public static ThresholdMeasurePair getPPVForSensitivity( double[] fgSorted, double[] bgSorted, double sens ) {
		int m = Math.max( 1, (int)Math.ceil( sens * fgSorted.length - 1E-9 ) );
		double threshold = fgSorted[fgSorted.length - m];
		double tp = fgSorted.length - firstIndexAtLeast( fgSorted, threshold );
		double fp = bgSorted.length - firstIndexAtLeast( bgSorted, threshold );
		return new ThresholdMeasurePair( threshold, tp / ( tp + fp ) );
	}

	private static int firstIndexAtLeast( double[] sorted, double t ) {
		int i = 0;
		while( i < sorted.length && sorted[i] < t ) {
			i++;
		}
		return i;
	}

	private static int firstIndexAbove( double[] sorted, double t ) {
		int i = 0;
		while( i < sorted.length && sorted[i] <= t ) {
			i++;
		}
		return i;
	}
}
