package de.beltavik.classifier;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.results.NumericalResultSet;
import de.beltavik.results.ResultSet;

/**
 * A trainable classifier for sequences of a fixed length over an alphabet. Its XML holds the alphabet, the length
 * and the further informations of the subclass, enclosed in the tag of the subclass.
 */
public abstract class AbstractClassifier implements Storable, Cloneable {

	private AlphabetContainer alphabets;

	private int length;

	public AbstractClassifier( AlphabetContainer alphabets, int length ) {
		this.alphabets = alphabets;
		this.length = length;
	}

	public AbstractClassifier( StringBuffer xml ) throws NonParsableException {
		fromXML( xml );
	}

	public AbstractClassifier clone() throws CloneNotSupportedException {
		return (AbstractClassifier) super.clone();
	}

	public final AlphabetContainer getAlphabetContainer() {
		return alphabets;
	}

	/**
	 * The length of the classified sequences, 0 for variable length.
	 */
	public final int getLength() {
		return length;
	}

	public abstract String getInstanceName();

	/**
	 * The outer tag of the XML representation.
	 */
	protected abstract String getXMLTag();

	/**
	 * The XML of the subclass specific parts.
	 */
	protected abstract StringBuffer getFurtherClassifierInfos();

	/**
	 * Reads what {@link #getFurtherClassifierInfos()} wrote.
	 */
	protected abstract void extractFurtherClassifierInfosFromXML( StringBuffer xml ) throws NonParsableException;

	public abstract byte classify( Sequence seq ) throws Exception;

	/**
	 * Classifies each sequence of the sample.
	 */
	public byte[] classify( Sample_2 s ) throws Exception {
		byte[] res = new byte[s.getNumberOfElements()];
		for( int i = 0; i < res.length; i++ ) {
			res[i] = classify( s.getElementAt( i ) );
		}
		return res;
	}

	public abstract boolean isTrained();

	public abstract int getNumberOfClasses();

	/**
	 * Trains on one sample per class, all sequences with weight 1.
	 */
	public void train( Sample_2... data ) throws Exception {
		train( data, null );
	}

	/**
	 * Trains on one sample per class; <code>weights</code> may be <code>null</code>.
	 */
	public abstract void train( Sample_2[] data, double[][] weights ) throws Exception;

	public abstract NumericalResultSet getNumericalCharacteristics() throws Exception;

	public ResultSet getCharacteristics() throws Exception {
		return getNumericalCharacteristics();
	}

	public final StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, alphabets, "alphabets" );
		XMLParser.appendObjectWithTags( xml, length, "length" );
		xml.append( getFurtherClassifierInfos() );
		XMLParser.addTags( xml, getXMLTag() );
		return xml;
	}

	protected final void fromXML( StringBuffer xml ) throws NonParsableException {
		StringBuffer content = XMLParser.extractForTag( xml, getXMLTag() );
		alphabets = XMLParser.extractObjectForTags( content, "alphabets", AlphabetContainer.class );
		length = XMLParser.extractObjectForTags( content, "length", int.class );
		extractFurtherClassifierInfosFromXML( content );
	}

	public String toString() {
		return getInstanceName();
	}
}
