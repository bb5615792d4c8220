package de.beltavik.io;

import java.lang.reflect.Array;

/**
 * Creates, casts and clones arrays.
 */
public class ArrayHandler {

	/**
	 * Returns a new array of component type <code>c</code> holding the entries of <code>a</code>.
	 * 
	 * @param <T> the component type
	 * @param c the component class
	 * @param a the entries
	 * @return the new array
	 * @throws ArrayStoreException if an entry is not a <code>c</code>
	 */
	@SuppressWarnings( "unchecked" )
	public static <T> T[] cast( Class<T> c, Object[] a ) {
		T[] res = (T[]) Array.newInstance( c, a.length );
		System.arraycopy( a, 0, res, 0, a.length );
		return res;
	}

	/**
	 * Returns a new array holding the entries of <code>a</code> whose component type is the most specific
	 * class common to all non-null entries.
	 * 
	 * @param a the entries
	 * @return the new array
	 */
	public static Object[] cast( Object[] a ) {
		Class<?> c = null;
		for( Object o : a ) {
			if( o != null ) {
				if( c == null ) {
					c = o.getClass();
				} else {
					while( !c.isInstance( o ) ) {
						c = c.getSuperclass();
					}
				}
			}
		}
		Class<?> comp = c == null ? a.getClass().getComponentType() : c;
		return cast( comp, a );
	}

	/**
	 * Returns a new array of clones of the entries of <code>a</code>, each made by its public
	 * <code>clone()</code>.
	 * 
	 * @param <T> the component type
	 * @param a the entries
	 * @return the clones
	 * @throws CloneNotSupportedException if an entry can not be cloned
	 */
	@SuppressWarnings( "unchecked" )
	public static <T> T[] clone( T... a ) throws CloneNotSupportedException {
		T[] res = (T[]) Array.newInstance( a.getClass().getComponentType(), a.length );
		for( int i = 0; i < a.length; i++ ) {
			res[i] = a[i] == null ? null : cloneOne( a[i] );
		}
		return res;
	}

	@SuppressWarnings( "unchecked" )
	private static <T> T cloneOne( T t ) throws CloneNotSupportedException {
		try {
			return (T) t.getClass().getMethod( "clone" ).invoke( t );
		} catch( java.lang.reflect.InvocationTargetException e ) {
			if( e.getCause() instanceof CloneNotSupportedException ) {
				throw (CloneNotSupportedException) e.getCause();
			}
			throw new RuntimeException( e.getCause() );
		} catch( NoSuchMethodException e ) {
			throw new CloneNotSupportedException( t.getClass().getName() + " has no public clone()." );
		} catch( IllegalAccessException e ) {
			throw new CloneNotSupportedException( t.getClass().getName() + ": " + e.getMessage() );
		}
	}

	/**
	 * Returns an array of <code>n</code> clones of <code>t</code>.
	 * 
	 * @param <T> the component type
	 * @param t the entry
	 * @param n the number of entries
	 * @return the array
	 * @throws CloneNotSupportedException if <code>t</code> can not be cloned
	 */
	@SuppressWarnings( "unchecked" )
	public static <T> T[] createArrayOf( T t, int n ) throws CloneNotSupportedException {
		T[] res = (T[]) Array.newInstance( t.getClass(), n );
		for( int i = 0; i < n; i++ ) {
			res[i] = cloneOne( t );
		}
		return res;
	}
}
