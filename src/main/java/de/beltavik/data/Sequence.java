package de.beltavik.data;

import java.util.Arrays;

import javax.naming.OperationNotSupportedException;

import de.beltavik.WrongAlphabetException;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.ByteSequence;
import de.beltavik.data.sequences.WrongSequenceTypeException;
import de.beltavik.data.sequences.annotation.SequenceAnnotation;

/**
 * An immutable sequence over an {@link AlphabetContainer} with optional annotations. Subclasses hold the
 * values; this class builds sub-sequences, reverse complements, annotated copies, {@link #toString()},
 * {@link #hashCode()} and {@link #equals(Object)} on the per-position hooks.
 */
public abstract class Sequence {

	/**
	 * The alphabets of this sequence.
	 */
	protected AlphabetContainer alphabetCon;

	/**
	 * The annotations of this sequence, may be <code>null</code>.
	 */
	protected SequenceAnnotation[] annotation;

	/**
	 * Creates a new sequence over the given alphabets.
	 * 
	 * @param alphabetCon the alphabets
	 * @param annotation the annotations, may be <code>null</code>
	 * 
	 * @throws WrongAlphabetException if <code>alphabetCon</code> is <code>null</code>
	 * @throws WrongSequenceTypeException never in this class; subclasses throw it for unsuitable values
	 */
	protected Sequence( AlphabetContainer alphabetCon, SequenceAnnotation[] annotation ) throws WrongAlphabetException,
			WrongSequenceTypeException {
		if( alphabetCon == null ) {
			throw new WrongAlphabetException( "The alphabet container must not be null." );
		}
		this.alphabetCon = alphabetCon;
		this.annotation = annotation == null ? null : annotation.clone();
	}

	/**
	 * Parses <code>seq</code> with the alphabets of <code>con</code>. Over discrete alphabets whose symbols
	 * all have length one, each character is a symbol; otherwise the symbols (or values) are separated by
	 * white space.
	 * 
	 * @param con the alphabets
	 * @param seq the String representation
	 * @return the sequence
	 * @throws WrongAlphabetException if a symbol is not in its alphabet
	 * @throws WrongSequenceTypeException if the alphabets are neither all discrete nor all continuous
	 */
	public static Sequence create( AlphabetContainer con, String seq ) throws WrongAlphabetException, WrongSequenceTypeException {
		return create( con, tokenize( con, seq ) );
	}

	/**
	 * Splits <code>seq</code> into its symbols: over discrete alphabets whose symbols all have length one
	 * into characters, otherwise at white space.
	 * 
	 * @param con the alphabets
	 * @param seq the String representation
	 * @return the symbols
	 */
	static String[] tokenize( AlphabetContainer con, String seq ) {
		if( con.isDiscrete() && con.hasOnlySingleCharSymbols() ) {
			seq = seq.trim();
			String[] symbols = new String[seq.length()];
			for( int i = 0; i < symbols.length; i++ ) {
				symbols[i] = seq.substring( i, i + 1 );
			}
			return symbols;
		}
		return split( seq );
	}

	/**
	 * Creates the sequence of the given symbols (or values) with the alphabets of <code>con</code>.
	 * 
	 * @param con the alphabets
	 * @param symbols the symbols
	 * @return the sequence
	 * @throws WrongAlphabetException if a symbol is not in its alphabet
	 * @throws WrongSequenceTypeException if the alphabets are neither all discrete nor all continuous
	 */
	static Sequence create( AlphabetContainer con, String[] symbols ) throws WrongAlphabetException, WrongSequenceTypeException {
		if( con.getPossibleLength() != 0 && con.getPossibleLength() != symbols.length ) {
			throw new WrongSequenceTypeException( "The alphabet container requires length " + con.getPossibleLength() + ", not "
				+ symbols.length + "." );
		}
		if( con.isDiscrete() ) {
			byte[] codes = new byte[symbols.length];
			for( int i = 0; i < codes.length; i++ ) {
				int c = ((DiscreteAlphabet) con.getAlphabetAt( i )).getCode( symbols[i] );
				if( c > Byte.MAX_VALUE ) {
					throw new WrongSequenceTypeException( "The alphabet at position " + i + " has too many symbols for a ByteSequence." );
				}
				codes[i] = (byte) c;
			}
			return new ByteSequence( con, codes );
		} else if( con.isContinuous() ) {
			double[] vals = new double[symbols.length];
			for( int i = 0; i < vals.length; i++ ) {
				try {
					vals[i] = Double.parseDouble( symbols[i] );
				} catch( NumberFormatException e ) {
					throw new WrongAlphabetException( "\"" + symbols[i] + "\" is not a number." );
				}
			}
			return new ArbitrarySequence( con, vals );
		} else {
			throw new WrongSequenceTypeException( "Sequences over mixed alphabets can not be parsed." );
		}
	}

