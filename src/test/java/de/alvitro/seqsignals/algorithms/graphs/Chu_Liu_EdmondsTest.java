/*
 * Builds 30 random five-node graphs and checks the weight of getOptimalBranching's result against
 * an exhaustive search over every parent assignment. edges[i][j] scores node i having parent j,
 * roots[i][0] scores i as a root, and self-edges are negative infinity.
 */
package de.alvitro.seqsignals.algorithms.graphs;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class Chu_Liu_EdmondsTest {

	private static final double NO = Double.NEGATIVE_INFINITY;

	@Test
	public void weightEqualsExhaustiveSearch() {
		Random r = new Random(17);
		for (int run = 0; run < 30; run++) {
			int n = 5;
			double[][] edges = new double[n][n], roots = new double[n][1];
			for (int i = 0; i < n; i++) {
				roots[i][0] = -10 * r.nextDouble();
				for (int j = 0; j < n; j++) {
					edges[i][j] = i == j ? NO : -10 * r.nextDouble();
				}
			}
			byte[][] bns = Chu_Liu_Edmonds.getOptimalBranching(edges, roots, (byte) 0);
			int[] parent = new int[n];
			for (int i = 0; i < n; i++) {
				// Each row ends with the node itself. A row of length one marks a root; otherwise
				// its first entry is the parent.
				assertEquals(i, bns[i][bns[i].length - 1]);
				parent[i] = bns[i].length == 1 ? -1 : bns[i][0];
			}
			assertEquals(best(edges, roots, new int[n], 0), weight(edges, roots, parent), 1e-9);
		}
	}

	private static double best(double[][] edges, double[][] roots, int[] parent, int node) {
		if (node == parent.length) {
			return weight(edges, roots, parent);
		}
		double b = NO;
		// p = -1 means root, which gives 5^5 = 3125 assignments.
		for (int p = -1; p < parent.length; p++) {
			if (p != node) {
				parent[node] = p;
				b = Math.max(b, best(edges, roots, parent, node + 1));
			}
		}
		return b;
	}

	private static double weight(double[][] edges, double[][] roots, int[] parent) {
		double w = 0;
		for (int i = 0; i < parent.length; i++) {
			int steps = 0;
			for (int v = parent[i]; v >= 0; v = parent[v]) {
				// More steps than nodes along the parent chain means a cycle, so the assignment is
				// no branching.
				if (++steps > parent.length) {
					return NO; // cycle
				}
			}
			w += parent[i] < 0 ? roots[i][0] : edges[i][parent[i]];
		}
		return w;
	}
}
