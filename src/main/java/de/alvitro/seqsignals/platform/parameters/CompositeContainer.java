package de.alvitro.seqsignals.platform.parameters;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * A parameter holding an array of {@link Storable} objects, e.g. the parameter sets of the parts
 * of a composite model.
 */
public class CompositeContainer extends Parameter {

	private Storable[] value;

	public CompositeContainer(String name, String comment, boolean required) {
		super(name, comment, required);
	}

	public CompositeContainer(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	/**
	 * @return the array held; it has the component type of the array that was set
	 */
	public Object[] getParamAsObjectArray() {
		return value;
	}

	/**
	 * @param value
	 *            an array of <code>Storable</code>s
	 */
	public void setParamAsObject(Object value) {
		this.value = (Storable[]) value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) throws SimpleParameter.IllegalValueException {
		if (value != null && !(value instanceof Storable[])) {
			throw new SimpleParameter.IllegalValueException("The value of " + name + " must be an array of storables.");
		}
		this.value = (Storable[]) value;
	}

	@Override
	public boolean isSet() {
		return value != null;
	}

	@Override
	protected void appendFurtherInfos(StringBuffer buf) {
		XMLParser.appendStringWithTags(buf, value == null ? null : value.getClass().getComponentType().getName(), "componentType");
		XMLParser.appendStorableArrayWithTags(buf, value, "value");
	}

	@Override
	protected void extractFurtherInfos(StringBuffer buf) throws NonParsableException {
		String type = XMLParser.extractStringForTag(buf, "componentType");
		Storable[] s = XMLParser.extractStorableArrayForTag(buf, "value");
		if (s != null) {
			try {
				value = (Storable[]) java.lang.reflect.Array.newInstance(Class.forName(type), s.length);
			} catch (ClassNotFoundException e) {
				throw new NonParsableException("Unknown class " + type + ".");
			}
			System.arraycopy(s, 0, value, 0, s.length);
		}
	}
}
