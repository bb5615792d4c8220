/*
 * Provides the WIG writer and the SynoRo_2 HMM factory that GFF_GeneratorTest reuses. It trains
 * that three-state HMM on block 3 of a 400-row WIG file and checks that the three trained emission
 * means come out in increasing order.
 */
package SynoRo;

import static org.junit.Assert.assertTrue;

import de.beltavik.data.Sample_2;
import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.AbstractHMM;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import DataLoaders.WIG_DataLoader;

/**
 * The 3-state coverage HMM of SynoRo_2 with its priors, trained on block 3 of a WIG
 * file; the trained means are ordered.
 */
public class SynoRo_2Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes five blocks, chr1 to chr5, of 200 bp bins; block index 3 gets rowsOfBlock3 rows and
	 * the others 50. The fixed seed makes every run produce the same values.
	 */
	static File wig( File f, int rowsOfBlock3 ) throws Exception {
		Random r = new Random( 1 );
		BufferedWriter sb = new BufferedWriter( new FileWriter( f ) );
		sb.write( "track type=wiggle_0\n#coverage\n" );
		for( int c = 0; c < 5; c++ ) {
			for( int i = 0; i < ( c == 3 ? rowsOfBlock3 : 50 ); i++ ) {
				int j = i % 100;
				// Within every 100 bins, bins 40-59 sit near 500 and 70-79 near 1000, while the
				// rest take |N(0, 50)|, giving three coverage levels.
				double v = j >= 40 && j < 60 ? 500 + 100 * r.nextGaussian() : j >= 70 && j < 80 ? 1000 + 100 * r.nextGaussian() : Math.abs( 50 * r.nextGaussian() );
				// Values are rounded to integers, and each bin ends 200 bases after its start.
				sb.write( "chr" + ( c + 1 ) + "\t" + i * 200 + "\t" + ( i * 200 + 200 ) + "\t" + Math.round( v ) + "\n" );
			}
		}
		sb.close();
		return f;
	}

	/**
	 * SynoRo_2.HMM is reached by reflection with its exact parameter list, and setAccessible lets
	 * the call through. A null target works because the method is static.
	 */
	static AbstractHMM hmm() throws Exception {
		Method m = SynoRo_2.class.getDeclaredMethod( "HMM", int.class, int.class, double[].class, double.class, double.class, double[].class,
				double[].class, double[].class, double[].class, double[].class );
		m.setAccessible( true );
		// Three states. The arrays 0/500/1000 and 50/100/100 match the planted coverage levels and
		// spreads.
		return (AbstractHMM) m.invoke( null, 3, 1, new double[]{ 0.6, 0.3, 0.1 }, 0.05, 9.0, new double[]{ 0.0, 500.0, 1000.0 }, new double[]{ 50.0, 100.0, 100.0 },
				new double[]{ 532205.2, 532205.2, 532205.2 }, new double[]{ 53220.52, 532205.2, 5322052.0 }, new double[]{ 2661026.0, 5322052.0, 1000.0 } );
	}

	@Test
	public void trainedMeansAreOrdered() throws Exception {
		// 400 rows give four full periods of the 100-bin pattern.
		WIG_DataLoader wig = new WIG_DataLoader( wig( tmp.newFile( "cov.wig" ), 400 ).getPath() );
		Sample_2 data = wig.getChrProfile( 3 );
		AbstractHMM hmm = hmm();
		hmm.setOutputStream( null );
		hmm.train( data );
		StringBuffer xml = hmm.toXML();
		double last = Double.NEGATIVE_INFINITY;
		for( int e = 0; e < 3; e++ ) {
			// Reads the mean from each "emission" + e element of the model XML; each must exceed
			// the one before.
			double mean = XMLParser.extractObjectForTags( XMLParser.extractForTag( xml, "emission" + e ), "mean", double.class );
			assertTrue( mean > last );
			last = mean;
		}
	}
}
