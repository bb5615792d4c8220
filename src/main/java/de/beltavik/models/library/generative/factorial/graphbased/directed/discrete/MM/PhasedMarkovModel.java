/*
 * Holds a phased Markov model over sequences of fixed length. It keeps one DiscreteMarkovElement
 * per phase position (random variable), a BayesNetStructure that decides which positions each
 * element depends on, and a PhasedMMParams set that supplies alphabet, length, phase and
 * per-element settings. Training first fits the structure, handing it this model so it can query
 * node count, initial orders and network type. It then trains each element with the dependencies
 * found for its node. Scoring and the prior both sum per-element log values, and XML restoration
 * rebuilds all three parts and checks that length and element count agree with the phase.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM;

import de.beltavik.NonParsableException;
import de.beltavik.NotTrainedException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.library.generative.factorial.graphbased.directed.BayesNetStructure;
import de.beltavik.models.library.generative.factorial.graphbased.directed.DirectedGraphAbstractModel;
import de.beltavik.InstantiableFromParameterSet;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;

/**
 * 
 * Offers the estimation of a phased Markov model structure (see model parameters for the precise definition
 * of this model class), given such data, i.e., an array of sequences. The order(s) of this model, i.e., the 
 * dependency structure between random variables for the Markov models, is scored and estimated using a Bayesian 
 * network scoring approach. 
 * 
 */


public class PhasedMarkovModel extends DirectedGraphAbstractModel implements InstantiableFromParameterSet {

    /** Tag which is used in the XML-representation of PhasedMarkovModels.*/
    protected static final String XMLTAG="PhasedMarkovModel";

    /** These parameters are used to adjust the structure of this PhasedMarkovModel-object. The parameters can
     *  be set by the user. This model is trained with the given example sequence sample in accordance to these parameters.
     */
    protected PhasedMMParams myParams;

    /** As soon as this PhasedMarkovModel is trained these DiscreteMarkovElements will be trained and changed as the model changes.*/
    protected DiscreteMarkovElement[] myDiscreteMarkovElements;

    /** As soon as this PhasedMarkovModel is trained its internal Bayesian network structure will be adapted to the 
     *  example sequences and changed if trained again. 
     */
    protected BayesNetStructure myBNS;

    /** true as soon as this PhasedMarkovModel has been trained.*/
    protected boolean isTrained;



//constructors


    /**
     * Creates an untrained model for the given parameter set: the set is cloned, the structure
     * is left to training and one element is created per random variable of the phase.
     * @param params the params
     * @throws Exception if the parameters are not consistent
     */
    public PhasedMarkovModel(PhasedMMParams params) throws Exception {       
        super(params.getAlphabet(),params.getLength());
        myParams=params.clone();
        myBNS=new BayesNetStructure();
        initializeDiscreteMarkovElements();
        isTrained=false;
    }


    /**
     * Instantiates a new phased Markov model.
     * @param rep the StringBuffer this object should be constructed from
     * @throws NonParsableException the non parsable exception
     */
    public PhasedMarkovModel(StringBuffer rep) throws NonParsableException {     
        super(rep);
    }


//methods


    public PhasedMarkovModel clone() throws CloneNotSupportedException {
        // After super.clone the copy shares the original's params, structure and element array, so
        // each is replaced below by its own clone; otherwise training either copy would change the
        // other.
        PhasedMarkovModel clone=(PhasedMarkovModel)super.clone();

        // A null part stays null, so a model whose parameters or structure were never set can
        // still be cloned.
        clone.myParams=(myParams==null)? null:myParams.clone();      
        clone.myBNS=(myBNS==null)? null:(BayesNetStructure)myBNS.clone();

        if (myDiscreteMarkovElements!=null){
            clone.myDiscreteMarkovElements=new DiscreteMarkovElement[myDiscreteMarkovElements.length];
            // The post-increment runs after the element is read, so slot i of the copy always
            // receives the clone of slot i of the original, keeping phase positions aligned.
            int i=0;while(i<clone.myDiscreteMarkovElements.length)clone.myDiscreteMarkovElements[i]=myDiscreteMarkovElements[i++].clone();
        } else clone.myDiscreteMarkovElements=null;

        return clone;        
    }   


