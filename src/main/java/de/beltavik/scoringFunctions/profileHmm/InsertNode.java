/*
 * Insert state: an emitting node with discrete emissions over the container's alphabet at its
 * layer, reporting its layer as its position.
 */
package de.beltavik.scoringFunctions.profileHmm;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.alphabets.DiscreteAlphabet;

public class InsertNode extends EmittingNode{

	/**
	 * The alphabet at that layer must be discrete, otherwise the cast throws.
	 */
	public InsertNode(int layer, int index, AlphabetContainer container) {
		super(layer, index, new DiscreteEmission((DiscreteAlphabet) container.getAlphabetAt(layer) ) );
	}
	
	@Override
	public InsertNode clone() throws CloneNotSupportedException {
		return (InsertNode) super.clone();
	}
	
	public InsertNode(StringBuffer rep) throws NonParsableException{
		super(rep);
	}

	@Override
	protected void dotNode(HmmScoringFunction.Parameterization parameterization, StringBuffer nodes, boolean isStartNode, boolean isEndNode,boolean graphical,boolean grayscale, double nodeWeight) {
		nodes.append(getIndex());
		nodes.append(" [shape=diamond,width=2,height=2,label="+emissions.getLabel(parameterization, getIndex(),graphical,grayscale)+(isStartNode?",style=filled,fillcolor=green":"")+(graphical&&!isStartNode?",style=filled,fillcolor=\"0 0 "+(1-nodeWeight)+"\"":"")+(isEndNode?",color=red":"")+"];\n");
	}

	@Override
	public int getPosition() {
		return layer;
	}
}
