package de.alvitro.seqsignals;

/**
 * Objects that can be written to and restored from an XML representation. Implementing classes
 * provide a constructor taking a <code>StringBuffer</code>, through which
 * {@link de.alvitro.seqsignals.io.XMLParser} recreates them by class name.
 */
public interface Storable {

	/**
	 * @return the XML representation of this object
	 */
	public StringBuffer toXML();

	/**
	 * Restores this object from its XML representation.
	 */
	public void fromXML(StringBuffer representation) throws NonParsableException;
}
