package de.beltavik.models.hmm.transitions.elements;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.annotation.ReferenceSequenceAnnotation;
import de.beltavik.data.sequences.annotation.SequenceAnnotation;
import de.beltavik.io.XMLParser;

import java.util.Arrays;

/**
 * A transition element of a scaled HMM. The transition into position <code>t</code> uses the
 * probabilities scaled by the factor <code>f</code> of the transition class found at position
 * <code>t</code> of the discrete reference sequence annotated with the given identifier: each
 * transition to another state than the last state of the context has probability <code>p/f</code>,
 * the self-transition gets the remaining mass <code>1 - (1-p_self)/f</code>, where <code>f</code> is
 * raised to at least <code>1-p_self</code> so that the self-transition stays non-negative. A factor above 1
 * thus makes staying in the same state more likely. Positions whose class has no factor, sequences
 * without the annotation and the initial distribution are not scaled.
 * <br>
 * The Dirichlet prior has the pseudo counts <code>ess * initialProbs</code>; the training
 * maximises the posterior of the unscaled probabilities given the expected transitions of all
 * classes.
 */
public class ScaledTransitionElement extends BasicTransitionElement {

	/** the scale factor of each transition class */
	protected double[] scaleFactors;
	/** the identifier of the reference sequence annotation holding the transition classes */
	protected String annotationId;
	/** the index of the child that is the last state of the context, -1 if there is none */
	protected int self;
	// statistic of the self-transition: scale factors and weights
	private double[] selfFactor, selfWeight;
	private int selfN;
	// cache of the reference sequence of the last sequence
	private Sequence lastSeq, lastRef;

	/**
	 * Creates a new element.
	 * 
	 * @param context the context (previous states, oldest first), <code>null</code> for the initial distribution
	 * @param states the possible next states
	 * @param initialProbs the start probabilities of the children
	 * @param ess the equivalent sample size of the Dirichlet prior
	 * @param scaleFactors the scale factor of each transition class
	 * @param annotationId the identifier of the reference sequence annotation holding the transition classes
	 */
	public ScaledTransitionElement( int[] context, int[] states, double[] initialProbs, double ess, double[] scaleFactors, String annotationId ) {
		super( context, states, initialProbs, getHyperParameters( ess, initialProbs ) );
		this.scaleFactors = scaleFactors.clone();
		this.annotationId = annotationId;
		init();
	}

	/**
	 * Creates an element from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public ScaledTransitionElement( StringBuffer xml ) throws NonParsableException {
		super( xml );
		init();
	}

	private static double[] getHyperParameters( double ess, double[] initialProbs ) {
		double[] h = normalize( initialProbs );
		for( int i = 0; i < h.length; i++ ) {
			h[i] *= ess;
		}
		return h;
	}

	private void init() {
		self = -1;
		if( context.length > 0 ) {
			for( int i = 0; i < states.length; i++ ) {
				if( states[i] == context[context.length - 1] ) {
					self = i;
				}
			}
		}
		selfFactor = new double[16];
		selfWeight = new double[16];
		selfN = 0;
	}

	@Override
	protected void appendFurtherInfos( StringBuffer buf ) {
		super.appendFurtherInfos( buf );
		XMLParser.appendObjectWithTags( buf, scaleFactors, "scaleFactors" );
		XMLParser.appendObjectWithTags( buf, annotationId, "annotationId" );
	}

	@Override
	protected void extractFurtherInfos( StringBuffer buf ) throws NonParsableException {
		super.extractFurtherInfos( buf );
		scaleFactors = XMLParser.extractObjectForTags( buf, "scaleFactors", double[].class );
		annotationId = XMLParser.extractObjectForTags( buf, "annotationId", String.class );
	}

	/**
	 * Returns the reference sequence of the annotation of this element, <code>null</code> if there is none.
	 * 
	 * @param seq the sequence
	 * @return the reference sequence
	 */
	protected Sequence getReferenceSequence( Sequence seq ) {
		if( seq == null ) {
			return null;
		}
		if( seq != lastSeq ) {
			lastSeq = seq;
			lastRef = null;
			SequenceAnnotation[] an = seq.getAnnotation();
			if( an != null ) {
				for( SequenceAnnotation a : an ) {
					if( a instanceof ReferenceSequenceAnnotation && annotationId.equals( a.getIdentifier() ) ) {
						lastRef = ( (ReferenceSequenceAnnotation)a ).getReferenceSequence();
					}
				}
			}
		}
		return lastRef;
	}

