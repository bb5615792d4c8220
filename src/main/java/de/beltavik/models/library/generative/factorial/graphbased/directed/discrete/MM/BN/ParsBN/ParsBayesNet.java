/*
 * Parsimonious variant of BayesNet whose positions are ParsDiscreteMarkovElements. Training walks
 * the positions in index order and takes each node's dependency list from the structure. For each
 * node it passes the element its alphabet lengths and, for structure types 2 and 3, a ParsCAlgoJob
 * built from the level components of the other listed elements and a score function chosen by the
 * type. Scoring reuses such a job, except type 1, which falls back to BayesNet. Graphviz output
 * and numerical characteristics add the per-element GCTs.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.ParsBN;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;
import de.beltavik.io.XMLParser;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BNParams;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BayesNet;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElement;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsCAlgoJob;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsCAlgoLevelComponent;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.ParsimoniousScoreFunction;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElement;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsScoreFunctionIntegrateOverTheta;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsScoreFunctionTakeThetaIntoAccount;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;

/**
 * This {@link Storable} represents a general <code>BayesNet</code>.
 * It is comprised of an array of <code>DiscreteMarkovElement</code>s.
 * Similar do the <code>DiscreteMarkovElement</code>s, the <code>BayesNet</code>s only hold parameters like the key of the data or the {@link BayesNetStructure}.
 * Further on these parameters are already immutable to assure a constant state and consistancy of the holded paramters. 
 * Change of the parameters contained in the <code>BayesNet</code> is only possible by change of the contained <code>BNParams</code>.
 * 
 * @see ParsBayesNet
 * @see BayesNetStructure
 * @see DiscreteMarkovElement
 * @see BNParams
 *
 */
public class ParsBayesNet extends BayesNet {

	/**
	 * Tag to access this {@link Storable}s internal representation for storing it.
	 */
	protected static final String XMLTAG = "ParsBayesNet" ;
	
	
	/**
	 * The constructor serves to create a new instance on the basis of the given parameters via their parameter set. See {@link ParsBNParams} to learn more about them.
	 * 
	 * @param params the {@link ParsBNParams parameter set} to be used with this <code>ParsBayesNet</code>. 
	 * 
	 * @see ParsBNParams
	 */
	public ParsBayesNet( BNParams params ) throws Exception{
		// Accepts any BNParams, but later code casts the elements and element parameter sets to
		// the Pars classes, so other entries end in a ClassCastException.
		super( params );
	}
	
	public ParsBayesNet( StringBuffer rep ) throws NonParsableException{
		super( rep );
	}
	
	public ParsBayesNet clone() throws CloneNotSupportedException{
		return (ParsBayesNet)super.clone();
	}
	
	/**
	 * Returns the current {@link ParsBNParams parameter set} of this
	 * <code>ParsBayesNet</code>. It contains its current state. <br/> Make sure
	 * you close the parameter-set after it was used by set value by calling
	 * setInstantiateable(). <br/> If this object is edited elsewhere in your
	 * code, this might change its state!
	 * 
	 * @return the current {@link ParsBNParams parameter set} of this
	 *         <code>ParsBayesNet</code>.
	 */
	public  ParsBNParams getCurrentParameterSet() throws Exception{
		// Returns a fresh default ParsBNParams when no parameter set is held; otherwise returns a
		// clone of the held set.
		return myParams==null? new ParsBNParams() :(ParsBNParams) myParams.clone();
	}
	
	
	
 	protected void trainMyDiscreteMarkovElements(Sample_2 data, double[] weights) throws Exception{
		// Needs a parameter set and initialised ParsDiscreteMarkovElements, because of the cast
		// below.
		if( myParams == null ) throw new Exception( "Error in "+getXMLTAG()+".trainMyDiscreteMarkovElements(Sample data, double[] weight: "+
				"parameterSet not set yet." );
		for( int i = 0; i < myParams.getPhase(); i++ ){
		    // The dependency list from the structure determines both the alphabet lengths and the
		    // job passed to element i.
		    byte[] randVarDeps = myBNS.getRandVarDepsForNode( i );
		    ParsDiscreteMarkovElement temp = (ParsDiscreteMarkovElement) myDiscreteMarkovElements[ i ];
		    // For structure types 0 and 1 the job argument is null.
		    temp.train( data, weights, 
		    randVarDeps,
		    myParams.getAlphLengthsForRandVarDeps( randVarDeps ), 
		    getParsCAlgoJobFor( randVarDeps )
		    );
		}	    
	}
	
