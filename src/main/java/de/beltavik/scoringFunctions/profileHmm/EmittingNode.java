/*
 * Node of a profile HMM that emits one symbol. Its parameter block holds the transition
 * parameters first, followed by the parameters of its discrete emission.
 */
package de.beltavik.scoringFunctions.profileHmm;

import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;

public abstract class EmittingNode extends HmmNode {

	protected DiscreteEmission emissions;

	public EmittingNode( int layer, int index, DiscreteEmission emissions ) {
		super( layer, index );
		this.emissions = emissions;
	}

	public EmittingNode( StringBuffer rep ) throws NonParsableException {
		super( rep );
	}

	@Override
	public void fromXML( StringBuffer rep ) throws NonParsableException {
		StringBuffer inner = XMLParser.extractForTag( rep, this.getClass().getSimpleName() );
		emissions = XMLParser.extractObjectForTags( inner, "emissions", DiscreteEmission.class );
		super.fromXML( rep );
	}

	@Override
	public StringBuffer toXML() {
		// insert the emissions before the closing tag written by HmmNode
		StringBuffer rep = super.toXML();
		StringBuffer em = new StringBuffer();
		XMLParser.appendObjectWithTags( em, emissions, "emissions" );
		// Super.toXML must end with the closing tag named after the concrete class; for a
		// MainNode, "</MainNode>" is 11 characters, so the emissions go 11 characters before the
		// end.
		rep.insert( rep.length() - ( "</" + this.getClass().getSimpleName() + ">" ).length(), em );
		return rep;
	}

	@Override
	public EmittingNode clone() throws CloneNotSupportedException {
		EmittingNode c = (EmittingNode)super.clone();
		// The emission is cloned too, so setting parameters on the clone leaves this node's
		// emission probabilities unchanged.
		c.emissions = emissions.clone();
		return c;
	}

	/**
	 * The position of the profile this node belongs to.
	 */
	public abstract int getPosition();

	public DiscreteEmission getEmission() {
		return emissions;
	}

	@Override
	public int getNumberOfParameters() {
		return transitionParameters.length + emissions.getNumberOfParameters();
	}

	@Override
	public void setParameters( int parameterIndex, double[] parameters ) {
		System.arraycopy( parameters, parameterIndex, transitionParameters, 0, transitionParameters.length );
		setTransitionProbsFromTransitionParameters();
		// The transition normalisation is recomputed as soon as the transition parameters are
		// copied; the emission block then starts right after them.
		computeNorm();
		emissions.setParameters( parameters, parameterIndex + transitionParameters.length );
	}

	@Override
	public double getParameter( int index ) {
		// With 3 transition parameters, index 1 is transition parameter 1, and index 5 maps to
		// emission parameter 5-3=2.
		return index < transitionParameters.length ? transitionParameters[index] : emissions.getParameter( index - transitionParameters.length );
	}

	@Override
	public boolean isSilent() {
		return false;
	}

	@Override
	public void initializeRandomly( boolean freeParams ) {
		super.initializeRandomly( freeParams );
		// The emission is drawn from a symmetric Dirichlet with this node's ess split over the
		// symbols, or from Dirichlet(1) if ess is not positive.
		emissions.initializeRandomly( ess );
	}

	@Override
	public double getLogPriorTerm() {
		return super.getLogPriorTerm() + emissions.getLogPriorTerm( ess );
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) {
		super.addGradientOfLogPriorTerm( grad, start );
		// The emission gradient is written after the transition entries, which matches the layout
		// read by setParameters.
		emissions.addGradientOfLogPriorTerm( ess, grad, start + transitionParameters.length );
	}

	@Override
	protected void dotNode( HmmScoringFunction.Parameterization parameterization, StringBuffer nodes, boolean isStartNode, boolean isEndNode, boolean graphical, boolean grayscale, double nodeWeight ) {
		nodes.append( getIndex() );
		// Graphical mode fills every node except the start with the HSV gray "0 0 (1-nodeWeight)",
		// so weight 1 gives black and weight 0 gives white; the start node stays green.
		nodes.append( " [shape=box,width=2,height=2,label=" + emissions.getLabel( parameterization, getIndex(), graphical, grayscale ) + ( isStartNode ? ",style=filled,fillcolor=green" : "" ) + ( graphical && !isStartNode ? ",style=filled,fillcolor=\"0 0 " + ( 1 - nodeWeight ) + "\"" : "" ) + ( isEndNode ? ",color=red" : "" ) + "];\n" );
	}

	@Override
	public String toString() {
		return super.toString() + "emissions: " + emissions + "\n";
	}
}
