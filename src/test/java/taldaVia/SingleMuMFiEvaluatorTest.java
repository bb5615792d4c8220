/*
 * Runs SingleMuMFiEvaluator on a classifier seeded with one planted motif and checks its logo and
 * position plot. It also checks that the position list has one line for each of the 15 sequences,
 * each naming the planted start. The test is skipped without Rserve.
 */
package taldaVia;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SingleMuMFiEvaluatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void plotsTheMotifAndListsTheBoundPositions() throws Exception {
		Assume.assumeTrue( MotifTestData.rserveRuns() );
		File dir = tmp.getRoot();
		MotifTestData.writeData( dir, 15, 100, new String[]{ "GGGCCCAT" }, 5 );
		File cl = MotifTestData.writeClassifier( dir, new File( dir, "cl.xml" ), new String[]{ "GGGCCCAT" }, 0 );
		String prefix = new File( dir, "single" ).getAbsolutePath();
		SingleMuMFiEvaluator.main( new String[]{ cl.getAbsolutePath(), new File( dir, "fg.txt" ).getAbsolutePath(),
				new File( dir, "bg.txt" ).getAbsolutePath(), prefix, "0.01" } );
		assertTrue( new File( prefix + "-motif0-seqlogo.pdf" ).length() > 0 );
		assertTrue( new File( prefix + "-motif0-pos.pdf" ).length() > 0 );
		// one line per sequence, the planted site listed
		List<String> pos = java.nio.file.Files.readAllLines( new File( prefix + "-motif0-seqpos.txt" ).toPath() );
		List<String> truth = java.nio.file.Files.readAllLines( new File( dir, "pos.txt" ).toPath() );
		assertTrue( pos.size() == 15 );
		for( int i = 0; i < 15; i++ ) {
			// pos.txt holds 1-based starts and the list is 0-based, so a planted start of 12 must
			// show up as 11. It must be followed by a comma and preceded by a tab or a space, so
			// that a value such as 111 does not count as 11.
			assertTrue( pos.get( i ), pos.get( i ).contains( "\t" + ( Integer.parseInt( truth.get( i ).trim() ) - 1 ) + "," )
					|| pos.get( i ).contains( " " + ( Integer.parseInt( truth.get( i ).trim() ) - 1 ) + "," ) );
		}
	}
}
