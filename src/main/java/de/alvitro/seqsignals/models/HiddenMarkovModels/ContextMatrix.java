package de.alvitro.seqsignals.models.HiddenMarkovModels;

/**
 * A jagged matrix of doubles whose row length may depend on the row. The HMMs use it for
 * forward and backward variables (row t holds one entry per context of the states up to t),
 * epsilon statistics and emission statistics or priors with one row per state.
 */
public class ContextMatrix implements Cloneable {

	/**
	 * The entries, first index row, second index position in the row
	 */
	protected double[][] contextMatrix;

	/**
	 * Creates a context matrix holding a copy of the given rows.
	 */
	public ContextMatrix(double[][] contextMatrix) {
		this.contextMatrix = new double[contextMatrix.length][];
		for (int i = 0; i < contextMatrix.length; i++) {
			this.contextMatrix[i] = contextMatrix[i].clone();
		}
	}

	/**
	 * Creates a rectangular context matrix with all entries 0.
	 */
	public ContextMatrix(int rows, int columns) {
		this.contextMatrix = new double[rows][columns];
	}

	/**
	 * Creates a context matrix with rowDimensions[i] entries 0 in row i.
	 */
	public ContextMatrix(int rows, int[] rowDimensions) {
		this.contextMatrix = new double[rows][];
		for (int i = 0; i < rows; i++) {
			this.contextMatrix[i] = new double[rowDimensions[i]];
		}
	}

	/**
	 * Creates the variables of an HMM of the given order with the given number of states for
	 * the given number of positions, all entries 0. For forward and backward variables
	 * (forwardBackwardVariables = true) row t holds one entry per context of the min(t+1, order)
	 * last states, that is N^(t+1) entries while t is below the order and N^order from then on.
	 * For epsilon variables (false) row t holds one entry per transition from such a context to
	 * a next state, that is N^(t+2) entries while t is below order-1 and N^(order+1) from then on.
	 */
	public ContextMatrix(int positions, int order, int numberOfStates, boolean forwardBackwardVariables) {
		this.contextMatrix = new double[Math.max(0, positions)][];
		for (int t = 0; t < positions; t++) {
			int exponent = forwardBackwardVariables ? Math.min(t + 1, order) : Math.min(t + 2, order + 1);
			this.contextMatrix[t] = new double[(int) Math.pow(numberOfStates, exponent)];
		}
	}

	public double getElementAt(int row, int column) {
		return contextMatrix[row][column];
	}

	public void setElementAt(int row, int column, double value) {
		contextMatrix[row][column] = value;
	}

	/**
	 * Adds the entries of the given context matrix, which must have the same shape, to this one.
	 */
	public void addContextMatrix(ContextMatrix summand) {
		for (int i = 0; i < contextMatrix.length; i++) {
			for (int j = 0; j < contextMatrix[i].length; j++) {
				contextMatrix[i][j] += summand.contextMatrix[i][j];
			}
		}
	}

	/**
	 * Returns a copy of all rows.
	 */
	public double[][] getContextMatrix() {
		double[][] res = new double[contextMatrix.length][];
		for (int i = 0; i < contextMatrix.length; i++) {
			res[i] = contextMatrix[i].clone();
		}
		return res;
	}

	public int getNumberOfRows() {
		return contextMatrix.length;
	}

	public int getRowDimension(int row) {
		return contextMatrix[row].length;
	}

	public int[] getRowDimensions() {
		int[] res = new int[contextMatrix.length];
		for (int i = 0; i < contextMatrix.length; i++) {
			res[i] = contextMatrix[i].length;
		}
		return res;
	}

	/**
	 * Replaces the given row by a copy of values.
	 */
	public void setRow(int row, double[] values) {
		contextMatrix[row] = values.clone();
	}

	@Override
	public ContextMatrix clone() {
		return new ContextMatrix(contextMatrix);
	}

	/**
	 * Returns the rows in braces, for example { {0.4, 0.6}, {0.1, 0.2, 0.3, 0.4} }.
	 */
	@Override
	public String toString() {
		StringBuffer res = new StringBuffer();
		res.append("{ ");
		for (int i = 0; i < contextMatrix.length; i++) {
			res.append("{");
			for (int j = 0; j < contextMatrix[i].length; j++) {
				res.append(contextMatrix[i][j]);
				if (j < contextMatrix[i].length - 1) {
					res.append(", ");
				}
			}
			res.append("}");
			if (i < contextMatrix.length - 1) {
				res.append(", ");
			}
		}
		res.append(" }");
		return res.toString();
	}
}
