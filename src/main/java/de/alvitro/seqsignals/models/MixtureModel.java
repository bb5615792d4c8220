package de.alvitro.seqsignals.models;

import java.io.PrintStream;
import java.lang.reflect.Constructor;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.NotTrainedException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.results.NumericalResult;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;
import de.alvitro.utils.random.DirichletMRG;
import de.alvitro.utils.random.DirichletMRGParams;

/**
 * A finite mixture of models, trained by the EM algorithm. Each start draws the responsibilities
 * of the components for every sequence from a symmetric Dirichlet distribution and then alternates
 * the M-step (training the components on their weighted sequences and estimating the component
 * weights) and the E-step (computing the responsibilities), until the log posterior (log
 * likelihood plus the log prior terms) grows by less than <code>eps</code>. The best of all starts
 * is kept.
 */
public class MixtureModel extends AbstractModel {

	private static final String XMLTAG = "MixtureModel";

	/** the number of components */
	protected int dimension;

	/** the components */
	protected AbstractModel[] models;

	/** the weights of the components and their logarithms */
	protected double[] weights, logWeights;

	/** the untrained components every start begins with */
	private AbstractModel[] initialModels;

	/** the parameter of the symmetric Dirichlet distribution of the initial responsibilities */
	private double alpha;

	/** the minimal improvement of the log posterior that continues the EM */
	private double eps;

	/** the number of starts */
	private int starts;

	/** if false, the component weights stay at their initial values */
	private boolean optimizeWeights;

	/** the hyper-parameters of the Dirichlet prior of the component weights, may be null */
	private double[] weightHyper;

	private boolean isTrained;

	private transient PrintStream out;

	/**
	 * @param length the length of the sequences, 0 for any length
	 * @param components the components; they are cloned
	 * @param alpha the parameter of the symmetric Dirichlet distribution the initial
	 *            responsibilities are drawn from
	 * @param eps the minimal improvement of the log posterior that continues the EM
	 * @param starts the number of starts of the EM
	 * @param weightHyper the hyper-parameters of the prior of the component weights
	 */
	public MixtureModel(int length, AbstractModel[] components, double alpha, double eps, int starts, double[] weightHyper) throws Exception {
		this(length, components, null, alpha, eps, starts, true, weightHyper);
	}

	/**
	 * @param length the length of the sequences, 0 for any length
	 * @param components the components; they are cloned
	 * @param weights the initial weights of the components, null for equal weights
	 * @param alpha the parameter of the symmetric Dirichlet distribution the initial
	 *            responsibilities are drawn from
	 * @param eps the minimal improvement of the log posterior that continues the EM
	 * @param starts the number of starts of the EM
	 * @param optimizeWeights if false, the weights of the components are not estimated
	 * @param weightHyper the hyper-parameters of the prior of the component weights, null for none
	 */
	public MixtureModel(int length, AbstractModel[] components, double[] weights, double alpha, double eps, int starts,
			boolean optimizeWeights, double[] weightHyper) throws Exception {
		super(components[0].getAlphabetContainer(), length);
		dimension = components.length;
		initialModels = new AbstractModel[dimension];
		for (int i = 0; i < dimension; i++) {
			initialModels[i] = components[i].clone();
		}
		models = cloneAll(initialModels);
		this.alpha = alpha;
		this.eps = eps;
		this.starts = starts;
		this.optimizeWeights = optimizeWeights;
		this.weightHyper = weightHyper == null ? null : weightHyper.clone();
		if (weights == null) {
			weights = new double[dimension];
			java.util.Arrays.fill(weights, 1);
		}
		setWeights(weights);
		isTrained = false;
	}

