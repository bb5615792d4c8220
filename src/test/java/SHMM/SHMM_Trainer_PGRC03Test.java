package SHMM;

import static org.junit.Assert.assertEquals;

import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import RENTARA.DataLoader;
import RENTARA.GeneTables;

/**
 * DSHMM-TRAIN: a distance-based SHMM is built and trained on the gene distances of a RENTARA table
 * and stored; SHMM_Test reloads the stored model after renaming the old element classes and
 * decodes the profiles.
 */
public class SHMM_Trainer_PGRC03Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void trainStoreReloadAndDecode() throws Exception {
		DataLoader loader = new DataLoader( GeneTables.write( tmp.newFile( "genes.txt" ), false, false ).getPath(), false );
		Sample_2 data = loader.getSample_DistanceThreshold( 350000 );
		AbstractHMM hmm = SHMM_Trainer_PGRC03.DistanceBasedSHMM( 1.9 );
		hmm.setOutputStream( null );
		hmm.train( data );

		// a model file of the earlier version names the scaled elements without the package "elements"
		File file = tmp.newFile( "RENTARA_b_=_350000_f_=_1.9.txt" );
		FileWriter w = new FileWriter( file );
		w.write( hmm.toXML().toString().replace( "transitions.elements.DistanceBased", "transitions.DistanceBased" ) );
		w.close();

		String ss = FileManager.readFile( file ).toString();
		ss = ss.replaceAll( "de.beltavik.models.hmm.transitions.DistanceBasedScaledTransitionElement", "de.beltavik.models.hmm.transitions.elements.DistanceBasedScaledTransitionElement" );
		ss = ss.replaceAll( "de.beltavik.models.hmm.transitions.TransitionElement_NoRandomInitialization", "de.beltavik.models.hmm.transitions.elements.TransitionElement_NoRandomInitialization" );
		AbstractHMM loaded = new HigherOrderHMM( new StringBuffer( ss ) );

		for( int n = 0; n < data.getNumberOfElements(); n++ ) {
			assertEquals( hmm.getLogProbFor( data.getElementAt( n ) ), loaded.getLogProbFor( data.getElementAt( n ) ), 1E-9 );
		}
		// sequence 0: profile 0, chromosome 1 with the planted loss at genes 15-29
		int[] path = AbstractHMM.decodeStatePosterior( new double[][][]{ loaded.getStatePosteriorMatrixFor( data.getElementAt( 0 ) ) } )[0];
		for( int g = 0; g < GeneTables.GENES; g++ ) {
			assertEquals( GeneTables.state( 0, g ) + 1, path[g] );
		}
	}
}
