/*
 * Plants two motifs, writes one seeded classifier into a runs folder and copies the true positions
 * as the predictions of a tool called cobind. MuMFiComparator.main2 then compares them. The second
 * line of comparison_fg.txt must belong to MuMFi with both scores above 0.5. The third line must
 * give cobind perfect scores, because its predictions are the truth.
 */
package taldaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MuMFiComparatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void comparesTheBestRunWithThePredictionsOfOtherTools() throws Exception {
		File dir = tmp.getRoot();
		String[] motifs = { "GGGCCCAT", "TTGACGTC" };
		MotifTestData.writeData( dir, 15, 60, motifs, 4 );
		File runs = tmp.newFolder( "runs" ), out = tmp.newFolder( "comparison" );
		MotifTestData.writeClassifier( dir, new File( runs, "run1.xml" ), motifs, -3 );
		// the true positions as the predictions of one tool
		java.nio.file.Files.copy( new File( dir, "pos.txt" ).toPath(), new File( dir, "cobind.txt" ).toPath() );
		String d = dir.getAbsolutePath() + "/";
		// The two 8s are passed once per planted motif, both 8 bases long. The tool names come
		// from the prediction file names, cobind from cobind.txt.
		MuMFiComparator.main2( new String[]{ d + "fg.txt", d + "bg.txt", runs.getAbsolutePath(), d + "pos.txt", d + "rc.txt", "8", "8", d + "cobind.txt",
				d + "none.txt", d + "moan", out.getAbsolutePath() } );
		List<String> lines = java.nio.file.Files.readAllLines( new File( out, "comparison_fg.txt" ).toPath() );
		assertEquals( "MuMFi", lines.get( 1 ).split( "\t" )[0] );
		// the seeded motifs find the planted sites
		assertTrue( lines.get( 1 ), Double.parseDouble( lines.get( 1 ).split( "\t" )[1] ) > 0.5 );
		assertTrue( lines.get( 1 ), Double.parseDouble( lines.get( 1 ).split( "\t" )[2] ) > 0.5 );
		// The exact text 1.0 means that a prediction equal to the truth scores 1.0 in both
		// columns.
		assertEquals( "cobind\t1.0\t1.0", lines.get( 2 ) );
	}
}
