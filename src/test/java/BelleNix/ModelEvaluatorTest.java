/*
 * Writes three small score files for twenty tiles and reads truth and scores from them through
 * ModelEvaluator. It splits the combined scores into bound and unbound classes, then checks the
 * ROC, PR and sensitivity measures and the ROC file written from the filled curve list.
 */
package BelleNix;

import static org.junit.Assert.assertEquals;

import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Scores of two replicates are combined and rated against the truth column of the first
 * replicate; scores that separate the bound tiles give AUC 1 and the curves are written.
 */
public class ModelEvaluatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write( String name, double shift ) throws Exception {
		File f = tmp.newFile( name );
		FileWriter w = new FileWriter( f );
		for( int t = 0; t < 20; t++ ) {
			// Tiles 5 to 8 are bound; t/1000 keeps scores distinct, and bound scores (0.705 to
			// 0.708 plus shift) exceed every unbound one (at most 0.119 plus shift).
			boolean bound = t >= 5 && t < 9;
			w.write( "tile" + t + "\t" + ( ( bound ? 0.7 : 0.1 ) + shift + t / 1000.0 ) + "\t" + ( bound ? "1.0" : "0.0" ) + "\n" );
		}
		w.close();
		return f;
	}

	@Test
	public void separatingScoresGiveAUCOne() throws Exception {
		boolean[] classes = ModelEvaluator.validationDataTruth( write( "ChIPmix-bio1-spDecodings.txt", 0 ).getPath() );
		double[] scores = ModelEvaluator.combineScoresOfUnivariateMethods( ModelEvaluator.loadChIPmixScores( write( "a.txt", 0 ).getPath() ),
				ModelEvaluator.loadChIPmixScores( write( "b.txt", 0.1 ).getPath() ) );
		double[][] classScores = ModelEvaluator.getScoresForForeAndBackgroundClass( scores, classes );
		// Four foreground scores, one per bound tile.
		assertEquals( 4, classScores[0].length );

		ArrayList<double[]> curve = new ArrayList<double[]>();
		// Zero tolerance: separated classes must give exactly 1, while PR below allows 1E-12.
		assertEquals( 1, ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC( classScores[0], classScores[1], curve ), 0 );
		File roc = new File( tmp.getRoot(), "ChIPmix_ROC.txt" );
		ModelEvaluator.writeCurve( curve, true, roc.getPath() );
		curve = new ArrayList<double[]>();
		assertEquals( 1, ScoreBasedPerformanceMeasureDefinitions.getAUC_PR( classScores[0], classScores[1], curve ), 1E-12 );
		assertEquals( 1, ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity( classScores[0], classScores[1], 0.99 ).getMeasure(), 0 );

		List<String> lines = java.nio.file.Files.readAllLines( roc.toPath() );
		assertEquals( "FPR\tTPR", lines.get( 0 ) );
		// The entry at index 5 lies where FPR is still 0 and TPR has reached 1; the last entry
		// ends at (1, 1).
		assertEquals( "0.0\t1.0", lines.get( 5 ) );
		assertEquals( "1.0\t1.0", lines.get( lines.size() - 1 ) );
	}
}
