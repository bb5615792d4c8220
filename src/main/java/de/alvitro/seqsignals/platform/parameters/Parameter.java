package de.alvitro.seqsignals.platform.parameters;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * The common supertype of all parameters of a {@link ParameterSet}: a named, commented value that
 * may be required.
 */
public abstract class Parameter implements Storable, Cloneable {

	protected String name;

	protected String comment;

	protected boolean required;

	protected Parameter(String name, String comment, boolean required) {
		this.name = name;
		this.comment = comment;
		this.required = required;
	}

	/**
	 * Restores a parameter from its XML representation.
	 */
	protected Parameter(StringBuffer representation) throws NonParsableException {
		fromXML(representation);
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * @return the current value, or <code>null</code> if none is set
	 */
	public abstract Object getValue();

	/**
	 * Sets the value of this parameter.
	 */
	public abstract void setValue(Object value) throws SimpleParameter.IllegalValueException;

	/**
	 * @return whether a value is set
	 */
	public abstract boolean isSet();

	/**
	 * @return whether this parameter is set or need not be set
	 */
	public boolean hasDefaultOrIsSet() {
		return isSet() || !required;
	}

	@Override
	public Parameter clone() throws CloneNotSupportedException {
		return (Parameter) super.clone();
	}

	/**
	 * Appends the XML of the members of a subclass.
	 */
	protected abstract void appendFurtherInfos(StringBuffer buf);

	/**
	 * Reads the members of a subclass from the XML written by {@link #appendFurtherInfos(StringBuffer)}.
	 */
	protected abstract void extractFurtherInfos(StringBuffer buf) throws NonParsableException;

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendStringWithTags(buf, name, "name");
		XMLParser.appendStringWithTags(buf, comment, "comment");
		XMLParser.appendBooleanWithTags(buf, required, "required");
		appendFurtherInfos(buf);
		XMLParser.addTags(buf, "parameter");
		return buf;
	}

	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation, "parameter");
		if (buf == null) {
			throw new NonParsableException("No parameter found.");
		}
		name = XMLParser.extractStringForTag(buf, "name");
		comment = XMLParser.extractStringForTag(buf, "comment");
		required = XMLParser.extractBooleanForTag(buf, "required");
		extractFurtherInfos(buf);
	}

	@Override
	public String toString() {
		return name + " = " + getValue();
	}
}
