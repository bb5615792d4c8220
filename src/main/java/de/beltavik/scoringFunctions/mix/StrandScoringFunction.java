/*
 * Scores a site as a two-part log mixture: the wrapped function on the forward strand and on the
 * reverse complement, weighted by a logistic strand probability kept in strandPar. The wrapped
 * function is a private clone and owns the first parameters. strandPar is appended at index
 * function.getNumberOfParameters(), so scoring, gradients, parameter get/set and the prior all use
 * that slot. Reverse complements are cached per sequence object in lastSeq/lastRc, and clone
 * resets that cache. Both initialization methods reset strandPar to the logit of forwardPrior.
 */
package de.beltavik.scoringFunctions.mix;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.directedGraphicalModels.MutableMarkovModelScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;

/**
 * Scores a site on both strands of DNA as a mixture of the wrapped function on the forward strand and on the reverse
 * complement. The parameters are those of the wrapped function followed by one parameter for the strand: the forward
 * probability is <code>exp(p)/(1+exp(p))</code>. The prior of the strand probability is a Beta density with
 * hyper-parameters <code>ess*forwardPrior</code> and <code>ess*(1-forwardPrior)</code>.
 */
public class StrandScoringFunction extends AbstractNormalizableScoringFunction {

	/**
	 * How the wrapped function is initialized: from the forward strands of the data, from both strands, or randomly.
	 */
	public enum InitMethod {
		INIT_FORWARD_STRAND, INIT_BOTH_STRANDS, INIT_RANDOMLY
	}

	private NormalizableScoringFunction function;

	private double forwardPrior;

	/**
	 * Only reported as the number of recommended starts; it plays no part in scoring.
	 */
	private int starts;

	private boolean plugIn;

	private InitMethod initMethod;

	/**
	 * Logit of the forward probability; forwardPrior 0.75 gives log(3) ≈ 1.0986, and
	 * getForwardProbability maps it back to 0.75.
	 */
	private double strandPar;

	/**
	 * The cache is keyed by object identity (!=), so a different but equal Sequence recomputes its
	 * reverse complement; scoring writes these fields.
	 */
	private Sequence lastSeq, lastRc;

	/**
	 * @param function the function scoring a site on one strand
	 * @param forwardPrior the prior probability of the forward strand
	 * @param starts the number of recommended starts
	 * @param plugIn whether the function is initialized from data
	 * @param initMethod how the function is initialized
	 */
	public StrandScoringFunction( NormalizableScoringFunction function, double forwardPrior, int starts, boolean plugIn, InitMethod initMethod )
			throws CloneNotSupportedException {
		// The length is taken from the wrapped function; modify later copies a changed length back
		// into the inherited field.
		super( function.getAlphabetContainer(), function.getLength() );
		this.function = (NormalizableScoringFunction) function.clone();
		this.forwardPrior = forwardPrior;
		this.starts = starts;
		this.plugIn = plugIn;
		this.initMethod = initMethod;
		// forwardPrior must lie strictly between 0 and 1: 0 gives negative and 1 positive
		// infinity, and 0.5 gives 0.
		this.strandPar = Math.log( forwardPrior / ( 1 - forwardPrior ) );
	}