	private static String[] split( String seq ) {
		seq = seq.trim();
		return seq.length() == 0 ? new String[0] : seq.split( "\\s+" );
	}

	/**
	 * Returns a copy of this sequence that shares its values but has no annotation.
	 * 
	 * @return the copy
	 */
	protected abstract Sequence flatCloneWithoutAnnotation();

	/**
	 * Returns the length of this sequence.
	 * 
	 * @return the length
	 */
	public abstract int getLength();

	/**
	 * Returns the continuous value at position <code>pos</code>.
	 * 
	 * @param pos the position
	 * @return the value
	 */
	public abstract double continuousVal( int pos );

	/**
	 * Returns the discrete value (the code of the symbol) at position <code>pos</code>.
	 * 
	 * @param pos the position
	 * @return the code
	 */
	public abstract int discreteVal( int pos );

	/**
	 * Compares two containers filled by {@link #fillContainer(Object, int)}.
	 * 
	 * @param container1 the first container
	 * @param container2 the second container
	 * @return 0 if both hold the same value, a negative or positive number otherwise
	 */
	protected abstract int compareTo( Object container1, Object container2 );

	/**
	 * Returns a container that {@link #fillContainer(Object, int)} can fill.
	 * 
	 * @return the container
	 */
	public abstract Object getEmptyContainer();

	/**
	 * Returns a hash code of the value at position <code>pos</code>.
	 * 
	 * @param pos the position
	 * @return the hash code
	 */
	protected abstract int hashCodeForPos( int pos );

	/**
	 * Tells whether the value at a position is a vector.
	 * 
	 * @return <code>true</code> for multi-dimensional sequences
	 */
	public abstract boolean isMultiDimensional();

	/**
	 * Returns the String held by a representation built by {@link #addToRepresentation(Object, int, String)}.
	 * 
	 * @param representation the representation
	 * @return the String
	 */
	protected abstract String getStringRepresentation( Object representation );

	/**
	 * Appends the value at position <code>pos</code> to <code>representation</code>, preceded by
	 * <code>delim</code> if it is not the first value.
	 * 
	 * @param representation the representation from {@link #getEmptyRepresentation()}
	 * @param pos the position
	 * @param delim the delimiter
	 */
	protected abstract void addToRepresentation( Object representation, int pos, String delim );

	/**
	 * Copies the value at position <code>pos</code> into <code>container</code>.
	 * 
	 * @param container the container, e.g. from {@link #getEmptyContainer()}
	 * @param pos the position
	 */
	public abstract void fillContainer( Object container, int pos );

	/**
	 * Returns an empty representation for {@link #addToRepresentation(Object, int, String)}.
	 * 
	 * @return the empty representation
	 */
	protected abstract Object getEmptyRepresentation();

	/**
	 * Returns the alphabets of this sequence.
	 * 
	 * @return the alphabets
	 */
	public AlphabetContainer getAlphabetContainer() {
		return alphabetCon;
	}

	/**
	 * Returns the annotations of this sequence or <code>null</code> if it has none.
	 * 
	 * @return the annotations
	 */
	public SequenceAnnotation[] getAnnotation() {
		return annotation == null ? null : annotation.clone();
	}

	/**
	 * Returns a copy of this sequence with the given annotations added to (<code>add</code>) or replacing
	 * (<code>!add</code>) the present ones.
	 * 
	 * @param add whether to keep the present annotations
	 * @param annotation the annotations
	 * @return the annotated copy
	 */
	public Sequence annotate( boolean add, SequenceAnnotation... annotation ) {
		Sequence seq = flatCloneWithoutAnnotation();
		SequenceAnnotation[] ann;
		if( add && this.annotation != null ) {
			int n = annotation == null ? 0 : annotation.length;
			ann = Arrays.copyOf( this.annotation, this.annotation.length + n );
			if( n > 0 ) {
				System.arraycopy( annotation, 0, ann, this.annotation.length, n );
			}
		} else {
			ann = annotation == null || annotation.length == 0 ? null : annotation.clone();
		}
		seq.annotation = ann;
		return seq;
	}

	/**
	 * Returns the part of this sequence that starts at <code>start</code> and has length <code>length</code>.
	 * 
	 * @param start the first position
	 * @param length the length of the part
	 * @return the sub-sequence
	 * @throws WrongAlphabetException if the alphabets of the part can not be determined
	 */
	public Sequence getSubSequence( int start, int length ) throws WrongAlphabetException {
		if( start == 0 && length == getLength() ) {
			return flatCloneWithoutAnnotation().annotate( false );
		}
		try {
			return new SubSequence( this, start, length );
		} catch( WrongSequenceTypeException e ) {
			throw new WrongAlphabetException( e.getMessage() );
		}
	}