	private ParsCAlgoJob getParsCAlgoJobFor( byte[] randVarDeps ) throws Exception{
	    //a job is only needed for the MAP structure types (neither NO_BNS = 0 nor ML_BNS = 1)
	    if( ( myParams.getBNSType() != 0 )
		    && ( myParams.getBNSType() != 1 ) 
	    ){
	    //create array of ParsCAlgoLevelComponents
	    ParsCAlgoLevelComponent[] levelComponents = new ParsCAlgoLevelComponent[randVarDeps.length - 1];
	    for( int j = 0; j < levelComponents.length; j++ ){
		levelComponents[ j ] = ( (ParsDiscreteMarkovElement) myDiscreteMarkovElements[ randVarDeps[ j ] ] ).getRefToMyParsCAlgoLevelComponent();
	    }
	    //get alphabet length for parameter hyper parameter
	    int prodAlphLengths = myParams.getProdAlphLengthsForRandVarDeps( randVarDeps );
	    //get last ParsDiscreteMarkovElement
	    ParsDiscreteMarkovElement temp = (ParsDiscreteMarkovElement) myDiscreteMarkovElements[ randVarDeps[ randVarDeps.length - 1] ];
	    //get its alphabet length
	    int  basicLength = temp.getDiscreteAlphabetCardinality();
	    //create score function
	    ParsimoniousScoreFunction f = null;
	    // Type 2 selects ParsScoreFunctionIntegrateOverTheta and type 3 selects
	    // ParsScoreFunctionTakeThetaIntoAccount, both built from the last element's hyperparameter
	    // and structure prior constant; any other type leaves f null inside the job.
	    switch( myParams.getBNSType() ){
	    case( 2 ):
		f = new ParsScoreFunctionIntegrateOverTheta( 
			temp.getParameterHyperParameter( prodAlphLengths ),
			temp.getMyStrucPriorConst() ); 
		break;
	    case( 3 ):
		f = new ParsScoreFunctionTakeThetaIntoAccount( 
			temp.getParameterHyperParameter( prodAlphLengths ), 
			temp.getMyStrucPriorConst() ); 
		break;
	    default:
		    //nothing to do
	    }
	    //return the job
	    return new ParsCAlgoJob( levelComponents, basicLength, f );
	    }
	    else {
		return null;
	    }
	}
	
	
	
    
	protected double getBNScoreForRandVars(Sample_2 data, double[] weights, byte[] randVars) throws Exception{
	    if( myDiscreteMarkovElements == null ) throw new Exception( "Error in "+getXMLTAG()+".getBNScoreForRandVars(): "+
		    "DiscreteMarkovElements not initialized yet." );
	    // Type 1 is scored by BayesNet through mutual information; all other types use the
	    // clustered score of the last variable's element, which for type 0 gets a null job.
	    switch( myParams.getBNSType() ){
	    case( 1 ):
		return super.getBNScoreForRandVars( data , weights , randVars );
	    default:
		return ( (ParsDiscreteMarkovElement)myDiscreteMarkovElements[ randVars[ randVars.length - 1 ] ] ).getScoreForClusterCondProbDist( data , weights, randVars, myParams.getAlphLengthsForRandVarDeps( randVars ), getParsCAlgoJobFor( randVars ) );
	    }	
	}
        
	public StringBuffer getMyParsGCTsAsGraphvizRepresentation(){
		StringBuffer buf = new StringBuffer();
		// Returns an empty buffer when there are no elements.
		if( myDiscreteMarkovElements == null || myDiscreteMarkovElements.length == 0 ) return buf;
		else{
			int temp = 0;
			boolean temp2 = false;
			// Each call starts one past the value returned by the previous call; temp2 turns true
			// only for the last element.
			for( int i = 0; i < myDiscreteMarkovElements.length; i++ ){
				if( i == myDiscreteMarkovElements.length - 1 ) temp2 = true;
				temp = ( (ParsDiscreteMarkovElement) myDiscreteMarkovElements[ i ] ).getGraphizRepresentationAsPartOfAnother( temp, buf, temp2 );
				temp++;
			}
			return buf;
		}
	}

