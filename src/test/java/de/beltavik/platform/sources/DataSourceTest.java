/*
 * Loads samples from in-memory text with DataSource.loadSample in FASTA and plain format. In FASTA
 * the lines under one header are joined and lower case is accepted, so ">a\nACG\ntt" gives ACGTT,
 * and the file name becomes the sample annotation. Plain format takes its alphabet from the
 * parameter set behind Format.getFormats and skips lines starting with '#' as well as blank lines.
 */
package de.beltavik.platform.sources;

import static org.junit.Assert.assertEquals;

import de.beltavik.data.AlphabetContainerParameterSet;
import de.beltavik.data.Sample_2;
import de.beltavik.parameters.CollectionParameter;

import org.junit.Test;

public class DataSourceTest {

	@Test
	public void fastaSequencesMaySpanSeveralLines() throws Exception {
		Sample_2 s = DataSource.loadSample( DataSource.Format.FASTA, ">a\nACG\ntt\n\n>b\nGGA\n", "x.fa", null );
		assertEquals( 2, s.getNumberOfElements() );
		assertEquals( "ACGTT", s.getElementAt( 0 ).toString() );
		assertEquals( "GGA", s.getElementAt( 1 ).toString() );
		assertEquals( "x.fa", s.getAnnotation() );
	}

	@Test
	public void plainFilesUseTheChosenAlphabetAndSkipComments() throws Exception {
		CollectionParameter formats = DataSource.Format.getFormats();
		assertEquals( 0, formats.getSelected() );
		AlphabetContainerParameterSet a = (AlphabetContainerParameterSet)formats.getValue();
		// With the symbols x and y, the second symbol of xyyx is y, which the test expects to read
		// as code 1.
		a.getParameterAt( 0 ).setValue( "x y" );
		Sample_2 s = DataSource.loadSample( DataSource.Format.PLAIN, "# comment\nxyyx\n\nyy\n", "f", a );
		assertEquals( 2, s.getNumberOfElements() );
		assertEquals( 1, s.getElementAt( 0 ).discreteVal( 1 ) );
		assertEquals( 2, s.getElementAt( 1 ).getLength() );
		formats.setValue( "FASTA" );
		assertEquals( DataSource.Format.FASTA, DataSource.Format.getValueForName( (String)formats.getValue() ) );
	}
}
