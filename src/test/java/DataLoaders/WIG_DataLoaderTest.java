package DataLoaders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.beltavik.data.Sample_2;

/**
 * The WIG loader skips two header lines, shifts starts by one and gives the coverage of a block as a sequence.
 */
public class WIG_DataLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void blockProfileAndShiftedStarts() throws Exception {
		File f = tmp.newFile( "cov.wig" );
		FileWriter w = new FileWriter( f );
		w.write( "track type=bedGraph\n#header\nchr1\t0\t200\t0.5\nchr1\t200\t400\t1.5\nchr2\t0\t200\t2.0\n"
			+ "chr3\t0\t200\t3.0\nchr3\t200\t400\t4.25\nchr3\t400\t600\t0.0\n" );
		w.close();

		WIG_DataLoader loader = new WIG_DataLoader( f.getPath() );
		Sample_2 s = loader.getChrProfile( 2 );
		assertEquals( 1, s.getNumberOfElements() );
		assertEquals( 3, s.getElementAt( 0 ).getLength() );
		assertEquals( 4.25, s.getElementAt( 0 ).continuousVal( 1 ), 0 );
		assertArrayEquals( new int[]{ 1, 201, 401 }, loader.getProbeLocations( 2 ) );
	}
}
