/*
 * Writes a seeded MeDIP table of three chromosomes and derives the emission start values and
 * priors from it through LannoVo.DataLoader. It then builds the model with the private RENTANIX
 * method of AR_HMM_Trainer_RootMethylome, called by reflection, trains it, and reads each
 * emission's first coefficient back from the XML. The derived arrays fill RENTANIX's parameters by
 * position, so their order in the call must match its signature.
 */
package RENTANIX;

import static org.junit.Assert.assertTrue;

import de.beltavik.io.XMLParser;
import de.beltavik.models.hmm.AbstractHMM;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import LannoVo.DataLoader;

/**
 * An AR(1)-HMM(2) with the MeDIP priors the loader derives from the data (states
 * U, I, M), trained on a MeDIP table; the trained intercepts are ordered.
 */
public class AR_HMM_Trainer_RootMethylomeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void trainedMeansAreOrdered() throws Exception {
		File f = tmp.newFile( "medip.txt" );
		Random r = new Random( 5 );
		StringBuilder sb = new StringBuilder( "chr\tstart\tstop\tP1\n" );
		for( int c = 1; c <= 3; c++ ) {
			for( int i = 0; i < 100; i++ ) {
				// Each chromosome holds two runs of 50 probes: 30 near -1, 12 near 0.8 and 8 near
				// 2, each with noise of sd 0.3.
				int j = i % 50;
				double m = j < 30 ? -1 : j < 42 ? 0.8 : 2;
				sb.append( c ).append( '\t' ).append( i * 100 ).append( '\t' ).append( i * 100 + 50 ).append( '\t' )
					.append( String.format( java.util.Locale.ROOT, "%.3f", m + 0.3 * r.nextGaussian() ) ).append( '\n' );
			}
		}
		FileWriter w = new FileWriter( f );
		w.write( sb.toString() );
		w.close();

		// the steps of AR_HMM_Trainer_RootMethylome.RENTANIX with the data from the temporary folder
		DataLoader loader = new DataLoader( f.getPath(), false );
		// From the basics, index 1 gives the start means, index 2 the standard deviations and
		// index 0 the values divided by 10 below; each has one entry per state.
		double[][][] basics = loader.getMeDIPHMMEmissionBasics( 0.8, 0.1 );
		double[] means = { basics[1][0][0], basics[1][0][1], basics[1][0][2] };
		double[] sds = { basics[2][0][0], basics[2][0][1], basics[2][0][2] };
		double[] scaleMeans = { basics[0][0][0] / 10, basics[0][0][1] / 10, basics[0][0][2] / 10 };
		double n = loader.getTotalNumberOfProbes();
		// If n is the 300 probes written, a state with sd 0.3 gets 0.09 * 300 / 100 = 0.27.
		double[] scaleSds = { sds[0] * sds[0] * n / 100, sds[1] * sds[1] * n / 100, sds[2] * sds[2] * n / 100 };
		Method m = AR_HMM_Trainer_RootMethylome.class.getDeclaredMethod( "RENTANIX", int.class, int.class, double[].class, double.class, double.class,
				double[].class, double[].class, double[].class, double[].class, double[].class );
		m.setAccessible( true );
		// The model has order 2 and autoregressive order 1. scaleMeans fills both slots before
		// scaleSds.
		AbstractHMM hmm = (AbstractHMM) m.invoke( null, 2, 1, new double[]{ 0.8, 0.1, 0.1 }, 0.05, 9.0, means, sds, scaleMeans, scaleMeans, scaleSds );
		hmm.setOutputStream( null );
		hmm.train( loader.getSample() );

		StringBuffer xml = hmm.toXML();
		double last = Double.NEGATIVE_INFINITY;
		for( int e = 0; e < 3; e++ ) {
			// Coefficient 0 of emissions 0 to 2 must rise strictly. last starts at negative
			// infinity so that state 0 always passes.
			double[] coef = XMLParser.extractObjectForTags( XMLParser.extractForTag( xml, "emission" + e ), "coefficients", double[].class );
			assertTrue( coef[0] > last );
			last = coef[0];
		}
	}
}
