package de.beltavik.models.mixture;

import java.util.Random;

import de.beltavik.NonParsableException;
import de.beltavik.NotTrainedException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.AbstractModel;

/**
 * A mixture of component models trained by the expectation maximisation (EM) algorithm. Each start
 * begins with random responsibilities; the components are trained with the sequence weights
 * multiplied by the responsibilities, and the component probabilities are the maximum a-posteriori
 * estimates under a Dirichlet prior with the given hyper-parameters. A start ends when the
 * log-likelihood improves by less than <code>eps</code> or after the maximal number of iterations;
 * the best start is kept.
 */
public class MixtureModel extends AbstractModel {

	private static final String XMLTAG = "MixtureModel";

	private AbstractModel[] components;
	private int starts;
	private double eps;
	private int maxIterations;
	private double[] hyperParams;
	private double[] logComponentProbs;
	private boolean trained;

	/**
	 * @param length the length of the modelled sequences
	 * @param models the component models (they are cloned)
	 * @param starts the number of EM starts
	 * @param eps the minimal improvement of the log-likelihood to go on
	 * @param maxIterations the maximal number of iterations of one start
	 * @param hyperParams the Dirichlet hyper-parameters of the component probabilities, one per component
	 * @throws CloneNotSupportedException if a component could not be cloned
	 */
	public MixtureModel(int length, AbstractModel[] models, int starts, double eps, int maxIterations, double[] hyperParams)
			throws CloneNotSupportedException {
		super(models[0].getAlphabetContainer(), length);
		components = new AbstractModel[models.length];
		for (int i = 0; i < models.length; i++) {
			components[i] = models[i].clone();
		}
		this.starts = starts;
		this.eps = eps;
		this.maxIterations = maxIterations;
		this.hyperParams = hyperParams.clone();
	}

