package de.beltavik.parameters.validation;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.io.XMLParser;

/**
 * Checks that a value lies in the closed range [lower, upper].
 * 
 * @param <T> the type of the bounds
 */
@SuppressWarnings( "rawtypes" )
public class NumberValidator<T extends Comparable> implements Storable {

	private static final String XML_TAG = "NumberValidator";

	private T lower, upper;

	/**
	 * Creates a validator of the range [lower, upper].
	 * 
	 * @param lower the smallest valid value
	 * @param upper the largest valid value
	 */
	public NumberValidator( T lower, T upper ) {
		this.lower = lower;
		this.upper = upper;
	}

	/**
	 * Restores a validator from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	@SuppressWarnings( "unchecked" )
	public NumberValidator( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, XML_TAG );
		try {
			Class<T> c = (Class<T>) Class.forName( XMLParser.extractObjectForTags( xml, "type", String.class ) );
			lower = XMLParser.extractObjectForTags( xml, "lower", c );
			upper = XMLParser.extractObjectForTags( xml, "upper", c );
		} catch( ClassNotFoundException e ) {
			throw new NonParsableException( e.getMessage() );
		}
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, lower.getClass().getName(), "type" );
		XMLParser.appendObjectWithTags( buf, lower, "lower" );
		XMLParser.appendObjectWithTags( buf, upper, "upper" );
		XMLParser.addTags( buf, XML_TAG );
		return buf;
	}

	/**
	 * Tells whether <code>value</code> lies in the range.
	 * 
	 * @param value the value
	 * @return <code>true</code> if lower &lt;= value &lt;= upper
	 */
	@SuppressWarnings( "unchecked" )
	public boolean checkValue( Object value ) {
		try {
			return value != null && lower.compareTo( value ) <= 0 && upper.compareTo( value ) >= 0;
		} catch( ClassCastException e ) {
			return false;
		}
	}

	@Override
	public String toString() {
		return "[" + lower + ", " + upper + "]";
	}
}
