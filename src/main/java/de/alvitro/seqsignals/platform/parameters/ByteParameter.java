/*
 * Holds one byte as a boxed Byte, so that null means unset. Numbers inside the byte range and
 * decimal text are accepted as values, and the value is written to XML under "value" after the
 * common fields of Parameter.
 */
package de.alvitro.seqsignals.platform.parameters;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * A parameter holding a <code>byte</code>.
 */
public class ByteParameter extends Parameter {

	private Byte value;

	public ByteParameter(String name, String comment, boolean required) {
		super(name, comment, required);
	}

	public ByteParameter(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	/**
	 * Call only when isSet() is true: unboxing a null value throws a NullPointerException.
	 */
	public byte getParamAsByte() {
		return value;
	}

	public void setParamAsByte(byte value) {
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) throws SimpleParameter.IllegalValueException {
		// The range is checked on doubleValue() before narrowing, so 200 is rejected because it
		// exceeds 127, while 3.7 passes and byteValue() turns it into 3.
		if (value instanceof Number && (((Number) value).doubleValue() < Byte.MIN_VALUE || ((Number) value).doubleValue() > Byte.MAX_VALUE)) {
			throw new SimpleParameter.IllegalValueException(value + " is no byte.");
		}
		try {
			// Values that are not numbers go through String.valueOf and trim, so " 12 " becomes
			// 12. A null value becomes the text "null", fails to parse and ends in an
			// IllegalValueException.
			this.value = value instanceof Number ? Byte.valueOf(((Number) value).byteValue()) : Byte.valueOf(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			throw new SimpleParameter.IllegalValueException(value + " is no byte.");
		}
	}

	@Override
	public boolean isSet() {
		return value != null;
	}

	@Override
	protected void appendFurtherInfos(StringBuffer buf) {
		XMLParser.appendStringWithTags(buf, value == null ? null : value.toString(), "value");
	}

	@Override
	protected void extractFurtherInfos(StringBuffer buf) throws NonParsableException {
		String v = XMLParser.extractStringForTag(buf, "value");
		// A missing value tag restores the unset state.
		value = v == null ? null : Byte.valueOf(v);
	}
}
