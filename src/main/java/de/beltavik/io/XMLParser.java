package de.beltavik.io;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;

/**
 * Writes values into tag-structured XML and reads them back.
 * <ul>
 * <li>Strings, primitives, boxed values and enum constants are written as their plain text, without
 * escaping.</li>
 * <li>A {@link Storable} is written as <code>&lt;className&gt;</code><i>runtime class</i>
 * <code>&lt;/className&gt;</code> followed by its {@link Storable#toXML()}; it is rebuilt through the
 * public <code>(StringBuffer)</code> constructor of that class, which receives this whole content. Content
 * without a class name is given to the constructor of the requested class if that class is concrete.</li>
 * <li>An array is written as <code>&lt;className&gt;</code><i>array class</i><code>&lt;/className&gt;</code>
 * followed by one <code>&lt;pos&gt;</code> element per entry, each holding the encoding of the entry, so
 * arrays of any dimension and of Storables round-trip.</li>
 * <li><code>null</code> is written as the text <code>null</code>.</li>
 * </ul>
 * Elements carry no attributes. Equal tags may nest: a tag is looked up first among the elements at the
 * top level of a buffer, then anywhere in document order, and its content ends at the matching close tag.
 */
public class XMLParser {

	private static final String CLASS_TAG = "className";

	private static final String POS_TAG = "pos";

	private static final String NULL = "null";

	/**
	 * Encloses the content of <code>buf</code> in <code>tag</code>: <code>buf</code> becomes
	 * <code>&lt;tag&gt;</code> + old content + <code>&lt;/tag&gt;</code>.
	 * 
	 * @param buf the buffer
	 * @param tag the tag
	 */
	public static void addTags( StringBuffer buf, String tag ) {
		buf.insert( 0, "<" + tag + ">" );
		buf.append( "</" + tag + ">" );
	}

	/**
	 * Appends <code>&lt;tag&gt;</code> + the encoding of <code>o</code> + <code>&lt;/tag&gt;</code> to
	 * <code>buf</code>.
	 * 
	 * @param buf the buffer
	 * @param o the value
	 * @param tag the tag
	 */
	public static void appendObjectWithTags( StringBuffer buf, Object o, String tag ) {
		buf.append( "<" + tag + ">" );
		encode( buf, o );
		buf.append( "</" + tag + ">" );
	}

	private static void encode( StringBuffer buf, Object o ) {
		if( o == null ) {
			buf.append( NULL );
		} else if( o instanceof Storable ) {
			appendObjectWithTags( buf, o.getClass().getName(), CLASS_TAG );
			buf.append( ((Storable) o).toXML() );
		} else if( o.getClass().isArray() ) {
			appendObjectWithTags( buf, o.getClass().getName(), CLASS_TAG );
			int l = Array.getLength( o );
			for( int i = 0; i < l; i++ ) {
				appendObjectWithTags( buf, Array.get( o, i ), POS_TAG );
			}
		} else if( o instanceof Enum ) {
			buf.append( ((Enum<?>) o).name() );
		} else {
			buf.append( o.toString() );
		}
	}

	/**
	 * Returns the content of the element <code>tag</code> of <code>buf</code>: the element at the top level
	 * of <code>buf</code> if there is one, otherwise the first in document order.
	 * 
	 * @param buf the buffer
	 * @param tag the tag
	 * @return the content as a new buffer
	 * @throws NonParsableException if there is no such element or it is not closed
	 */
	public static StringBuffer extractForTag( StringBuffer buf, String tag ) throws NonParsableException {
		int[] range = find( buf, tag );
		return new StringBuffer( buf.substring( range[0], range[1] ) );
	}

