/*
 * Assesses a stored classifier through ClassifierAssessmentTaskParameterSet. A two-class
 * GenDisMixClassifier built from fixed MDDPWM models of width 2 is wrapped as XML in
 * storedInstance tags and set as the task's classifier file, and each class gets a FASTA data
 * file. The task is read back from its XML before compute, so the file contents and format choices
 * must survive serialisation. setFile puts a named file with the given content into parameter 0 of
 * a parameter set.
 */
package de.beltavik.platform.tasks;

import static org.junit.Assert.assertEquals;

import de.beltavik.algorithms.optimization.Optimizer;
import de.beltavik.classifier.scoringFunctionBased.OptimizableFunction.KindOfParameter;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifierParameterSet;
import de.beltavik.classifier.scoringFunctionBased.gendismix.LearningPrinciple;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.alphabets.DNAAlphabet;
import de.beltavik.io.XMLParser;
import de.beltavik.parameters.CollectionParameter;
import de.beltavik.parameters.FileParameter;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.ResultSet;
import de.beltavik.scoringFunctions.mdd.MDDPWM;

import org.junit.Test;

public class ClassifierAssessmentTaskParameterSetTest {

	private static void setFile( ParameterSet ps, String name, String content ) throws Exception {
		ps.getParameterAt( 0 ).setValue( new FileParameter.FileRepresentation( name, content ) );
	}

	@Test
	public void aStoredClassifierIsAssessedOnOneFilePerClass() throws Exception {
		AlphabetContainer dna = new AlphabetContainer( new DNAAlphabet() );
		double[] a = new double[8], c = new double[8];
		for( int i = 0; i < 8; i++ ) {
			// fa gives 0 to A and fc gives 0 to C at both positions (indices 0 and 4, and 1 and
			// 5), with -3 elsewhere.
			a[i] = i % 4 == 0 ? 0 : -3;
			c[i] = i % 4 == 1 ? 0 : -3;
		}
		MDDPWM fa = new MDDPWM( dna, 2, new byte[]{ -1, -1 }, 0 ), fc = new MDDPWM( dna, 2, new byte[]{ -1, -1 }, 0 );
		fa.setParameters( a, 0 );
		fc.setParameters( c, 0 );
		GenDisMixClassifierParameterSet p = new GenDisMixClassifierParameterSet( dna, 2, Optimizer.QUASI_NEWTON_BFGS, 1E-6, 1E-6, 1, false, KindOfParameter.LAST, true, 1 );
		GenDisMixClassifier cl = new GenDisMixClassifier( p, null, 0, LearningPrinciple.getBeta( LearningPrinciple.MSP ), fa, fc );
		StringBuffer stored = new StringBuffer();
		// The stored file content is the classifier's XML inside storedInstance tags.
		XMLParser.appendObjectWithTags( stored, cl, "storedInstance" );

		ClassifierAssessmentTaskParameterSet task = new ClassifierAssessmentTaskParameterSet( 7 );
		assertEquals( 7, task.getUid() );
		setFile( (ParameterSet)task.getParameterAt( 0 ).getValue(), "cl.xml", stored.toString() );
		// Parameters 1 and 2 hold the data sets of the first and second class; within each,
		// parameter 1 is the format choice set to FASTA below.
		ParameterSet d0 = (ParameterSet)task.getParameterAt( 1 ).getValue(), d1 = (ParameterSet)task.getParameterAt( 2 ).getValue();
		// Under these parameters AA and AT score higher with fa, and CC and CG with fc, so a.fa
		// has two of three sequences in its own class and c.fa both of two.
		setFile( d0, "a.fa", ">1\nAA\n>2\nAT\n>3\nCC\n" );
		setFile( d1, "c.fa", ">1\nCC\n>2\nCG\n" );
		( (CollectionParameter)d0.getParameterAt( 1 ) ).setValue( "FASTA" );
		( (CollectionParameter)d1.getParameterAt( 1 ) ).setValue( "FASTA" );

		ClassifierAssessmentTaskParameterSet read = new ClassifierAssessmentTaskParameterSet( task.toXML() );
		ResultSet res = read.compute();
		assertEquals( 7, read.getUid() );
		// The three results follow that trace: 2/3 for the first class, 1 for the second and 4/5
		// over all five sequences.
		assertEquals( 2d / 3, ( (NumericalResult)res.getResultAt( 0 ) ).getResult(), 1E-12 );
		assertEquals( 1, ( (NumericalResult)res.getResultAt( 1 ) ).getResult(), 1E-12 );
		assertEquals( 4d / 5, ( (NumericalResult)res.getResultAt( 2 ) ).getResult(), 1E-12 );
	}
}
