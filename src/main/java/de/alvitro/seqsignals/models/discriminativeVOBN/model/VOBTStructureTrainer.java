/*
 * Declares a trainer that takes two Sample objects, motifs and decoys, along with a Prior and a
 * PruningAlgo. It keeps paired Fg and Bg tables: four-dimensional arrays for cond values and
 * two-dimensional arrays for marg values, each with a log variant. A parent set is handled as an
 * int array throughout. getStructure returns one, addLogProbsFor and subtractLogProbsFor take one
 * for a given node, and the nested El pairs one with a double score.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model;

import de.alvitro.seqsignals.models.discriminativeVOBN.priors.Prior;
import de.alvitro.seqsignals.models.discriminativeVOBN.pruning.PruningAlgo;

import de.alvitro.seqsignals.sequences.Sample;

/**
 * A structure trainer working on a sample of motifs and a sample of decoys.
 */
public class VOBTStructureTrainer {

	private Sample motifs, decoys;
	protected int[] parents;

	/**
	 * Fg and Bg fields come in matching pairs, and each cond table has four index levels against
	 * the two of the marg tables further down.
	 */
	protected double[][][][] condProbsFg;
	protected double[][][][] condProbsBg;
	/**
	 * Log counterparts of the two cond tables above, declared with the same four levels.
	 */
	protected double[][][][] logCondProbsFg;
	protected double[][][][] logCondProbsBg;
	protected double[][] margProbsFg;
	protected double[][] margProbsBg;
	protected double[][] logMargProbsFg;
	protected double[][] logMargProbsBg;
	/**
	 * Held as bytes, so each entry is limited to the range -128 to 127.
	 */
	protected byte[][] sequences;
	protected double[][] ls;
	protected double[][] lls;
	/**
	 * Static and final, so every instance and subclass reads the same value 4 and none can change
	 * it.
	 */
	protected final static int ALPHABET_SIZE = 4;
	protected double pMotif;
	private Prior prior;
	private PruningAlgo prune;

	public VOBTStructureTrainer(Sample motifs, Sample decoys, Prior prior,
			PruningAlgo prune) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/**
	 * A set of parents together with its score.
	 */
	protected static class El {
		public int[] parents;
		/**
		 * A double, so scores can be compared directly when El objects are ranked or chosen
		 * between.
		 */
		public double score;

		public El copy() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Takes only a length, while the constructor below takes a ready parent array and score.
		 */
		public El(int length) {
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
		}

		public El(int[] parents, double score) {
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
		}
	}

	private void fillProbs() throws Exception {
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	protected void createSequences(int maxSeqLen) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int[] getStructure() throws Exception {
		throw new Error("Unresolved compilation problem: \n\tSample cannot be resolved to a type\n");
	}

	private void print(boolean[][] reach) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void print(int[][] matrix) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private int[][] cloneArray(int[][] matrix) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Combines a node index with a boolean reachability matrix and an int matrix, and returns an
	 * El, so its result is a parent array paired with a score.
	 */
	private El addParent(int node, boolean[][] reachability, int[][] matrix)
			throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Returns void, so its effect reaches callers only through the two arrays passed in or through
	 * instance fields.
	 */
	public void rebuildReachability(boolean reachability[][],
			int[][] parentsVect) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public double getCurrentMi() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Has the same signature as subtractLogProbsFor: a node index and that node's parent indices,
	 * with no return value.
	 */
	public void addLogProbsFor(int node, int[] parents) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void subtractLogProbsFor(int node, int[] parents) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Returns an int, so any result is confined to the int range, at most 2147483647.
	 */
	public int intPow(int base, int pow) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