	/**
	 * Returns the scale factor of the transition into the given position.
	 * 
	 * @param seq the sequence
	 * @param pos the position
	 * @return the scale factor
	 */
	protected double getScaleFactor( Sequence seq, int pos ) {
		Sequence ref = getReferenceSequence( seq );
		if( ref == null ) {
			return 1;
		}
		int cls = ref.discreteVal( pos );
		return cls >= 0 && cls < scaleFactors.length ? scaleFactors[cls] : 1;
	}

	@Override
	public double getProbFor( int index, Sequence seq, int pos ) {
		if( self < 0 ) {
			return probs[index];
		}
		double f = Math.max( getScaleFactor( seq, pos ), 1 - probs[self] );
		return index == self ? 1 - ( 1 - probs[self] ) / f : probs[index] / f;
	}

	@Override
	public void addToStatistic( int index, double weight, Sequence seq, int pos ) {
		if( index != self ) {
			statistic[index] += weight;
		} else {
			double f = getScaleFactor( seq, pos );
			if( selfN > 0 && selfFactor[selfN - 1] == f ) {
				selfWeight[selfN - 1] += weight;
			} else {
				if( selfN == selfFactor.length ) {
					selfFactor = Arrays.copyOf( selfFactor, 2 * selfN );
					selfWeight = Arrays.copyOf( selfWeight, 2 * selfN );
				}
				selfFactor[selfN] = f;
				selfWeight[selfN++] = weight;
			}
		}
	}

	@Override
	public void resetStatistic() {
		super.resetStatistic();
		selfN = 0;
	}

	/**
	 * Maximises the posterior: the probability <code>q</code> of leaving the last state is the root of
	 * <code>(N_off + A_off)/q - a_self/(1-q) - sum_k w_k/(f_k - q)</code>, the other children share
	 * <code>q</code> in proportion to their counts plus pseudo counts.
	 */
	@Override
	public void estimateFromStatistic() {
		if( self < 0 ) {
			super.estimateFromStatistic();
			return;
		}
		double off = 0, ub = 1;
		for( int i = 0; i < states.length; i++ ) {
			if( i != self ) {
				off += statistic[i] + hyperParameters[i];
			}
		}
		for( int k = 0; k < selfN; k++ ) {
			if( selfWeight[k] > 0 ) {
				ub = Math.min( ub, selfFactor[k] );
			}
		}
		double q = 0;
		if( off > 0 ) {
			double lo = 0, hi = ub;
			for( int it = 0; it < 100; it++ ) {
				q = ( lo + hi ) / 2;
				double h = off / q - ( hyperParameters[self] > 0 ? hyperParameters[self] / ( 1 - q ) : 0 );
				for( int k = 0; k < selfN; k++ ) {
					h -= selfWeight[k] / ( selfFactor[k] - q );
				}
				if( h > 0 ) {
					lo = q;
				} else {
					hi = q;
				}
			}
			q = ( lo + hi ) / 2;
		}
		double[] r = new double[states.length];
		for( int i = 0; i < states.length; i++ ) {
			r[i] = i == self ? 0 : statistic[i] + hyperParameters[i];
		}
		if( off <= 0 ) {
			Arrays.fill( r, 1 );
			r[self] = 0;
		}
		r = normalize( r );
		for( int i = 0; i < states.length; i++ ) {
			probs[i] = i == self ? 1 - q : q * r[i];
		}
	}

	@Override
	public void initializeRandomly() {
		probs = initialProbs.clone();
	}

	@Override
	public ScaledTransitionElement clone() throws CloneNotSupportedException {
		ScaledTransitionElement clone = (ScaledTransitionElement) super.clone();
		clone.scaleFactors = scaleFactors.clone();
		clone.selfFactor = selfFactor.clone();
		clone.selfWeight = selfWeight.clone();
		clone.lastSeq = clone.lastRef = null;
		return clone;
	}
}
