package de.beltavik.classifier.scoringFunctionBased;

import de.beltavik.algorithms.optimization.DifferentiableFunction;
import de.beltavik.algorithms.optimization.DimensionException;

/**
 * An objective function of a classifier over the class parameters and the parameters of its scoring functions.
 */
public abstract class OptimizableFunction extends DifferentiableFunction {

	/**
	 * The kind of start parameters: all zero, plug-in estimates from the data, or the values set last.
	 */
	public enum KindOfParameter {
		ZEROS, PLUGIN, LAST
	}

	/**
	 * The parameters of the given kind.
	 */
	public abstract double[] getParameters( KindOfParameter kind ) throws Exception;

	/**
	 * Sets the parameters of the function.
	 */
	public abstract void setParams( double[] params ) throws DimensionException;

	/**
	 * Resets the internal state after the parameters or the number of parameters of the parts changed.
	 */
	public abstract void reset() throws Exception;
}
