package de.alvitro.seqsignals.classifier;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.datasources.modelsources.ModelSource;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.SourceParameterSet;
import de.alvitro.seqsignals.platform.results.NumericalResult;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;
import de.alvitro.seqsignals.platform.selection.ModelSourceLibrary;

/**
 * A classifier with one generative model per class. A sequence is assigned to the class with the
 * largest log class weight plus log likelihood.
 */
public class ModelBasedClassifier extends AbstractClassifier {

	private static final String XMLTAG = "ModelBasedClassifier";

	private AbstractModel[] models;

	/** the logarithms of the class weights (class priors) */
	private double[] logClassWeights;

	/**
	 * @param models one model per class; they are cloned
	 */
	public ModelBasedClassifier(AbstractModel... models) throws CloneNotSupportedException {
		super(models[0].getAlphabetContainer(), models[0].getLength());
		this.models = new AbstractModel[models.length];
		for (int i = 0; i < models.length; i++) {
			this.models[i] = models[i].clone();
		}
		logClassWeights = new double[models.length];
		Arrays.fill(logClassWeights, -Math.log(models.length));
	}

	public ModelBasedClassifier(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	/**
	 * The parameters of the platform for a {@link ModelBasedClassifier}: the model sources of the
	 * foreground and of the background class.
	 */
	public static class ModelBasedClassifierParameterSet extends SourceParameterSet {

		public ModelBasedClassifierParameterSet(Class<? extends ModelBasedClassifier> instanceClass) {
			this(instanceClass, 0, false);
		}

		public ModelBasedClassifierParameterSet(Class<? extends ModelBasedClassifier> instanceClass, int uid, boolean isTrained) {
			super(instanceClass, uid, isTrained);
		}

		public ModelBasedClassifierParameterSet(StringBuffer representation) throws NonParsableException {
			super(representation);
		}

		@Override
		protected void loadParameters() {
			parameters = new ArrayList<Parameter>();
			parameters.add(ModelSourceLibrary.getCollection("Foreground model", "Select the source of the model of the foreground class", uid, isTrained));
			parameters.add(ModelSourceLibrary.getCollection("Background model", "Select the source of the model of the background class", uid, isTrained));
		}

		@Override
		public String getInstanceName() {
			return "Model-based classifier";
		}

		@Override
		public String getInstanceComment() {
			return "Assigns a sequence to the class whose model gives it the largest likelihood.";
		}
	}

	/**
	 * Creates the classifier from the models that the model sources of the parameters deliver.
	 */
	public ModelBasedClassifier(ModelBasedClassifierParameterSet parameters) throws Exception {
		this(loadModels(parameters));
	}

	private static AbstractModel[] loadModels(ModelBasedClassifierParameterSet parameters) throws Exception {
		AbstractModel[] models = new AbstractModel[parameters.getNumberOfParameters()];
		for (int i = 0; i < models.length; i++) {
			SourceParameterSet source = (SourceParameterSet) parameters.getParameterAt(i).getValue();
			models[i] = ((ModelSource) source.getInstanceClass().getConstructor().newInstance()).loadDataFromSource(source);
		}
		return models;
	}

	@Override
	public void train(Sample_2[] s, double[][] weights) throws Exception {
		for (int i = 0; i < models.length; i++) {
			if (weights == null || weights[i] == null) {
				models[i].train(s[i]);
			} else {
				models[i].train(s[i], weights[i]);
			}
		}
	}

	/**
	 * @param logWeights the logarithms of the class weights
	 */
	public void setClassWeights(double... logWeights) {
		logClassWeights = logWeights.clone();
	}

	/**
	 * @return the log class weight plus the log likelihood of the sequence under the model of the
	 *         class
	 */
	public double getScore(Sequence seq, int classIndex) throws Exception {
		return logClassWeights[classIndex] + models[classIndex].getLogProbFor(seq);
	}

	@Override
	public int classify(Sequence seq) throws Exception {
		int best = 0;
		double bestScore = getScore(seq, 0);
		for (int i = 1; i < models.length; i++) {
			double s = getScore(seq, i);
			if (s > bestScore) {
				best = i;
				bestScore = s;
			}
		}
		return best;
	}

	/**
	 * Evaluates a two-class classifier with the selected measures. Class 0 is the positive class;
	 * a sequence is scored by the difference of its scores for class 0 and class 1.
	 * @param testData the sequences of class 0 and of class 1
	 * @param mp the selection of the measures
	 * @param exceptionIfNotComputable if true, a measure that cannot be computed throws an
	 *            exception, otherwise its value is NaN
	 */
	public NumericalResultSet evaluate(Sample_2[] testData, MeasureParameters mp, boolean exceptionIfNotComputable) throws Exception {
		double[] pos = getScores(testData[0]), neg = getScores(testData[1]);
		LinkedList<NumericalResult> list = new LinkedList<NumericalResult>();
		for (int m = 0; m < MeasureParameters.MEASURES.length; m++) {
			if (mp.isSelected(m)) {
				double v = computeMeasure(m, pos, neg, mp);
				if (Double.isNaN(v) && exceptionIfNotComputable) {
					throw new Exception("Error in " + XMLTAG + ".evaluate(): " + MeasureParameters.MEASURES[m] + " cannot be computed.");
				}
				list.add(new NumericalResult(MeasureParameters.MEASURES[m], "", v));
			}
		}
		return new NumericalResultSet(list);
	}

	private double[] getScores(Sample_2 s) throws Exception {
		double[] ret = new double[s.getNumberOfElements()];
		for (int i = 0; i < ret.length; i++) {
			Sequence seq = s.getElementAt(i);
			ret[i] = getScore(seq, 0) - getScore(seq, 1);
		}
		return ret;
	}

	/**
	 * Computes measure <code>m</code> (an index of {@link MeasureParameters#MEASURES}) from the
	 * scores of the positive and the negative sequences; NaN if it cannot be computed.
	 */
	static double computeMeasure(int m, double[] pos, double[] neg, MeasureParameters mp) {
		if (pos.length == 0 || neg.length == 0) {
			return Double.NaN;
		}
		double[] p = pos.clone(), n = neg.clone();
		Arrays.sort(p);
		Arrays.sort(n);
		switch (m) {
		case 0: // classification rate
			return (countAtLeast(p, 0) + n.length - countAtLeast(n, 0)) / (double) (p.length + n.length);
		case 1: { // sensitivity for the smallest threshold above a fraction fixedSpecificity of the negatives
			int k = (int) Math.ceil(mp.getFixedSpecificity() * n.length);
			double t = k == 0 ? Double.NEGATIVE_INFINITY : n[k - 1];
			return countAbove(p, t) / (double) p.length;
		}
		case 2: // false positive rate for the largest threshold with at least fixedSensitivity
			return countAtLeast(n, thresholdForSensitivity(p, mp.getFixedSensitivity())) / (double) n.length;
		case 3: { // positive predictive value for the same threshold
			double t = thresholdForSensitivity(p, mp.getFixedSensitivity());
			double tp = countAtLeast(p, t), fp = countAtLeast(n, t);
			return tp + fp == 0 ? Double.NaN : tp / (tp + fp);
		}
		case 4: { // area under the ROC curve: P(score of a positive > score of a negative)
			double sum = 0;
			for (double v : p) {
				sum += n.length - countAtLeast(n, v) + 0.5 * (countAtLeast(n, v) - countAbove(n, v));
			}
			return sum / p.length / n.length;
		}
		case 5: { // area under the PR curve: the mean precision at the thresholds of the positives
			double sum = 0;
			for (double v : p) {
				double tp = countAtLeast(p, v);
				sum += tp / (tp + countAtLeast(n, v));
			}
			return sum / p.length;
		}
		default:
			return Double.NaN;
		}
	}

	/**
	 * @return the largest threshold t such that a fraction of at least <code>sn</code> of the
	 *         sorted scores is at least t
	 */
	private static double thresholdForSensitivity(double[] sortedPos, double sn) {
		int k = (int) Math.ceil(sn * sortedPos.length);
		return k == 0 ? Double.POSITIVE_INFINITY : sortedPos[sortedPos.length - k];
	}

	/** @return the number of sorted values that are at least t */
	private static int countAtLeast(double[] sorted, double t) {
		int i = Arrays.binarySearch(sorted, t);
		if (i < 0) {
			return sorted.length + i + 1;
		}
		while (i > 0 && sorted[i - 1] == t) {
			i--;
		}
		return sorted.length - i;
	}

	/** @return the number of sorted values that are larger than t */
	private static int countAbove(double[] sorted, double t) {
		int i = Arrays.binarySearch(sorted, t);
		if (i < 0) {
			return sorted.length + i + 1;
		}
		while (i < sorted.length && sorted[i] == t) {
			i++;
		}
		return sorted.length - i;
	}

	@Override
	public int getNumberOfClasses() {
		return models.length;
	}

	@Override
	public String getInstanceName() {
		StringBuffer buf = new StringBuffer("ModelBasedClassifier(");
		for (int i = 0; i < models.length; i++) {
			buf.append(i == 0 ? "" : ", ").append(models[i].getInstanceName());
		}
		return buf.append(")").toString();
	}

	@Override
	public boolean isTrained() {
		for (AbstractModel m : models) {
			if (!m.isTrained()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ModelBasedClassifier clone() throws CloneNotSupportedException {
		ModelBasedClassifier clone = (ModelBasedClassifier) super.clone();
		clone.models = new AbstractModel[models.length];
		for (int i = 0; i < models.length; i++) {
			clone.models[i] = models[i].clone();
		}
		clone.logClassWeights = logClassWeights.clone();
		return clone;
	}

	@Override
	protected String getXMLTag() {
		return XMLTAG;
	}

	@Override
	protected StringBuffer getFurtherClassifierInfos() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendDoubleArrayWithTags(buf, logClassWeights, "logClassWeights");
		for (AbstractModel m : models) {
			StringBuffer b = new StringBuffer();
			XMLParser.appendStringWithTags(b, m.getClass().getName(), "className");
			b.append(m.toXML());
			XMLParser.addTags(b, "model");
			buf.append(b);
		}
		return buf;
	}

	@Override
	protected void extractFurtherClassifierInfosFromXML(StringBuffer xml) throws NonParsableException {
		logClassWeights = XMLParser.extractDoubleArrayForTag(xml, "logClassWeights");
		models = new AbstractModel[logClassWeights.length];
		for (int i = 0; i < models.length; i++) {
			StringBuffer b = XMLParser.extractForTag(xml, "model");
			String className = XMLParser.extractStringForTag(b, "className");
			try {
				Constructor<? extends AbstractModel> c = Class.forName(className).asSubclass(AbstractModel.class).getConstructor(StringBuffer.class);
				models[i] = c.newInstance(b);
			} catch (Exception e) {
				NonParsableException n = new NonParsableException("Error in " + XMLTAG + ": cannot restore " + className + ": " + e);
				n.initCause(e);
				throw n;
			}
		}
	}
}
