package de.beltavik.classifier.scoringFunctionBased.gendismix;

import de.beltavik.NonParsableException;
import de.beltavik.classifier.scoringFunctionBased.logPrior.LogPrior;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;

/**
 * A {@link GenDisMixClassifier} whose class scoring functions are mixtures; it is stored under its own tag.
 */
public class MixtureClassifier extends GenDisMixClassifier {

	public MixtureClassifier( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	public MixtureClassifier( GenDisMixClassifierParameterSet params, LogPrior prior, LearningPrinciple principle, NormalizableScoringFunction... score )
			throws CloneNotSupportedException {
		super( params, prior, principle, score );
	}

	@Override
	protected String getXMLTag() {
		return "MixtureClassifier";
	}
}
