package de.beltavik.results;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ordered collection of {@link Result}s.
 */
public class ResultSet {

	/**
	 * The results.
	 */
	protected Result[] results;

	/**
	 * Creates a set of the given results.
	 * 
	 * @param results the results
	 */
	public ResultSet( Result... results ) {
		this.results = results == null ? new Result[0] : results.clone();
	}

	/**
	 * Creates a set of the results of all rows, row by row.
	 * 
	 * @param results the rows of results
	 */
	public ResultSet( Result[][] results ) {
		ArrayList<Result> list = new ArrayList<Result>();
		for( Result[] row : results ) {
			if( row != null ) {
				for( Result r : row ) {
					list.add( r );
				}
			}
		}
		this.results = list.toArray( new Result[list.size()] );
	}

	/**
	 * Creates a set of the results of a collection in its iteration order.
	 * 
	 * @param results the results
	 */
	public ResultSet( Collection<? extends Result> results ) {
		this.results = results.toArray( new Result[results.size()] );
	}

	/**
	 * Returns the result at <code>index</code>.
	 * 
	 * @param index the index
	 * @return the result
	 */
	public Result getResultAt( int index ) {
		return results[index];
	}

	/**
	 * Returns the number of results.
	 * 
	 * @return the number of results
	 */
	public int getNumberOfResults() {
		return results.length;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for( Result r : results ) {
			sb.append( r ).append( '\n' );
		}
		return sb.toString();
	}
}
