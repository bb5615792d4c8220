package de.alvitro.seqsignals.platform.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Generates a command line for the classifier training of the sample config from typed answers,
 * checked (-gc) and unchecked (-gn), and replays it (-e).
 */
public class PlatformCLITest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the answers for one alphabet: discrete, the symbols, case insensitive */
	private static final String ALPHABET = "0\nA C G T\ntrue\n";

	// the generator asks again without end once stdin is used up
	@Test(timeout = 60000)
	public void generatedCommandLineTrainsTheClassifier() throws Exception {
		File config = tmp.newFile("config.xml");
		try (InputStream in = getClass().getResourceAsStream("/de/alvitro/seqsignals/platform/config.xml")) {
			Files.copy(in, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		File fg = write("fg.txt", "ACGTACGTAAAA\nACGTTTACGTAC\nAACCGGTTACGT\n");
		File bg = write("bg.txt", "GGGGCCCCGGGC\nCCGCGGCGCGCC\nGCGCGCGGCCGC\n");
		// task, classifier source, classifier; per class: model source, model, alphabet, order;
		// per data set: data source, file, no delimiter, alphabet
		String model = "0\n0\n" + ALPHABET + "1\n";
		String answers = "0\n0\n0\n" + model + model + "0\n" + fg + "\n\n" + ALPHABET + "0\n" + bg + "\n\n" + ALPHABET;

		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		try {
			// the generator reads stdin through one reader for all its runs
			System.setIn(new ByteArrayInputStream((answers + answers).getBytes()));
			String checked = lastLine(run(config, "-gc"));
			String unchecked = lastLine(run(config, "-gn"));
			assertEquals("0#0#0#0#0#0#A C G T#true#1#0#0#0#A C G T#true#1#0#" + fg + "##0#A C G T#true#0#" + bg + "##0#A C G T#true#", checked);
			assertEquals(checked, unchecked);

			String result = run(config, "-e", checked);
			assertTrue(result, result.contains("Classifier: de.alvitro.seqsignals.classifier.ModelBasedClassifier"));
			assertTrue(result, result.contains("<logClassWeights>"));
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
		}
	}

	private File write(String name, String content) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), content.getBytes());
		return f;
	}

	private static String run(File config, String... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		String[] all = new String[args.length + 1];
		all[0] = config.getPath();
		System.arraycopy(args, 0, all, 1, args.length);
		PlatformCLI.main(all);
		return out.toString();
	}

	private static String lastLine(String output) {
		String[] lines = output.trim().split("\n");
		return lines[lines.length - 1];
	}
}
