/*
 * Drives PlatformCLI with the sample config copied from the classpath. Typed answers on standard
 * input let the generator modes -gc and -gn print a '#'-separated command line, which -e then
 * replays to train a model-based classifier on two small ACGT files. A second test adds unloadable
 * entries ahead of every configured class and replays the same line. A third test round-trips a
 * list through the generator's private render and the executor's private set, called by
 * reflection. Each test restores the standard streams that run replaces.
 */
package de.alvitro.seqsignals.platform.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import de.alvitro.seqsignals.platform.parameters.RangeParameter;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;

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

	// the generator ends the program once stdin is used up; the timeout guards against a hang
	@Test(timeout = 60000)
	public void generatedCommandLineTrainsTheClassifier() throws Exception {
		// The config is copied to a temporary file so the program gets a path on disk.
		File config = tmp.newFile("config.xml");
		try (InputStream in = getClass().getResourceAsStream("/de/alvitro/seqsignals/platform/config.xml")) {
			Files.copy(in, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		File fg = write("fg.txt", "ACGTACGTAAAA\nACGTTTACGTAC\nAACCGGTTACGT\n");
		File bg = write("bg.txt", "GGGGCCCCGGGC\nCCGCGGCGCGCC\nGCGCGCGGCCGC\n");
		// task, classifier source, classifier; per class: model source, model, alphabet, order;
		// per data set: data source, file, no delimiter, alphabet
		String model = "0\n0\n" + ALPHABET + "1\n";
		// The answers are three zeros for task, classifier source and classifier. Each class then
		// gets model source 0, model 0, the alphabet answers and order 1. Each data set gets
		// source 0, the file path, an empty delimiter line and the alphabet answers.
		String answers = "0\n0\n0\n" + model + model + "0\n" + fg + "\n\n" + ALPHABET + "0\n" + bg + "\n\n" + ALPHABET;

		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		try {
			// the generator reads stdin through one reader for all its runs
			System.setIn(new ByteArrayInputStream((answers + answers).getBytes()));
			// The generated command line is the last line printed.
			String checked = lastLine(run(config, "-gc"));
			String unchecked = lastLine(run(config, "-gn"));
			// Each answer becomes one field and an empty answer an empty field, so the empty
			// delimiter shows up as ## after each file path.
			assertEquals("0#0#0#0#0#0#A C G T#true#1#0#0#0#A C G T#true#1#0#" + fg + "##0#A C G T#true#0#" + bg + "##0#A C G T#true#", checked);
			// Checked and unchecked generation must agree on the same answers.
			assertEquals(checked, unchecked);

			// The generated line is passed as the single argument after -e.
			String result = run(config, "-e", checked);
			assertTrue(result, result.contains("Classifier: de.alvitro.seqsignals.classifier.ModelBasedClassifier"));
			assertTrue(result, result.contains("<logClassWeights>"));
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
		}
	}

	@Test
	public void unloadableConfiguredClassIsSkipped() throws Exception {
		String xml = new String(Files.readAllBytes(new File(getClass().getResource("/de/alvitro/seqsignals/platform/config.xml").toURI()).toPath()));
		for (String tag : new String[] { "model", "modelSource", "classifier", "classifierSource", "task" }) {
			// For each tag, an element naming a nonexistent class is inserted before every
			// original one, so each original entry follows an unloadable one.
			xml = xml.replace("<" + tag + ">", "<" + tag + "><class-name>no.Such</class-name><parameter-class-name>no.Such</parameter-class-name></" + tag + "><" + tag + ">");
		}
		File config = write("config.xml", xml);
		File fg = write("fg.txt", "ACGTACGTAAAA\nACGTTTACGTAC\n");
		File bg = write("bg.txt", "GGGGCCCCGGGC\nCCGCGGCGCGCC\n");
		PrintStream stdout = System.out;
		try {
			// The line uses index 0 everywhere, as the generated one does, so the classifier is
			// found only if the unloadable entries take no index.
			String result = run(config, "-e", "0#0#0#0#0#0#A C G T#true#1#0#0#0#A C G T#true#1#0#" + fg + "##0#A C G T#true#0#" + bg + "##0#A C G T#true#");
			assertTrue(result, result.contains("Classifier: de.alvitro.seqsignals.classifier.ModelBasedClassifier"));
		} finally {
			System.setOut(stdout);
		}
	}

	@Test
	public void generatedListIsReplayed() throws Exception {
		RangeParameter asked = new RangeParameter(new SimpleParameter(SimpleParameter.INT, "Order", "", true));
		Field read = CommandLineGenerator.class.getDeclaredField("read");
		Field cl = CommandLineGenerator.class.getDeclaredField("cl");
		read.setAccessible(true);
		cl.setAccessible(true);
		// render reads its answers from the static field read and appends to cl, so both fields
		// are set before the call; the answers are 2 and then 1 2 3.
		read.set(null, new BufferedReader(new StringReader("2\n1 2 3\n")));
		cl.set(null, new StringBuffer());
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			Method render = CommandLineGenerator.class.getDeclaredMethod("render", RangeParameter.class);
			render.setAccessible(true);
			render.invoke(null, asked);
		} finally {
			System.setOut(stdout);
		}
		String line = cl.get(null).toString();
		// The last character is cut off before splitting at '#', so args holds the fields render
		// appended.
		String[] args = line.substring(0, line.length() - 1).split("#");

		RangeParameter replayed = new RangeParameter(new SimpleParameter(SimpleParameter.INT, "Order", "", true));
		Field argsField = CommandLineExecutor.class.getDeclaredField("args");
		Field curr = CommandLineExecutor.class.getDeclaredField("curr");
		argsField.setAccessible(true);
		curr.setAccessible(true);
		argsField.set(null, args);
		// Setting curr to 0 makes set start reading at the first field.
		curr.set(null, 0);
		Method set = CommandLineExecutor.class.getDeclaredMethod("set", RangeParameter.class);
		set.setAccessible(true);
		set.invoke(null, replayed);
		// The replayed parameter must hold the list that was typed.
		assertEquals("1 2 3", replayed.getList());
	}

	private File write(String name, String content) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), content.getBytes());
		return f;
	}

	/**
	 * Replaces System.out with a buffer and does not restore it, so callers restore it in finally;
	 * the config path goes first, then the options.
	 */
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
		// Trimming first keeps a final newline from producing an empty last line.
		String[] lines = output.trim().split("\n");
		return lines[lines.length - 1];
	}
}
