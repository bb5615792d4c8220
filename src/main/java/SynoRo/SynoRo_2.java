/*
 * Builds a three-state first-order HMM with Gaussian emissions and hyperparameters spread evenly
 * from ess, trains it by Baum-Welch on one chromosome profile of a WIG coverage file, and writes
 * the trained model as XML. The XML goes to the file GFF_Generator later loads. The start
 * distribution also drives the initial transition matrix, so states that are rarer at the start
 * get smaller self-transition probabilities.
 */
package SynoRo;

import DataLoaders.WIG_DataLoader;

import MelnoVan.MelnoVan_2;

import de.beltavik.algorithms.optimization.termination.AbstractTerminationCondition;
import de.beltavik.algorithms.optimization.termination.SmallDifferenceOfFunctionEvaluationsCondition;
import de.beltavik.data.Sample_2;
import de.beltavik.models.discrete.inhomogeneous.SequenceIterator;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.HMMTrainingParameterSet;
import de.beltavik.models.hmm.models.HigherOrderHMM;
import de.beltavik.models.hmm.states.emissions.Emission;
import de.beltavik.models.hmm.states.emissions.continuous.PluginGaussianEmission;
import de.beltavik.models.hmm.training.BaumWelchParameterSet;
import de.beltavik.models.hmm.transitions.elements.BasicPluginTransitionElement;
import de.beltavik.models.hmm.transitions.elements.BasicTransitionElement;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

public class SynoRo_2 {

	public static void main(String[] args) throws Exception {

		String wigFile = "/exchange/H3K27me3_AthalianaChIPSeq/NormalizedData/coverage_thaliana_IPs_H3K27me3_s200k_5copies_normINPUT.wig";

		WIG_DataLoader wig = new WIG_DataLoader(wigFile);
		// Index 3 is the same profile GFF_Generator decodes.
		Sample_2 data = wig.getChrProfile(3);

		// //Model parameterization
		int order = 1;
		double[] startDistribution = {0.6, 0.3, 0.1};
		double stateDurScaleFac = 0.05;
		
		double[] means = {0.0, 500.0, 1000.0};
		double[] sds = {50.0, 100.0, 100.0};
		double ess = 9.0;
		double[] scaleMeans = {532205.2, 532205.2, 532205.2};
		double[] shapeSds = {53220.52, 532205.2, 5322052.0};
		double[] scaleSds = {2661026.0, 5322052.0, 1000.0};
		

		AbstractHMM hmm = HMM(3, order, startDistribution, stateDurScaleFac, ess, means, sds, scaleMeans, shapeSds, scaleSds);
		System.out.println(hmm.toString());
		
		
		// //Training the HMM
		hmm.train(data);
		System.out.println(hmm.toString());
		
			String model = "/home/analyst/ChIPSeq_HMM_H3K27me3_chr4.txt";
			MelnoVan_2.writeStringToFile(model,hmm.toXML().toString());

	}

	private static AbstractHMM HMM(int states, int order, double[] initialStateDist, double stateDurScaleFac, double ess, double[] means, double[] sds, double[] scaleMeans, double[] shapeSds, double[] scaleSds) throws Exception {

		// define the topology of the hmm
		String[] stateLabels = null;
		int[] nextStates = null;
		// Only 2 or 3 states get labels and next-state indexes; for any other count they stay null
		// and construction fails with a NullPointerException.
		if (states == 2) {
			stateLabels = new String[] { "'U'", "'M'" };
			nextStates = new int[] { 0, 1 };
		}
		if (states == 3) {
			stateLabels = new String[] { "'U'", "'W'", "'H'" };
			nextStates = new int[] { 0, 1, 2 };
		}

		// ** states - add next states indexes per node
		int[] children = new int[states];
		for (int i = 0; i < states; i++) {
			children[i] = i;
		}
		
		
		// ** transition elements
		ArrayList<BasicTransitionElement> list = new ArrayList<BasicTransitionElement>();

		double[] hyperparameters = new double[states];
		// ess is split evenly over the states: 9 / 3 = 3 per entry.
		double proportionESS = ess / states;
		Arrays.fill(hyperparameters, proportionESS);
		// This element gets no context and the start distribution, unlike the per-context elements
		// added below.
		list.add(new BasicPluginTransitionElement(null, children, initialStateDist, hyperparameters));

		double[][] initialTransitionMatrix = getInitialTransitionMatrix(initialStateDist, stateDurScaleFac);
		// One call per order from 1 up to order; with order = 1 there is a single call.
		for (int o = 1; o <= order; o++) {
			proportionESS = ess / states;
			double[] hyperparametersTrans = new double[states];
			Arrays.fill(hyperparametersTrans, proportionESS);
			addTransitions(nextStates, proportionESS, o, initialTransitionMatrix, hyperparametersTrans, list);
		}
		
		// ** emissions
		Emission[] emission = new Emission[states];
		for (int e = 0; e < emission.length; e++) {
			// State e takes the e-th entry of every array, and its initial mean is passed twice.
			emission[e] = new PluginGaussianEmission(means[e], sds[e], scaleMeans[e], means[e], shapeSds[e],
					scaleSds[e]);
		}

		// ** state names, emission indices and strands
		String[] name = new String[states];
		int[] emIdx = new int[states];
		boolean[] strand = new boolean[states];
		for (int e = 0; e < states; e++) {
			name[e] = stateLabels[e];
			emIdx[e] = e;
			strand[e] = true;
		}

		int starts = 1;
		
		AbstractTerminationCondition tc = new SmallDifferenceOfFunctionEvaluationsCondition(10);
		HMMTrainingParameterSet p = new BaumWelchParameterSet(starts, tc);
		
		return new HigherOrderHMM(p, name, emIdx, strand, emission, list.toArray(new BasicTransitionElement[0]));

	}

	/**
	 * Steps the iterator through contexts of length o, each position bounded by states.length,
	 * adding one element per context. Only context[o - 1] picks the initial matrix row. The
	 * do-while adds the current context before advancing.
	 */
	private static void addTransitions(int[] states, double ess, int o, double[][] initialTransitionMatrix, double[] hyperParameters, AbstractList<BasicTransitionElement> list) {
		int[] context = new int[o];
		SequenceIterator it = new SequenceIterator(o);
		Arrays.fill(context, states.length);
		it.setBounds(context);
		do {
			for (int i = 0; i < context.length; i++) {
				context[i] = it.discreteValAt(i);
			}
			
			list.add(new BasicPluginTransitionElement(context,states, initialTransitionMatrix[context[o - 1]], hyperParameters));
		} while (it.next());
	}

	/**
	 * Rows sum to one: the diagonal is 1 - f/p_i and each of the N - 1 off-diagonals is f/((N - 1)
	 * p_i). With p = {0.6, 0.3, 0.1} and f = 0.05, row 0 is 0.917, 0.042, 0.042 and row 2 is 0.25,
	 * 0.25, 0.5. f must stay below every p_i to keep the diagonal positive, and a zero p_i divides
	 * by zero.
	 */
	protected static double[][] getInitialTransitionMatrix(double[] startDistribution, double stateDurationScalingFactor) {
		int N = startDistribution.length;

		double[][] res = new double[N][N];
		for (int i = 0; i < N; i++) {
			for (int j = 0; j < N; j++) {
				if (i == j) {
					res[i][j] = 1. - stateDurationScalingFactor / startDistribution[i];
				} else {
					res[i][j] = stateDurationScalingFactor / ((N - 1) * startDistribution[i]);
				}
			}
		}
		return res;
	}

}
