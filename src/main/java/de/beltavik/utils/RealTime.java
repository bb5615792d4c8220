package de.beltavik.utils;

/**
 * A stopwatch of wall-clock time.
 */
public class RealTime {

	private long start;

	/**
	 * Creates a stopwatch that starts now.
	 */
	public RealTime() {
		reset();
	}

	/**
	 * Returns the seconds since the creation or the last {@link #reset()}.
	 * 
	 * @return the elapsed time in seconds
	 */
	public double getElapsedTime() {
		return (System.nanoTime() - start) / 1E9;
	}

	/**
	 * Restarts the stopwatch.
	 */
	public void reset() {
		start = System.nanoTime();
	}
}