	public MixtureModel(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	public void train(Sample_2 data, double[] weights) throws Exception {
		int n = data.getNumberOfElements(), k = components.length;
		double[] w = weights;
		if (w == null || w.length == 0) {
			w = new double[n];
			java.util.Arrays.fill(w, 1);
		}
		Random r = new Random();
		double best = Double.NEGATIVE_INFINITY;
		AbstractModel[] bestComponents = null;
		double[] bestLogProbs = null;
		for (int s = 0; s < starts; s++) {
			AbstractModel[] comps = new AbstractModel[k];
			for (int j = 0; j < k; j++) {
				comps[j] = components[j].clone();
			}
			double[][] resp = new double[k][n];
			for (int i = 0; i < n; i++) {
				double sum = 0;
				for (int j = 0; j < k; j++) {
					resp[j][i] = r.nextDouble();
					sum += resp[j][i];
				}
				for (int j = 0; j < k; j++) {
					resp[j][i] /= sum;
				}
			}
			double[] logP = new double[k];
			double old = Double.NEGATIVE_INFINITY, ll = old;
			for (int it = 0; it < maxIterations; it++) {
				// M-step
				double total = 0, hyperSum = 0;
				for (int j = 0; j < k; j++) {
					double[] cw = new double[n];
					double sumJ = 0;
					for (int i = 0; i < n; i++) {
						cw[i] = w[i] * resp[j][i];
						sumJ += cw[i];
					}
					comps[j].train(data, cw);
					logP[j] = sumJ + hyperParams[j] - 1;
					total += sumJ;
					hyperSum += hyperParams[j] - 1;
				}
				for (int j = 0; j < k; j++) {
					logP[j] = Math.log(logP[j] / (total + hyperSum));
				}
				// E-step
				ll = 0;
				for (int i = 0; i < n; i++) {
					Sequence seq = data.getElementAt(i);
					double[] v = new double[k];
					double max = Double.NEGATIVE_INFINITY;
					for (int j = 0; j < k; j++) {
						v[j] = logP[j] + comps[j].getLogProbFor(seq, 0, seq.getLength() - 1);
						max = Math.max(max, v[j]);
					}
					double sum = 0;
					for (int j = 0; j < k; j++) {
						sum += Math.exp(v[j] - max);
					}
					for (int j = 0; j < k; j++) {
						resp[j][i] = Math.exp(v[j] - max) / sum;
					}
					ll += w[i] * (max + Math.log(sum));
				}
				if (ll - old < eps) {
					break;
				}
				old = ll;
			}
			if (bestComponents == null || ll > best) {
				best = ll;
				bestComponents = comps;
				bestLogProbs = logP;
			}
		}
		components = bestComponents;
		logComponentProbs = bestLogProbs;
		trained = true;
	}

	public double getLogProbFor(Sequence sequence, int startpos, int endpos) throws Exception {
		if (!trained) {
			throw new NotTrainedException("The mixture model is not trained yet.");
		}
		double[] v = new double[components.length];
		double max = Double.NEGATIVE_INFINITY;
		for (int j = 0; j < v.length; j++) {
			v[j] = logComponentProbs[j] + components[j].getLogProbFor(sequence, startpos, endpos);
			max = Math.max(max, v[j]);
		}
		double sum = 0;
		for (double x : v) {
			sum += Math.exp(x - max);
		}
		return max + Math.log(sum);
	}

	public double getProbFor(Sequence sequence, int startpos, int endpos) throws Exception {
		return Math.exp(getLogProbFor(sequence, startpos, endpos));
	}

	public double getLogPriorTerm() throws Exception {
		double res = 0;
		for (int j = 0; j < components.length; j++) {
			res += components[j].getLogPriorTerm() + (hyperParams[j] - 1) * logComponentProbs[j];
		}
		return res;
	}

	public double getPriorTerm() throws Exception {
		return Math.exp(getLogPriorTerm());
	}

	public boolean isTrained() {
		return trained;
	}

	public String getInstanceName() {
		return "MixtureModel(" + components.length + " components)";
	}

	public MixtureModel clone() throws CloneNotSupportedException {
		MixtureModel clone = (MixtureModel) super.clone();
		clone.components = new AbstractModel[components.length];
		for (int j = 0; j < components.length; j++) {
			clone.components[j] = components[j].clone();
		}
		clone.hyperParams = hyperParams.clone();
		if (logComponentProbs != null) clone.logComponentProbs = logComponentProbs.clone();
		return clone;
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags(buf, length, "length");
		XMLParser.appendObjectWithTags(buf, components, "components");
		XMLParser.appendObjectWithTags(buf, starts, "starts");
		XMLParser.appendObjectWithTags(buf, eps, "eps");
		XMLParser.appendObjectWithTags(buf, maxIterations, "maxIterations");
		XMLParser.appendObjectWithTags(buf, hyperParams, "hyperParams");
		XMLParser.appendObjectWithTags(buf, trained, "trained");
		if (trained) XMLParser.appendObjectWithTags(buf, logComponentProbs, "logComponentProbs");
		XMLParser.addTags(buf, XMLTAG);
		return buf;
	}

	protected void fromXML(StringBuffer xml) throws NonParsableException {
		xml = XMLParser.extractForTag(xml, XMLTAG);
		length = XMLParser.extractObjectForTags(xml, "length", int.class);
		components = XMLParser.extractObjectForTags(xml, "components", AbstractModel[].class);
		alphabets = components[0].getAlphabetContainer();
		starts = XMLParser.extractObjectForTags(xml, "starts", int.class);
		eps = XMLParser.extractObjectForTags(xml, "eps", double.class);
		maxIterations = XMLParser.extractObjectForTags(xml, "maxIterations", int.class);
		hyperParams = XMLParser.extractObjectForTags(xml, "hyperParams", double[].class);
		trained = XMLParser.extractObjectForTags(xml, "trained", boolean.class);
		if (trained) logComponentProbs = XMLParser.extractObjectForTags(xml, "logComponentProbs", double[].class);
	}
}
