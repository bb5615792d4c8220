package de.beltavik.platform.sources;

import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;
import de.beltavik.parameters.ParameterSet;

/**
 * This is the base class for all {@link Source}s, that create objects of arbitrary types from several input sources.
 * 
 * @param <T>
 *            the type of the {@link SourceParameterSet} of this {@link Source}
 * @param <E>
 *            the type of object returned by the {@link #load()}
 */
public abstract class Source<T extends Source.SourceParameterSet, E> {

	protected T parameters;

	/**
	 * Creates a new {@link Source} with the given {@link SourceParameterSet}.
	 * 
	 * @param parameters
	 *            the {@link SourceParameterSet}
	 */
	public Source(T parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Loads the object returned by this {@link Source}.
	 * 
	 * @return the object returned by this {@link Source}
	 * @throws Exception
	 *             if something fails
	 */
	public abstract E load() throws Exception;

	/**
	 * Superclass for all {@link Source} {@link ParameterSet}s. An additional hidden parameter stores the id of the user
	 * this {@link SourceParameterSet} belongs to.
	 * 
	 */
	public static abstract class SourceParameterSet extends ParameterSet {

		private int userId;
		
		/**
		 * Returns the userId of this {@link SourceParameterSet}.
		 * 
		 * @return the userId of this {@link SourceParameterSet}
		 */
		public int getUserId() {
			return userId;
		}

		/**
		 * Creates a new empty {@link SourceParameterSet} with the given {@link Source}-like class as its instance
		 * class.
		 * 
		 * @param c
		 *            the class that will be instantiated by the Factory Methods of {@link ParameterSet}
		 */
		public SourceParameterSet(Class<? extends Source> c) {
			this(c, -1);
		}

		/**
		 * Creates a new empty {@link SourceParameterSet} with the given {@link Source}-like class as its instance
		 * class.
		 * 
		 * @param c
		 *            the class that will be instantiated by the Factory Methods of {@link ParameterSet}
		 * @param userId
		 *            the userId this {@link SourceParameterSet} belongs to
		 */
		public SourceParameterSet(Class<? extends Source> c,int userId) {
			super();
			this.userId = userId;
		}

		/**
		 * Creates a new {@link SourceParameterSet} by parsing the given {@link StringBuffer} and extracting the
		 * {@link SourceParameterSet} from it.
		 * 
		 * @param xml
		 *            the {@link StringBuffer} containing the XML representation of a {@link SourceParameterSet}
		 * @throws NonParsableException
		 *             if the {@link StringBuffer} can not be parsed
		 */
		public SourceParameterSet(StringBuffer xml) throws NonParsableException {
			super(xml);
		}

		@Override
		protected void fromXML(StringBuffer xml) throws NonParsableException {
			StringBuffer buf = XMLParser.extractForTag(xml, "sourceParameterSet");
			super.fromXML(XMLParser.extractForTag(buf, "superParameters"));
			userId = XMLParser.extractObjectForTags(buf, "userId", Integer.TYPE);
		}

		@Override
		public StringBuffer toXML() {
			StringBuffer buf = super.toXML();
			XMLParser.addTags(buf, "superParameters");
			XMLParser.appendObjectWithTags(buf, userId, "userId");
			XMLParser.addTags(buf, "sourceParameterSet");
			return buf;
		}

	}

}
