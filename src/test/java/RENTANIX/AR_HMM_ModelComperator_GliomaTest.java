/*
 * Loads the expression and copy number tables written by GeneTables and trains an AR(1)-HMM(1)
 * with ARHMMs. The model is stored as XML and read back as a HigherOrderHMM. Its posterior scores
 * are then split by the copy number labels and rated by ROC, PR and sensitivity, and the ROC
 * points are written with writeCurve. The curve list filled by getAUC_ROC is the input of
 * writeCurve, so the AUC call must come first.
 */
package RENTANIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;
import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import RENTARA.DataLoader;
import RENTARA.GeneTables;

/**
 * A stored AR-HMM is loaded and its gain posteriors are rated against the copy
 * numbers (label: copy number log-ratio at least 1) as the comparator does for each cell of its grid.
 */
public class AR_HMM_ModelComperator_GliomaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void storedModelSeparatesTheGains() throws Exception {
		DataLoader loader = new DataLoader( GeneTables.write( tmp.newFile( "expr.txt" ), false, false ).getPath(), false );
		double[] logRatios = AR_HMM_ModelComperator_Glioma.getGlobalLogRatioList( loader.getSample() );
		Sample_2 dataSet = loader.getSample();
		DataLoader cn = new DataLoader( GeneTables.write( tmp.newFile( "cn.txt" ), true, false ).getPath(), false );
		// Copy numbers are written as exactly 2 times the planted state (-2, 0 or 2), so only the
		// gain genes reach 1: 12 genes of chromosome 2 in each of 3 profiles.
		boolean[] labels = AR_HMM_ModelComperator_Glioma.getGlobalValidationLabelList( AR_HMM_ModelComperator_Glioma.getGlobalLogRatioList( cn.getSample() ), 1, logRatios, -10 );

		File model = tmp.newFile( "AR(1)-HMM(1)_expr.txt" );
		FileWriter w = new FileWriter( model );
		// The scores come from the stored form of the model, read back from the file as the
		// comparator reads it.
		w.write( ARHMMs.train( 1, 1, dataSet ).toXML().toString() );
		w.close();
		AbstractHMM shmm = new HigherOrderHMM( FileManager.readFile( model ) );
		double[] scores = AR_HMM_ModelComperator_Glioma.getGlobalScoreList( shmm.getStatePosteriorMatrixFor( dataSet ) );
		// Scores and labels are paired by index, so both lists must follow the same cell order of
		// the same sample.
		double[][] classScores = NorsaRen.ModelEvaluator.getScoresForForeAndBackgroundClass( scores, labels );
		assertEquals( 3 * 12, classScores[0].length );

		ArrayList<double[]> curve = new ArrayList<double[]>();
		// An AUC of exactly 1 means every gain cell scores above every other cell.
		assertEquals( 1, ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC( classScores[0], classScores[1], curve ), 0 );
		assertEquals( 1, ScoreBasedPerformanceMeasureDefinitions.getAUC_PR( classScores[0], classScores[1], null ), 1E-12 );
		assertEquals( 1, ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity( classScores[0], classScores[1], 0.99 ).getMeasure(), 0 );

		File out = new File( tmp.getRoot(), "ROC.txt" );
		AR_HMM_ModelComperator_Glioma.writeCurve( curve, true, out.getPath() );
		List<String> lines = java.nio.file.Files.readAllLines( out.toPath() );
		assertEquals( "FPR\tTPR", lines.get( 0 ) );
		// The last row written is the corner (1, 1) that ends every ROC curve.
		assertTrue( lines.get( lines.size() - 1 ).startsWith( "1.0\t1.0" ) );
	}
}
