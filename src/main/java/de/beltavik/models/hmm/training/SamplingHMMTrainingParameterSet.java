/*
 * Parameters for training an HMM by Gibbs sampling: the burn-in runs until the termination
 * condition stops on the log posteriors of successive draws, then samplingSteps further draws
 * are made and the best parameters seen are kept.
 */
package de.beltavik.models.hmm.training;

import de.beltavik.NonParsableException;
import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.HMMTrainingParameterSet;

public class SamplingHMMTrainingParameterSet extends HMMTrainingParameterSet {

	private int samplingSteps;

	public SamplingHMMTrainingParameterSet( int starts, AbstractTerminationCondition tc, int samplingSteps ) {
		super( starts, tc );
		this.samplingSteps = samplingSteps;
	}

	public SamplingHMMTrainingParameterSet( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	public int getNumberOfSamplingSteps() {
		return samplingSteps;
	}

	@Override
	protected void appendFurtherParameters( StringBuffer buf ) {
		XMLParser.appendObjectWithTags( buf, samplingSteps, "samplingSteps" );
	}

	@Override
	protected void extractFurtherParameters( StringBuffer buf ) throws NonParsableException {
		samplingSteps = XMLParser.extractObjectForTags( buf, "samplingSteps", int.class );
	}
}
