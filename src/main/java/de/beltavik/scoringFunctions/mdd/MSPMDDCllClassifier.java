/*
 * Classifier learning MSPMDDScoringFunctions (one per class) by the MSP learning principle; the
 * trees are grown when the functions are initialised from the data of their classes.
 */
package de.beltavik.scoringFunctions.mdd;

import de.beltavik.NonParsableException;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifierParameterSet;
import de.beltavik.classifier.scoringFunctionBased.gendismix.LearningPrinciple;
import de.beltavik.classifier.scoringFunctionBased.logPrior.CompositeLogPrior;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;

import java.util.LinkedList;

/**
 * Builds a GenDisMix classifier fixed to the MSP learning principle with a CompositeLogPrior, over
 * the given scoring functions, one per class. Its XML tag is its simple class name. Its numerical
 * characteristics report the leaf count of each class function that is an MSPMDDScoringFunction.
 */
public class MSPMDDCllClassifier extends GenDisMixClassifier {

	public MSPMDDCllClassifier( StringBuffer buf ) throws NonParsableException {
		super( buf );
	}

	/**
	 * params are passed on unchanged; only the prior and the learning principle are fixed here.
	 */
	public MSPMDDCllClassifier( GenDisMixClassifierParameterSet params, NormalizableScoringFunction... score ) throws CloneNotSupportedException {
		super( params, new CompositeLogPrior(), LearningPrinciple.MSP, score );
	}

	@Override
	public String getInstanceName() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected String getXMLTag() {
		return getInstanceName();
	}

	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		LinkedList<NumericalResult> results = new LinkedList<NumericalResult>();
		for( int i = 0; i < score.length; i++ ) {
			// Functions of other types are skipped, so the result can hold fewer entries than
			// there are classes.
			if( score[i] instanceof MSPMDDScoringFunction ) {
				results.add( new NumericalResult( "number of leaves in class " + i, "", ( (MSPMDDScoringFunction)score[i] ).getNumberOfLeaves() ) );
			}
		}
		return new NumericalResultSet( results );
	}
}
