package de.beltavik.data;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.WrongAlphabetException;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.parameters.InstanceParameterSet;
import de.beltavik.parameters.SimpleParameter;

/**
 * The parameters of a simple {@link AlphabetContainer}: the symbols of a discrete alphabet separated by
 * white space, or no symbol for the unbounded continuous alphabet.
 */
public class AlphabetContainerParameterSet extends InstanceParameterSet {

	/**
	 * Creates a parameter set without a value.
	 */
	public AlphabetContainerParameterSet() {
		super( AlphabetContainer.class );
	}

	/**
	 * Restores a parameter set from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public AlphabetContainerParameterSet( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	protected void loadParameters() throws Exception {
		initParameterList();
		parameters.add( new SimpleParameter( DataType.STRING, "Symbols",
			"The symbols of a discrete alphabet separated by white space; empty for a continuous alphabet", false ) );
	}

	/**
	 * Returns the alphabet described by this parameter set.
	 * 
	 * @return the alphabet
	 * @throws WrongAlphabetException if the symbols do not form an alphabet
	 */
	Alphabet getAlphabet() throws WrongAlphabetException {
		String s = (String) getParameterAt( 0 ).getValue();
		if( s == null || s.trim().length() == 0 ) {
			return new ContinuousAlphabet();
		}
		try {
			return new DiscreteAlphabet( false, s.trim().split( "\\s+" ) );
		} catch( IllegalArgumentException e ) {
			throw new WrongAlphabetException( e.getMessage() );
		}
	}

	@Override
	public String getInstanceName() {
		return "Alphabet";
	}

	@Override
	public String getInstanceComment() {
		return "A discrete or continuous alphabet for all positions";
	}
}
