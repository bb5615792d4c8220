package de.beltavik.parameters;

import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;

/**
 * A parameter whose value is a whole {@link ParameterSet}.
 */
public class ParameterSetContainer extends Parameter {

	private static final String XML_TAG = "parameterSetContainer";

	private ParameterSet content;

	/**
	 * Creates a container of <code>content</code>.
	 * 
	 * @param name the name
	 * @param comment the comment
	 * @param content the parameter set
	 */
	public ParameterSetContainer( String name, String comment, ParameterSet content ) {
		super( name, comment, true );
		this.content = content;
	}

	/**
	 * Restores a parameter from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public ParameterSetContainer( StringBuffer xml ) throws NonParsableException {
		super( XMLParser.extractForTag( xml, XML_TAG ) );
		xml = XMLParser.extractForTag( xml, XML_TAG );
		content = XMLParser.extractObjectForTags( xml, "content", ParameterSet.class );
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = super.toXML();
		XMLParser.appendObjectWithTags( buf, content, "content" );
		XMLParser.addTags( buf, XML_TAG );
		return buf;
	}

	@Override
	public ParameterSet getValue() {
		return content;
	}

	@Override
	public void setValue( Object value ) throws SimpleParameter.IllegalValueException {
		if( !(value instanceof ParameterSet) ) {
			throw new SimpleParameter.IllegalValueException( "The value of " + name + " must be a ParameterSet." );
		}
		content = (ParameterSet) value;
	}

	@Override
	public ParameterSetContainer clone() throws CloneNotSupportedException {
		ParameterSetContainer c = (ParameterSetContainer) super.clone();
		c.content = content == null ? null : content.clone();
		return c;
	}
}
