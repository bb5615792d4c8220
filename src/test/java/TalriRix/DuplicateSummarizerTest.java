/*
 * Checks DuplicateSummarizer, whose constructor reads a tab-separated file with a header row. It
 * writes one row per run of consecutive identical rows, with the third column summed over the run.
 */
package TalriRix;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** As Test_DuplicateSummarizer runs it: runs of identical rows collapse, col2 summed. */
public class DuplicateSummarizerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void runsOfIdenticalRowsAreSummed() throws Exception {
		File in = folder.newFile("Sex.txt");
		File out = new File(folder.getRoot(), "SexSummary.txt");
		Files.write(in.toPath(), Arrays.asList("h1\th2\th3\th4", "a\tb\t2\tc", "a\tb\t2\tc", "a\tb\t2\tc", "d\te\t1\tf",
				"a\tb\t2\tc"));
		new DuplicateSummarizer(in.getPath(), out.getPath());
		// Only adjacent repeats merge: the first run gives 2+2+2 = 6, and the trailing 'a b 2 c'
		// stays a row of its own.
		assertEquals(Arrays.asList("a\tb\t6\tc", "d\te\t1\tf", "a\tb\t2\tc"), Files.readAllLines(out.toPath()));
		// a header-only file has no runs
		Files.write(in.toPath(), Arrays.asList("h1\th2\th3\th4"));
		// Rerunning with the same output path replaces the earlier content.
		new DuplicateSummarizer(in.getPath(), out.getPath());
		assertEquals(0, Files.readAllLines(out.toPath()).size());
	}
}
