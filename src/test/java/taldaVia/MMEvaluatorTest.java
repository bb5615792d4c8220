/*
 * Writes two planted motifs and two classifiers and runs MMEvaluator over the folder. cl_a is
 * seeded with the planted motifs and has last score -5; cl_b is seeded with unrelated motifs and
 * has -7. A small TRANSFAC-style file holds one known matrix that matches the first motif. The
 * test expects only cl_a to be copied to the output folder and its info file to link GGGCCCAT to
 * that known entry.
 */
package taldaVia;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.beltavik.io.FileManager;

public class MMEvaluatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesTheBestClassifierAndNamesTheKnownMotif() throws Exception {
		File dir = tmp.getRoot();
		String[] motifs = { "GGGCCCAT", "TTGACGTC" };
		MotifTestData.writeData( dir, 15, 60, motifs, 9 );
		MotifTestData.writeClassifier( dir, new File( dir, "cl_a.xml" ), motifs, -5 );
		MotifTestData.writeClassifier( dir, new File( dir, "cl_b.xml" ), new String[]{ "ACACACAC", "TGTGTGTG" }, -7 );
		PrintWriter w = new PrintWriter( new File( dir, "transfac.dat" ) );
		w.println( "ID  known-GGGCCCAT\nP0 A C G T" );
		// Counts are in A C G T order. The largest count falls on G in rows 1 to 3, C in rows 4 to
		// 6, A in row 7 and T in row 8, which spells GGGCCCAT.
		String[] rows = { "1 1 9 1", "1 1 9 1", "1 1 9 1", "1 9 1 1", "1 9 1 1", "1 9 1 1", "9 1 1 1", "1 1 1 9" };
		for( int i = 0; i < rows.length; i++ ) {
			// The "0" prefix gives two-digit row labels 01 to 08, which is correct only for up to
			// nine rows.
			w.println( "0" + ( i + 1 ) + " " + rows[i] );
		}
		w.println( "//\nID  known-TATA\nP0 A C G T\n01 1 1 1 9\n02 9 1 1 1\n03 1 1 1 9\n04 9 1 1 1\n//" );
		w.close();
		// the true positions of the first motif
		PrintWriter p = new PrintWriter( new File( dir, "pos0.txt" ) );
		for( String line : java.nio.file.Files.readAllLines( new File( dir, "pos.txt" ).toPath() ) ) {
			// Keeps only the first column of pos.txt, which holds the positions of the first
			// motif.
			p.println( line.split( " " )[0] );
		}
		p.close();
		File out = tmp.newFolder( "out" );
		MMEvaluator.main( new String[]{ dir.getAbsolutePath(), "cl_", out.getAbsolutePath(), new File( dir, "fg.txt" ).getAbsolutePath(),
				new File( dir, "pos0.txt" ).getAbsolutePath(), "8", "false" } );
		assertTrue( new File( out, "cl_a.xml" ).exists() );
		assertTrue( !new File( out, "cl_b.xml" ).exists() );
		String info = FileManager.readFile( new File( out, "cl_a.xml.txt" ) ).toString();
		assertTrue( info, info.contains( "GGGCCCAT#known-GGGCCCAT" ) );
	}
}
