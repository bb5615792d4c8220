package de.beltavik.results;

import java.util.Collection;

/**
 * A set of {@link NumericalResult}s.
 */
public class NumericalResultSet extends ResultSet {

	/**
	 * Creates a set of the results of all rows, row by row; rows may be empty.
	 * 
	 * @param results the rows of results
	 */
	public NumericalResultSet( NumericalResult[][] results ) {
		super( results );
	}

	/**
	 * Creates a set of the results of a collection in its iteration order.
	 * 
	 * @param results the results
	 */
	public NumericalResultSet( Collection<NumericalResult> results ) {
		super( results );
	}

	@Override
	public NumericalResult getResultAt( int index ) {
		return (NumericalResult) super.getResultAt( index );
	}
}
