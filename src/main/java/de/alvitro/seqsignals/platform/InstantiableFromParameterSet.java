package de.alvitro.seqsignals.platform;

import de.alvitro.seqsignals.platform.parameters.ParameterSet;

/**
 * all objects that can be initialized from an existing parameter-set should implement this interface
 *
 */
public interface InstantiableFromParameterSet {
	
	/**
	 * creates a parameter-set representing all parameters that the object uses
	 * @return the parameter-set of the object
	 */
	public ParameterSet getCurrentParameterSet() throws Exception;
	
}
