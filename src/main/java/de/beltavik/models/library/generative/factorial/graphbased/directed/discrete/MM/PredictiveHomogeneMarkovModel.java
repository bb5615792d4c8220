package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;

public class PredictiveHomogeneMarkovModel extends PredictivePhasedMarkovModel{

	/**
	* Constructor, sets all data and parameters of the markov model which are given by the parameter HomogeneMMParams param
	* @param param set of parameter for the markov model
	*/
	public PredictiveHomogeneMarkovModel(HomogeneMMParams param) throws Exception{
		super(param);
	}


	public PredictiveHomogeneMarkovModel(StringBuffer rep) throws NonParsableException{
		super(rep);
	}

	public HomogeneMMParams getCurrentParameterSet() throws Exception{
		return (myParams==null?(new HomogeneMMParams()):((HomogeneMMParams)myParams.clone()));
	}

	public PredictiveHomogeneMarkovModel clone() throws CloneNotSupportedException{
		return (PredictiveHomogeneMarkovModel)super.clone();
	}

	/*length muss fuer einen homogenen markov Kette gleich 0 sein*/
	protected boolean extractedLengthOK(int phase){
		if(!(length==0)){
			return false;
		}
		return true;
	}

	public void setLength(int val) throws Exception{
		throw new Exception("Error in "+getXMLTAG()+".setLength(): length of an homogeneous model is fixed to 0");
	}


	public String getXMLTAG(){
		return this.getClass().getName();
	}



	protected void trainMyDiscreteMarkovElements(Sample_2 data,double[] weights) throws Exception {
		if(myParams==null){
			throw new Exception("Error in "+getXMLTAG()+".trainMyDiscreteMarkovElements(Sample data, double[] weight: parameterSet not set yet.");
		}
		for(int i=0;i<myParams.getPhase();i++){
			myDiscreteMarkovElements[i].train(data,weights);
		}
	
	}

	
	public String getInstanceName(){
		return "PredictiveHomogeneMarkovModel("+getMaximalMarkovOrder()+")";
	}


}
