package de.alvitro.seqsignals.data;

import java.io.Serializable;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * Describes the alphabet of each position of a sequence: either one alphabet for all positions
 * of sequences of any length, or an assignment of the positions of sequences of a fixed length to
 * alphabets.
 */
public class AlphabetContainer implements Storable, Serializable {

	private static final long serialVersionUID = 1L;

	private Alphabet[] alphabets;

	/**
	 * For each position the index of its alphabet; <code>null</code> if one alphabet is used for
	 * all positions.
	 */
	private int[] index;

	/**
	 * One alphabet is used for all positions of sequences of any length; several alphabets are
	 * used one per position.
	 */
	public AlphabetContainer(Alphabet... alphabets) {
		this.alphabets = alphabets.clone();
		if (alphabets.length > 1) {
			index = new int[alphabets.length];
			for (int i = 0; i < index.length; i++) {
				index[i] = i;
			}
		}
	}

	/**
	 * @param alphabets
	 *            the alphabets
	 * @param positionAssignment
	 *            for each position the index of its alphabet in <code>alphabets</code>
	 */
	public AlphabetContainer(Alphabet[] alphabets, int[] positionAssignment) {
		this.alphabets = alphabets.clone();
		this.index = positionAssignment.clone();
	}

	public AlphabetContainer(AlphabetContainerParameterSet parameters) throws Exception {
		this(parameters.getAlphabet());
	}

	public AlphabetContainer(StringBuffer representation) throws NonParsableException {
		fromXML(representation);
	}

	/**
	 * @return the length of the sequences over this container, 0 for any length
	 */
	public int getPossibleLength() {
		return index == null ? 0 : index.length;
	}

	/**
	 * @return the alphabet of position <code>pos</code>
	 */
	public Alphabet getAlphabetAt(int pos) {
		return alphabets[index == null ? 0 : index[pos]];
	}

	/**
	 * @return the length of the alphabet of position <code>pos</code>
	 */
	public double getAlphabetLengthAt(int pos) {
		return getAlphabetAt(pos).length();
	}

	/**
	 * @return the symbol of code <code>code</code> at position <code>pos</code>; for a continuous
	 *         alphabet the value itself
	 */
	public String getSymbol(int pos, int code) {
		Alphabet a = getAlphabetAt(pos);
		return a instanceof DiscreteAlphabet ? ((DiscreteAlphabet) a).getSymbolAt(code) : String.valueOf(code);
	}

	/**
	 * @return the code of <code>symbol</code> at position <code>pos</code>; for a continuous
	 *         alphabet the number it stands for
	 */
	double getValue(int pos, String symbol) throws WrongAlphabetException {
		Alphabet a = getAlphabetAt(pos);
		if (a instanceof DiscreteAlphabet) {
			return ((DiscreteAlphabet) a).getCode(symbol);
		}
		double d;
		try {
			d = Double.parseDouble(symbol);
		} catch (NumberFormatException e) {
			throw new WrongAlphabetException(symbol + " is not a number.");
		}
		if (!((ContinuousAlphabet) a).isEncodedSymbol(d)) {
			throw new WrongAlphabetException(symbol + " is not in " + a + ".");
		}
		return d;
	}

	/**
	 * @return whether every position has a discrete alphabet
	 */
	public boolean isDiscrete() {
		for (Alphabet a : alphabets) {
			if (!(a instanceof DiscreteAlphabet)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return whether every alphabet has a length of at most <code>max</code>: a discrete one at
	 *         most <code>max</code> symbols, a continuous one a width of at most <code>max</code>
	 */
	boolean hasAtMostSymbols(int max) {
		for (Alphabet a : alphabets) {
			if (a.length() > max) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return whether all alphabets are discrete with single character symbols
	 */
	boolean hasOnlySingleCharacterSymbols() {
		for (Alphabet a : alphabets) {
			if (!(a instanceof DiscreteAlphabet) || !((DiscreteAlphabet) a).hasOnlySingleCharacterSymbols()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks that sequences over <code>other</code> can be read with this container: the lengths
	 * fit and each alphabet of <code>other</code> is part of the alphabet of this container at the
	 * same position.
	 */
	public boolean checkConsistency(AlphabetContainer other) {
		if (other == null) {
			return false;
		}
		int l = getPossibleLength(), o = other.getPossibleLength();
		if (l > 0 && o > 0 && l != o) {
			return false;
		}
		for (int i = 0; i < Math.max(1, Math.max(l, o)); i++) {
			if (!getAlphabetAt(i).checkConsistency(other.getAlphabetAt(i))) {
				return false;
			}
		}
		return true;
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendStorableArrayWithTags(buf, alphabets, "alphabets");
		XMLParser.appendIntArrayWithTags(buf, index, "index");
		XMLParser.addTags(buf, "AlphabetContainer");
		return buf;
	}

	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation, "AlphabetContainer");
		if (buf == null) {
			throw new NonParsableException("No alphabet container found.");
		}
		Storable[] s = XMLParser.extractStorableArrayForTag(buf, "alphabets");
		alphabets = new Alphabet[s.length];
		for (int i = 0; i < s.length; i++) {
			alphabets[i] = (Alphabet) s[i];
		}
		index = XMLParser.extractIntArrayForTag(buf, "index");
	}

	@Override
	public String toString() {
		if (index == null) {
			return alphabets[0].toString();
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < index.length; i++) {
			buf.append(i).append(": ").append(alphabets[index[i]]).append("\n");
		}
		return buf.toString();
	}
}
