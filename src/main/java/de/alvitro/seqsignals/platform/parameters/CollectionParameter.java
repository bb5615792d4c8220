/*
 * Offers a fixed list of options, kept as three parallel arrays of equal length (keys, values and
 * comments), and records the chosen option as an index into them. setValue chooses by key, and
 * getValue returns the value at the chosen index. Options are either plain values of a
 * SimpleParameter datatype or parameter sets, and getParametersInCollection wraps each option as
 * its own parameter. The XML holds the datatype, the selection, the option count and one "option"
 * element per option. Plain values are read back through a SimpleParameter of the stored datatype,
 * so they regain a typed value instead of staying text.
 */
package de.alvitro.seqsignals.platform.parameters;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * A parameter that selects one of several named options. The options are simple values of one
 * datatype of {@link SimpleParameter} or, with datatype {@link #PARAMETERSET}, parameter sets.
 * 
 * @param <T>
 *            the type of the option values
 */
public class CollectionParameter<T> extends Parameter {

	/**
	 * The datatype code of options that are parameter sets.
	 */
	public static final int PARAMETERSET = 10;

	/**
	 * Thrown if keys, values and comments of a collection do not fit together.
	 */
	public static class InconsistentCollectionException extends Exception {

		private static final long serialVersionUID = 1L;

		public InconsistentCollectionException(String message) {
			super(message);
		}
	}

	/**
	 * Either a SimpleParameter code from BOOLEAN to STRING, or PARAMETERSET.
	 */
	private int datatype;

	private String[] keys;

	private Object[] values;

	private String[] comments;

	/**
	 * Index into keys, values and comments; it starts at 0, so the first option is the default
	 * until a key is chosen.
	 */
	private int selected;

	/**
	 * Becomes true only when setValue finds a key, which tells an explicit choice apart from the
	 * default index 0.
	 */
	private boolean userSelected;

	/**
	 * Creates a collection of parameter sets, each named by its instance name.
	 */
	public CollectionParameter(ParameterSet[] options, String name, String comment, boolean required) {
		super(name, comment, required);
		datatype = PARAMETERSET;
		// The array copy is shallow: the option sets themselves are still the caller's objects.
		values = options.clone();
		keys = new String[options.length];
		comments = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			keys[i] = options[i].getInstanceName();
			comments[i] = options[i].getInstanceComment();
		}
	}

	public CollectionParameter(int datatype, String[] keys, T[] values, String[] comments, String name, String comment, boolean required)
			throws InconsistentCollectionException, SimpleParameter.DatatypeNotValidException {
		super(name, comment, required);
		if (datatype != PARAMETERSET && (datatype < SimpleParameter.BOOLEAN || datatype > SimpleParameter.STRING)) {
			throw new SimpleParameter.DatatypeNotValidException("Unknown datatype " + datatype + ".");
		}
		// Comments may be null; every option then gets a null comment.
		if (keys == null || values == null || keys.length != values.length || (comments != null && comments.length != keys.length)) {
			throw new InconsistentCollectionException("Keys, values and comments of " + name + " differ in number.");
		}
		this.datatype = datatype;
		this.keys = keys.clone();
		this.values = values.clone();
		this.comments = comments == null ? new String[keys.length] : comments.clone();
	}

	public CollectionParameter(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	/**
	 * @return a parameter set with one parameter per option, named by the option's key and holding its value
	 */
	public ParameterSet getParametersInCollection() {
		Parameter[] pars = new Parameter[keys.length];
		try {
			for (int i = 0; i < keys.length; i++) {
				if (values[i] instanceof ParameterSet) {
					pars[i] = new ParameterSetContainer(keys[i], comments[i], (ParameterSet) values[i]);
				} else {
					// A plain value in a PARAMETERSET collection is wrapped as a STRING parameter.
					// Any failure while building is rethrown unchecked.
					SimpleParameter p = new SimpleParameter(datatype == PARAMETERSET ? SimpleParameter.STRING : datatype, keys[i], comments[i], true);
					p.setValue(values[i]);
					pars[i] = p;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return new SimpleParameterSet(pars);
	}

	/**
	 * @return the index of the selected option
	 */
	public int getSelected() {
		return selected;
	}

	/**
	 * @return the value of the selected option
	 */
	@Override
	@SuppressWarnings("unchecked")
	public T getValue() {
		// An empty collection yields null instead of indexing into an empty array.
		return values.length == 0 ? null : (T) values[selected];
	}

	/**
	 * Selects the option with the given key.
	 */
	@Override
	public void setValue(Object key) throws SimpleParameter.IllegalValueException {
		// Null keys are skipped and can never be chosen. If keys repeat, the first match wins, and
		// the match uses equals, so the key must be equal to the stored String.
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != null && keys[i].equals(key)) {
				selected = i;
				userSelected = true;
				return;
			}
		}
		// On failure the previous selection and the userSelected flag stay as they were.
		throw new SimpleParameter.IllegalValueException("The collection " + name + " has no option " + key + ".");
	}

	@Override
	public boolean isSet() {
		return userSelected;
	}

	@Override
	public boolean hasDefaultOrIsSet() {
		// Any collection with at least one option counts as having a default, whatever required
		// says.
		return values.length > 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public CollectionParameter<T> clone() throws CloneNotSupportedException {
		// super.clone() copies references, so the values array is copied and each parameter set
		// inside it is cloned. This keeps the option sets of clone and original apart, while all
		// other option values stay shared.
		CollectionParameter<T> clone = (CollectionParameter<T>) super.clone();
		clone.values = values.clone();
		for (int i = 0; i < values.length; i++) {
			if (values[i] instanceof ParameterSet) {
				clone.values[i] = ((ParameterSet) values[i]).clone();
			}
		}
		return clone;
	}

	@Override
	protected void appendFurtherInfos(StringBuffer buf) {
		XMLParser.appendIntWithTags(buf, datatype, "datatype");
		XMLParser.appendIntWithTags(buf, selected, "selected");
		XMLParser.appendBooleanWithTags(buf, userSelected, "userSelected");
		// The count is written before the options so that reading can size the three arrays first.
		XMLParser.appendIntWithTags(buf, keys.length, "numberOfOptions");
		for (int i = 0; i < keys.length; i++) {
			StringBuffer b = new StringBuffer();
			XMLParser.appendStringWithTags(b, keys[i], "key");
			XMLParser.appendStringWithTags(b, comments[i], "comment");
			// Storable values go into a "storable" element and all others into "value" as their
			// toString text. The reader tells the two apart by looking for "<storable>".
			if (values[i] instanceof Storable) {
				XMLParser.appendStorableWithTags(b, (Storable) values[i], "storable");
			} else {
				XMLParser.appendStringWithTags(b, values[i] == null ? null : values[i].toString(), "value");
			}
			XMLParser.appendStringWithTags(buf, b.toString(), "option");
		}
	}

	@Override
	protected void extractFurtherInfos(StringBuffer buf) throws NonParsableException {
		datatype = XMLParser.extractIntForTag(buf, "datatype");
		selected = XMLParser.extractIntForTag(buf, "selected");
		userSelected = XMLParser.extractBooleanForTag(buf, "userSelected");
		int n = XMLParser.extractIntForTag(buf, "numberOfOptions");
		keys = new String[n];
		comments = new String[n];
		values = new Object[n];
		try {
			for (int i = 0; i < n; i++) {
				StringBuffer b = XMLParser.extractForTag(buf, "option");
				keys[i] = XMLParser.extractStringForTag(b, "key");
				comments[i] = XMLParser.extractStringForTag(b, "comment");
				if (b.indexOf("<storable>") >= 0) {
					values[i] = XMLParser.extractStorableForTag(b, "storable");
				} else {
					String v = XMLParser.extractStringForTag(b, "value");
					if (v != null) {
						// The text is parsed with the stored datatype (STRING for PARAMETERSET),
						// and the converted value is kept. A missing value leaves the option value
						// null.
						SimpleParameter p = new SimpleParameter(datatype == PARAMETERSET ? SimpleParameter.STRING : datatype, keys[i], null, false);
						p.setValue(v);
						values[i] = p.getValue();
					}
				}
			}
		} catch (NonParsableException e) {
			// A NonParsableException passes through unchanged. Any other failure, such as text
			// that the datatype rejects, is reported as a NonParsableException naming this
			// collection.
			throw e;
		} catch (Exception e) {
			throw new NonParsableException("Cannot restore the options of " + name + ": " + e.getMessage());
		}
	}
}
