package de.beltavik.data.sequences.annotation;

import de.beltavik.results.Result;

/**
 * An annotation of a part of a sequence: its 0-based position, its length and its strand.
 */
public class StrandedLocatedSequenceAnnotationWithLength extends SequenceAnnotation {

	/**
	 * The strand of an annotated part.
	 */
	public enum Strand {
		/** The given strand. */
		FORWARD,
		/** The reverse complementary strand. */
		REVERSE,
		/** Not known. */
		UNKNOWN
	}

	private int position, length;

	private Strand strand;

	/**
	 * Creates an annotation of a part.
	 * 
	 * @param type the type of the annotation
	 * @param identifier the identifier
	 * @param position the 0-based first position
	 * @param length the length
	 * @param strand the strand
	 * @param results further information
	 */
	public StrandedLocatedSequenceAnnotationWithLength( String type, String identifier, int position, int length, Strand strand,
			Result... results ) {
		super( type, identifier, results );
		this.position = position;
		this.length = length;
		this.strand = strand;
	}

	/**
	 * Returns the 0-based first position.
	 * 
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Returns the length.
	 * 
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Returns the position after the last one, i.e. position + length.
	 * 
	 * @return the end
	 */
	public int getEnd() {
		return position + length;
	}

	/**
	 * Returns the strand.
	 * 
	 * @return the strand
	 */
	public Strand getStrandedness() {
		return strand;
	}

	@Override
	public String toString() {
		return getType() + " " + getIdentifier() + " " + position + "+" + length + " " + strand;
	}
}
