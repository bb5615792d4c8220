/*
 * Parameter set that ties the inherited homogeneous settings to ParsHomogeneMarkovModel; it passes
 * that model class to the superclass constructors and overrides the instance name, comment and XML
 * tag.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.beltavik.NonParsableException;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMMParams;

/**
 * Parameter set of a {@link ParsHomogeneMarkovModel}: a {@link HomogeneMMParams} whose element
 * parameter set is a {@link ParsDiscreteMarkovElementParam}.
 */
public class ParsHomogeneMMParams extends HomogeneMMParams {

	protected static final String XMLTAG = "ParsHomogeneMMParams";

	public ParsHomogeneMMParams() {
		// Passing ParsHomogeneMarkovModel.class makes this set instantiate the parsimonious model
		// rather than the plain one.
		super(ParsHomogeneMarkovModel.class);
	}

	public ParsHomogeneMMParams(StringBuffer s) throws NonParsableException {
		super(s);
	}

	/**
	 * The element set is typed ParsDiscreteMarkovElementParam because ParsHomogeneMarkovModel
	 * casts each element set it reads back to that type.
	 */
	public ParsHomogeneMMParams(byte paramEstim, ParsDiscreteMarkovElementParam par, byte startProbType) throws Exception {
		super(ParsHomogeneMarkovModel.class, paramEstim, par, startProbType);
	}

	public ParsHomogeneMMParams clone() throws CloneNotSupportedException {
		return (ParsHomogeneMMParams) super.clone();
	}

	public String getInstanceName() {
		return "ParsHomogeneMarkovModel";
	}

	public String getInstanceComment() {
		return "The ParameterSet <code>ParsHomogeneMMParams</code> is used to initialize parsimonious homogeneous Markov models.";
	}

	public String getXMLTAG() {
		return XMLTAG;
	}
}
