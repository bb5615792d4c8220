/*
 * Classifies with one scoring function and one log class weight per class, and a class score is
 * their sum. train fills in missing sequence weights with 1 and calls doOptimization.
 * doOptimization builds a LogGenDisMixFunction over the data, chooses a start vector, minimizes
 * the negated function with Optimizer, then stores the function value and the class weights taken
 * from that vector. clone and the XML methods copy the parameter set, the prior, beta, the scoring
 * functions and the class weights.
 */
package de.beltavik.classifier.scoringFunctionBased.gendismix;

import java.util.Arrays;

import de.beltavik.NonParsableException;
import de.beltavik.algorithms.optimization.LimitedMedianStartDistance;
import de.beltavik.algorithms.optimization.NegativeDifferentiableFunction;
import de.beltavik.algorithms.optimization.Optimizer;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.classifier.AbstractScoreBasedClassifier;
import de.beltavik.classifier.scoringFunctionBased.OptimizableFunction.KindOfParameter;
import de.beltavik.classifier.scoringFunctionBased.logPrior.CompositeLogPrior;
import de.beltavik.classifier.scoringFunctionBased.logPrior.LogPrior;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.ScoringFunction;

/**
 * A classifier with one {@link NormalizableScoringFunction} per class and class weights, trained by numerically
 * maximizing a {@link LogGenDisMixFunction}. The score of class c is <code>classWeight_c + score_c(x)</code>.
 */
public class GenDisMixClassifier extends AbstractScoreBasedClassifier {

	protected GenDisMixClassifierParameterSet params;

	/**
	 * The prior may be null. XML keeps only its class name, so any settings it holds are not
	 * restored.
	 */
	protected LogPrior prior;

	/**
	 * The weights of conditional likelihood, likelihood and prior.
	 */
	protected double[] beta;

	/**
	 * The scoring functions, one per class.
	 */
	protected ScoringFunction[] score;

	/**
	 * The log class weights.
	 */
	protected double[] classWeights;

	/**
	 * The objective value at the vector left after optimization, as returned by doOptimization.
	 */
	private double lastScore;

	/**
	 * This becomes true after train or through the constructor that takes lastScore.
	 */
	private boolean hasBeenOptimized;

