/*
 * Generic nodes of an MDD split tree as handed on for drawing: leaves hold a position weight
 * matrix, inner nodes the split position, the split symbol, both children and the probabilities
 * of taking the left (split symbol present) and the right branch.
 */
package de.beltavik.scoringFunctions.mdd;

public class DotTrees {

	public static class Node {
		int no;
	}

	public static class InnerNode extends Node {
		int splitpos;
		String splitsym;
		Node leftChild, rightChild;
		double leftProb, rightProb;

		public InnerNode( int splitpos, String splitsym, Node leftChild, Node rightChild, double leftProb, double rightProb ) {
			this.splitpos = splitpos;
			this.splitsym = splitsym.toUpperCase();
			this.leftChild = leftChild;
			this.rightChild = rightChild;
			this.leftProb = leftProb;
			this.rightProb = rightProb;
		}
	}

	public static class Leaf extends Node {
		double[][] pwm;

		public Leaf( double[][] pwm ) {
			this.pwm = pwm;
		}
	}
}
