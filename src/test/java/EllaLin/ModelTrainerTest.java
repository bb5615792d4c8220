package EllaLin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import RENTARA.GeneTables;

/**
 * Trains an AR(1)-HMM(2) as the command line does, writes model and decoding, and the load
 * mode reproduces the decoding. The main reads a bare file name from the working directory, so the
 * steps of the main are taken here on a table in a temporary folder.
 */
public class ModelTrainerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void trainWriteLoadAndDecode() throws Exception {
		File table = GeneTables.write( tmp.newFile( "genes.txt" ), false, false );
		DataLoader loader = new DataLoader( table.getPath(), false );
		Sample_2 data = loader.getSample();

		Method build = ModelTrainer.class.getDeclaredMethod( "RENTANIX", int.class, int.class, double[].class, double.class, double.class,
				double[].class, double[].class, double[].class, double[].class, double[].class );
		build.setAccessible( true );
		AbstractHMM hmm = (AbstractHMM) build.invoke( null, 2, 1, new double[]{ 0.1, 0.8, 0.1 }, 0.05, 9.0, new double[]{ -2, 0, 2 },
				new double[]{ 0.3, 0.5, 0.3 }, new double[]{ 15000, 1000, 15000 }, new double[]{ 10, 10, 10 }, new double[]{ 1E-4, 1E-4, 1E-4 } );
		// the transition prior of the help: theta_ij = ess/9
		assertArrayEquals( new double[]{ 1, 1, 1 }, XMLParser.extractObjectForTags( XMLParser.extractForTag( hmm.toXML(), "element1" ), "hyperParameters", double[].class ), 1E-12 );
		hmm.setOutputStream( null );
		hmm.train( data );

		String decoding = ModelTrainer.getAnnotationMatrixStatePosteriorPaths( data, AbstractHMM.decodeStatePosterior( hmm.getStatePosteriorMatrixFor( data ) ), loader ).toString();
		String[] rows = decoding.split( "\n" );
		assertEquals( "Genes\tP0\tP1\tP2", rows[0] );
		assertEquals( 1 + 2 * GeneTables.GENES, rows.length );
		for( int c = 0; c < 2; c++ ) {
			for( int g = 0; g < GeneTables.GENES; g++ ) {
				String s = new String[]{ "-", "=", "+" }[GeneTables.state( c, g ) + 1];
				assertEquals( "G" + c + "_" + g + "\t" + s + "\t" + s + "\t" + s, rows[1 + c * GeneTables.GENES + g] );
			}
		}

		File model = tmp.newFile( "AR(1)-HMM(2)_genes.txt" );
		FileWriter w = new FileWriter( model );
		w.write( hmm.toXML().toString() );
		w.close();
		AbstractHMM loaded = new HigherOrderHMM( FileManager.readFile( model ) );
		assertEquals( decoding, ModelTrainer.getAnnotationMatrixStatePosteriorPaths( data, AbstractHMM.decodeStatePosterior( loaded.getStatePosteriorMatrixFor( data ) ), loader ).toString() );
	}
}
