package de.beltavik.data.bioJava;

import java.util.NoSuchElementException;

import org.biojava.bio.seq.Sequence;
import org.biojava.bio.seq.SequenceIterator;

/**
 * Iterates over the given BioJava sequences.
 */
public class SimpleSequenceIterator implements SequenceIterator {

	private Sequence[] seqs;

	private int index;

	/**
	 * Creates an iterator over the given sequences.
	 * 
	 * @param seqs the sequences
	 */
	public SimpleSequenceIterator( Sequence... seqs ) {
		this.seqs = seqs.clone();
	}

	public boolean hasNext() {
		return index < seqs.length;
	}

	public Sequence nextSequence() throws NoSuchElementException {
		if( index >= seqs.length ) {
			throw new NoSuchElementException();
		}
		return seqs[index++];
	}
}
