/*
 * Holds one typed value chosen by a datatype code from BOOLEAN (0) to STRING (8), optionally
 * limited to a numeric interval by a NumberValidator. setValue sends every non-null input through
 * convert, which parses strings or narrows numbers into the datatype's wrapper class, and then
 * applies the validator. The XML hooks write the datatype, the value's string form and the
 * validator bounds. Reading them back rebuilds the value with convert alone, without the validator
 * check.
 */
package de.alvitro.seqsignals.platform.parameters;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.parameters.validation.NumberValidator;

/**
 * A parameter holding one value of a primitive type or a string. The type is given by one of the
 * datatype codes <code>BOOLEAN</code> ... <code>STRING</code>.
 */
public class SimpleParameter extends Parameter {

	public static final int BOOLEAN = 0, CHAR = 1, BYTE = 2, SHORT = 3, INT = 4, LONG = 5, FLOAT = 6, DOUBLE = 7, STRING = 8;

	/**
	 * Thrown if a value does not fit the datatype or the validator of a parameter.
	 */
	public static class IllegalValueException extends Exception {

		private static final long serialVersionUID = 1L;

		public IllegalValueException(String message) {
			super(message);
		}
	}

	/**
	 * Thrown if a datatype code is unknown.
	 */
	public static class DatatypeNotValidException extends ParameterException {

		private static final long serialVersionUID = 1L;

		public DatatypeNotValidException(String message) {
			super(message);
		}
	}

	private int datatype;

	private Object value;

	private NumberValidator validator;

	public SimpleParameter(int datatype, String name, String comment, boolean required) throws DatatypeNotValidException {
		this(datatype, name, comment, required, null);
	}

	public SimpleParameter(int datatype, String name, String comment, boolean required, NumberValidator validator) throws DatatypeNotValidException {
		super(name, comment, required);
		// The codes are contiguous, so one range check rejects any unknown code, such as 9 or -1.
		if (datatype < BOOLEAN || datatype > STRING) {
			throw new DatatypeNotValidException("Unknown datatype " + datatype + ".");
		}
		// The validator compares doubleValue, so it only fits numeric datatypes; BOOLEAN, CHAR and
		// STRING with a validator are refused here.
		if (validator != null && (datatype == BOOLEAN || datatype == CHAR || datatype == STRING)) {
			throw new DatatypeNotValidException("A number validator needs a numerical datatype.");
		}
		this.datatype = datatype;
		this.validator = validator;
	}

	public SimpleParameter(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	public int getDatatype() {
		return datatype;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public boolean isSet() {
		return value != null;
	}

	/**
	 * Sets the value. A <code>String</code> is parsed according to the datatype, a number is
	 * converted to it.
	 */
	@Override
	public void setValue(Object value) throws IllegalValueException {
		// Null clears the value without conversion or validation, after which isSet returns false.
		if (value == null) {
			this.value = null;
			return;
		}
		Object v = convert(value);
		// The check runs on the converted value, so for INT the string " 12 " is first turned into
		// Integer 12 and then compared with the bounds.
		if (validator != null && !validator.isValid(v)) {
			throw new IllegalValueException("The value " + value + " of " + name + " is not in " + validator + ".");
		}
		this.value = v;
	}

	private Object convert(Object value) throws IllegalValueException {
		try {
			if (value instanceof String) {
				// Trimming is used by every datatype except CHAR and STRING, which read the
				// untrimmed input; so " x" is no CHAR and " a " stays a three-character STRING.
				String s = ((String) value).trim();
				switch (datatype) {
				case BOOLEAN:
					if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
						// Boolean.valueOf ignores case, matching the check above; other text such
						// as "yes" falls through to the exception.
						return Boolean.valueOf(s);
					}
					break;
				case CHAR:
					if (((String) value).length() == 1) {
						return Character.valueOf(((String) value).charAt(0));
					}
					break;
				case BYTE:
					return Byte.valueOf(s);
				case SHORT:
					return Short.valueOf(s);
				case INT:
					return Integer.valueOf(s);
				case LONG:
					return Long.valueOf(s);
				case FLOAT:
					return Float.valueOf(s);
				case DOUBLE:
					return Double.valueOf(s);
				case STRING:
					return value;
				}
			} else if (value instanceof Number) {
				Number n = (Number) value;
				switch (datatype) {
				case BYTE:
					// The narrowed value must equal the original double, so integral types refuse
					// fractions and overflow: 3.0 becomes Byte 3, while 3.5 and 300 (byte value
					// 44) are rejected.
					if (n.byteValue() == n.doubleValue()) return Byte.valueOf(n.byteValue());
					break;
				case SHORT:
					if (n.shortValue() == n.doubleValue()) return Short.valueOf(n.shortValue());
					break;
				case INT:
					if (n.intValue() == n.doubleValue()) return Integer.valueOf(n.intValue());
					break;
				case LONG:
					if (n.longValue() == n.doubleValue()) return Long.valueOf(n.longValue());
					break;
				case FLOAT:
					return Float.valueOf(n.floatValue());
				case DOUBLE:
					return Double.valueOf(n.doubleValue());
				case STRING:
					return n.toString();
				}
			} else if (value instanceof Boolean && datatype == BOOLEAN) {
				return value;
			} else if (value instanceof Character && datatype == CHAR) {
				return value;
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		// A NumberFormatException from the wrapper valueOf methods and every unmatched type
		// combination both end here with the same message.
		throw new IllegalValueException("The value " + value + " does not fit the datatype of " + name + ".");
	}

	@Override
	protected void appendFurtherInfos(StringBuffer buf) {
		XMLParser.appendIntWithTags(buf, datatype, "datatype");
		XMLParser.appendStringWithTags(buf, value == null ? null : value.toString(), "value");
		XMLParser.appendBooleanWithTags(buf, validator != null, "hasValidator");
		if (validator != null) {
			XMLParser.appendDoubleWithTags(buf, validator.getMin(), "min");
			XMLParser.appendDoubleWithTags(buf, validator.getMax(), "max");
		}
	}

	@Override
	protected void extractFurtherInfos(StringBuffer buf) throws NonParsableException {
		datatype = XMLParser.extractIntForTag(buf, "datatype");
		String v = XMLParser.extractStringForTag(buf, "value");
		// The bounds are read only when hasValidator is true, mirroring appendFurtherInfos, which
		// writes min and max only when a validator exists.
		validator = XMLParser.extractBooleanForTag(buf, "hasValidator")
				? new NumberValidator(XMLParser.extractDoubleForTag(buf, "min"), XMLParser.extractDoubleForTag(buf, "max"))
				: null;
		try {
			// A stored text that no longer parses for the datatype surfaces as
			// NonParsableException instead of IllegalValueException.
			value = v == null ? null : convert(v);
		} catch (IllegalValueException e) {
			throw new NonParsableException(e.getMessage());
		}
	}
}
