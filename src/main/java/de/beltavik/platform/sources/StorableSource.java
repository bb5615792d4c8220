package de.beltavik.platform.sources;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.io.XMLParser;

/**
 * A {@link Source} that loads an object of type <code>E</code> from a {@link StorableSourceParameterSet}.
 * 
 * @param <E>
 *            the type of object returned by the {@link #load()}
 */
public abstract class StorableSource<T extends StorableSource.StorableSourceParameterSet<E>, E extends Storable> extends
		Source<T, E> {

	/**
	 * Creates a new {@link StorableSource} with the given {@link ParameterSet}.
	 * 
	 * @param set
	 *            the {@link ParameterSet} for this {@link StorableSource}
	 */
	public StorableSource(T set) {
		super(set);
	}

	/**
	 * This class implements {@link SourceParameterSet}s that can contain {@link Storable} objects that are of the type
	 * of the super class.
	 * 
	 * @param <E>
	 *            has to be the super class of the {@link Storable} objects this {@link ParameterSet} can contain
	 */
	public static abstract class StorableSourceParameterSet<E extends Storable> extends Source.SourceParameterSet {

		private Class<E> superClass;

		/**
		 * Creates a new {@link StorableSourceParameterSet} with the corresponding classes
		 * 
		 * @param sourceClass
		 *            the {@link Source} class that will be instantiated by this {@link SourceParameterSet}
		 * @param superClass
		 *            the class the {@link Storable} objects this {@link StorableSourceParameterSet} can contain derive
		 *            from
		 */
		public StorableSourceParameterSet(Class<? extends StorableSource> sourceClass, Class<E> superClass) {
			super(sourceClass);
			this.superClass  = superClass;
		}

		public StorableSourceParameterSet(Class<? extends StorableSource> sourceClass, Class<E> superClass,
				int userId) {
			super(sourceClass, userId);
			this.superClass  = superClass;
		}

		/**
		 * Creates a new {@link StorableSourceParameterSet} by parsing the given {@link StringBuffer} and extracting the
		 * {@link StorableSourceParameterSet} from it.
		 * 
		 * @param xml
		 *            the {@link StringBuffer} containing the XML representation of a {@link StorableSourceParameterSet}
		 * @throws NonParsableException
		 *             if the {@link StringBuffer} can not be parsed
		 */
		public StorableSourceParameterSet(StringBuffer xml) throws NonParsableException {
			super(xml);
		}

		/**
		 * Returns the super class of this {@link StorableSourceParameterSet}.
		 * 
		 * @return the super class
		 */
		public Class<E> getSuperClass() {
			return superClass;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void fromXML(StringBuffer xml) throws NonParsableException {
			StringBuffer buf = XMLParser.extractForTag(xml, "storableSourceParameterSet");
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
			XMLParser.addTags(buf, "storableSourceParameterSet");
			return buf;
		}

	}

}
