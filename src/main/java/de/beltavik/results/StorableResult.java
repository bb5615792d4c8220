package de.beltavik.results;

import de.beltavik.Storable;

/**
 * A result that holds a {@link Storable} and its XML representation.
 */
public class StorableResult extends Result {

	private StringBuffer xml;

	/**
	 * Creates a result of a Storable.
	 * 
	 * @param name the name
	 * @param comment the comment
	 * @param object the Storable
	 */
	public StorableResult( String name, String comment, Storable object ) {
		super( name, comment, object );
		this.xml = object.toXML();
	}

	/**
	 * Returns the XML representation of the Storable at the time this result was created.
	 * 
	 * @return the XML representation
	 */
	public StringBuffer getValue() {
		return new StringBuffer( xml );
	}
}
