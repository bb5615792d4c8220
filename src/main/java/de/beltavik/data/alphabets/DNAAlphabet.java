package de.beltavik.data.alphabets;

import de.beltavik.NonParsableException;

/**
 * The DNA alphabet A, C, G, T (codes 0 to 3); the complement of code c is 3-c.
 */
public class DNAAlphabet extends DiscreteAlphabet {

	/**
	 * Creates the DNA alphabet.
	 */
	public DNAAlphabet() {
		super( true, "A", "C", "G", "T" );
	}

	/**
	 * Restores the DNA alphabet from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public DNAAlphabet( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	/**
	 * Returns the code of the complementary nucleotide.
	 * 
	 * @param code the code of a nucleotide
	 * @return the code of its complement
	 */
	public int getComplementaryCode( int code ) {
		return 3 - code;
	}
}
