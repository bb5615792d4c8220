package de.alvitro.seqsignals.models.HiddenMarkovModels;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.Sequence;

/**
 * An emission sequence of an HMM: a wrapped sequence of emissions together with the transition
 * class that is used for the step from each position to the next.
 */
public abstract class EmissionSequence extends Sequence {

	private static final long serialVersionUID = 1L;

	/**
	 * The wrapped emissions
	 */
	protected Sequence emissionSequence;

	public EmissionSequence(Sequence emissionSequence) {
		super(emissionSequence.getAlphabetContainer(), emissionSequence.length());
		this.emissionSequence = emissionSequence;
	}

	/**
	 * Returns the transition class used for the step from position pos to pos+1.
	 */
	public abstract int getTransitionClass(int pos);

	@Override
	public int length() {
		return emissionSequence.length();
	}

	@Override
	public double continuousVal(int pos) {
		return emissionSequence.continuousVal(pos);
	}

	@Override
	public int discreteVal(int pos) {
		return emissionSequence.discreteVal(pos);
	}

	@Override
	public AlphabetContainer getAlphabetContainer() {
		return emissionSequence.getAlphabetContainer();
	}

	/**
	 * Returns the given part of the wrapped emissions (without transition classes).
	 */
	@Override
	public Sequence getSubSequence(AlphabetContainer alphabetContainer, int start, int length) {
		return emissionSequence.getSubSequence(alphabetContainer, start, length);
	}

	@Override
	public String toString() {
		return emissionSequence.toString();
	}
}