	public StringBuffer getMyFeatureMapAsGraphvizRepresentation(){
		StringBuffer buf = new StringBuffer();
		// Comment lines in the Graphviz output separate the structure part from the element
		// graphs.
		buf.append( "\n/* BayesNetStructure */\n" );
		buf.append( getMyBNSAsGraphvizRepresentation() );
		buf.append( "\n/* ParsDiscreteMarkovElements */\n" );
		buf.append( getMyParsGCTsAsGraphvizRepresentation() );
		return buf;
	}
	    
	/**
	 * Returns the Graphviz code of the structure and of all contained
	 * <code>ParsDiscreteMarkovElement</code>s, enclosed in the tag <code>MyFeatureMap</code>.
	 * 
	 * @return the tagged Graphviz code
	 */
	protected StringBuffer additionalInfoForXMLRepresentation(){
		StringBuffer buf = new StringBuffer();
		buf.append( getMyFeatureMapAsGraphvizRepresentation() );
		XMLParser.addTags( buf, "MyFeatureMap" );
		return buf;
	}
	
	protected void initializeDiscreteMarkovElements() throws Exception{
		if( myParams == null ) throw new Exception( "Error in "+getXMLTAG()+".initializeDiscreteMarkovElements(): "+
		"ParameterSet not set yet." );
		int phase = myParams.getPhase(), idx;
		//checking whether there is a found set for each random var
		boolean[] test = new boolean[ phase ];
		for( int i = 0; i < test.length; i++ ) {
			idx = myParams.getRandVar_Idx( i );
			if( test[ idx ] == true ) throw new Exception( "Error in "+getXMLTAG()+".initializeDiscreteMarkovElements(): "+
					"at least two DiscreteMarkovElementParameterSets are defined for one and the same random variable" );
			test[ idx ] = true;
		}
		// After the duplicate check, any unmarked entry means some variable has no parameter set.
		for( int i = 0; i < test.length; i++ ){
			if( test[ i ] == false ) throw new Exception( "Error in "+getXMLTAG()+".initializeDiscreteMarkovElements(): "+
					"at least for one random variable no DiscreteMarkovElementParameterSets is defined." );
		}
		myDiscreteMarkovElements = new DiscreteMarkovElement[ phase ];
		for( int i = 0; i < phase; i++ ){
			// Each element is stored at its random-variable index, not at the position of its
			// parameter set, and gets the shared phase, estimation, model and start probability
			// settings.
			myDiscreteMarkovElements[ myParams.getRandVar_Idx( i ) ] = new ParsDiscreteMarkovElement( 
						(ParsDiscreteMarkovElementParam) myParams.getMarkovElementParamAt( i ), myParams.getPhase(), 
						myParams.getParamEstim(), myParams.getModelType(), myParams.getStartProbType() );
		}	    		
	}
	
	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception{
	    NumericalResultSet superRS = super.getNumericalCharacteristics();
	    // Two slots more than the superclass results, for the leaf count and the structure prior
	    // constant.
	    NumericalResult[] temp = new NumericalResult[ superRS.getNumberOfResults() + 2 ];
	    int counter;
	    for( counter = 0; counter < superRS.getNumberOfResults(); counter++ ){
		temp[ counter ] = superRS.getResultAt( counter );
	    }
	    int leaves = 0;
	    // Sums the leaves of every element's GCT, so the elements must already be initialised.
	    for( int i = 0; i < myDiscreteMarkovElements.length; i++ ){
		leaves += ( (ParsDiscreteMarkovElement) myDiscreteMarkovElements[ i ] ).getRefToMyGCT().getNumOfLeaves();
	    }
	    temp[ counter++ ] = new NumericalResult( "numOfLeaves", "The sum of all leaves of all contained GCTs", leaves );
	    // The constant is read only from the first element parameter set.
	    temp[ counter++ ] = new NumericalResult( "strucPC", "This constant is substracted of each score contributed by each leaf.",
		    ( (ParsDiscreteMarkovElementParam) myParams.getRefToMarkovElementParamAt( 0 ) ).getStrucPriorConst()  );
	    return new NumericalResultSet( new NumericalResult[][]{ temp } );
	}

	@Override
	public String getInstanceName() {
	    // For example ParsimoniousBayesianNet(2) for maximal Markov order 2.
	    return "ParsimoniousBayesianNet("+getMaximalMarkovOrder()+")";
	}
	 
	
}
