package de.beltavik.platform.sources;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.io.XMLParser;
import de.beltavik.parameters.FileParameter;

/**
 * A {@link Source} for loading one single {@link Storable} object from a file containing XML.
 * 
 * @param <E>
 *            the type of {@link Storable} object to be loaded
 */
public class FileStorableSource<E extends Storable> extends StorableSource<FileStorableSource.FileStorableSourceParameterSet<E>, E> {

	/**
	 * Creates a new {@link FileStorableSource} with the given parameters.
	 * 
	 * @param parameters
	 *            the parameters for this {@link FileStorableSource}
	 */
	public FileStorableSource(FileStorableSourceParameterSet<E> parameters) {
		super(parameters);
	}

	@SuppressWarnings("unchecked")
	@Override
	public E load() throws Exception {
		StringBuffer buf=new StringBuffer(((FileParameter)parameters.getParameterAt( 0 )).getFileContents().getContent());
		E res= XMLParser.extractObjectForTags(buf, "storedInstance", parameters.getSuperClass());
		return res;
	}

	/**
	 * The parameters of a {@link FileStorableSource}, consisting of one XML file.
	 * 
	 * @param <E>
	 *            the type of {@link Storable} object to be loaded
	 */
	public static class FileStorableSourceParameterSet<E extends Storable> extends StorableSource.StorableSourceParameterSet<E> {

		public FileStorableSourceParameterSet(Class<E> superClass, int userId) {
			super(FileStorableSource.class, superClass, userId);
		}

		public FileStorableSourceParameterSet(Class<E> superClass) {
			super(FileStorableSource.class, superClass);
		}

		public FileStorableSourceParameterSet(StringBuffer xml) throws NonParsableException {
			super(xml);
		}

		public String getInstanceComment() {
			return "Data source loading a " + getSuperClass().getSimpleName() + " from a file.";
		}

		public String getInstanceName() {
			return getSuperClass().getSimpleName() + " source";
		}

		@Override
		protected void loadParameters() throws Exception {
			initParameterList();
			parameters.add(new FileParameter(getSuperClass().getSimpleName() + " file",
					"A file containing a " + getSuperClass().getSimpleName(), "text/xml", true));
		}

	}

}
