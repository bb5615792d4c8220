package de.beltavik.models.discrete.inhomogeneous;

import java.util.Arrays;

/**
 * Runs through all discrete words of a fixed length like an odometer: the value at position
 * <code>i</code> runs from 0 to <code>bounds[i]-1</code>, and position 0 is the fastest digit.
 */
public class SequenceIterator {

	private int[] seq;
	private int[] bounds;

	/**
	 * Creates an iterator for words of the given length.
	 * 
	 * @param length the length of the words
	 */
	public SequenceIterator( int length ) {
		seq = new int[length];
		bounds = new int[length];
	}

	/**
	 * Sets the bounds (number of values) for each position and resets the iterator to the first word.
	 * 
	 * @param bounds the bounds
	 */
	public void setBounds( int[] bounds ) {
		this.bounds = bounds.clone();
		Arrays.fill( seq, 0 );
	}

	/**
	 * Returns the value at the given position of the current word.
	 * 
	 * @param pos the position
	 * @return the value
	 */
	public int discreteValAt( int pos ) {
		return seq[pos];
	}

	/**
	 * Moves to the next word.
	 * 
	 * @return <code>false</code> if the current word was the last one
	 */
	public boolean next() {
		for( int i = 0; i < seq.length; i++ ) {
			if( seq[i] + 1 < bounds[i] ) {
				seq[i]++;
				return true;
			}
			seq[i] = 0;
		}
		return false;
	}
}
