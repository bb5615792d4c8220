package de.beltavik.models.hmm.transitions.elements;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sequence;

/**
 * A scaled transition element whose scale factor depends on a continuous value <code>d</code> in
 * [0,1] at the position of the child in the reference sequence annotated with the given identifier
 * (e.g. the distance to the previous gene divided by a threshold, capped at 1). The factor is
 * <code>1 + (f-1)(1-d)</code>: the full scale factor <code>f</code> for <code>d = 0</code>,
 * decreasing linearly to no scaling for <code>d = 1</code>.
 * 
 * @see ScaledTransitionElement
 */
public class DistanceBasedScaledTransitionElement extends ScaledTransitionElement {

	/**
	 * Creates a new element.
	 * 
	 * @param context the context (previous states, oldest first), <code>null</code> for the initial distribution
	 * @param states the possible next states
	 * @param initialProbs the start probabilities of the children
	 * @param ess the equivalent sample size of the Dirichlet prior
	 * @param scaleFactor the scale factor at distance 0
	 * @param annotationId the identifier of the reference sequence annotation holding the scaled distances
	 */
	public DistanceBasedScaledTransitionElement( int[] context, int[] states, double[] initialProbs, double ess, double scaleFactor, String annotationId ) {
		super( context, states, initialProbs, ess, new double[]{ scaleFactor }, annotationId );
	}

	/**
	 * Creates an element from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public DistanceBasedScaledTransitionElement( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	protected double getScaleFactor( Sequence seq, int pos ) {
		Sequence ref = getReferenceSequence( seq );
		if( ref == null ) {
			return 1;
		}
		double d = Math.min( 1, Math.max( 0, ref.continuousVal( pos ) ) );
		return 1 + ( scaleFactors[0] - 1 ) * ( 1 - d );
	}
}
