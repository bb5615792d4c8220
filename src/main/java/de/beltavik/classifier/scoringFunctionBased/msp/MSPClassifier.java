/*
 * Builds a GenDisMix classifier fixed to the maximum supervised posterior principle with a
 * composite log prior, or restores one from XML, stored under its own tag.
 */
package de.beltavik.classifier.scoringFunctionBased.msp;

import de.beltavik.NonParsableException;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifierParameterSet;
import de.beltavik.classifier.scoringFunctionBased.gendismix.LearningPrinciple;
import de.beltavik.classifier.scoringFunctionBased.logPrior.CompositeLogPrior;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;

/**
 * A classifier trained by the maximum supervised posterior (conditional likelihood and prior).
 */
public class MSPClassifier extends GenDisMixClassifier {

	public MSPClassifier( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	/**
	 * Uses the {@link CompositeLogPrior} of the scoring functions.
	 */
	public MSPClassifier( GenDisMixClassifierParameterSet params, NormalizableScoringFunction... score ) throws CloneNotSupportedException {
		// LearningPrinciple.MSP yields the weights {0.5, 0, 0.5}, so the likelihood term drops out
		// of LogGenDisMixFunction and only conditional likelihood and prior count, equally.
		super( params, new CompositeLogPrior(), LearningPrinciple.MSP, score );
	}

	@Override
	protected String getXMLTag() {
		// Kept apart from the other GenDisMix tags, such as MixtureClassifier's.
		return "MSPClassifier";
	}
}
