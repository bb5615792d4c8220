/*
 * Parameter set for ParsBayesNet: it keeps the structure type of BNParams but uses
 * ParsDiscreteMarkovElementParam sets for the positions. loadMyPhaseParams builds the container's
 * per-position entries from that class, and getMarkovElementParamAt hands out clones of the stored
 * sets. The range check also rejects parameter estimation types 0 and 1, on top of the BNParams
 * checks.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.ParsBN;

import de.beltavik.NonParsableException;
import de.beltavik.models.AbstractModel;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BNParams;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;
import de.beltavik.parameters.ExpandableParameterSet;
import de.beltavik.parameters.ParameterException;
import de.beltavik.parameters.ParameterSetContainer;

public class ParsBNParams extends BNParams {

    /**
     * The tag to access this {@link Storable}s internal representation somewhere stored in the
     * internal representation of a higher level {@link Storable}
     */
    protected static final String XMLTAG = "ParsBNParams" ;
    
    protected ParsBNParams( Class<? extends AbstractModel> instanceClass, boolean homogeneous ){
	super( instanceClass , homogeneous );
    }
    
    /**
     * The no-argument form targets ParsBayesNet with a non-homogeneous model.
     */
    public ParsBNParams(  ){
	this( ParsBayesNet.class );
    }

    public ParsBNParams( Class<? extends ParsBayesNet> clazz ){
	this( clazz, false );
    }

    public ParsBNParams( StringBuffer rep ) throws NonParsableException{
	super(rep);
    }

    public ParsBNParams( byte paramEstim, int length, ParsDiscreteMarkovElementParam[] phaseParams, byte bnsType
	    ) throws ParameterException, Exception{
	// The full setup and range check run in the BNParams constructor, with ParsBayesNet fixed as
	// the instance class.
	super( ParsBayesNet.class, paramEstim, length, phaseParams, bnsType );
    }
    
    public ParsBNParams( Class<? extends ParsBayesNet> instanceClass, byte paramEstim, int length, ParsDiscreteMarkovElementParam[] phaseParams, byte bnsType
	    ) throws ParameterException, Exception{
	super( instanceClass, paramEstim, length, phaseParams, bnsType);
    }
    
    public String getXMLTAG() {
	return XMLTAG;
    }

    public ParsBNParams clone() throws CloneNotSupportedException{
	return (ParsBNParams)super.clone();
    }

    @Override
    public String getInstanceName() {
	return "ParsBayesNet";
    }
    
    @Override
    public String getInstanceComment() {
	return "The ParameterSet <code>ParsBNParams</code> is used to initialize <code>ParsBayesNet</code>s. +" +
		"<code>ParsBayesNet</code>s are a generalization of parsimonious phased MarkovModels allowing statistical dependences " +
		"between non-adjacent positions. Additionlly the set of used conditional probability parameters is estimates parsimonious. " +
		"That means, they are partially clustered to sparsely estimate the joint probability distribution. " +
		"Further on <code>ParsBayesNet</code>s are able to handle only discete " +
		"alphabets (the realizations of random variables are discrete like the DNA-alphabet).";
    }
    
    public ParsDiscreteMarkovElementParam getMarkovElementParamAt( int idx ) throws Exception{
	checkForLocalParameterRequest();
	// Valid indices run from 0 to phaseParams_myClone.length - 1; the index is the position of the
	// element parameter set, which ParsBayesNet maps to a random variable through getRandVar_Idx.
	if( idx > phaseParams_myClone.length - 1 || idx < 0 ) throw new Exception( "Error in "+getXMLTAG()+
	".getMarkovElementParamForPhase(): given idx not in right range" );
	// Hands out a clone of the stored set instead of the stored object itself.
	return (ParsDiscreteMarkovElementParam) phaseParams_myClone[ idx ].clone();
    }
    
    protected void loadMyPhaseParams(){
	// The ExpandableParameterSet takes a default ParsDiscreteMarkovElementParam as its template
	// for per-position entries.
	parameters.add( new ParameterSetContainer( "ParameterSetContainer", "contains the ParsDiscreteMarkovElementParameterSets", 
		new ExpandableParameterSet( new ParsDiscreteMarkovElementParam() , "ParsDiscreteMarkovElementParam", "used to instantiate a single ParsDiscreteMarkovElement" )
	) );
    }
    
    protected boolean notAllGivenLocalParametersInRightRange(){
	boolean test = false;
	//parameter estimation types 0 and 1 are not supported here
	if( paramEstim == 0 || paramEstim == 1 )
	    test = true;
	// Returns true when either the superclass check or the estimation-type test fails; for example
	// paramEstim 1 gives true whatever the superclass reports.
	if( super.notAllGivenLocalParametersInRightRange() || test )
	    return true;
	else
	    return false;
    }
    
}
