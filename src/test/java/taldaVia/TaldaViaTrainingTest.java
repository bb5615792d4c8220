package taldaVia;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.io.FileManager;
import de.beltavik.scoringFunctions.directedGraphicalModels.BayesianNetworkScoringFunction;
import de.beltavik.scoringFunctions.mix.StrandScoringFunction;
import de.beltavik.scoringFunctions.mix.motifSearch.multiple.HiddenMultiMotifsMixture;
import projects.dispom.PFMComparator;

public class TaldaViaTrainingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findsThePlantedMotif() throws Exception {
		File dir = tmp.getRoot();
		// Ten 30-base sequences with GGGCCC planted at a random start in 0..23.
		MotifTestData.writeData( dir, 10, 30, new String[]{ "GGGCCC" }, 11 );
		// Besides the folder and the file names, the arguments pass a motif length of 6 and the
		// job name "job". The output file name below is built from that job name.
		TaldaViaTest.main( new String[]{ dir.getAbsolutePath() + "/", "fg.txt", "bg.txt", "6", "0.01", "true", "job", "1", "true", "0" } );
		File out = new File( dir, "cl_job_fl_true.xml" );
		assertTrue( out.exists() );
		GenDisMixClassifier cl = new GenDisMixClassifier( FileManager.readFile( out ) );
		// The first scoring function of the trained classifier is cast to
		// HiddenMultiMotifsMixture, and each motif is unwrapped from its StrandScoringFunction to
		// reach the PWM of its first function.
		HiddenMultiMotifsMixture mix = (HiddenMultiMotifsMixture) cl.getScoringFunction( 0 );
		boolean found = false;
		for( int i = 0; i < mix.getNumberOfMotifs(); i++ ) {
			double[][] pwm = ( (BayesianNetworkScoringFunction) ( (StrandScoringFunction) mix.getMotif( i ) ).getFunction( 0 ) ).getPWM();
			// The test passes if any learned motif has the consensus GGGCCC, whatever its index.
			found |= PFMComparator.getConsensus( mix.getAlphabetContainer(), pwm ).equals( "GGGCCC" );
		}
		assertTrue( found );
	}
}
