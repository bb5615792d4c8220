package de.beltavik.parameters;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;
import de.beltavik.parameters.validation.NumberValidator;

/**
 * A parameter with a scalar value of a {@link DataType}, optionally checked by a {@link NumberValidator}.
 */
public class SimpleParameter extends Parameter {

	private static final String XML_TAG = "simpleParameter";

	/**
	 * A value does not fit the type or the validator of a parameter.
	 */
	public static class IllegalValueException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * Creates a new exception with the given message.
		 * 
		 * @param message the message
		 */
		public IllegalValueException( String message ) {
			super( message );
		}
	}

	/**
	 * A data type can not be used for a simple parameter.
	 */
	public static class DatatypeNotValidException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * Creates a new exception with the given message.
		 * 
		 * @param message the message
		 */
		public DatatypeNotValidException( String message ) {
			super( message );
		}
	}

	private DataType type;

	@SuppressWarnings( "rawtypes" )
	private NumberValidator validator;

	private Object value;

	/**
	 * Creates a parameter without a value.
	 * 
	 * @param type the type of the value
	 * @param name the name
	 * @param comment the comment
	 * @param required whether a value must be given
	 * @throws DatatypeNotValidException if <code>type</code> is {@link DataType#OBJECT}
	 */
	public SimpleParameter( DataType type, String name, String comment, boolean required ) throws DatatypeNotValidException {
		this( type, name, comment, required, null );
	}

	/**
	 * Creates a parameter without a value whose values are checked by <code>validator</code>.
	 * 
	 * @param type the type of the value
	 * @param name the name
	 * @param comment the comment
	 * @param required whether a value must be given
	 * @param validator the range of valid values, may be <code>null</code>
	 * @throws DatatypeNotValidException if <code>type</code> is {@link DataType#OBJECT}, or a validator is given
	 *             for a type that is no number
	 */
	@SuppressWarnings( "rawtypes" )
	public SimpleParameter( DataType type, String name, String comment, boolean required, NumberValidator validator )
			throws DatatypeNotValidException {
		super( name, comment, required );
		if( type == DataType.OBJECT ) {
			throw new DatatypeNotValidException( "A simple parameter can not hold values of type " + type + "." );
		}
		if( validator != null && (type == DataType.BOOLEAN || type == DataType.STRING) ) {
			throw new DatatypeNotValidException( "A number validator can not check values of type " + type + "." );
		}
		this.type = type;
		this.validator = validator;
	}

	/**
	 * Restores a parameter from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public SimpleParameter( StringBuffer xml ) throws NonParsableException {
		super( XMLParser.extractForTag( xml, XML_TAG ) );
		xml = XMLParser.extractForTag( xml, XML_TAG );
		type = XMLParser.extractObjectForTags( xml, "datatype", DataType.class );
		validator = XMLParser.extractObjectForTags( xml, "validator", NumberValidator.class );
		if( XMLParser.extractObjectForTags( xml, "hasValue", boolean.class ) ) {
			try {
				value = type.convert( XMLParser.extractObjectForTags( xml, "value", String.class ) );
			} catch( IllegalArgumentException e ) {
				throw new NonParsableException( e.getMessage() );
			}
		}
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = super.toXML();
		XMLParser.appendObjectWithTags( buf, type, "datatype" );
		XMLParser.appendObjectWithTags( buf, validator, "validator" );
		XMLParser.appendObjectWithTags( buf, value != null, "hasValue" );
		XMLParser.appendObjectWithTags( buf, value, "value" );
		XMLParser.addTags( buf, XML_TAG );
		return buf;
	}

	@Override
	public Object getValue() {
		return value;
	}

	/**
	 * Sets the value, converted to the boxed type of the {@link DataType} (e.g. an int given for a
	 * {@link DataType#DOUBLE} parameter becomes a Double).
	 */
	@Override
	public void setValue( Object value ) throws IllegalValueException {
		Object v;
		try {
			v = type.convert( value );
		} catch( IllegalArgumentException e ) {
			throw new IllegalValueException( "Parameter " + name + ": " + e.getMessage() );
		}
		if( v != null && validator != null && !validator.checkValue( v ) ) {
			throw new IllegalValueException( "Parameter " + name + ": the value " + v + " is not in " + validator + "." );
		}
		this.value = v;
	}
}
