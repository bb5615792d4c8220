/*
 * Wraps a nested ParameterSet as the value of a single parameter. setValue accepts only
 * ParameterSet instances, isSet and hasDefaultOrIsSet report on the held set, clone copies it, and
 * the XML hooks store and restore it under a "content" tag.
 */
package de.alvitro.seqsignals.platform.parameters;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * A parameter whose value is a {@link ParameterSet}.
 */
public class ParameterSetContainer extends Parameter {

	private ParameterSet content;

	public ParameterSetContainer(String name, String comment, ParameterSet content) {
		super(name, comment, true);
		this.content = content;
	}

	public ParameterSetContainer(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	@Override
	public Object getValue() {
		return content;
	}

	@Override
	public void setValue(Object value) throws SimpleParameter.IllegalValueException {
		if (!(value instanceof ParameterSet)) {
			throw new SimpleParameter.IllegalValueException("The value of " + name + " must be a parameter set.");
		}
		content = (ParameterSet) value;
	}

	@Override
	public boolean isSet() {
		return content != null;
	}

	@Override
	public boolean hasDefaultOrIsSet() {
		// Is false when no set is held; otherwise the answer is the nested set's own
		// hasDefaultOrIsSet.
		return content != null && content.hasDefaultOrIsSet();
	}

	@Override
	public ParameterSetContainer clone() throws CloneNotSupportedException {
		ParameterSetContainer clone = (ParameterSetContainer) super.clone();
		// Cloning the nested set keeps the copy's inner parameters apart from the original's;
		// super.clone alone would leave both sharing one set.
		clone.content = content == null ? null : content.clone();
		return clone;
	}

	@Override
	protected void appendFurtherInfos(StringBuffer buf) {
		XMLParser.appendStorableWithTags(buf, content, "content");
	}

	@Override
	protected void extractFurtherInfos(StringBuffer buf) throws NonParsableException {
		content = (ParameterSet) XMLParser.extractStorableForTag(buf, "content");
	}
}
