package de.beltavik.utils;

import java.util.Arrays;

/**
 * A growable list of primitive ints.
 */
public class IntList {

	private int[] array;

	private int size;

	/**
	 * Creates an empty list.
	 */
	public IntList() {
		this( 16 );
	}

	/**
	 * Creates an empty list with room for <code>initialCapacity</code> values.
	 * 
	 * @param initialCapacity the initial capacity
	 */
	public IntList( int initialCapacity ) {
		array = new int[Math.max( 1, initialCapacity )];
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
	public void add( int val ) {
		ensureCapacity( size + 1 );
		array[size++] = val;
	}

	/**
	 * Returns the value at <code>index</code>.
	 * 
	 * @param index the index
	 * @return the value
	 */
	public int get( int index ) {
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
	public int[] toArray() {
		return Arrays.copyOf( array, size );
	}

	@Override
	public String toString() {
		return Arrays.toString( toArray() );
	}
}
