/*
 * Tests building a position frequency matrix from aligned sites, its reverse complement and
 * consensus, and reading named matrices from an EMBL-style file up to a maximum count.
 */
package projects.dispom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.util.AbstractMap;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.DNAAlphabet;

public class PFMComparatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void countsReverseComplementsAndConsensus() throws Exception {
		AlphabetContainer dna = new AlphabetContainer( new DNAAlphabet() );
		Sample_2 sites = new Sample_2( "s", Sequence.create( dna, "ACG" ), Sequence.create( dna, "AGG" ) );
		// Columns follow A, C, G, T: the first position is A in both sites, giving {2,0,0,0}, and
		// the second is C once and G once.
		double[][] pfm = PFMComparator.getPFM( sites );
		assertArrayEquals( new double[]{ 2, 0, 0, 0 }, pfm[0], 0 );
		assertArrayEquals( new double[]{ 0, 1, 1, 0 }, pfm[1], 0 );
		// The last column G, G becomes the first and turns into C; the first column A, A becomes
		// the last and turns into T.
		double[][] rc = PFMComparator.getReverseComplement( new DNAAlphabet(), pfm );
		assertArrayEquals( new double[]{ 0, 2, 0, 0 }, rc[0], 0 );
		assertArrayEquals( new double[]{ 0, 0, 0, 2 }, rc[2], 0 );
		// The middle column ties between C and G and the expected consensus takes C.
		assertEquals( "CCT", PFMComparator.getConsensus( dna, rc ) );
	}

	@Test
	public void readsMatricesUpToTheMaximum() throws Exception {
		File f = tmp.newFile( "t.dat" );
		PrintWriter w = new PrintWriter( f );
		// Two records: a full one with AC and XX lines and two rows, and a compact one with single
		// spaces; the trailing letter of each row is not part of the counts.
		w.println( "AC  M0001\nXX\nID  first\nXX\nP0      A      C      G      T\n01      1      2      3      4      T\n02      5      0      0      0      A\nXX\n//" );
		w.println( "ID  second\nP0 A C G T\n01 0 0 1 0 G\n//" );
		w.close();
		ArrayList<AbstractMap.SimpleEntry<String, double[][]>> m = PFMComparator.readPFMsFromEMBL( f.getAbsolutePath(), 10 );
		assertEquals( 2, m.size() );
		assertEquals( "first", m.get( 0 ).getKey() );
		assertArrayEquals( new double[]{ 1, 2, 3, 4 }, m.get( 0 ).getValue()[0], 0 );
		assertEquals( 2, m.get( 0 ).getValue().length );
		// With a maximum of 1 reading stops after the first matrix.
		assertEquals( 1, PFMComparator.readPFMsFromEMBL( f.getAbsolutePath(), 1 ).size() );
	}
}
