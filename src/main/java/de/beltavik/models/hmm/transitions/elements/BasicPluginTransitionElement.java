package de.beltavik.models.hmm.transitions.elements;

import de.beltavik.NonParsableException;

/**
 * A {@link BasicTransitionElement} that starts each training with the given start probabilities ("plugin").
 */
public class BasicPluginTransitionElement extends BasicTransitionElement {

	/**
	 * Creates a new element.
	 * 
	 * @param context the context (previous states, oldest first), <code>null</code> for the initial distribution
	 * @param states the possible next states
	 * @param initialProbs the start probabilities of the children
	 * @param hyperParameters the pseudo counts of the Dirichlet prior
	 */
	public BasicPluginTransitionElement( int[] context, int[] states, double[] initialProbs, double[] hyperParameters ) {
		super( context, states, initialProbs, hyperParameters );
	}

	/**
	 * Creates an element from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public BasicPluginTransitionElement( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	public void initializeRandomly() {
		probs = initialProbs.clone();
	}
}
