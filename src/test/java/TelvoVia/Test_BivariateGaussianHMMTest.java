/*
 * Writes two noisy GFF replicates with the same planted three-level layout and pairs them tile by
 * tile into two-dimensional sequences. A three-state bivariate-Gaussian HMM is built through the
 * private static HMM factory of Test_BivariateGaussianHMM, reached by reflection. The test trains
 * the model and reads each emission mean back out of its XML. The check is that emissions 0, 1 and
 * 2 have increasing means in both dimensions.
 */
package TelvoVia;

import static org.junit.Assert.assertTrue;

import de.beltavik.data.Sample_2;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.MultiDimensionalArbitrarySequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.AbstractHMM;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import DataLoaders.GFF_DataLoader;

/**
 * The bivariate-Gaussian HMM of Test_BivariateGaussianHMM on two GFF replicates with
 * planted unmethylated, intermediate and methylated tiles; the trained means are ordered U &lt; I &lt; M.
 */
public class Test_BivariateGaussianHMMTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** planted state of tile i: 0 (U, mean -1) for i%40 &lt; 20, 1 (I, mean 1) below 32, else 2 (M, mean 2) */
	public static int state( int i ) {
		int j = i % 40;
		// Example: tile 45 gives 45%40 = 5, state U; tile 73 gives 33, state M.
		return j < 20 ? 0 : j < 32 ? 1 : 2;
	}

	/** Writes a GFF replicate with 5 chromosomes of 80 tiles. */
	public static File gff( File f, long seed ) throws Exception {
		Random r = new Random( seed );
		StringBuilder sb = new StringBuilder();
		for( int c = 1; c <= 5; c++ ) {
			for( int i = 0; i < 80; i++ ) {
				// Planted mean plus Gaussian noise of sd 0.3 from a seeded generator, so each run
				// draws the same values.
				double v = new double[]{ -1, 1, 2 }[state( i )] + 0.3 * r.nextGaussian();
				// Each line holds ChrN, source, type, start i*100+1, stop i*100+50, the value
				// formatted with Locale.ROOT so its decimal mark is '.', then the id CHRnPi.
				sb.append( "Chr" ).append( c ).append( "\tNimbleGen\tprobe\t" ).append( i * 100 + 1 ).append( '\t' ).append( i * 100 + 50 ).append( '\t' )
					.append( String.format( java.util.Locale.ROOT, "%.3f", v ) ).append( "\t.\t.\tCHR" ).append( c ).append( "P" ).append( i ).append( ";x\n" );
			}
		}
		FileWriter w = new FileWriter( f );
		w.write( sb.toString() );
		w.close();
		return f;
	}

	/** Reads both replicates into two-dimensional sequences as the programs do. */
	public static Sample_2 data( GFF_DataLoader loader1, GFF_DataLoader loader2 ) throws Exception {
		Sample_2 data1 = loader1.getProfiles(), data2 = loader2.getProfiles();
		// Profile i of replicate 1 is paired with profile i of replicate 2.
		MultiDimensionalArbitrarySequence[] mdS = new MultiDimensionalArbitrarySequence[loader1.getNumberOfProfiles()];
		for( int i = 0; i < mdS.length; i++ ) {
			mdS[i] = new MultiDimensionalArbitrarySequence( null, (ArbitrarySequence)data1.getElementAt( i ), (ArbitrarySequence)data2.getElementAt( i ) );
		}
		return new Sample_2( null, mdS );
	}

	@Test
	public void trainedMeansAreOrdered() throws Exception {
		// Each loader is built for 5 profiles, matching the five chromosomes written.
		Sample_2 data = data( new GFF_DataLoader( gff( tmp.newFile( "rep1.gff" ), 1 ).getPath(), 5 ), new GFF_DataLoader( gff( tmp.newFile( "rep2.gff" ), 2 ).getPath(), 5 ) );
		double[] sds1 = { 1, 1 }, sds2 = { 0.5, 0.5 }, sds3 = { 0.5, 0.5 }, correlations = { 0.8, 0.1, 0.4 };
		// One scale matrix per state, from its two sds, its correlation and 1000.
		double[][][] scaleSds = { Test_BivariateGaussianHMM.getScaleMatrixForBivariateGaussian( sds1, correlations[0], 1000 ),
				Test_BivariateGaussianHMM.getScaleMatrixForBivariateGaussian( sds2, correlations[1], 1000 ),
				Test_BivariateGaussianHMM.getScaleMatrixForBivariateGaussian( sds3, correlations[2], 1000 ) };
		// HMM is private, so it is found by its full parameter list and made accessible.
		Method m = Test_BivariateGaussianHMM.class.getDeclaredMethod( "HMM", int.class, int.class, double[].class, double.class, double.class, double[][].class,
				double[][].class, double[].class, double[].class, double[].class, double[][][].class );
		m.setAccessible( true );
		// The initial means per state, {-1,-1}, {1,1} and {2,2}, match the planted levels.
		AbstractHMM hmm = (AbstractHMM) m.invoke( null, 3, 1, new double[]{ 0.65, 0.2, 0.15 }, 0.05, 9.0, new double[][]{ { -1, -1 }, { 1, 1 }, { 2, 2 } },
				new double[][]{ sds1, sds2, sds3 }, correlations, new double[]{ 1000, 1000, 1000 }, new double[]{ 1000, 1000, 1000 }, scaleSds );
		hmm.setOutputStream( null );
		hmm.train( data );

		StringBuffer xml = hmm.toXML();
		double last = Double.NEGATIVE_INFINITY;
		for( int e = 0; e < 3; e++ ) {
			// The parameters of state e sit under tag 'emission'+e, whose 'mean' tag holds a
			// two-value array.
			double[] mean = XMLParser.extractObjectForTags( XMLParser.extractForTag( xml, "emission" + e ), "mean", double[].class );
			assertTrue( mean[0] > last && mean[1] > last );
			// Each next state's two means must exceed the larger mean of the state before, so the
			// order holds across dimensions.
			last = Math.max( mean[0], mean[1] );
		}
	}
}