	public StrandScoringFunction( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	@Override
	public StrandScoringFunction clone() throws CloneNotSupportedException {
		StrandScoringFunction clone = (StrandScoringFunction) super.clone();
		clone.function = (NormalizableScoringFunction) function.clone();
		// Clearing the cache keeps the copy from handing out a reverse complement cached by the
		// original; the first call on the copy recomputes it.
		clone.lastSeq = null;
		clone.lastRc = null;
		return clone;
	}

	/**
	 * The wrapped function (index 0).
	 */
	public NormalizableScoringFunction getFunction( int index ) {
		// The index is ignored: every index returns the same wrapped function.
		return function;
	}

	public double getForwardProbability() {
		return 1d / ( 1 + Math.exp( -strandPar ) );
	}

	private double logForward() {
		// -log(1+e^-p) is the log of the forward probability; log1p keeps it accurate when exp(-p)
		// is tiny, and logForward - logReverse equals p.
		return -Math.log1p( Math.exp( -strandPar ) );
	}

	private double logReverse() {
		return -Math.log1p( Math.exp( strandPar ) );
	}

	/**
	 * The reverse complement of the whole sequence, cached for the last sequence.
	 */
	private Sequence getRc( Sequence seq ) {
		if( seq != lastSeq ) {
			try {
				// The whole sequence is reversed, so a window at start maps to
				// seq.getLength()-start-length in rc: for length 10, window length 3 and start 2
				// (positions 2..4), the window starts at 5 in rc.
				lastRc = seq.reverseComplement( 0, seq.getLength() );
			} catch( Exception e ) {
				throw new RuntimeException( e );
			}
			lastSeq = seq;
		}
		return lastRc;
	}

	@Override
	public double getLogScore( Sequence seq, int start ) {
		Sequence rc = getRc( seq );
		// The log of P(forward)*fw + P(reverse)*rc, summed in log space.
		return Normalisation.getLogSum( logForward() + function.getLogScore( seq, start ),
				logReverse() + function.getLogScore( rc, seq.getLength() - start - length ) );
	}

	@Override
	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices, DoubleList partialDer ) {
		Sequence rc = getRc( seq );
		IntList fwIndices = new IntList(), rcIndices = new IntList();
		DoubleList fwDer = new DoubleList(), rcDer = new DoubleList();
		// Each strand collects into its own lists because both report the same parameter indices,
		// so an index may appear twice in the output, once per strand.
		double f = logForward() + function.getLogScoreAndPartialDerivation( seq, start, fwIndices, fwDer );
		double r = logReverse() + function.getLogScoreAndPartialDerivation( rc, seq.getLength() - start - length, rcIndices, rcDer );
		double all = Normalisation.getLogSum( f, r );
		// pf and pr are the posterior strand weights of this site, and they sum to 1.
		double pf = Math.exp( f - all ), pr = Math.exp( r - all );
		// Chain rule: the derivative of the log mixture is each strand's derivative scaled by that
		// strand's posterior weight.
		for( int i = 0; i < fwIndices.length(); i++ ) {
			indices.add( fwIndices.get( i ) );
			partialDer.add( pf * fwDer.get( i ) );
		}
		for( int i = 0; i < rcIndices.length(); i++ ) {
			indices.add( rcIndices.get( i ) );
			partialDer.add( pr * rcDer.get( i ) );
		}
		// d/dp of the log mixture: pf*(1-P(forward)) - pr*P(forward)
		indices.add( function.getNumberOfParameters() );
		// Because pf+pr=1, the expression reduces to pf minus P(forward); for example pf 0.9 and P
		// 0.5 give 0.4.
		partialDer.add( pf - getForwardProbability() );
		return all;
	}

	@Override
	public int getNumberOfParameters() {
		return function.getNumberOfParameters() + 1;
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		double[] f = function.getCurrentParameterValues();
		double[] res = new double[f.length + 1];
		System.arraycopy( f, 0, res, 0, f.length );
		// The strand parameter always takes the last slot, after the wrapped function's block.
		res[f.length] = strandPar;
		return res;
	}

	@Override
	public void setParameters( double[] params, int start ) {
		function.setParameters( params, start );
		// Reads the strand parameter right after the wrapped block, matching
		// getCurrentParameterValues.
		strandPar = params[start + function.getNumberOfParameters()];
	}

