/*
 * Loads two replicate GFFs into one bivariate sample and builds a three-state model through
 * Train_NorsaRen's private HMM factory. The model is trained, written as XML and rebuilt as a
 * HigherOrderHMM. The reloaded model's log state posteriors are scored against a written truth
 * file for ROC and PR areas, and its decoded posteriors group the first loader's tile IDs per
 * state.
 */
package NorsaRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;
import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import DataLoaders.GFF_DataLoader;
import TelvoVia.Test_BivariateGaussianHMMTest;

/**
 * The second-order bivariate HMM of Train_NorsaRen is stored, reloaded
 * and rated against a methylation truth (positive where the coverage column is 0, here the I and M tiles); its decoding
 * groups the tile identifiers by state.
 */
public class ModelEvaluatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void storedBivariateModelIsRatedAgainstTheTruth() throws Exception {
		GFF_DataLoader loader1 = new GFF_DataLoader( Test_BivariateGaussianHMMTest.gff( tmp.newFile( "rep1.gff" ), 3 ).getPath(), 5 );
		Sample_2 data = Test_BivariateGaussianHMMTest.data( loader1, new GFF_DataLoader( Test_BivariateGaussianHMMTest.gff( tmp.newFile( "rep2.gff" ), 4 ).getPath(), 5 ) );

		double[] sds1 = { 0.3, 0.3 }, sds2 = { 0.3, 0.3 }, correlations = { 0.5, 0.5, 0.5 };
		double[][][] scaleSds = new double[3][][];
		for( int s = 0; s < 3; s++ ) {
			// One scale matrix per state; they differ only in that state's entry of correlations.
			scaleSds[s] = Train_NorsaRen.getScaleMatrixForBivariateGaussian( sds1, correlations[s], 10 );
		}
		// The factory is private and static with eleven parameters, so it is looked up by its
		// exact types and invoked with a null receiver.
		Method m = Train_NorsaRen.class.getDeclaredMethod( "HMM", int.class, int.class, double[].class, double.class, double.class, double[][].class,
				double[][].class, double[].class, double[].class, double[].class, double[][][].class );
		m.setAccessible( true );
		AbstractHMM hmm = (AbstractHMM) m.invoke( null, 3, 2, new double[]{ 0.5, 0.3, 0.2 }, 0.05, 9.0, new double[][]{ { -1, -1 }, { 1, 1 }, { 2, 2 } },
				new double[][]{ sds1, sds2, sds2 }, correlations, new double[]{ 10, 10, 10 }, new double[]{ 10, 10, 10 }, scaleSds );
		hmm.setOutputStream( null );
		hmm.train( data );
		File model = tmp.newFile( "model.txt" );
		FileWriter w = new FileWriter( model );
		w.write( hmm.toXML().toString() );
		w.close();
		AbstractHMM loaded = new HigherOrderHMM( FileManager.readFile( model ) );

		File truth = tmp.newFile( "Tiles_covered.txt" );
		w = new FileWriter( truth );
		for( int c = 1; c <= 5; c++ ) {
			for( int i = 0; i < 80; i++ ) {
				// Five chromosomes of 80 tiles, tile i spanning i · 100 + 1 to i · 100 + 50. Tiles
				// whose planted state is 1 or 2 get 0.0 in the fourth column, and state-0 tiles
				// get 60.0.
				w.write( "chr" + c + "\t" + ( i * 100 + 1 ) + "\t" + ( i * 100 + 50 ) + "\t" + ( Test_BivariateGaussianHMMTest.state( i ) >= 1 ? "0.0" : "60.0" ) + "\n" );
			}
		}
		w.close();
		double[] scores = ModelEvaluator.getGlobalScoreList( loaded.getLogStatePosteriorMatrixFor( data ) );
		boolean[] classes = ModelEvaluator.validationDataTruth( truth.getPath(), 100.0 );
		// Splits scores by classes into the two arrays handed to the AUC functions.
		double[][] classScores = ModelEvaluator.getScoresForForeAndBackgroundClass( scores, classes );
		assertTrue( ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC( classScores[0], classScores[1], null ) > 0.99 );
		assertTrue( ScoreBasedPerformanceMeasureDefinitions.getAUC_PR( classScores[0], classScores[1], null ) > 0.95 );

		String[][] ids = TAIR_Evaluator.getTileIDsAssignedToStates( loader1, AbstractHMM.decodeStatePosterior( loaded.getStatePosteriorMatrixFor( data ) ) );
		// Each block of 80 tiles is expected to decode to 40, 24 and 16 tiles of states 0, 1 and
		// 2, with five blocks in all.
		assertArrayEquals( new int[]{ 5 * 40, 5 * 24, 5 * 16 }, new int[]{ ids[0].length, ids[1].length, ids[2].length } );
		// Start 3201 is tile 32, since tile i starts at i · 100 + 1.
		assertTrue( ids[2][0], ids[2][0].equals( "Chr1_3201" ) );
	}
}
