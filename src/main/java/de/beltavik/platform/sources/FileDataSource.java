package de.beltavik.platform.sources;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainerParameterSet;
import de.beltavik.data.Sample_2;
import de.beltavik.parameters.CollectionParameter;
import de.beltavik.parameters.FileParameter;

/**
 * A {@link Source} loading {@link Sample_2}s from plain data files.
 * 
 */
public class FileDataSource extends DataSource<FileDataSource.FileDataSourceParameterSet> {

	/**
	 * Creates a new {@link FileDataSource} with the given {@link FileDataSourceParameterSet}.
	 * 
	 * @param parameters the {@link FileDataSourceParameterSet}
	 */
	public FileDataSource(FileDataSourceParameterSet parameters) {
		super(parameters);
	}

	@Override
	public Sample_2 load() throws Exception {
		FileParameter fract;
		fract = ((FileParameter) parameters.getParameterAt(0));
		CollectionParameter colPar = ((CollectionParameter) parameters.getParameterAt(1));
		Format type = colPar.getSelected()==0?Format.PLAIN:Format.getValueForName((String) colPar.getValue());
		AlphabetContainerParameterSet a = colPar.getSelected() == 0 ?(AlphabetContainerParameterSet) colPar.getValue():null;
		return loadSample(type, fract.getFileContents().getContent(),fract.getFileContents().getFilename(), a);
	}

	/**
	 * The {@link Source.SourceParameterSet} of a {@link FileDataSource}, consisting of the data file and its format.
	 */
	public static class FileDataSourceParameterSet extends Source.SourceParameterSet {

		public FileDataSourceParameterSet() {
			super(FileDataSource.class);
		}

		public FileDataSourceParameterSet(int userId) {
			super(FileDataSource.class, userId);
		}

		public FileDataSourceParameterSet(StringBuffer source) throws NonParsableException {
			super(source);
		}

		public String getInstanceComment() {
			return "Loads a data set from a file";
		}

		public String getInstanceName() {
			return "FileDataSource";
		}

		@Override
		protected void loadParameters() throws Exception {
			initParameterList();
			parameters.add(new FileParameter("Data file", "A file containing data", "text/plain", true));
			parameters.add(Format.getFormats());
		}

	}

}
