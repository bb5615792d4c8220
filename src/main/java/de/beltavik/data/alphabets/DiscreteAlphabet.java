package de.beltavik.data.alphabets;

import java.util.HashMap;

import de.beltavik.NonParsableException;
import de.beltavik.WrongAlphabetException;
import de.beltavik.data.Alphabet;
import de.beltavik.io.XMLParser;

/**
 * A finite alphabet of symbols. The discrete value of a symbol is its index (code) 0 ... length-1.
 */
public class DiscreteAlphabet extends Alphabet {

	private static final String XML_TAG = "DiscreteAlphabet";

	private String[] symbols;

	private boolean caseInsensitive;

	private HashMap<String, Integer> codes;

	/**
	 * Creates an alphabet of the given symbols.
	 * 
	 * @param caseInsensitive whether symbols are recognised regardless of case
	 * @param symbols the symbols
	 */
	public DiscreteAlphabet( boolean caseInsensitive, String... symbols ) {
		init( caseInsensitive, symbols );
	}

	/**
	 * Creates the alphabet of the integer symbols <code>min</code> ... <code>max</code>.
	 * 
	 * @param min the smallest symbol
	 * @param max the largest symbol
	 */
	public DiscreteAlphabet( int min, int max ) {
		String[] s = new String[max - min + 1];
		for( int i = 0; i < s.length; i++ ) {
			s[i] = Integer.toString( min + i );
		}
		init( false, s );
	}

	/**
	 * Restores an alphabet from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public DiscreteAlphabet( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, XML_TAG );
		init( XMLParser.extractObjectForTags( xml, "caseInsensitive", boolean.class ),
			XMLParser.extractObjectForTags( xml, "symbols", String[].class ) );
	}

	private void init( boolean caseInsensitive, String[] symbols ) {
		this.caseInsensitive = caseInsensitive;
		this.symbols = symbols.clone();
		codes = new HashMap<String, Integer>();
		for( int i = 0; i < symbols.length; i++ ) {
			String key = caseInsensitive ? symbols[i].toUpperCase() : symbols[i];
			if( key.length() == 0 || codes.put( key, i ) != null ) {
				throw new IllegalArgumentException( "The symbol \"" + symbols[i] + "\" is empty or occurs twice." );
			}
		}
	}

	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, caseInsensitive, "caseInsensitive" );
		XMLParser.appendObjectWithTags( xml, symbols, "symbols" );
		XMLParser.addTags( xml, XML_TAG );
		return xml;
	}

	@Override
	public double length() {
		return symbols.length;
	}

	/**
	 * Returns the code of <code>symbol</code>.
	 * 
	 * @param symbol the symbol
	 * @return the code
	 * @throws WrongAlphabetException if the symbol is not in this alphabet
	 */
	public int getCode( String symbol ) throws WrongAlphabetException {
		Integer c = codes.get( caseInsensitive ? symbol.toUpperCase() : symbol );
		if( c == null ) {
			throw new WrongAlphabetException( "The symbol \"" + symbol + "\" is not in the alphabet " + this + "." );
		}
		return c;
	}

	/**
	 * Returns the symbol of code <code>code</code>.
	 * 
	 * @param code the code
	 * @return the symbol
	 */
	public String getSymbolAt( int code ) {
		return symbols[code];
	}

	/**
	 * Tells whether every symbol is a single character.
	 * 
	 * @return <code>true</code> if every symbol is a single character
	 */
	public boolean hasOnlySingleCharSymbols() {
		for( String s : symbols ) {
			if( s.length() != 1 ) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean checkConsistency( Alphabet a ) {
		if( !(a instanceof DiscreteAlphabet) ) {
			return false;
		}
		DiscreteAlphabet d = (DiscreteAlphabet) a;
		if( d.symbols.length > symbols.length ) {
			return false;
		}
		for( int i = 0; i < d.symbols.length; i++ ) {
			if( !symbols[i].equals( d.symbols[i] ) ) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return java.util.Arrays.toString( symbols );
	}
}
