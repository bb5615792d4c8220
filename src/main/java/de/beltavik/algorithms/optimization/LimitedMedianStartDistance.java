/*
 * Forecasts a start distance as the median of the most recent accepted step lengths, kept in a
 * ring buffer of size n; until one is stored it returns the default distance, and reset forgets
 * all stored lengths.
 */
package de.beltavik.algorithms.optimization;

import java.util.Arrays;

/**
 * Forecasts the median of the last <code>n</code> step lengths; before any step, the default distance.
 */
public class LimitedMedianStartDistance extends StartDistanceForecaster {

	private double[] last;
	private int filled, next;
	private double defaultDistance;

	public LimitedMedianStartDistance( int n, double defaultDistance ) {
		this.last = new double[n];
		this.defaultDistance = defaultDistance;
		reset();
	}

	@Override
	public double getNewStartDistance() {
		if( filled == 0 ) {
			return defaultDistance;
		}
		double[] h = Arrays.copyOf( last, filled );
		Arrays.sort( h );
		// Takes the median of a sorted copy, e.g. stored lengths {5,1,3,2} sort to {1,2,3,5} and
		// give (2+3)/2 = 2.5.
		return filled % 2 == 1 ? h[filled / 2] : ( h[filled / 2 - 1] + h[filled / 2] ) / 2d;
	}

	@Override
	public void setLastDistance( double distance ) {
		// Zero, negative, infinite and NaN lengths are ignored; once the buffer is full, next
		// wraps around and the oldest length is overwritten.
		if( distance > 0 && !Double.isInfinite( distance ) && !Double.isNaN( distance ) ) {
			last[next] = distance;
			next = ( next + 1 ) % last.length;
			if( filled < last.length ) {
				filled++;
			}
		}
	}

	@Override
	public void reset() {
		filled = 0;
		next = 0;
	}
}
