/*
 * Checks a profile HMM scoring function against brute force and numerical derivatives. The
 * normalization constant must equal the summed scores of all sequences up to the maximal length.
 * Score and normalization derivatives must match forward differences under every parameterization.
 * XML reading and cloning must keep the scores. A silent node must reject the same edge twice.
 * Models come from create, which uses the CONDITIONAL_PLAN9 architecture and starts the parameters
 * randomly.
 */
package de.beltavik.scoringFunctions.profileHmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;

import org.junit.Test;

public class ProfileHmmScoringFunctionTest {

	private static final AlphabetContainer DNA = new AlphabetContainer( new DNAAlphabet() );

	private static ProfileHmmScoringFunction create( HmmScoringFunction.Parameterization par, boolean flanking, int maxLength ) throws Exception {
		ProfileHmmScoringFunction sf = new ProfileHmmScoringFunction( DNA, ProfileHmmScoringFunction.Architecture.CONDITIONAL_PLAN9, flanking, 2, maxLength, 4,
				par, true, 0.25 );
		sf.initializeFunctionRandomly( false );
		return sf;
	}

	private static Sequence seq( String s ) throws Exception {
		return Sequence.create( DNA, s );
	}

	/** all sequences over ACGT of length 1 to n (the empty sequence is added separately) */
	private static double sumOfAllScores( HmmScoringFunction sf, int n ) throws Exception {
		double sum = 0;
		String[] cur = { "" };
		for( int l = 1; l <= n; l++ ) {
			String[] next = new String[cur.length * 4];
			int k = 0;
			for( String c : cur ) {
				for( char a : "ACGT".toCharArray() ) {
					next[k++] = c + a;
				}
			}
			cur = next;
			for( String c : cur ) {
				sum += Math.exp( sf.getLogScore( seq( c ) ) );
			}
		}
		return sum;
	}

	@Test
	public void normalisationConstantIsTheSumOfTheScoresOfAllSequences() throws Exception {
		// free weights: all sequences up to the maximal length
		ProfileHmmScoringFunction sf = create( HmmScoringFunction.Parameterization.PROBABILITIES, true, 4 );
		double[] p = sf.getCurrentParameterValues();
		for( int i = 0; i < p.length; i++ ) {
			// A deterministic sine offset moves the parameters away from the random start so the
			// check does not depend on it.
			p[i] += 0.3 * Math.sin( i );
		}
		sf.setParameters( p, 0 );
		double sum = Math.exp( sf.getLogScore( seq( "" ) ) ) + sumOfAllScores( sf, 4 );
		// The ratio is compared with 1 rather than the logs, so the tolerance is relative.
		assertEquals( 1, sum / Math.exp( sf.getLogNormalizationConstant() ), 1E-9 );
		// MEILA: a distribution over all sequences; with one layer and no inserts only lengths 0 and 1 exist
		ProfileHmmScoringFunction one = new ProfileHmmScoringFunction( DNA, ProfileHmmScoringFunction.Architecture.CONDITIONAL_PLAN9, false, 1, 5, 4,
				HmmScoringFunction.Parameterization.MEILA, false, 0.25 );
		one.initializeFunctionRandomly( false );
		p = one.getCurrentParameterValues();
		for( int i = 0; i < p.length; i++ ) {
			p[i] += Math.cos( i );
		}
		one.setParameters( p, 0 );
		// Lengths 2 and 3 are included and must contribute nothing; the total must be 1 and the
		// log constant exactly 0.
		sum = Math.exp( one.getLogScore( seq( "" ) ) ) + sumOfAllScores( one, 3 );
		assertEquals( 1, sum, 1E-12 );
		assertEquals( 0, one.getLogNormalizationConstant(), 0 );
	}

	@Test
	public void gradientsMatchFiniteDifferences() throws Exception {
		for( HmmScoringFunction.Parameterization par : HmmScoringFunction.Parameterization.values() ) {
			ProfileHmmScoringFunction sf = create( par, true, 3 );
			Sequence s = seq( "ACGTA" );
			double[] p = sf.getCurrentParameterValues();
			IntList idx = new IntList();
			DoubleList der = new DoubleList();
			double v = sf.getLogScoreAndPartialDerivation( s, idx, der );
			// The score returned with the derivatives must equal the plain log score.
			assertEquals( sf.getLogScore( s ), v, 1E-12 );
			double[] grad = new double[p.length];
			for( int i = 0; i < idx.length(); i++ ) {
				grad[idx.get( i )] += der.get( i );
			}
			// logZ is taken before any parameter moves, as the base of the forward difference of Z
			// itself.
			double logZ = sf.getLogNormalizationConstant();
			double h = 1E-6;
			for( int i = 0; i < p.length; i++ ) {
				double[] q = p.clone();
				q[i] += h;
				sf.setParameters( q, 0 );
				// Forward differences with h = 1E-6; the second one differentiates Z, not log Z,
				// to match the exponentiated partial normalization constant.
				double num = ( sf.getLogScore( s ) - v ) / h;
				double numZ = ( Math.exp( sf.getLogNormalizationConstant() ) - Math.exp( logZ ) ) / h;
				// Restores p before asserting, so each parameter is perturbed alone and a failed
				// assert leaves the model at p.
				sf.setParameters( p, 0 );
				assertEquals( par + " parameter " + i, num, grad[i], 1E-4 );
				assertEquals( par + " normalisation, parameter " + i, numZ, Math.exp( sf.getLogPartialNormalizationConstant( i ) ), 1E-4 );
			}
		}
	}

	@Test
	public void xmlAndCloneKeepTheScores() throws Exception {
		ProfileHmmScoringFunction sf = create( HmmScoringFunction.Parameterization.MEILA, true, 10 );
		Sequence s = seq( "ACCGTTA" );
		ProfileHmmScoringFunction read = new ProfileHmmScoringFunction( sf.toXML() );
		// read and clone are taken before sf is re-randomized, so afterwards both must still give
		// the old score.
		ProfileHmmScoringFunction clone = sf.clone();
		assertEquals( sf.getLogScore( s ), read.getLogScore( s ), 1E-10 );
		assertEquals( sf.getLogNormalizationConstant(), read.getLogNormalizationConstant(), 1E-10 );
		sf.initializeFunctionRandomly( false );
		assertEquals( read.getLogScore( s ), clone.getLogScore( s ), 1E-10 );
	}

	@Test(expected = WrongStructureException.class)
	public void duplicateEdgesAreRejected() {
		SilentNode a = new SilentNode( 0, 0 );
		SilentNode b = new SilentNode( 1, 1 );
		// Adding the same descendant twice must throw WrongStructureException.
		a.addToDescendants( b, b );
	}
}
