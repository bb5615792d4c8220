package de.beltavik;

/**
 * An object that writes itself as tag-structured XML. Each implementing class also offers a public
 * constructor taking a {@link StringBuffer} that reads the form written by {@link #toXML()} back.
 */
public interface Storable {

	/**
	 * Returns the XML representation of this object.
	 * 
	 * @return the XML representation
	 */
	public StringBuffer toXML();
}
