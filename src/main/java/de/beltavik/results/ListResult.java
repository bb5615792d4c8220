package de.beltavik.results;

import java.io.PrintWriter;

/**
 * A table of results: each row is a {@link ResultSet} whose results are the columns.
 */
public class ListResult extends Result {

	private ResultSet[] rows;

	/**
	 * Creates a list result.
	 * 
	 * @param name the name
	 * @param comment the comment
	 * @param rows the rows
	 */
	public ListResult( String name, String comment, ResultSet... rows ) {
		super( name, comment, rows );
		this.rows = rows.clone();
	}

	/**
	 * Writes the table to <code>out</code>: the name and comment, a header of the column names of the first
	 * row, and one TAB-separated line of values per row. The writer is flushed.
	 * 
	 * @param out the writer
	 */
	public void print( PrintWriter out ) {
		out.println( "# " + getName() + ": " + getComment() );
		if( rows.length > 0 ) {
			StringBuffer sb = new StringBuffer();
			for( int j = 0; j < rows[0].getNumberOfResults(); j++ ) {
				sb.append( (j > 0 ? "\t" : "") + rows[0].getResultAt( j ).getName() );
			}
			out.println( sb );
		}
		for( ResultSet row : rows ) {
			StringBuffer sb = new StringBuffer();
			for( int j = 0; j < row.getNumberOfResults(); j++ ) {
				sb.append( (j > 0 ? "\t" : "") + row.getResultAt( j ).getResult() );
			}
			out.println( sb );
		}
		out.flush();
	}
}
