/*
 * Trains a model of order 2 on generated profiles through the trainer entry point, reloads it from
 * its file and writes its memory tree as dot text. The test checks how the text begins and ends,
 * then counts the leaf nodes it finds by scanning the text and compares that count with the one
 * the model reports.
 */
package ValdeRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import MelnoVan.MelnoVan_2;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

/**
 * As SamplingFromWELLEREN writes the tree of a stored model: the context tree of the
 * highest-order transition matrix is written as a digraph.
 */
public class ContextTreeDigraphTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void storedModelGivesDigraph() throws Exception {
		File header = folder.newFile("probeLocations.txt"), ratios = folder.newFile("LogRatios.txt");
		// Passing null for the coverage file makes the writer produce only the header and ratio
		// files.
		AffyProfiles.write(header, ratios, null, 7);
		Sample_2 data = new AffymetrixTilingArrayDataLoader(header.getPath(), ratios.getPath(), 5).getProfiles();
		File model = new File(folder.getRoot(), "WELLEREN2_EcLs_10000_Init_0.txt");
		// The trainer leaves the model only in the file at the given path, so the test reads it
		// back from there.
		WELLEREN_Trainer.startWELLEREN_Training(2, 10000, data, model.getPath());

		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(model.getPath());
		File tree = new File(folder.newFolder("Trees"), "WELLEREN2_EcLs_10000_Init_0_Tree.txt");
		// Arguments 0 and 1 reappear in the graph name Memory_TC0_TM1, and the leaf count below
		// uses the same pair.
		MelnoVan_2.writeStringToFile(tree.getPath(), hmm.getGraphvizRepresentationOfStateMemory_CompleteClustering(0, 1));
		String dot = new String(Files.readAllBytes(tree.toPath()));
		assertTrue(dot.trim().startsWith("digraph Memory_TC0_TM1{"));
		assertTrue(dot.trim().endsWith("}"));
		// one node per leaf of the stored context tree: nodes without an outgoing edge
		int leaves = 0;
		for (String line : dot.split("\n")) {
			// A node line is a bare name and a semicolon. The name, with the semicolon dropped and
			// followed by " ->", marks an outgoing edge; for example, "n3;" counts as a leaf only
			// if "n3 ->" appears nowhere.
			if (line.matches("n\\d+;") && !dot.contains(line.substring(0, line.length() - 1) + " ->")) {
				leaves++;
			}
		}
		assertEquals(hmm.getNumberOfLeafsInGeneralContextTree(0, 1, 0), leaves);
		// Rules out both counts being zero, which would pass the equality without testing
		// anything.
		assertTrue(leaves >= 1);
	}
}
