package de.beltavik.data;

import de.beltavik.Storable;

/**
 * The common supertype of the alphabets. An alphabet is Storable; each subclass has a public constructor
 * taking a {@link StringBuffer}.
 */
public abstract class Alphabet implements Storable {

	/**
	 * Returns the number of symbols of this alphabet, for continuous alphabets the width of the value range.
	 * 
	 * @return the number of symbols
	 */
	public abstract double length();

	/**
	 * Tells whether the alphabet <code>a</code> can be used where this alphabet is expected, i.e. whether
	 * each value of <code>a</code> is a value of this alphabet with the same meaning.
	 * 
	 * @param a the other alphabet
	 * @return <code>true</code> if <code>a</code> fits
	 */
	public abstract boolean checkConsistency( Alphabet a );
}
