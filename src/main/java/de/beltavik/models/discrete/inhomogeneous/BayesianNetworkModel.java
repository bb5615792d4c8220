/*
 * Trains and scores a fixed-length model in which each position's symbol is conditioned on the
 * parent positions chosen by StructureLearner. train rebuilds the parents, sizes one table per
 * position, adds weighted counts to it and then turns those counts into log probabilities in
 * place. getLogProbFor and emitSample read the same tables using the mixed-radix address built by
 * getAddress. Scoring and sampling need trained set by train or fromXML, and toXML writes the
 * tables only when it is set.
 */
package de.beltavik.models.discrete.inhomogeneous;

import java.util.Random;

import de.beltavik.NonParsableException;
import de.beltavik.NotTrainedException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.sequences.ByteSequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.AbstractModel;
import de.beltavik.models.discrete.inhomogeneous.parameters.BayesianNetworkModelParameterSet;

/**
 * A Bayesian network over sequences of fixed length with discrete alphabets. The structure (the
 * parents of each position) is learned by a {@link StructureLearner}; the conditional
 * probabilities are the maximum a-posteriori estimates under a Dirichlet prior that spreads the
 * equivalent sample size uniformly over each conditional probability table (maximum likelihood
 * for ess 0).
 */
public class BayesianNetworkModel extends AbstractModel {

	private static final String XMLTAG = "BayesianNetworkModel";

	private BayesianNetworkModelParameterSet params;
	/** the parents of each position, in ascending order */
	private int[][] parents;
	/** per position: log P(x_i | parents), addressed by context * alphabet length + symbol */
	private double[][] logProbs;
	private boolean trained;

	public BayesianNetworkModel(BayesianNetworkModelParameterSet params) throws CloneNotSupportedException {
		super(params.getAlphabetContainer(), params.getLength());
		this.params = params.clone();
	}

	public BayesianNetworkModel(StringBuffer xml) throws NonParsableException {
		super(xml);
	}

	private int alphLength(int pos) {
		return (int) alphabets.getAlphabetLengthAt(pos);
	}

	/**
	 * Reads the parent symbols as the digits of a mixed-radix number, first parent most
	 * significant, then appends the position's own symbol as the lowest digit. For example,
	 * parents with alphabet length 4 and values 2 and 3, and own symbol 1, give ((2)*4+3)*4+1 =
	 * 45. offset shifts every position, so a window starting at startpos can be scored.
	 */
	private int getAddress(Sequence seq, int offset, int pos) {
		int address = 0;
		for (int p : parents[pos]) {
			address = address * alphLength(p) + seq.discreteVal(offset + p);
		}
		return address * alphLength(pos) + seq.discreteVal(offset + pos);
	}

	public void train(Sample_2 data, double[] weights) throws Exception {
		// The structure is learned anew on each call, so earlier parents and tables are replaced.
		parents = new StructureLearner(length).getStructure(params.getModelType(), params.getLearningType(), params.getOrder());
		logProbs = new double[length][];
		for (int i = 0; i < length; i++) {
			// The table size is the own alphabet length times the alphabet lengths of all parents,
			// so every address getAddress can produce fits.
			int size = alphLength(i);
			for (int p : parents[i]) {
				size *= alphLength(p);
			}
			logProbs[i] = new double[size];
		}
		// Each sequence adds its weight to one cell per position, read from offset 0, so every
		// sequence must be at least length long.
		for (int n = 0; n < data.getNumberOfElements(); n++) {
			Sequence seq = data.getElementAt(n);
			double w = weights == null ? 1 : weights[n];
			for (int i = 0; i < length; i++) {
				logProbs[i][getAddress(seq, 0, i)] += w;
			}
		}
		for (int i = 0; i < length; i++) {
			int a = alphLength(i);
			// The equivalent sample size is spread evenly over all cells of the table; for
			// example, ess 4 over 16 cells adds 0.25 to each.
			double pseudo = params.getEss() / logProbs[i].length;
			// Because the own symbol is the lowest digit, each block of a consecutive cells is one
			// parent context and is normalised on its own.
			for (int c = 0; c < logProbs[i].length; c += a) {
				double sum = 0;
				for (int s = 0; s < a; s++) {
					sum += logProbs[i][c + s] + pseudo;
				}
				for (int s = 0; s < a; s++) {
					// If counts 3 and 1 fall in a block with a = 2 and pseudo 0, they become log
					// 0.75 and log 0.25. A context with neither counts nor pseudo counts gets the
					// uniform -log(a).
					logProbs[i][c + s] = sum == 0 ? -Math.log(a) : Math.log((logProbs[i][c + s] + pseudo) / sum);
				}
			}
		}
		trained = true;
	}

