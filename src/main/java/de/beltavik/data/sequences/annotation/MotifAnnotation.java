package de.beltavik.data.sequences.annotation;

/**
 * An occurrence of a motif.
 */
public class MotifAnnotation extends StrandedLocatedSequenceAnnotationWithLength {

	/**
	 * Creates a motif occurrence.
	 * 
	 * @param identifier the identifier of the motif
	 * @param position the 0-based first position
	 * @param length the length
	 * @param strand the strand
	 */
	public MotifAnnotation( String identifier, int position, int length, Strand strand ) {
		super( "motif", identifier, position, length, strand );
	}
}
