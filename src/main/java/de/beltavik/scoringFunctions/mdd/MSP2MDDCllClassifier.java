/*
 * Trains a classifier whose class scoring functions are decision trees. Parameters are first
 * fitted by the MSP principle through the inherited optimization, and then the trees are grown
 * greedily. In each round of doOptimization, every split position of every leaf in every tree is
 * tried: the trial is re-optimized, scored and reverted, and the split with the highest objective
 * is kept. The winning split is applied, and rounds repeat until no split is accepted. The retrain
 * flag is set only around the call in retrain, and it makes the same optimization skip the split
 * search.
 */
package de.beltavik.scoringFunctions.mdd;

import de.beltavik.NonParsableException;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifier;
import de.beltavik.classifier.scoringFunctionBased.gendismix.GenDisMixClassifierParameterSet;
import de.beltavik.classifier.scoringFunctionBased.gendismix.LearningPrinciple;
import de.beltavik.classifier.scoringFunctionBased.logPrior.CompositeLogPrior;
import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.io.XMLParser;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.ScoringFunction;
import de.beltavik.utils.Normalisation;
import de.beltavik.utils.REnvironment;

import java.io.File;
import java.util.LinkedList;

import org.rosuda.REngine.REXP;

public class MSP2MDDCllClassifier extends GenDisMixClassifier {

	/**
	 * Connection settings for the R environment opened in testSignificance; they are static, so
	 * all instances share them.
	 */
	public static String server;
	public static String user;
	public static String pass;
	/**
	 * When non-null, an XML snapshot of the classifier is written after every accepted split and
	 * when the search ends; the prefix is joined directly to the file name, so a directory prefix
	 * needs its trailing separator.
	 */
	public static String outfilePrefix;

	/**
	 * Written to and read from XML with the other settings; doOptimization does not consult it.
	 */
	private double log1minusalpha;
	/**
	 * Chooses the acceptance rule in doOptimization: true requires the best split to raise the
	 * objective above the current value, while false accepts any split whose trial produced a
	 * value above negative infinity.
	 */
	private boolean stop;
	/**
	 * True only while retrain runs, so the inherited train call re-fits the parameters of the
	 * current trees without trying new splits.
	 */
	private boolean retrain = false;

	public MSP2MDDCllClassifier(StringBuffer buf) throws NonParsableException {
		super(buf);
	}

	/**
	 * Constructs a classifier that learns the given scoring functions by the
	 * MSP learning principle and greedily extends their trees by splits.
	 * 
	 * @param params
	 *            the parameters of the classifier
	 * 
	 * @param log1minusalpha
	 *            the stored significance threshold
	 * 
	 * @param stop
	 *            if <code>true</code>, a split is only conducted if it
	 *            improves the optimized value
	 * 
	 * @param score
	 *            the scoring functions, one for each class
	 * 
	 * @throws CloneNotSupportedException
	 *             if a scoring function cannot be cloned
	 * 
	 * @see GenDisMixClassifierParameterSet
	 */
	public MSP2MDDCllClassifier(GenDisMixClassifierParameterSet params,
			double log1minusalpha, boolean stop,
			NormalizableScoringFunction... score)
			throws CloneNotSupportedException {
		// The learning principle and the prior are fixed here; only the parameter set and the
		// scoring functions come from the caller.
		super(params, new CompositeLogPrior(), LearningPrinciple.MSP, score);
		this.log1minusalpha = log1minusalpha;
		this.stop = stop;
	}

	@Override
	public String getInstanceName() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected String getXMLTag() {
		return getInstanceName();
	}

	@Override
	protected void extractFurtherClassifierInfosFromXML(StringBuffer xml)
			throws NonParsableException {
		super.extractFurtherClassifierInfosFromXML(xml);
		// The tags are read under the same names that getFurtherClassifierInfos writes; unlike the
		// stop tag, a parse failure here is not caught and propagates.
		log1minusalpha = XMLParser.extractObjectForTags(xml,
				"log1minusalpha", double.class).doubleValue();
		try {
			stop = XMLParser.extractObjectForTags(xml, "stop", boolean.class)
					.booleanValue();
		} catch (NonParsableException e) {
			// written before the flag was stored
			stop = false;
		}
	}

