/*
 * Checks DifferentiableHigherOrderHMM in three ways. With two states and no silent states, it must
 * give the same log score and state posteriors as a Baum-Welch HigherOrderHMM built from the same
 * emission and transition arrays. A factory-built plan 9 profile HMM must have an analytic
 * gradient that matches forward differences. Its Viterbi score must equal the score of its own
 * path and not exceed the total score, and the model must survive an XML round trip. Numerical
 * training must also raise the summed log score of a small sample.
 */
package de.beltavik.models.hmm.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.beltavik.algorithms.optimization.Optimizer;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.models.hmm.HMMFactory;
import de.beltavik.models.hmm.states.emissions.DifferentiableEmission;
import de.beltavik.models.hmm.states.emissions.discrete.DiscreteEmission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.training.NumericalHMMTrainingParameterSet;
import de.beltavik.models.hmm.transitions.elements.TransitionElement;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Pair;

import org.junit.Test;

public class DifferentiableHigherOrderHMMTest {

	private static final AlphabetContainer DNA = new AlphabetContainer( new DNAAlphabet() );

	/**
	 * Builds numerical training parameters with one start, a stopping threshold of 1E-6 and the
	 * quasi-Newton BFGS optimizer.
	 */
	private static NumericalHMMTrainingParameterSet pars() {
		return new NumericalHMMTrainingParameterSet( 1, new SmallDifferenceOfFunctionEvaluationsCondition( 1E-6 ), Optimizer.QUASI_NEWTON_BFGS, 1E-6, 1, 1 );
	}

	/**
	 * Builds a plan 9 profile HMM of the given length over DNA through the factory and gives it
	 * random initial parameters before any scoring.
	 */
	private static DifferentiableHigherOrderHMM profile( int length ) throws Exception {
		DifferentiableHigherOrderHMM hmm = (DifferentiableHigherOrderHMM)HMMFactory.createProfileHMM( pars(), HMMFactory.HMMType.PLAN9, true, 1, length, DNA, 0,
				true, false, null );
		hmm.initializeFunctionRandomly( false );
		return hmm;
	}

	@Test
	public void withoutSilentStatesTheScoreIsTheLikelihoodOfTheBaumWelchModel() throws Exception {
		DiscreteEmission[] em = new DiscreteEmission[2];
		for( int i = 0; i < em.length; i++ ) {
			em[i] = new DiscreteEmission( DNA, 1 );
			em[i].initializeFunctionRandomly();
		}
		// The element with null context gives the start probabilities, and the other two give the
		// transitions out of state 0 and out of state 1; both models receive the same weights.
		TransitionElement[] te = { new TransitionElement( null, new int[]{ 0, 1 }, new double[]{ 1, 3 } ),
				new TransitionElement( new int[]{ 0 }, new int[]{ 0, 1 }, new double[]{ 4, 1 } ),
				new TransitionElement( new int[]{ 1 }, new int[]{ 0, 1 }, new double[]{ 2, 5 } ) };
		String[] names = { "a", "b" };
		int[] idx = { 0, 1 };
		boolean[] fw = { true, true };
		// Both models are built from the same names, indices, flags, emissions and transition
		// elements, so differences in the scores come from how each model evaluates them.
		DifferentiableHigherOrderHMM d = new DifferentiableHigherOrderHMM( pars(), names, idx, fw, em, false, 0, te );
		HigherOrderHMM h = new HigherOrderHMM( new BaumWelchParameterSet( 1, new SmallDifferenceOfFunctionEvaluationsCondition( 1E-6 ) ), names, idx, fw, em, te );
		Sequence s = Sequence.create( DNA, "ACGTTGCA" );
		// Without silent states, the differentiable score must equal the plain log-likelihood up
		// to 1E-10.
		assertEquals( h.getLogProbFor( s ), d.getLogScore( s ), 1E-10 );
		double[][] p1 = h.getStatePosteriorMatrixFor( s ), p2 = d.getStatePosteriorMatrixFor( s );
		for( int i = 0; i < p1.length; i++ ) {
			for( int j = 0; j < p1[i].length; j++ ) {
				assertEquals( p1[i][j], p2[i][j], 1E-10 );
			}
		}
	}

	@Test
	public void profileHmmGradientViterbiAndXmlAgree() throws Exception {
		DifferentiableHigherOrderHMM hmm = profile( 2 );
		Sequence s = Sequence.create( DNA, "ACGGT" );
		double[] p = hmm.getCurrentParameterValues();
		IntList idx = new IntList();
		DoubleList der = new DoubleList();
		double v = hmm.getLogScoreAndPartialDerivation( s, idx, der );
		double[] grad = new double[p.length];
		// Partial derivatives come as sparse index/value pairs, and an index may occur more than
		// once, so the values are summed into a dense array.
		for( int i = 0; i < idx.length(); i++ ) {
			grad[idx.get( i )] += der.get( i );
		}
		for( int i = 0; i < p.length; i++ ) {
			double[] q = p.clone();
			// This is a forward difference with step h = 1E-6: (f(p + h e_i) - f(p)) / h
			// approximates the i-th partial derivative and is compared with a tolerance of 1E-4.
			q[i] += 1E-6;
			hmm.setParameters( q, 0 );
			double num = ( hmm.getLogScore( s ) - v ) / 1E-6;
			// The original parameters are restored before the next index, so each difference moves
			// only one coordinate and v stays the valid base value.
			hmm.setParameters( p, 0 );
			assertEquals( "parameter " + i, num, grad[i], 1E-4 );
		}

		Pair<IntList, Double> vit = hmm.getViterbiPathFor( 0, s.getLength() - 1, s );
		assertEquals( vit.getSecondElement(), hmm.getLogProbForPath( vit.getFirstElement(), 0, s ), 1E-10 );
		// The Viterbi path is one of the paths summed into v, so its log score cannot be larger.
		assertTrue( vit.getSecondElement() <= v );

		// The model is rebuilt from its XML and must give the same score.
		DifferentiableHigherOrderHMM read = new DifferentiableHigherOrderHMM( hmm.toXML() );
		assertEquals( v, read.getLogScore( s ), 1E-10 );
	}

	@Test
	public void numericalTrainingIncreasesTheLikelihood() throws Exception {
		DifferentiableHigherOrderHMM hmm = profile( 3 );
		// Training output is switched off.
		hmm.setOutputStream( null );
		Sequence[] seqs = new Sequence[20];
		for( int i = 0; i < seqs.length; i++ ) {
			// Ten copies each of ACG and ACTG make up the sample; the second word is one symbol
			// longer than the model length of 3.
			seqs[i] = Sequence.create( DNA, i % 2 == 0 ? "ACG" : "ACTG" );
		}
		de.beltavik.data.Sample_2 data = new de.beltavik.data.Sample_2( "", seqs );
		double before = 0;
		for( Sequence s : seqs ) {
			before += hmm.getLogScore( s );
		}
		hmm.train( data );
		double after = 0;
		for( Sequence s : seqs ) {
			after += hmm.getLogScore( s );
		}
		// The summed log score must strictly increase.
		assertTrue( after > before );
	}
}
