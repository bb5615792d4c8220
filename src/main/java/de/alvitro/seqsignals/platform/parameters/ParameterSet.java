package de.alvitro.seqsignals.platform.parameters;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.io.ParameterSetParser.NotInstantiableException;
import de.alvitro.seqsignals.io.XMLParser;

/**
 * A set of parameters describing an instance of a class. Subclasses create their parameters in
 * {@link #loadParameters()}, which is called lazily on the first access to a parameter.
 */
public abstract class ParameterSet implements Storable, Cloneable {

	/**
	 * The parameters; <code>null</code> until {@link #loadParameters()} has run.
	 */
	protected ArrayList<Parameter> parameters;

	private Class<?> instanceClass;

	public ParameterSet() {
	}

	/**
	 * @param instanceClass
	 *            the class whose instances this set describes
	 */
	public ParameterSet(Class<?> instanceClass) {
		this.instanceClass = instanceClass;
	}

	public ParameterSet(StringBuffer representation) throws NonParsableException {
		fromXML(representation);
	}

	/**
	 * Creates the parameters of this set in {@link #parameters}.
	 */
	protected abstract void loadParameters() throws Exception;

	/**
	 * @return a short name of the instance class
	 */
	public abstract String getInstanceName();

	/**
	 * @return a description of the instance class
	 */
	public abstract String getInstanceComment();

	private void load() {
		if (parameters == null) {
			try {
				loadParameters();
			} catch (Exception e) {
				throw new RuntimeException("The parameters of " + getClass().getName() + " cannot be loaded: " + e.getMessage(), e);
			}
		}
	}

	public int getNumberOfParameters() {
		load();
		return parameters == null ? 0 : parameters.size();
	}

	public Parameter getParameterAt(int i) {
		load();
		return parameters.get(i);
	}

	public Class getInstanceClass() {
		return instanceClass;
	}

	/**
	 * Creates an instance of the instance class through its constructor that takes this set.
	 */
	public Object getInstance() throws NotInstantiableException {
		if (instanceClass == null) {
			throw new NotInstantiableException("No instance class is given.");
		}
		for (Constructor<?> c : instanceClass.getConstructors()) {
			Class<?>[] types = c.getParameterTypes();
			if (types.length == 1 && types[0].isInstance(this)) {
				try {
					return c.newInstance(this);
				} catch (Exception e) {
					NotInstantiableException n = new NotInstantiableException("Cannot create " + instanceClass.getName() + ": " + e);
					n.initCause(e);
					throw n;
				}
			}
		}
		throw new NotInstantiableException(instanceClass.getName() + " has no constructor taking a " + getClass().getName() + ".");
	}

	/**
	 * @return whether every parameter is set or need not be set
	 */
	public boolean hasDefaultOrIsSet() {
		for (int i = 0; i < getNumberOfParameters(); i++) {
			Parameter p = getParameterAt(i);
			if (!p.hasDefaultOrIsSet()) {
				return false;
			}
			if (p.getValue() instanceof ParameterSet && !((ParameterSet) p.getValue()).hasDefaultOrIsSet()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return whether no parameter of this set holds a further parameter set
	 */
	public boolean isAtomic() {
		for (int i = 0; i < getNumberOfParameters(); i++) {
			Parameter p = getParameterAt(i);
			if (p instanceof CollectionParameter || p instanceof ParameterSetContainer) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ParameterSet clone() throws CloneNotSupportedException {
		ParameterSet clone = (ParameterSet) super.clone();
		if (parameters != null) {
			clone.parameters = new ArrayList<Parameter>(parameters.size());
			for (Parameter p : parameters) {
				clone.parameters.add(p == null ? null : p.clone());
			}
		}
		return clone;
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendStringWithTags(buf, instanceClass == null ? null : instanceClass.getName(), "instanceClass");
		XMLParser.appendStorableArrayWithTags(buf, parameters == null ? null : parameters.toArray(new Parameter[0]), "parameters");
		XMLParser.addTags(buf, "parameterSet");
		return buf;
	}

	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation, "parameterSet");
		if (buf == null) {
			throw new NonParsableException("No parameter set found.");
		}
		String className = XMLParser.extractStringForTag(buf, "instanceClass");
		try {
			instanceClass = className == null ? null : Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NonParsableException("Unknown instance class " + className + ".");
		}
		Storable[] pars = XMLParser.extractStorableArrayForTag(buf, "parameters");
		if (pars == null) {
			parameters = null;
		} else {
			parameters = new ArrayList<Parameter>(pars.length);
			for (Storable p : pars) {
				parameters.add((Parameter) p);
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer(getInstanceName() == null ? getClass().getSimpleName() : getInstanceName());
		buf.append(":");
		for (int i = 0; i < getNumberOfParameters(); i++) {
			buf.append("\n\t").append(getParameterAt(i));
		}
		return buf.toString();
	}
}
