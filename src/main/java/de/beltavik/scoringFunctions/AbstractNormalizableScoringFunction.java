package de.beltavik.scoringFunctions;

import java.util.Random;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sequence;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;

/**
 * Common base of {@link NormalizableScoringFunction}s: stores the alphabet and the length, restores itself from XML
 * and clones.
 */
public abstract class AbstractNormalizableScoringFunction implements NormalizableScoringFunction {

	/**
	 * Random generator for random initializations.
	 */
	protected static Random r = new Random();

	protected AlphabetContainer alphabets;

	/**
	 * The length of the scored sequences, 0 for variable length.
	 */
	protected int length;

	public AbstractNormalizableScoringFunction( AlphabetContainer alphabets, int length ) {
		this.alphabets = alphabets;
		this.length = length;
	}

	public AbstractNormalizableScoringFunction( StringBuffer xml ) throws NonParsableException {
		fromXML( xml );
	}

	protected abstract void fromXML( StringBuffer xml ) throws NonParsableException;

	public AbstractNormalizableScoringFunction clone() throws CloneNotSupportedException {
		return (AbstractNormalizableScoringFunction) super.clone();
	}

	public AlphabetContainer getAlphabetContainer() {
		return alphabets;
	}

	public int getLength() {
		return length;
	}

	public double getLogScore( Sequence seq ) {
		return getLogScore( seq, 0 );
	}

	public double getLogScoreAndPartialDerivation( Sequence seq, IntList indices, DoubleList partialDer ) {
		return getLogScoreAndPartialDerivation( seq, 0, indices, partialDer );
	}

	public int getNumberOfRecommendedStarts() {
		return 1;
	}
}
