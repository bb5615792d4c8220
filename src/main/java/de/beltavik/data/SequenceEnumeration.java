package de.beltavik.data;

import java.util.NoSuchElementException;

/**
 * Enumerates the given sequences.
 */
public class SequenceEnumeration implements RecyclableSequenceEnumerator {

	private Sequence[] seqs;

	private int index;

	/**
	 * Creates an enumeration of the given sequences.
	 * 
	 * @param seqs the sequences
	 */
	public SequenceEnumeration( Sequence... seqs ) {
		this.seqs = seqs.clone();
	}

	public boolean hasMoreElements() {
		return index < seqs.length;
	}

	public Sequence nextElement() {
		if( index >= seqs.length ) {
			throw new NoSuchElementException();
		}
		return seqs[index++];
	}

	public void reset() {
		index = 0;
	}
}
