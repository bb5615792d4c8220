package de.alvitro.seqsignals.platform.datasources.classifiersources;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.classifier.AbstractClassifier;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.parameters.FileParameter;
import de.alvitro.seqsignals.platform.parameters.SourceParameterSet;
import de.alvitro.seqsignals.platform.parameters.validation.StorableValidator;

import java.util.ArrayList;

/**
 * Allows to load classifiers from the local file system.
 *
 */
public class FileClassifierSource extends ClassifierSource {

	/**
	 * Parameter Set for file classifier sources.
	 * Parameters:
	 * <ol>
	 * <li> {@link de.alvitro.seqsignals.platform.parameters.FileParameter FileParameter} with the actual location</li>
	 * </ol>
	 */
	public static class FileClassifierSourceParameterSet extends SourceParameterSet {

		/**
		 * creates a new filesource parameter set with the given parameters.
		 * @param alternativeInstanceClass alternative classifier source class to be used
		 * @param uid user id
		 * @param isTrained whether the source should provide trained classifiers
		 */
		public FileClassifierSourceParameterSet(Class <? extends FileClassifierSource> alternativeInstanceClass, int uid, boolean isTrained)  {
			super(alternativeInstanceClass, uid, isTrained);
		}


		/**
		 * recreates a parameter set from the given xml representation
		 * @param representation
		 * @throws NonParsableException
		 */
		public FileClassifierSourceParameterSet(StringBuffer representation)
				throws NonParsableException {
			super(representation);
		}

		
		/**
		 * (non-Javadoc)
		 * @see de.alvitro.seqsignals.platform.parameters.ParameterSet#clone()
		 */
		public FileClassifierSourceParameterSet clone() throws CloneNotSupportedException {
			FileClassifierSourceParameterSet clone = (FileClassifierSourceParameterSet)super.clone();			
			return clone;
		}


		/**
		 * loads the parameters for this classifier source.
		 */
		protected void loadParameters() {
			parameters = new ArrayList<>();
			if(isTrained) {
				try {
					parameters.add(new FileParameter("File", "Choose a file from your local disk.", "text/xml", true, new StorableValidator(AbstractClassifier.class,true)));
				} catch (Exception e) {
					e.printStackTrace();
					parameters.add(new FileParameter("File", "Choose a file from your local disk.", "text/xml", true));
				}
			}
			else {
				try {
					parameters.add(new FileParameter("File", "Choose a file from your local disk.", "text/xml", true, new StorableValidator(AbstractClassifier.class, false)));
				} catch (Exception e) {
					parameters.add(new FileParameter("File", "Choose a file from your local disk.", "text/xml", true));
				}
			}
		}


		/**
		 * (non-Javadoc)
		 * @see de.alvitro.seqsignals.platform.parameters.ParameterSet#getInstanceName()
		 */
		public String getInstanceName() {
			return "Load classifier from file";
		}


		/**
		 * (non-Javadoc)
		 * @see de.alvitro.seqsignals.platform.parameters.ParameterSet#getInstanceComment()
		 */
		public String getInstanceComment() {
			return "Load a classifier from an XML file representation.";
		}
	}

	/**
	 * (non-Javadoc)
	 * @see de.alvitro.seqsignals.platform.datasources.classifiersources.ClassifierSource#loadDataFromSource(de.alvitro.seqsignals.platform.parameters.SourceParameterSet)
	 */
	public AbstractClassifier loadDataFromSource(SourceParameterSet description)
			throws Exception {
		//	get the file contents
		String content = ((FileParameter)description.getParameterAt(0)).getFileContents().getContent();
		StringBuffer cont2 = new StringBuffer(content);
		//	get the classname
		cont2 = XMLParser.extractForTag(cont2, "object");
		String className = XMLParser.extractStringForTag(cont2, "className");
		//	create a new classifier into which the data will be read
		try {
			Class<? extends AbstractClassifier> classfClass = Class.forName(className, false, FileClassifierSource.class.getClassLoader()).asSubclass(AbstractClassifier.class);
			AbstractClassifier classf = classfClass.getConstructor(new Class[]{StringBuffer.class}).newInstance(new Object[]{cont2});
			return classf;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
