package de.beltavik.scoringFunctions.directedGraphicalModels;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.directedGraphicalModels.structureLearning.measures.InhomogeneousMarkov;
import de.beltavik.scoringFunctions.mix.motifSearch.SkewNormalLikeScoringFunction;

/**
 * A {@link BayesianNetworkScoringFunction} of a motif whose length can change during motif discovery. The prior
 * additionally contains the log score of the motif length under a {@link SkewNormalLikeScoringFunction}.
 */
public class MutableMarkovModelScoringFunction extends BayesianNetworkScoringFunction {

	private SkewNormalLikeScoringFunction penalty;

	public MutableMarkovModelScoringFunction( AlphabetContainer alphabets, int length, double ess, boolean plugIn, InhomogeneousMarkov structure,
			SkewNormalLikeScoringFunction penalty ) {
		super( alphabets, length, ess, plugIn, structure );
		this.penalty = penalty;
	}

	public MutableMarkovModelScoringFunction( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	/**
	 * Changes the motif to the positions <code>[offsetLeft, length+offsetRight)</code> of the old motif: e.g.
	 * (-1,0) adds a position on the left, (1,1) shifts the motif by one position to the right, (0,-1) removes the last
	 * position. Kept positions keep their distributions if their number of parents is unchanged; new positions get
	 * uniform distributions.
	 * 
	 * @return <code>true</code> if the motif was changed
	 */
	public boolean modify( int offsetLeft, int offsetRight ) {
		int newLength = length - offsetLeft + offsetRight;
		if( newLength < 1 || ( offsetLeft == 0 && offsetRight == 0 ) ) {
			return false;
		}
		double[][] oldParams = params;
		int oldLength = length;
		length = newLength;
		createParameters();
		for( int i = 0; i < length; i++ ) {
			int old = i + offsetLeft;
			if( old >= 0 && old < oldLength && oldParams[old].length == params[i].length ) {
				System.arraycopy( oldParams[old], 0, params[i], 0, params[i].length );
			}
		}
		precompute();
		return true;
	}

	@Override
	public double getLogPriorTerm() {
		return super.getLogPriorTerm() + ( penalty == null ? 0 : penalty.getLogScore( new int[]{ length } ) );
	}

	@Override
	protected void appendFurtherInfos( StringBuffer xml ) {
		XMLParser.appendObjectWithTags( xml, penalty == null ? "null" : penalty.toXML().toString(), "penalty" );
	}

	@Override
	protected void extractFurtherInfos( StringBuffer xml ) throws NonParsableException {
		String p = XMLParser.extractObjectForTags( xml, "penalty", String.class );
		penalty = "null".equals( p ) ? null : new SkewNormalLikeScoringFunction( new StringBuffer( p ) );
	}
}