	/**
	 * Sums leaf counts over the tree scoring functions only; classes with other scoring functions
	 * add nothing, so the result is 0 when no class uses a tree.
	 */
	public int getNumberOfLeaves() {
		int num = 0;
		for (int i = 0; i < score.length; i++) {
			if (containsMDDScoringFunction(score[i])) {
				MSP2MDDScoringFunction sf = getMDDScoringFunction(score[i]);
				num += sf.getNumberOfLeaves(false);
			}
		}
		return num;
	}

	@Override
	protected StringBuffer getFurtherClassifierInfos() {
		StringBuffer buf = super.getFurtherClassifierInfos();
		XMLParser.appendObjectWithTags(buf, log1minusalpha, "log1minusalpha");
		XMLParser.appendObjectWithTags(buf, stop, "stop");
		return buf;
	}

	/**
	 * Converts each class tree to its display form by class index; entries for classes without a
	 * tree stay null.
	 */
	public MSP2DotTrees.Node[] toGeneric() throws Exception {
		MSP2DotTrees.Node[] nodes = new MSP2DotTrees.Node[score.length];
		for (int i = 0; i < nodes.length; i++) {
			if (containsMDDScoringFunction(score[i])) {
				MSP2MDDScoringFunction sf = getMDDScoringFunction(score[i]);
				nodes[i] = sf.toGeneric();
			}
		}
		return nodes;
	}

	public void setInitialized(boolean init) throws Exception {
		for (int i = 0; i < score.length; i++) {
			if (containsMDDScoringFunction(score[i])) {
				MSP2MDDScoringFunction sf = getMDDScoringFunction(score[i]);
				sf.setInitialized(init);
			}
		}
	}

	/**
	 * Sets log class weights from the data and then initializes every scoring function. With ml,
	 * each tree's ess is lowered to 1.0E-5 for the duration of initialization and restored
	 * afterwards.
	 */
	public void initializeGeneratively(Sample_2[] data, double[][] weights,
			boolean freeParams, boolean ml) throws Exception {
		double[] esss = new double[score.length];
		// retrieve ess
		if (ml) {
			for (int i = 0; i < score.length; i++) {
				if (containsMDDScoringFunction(score[i])) {
					MSP2MDDScoringFunction sf = getMDDScoringFunction(score[i]);
					esss[i] = sf.getEss();
					sf.setEss(1.0E-5D);
				}
			}
		}

		// Each class weight is the total sample weight of the class plus its ess, normalized to
		// sum 1 and then logged. Example: weight sums 30 and 10 with ess 0 give 0.75 and 0.25,
		// hence logs of about -0.288 and -1.386. In ml mode the lowered ess is what gets added.
		// Every scoring function must be a NormalizableScoringFunction for the cast, and weights
		// may not have more rows than score.
		double[] classWeights = new double[weights.length];
		for (int i = 0; i < classWeights.length; i++) {
			for (int j = 0; j < weights[i].length; j++) {
				classWeights[i] += weights[i][j];
			}
			classWeights[i] += ((NormalizableScoringFunction) score[i]).getEss();
		}
		Normalisation.sumNormalisation(classWeights);

		for (int i = 0; i < classWeights.length; i++) {
			classWeights[i] = Math.log(classWeights[i]);
		}
		super.setClassWeights(false, classWeights);
		for (int i = 0; i < score.length; i++) {
			if (containsMDDScoringFunction(score[i])) {
				MSP2MDDScoringFunction sf = getMDDScoringFunction(score[i]);
				// The split symbols of a tree are fixed before initializeFunction runs for that
				// class.
				sf.fixSplitSym();
			}
			score[i].initializeFunction(i, freeParams, data, weights);
		}

		if (ml) {
			for (int i = 0; i < score.length; i++) {
				if (containsMDDScoringFunction(score[i])) {
					MSP2MDDScoringFunction sf = getMDDScoringFunction(score[i]);
					sf.setEss(esss[i]);
				}
			}
		}
	}

	public void retrain(Sample_2[] data, double[][] weights) throws Exception {
		retrain = true;
		super.train(data, weights);
		retrain = false;
	}

