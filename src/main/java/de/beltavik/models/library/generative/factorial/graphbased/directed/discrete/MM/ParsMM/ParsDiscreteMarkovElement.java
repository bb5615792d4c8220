/*
 * Extends a discrete Markov element so that a parsimonious clustering job learns its conditional
 * distributions. train(Sample_2, double[]) builds a ParsCAlgoJob from one shared level component
 * per order position and a score function. The five-argument train keeps that job in
 * temporaryParsCAlgoJob only while the superclass trains. While the job is set,
 * computeRawLogCondProbs lets it pick a GCT and keeps that GCT in gct, and computeLogPriorTerm
 * reads its prior from that GCT. The GCT is carried through XML, cloning and Graphviz output;
 * getScoreForClusterCondProbDist scores parent sets in the phased case without changing gct.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;
import de.beltavik.io.XMLParser;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElement;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.GCT;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsCAlgoJob;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsCAlgoLevelComponent;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsimoniousScoreFunction;

public
class ParsDiscreteMarkovElement
	extends DiscreteMarkovElement
{
	/**
	 * Outermost tag of this element's XML; toXML wraps everything in it and fromXML unwraps it
	 * first, so both must agree.
	 */
	protected static String XMLTAG =
		"ParsimoniousDiscreteMarkovElement";

	/**
	 * Hides the superclass field of the same name; it is a typed view of super.myParams and is
	 * re-cast after construction and after fromXML so both point to the same parameter object.
	 */
	protected ParsDiscreteMarkovElementParam myParams;
	protected ParsCAlgoJob temporaryParsCAlgoJob; // for current training process
	/**
	 * Null until computeRawLogCondProbs runs with a job set, or until fromXML reads a stored tree.
	 */
	protected GCT gct;

	
	
	public ParsDiscreteMarkovElement(StringBuffer rep)
		throws NonParsableException
	{
		super(rep);
	}
	
	/**
	 * @param params_ parameter set of this discrete Markov element
	 * @param phase_ phase of this element (only relevant in the PHASED case)
	 * @param paramEstim_ estimation type used for actual training process
	 * @param homo_or_inhomo whether this element is homogeneous or part of a phase
	 * @param type_of_startprob_ see DiscreteMarkovElement
	 * @throws Exception
	 */
	public ParsDiscreteMarkovElement(ParsDiscreteMarkovElementParam params_, int phase_, byte paramEstim_,
			byte homo_or_inhomo, byte type_of_startprob_)
		throws Exception
	{
		super(params_, phase_, paramEstim_, homo_or_inhomo, type_of_startprob_);
		// Casting here gives the subclass typed access to the parameter object the superclass
		// constructor stored.
		myParams = (ParsDiscreteMarkovElementParam) super.myParams;
		temporaryParsCAlgoJob = null;
		gct = null;
	}
	
	public String getXMLTAG()
	{
		return XMLTAG;
	}
	
	/********************************************************
	 * 					TRAINING procedures				  *
	 ******************************************************/

	public void train(Sample_2 data_, double[] weights_)
		throws Exception
	{
		// Only the homogeneous case is trained through this entry point; phased elements are
		// expected to call the five-argument train with their own parents and job.
		if(!isHomogene())
			throw new Exception("Error in "+getXMLTAG()+".train(Sample,double[]) :"+
								"this method is only available if this "+getXMLTAG()+" is "+
								"homogene");
		// create CAlgo-datas
		ParsCAlgoLevelComponent[] levelComponents = new ParsCAlgoLevelComponent[getInitialOrder()];
		// Every order position gets the very same level component reference from the parameter
		// set, not a copy.
		for(int i=0; i<levelComponents.length; i++)
			levelComponents[i] = myParams.getRefToMyParsCAlgoLevelComponent();
		// Example for a four-letter alphabet with initialOrder 2: basicLength_ is the alphabet
		// cardinality and prodAlphLengths_ is 4^2 = 16.0 context combinations, which sets the
		// hyperparameter passed to the score function.
		int basicLength_ = getDiscreteAlphabetCardinality();
		double prodAlphLengths_ = Math.pow((double)myParams.getDiscreteAlphabetLength(), (double)initialOrder);
		// The score function combines the per-parameter hyperparameter for all contexts with the
		// structure prior constant taken from the parameter set.
		ParsimoniousScoreFunction f = new ParsScoreFunctionTakeThetaIntoAccount(getParameterHyperParameter(prodAlphLengths_), myParams.getStrucPriorConst());
		ParsCAlgoJob job = new ParsCAlgoJob(levelComponents, basicLength_, f);
		// create dummy-params for current training process
		byte[] randVarDeps_ = new byte[1];
		randVarDeps_[0] = (byte) myParams.getRandVar_Idx(); // only own randVar is parent
		int[] alphLengths_ = new int[1];
		// Alphabet length is truncated to int for the single parent's alphabet size.
		alphLengths_[0] = myParams.getDiscreteAlphabetLength();
		// TRAIN
		train(data_, weights_, randVarDeps_, alphLengths_, job);
	}
	
	public void train(Sample_2 data_, double[] weights_, 
					  byte[] randVarDeps_, int[] alphLengths_,
					  ParsCAlgoJob job)
		throws Exception
	{
		// The job is visible to computeRawLogCondProbs only between these two assignments; outside
		// a training call that method falls back to the superclass computation.
		temporaryParsCAlgoJob = job;
		try {
			super.train(data_, weights_, randVarDeps_, alphLengths_);
		} finally {
			temporaryParsCAlgoJob = null;
		}
	}
	
	
	
	protected void computeLogPriorTerm()
		throws Exception
	{
		// Requires gct to be non-null, which holds only after computeRawLogCondProbs ran with a
		// job set or a GCT was loaded from XML; otherwise this dereference throws a
		// NullPointerException.
		logPriorTerm =gct.getPriorPartOfCompleteScore();
	}

	// while a training job is set, the counts are clustered by the job and the resulting GCT is kept
	protected double[] computeRawLogCondProbs(double[] rawCounts_)
		throws Exception
	{
		double[] ret=DOUBLENULLARRAY;
		if(temporaryParsCAlgoJob!=null)
		{
			// The job gets a copy, so whatever it does to the counts stays off the caller's
			// rawCounts_; that copy is what this method returns.
			double[][] temp = new double[][]{ rawCounts_.clone() };
			gct = temporaryParsCAlgoJob.runGetOptimalGCTAndClusterSufStat(temp,
																		  getParameterHyperParameter(rawCounts_.length));
			ret = temp[0];
		}
		else
			ret= super.computeRawLogCondProbs(rawCounts_);
		return ret;
	}





	/*****************************************************
	 *			EVALUATION PROCEDURES				*
	 *****************************************************/

	/**
	 * Returns the maximal score the given job reaches on the raw counts of the given
	 * random variables (only available in the PHASED case).
	 */
	public double getScoreForClusterCondProbDist(Sample_2 data_, double[] weights_, byte[] randVars_, int[] randVarsAlphLengths_,
			ParsCAlgoJob job_)
		throws Exception
		{
			// Rejects homogeneous elements, more parents than initialOrder (the last entry of
			// randVars_ is not counted), and a non-empty weights array whose length differs from
			// the sample size; null or empty weights pass.
			if(isHomogene())
				throw new Exception("Error in "+getXMLTAG()+".getBNScoreForRandVars(): "+
									"method only available in PHASED-case.");
			if( (randVars_.length-1) > initialOrder)
				throw new Exception("Error in "+getXMLTAG()+".getBNScoreForRandVars(): "+
									"number of given parents exceeds given maximal order");
			if(weights_!=null)
				if(weights_.length>0)
					if(weights_.length !=data_.getNumberOfElements())
						throw new Exception("Error in "+getXMLTAG()+".getBNScoreForRandVars(): "
						+"weights does not have right length. "+
						"If weights!=null: weights.length==Sample.getNumberOfElements() is required.");
			// Number of count cells is the product of the given alphabet lengths, e.g. {4,4,4}
			// gives 64; the product is an int and must fit in that range.
			int prodAlphL=1;
			for(int i=0; i<randVarsAlphLengths_.length;)
				prodAlphL=prodAlphL*randVarsAlphLengths_[i++];
			// A real order of 0 is handed to determineRawCounts, together with the address factors
			// of the given alphabet lengths and this element's phase.
			int fakeRealOrder=0;
			double[] temp =  determineRawCounts(data_, weights_,
												prodAlphL,
												isHomogene(),
												fakeRealOrder,
												computeAddressFactors(randVarsAlphLengths_),
												phase, randVars_);
			// Only the maximal score is returned; the job's result is not stored in gct.
			return job_.runAndGetMaximalScore(new double[][]{ temp });
		}
	
	/****************************************************
	 * 			Input, Output, Cloning procedures		*
	 ****************************************************/

	public StringBuffer toXML()
	{
		StringBuffer buf=super.toXML();
		// The superclass XML is nested under superParameter so fromXML can separate it from the
		// GCT entries; the flag tag name must match the one fromXML reads.
		XMLParser.addTags(buf, "superParameter");
		if(gct==null)
			XMLParser.appendObjectWithTags(buf, false, "myGCTExsists");
		else
		{
			XMLParser.appendObjectWithTags(buf, true, "myGCTExsists");
			XMLParser.appendObjectWithTags(buf, gct , "myGCT");
		}
		XMLParser.addTags(buf, getXMLTAG());
		return buf;
	}
	
	public void fromXML(StringBuffer rep_)
		throws NonParsableException
	{
		// Unwraps the outer tag first, then passes only the superParameter section to the
		// superclass reader.
		rep_= XMLParser.extractForTag(rep_, getXMLTAG()   );//throws NonParsableException already
		super.fromXML(XMLParser.extractForTag(rep_, "superParameter"));
		if(XMLParser.extractObjectForTags(rep_, "myGCTExsists", boolean.class))
			gct=XMLParser.extractObjectForTags(rep_,"myGCT", GCT.class);
		else
			gct=null;
		// Refreshes the typed reference from the superclass field after it has been read, and
		// clears any job so the loaded element is not in a training state.
		myParams = (ParsDiscreteMarkovElementParam) super.myParams;
		temporaryParsCAlgoJob = null;
	}

	public ParsDiscreteMarkovElement clone()
		throws CloneNotSupportedException
	{
		// The job is never shared with the copy, and a present GCT is cloned so later training of
		// either element does not alter the other's tree.
		ParsDiscreteMarkovElement clone = (ParsDiscreteMarkovElement) super.clone();
		clone.temporaryParsCAlgoJob = null;
		if(gct==null)
			clone.gct=null;
		else
			clone.gct = gct.clone();
		return clone;
	}

	/****************************************************
	 *				Getters & Setters					*
	 ****************************************************/

	public ParsDiscreteMarkovElementParam getCurrentParameterSet()
		throws Exception
	{
		// Hands out a clone, so callers cannot change this element's parameters through the
		// result.
		return myParams.clone();
	}
	
	public double getMyStrucPriorConst() throws Exception
	{
		// Same constant that train passes to the score function.
		return myParams.getStrucPriorConst();
	}
	
	/**
	 * Returns the level component held by the parameter set of this element, as the parameter
	 * set hands it out.
	 */
	public double getStrucPriorConst() throws Exception
	{
		return myParams.getStrucPriorConst();
	}
	
	public byte getMyRandVarIdx() throws Exception
	{
		return (byte) myParams.getRandVar_Idx();
	}
	
	public ParsCAlgoLevelComponent getRefToMyParsCAlgoLevelComponent()
	{
		// Shared reference: it is the object train places at every level of the job.
		return myParams.getRefToMyParsCAlgoLevelComponent();
	}
	
	public void appendMyGCTAsGraphvizRepresentation(StringBuffer buf)
	{
		if(gct!=null)
		{
			// Keeps -1 as the index passed to the GCT when the parameter set cannot report its
			// random variable index.
			int idx=-1;
			try{ idx = myParams.getRandVar_Idx();
			}catch(Exception e){/*do nothing here: -1 will indicate this*/}
			gct.getGraphvizRepresentation(idx, buf);
		}
	}
   
	public int getGraphizRepresentationAsPartOfAnother(int startNodeNum,
			StringBuffer buf,
			boolean closeGraphVizRep)	
	{
		if(gct!=null)
		{
			// Same index lookup as in appendMyGCTAsGraphvizRepresentation, with -1 as the
			// fallback.
			int idx=-1;
			try{ idx = myParams.getRandVar_Idx();
			}catch(Exception e){/*do nothing here: -1 will indicate this*/}
			return gct.getGraphizRepresentationAsPartOfAnother(startNodeNum, 
														idx,  
														buf, 
														closeGraphVizRep);	
		}
		else
			return (startNodeNum-1);	
	}
	
	
	public GCT getRefToMyGCT()
	{
		// Returns the live tree, not a copy; changes made by the caller affect this element and
		// its XML output.
		return gct;
	}

	/****************************************************
	 * 			Independent checker methods				*
	 ****************************************************/


	
	public String getInstanceName() { return "ParsimoniousDiscreteMarkovElement";}

}
