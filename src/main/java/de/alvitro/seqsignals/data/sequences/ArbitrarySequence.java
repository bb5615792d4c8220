/*
 * Holds a sequence as an array of doubles. The constructor checks the fixed length of the
 * container, if any, and checks that each value fits the alphabet of its position before it copies
 * the array.
 */
package de.alvitro.seqsignals.data.sequences;

import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.Sequence;

/**
 * A sequence of real values; positions with a discrete alphabet hold codes.
 */
public class ArbitrarySequence extends Sequence {

	private static final long serialVersionUID = 1L;

	private double[] content;

	/**
	 * @throws WrongAlphabetException
	 *             if a value is not in the alphabet of its position, or the length does not fit
	 */
	public ArbitrarySequence(AlphabetContainer alphabet, double[] content) throws WrongAlphabetException {
		super(alphabet, content.length);
		// A possible length of 0 means any length is allowed.
		if (alphabet.getPossibleLength() != 0 && alphabet.getPossibleLength() != content.length) {
			throw new WrongAlphabetException("The alphabet container is for sequences of length " + alphabet.getPossibleLength() + ", not " + content.length + ".");
		}
		for (int i = 0; i < content.length; i++) {
			if (alphabet.getAlphabetAt(i) instanceof ContinuousAlphabet) {
				if (!((ContinuousAlphabet) alphabet.getAlphabetAt(i)).isEncodedSymbol(content[i])) {
					throw new WrongAlphabetException("The value " + content[i] + " at position " + i + " is not in the alphabet.");
				}
			} else if (content[i] != (int) content[i]) {
				throw new WrongAlphabetException("The value " + content[i] + " at position " + i + " is no code.");
			} else {
				ByteSequence.checkCode(alphabet, i, (int) content[i]);
			}
		}
		// Cloned so that later changes to the caller's array cannot alter this sequence.
		this.content = content.clone();
	}

	@Override
	public double continuousVal(int pos) {
		return content[pos];
	}

	@Override
	public int discreteVal(int pos) {
		return (int) content[pos];
	}
}