	public MixtureModel(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	private static AbstractModel[] cloneAll(AbstractModel[] m) throws CloneNotSupportedException {
		AbstractModel[] ret = new AbstractModel[m.length];
		for (int i = 0; i < m.length; i++) {
			ret[i] = m[i].clone();
		}
		return ret;
	}

	/**
	 * @param out the stream the EM writes its log to, null for none
	 */
	public void setOutputStream(PrintStream out) {
		this.out = out;
	}

	/**
	 * Sets the component weights to the normalised given values.
	 */
	public void setWeights(double[] w) {
		double sum = 0;
		for (double v : w) {
			sum += v;
		}
		setWeights(w, sum);
	}

	/**
	 * Sets the component weights to <code>w[i]/sum</code>.
	 */
	public void setWeights(double[] w, double sum) {
		weights = new double[dimension];
		logWeights = new double[dimension];
		for (int i = 0; i < dimension; i++) {
			weights[i] = w[i] / sum;
			logWeights[i] = Math.log(weights[i]);
		}
	}

	@Override
	public void train(Sample_2 data, double[] seqWeights) throws Exception {
		int n = data.getNumberOfElements();
		if (seqWeights == null) {
			seqWeights = new double[n];
			java.util.Arrays.fill(seqWeights, 1);
		}
		double[] startWeights = weights.clone();
		DirichletMRG random = new DirichletMRG();
		DirichletMRGParams params = new DirichletMRGParams(alpha, dimension);
		double best = Double.NEGATIVE_INFINITY;
		AbstractModel[] bestModels = null;
		double[] bestWeights = null;
		for (int start = 0; start < starts; start++) {
			models = cloneAll(initialModels);
			setWeights(startWeights);
			double[][] resp = new double[dimension][n];
			for (int j = 0; j < n; j++) {
				double[] r = random.generate(dimension, params);
				for (int i = 0; i < dimension; i++) {
					resp[i][j] = r[i] * seqWeights[j];
				}
			}
			double old = Double.NEGATIVE_INFINITY, score;
			for (int iteration = 1;; iteration++) {
				// M-step
				train(data, resp);
				if (optimizeWeights) {
					double[] w = new double[dimension];
					for (int i = 0; i < dimension; i++) {
						for (int j = 0; j < n; j++) {
							w[i] += resp[i][j];
						}
						w[i] += weightHyper == null ? 0 : weightHyper[i];
					}
					setWeights(w);
				}
				// E-step
				double logLik = computeResponsibilities(data, seqWeights, resp);
				score = logLik + getLogPriorTermOfTrained();
				if (out != null) {
					out.println("start " + start + ", iteration " + iteration + ": log-likelihood = " + logLik + ", log-posterior = " + score);
				}
				if (score - old < eps) {
					break;
				}
				old = score;
			}
			if (out != null) {
				out.println("start " + start + " ends with log-posterior = " + score);
			}
			if (bestModels == null || score > best) {
				best = score;
				bestModels = models;
				bestWeights = weights;
			}
		}
		models = bestModels;
		weights = bestWeights;
		setWeights(weights, 1);
		isTrained = true;
	}

	/**
	 * The M-step of the components: component <code>i</code> is trained with the weights
	 * <code>weights[i]</code>.
	 */
	protected void train(Sample_2 data, double[][] weights) throws Exception {
		for (int i = 0; i < dimension; i++) {
			models[i].train(data, weights[i]);
		}
	}

	/**
	 * Computes the responsibilities of the components for each sequence, times the weight of the
	 * sequence.
	 * @return the weighted log likelihood of the data
	 */
	private double computeResponsibilities(Sample_2 data, double[] seqWeights, double[][] resp) throws Exception {
		double logLik = 0;
		double[] logJoint = new double[dimension];
		for (int j = 0; j < data.getNumberOfElements(); j++) {
			Sequence s = data.getElementAt(j);
			for (int i = 0; i < dimension; i++) {
				logJoint[i] = logWeights[i] + models[i].getLogProbFor(s);
			}
			double log = logSum(logJoint);
			for (int i = 0; i < dimension; i++) {
				resp[i][j] = seqWeights[j] * Math.exp(logJoint[i] - log);
			}
			logLik += seqWeights[j] * log;
		}
		return logLik;
	}

	private static double logSum(double[] values) {
		double max = Double.NEGATIVE_INFINITY;
		for (double v : values) {
			max = Math.max(max, v);
		}
		if (max == Double.NEGATIVE_INFINITY) {
			return max;
		}
		double sum = 0;
		for (double v : values) {
			sum += Math.exp(v - max);
		}
		return max + Math.log(sum);
	}

	@Override
	public double getProbFor(Sequence sequence, int startpos, int endpos) throws NotTrainedException, Exception {
		return Math.exp(getLogProbFor(sequence, startpos, endpos));
	}

	@Override
	public double getLogProbFor(Sequence sequence, int startpos, int endpos) throws Exception {
		if (!isTrained) {
			throw new NotTrainedException("Error in " + XMLTAG + ".getLogProbFor(): the model is not trained yet.");
		}
		double[] logJoint = new double[dimension];
		for (int i = 0; i < dimension; i++) {
			logJoint[i] = logWeights[i] + models[i].getLogProbFor(sequence, startpos, endpos);
		}
		return logSum(logJoint);
	}

	@Override
	public double getLogPriorTerm() throws Exception {
		if (!isTrained) {
			throw new NotTrainedException("Error in " + XMLTAG + ".getLogPriorTerm(): the model is not trained yet.");
		}
		return getLogPriorTermOfTrained();
	}

	/**
	 * The log prior of the component weights plus the log priors of the components.
	 */
	private double getLogPriorTermOfTrained() throws Exception {
		double ret = 0;
		for (int i = 0; i < dimension; i++) {
			ret += (weightHyper == null ? 0 : weightHyper[i] * logWeights[i]) + models[i].getLogPriorTerm();
		}
		return ret;
	}

	@Override
	public String getInstanceName() {
		StringBuffer buf = new StringBuffer("MixtureModel(");
		for (int i = 0; i < dimension; i++) {
			buf.append(i == 0 ? "" : ", ").append(models[i].getInstanceName());
		}
		return buf.append(")").toString();
	}

	@Override
	public boolean isTrained() {
		return isTrained;
	}

	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		NumericalResult[] res = new NumericalResult[dimension];
		for (int i = 0; i < dimension; i++) {
			res[i] = new NumericalResult("weight " + i, "the weight of component " + i, weights[i]);
		}
		return new NumericalResultSet(res);
	}

