package de.beltavik.classifier.assessment;

import de.beltavik.data.Sample_2.PartitionMethod;

/**
 * The settings of a {@link RepeatedHoldOutExperiment}: how the samples are split, the length of the sequences the
 * classifiers get, the number of repeats and the share of each class held out for testing.
 */
public class RepeatedHoldOutAssessParameterSet {

	private PartitionMethod method;
	private int elementLength, repeats;
	private boolean exceptionIfMPNotComputable;
	private double[] percents;

	/**
	 * @param method how the shares are measured: by elements or by symbols
	 * @param elementLength the length of the sequences of the classifiers (the test and training data are cut into
	 *            windows of this length), 0 for the whole sequences
	 * @param exceptionIfMPNotComputable whether an exception is thrown if a measure can not be computed
	 * @param repeats the number of repeats
	 * @param percentsForTest the share of each class held out for testing
	 */
	public RepeatedHoldOutAssessParameterSet( PartitionMethod method, int elementLength, boolean exceptionIfMPNotComputable, int repeats,
			double[] percentsForTest ) {
		this.method = method;
		this.elementLength = elementLength;
		this.exceptionIfMPNotComputable = exceptionIfMPNotComputable;
		this.repeats = repeats;
		this.percents = percentsForTest.clone();
	}

	public PartitionMethod getPartitionMethod() {
		return method;
	}

	public int getElementLength() {
		return elementLength;
	}

	public boolean getExceptionIfMPNotComputable() {
		return exceptionIfMPNotComputable;
	}

	public int getRepeats() {
		return repeats;
	}

	public double[] getPercents() {
		return percents.clone();
	}
}
