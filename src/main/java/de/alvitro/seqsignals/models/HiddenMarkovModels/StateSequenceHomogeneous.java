/*
 * Pairs a state sequence with one transition class that holds at every position, as
 * EmissionSequenceHomogeneous does for emissions.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels;

import de.alvitro.seqsignals.data.sequences.IntSequence;

public class StateSequenceHomogeneous extends StateSequence {

  private int transitionClass;
  
  public StateSequenceHomogeneous(IntSequence stateSequence, int transitionClass) {
    super(stateSequence);
    this.transitionClass = transitionClass;
  }
  
  public int getTransitionClass(){
    return this.transitionClass;
  }
  
  
  /**
   * The copy shares the same IntSequence object with this one.
   */
  public StateSequenceHomogeneous clone(){
	return new StateSequenceHomogeneous(this.stateSequence, this.transitionClass);
  }
  

}
