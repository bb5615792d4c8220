package de.alvitro.seqsignals.platform.selection;

import de.alvitro.seqsignals.platform.parameters.ParameterSet;

public class ClassParameterPair<C, P extends ParameterSet> {

	/**
	 * the class used for instantiation of an instance
	 */
	private Class<? extends C> instanceClass;
	
	/**
	 * the class used for instantiation of the parameter class
	 */
	private Class<? extends P> parametersClass;

	/**
	 * creates a pair of class/parameter class
	 * @param clazz the instance class
	 * @param pars the parameter class
	 */
	public ClassParameterPair(Class<? extends C> clazz, Class<? extends P> pars) {
		this.instanceClass = clazz;
		this.parametersClass = pars;
	}
	
	public Class<? extends C> getInstanceClass() {
		return instanceClass;
	}

	public Class<? extends P> getParametersClass() {
		return parametersClass;
	}
	
	
}
