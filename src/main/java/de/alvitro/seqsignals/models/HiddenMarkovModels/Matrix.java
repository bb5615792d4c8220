package de.alvitro.seqsignals.models.HiddenMarkovModels;

import java.util.Random;

/**
 * A rectangular matrix of doubles as used for the start distribution (one row), the transition
 * classes (one row per context, one column per state) and the emission matrices of the HMMs.
 */
public class Matrix implements Cloneable {

	/**
	 * Tolerance for the row sums in isStochastic.
	 */
	private static final double STOCHASTIC_TOLERANCE = 1E-6;

	private static final Random random = new Random();

	/**
	 * The entries, first index row, second index column
	 */
	protected double[][] matrix;

	/**
	 * Creates a matrix holding a copy of the given entries.
	 */
	public Matrix(double[][] matrix) {
		this.matrix = new double[matrix.length][];
		for (int i = 0; i < matrix.length; i++) {
			this.matrix[i] = matrix[i].clone();
		}
	}

	/**
	 * Creates a matrix of the given size with all entries 0.
	 */
	public Matrix(int rows, int columns) {
		this.matrix = new double[rows][columns];
	}

	public double getElementAt(int row, int column) {
		return matrix[row][column];
	}

	public void setElementAt(int row, int column, double value) {
		matrix[row][column] = value;
	}

	public int getNumberOfRows() {
		return matrix.length;
	}

	public int getNumberOfColumns() {
		return matrix.length == 0 ? 0 : matrix[0].length;
	}

	/**
	 * Returns the given row itself, not a copy: writes to it change the matrix.
	 */
	public double[] getRow(int row) {
		return matrix[row];
	}

	/**
	 * Returns a copy of the given column.
	 */
	public double[] getColumn(int column) {
		double[] res = new double[matrix.length];
		for (int i = 0; i < matrix.length; i++) {
			res[i] = matrix[i][column];
		}
		return res;
	}

	/**
	 * Returns a copy of all entries.
	 */
	public double[][] getMatrix() {
		double[][] res = new double[matrix.length][];
		for (int i = 0; i < matrix.length; i++) {
			res[i] = matrix[i].clone();
		}
		return res;
	}

	/**
	 * Sets every entry of the given row to value.
	 */
	public void setRow(int row, double value) {
		java.util.Arrays.fill(matrix[row], value);
	}

	/**
	 * Sets every entry to value.
	 */
	public void resetToValue(double value) {
		for (int i = 0; i < matrix.length; i++) {
			java.util.Arrays.fill(matrix[i], value);
		}
	}

	/**
	 * Fills every row with random positive values that sum to 1.
	 */
	public void initializeStochasticMatrix() {
		for (int i = 0; i < matrix.length; i++) {
			double sum = 0.0;
			for (int j = 0; j < matrix[i].length; j++) {
				// strictly positive, so that no transition or emission is impossible from the start
				matrix[i][j] = 1E-3 + random.nextDouble();
				sum += matrix[i][j];
			}
			for (int j = 0; j < matrix[i].length; j++) {
				matrix[i][j] /= sum;
			}
		}
	}

	/**
	 * Returns true if no entry is negative and every row sums to 1.
	 */
	public boolean isStochastic() {
		for (int i = 0; i < matrix.length; i++) {
			double sum = 0.0;
			for (int j = 0; j < matrix[i].length; j++) {
				if (matrix[i][j] < 0 || Double.isNaN(matrix[i][j])) {
					return false;
				}
				sum += matrix[i][j];
			}
			if (Math.abs(sum - 1.0) > STOCHASTIC_TOLERANCE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Divides every row by its sum; a row that sums to 0 becomes the uniform distribution.
	 */
	public void makeStochatic() {
		for (int i = 0; i < matrix.length; i++) {
			double sum = 0.0;
			for (int j = 0; j < matrix[i].length; j++) {
				sum += matrix[i][j];
			}
			for (int j = 0; j < matrix[i].length; j++) {
				matrix[i][j] = sum > 0 ? matrix[i][j] / sum : 1.0 / matrix[i].length;
			}
		}
	}

	@Override
	public Matrix clone() {
		return new Matrix(matrix);
	}

	/**
	 * Clones each matrix of the given array.
	 */
	public static Matrix[] clone(Matrix[] matrices) {
		Matrix[] res = new Matrix[matrices.length];
		for (int i = 0; i < matrices.length; i++) {
			res[i] = matrices[i] == null ? null : matrices[i].clone();
		}
		return res;
	}

	/**
	 * Returns the rows in braces, for example { {0.4, 0.6}, {0.1, 0.9} }.
	 */
	@Override
	public String toString() {
		StringBuffer res = new StringBuffer();
		res.append("{ ");
		for (int i = 0; i < matrix.length; i++) {
			res.append("{");
			for (int j = 0; j < matrix[i].length; j++) {
				res.append(matrix[i][j]);
				if (j < matrix[i].length - 1) {
					res.append(", ");
				}
			}
			res.append("}");
			if (i < matrix.length - 1) {
				res.append(", ");
			}
		}
		res.append(" }");
		return res.toString();
	}
}
