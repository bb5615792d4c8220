package de.beltavik.platform.sources;

import de.beltavik.InstantiableFromParameterSet;
import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;
import de.beltavik.parameters.CollectionParameter;
import de.beltavik.parameters.InstanceParameterSet;
import de.beltavik.platform.dbconnect.DBConnector;
import de.beltavik.platform.dbconnect.Library;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class allows to load a new instance of an arbitrary class implementing the {@link InstantiableFromParameterSet}
 * interface. This allows to create an object of an arbitrary class that offers the possibility to be instantiated by
 * providing a {@link InstanceParameterSet} to the constructor.
 * 
 * @param <E>
 *            the super type of the object this source loads
 */
public class NewInstantiableSource<E> extends Source<NewInstantiableSource.NewInstantiableSourceParameterSet<E>, E> {

	/**
	 * Creates a new {@link NewInstantiableSource} with the given parameters.
	 * 
	 * @param parameters
	 *            the parameters for this {@link NewInstantiableSource}
	 */
	public NewInstantiableSource(NewInstantiableSourceParameterSet<E> parameters) {
		super(parameters);
	}

	@SuppressWarnings("unchecked")
	@Override
	public E load() throws Exception {
		InstanceParameterSet ps = (InstanceParameterSet) parameters.getParameterAt(0).getValue();
		return (E) ps.getInstanceClass().getConstructor(ps.getClass()).newInstance(ps);
	}

	/**
	 * The parameters of a {@link NewInstantiableSource}, offering the {@link InstanceParameterSet}s of all
	 * instantiable classes derived from the super class.
	 * 
	 * @param <E>
	 *            the super type of the object the source loads
	 */
	public static class NewInstantiableSourceParameterSet<E> extends Source.SourceParameterSet {

		private Class<E> superClass;

		public NewInstantiableSourceParameterSet(Class<E> superClass) {
			super(NewInstantiableSource.class);
			this.superClass = superClass;
		}

		public NewInstantiableSourceParameterSet(StringBuffer xml) throws NonParsableException {
			super(xml);
		}

		public String getInstanceComment() {
			return "Data source creating a " + getSuperClass().getSimpleName() + " from its parameters.";
		}

		public String getInstanceName() {
			return getSuperClass().getSimpleName() + " source";
		}

		@Override
		protected void loadParameters() throws Exception {
			// make sure the database connection is established before querying the library
			DBConnector.getConnection();
			HashMap<Class<? extends InstantiableFromParameterSet>, Class<? extends InstanceParameterSet>> map = Library.getInstantiables(getSuperClass(),
					Library.Hierarchy.INCLUDE_SUBCLASSES);
			initParameterList();
			Iterator<Class<? extends InstanceParameterSet>> it = map.values().iterator();
			InstanceParameterSet[] pars = new InstanceParameterSet[map.size()];
			int i = 0;
			while (it.hasNext()) {
				pars[i++] = it.next().newInstance();
			}
			parameters.add(new CollectionParameter(pars, "Select a " + getSuperClass().getSimpleName(),
					"Select a " + getSuperClass().getSimpleName() + " from the list.", true));
		}

		/**
		 * Returns the super class of this {@link NewInstantiableSourceParameterSet}.
		 * 
		 * @return the super class
		 */
		public Class<E> getSuperClass() {
			return superClass;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void fromXML(StringBuffer xml) throws NonParsableException {
			StringBuffer buf = XMLParser.extractForTag(xml, "instantiableSourceParameterSet");
			super.fromXML(XMLParser.extractForTag(buf, "superSourceParameters"));

			try {
				String name = XMLParser.extractObjectForTags(buf, "superClass", String.class);
				superClass = (Class<E>) Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new NonParsableException(e.getMessage());
			}
		}

		@Override
		public StringBuffer toXML() {
			StringBuffer buf = super.toXML();
			XMLParser.addTags(buf, "superSourceParameters");
			XMLParser.appendObjectWithTags(buf, superClass.getName(), "superClass");
			XMLParser.addTags(buf, "instantiableSourceParameterSet");
			return buf;
		}

	}

}
