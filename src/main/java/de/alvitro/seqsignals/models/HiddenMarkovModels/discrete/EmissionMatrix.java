/*
 * Holds one emission probability matrix per hidden state of a discrete HMM, each with one row per
 * emission context and one column per emission symbol. A set is either built empty from its
 * dimensions and then filled per state through setEmissionMatrix or
 * initializeStochasticEmissionMatrix, or built directly from a double table with one context row
 * per state. Element accessors index by state, context row and symbol, so counts can be added up
 * with addElementAt and later normalized by makeStochastic. Checks, normalization, reset and
 * printing all loop over the per-state matrices.
 */
package de.alvitro.seqsignals.models.HiddenMarkovModels.discrete;

import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;

/** This class provides an extension of the class <code>Matrix</code> fo the needs of handling the set of emission matrices of 
 * a given HMM within the BaumWelch-Algorithm. Such a set of matrices for emission probabilites will be stored as one object 
 * of this class EmissionMatrix. 
 */
public class EmissionMatrix implements Cloneable
{
	/** All emission matrices	 */
	protected Matrix[] emissionMatrices;
	/** Total number of states	 */ 
	protected int numberOfStates;
	/** Number of rows for on single emission matrix: the sum of numberOfEmissionSymbols^k for k = 0..orderOfEmissionMarkovChain.	 */
	protected int rowsPerMatrix;
	/** Number of columns for on single emission matrix, equal to numberOfEmissionSymbols.	 */
	protected int columnsPerMatrix;
	/**
	 * Kept so that clone can rebuild an instance with the same number of rows per matrix.
	 */
	private int orderOfEmissionMarkovChain;
	
	
	/** Constructor for a new EmissionMatrix with the given number of states, number of emission symbols and order of emission Markov chain...
	 * that's it. Before it is not stochastic and not suitable for computation. You should initialize / fill the 
	 * emission matrix if a concrete HMM with an EmissionMatrix.	
	 */
	public EmissionMatrix(int numberOfStates, int numberOfEmissionSymbols, int orderOfEmissionMarkovChain)	
	{
		this.numberOfStates=numberOfStates;
		this.columnsPerMatrix=numberOfEmissionSymbols;
		this.orderOfEmissionMarkovChain=orderOfEmissionMarkovChain;
		this.rowsPerMatrix=1;
		// Counts every context of length 0 up to the order: for 4 symbols and order 2 this gives 1
		// + 4 + 16 = 21 rows.
		for (int i=0; i<orderOfEmissionMarkovChain; i++) this.rowsPerMatrix += (int) Math.pow(numberOfEmissionSymbols, i+1);
		
		// Entries stay null until setEmissionMatrix or initializeStochasticEmissionMatrix fills
		// them, so element access before that throws a NullPointerException.
		emissionMatrices=new Matrix[numberOfStates];
	}
	
	
	/** Constructor for putting (non-stochastic) double matrices.
	 * Each row of one matrix gets its own emission matrix.	 */
	public EmissionMatrix(double[][] emissionMatrix)
	{
		this.numberOfStates=emissionMatrix.length;
		// Order 0 means a single context row per state; the column count is taken from the first
		// row only, so rows of other lengths are caught later only by isCorrectlyStructured.
		this.orderOfEmissionMarkovChain=0;
		this.rowsPerMatrix=1;
		this.columnsPerMatrix=emissionMatrix[0].length;
		this.emissionMatrices=new Matrix[numberOfStates];
		// One one-row wrapper is reused for every state: row i of the input becomes the only row
		// of state i's matrix.
		double[][] emMat = new double[1][];
		
		for (int i=0; i<numberOfStates; i++)
		{
			emMat[0]=emissionMatrix[i];
			emissionMatrices[i] = new Matrix(emMat);
		}
	}
	
	
	
	/** put emission matrix for one state into the set. The given instance of the matrix is cloned.  */
	public void setEmissionMatrix(int state, Matrix emissionMatrix)	{emissionMatrices[state]=emissionMatrix.clone();}
	
	/** Get the emissionMatrix of the given state (not a copy).	 */
	public Matrix getEmissionMatrix(int state) {return emissionMatrices[state];	}
	
