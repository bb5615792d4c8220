/*
 * Reads the planted copy numbers from GeneTables as labels and the noisy log-ratios as scores. It
 * splits the scores by label and checks that ROC, PR and sensitivity all show full separation.
 */
package RENTANIX;

import static org.junit.Assert.assertEquals;

import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import RENTARA.DataLoader;
import RENTARA.GeneTables;

/**
 * The scores of another method (here the log-ratios themselves) against the copy
 * numbers with the threshold of the program; separating scores give AUC 1.
 */
public class ModelEvaluatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void separatingScoresGiveAUCOne() throws Exception {
		DataLoader valLoader = new DataLoader( GeneTables.write( tmp.newFile( "cn.txt" ), true, false ).getPath(), false );
		// The threshold 1.584963 lies between 0 and 2, so only cells with copy number 2 are
		// labelled: 12 gain genes in 3 profiles, hence 36 below.
		boolean[] labels = ModelEvaluator.getGlobalValidationLabelList( valLoader.getSample(), 0.584963 + 1 );
		DataLoader scoreLoader = new DataLoader( GeneTables.write( tmp.newFile( "Processed_LFC.segscores.txt" ), false, false ).getPath(), false );
		// Both tables list the same genes in the same order, so each score lines up with the label
		// at the same index.
		double[] scores = ModelEvaluator.getGlobalScoreList( scoreLoader.getSample() );
		double[][] classScores = ModelEvaluator.getScoresForForeAndBackgroundClass( scores, labels );
		assertEquals( 36, classScores[0].length );
		assertEquals( 1, ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC( classScores[0], classScores[1], null ), 0 );
		assertEquals( 1, ScoreBasedPerformanceMeasureDefinitions.getAUC_PR( classScores[0], classScores[1], null ), 1E-12 );
		assertEquals( 1, ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity( classScores[0], classScores[1], 0.95 ).getMeasure(), 0 );
	}
}
