package DataLoaders;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.beltavik.data.Sample_2;

/**
 * The GFF loader splits the file into its five chromosome blocks and gives one log-ratio sequence per block.
 */
public class GFF_DataLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fiveBlocksBecomeFiveSequences() throws Exception {
		File f = tmp.newFile( "data.gff" );
		StringBuffer sb = new StringBuffer();
		for( int c = 1; c <= 5; c++ ) {
			for( int i = 0; i < c + 1; i++ ) {
				sb.append( "Chr" + c + "\tNimbleGen\ttile\t" + (1000 * i + 1) + "\t" + (1000 * i + 50) + "\t" + (c + 0.1 * i)
					+ "\t.\t.\tid" + c + "_" + i + ";seq=x\n" );
			}
		}
		FileWriter w = new FileWriter( f );
		w.write( sb.toString() );
		w.close();

		GFF_DataLoader loader = new GFF_DataLoader( f.getPath() );
		Sample_2 s = loader.getProfiles();
		assertEquals( 5, s.getNumberOfElements() );
		for( int c = 0; c < 5; c++ ) {
			assertEquals( c + 2, s.getElementAt( c ).getLength() );
			assertEquals( c + 1.1, s.getElementAt( c ).continuousVal( 1 ), 1e-12 );
		}
		assertEquals( "Chr3_1001", loader.getShortProbeIdentifiers()[2][1] );
		assertEquals( "id3_1", loader.getProbeIdentifiers()[2][1] );
	}
}
