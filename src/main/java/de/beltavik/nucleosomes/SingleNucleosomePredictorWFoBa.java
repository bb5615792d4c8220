package de.beltavik.nucleosomes;

import de.beltavik.classifier.AbstractScoreBasedClassifier;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.classifier.scoringFunctionBased.msp.MSPClassifier;
import de.beltavik.io.FileManager;

import java.io.File;

/**
 * A variant of {@link MixNucleosomePredictorWFoBa} that uses {@link GenDisMixClassifier}s
 * instead of mixture classifiers for the three regions.
 */
public class SingleNucleosomePredictorWFoBa extends MixNucleosomePredictorWFoBa {

	/**
	 * Creates a new nucleosome predictor based on {@link GenDisMixClassifier}s.
	 *
	 * @param chromIdx the index of the chromosome to consider
	 * @param codncfile the file with the MSP classifier
	 * @param mixcodfile the file with the classifier for the first region
	 * @param mixncfile the file with the classifier for the second region
	 * @param mixtwfile the file with the classifier for the third region
	 * @param transfile the file for the transition matrix of the FoBa.
	 * @param genomefile the file containing the genome
	 * @param foba a flag that indicates, whether FoBa is used or not
	 * @param doc a flag that indicates, whether the discrimination or the combination modus is applied to combine the scores
	 * @throws Exception declared by the super constructor
	 */
	public SingleNucleosomePredictorWFoBa( int chromIdx, String codncfile, String mixcodfile, String mixncfile, String mixtwfile, String transfile, String genomefile, boolean foba, boolean doc ) throws Exception {
		super( chromIdx, codncfile, mixcodfile, mixncfile, mixtwfile, transfile, genomefile, foba, doc );
	}

	@Override
	protected AbstractScoreBasedClassifier[] readClassifiers() throws Exception {
		StringBuffer codnc = FileManager.readFile( new File( codncfile ) );
		StringBuffer mixForCod = FileManager.readFile( new File( mixcodfile ) );
		StringBuffer mixForNc = FileManager.readFile( new File( mixncfile ) );
		StringBuffer mixForTw = FileManager.readFile( new File( mixtwfile ) );

		AbstractScoreBasedClassifier codncsf = new MSPClassifier ( codnc );
		GenDisMixClassifier mixForCodSf = new GenDisMixClassifier(mixForCod);
		GenDisMixClassifier mixForNcSf = new GenDisMixClassifier(mixForNc);
		GenDisMixClassifier mixForTwSf = new GenDisMixClassifier(mixForTw);
		return new AbstractScoreBasedClassifier[]{codncsf,mixForCodSf,mixForNcSf,mixForTwSf};
	}


}
