/*
 * Keeps results in order in its own ArrayList, copied from the varargs array or the collection at
 * construction. getResultAt uses zero-based indices, and toString prints each result followed by a
 * newline.
 */
package de.alvitro.seqsignals.platform.results;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * An ordered collection of results.
 */
public class ResultSet {

	protected ArrayList<Result> results;

	public ResultSet(Result... results) {
		this.results = new ArrayList<Result>(Arrays.asList(results));
	}

	public ResultSet(Collection<? extends Result> results) {
		this.results = new ArrayList<Result>(results);
	}

	public int getNumberOfResults() {
		return results.size();
	}

	public Result getResultAt(int i) {
		return results.get(i);
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (Result r : results) {
			buf.append(r).append("\n");
		}
		return buf.toString();
	}
}
