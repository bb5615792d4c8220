package de.alvitro.seqsignals.platform.parameters;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * A parameter set that is used to create an instance (a model or a part of a model) for a given
 * alphabet. Besides the parameters of {@link ParameterSet} it holds the alphabet, whether its
 * parameters may be given as ranges, and the message of the last failed check.
 */
public abstract class InstanceParameterSet extends ParameterSet {

	private static final String XMLTAG = "instanceParameterSet";

	/** the alphabet of the instance, <code>null</code> as long as it is unknown */
	protected AlphabetContainer alphabet;

	/** <code>true</code> if the parameters of this set may be given as ranges of values */
	protected boolean ranged;

	/** the reason why the last check of this set failed, <code>null</code> if it passed */
	protected String errorMessage;

	public InstanceParameterSet(Class<?> instanceClass) {
		super(instanceClass);
	}

	public InstanceParameterSet(Class<?> instanceClass, AlphabetContainer alphabet) {
		super(instanceClass);
		this.alphabet = alphabet;
	}

	public InstanceParameterSet(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	/**
	 * Reloads the parameter objects of a ranged set, so that every parameter is a fresh instance
	 * that can take a range of values, and clears the ranged flag. The local values of the
	 * subclasses are written into the new objects by their {@link #loadParameters()}.
	 */
	protected void replaceParametersWithRangedInstance() throws Exception {
		if (ranged) {
			parameters = null;
			loadParameters();
			ranged = false;
		}
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = super.toXML();
		XMLParser.appendStorableWithTags(buf, alphabet, "alphabet");
		XMLParser.appendBooleanWithTags(buf, ranged, "ranged");
		XMLParser.addTags(buf, XMLTAG);
		return buf;
	}

	@Override
	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation, XMLTAG);
		if (buf == null) {
			throw new NonParsableException("No " + XMLTAG + " found.");
		}
		super.fromXML(buf);
		alphabet = (AlphabetContainer) XMLParser.extractStorableForTag(buf, "alphabet");
		ranged = XMLParser.extractBooleanForTag(buf, "ranged");
	}
}