    /**
     * Training runs in a fixed order: the structure must be learned first, because each element
     * takes its dependency list from myBNS. isTrained is set only after both stages return without
     * an exception.
     */
    public void train(Sample_2 data, double[] weights) throws Exception{

        //(A) check for correctness of data and weights compatible with params:
        
        if (!alphabets.checkConsistency(data.getAlphabetContainer())){
            // The sample's alphabet container must be consistent with the model's, otherwise
            // nothing is trained.
            throw new Exception("Error in "+getXMLTAG()+".train():"
                    +"AlphabetContainer of given Sample is not consistent with"
                    +"the AlphabetContainer underlaying this PhasedMarkovModel");
        } 
        // Null weights are passed on unchanged; a non-null array needs exactly one weight per
        // sequence, e.g. a sample of 10 sequences needs 10 weights.
        if (weights!=null && weights.length!=data.getNumberOfElements()){
            throw new Exception("Error in "+getXMLTAG()+".train(Sample_2 data, double[] weight: "
            +"weights!=null but weights.length!=data.getNumberOfElements())");
        }
        // Without a parameter set there is no phase and no per-element settings, so training is
        // refused before anything is modified.
        if (myParams==null){
            throw new Exception("Error in "+getXMLTAG()+".train(Sample_2 data, double[] weight: "
                    +"parameterSet not set yet.");
        }
        
        //(B1) train BayesNetStructure
        
        myBNS.train(data, weights, this);
        
        //(B2) train DiscreteMarkovElements
         
        trainMyDiscreteMarkovElements( data, weights);
        
        isTrained=true;
    }


    /**
     * Initializes the {@link de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElement}s.
     * @throws Exception the exception
     */
    protected void initializeDiscreteMarkovElements()throws Exception {

        // Before building elements, checks that the parameter sets map one-to-one onto the random
        // variables 0..phase-1.
        if (myParams==null){
            throw new Exception("Error in "+getXMLTAG()+".initializeDiscreteMarkovElements(): "
                    +"ParameterSet not set yet.");
        }
        
        //get and check right size of boolean test-field:

        int phase=myParams.getPhase();
        // test[k] records whether some parameter set already claimed random variable k; an index
        // from getRandVar_Idx outside 0..phase-1 raises ArrayIndexOutOfBoundsException here.
        boolean[]test=new boolean[phase];       
        int i=0,idx;

        //check whether user has correct defined parameters of DiscreteMarkovElements, i.e., whether
        //(a) a parameterSet of the DiscreteMarkovElement was defined for each randomVariable and
        //(b) the parameterSet belongs to the given randVar:

        while (i<test.length){
            idx=myParams.getRandVar_Idx(i);
            // Duplicate claims are rejected: with phase 3 and indices 0, 2, 0, the third entry
            // finds test[0] already true and throws.
            if (test[idx]){
                throw new Exception("Error in "+getXMLTAG()+".initializeDiscreteMarkovElements(): "
                        +"at least two DiscreteMarkovElementParameterSets are defined for one and the same "
                        +"random variable");
            } else test[idx]=true;
            i++;
        }
        i=0;
        // Second pass requires that every random variable 0..phase-1 was claimed by some parameter
        // set.
        while (i<test.length){
            if (!test[i]){
                throw new Exception("Error in "+getXMLTAG()+".initializeDiscreteMarkovElements(): "
                        +"at least for one random variable no DiscreteMarkovElementParameterSets is defined.");
            }
            i++;
        }

        //init DiscreteMarkovElements:

        myDiscreteMarkovElements=new DiscreteMarkovElement[phase];
        i=0; 
        while (i<phase){
            // Each element is stored at its random variable's index, not at the parameter set's
            // position i, so myDiscreteMarkovElements[k] always belongs to random variable k. This
            // is the same index used as node k when training.
            myDiscreteMarkovElements[myParams.getRandVar_Idx(i)]
                                     =new DiscreteMarkovElement(myParams.getMarkovElementParamAt(i)
                                    ,myParams.getPhase()        //forPhasedMarkovModel
                                    ,myParams.getParamEstim()
                                    ,myParams.getModelType()
                                    ,myParams.getStartProbType());
            i++;
        }
    }


