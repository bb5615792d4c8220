/*
 * Runs a repeated hold-out assessment of a classifier on two perfectly separable DNA samples and
 * checks the printed result table. Foreground sequences use only A and C and background sequences
 * only G and T, so the classifier should score 1 on both selected measures. The test splits by
 * number of symbols into windows of length 4 of the length-8 sequences, repeats twice and reads
 * the rows back from the printed text.
 */
package de.beltavik.classifier.assessment;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

import org.junit.Test;

import de.beltavik.classifier.MeasureParameters;
import de.beltavik.classifier.scoringFunctionBased.OptimizableFunction.KindOfParameter;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifierParameterSet;
import de.beltavik.classifier.scoringFunctionBased.msp.MSPClassifier;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.scoringFunctions.directedGraphicalModels.BayesianNetworkScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.structureLearning.measures.InhomogeneousMarkov;

public class RepeatedHoldOutExperimentTest {

	@Test
	public void assessesTheSelectedMeasuresOnHeldOutWindows() throws Exception {
		AlphabetContainer dna = new AlphabetContainer( new DNAAlphabet() );
		// A fixed seed makes the generated sequences and so the printed table the same on every
		// run.
		Random r = new Random( 4 );
		Sequence[][] s = new Sequence[2][20];
		for( int c = 0; c < 2; c++ ) {
			for( int i = 0; i < 20; i++ ) {
				StringBuffer sb = new StringBuffer();
				for( int j = 0; j < 8; j++ ) {
					// Class 0 draws each symbol from A and C, class 1 from G and T, so the two
					// classes share no symbol.
					sb.append( ( c == 0 ? "AC" : "GT" ).charAt( r.nextInt( 2 ) ) );
				}
				s[c][i] = Sequence.create( dna, sb.toString() );
			}
		}
		MeasureParameters mp = new MeasureParameters( false, 0.9, 0.9, 0.9 );
		mp.setSelected( MeasureParameters.Measure.AreaUnderROCCurve, true );
		mp.setSelected( 0, true );
		// The scoring function covers length 4 to match the windows, and the same instance is
		// given for both classes.
		BayesianNetworkScoringFunction pwm = new BayesianNetworkScoringFunction( dna, 4, 4, true, new InhomogeneousMarkov( 0 ) );
		MSPClassifier cl = new MSPClassifier( new GenDisMixClassifierParameterSet( dna, 4, (byte) 17, 1E-6, 1E-6, 1E-2, false, KindOfParameter.PLUGIN,
				true, 1 ), pwm, pwm );
		RepeatedHoldOutExperiment exp = new RepeatedHoldOutExperiment( cl );
		// windows of length 4 of the sequences of length 8
		de.beltavik.results.ListResult res = exp.assess( mp, new RepeatedHoldOutAssessParameterSet( Sample_2.PartitionMethod.PARTITION_BY_NUMBER_OF_SYMBOLS,
				4, true, 2, new double[]{ 0.25, 0.25 } ), new Sample_2( "fg", s[0] ), new Sample_2( "bg", s[1] ) );
		StringWriter out = new StringWriter();
		res.print( new PrintWriter( out ) );
		// The output is trimmed before splitting so that a trailing line break does not add an
		// empty row.
		String[] lines = out.toString().trim().split( "\n" );
		// a title, a header and two repeats, each with classification rate and AUC-ROC of 1
		assertEquals( out.toString(), 4, lines.length );
		// The first column counts the repeats from 0, followed by the two measure values.
		assertEquals( "0.0\t1.0\t1.0", lines[2].trim() );
		assertEquals( "1.0\t1.0\t1.0", lines[3].trim() );
	}
}
