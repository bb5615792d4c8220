package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.graphalgo;

import java.util.Arrays;

/**
 * Stores one score per ordered set of parents of one child node. A parent set of the
 * <code>order</code> parents <code>p_0,...,p_{order-1}</code> (node indices, the child excluded)
 * is kept at the position <code>sum_i p_i * (numOtherNodes+1)^i</code>.
 */
public class ParentScoreManager {

	private byte child;
	private byte order;
	private int base;
	private double[] scores;
	private byte[][] randVars;

	/**
	 * @param child the index of the child node
	 * @param numOtherNodes the number of nodes that may be parents of the child
	 * @param order the number of parents of every stored parent set
	 */
	public ParentScoreManager(byte child, byte numOtherNodes, byte order){
		this.child = child;
		this.order = order;
		this.base = numOtherNodes + 1;
		int size = (int) Math.pow(base, order);
		scores = new double[size];
		Arrays.fill(scores, Double.NaN);
		randVars = new byte[size][];
	}

	public byte getOrder(){
		return order;
	}

	/**
	 * Returns the position of the parent set; the child may be given as last entry.
	 */
	public int getPosForRandVars(byte[] parents){
		int pos = 0, f = 1;
		for(int i = 0; i < order; i++){
			pos += parents[i] * f;
			f *= base;
		}
		return pos;
	}

	/**
	 * Stores the score of the random variables <code>randVars</code>: the parents followed by the
	 * child.
	 */
	public void insert(byte[] randVars, double score){
		int pos = getPosForRandVars(randVars);
		scores[pos] = score;
		this.randVars[pos] = randVars.clone();
	}

	/**
	 * Returns the score of the given parents.
	 */
	public double get(byte[] parents){
		return scores[getPosForRandVars(parents)];
	}

	/**
	 * Returns the parents stored at the position followed by the child.
	 */
	public byte[] getRandVarsWithChildIdxForPosition(int pos){
		return randVars[pos].clone();
	}
}
