package de.beltavik.scoringFunctions.mix.motifSearch.multiple;

/**
 * A list of known position tuples of the motifs of a mixture component. A motif is defined if its positions are
 * known; the positions of the other motifs are enumerated by the position function. Use {@link #reset()} and then
 * {@link #next()} to walk through the tuples.
 */
public class PositionCollection {

	private boolean[] defined;

	private short[][] positions;

	private int current;

	/**
	 * @param defined which motifs have known positions
	 * @param positions the tuples, <code>positions[t][motif]</code> (entries of undefined motifs are ignored)
	 */
	public PositionCollection( boolean[] defined, short[][] positions ) {
		this.defined = defined.clone();
		this.positions = positions;
		reset();
	}

	public void reset() {
		current = -1;
	}

	/**
	 * Moves to the next tuple; returns <code>false</code> if there is none.
	 */
	public boolean next() {
		if( current + 1 < positions.length ) {
			current++;
			return true;
		}
		return false;
	}

	/**
	 * The index of the current tuple, -1 before the first {@link #next()}; {@link #setCurrent(int)} goes back to it.
	 */
	int getCurrent() {
		return current;
	}

	void setCurrent( int current ) {
		this.current = current;
	}

	public boolean isDefined( int motif ) {
		return defined[motif];
	}

	public short getCurrentPosition( int motif ) {
		return positions[Math.max( 0, current )][motif];
	}
}
