/*
 * Writes a gene table with two unmeasured cells and trains and stores an AR(2)-HMM(3) with ARHMMs.
 * The model is reloaded, each cell is decoded to its most probable state, and rows of the table
 * that AR_HMM_StatePosteriorEvaluator builds from that decoding are checked.
 */
package RENTANIX;

import static org.junit.Assert.assertEquals;

import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import RENTARA.DataLoader;
import RENTARA.GeneTables;

/**
 * The posterior state table of a stored AR(2)-HMM(3), with <code>NA</code> for the unmeasured cell.
 */
public class AR_HMM_StatePosteriorEvaluatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void decodingTableHasNAForUnmeasuredCells() throws Exception {
		File table = GeneTables.write( tmp.newFile( "expr.txt" ), false, true );
		// The regex skips the chromosome, location and P0 fields of G0_59 and sets its P1 value to
		// NA, so the last gene of the first chromosome is unmeasured as well.
		Files.write( table.toPath(), new String( Files.readAllBytes( table.toPath() ) ).replaceFirst( "(\nG0_59(\t\\S+){3}\t)\\S+", "$1NA" ).getBytes() );
		DataLoader loader = new DataLoader( table.getPath(), false );
		Sample_2 dataSet = loader.getSample();
		File model = tmp.newFile( "AR(2)-HMM(3)_expr.txt" );
		FileWriter w = new FileWriter( model );
		w.write( ARHMMs.train( 3, 2, dataSet ).toXML().toString() );
		w.close();

		HigherOrderHMM hmm = new HigherOrderHMM( FileManager.readFile( model ) );
		int[][] decoding = AbstractHMM.decodeStatePosterior( hmm.getStatePosteriorMatrixFor( dataSet ) );
		String[] rows = AR_HMM_StatePosteriorEvaluator.getAnnotationMatrixStatePosteriorPaths( dataSet, decoding, loader ).toString().split( "\n" );
		// Row 0 is the header, so gene g of the first chromosome is row 1 + g and of the second is
		// row 1 + GENES + g. For example, G0_20, in the planted loss, is row 21.
		assertEquals( "G0_0\t=\tNA\t=", rows[1] );
		assertEquals( "G0_20\t-\t-\t-", rows[21] );
		assertEquals( "G0_59\t=\tNA\t=", rows[GeneTables.GENES] );
		assertEquals( "G1_45\t+\t+\t+", rows[1 + GeneTables.GENES + 45] );
	}
}
