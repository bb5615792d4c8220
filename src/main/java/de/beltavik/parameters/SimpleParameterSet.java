package de.beltavik.parameters;

import de.beltavik.NonParsableException;

/**
 * A parameter set holding the given parameters in their order.
 */
public class SimpleParameterSet extends ParameterSet {

	/**
	 * Creates a set of the given parameters.
	 * 
	 * @param parameters the parameters
	 */
	public SimpleParameterSet( Parameter... parameters ) {
		super();
		initParameterList();
		for( Parameter p : parameters ) {
			this.parameters.add( p );
		}
	}

	/**
	 * Restores a set from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public SimpleParameterSet( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}
}
