package de.beltavik.parameters;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.io.XMLParser;

/**
 * One named, commented value of a {@link ParameterSet}.
 */
public abstract class Parameter implements Storable, Cloneable {

	private static final String XML_TAG = "parameter";

	/**
	 * The name of the parameter.
	 */
	protected String name;

	/**
	 * A comment on the parameter.
	 */
	protected String comment;

	/**
	 * Whether a value must be given.
	 */
	protected boolean required;

	/**
	 * Creates a parameter.
	 * 
	 * @param name the name
	 * @param comment the comment
	 * @param required whether a value must be given
	 */
	protected Parameter( String name, String comment, boolean required ) {
		this.name = name;
		this.comment = comment;
		this.required = required;
	}

	/**
	 * Restores the fields of this class from the XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	protected Parameter( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, XML_TAG );
		name = XMLParser.extractObjectForTags( xml, "name", String.class );
		comment = XMLParser.extractObjectForTags( xml, "comment", String.class );
		required = XMLParser.extractObjectForTags( xml, "required", boolean.class );
	}

	/**
	 * Returns the XML of the fields of this class; subclasses append their own part.
	 */
	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, name, "name" );
		XMLParser.appendObjectWithTags( buf, comment, "comment" );
		XMLParser.appendObjectWithTags( buf, required, "required" );
		XMLParser.addTags( buf, XML_TAG );
		return buf;
	}

	/**
	 * Returns the value of this parameter, or <code>null</code> if none is set.
	 * 
	 * @return the value
	 */
	public abstract Object getValue();

	/**
	 * Sets the value of this parameter.
	 * 
	 * @param value the value
	 * @throws SimpleParameter.IllegalValueException if the value is not valid for this parameter
	 */
	public abstract void setValue( Object value ) throws SimpleParameter.IllegalValueException;

	@Override
	public Parameter clone() throws CloneNotSupportedException {
		return (Parameter) super.clone();
	}

	@Override
	public String toString() {
		return name + " = " + getValue();
	}
}
