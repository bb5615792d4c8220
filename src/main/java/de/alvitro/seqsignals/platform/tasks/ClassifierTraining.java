/*
 * Defines a task that produces a classifier from a classifier source and two input data sources.
 * Its parameter set holds three parameters in a fixed order: the classifier source collection,
 * then the foreground and background data source collections. compute hands this whole set to a
 * NewClassifierSource parameter set built with the flag true. It lets that source load the
 * classifier and wraps the result in a one-element ResultSet named "Classifier".
 */
package de.alvitro.seqsignals.platform.tasks;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.classifier.AbstractClassifier;
import de.alvitro.seqsignals.platform.datasources.classifiersources.NewClassifierSource;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.results.ObjectResult;
import de.alvitro.seqsignals.platform.results.ResultSet;
import de.alvitro.seqsignals.platform.selection.ClassifierSourceLibrary;
import de.alvitro.seqsignals.platform.selection.InputDataSourceLibrary;

import java.util.ArrayList;

/**
 * Trains a classifier, taken untrained from a classifier source, on foreground and background data
 * from two input data sources, and returns the trained classifier.
 */
public class ClassifierTraining extends Task {

	/**
	 * Parameters:
	 * <ol>
	 * <li>the source of the untrained classifier</li>
	 * <li>the input data source of the foreground data</li>
	 * <li>the input data source of the background data</li>
	 * </ol>
	 */
	public static class ClassifierTrainingParameterSet extends TaskParameterSet {

		public ClassifierTrainingParameterSet(Class<? extends ClassifierTraining> instanceClass, int uid) {
			super(instanceClass, uid);
		}

		public ClassifierTrainingParameterSet(StringBuffer representation) throws NonParsableException {
			super(representation);
		}

		@Override
		public ClassifierTrainingParameterSet clone() throws CloneNotSupportedException {
			return (ClassifierTrainingParameterSet) super.clone();
		}

		@Override
		protected void loadParameters() {
			parameters = new ArrayList<Parameter>();
			// Only the classifier source collection receives the user id and a flag, here false;
			// the two data collections take just a display name and comment.
			parameters.add(ClassifierSourceLibrary.getCollection("Classifier source", "Select a classifier source", uid, false));
			parameters.add(InputDataSourceLibrary.getCollection("Foreground data", "Load foreground (positives, motifs) data from a data source"));
			parameters.add(InputDataSourceLibrary.getCollection("Background data", "Load background (negatives, decoys) data from a data source"));
		}

		@Override
		public String getInstanceName() {
			return "Classifier training";
		}

		@Override
		public String getInstanceComment() {
			return "Trains a classifier on foreground and background data.";
		}
	}

	@Override
	public ResultSet compute(TaskParameterSet parameters) throws Exception {
		// The argument is cast to ClassifierTrainingParameterSet, so any other TaskParameterSet
		// fails with ClassCastException before a source is built.
		NewClassifierSource.NewClassifierSourceParameterSet source = new NewClassifierSource.NewClassifierSourceParameterSet(NewClassifierSource.class,
				(ClassifierTrainingParameterSet) parameters, true);
		// Any exception thrown while the source loads passes out of compute unchanged, as its
		// throws clause allows.
		AbstractClassifier classifier = new NewClassifierSource().loadDataFromSource(source);
		return new ResultSet(new ObjectResult("Classifier", "The trained classifier", classifier));
	}
}
