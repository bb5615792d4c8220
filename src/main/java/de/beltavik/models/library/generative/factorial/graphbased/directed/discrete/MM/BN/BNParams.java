/*
 * Extends the phased Markov model parameter set by one byte-valued free parameter, the structure
 * type, which picks how a BayesNet scores candidate structures. The value is kept in two places:
 * the field BNS_type and the last SimpleParameter that loadParameters appends.
 * putParamValuesIntoParameterObjects copies the field into the container, and
 * extractParamValuesFromParameterObjects copies it back. The value constructors fill the local
 * fields first, then derive defaults, then synchronise the container, and only then reject values
 * out of range.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.models.AbstractModel;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.PhasedMMParams;
import de.beltavik.parameters.ParameterException;
import de.beltavik.parameters.SimpleParameter;

/**
 * Syntactically equivalent to {@link PhasedMMParams}. Introduces additionally only a parameter,
 * the {@link #BNS_type}.
 */
public class BNParams extends PhasedMMParams {

    /**
     * The tag to access this {@link Storable}s internal representation somewhere stored in the
     * internal representation of a higher level {@link Storable}
     */
    protected static final String XMLTAG = "BNParams" ;

    /**
     * Base constructor that all others reach; the homogeneous flag goes unchanged to
     * PhasedMMParams.
     */
    protected BNParams( Class<? extends AbstractModel> instanceClass, boolean homogeneous ){
	super( instanceClass , homogeneous );
    }

    public BNParams( Class<? extends BayesNet> instanceClass ){
	this( instanceClass, false );
    }

    /**
     * Defaults to BayesNet as the instance class and to a non-homogeneous model.
     */
    public BNParams(){
	this( BayesNet.class, false );
    }

    /**
     * Restores the set from its XML representation; all parsing is done by the superclass.
     */
    public BNParams( StringBuffer rep ) throws NonParsableException{
	super(rep);
    }

    public BNParams( byte paramEstim, int length, DiscreteMarkovElementParam[] phaseParams, byte bnsType ) throws ParameterException, Exception{
	this();
	// The order matters: local fields are set first, then defaults are derived from them. The two
	// flags then mark local values as present but the container as not yet matching, so the next
	// call copies the local values into the parameter objects.
	setConstructorParams( paramEstim, length, phaseParams, bnsType );
	computeLocalAdditionalParametersAndSetDefaults();
	local_extracted_parameters_are_set = true;
	extracted_parameters_have_right_values = false;
	setExtractedParametersAndParameterContainerToRightContent();
	// The range check runs last, on the final local values, and a failure aborts construction with
	// a ParameterException.
	if( notAllGivenLocalParametersInRightRange() ) throw new ParameterException( "Error in constructor of "+getXMLTAG()+"(DiscreteMarkovElement[],paramEstim): "+
		"some values of given parameters are not in right range." );
    }

    public BNParams( Class<? extends BayesNet> instanceClass, byte paramEstim, int length, DiscreteMarkovElementParam[] phaseParams, byte bnsType
	    ) throws ParameterException, Exception{
	// Same sequence as the constructor above, but with a BayesNet subclass chosen by the caller as
	// the instance class.
	this( instanceClass );
	setConstructorParams( paramEstim, length, phaseParams, bnsType );
	computeLocalAdditionalParametersAndSetDefaults();
	local_extracted_parameters_are_set = true;
	extracted_parameters_have_right_values = false;
	setExtractedParametersAndParameterContainerToRightContent();
	if( notAllGivenLocalParametersInRightRange() ) throw new ParameterException( "Error in constructor of "+getXMLTAG()+"(DiscreteMarkovElement[],paramEstim): "+
		"some values of given parameters are not in right range." );
    }

    /**
     * Left empty; the structure type is set only through setConstructorParams or when values are
     * extracted from the container.
     */
    @Override
    protected void setBNSType(){
    }
    
