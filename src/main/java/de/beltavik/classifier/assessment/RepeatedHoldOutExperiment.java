/*
 * Runs a repeated hold-out assessment. In each repeat, every class sample is shuffled and split
 * into a test part and a training part by that class's share, and the parts are optionally cut
 * into windows of a fixed length. Each stored classifier is then cloned, trained on all training
 * parts and scored on the test parts of class 0 and class 1. Those scores feed the given measures,
 * and each classifier yields one result row per repeat. A single shared Random drives every
 * shuffle, so successive calls give different splits.
 */
package de.beltavik.classifier.assessment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Random;

import de.beltavik.classifier.AbstractClassifier;
import de.beltavik.classifier.AbstractScoreBasedClassifier;
import de.beltavik.classifier.MeasureParameters;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.results.ListResult;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;
import de.beltavik.results.ResultSet;

/**
 * Repeatedly splits the sample of each class into a training and a test part, trains each classifier on the training
 * parts and computes the selected measures on the test parts (class 0 is the positive class).
 */
public class RepeatedHoldOutExperiment {

	/**
	 * Clones are made in the constructor; assess trains a fresh clone of each one per repeat,
	 * never these objects.
	 */
	private AbstractClassifier[] classifiers;

	/**
	 * This Random is unseeded, so the splits differ from run to run.
	 */
	private Random random = new Random();

	public RepeatedHoldOutExperiment( AbstractClassifier... classifiers ) throws CloneNotSupportedException {
		this.classifiers = new AbstractClassifier[classifiers.length];
		for( int i = 0; i < classifiers.length; i++ ) {
			this.classifiers[i] = classifiers[i].clone();
		}
	}

	/**
	 * Splits a sample: result[0] the test part, result[1] the training part.
	 */
	private Sample_2[] split( Sample_2 s, double percent, Sample_2.PartitionMethod method ) throws Exception {
		// The elements are copied into a new list, so the shuffle reorders that list rather than
		// the sample.
		ArrayList<Sequence> seqs = new ArrayList<Sequence>( Arrays.asList( s.getAllElements() ) );
		Collections.shuffle( seqs, random );
		double all = 0;
		for( Sequence q : seqs ) {
			// all is the total weight of the sample: 1 per sequence when partitioning by number,
			// or the sequence length when partitioning by symbols.
			all += method == Sample_2.PartitionMethod.PARTITION_BY_NUMBER_OF_SYMBOLS ? q.getLength() : 1;
		}
		LinkedList<Sequence> test = new LinkedList<Sequence>(), train = new LinkedList<Sequence>();
		double taken = 0;
		for( Sequence q : seqs ) {
			// Sequences go to test while taken is below percent * all, and the first one always
			// goes to test, even for percent 0. Example: 10 sequences by number with percent 0.25
			// give a threshold of 2.5, so test takes 3 sequences (at taken 0, 1, 2) and training
			// gets 7.
			if( taken < percent * all || test.isEmpty() ) {
				test.add( q );
				taken += method == Sample_2.PartitionMethod.PARTITION_BY_NUMBER_OF_SYMBOLS ? q.getLength() : 1;
			} else {
				train.add( q );
			}
		}
		// This guarantees the training part gets at least one sequence; for a sample of a single
		// sequence, the test part is then left empty.
		if( train.isEmpty() ) {
			train.add( test.removeLast() );
		}
		return new Sample_2[]{ new Sample_2( "test part of " + s.getAnnotation(), test.toArray( new Sequence[0] ) ),
				new Sample_2( "training part of " + s.getAnnotation(), train.toArray( new Sequence[0] ) ) };
	}

	/**
	 * The scores of the sequences for class 0 against the other classes, sorted ascending.
	 */
	private static double[] getScores( AbstractClassifier cl, Sample_2 s ) throws Exception {
		// One entry per sequence, but sorting at the end drops which entry belongs to which
		// sequence.
		double[] res = new double[s.getNumberOfElements()];
		for( int n = 0; n < res.length; n++ ) {
			Sequence seq = s.getElementAt( n );
			if( cl instanceof AbstractScoreBasedClassifier ) {
				AbstractScoreBasedClassifier c = (AbstractScoreBasedClassifier) cl;
				double max = Double.NEGATIVE_INFINITY;
				// The best score among the other classes; with only one class this loop never
				// runs, max stays negative infinity and the entry becomes positive infinity.
				for( int k = 1; k < c.getNumberOfClasses(); k++ ) {
					max = Math.max( max, c.getScore( seq, k ) );
				}
				// A positive value means class 0 wins. Example: class scores -2, -5, -3 give -2 -
				// max(-5, -3) = 1.
				res[n] = c.getScore( seq, 0 ) - max;
			} else {
				// Classifiers without scores give +1 when a sequence is assigned class 0 and -1
				// otherwise.
				res[n] = cl.classify( seq ) == 0 ? 1 : -1;
			}
		}
		Arrays.sort( res );
		return res;
	}

	/**
	 * Runs the experiment.
	 * 
	 * @return one row of results for each repeat and classifier
	 */
	public ListResult assess( MeasureParameters mp, RepeatedHoldOutAssessParameterSet params, Sample_2... data ) throws Exception {
		// percents[c] is read for every sample c, so a shorter array throws
		// ArrayIndexOutOfBoundsException.
		double[] percents = params.getPercents();
		LinkedList<ResultSet> rows = new LinkedList<ResultSet>();
		for( int r = 0; r < params.getRepeats(); r++ ) {
			Sample_2[] train = new Sample_2[data.length], test = new Sample_2[data.length];
			for( int c = 0; c < data.length; c++ ) {
				Sample_2[] parts = split( data[c], percents[c], params.getPartitionMethod() );
				test[c] = parts[0];
				train[c] = parts[1];
				// Windows are cut after the split, so all windows of one sequence stay in the same
				// part.
				if( params.getElementLength() > 0 ) {
					test[c] = new Sample_2( test[c], params.getElementLength() );
					train[c] = new Sample_2( train[c], params.getElementLength() );
				}
			}
			for( AbstractClassifier cl : classifiers ) {
				AbstractClassifier current = cl.clone();
				current.train( train );
				// Only test[0] (positive) and test[1] are scored; test parts of any further
				// classes go unused, while their training parts still train the classifier.
				double[] fg = getScores( current, test[0] );
				double[] bg = getScores( current, test[1] );
				LinkedList<NumericalResult> res = new LinkedList<NumericalResult>();
				res.add( new NumericalResult( "repeat", current.getInstanceName(), r ) );
				// If the measures throw a RuntimeException and exceptions are off, the row keeps
				// only the repeat number.
				try {
					res.addAll( mp.compute( fg, bg ) );
				} catch( RuntimeException e ) {
					if( params.getExceptionIfMPNotComputable() ) {
						throw e;
					}
				}
				rows.add( new NumericalResultSet( res ) );
			}
		}
		// The rows are ordered by repeat, then by classifier.
		return new ListResult( "repeated hold-out experiment", params.getRepeats() + " repeats", rows.toArray( new ResultSet[0] ) );
	}
}
