package de.alvitro.seqsignals.platform.datasources.classifiersources;

import de.alvitro.seqsignals.classifier.AbstractClassifier;
import de.alvitro.seqsignals.platform.parameters.SourceParameterSet;

/**
 * Interface for all elements capable of loading a classifier from an external source.
 * Such source could be a database, but also a text file on the local system.
 *
 */
public abstract class ClassifierSource {
	
	/**
	 * loads and returns a classifier from the source specified by the argument.
	 * @param description a parameter description containing all source specific details
	 * @return the loaded classifier
	 * @throws Exception if the description is not set correctly
	 */
	public abstract AbstractClassifier loadDataFromSource(SourceParameterSet description) throws Exception;
}
