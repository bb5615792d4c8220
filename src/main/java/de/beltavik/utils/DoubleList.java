package de.beltavik.utils;

import java.util.Arrays;

/**
 * A growable list of primitive doubles.
 */
public class DoubleList {

	private double[] array;

	private int size;

	/**
	 * Creates an empty list.
	 */
	public DoubleList() {
		this( 16 );
	}

	/**
	 * Creates an empty list with room for <code>initialCapacity</code> values.
	 * 
	 * @param initialCapacity the initial capacity
	 */
	public DoubleList( int initialCapacity ) {
		array = new double[Math.max( 1, initialCapacity )];
	}

	private void ensureCapacity( int n ) {
		if( n > array.length ) {
			array = Arrays.copyOf( array, Math.max( n, 2 * array.length ) );
		}
	}

	/**
	 * Appends <code>val</code>.
	 * 
	 * @param val the value
	 */
	public void add( double val ) {
		ensureCapacity( size + 1 );
		array[size++] = val;
	}

	/**
	 * Puts <code>val</code> at the indices <code>start</code> ... <code>end-1</code>, growing the list if
	 * necessary; indices between the old end and <code>start</code> become 0.
	 * 
	 * @param val the value
	 * @param start the first index
	 * @param end the index after the last one
	 */
	public void add( double val, int start, int end ) {
		ensureCapacity( end );
		Arrays.fill( array, start, end, val );
		if( end > size ) {
			if( start > size ) {
				Arrays.fill( array, size, start, 0 );
			}
			size = end;
		}
	}

	/**
	 * Returns the value at <code>index</code>.
	 * 
	 * @param index the index
	 * @return the value
	 */
	public double get( int index ) {
		if( index < 0 || index >= size ) {
			throw new IndexOutOfBoundsException( "Index " + index + ", length " + size );
		}
		return array[index];
	}

	/**
	 * Removes all values.
	 */
	public void clear() {
		size = 0;
	}

	/**
	 * Returns the number of values.
	 * 
	 * @return the number of values
	 */
	public int length() {
		return size;
	}

	/**
	 * Returns a new array of the values.
	 * 
	 * @return the values
	 */
	public double[] toArray() {
		return Arrays.copyOf( array, size );
	}

	@Override
	public String toString() {
		return Arrays.toString( toArray() );
	}
}
