package de.beltavik.models.discriminativeVOBN.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.beltavik.models.discriminativeVOBN.model.netstructlearning.StructureTrainer;
import de.beltavik.models.discriminativeVOBN.penalty.ConstPenalty;
import de.beltavik.models.discriminativeVOBN.penalty.ConstPerEdgePenalty;
import de.beltavik.models.discriminativeVOBN.penalty.DepthCountPenalty;
import de.beltavik.models.discriminativeVOBN.priors.Prior;
import de.beltavik.models.discriminativeVOBN.pruning.MaxInformationPruning;

/**
 * Trains a discriminative inhomogeneous VOM on motifs whose symbols repeat the previous one and decoys whose symbols
 * shift; only the first-order context tells the classes apart, since every position is uniform in both classes.
 */
public class DiscriminativeIVOMTest {

	/** One pseudo count per class, depth and symbol. */
	public static class LaplacePrior extends Prior {

		public LaplacePrior() {
		}

		public LaplacePrior( StringBuffer xml ) {
		}

		public double getPseudoCountFor( int classNumber, int depth, int symbol ) {
			return 1;
		}

		public double getNumberOfVirtualSamplesForClass( int classNumber ) {
			return 4;
		}

		public StringBuffer toXML() {
			return new StringBuffer();
		}
	}

	private static final AlphabetContainer DNA = new AlphabetContainer( new DNAAlphabet() );

	private static Sample_2 sample( String... seqs ) throws Exception {
		Sequence[] s = new Sequence[seqs.length];
		for( int i = 0; i < s.length; i++ ) {
			s[i] = Sequence.create( DNA, seqs[i] );
		}
		return new Sample_2( null, s );
	}

	private static Sample_2[] data() throws Exception {
		return new Sample_2[]{ sample( "AAAA", "CCCC", "GGGG", "TTTT" ), sample( "ACGT", "CGTA", "GTAC", "TACG" ) };
	}

	private static DiscriminativeIVOM trained( MaxInformationPruning pruning ) throws Exception {
		DiscriminativeIVOM model = new DiscriminativeIVOM( pruning, new LaplacePrior(), 4, DNA, null, null, 1 );
		model.train( data() );
		return model;
	}

	@Test
	public void trainsAndClassifiesByContext() throws Exception {
		DiscriminativeIVOM model = trained( null );
		assertTrue( model.isTrained() );
		assertEquals( 0, model.classify( Sequence.create( DNA, "TTTT" ) ) );
		assertEquals( 1, model.classify( Sequence.create( DNA, "TACG" ) ) );
		// the first position is uniform in both classes and adds nothing to the ratio
		Sequence s = Sequence.create( DNA, "CCCC" );
		assertEquals( model.getLogLikelihoodFor( s, 0 ) - model.getLogLikelihoodFor( s, 1 ), model.getLogLikelihoodRatioFor( s ), 1e-9 );
		// after a C, motifs have C (1 + 1 pseudo count of 5) and decoys have G (C gets 0 + 1 of 5)
		assertEquals( 3 * Math.log( (2 / 5.0) / (1 / 5.0) ), model.getLogLikelihoodRatioFor( s ), 1e-9 );
		// 3 trees below the first position, 4 children each
		assertEquals( 12, model.getNumberOfEdges() );
	}

	@Test
	public void storedModelClassifiesAlike() throws Exception {
		DiscriminativeIVOM model = trained( null );
		DiscriminativeIVOM restored = new DiscriminativeIVOM( model.toXML() );
		for( String s : new String[]{ "GGGG", "CGTA", "ACCA" } ) {
			Sequence seq = Sequence.create( DNA, s );
			assertEquals( model.getLogLikelihoodRatioFor( seq ), restored.getLogLikelihoodRatioFor( seq ), 1e-12 );
		}
		assertTrue( restored.isTrained() );
	}