	public GenDisMixClassifier( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	public GenDisMixClassifier( GenDisMixClassifierParameterSet params, LogPrior prior, LearningPrinciple principle, NormalizableScoringFunction... score )
			throws CloneNotSupportedException {
		this( params, prior, LearningPrinciple.getBeta( principle ), score );
	}

	public GenDisMixClassifier( GenDisMixClassifierParameterSet params, LogPrior prior, double[] beta, NormalizableScoringFunction... score )
			throws CloneNotSupportedException {
		// The number of classes equals the number of scoring functions.
		super( params.getAlphabetContainer(), params.getLength(), score.length );
		this.params = params.clone();
		this.prior = prior == null ? null : prior.clone();
		this.beta = beta.clone();
		this.score = new ScoringFunction[score.length];
		for( int i = 0; i < score.length; i++ ) {
			this.score[i] = score[i].clone();
		}
		// Class weights start at 0, meaning equal weights until they are optimized or set.
		classWeights = new double[score.length];
		hasBeenOptimized = false;
	}

	/**
	 * Creates an already trained classifier from optimized scoring functions and the optimum <code>lastScore</code>.
	 */
	public GenDisMixClassifier( GenDisMixClassifierParameterSet params, LogPrior prior, double lastScore, double[] beta,
			NormalizableScoringFunction... score ) throws CloneNotSupportedException {
		// The classifier is marked trained, but the class weights stay 0 unless setClassWeights is
		// called.
		this( params, prior, beta, score );
		this.lastScore = lastScore;
		hasBeenOptimized = true;
	}

	@Override
	public GenDisMixClassifier clone() throws CloneNotSupportedException {
		GenDisMixClassifier clone = (GenDisMixClassifier) super.clone();
		clone.params = params.clone();
		clone.prior = prior == null ? null : prior.clone();
		clone.beta = beta.clone();
		clone.score = new ScoringFunction[score.length];
		for( int i = 0; i < score.length; i++ ) {
			clone.score[i] = score[i].clone();
		}
		clone.classWeights = classWeights.clone();
		return clone;
	}

	@Override
	public String getInstanceName() {
		return getClass().getSimpleName();
	}

	@Override
	protected String getXMLTag() {
		return "GenDisMixClassifier";
	}

	@Override
	public double getScore( Sequence seq, int classIndex ) {
		// There is no trained check; an untrained classifier adds weight 0 to the function score.
		return classWeights[classIndex] + score[classIndex].getLogScore( seq );
	}

	@Override
	public void train( Sample_2[] data, double[][] weights ) throws Exception {
		// Only missing rows get weight 1; a passed array is filled in place, so the caller sees
		// the added rows.
		if( weights == null ) {
			weights = new double[data.length][];
		}
		for( int i = 0; i < data.length; i++ ) {
			if( weights[i] == null ) {
				weights[i] = new double[data[i].getNumberOfElements()];
				Arrays.fill( weights[i], 1 );
			}
		}
		lastScore = doOptimization( data, weights );
		hasBeenOptimized = true;
	}

	/**
	 * Optimizes the scoring functions and the class weights and returns the optimum of the objective.
	 */
	protected double doOptimization( Sample_2[] data, double[][] weights ) throws Exception {
		NormalizableScoringFunction[] nsf = new NormalizableScoringFunction[score.length];
		for( int i = 0; i < score.length; i++ ) {
			// A function that is not normalizable throws ClassCastException here.
			nsf[i] = (NormalizableScoringFunction) score[i];
		}
		KindOfParameter kind = params.getKindOfParameter();
		// With PLUGIN, the functions are initialized from the data before the objective is built,
		// so the start vector reflects the data.
		if( kind == KindOfParameter.PLUGIN ) {
			for( int i = 0; i < score.length; i++ ) {
				score[i].initializeFunction( i, params.useOnlyFreeParameter(), data, weights );
			}
		}
		LogGenDisMixFunction f = new LogGenDisMixFunction( params.getNumberOfThreads(), nsf, data, weights, prior, beta,
				params.useNormalization(), params.useOnlyFreeParameter() );
		double[] start;
		// A new objective is built on every call, so LAST rebuilds the start vector from the
		// stored class weights and the functions' current values. With free parameters, the first
		// K-1 entries are differences from the last weight; for example, weights (1, 3, 2) give
		// start (-1, 1), and the function parameters begin at offset 2.
		if( kind == KindOfParameter.LAST ) {
			start = f.getParameters( KindOfParameter.ZEROS );
			// The bound on the objective's dimension keeps this loop inside start.
			for( int i = 0; i < classWeights.length && i < f.getDimensionOfScope() && ( !params.useOnlyFreeParameter() || i < classWeights.length - 1 ); i++ ) {
				start[i] = classWeights[i] - ( params.useOnlyFreeParameter() ? classWeights[classWeights.length - 1] : 0 );
			}
			int off = params.useOnlyFreeParameter() ? score.length - 1 : score.length;
			for( int i = 0; i < score.length; i++ ) {
				double[] p = score[i].getCurrentParameterValues();
				System.arraycopy( p, 0, start, off, p.length );
				off += p.length;
			}
		} else {
			start = f.getParameters( kind );
		}
		// The negation turns maximization of f into minimization. The code below treats start as
		// the optimized vector.
		Optimizer.optimize( params.getAlgorithm(), new NegativeDifferentiableFunction( f ), start,
				new SmallDifferenceOfFunctionEvaluationsCondition( params.getEps() ), params.getLineEps(),
				new LimitedMedianStartDistance( 5, params.getStartDistance() ), null );
		double value = f.evaluateFunction( start );
		// getClassParams returns K entries with zeros beyond the free ones, so passing false
		// stores them unchanged.
		setClassWeights( false, f.getClassParams( start ) );
		return value;
	}

	/**
	 * Sets the log class weights; if <code>freeParams</code>, they are shifted so that the last one is 0.
	 */
	public void setClassWeights( boolean freeParams, double... logWeights ) {
		for( int i = 0; i < classWeights.length; i++ ) {
			// With freeParams, the weights are shifted so the last one is 0; for example, (1, 3,
			// 2) becomes (-1, 1, 0). Differences between classes stay the same, so the
			// classification does not change.
			classWeights[i] = logWeights[i] - ( freeParams ? logWeights[classWeights.length - 1] : 0 );
		}
	}

	/**
	 * A copy of the scoring function of the given class.
	 */
	public ScoringFunction getScoringFunction( int index ) throws CloneNotSupportedException {
		// A clone is returned, so callers cannot change the function this classifier uses.
		return score[index].clone();
	}

	/**
	 * The value of the objective at the last optimum.
	 */
	public double getLastScore() {
		return lastScore;
	}

	@Override
	public boolean isTrained() {
		return hasBeenOptimized;
	}

	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		return new NumericalResultSet( new NumericalResult[][]{ { new NumericalResult( "last score", "the optimum of the objective", lastScore ) } } );
	}

