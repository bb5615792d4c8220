/*
 * A BayesNet whose random variables are modelled by ParsDiscreteMarkovElements. Training and
 * scoring give each element a ParsCAlgoJob built from the level components of the variables it
 * depends on. initializeDiscreteMarkovElements checks that each random variable index receives
 * exactly one element parameter set and stores each element at that index. Training walks over all
 * phase positions and takes the dependencies from the network structure. For bnsType 1 the
 * inherited mutual information score is used; other types use the clustered conditional
 * distribution score. Graphviz output joins the structure with all GCTs, and numerical
 * characteristics add the leaf count and the structure prior constant.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.ParsBN;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BNParams;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BayesNet;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElement;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.ParsCAlgoJob;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.ParsCAlgoLevelComponent;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo.ParsimoniousScoreFunction;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElement;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsScoreFunctionIntegrateOverTheta;
import de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsScoreFunctionTakeThetaIntoAccount;
import de.alvitro.seqsignals.platform.results.NumericalResult;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;

/**
 * A Bayesian Network whose random variables are modelled by
 * ParsDiscreteMarkovElements, each of which is based on a GCT.
 *
 */

public class ParsBayesNet extends BayesNet{ 
	protected static final String XMLTAG = "ParsBayesNet";

	public ParsBayesNet(BNParams myParams)
	throws Exception {
		super(myParams);
	}

	public ParsBayesNet(StringBuffer myXMLRep)throws NonParsableException{
		 super(myXMLRep);
		}

	public ParsBayesNet clone() throws CloneNotSupportedException{
		 return (ParsBayesNet)super.clone();
		}

	public ParsBNParams getCurrentParameterSet_3() throws Exception{
		return (ParsBNParams) getCurrentParameterSet();
	}

	protected void trainMyDiscreteMarkovElements(Sample_2 data,double[] weight)throws Exception{
		if(this.myParams==null){
			throw new Exception("Error in "+this.getXMLTAG()+".trainMyDiscreteMarkovElements(Sample data, " +
			"double[] weight: "+
			"parameterSet not set yet.");}
		for(int i=0;i<myParams.getPhase();i++){
			// Node i's dependency array comes from the structure. It is passed along with its
			// alphabet lengths and a job, which is null for bnsType 0 and 1.
			byte[]randVarDeps=this.myBNS.getRandVarDepsForNode(i);
			ParsDiscreteMarkovElement temp=(ParsDiscreteMarkovElement)this.myDiscreteMarkovElements[i];
			temp.train(
					data,
					weight,
					randVarDeps,
					myParams.getAlphLengthsForRandVarDeps(randVarDeps),
					this.getParsCAlgoJobFor(randVarDeps));
		}}

	/**
	 * The last dependency is the element that owns the job, and all earlier ones supply level
	 * components. For example, deps {0,3,5} take the components of elements 0 and 3, and the basic
	 * length is the alphabet size of element 5.
	 */
	private ParsCAlgoJob getParsCAlgoJobFor(byte[] randVarDeps) throws Exception {
		// BNS types 0 and 1 need no ParsCAlgoJob
		if(myParams.getBNSType()==0||
				myParams.getBNSType()==1){
			return null;
		}
		// A one-entry dependency array gives an empty component array.
		ParsCAlgoLevelComponent[] levelComponents=new ParsCAlgoLevelComponent[randVarDeps.length-1];
		for(int j=0;j<levelComponents.length;j++){
			levelComponents[j]=
				((ParsDiscreteMarkovElement)myDiscreteMarkovElements[randVarDeps[j]]).getRefToMyParsCAlgoLevelComponent();}
		// The product of the alphabet lengths of the dependencies sizes the hyperparameter taken
		// from the owning element.
		int prodAlphLengths=
			myParams.getProdAlphLengthsForRandVarDeps(randVarDeps);
		ParsDiscreteMarkovElement temp=(ParsDiscreteMarkovElement)this.myDiscreteMarkovElements[randVarDeps[randVarDeps.length-1]];
		int basicLength=temp.getDiscreteAlphabetCardinality();
		ParsimoniousScoreFunction f=null;
		// Type 2 builds a score function that integrates over theta, and type 3 one that takes
		// theta into account. Both use the owning element's structure prior constant.
		switch(myParams.getBNSType()){
		case 2:
			f=new ParsScoreFunctionIntegrateOverTheta
			(temp.getParameterHyperParameter(prodAlphLengths),
					temp.getMyStrucPriorConst());
			break;
		case 3:
			f=new ParsScoreFunctionTakeThetaIntoAccount
			(temp.getParameterHyperParameter(prodAlphLengths),
					temp.getMyStrucPriorConst());
			break;
		default:
		}
		return new ParsCAlgoJob(levelComponents,basicLength ,f);
	}

	protected double getBNScoreForRandVars(Sample_2 data, double[]weight,byte[]randVars) throws Exception{
		if(this.myDiscreteMarkovElements==null){
			throw new Exception("Error in "+this.getXMLTAG()+".getBNScoreForRandVars(): "+
					"DiscreteMarkovElements not initialized yet.");}
		// Only type 1 returns to the inherited mutual information score. Every other type, 0
		// included, uses the clustered score, and for type 0 the job passed along is null.
		switch(myParams.getBNSType()){
		case 1:
			return super.getBNScoreForRandVars(data,weight,randVars);
		}
		return ((ParsDiscreteMarkovElement)this.myDiscreteMarkovElements[randVars[randVars.length-1]]).
		getScoreForClusterCondProbDist(data,weight,randVars,
				myParams.getAlphLengthsForRandVarDeps(randVars),getParsCAlgoJobFor(randVars));
	}


