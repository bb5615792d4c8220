/*
 * Pairs a state sequence with a per-position ByteSequence of transition classes; the constructor
 * stores both exactly as given.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels;

import de.alvitro.seqsignals.data.sequences.ByteSequence;
import de.alvitro.seqsignals.data.sequences.IntSequence;

public class StateSequenceInhomogeneous extends StateSequence {

  protected ByteSequence transitionClassSequence;

  
  /**
   * Package-private, so only classes in this package can create one.
   */
  StateSequenceInhomogeneous(IntSequence stateSequence, ByteSequence transitionClassSequence) {
    super(stateSequence);
    this.transitionClassSequence = transitionClassSequence;
  }
  
  public ByteSequence getTransitionClassSequence(){
    return this.transitionClassSequence;
  }
  
  
  /**
   * The copy shares both the state sequence and the transition class sequence with this one;
   * neither is duplicated.
   */
  public StateSequenceInhomogeneous clone(){
	return new StateSequenceInhomogeneous(this.stateSequence, this.transitionClassSequence);
  }
  
}
