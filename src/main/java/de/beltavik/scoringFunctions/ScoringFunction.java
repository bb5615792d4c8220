package de.beltavik.scoringFunctions;

import de.beltavik.Storable;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;

/**
 * A parametric function that assigns a log score to a (sub)sequence. The gradient with respect to the
 * parameters is returned sparse as two parallel lists (indices, partial derivatives).
 */
public interface ScoringFunction extends Storable, Cloneable {

	/**
	 * Returns a deep copy.
	 */
	public ScoringFunction clone() throws CloneNotSupportedException;

	public AlphabetContainer getAlphabetContainer();

	/**
	 * The length of the scored sequences, 0 for variable length.
	 */
	public int getLength();

	public String getInstanceName();

	/**
	 * The log score of <code>seq</code> from position <code>start</code> on.
	 */
	public double getLogScore( Sequence seq, int start );

	public double getLogScore( Sequence seq );

	/**
	 * The log score of <code>seq</code> from position <code>start</code> on; the partial derivatives are appended
	 * to <code>indices</code> and <code>partialDer</code>.
	 */
	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer );

	public double getLogScoreAndPartialDerivation( Sequence seq, IntList indices, DoubleList partialDer );

	public int getNumberOfParameters();

	public double[] getCurrentParameterValues() throws Exception;

	/**
	 * Sets the parameters from <code>params[start...]</code>.
	 */
	public void setParameters( double[] params, int start );

	/**
	 * Initializes the function from the weighted data of class <code>index</code>.
	 */
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) throws Exception;

	public void initializeFunctionRandomly( boolean freeParams ) throws Exception;

	public boolean isInitialized();

	/**
	 * The number of starts recommended for a numerical optimization.
	 */
	public int getNumberOfRecommendedStarts();
}