	@Test
	public void pruningCutsContextsThatAddTooLittleInformation() throws Exception {
		// the contexts raise the information from 0 to 1 bit per position
		DiscriminativeIVOM kept = trained( new MaxInformationPruning( new ConstPenalty( 0.5 ) ) );
		assertEquals( 12, kept.getNumberOfEdges() );
		DiscriminativeIVOM pruned = trained( new MaxInformationPruning( new ConstPenalty( 1.5 ) ) );
		assertEquals( 0, pruned.getNumberOfEdges() );
		assertEquals( 0, pruned.getLogLikelihoodRatioFor( Sequence.create( DNA, "TTTT" ) ), 1e-12 );
	}

	/** Equal class probabilities. */
	public static class EqualClasses extends APrioriClassProbability {

		public double getAPrioriClassProbabilityFor( int numClass ) {
			return 0.5;
		}

		public StringBuffer toXML() {
			return new StringBuffer();
		}
	}

	@Test
	public void twoModelsClassifyByTheSignOfTheRatio() throws Exception {
		DiscriminativeIVOM m = new DiscriminativeIVOM( null, new LaplacePrior(), 4, DNA, new EqualClasses(), null, 1 );
		DiscriminativeIVOM d = new DiscriminativeIVOM( null, m.prior, 4, DNA, m.classProb, null, 1 );
		TwoModelDiscriminativeModel model = new TwoModelDiscriminativeModel( m, d, null );
		model.train( data() );
		// C after C, C after C, G after C: log 2 + log 2 - log 2
		Sequence s = Sequence.create( DNA, "CCCG" );
		assertEquals( Math.log( 2 ), model.getLogLikelihoodRatioFor( s ), 1e-9 );
		assertEquals( 0, model.classify( s ) );
	}

	@Test
	public void weightedWindowsOfLongerSequencesTakeTheWeightOfTheirSequence() throws Exception {
		DiscriminativeVOBNImpl model = new DiscriminativeVOBNImpl( null, new LaplacePrior(), 2, DNA, null, null, 0, new StructureTrainer() {

			public Node[] findStructure( Sample_2 motifs, Sample_2 decoys, Node[] roots, Prior prior, DiscriminativeVOBNImpl m, int order ) {
				return roots;
			}

			public StructureTrainer clone() {
				return this;
			}
		} );
		// windows AA, AA (weight 3), CC (weight 1) against GG, GG (weight 3), TT (weight 1)
		Sample_2[] data = { sample( "AAA", "CC" ), sample( "GGG", "TT" ) };
		model.train( data, new double[][]{ { 3, 1 }, { 3, 1 } } );
		// per position A has (6 + 1) / 11 for the motifs and 1 / 11 for the decoys
		assertEquals( 2 * Math.log( 7 ), model.getLogLikelihoodRatioFor( Sequence.create( DNA, "AA" ) ), 1e-9 );
		DiscriminativeIVOM ivom = new DiscriminativeIVOM( null, new LaplacePrior(), 2, DNA, null, null, 0 );
		ivom.train( data, new double[][]{ { 3, 1 }, { 3, 1 } } );
		assertEquals( 2 * Math.log( 7 ), ivom.getLogLikelihoodRatioFor( Sequence.create( DNA, "AA" ) ), 1e-9 );
	}

	@Test
	public void penaltiesFollowTheTreeBelowANode() throws Exception {
		Node node = new Node( 1, 1, 2, 2, new LaplacePrior(), 0, DNA );
		node.setChildForSymbol( 0, new Node( 1, 2, 2, 2, null, -1, DNA ) );
		node.setChildForSymbol( 2, new Node( 1, 2, 2, 2, null, -1, DNA ) );
		assertEquals( 2, new ConstPerEdgePenalty( 6 ).getPenaltyFor( node ), 1e-12 );
		for( String s : new String[]{ "AA", "AC", "CA", "GA" } ) {
			node.train( Sequence.create( DNA, s ), 0 );
		}
		// 2 * 0.5^(1+1) / 4 samples
		assertEquals( 0.125, new DepthCountPenalty( 2, 0.5 ).getPenaltyFor( node ), 1e-12 );
	}
}
