/*
 * Writes a two-class GenDisMixClassifier built from fixed MDDPWM models of width 4 to an XML file
 * and a 20 bp genome in GenBank format. It then checks the per-position scores that
 * SingleJointNucleosomePredictor computes from these two files. The expected array has one entry
 * per base, zeros at indices 0 and 19, and at index 2 the posterior of class 0 for the window AAAA
 * starting at position 0.
 */
package de.beltavik.nucleosomes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.beltavik.algorithms.optimization.Optimizer;
import de.beltavik.classifier.scoringFunctionBased.OptimizableFunction.KindOfParameter;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifierParameterSet;
import de.beltavik.classifier.scoringFunctionBased.gendismix.LearningPrinciple;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.io.FileManager;
import de.beltavik.scoringFunctions.mdd.MDDPWM;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class JointNucleosomePredictorTest {

	@Test
	public void scoresArePosteriorsOfTheWindowsCentredAtEachPosition() throws Exception {
		AlphabetContainer dna = new AlphabetContainer( new DNAAlphabet() );
		// class 0 ("nucleosome") prefers AAAA, class 1 uniform
		MDDPWM nu = new MDDPWM( dna, 4, new byte[]{ -1, -1, -1, -1 }, 0 );
		MDDPWM no = new MDDPWM( dna, 4, new byte[]{ -1, -1, -1, -1 }, 0 );
		double[] uniform = new double[16];
		java.util.Arrays.fill( uniform, Math.log( 0.25 ) );
		// Log 0.25 in all 16 entries gives every 4-mer the score 4 * ln 0.25 under class 1, a
		// probability of 1/256.
		no.setParameters( uniform, 0 );
		// Each position gets 0 for A and -2 for the other three symbols, so AAAA scores highest
		// under class 0.
		nu.setParameters( new double[]{ 0, -2, -2, -2, 0, -2, -2, -2, 0, -2, -2, -2, 0, -2, -2, -2 }, 0 );
		GenDisMixClassifierParameterSet p = new GenDisMixClassifierParameterSet( dna, 4, Optimizer.QUASI_NEWTON_BFGS, 1E-6, 1E-6, 1, false, KindOfParameter.LAST, true, 1 );
		GenDisMixClassifier cl = new GenDisMixClassifier( p, null, LearningPrinciple.MSP, nu, no );
		File dir = Files.createTempDirectory( "nuc" ).toFile();
		File clFile = new File( dir, "cl.xml" );
		FileManager.writeFile( clFile, cl.toXML() );
		File genome = new File( dir, "genome.gb" );
		String seq = "aaaaaaaacgcgcgcgcgcg";
		// The sequence follows ORIGIN as a start coordinate and two blocks of ten bases, closed by
		// "//".
		Files.write( genome.toPath(), ( "LOCUS       chr1                      20 bp    DNA     linear   UNK 01-JAN-2000\n" + "DEFINITION  test.\n"
				+ "ACCESSION   chr1\n" + "VERSION     chr1.1\n" + "FEATURES             Location/Qualifiers\n" + "ORIGIN\n" + "        1 "
				+ seq.substring( 0, 10 ) + " " + seq.substring( 10 ) + "\n//\n" ).getBytes() );

		SingleJointNucleosomePredictor pred = new SingleJointNucleosomePredictor( genome.getPath(), 0, clFile.getPath() );
		pred.initScores( false );
		// called holds the scores once initScores has run.
		double[] sc = pred.called;
		assertEquals( 20, sc.length );
		assertEquals( 0, sc[0], 0 );
		assertEquals( 0, sc[19], 0 );
		// window 0 is AAAA: posterior of class 0 = w / (w + 1/256) with w = exp(score of AAAA) 
		double w = Math.exp( nu.getLogScore( Sequence.create( dna, "AAAA" ) ) );
		// The window over positions 0 to 3 is stored at index 2; as the formula takes it, both
		// classes weigh equally, so the posterior is w / (w + 0.25^4).
		assertEquals( w / ( w + Math.pow( 0.25, 4 ) ), sc[2], 1E-9 );
		// Index 15 takes the window gcgc at positions 13 to 16, which class 0 scores lower than
		// AAAA.
		assertTrue( sc[2] > sc[15] );
	}
}
