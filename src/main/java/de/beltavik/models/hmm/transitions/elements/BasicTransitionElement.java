package de.beltavik.models.hmm.transitions.elements;

import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.transitions.BasicHigherOrderTransition.AbstractTransitionElement;

/**
 * A transition element with given start probabilities and a Dirichlet prior. At each start of a
 * training its probabilities are drawn from a Dirichlet distribution centred at the start
 * probabilities, with the sum of the hyper-parameters as equivalent sample size.
 */
public class BasicTransitionElement extends AbstractTransitionElement {

	/** the given start probabilities */
	protected double[] initialProbs;

	/**
	 * Creates a new element.
	 * 
	 * @param context the context (previous states, oldest first), <code>null</code> for the initial distribution
	 * @param states the possible next states
	 * @param initialProbs the start probabilities of the children
	 * @param hyperParameters the pseudo counts of the Dirichlet prior
	 */
	public BasicTransitionElement( int[] context, int[] states, double[] initialProbs, double[] hyperParameters ) {
		super( context, states, hyperParameters );
		this.initialProbs = normalize( initialProbs );
		this.probs = this.initialProbs.clone();
	}

	/**
	 * Creates an element from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public BasicTransitionElement( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	protected void appendFurtherInfos( StringBuffer buf ) {
		XMLParser.appendObjectWithTags( buf, initialProbs, "initialProbs" );
	}

	@Override
	protected void extractFurtherInfos( StringBuffer buf ) throws NonParsableException {
		initialProbs = XMLParser.extractObjectForTags( buf, "initialProbs", double[].class );
	}

	@Override
	public void initializeRandomly() {
		double ess = 0;
		for( double h : hyperParameters ) {
			ess += h;
		}
		double[] alpha = new double[initialProbs.length];
		for( int i = 0; i < alpha.length; i++ ) {
			alpha[i] = ( ess > 0 ? ess : alpha.length ) * initialProbs[i];
		}
		probs = drawFromDirichlet( alpha );
	}

	@Override
	public BasicTransitionElement clone() throws CloneNotSupportedException {
		BasicTransitionElement clone = (BasicTransitionElement) super.clone();
		clone.initialProbs = initialProbs.clone();
		return clone;
	}
}