	@Override
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) throws Exception {
		// Without plugIn the data is ignored; INIT_FORWARD_STRAND passes data and weights through
		// unchanged.
		if( !plugIn || initMethod == InitMethod.INIT_RANDOMLY ) {
			initializeFunctionRandomly( freeParams );
		} else {
			if( initMethod == InitMethod.INIT_BOTH_STRANDS ) {
				// The doubled sample holds the originals at n and their reverse complements at
				// seqs.length+n.
				Sequence[] seqs = data[index].getAllElements(), both = new Sequence[2 * seqs.length];
				for( int n = 0; n < seqs.length; n++ ) {
					both[n] = seqs[n];
					both[seqs.length + n] = seqs[n].reverseComplement( 0, seqs[n].getLength() );
				}
				// Only the cloned arrays get the new entry, so the caller's data and weights
				// arrays keep their own elements.
				data = data.clone();
				data[index] = new Sample_2( data[index].getAnnotation(), both );
				if( weights != null && weights[index] != null ) {
					double[] w = weights[index];
					weights = weights.clone();
					weights[index] = new double[2 * seqs.length];
					System.arraycopy( w, 0, weights[index], 0, seqs.length );
					// Each reverse complement gets the weight of its original sequence.
					System.arraycopy( w, 0, weights[index], seqs.length, seqs.length );
				}
			}
			function.initializeFunction( index, freeParams, data, weights );
		}
		// strandPar is reset to the prior logit whichever branch ran.
		strandPar = Math.log( forwardPrior / ( 1 - forwardPrior ) );
	}

	@Override
	public void initializeFunctionRandomly( boolean freeParams ) throws Exception {
		function.initializeFunctionRandomly( freeParams );
		strandPar = Math.log( forwardPrior / ( 1 - forwardPrior ) );
	}

	@Override
	public boolean isInitialized() {
		// Only the wrapped function is checked, because strandPar always holds a value.
		return function.isInitialized();
	}

	@Override
	public int getNumberOfRecommendedStarts() {
		return starts;
	}

	/**
	 * Modifies the wrapped motif (see {@link MutableMarkovModelScoringFunction#modify(int, int)}).
	 */
	public boolean modify( int offsetLeft, int offsetRight ) {
		// Only a MutableMarkovModelScoringFunction can be modified; on success the length is
		// copied back so the reverse-complement offsets use the new width.
		if( function instanceof MutableMarkovModelScoringFunction && ( (MutableMarkovModelScoringFunction) function ).modify( offsetLeft, offsetRight ) ) {
			length = function.getLength();
			return true;
		}
		return false;
	}

	@Override
	public double getLogNormalizationConstant() {
		// Both strand components carry the wrapped function's constant, and their weights sum to
		// one, so the constant is the wrapped one.
		return function.getLogNormalizationConstant();
	}

	@Override
	public double getLogPartialNormalizationConstant( int parameterIndex ) throws Exception {
		if( parameterIndex < function.getNumberOfParameters() ) {
			return function.getLogPartialNormalizationConstant( parameterIndex );
		}
		// The strand parameter does not change the constant: a derivative of 0 is log 0.
		return Double.NEGATIVE_INFINITY;
	}

	@Override
	public double getEss() {
		return function.getEss();
	}

	@Override
	public double getLogPriorTerm() {
		// A Beta log density up to a constant, with the wrapped function's ess as its size:
		// ess*(forwardPrior*log P + (1-forwardPrior)*log(1-P)).
		return function.getLogPriorTerm() + function.getEss() * ( forwardPrior * logForward() + ( 1 - forwardPrior ) * logReverse() );
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) throws Exception {
		function.addGradientOfLogPriorTerm( grad, start );
		// The derivative ess*(forwardPrior - P) is zero where the forward probability equals
		// forwardPrior.
		grad[start + function.getNumberOfParameters()] += function.getEss() * ( forwardPrior - getForwardProbability() );
	}

	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index ) {
		if( index < function.getNumberOfParameters() ) {
			return function.getSizeOfEventSpaceForRandomVariablesOfParameter( index );
		}
		// The strand parameter describes a two-valued variable (forward or reverse).
		return 2;
	}

	@Override
	public String getInstanceName() {
		return "strand(" + function.getInstanceName() + ")";
	}

	public String toString() {
		return "forward probability: " + getForwardProbability() + "\n" + function;
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer xml = new StringBuffer();
		XMLParser.appendObjectWithTags( xml, function, "function" );
		XMLParser.appendObjectWithTags( xml, forwardPrior, "forwardPrior" );
		XMLParser.appendObjectWithTags( xml, starts, "starts" );
		XMLParser.appendObjectWithTags( xml, plugIn, "plugIn" );
		// Stored by name and read back with valueOf, so renaming an InitMethod constant makes
		// existing XML unreadable.
		XMLParser.appendObjectWithTags( xml, initMethod.name(), "initMethod" );
		XMLParser.appendObjectWithTags( xml, strandPar, "strandPar" );
		XMLParser.addTags( xml, "StrandScoringFunction" );
		return xml;
	}

	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		xml = XMLParser.extractForTag( xml, "StrandScoringFunction" );
		function = XMLParser.extractObjectForTags( xml, "function", NormalizableScoringFunction.class );
		// alphabets and length are derived from the parsed function rather than stored; the
		// reverse-complement cache starts empty.
		alphabets = function.getAlphabetContainer();
		length = function.getLength();
		forwardPrior = XMLParser.extractObjectForTags( xml, "forwardPrior", double.class );
		starts = XMLParser.extractObjectForTags( xml, "starts", int.class );
		plugIn = XMLParser.extractObjectForTags( xml, "plugIn", boolean.class );
		initMethod = InitMethod.valueOf( XMLParser.extractObjectForTags( xml, "initMethod", String.class ) );
		strandPar = XMLParser.extractObjectForTags( xml, "strandPar", double.class );
	}
}
