/*
 * A phased Markov model whose structure score for a group of random variables depends on the
 * bnsType of its BNParams. getBNScoreForRandVars gathers the alphabet sizes of the listed
 * variables and hands them to the Markov element of the last listed variable, which computes the
 * chosen score. The XML form adds the network structure as Graphviz code.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.PhasedMMParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.PhasedMarkovModel;

/**
 *
 * A phased Markov Model represented by a Bayesian Network.
 *
 */
public class BayesNet extends PhasedMarkovModel{

	protected static final String XMLTAG = "BayesNet";

	public BayesNet(BNParams myParams)
	throws Exception {
		super(myParams);
	}

	public BayesNet(StringBuffer myXMLRep)throws NonParsableException{
		 super(myXMLRep);
		}

	public BayesNet clone() throws CloneNotSupportedException{
		 return (BayesNet)super.clone();
		}

	public String getXMLTAG(){
		 return XMLTAG;
		}

	/**
	 * The cast throws ClassCastException if the current set is not a BNParams.
	 */
	public BNParams getCurrentParameterSet_3() throws Exception{
		return (BNParams) getCurrentParameterSet();
	}


	/**
	 * The last entry of randVars selects the element that computes the score. For example,
	 * randVars {0,2,1} yields the alphabet sizes of elements 0, 2 and 1, and element 1 scores
	 * them.
	 */
	protected double getBNScoreForRandVars(Sample_2 data, double[]weight,byte[]randVars) throws Exception{
		if(this.myDiscreteMarkovElements==null){
			throw new Exception("Error in "+this.getXMLTAG()+".getBNScoreForRandVars(): "+
					"DiscreteMarkovElements not initialized yet.");}
		int[]randVarsAL=new int[randVars.length];
		for(int i=0;i<randVarsAL.length;i++){
			randVarsAL[i]=this.myDiscreteMarkovElements[randVars[i]].getDiscreteAlphabetCardinality();}
		// Type 1 gives mutual information, 2 the log of the posterior integrated over the
		// parameters, and 3 the log of the posterior itself. Any other value, 0 included, throws.
		switch(myParams.getBNSType()){
		case 1:
			return this.myDiscreteMarkovElements[randVars[randVars.length-1]].
			getMutualInformaionForRandVars(data,weight,randVars,randVarsAL);
		case 2:
			return this.myDiscreteMarkovElements[randVars[randVars.length-1]].
			getLogOfIntegralOverA_Posteriori_CondProbParameter_ProbDist(data,weight,randVars,randVarsAL);
		case 3:
			return this.myDiscreteMarkovElements[randVars[randVars.length-1]].
			getLogOfA_Posteriori_CondProbParameter_ProbDist(data,weight,randVars,randVarsAL);
		default:
			throw new Exception("the stored BNSType of this BayesNet is faulty");
		}
	}

	  /**
	   * The Graphviz text of the structure is wrapped in MyBayesNetStructureAsGraphVizCode tags.
	   */
	  protected StringBuffer additionalInfoForXMLRepresentation(){
		    StringBuffer buf =new StringBuffer();
		    buf.append(this.getMyBNSAsGraphvizRepresentation());
		    XMLParser.addTags(buf,"MyBayesNetStructureAsGraphVizCode");
		    return buf;
	  }


	 public PhasedMMParams getCurrentParameterSet_2() throws Exception{
		 return this.getCurrentParameterSet_3();
	 }

	public String getInstanceName(){
		// The name includes the maximal Markov order, e.g. "BayesianNet(2)" for order 2.
		return "BayesianNet("+this.getMaximalMarkovOrder()+")";}

}
