package de.beltavik.algorithms.optimization.termination;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;

/**
 * Decides whether an iterative optimisation (e.g. the Baum-Welch training of an HMM) does another
 * iteration. Conditions are stored inside training parameter sets, hence they are {@link Storable}.
 */
public abstract class AbstractTerminationCondition implements Storable, Cloneable {

	/**
	 * Creates a new condition.
	 */
	protected AbstractTerminationCondition() {
	}

	/**
	 * Creates a condition from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	protected AbstractTerminationCondition( StringBuffer xml ) throws NonParsableException {
		fromXML( xml );
	}

	/**
	 * Returns <code>true</code> if the optimisation should do another iteration.
	 * 
	 * @param iteration the number of iterations done so far
	 * @param f_last the value of the function before the last iteration
	 * @param f_current the value of the function after the last iteration
	 * 
	 * @return <code>true</code> if another iteration should be done
	 */
	public abstract boolean doNextIteration( int iteration, double f_last, double f_current );

	/**
	 * Parses the XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	protected abstract void fromXML( StringBuffer xml ) throws NonParsableException;

	@Override
	public AbstractTerminationCondition clone() throws CloneNotSupportedException {
		return (AbstractTerminationCondition) super.clone();
	}
}
