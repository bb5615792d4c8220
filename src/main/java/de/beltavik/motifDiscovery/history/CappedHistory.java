/*
 * Limits the total number of recorded modifications to cap and leaves every other decision to a
 * wrapped history. Performing and clearing go to both lists, so both stay in step.
 */
package de.beltavik.motifDiscovery.history;

/**
 * Allows at most <code>cap</code> modifications in total; within this limit the given history decides.
 */
public class CappedHistory extends History {

	private int cap;

	private History history;

	public CappedHistory( int cap, History history ) {
		this.cap = cap;
		this.history = history;
	}

	@Override
	public boolean operationAllowed( int clazz, int motif, int offsetLeft, int offsetRight ) {
		// With cap 2, a third operation is refused after two were recorded; cap 0 refuses
		// everything.
		return operations.size() < cap && history.operationAllowed( clazz, motif, offsetLeft, offsetRight );
	}

	@Override
	public void operationPerformed( int clazz, int motif, int offsetLeft, int offsetRight ) {
		super.operationPerformed( clazz, motif, offsetLeft, offsetRight );
		history.operationPerformed( clazz, motif, offsetLeft, offsetRight );
	}

	@Override
	public void clear() {
		super.clear();
		history.clear();
	}

	@Override
	public CappedHistory clone() throws CloneNotSupportedException {
		CappedHistory clone = (CappedHistory) super.clone();
		// The wrapped history is cloned too, so copies never share its record.
		clone.history = history.clone();
		return clone;
	}
}
