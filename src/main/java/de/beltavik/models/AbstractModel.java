package de.beltavik.models;

import de.beltavik.InstantiableFromParameterSet;
import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;
import de.beltavik.results.ResultSet;

/**
 * The base of the statistical models: a model of sequences of a given length (0 for any length) over an
 * {@link AlphabetContainer} that can be trained on a {@link Sample_2} and gives (log) probabilities of
 * sequences. Positions <code>startpos</code> and <code>endpos</code> are both inclusive.
 */
public abstract class AbstractModel implements Storable, InstantiableFromParameterSet, Cloneable {

	/**
	 * The alphabets of the modelled sequences.
	 */
	protected AlphabetContainer alphabets;

	/**
	 * The length of the modelled sequences, 0 for any length.
	 */
	protected int length;

	/**
	 * Creates a model.
	 * 
	 * @param alphabets the alphabets of the modelled sequences
	 * @param length the length of the modelled sequences, 0 for any length
	 */
	public AbstractModel( AlphabetContainer alphabets, int length ) {
		this.alphabets = alphabets;
		this.length = length;
	}

	/**
	 * Restores a model from its XML representation through {@link #fromXML(StringBuffer)}.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	public AbstractModel( StringBuffer xml ) throws NonParsableException {
		alphabets = null;
		length = 0;
		fromXML( xml );
	}

	/**
	 * Reads the model from the form written by {@link #toXML()}.
	 * 
	 * @param xml the XML representation
	 * @throws NonParsableException if <code>xml</code> can not be parsed
	 */
	protected abstract void fromXML( StringBuffer xml ) throws NonParsableException;

	@Override
	public AbstractModel clone() throws CloneNotSupportedException {
		return (AbstractModel) super.clone();
	}

	/**
	 * Trains the model on <code>data</code>, all sequences with weight 1.
	 * 
	 * @param data the data
	 * @throws Exception if the model can not be trained
	 */
	public void train( Sample_2 data ) throws Exception {
		train( data, null );
	}

	/**
	 * Trains the model on weighted data.
	 * 
	 * @param data the data
	 * @param weights the weights of the sequences, <code>null</code> for weight 1 each
	 * @throws Exception if the model can not be trained
	 */
	public abstract void train( Sample_2 data, double[] weights ) throws Exception;

	/**
	 * Returns the log probability of the whole sequence.
	 * 
	 * @param sequence the sequence
	 * @return the log probability
	 * @throws Exception if it can not be computed
	 */
	public double getLogProbFor( Sequence sequence ) throws Exception {
		return getLogProbFor( sequence, 0, sequence.getLength() - 1 );
	}

	/**
	 * Returns the log probability of the sequence from <code>startpos</code> to its end.
	 * 
	 * @param sequence the sequence
	 * @param startpos the first position
	 * @return the log probability
	 * @throws Exception if it can not be computed
	 */
	public double getLogProbFor( Sequence sequence, int startpos ) throws Exception {
		return getLogProbFor( sequence, startpos, sequence.getLength() - 1 );
	}

	/**
	 * Returns the log probability of the part from <code>startpos</code> to <code>endpos</code>.
	 * 
	 * @param sequence the sequence
	 * @param startpos the first position
	 * @param endpos the last position
	 * @return the log probability
	 * @throws Exception if it can not be computed
	 */
	public abstract double getLogProbFor( Sequence sequence, int startpos, int endpos ) throws Exception;

	/**
	 * Returns the probability of the whole sequence.
	 * 
	 * @param sequence the sequence
	 * @return the probability
	 * @throws Exception if it can not be computed
	 */
	public double getProbFor( Sequence sequence ) throws Exception {
		return getProbFor( sequence, 0, sequence.getLength() - 1 );
	}

	/**
	 * Returns the probability of the part from <code>startpos</code> to <code>endpos</code>.
	 * 
	 * @param sequence the sequence
	 * @param startpos the first position
	 * @param endpos the last position
	 * @return the probability
	 * @throws Exception if it can not be computed
	 */
	public double getProbFor( Sequence sequence, int startpos, int endpos ) throws Exception {
		return Math.exp( getLogProbFor( sequence, startpos, endpos ) );
	}

	/**
	 * Returns the log of the prior term of the parameters.
	 * 
	 * @return the log prior term
	 * @throws Exception if it can not be computed
	 */
	public abstract double getLogPriorTerm() throws Exception;

	/**
	 * Returns the prior term of the parameters.
	 * 
	 * @return the prior term
	 * @throws Exception if it can not be computed
	 */
	public double getPriorTerm() throws Exception {
		return Math.exp( getLogPriorTerm() );
	}

	/**
	 * Tells whether the model has been trained.
	 * 
	 * @return <code>true</code> if the model is trained
	 */
	public abstract boolean isTrained();

	/**
	 * Returns a short name of the model.
	 * 
	 * @return the name
	 */
	public String getInstanceName() {
		return getClass().getSimpleName();
	}

	/**
	 * Returns numerical characteristics of the model; this implementation gives its length.
	 * 
	 * @return the characteristics
	 * @throws Exception if they can not be computed
	 */
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		return new NumericalResultSet( new NumericalResult[][]{ { new NumericalResult( "length", "The length of the modelled sequences (0 for any length)", length ) } } );
	}

	/**
	 * Returns the characteristics of the model; this implementation gives the numerical ones.
	 * 
	 * @return the characteristics
	 * @throws Exception if they can not be computed
	 */
	public ResultSet getCharacteristics() throws Exception {
		return getNumericalCharacteristics();
	}

	/**
	 * Returns the alphabets of the modelled sequences.
	 * 
	 * @return the alphabets
	 */
	public AlphabetContainer getAlphabetContainer() {
		return alphabets;
	}

	/**
	 * Returns the length of the modelled sequences, 0 for any length.
	 * 
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	@Override
	public String toString() {
		return getInstanceName();
	}
}