    /**
     * Train my {@link de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElement}s.
     * @param data data which should be used in training
     * @param weights the weights
     * @throws Exception the exception
     */
    protected void trainMyDiscreteMarkovElements(Sample_2 data, double[] weights)
    throws Exception{

        if (myParams==null){
            throw new Exception("Error in "+getXMLTAG()
                    +".trainMyDiscreteMarkovElements(Sample_2 data, double[] weight: "
                    +"parameterSet not set yet.");
        }
        int i=0; 
        // Element i is trained with the dependencies of structure node i and the alphabet lengths
        // of exactly those dependencies, so node i and element i must denote the same random
        // variable. The array must already hold phase elements.
        while (i<myParams.getPhase()){
            myDiscreteMarkovElements[i].train(data ,weights 
                    ,myBNS.getRandVarDepsForNode(i)
                    ,myParams.getAlphLengthsForRandVarDeps(myBNS.getRandVarDepsForNode(i)));
            i++;
        }
    }


    /**
     * Gets the probabilty for given sequence section based on this model.
     * @param sequence sequence for which this model should be used
     * @param startpos start-position of the subsequence of sequence which should be scored
     * (on base for 0, both start- and endpos inclusive)
     * @param endpos end-position
     * @return probability of subsequence [startpos..endpos]
     * @throws NotTrainedException the not trained exception
     * @throws Exception the exception
     */
    public double getProbFor(Sequence sequence, int startpos, int endpos) 
    throws NotTrainedException, Exception{
        if(!isTrained){
            throw new NotTrainedException("Error in PhasedMarkovModel.getProbFor(): model not trained yet");
        }
        // The probability is computed in log space and exponentiated once at the end; for long
        // ranges the double result can underflow to 0.0 while the log value stays finite.
        return StrictMath.exp(getLogProbFor(sequence,startpos,endpos));
    }


    public double getLogProbFor(Sequence sequence, int start, int end) throws Exception{

        if(!isTrained()){
            throw new NotTrainedException("Error in PhasedMarkovModel.getLogProbFor(): "
                    +"model not trained yet"); // i.e. distributions not set yet
        }

        // The alphabet container is checked on every call, so a sequence over a different alphabet
        // is rejected rather than scored.
        if (!alphabets.checkConsistency(sequence.getAlphabetContainer())){
            throw new Exception("Error in PhasedMarkovModel.getLogProbFor():"
                    +"AlphabetContainer of sequences is not consistent with"
                    +"the AlphabetContainer used by this PhasedMarkovModel");
        } 
        
        double ret=0.0;
        // Every element receives the same start and end, and the model's log probability is the
        // sum of their results, i.e. the product of their probabilities: element values -2.0 and
        // -3.5 give -5.5.
        int i=0; while(i<myParams.getPhase()){
            ret+=myDiscreteMarkovElements[i++].getLogProbFor(sequence ,start ,end);
        }
        return ret;
    }


    public double getLogPriorTerm() throws  Exception{
        // The prior is defined only after training, since the element terms belong to trained
        // elements.
        if (!isTrained()) {
            throw new NotTrainedException("Error in "+getXMLTAG()+".getLogPriorTerm(): "
                    +"This PhasedMarkovModel is not trained yet.");
        }
        double ret = 0.0;
        // The log prior is the sum of the element log priors, taken over the whole element array
        // rather than over myParams' phase.
        int i=0; 
        while (i<myDiscreteMarkovElements.length) ret+=myDiscreteMarkovElements[i++].getLogPriorTerm();
        return ret;
    }

    public double getPriorTerm() throws  Exception{
        // Converts the summed log prior back to a plain value; the terms are multiplied in effect.
        return java.lang.Math.exp(getLogPriorTerm());
    }



    public boolean isTrained(){return isTrained;}



    public NumericalResultSet getNumericalCharacteristics() throws Exception {
        // Reports a single characteristic: the ESS of the first element parameter set, taken as
        // representative for all positions, as the description text states; this needs myParams to
        // be set.
        NumericalResult[] temp=new NumericalResult[1];
        temp[0]=new NumericalResult("ess","The sum of all used hyper-parameter of cond.prob.-params per position (assumption: ess qual at all positions)" ,myParams.getRefToMarkovElementParamAt(0).getESS());
        return new NumericalResultSet(new NumericalResult[][]{temp});
    }


