/*
 * Match state: an emitting node with discrete emissions over the container's alphabet at the
 * position before its layer, reporting that position.
 */
package de.beltavik.scoringFunctions.profileHmm;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.alphabets.DiscreteAlphabet;

public class MainNode extends EmittingNode{
	
	public MainNode(int layer, int index, AlphabetContainer container) {
		super(layer, index, new DiscreteEmission((DiscreteAlphabet) container.getAlphabetAt(layer-1) ) );
	}
	
	public MainNode( StringBuffer rep ) throws NonParsableException{
		super(rep);
	}

	@Override
	public MainNode clone() throws CloneNotSupportedException {
		return (MainNode) super.clone();
	}
	
	@Override
	public int getPosition() {
		return layer-1;
	}
}
