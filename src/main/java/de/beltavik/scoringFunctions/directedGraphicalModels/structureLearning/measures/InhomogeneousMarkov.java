package de.beltavik.scoringFunctions.directedGraphicalModels.structureLearning.measures;

/**
 * Fixes the structure of a Bayesian network to an inhomogeneous Markov model of the given order: position i depends
 * on the min(i, order) positions before it. Order 0 is a position weight matrix.
 */
public class InhomogeneousMarkov implements Cloneable {

	private int order;

	public InhomogeneousMarkov( int order ) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	public String toString() {
		return "inhomogeneous Markov model of order " + order;
	}
}
