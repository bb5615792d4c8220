package de.alvitro.seqsignals.data.sequences;

import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.Sequence;

/**
 * A discrete sequence holding the codes as <code>int</code>s.
 */
public class IntSequence extends Sequence {

	private static final long serialVersionUID = 1L;

	private int[] content;

	/**
	 * @throws WrongSequenceTypeException
	 *             if the alphabet container is not discrete
	 * @throws WrongAlphabetException
	 *             if a code is not in the alphabet of its position
	 */
	public IntSequence(AlphabetContainer alphabet, int[] content) throws WrongAlphabetException, WrongSequenceTypeException {
		super(alphabet, content.length);
		ByteSequence.check(alphabet, content.length);
		for (int i = 0; i < content.length; i++) {
			ByteSequence.checkCode(alphabet, i, content[i]);
		}
		this.content = content.clone();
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
