package de.beltavik.models.hmm.transitions.elements;

import de.beltavik.NonParsableException;

/**
 * A {@link TransitionElement} that starts each training with the probabilities proportional to its
 * hyper-parameters instead of random ones.
 */
public class TransitionElement_NoRandomInitialization extends TransitionElement {

	/**
	 * Creates a new element.
	 * 
	 * @param context the context (previous states, oldest first), <code>null</code> for the initial distribution
	 * @param states the possible next states
	 * @param hyperParameters the pseudo counts of the Dirichlet prior
	 */
	public TransitionElement_NoRandomInitialization( int[] context, int[] states, double[] hyperParameters ) {
		super( context, states, hyperParameters );
	}

	/**
	 * Creates an element from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public TransitionElement_NoRandomInitialization( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	public void initializeRandomly() {
		probs = normalize( hyperParameters );
	}
}
