package de.alvitro.seqsignals.models.discriminativeVOBN.model.netstructlearning;

import java.util.Arrays;

/**
 * Contains a static method that calculates the optimal interaction graph of a Bayes Net with asymmetric edge weights
 * using a Dynamic Programming approach.
 */
public class BayesNetDPAlgo {
	static final byte MAXIMALBN = 0;
	static final byte MINIMALBN = 1;
	private final static double[] infty = new double[] { Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };

	private BayesNetDPAlgo() {
	}

	/**
	 * Method to perform structure learning of interaction graph of Bayes Net.
	 * 
	 * @param numOfNodes
	 *            - number of nodes in that interaction graph
	 * @param contributions
	 *            - edge weights for interaction graph
	 * @param type
	 *            - defines whether to maximise or minimise expression ({@link #MAXIMALBN} or {@link #MINIMALBN})
	 * 
	 * @return - for every node the array of its parents, followed by the node itself
	 */
	static byte[][] getOptimalBNForAsymWeights(byte numOfNodes, double[][][] contributions, byte type) {
		if (numOfNodes > 31) {
			System.out
					.println("learnIVODP: fuer BNs mit mehr als 31 Knoten muss ein anderer Darstellungstyp fuer die BayesNetze verwendet werden");
		}
		int numOfBayesNets = (int) Math.pow(2, numOfNodes);
		// optimalScores contain for every BayesNet configuration the maximum
		// value of the "f-function". (The defintion of the "f-function" can be
		// found in the DP algorithm
		double[] optimalScores = new double[numOfBayesNets];
		// lastBayesNetConfiguration[] contains for every BayesNet_{S} the last
		// BN
		// configuration, which produces S by deletion of the node that have been
		// recently added to last BN. (So S_{opt} = last BN + 1
		// new added node
		int[] lastBayesNetConfiguration = new int[numOfBayesNets];
		// parentIdxInPMatrix is used to storage for every added node in a BN
		// the index representing the parent set with greatest contirbution
		// The parent set is given by numOfNode Bits fuer Ordered Parents
		// Depth is the number of the added nodes to a BN
		int[] parentIdxInPMatrix = new int[numOfBayesNets];
		Arrays.fill(optimalScores, Double.NaN);
		double[] potentials = new double[] { Math.pow(numOfNodes, 2), numOfNodes, 1 };
		int bayesnet = 0;

		for (byte i = 0; i < numOfNodes; i++) {
			bayesnet += Math.pow(2, i);
		}
		// calculate contribution for score of maximal BayesNet
		giveMaxScoreForBayesNet_asym((byte) 1, bayesnet, numOfNodes, contributions, optimalScores,
				lastBayesNetConfiguration, parentIdxInPMatrix, type, potentials);

		// determining the parent set
		byte[][] tempRandDeps = new byte[numOfNodes][];
		byte addedNode;
		int temp, tempBayesNetConf, binaryAddedNode, parents;
		tempBayesNetConf = bayesnet;
		for (byte m = 0; m < tempRandDeps.length; m++) {
			addedNode = 0;
			// the remaining node has no parents
			if (m == tempRandDeps.length - 1) {
				for (byte l = 0; l < numOfNodes; l++) {
					temp = 1 << l;
					if ((tempBayesNetConf & temp) == temp) {
						break;
					}
					addedNode++;
				}
				tempRandDeps[addedNode] = new byte[1];
				tempRandDeps[addedNode][0] = addedNode;
			} else {
				// solange nicht alle Kno hinzugenommen wurden
				// finde neu hinzugenommenen Knoten
				binaryAddedNode = lastBayesNetConfiguration[tempBayesNetConf] ^ tempBayesNetConf;
				for (addedNode = 0; addedNode < numOfNodes; addedNode++) {
					temp = 1 << addedNode;
					if ((binaryAddedNode & temp) == temp) {
						break;
					}
				}
				parents = parentIdxInPMatrix[tempBayesNetConf];

				if (m == tempRandDeps.length - 2) {
					// falls noch ein Knoten uebrig ist
					byte[] tempParents = new byte[2];
					tempParents[0] = (byte) parents;
					tempParents[1] = addedNode;
					tempRandDeps[addedNode] = tempParents;
				} else if (contributions[3].length != 0 && m != tempRandDeps.length - 3) {
					// three parents
					byte[] tempParents = new byte[4];
					tempParents[3] = addedNode;
					// first parent
					tempParents[0] = (byte) (parents / potentials[0]);
					parents = (int) (parents - tempParents[0] * potentials[0]);

					// second parents
					tempParents[1] = (byte) (parents / potentials[1]);
					parents = (int) (parents - tempParents[1] * potentials[1]);
					tempParents[2] = (byte) (parents);

					tempRandDeps[addedNode] = tempParents;

				} else {
					// two parents
					byte[] tempParents = new byte[3];
					tempParents[2] = addedNode;

					tempParents[0] = (byte) (parents / numOfNodes);
					tempParents[1] = (byte) (parents - tempParents[0] * numOfNodes);

					tempRandDeps[addedNode] = tempParents;
				}
				tempBayesNetConf = lastBayesNetConfiguration[tempBayesNetConf];
			}
		}
		return tempRandDeps;
	}

