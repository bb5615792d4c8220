/*
 * Runs MuMFiEvaluator on a classifier seeded with two planted motifs over 100-base sequences. It
 * checks that each motif gets a non-empty logo, a reverse-complement logo, a position plot and a
 * position list. The test is skipped when no Rserve answers on localhost.
 */
package taldaVia;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MuMFiEvaluatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void plotsLogosAndPositionsOfBothMotifs() throws Exception {
		Assume.assumeTrue( MotifTestData.rserveRuns() );
		File dir = tmp.getRoot();
		String[] motifs = { "GGGCCCAT", "TTGACGTC" };
		MotifTestData.writeData( dir, 15, 100, motifs, 3 );
		File cl = MotifTestData.writeClassifier( dir, new File( dir, "cl.xml" ), motifs, 0 );
		String prefix = new File( dir, "out" ).getAbsolutePath();
		MuMFiEvaluator.main( new String[]{ cl.getAbsolutePath(), new File( dir, "fg.txt" ).getAbsolutePath(), new File( dir, "bg.txt" ).getAbsolutePath(),
				prefix, "0.01" } );
		for( int i = 0; i < 2; i++ ) {
			// For each of motif0 and motif1, the output names are the prefix, -motif and the
			// index, followed by each suffix.
			for( String s : new String[]{ "-seqlogo.pdf", "-seqlogo-rc.pdf", "-pos.pdf", "-seqpos.txt" } ) {
				File f = new File( prefix + "-motif" + i + s );
				assertTrue( f.getName(), f.length() > 0 );
			}
		}
	}
}