	/**
	 * Reads the value of the element <code>tag</code> of <code>buf</code> as an instance of <code>c</code>.
	 * For primitive classes the boxed value is returned.
	 * 
	 * @param <T> the type of the value
	 * @param buf the buffer
	 * @param tag the tag
	 * @param c the class of the value
	 * @return the value
	 * @throws NonParsableException if there is no such element or its content is no value of class
	 *             <code>c</code>
	 */
	@SuppressWarnings( "unchecked" )
	public static <T> T extractObjectForTags( StringBuffer buf, String tag, Class<T> c ) throws NonParsableException {
		return (T) decode( extractForTag( buf, tag ).toString(), c, tag );
	}

	/**
	 * Reads the value of the element <code>tag</code> of <code>buf</code>. Arrays and Storables are returned
	 * as objects of their recorded class, any other content as a String.
	 * 
	 * @param buf the buffer
	 * @param tag the tag
	 * @return the value
	 * @throws NonParsableException if there is no such element or its content can not be decoded
	 */
	public static Object extractObjectForTags( StringBuffer buf, String tag ) throws NonParsableException {
		return decode( extractForTag( buf, tag ).toString(), null, tag );
	}

	private static Object decode( String content, Class<?> c, String tag ) throws NonParsableException {
		if( c == String.class ) {
			return content;
		}
		if( content.equals( NULL ) && (c == null || !c.isPrimitive()) ) {
			return null;
		}
		StringBuffer buf = new StringBuffer( content );
		Class<?> recorded = null;
		if( content.startsWith( "<" + CLASS_TAG + ">" ) ) {
			String name = extractForTag( buf, CLASS_TAG ).toString();
			try {
				recorded = Class.forName( name );
			} catch( ClassNotFoundException e ) {
				throw new NonParsableException( "The class " + name + " of element " + tag + " is unknown." );
			}
		}
		if( c == null ) {
			if( recorded == null ) {
				return content;
			}
			c = recorded;
		}
		if( c.isPrimitive() || Number.class.isAssignableFrom( c ) || c == Boolean.class || c == Character.class ) {
			return decodeSimple( content.trim(), c, tag );
		}
		if( c.isEnum() ) {
			try {
				return decodeEnum( c, content.trim() );
			} catch( IllegalArgumentException e ) {
				throw new NonParsableException( "\"" + content + "\" is no constant of " + c.getName() + " (element " + tag + ")." );
			}
		}
		if( recorded == null && c.isAssignableFrom( String.class ) ) {
			return content;
		}
		if( recorded == null ) {
			if( c.isArray() || c.isInterface() || java.lang.reflect.Modifier.isAbstract( c.getModifiers() ) ) {
				throw new NonParsableException( "The content of element " + tag + " is no encoded " + c.getName() + "." );
			}
			// content written without class name: build the requested class itself
			recorded = c;
		}
		if( !c.isAssignableFrom( recorded ) ) {
			throw new NonParsableException( "The element " + tag + " holds a " + recorded.getName() + ", not a " + c.getName() + "." );
		}
		if( recorded.isArray() ) {
			Class<?> comp = recorded.getComponentType();
			ArrayList<String> entries = children( buf, POS_TAG );
			Object array = Array.newInstance( comp, entries.size() );
			for( int i = 0; i < entries.size(); i++ ) {
				Array.set( array, i, decode( entries.get( i ), comp, POS_TAG ) );
			}
			return array;
		}
		try {
			return recorded.getConstructor( StringBuffer.class ).newInstance( buf );
		} catch( InvocationTargetException e ) {
			Throwable t = e.getCause();
			if( t instanceof NonParsableException ) {
				throw (NonParsableException) t;
			}
			throw new NonParsableException( "The " + recorded.getName() + " of element " + tag + " could not be rebuilt: " + t );
		} catch( Exception e ) {
			throw new NonParsableException( "The " + recorded.getName() + " of element " + tag + " could not be rebuilt: " + e );
		}
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	private static Object decodeEnum( Class<?> c, String name ) {
		return Enum.valueOf( (Class<Enum>) c, name );
	}

	private static Object decodeSimple( String s, Class<?> c, String tag ) throws NonParsableException {
		try {
			if( c == double.class || c == Double.class ) {
				return Double.valueOf( s );
			} else if( c == int.class || c == Integer.class ) {
				return Integer.valueOf( s );
			} else if( c == boolean.class || c == Boolean.class ) {
				if( !s.equals( "true" ) && !s.equals( "false" ) ) {
					throw new NumberFormatException();
				}
				return Boolean.valueOf( s );
			} else if( c == byte.class || c == Byte.class ) {
				return Byte.valueOf( s );
			} else if( c == long.class || c == Long.class ) {
				return Long.valueOf( s );
			} else if( c == float.class || c == Float.class ) {
				return Float.valueOf( s );
			} else if( c == short.class || c == Short.class ) {
				return Short.valueOf( s );
			} else if( c == char.class || c == Character.class ) {
				if( s.length() != 1 ) {
					throw new NumberFormatException();
				}
				return s.charAt( 0 );
			}
		} catch( NumberFormatException e ) {
			// reported below
		}
		throw new NonParsableException( "\"" + s + "\" is no " + c.getSimpleName() + " (element " + tag + ")." );
	}

	/**
	 * Returns the contents of the top-level elements <code>tag</code> of <code>buf</code> in order.
	 */
	private static ArrayList<String> children( StringBuffer buf, String tag ) throws NonParsableException {
		ArrayList<String> list = new ArrayList<String>();
		int i = 0;
		while( (i = buf.indexOf( "<", i )) >= 0 ) {
			int end = buf.indexOf( ">", i );
			if( end < 0 ) {
				break;
			}
			String name = buf.substring( i + 1, end );
			if( name.startsWith( "/" ) || name.endsWith( "/" ) ) {
				i = end + 1;
				continue;
			}
			int close = matchingClose( buf, name, end + 1 );
			if( close < 0 ) {
				throw new NonParsableException( "The element " + name + " is not closed." );
			}
			if( name.equals( tag ) ) {
				list.add( buf.substring( end + 1, close ) );
			}
			i = close + name.length() + 3;
		}
		return list;
	}

	/**
	 * Returns the start and end of the content of element <code>tag</code>, preferring a top-level element.
	 */
	private static int[] find( StringBuffer buf, String tag ) throws NonParsableException {
		String open = "<" + tag + ">";
		// top level
		int i = 0;
		while( (i = buf.indexOf( "<", i )) >= 0 ) {
			int end = buf.indexOf( ">", i );
			if( end < 0 ) {
				break;
			}
			String name = buf.substring( i + 1, end );
			if( name.startsWith( "/" ) || name.endsWith( "/" ) ) {
				i = end + 1;
				continue;
			}
			int close = matchingClose( buf, name, end + 1 );
			if( close < 0 ) {
				break;
			}
			if( name.equals( tag ) ) {
				return new int[]{ end + 1, close };
			}
			i = close + name.length() + 3;
		}
		// anywhere
		int start = buf.indexOf( open );
		if( start < 0 ) {
			throw new NonParsableException( "The element " + tag + " is missing." );
		}
		int close = matchingClose( buf, tag, start + open.length() );
		if( close < 0 ) {
			throw new NonParsableException( "The element " + tag + " is not closed." );
		}
		return new int[]{ start + open.length(), close };
	}

	/**
	 * Returns the index of the close tag that matches an open tag <code>name</code> whose content starts at
	 * <code>from</code>, counting nested elements of the same name, or -1.
	 */
	private static int matchingClose( StringBuffer buf, String name, int from ) {
		String open = "<" + name + ">", close = "</" + name + ">";
		int depth = 1, i = from;
		while( true ) {
			int o = buf.indexOf( open, i ), c = buf.indexOf( close, i );
			if( c < 0 ) {
				return -1;
			}
			if( o >= 0 && o < c ) {
				depth++;
				i = o + open.length();
			} else {
				depth--;
				if( depth == 0 ) {
					return c;
				}
				i = c + close.length();
			}
		}
	}
}