    public String toString(){return toXML().toString();}


    /**
     * Returns the XML-representation of this model.
     * @return the XML-representation
     */
    public StringBuffer toXML(){
        StringBuffer buf=new StringBuffer();
        XMLParser.appendObjectWithTags(buf,isTrained,"isTrained");
        XMLParser.appendObjectWithTags(buf,length,"myLength");
        XMLParser.appendObjectWithTags(buf,myDiscreteMarkovElements!=null,"myDiscreteMarkovElementsAlreadyExists");
        if (myDiscreteMarkovElements!=null){
            StringBuffer elements=new StringBuffer();
            XMLParser.appendObjectWithTags(elements,myDiscreteMarkovElements.length,"numberOfElements");
            for (int i=0;i<myDiscreteMarkovElements.length;i++){
                XMLParser.appendObjectWithTags(elements,myDiscreteMarkovElements[i],"element"+i);
            }
            XMLParser.addTags(elements,"myDiscreteMarkovElements");
            buf.append(elements);
        }
        XMLParser.appendObjectWithTags(buf,myParams!=null,"myParamsAlreadyExists");
        if (myParams!=null) XMLParser.appendObjectWithTags(buf,myParams,"myParams");
        XMLParser.appendObjectWithTags(buf,myBNS!=null,"myBNSAlreadyExists");
        if (myBNS!=null) XMLParser.appendObjectWithTags(buf,myBNS,"myBNS");
        StringBuffer add=additionalInfoForXMLRepresentation();
        XMLParser.addTags(add,"additionalInformation");
        buf.append(add);
        XMLParser.addTags(buf,getXMLTAG());
        return buf;
    }


    /**
     * Returns additional information for XML-representation.
     * @return additional information for XML-representation.
     */
    protected StringBuffer additionalInfoForXMLRepresentation(){return new StringBuffer();}


