/*
 * Groups static routines that take a Sample_2, count arrays and boolean adjacency matrices and
 * return SeqStructure.StructNode arrays, doubles or booleans. The constructor and each method
 * throw an Error immediately, so none of them yields a result.
 */
package de.alvitro.seqsignals.models.vom;

import unnamed.Sample_2;

public class GMSHT
{

	/**
	 * The field is static, so its value would be shared by all callers. Java initialises it to
	 * 0.0.
	 */
	private static double log2;

	public GMSHT()
	{
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/**
	 * Static, so it can be called without an instance. It throws an Error before reading the
	 * sample, psc, nodeCounts or the numeric arguments.
	 */
	public static SeqStructure.StructNode[] getGMSHTPermutation(Sample_2 sample, double[] psc,
			int[][] nodeCounts,
	int maxDepth, double defaultEntry, double noEdgePenaltyFactor)
	{
		throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

		  /**
		   * Package-private, so only classes in this package can call it.
		   */
		  static double getCondDist(Sample_2 sample, double[]
		  prediction, double probSuccConst,
				  int pos, int currentNodeInd,
				  int[] nodeCounts, byte[] symbolSet, int prevSymInd, double backoff
		  ){
			  throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
		  }

	/**
	 * Takes an adjacency matrix and two node indices, and throws an Error before reading any of
	 * them.
	 */
	public static boolean testAcycle(boolean[][] graph, int pNodeInd, int ind)
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public static void adjustReachability(boolean[][] graph)
	{
		throw new Error("Unresolved compilation problem: \n");
	}

}
