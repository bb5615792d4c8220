package DalleNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.beltavik.data.Sample_2;
import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.AbstractHMM;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import RENTARA.DataLoader;
import RENTARA.GeneTables;

/**
 * The AR(0)-HMM(2) of RENTANIX_Test with the inverse-gamma prior estimated by the loader;
 * the stored model holds means near the planted log-ratios.
 */
public class RENTANIX_TestTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void trainedMeansMatchThePlantedLogRatios() throws Exception {
		DataLoader loader = new DataLoader( GeneTables.write( tmp.newFile( "genes.txt" ), false, true ).getPath(), false );
		double shapeIG = loader.getShapeOfInvertedGamma();
		double scaleIG = loader.getScaleOfInvertedGamma();
		double sd = Math.pow( scaleIG / ( shapeIG + 1 ), 0.5 );
		Method build = RENTANIX_Test.class.getDeclaredMethod( "RENTANIX", int.class, int.class, double[].class, double.class, double.class,
				double[].class, double[].class, double[].class, double[].class, double[].class );
		build.setAccessible( true );
		AbstractHMM hmm = (AbstractHMM) build.invoke( null, 2, 0, new double[]{ 0.1, 0.8, 0.1 }, 0.05, 9.0, new double[]{ -2, 0, 2 },
				new double[]{ sd, sd, sd }, new double[]{ 1, 1, 1 }, new double[]{ shapeIG, shapeIG, shapeIG }, new double[]{ scaleIG, scaleIG, scaleIG } );
		Sample_2 data = loader.getSample();
		hmm.setOutputStream( null );
		hmm.train( data );

		StringBuffer xml = hmm.toXML();
		for( int e = 0; e < 3; e++ ) {
			double[] coef = XMLParser.extractObjectForTags( XMLParser.extractForTag( xml, "emission" + e ), "coefficients", double[].class );
			assertEquals( 2 * ( e - 1 ), coef[0], 0.25 );
		}
		// the Viterbi path of profile 1 on chromosome 2 shows the planted gain
		int[] path = hmm.getViterbiPathFor( 0, data.getElementAt( 3 ).getLength() - 1, data.getElementAt( 3 ) ).getFirstElement().toArray();
		for( int g = 0; g < GeneTables.GENES; g++ ) {
			assertEquals( GeneTables.state( 1, g ) + 1, path[g] );
		}
		// the group means and sds AR_HMM_Trainer prints: on the planted copy numbers the lowest and highest tenths
		// hold -2 and 2 alone, the rest 9 of -2 and 279 of 0
		double[][] groups = new DataLoader( GeneTables.write( tmp.newFile( "copyNumbers.txt" ), true, false ).getPath(), false ).getMeansAndSds( 0.1, 0.1 );
		assertArrayEquals( new double[]{ -2, -0.0625, 2 }, groups[0], 1E-9 );
		assertArrayEquals( new double[]{ 0, Math.sqrt( 0.125 - 0.0625 * 0.0625 ), 0 }, groups[1], 1E-9 );
	}
}
