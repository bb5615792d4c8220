package de.alvitro.seqsignals.algorithms.graphs;

import java.util.Arrays;

/**
 * Optimal branchings of complete weighted digraphs by the algorithm of Chu, Liu and Edmonds.
 */
public class Chu_Liu_Edmonds {

	/**
	 * The type for a branching of maximal weight.
	 */
	public static final byte MAXIMAL = 0;

	private Chu_Liu_Edmonds() {
	}

	/**
	 * Computes the optimal branching of a digraph: each node either has no parent, which adds its
	 * root weight, or one parent, which adds the weight of the edge from the parent, and the
	 * parents form no cycle.
	 * 
	 * @param edgeWeights
	 *            <code>edgeWeights[child][parent]</code> is the weight of the edge from
	 *            <code>parent</code> to <code>child</code>; <code>Double.NEGATIVE_INFINITY</code>
	 *            (when maximising) marks a missing edge
	 * @param rootWeights
	 *            <code>rootWeights[node][0]</code> is the weight of <code>node</code> without parent
	 * @param type
	 *            {@link #MAXIMAL} for the branching of maximal weight, any other value for the one of
	 *            minimal weight
	 * @return for each node its parent, if any, followed by the node itself
	 */
	public static byte[][] getOptimalBranching(double[][] edgeWeights, double[][] rootWeights, byte type) {
		int n = rootWeights.length, root = n;
		double sign = type == MAXIMAL ? 1 : -1;
		// node n is an artificial root with an edge to every node
		double[][] w = new double[n + 1][n + 1];
		for (double[] row : w) {
			Arrays.fill(row, Double.NEGATIVE_INFINITY);
		}
		for (int child = 0; child < n; child++) {
			for (int parent = 0; parent < n; parent++) {
				if (parent != child) {
					w[parent][child] = sign * edgeWeights[child][parent];
				}
			}
			w[root][child] = sign * rootWeights[child][0];
		}
		int[] parent = maximumArborescence(w, root);
		byte[][] res = new byte[n][];
		for (int i = 0; i < n; i++) {
			res[i] = parent[i] == root || parent[i] < 0 ? new byte[] { (byte) i } : new byte[] { (byte) parent[i], (byte) i };
		}
		return res;
	}

	/**
	 * @param w
	 *            <code>w[u][v]</code> is the weight of the edge from <code>u</code> to <code>v</code>
	 * @return for each node but the root its parent in an arborescence of maximal weight rooted at
	 *         <code>root</code>
	 */
	private static int[] maximumArborescence(double[][] w, int root) {
		int n = w.length;
		int[] parent = new int[n];
		parent[root] = -1;
		for (int v = 0; v < n; v++) {
			if (v != root) {
				parent[v] = -1;
				for (int u = 0; u < n; u++) {
					if (u != v && w[u][v] > Double.NEGATIVE_INFINITY && (parent[v] < 0 || w[u][v] > w[parent[v]][v])) {
						parent[v] = u;
					}
				}
			}
		}
		// look for a cycle of best incoming edges
		int[] cycle = findCycle(parent, root);
		if (cycle == null) {
			return parent;
		}
		boolean[] inCycle = new boolean[n];
		for (int v : cycle) {
			inCycle[v] = true;
		}
		// contract the cycle into the new node m
		int[] id = new int[n];
		int m = 0;
		for (int v = 0; v < n; v++) {
			if (!inCycle[v]) {
				id[v] = m++;
			}
		}
		for (int v : cycle) {
			id[v] = m;
		}
		double[][] w2 = new double[m + 1][m + 1];
		int[][] fromU = new int[m + 1][m + 1], toV = new int[m + 1][m + 1];
		boolean[][] has = new boolean[m + 1][m + 1];
		for (double[] row : w2) {
			Arrays.fill(row, Double.NEGATIVE_INFINITY);
		}
		for (int u = 0; u < n; u++) {
			for (int v = 0; v < n; v++) {
				int a = id[u], b = id[v];
				if (u == v || a == b || w[u][v] == Double.NEGATIVE_INFINITY) {
					continue;
				}
				double val = inCycle[v] ? w[u][v] - w[parent[v]][v] : w[u][v];
				if (!has[a][b] || val > w2[a][b]) {
					has[a][b] = true;
					w2[a][b] = val;
					fromU[a][b] = u;
					toV[a][b] = v;
				}
			}
		}
		int[] parent2 = maximumArborescence(w2, id[root]);
		// expand: every chosen edge of the contracted graph replaces the best incoming edge of its head
		int[] res = parent.clone();
		for (int b = 0; b <= m; b++) {
			if (b != id[root] && parent2[b] >= 0) {
				res[toV[parent2[b]][b]] = fromU[parent2[b]][b];
			}
		}
		return res;
	}

	private static int[] findCycle(int[] parent, int root) {
		int n = parent.length;
		int[] state = new int[n]; // 0 unvisited, 1 on current path, 2 done
		for (int s = 0; s < n; s++) {
			if (state[s] != 0) {
				continue;
			}
			int v = s;
			while (v != root && v >= 0 && state[v] == 0) {
				state[v] = 1;
				v = parent[v];
			}
			if (v != root && v >= 0 && state[v] == 1) {
				int len = 1;
				for (int x = parent[v]; x != v; x = parent[x]) {
					len++;
				}
				int[] cycle = new int[len];
				cycle[0] = v;
				for (int i = 1, x = parent[v]; x != v; x = parent[x], i++) {
					cycle[i] = x;
				}
				return cycle;
			}
			for (v = s; v != root && v >= 0 && state[v] == 1; v = parent[v]) {
				state[v] = 2;
			}
		}
		return null;
	}
}
