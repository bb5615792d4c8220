/*
 * Represents a finite list of symbols in which each symbol's code is its index, with optional case
 * folding. A parameter set carries the symbols as one space separated string plus the case flag.
 * The constructors and fromXML all go through init, which copies the symbols and fills a map from
 * key to code. The map is transient, so after Java deserialization it is null and getCode rebuilds
 * it on first use.
 */
package de.alvitro.seqsignals.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;

/**
 * A finite alphabet of symbols; each symbol is encoded by its index.
 */
public class DiscreteAlphabet extends Alphabet {

	private static final long serialVersionUID = 1L;

	/**
	 * The parameters of a {@link DiscreteAlphabet}: the symbols, separated by spaces, and whether
	 * they are case insensitive.
	 */
	public static class DiscreteAlphabetParameterSet extends ParameterSet {

		public DiscreteAlphabetParameterSet() {
			super(DiscreteAlphabet.class);
		}

		/**
		 * Joins the symbols with single spaces, so a symbol must not contain white space, or the
		 * constructor that splits this string would turn it into several symbols.
		 */
		public DiscreteAlphabetParameterSet(String[] symbols, boolean caseInsensitive) {
			this();
			StringBuffer s = new StringBuffer();
			for (int i = 0; i < symbols.length; i++) {
				s.append(i == 0 ? "" : " ").append(symbols[i]);
			}
			try {
				getParameterAt(0).setValue(s.toString());
				getParameterAt(1).setValue(caseInsensitive);
			} catch (SimpleParameter.IllegalValueException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}

		public DiscreteAlphabetParameterSet(char[] symbols, boolean caseInsensitive) {
			this(toStrings(symbols), caseInsensitive);
		}

		public DiscreteAlphabetParameterSet(StringBuffer representation) throws NonParsableException {
			super(representation);
		}

		private static String[] toStrings(char[] symbols) {
			String[] s = new String[symbols.length];
			for (int i = 0; i < s.length; i++) {
				s[i] = String.valueOf(symbols[i]);
			}
			return s;
		}

		@Override
		protected void loadParameters() throws Exception {
			parameters = new ArrayList<Parameter>();
			parameters.add(new SimpleParameter(SimpleParameter.STRING, "Alphabet", "The symbols of the alphabet, separated by spaces, e.g. A C G T.", true));
			parameters.add(new SimpleParameter(SimpleParameter.BOOLEAN, "Case insensitive", "Whether upper and lower case symbols are the same.", true));
		}

		@Override
		public String getInstanceName() {
			return "Discrete alphabet";
		}

		@Override
		public String getInstanceComment() {
			return "An alphabet of a finite number of symbols.";
		}
	}

	private String[] symbols;

	private boolean caseInsensitive;

	/**
	 * Maps the key of each symbol to its index.
	 */
	private transient HashMap<String, Integer> codes;

	/**
	 * @throws DoubleSymbolException
	 *             if a symbol occurs twice
	 */
	public DiscreteAlphabet(String[] symbols, boolean caseInsensitive) throws DoubleSymbolException, IllegalArgumentException {
		init(symbols, caseInsensitive);
	}

	public DiscreteAlphabet(DiscreteAlphabetParameterSet parameters) throws DoubleSymbolException, IllegalArgumentException {
		// Trimming first and then splitting on runs of white space turns " A  C G " into [A, C,
		// G]. A blank string gives an empty alphabet, because splitting "" would give one empty
		// symbol.
		String t = ((String) parameters.getParameterAt(0).getValue()).trim();
		init(t.length() == 0 ? new String[0] : t.split("\\s+"), (Boolean) parameters.getParameterAt(1).getValue());
	}

	public DiscreteAlphabet(StringBuffer representation) throws NonParsableException {
		fromXML(representation);
	}

	private void init(String[] symbols, boolean caseInsensitive) throws DoubleSymbolException {
		this.symbols = symbols.clone();
		this.caseInsensitive = caseInsensitive;
		codes = new HashMap<String, Integer>();
		for (int i = 0; i < symbols.length; i++) {
			// put returns the code already stored for a key, so a second symbol with the same key,
			// such as a and A when case insensitive, is rejected.
			if (codes.put(key(symbols[i]), i) != null) {
				throw new DoubleSymbolException("The symbol " + symbols[i] + " occurs twice in the alphabet.");
			}
		}
	}

	private String key(String symbol) {
		// Upper casing with the English locale keeps the key independent of the default locale.
		return caseInsensitive ? symbol.toUpperCase(Locale.ENGLISH) : symbol;
	}

	/**
	 * @return the code of <code>symbol</code>
	 * @throws WrongAlphabetException
	 *             if the symbol is not in this alphabet
	 */
	public int getCode(String symbol) throws WrongAlphabetException {
		// Rebuilt without the duplicate check of init, since the symbols were already checked when
		// the object was built.
		if (codes == null) {
			codes = new HashMap<String, Integer>();
			for (int i = 0; i < symbols.length; i++) {
				codes.put(key(symbols[i]), i);
			}
		}
		// A null symbol is reported as not in the alphabet instead of being passed to key.
		Integer c = symbol == null ? null : codes.get(key(symbol));
		if (c == null) {
			throw new WrongAlphabetException("The symbol " + symbol + " is not in the alphabet.");
		}
		return c;
	}

	/**
	 * @return the symbol of code <code>code</code>
	 */
	public String getSymbolAt(int code) {
		return symbols[code];
	}

	@Override
	public double length() {
		return symbols.length;
	}

	/**
	 * @return whether every symbol has a single character
	 */
	boolean hasOnlySingleCharacterSymbols() {
		for (String s : symbols) {
			if (s.length() != 1) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean checkConsistency(Alphabet other) {
		if (!(other instanceof DiscreteAlphabet)) {
			return false;
		}
		DiscreteAlphabet o = (DiscreteAlphabet) other;
		// The other alphabet must be a prefix of this one under this alphabet's key. When this one
		// is case insensitive, {A, C} fits {a, c, G}, but {C, A} does not, since its codes would
		// differ.
		if (o.symbols.length > symbols.length) {
			return false;
		}
		for (int i = 0; i < o.symbols.length; i++) {
			if (!key(o.symbols[i]).equals(key(symbols[i]))) {
				return false;
			}
		}
		return true;
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendIntWithTags(buf, symbols.length, "numberOfSymbols");
		for (int i = 0; i < symbols.length; i++) {
			XMLParser.appendStringWithTags(buf, symbols[i], "symbol");
		}
		XMLParser.appendBooleanWithTags(buf, caseInsensitive, "caseInsensitive");
		XMLParser.addTags(buf, "DiscreteAlphabet");
		return buf;
	}

	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation, "DiscreteAlphabet");
		if (buf == null) {
			throw new NonParsableException("No discrete alphabet found.");
		}
		// Reads the count first, then that many symbol tags in order, which keeps each symbol's
		// code as toXML wrote it.
		String[] s = new String[XMLParser.extractIntForTag(buf, "numberOfSymbols")];
		for (int i = 0; i < s.length; i++) {
			s[i] = XMLParser.extractStringForTag(buf, "symbol");
		}
		try {
			init(s, XMLParser.extractBooleanForTag(buf, "caseInsensitive"));
		} catch (Exception e) {
			throw new NonParsableException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "{" + String.join(", ", symbols) + "}";
	}
}
