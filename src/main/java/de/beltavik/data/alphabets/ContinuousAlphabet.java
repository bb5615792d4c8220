package de.beltavik.data.alphabets;

import de.beltavik.DataType;
import de.beltavik.InstantiableFromParameterSet;
import de.beltavik.NonParsableException;
import de.beltavik.data.Alphabet;
import de.beltavik.io.XMLParser;
import de.beltavik.parameters.InstanceParameterSet;
import de.beltavik.parameters.SimpleParameter;

/**
 * A real-valued alphabet: the values of the closed interval [min, max].
 */
public class ContinuousAlphabet extends Alphabet implements InstantiableFromParameterSet {

	private static final String XML_TAG = "ContinuousAlphabet";

	private double min, max;

	/**
	 * Creates the unbounded alphabet (<code>-Double.MAX_VALUE</code> to <code>Double.MAX_VALUE</code>).
	 */
	public ContinuousAlphabet() {
		this( -Double.MAX_VALUE, Double.MAX_VALUE );
	}

	/**
	 * Creates the alphabet of the values from <code>min</code> to <code>max</code>.
	 * 
	 * @param min the smallest value
	 * @param max the largest value
	 */
	public ContinuousAlphabet( double min, double max ) {
		this.min = min;
		this.max = max;
	}

	/**
	 * Creates the alphabet with the bounds held by <code>params</code>.
	 * 
	 * @param params the parameter set
	 */
	public ContinuousAlphabet( ContinuousAlphabetParameterSet params ) {
		this( (Double) params.getParameterAt( 0 ).getValue(), (Double) params.getParameterAt( 1 ).getValue() );
	}

	/**
	 * Restores an alphabet from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public ContinuousAlphabet( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, XML_TAG );
		min = XMLParser.extractObjectForTags( xml, "min", double.class );
		max = XMLParser.extractObjectForTags( xml, "max", double.class );
	}

	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, min, "min" );
		XMLParser.appendObjectWithTags( xml, max, "max" );
		XMLParser.addTags( xml, XML_TAG );
		return xml;
	}

	@Override
	public double length() {
		return max - min;
	}

	/**
	 * Tells whether <code>val</code> is a value of this alphabet.
	 * 
	 * @param val the value
	 * @return <code>true</code> if min &lt;= val &lt;= max
	 */
	public boolean isEncodedSymbol( double val ) {
		return min <= val && val <= max;
	}

	@Override
	public boolean checkConsistency( Alphabet a ) {
		if( !(a instanceof ContinuousAlphabet) ) {
			return false;
		}
		ContinuousAlphabet c = (ContinuousAlphabet) a;
		return min <= c.min && c.max <= max;
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}

	/**
	 * The parameter set of a {@link ContinuousAlphabet}: its smallest and largest value.
	 */
	public static class ContinuousAlphabetParameterSet extends InstanceParameterSet {

		/**
		 * Creates an empty parameter set.
		 */
		public ContinuousAlphabetParameterSet() {
			super( ContinuousAlphabet.class );
		}

		/**
		 * Creates a parameter set with the given bounds.
		 * 
		 * @param min the smallest value
		 * @param max the largest value
		 * @throws Exception if the values are not valid
		 */
		public ContinuousAlphabetParameterSet( double min, double max ) throws Exception {
			this();
			loadParameters();
			parameters.get( 0 ).setValue( min );
			parameters.get( 1 ).setValue( max );
		}

		/**
		 * Restores a parameter set from its XML representation.
		 * 
		 * @param xml the XML representation
		 * @throws NonParsableException if <code>xml</code> can not be parsed
		 */
		public ContinuousAlphabetParameterSet( StringBuffer xml ) throws NonParsableException {
			super( xml );
		}

		@Override
		protected void loadParameters() throws Exception {
			initParameterList();
			parameters.add( new SimpleParameter( DataType.DOUBLE, "Minimum", "The smallest value of the alphabet", true ) );
			parameters.add( new SimpleParameter( DataType.DOUBLE, "Maximum", "The largest value of the alphabet", true ) );
		}

		@Override
		public String getInstanceName() {
			return "Continuous alphabet";
		}

		@Override
		public String getInstanceComment() {
			return "An alphabet of the real values in a closed interval";
		}
	}
}
