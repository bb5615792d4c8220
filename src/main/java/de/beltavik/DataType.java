package de.beltavik;

/**
 * The type of the value of a parameter or a result. The value of a parameter of a given type is held as
 * the boxed Java type of that type.
 */
public enum DataType {
	/** A boolean value, held as {@link Boolean}. */
	BOOLEAN( Boolean.class ),
	/** A byte value, held as {@link Byte}. */
	BYTE( Byte.class ),
	/** An int value, held as {@link Integer}. */
	INT( Integer.class ),
	/** A double value, held as {@link Double}. */
	DOUBLE( Double.class ),
	/** A String value. */
	STRING( String.class ),
	/** Any object. */
	OBJECT( Object.class );

	private final Class<?> valueClass;

	private DataType( Class<?> valueClass ) {
		this.valueClass = valueClass;
	}

	/**
	 * Converts <code>value</code> to the value class of this type. Numbers are converted between the
	 * numeric types, Strings are parsed.
	 * 
	 * @param value the value
	 * @return the converted value
	 * @throws IllegalArgumentException if the value can not be converted
	 */
	public Object convert( Object value ) throws IllegalArgumentException {
		if( value == null || valueClass.isInstance( value ) ) {
			return value;
		}
		if( value instanceof Number ) {
			Number n = (Number) value;
			switch( this ) {
				case BYTE: if( n.doubleValue() == n.byteValue() ) { return n.byteValue(); } break;
				case INT: if( n.doubleValue() == n.intValue() ) { return n.intValue(); } break;
				case DOUBLE: return n.doubleValue();
				case STRING: return n.toString();
				default: break;
			}
		} else if( value instanceof String ) {
			String s = ((String) value).trim();
			try {
				switch( this ) {
					case BOOLEAN:
						if( s.equalsIgnoreCase( "true" ) || s.equalsIgnoreCase( "false" ) ) {
							return Boolean.valueOf( s );
						}
						break;
					case BYTE: return Byte.valueOf( s );
					case INT: return Integer.valueOf( s );
					case DOUBLE: return Double.valueOf( s );
					default: break;
				}
			} catch( NumberFormatException e ) {
				// handled below
			}
		} else if( this == STRING ) {
			return value.toString();
		}
		throw new IllegalArgumentException( "The value " + value + " is not of type " + this );
	}
}
