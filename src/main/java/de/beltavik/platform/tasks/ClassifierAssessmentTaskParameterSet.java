/*
 * Assesses a classifier stored in a file on one data file per class. compute reads parameter 0
 * through a FileStorableSource to get the classifier and each later parameter through a
 * FileDataSource to get one Sample_2. It trains the classifier only if it is untrained, classifies
 * each sample, and reports the per-class fraction correct and the pooled accuracy. loadParameters
 * fixes the parameter order that compute relies on: the classifier first, then the data of class
 * 0, then class 1.
 */
package de.beltavik.platform.tasks;

import de.beltavik.NonParsableException;
import de.beltavik.classifier.AbstractClassifier;
import de.beltavik.data.Sample_2;
import de.beltavik.parameters.ParameterSetContainer;
import de.beltavik.platform.sources.FileDataSource;
import de.beltavik.platform.sources.FileStorableSource;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.Result;
import de.beltavik.results.ResultSet;

/**
 * Assesses a stored classifier on one data file per class: an untrained classifier is first
 * trained on the data. The results are the fraction of correctly classified sequences per class
 * and overall.
 */
public class ClassifierAssessmentTaskParameterSet extends TaskParameterSet {

	public ClassifierAssessmentTaskParameterSet(int userId) {
		super( userId );
	}

	public ClassifierAssessmentTaskParameterSet( StringBuffer s ) throws NonParsableException {
		super( s );
	}

	@Override
	public ResultSet compute() throws Exception {
		@SuppressWarnings("unchecked")
		FileStorableSource.FileStorableSourceParameterSet<AbstractClassifier> cps = (FileStorableSource.FileStorableSourceParameterSet<AbstractClassifier>) getParameterAt( 0 ).getValue();
		AbstractClassifier cl = new FileStorableSource<AbstractClassifier>( cps ).load();
		// One sample per parameter after the classifier, so the three parameters from
		// loadParameters give two samples.
		Sample_2[] data = new Sample_2[getNumberOfParameters() - 1];
		for( int i = 0; i < data.length; i++ ) {
			data[i] = new FileDataSource( (FileDataSource.FileDataSourceParameterSet) getParameterAt( i + 1 ).getValue() ).load();
		}
		if( !cl.isTrained() ) {
			cl.train( data );
		}
		Result[] res = new Result[data.length + 1];
		int correct = 0, all = 0;
		for( int i = 0; i < data.length; i++ ) {
			byte[] c = cl.classify( data[i] );
			int k = 0;
			for( byte b : c ) {
				// A prediction counts as correct when it equals the sample's index, so data[i] is
				// taken as class i; e.g. c = {0,1,0,0} for i = 0 gives k = 3 and a fraction of
				// 0.75.
				k += b == i ? 1 : 0;
			}
			res[i] = new NumericalResult( "correct in class " + i, "fraction of the sequences of class " + i + " classified correctly", k / (double) c.length );
			correct += k;
			all += c.length;
		}
		// Pools the counts rather than averaging the class fractions: 3 of 4 and 5 of 10 give 8/14
		// ≈ 0.571, not 0.625.
		res[data.length] = new NumericalResult( "accuracy", "fraction of all sequences classified correctly", correct / (double) all );
		return new ResultSet( res );
	}

	@Override
	protected void loadParameters() throws Exception {
		initParameterList( 3 );
		// The order of these adds sets the indices that compute reads.
		parameters.add( new ParameterSetContainer( "Classifier", "The classifier to assess", new FileStorableSource.FileStorableSourceParameterSet<AbstractClassifier>( AbstractClassifier.class, getUid() ) ) );
		parameters.add( new ParameterSetContainer( "Data of class 0", "The sequences of the first class", new FileDataSource.FileDataSourceParameterSet( getUid() ) ) );
		parameters.add( new ParameterSetContainer( "Data of class 1", "The sequences of the second class", new FileDataSource.FileDataSourceParameterSet( getUid() ) ) );
	}

	@Override
	public String getInstanceName() {
		return "Classifier assessment";
	}

	@Override
	public String getInstanceComment() {
		return "Assesses a classifier by the fraction of correctly classified sequences of each class";
	}

}
