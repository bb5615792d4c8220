/*
 * Parameters for training an HMM by numerical optimisation of its log-likelihood: the optimiser
 * (an Optimizer algorithm code), the precision of the line search, the start distance of the line
 * search and the number of threads.
 */
package de.beltavik.models.hmm.training;

import de.beltavik.NonParsableException;
import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.io.XMLParser;

/**
 * Adds four optimiser settings to the starts and termination condition of the superclass and
 * stores them through the append and extract hooks.
 */
public class NumericalHMMTrainingParameterSet extends MaxHMMTrainingParameterSet {

	/**
	 * An optimiser code, kept as given and only stored and returned.
	 */
	private byte algorithm;
	private double lineEps;
	private double startDistance;
	private int threads;

	public NumericalHMMTrainingParameterSet( int starts, AbstractTerminationCondition tc, byte algorithm, double lineEps, double startDistance, int threads ) {
		super( starts, tc );
		this.algorithm = algorithm;
		this.lineEps = lineEps;
		this.startDistance = startDistance;
		this.threads = threads;
	}

	/**
	 * This constructor assigns no field itself; the four values are set only through
	 * extractFurtherParameters.
	 */
	public NumericalHMMTrainingParameterSet( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	public byte getAlgorithm() {
		return algorithm;
	}

	public double getLineEps() {
		return lineEps;
	}

	public double getStartDistance() {
		return startDistance;
	}

	public int getNumberOfThreads() {
		return threads;
	}

	@Override
	protected void appendFurtherParameters( StringBuffer buf ) {
		// The byte is widened to int for storage; the tag names here must match those read in
		// extractFurtherParameters.
		XMLParser.appendObjectWithTags( buf, (int)algorithm, "algorithm" );
		XMLParser.appendObjectWithTags( buf, lineEps, "lineEps" );
		XMLParser.appendObjectWithTags( buf, startDistance, "startDistance" );
		XMLParser.appendObjectWithTags( buf, threads, "threads" );
	}

	@Override
	protected void extractFurtherParameters( StringBuffer buf ) throws NonParsableException {
		// The stored int is narrowed back to a byte, so a stored value outside the byte range
		// would wrap.
		algorithm = (byte)(int)XMLParser.extractObjectForTags( buf, "algorithm", int.class );
		lineEps = XMLParser.extractObjectForTags( buf, "lineEps", double.class );
		startDistance = XMLParser.extractObjectForTags( buf, "startDistance", double.class );
		threads = XMLParser.extractObjectForTags( buf, "threads", int.class );
	}
}
