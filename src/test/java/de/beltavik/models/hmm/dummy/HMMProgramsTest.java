/*
 * Calls two helper methods of the TestHMM and TestCoProHMM programs through reflection, so their
 * mains are never run. The first test writes a synthetic gene table to a temporary file and loads
 * it through DataLoader with a distance threshold. It then builds an HMM with the distance-scaled
 * helper, trains it with output silenced, and checks the posterior state path of the first loaded
 * sequence. The second test builds a profile HMM scoring function with the other helper. It then
 * repeats the demo's construction of a plan 9 profile HMM and checks the shape of its Graphviz
 * text.
 */
package de.beltavik.models.hmm.dummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.scoringFunctions.profileHmm.HmmScoringFunction;
import de.beltavik.scoringFunctions.profileHmm.ProfileHmmScoringFunction;

import java.io.File;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

import RENTARA.DataLoader;

/**
 * The programs TestHMM and TestCoProHMM through their own helper methods;
 * their mains read a fixed path resp. end with System.exit.
 */
public class HMMProgramsTest {

	/**
	 * Finds a declared method by its exact parameter types, private ones included, and makes it
	 * callable; a wrong name or signature throws NoSuchMethodException and fails the calling test.
	 */
	private static Method method( Class<?> c, String name, Class<?>... types ) throws Exception {
		Method m = c.getDeclaredMethod( name, types );
		m.setAccessible( true );
		return m;
	}

	@Test
	public void distanceBasedScaledHMMIsTrainedOnAGeneTable() throws Exception {
		// one chromosome: 10 genes at -2, 10 at +2, 10 at 0, two profiles
		Random r = new Random( 3 );
		// Every data row below is placed on chromosome 1, with one value per profile column P1 and
		// P2.
		StringBuilder sb = new StringBuilder( "Gene\tChromosome\tLocation\tP1\tP2\n" );
		int loc = 1000;
		for( int g = 0; g < 30; g++ ) {
			// Gaps between neighbouring genes range from 20000 to 219999, so some are above the
			// threshold of 100000 used when loading and some are below.
			loc += 20000 + r.nextInt( 200000 );
			// Genes 0 to 9 get mean -2, genes 10 to 19 get +2 and genes 20 to 29 get 0. Both
			// profiles draw around the same mean with standard deviation 0.3, so the blocks lie
			// far apart.
			double mu = g < 10 ? -2 : ( g < 20 ? 2 : 0 );
			sb.append( "g" + g + "\t1\t" + loc + "\t" + ( mu + 0.3 * r.nextGaussian() ) + "\t" + ( mu + 0.3 * r.nextGaussian() ) + "\n" );
		}
		// The temporary file is removed when the JVM exits.
		File f = File.createTempFile( "rentara", ".csv" );
		f.deleteOnExit();
		Files.write( f.toPath(), sb.toString().getBytes() );
		// The second constructor argument is passed as false, and the loaded sample must hold
		// exactly two elements before the model is trained on it.
		Sample_2 data = new DataLoader( f.getPath(), false ).getSample_DistanceThreshold( 100000 );
		assertEquals( 2, data.getNumberOfElements() );

		AlphabetContainer con = new AlphabetContainer( new ContinuousAlphabet() );
		HMMTrainingParameterSet p = new BaumWelchParameterSet( 1, new SmallDifferenceOfFunctionEvaluationsCondition( 0.001 ) );
		// The static helper is invoked with a null receiver. It receives a continuous alphabet and
		// Baum-Welch parameters with one start and a stopping threshold of 0.001.
		AbstractHMM hmm = (AbstractHMM)method( TestHMM.class, "distanceBasedScaledHMM", AlphabetContainer.class, HMMTrainingParameterSet.class ).invoke( null, con, p );
		PrintStream out = System.out;
		// simpleTest prints while it runs, so standard output goes to a discarded buffer; the
		// finally block restores it even if the invocation throws.
		System.setOut( new PrintStream( new ByteArrayOutputStream() ) );
		try {
			method( TestHMM.class, "simpleTest", AbstractHMM.class, Sample_2.class ).invoke( null, hmm, data );
		} finally {
			System.setOut( out );
		}
		Sequence s = data.getElementAt( 0 );
		// decodeStatePosterior takes an array of posterior matrices, one per sequence, so the
		// single matrix is wrapped and [0] takes its path.
		int[] path = AbstractHMM.decodeStatePosterior( new double[][][]{ hmm.getStatePosteriorMatrixFor( s ) } )[0];
		// the loss and the gain block are decoded as one state each, and as different states
		for( int g = 0; g < 20; g++ ) {
			// g / 10 * 10 maps each gene to the first gene of its block, for example gene 13 to
			// gene 10, so all genes of a block must share one state.
			assertEquals( "gene " + g, path[g / 10 * 10], path[g] );
		}
		assertNotEquals( path[0], path[10] );
	}

	@Test
	public void coProHMMDemoPrintsTheProfileHMMAsDot() throws Exception {
		AlphabetContainer con = new AlphabetContainer( new de.beltavik.data.alphabets.DNAAlphabet() );
		// The helper is called with 40, 20 and the conditional plan 9 architecture; the test only
		// requires the result to come back initialized.
		HmmScoringFunction jan = (HmmScoringFunction)method( TestCoProHMM.class, "createProfileHmm", AlphabetContainer.class, int.class, int.class,
				ProfileHmmScoringFunction.Architecture.class ).invoke( null, con, 40, 20, ProfileHmmScoringFunction.Architecture.CONDITIONAL_PLAN9 );
		assertTrue( jan.isInitialized() );
		// the lines of main up to the System.exit
		de.beltavik.models.hmm.training.MaxHMMTrainingParameterSet pars = new de.beltavik.models.hmm.training.NumericalHMMTrainingParameterSet( 1,
				new SmallDifferenceOfFunctionEvaluationsCondition( 1E-6 ), (byte)17, 1E-6, 1, 1 );
		// The demo's factory call builds a plan 9 profile HMM of length 20 over DNA and is given
		// random initial parameters before it is printed.
		de.beltavik.models.hmm.models.DifferentiableHigherOrderHMM jens = (de.beltavik.models.hmm.models.DifferentiableHigherOrderHMM)de.beltavik.models.hmm.HMMFactory
				.createProfileHMM( pars, de.beltavik.models.hmm.HMMFactory.HMMType.PLAN9, true, 1, 20, con, 0, true, false, null );
		jens.initializeFunctionRandomly( false );
		// The US locale keeps the decimal separator a dot in the Graphviz labels, whatever the
		// default locale is.
		java.text.NumberFormat df = java.text.NumberFormat.getInstance( java.util.Locale.US );
		df.setMaximumFractionDigits( 5 );
		String dot = jens.getGraphvizRepresentation( df, null, null, true );
		// The text must open with digraph and close with a brace.
		assertTrue( dot.startsWith( "digraph" ) && dot.trim().endsWith( "}" ) );
		// I_0, 20 x (M, D, I), end
		assertEquals( 62, jens.getNumberOfStates() );
		// Splitting on "->" yields one piece more than there are arrows, hence the minus one
		// below: 3 + 3 + 171 + 6 = 183 edges.
		assertTrue( dot.contains( "label=\"END\"" ) );
		// plan 9: three edges out of the start, I_0 and every state of layers 1..19, two out of layer 20
		assertEquals( 3 + 3 + 19 * 9 + 3 * 2, dot.split( "->" ).length - 1 );
	}
}
