/*
 * Converts two BioJava DNA sequences into a sample and checks their symbols and the joined names.
 */
package de.beltavik.data.bioJava;

import static org.junit.Assert.assertEquals;

import org.biojava.bio.seq.DNATools;
import org.junit.Test;

import de.beltavik.data.Sample_2;

public class BioJavaAdapterTest {

	@Test
	public void bioJavaDNABecomesADNASample() throws Exception {
		Sample_2 s = BioJavaAdapter.sequenceIteratorToSample( new SimpleSequenceIterator( DNATools.createDNASequence( "acgtta", "chrI" ),
			DNATools.createDNASequence( "ggc", "chrII" ) ), null );
		assertEquals( 2, s.getNumberOfElements() );
		// Lower-case BioJava symbols come back upper case.
		assertEquals( "ACGTTA", s.getElementAt( 0 ).toString() );
		// The reverse complement of "ggc" is "GCC".
		assertEquals( "GCC", s.getElementAt( 1 ).reverseComplement( 0, 3 ).toString() );
		// The sequence names are joined with ", " to form the annotation.
		assertEquals( "chrI, chrII", s.getAnnotation() );
	}
}
