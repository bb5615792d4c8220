package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.CondMIParsMM;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsCAlgoJob;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsCAlgoLevelComponent;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsimoniousScoreFunction;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElement;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsPhasedMMParams;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsPhasedMarkovModel;

/**
 * This class is a direct subclass of {@link ParsPhasedMarkovModel},
 * the phased parsimonious Markov model. It differs only in the choice of evaluation of the local edge-set
 * structure by using the conditional mutual information.
 * */
public class CondMIParsPhasedMarkovModel extends ParsPhasedMarkovModel {
	
	/**
	 * This constructor generates a parsimonious phased Markov model
	 * from the given parameter set.
	 * @param params
	 * 			the parameter set of the model
	 * @throws Exception
	 * 			if the model could not be created
	 */
	public CondMIParsPhasedMarkovModel(
			ParsPhasedMMParams params) throws Exception{
		super(params);
	}
	
	/**
	 * Restores an instance from its representation.
	 * 
	 * @param rep
	 * 			representation of the model as a StringBuffer
	 * @throws NonParsableException
	 * 			if the StringBuffer could not be parsed
	 */
	public CondMIParsPhasedMarkovModel( StringBuffer rep )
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
		for (int phase_i = 0; phase_i < myParams.getPhase(); phase_i++) {
			//cluster the sufficient statistics
			//array of bnsnodes
			byte[] randVarDeps = myBNS.getRandVarDepsForNode(phase_i);
			ParsCAlgoLevelComponent[] levelComponents =
			   new ParsCAlgoLevelComponent[randVarDeps.length-1];
			
			ParsDiscreteMarkovElement temp = (ParsDiscreteMarkovElement)myDiscreteMarkovElements[phase_i];
			int prodAlphLengths = myParams.getProdAlphLengthsForRandVarDeps(randVarDeps);
			for (int j = 0; j < randVarDeps.length-1; j++) {
				levelComponents[j] = ((ParsDiscreteMarkovElement)myDiscreteMarkovElements[randVarDeps[j]])
				.getRefToMyParsCAlgoLevelComponent();
			}
			int basicLength =
				myDiscreteMarkovElements[randVarDeps[randVarDeps.length-1]].getDiscreteAlphabetCardinality();
			ParsimoniousScoreFunction f =
					new ParsScoreFunctionCondMutualInfo(
							temp.getMyStrucPriorConst(),
							temp.getParameterHyperParameter(prodAlphLengths));
			ParsCAlgoJob job =
					new ParsCAlgoJob(levelComponents, basicLength, f);
			temp.train(data, weights, randVarDeps,
					myParams.getAlphLengthsForRandVarDeps(myBNS.getRandVarDepsForNode(phase_i)), job);
		}
    }
    
    
}