	public StringBuffer getMyParsGCTsAsGraphvizRepresentation() {
		StringBuffer buf=new StringBuffer();
		// A null or empty element array yields an empty buffer.
		if(this.myDiscreteMarkovElements==null||
				this.myDiscreteMarkovElements.length==0){return buf;}
		int temp=0;
		boolean temp2=false;
		// A running counter is threaded through the elements: the number each one returns, plus
		// one, is handed to the next. Only the last element receives true.
		for(int i=0; i< this.myDiscreteMarkovElements.length;i++){
			if(i==this.myDiscreteMarkovElements.length-1){
				temp2=true;
			}
			temp = ((ParsDiscreteMarkovElement)this.myDiscreteMarkovElements[i]).
			getGraphizRepresentationAsPartOfAnother(
					temp,buf ,temp2 );
			temp=temp+1;
		}
		return buf;
	}

	public StringBuffer getMyFeatureMapAsGraphvizRepresentation() {
		StringBuffer buf=new StringBuffer();
		buf.append("\n/* BayesNetStructure */\n");
		buf.append(getMyBNSAsGraphvizRepresentation());
		buf.append("\n/* ParsDiscreteMarkovElements */\n");
		buf.append(getMyParsGCTsAsGraphvizRepresentation());
		return buf;
	}

	  /**
	   * The MyFeatureMap tag holds the structure and every GCT, in place of the structure-only tag
	   * of BayesNet.
	   */
	  protected StringBuffer additionalInfoForXMLRepresentation(){
		    StringBuffer buf =new StringBuffer();
		    buf.append(this.getMyFeatureMapAsGraphvizRepresentation());
		    XMLParser.addTags(buf,"MyFeatureMap");
		    return buf;
	  }

	  protected void initializeDiscreteMarkovElements() throws Exception{
		  if(this.myParams==null){
			  throw new Exception("Error in "+this.getXMLTAG()+
					  ".initializeDiscreteMarkovElements(): "+
					  "ParameterSet not set yet.");}
		 int phase=myParams.getPhase();
		 // test[idx] marks each random variable index already claimed. For example, with phase 3
		 // and indices {2,0,2}, the second 2 throws the duplicate error.
		 boolean[]test=new boolean[phase];
		 for(int i=0;i<test.length;i++){
			 // An index outside 0 to phase-1 raises ArrayIndexOutOfBoundsException here.
			 int idx=myParams.getRandVar_Idx(i);
			 if(test[idx]){
				 throw new Exception("Error in "+this.getXMLTAG()+
						 ".initializeDiscreteMarkovElements(): "+
						 "at least two DiscreteMarkovElementParameterSets are defined for one and the same "+
						 "random variable");}
			 test[idx]=true;
		 }
		 for(int i=0;i<test.length;i++){
			 if(!test[i]){
				 throw new Exception("Error in "+this.getXMLTAG()+
						 ".initializeDiscreteMarkovElements(): "+
						 "at least for one random variable no DiscreteMarkovElementParameterSets is defined.");
			 }
		 }
		 myDiscreteMarkovElements=new DiscreteMarkovElement[phase];
		 // Parameter set i fills slot getRandVar_Idx(i), not slot i. For example, if set 0 has
		 // index 2, it builds element 2.
		 for(int i=0;i<phase;i++){
			 // the DiscreteMarkovElements must be initialized in accordance with the random-variable-indices!
			 myDiscreteMarkovElements[myParams.getRandVar_Idx(i)]=new ParsDiscreteMarkovElement(
					 (ParsDiscreteMarkovElementParam)myParams.getMarkovElementParamAt(i),myParams.getPhase(),myParams.getParamEstim(),
					 myParams.getModelType(),myParams.getStartProbType());
		}
	  }

	  /**
	   * Two results are appended after the inherited ones. numOfLeaves sums the leaves of every
	   * element's GCT, and strucPC is read from element parameter set 0 only.
	   */
	  public NumericalResultSet getNumericalCharacteristics() throws Exception {
		  NumericalResultSet superRS=super.getNumericalCharacteristics();
		  NumericalResult[]temp=new NumericalResult[2];
		  int leaves=0;
		  for(int i=0;i<this.myDiscreteMarkovElements.length;i++){
			  leaves=leaves+((ParsDiscreteMarkovElement)this.myDiscreteMarkovElements[i]).getRefToMyGCT().getNumOfLeaves(
					  );
		  }
		  temp[0]=new NumericalResult("numOfLeaves",
				  "The sum of all leaves of all contained GCTs",
				  leaves);
		  temp[1]=new NumericalResult("strucPC",
				  "This constant is substracted of each score contributed by each leaf.",
				  ((ParsDiscreteMarkovElementParam)this.myParams.getRefToMarkovElementParamAt(0)).getStrucPriorConst());
		  superRS.addAfter(temp);
		  return superRS;
	  }

		public String getInstanceName(){
			// The name includes the maximal Markov order, e.g. "ParsimoniousBayesianNet(1)".
			return "ParsimoniousBayesianNet("+this.getMaximalMarkovOrder()+")";}
}