	/**
	 * Returns the reverse complement of the part from <code>start</code> (inclusive) to <code>end</code>
	 * (exclusive) of a DNA sequence.
	 * 
	 * @param start the first position
	 * @param end the position after the last one
	 * @return the reverse complement
	 * @throws OperationNotSupportedException if the sequence is not over a DNA alphabet
	 * @throws WrongAlphabetException if the complement can not be built
	 */
	public Sequence reverseComplement( int start, int end ) throws OperationNotSupportedException, WrongAlphabetException {
		if( !alphabetCon.isSimple() || !(alphabetCon.getAlphabetAt( 0 ) instanceof DNAAlphabet) ) {
			throw new OperationNotSupportedException( "The reverse complement is defined only for DNA sequences." );
		}
		byte[] codes = new byte[end - start];
		DNAAlphabet dna = (DNAAlphabet) alphabetCon.getAlphabetAt( 0 );
		for( int i = 0; i < codes.length; i++ ) {
			codes[i] = (byte) dna.getComplementaryCode( discreteVal( end - 1 - i ) );
		}
		try {
			return new ByteSequence( alphabetCon, codes );
		} catch( WrongSequenceTypeException e ) {
			throw new WrongAlphabetException( e.getMessage() );
		}
	}

	/**
	 * Returns the values joined by the given delimiter.
	 * 
	 * @param delim the delimiter
	 * @return the String
	 */
	public String toString( String delim ) {
		Object rep = getEmptyRepresentation();
		for( int i = 0; i < getLength(); i++ ) {
			addToRepresentation( rep, i, delim );
		}
		return getStringRepresentation( rep );
	}

	@Override
	public String toString() {
		return toString( alphabetCon.isDiscrete() && alphabetCon.hasOnlySingleCharSymbols() ? "" : " " );
	}

	@Override
	public int hashCode() {
		int h = 0;
		for( int i = 0; i < getLength(); i++ ) {
			h = 31 * h + hashCodeForPos( i );
		}
		return h;
	}

	/**
	 * Two sequences are equal if they have the same values at all positions over compatible alphabets.
	 */
	@Override
	public boolean equals( Object o ) {
		if( this == o ) {
			return true;
		}
		if( !(o instanceof Sequence) ) {
			return false;
		}
		Sequence s = (Sequence) o;
		if( s.getLength() != getLength() || s.isMultiDimensional() != isMultiDimensional()
			|| !alphabetCon.checkConsistency( s.alphabetCon ) || !s.alphabetCon.checkConsistency( alphabetCon ) ) {
			return false;
		}
		if( isMultiDimensional() ) {
			Object c1 = getEmptyContainer(), c2 = s.getEmptyContainer();
			for( int i = 0; i < getLength(); i++ ) {
				fillContainer( c1, i );
				s.fillContainer( c2, i );
				if( compareTo( c1, c2 ) != 0 ) {
					return false;
				}
			}
		} else {
			for( int i = 0; i < getLength(); i++ ) {
				if( Double.compare( continuousVal( i ), s.continuousVal( i ) ) != 0 ) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A part of another sequence; shares its values.
	 */
	private static class SubSequence extends Sequence {

		private Sequence parent;

		private int start, length;

		private SubSequence( Sequence parent, int start, int length ) throws WrongAlphabetException, WrongSequenceTypeException {
			super( parent.alphabetCon.getSubContainer( start, length ), null );
			this.parent = parent;
			this.start = start;
			this.length = length;
		}

		@Override
		protected Sequence flatCloneWithoutAnnotation() {
			try {
				return new SubSequence( parent, start, length );
			} catch( Exception e ) {
				throw new RuntimeException( e );
			}
		}

		@Override
		public int getLength() {
			return length;
		}

		@Override
		public double continuousVal( int pos ) {
			return parent.continuousVal( start + pos );
		}

		@Override
		public int discreteVal( int pos ) {
			return parent.discreteVal( start + pos );
		}

		@Override
		protected int compareTo( Object container1, Object container2 ) {
			return parent.compareTo( container1, container2 );
		}

		@Override
		public Object getEmptyContainer() {
			return parent.getEmptyContainer();
		}

		@Override
		protected int hashCodeForPos( int pos ) {
			return parent.hashCodeForPos( start + pos );
		}

		@Override
		public boolean isMultiDimensional() {
			return parent.isMultiDimensional();
		}

		@Override
		protected String getStringRepresentation( Object representation ) {
			return parent.getStringRepresentation( representation );
		}

		@Override
		protected void addToRepresentation( Object representation, int pos, String delim ) {
			parent.addToRepresentation( representation, start + pos, delim );
		}

		@Override
		public void fillContainer( Object container, int pos ) {
			parent.fillContainer( container, start + pos );
		}

		@Override
		protected Object getEmptyRepresentation() {
			return parent.getEmptyRepresentation();
		}
	}
}
