/*
 * Bayesian network model built on the phased Markov model; its per-position DiscreteMarkovElements
 * are configured by a BNParams set. To score a group of random variables, it passes the alphabet
 * sizes of all of them to the element of the last variable, and the structure type in the
 * parameter set decides which scoring method that element runs. The XML form also carries the
 * structure as Graphviz code.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;
import de.beltavik.io.XMLParser;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.PhasedMarkovModel;

/**
 * This {@link Storable} represents a general <code>BayesNet</code>.
 * It is comprised of an array of <code>DiscreteMarkovElement</code>s.
 * Similar do the <code>DiscreteMarkovElement</code>s, the <code>BayesNet</code>s only hold parameters like the key of the data or the {@link BayesNetStructure}.
 * Further on these parameters are already immutable to assure a constant state and consistancy of the holded paramters. 
 * Change of the parameters contained in the <code>BayesNet</code> is only possible by change of the contained <code>BNParams</code>.
 * 
 * @see BayesNet
 * @see BayesNetStructure
 * @see DiscreteMarkovElement
 * @see BNParams
 *
 */
public class BayesNet extends PhasedMarkovModel {
    
	/**
	 * Tag to access this {@link Storable}s internal representation for storing it.
	 */
	protected static final String XMLTAG = "BayesNet" ;

	
	/**
	 * The constructor serves to create a new instance on the basis of the given parameters via their parameter set. See {@link BNParams} to learn more about them.
	 * 
	 * @param params the {@link BNParams parameter set} to be used with this <code>BayesNet</code>. 
	 * 
	 * @see BNParams
	 */
	public BayesNet( BNParams params ) throws Exception{
		super( params );
	}
	
	public BayesNet( StringBuffer rep ) throws NonParsableException{
		super( rep );
	}
	
	public BayesNet clone() throws CloneNotSupportedException{
		return (BayesNet)super.clone();
	}
	public String getXMLTAG(){
		return XMLTAG;
	}

	/**
	 * Returns the current {@link BNParams parameter set} of this <code>BayesNet</code>. It contains
	 * its current state.
	 * <br/>
	 * Make sure you close the parameter-set after it was used by set value by calling
	 * setInstantiateable(). <br/>
	 * If this object is edited elsewhere in your code, this might change its state!
	 * 
	 * @return the current {@link BNParams parameter set} of this <code>BayesNet</code>.
	 */
	public  BNParams getCurrentParameterSet() throws Exception{
		// Returns a fresh default BNParams when no parameter set is held; otherwise returns a
		// clone of the held set, cast to BNParams.
		return myParams==null? new BNParams() :(BNParams) myParams.clone();
	}
    
	
	/**
	 * The last index in randVars selects the element that computes the score, and all listed
	 * variables contribute alphabet sizes; the elements must already be initialised.
	 */
	protected double getBNScoreForRandVars(Sample_2 data, double[] weights, byte[] randVars) throws Exception{
	    if( myDiscreteMarkovElements == null ) throw new Exception( "Error in "+getXMLTAG()+".getBNScoreForRandVars(): "+
		    "DiscreteMarkovElements not initialized yet." );
	    int[] randVarsAL = new int[ randVars.length ];
	    int i = 0;
	    while( i < randVarsAL.length ){
		// The i++ inside the index moves the loop forward; for example randVars {0,2,4} with
		// four-letter alphabets gives randVarsAL {4,4,4}.
		randVarsAL[ i ] = myDiscreteMarkovElements[ randVars[ i++ ] ].getDiscreteAlphabetCardinality();
	    }
	    //1: ML, 2: MAP integrated over theta, 3: MAP using theta
	    switch( myParams.getBNSType() ){
	    case( 1 ):
		return myDiscreteMarkovElements[ randVars[ randVars.length - 1] ].getMutualInformaionForRandVars( data , weights , randVars , randVarsAL );
	    case ( 2 ):
		return myDiscreteMarkovElements[ randVars[ randVars.length - 1] ].getLogOfIntegralOverA_Posteriori_CondProbParameter_ProbDist( data , weights , randVars , randVarsAL );
	    case ( 3 ):
		return myDiscreteMarkovElements[ randVars[ randVars.length - 1] ].getLogOfA_Posteriori_CondProbParameter_ProbDist( data , weights , randVars , randVarsAL );
	    default: throw new Exception( "the stored BNSType of this BayesNet is faulty" );
	    }	    
	}
	
	
	
	protected StringBuffer additionalInfoForXMLRepresentation(){
		StringBuffer buf = new StringBuffer();
		buf.append( getMyBNSAsGraphvizRepresentation() );
		// Wraps the Graphviz code in the tag MyBayesNetStructureAsGraphVizCode inside the stored
		// XML.
		XMLParser.addTags( buf, "MyBayesNetStructureAsGraphVizCode" );
		return buf;
	}

	@Override
	public String getInstanceName() {
	    // The name includes the maximal Markov order, for example BayesianNet(2).
	    return "BayesianNet("+getMaximalMarkovOrder()+")";
	}
 
	
}
