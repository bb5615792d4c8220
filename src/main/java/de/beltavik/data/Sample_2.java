package de.beltavik.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.WrongAlphabetException;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.MultiDimensionalArbitrarySequence;
import de.beltavik.data.sequences.WrongSequenceTypeException;
import de.beltavik.io.StringExtractor;
import de.beltavik.io.XMLParser;

/**
 * A sample: sequences over a common alphabet, with an annotation String. The XML representation holds the
 * annotation, the alphabets and the values of the sequences, but not the annotations of the sequences.
 */
public class Sample_2 implements Iterable<Sequence>, Storable {

	private static final String XML_TAG = "Sample";

	/**
	 * How a sample is split into parts, e.g. in hold-out experiments.
	 */
	public enum PartitionMethod {
		/** The parts hold the given fractions of the sequences. */
		PARTITION_BY_NUMBER_OF_ELEMENTS,
		/** The parts hold the given fractions of the symbols (the summed lengths). */
		PARTITION_BY_NUMBER_OF_SYMBOLS
	}

	private String annotation;

	private Sequence[] seqs;

	private AlphabetContainer alphabetCon;

	/**
	 * Creates a sample of the given sequences.
	 * 
	 * @param annotation the annotation, may be <code>null</code>
	 * @param seqs the sequences
	 * @throws EmptySampleException if there is no sequence
	 * @throws WrongAlphabetException if the sequences have incompatible alphabets
	 */
	public Sample_2( String annotation, Sequence... seqs ) throws EmptySampleException, WrongAlphabetException {
		if( seqs == null || seqs.length == 0 ) {
			throw new EmptySampleException( "A sample needs at least one sequence." );
		}
		this.annotation = annotation;
		this.seqs = seqs.clone();
		alphabetCon = seqs[0].getAlphabetContainer();
		for( int i = 1; i < seqs.length; i++ ) {
			AlphabetContainer con = seqs[i].getAlphabetContainer();
			if( !alphabetCon.checkConsistency( con ) ) {
				if( con.checkConsistency( alphabetCon ) ) {
					alphabetCon = con;
				} else {
					throw new WrongAlphabetException( "Sequence " + i + " has an alphabet that does not fit the other sequences." );
				}
			}
		}
	}

	/**
	 * Creates the sample of all windows of length <code>length</code> of the sequences of <code>s</code>.
	 * Sequences shorter than <code>length</code> give no window.
	 * 
	 * @param s the sample
	 * @param length the window length
	 * @throws EmptySampleException if no sequence of <code>s</code> is long enough
	 * @throws WrongAlphabetException if a window can not be built
	 */
	public Sample_2( Sample_2 s, int length ) throws EmptySampleException, WrongAlphabetException {
		this( s.annotation, windows( s.seqs, length ) );
	}

	private static Sequence[] windows( Sequence[] seqs, int length ) throws WrongAlphabetException {
		ArrayList<Sequence> list = new ArrayList<Sequence>();
		for( Sequence seq : seqs ) {
			for( int i = 0; i + length <= seq.getLength(); i++ ) {
				list.add( seq.getSubSequence( i, length ) );
			}
		}
		return list.toArray( new Sequence[list.size()] );
	}

	/**
	 * Creates the sample of the Strings of <code>se</code>, one sequence per String.
	 * 
	 * @param con the alphabets
	 * @param se the Strings
	 * @throws EmptySampleException if there is no String
	 * @throws WrongAlphabetException if a symbol is not in its alphabet
	 * @throws WrongSequenceTypeException if the alphabets do not fit a String
	 */
	public Sample_2( AlphabetContainer con, StringExtractor se ) throws EmptySampleException, WrongAlphabetException,
			WrongSequenceTypeException {
		this( se.getAnnotation(), parse( con, se, 0 ) );
	}

	/**
	 * Creates the sample of all windows of length <code>length</code> of the Strings of <code>se</code>.
	 * The windows are parsed with <code>con</code>, which may thus be a container of fixed length
	 * <code>length</code>.
	 * 
	 * @param con the alphabets
	 * @param se the Strings
	 * @param length the window length
	 * @throws EmptySampleException if no String is long enough
	 * @throws WrongAlphabetException if a symbol is not in its alphabet
	 * @throws WrongSequenceTypeException if the alphabets do not fit a window
	 */
	public Sample_2( AlphabetContainer con, StringExtractor se, int length ) throws EmptySampleException, WrongAlphabetException,
			WrongSequenceTypeException {
		this( se.getAnnotation(), parse( con, se, length ) );
	}

