/*
 * Runs the main of five programs with no arguments while System.out is captured, and expects their
 * whole output, trimmed, to be exactly Hallo.
 */
package RENTANIX;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class NoBehaviourProgramsTest {

	@Test
	public void entryPointsWithoutBehaviourEndNormally() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			TestClass.main(new String[0]);
			RalvoTix.Test_Maize_Category_Seperator.main(new String[0]);
			RalvoTix.Test_TAIR_Category_Seperator.main(new String[0]);
			SolriNia.ChIPOnChipProfileGenerator.main(new String[0]);
			ValdeRia.ValidationDataMapper.main(new String[0]);
		} finally {
			// Restoring System.out in finally keeps a failing main from leaving later tests
			// writing into the buffer.
			System.setOut(old);
		}
		assertEquals("Hallo", out.toString().trim());
	}
}
