package de.beltavik.parameters;

import de.beltavik.InstantiableFromParameterSet;
import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;

/**
 * A parameter set that knows the class it instantiates: that class has a public constructor taking this
 * parameter-set class.
 */
public abstract class InstanceParameterSet extends ParameterSet {

	private static final String XML_TAG = "instanceParameterSet";

	private Class<? extends InstantiableFromParameterSet> instanceClass;

	/**
	 * Creates a parameter set for instances of <code>instanceClass</code>.
	 * 
	 * @param instanceClass the class that is built from this parameter set
	 */
	public InstanceParameterSet( Class<? extends InstantiableFromParameterSet> instanceClass ) {
		super();
		this.instanceClass = instanceClass;
	}

	/**
	 * Restores a parameter set from its XML representation.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public InstanceParameterSet( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	/**
	 * Returns the class that is built from this parameter set.
	 * 
	 * @return the instance class
	 */
	public Class<? extends InstantiableFromParameterSet> getInstanceClass() {
		return instanceClass;
	}

	/**
	 * Returns the name of the instances.
	 * 
	 * @return the name
	 */
	public abstract String getInstanceName();

	/**
	 * Returns a comment on the instances.
	 * 
	 * @return the comment
	 */
	public abstract String getInstanceComment();

	@Override
	public InstanceParameterSet clone() throws CloneNotSupportedException {
		return (InstanceParameterSet) super.clone();
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = super.toXML();
		XMLParser.appendObjectWithTags( buf, instanceClass == null ? null : instanceClass.getName(), "instanceClass" );
		XMLParser.addTags( buf, XML_TAG );
		return buf;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, XML_TAG );
		super.fromXML( xml );
		String name = XMLParser.extractObjectForTags( xml, "instanceClass", String.class );
		try {
			instanceClass = name.equals( "null" ) ? null : (Class<? extends InstantiableFromParameterSet>) Class.forName( name );
		} catch( ClassNotFoundException e ) {
			throw new NonParsableException( "The instance class " + name + " is unknown." );
		}
	}
}
