package de.beltavik.scoringFunctions.mix.motifSearch.multiple;

import de.beltavik.WrongAlphabetException;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.ByteSequence;
import de.beltavik.data.sequences.WrongSequenceTypeException;

/**
 * A discrete sequence annotated with the known motif positions of each class and mixture component.
 */
public class SequenceWithPositions extends ByteSequence {

	private PositionCollection[][] positions;

	/**
	 * @param seq the sequence
	 * @param positions <code>positions[clazz][component]</code>, entries may be <code>null</code>
	 */
	public SequenceWithPositions( Sequence seq, PositionCollection[][] positions ) throws WrongAlphabetException, WrongSequenceTypeException {
		super( seq.getAlphabetContainer(), toBytes( seq ) );
		this.positions = positions;
	}

	private static byte[] toBytes( Sequence seq ) {
		byte[] b = new byte[seq.getLength()];
		for( int i = 0; i < b.length; i++ ) {
			b[i] = (byte) seq.discreteVal( i );
		}
		return b;
	}

	/**
	 * The known positions for the given class and component, or <code>null</code>.
	 */
	public PositionCollection getPositions( int clazz, int component ) {
		if( positions == null || clazz >= positions.length || positions[clazz] == null || component >= positions[clazz].length ) {
			return null;
		}
		return positions[clazz][component];
	}
}
