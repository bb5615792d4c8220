package de.alvitro.seqsignals.models.HiddenMarkovModels;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ByteSequence;

/**
 * The EmissionSequenceInhomogeneous belongs to InhomogeneousHMMs (HMMs with
 * inhomogeneous transition probabilities). This class consists of an emission sequence and
 * a ByteSequence to represent the transitionClasses. The emission sequence is
 * one in length bigger than the transition classes sequence.
 * 
 * 
 */
public class EmissionSequenceInhomogeneous extends EmissionSequence {
	
	private static final long serialVersionUID = 1L;
	
	protected Sequence transitionClassSequence;

	private EmissionSequenceInhomogeneous(Sequence emissionSequence, Sequence transitionClassSequence) {
		super(emissionSequence);
		length = emissionSequence.length();
		if (length - transitionClassSequence.length() != 1) {
			throw new RuntimeException("Error: Emission sequence must be one emission longer than the transition class sequence!");
		}
		this.transitionClassSequence = transitionClassSequence;
	}
	
	/**
	 * Creates a EmissionSequence.
	 * 
	 * @param emissionSequence
	 *            The emission sequence.
	 * @param transitionClassSequence
	 *            The sequence with the class of transition probabilities. The
	 *            length of the emission sequence must be one more than the
	 *            length of the transition class sequence.
	 */
	public EmissionSequenceInhomogeneous(Sequence emissionSequence, ByteSequence transitionClassSequence) {
		this(emissionSequence, (Sequence)transitionClassSequence);
	}

	/**
	 * The class of the transition probabilities used in the model. If the
	 * internal Transition Class Sequence is (0, 0, 1, 1, 0, 2) and the method
	 * is called with pos=3 then the result is 1.
	 */
	public int getTransitionClass(int pos) {
		return transitionClassSequence.discreteVal(pos);
	}

	/**
	 * Return a subsequence of the emission sequence. The subsequence
	 * starts at position start of the original sequence and has maximal the
	 * length length.
	 */
	public Sequence getSubSequence(AlphabetContainer emissionAlphabetContainer, int start, int length) {	    
		return new EmissionSequenceInhomogeneous(super.getSubSequence(emissionAlphabetContainer, start, length), transitionClassSequence.getSubSequence(transitionClassSequence.getAlphabetContainer(), start, length - 1));
	}	

	/**
	 * Return a string describing the emission sequence and the transition class
	 * sequence. For continuous emissions the transition classes are aligned
	 * below the emissions.
	 */
	public String toString() {
		int T = transitionClassSequence.length();
		String emSeq = "emSeq: ";
		String tcSeq = "tcSeq: ";
		if (!getAlphabetContainer().isDiscrete()) {
			for (int i = 0; i < T; i++) {
				String em = new StringBuilder().append(continuousVal(i)).toString();
				String tc = new StringBuilder().append(transitionClassSequence.discreteVal(i)).toString();
				int diff = em.length() - tc.length();
				for (int j = 0; j < diff; j++) {
					tc = new StringBuilder(String.valueOf(tc)).append(" ").toString();
				}
				emSeq = new StringBuilder(String.valueOf(emSeq)).append(em).append(" ").toString();
				tcSeq = new StringBuilder(String.valueOf(tcSeq)).append(tc).append(" ").toString();
			}
			emSeq = new StringBuilder(String.valueOf(emSeq)).append(continuousVal(T)).toString();
			String result = new StringBuilder(String.valueOf(emSeq)).append("\n").append(tcSeq).toString();
			return result;
		}
		String result = new StringBuilder(String.valueOf(emSeq)).append(super.toString()).append("\n").append(tcSeq).append(transitionClassSequence.toString()).toString();
		return result;
	}

}
