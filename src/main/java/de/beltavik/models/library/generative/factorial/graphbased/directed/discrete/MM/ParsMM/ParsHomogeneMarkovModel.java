package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;
import de.beltavik.io.XMLParser;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMarkovModel;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;

// ParsHomogeneMarkovModel is just a HomogeneMarkovModel that makes the parsimonious approach by
// using only ParsDiscreteMarkovElements instead of the DiscreteMarkovElements.
// It gives access to the new feature on graphics, etc.

public class ParsHomogeneMarkovModel extends HomogeneMarkovModel
{
	// This is the unique XMLTAG used for this model. It appears as tag in any XML representation of this model.
	protected static final String XMLTAG="ParsHomogeneMarkovModel";
	
	// Set your parameters of the model.
	public ParsHomogeneMarkovModel(ParsHomogeneMMParams param) throws Exception {
		super(param);
	}
	
	// Get back the your model from its XML representation.
	public ParsHomogeneMarkovModel(StringBuffer rep) throws NonParsableException {
		super(rep);
	}
	
	// Creates a really new HomogeneMarkovModel.
	public ParsHomogeneMarkovModel clone() throws CloneNotSupportedException
	{
		return (ParsHomogeneMarkovModel) super.clone();
	}
	
	
	// Here the XMLTAG of this model is returned.
	public String getXMLTAG() {
		return XMLTAG;
	}
	
	
	// Returns a clone of the element stored in myDiscreteMarkovElements, cast to a ParsDiscreteMarkovElement.
	public ParsDiscreteMarkovElement getDiscreteMarkovElementAt(int idx) throws CloneNotSupportedException {
		if(myDiscreteMarkovElements==null) return null;
		if(idx < 0 || idx > myDiscreteMarkovElements.length - 1) return null;
		return (ParsDiscreteMarkovElement)(myDiscreteMarkovElements[idx].clone());
	}
	
	// Each random variable gets its own ParsDiscreteMarkovElement.
	protected void initializeDiscreteMarkovElements() throws Exception {
		if(myParams==null) throw new Exception("Error in "+getXMLTAG()+".initializeDiscreteMarkovElements(): "+"ParameterSet not set yet.");
		// first of all we have to check HomogeneMarkovModelParams if every random variable has it own DiscreteMarkovElementParameter set.
		int phase=myParams.getPhase();
		boolean[] test=new boolean[phase];
		for(int i=0;i<test.length;i++) {
			int idx=myParams.getRandVar_Idx(i);
			if(test[idx]) throw new Exception("Error in "+getXMLTAG()+".initializeDiscreteMarkovElements(): "+"at least two DiscreteMarkovElementParameterSets are defined for one and the same random variable");
			else test[idx]=true;
		}
		for(int i=0;i<test.length;i++) {
			if(!test[i]) throw new Exception("Error in "+getXMLTAG()+".initializeDiscreteMarkovElements(): "+"at least for one random variable no DiscreteMarkovElementParameterSets is defined.");
		}
		
		// Everything is ok. Only one DiscreteMarkovElementParameterSet alway belongs to one and the same var and everyvar
		// has its own.
		myDiscreteMarkovElements=new ParsDiscreteMarkovElement[phase];
		for(int i=0;i<phase;i++) {
			myDiscreteMarkovElements[myParams.getRandVar_Idx(i)]=new ParsDiscreteMarkovElement((ParsDiscreteMarkovElementParam)myParams.getMarkovElementParamAt(i),myParams.getPhase(),myParams.getParamEstim(),myParams.getModelType(), myParams.getStartProbType());
		}
	}
	
	// This returns the GCT of the first element.
	public StringBuffer getMyGCTsAsGraphvizRepresentation() {
		StringBuffer buf=new StringBuffer();
		if(myDiscreteMarkovElements==null||myDiscreteMarkovElements.length==0) return buf;
		((ParsDiscreteMarkovElement)myDiscreteMarkovElements[0]).appendMyGCTAsGraphvizRepresentation(buf);
		return buf;
	}
	
	protected StringBuffer additionalInfoForXMLRepresentation() {
		StringBuffer buf=new StringBuffer();
		buf.append(getMyGCTsAsGraphvizRepresentation());
		XMLParser.addTags(buf, "MyGeneralContextTrees");
		return buf;
	}
	
	protected void trainMyDiscreteMarkovElements(Sample_2 data, double[] weights) throws Exception {
		if(myParams==null) throw new Exception("Error in "+getXMLTAG()+".trainMyDiscreteMarkovElements(Sample data, double[] weight: "+"parameterSet not set yet.");
		 myDiscreteMarkovElements[0].train(data,weights);
	}
	
	
	public NumericalResultSet getNumericalCharacteristics() throws Exception
	{
		NumericalResultSet superRS = super.getNumericalCharacteristics();
		NumericalResult[] temp = new NumericalResult[2];
		int leaves = 0;
		for(int i=0;i<myDiscreteMarkovElements.length;i++)
		{
			leaves += ((ParsDiscreteMarkovElement)myDiscreteMarkovElements[i]).getRefToMyGCT().getNumOfLeaves();
		}
		temp[0] = new NumericalResult("numOfLeaves","The sum of all leaves of all contained GCTs",leaves);
		temp[1] = new NumericalResult("strucPC","This constant is substracted of each score contributed by each leaf.",((ParsDiscreteMarkovElementParam)myParams.getRefToMarkovElementParamAt(0)).getStrucPriorConst());
		NumericalResult[] all = new NumericalResult[superRS.getNumberOfResults()+temp.length];
		for(int i=0;i<superRS.getNumberOfResults();i++) all[i] = superRS.getResultAt(i);
		System.arraycopy(temp, 0, all, superRS.getNumberOfResults(), temp.length);
		return new NumericalResultSet(new NumericalResult[][]{ all });
	}
	
	public String getInstanceName() {
		return "ParsimoniousHomgeneMarkovModel("+this.getMaximalMarkovOrder()+")";
	}
}
