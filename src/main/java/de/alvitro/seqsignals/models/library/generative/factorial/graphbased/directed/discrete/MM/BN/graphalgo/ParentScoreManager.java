package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.graphalgo;

import java.util.Arrays;

/**
 * Table of the scores of all ordered parent tuples of one size for a fixed child. A tuple of
 * parents <code>p_0,...,p_{d-1}</code> is stored at position <code>sum_k p_k * n^k</code>, where
 * <code>n</code> is the number of nodes. Scores that were never inserted are <code>NaN</code>.
 */
public class ParentScoreManager {

	private final byte child;
	private final byte depth;
	private final int numOfNodes;
	private final double[] scores;

	/**
	 * @param child the node whose parents are scored
	 * @param numCandidates the number of nodes that may be parents (all nodes but the child)
	 * @param depth the number of parents of every tuple in this table
	 */
	public ParentScoreManager(byte child, byte numCandidates, byte depth) {
		this.child = child;
		this.depth = depth;
		this.numOfNodes = numCandidates + 1;
		scores = new double[(int) Math.pow(numOfNodes, depth)];
		Arrays.fill(scores, Double.NaN);
	}

	/**
	 * Stores a score.
	 * @param randVars the parents followed by the child (the last entry is ignored)
	 * @param score the score of the child given these parents
	 */
	public void insert(byte[] randVars, double score) {
		scores[getPos(randVars, randVars.length - 1)] = score;
	}

	/**
	 * @param parents the parents only
	 * @return the score of the child given these parents
	 */
	public double get(byte[] parents) {
		return scores[getPosForRandVars(parents)];
	}

	/** @return the number of parents of the tuples in this table */
	public byte getOrder() {
		return depth;
	}

	/**
	 * @param parents the parents only
	 * @return the position of the tuple in this table
	 */
	public int getPosForRandVars(byte[] parents) {
		return getPos(parents, Math.min(parents.length, depth));
	}

	private int getPos(byte[] parents, int n) {
		int pos = 0;
		for (int k = n - 1; k >= 0; k--) {
			pos = pos * numOfNodes + parents[k];
		}
		return pos;
	}

	/**
	 * @param pos a position of this table
	 * @return the parents stored at this position followed by the child, i.e. one row of a
	 *         BayesNetStructure
	 */
	public byte[] getRandVarsWithChildIdxForPosition(int pos) {
		byte[] ret = new byte[depth + 1];
		for (int k = 0; k < depth; k++) {
			ret[k] = (byte) (pos % numOfNodes);
			pos /= numOfNodes;
		}
		ret[depth] = child;
		return ret;
	}
}
