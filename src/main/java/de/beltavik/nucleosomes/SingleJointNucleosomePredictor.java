/*
 * Supplies the joint nucleosome predictor with one GenDisMixClassifier, parsed anew from the file
 * named by the inherited clfile field each time readClassifier is called.
 */
package de.beltavik.nucleosomes;

import de.beltavik.NonParsableException;
import de.beltavik.classifier.AbstractScoreBasedClassifier;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.io.FileManager;

import java.io.File;
import java.io.IOException;

public class SingleJointNucleosomePredictor extends JointNucleosomePredictor {

	public SingleJointNucleosomePredictor( String genomefile, int chromIdx, String clfile ) throws Exception {
		super( genomefile, chromIdx, clfile );
	}

	@Override
	protected AbstractScoreBasedClassifier readClassifier() throws NonParsableException, IOException {
		// The whole file is read into memory before parsing, and failures propagate as the
		// declared IOException or NonParsableException.
		GenDisMixClassifier cl = new GenDisMixClassifier( FileManager.readFile( new File( clfile ) ) );
		return cl;
	}

}
