/*
 * Holds parameters given directly as an array and has no instance name or comment. The array
 * constructor keeps its own list copied from the array, and loadParameters supplies only an empty
 * list.
 */
package de.alvitro.seqsignals.platform.parameters;

import java.util.ArrayList;
import java.util.Arrays;

import de.alvitro.seqsignals.NonParsableException;

/**
 * A parameter set made of given parameters.
 */
public class SimpleParameterSet extends ParameterSet {

	public SimpleParameterSet(Parameter[] parameters) {
		super();
		this.parameters = new ArrayList<Parameter>(Arrays.asList(parameters));
	}

	public SimpleParameterSet(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	@Override
	protected void loadParameters() {
		parameters = new ArrayList<Parameter>();
	}

	@Override
	public String getInstanceName() {
		return null;
	}

	@Override
	public String getInstanceComment() {
		return null;
	}
}
