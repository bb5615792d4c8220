/*
 * Writes a WIG file whose fourth block holds a million 200 bp probes. The SynoRo_2 HMM is saved as
 * XML and reloaded as a HigherOrderHMM. That block is decoded from its state posteriors,
 * GFF_Generator writes the result, and the test checks the line count and the first line's leading
 * columns.
 */
package SynoRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import DataLoaders.WIG_DataLoader;

/**
 * A stored coverage HMM decodes block 3 of a WIG file and the first 1,000,000 probes
 * are written as GFF lines.
 */
public class GFF_GeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesOneGFFLinePerProbe() throws Exception {
		// Block index 3 is the fourth block written, named chr4 by the WIG writer.
		WIG_DataLoader wig = new WIG_DataLoader( SynoRo_2Test.wig( tmp.newFile( "cov.wig" ), 1000000 ).getPath() );
		Sample_2 data = wig.getChrProfile( 3 );
		File model = tmp.newFile( "model.txt" );
		FileWriter w = new FileWriter( model );
		w.write( SynoRo_2Test.hmm().toXML().toString() );
		w.close();

		AbstractHMM loaded = new HigherOrderHMM( FileManager.readFile( model ) );
		int[][] decoding = AbstractHMM.decodeStatePosterior( loaded.getStatePosteriorMatrixFor( data ) );
		File gff = new File( tmp.getRoot(), "part.gff" );
		// "27" appears as the third column of each GFF line, as the first-line check shows.
		GFF_Generator.createGFFBufferedWriting( data, wig.getProbeStartLocations(), wig.getProbeStopLocations(), decoding, gff.getPath(), "27" );

		BufferedReader r = new BufferedReader( new FileReader( gff ) );
		String first = r.readLine();
		int lines = 1;
		while( r.readLine() != null ) {
			lines++;
		}
		r.close();
		// One GFF line per probe of block 3.
		assertEquals( 1000000, lines );
		// The first probe spans 0-200 in the WIG but 1-200 here, so GFF starts are one above the
		// WIG starts.
		assertTrue( first, first.startsWith( "chr4\tHMM\t27\t1\t200\t" ) );
	}
}
