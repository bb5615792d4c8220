package de.beltavik.classifier.scoringFunctionBased.logPrior;

import de.beltavik.scoringFunctions.NormalizableScoringFunction;

/**
 * The log prior of a classifier over the class parameters and the parameters of its scoring functions. The parameter
 * vector is laid out as in {@link de.beltavik.classifier.scoringFunctionBased.SFBasedOptimizableFunction}.
 */
public abstract class LogPrior implements Cloneable {

	/**
	 * Sets the scoring functions (one per class) the prior is computed for; they hold the current parameters.
	 */
	public abstract void set( boolean freeParams, NormalizableScoringFunction... funs ) throws Exception;

	/**
	 * The log prior of the given parameters (which are already set in the scoring functions).
	 */
	public abstract double evaluateFunction( double[] x ) throws Exception;

	/**
	 * Adds the gradient of the log prior to <code>grad</code>.
	 */
	public abstract void addGradientFor( double[] x, double[] grad ) throws Exception;

	public LogPrior clone() throws CloneNotSupportedException {
		return (LogPrior) super.clone();
	}
}