	@Override
	protected double doOptimization(Sample_2[] reduced, double[][] newWeights)
			throws Exception {
		boolean changed = true;
		// Fits the parameters for the current trees first; this value is the baseline that the
		// best candidate must beat when stop is true.
		double oldSP = super.doOptimization(reduced, newWeights);
		if (!retrain) {
			// greedily conduct the best split until no split is accepted
			while (changed) {
				changed = false;

				// Starts at negative infinity, so any trial with a finite objective replaces it;
				// -1 marks that no class, leaf, position or symbol has been chosen yet.
				Split bestSplit = new Split(-1, -1, -1, -1,
						Double.NEGATIVE_INFINITY);
				int tempSym = -1;
				int numTests = 0;
				MSP2MDDScoringFunction sf;
				for (int c = 0; c < score.length; c++) {
					System.out.println("trying class " + c);
					if (containsMDDScoringFunction(score[c])) {
						sf = getMDDScoringFunction(score[c]);
						int numLeaves = sf.getNumberOfLeaves(false);
						for (int b = 0; b < numLeaves; b++) {
							System.out.println("trying leaf " + b);

							int numSplitPos = sf.getNumberOfSplitPoss(b);
							for (int p = 0; p < numSplitPos; p++) {
								System.out.println("trying pos " + p);
								numTests++;
								double sp = Double.NEGATIVE_INFINITY;
								try {
									// Each trial temporarily splits leaf b at position p,
									// re-optimizes all parameters, and records the objective and
									// the split symbol; the split is then reverted so the next
									// trial starts from the same tree.
									sf.testSplit(b, p);
									sp = super.doOptimization(reduced,
											newWeights);
									// The tree is looked up again in score after optimization, so
									// the split symbol is read from the object the array holds at
									// that point.
									sf = getMDDScoringFunction(score[c]);
									tempSym = sf.getSplitSym(b);
									System.out.println("sp: " + sp);
								} catch (Exception ignore) {
									ignore.printStackTrace();
									sp = Double.NEGATIVE_INFINITY;
								}
								sf.revertSplit(b, p);
								// The strict comparison keeps the first of equally good candidates
								// in class, leaf and position order.
								if (sp > bestSplit.sp) {
									System.out.println("got better: " + sp);
									bestSplit.set(c, b, p, tempSym, sp);
								}
							}

						}
					}
				}
				System.out.println("testing significance");
				// Signifikanztest
				double alpha = 0.0D;
				// Example with stop true: a current objective of -120.5 and a best trial of -118.2
				// give a gain of 2.3 > 0, so the split is applied, whereas a best trial of -121.0
				// ends the search. With stop false, any trial above negative infinity is accepted,
				// so growth ends only when no trial succeeds or no split positions remain.
				if (stop && bestSplit.sp - oldSP > 0.0
						|| !stop && bestSplit.sp > Double.NEGATIVE_INFINITY)
				{
					System.out.println("significant!");
					System.out.println(bestSplit.clazz + ", " + bestSplit.leaf
							+ ", " + bestSplit.pos);
					sf = getMDDScoringFunction(score[bestSplit.clazz]);
					// The split is applied with the symbol recorded during its trial; the
					// parameters are then re-fitted, and the new objective becomes the baseline
					// for the next round.
					sf.conductSplit(bestSplit.leaf, bestSplit.pos,
							bestSplit.sym);
					oldSP = super.doOptimization(reduced, newWeights);
					sf = getMDDScoringFunction(score[bestSplit.clazz]);
					System.out.println("new val: " + oldSP);
					if (outfilePrefix != null) {
						int numLeaves = 0;
						for (int i = 0; i < score.length; i++) {
							if (containsMDDScoringFunction(score[i])) {
								sf = getMDDScoringFunction(score[i]);
								numLeaves += sf.getNumberOfLeaves(false);
							}
						}
						// The file name carries the total leaf count and the objective, for
						// example prefix + mspdsp_7_-118.2.xml.
						FileManager.writeFile(new File(outfilePrefix
								+ "mspdsp_" + numLeaves + "_" + oldSP + ".xml"),
								toXML());
					}
					changed = true;
					// Starts another round of trials on the enlarged trees.
					continue;
				}
				// The parameters left by the last trial were fitted to a tree that has since been
				// reverted, so the unchanged trees are fitted again. This value is not stored; the
				// returned value stays the one from the last accepted split.
				super.doOptimization(reduced, newWeights);
				if (outfilePrefix != null) {
					int numLeaves = 0;
					for (int i = 0; i < score.length; i++) {
						if (containsMDDScoringFunction(score[i])) {
							sf = getMDDScoringFunction(score[i]);
							numLeaves += sf.getNumberOfLeaves(false);
						}
					}
					FileManager.writeFile(new File(outfilePrefix + "mspdsp_"
							+ numLeaves + "_final.xml"), toXML());
				}
			}
		} else {
			// In retrain mode only the base optimization ran, and a snapshot named with the
			// current leaf count is written.
			int numLeaves = 0;
			for (int i = 0; i < score.length; i++) {
				MSP2MDDScoringFunction sf;
				if (containsMDDScoringFunction(score[i])) {
					sf = getMDDScoringFunction(score[i]);
					numLeaves += sf.getNumberOfLeaves(false);
				}
			}

			if (outfilePrefix != null) {
				FileManager.writeFile(new File(outfilePrefix + "mspdsp_" + numLeaves
						+ "_retrained.xml"), toXML());
			}
		}
		return oldSP;
	}

