package de.beltavik.parameters;

import java.util.ArrayList;
import java.util.Arrays;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.io.XMLParser;

/**
 * An ordered list of {@link Parameter}s. The list is filled by {@link #loadParameters()}, which is called
 * lazily by the accessors when the list does not exist yet, so a subclass may set its own fields after
 * <code>super()</code> and use them in <code>loadParameters()</code>.
 */
public abstract class ParameterSet implements Storable, Cloneable {

	private static final String XML_TAG = "parameterSet";

	/**
	 * A list of parameters.
	 */
	public static class ParameterList extends ArrayList<Parameter> {

		private static final long serialVersionUID = 1L;

		/**
		 * Creates an empty list.
		 */
		public ParameterList() {
			super();
		}
	}

	/**
	 * The parameters of this set; <code>null</code> until they are loaded.
	 */
	protected ParameterList parameters;

	/**
	 * Creates a parameter set whose parameters are loaded on first use.
	 */
	public ParameterSet() {
	}

	/**
	 * Restores a parameter set with its values from the XML representation through
	 * {@link #fromXML(StringBuffer)}.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public ParameterSet( StringBuffer xml ) throws NonParsableException {
		fromXML( xml );
	}

	/**
	 * Creates a new empty parameter list in {@link #parameters}.
	 */
	protected void initParameterList() {
		parameters = new ParameterList();
	}

	/**
	 * Fills {@link #parameters}. This implementation creates an empty list; subclasses add their parameters.
	 * 
	 * @throws Exception if the parameters can not be created
	 */
	protected void loadParameters() throws Exception {
		initParameterList();
	}

	private void ensureLoaded() {
		if( parameters == null ) {
			try {
				loadParameters();
			} catch( RuntimeException e ) {
				throw e;
			} catch( Exception e ) {
				throw new IllegalStateException( "The parameters could not be loaded: " + e.getMessage(), e );
			}
		}
	}

	/**
	 * Returns the parameter at <code>index</code>, loading the parameters if necessary.
	 * 
	 * @param index the index
	 * @return the parameter
	 */
	public Parameter getParameterAt( int index ) {
		ensureLoaded();
		return parameters.get( index );
	}

	/**
	 * Returns the number of parameters, loading the parameters if necessary.
	 * 
	 * @return the number of parameters
	 */
	public int getNumberOfParameters() {
		ensureLoaded();
		return parameters.size();
	}

	public StringBuffer toXML() {
		ensureLoaded();
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags( buf, parameters.toArray( new Parameter[parameters.size()] ), "parameters" );
		XMLParser.addTags( buf, XML_TAG );
		return buf;
	}

	/**
	 * Reads the parameters with their values from the form written by {@link #toXML()}.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, XML_TAG );
		initParameterList();
		parameters.addAll( Arrays.asList( XMLParser.extractObjectForTags( xml, "parameters", Parameter[].class ) ) );
	}

	/**
	 * Returns a deep copy: the copy has a new list of cloned parameters.
	 */
	@Override
	public ParameterSet clone() throws CloneNotSupportedException {
		ensureLoaded();
		ParameterSet c = (ParameterSet) super.clone();
		c.initParameterList();
		for( Parameter p : parameters ) {
			c.parameters.add( p.clone() );
		}
		return c;
	}

	@Override
	public String toString() {
		ensureLoaded();
		StringBuffer sb = new StringBuffer();
		for( Parameter p : parameters ) {
			sb.append( p ).append( '\n' );
		}
		return sb.toString();
	}
}
