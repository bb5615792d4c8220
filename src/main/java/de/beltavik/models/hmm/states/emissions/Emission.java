package de.beltavik.models.hmm.states.emissions;

import de.beltavik.Storable;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;

import java.text.NumberFormat;

import javax.naming.OperationNotSupportedException;

/**
 * The emission of a state of an HMM. An emission scores parts of a sequence, collects weighted
 * statistics from the expectation step of the training and estimates its parameters (MAP) from
 * these statistics. Each implementation also has a public constructor taking a {@link StringBuffer}
 * that reads the form written by {@link #toXML()}.
 */
public interface Emission extends Storable, Cloneable {

	/**
	 * Returns the logarithm of the prior density of the current parameters (up to a constant).
	 * 
	 * @return the log prior term
	 */
	public double getLogPriorTerm();

	/**
	 * Estimates the parameters from the current statistic (including the prior).
	 */
	public void estimateFromStatistic();

	/**
	 * Adds the positions <code>startPos</code> to <code>endPos</code> of the sequence with the given
	 * weight to the statistic.
	 * 
	 * @param forward whether the forward strand is used
	 * @param startPos the first position
	 * @param endPos the last position (inclusive)
	 * @param weight the weight
	 * @param seq the sequence
	 * @throws OperationNotSupportedException if the strand is not supported
	 */
	public void addToStatistic( boolean forward, int startPos, int endPos, double weight, Sequence seq ) throws OperationNotSupportedException;

	/**
	 * @return the alphabets of the emitted values
	 */
	public AlphabetContainer getAlphabetContainer();

	/**
	 * Returns the log probability (density) of the positions <code>startPos</code> to
	 * <code>endPos</code> of the sequence.
	 * 
	 * @param forward whether the forward strand is used
	 * @param startPos the first position
	 * @param endPos the last position (inclusive)
	 * @param seq the sequence
	 * @return the log probability
	 * @throws OperationNotSupportedException if the strand is not supported
	 */
	public double getLogProbFor( boolean forward, int startPos, int endPos, Sequence seq ) throws OperationNotSupportedException;

	/**
	 * @param forward the strand of the state
	 * @return the Graphviz shape of a state using this emission
	 */
	public String getNodeShape( boolean forward );

	/**
	 * @param weight a weight of the node (e.g. a posterior), may be ignored
	 * @param name the name of the state
	 * @param nf the format of numbers, may be <code>null</code>
	 * @return the Graphviz label of a state using this emission
	 */
	public String getNodeLabel( double weight, String name, NumberFormat nf );

	/**
	 * Initialises the parameters before a (new) start of the training.
	 */
	public void initializeFunctionRandomly();

	/**
	 * Resets the statistic.
	 */
	public void resetStatistic();

	/**
	 * @return a copy of this emission
	 * @throws CloneNotSupportedException if the emission can not be cloned
	 */
	public Emission clone() throws CloneNotSupportedException;
}