    /**
     * Reads the fields in a fixed order and then cross-checks them. The checks use myParams, so a
     * representation without parameters fails at the alphabet step.
     */
    public void fromXML(StringBuffer rep) throws NonParsableException{
        final String thisMethodsXMLTag=getXMLTAG();
        // Narrows rep to the content of this model's tag so that the nested tags below are looked
        // up only inside it.
        rep=XMLParser.extractForTag(rep,thisMethodsXMLTag);
        isTrained=XMLParser.extractObjectForTags(rep,"isTrained",boolean.class);
        length=XMLParser.extractObjectForTags(rep,"myLength",int.class);
        // Each optional part is preceded by an "AlreadyExists" flag; when false the field is set
        // to null instead of keeping a value from before the call.
        if (XMLParser.extractObjectForTags(rep,"myDiscreteMarkovElementsAlreadyExists",boolean.class)){
            StringBuffer elements=XMLParser.extractForTag(rep,"myDiscreteMarkovElements");
            myDiscreteMarkovElements=new DiscreteMarkovElement[XMLParser.extractObjectForTags(elements,"numberOfElements",int.class)];
            int i=0;while(i<myDiscreteMarkovElements.length){
                myDiscreteMarkovElements[i]=XMLParser.extractObjectForTags(elements,"element"+i,DiscreteMarkovElement.class);
                i++;
            }
        } else myDiscreteMarkovElements=null;
        if (XMLParser.extractObjectForTags(rep,"myParamsAlreadyExists",boolean.class)){
            myParams=XMLParser.extractObjectForTags(rep,"myParams",PhasedMMParams.class);
            //extract parameters:
            final String ParametersNotExtractedMSG="Error in "+getXMLTAG()+".fromXML() due "
            +"to an error during extracting the ParameterSet of "
            +"this model.";
            // The restored parameter set must rebuild its internal parameter state before use; a
            // failure is rethrown as NonParsableException carrying the original stack trace.
            try{myParams.setExtractedParametersAndParameterContainerToRightContent();}
            catch(Exception e){
                NonParsableException ex=new NonParsableException(ParametersNotExtractedMSG);          
                ex.setStackTrace(e.getStackTrace());
                throw ex;
            }
        } else myParams=null;
        if (XMLParser.extractObjectForTags(rep,"myBNSAlreadyExists",boolean.class)){
            // The structure is restored as stored, including any dependencies learned during an
            // earlier training.
            myBNS=XMLParser.extractObjectForTags(rep,"myBNS",BayesNetStructure.class);
        } else myBNS=null;
        int phase=Integer.MAX_VALUE;
        // alphabets is taken from the restored parameters, not from its own tag; if myParams is
        // null the call throws NullPointerException, which is caught and reported as
        // NonParsableException.
        try{alphabets=myParams.getAlphabet();}catch(Exception e){throw new NonParsableException(
                "Error in "+getXMLTAG()+".fromXML(StringBuffer): "
                +"an error occured during extracting the AlphabetContainer from the reconstructed "
                +"PhasedMMParams-parameter-set");
        }
        try{phase=myParams.getPhase();}catch(Exception e){
            NonParsableException ex=new NonParsableException("Error in "+getXMLTAG()+".fromXML(): "
                    +" due to an error during method call myParams.getPhase()");
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
        // The restored length must be a whole multiple of the phase, e.g. length 12 with phase 3
        // passes, length 10 is rejected.
        if (!extractedLengthOK(phase)) throw new NonParsableException("Error in "+getXMLTAG()+".fromXML(): "
                +"length is no integer multiple of" +
                        " this models phase or"
                        +"extracted length is not equal to zero in homogene model-case." );
        // When elements were restored, there must be exactly one per phase position, matching the
        // loops in getLogProbFor and trainMyDiscreteMarkovElements.
        if ((myDiscreteMarkovElements!=null)
                && (myDiscreteMarkovElements.length!=phase)){ throw new NonParsableException("Error in "+getXMLTAG()+".fromXML(): "
                        +"number of extracted DiscreteMarkovElements does not fit this models phase");}
    }


    /**
     * Checks whether the current length is a right length.
     * @param phase the phase
     * @return true only if length is an integral multiple of phase
     */
    protected boolean extractedLengthOK(int phase){ 
        // Example: length 9 with phase 3 leaves remainder 0 and passes; length 8 leaves 2 and
        // fails. Length 0 passes for any non-zero phase.
        if (length%phase!=0) return false;
        return true;
    }


    /**
     * Returns the real initial order at given position in phase.
     * @param idx position at which the order should be returned
     * @return the real initial order at given position in phase.
     * @throws Exception the exception
     */
    protected int getInitialOrderAt(int idx) throws Exception{
        if (myParams==null){
            throw new Exception("Error in "+getXMLTAG()+".getInitialOrderAt(int): "
                    +"parameterSet not set yet.");
        }
        // idx must address an existing element parameter set, 0..count-1; with 4 sets, idx 4 and
        // idx -1 are rejected.
        if ((idx<0)||(idx > myParams.getNumberOfDiscreteMarkovElementParamSets()-1)){
            throw new Exception("Error in "+getXMLTAG()+".getInitialOrderAt(idx): "
                    +"idx is not in right range");
        }else return myParams.getInitialOrderForPhase(idx);
    }



    /**
     * Gets (a reference to clone of) a {@link de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElement}.
     * @param idx index of the {@link de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElement} which should be returned.
     * @return a clone of the certain {@link de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElement}.
     * @throws CloneNotSupportedException the clone not supported exception
     */
    public DiscreteMarkovElement getDiscreteMarkovElementAt(int idx) throws CloneNotSupportedException {
        // A missing array or an out-of-range idx yields null instead of an exception.
        if (myDiscreteMarkovElements==null) return null;
        if ((idx<0)||(idx > myDiscreteMarkovElements.length-1)) return null;
        else return myDiscreteMarkovElements[idx].clone();
    }


    /**
     * Gets the maximal markov order.
     * @return the maximal markov order
     * @throws UnsupportedOperationException the unsupported operation exception
     */
    public byte getMaximalMarkovOrder() throws UnsupportedOperationException{
        if (myParams==null){
            throw new UnsupportedOperationException("Error in "+getXMLTAG()+"getMaximalOrder(): "
                    +"parameterSet not set yet.");
        }
        // The maximum starts at 0 and only larger real orders replace it, e.g. orders 1, 3, 2 give
        // 3; each order is narrowed to byte.
        byte maxOrder=0;
        int i=0;
        while (i<myDiscreteMarkovElements.length){
            if (myDiscreteMarkovElements[i].getRealOrder()>maxOrder)
                maxOrder=(byte)myDiscreteMarkovElements[i].getRealOrder();
            i++;
        }
        return maxOrder;
    }





    /**
     * Sets the parameters of this model and resets it to an untrained model.
     * @param set the parameter set, a {@link PhasedMMParams}
     * @throws Exception if the parameters are not consistent
     */
    public void fromParameterSet(ParameterSet set) throws Exception{
        PhasedMMParams params=((PhasedMMParams)set).clone();
        alphabets=params.getAlphabet();
        length=params.getLength();
        myParams=params;
        myBNS=new BayesNetStructure();
        initializeDiscreteMarkovElements();
        isTrained=false;
    }


    /**
     * Returns a copy of the current parameters of this model.
     * @return the current parameters
     * @throws Exception if they could not be copied
     */
    public PhasedMMParams getCurrentParameterSet() throws Exception{
        return myParams==null?null:myParams.clone();
    }


    /**
     * Sets the length of this model and its parameters.
     * @param val the new length, a positive integer multiple of the phase
     * @throws Exception if the parameters are not set or the length does not fit the phase
     */
    public void setLength(int val) throws Exception{
        if(myParams==null){
            throw new Exception("Error in "+getXMLTAG()+".setLength(): "
                    +"parameterSet not set yet.");
        }
        // Example with phase 3: 6 and 9 pass, 7 fails the remainder test, and 0 fails because it
        // is below the phase although 0 % 3 is 0.
        if ((val%myParams.getPhase()!=0)|| val < myParams.getPhase()){
            throw new Exception("Error in "+getXMLTAG()+".setLength(int val): "
                    +"new length is no integer multiple of this models phase");
        } else {
            // The model length and the parameter set are updated together, and alphabets is then
            // reread from the parameters so the model uses the container they report for the new
            // length.
            this.length=val;
            myParams.setLength(val);
            this.alphabets=myParams.getAlphabet();
        }
    }

    /**
     * Gets my Bayes net structure as graphviz representation.
     * @return my BayesNetStructure as graphviz representation.
     */
    public StringBuffer getMyBNSAsGraphvizRepresentation(){return myBNS.getGraphvizRepresentation();}

    public String getXMLTAG(){return XMLTAG;}

    /**
     * The network has one node per phase position, so the node count equals the phase and needs
     * myParams.
     */
    public int getNumOfNodes() throws Exception{return getPhase();}
    /**
     * Gets the phase.
     * @return the phase
     * @throws Exception the exception
     */
    public int getPhase() throws Exception{
        if (myParams==null){
            throw new Exception("Error in "+getXMLTAG()+".getPhase(): "
                    +"parameterSet not set yet.");
        }
        return myParams.getPhase();
    }

    public byte getBNSType() throws Exception{
        // The network type comes from the parameters, so structure training that asks for it fails
        // while myParams is null.
        if (myParams==null){
            throw new Exception("Error in "+getXMLTAG()+".getBNSType(): "
                    +"parameterSet not set yet.");
        }
        return myParams.getBNSType();
    }

    /**
     * Node idx's initial order is the one set for phase position idx, with the range check of
     * getInitialOrderAt.
     */
    public int getInitialOrderForNode(int idx) throws Exception{return  
        getInitialOrderAt(idx);}

    protected double getBNScoreForRandVars(Sample_2 data, double[] weights, byte[] randVarDeps) throws
    Exception{
        // Always throws: this model offers no score for dependency sets, so any request for one
        // fails instead of returning a value.
        throw new Exception("Error in "+getXMLTAG()+".getBNScoreForRandVars(): "
                +"this model is a PhasedMarkovModel. Since this model does not need a "
                +"special BayesNetStructure, this method should never used.");
    }

    /**
     * The name embeds the largest real order over all elements, e.g. "PhasedMarkovModel(2)"; like
     * getMaximalMarkovOrder, it throws UnsupportedOperationException while myParams is null.
     */
    public String getInstanceName(){return ("PhasedMarkovModel("+getMaximalMarkovOrder()+")");}
}