	/** get emission matrix element (contextDepedent)	 */
	public double getElementAt(int state, int context, int emission) 
	{return emissionMatrices[state].getElementAt(context, emission);}
	
	/** set emission matrix element (contextDepedent)	 */
	public void setElementAt(int state, int context, int emission, double value) 
	{emissionMatrices[state].setElementAt(context, emission, value);}
	
	/** add (not replace) specified value to emission matrix element (contextDepedent)	 */
	public void addElementAt(int state, int context, int emission, double value)
	{
		// Used to add up expected counts; the matrix for the state must already exist.
		setElementAt(state, context, emission, getElementAt(state, context, emission)+value);
	}
	
	
	/** check whether all emission probabilites inside each emission probabiliy matrix sums to 1	 */
	public boolean isStochastic()
	{
		boolean stochastic = true;
		
		for (int i=0; i<numberOfStates; i++)
		{
			// Stops at the first state whose matrix fails the check and prints it, so the result
			// is true only if every state passes, and also true when there are no states.
			stochastic=emissionMatrices[i].isStochastic();
			if (!stochastic) 
			{ 
				System.out.println("The emission matrix of state number "+i+" is not stochastic.");
				break;
			}
		}
		
		return stochastic;
	}
	
	/** Check whether each emission matrix has the correct structure (rowsPerMatrix, columnsPerMatrix)	 */
	public boolean isCorrectlyStructured()
	{
		boolean correctly = true;
		
		for (int i=0; i<numberOfStates; i++)
		{
			// Both dimensions must match the values fixed at construction; the first mismatch is
			// printed and ends the check.
			if ((emissionMatrices[i].getNumberOfColumns()!=this.columnsPerMatrix) ||
				(emissionMatrices[i].getNumberOfRows()!=this.rowsPerMatrix))
			{
				System.out.println("The emission matrix of state number "+i+
						" does not have the correct structure. This matrix must have "+rowsPerMatrix+" rows and "
						+columnsPerMatrix+" columns, but it has "+emissionMatrices[i].getNumberOfRows()+
						" rows and "+emissionMatrices[i].getNumberOfColumns()+" columns."
						);
				correctly = false;
				break;
			}
		}
		
		return correctly;
	}
	
	
	/** make this emission matrix stochastic. All emission sub-matrices are proportionally adjusted according to their sum.	 */
	public void makeStochastic()
	{
		for (int i=0; i<numberOfStates; i++)
		{
			this.emissionMatrices[i].makeStochatic();
		}
	}
	
	
	/** initialize matrix set with stochastic content (emission probabilites of each emission sub-matrix sum to 1).	 */
	public void initializeStochasticEmissionMatrix()
	{ 
		for (int i=0; i<numberOfStates; i++)
		{
			// Replaces any matrix already set for the state with a fresh one of the configured
			// shape before filling it.
			emissionMatrices[i]=new Matrix(rowsPerMatrix, columnsPerMatrix);
			emissionMatrices[i].initializeStochasticMatrix();
		}
	}
	
	
	/** Method for setting all entries of this emission matrix to the specified value.	 */
	public void resetToValue(double value)
	{
		for (int i=0; i<numberOfStates; i++)
		{	emissionMatrices[i].resetToValue(value); }
	}
	
	
	/** Overwriting toString()	 */
	@Override
	public String toString()
	{ StringBuffer res = new StringBuffer(2000);
	  res.append("{ ");
	  // States are joined with commas inside braces, for example { m0, m1 } for two states.
	  for (int i=0; i<(numberOfStates-1); i++) {res.append(emissionMatrices[i].toString()+", ");}
	  res.append(emissionMatrices[numberOfStates-1].toString()+" }");
	return res.toString();
	}

	@Override
	public EmissionMatrix clone()
	{
		// Passing columnsPerMatrix as the symbol count together with the stored order gives the
		// same rowsPerMatrix; setEmissionMatrix then clones each state's matrix, so the copy holds
		// no Matrix of this object.
		EmissionMatrix res = new EmissionMatrix(this.numberOfStates, this.columnsPerMatrix, 
				this.orderOfEmissionMarkovChain);
		for (int i=0; i<numberOfStates; i++) res.setEmissionMatrix(i, this.emissionMatrices[i]);
		return res;
	}

}
