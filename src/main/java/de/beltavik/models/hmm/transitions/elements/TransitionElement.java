package de.beltavik.models.hmm.transitions.elements;

import de.beltavik.NonParsableException;
import de.beltavik.models.hmm.transitions.BasicHigherOrderTransition.AbstractTransitionElement;

/**
 * A transition element with a Dirichlet prior. Its probabilities start proportional to the
 * hyper-parameters and are drawn from the Dirichlet prior at each start of a training.
 */
public class TransitionElement extends AbstractTransitionElement {

	/**
	 * Creates a new element.
	 * 
	 * @param context the context (previous states, oldest first), <code>null</code> for the initial distribution
	 * @param states the possible next states
	 * @param hyperParameters the pseudo counts of the Dirichlet prior
	 */
	public TransitionElement( int[] context, int[] states, double[] hyperParameters ) {
		super( context, states, hyperParameters );
	}

	/**
	 * Creates an element from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public TransitionElement( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	public void initializeRandomly() {
		probs = drawFromDirichlet( hyperParameters );
	}
}
