package de.beltavik.data.sequences.annotation;

import de.beltavik.data.Sequence;
import de.beltavik.results.Result;

/**
 * Attaches a parallel sequence (e.g. transition classes or positions) to a sequence.
 */
public class ReferenceSequenceAnnotation extends SequenceAnnotation {

	private Sequence ref;

	/**
	 * Creates an annotation that refers to <code>ref</code>.
	 * 
	 * @param identifier the identifier, e.g. &quot;TC&quot;
	 * @param ref the parallel sequence
	 * @param results further information
	 */
	public ReferenceSequenceAnnotation( String identifier, Sequence ref, Result... results ) {
		super( "reference sequence", identifier, results );
		this.ref = ref;
	}

	/**
	 * Returns the parallel sequence.
	 * 
	 * @return the parallel sequence
	 */
	public Sequence getReferenceSequence() {
		return ref;
	}
}
