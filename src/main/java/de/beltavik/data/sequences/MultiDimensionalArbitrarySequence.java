package de.beltavik.data.sequences;

import de.beltavik.WrongAlphabetException;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.annotation.SequenceAnnotation;

/**
 * A sequence whose value at a position is the vector of the values of its component sequences there.
 */
public class MultiDimensionalArbitrarySequence extends Sequence {

	private ArbitrarySequence[] dims;

	/**
	 * Creates a multi-dimensional sequence of components of equal length.
	 * 
	 * @param annotation the annotations, may be <code>null</code>
	 * @param dims the components, one per dimension
	 * @throws WrongAlphabetException if the components have different alphabets
	 * @throws WrongSequenceTypeException if there is no component or the lengths differ
	 */
	public MultiDimensionalArbitrarySequence( SequenceAnnotation[] annotation, ArbitrarySequence... dims )
			throws WrongAlphabetException, WrongSequenceTypeException {
		super( dims == null || dims.length == 0 ? null : dims[0].getAlphabetContainer(), annotation );
		for( int i = 1; i < dims.length; i++ ) {
			if( dims[i].getLength() != dims[0].getLength() ) {
				throw new WrongSequenceTypeException( "The components have different lengths." );
			}
			if( !alphabetCon.checkConsistency( dims[i].getAlphabetContainer() ) ) {
				throw new WrongAlphabetException( "The components have different alphabets." );
			}
		}
		this.dims = dims.clone();
	}

	@Override
	protected Sequence flatCloneWithoutAnnotation() {
		try {
			return new MultiDimensionalArbitrarySequence( null, dims );
		} catch( Exception e ) {
			throw new RuntimeException( e );
		}
	}

	@Override
	public int getLength() {
		return dims[0].getLength();
	}

	/**
	 * Not defined for a vector; use {@link #fillContainer(Object, int)}.
	 */
	@Override
	public double continuousVal( int pos ) {
		throw new UnsupportedOperationException( "A multi-dimensional sequence has no single value per position; use fillContainer." );
	}

	/**
	 * Not defined for a vector; use {@link #fillContainer(Object, int)}.
	 */
	@Override
	public int discreteVal( int pos ) {
		throw new UnsupportedOperationException( "A multi-dimensional sequence has no single value per position; use fillContainer." );
	}

	@Override
	protected int compareTo( Object container1, Object container2 ) {
		double[] c1 = (double[]) container1, c2 = (double[]) container2;
		for( int i = 0; i < c1.length; i++ ) {
			int c = Double.compare( c1[i], c2[i] );
			if( c != 0 ) {
				return c;
			}
		}
		return c1.length - c2.length;
	}

	@Override
	public Object getEmptyContainer() {
		return new double[dims.length];
	}

	@Override
	protected int hashCodeForPos( int pos ) {
		int h = 0;
		for( ArbitrarySequence d : dims ) {
			h = 31 * h + Double.valueOf( d.continuousVal( pos ) ).hashCode();
		}
		return h;
	}

	@Override
	public boolean isMultiDimensional() {
		return true;
	}

	@Override
	protected String getStringRepresentation( Object representation ) {
		return representation.toString();
	}

	@Override
	protected void addToRepresentation( Object representation, int pos, String delim ) {
		StringBuffer sb = (StringBuffer) representation;
		if( sb.length() > 0 ) {
			sb.append( delim );
		}
		sb.append( "(" );
		for( int i = 0; i < dims.length; i++ ) {
			sb.append( (i > 0 ? ", " : "") + dims[i].continuousVal( pos ) );
		}
		sb.append( ")" );
	}

	@Override
	public void fillContainer( Object container, int pos ) {
		double[] c = (double[]) container;
		for( int i = 0; i < dims.length; i++ ) {
			c[i] = dims[i].continuousVal( pos );
		}
	}

	@Override
	protected Object getEmptyRepresentation() {
		return new StringBuffer();
	}
}
