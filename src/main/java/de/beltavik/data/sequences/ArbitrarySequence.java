/*
 * Holds one real value per position and checks each against the alphabet of its position: a
 * continuous alphabet needs the value inside its interval, and a discrete alphabet needs a whole
 * code from 0 up to its length minus one. The values live in one double array behind the
 * per-position hooks of Sequence. Text output fills a StringBuffer, and comparison goes through
 * one-element double arrays.
 */
package de.beltavik.data.sequences;

import de.beltavik.WrongAlphabetException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.data.sequences.annotation.SequenceAnnotation;

/**
 * A sequence of real values.
 */
public class ArbitrarySequence extends Sequence {

	private double[] content;

	/**
	 * Creates a sequence of the given values.
	 * 
	 * @param con the alphabets
	 * @param content the values
	 * @throws WrongAlphabetException if a value is not in the alphabet of its position
	 * @throws WrongSequenceTypeException if the container does not fit the number of values
	 */
	public ArbitrarySequence( AlphabetContainer con, double[] content ) throws WrongAlphabetException, WrongSequenceTypeException {
		this( con, null, content, true );
	}

	/**
	 * With copy false the caller's array is used as it is. This lets flatCloneWithoutAnnotation
	 * share content, since no code here writes to it after construction.
	 */
	private ArbitrarySequence( AlphabetContainer con, SequenceAnnotation[] annotation, double[] content, boolean copy )
			throws WrongAlphabetException, WrongSequenceTypeException {
		super( con, annotation );
		if( con.getPossibleLength() != 0 && con.getPossibleLength() != content.length ) {
			throw new WrongSequenceTypeException( "The alphabet container requires length " + con.getPossibleLength() + "." );
		}
		// Example for a discrete alphabet of length 4: 2.0 passes; 2.5 fails because (int) 2.5 is
		// 2; 4.0 and -1.0 fail the range check.
		for( int i = 0; i < content.length; i++ ) {
			if( con.getAlphabetAt( i ) instanceof ContinuousAlphabet ) {
				if( !((ContinuousAlphabet) con.getAlphabetAt( i )).isEncodedSymbol( content[i] ) ) {
					throw new WrongAlphabetException( "The value " + content[i] + " at position " + i + " is not in the alphabet "
						+ con.getAlphabetAt( i ) + "." );
				}
			} else if( content[i] != (int) content[i] || content[i] < 0 || content[i] >= con.getAlphabetLengthAt( i ) ) {
				throw new WrongAlphabetException( "The value " + content[i] + " at position " + i + " is no code of the alphabet "
					+ con.getAlphabetAt( i ) + "." );
			}
		}
		this.content = copy ? content.clone() : content;
	}

	@Override
	protected Sequence flatCloneWithoutAnnotation() {
		try {
			// Each clone runs the full validation again, and any exception it raises is rethrown
			// unchecked.
			return new ArbitrarySequence( alphabetCon, null, content, false );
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
		// The cast truncates toward zero; at discrete positions the validation above makes the
		// value a whole code, so nothing is lost.
		return (int) content[pos];
	}

	@Override
	protected int compareTo( Object container1, Object container2 ) {
		// Double.compare counts NaN as equal to itself and puts -0.0 below 0.0, the same order
		// equals uses.
		return Double.compare( ((double[]) container1)[0], ((double[]) container2)[0] );
	}

	@Override
	public Object getEmptyContainer() {
		return new double[1];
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
		// The delimiter goes only between values, so codes for A and C with delimiter "" give
		// "AC".
		if( sb.length() > 0 ) {
			sb.append( delim );
		}
		if( alphabetCon.getAlphabetAt( pos ) instanceof DiscreteAlphabet ) {
			sb.append( alphabetCon.getSymbol( pos, content[pos] ) );
		} else {
			sb.append( content[pos] );
		}
	}

	@Override
	public void fillContainer( Object container, int pos ) {
		((double[]) container)[0] = content[pos];
	}

	@Override
	protected Object getEmptyRepresentation() {
		return new StringBuffer();
	}
}
