package de.alvitro.seqsignals.data;

import java.io.Serializable;

/**
 * A sequence of values over an {@link AlphabetContainer}. Discrete values are the codes of the
 * symbols, continuous values the numbers themselves.
 */
public abstract class Sequence implements Serializable {

	private static final long serialVersionUID = 1L;

	protected AlphabetContainer alphabetCon;

	protected int length;

	protected Sequence(AlphabetContainer alphabetCon, int length) {
		this.alphabetCon = alphabetCon;
		this.length = length;
	}

	public int length() {
		return length;
	}

	/**
	 * @return the value at position <code>pos</code> as a number
	 */
	public abstract double continuousVal(int pos);

	/**
	 * @return the value at position <code>pos</code> as a code
	 */
	public abstract int discreteVal(int pos);

	public AlphabetContainer getAlphabetContainer() {
		return alphabetCon;
	}

	/**
	 * Returns the part of this sequence that starts at <code>start</code> and has at most
	 * <code>length</code> values. The values are not copied.
	 * 
	 * @param alphabet
	 *            the alphabet container of the subsequence
	 */
	public Sequence getSubSequence(AlphabetContainer alphabet, int start, int length) {
		if (start < 0 || start > this.length || length < 0) {
			throw new IndexOutOfBoundsException("No subsequence from " + start + " of length " + length + " in a sequence of length " + this.length + ".");
		}
		return new SubSequence(alphabet, this, start, Math.min(length, this.length - start));
	}

	private static class SubSequence extends Sequence {

		private static final long serialVersionUID = 1L;

		private Sequence parent;

		private int start;

		SubSequence(AlphabetContainer alphabet, Sequence parent, int start, int length) {
			super(alphabet, length);
			this.parent = parent;
			this.start = start;
		}

		private int index(int pos) {
			if (pos < 0 || pos >= length) {
				throw new IndexOutOfBoundsException("Position " + pos + " is not in a sequence of length " + length + ".");
			}
			return start + pos;
		}

		@Override
		public double continuousVal(int pos) {
			return parent.continuousVal(index(pos));
		}

		@Override
		public int discreteVal(int pos) {
			return parent.discreteVal(index(pos));
		}
	}

	/**
	 * Returns the symbols of a discrete sequence, without separator if all symbols have one
	 * character and separated by spaces otherwise, or the values of a continuous one separated by
	 * spaces.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		boolean discrete = alphabetCon != null && alphabetCon.isDiscrete();
		String sep = discrete && alphabetCon.hasOnlySingleCharacterSymbols() ? "" : " ";
		for (int i = 0; i < length; i++) {
			buf.append(i == 0 ? "" : sep);
			if (discrete) {
				buf.append(alphabetCon.getSymbol(i, discreteVal(i)));
			} else {
				buf.append(continuousVal(i));
			}
		}
		return buf.toString();
	}
}
