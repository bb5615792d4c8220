package de.beltavik.models.discrete.inhomogeneous;

/**
 * Learns the structure of a {@link BayesianNetworkModel}, i.e. the parents of each position.
 */
public class StructureLearner {

	/**
	 * The kinds of structures that can be learned.
	 */
	public enum ModelType {
		/** inhomogeneous Markov model: each position depends on the <code>order</code> preceding positions */
		IMM
	}

	/**
	 * The ways of learning a structure.
	 */
	public enum LearningType {
		/** the structure that is optimal for the maximum likelihood or maximum a-posteriori parameters */
		ML_OR_MAP
	}

	private int length;

	/**
	 * @param length the number of positions of the modelled sequences
	 */
	public StructureLearner(int length) {
		this.length = length;
	}

	/**
	 * Returns the parents of each position, in ascending order.
	 * 
	 * @param type the kind of structure
	 * @param learning the way of learning
	 * @param order the maximal number of parents of a position
	 * @return the parents of each position
	 */
	public int[][] getStructure(ModelType type, LearningType learning, byte order) {
		int[][] parents = new int[length][];
		for (int i = 0; i < length; i++) {
			int k = Math.min(order, i);
			parents[i] = new int[k];
			for (int j = 0; j < k; j++) {
				parents[i][j] = i - k + j;
			}
		}
		return parents;
	}
}
