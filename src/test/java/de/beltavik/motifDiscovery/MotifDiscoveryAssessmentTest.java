/*
 * Checks two parts of motif discovery assessment. MotifDiscoveryAssessment splits per-position
 * values, or coverage by a predicted annotation, into a motif row and a flanking row.
 * NoRevertHistory and CappedHistory decide which operations are allowed. The sequence ACGTAC
 * carries motif "m" at positions 1 and 2 and a second annotation "other" at positions 4 and 5.
 */
package de.beltavik.motifDiscovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.data.sequences.annotation.MotifAnnotation;
import de.beltavik.data.sequences.annotation.StrandedLocatedSequenceAnnotationWithLength.Strand;
import de.beltavik.motifDiscovery.history.CappedHistory;
import de.beltavik.motifDiscovery.history.NoRevertHistory;

public class MotifDiscoveryAssessmentTest {

	private static final AlphabetContainer DNA = new AlphabetContainer( new DNAAlphabet() );

	@Test
	public void splitsTheValuesOfMotifAndFlankingNucleotides() throws Exception {
		Sequence s = Sequence.create( DNA, "ACGTAC" ).annotate( false, new MotifAnnotation( "m", 1, 2, Strand.FORWARD ),
				new MotifAnnotation( "other", 4, 2, Strand.FORWARD ) );
		Sample_2 truth = new Sample_2( "t", s );
		double[][] res = MotifDiscoveryAssessment.getSortedValuesForMotifAndFlanking( truth, new double[][]{ { 6, 5, 4, 3, 2, 1 } }, 1, 2, "m" );
		// The first row holds the values for motif "m" and the second those of its flanks, each
		// sorted ascending.
		assertArrayEquals( new double[]{ 10, 12 }, res[0], 0 );
		assertArrayEquals( new double[]{ 4, 6, 8, 14 }, res[1], 0 );
		// a prediction covering positions 0-2
		Sample_2 pred = new Sample_2( "p", Sequence.create( DNA, "ACGTAC" ).annotate( false, new MotifAnnotation( "x", 0, 3, Strand.UNKNOWN ) ) );
		res = MotifDiscoveryAssessment.getSortedScoresForMotifAndFlanking( truth, pred, "m", "x" );
		// Both motif positions lie inside the prediction, giving 1 and 1, while only one of the
		// four flanking entries is covered.
		assertArrayEquals( new double[]{ 1, 1 }, res[0], 0 );
		assertArrayEquals( new double[]{ 0, 0, 0, 1 }, res[1], 0 );
	}

	@Test
	public void historiesForbidRevertsAndCapTheModifications() {
		NoRevertHistory h = new NoRevertHistory( true, false, true );
		assertTrue( h.operationAllowed( 0, 0, 1, 1 ) );
		// Before anything is performed, the operations with third argument 1 pass and the one with
		// -1 is refused under these settings.
		assertFalse( h.operationAllowed( 0, 0, -1, 0 ) );
		assertTrue( h.operationAllowed( 0, 0, 1, 0 ) );
		h.operationPerformed( 0, 0, 1, 1 );
		// Once (0, 0, 1, 1) is performed, its negation on the same first two arguments is refused,
		// but the same negation with second argument 1 passes.
		assertFalse( h.operationAllowed( 0, 0, -1, -1 ) );
		assertTrue( h.operationAllowed( 0, 1, -1, -1 ) );
		CappedHistory c = new CappedHistory( 1, new NoRevertHistory( true, true, true ) );
		// A cap of 1 lets one operation through; after it is performed, a different operation is
		// refused.
		assertTrue( c.operationAllowed( 0, 0, -1, 0 ) );
		c.operationPerformed( 0, 0, -1, 0 );
		assertFalse( c.operationAllowed( 0, 1, 1, 1 ) );
	}
}
