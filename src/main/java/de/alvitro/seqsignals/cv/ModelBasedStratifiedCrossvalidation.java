package de.alvitro.seqsignals.cv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import de.alvitro.seqsignals.classifier.MeasureParameters;
import de.alvitro.seqsignals.classifier.ModelBasedClassifier;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.results.ListResult;
import de.alvitro.seqsignals.platform.results.NumericalResult;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;
import de.alvitro.utils.NullProgressUpdater;

/**
 * Repeated stratified hold-out of model-based two-class classifiers: in every iteration the given
 * percentage of the sequences of each class is held out for testing, the classifier built from a
 * foreground and a background model is trained on the rest and evaluated on the held-out
 * sequences.
 */
public class ModelBasedStratifiedCrossvalidation {

	/** class weights: equal for both classes */
	public static final byte EQUAL_CLASS_WEIGHTS = 0;

	/** class weights: the fractions of the classes in the training data */
	public static final byte CLASS_WEIGHTS_FROM_TRAINING_DATA = 1;

	private AbstractModel[] fgModels, bgModels;

	private Random random = new Random();

	/**
	 * Every foreground model is combined with every background model to one classifier.
	 */
	public ModelBasedStratifiedCrossvalidation(AbstractModel[] fgModels, AbstractModel[] bgModels) {
		this.fgModels = fgModels.clone();
		this.bgModels = bgModels.clone();
	}

	/**
	 * @param pu the progress sink
	 * @param data the foreground and the background sequences
	 * @param subseqLength the length of the sequences the models are trained and evaluated on;
	 *            longer sequences are cut into all subsequences of this length
	 * @param iterations the number of iterations
	 * @param percentToExclude the fraction of the sequences of each class that is held out
	 * @param classWeightsType {@link #EQUAL_CLASS_WEIGHTS} or
	 *            {@link #CLASS_WEIGHTS_FROM_TRAINING_DATA}
	 * @param mp the measures
	 * @param exceptionIfNotComputable if true, a measure that cannot be computed throws an
	 *            exception
	 * @return one row per classifier: the indices of its models and the mean and the standard
	 *         deviation of each measure over the iterations
	 */
	public ListResult crossValidate(NullProgressUpdater pu, Sample_2[] data, int subseqLength, int iterations,
			double[] percentToExclude, byte classWeightsType, MeasureParameters mp, boolean exceptionIfNotComputable) throws Exception {
		int classifiers = fgModels.length * bgModels.length;
		ArrayList<ArrayList<NumericalResultSet>> results = new ArrayList<ArrayList<NumericalResultSet>>();
		for (int c = 0; c < classifiers; c++) {
			results.add(new ArrayList<NumericalResultSet>());
		}
		for (int it = 0; it < iterations; it++) {
			Sample_2[][] split = new Sample_2[2][];
			for (int k = 0; k < 2; k++) {
				split[k] = split(data[k], percentToExclude[k], subseqLength);
			}
			Sample_2[] train = { split[0][0], split[1][0] }, test = { split[0][1], split[1][1] };
			for (int f = 0; f < fgModels.length; f++) {
				for (int b = 0; b < bgModels.length; b++) {
					ModelBasedClassifier cl = new ModelBasedClassifier(fgModels[f], bgModels[b]);
					cl.train(train);
					if (classWeightsType == CLASS_WEIGHTS_FROM_TRAINING_DATA) {
						double all = Math.log(train[0].getNumberOfElements() + train[1].getNumberOfElements());
						cl.setClassWeights(Math.log(train[0].getNumberOfElements()) - all, Math.log(train[1].getNumberOfElements()) - all);
					}
					results.get(f * bgModels.length + b).add(cl.evaluate(test, mp, exceptionIfNotComputable));
				}
			}
		}
		NumericalResultSet[] rows = new NumericalResultSet[classifiers];
		StringBuffer comment = new StringBuffer();
		for (int f = 0; f < fgModels.length; f++) {
			for (int b = 0; b < bgModels.length; b++) {
				int c = f * bgModels.length + b;
				rows[c] = summarize(f, b, results.get(c));
				comment.append(c == 0 ? "" : "; ").append("fg model " + f + ": " + fgModels[f].getInstanceName()
						+ ", bg model " + b + ": " + bgModels[b].getInstanceName());
			}
		}
		return new ListResult("stratified crossvalidation, " + results.get(0).size() + " iterations", comment.toString(), rows);
	}

	/**
	 * Splits the sequences at random into a training part and a test part that holds the fraction
	 * <code>percent</code> of them (at least one sequence).
	 */
	Sample_2[] split(Sample_2 s, double percent, int subseqLength) throws Exception {
		int n = s.getNumberOfElements();
		int nTest = Math.max(1, (int) Math.round(percent * n));
		List<Integer> idx = new ArrayList<Integer>(n);
		for (int i = 0; i < n; i++) {
			idx.add(i);
		}
		Collections.shuffle(idx, random);
		Sequence[] test = new Sequence[nTest], train = new Sequence[n - nTest];
		for (int i = 0; i < n; i++) {
			if (i < nTest) {
				test[i] = s.getElementAt(idx.get(i));
			} else {
				train[i - nTest] = s.getElementAt(idx.get(i));
			}
		}
		return new Sample_2[] { cut(new Sample_2(train), subseqLength), cut(new Sample_2(test), subseqLength) };
	}

	private static Sample_2 cut(Sample_2 s, int subseqLength) throws Exception {
		return subseqLength <= 0 || s.getElementLength() == subseqLength ? s : new Sample_2(s, subseqLength);
	}

	private static NumericalResultSet summarize(int f, int b, ArrayList<NumericalResultSet> res) {
		LinkedList<NumericalResult> list = new LinkedList<NumericalResult>();
		list.add(new NumericalResult("fg model", "index of the foreground model", f));
		list.add(new NumericalResult("bg model", "index of the background model", b));
		if (res.isEmpty()) {
			return new NumericalResultSet(list);
		}
		for (int m = 0; m < res.get(0).getNumberOfResults(); m++) {
			double sum = 0, sq = 0;
			for (NumericalResultSet r : res) {
				double v = ((NumericalResult) r.getResultAt(m)).getResult().doubleValue();
				sum += v;
				sq += v * v;
			}
			double mean = sum / res.size();
			String name = res.get(0).getResultAt(m).getName();
			list.add(new NumericalResult(name, "mean over the iterations", mean));
			list.add(new NumericalResult(name + " (sd)", "standard deviation over the iterations",
					Math.sqrt(Math.max(0, sq / res.size() - mean * mean))));
		}
		return new NumericalResultSet(list);
	}
}
