package de.beltavik.classifier.scoringFunctionBased.gendismix;

import de.beltavik.NonParsableException;

/**
 * A {@link GenDisMixClassifier} whose class scoring functions are mixtures; it is stored under its own tag.
 */
public class MixtureClassifier extends GenDisMixClassifier {

	public MixtureClassifier( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	protected String getXMLTag() {
		return "MixtureClassifier";
	}
}
