/*
 * Higher-order HMM trained by sampling: in each iteration a state path is drawn for every sequence
 * from its posterior, the emissions draw new parameters from their posteriors given the emissions
 * along the paths, and the transition elements are estimated from the sampled transitions. The
 * burn-in runs until the termination condition stops on the log posteriors of successive
 * iterations; afterwards the given number of further iterations is done and the parameters with
 * the highest log posterior seen are kept (over all starts).
 */
package de.beltavik.models.hmm.models;

import de.beltavik.NonParsableException;
import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.models.hmm.states.emissions.Emission;
import de.beltavik.models.hmm.states.emissions.SamplingEmission;
import de.beltavik.models.hmm.training.SamplingHMMTrainingParameterSet;
import de.beltavik.models.hmm.transitions.BasicHigherOrderTransition.AbstractTransitionElement;
import de.beltavik.models.hmm.transitions.elements.TransitionElement;
import de.beltavik.utils.IntList;

public class SamplingHigherOrderHMM extends HigherOrderHMM {

	private static final String TAG = "SamplingHigherOrderHMM";

	public SamplingHigherOrderHMM( SamplingHMMTrainingParameterSet trainingParameterSet, String[] name, int[] emissionIdx, boolean[] forward, SamplingEmission[] emission, TransitionElement[] te ) {
		super( trainingParameterSet, name, emissionIdx, forward, emission, te );
	}

	public SamplingHigherOrderHMM( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	protected String getXMLTag() {
		return TAG;
	}

	@Override
	public String getInstanceName() {
		return "sampling " + super.getInstanceName();
	}

	/**
	 * Adds the emissions and transitions along the path to the statistics.
	 */
	private void addPathToStatistics( IntList path, Sequence seq ) throws Exception {
		int[] nodeState = transition.getNodeStates(), nodeElement = transition.getNodeElements(), init = transition.getInitialTargets();
		int[][] edgeTarget = transition.getEdgeTargets(), edgeChild = transition.getEdgeChildren();
		AbstractTransitionElement[] el = transition.getElements();
		AbstractTransitionElement initEl = el[transition.getIndexOfInitialElement()];
		int node = -1;
		for( int t = 0; t < path.length(); t++ ) {
			int s = path.get( t ), next = -1;
			if( t == 0 ) {
				for( int k = 0; k < init.length && next < 0; k++ ) {
					if( nodeState[init[k]] == s ) {
						next = init[k];
						initEl.addToStatistic( k, 1, seq, 0 );
					}
				}
			} else {
				for( int k = 0; k < edgeTarget[node].length && next < 0; k++ ) {
					if( nodeState[edgeTarget[node][k]] == s ) {
						next = edgeTarget[node][k];
						el[nodeElement[node]].addToStatistic( edgeChild[node][k], 1, seq, t );
					}
				}
			}
			node = next;
			emission[emissionIdx[s]].addToStatistic( forward[s], t, t, 1, seq );
		}
	}

	private double logPosterior( Sample_2 data ) throws Exception {
		double v = getLogPriorTerm();
		for( int i = 0; i < data.getNumberOfElements(); i++ ) {
			v += getLogProbFor( data.getElementAt( i ) );
		}
		return v;
	}

	@Override
	public void train( Sample_2 data ) throws Exception {
		SamplingHMMTrainingParameterSet pars = (SamplingHMMTrainingParameterSet)trainingParameter;
		double best = Double.NEGATIVE_INFINITY;
		StringBuffer bestModel = null;
		IntList path = new IntList();
		for( int st = 0; st < pars.getNumberOfStarts(); st++ ) {
			for( Emission e : emission ) {
				e.initializeFunctionRandomly();
			}
			transition.initializeRandomly();
			AbstractTerminationCondition tc = pars.getTerminationCondition();
			double last = Double.NEGATIVE_INFINITY;
			boolean burnIn = true;
			int it = 0, after = 0;
			while( burnIn || after < pars.getNumberOfSamplingSteps() ) {
				for( Emission e : emission ) {
					e.resetStatistic();
				}
				transition.resetStatistic();
				for( int i = 0; i < data.getNumberOfElements(); i++ ) {
					Sequence seq = data.getElementAt( i );
					samplePath( path, 0, seq.getLength() - 1, seq );
					addPathToStatistics( path, seq );
				}
				for( Emission e : emission ) {
					( (SamplingEmission)e ).drawParametersFromStatistic();
				}
				transition.estimateFromStatistic();
				double current = logPosterior( data );
				output( it + "\t" + current );
				if( burnIn ) {
					burnIn = tc.doNextIteration( it, last, current );
				} else {
					after++;
				}
				if( bestModel == null || current > best ) {
					best = current;
					bestModel = toXML();
				}
				last = current;
				it++;
			}
		}
		fromXML( bestModel );
		output( "best log posterior: " + best );
	}

	@Override
	public SamplingHigherOrderHMM clone() throws CloneNotSupportedException {
		return (SamplingHigherOrderHMM)super.clone();
	}
}
