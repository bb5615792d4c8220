/*
 * Builds a phased Markov model whose per-phase elements are PredictiveDiscreteMarkovElement
 * instances, so that scoring uses their Dirichlet-multinomial predictive counts.
 * initializeDiscreteMarkovElements first checks that the parameter sets map one-to-one onto
 * random-variable indices and then creates the elements. getDiscreteMarkovElementAt hands out
 * copies of the stored elements.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM;

import de.beltavik.NonParsableException;

public class PredictivePhasedMarkovModel extends PhasedMarkovModel{

	public PredictivePhasedMarkovModel(PhasedMMParams params) throws Exception{
		super(params);
	}

	public PredictivePhasedMarkovModel(StringBuffer rep) throws NonParsableException{
		super(rep);
	}

	public PredictivePhasedMarkovModel clone() throws CloneNotSupportedException{
		return (PredictivePhasedMarkovModel)super.clone();
	}



	public String getXMLTAG(){
		return this.getClass().getName();
	}

	protected void initializeDiscreteMarkovElements() throws Exception{
		if(myParams==null){
			throw new Exception("Error in "+getXMLTAG()+".initializeDiscreteMarkovElements(): ParameterSet not set yet.");
		}
		int phase = myParams.getPhase();


		//check if valid type of ParameterSets
		boolean[] test = new boolean[phase];
		// Each parameter set i names one random-variable index, and an index seen twice is
		// rejected; an index outside 0..phase-1 makes the array access throw.
		for(int i=0;i<test.length;i++){
			int idx = myParams.getRandVar_Idx(i);
			if(test[idx]){
				throw new Exception("Error in "+getXMLTAG()+".initializeDiscreteMarkovElements(): at least two DiscreteMarkovElementParameterSets are defined for one and the same random variable");
			}
			test[idx]=true;
		}
		for(int i=0;i<test.length;i++){
			if(!test[i]){
				throw new Exception("Error in "+getXMLTAG()+".initializeDiscreteMarkovElements(): at least for one random variable no DiscreteMarkovElementParameterSets is defined.");
			}
		}


		//create specific DiscreteMarkovElements
		myDiscreteMarkovElements = new PredictiveDiscreteMarkovElement[phase];
		for(int i=0;i<phase;i++){
			// Elements are stored by random-variable index, not by parameter-set order; for
			// example, if set 0 names variable 2, its element goes into slot 2.
			myDiscreteMarkovElements[myParams.getRandVar_Idx(i)] = new PredictiveDiscreteMarkovElement(myParams.getMarkovElementParamAt(i),myParams.getPhase(),myParams.getParamEstim(),myParams.getModelType(),myParams.getStartProbType());
		}
	}

	public PredictiveDiscreteMarkovElement getDiscreteMarkovElementAt(int idx) throws CloneNotSupportedException{
		if(myDiscreteMarkovElements==null){
			return null;
		}
		// An out-of-range index gives null rather than an exception; a valid one returns a clone,
		// not the stored element.
		if((idx>=0)&&(idx<=myDiscreteMarkovElements.length-1)){
			return (PredictiveDiscreteMarkovElement)myDiscreteMarkovElements[idx].clone();
		}
		return null;
	}


	public String getInstanceName(){
		return "PredictivePhasedMarkovModel("+getMaximalMarkovOrder()+")";
	}
}
