/*
 * Builds the parameters of a classifier training task from the same answers the command line test
 * types, stores them as a job in START state, starts a LocalDaemon thread and polls the job until
 * it leaves START and RUNNING. The job must then be FINISHED, with a trained ModelBasedClassifier
 * stored for it. The restored classifier must put an A/T-rich sequence in class 0 and a G/C-rich
 * one in class 1. The config path is set as a system property before the connection and the
 * libraries are set up, and the test is skipped when no connection is available.
 */
package de.alvitro.seqsignals.platform.daemon;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.alvitro.seqsignals.classifier.ModelBasedClassifier;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.sequences.ByteSequence;
import de.alvitro.seqsignals.platform.dbconnect.DBConnector;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.FileParameter;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;
import de.alvitro.seqsignals.platform.parameters.SimpleParameterSet;
import de.alvitro.seqsignals.platform.selection.ClassifierLibrary;
import de.alvitro.seqsignals.platform.selection.ClassifierSourceLibrary;
import de.alvitro.seqsignals.platform.selection.InputDataSourceLibrary;
import de.alvitro.seqsignals.platform.selection.ModelLibrary;
import de.alvitro.seqsignals.platform.selection.ModelSourceLibrary;
import de.alvitro.seqsignals.platform.selection.TaskLibrary;

/**
 * Stores a classifier training job in the database of the sample config, as a front end does,
 * and lets the daemon run it. Needs the database created from schema.sql; skipped without it.
 */
public class LocalDaemonTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 120000)
	public void startedJobIsRunAndItsClassifierStored() throws Exception {
		File config = tmp.newFile("config.xml");
		try (InputStream in = getClass().getResourceAsStream("/de/alvitro/seqsignals/platform/config.xml")) {
			Files.copy(in, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The property is set before any connection or library call below.
		System.setProperty("config.file", config.getPath());
		Connection con = DBConnector.getConnection();
		// A null connection skips the test instead of failing it.
		Assume.assumeNotNull(con);
		InputDataSourceLibrary.init();
		ModelLibrary.init();
		ClassifierLibrary.init();
		TaskLibrary.init();
		ClassifierSourceLibrary.init();
		ModelSourceLibrary.init();

		File fg = write("fg.txt", "ACGTACGTAAAA\nACGTTTACGTAC\nAACCGGTTACGT\n");
		File bg = write("bg.txt", "GGGGCCCCGGGC\nCCGCGGCGCGCC\nGCGCGCGGCCGC\n");
		// The value 7 matches the uid stored with the job below.
		CollectionParameter<?> tasks = TaskLibrary.getCollection("Tasks", null, 7);
		// The answers are indices for collections, file paths whose contents are read, and plain
		// values, with the empty string as the delimiter.
		fill(new SimpleParameterSet(new Parameter[] { tasks }), Arrays.asList("0", "0", "0", "0", "0", "0", "A C G T", "true", "1", "0", "0", "0",
				"A C G T", "true", "1", "0", fg.getPath(), "", "0", "A C G T", "true", "0", bg.getPath(), "", "0", "A C G T", "true").iterator());
		ParameterSet task = (ParameterSet) tasks.getValue();

		PreparedStatement insert = con.prepareStatement(
				"insert into Jobs (parameters, state, comment, uid) values (?, (select id from states where name='START'), ?, ?);",
				Statement.RETURN_GENERATED_KEYS);
		// The stored text is a className element followed by the task's parameters as XML.
		insert.setString(1, "<className>" + task.getClass().getName() + "</className><parameters>" + task.toXML() + "</parameters>");
		insert.setString(2, "daemon test");
		insert.setInt(3, 7);
		insert.executeUpdate();
		ResultSet keys = insert.getGeneratedKeys();
		keys.next();
		int job = keys.getInt(1);
		// Committing ends the insert's transaction so the row can be read outside it; the loop
		// below also commits before each query so that it sees later state changes.
		con.commit();

		LocalDaemon daemon = new LocalDaemon();
		// A daemon thread lets the JVM exit even if the job keeps running.
		daemon.setDaemon(true);
		daemon.start();
		PreparedStatement state = con.prepareStatement("select states.name from Jobs, states where Jobs.state=states.id and Jobs.id=?;");
		state.setInt(1, job);
		String name;
		do {
			// The state is polled every 200 ms; the 120000 ms timeout ends the test if the job
			// stays in START or RUNNING.
			Thread.sleep(200);
			con.commit();
			ResultSet rs = state.executeQuery();
			rs.next();
			name = rs.getString(1);
		} while (name.equals("START") || name.equals("RUNNING"));
		// Any end state other than FINISHED fails.
		assertEquals("FINISHED", name);

		// Results are joined to Objects by oid for this job, and only the first row is checked
		// below.
		PreparedStatement stored = con.prepareStatement("select class, trained, Results.comment, value from Results, Objects where Results.oid=Objects.id and Results.jid=?;");
		stored.setInt(1, job);
		ResultSet rs = stored.executeQuery();
		rs.next();
		assertEquals("de.alvitro.seqsignals.classifier.ModelBasedClassifier", rs.getString(1));
		// The value y marks the stored object as trained.
		assertEquals("y", rs.getString(2));
		assertEquals("The trained classifier", rs.getString(3));
		ModelBasedClassifier restored = new ModelBasedClassifier(new StringBuffer(rs.getString(4)));
		AlphabetContainer dna = new AlphabetContainer(new DiscreteAlphabet(new String[] {"A", "C", "G", "T"}, true));
		// ACGTACGTAAAT resembles the first training file and GCGCGGCCGCGC the second, so class 0
		// and class 1 follow the order of the data sets.
		assertEquals(0, restored.classify(new ByteSequence(dna, "ACGTACGTAAAT")));
		assertEquals(1, restored.classify(new ByteSequence(dna, "GCGCGGCCGCGC")));
		con.close();
	}

	private File write(String name, String content) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), content.getBytes());
		return f;
	}

	/** sets the parameters depth first as the command line does: an index per collection, else a value */
	private static void fill(ParameterSet set, Iterator<String> answers) throws Exception {
		// Answers must come in the order in which this walk meets the parameters; if the iterator
		// runs out, it throws NoSuchElementException.
		for (int i = 0; i < set.getNumberOfParameters(); i++) {
			Parameter p = set.getParameterAt(i);
			if (p instanceof CollectionParameter) {
				CollectionParameter<?> c = (CollectionParameter<?>) p;
				// The answer is an index into the collection and is turned into the name of that
				// entry, e.g. 0 selects the first entry.
				c.setValue(c.getParametersInCollection().getParameterAt(Integer.parseInt(answers.next())).getName());
			} else if (p instanceof FileParameter) {
				File f = new File(answers.next());
				// The value holds the path together with the file's full text, read at this point.
				p.setValue(new FileParameter.FileRepresentation(f.getPath(), new String(Files.readAllBytes(f.toPath()))));
			} else if (p instanceof SimpleParameter) {
				// Simple parameters take the answer text as given, including the empty delimiter.
				p.setValue(answers.next());
			}
			// This check runs after the value is set, so the subset chosen by the answer just
			// taken is filled next.
			if (p.getValue() instanceof ParameterSet) {
				fill((ParameterSet) p.getValue(), answers);
			}
		}
	}
}