	/**
	 * This method calculates contributions for the BayesNet that is represented by int bayesnet (recursively by using
	 * itself). The highest Contribution and the parentset, which yields that value is added to the last Bayesnet
	 * 
	 * @param depth
	 *            - the recursion level, starting with 1 for the complete BayesNet
	 * @param bayesnet
	 *            - the present Bayesnet, score has to be calculated
	 * @param numOfNodes
	 *            - num of nodes
	 * @param contributions
	 *            - edge weights for interaction Graph
	 * @param optimalScores
	 *            - highest value for Maximal BayesNets
	 * @param lastBayesNetConfiguration
	 *            - the last BayesNet to which is joined the dth node
	 * @param parentIdxInPMatrix
	 *            - the index of the optimal parent set
	 * @param type
	 *            - {@link #MAXIMALBN} or {@link #MINIMALBN}
	 * @param potentials
	 *            - factors used to encode three parents into one index
	 * 
	 * @return - returns optimal score for current BayesNetwork
	 */
	private static double giveMaxScoreForBayesNet_asym(byte depth, int bayesnet, byte numOfNodes,
			double[][][] contributions, double[] optimalScores, int[] lastBayesNetConfiguration, int[] parentIdxInPMatrix,
			byte type, double[] potentials) {
		if (!Double.isNaN(optimalScores[bayesnet])) {
			return optimalScores[bayesnet];
		} else {
			double optimalScore = infty[type];
			if (depth == numOfNodes - 1) {
				byte node1 = -1, node2 = -1;
				// Hier werden die baumfoermigen Bayesnetze mit zwei Knoten
				// berechnet!!!
				boolean check = true;
				int temp;
				for (int i = 0; i < numOfNodes; i++) {
					temp = 1 << i;
					if ((bayesnet & temp) == temp) {
						if (!check) {
							node2 = (byte) i;
							break;
						} else {
							node1 = (byte) i;
						}
						check = false;
					}
				}

				// finding the best combination for the root node of this 2^Net
				double rootW1 = 0, rootW2 = 0, bestRootW = 0;
				if (contributions[0] != null && contributions[0].length != 0) {
					rootW1 = contributions[0][node1][0];
					rootW2 = contributions[0][node2][0];
				}

				byte tempNode;
				switch (type) {
				case MAXIMALBN:
					if (contributions[1][node2][node1] + rootW1 < contributions[1][node1][node2] + rootW2) {
						bestRootW = rootW2;
					} else {
						tempNode = node1;
						node1 = node2;
						node2 = tempNode;
						bestRootW = rootW1;
					}
					break;
				case MINIMALBN:
					if (contributions[1][node2][node1] + rootW1 < contributions[1][node1][node2] + rootW2) {
						tempNode = node1;
						node1 = node2;
						node2 = tempNode;
						bestRootW = rootW1;
					} else {
						bestRootW = rootW2;
					}
					break;
				default:
					break;
				}

				optimalScore = contributions[1][node1][node2] + bestRootW;
				optimalScores[bayesnet] = optimalScore;

				// index representing ordered parent set is found
				parentIdxInPMatrix[bayesnet] = node2;
				lastBayesNetConfiguration[bayesnet] = (bayesnet - (1 << node1));
			} else {
				boolean check = false;
				int tempOptimalParentIdx, optimalParentIdx = -1;
				double tempOptimalScore;
				byte j;
				byte node;
				int lastBayesNet;
				double lastOptimalScore;
				// iterates over every node in the BayesNet, each in turn is
				// added to the BN
				for (byte i = 0; i < numOfNodes; i++) {
					int temp = 1 << i;
					// der Knoten ist im aktuellen BayesNetz
					if ((bayesnet & temp) == temp) {
						node = i;

						// BayesNet without the node added last
						lastBayesNet = (bayesnet - (1 << node));
						lastOptimalScore = giveMaxScoreForBayesNet_asym((byte) (depth + 1), lastBayesNet, numOfNodes,
								contributions, optimalScores, lastBayesNetConfiguration, parentIdxInPMatrix, type,
								potentials);
						if ((depth == numOfNodes - 2) || (contributions[3].length == 0)) {
							tempOptimalScore = infty[type];
							// finding the destined contribution for the last BN
							// (the one that has the nodes that the presently
							// investigated node has to get parents from!!!!)
							for (j = 0; j < numOfNodes; j++) {
								// the j-th bit has to be set (the existence of
								// the j-th node in BN)
								int temp1 = 1 << j;
								if ((lastBayesNet & temp1) == temp1) {
									for (byte k = 0; k < numOfNodes; k++) {
										// ...so it's not equal to the previos
										// j-value
										int temp2 = 1 << k;
										if ((j != k) && ((lastBayesNet & temp2) == temp2)) {
											tempOptimalParentIdx = numOfNodes * j + k;

											if ((type == MINIMALBN && tempOptimalScore > contributions[2][node][tempOptimalParentIdx])
													|| (type == MAXIMALBN && tempOptimalScore < contributions[2][node][tempOptimalParentIdx])) {
												tempOptimalScore = contributions[2][node][tempOptimalParentIdx];
												optimalParentIdx = tempOptimalParentIdx;
											}
										}
									}
								}
							}
						} else {
							tempOptimalScore = infty[type];
							// finding the destined contribution for the last BN
							// (the one that has the nodes that the presently
							// investigated node has to get parents from!!!!)
							for (j = 0; j < numOfNodes; j++) {
								// the j-th bit has to be set (the existence of
								// the j-th node in BN)
								int temp1 = 1 << j;
								if ((lastBayesNet & temp1) == temp1) {
									for (byte k = 0; k < numOfNodes; k++) {
										// ...so it's not equal to the previos
										// j-value
										int temp2 = 1 << k;
										if ((j != k) && ((lastBayesNet & temp2) == temp2)) {
											for (byte l = 0; l < numOfNodes; l++) {
												int temp3 = 1 << l;
												if ((l != j) && (l != k) && ((lastBayesNet & temp3) == temp3)) {
													tempOptimalParentIdx = (int) (potentials[0] * j + potentials[1] * k + l);

													if ((type == MINIMALBN && tempOptimalScore > contributions[3][node][tempOptimalParentIdx])
															|| (type == MAXIMALBN && tempOptimalScore < contributions[3][node][tempOptimalParentIdx])) {
														tempOptimalScore = contributions[3][node][tempOptimalParentIdx];
														optimalParentIdx = tempOptimalParentIdx;
													}
												}
											}
										}
									}
								}
							}
						}

						if (type == MINIMALBN && optimalScore > lastOptimalScore + tempOptimalScore
								|| (type == MAXIMALBN && optimalScore < lastOptimalScore + tempOptimalScore)) {
							optimalScore = lastOptimalScore + tempOptimalScore;
							optimalScores[bayesnet] = optimalScore;

							// index representing ordered parent set is found
							parentIdxInPMatrix[bayesnet] = optimalParentIdx;
							lastBayesNetConfiguration[bayesnet] = lastBayesNet;
						}
					}
				}
			}
			return optimalScore;
		}
	}

	private static void printBinary(int n) {
		int temp;
		System.out.println("**************binary:");
		for (byte i = 30; i >= 0; i--) {
			temp = 1 << i;
			if ((n & temp) == temp) {
				System.out.print("1");
			} else {
				System.out.print("0");
			}
		}
		System.out.println("\n*********************");
	}
}
