package de.alvitro.seqsignals.models;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.NotTrainedException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;

/**
 * The base of the generative models: a model over an alphabet container and a length (0 for any
 * length) that is trained on weighted samples and gives the probability of (parts of) sequences.
 */
public abstract class AbstractModel implements Cloneable {

	/**
	 * The alphabets of the sequences the model handles.
	 */
	protected AlphabetContainer alphabets;

	/**
	 * The length of the sequences the model handles, 0 for any length.
	 */
	protected int length;

	public AbstractModel(AlphabetContainer alphabets, int length) {
		this.alphabets = alphabets;
		this.length = length;
	}

	/**
	 * Restores a model from its XML representation through {@link #fromXML(StringBuffer)}.
	 */
	public AbstractModel(StringBuffer xml) throws NonParsableException {
		fromXML(xml);
	}

	@Override
	public AbstractModel clone() throws CloneNotSupportedException {
		return (AbstractModel) super.clone();
	}

	/**
	 * Trains the model on the sample with weight 1 for each sequence.
	 */
	public void train(Sample_2 data) throws Exception {
		double[] weights = new double[data.getNumberOfElements()];
		java.util.Arrays.fill(weights, 1);
		train(data, weights);
	}

	/**
	 * Trains the model on the sample with one weight per sequence.
	 */
	public abstract void train(Sample_2 data, double[] weights) throws Exception;

	/**
	 * @return the probability of the part of <code>sequence</code> from <code>startpos</code> to
	 *         <code>endpos</code> (inclusive)
	 */
	public abstract double getProbFor(Sequence sequence, int startpos, int endpos) throws NotTrainedException, Exception;

	/**
	 * @return the logarithm of {@link #getProbFor(Sequence, int, int)}
	 */
	public abstract double getLogProbFor(Sequence sequence, int startpos, int endpos) throws Exception;

	/**
	 * @return the log probability of the whole sequence
	 */
	public double getLogProbFor(Sequence sequence) throws Exception {
		return getLogProbFor(sequence, 0, sequence.length() - 1);
	}

	/**
	 * @return the logarithm of the prior of the parameters, without normalisation
	 */
	public abstract double getLogPriorTerm() throws Exception;

	/**
	 * @return the prior of the parameters, without normalisation
	 */
	public double getPriorTerm() throws Exception {
		return Math.exp(getLogPriorTerm());
	}

	/**
	 * @return the maximal order of the Markov dependencies of the model
	 * @throws UnsupportedOperationException
	 *             if the model has no such order
	 */
	public byte getMaximalMarkovOrder() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("The model " + getClass().getName() + " has no Markov order.");
	}

	public AlphabetContainer getAlphabetContainer() {
		return alphabets;
	}

	public int getLength() {
		return length;
	}

	public abstract String getInstanceName();

	public abstract boolean isTrained();

	public abstract NumericalResultSet getNumericalCharacteristics() throws Exception;

	public abstract StringBuffer toXML();

	/**
	 * Restores the model from its XML representation.
	 */
	protected abstract void fromXML(StringBuffer xml) throws NonParsableException;
}
