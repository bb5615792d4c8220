package de.alvitro.seqsignals.platform.results;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * An ordered collection of numerical results.
 */
public class NumericalResultSet extends ResultSet {

	public NumericalResultSet(NumericalResult... results) {
		super(results);
	}

	public NumericalResultSet(LinkedList<NumericalResult> results) {
		super(results);
	}

	/**
	 * Appends the given results after those already held.
	 */
	public void addAfter(NumericalResult[] further) {
		results.addAll(Arrays.asList(further));
	}
}