	@Override
	public MixtureModel clone() throws CloneNotSupportedException {
		MixtureModel clone = (MixtureModel) super.clone();
		clone.models = cloneAll(models);
		clone.initialModels = cloneAll(initialModels);
		clone.weights = weights.clone();
		clone.logWeights = logWeights.clone();
		clone.weightHyper = weightHyper == null ? null : weightHyper.clone();
		return clone;
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendIntWithTags(buf, length, "length");
		XMLParser.appendIntWithTags(buf, dimension, "dimension");
		appendModels(buf, models, "models");
		appendModels(buf, initialModels, "initialModels");
		XMLParser.appendDoubleArrayWithTags(buf, weights, "weights");
		XMLParser.appendDoubleWithTags(buf, alpha, "alpha");
		XMLParser.appendDoubleWithTags(buf, eps, "eps");
		XMLParser.appendIntWithTags(buf, starts, "starts");
		XMLParser.appendBooleanWithTags(buf, optimizeWeights, "optimizeWeights");
		XMLParser.appendDoubleArrayWithTags(buf, weightHyper, "weightHyper");
		XMLParser.appendBooleanWithTags(buf, isTrained, "isTrained");
		XMLParser.addTags(buf, XMLTAG);
		return buf;
	}

	private static void appendModels(StringBuffer buf, AbstractModel[] m, String tag) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < m.length; i++) {
			StringBuffer c = new StringBuffer();
			XMLParser.appendStringWithTags(c, m[i].getClass().getName(), "className");
			c.append(m[i].toXML());
			XMLParser.addTags(c, "model");
			b.append(c);
		}
		XMLParser.addTags(b, tag);
		buf.append(b);
	}

	private AbstractModel[] extractModels(StringBuffer buf, String tag) throws NonParsableException {
		StringBuffer b = XMLParser.extractForTag(buf, tag);
		AbstractModel[] ret = new AbstractModel[dimension];
		for (int i = 0; i < dimension; i++) {
			StringBuffer c = XMLParser.extractForTag(b, "model");
			String className = XMLParser.extractStringForTag(c, "className");
			try {
				Constructor<? extends AbstractModel> con = Class.forName(className).asSubclass(AbstractModel.class).getConstructor(StringBuffer.class);
				ret[i] = con.newInstance(c);
			} catch (Exception e) {
				NonParsableException n = new NonParsableException("Error in " + XMLTAG + ".fromXML(): cannot restore " + className + ": " + e);
				n.initCause(e);
				throw n;
			}
		}
		return ret;
	}

	@Override
	protected void fromXML(StringBuffer xml) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(xml, XMLTAG);
		length = XMLParser.extractIntForTag(buf, "length");
		dimension = XMLParser.extractIntForTag(buf, "dimension");
		models = extractModels(buf, "models");
		initialModels = extractModels(buf, "initialModels");
		setWeights(XMLParser.extractDoubleArrayForTag(buf, "weights"), 1);
		alpha = XMLParser.extractDoubleForTag(buf, "alpha");
		eps = XMLParser.extractDoubleForTag(buf, "eps");
		starts = XMLParser.extractIntForTag(buf, "starts");
		optimizeWeights = XMLParser.extractBooleanForTag(buf, "optimizeWeights");
		weightHyper = XMLParser.extractDoubleArrayForTag(buf, "weightHyper");
		isTrained = XMLParser.extractBooleanForTag(buf, "isTrained");
		alphabets = models[0].getAlphabetContainer();
	}
}
