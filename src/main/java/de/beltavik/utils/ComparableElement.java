package de.beltavik.utils;

/**
 * An element with a key by which it is sorted.
 * 
 * @param <E> the type of the element
 * @param <K> the type of the key
 */
@SuppressWarnings( "rawtypes" )
public class ComparableElement<E, K extends Comparable> implements Comparable<ComparableElement<E, K>> {

	private E element;

	private K key;

	/**
	 * Creates an element with a key.
	 * 
	 * @param element the element
	 * @param key the key
	 */
	public ComparableElement( E element, K key ) {
		this.element = element;
		this.key = key;
	}

	/**
	 * Returns the element.
	 * 
	 * @return the element
	 */
	public E getElement() {
		return element;
	}

	/**
	 * Returns the key.
	 * 
	 * @return the key
	 */
	public K getKey() {
		return key;
	}

	/**
	 * Compares the keys.
	 */
	@SuppressWarnings( "unchecked" )
	public int compareTo( ComparableElement<E, K> o ) {
		return key.compareTo( o.key );
	}
}
