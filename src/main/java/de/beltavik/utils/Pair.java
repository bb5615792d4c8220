package de.beltavik.utils;

/**
 * An immutable pair of two elements.
 * 
 * @param <E> the type of the first element
 * @param <F> the type of the second element
 */
public class Pair<E, F> {

	private E first;

	private F second;

	/**
	 * Creates a pair.
	 * 
	 * @param first the first element
	 * @param second the second element
	 */
	public Pair( E first, F second ) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Returns the first element.
	 * 
	 * @return the first element
	 */
	public E getFirstElement() {
		return first;
	}

	/**
	 * Returns the second element.
	 * 
	 * @return the second element
	 */
	public F getSecondElement() {
		return second;
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