	/**
	 * True exactly when the function is an MSP2MDDScoringFunction; null gives false.
	 */
	private boolean containsMDDScoringFunction(ScoringFunction scoringFunction) {
		if (getMDDScoringFunction(scoringFunction) != null) {
			return true;
		}
		return false;
	}

	private MSP2MDDScoringFunction getMDDScoringFunction(
			ScoringFunction function) {
		return function instanceof MSP2MDDScoringFunction ? (MSP2MDDScoringFunction) function : null;
	}

	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		LinkedList<NumericalResult> results = new LinkedList<NumericalResult>();
		for (int i = 0; i < score.length; i++) {
			// Reports one leaf count per tree class; classes with other scoring functions produce
			// no entry.
			if (score[i] instanceof MSP2MDDScoringFunction) {
				results.add(new NumericalResult("numer of leaves in class " + i,
						"", ((MSP2MDDScoringFunction) score[i])
								.getNumberOfLeaves(false)));
			}
		}
		return new NumericalResultSet(results);
	}

	/**
	 * Holds the best candidate of one round: the class index, the leaf, the split position, the
	 * split symbol read during the trial, and the trial's objective.
	 */
	private class Split {
		private int clazz;
		private int leaf;
		private int pos;
		private int sym;
		private double sp;

		public Split(int clazz, int leaf, int pos, int sym, double sp) {
			this.clazz = clazz;
			this.leaf = leaf;
			this.pos = pos;
			this.sym = sym;
			this.sp = sp;
		}

		public void set(int clazz, int leaf, int pos, int sym, double sp) {
			this.clazz = clazz;
			this.leaf = leaf;
			this.pos = pos;
			this.sym = sym;
			this.sp = sp;
		}
	}

	/**
	 * Turns an objective gain into a chi-square log probability computed by R and scaled by the
	 * number of tests; the statistic passed is twice the gain. The degrees of freedom are (symbols
	 * at position 0 minus 1) times (length minus 1), so 4 symbols and length 10 give 27. A new R
	 * connection is opened and closed on each call, and a gain of 0 or less returns negative
	 * infinity without contacting R.
	 */
	private double testSignificance(double diff, int numTests) throws Exception {
		int df = (((int) getAlphabetContainer().getAlphabetLengthAt(0)) - 1)
				* (getLength() - 1);// df in model - df in null model

		double alphacur = 1.0D;
		if (diff > 0.0D) {
			REnvironment re = new REnvironment(server, user, pass);

			REXP xp = re.eval("pchisq(" + diff * 2.0D + "," + df + ",log.p=T)*"
					+ numTests);

			alphacur = xp.asDouble();
			re.close();
			return alphacur;
		} 
			return Double.NEGATIVE_INFINITY;
		
	}
}