	@Override
	protected StringBuffer getFurtherClassifierInfos() {
		StringBuffer xml = super.getFurtherClassifierInfos();
		XMLParser.appendObjectWithTags( xml, params, "params" );
		// The string "null" marks a missing prior; otherwise only the class name is written.
		XMLParser.appendObjectWithTags( xml, prior == null ? "null" : prior.getClass().getName(), "prior" );
		XMLParser.appendObjectWithTags( xml, beta, "beta" );
		XMLParser.appendObjectWithTags( xml, score.length, "numberOfFunctions" );
		for( int i = 0; i < score.length; i++ ) {
			XMLParser.appendObjectWithTags( xml, score[i], "score" + i );
		}
		XMLParser.appendObjectWithTags( xml, classWeights, "classWeights" );
		XMLParser.appendObjectWithTags( xml, lastScore, "lastScore" );
		XMLParser.appendObjectWithTags( xml, hasBeenOptimized, "hasBeenOptimized" );
		return xml;
	}

	@Override
	protected void extractFurtherClassifierInfosFromXML( StringBuffer xml ) throws NonParsableException {
		super.extractFurtherClassifierInfosFromXML( xml );
		params = XMLParser.extractObjectForTags( xml, "params", GenDisMixClassifierParameterSet.class );
		String p = XMLParser.extractObjectForTags( xml, "prior", String.class );
		if( "null".equals( p ) ) {
			prior = null;
		} else {
			try {
				// This needs a public no-argument constructor; any failure falls back to a new
				// CompositeLogPrior.
				prior = (LogPrior) Class.forName( p ).newInstance();
			} catch( Exception e ) {
				prior = new CompositeLogPrior();
			}
		}
		beta = XMLParser.extractObjectForTags( xml, "beta", double[].class );
		// The count is read first to size the array, then the tags score0 through scoreK-1 are
		// read.
		score = new ScoringFunction[XMLParser.extractObjectForTags( xml, "numberOfFunctions", int.class )];
		for( int i = 0; i < score.length; i++ ) {
			score[i] = XMLParser.extractObjectForTags( xml, "score" + i, NormalizableScoringFunction.class );
		}
		classWeights = XMLParser.extractObjectForTags( xml, "classWeights", double[].class );
		lastScore = XMLParser.extractObjectForTags( xml, "lastScore", double.class );
		hasBeenOptimized = XMLParser.extractObjectForTags( xml, "hasBeenOptimized", boolean.class );
	}

	public String toString() {
		// The output has one block per class, giving its log weight and its scoring function.
		StringBuffer sb = new StringBuffer( getInstanceName() + "\n" );
		for( int i = 0; i < score.length; i++ ) {
			sb.append( "class " + i + " (log weight " + classWeights[i] + "):\n" + score[i] + "\n" );
		}
		return sb.toString();
	}
}
