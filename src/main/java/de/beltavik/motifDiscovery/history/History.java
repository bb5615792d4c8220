package de.beltavik.motifDiscovery.history;

import java.util.ArrayList;

/**
 * Remembers the modifications of motifs (shift, expansion, shrinking) done during motif discovery and decides
 * which further modifications are allowed. A modification of motif <code>motif</code> of class <code>clazz</code>
 * changes the motif to the positions <code>[offsetLeft, length+offsetRight)</code> of the old motif.
 */
public abstract class History implements Cloneable {

	/**
	 * The performed operations, each as {clazz, motif, offsetLeft, offsetRight}.
	 */
	protected ArrayList<int[]> operations = new ArrayList<int[]>();

	/**
	 * Whether the modification is allowed.
	 */
	public abstract boolean operationAllowed( int clazz, int motif, int offsetLeft, int offsetRight );

	/**
	 * Records a performed modification.
	 */
	public void operationPerformed( int clazz, int motif, int offsetLeft, int offsetRight ) {
		operations.add( new int[]{ clazz, motif, offsetLeft, offsetRight } );
	}

	/**
	 * Forgets all modifications.
	 */
	public void clear() {
		operations.clear();
	}

	@SuppressWarnings( "unchecked" )
	public History clone() throws CloneNotSupportedException {
		History clone = (History) super.clone();
		clone.operations = (ArrayList<int[]>) operations.clone();
		return clone;
	}
}
