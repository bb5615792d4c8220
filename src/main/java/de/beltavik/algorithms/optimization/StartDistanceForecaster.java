package de.beltavik.algorithms.optimization;

/**
 * Forecasts the length of the first step of the next line search from the steps done before.
 */
public abstract class StartDistanceForecaster {

	/**
	 * The length of the first step of the next line search.
	 */
	public abstract double getNewStartDistance();

	/**
	 * Tells the length of the step found by the last line search.
	 */
	public abstract void setLastDistance( double distance );

	/**
	 * Forgets all steps.
	 */
	public abstract void reset();
}