	public double getLogProbFor(Sequence sequence, int startpos, int endpos) throws Exception {
		if (!trained) {
			throw new NotTrainedException("The model is not trained yet.");
		}
		// Only a window whose length equals the model length exactly can be scored.
		if (endpos - startpos + 1 != length) {
			throw new IllegalArgumentException("The model scores subsequences of length " + length + " only.");
		}
		double res = 0;
		for (int i = 0; i < length; i++) {
			res += logProbs[i][getAddress(sequence, startpos, i)];
		}
		return res;
	}

	public double getProbFor(Sequence sequence, int startpos, int endpos) throws Exception {
		return Math.exp(getLogProbFor(sequence, startpos, endpos));
	}

	/**
	 * Samples <code>n</code> sequences from the model; the positions are drawn in ascending
	 * order, so the parents of a position are known when it is drawn.
	 */
	public Sample_2 emitSample(int n, int... lengths) throws Exception {
		if (!trained) {
			throw new NotTrainedException("The model is not trained yet.");
		}
		Random r = new Random();
		Sequence[] seqs = new Sequence[n];
		for (int k = 0; k < n; k++) {
			byte[] content = new byte[length];
			// Parents from StructureLearner always lie before their position, so drawing in
			// ascending order means content[p] is already set.
			for (int i = 0; i < length; i++) {
				int context = 0;
				for (int p : parents[i]) {
					context = context * alphLength(p) + content[p];
				}
				int a = alphLength(i);
				double u = r.nextDouble(), sum = 0;
				int s = 0;
				// This is inverse-CDF sampling. The loop stops before the last symbol, which takes
				// all remaining mass, so rounding can never give a symbol outside the alphabet.
				for (; s < a - 1; s++) {
					sum += Math.exp(logProbs[i][context * a + s]);
					if (u < sum) break;
				}
				content[i] = (byte) s;
			}
			seqs[k] = new ByteSequence(alphabets, content);
		}
		return new Sample_2("sampled from " + getInstanceName(), seqs);
	}

	public double getLogPriorTerm() throws Exception {
		return 0;
	}

	public double getPriorTerm() throws Exception {
		return 1;
	}

	public boolean isTrained() {
		return trained;
	}

	public byte getMaximalMarkovOrder() {
		return params.getOrder();
	}

	public String getInstanceName() {
		return "BayesianNetworkModel(" + params.getModelType() + ", order " + params.getOrder() + ")";
	}

	public BayesianNetworkModel clone() throws CloneNotSupportedException {
		BayesianNetworkModel clone = (BayesianNetworkModel) super.clone();
		clone.params = params.clone();
		// Each row is copied so the clone's tables do not share arrays with this model.
		if (trained) {
			clone.parents = new int[parents.length][];
			clone.logProbs = new double[logProbs.length][];
			for (int i = 0; i < parents.length; i++) {
				clone.parents[i] = parents[i].clone();
				clone.logProbs[i] = logProbs[i].clone();
			}
		}
		return clone;
	}

	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		XMLParser.appendObjectWithTags(buf, params, "params");
		XMLParser.appendObjectWithTags(buf, trained, "trained");
		// Parents and tables are written only when trained, and fromXML reads them under the same
		// condition.
		if (trained) {
			XMLParser.appendObjectWithTags(buf, parents, "parents");
			XMLParser.appendObjectWithTags(buf, logProbs, "logProbs");
		}
		XMLParser.addTags(buf, XMLTAG);
		return buf;
	}

	protected void fromXML(StringBuffer xml) throws NonParsableException {
		xml = XMLParser.extractForTag(xml, XMLTAG);
		params = XMLParser.extractObjectForTags(xml, "params", BayesianNetworkModelParameterSet.class);
		// Alphabet and length are taken from the restored parameters, because the XML constructor
		// of AbstractModel leaves them unset.
		alphabets = params.getAlphabetContainer();
		length = params.getLength();
		trained = XMLParser.extractObjectForTags(xml, "trained", boolean.class);
		if (trained) {
			parents = XMLParser.extractObjectForTags(xml, "parents", int[][].class);
			logProbs = XMLParser.extractObjectForTags(xml, "logProbs", double[][].class);
		}
	}
}
