package de.beltavik.parameters;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;

/**
 * A choice among options, each with a key, a value and a comment. The value of the parameter is the value of
 * the selected option; the first option is selected initially.
 */
public class CollectionParameter extends Parameter {

	private static final String XML_TAG = "collectionParameter";

	/**
	 * The keys, values and comments of a collection do not fit together.
	 */
	public static class InconsistentCollectionException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * Creates a new exception with the given message.
		 * 
		 * @param message the message
		 */
		public InconsistentCollectionException( String message ) {
			super( message );
		}
	}

	/**
	 * The type of the values, <code>null</code> for a choice among parameter sets.
	 */
	private DataType type;

	private String[] keys, comments;

	private Object[] values;

	private int selected;

	/**
	 * Creates a choice among simple values.
	 * 
	 * @param type the type of the values
	 * @param keys the keys of the options
	 * @param values the values of the options
	 * @param comments the comments on the options
	 * @param name the name
	 * @param comment the comment
	 * @param required whether a value must be given
	 * @throws InconsistentCollectionException if the arrays have different lengths, are empty or a value is
	 *             not of type <code>type</code>
	 */
	public CollectionParameter( DataType type, String[] keys, Object[] values, String[] comments, String name, String comment,
			boolean required ) throws InconsistentCollectionException {
		super( name, comment, required );
		if( keys.length == 0 || keys.length != values.length || (comments != null && comments.length != keys.length) ) {
			throw new InconsistentCollectionException( "The keys, values and comments of " + name + " do not fit together." );
		}
		this.type = type;
		this.keys = keys.clone();
		this.comments = comments == null ? new String[keys.length] : comments.clone();
		this.values = new Object[values.length];
		for( int i = 0; i < values.length; i++ ) {
			try {
				this.values[i] = type.convert( values[i] );
			} catch( IllegalArgumentException e ) {
				throw new InconsistentCollectionException( e.getMessage() );
			}
		}
	}

	/**
	 * Creates a choice among parameter sets; the keys and comments are their instance names and comments.
	 * 
	 * @param options the parameter sets
	 * @param name the name
	 * @param comment the comment
	 * @param required whether a value must be given
	 * @throws InconsistentCollectionException if there is no option
	 */
	public CollectionParameter( InstanceParameterSet[] options, String name, String comment, boolean required )
			throws InconsistentCollectionException {
		super( name, comment, required );
		if( options.length == 0 ) {
			throw new InconsistentCollectionException( "The collection " + name + " has no option." );
		}
		keys = new String[options.length];
		comments = new String[options.length];
		values = options.clone();
		for( int i = 0; i < options.length; i++ ) {
			keys[i] = options[i].getInstanceName();
			comments[i] = options[i].getInstanceComment();
		}
	}

	/**
	 * Restores a parameter from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public CollectionParameter( StringBuffer xml ) throws NonParsableException {
		super( XMLParser.extractForTag( xml, XML_TAG ) );
		xml = XMLParser.extractForTag( xml, XML_TAG );
		type = XMLParser.extractObjectForTags( xml, "datatype", DataType.class );
		keys = XMLParser.extractObjectForTags( xml, "keys", String[].class );
		comments = XMLParser.extractObjectForTags( xml, "comments", String[].class );
		values = XMLParser.extractObjectForTags( xml, "values", Object[].class );
		if( type != null ) {
			for( int i = 0; i < values.length; i++ ) {
				try {
					values[i] = type.convert( values[i] );
				} catch( IllegalArgumentException e ) {
					throw new NonParsableException( e.getMessage() );
				}
			}
		}
		selected = XMLParser.extractObjectForTags( xml, "selected", int.class );
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = super.toXML();
		XMLParser.appendObjectWithTags( buf, type, "datatype" );
		XMLParser.appendObjectWithTags( buf, keys, "keys" );
		XMLParser.appendObjectWithTags( buf, comments, "comments" );
		XMLParser.appendObjectWithTags( buf, values, "values" );
		XMLParser.appendObjectWithTags( buf, selected, "selected" );
		XMLParser.addTags( buf, XML_TAG );
		return buf;
	}

	/**
	 * Returns the index of the selected option.
	 * 
	 * @return the index
	 */
	public int getSelected() {
		return selected;
	}

	/**
	 * Returns the value of the selected option; for a choice among parameter sets the set itself.
	 */
	@Override
	public Object getValue() {
		return values[selected];
	}

	/**
	 * Selects the option whose key equals <code>value</code> or, failing that, whose value equals it.
	 */
	@Override
	public void setValue( Object value ) throws SimpleParameter.IllegalValueException {
		for( int i = 0; i < keys.length; i++ ) {
			if( keys[i].equals( value ) ) {
				selected = i;
				return;
			}
		}
		for( int i = 0; i < values.length; i++ ) {
			if( values[i] == null ? value == null : values[i].equals( value ) ) {
				selected = i;
				return;
			}
		}
		throw new SimpleParameter.IllegalValueException( value + " is no option of " + name + "." );
	}

	@Override
	public CollectionParameter clone() throws CloneNotSupportedException {
		CollectionParameter c = (CollectionParameter) super.clone();
		c.values = values.clone();
		for( int i = 0; i < values.length; i++ ) {
			if( values[i] instanceof ParameterSet ) {
				c.values[i] = ((ParameterSet) values[i]).clone();
			}
		}
		return c;
	}
}
