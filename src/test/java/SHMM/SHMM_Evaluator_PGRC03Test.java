/*
 * Builds a Pollack table, an expression table and an amplification truth for 23 chromosomes of
 * four genes and 41 patients. A distance-based SHMM is trained on the expression data and stored
 * under the name the evaluator reads. The test then checks the per-gene state annotation and the
 * ROC file header. The evaluator class of the same name in the dummy.shmm package must write an
 * identical annotation. A second test checks TPR at fixed FPR on a three-gene PerformMeasure.
 */
package SHMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.dummy.shmm.AlvoNix_2;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import RENTARA.DataLoader;

/**
 * A stored distance-based SHMM decodes the 41 expression profiles of a Pollack
 * table; the evaluator writes the state annotation per gene and the ROC basics against the
 * amplification truth.
 */
public class SHMM_Evaluator_PGRC03Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Genes 1 and 2 of the first four chromosomes are amplified in even-numbered patients. The
	 * Pollack calls, the expression means and the truth file all follow this rule.
	 */
	private static boolean amplified( int chr, int gene, int patient ) {
		return chr < 4 && gene >= 1 && gene <= 2 && patient % 2 == 0;
	}

	private File write( String name, String content ) throws Exception {
		File f = new File( tmp.getRoot(), name );
		FileWriter w = new FileWriter( f );
		w.write( content );
		w.close();
		return f;
	}

	@Test
	public void stateAnnotationAndROC() throws Exception {
		Random r = new Random( 2 );
		StringBuilder pollack = new StringBuilder( "chr\tloc\tc2\tid\tname" ), rentara = new StringBuilder( "gene\tchr\tloc" ), truth = new StringBuilder( "t" );
		// Six header columns, f5-f10, follow the five leading ones; every gene line fills them
		// with zeros.
		for( int i = 5; i < 11; i++ ) {
			pollack.append( "\tf" ).append( i );
		}
		// Gives the Pollack table 41 aCGH columns and the expression table 41 expression columns;
		// the truth header gets 41 fields with no leading separator.
		for( int p = 0; p < 41; p++ ) {
			pollack.append( "\tacgh" ).append( p );
			rentara.append( "\texp" ).append( p );
			truth.append( p == 0 ? "" : "\tt" );
		}
		// The Pollack table also carries the 41 expression columns after its aCGH columns.
		for( int p = 0; p < 41; p++ ) {
			pollack.append( "\texp" ).append( p );
		}
		for( int c = 0; c < 23; c++ ) {
			String chr = c < 22 ? String.valueOf( c + 1 ) : "X";
			for( int g = 0; g < 4; g++ ) {
				int loc = 1000 + g * 50000;
				String id = "ID" + chr + "_" + g;
				// Pollack gene line: chr, loc, "x", id, "N" + id and six zeros. The 41 calls
				// follow here, and the expression values are appended after the loop.
				pollack.append( "\n" ).append( chr ).append( '\t' ).append( loc ).append( "\tx\t" ).append( id ).append( "\tN" ).append( id ).append( "\t0\t0\t0\t0\t0\t0" );
				rentara.append( "\n" ).append( id ).append( '\t' ).append( chr ).append( '\t' ).append( loc );
				truth.append( "\n" );
				StringBuilder exp = new StringBuilder();
				for( int p = 0; p < 41; p++ ) {
					boolean a = amplified( c, g, p );
					pollack.append( '\t' ).append( a ? "1,5" : "0" );
					// Locale.ROOT keeps '.' as the decimal separator whatever the default locale
					// is.
					String e = String.format( java.util.Locale.ROOT, "%.3f", ( a ? 2 : 0 ) + 0.3 * r.nextGaussian() );
					// Only chromosome X gene 3 in patient 1 is missing, written as NA.
					exp.append( '\t' ).append( c == 22 && g == 3 && p == 1 ? "NA" : e );
					// Truth lines carry no id, only 41 values of 0 or 1.
					truth.append( p == 0 ? "" : "\t" ).append( a ? 1 : 0 );
				}
				pollack.append( exp );
				rentara.append( exp );
			}
		}
		DataLoader loader = new DataLoader( write( "expression.csv", rentara + "\n" ).getPath(), false );
		AlvoNix_2 valLoader = new AlvoNix_2( write( "breastCancerData.csv", pollack + "\n" ).getPath(), write( "Pollack_Truth_Amp_3.0.txt", truth + "\n" ).getPath(), false );

		AbstractHMM hmm = SHMM_Trainer_PGRC03.DistanceBasedSHMM( 1.9 );
		hmm.setOutputStream( null );
		hmm.train( loader.getSample_DistanceThreshold( 350000 ) );
		// The file name carries the 350000 threshold and the 1.9 factor. The annotation and ROC
		// files read below share this stem.
		write( "RENTARA_b_=_350000_f_=_1.9.txt", hmm.toXML().toString() );

		String dir = tmp.getRoot().getPath() + "/";
		// Reads the stored model from dir and writes its annotation into the same dir.
		SHMM_Evaluator_PGRC03.getHotspotBasics( 35, 1.9, dir, loader, valLoader, dir );
		List<String> anno = Files.readAllLines( new File( dir, "RENTARA_b_=_350000_f_=_1.9_StatePosteriorAnno.txt" ).toPath() );
		// Columns after the id run by patient from patient 0. ID1_0 is never amplified, while
		// ID1_1 alternates 1, 0, 1 from patient 0.
		assertTrue( anno.get( 0 ), anno.get( 0 ).startsWith( "ID1_0\t0\t0\t0\t" ) );
		assertTrue( anno.get( 1 ), anno.get( 1 ).startsWith( "ID1_1\t1\t0\t1\t0\t1" ) );
		// Row 91 (23 × 4 - 1) is IDX_3, and its patient-1 column shows the NA written above.
		assertTrue( anno.get( 23 * 4 - 1 ), anno.get( 23 * 4 - 1 ).startsWith( "IDX_3\t0\tNA\t0\t" ) );
		de.beltavik.models.hmm.dummy.shmm.SHMM_Evaluator_PGRC03.getHotspotBasics( 35, 1.9, dir, loader, valLoader, dir );
		// The second evaluator overwrites the same file, and its lines must be unchanged.
		assertEquals( anno, Files.readAllLines( new File( dir, "RENTARA_b_=_350000_f_=_1.9_StatePosteriorAnno.txt" ).toPath() ) );

		SHMM_Evaluator_PGRC03.getROC_Curve( 35, 1.9, dir, loader, valLoader, "Pollack_Truth_Amp_3.0.txt", dir );
		// The ROC file name is "ROC_", then the model stem, then the truth file name.
		List<String> roc = Files.readAllLines( new File( dir, "ROC_RENTARA_b_=_350000_f_=_1.9_Pollack_Truth_Amp_3.0.txt" ).toPath() );
		assertEquals( "TPR\tFPR", roc.get( 0 ) );
	}

	@Test
	public void tprAtFixedFprOutsideTheCurve() throws Exception {
		SHMM_Evaluator_PGRC03.PerformMeasure perf = new SHMM_Evaluator_PGRC03.PerformMeasure( new SHMM_Evaluator_PGRC03.Gene[]{
				new SHMM_Evaluator_PGRC03.Gene( 0.9, 1, false ), new SHMM_Evaluator_PGRC03.Gene( 0.8, 1, true ), new SHMM_Evaluator_PGRC03.Gene( 0.1, 0, true ) } );
		// The test expects TPR 1.0 at FPR 1.0 and 0.0 at FPR 0.03 for these three genes.
		assertEquals( 1.0, perf.getTPR_for_Fixed_FPR( 1.0 ), 1E-12 );
		assertEquals( 0.0, perf.getTPR_for_Fixed_FPR( 0.03 ), 1E-12 );
	}
}