	private static Sequence[] parse( AlphabetContainer con, StringExtractor se, int length ) throws WrongAlphabetException,
			WrongSequenceTypeException {
		ArrayList<Sequence> list = new ArrayList<Sequence>();
		for( int k = 0; k < se.getNumberOfElements(); k++ ) {
			String[] symbols = Sequence.tokenize( con, se.getElement( k ) );
			if( length == 0 ) {
				list.add( Sequence.create( con, symbols ) );
			} else {
				for( int i = 0; i + length <= symbols.length; i++ ) {
					list.add( Sequence.create( con, Arrays.copyOfRange( symbols, i, i + length ) ) );
				}
			}
		}
		return list.toArray( new Sequence[list.size()] );
	}

	/**
	 * Restores a sample from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public Sample_2( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, XML_TAG );
		annotation = XMLParser.extractObjectForTags( xml, "hasAnnotation", boolean.class )
			? XMLParser.extractObjectForTags( xml, "annotation", String.class ) : null;
		alphabetCon = XMLParser.extractObjectForTags( xml, "alphabets", AlphabetContainer.class );
		boolean[] multi = XMLParser.extractObjectForTags( xml, "multiDimensional", boolean[].class );
		String[][] values = XMLParser.extractObjectForTags( xml, "values", String[][].class );
		seqs = new Sequence[values.length];
		try {
			for( int i = 0; i < seqs.length; i++ ) {
				if( multi[i] ) {
					ArbitrarySequence[] dims = new ArbitrarySequence[values[i].length];
					for( int d = 0; d < dims.length; d++ ) {
						dims[d] = (ArbitrarySequence) Sequence.create( alphabetCon, values[i][d].length() == 0 ? new String[0] : values[i][d].split( " " ) );
					}
					seqs[i] = new MultiDimensionalArbitrarySequence( null, dims );
				} else {
					seqs[i] = Sequence.create( alphabetCon, values[i][0].length() == 0 ? new String[0] : values[i][0].split( " " ) );
				}
			}
		} catch( Exception e ) {
			throw new NonParsableException( "The sequences could not be restored: " + e.getMessage() );
		}
	}

	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, annotation != null, "hasAnnotation" );
		XMLParser.appendObjectWithTags( xml, annotation, "annotation" );
		XMLParser.appendObjectWithTags( xml, alphabetCon, "alphabets" );
		boolean[] multi = new boolean[seqs.length];
		String[][] values = new String[seqs.length][];
		for( int i = 0; i < seqs.length; i++ ) {
			multi[i] = seqs[i].isMultiDimensional();
			if( multi[i] ) {
				double[] c = (double[]) seqs[i].getEmptyContainer();
				StringBuffer[] dims = new StringBuffer[c.length];
				for( int d = 0; d < dims.length; d++ ) {
					dims[d] = new StringBuffer();
				}
				for( int pos = 0; pos < seqs[i].getLength(); pos++ ) {
					seqs[i].fillContainer( c, pos );
					for( int d = 0; d < dims.length; d++ ) {
						dims[d].append( (pos > 0 ? " " : "") + c[d] );
					}
				}
				values[i] = new String[dims.length];
				for( int d = 0; d < dims.length; d++ ) {
					values[i][d] = dims[d].toString();
				}
			} else {
				values[i] = new String[]{ seqs[i].toString( " " ) };
			}
		}
		XMLParser.appendObjectWithTags( xml, multi, "multiDimensional" );
		XMLParser.appendObjectWithTags( xml, values, "values" );
		XMLParser.addTags( xml, XML_TAG );
		return xml;
	}

	/**
	 * Returns the sequence at <code>index</code>.
	 * 
	 * @param index the index
	 * @return the sequence
	 */
	public Sequence getElementAt( int index ) {
		return seqs[index];
	}

	/**
	 * Returns the number of sequences.
	 * 
	 * @return the number of sequences
	 */
	public int getNumberOfElements() {
		return seqs.length;
	}

	/**
	 * Returns the common length of the sequences, or 0 if the lengths differ.
	 * 
	 * @return the common length or 0
	 */
	public int getElementLength() {
		int l = seqs[0].getLength();
		for( int i = 1; i < seqs.length; i++ ) {
			if( seqs[i].getLength() != l ) {
				return 0;
			}
		}
		return l;
	}

	/**
	 * Returns the alphabets of the sequences.
	 * 
	 * @return the alphabets
	 */
	public AlphabetContainer getAlphabetContainer() {
		return alphabetCon;
	}

	/**
	 * Returns a new array of all sequences.
	 * 
	 * @return the sequences
	 */
	public Sequence[] getAllElements() {
		return seqs.clone();
	}

	/**
	 * Returns the annotation of this sample.
	 * 
	 * @return the annotation, may be <code>null</code>
	 */
	public String getAnnotation() {
		return annotation;
	}

	public Iterator<Sequence> iterator() {
		return Collections.unmodifiableList( Arrays.asList( seqs ) ).iterator();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append( "annotation: " + annotation + "\nnumber of sequences: " + seqs.length + "\n" );
		for( Sequence s : seqs ) {
			sb.append( s ).append( '\n' );
		}
		return sb.toString();
	}
}
