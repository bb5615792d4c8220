package de.beltavik.results;

import de.beltavik.DataType;

/**
 * A result whose value is of a given {@link DataType}, e.g. a boolean.
 */
public class CategoricalResult extends Result {

	/**
	 * Creates a categorical result.
	 * 
	 * @param type the type of the value
	 * @param name the name
	 * @param comment the comment
	 * @param value the value
	 */
	public CategoricalResult( DataType type, String name, String comment, Object value ) {
		super( name, comment, type.convert( value ) );
	}
}
