package de.alvitro.seqsignals.platform.datasources.classifiersources;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.classifier.AbstractClassifier;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.platform.datasources.inputdatasources.InputDataSource;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SourceParameterSet;
import de.alvitro.seqsignals.platform.selection.ClassifierLibrary;
import de.alvitro.seqsignals.platform.selection.ClassifierSourceLibrary;
import de.alvitro.seqsignals.platform.selection.InputDataSourceLibrary;
import de.alvitro.seqsignals.platform.tasks.ClassifierTraining;

import java.util.ArrayList;

/**
 * Creates a new classifier.
 * Allows to either create a new classifer and use this directly for training, or to load a classfier and use it to create a trained one.
 *
 */
public class NewClassifierSource extends ClassifierSource {

	/**
	 * Parameters for a NewClassifierSource:
	 * <ol>
	 * <li> {@link SourceParameterSet} for each, either the new unconfigured classifier or the loaded classifier, in a {@link CollectionParameter}</li>
	 * <li> <b>IF loading an existing classifier:</b> {@link CollectionParameter} for a new {@link InputDataSource} for the foreground training data</li>
	 * <li> <b>IF loading an existing classifier:</b> {@link CollectionParameter} for a new {@link InputDataSource} for the background training data</li>
	 * </ol>
	 */
	public static class NewClassifierSourceParameterSet extends SourceParameterSet {

		/**
		 * creates a new classifier source parameter set with the given parameters.
		 * @param alternativeInstanceClass alternative classifier source class to be used
		 * @param uid user id
		 * @param isTrained whether the source should provide trained classifiers
		 */
		public NewClassifierSourceParameterSet(Class <? extends NewClassifierSource> alternativeInstanceClass, int uid, boolean isTrained)  {
			super(alternativeInstanceClass, uid, isTrained);
		}

		/**
		 * creates a new source parameter set that takes over the parameters of the given training parameter set.
		 * @param alternativeInstanceClass
		 * @param pars
		 * @param isTrained
		 */
		public NewClassifierSourceParameterSet(Class <? extends NewClassifierSource> alternativeInstanceClass, ClassifierTraining.ClassifierTrainingParameterSet pars, boolean isTrained)  {
			super(alternativeInstanceClass, pars.getUid(), isTrained);
			parameters = new ArrayList<>(pars.getNumberOfParameters());
			for(int i = 0; i<pars.getNumberOfParameters(); i++) {
				parameters.add(pars.getParameterAt(i));
			}
		}


		/**
		 * recreates a parameter set from the given xml representation
		 * @param representation
		 * @throws NonParsableException
		 */
		public NewClassifierSourceParameterSet(StringBuffer representation)
				throws NonParsableException {
			super(representation);
		}

		
		/**
		 * (non-Javadoc)
		 * @see de.alvitro.seqsignals.platform.parameters.ParameterSet#clone()
		 */
		public NewClassifierSourceParameterSet clone() throws CloneNotSupportedException {
			NewClassifierSourceParameterSet clone = (NewClassifierSourceParameterSet)super.clone();			
			return clone;
		}


		/**
		 * creates the classifier selection parameter.
		 */
		protected void loadParameters() {
			parameters = new ArrayList<>();
			if(isTrained) {
				parameters.add(ClassifierSourceLibrary.getCollection("Classifier source", "Select a classifier source", uid, false));
				parameters.add(InputDataSourceLibrary.getCollection("Foreground data", "Load foreground (positives, motifs) data from a data source"));
				parameters.add(InputDataSourceLibrary.getCollection("Background data", "Load background (negatives, decoys) data from a data source"));
			}
			else {
				parameters.add(ClassifierLibrary.getCollection("Classifier", "Select a classifier.", uid, isTrained));
			}
		}


		/**
		 * (non-Javadoc)
		 * @see de.alvitro.seqsignals.platform.parameters.ParameterSet#getInstanceName()
		 */
		public String getInstanceName() {
			return "Create a new Classifier";
		}


		/**
		 * (non-Javadoc)
		 * @see de.alvitro.seqsignals.platform.parameters.ParameterSet#getInstanceComment()
		 */
		public String getInstanceComment() {
			return "Creates a new classifier from user input.";
		}
	}

	/**
	 * (non-Javadoc)
	 * @see de.alvitro.seqsignals.platform.datasources.classifiersources.ClassifierSource#loadDataFromSource(de.alvitro.seqsignals.platform.parameters.SourceParameterSet)
	 */
	public AbstractClassifier loadDataFromSource(SourceParameterSet description)
			throws Exception {
		//	but does the collection parameter contain a ready-made classifier?
		if(description.getNumberOfParameters() == 1) {
			//	get the respective parameter set
			ParameterSet parSet = (ParameterSet)description.getParameterAt(0).getValue();
			return (AbstractClassifier)parSet.getInstanceClass().getConstructor(new Class[]{parSet.getClass()}).newInstance(new Object[]{parSet});
		}
		//	otherwise, we will first load the classifier and then train it with the supplied data
		else {
			SourceParameterSet sourceSet = (SourceParameterSet)description.getParameterAt(0).getValue();
			ClassifierSource source = (ClassifierSource)sourceSet.getInstanceClass().getConstructor(new Class[]{}).newInstance((Object[])null);
			AbstractClassifier classifier = (AbstractClassifier)sourceSet.getInstanceClass().getMethod("loadDataFromSource", SourceParameterSet.class).invoke(source, new Object[]{sourceSet});
			int length = classifier.getLength();
			//	now, get the foreground and background data
			ParameterSet fgSet = (ParameterSet)description.getParameterAt(1).getValue();
			ParameterSet bgSet = (ParameterSet)description.getParameterAt(2).getValue();
			InputDataSource fgSource = (InputDataSource)fgSet.getInstanceClass().getConstructor(new Class[]{}).newInstance(new Object[]{});
			Sample_2 fg = (Sample_2)fgSet.getInstanceClass().getMethod("loadDataFromSource", ParameterSet.class, Integer.TYPE).invoke(fgSource, fgSet, length);
			InputDataSource bgSource = (InputDataSource)bgSet.getInstanceClass().getConstructor(new Class[]{}).newInstance(new Object[]{});
			Sample_2 bg = (Sample_2)bgSet.getInstanceClass().getMethod("loadDataFromSource", ParameterSet.class, Integer.TYPE).invoke(bgSource, bgSet, length);
			//	at the end, train the classifier and return it
			classifier.train(fg, bg);
			return classifier;
		}
	}

}
