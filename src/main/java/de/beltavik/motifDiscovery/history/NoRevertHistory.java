package de.beltavik.motifDiscovery.history;

/**
 * Allows shifts, expansions and shrinkings as configured, but no modification that undoes the last modification of
 * the same motif.
 */
public class NoRevertHistory extends History {

	private boolean allowShift, allowExpand, allowShrink;

	public NoRevertHistory( boolean allowShift, boolean allowExpand, boolean allowShrink ) {
		this.allowShift = allowShift;
		this.allowExpand = allowExpand;
		this.allowShrink = allowShrink;
	}

	@Override
	public boolean operationAllowed( int clazz, int motif, int offsetLeft, int offsetRight ) {
		int change = offsetRight - offsetLeft;
		if( change == 0 && !allowShift || change > 0 && !allowExpand || change < 0 && !allowShrink ) {
			return false;
		}
		for( int i = operations.size() - 1; i >= 0; i-- ) {
			int[] op = operations.get( i );
			if( op[0] == clazz && op[1] == motif ) {
				// the reverse of the last operation of this motif
				return !( op[2] == -offsetLeft && op[3] == -offsetRight );
			}
		}
		return true;
	}
}
