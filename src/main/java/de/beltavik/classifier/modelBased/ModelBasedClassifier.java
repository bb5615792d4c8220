/*
 * Classifies sequences with one generative model per class; a class score is a log class prior
 * plus the log likelihood of that class's model. Construction clones the given models and sets
 * uniform priors. train fits each model to its own class sample, then replaces the priors with the
 * log shares of the class weight totals. clone and the XML methods carry the models, the priors
 * and the trained flag.
 */
package de.beltavik.classifier.modelBased;

import de.beltavik.NonParsableException;
import de.beltavik.classifier.AbstractScoreBasedClassifier;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.AbstractModel;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;

/**
 * A classifier with one generative model per class: the score of class c is the log class probability plus the log
 * likelihood of the model of class c. The class probabilities are the shares of the weighted training data.
 */
public class ModelBasedClassifier extends AbstractScoreBasedClassifier {

	/**
	 * models[i] belongs to class i; the same index selects data[i] in train and classIndex in
	 * getScore.
	 */
	private AbstractModel[] models;

	/**
	 * These priors stay uniform at -log K until training; for example, 4 models give about -1.386
	 * each.
	 */
	private double[] logClassProbs;

	private boolean trained;

	public ModelBasedClassifier( AbstractModel... models ) throws CloneNotSupportedException {
		// The alphabet comes from the first model only, so an empty argument array throws
		// ArrayIndexOutOfBoundsException here.
		super( models[0].getAlphabetContainer(), getLength( models ), models.length );
		this.models = new AbstractModel[models.length];
		for( int i = 0; i < models.length; i++ ) {
			this.models[i] = models[i].clone();
		}
		logClassProbs = new double[models.length];
		java.util.Arrays.fill( logClassProbs, -Math.log( models.length ) );
	}

	public ModelBasedClassifier( StringBuffer xml ) throws NonParsableException {
		super( xml );
	}

	/**
	 * Returns the first positive model length, or 0 if no model has one; for example, lengths 0,
	 * 8, 10 give 8.
	 */
	private static int getLength( AbstractModel[] models ) {
		for( AbstractModel m : models ) {
			if( m.getLength() > 0 ) {
				return m.getLength();
			}
		}
		return 0;
	}

	@Override
	public ModelBasedClassifier clone() throws CloneNotSupportedException {
		ModelBasedClassifier clone = (ModelBasedClassifier) super.clone();
		// The models and the prior array are replaced by copies, so the clone and the original
		// share neither.
		clone.models = new AbstractModel[models.length];
		for( int i = 0; i < models.length; i++ ) {
			clone.models[i] = models[i].clone();
		}
		clone.logClassProbs = logClassProbs.clone();
		return clone;
	}

	@Override
	public double getScore( Sequence seq, int classIndex ) throws Exception {
		// There is no trained check; before training, this uses the uniform priors with the models
		// as given.
		return logClassProbs[classIndex] + models[classIndex].getLogProbFor( seq );
	}

	@Override
	public void train( Sample_2[] data, double[][] weights ) throws Exception {
		// w[i] is the weight total of class i: the sample size when unweighted, otherwise the sum
		// of its weights.
		double[] w = new double[models.length];
		double all = 0;
		for( int i = 0; i < models.length; i++ ) {
			if( weights == null || weights[i] == null ) {
				models[i].train( data[i] );
				w[i] = data[i].getNumberOfElements();
			} else {
				models[i].train( data[i], weights[i] );
				for( double d : weights[i] ) {
					w[i] += d;
				}
			}
			all += w[i];
		}
		for( int i = 0; i < models.length; i++ ) {
			// Example: totals 30 and 10 give log 0.75 and log 0.25; if all totals are 0, the
			// division yields NaN.
			logClassProbs[i] = Math.log( w[i] / all );
		}
		// This is set only after every model has trained, so an exception leaves the flag
		// unchanged.
		trained = true;
	}

	@Override
	public boolean isTrained() {
		return trained;
	}

	@Override
	public String getInstanceName() {
		StringBuffer sb = new StringBuffer( "ModelBasedClassifier(" );
		for( int i = 0; i < models.length; i++ ) {
			sb.append( ( i > 0 ? ", " : "" ) + models[i].getInstanceName() );
		}
		return sb.append( ")" ).toString();
	}

	@Override
	protected String getXMLTag() {
		return "ModelBasedClassifier";
	}

	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		NumericalResult[] r = new NumericalResult[models.length];
		for( int i = 0; i < r.length; i++ ) {
			// The result is a single row with one entry per class.
			r[i] = new NumericalResult( "log class probability " + i, "", logClassProbs[i] );
		}
		return new NumericalResultSet( new NumericalResult[][]{ r } );
	}

	@Override
	protected StringBuffer getFurtherClassifierInfos() {
		StringBuffer xml = super.getFurtherClassifierInfos();
		XMLParser.appendObjectWithTags( xml, logClassProbs, "logClassProbs" );
		XMLParser.appendObjectWithTags( xml, trained, "trained" );
		XMLParser.appendObjectWithTags( xml, models, "models" );
		return xml;
	}

	@Override
	protected void extractFurtherClassifierInfosFromXML( StringBuffer xml ) throws NonParsableException {
		super.extractFurtherClassifierInfosFromXML( xml );
		logClassProbs = XMLParser.extractObjectForTags( xml, "logClassProbs", double[].class );
		trained = XMLParser.extractObjectForTags( xml, "trained", boolean.class );
		models = XMLParser.extractObjectForTags( xml, "models", AbstractModel[].class );
	}
}
