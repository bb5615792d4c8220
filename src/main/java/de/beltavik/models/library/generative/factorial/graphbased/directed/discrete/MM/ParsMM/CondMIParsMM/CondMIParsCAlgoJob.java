package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.CondMIParsMM;

import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElement;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.GCT;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsCAlgoJob;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsCAlgoLevelComponent;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;

import java.util.Arrays;

/**
 * This class wraps a factory-like programming scheme to use the
 * parsimonious structure learning algorithm with the conditional
 * mutual information as score.
 * Most of the hyperparameters are fixed.
 */
public class CondMIParsCAlgoJob {
	
	/**
	 * Template of a parsimonious element parameter (with the alphabet container over the DNA alphabet)
	 */
	protected static ParsDiscreteMarkovElementParam myParsDMEParam;
	/**
	 * DNA alphabet container
	 */
	protected static AlphabetContainer myAC;
	
	static{
		try {
			//standard DNA alphabet container
			myAC = new AlphabetContainer(new DiscreteAlphabet(false, "a", "c", "g", "t"));
			myParsDMEParam = new ParsDiscreteMarkovElementParam(
					(byte)0, 0, myAC, 0,
					0,
					new String[0], new String[0]);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private CondMIParsCAlgoJob(){
		//only static methods and fields
	}
	
	/**
	 * This method calculates the optimal gct using the parsimonious structure
	 * score with the conditional mutual information as score predictor.
	 * @param data_fg_bg an array of two {@link Sample_2}, one for the foreground model and one for
	 * the background model
	 * @param randVarDeps the ordered variable indices (last element is the index of the predicted
	 * variable itself)
	 * @param hyperParameter hyperparameter of the score function, also passed to the clustering
	 * @param strucPriorConst the constant for the structure prior
	 * @return the gct of the optimal structure
	 * @throws Exception if something went wrong
	 */
	public static GCT getFusedGCT(Sample_2[] data_fg_bg,
			byte[] randVarDeps, double hyperParameter, double strucPriorConst) throws Exception{
		DiscreteMarkovElementParam DMEParams =
			new DiscreteMarkovElementParam(
				(byte)(randVarDeps.length-1), 16,
				myAC,
				0);
		
		DiscreteMarkovElement[] testDME = new DiscreteMarkovElement[2];
		
		testDME[0] = new DiscreteMarkovElement(
				DMEParams, data_fg_bg[0].getElementLength(), (byte)2, (byte)1, (byte)0);
		testDME[1] = new DiscreteMarkovElement(
				DMEParams, data_fg_bg[0].getElementLength(), (byte)2, (byte)1, (byte)0);
		
		int[] alphLengths = new int[randVarDeps.length];
		Arrays.fill(alphLengths, 4);
		
		testDME[0].train(data_fg_bg[0], null, randVarDeps, alphLengths);
		testDME[1].train(data_fg_bg[1], null, randVarDeps, alphLengths);
		
		
		ParsCAlgoLevelComponent[] levelComponents = new ParsCAlgoLevelComponent[randVarDeps.length-1];
		
		for (int i = 0; i < levelComponents.length; i++) {
			levelComponents[i] = myParsDMEParam.getRefToMyParsCAlgoLevelComponent();
		}
		
		int basicLength = (int)myAC.getAlphabetAt(0).length();
		
		ParsScoreFunctionCondMutualInfo f =
			new ParsScoreFunctionCondMutualInfo(strucPriorConst, hyperParameter);
		
		ParsCAlgoJob job = new ParsCAlgoJob(levelComponents, basicLength, f);
		
		
		double[][] sufStatFgBg = new double[2][];
		sufStatFgBg[0] = testDME[0].getRawCounts();
		sufStatFgBg[1] = testDME[1].getRawCounts();
		GCT ret = job.runGetOptimalGCTAndClusterSufStat(sufStatFgBg, hyperParameter);
		return ret;
	}
}
