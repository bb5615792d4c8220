/*
 * Silent node of a profile HMM (start, end and delete states). It emits nothing and has only
 * transition parameters. Its predecessors always have smaller indices (see HmmNode).
 */
package de.beltavik.scoringFunctions.profileHmm;

import de.beltavik.NonParsableException;

public class SilentNode extends HmmNode {

	public SilentNode( int layer, int index ) {
		super( layer, index );
	}

	public SilentNode( StringBuffer rep ) throws NonParsableException {
		super( rep );
	}

	@Override
	public SilentNode clone() throws CloneNotSupportedException {
		return (SilentNode)super.clone();
	}

	@Override
	public int getNumberOfParameters() {
		// There are no emissions, so the parameter count is just the number of transition
		// parameters.
		return transitionParameters.length;
	}

	@Override
	public void setParameters( int parameterIndex, double[] parameters ) {
		// Reads transitionParameters.length values from the global offset parameterIndex, so
		// parameters needs at least that many entries beyond it; the probabilities and the norm
		// are then rebuilt from them.
		System.arraycopy( parameters, parameterIndex, transitionParameters, 0, transitionParameters.length );
		setTransitionProbsFromTransitionParameters();
		computeNorm();
	}

	@Override
	public double getParameter( int index ) {
		// Here index is local to the node, starting at 0, not a global offset.
		return transitionParameters[index];
	}

	@Override
	public boolean isSilent() {
		return true;
	}

	@Override
	protected void dotNode( HmmScoringFunction.Parameterization parameterization, StringBuffer nodes, boolean isStartNode, boolean isEndNode, boolean graphical, boolean grayscale, double nodeWeight ) {
		// Emits one DOT node line, e.g. index 3 as start node gives 3
		// [shape=circle,label="3",style=filled,fillcolor=green]; the weight and drawing flags are
		// ignored.
		nodes.append( getIndex() );
		nodes.append( " [shape=circle,label=\"" + getIndex() + "\"" + ( isStartNode ? ",style=filled,fillcolor=green" : "" ) + ( isEndNode ? ",color=red" : "" ) + "];\n" );
	}
}
