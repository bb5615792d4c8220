/*
 * Stores a sequence of discrete codes in a byte array and serves them through the Sequence
 * methods. Both constructors run the same checks: the alphabets must be discrete, the length must
 * fit the container, and each code must be valid at its position. Codes are read back as int or
 * double. Containers are one-element arrays, and string forms are built in a StringBuffer from the
 * alphabet symbols.
 */
package de.beltavik.data.sequences;

import de.beltavik.WrongAlphabetException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.annotation.SequenceAnnotation;

/**
 * A sequence of discrete codes held as bytes.
 */
public class ByteSequence extends Sequence {

	private byte[] content;

	/**
	 * Creates a sequence of the given codes.
	 * 
	 * @param con the alphabets, which must be discrete
	 * @param content the codes
	 * @throws WrongAlphabetException if a code is not in the alphabet of its position
	 * @throws WrongSequenceTypeException if the alphabets are not discrete or do not fit the length
	 */
	public ByteSequence( AlphabetContainer con, byte[] content ) throws WrongAlphabetException, WrongSequenceTypeException {
		this( con, null, content, true );
	}

	private ByteSequence( AlphabetContainer con, SequenceAnnotation[] annotation, byte[] content, boolean copy )
			throws WrongAlphabetException, WrongSequenceTypeException {
		super( con, annotation );
		if( !con.isDiscrete() ) {
			throw new WrongSequenceTypeException( "A ByteSequence needs discrete alphabets." );
		}
		// A possible length of 0 allows any length; otherwise the lengths must be equal, e.g. a
		// required length of 5 rejects 4 codes.
		if( con.getPossibleLength() != 0 && con.getPossibleLength() != content.length ) {
			throw new WrongSequenceTypeException( "The alphabet container requires length " + con.getPossibleLength() + "." );
		}
		for( int i = 0; i < content.length; i++ ) {
			// A code is valid if 0 <= code < alphabet length at that position, e.g. an alphabet of
			// length 4 allows 0..3 and rejects 4 or any negative byte.
			if( content[i] < 0 || content[i] >= con.getAlphabetLengthAt( i ) ) {
				throw new WrongAlphabetException( "The code " + content[i] + " at position " + i + " is not in the alphabet "
					+ con.getAlphabetAt( i ) + "." );
			}
		}
		// The public constructor copies, so later changes to the caller's array do not reach the
		// sequence; the flat clone shares the array.
		this.content = copy ? content.clone() : content;
	}

	@Override
	protected Sequence flatCloneWithoutAnnotation() {
		try {
			// The same content already passed these checks, so any exception is rethrown
			// unchecked.
			return new ByteSequence( alphabetCon, null, content, false );
		} catch( Exception e ) {
			throw new RuntimeException( e );
		}
	}

	@Override
	public int getLength() {
		return content.length;
	}

	@Override
	public double continuousVal( int pos ) {
		return content[pos];
	}

	@Override
	public int discreteVal( int pos ) {
		return content[pos];
	}

	@Override
	protected int compareTo( Object container1, Object container2 ) {
		return ((int[]) container1)[0] - ((int[]) container2)[0];
	}

	@Override
	public Object getEmptyContainer() {
		return new int[1];
	}

	@Override
	protected int hashCodeForPos( int pos ) {
		return Double.valueOf( content[pos] ).hashCode();
	}

	@Override
	public boolean isMultiDimensional() {
		return false;
	}

	@Override
	protected String getStringRepresentation( Object representation ) {
		return representation.toString();
	}

	@Override
	protected void addToRepresentation( Object representation, int pos, String delim ) {
		StringBuffer sb = (StringBuffer) representation;
		// The delimiter goes only between symbols, never before the first.
		if( sb.length() > 0 ) {
			sb.append( delim );
		}
		sb.append( alphabetCon.getSymbol( pos, content[pos] ) );
	}

	@Override
	public void fillContainer( Object container, int pos ) {
		// Accepts either a double[] or an int[] container and writes the code into slot 0.
		if( container instanceof double[] ) {
			((double[]) container)[0] = content[pos];
		} else {
			((int[]) container)[0] = content[pos];
		}
	}

	@Override
	protected Object getEmptyRepresentation() {
		return new StringBuffer();
	}
}
