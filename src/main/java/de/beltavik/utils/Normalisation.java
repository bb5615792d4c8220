package de.beltavik.utils;

/**
 * Sums and normalisations of values and of log values.
 */
public class Normalisation {

	/**
	 * Returns log(sum_i exp(v[i])), computed without overflow.
	 * 
	 * @param v the log values
	 * @return the log of the sum of the values
	 */
	public static double getLogSum( double... v ) {
		return getLogSum( 0, v.length, v );
	}

	/**
	 * Returns log(sum_{i=start}^{end-1} exp(v[i])), computed without overflow.
	 * 
	 * @param start the first index
	 * @param end the index after the last one
	 * @param v the log values
	 * @return the log of the sum of the values
	 */
	public static double getLogSum( int start, int end, double... v ) {
		double max = Double.NEGATIVE_INFINITY;
		for( int i = start; i < end; i++ ) {
			if( v[i] > max ) {
				max = v[i];
			}
		}
		if( Double.isInfinite( max ) || Double.isNaN( max ) ) {
			return max;
		}
		double sum = 0;
		for( int i = start; i < end; i++ ) {
			sum += Math.exp( v[i] - max );
		}
		return max + Math.log( sum );
	}

	/**
	 * Normalises log values in place: v[i] becomes v[i] - log(sum_j exp(v[j])).
	 * 
	 * @param v the log values
	 * @return the log of the sum before normalisation
	 */
	public static double logSumNormalisation( double... v ) {
		double logSum = getLogSum( v );
		for( int i = 0; i < v.length; i++ ) {
			v[i] -= logSum;
		}
		return logSum;
	}

	/**
	 * Normalises values in place so that they sum to 1.
	 * 
	 * @param v the values
	 * @return the sum before normalisation
	 */
	public static double sumNormalisation( double... v ) {
		double sum = 0;
		for( double d : v ) {
			sum += d;
		}
		for( int i = 0; i < v.length; i++ ) {
			v[i] /= sum;
		}
		return sum;
	}
}
