package de.beltavik.models.hmm.training;

import de.beltavik.NonParsableException;
import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.models.hmm.HMMTrainingParameterSet;

/**
 * The base of the parameter sets of trainings that maximise the (posterior) likelihood, e.g. by
 * expectation maximisation or by numerical optimisation.
 */
public abstract class MaxHMMTrainingParameterSet extends HMMTrainingParameterSet {

	/**
	 * Creates a new parameter set.
	 * 
	 * @param starts the number of starts
	 * @param tc the termination condition
	 */
	protected MaxHMMTrainingParameterSet( int starts, AbstractTerminationCondition tc ) {
		super( starts, tc );
	}

	/**
	 * Creates a parameter set from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	protected MaxHMMTrainingParameterSet( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}
}
