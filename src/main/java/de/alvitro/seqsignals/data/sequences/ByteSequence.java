/*
 * Stores a discrete sequence as a byte array whose codes are checked against the alphabet
 * container when the object is built. The string constructor first turns the text into codes
 * through the discrete alphabet of each position, then passes them to the array constructor, which
 * checks the container and every code again before keeping a copy. The package-visible check and
 * checkCode are also used by IntSequence, so changing them changes which int sequences are
 * accepted too.
 */
package de.alvitro.seqsignals.data.sequences;

import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sequence;

/**
 * A discrete sequence holding the codes as <code>byte</code>s.
 */
public class ByteSequence extends Sequence {

	private static final long serialVersionUID = 1L;

	private byte[] content;

	/**
	 * @throws WrongSequenceTypeException
	 *             if the alphabet container is not discrete or has alphabets of more than 127 symbols
	 * @throws WrongAlphabetException
	 *             if a code is not in the alphabet of its position
	 */
	public ByteSequence(AlphabetContainer alphabet, byte[] content) throws WrongAlphabetException, WrongSequenceTypeException {
		super(alphabet, content.length);
		// Rejects a container that is not discrete, or that fixes a length other than the array's.
		// It also rejects any position whose alphabet has more than 127 symbols, because a code
		// must fit into a non-negative byte.
		checkBytes(alphabet, content.length);
		for (int i = 0; i < content.length; i++) {
			checkCode(alphabet, i, content[i]);
		}
		// The copy keeps later changes to the caller's array from altering the sequence.
		this.content = content.clone();
	}

	/**
	 * Parses the symbols of <code>sequence</code>: one symbol per character, or, if the string
	 * holds white space, the white-space separated tokens.
	 */
	public ByteSequence(AlphabetContainer alphabet, String sequence) throws WrongAlphabetException, WrongSequenceTypeException {
		this(alphabet, encode(alphabet, sequence));
	}

	private static byte[] encode(AlphabetContainer alphabet, String sequence) throws WrongAlphabetException, WrongSequenceTypeException {
		String s = sequence.trim();
		String[] symbols;
		// Trimming first makes a blank string an empty sequence instead of one empty symbol.
		if (s.length() == 0) {
			symbols = new String[0];
		} else if (s.matches(".*\\s.*")) {
			// Any white space switches to token mode, e.g. "A  C G" gives the three symbols A, C
			// and G.
			symbols = s.split("\\s+");
		} else {
			symbols = s.split("");
		}
		// Runs before any getAlphabetAt call, so the cast to DiscreteAlphabet is only reached for
		// a discrete container of a fitting length.
		checkBytes(alphabet, symbols.length);
		byte[] res = new byte[symbols.length];
		for (int i = 0; i < res.length; i++) {
			// The code is narrowed to a byte here and checked for its range again by the array
			// constructor.
			res[i] = (byte) ((DiscreteAlphabet) alphabet.getAlphabetAt(i)).getCode(symbols[i]);
		}
		return res;
	}

	static void check(AlphabetContainer alphabet, int length) throws WrongSequenceTypeException, WrongAlphabetException {
		if (!alphabet.isDiscrete()) {
			throw new WrongSequenceTypeException("A discrete sequence needs a discrete alphabet container.");
		}
		// A possible length of 0 means the container accepts sequences of any length.
		if (alphabet.getPossibleLength() != 0 && alphabet.getPossibleLength() != length) {
			throw new WrongAlphabetException("The alphabet container is for sequences of length " + alphabet.getPossibleLength() + ", not " + length + ".");
		}
	}

	private static void checkBytes(AlphabetContainer alphabet, int length) throws WrongSequenceTypeException, WrongAlphabetException {
		check(alphabet, length);
		for (int i = 0; i < length; i++) {
			if (alphabet.getAlphabetLengthAt(i) > Byte.MAX_VALUE) {
				throw new WrongSequenceTypeException("The alphabet at position " + i + " has too many symbols for a byte sequence.");
			}
		}
	}

	static void checkCode(AlphabetContainer alphabet, int pos, int code) throws WrongAlphabetException {
		// Valid codes run from 0 to the alphabet size minus 1, e.g. with 4 symbols 0 to 3 pass
		// while -1 and 4 fail.
		if (code < 0 || code >= alphabet.getAlphabetLengthAt(pos)) {
			throw new WrongAlphabetException("The code " + code + " at position " + pos + " is not in the alphabet.");
		}
	}

	@Override
	public double continuousVal(int pos) {
		return content[pos];
	}

	@Override
	public int discreteVal(int pos) {
		return content[pos];
	}
}