    /**
     * Set all parameter (-sets) needed to create a valid parameter-structure
     * 
     * @param paramEstim
     *            determines the way of estimating the parameters
     * @param length
     *            the length of the train-data
     * @param phasedParams
     *            the ParameterSets of the AbstractMarkovElementParams for each 
     *            random variable 
     * @param bnsType the BayesNet_Structure-Type to use 
     */
    protected void setConstructorParams(  byte paramEstim, int length, DiscreteMarkovElementParam[] phasedParams, byte bnsType  
	    ) throws Exception{
	super.setConstructorParams( paramEstim , length , phasedParams );
	// Only the local field is set here; the parameter container is filled later by
	// putParamValuesIntoParameterObjects.
	BNS_type = bnsType;
    }

    protected void loadParameters() throws Exception{
	//if already initialized return
	if( parameters != null && parameters.size() == getNumberOfFreeConstructorParameters() ){
	    return ;
	}
	// bnsType is appended after the superclass entries, so its index equals
	// super.getNumberOfFreeConstructorParameters().
	super.loadParameters();

	//generate parameter
	parameters.add( new SimpleParameter( DataType.BYTE , "bnsType" , "Determines the way of maximizing the "+
		"usd network structure of the BayesNet. (valid vaues are: "+
		"BayesNetStructure.NO_BNS, BayesNetStructure.ML_BNS, BayesNetStructure.MAP_INTEGRATED_OVER_THETA_BNS " +
		"and BayesNetStructure.MAP_USING_THETA_BNS)",true) );
    }

    @Override
    public byte getBNSType()throws Exception {
	// The stored byte is returned only after checkForLocalParameterRequest has run.
	checkForLocalParameterRequest();
	return BNS_type;
    }

    /**
     * sets all local parameters to the values currently given by the ParameterSet
     * 
     * @throws Exception 
     *             <br/>
     *             if local parameters have not been yet extracted from <code>parameters</code>
     */
    protected void extractParamValuesFromParameterObjects() throws Exception{
	super.extractParamValuesFromParameterObjects();
	// Reads the container entry at position 2 and unboxes it as a Byte.
	BNS_type = ((Byte) parameters.get( 2 ).getValue() ).byteValue();
    }

    /**
     * sets the parameter container to the local values of the parameters
     */
    protected void putParamValuesIntoParameterObjects() throws Exception{
	super.putParamValuesIntoParameterObjects();
	// Writes to the slot right after the superclass entries, which is where loadParameters put
	// bnsType.
	parameters.get( super.getNumberOfFreeConstructorParameters() ).setValue( BNS_type );
    }

    /**
     * @return false, if all (valid) parameters have counter values and these values are not in right range<br/>
     *         true, else (means if there are already values but they are not in right range)
     */
    protected boolean notAllGivenLocalParametersInRightRange(){
	// The superclass result is ORed with the test that BNS_type is outside 0 to 3; for example
	// type 2 keeps the superclass result, while type 5 forces true.
	boolean erg = super.notAllGivenLocalParametersInRightRange();
	//the four BayesNetStructure types, 0 to 3
	erg |= !( BNS_type == 0 ||
	BNS_type == 1 ||
	BNS_type == 2 ||
	BNS_type == 3 );
	return erg;
    }

    public String getXMLTAG(){
	return XMLTAG;
    }

    public BNParams clone() throws CloneNotSupportedException{
	return (BNParams) super.clone();
    }

    @Override
    public int getNumberOfFreeConstructorParameters(){
	// One more than the superclass, for bnsType; loadParameters compares the container size
	// against this count.
	return super.getNumberOfFreeConstructorParameters()+1;
    }

    @Override
    public String getInstanceName() {
	return "BayesNet";
    }

    @Override
    public String getInstanceComment() {
	return "The ParameterSet <code>BNParams</code> is used to initialize <code>BayesNet</code>s. +"+
	"<code>BayesNet</code>s are a generalization of phased MarkovModels allowing statistical dependences "+
	"between non-adjacent positions. Further on <code>BayesNet</code>s are able to handle only discete "+
	"alphabets (the realizations of random variables are discrete like the DNA-alphabet).";

    }
}
