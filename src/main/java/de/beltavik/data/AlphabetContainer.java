package de.beltavik.data;

import de.beltavik.InstantiableFromParameterSet;
import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.io.XMLParser;

/**
 * The alphabets of the positions of sequences: one alphabet for all positions (a <i>simple</i> container)
 * or one alphabet per position.
 */
public class AlphabetContainer implements Storable, InstantiableFromParameterSet {

	private static final String XML_TAG = "AlphabetContainer";

	private Alphabet[] alphabets;

	/**
	 * Position i uses <code>alphabets[assignment[i]]</code>; <code>null</code> for a simple container.
	 */
	private int[] assignment;

	/**
	 * Creates a container. With one alphabet every position uses it; with several, position i uses the
	 * i-th alphabet and the sequences have the number of alphabets as length.
	 * 
	 * @param alphabets the alphabets
	 */
	public AlphabetContainer( Alphabet... alphabets ) {
		this.alphabets = alphabets.clone();
		if( alphabets.length > 1 ) {
			assignment = new int[alphabets.length];
			for( int i = 0; i < assignment.length; i++ ) {
				assignment[i] = i;
			}
		}
	}

	/**
	 * Creates a container in which position i uses <code>alphabets[assignment[i]]</code>.
	 * 
	 * @param alphabets the alphabets
	 * @param assignment the index of the alphabet of each position
	 */
	public AlphabetContainer( Alphabet[] alphabets, int[] assignment ) {
		this.alphabets = alphabets.clone();
		this.assignment = assignment.clone();
	}

	/**
	 * Creates the container described by a parameter set.
	 * 
	 * @param params the parameter set
	 * @throws WrongAlphabetException if the parameter set describes no valid alphabet
	 */
	public AlphabetContainer( AlphabetContainerParameterSet params ) throws de.beltavik.WrongAlphabetException {
		this( params.getAlphabet() );
	}

	/**
	 * Restores a container from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public AlphabetContainer( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, XML_TAG );
		alphabets = XMLParser.extractObjectForTags( xml, "alphabets", Alphabet[].class );
		assignment = XMLParser.extractObjectForTags( xml, "assignment", int[].class );
	}

	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, alphabets, "alphabets" );
		XMLParser.appendObjectWithTags( xml, assignment, "assignment" );
		XMLParser.addTags( xml, XML_TAG );
		return xml;
	}

	/**
	 * Returns the alphabet at position <code>pos</code>.
	 * 
	 * @param pos the position
	 * @return the alphabet
	 */
	public Alphabet getAlphabetAt( int pos ) {
		return assignment == null ? alphabets[0] : alphabets[assignment[pos]];
	}

	/**
	 * Returns the size of the alphabet at position <code>pos</code>.
	 * 
	 * @param pos the position
	 * @return the number of symbols
	 */
	public double getAlphabetLengthAt( int pos ) {
		return getAlphabetAt( pos ).length();
	}

	/**
	 * Returns the size of the largest alphabet.
	 * 
	 * @return the largest number of symbols
	 */
	public double getMaximalAlphabetLength() {
		double max = 0;
		for( Alphabet a : alphabets ) {
			max = Math.max( max, a.length() );
		}
		return max;
	}

	/**
	 * Returns the symbol of the discrete code <code>code</code> at position <code>pos</code>.
	 * 
	 * @param pos the position
	 * @param code the code
	 * @return the symbol
	 */
	public String getSymbol( int pos, double code ) {
		Alphabet a = getAlphabetAt( pos );
		if( a instanceof DiscreteAlphabet ) {
			return ((DiscreteAlphabet) a).getSymbolAt( (int) code );
		}
		return Double.toString( code );
	}

	/**
	 * Tells whether all alphabets are discrete.
	 * 
	 * @return <code>true</code> if all alphabets are discrete
	 */
	public boolean isDiscrete() {
		for( Alphabet a : alphabets ) {
			if( !(a instanceof DiscreteAlphabet) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tells whether all alphabets are continuous.
	 * 
	 * @return <code>true</code> if all alphabets are continuous
	 */
	public boolean isContinuous() {
		for( Alphabet a : alphabets ) {
			if( !(a instanceof ContinuousAlphabet) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tells whether one alphabet is used for all positions.
	 * 
	 * @return <code>true</code> for a simple container
	 */
	public boolean isSimple() {
		return assignment == null;
	}

	/**
	 * Returns the length of the sequences over this container, or 0 if any length is possible.
	 * 
	 * @return the possible length
	 */
	public int getPossibleLength() {
		return assignment == null ? 0 : assignment.length;
	}

	/**
	 * Tells whether sequences over <code>con</code> can be used where sequences over this container are
	 * expected.
	 * 
	 * @param con the other container
	 * @return <code>true</code> if the containers are compatible
	 */
	public boolean checkConsistency( AlphabetContainer con ) {
		if( con == this ) {
			return true;
		}
		if( con == null ) {
			return false;
		}
		int l = Math.max( getPossibleLength(), con.getPossibleLength() );
		if( getPossibleLength() != 0 && con.getPossibleLength() != 0 && getPossibleLength() != con.getPossibleLength() ) {
			return false;
		}
		if( l == 0 ) {
			l = 1;
		}
		for( int i = 0; i < l; i++ ) {
			if( !getAlphabetAt( i ).checkConsistency( con.getAlphabetAt( i ) ) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tells whether every symbol of every (discrete) alphabet is a single character.
	 * 
	 * @return <code>true</code> if all symbols are single characters
	 */
	boolean hasOnlySingleCharSymbols() {
		for( Alphabet a : alphabets ) {
			if( !(a instanceof DiscreteAlphabet) || !((DiscreteAlphabet) a).hasOnlySingleCharSymbols() ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the container of the part from <code>start</code> with length <code>length</code>.
	 * 
	 * @param start the first position
	 * @param length the length
	 * @return the container of the part
	 */
	AlphabetContainer getSubContainer( int start, int length ) {
		if( assignment == null ) {
			return this;
		}
		int[] a = new int[length];
		System.arraycopy( assignment, start, a, 0, length );
		return new AlphabetContainer( alphabets, a );
	}

	@Override
	public String toString() {
		if( assignment == null ) {
			return alphabets[0].toString();
		}
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < assignment.length; i++ ) {
			sb.append( i + "\t" + alphabets[assignment[i]] + "\n" );
		}
		return sb.toString();
	}
}
