package de.beltavik.data;

import java.util.Enumeration;

/**
 * An enumeration of sequences that can be restarted.
 */
public interface RecyclableSequenceEnumerator extends Enumeration<Sequence> {

	/**
	 * Restarts the enumeration at its first sequence.
	 */
	public void reset();
}
