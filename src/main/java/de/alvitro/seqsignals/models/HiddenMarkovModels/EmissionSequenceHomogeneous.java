package de.alvitro.seqsignals.models.HiddenMarkovModels;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.Sequence;

/**
 * The EmissionSequenceHomogeneous class belongs to HomogeneousHMMs. This
 * class extends the EmissionSequence class and consists of an emission sequence and
 * an integer which represents the transitionClass, which is used for the whole model.
 *
 */
public class EmissionSequenceHomogeneous extends EmissionSequence {
	
	private static final long serialVersionUID = 1L;
	
	protected int transitionClass;

	/**
	 * Creates EmissionSequence.
	 * 
	 * @param emissionSequence
	 *            The emission sequence.
	 * @param transitionClass
	 *            The class of the transition probabilities used in the whole model.
	 */
	public EmissionSequenceHomogeneous(Sequence emissionSequence, int transitionClass) {
		super(emissionSequence);
		this.transitionClass = transitionClass;
	}

	/**
	 * Returns the class of the transition probabilities used in the model.
	 * 
	 * @param pos The position in the sequence is not needed here.
	 * 
	 * @return the class of the transition probabilities used in the model.
	 */
	@Override
	public int getTransitionClass(int pos) {
		return transitionClass;
	}

	/**
	 * Return a subsequence of the emission sequence. The transitionClass of the
	 * subsequence is the same as for this sequence.
	 */
	public Sequence getSubSequence(AlphabetContainer emissionAlphabetContainer, int start, int length) {
		return new EmissionSequenceHomogeneous(super.getSubSequence(emissionAlphabetContainer, start, length), transitionClass);
	}

	/**
	 * Return a string describing the emission sequence and the transition class.
	 */
	public String toString() {
		String result = new StringBuilder("emSeq: ").append(super.toString()).append("\ntc   : ").append(transitionClass).toString();
		return result;
	}

}
