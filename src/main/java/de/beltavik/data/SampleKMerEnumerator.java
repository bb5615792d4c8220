package de.beltavik.data;

import java.util.LinkedHashSet;

import de.beltavik.WrongAlphabetException;

/**
 * Enumerates the k-mers (windows of length k) of the sequences of a sample in the order of their first
 * occurrence.
 */
public class SampleKMerEnumerator extends SequenceEnumeration {

	/**
	 * Creates an enumeration of the k-mers of <code>data</code>.
	 * 
	 * @param data the sample
	 * @param k the length of the k-mers
	 * @param distinct whether each different k-mer is enumerated once (<code>true</code>) or every window
	 *            (<code>false</code>)
	 * @throws WrongAlphabetException if a window can not be built
	 */
	public SampleKMerEnumerator( Sample_2 data, int k, boolean distinct ) throws WrongAlphabetException {
		super( kmers( data, k, distinct ) );
	}

	private static Sequence[] kmers( Sample_2 data, int k, boolean distinct ) throws WrongAlphabetException {
		java.util.Collection<Sequence> c = distinct ? new LinkedHashSet<Sequence>() : new java.util.ArrayList<Sequence>();
		for( Sequence seq : data ) {
			for( int i = 0; i + k <= seq.getLength(); i++ ) {
				c.add( seq.getSubSequence( i, k ) );
			}
		}
		return c.toArray( new Sequence[c.size()] );
	}
}
