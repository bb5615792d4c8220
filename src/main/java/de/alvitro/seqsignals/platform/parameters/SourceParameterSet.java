package de.alvitro.seqsignals.platform.parameters;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * The parameter set of a model or classifier source: it knows the user whose stored objects may
 * be offered and whether the object must be trained.
 */
public abstract class SourceParameterSet extends ParameterSet {

	/**
	 * The id of the user.
	 */
	protected int uid;

	/**
	 * Whether the object delivered by the source must be trained.
	 */
	protected boolean isTrained;

	public SourceParameterSet(Class<?> instanceClass, int uid, boolean isTrained) {
		super(instanceClass);
		this.uid = uid;
		this.isTrained = isTrained;
	}

	public SourceParameterSet(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = super.toXML();
		XMLParser.appendIntWithTags(buf, uid, "uid");
		XMLParser.appendBooleanWithTags(buf, isTrained, "isTrained");
		XMLParser.addTags(buf, "sourceParameterSet");
		return buf;
	}

	@Override
	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation, "sourceParameterSet");
		if (buf == null) {
			throw new NonParsableException("No source parameter set found.");
		}
		super.fromXML(buf);
		uid = XMLParser.extractIntForTag(buf, "uid");
		isTrained = XMLParser.extractBooleanForTag(buf, "isTrained");
	}
}
