package de.alvitro.seqsignals.data;

import java.io.Serializable;

import de.alvitro.seqsignals.Storable;

/**
 * The common supertype of {@link DiscreteAlphabet} and {@link ContinuousAlphabet}.
 */
public abstract class Alphabet implements Storable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the number of symbols of a discrete alphabet, the width of the interval of a continuous one
	 */
	public abstract double length();

	/**
	 * @return whether <code>other</code> is part of this alphabet: a discrete alphabet whose symbols
	 *         have the same codes here, or a continuous interval inside this one
	 */
	public abstract boolean checkConsistency(Alphabet other);
}
