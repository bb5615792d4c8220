package de.beltavik.models.hmm.training;

import de.beltavik.NonParsableException;
import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;

/**
 * The parameters of the (maximum a posteriori) Baum-Welch training of an HMM.
 */
public class BaumWelchParameterSet extends MaxHMMTrainingParameterSet {

	/**
	 * Creates a new parameter set.
	 * 
	 * @param starts the number of starts
	 * @param tc the termination condition of each start
	 */
	public BaumWelchParameterSet( int starts, AbstractTerminationCondition tc ) {
		super( starts, tc );
	}

	/**
	 * Creates a parameter set from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public BaumWelchParameterSet( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}
}
