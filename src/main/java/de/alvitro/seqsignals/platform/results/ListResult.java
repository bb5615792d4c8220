package de.alvitro.seqsignals.platform.results;

import java.io.PrintWriter;

/**
 * A table of results: each row is a {@link ResultSet} whose results are the columns.
 */
public class ListResult extends Result {

	private ResultSet[] rows;

	public ListResult(String name, String comment, ResultSet... rows) {
		super(name, comment);
		this.rows = rows.clone();
	}

	@Override
	public ResultSet[] getResult() {
		return rows.clone();
	}

	/**
	 * Writes the name, the comment, a header with the names of the columns of the first row and
	 * one tab-separated line of values per row.
	 */
	public void print(PrintWriter out) {
		out.println("# " + name);
		if (comment != null) {
			out.println("# " + comment);
		}
		if (rows.length > 0) {
			for (int j = 0; j < rows[0].getNumberOfResults(); j++) {
				out.print((j == 0 ? "" : "\t") + rows[0].getResultAt(j).getName());
			}
			out.println();
		}
		for (ResultSet r : rows) {
			for (int j = 0; j < r.getNumberOfResults(); j++) {
				out.print((j == 0 ? "" : "\t") + r.getResultAt(j).getResult());
			}
			out.println();
		}
		out.flush();
	}

	@Override
	public String toString() {
		java.io.StringWriter w = new java.io.StringWriter();
		print(new PrintWriter(w));
		return w.toString();
	}
}
