package RalvoNo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Through the search that consensusSearcher's main runs for every upstream
 * sequence (main itself reads fixed paths): all occurrences of each consensus string, overlapping
 * ones included, are printed as offsets relative to the end of the 1000 bp region, under the
 * group the string belongs to.
 */
public class ConsensusSearcherTest {

	@Test
	public void occurrencesArePrintedAsOffsetsPerMotifGroup() throws Exception {
		char[] seq = new char[1000];
		Arrays.fill(seq, 'A');
		"TAACGG".getChars(0, 6, seq, 100);
		"TAACGGTAACGG".getChars(0, 12, seq, 850);
		"CACGTGCACGTG".getChars(0, 12, seq, 500);
		"CACGTG".getChars(0, 6, seq, 994);
		ArrayList<String> patterns = new ArrayList<String>();
		patterns.add("TAACGG");
		patterns.add("GTAAC");
		patterns.add("GTGCAC");
		patterns.add("CACGTG");
		int[] mapping = new int[16];
		mapping[2] = 1;
		mapping[3] = 1;

		Method find = consensusSearcher.class.getDeclaredMethod("find", ArrayList.class, String.class, String.class, int[].class);
		find.setAccessible(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			find.invoke(null, patterns, new String(seq), "", mapping);
		} finally {
			System.setOut(old);
		}
		String expected = "Motif 0\n\t\t-900\n\t\t-150\n\t\t-144\n\t\t-145\nMotif 1\n\t\t-497\n\t\t-500\n\t\t-494\n\t\t-6\n";
		assertEquals(expected, out.toString().replace(System.lineSeparator(), "\n"));
	}
}
