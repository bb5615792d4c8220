package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.CondMIParsMM;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsCAlgoJob;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsCAlgoLevelComponent;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElement;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsHomogeneMMParams;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsHomogeneMarkovModel;

/**
 * This class is a direct subclass of {@link ParsHomogeneMarkovModel},
 * the homogeneous parsimonious Markov model. It differs only in the choice of evaluation of the local edge-set
 * structure by using the conditional mutual information.
 * */
public class CondMIParsHomogeneMarkovModel extends ParsHomogeneMarkovModel {
	
	/**
	 * This constructor generates an instance taking the parameters of the superclass.
	 * @param param the parameter set
	 */
	public CondMIParsHomogeneMarkovModel(ParsHomogeneMMParams param)throws Exception {
		super(param);
	}

	/**
	 * Restores an instance from its representation.
	 * 
	 * @param rep
	 * 			representation of the model as a StringBuffer
	 * @throws NonParsableException
	 * 			if the StringBuffer could not be parsed
	 */
	public CondMIParsHomogeneMarkovModel( StringBuffer rep )
			throws NonParsableException {
		super(rep);
	}
	
	/**
     * Trains the transition probabilities of this <tt>MarkovModel</tt>.
     * 
     * All that is done is setting the learning algorithm.
     * 
     * @param data the sample to train this element with
     * @param weights the weights for every sequence
     */
    @Override
    protected void trainMyDiscreteMarkovElements(Sample_2 data, double[] weights)throws Exception{
    	if(myParams==null)
    		throw new Exception("Error in "+getXMLTAG()+
    				".trainMyDiscreteMarkovElements(Sample data, double[] weight: " +
					"parameterSet not set yet.");
    	ParsDiscreteMarkovElement myParsDME = (ParsDiscreteMarkovElement)myDiscreteMarkovElements[0];
    	ParsCAlgoLevelComponent[] levelComponents =
			new ParsCAlgoLevelComponent[myParsDME.getInitialOrder()];
		for (int i = 0; i < levelComponents.length; i++) {
			levelComponents[i] = myParsDME.getRefToMyParsCAlgoLevelComponent();
		}
    	int basicLength = myParsDME.getDiscreteAlphabetCardinality();
    	//get the overall correspondency parameter
		double prodAlphLengths =	Math.pow(basicLength, myParsDME.getInitialOrder());
		//the score predictor
		ParsScoreFunctionCondMutualInfo f =
			new ParsScoreFunctionCondMutualInfo(
					myParsDME.getStrucPriorConst(),
					myParsDME.getParameterHyperParameter(prodAlphLengths));
		ParsCAlgoJob job =
			new ParsCAlgoJob(levelComponents, basicLength, f);
		
		//the random variable dependencies
		byte[] randVarDeps = {myParsDME.getMyRandVarIdx()};
		
		//the alphabet length of the random variable
		int[] alphLengths = {basicLength};
		
		myParsDME.train(data, weights, randVarDeps, alphLengths, job);
		
	}
}
