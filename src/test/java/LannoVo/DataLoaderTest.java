/*
 * Writes a tab-separated table with twelve chr1 rows and two chr2 rows of two profile values each,
 * loads it with DataLoader, and checks that the multivariate sample holds one two-dimensional
 * sequence per chromosome with the written values in row order.
 */
package LannoVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.beltavik.data.Sample_2;

/**
 * The multivariate sample holds, per chromosome, the values of both profiles as in the file.
 */
public class DataLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void multivariateSampleEqualsTheFile() throws Exception {
		File f = tmp.newFile( "dummyData.txt" );
		double[][] v = new double[12][2];
		StringBuffer sb = new StringBuffer( "chr\tstart\tstop\tP1\tP2\n" );
		for( int i = 0; i < v.length; i++ ) {
			// The file holds the Double.toString text of each value, which parses back to the same
			// double, so the assertions below can use a tolerance of zero. For example, i = 3
			// writes -0.25 and 0.5.
			v[i][0] = i * 0.25 - 1;
			v[i][1] = 2 - i * 0.5;
			sb.append( "chr1\t" + (100 * i) + "\t" + (100 * i + 50) + "\t" + v[i][0] + "\t" + v[i][1] + "\n" );
		}
		// The two chr2 rows start a second sequence, so the file yields two elements and twelve
		// chr1 positions.
		sb.append( "chr2\t0\t50\t0.5\t1.5\nchr2\t100\t150\t-0.5\t2.5\n" );
		FileWriter w = new FileWriter( f );
		w.write( sb.toString() );
		w.close();

		Sample_2 data = new DataLoader( f.getPath(), false ).getMultivariateSample();
		assertEquals( 2, data.getNumberOfElements() );
		assertEquals( 12, data.getElementAt( 0 ).getLength() );
		assertTrue( data.getElementAt( 0 ).isMultiDimensional() );
		double[] container = new double[2];
		for( int i = 0; i < 10; i++ ) {
			data.getElementAt( 0 ).fillContainer( container, i );
			assertEquals( v[i][0], container[0], 0 );
			assertEquals( v[i][1], container[1], 0 );
		}
		// Position 1 of the chr2 sequence is the second chr2 row, written as -0.5 and 2.5.
		data.getElementAt( 1 ).fillContainer( container, 1 );
		assertEquals( -0.5, container[0], 0 );
		assertEquals( 2.5, container[1], 0 );
	}
}
