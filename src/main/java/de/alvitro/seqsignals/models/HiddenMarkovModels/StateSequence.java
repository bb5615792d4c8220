package de.alvitro.seqsignals.models.HiddenMarkovModels;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.sequences.IntSequence;

/**
 * A sequence of internal symbols of a HMM.
 */
public class StateSequence {
	
	protected IntSequence stateSequence;
	

	public StateSequence(IntSequence stateSequence) {
	  this.stateSequence = stateSequence;
	}	

	/**
	 * Return the length of this StateSequence. This is equal to the length of the
	 * internal sequence.
	 */
	public int getLength() {
		return stateSequence.length();
	}

	/**
	 * Return the internal symbol at position pos in the internal sequence of
	 * this StateSequence object.
	 */
	public int getInternalSymbolAt(int pos) {
		return stateSequence.discreteVal(pos);
	}

	/**
	 * Return a representation of this StateSequence object as an int [].
	 */
	public int[] getInternalStateSequence() {
		int T = getLength();
		int[] internalStateSequence = new int[T];
		for (int i = 0; i < T; i++) {
		  internalStateSequence[i] = getInternalSymbolAt(i);
		}
		return internalStateSequence;
	}

	/**
	 * Returns a String representation of this StateSequence object.
	 */
	public String toString() {
		String result = new StringBuilder("State Sequence = ").append(stateSequence.toString()).append("\nLength         = ").append(getLength()).toString();
		return result;
	}
	
	public StateSequence clone(){
	  return new StateSequence(this.stateSequence);
	}
	
	public AlphabetContainer getAlphabetContainer(){
	  return this.stateSequence.getAlphabetContainer();
	}

}
