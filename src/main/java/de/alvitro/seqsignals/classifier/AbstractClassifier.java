package de.alvitro.seqsignals.classifier;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * The base of all classifiers: it holds the alphabet and the length of the sequences, is trained
 * from one sample per class and is stored as XML, the common part followed by the infos of the
 * subclass.
 */
public abstract class AbstractClassifier implements Storable, Cloneable {

	/** the alphabets of the sequences */
	protected AlphabetContainer alphabets;

	/** the length of the sequences, 0 for any length */
	protected int length;

	public AbstractClassifier(AlphabetContainer alphabets) {
		this(alphabets, alphabets == null ? 0 : alphabets.getPossibleLength());
	}

	public AbstractClassifier(AlphabetContainer alphabets, int length) {
		this.alphabets = alphabets;
		this.length = length;
	}

	public AbstractClassifier(StringBuffer xml) throws NonParsableException {
		fromXML(xml);
	}

	public int getLength() {
		return length;
	}

	/**
	 * Trains the classifier with one sample per class, all sequences with weight 1.
	 */
	public void train(Sample_2... s) throws Exception {
		train(s, null);
	}

	/**
	 * Trains the classifier with one sample per class.
	 * @param s the samples
	 * @param weights the weights of the sequences per class, null for weight 1
	 */
	public abstract void train(Sample_2[] s, double[][] weights) throws Exception;

	/**
	 * @return the index of the class of the sequence
	 */
	public abstract int classify(Sequence seq) throws Exception;

	public abstract int getNumberOfClasses();

	public abstract String getInstanceName();

	public abstract boolean isTrained();

	/** @return the tag of the XML representation */
	protected abstract String getXMLTag();

	/** @return the XML of the parts of the subclass */
	protected abstract StringBuffer getFurtherClassifierInfos();

	/** restores the parts of the subclass */
	protected abstract void extractFurtherClassifierInfosFromXML(StringBuffer xml) throws NonParsableException;

	public final StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendStorableWithTags(buf, alphabets, "alphabets");
		XMLParser.appendIntWithTags(buf, length, "length");
		buf.append(getFurtherClassifierInfos());
		XMLParser.addTags(buf, getXMLTag());
		return buf;
	}

	public final void fromXML(StringBuffer xml) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(xml, getXMLTag());
		if (buf == null) {
			throw new NonParsableException("No " + getXMLTag() + " found.");
		}
		alphabets = (AlphabetContainer) XMLParser.extractStorableForTag(buf, "alphabets");
		length = XMLParser.extractIntForTag(buf, "length");
		extractFurtherClassifierInfosFromXML(buf);
	}

	@Override
	public AbstractClassifier clone() throws CloneNotSupportedException {
		return (AbstractClassifier) super.clone();
	}
}
