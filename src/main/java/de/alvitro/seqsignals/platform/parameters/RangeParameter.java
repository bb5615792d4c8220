package de.alvitro.seqsignals.platform.parameters;

import java.util.ArrayList;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * A numerical parameter that holds a single value, a list of values or a range of values. The
 * values are checked by a {@link SimpleParameter} of the same datatype.
 */
public class RangeParameter extends Parameter {

	/**
	 * The modes of {@link #setShallBeRanged(int)}.
	 */
	public static final int SINGLE = 0, LIST = 1, RANGE = 2;

	/**
	 * The scale codes of a range.
	 */
	public static final int LOGARITHMIC = 1, LINEAR = 2, EXPONENTIAL = 3;

	private SimpleParameter template;

	private int mode;

	private int scale;

	private ArrayList<Object> values;

	private String errorMessage;

	/**
	 * @param template
	 *            a numerical parameter whose name, comment, datatype and validator are used
	 */
	public RangeParameter(SimpleParameter template) {
		super(template.getName(), template.getComment(), template.isRequired());
		this.template = template;
		values = new ArrayList<Object>();
	}

	public RangeParameter(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	/**
	 * @param mode
	 *            0 for a single value, 1 for a list, 2 for a range
	 */
	public void setShallBeRanged(int mode) {
		this.mode = mode;
	}

	private Object check(String value) throws SimpleParameter.IllegalValueException {
		try {
			template.setValue(value);
			return template.getValue();
		} catch (SimpleParameter.IllegalValueException e) {
			errorMessage = e.getMessage();
			throw e;
		}
	}

	@Override
	public void setValue(Object value) throws SimpleParameter.IllegalValueException {
		Object v = check(String.valueOf(value));
		values.clear();
		values.add(v);
	}

	/**
	 * Sets a list of values separated by spaces or commas.
	 */
	public void setValues(String list) throws SimpleParameter.IllegalValueException {
		ArrayList<Object> l = new ArrayList<Object>();
		for (String s : list.trim().split("[\\s,]+")) {
			l.add(check(s));
		}
		values = l;
	}

	/**
	 * Sets <code>steps</code> + 1 values from <code>first</code> to <code>last</code>, evenly spaced on
	 * the given scale.
	 * 
	 * @param scale
	 *            1 logarithmic, 2 linear, 3 exponential
	 */
	public void setValues(String first, int steps, String last, int scale) throws SimpleParameter.IllegalValueException {
		double a = ((Number) check(first)).doubleValue(), b = ((Number) check(last)).doubleValue();
		if (steps < 1 || scale < LOGARITHMIC || scale > EXPONENTIAL || (scale == LOGARITHMIC && (a <= 0 || b <= 0))) {
			errorMessage = "A range needs at least one step, a known scale and, on a logarithmic scale, positive bounds.";
			throw new SimpleParameter.IllegalValueException(errorMessage);
		}
		ArrayList<Object> l = new ArrayList<Object>();
		for (int i = 0; i <= steps; i++) {
			double t = i / (double) steps, v;
			if (i == 0 || i == steps) {
				v = i == 0 ? a : b;
			} else if (scale == LINEAR) {
				v = a + t * (b - a);
			} else if (scale == LOGARITHMIC) {
				v = Math.exp(Math.log(a) + t * (Math.log(b) - Math.log(a)));
			} else {
				double m = Math.max(a, b);
				v = m + Math.log((1 - t) * Math.exp(a - m) + t * Math.exp(b - m));
			}
			int type = template.getDatatype();
			l.add(check(type == SimpleParameter.DOUBLE || type == SimpleParameter.FLOAT ? String.valueOf(v) : String.valueOf(Math.round(v))));
		}
		this.scale = scale;
		values = l;
	}

	public int getScaleCode() {
		return scale;
	}

	/**
	 * @return the values, separated by spaces
	 */
	public String getList() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < values.size(); i++) {
			buf.append(i == 0 ? "" : " ").append(values.get(i));
		}
		return buf.toString();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the single value in mode 0, otherwise the array of all values
	 */
	@Override
	public Object getValue() {
		if (values.isEmpty()) {
			return null;
		}
		return mode == SINGLE ? values.get(0) : values.toArray();
	}

	@Override
	public boolean isSet() {
		return !values.isEmpty();
	}

	@Override
	@SuppressWarnings("unchecked")
	public RangeParameter clone() throws CloneNotSupportedException {
		RangeParameter clone = (RangeParameter) super.clone();
		clone.template = (SimpleParameter) template.clone();
		clone.values = (ArrayList<Object>) values.clone();
		return clone;
	}

	@Override
	protected void appendFurtherInfos(StringBuffer buf) {
		XMLParser.appendStorableWithTags(buf, template, "template");
		XMLParser.appendIntWithTags(buf, mode, "mode");
		XMLParser.appendIntWithTags(buf, scale, "scale");
		XMLParser.appendStringWithTags(buf, getList(), "values");
	}

	@Override
	protected void extractFurtherInfos(StringBuffer buf) throws NonParsableException {
		template = (SimpleParameter) XMLParser.extractStorableForTag(buf, "template");
		mode = XMLParser.extractIntForTag(buf, "mode");
		scale = XMLParser.extractIntForTag(buf, "scale");
		values = new ArrayList<Object>();
		String list = XMLParser.extractStringForTag(buf, "values");
		try {
			if (list != null && list.trim().length() > 0) {
				setValues(list);
			}
		} catch (SimpleParameter.IllegalValueException e) {
			throw new NonParsableException(e.getMessage());
		}
	}
}
