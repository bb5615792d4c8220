/*
 * Lets the user choose one of a fixed list of names, storing the choice as a Byte index into that
 * list, with null meaning unset. getValue and setValue translate between name and index. The XML
 * holds the number of names, each name in order, and the index, written as -1 when unset.
 */
package de.alvitro.seqsignals.platform.parameters;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * A parameter that selects one of a list of named constants; the selection is held as the
 * <code>byte</code> index of the constant.
 */
public class EnumParameter extends Parameter {

	private String[] names;

	private Byte value;

	/**
	 * Copying the array keeps later changes to the caller's array from altering the choices.
	 */
	public EnumParameter(String[] names, String name, String comment, boolean required) {
		super(name, comment, required);
		this.names = names.clone();
	}

	public EnumParameter(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	/**
	 * Call only when isSet() is true: unboxing a null index throws a NullPointerException.
	 */
	public byte getParamAsByte() {
		return value;
	}

	public void setParamAsByte(byte value) {
		this.value = value;
	}

	/**
	 * @return the name of the selected constant
	 */
	@Override
	public Object getValue() {
		// The stored byte is used directly as the array position, for example 2 returns the third
		// name.
		return value == null ? null : names[value];
	}

	/**
	 * Selects the constant with the given name.
	 */
	@Override
	public void setValue(Object value) throws SimpleParameter.IllegalValueException {
		// The first name equal to the given value wins, and the comparison uses equals on the
		// name, so a null value matches nothing and ends in the exception below.
		for (byte i = 0; i < names.length; i++) {
			if (names[i].equals(value)) {
				this.value = i;
				return;
			}
		}
		throw new SimpleParameter.IllegalValueException(name + " has no constant " + value + ".");
	}

	@Override
	public boolean isSet() {
		return value != null;
	}

	@Override
	protected void appendFurtherInfos(StringBuffer buf) {
		XMLParser.appendIntWithTags(buf, names.length, "numberOfNames");
		for (String n : names) {
			XMLParser.appendStringWithTags(buf, n, "constant");
		}
		XMLParser.appendIntWithTags(buf, value == null ? -1 : value, "value");
	}

	@Override
	protected void extractFurtherInfos(StringBuffer buf) throws NonParsableException {
		names = new String[XMLParser.extractIntForTag(buf, "numberOfNames")];
		for (int i = 0; i < names.length; i++) {
			names[i] = XMLParser.extractStringForTag(buf, "constant");
		}
		int v = XMLParser.extractIntForTag(buf, "value");
		// Any negative index restores the unset state, matching the -1 written for null.
		value = v < 0 ? null : Byte.valueOf((byte) v);
	}
}
