/*
 * Trains a mixture of Bayes networks on the pooled sequences of several samples. The constructor
 * checks that every given BNParams is unphased and that all share one length, stores a clone of
 * the parameter set and resets state. Each train call then resets, rebuilds the mixture from the
 * stored set via initiateMyMixtureOfBNs, flattens all samples and weights into one sample and one
 * weight array, and trains the mixture. Each train call starts with reset, so results of earlier
 * training are discarded.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.classifier;

import de.beltavik.WrongAlphabetException;
import de.beltavik.data.Alphabet;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BNParams;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.BayesNet;
import de.beltavik.models.mixture.MixtureModel;
import de.beltavik.parameters.ExpandableParameterSet;

public class MixtureOfBNsClassifier2{

    int myLength;
    
    protected MixtureModel myMixtureOfBNs;
    
    protected boolean myIAmTrained;
    
    protected MOBNClassifierParameterSet myMOBNOriginalParamSet; 
    
    //entspricht der Anzahl der Samples, mit denen trainiert wurde
    protected byte myNumOfDistinguishableClasses;

    
    /**
     * alle BNs dieser Mischung haben dieses AC
     */
    protected AlphabetContainer myACForMyMOT;
    
    protected Alphabet myClassVariableAlphabet;
    
    
    public MixtureOfBNsClassifier2(){}
    
    public MixtureOfBNsClassifier2(MOBNClassifierParameterSet paramSet) throws Exception{
    	/*
    	 * alle BNParams muessen ungephast sein und dieselbe Laenge haben
    	 */
    	
    	ExpandableParameterSet tempExPS = paramSet.getExpandableParameterSetOfBNParams();
    	// Stays -1 until the first BNParams sets the reference length; every later one must match
    	// it.
    	int tempLength = -1;
    	BNParams tempBNPS;
    	for(int i=0;i<tempExPS.getNumberOfParameters();i++){
    		tempBNPS = (BNParams) tempExPS.getParameterAt(i).getValue();
    		// A model counts as unphased only when its phase equals its length; anything else is
    		// rejected before any field is set.
    		if(tempBNPS.getPhase()!=tempBNPS.getLength()){
    			throw new IllegalArgumentException("All given BNParams have to define a phase of getLength(). A MixtureOfBNsClassifier up no now does not work"
    					+ " with a real phased model.");
    		}
    		if(i==0){
    			tempLength = tempBNPS.getLength();
    		}
    		else if(tempBNPS.getLength()!=tempLength){
    			throw new IllegalArgumentException("All given BNParams have to define the same length but they don't.");
    		}
    	}
    	
    	// The stored set, not paramSet, is what initiateMyMixtureOfBNs reads the BNParams from on
    	// every training call.
    	myMOBNOriginalParamSet = paramSet.clone();
    	myLength = paramSet.getLength();
    	// Leaves the object untrained with no mixture, so train must run before a mixture exists.
    	this.reset();
    }
    
    
    /**
     * reset the MixtureOfBNsClassifier; the mixture is deleted and the number of distinguishable classes is set to -1
     * 
     */
    protected void reset(){
    	myIAmTrained = false;
    	myMixtureOfBNs = null;
    	myNumOfDistinguishableClasses = -1;
    	myACForMyMOT = null;
    	myClassVariableAlphabet = null;
    }	


	/**
     * empty weight array used when no weights are given; training then runs without weights.
     */
    private static final double[] NULLDOUBLEARRAY = new double[0];
	
	public void train(Sample_2[] s, double[][] weights) throws Exception{   	
    	// Clearing first means that if training throws, myIAmTrained stays false.
    	this.reset();
    	// The alphabet container comes from the first sample only; an empty s array fails here.
    	myACForMyMOT = s[0].getAlphabetContainer();
        this.initiateMyMixtureOfBNs();

        
        System.out.println("Training of a MOBNC 6");
        
		Sequence[] tempSeqs;
		double[] tempWeights = null;
        int numOfSeqs=0;
        int numOfWeights = 0;
        int i = 0;
        
        System.out.println("Training of a MOBNC 7");
        // Counts all elements first so the pooled array is sized exactly, e.g. samples of 3 and 5
        // sequences give 8 slots.
        for(i=0;i<s.length;i++){
    		numOfSeqs += s[i].getNumberOfElements();
    	}
		tempSeqs = new Sequence[numOfSeqs];
		
        System.out.println("Training of a MOBNC 7.1");


    	int j = 0;
    	i = 0;
    	int tempcount =0;
    	int count =0;
		System.out.println("s.length="+s.length);
    	//Sequenzen aller Samples in ein Array umkopieren
    	for (i = 0; i < s.length; i++) {
			tempcount = 0;
			System.out.println("s["+i+"].getNumberOfElements="+s[i].getNumberOfElements());
			for (j = 0; j < s[i].getNumberOfElements(); j++) {

				tempcount++;
				tempSeqs[count++] = s[i].getElementAt(j);
			}
			System.out.println("Training of a MOBNC 7.2; inner loop "+tempcount+" times repeated");
		}
        
        System.out.println("Training of a MOBNC 8");

        
        //weights aller Samples in ein Array umkopieren
		if(weights==null || weights.length==0){
			tempWeights = NULLDOUBLEARRAY;
		}
		else{
			// Weights are flattened in the same sample-by-sample order as the sequences, so weight
			// k goes with pooled sequence k.
			for(i=0;i<weights.length;i++){
	    		numOfWeights += weights[i].length;
	    	}
			tempWeights = new double[numOfWeights];
			count=0;
			for(i=0;i<weights.length;i++){
				for(j=0;j<weights[i].length;j++){
	    			tempWeights[count++] = weights[i][j];
	    		}
			}
		}
		
		Sample_2 tempSample = new Sample_2("training data",tempSeqs);
        // Zero total weights also takes the unweighted path; the varargs train passes one empty
        // row per sample, which totals 0.
        if(tempWeights.length==0){
        	System.out.println("Training of a MOBNC 9");
        	myMixtureOfBNs.train(tempSample);
        }
        else{
        	System.out.println("Training of a MOBNC 10");
        	myMixtureOfBNs.train(tempSample, tempWeights);
        }
        
        
    	myIAmTrained = true;
    	// Records the number of samples given, narrowed to byte.
    	myNumOfDistinguishableClasses = (byte) s.length;
	}


	/**
	 * Builds one BayesNet per stored BNParams, gives each a hyperparameter of 1, and wraps them in
	 * a MixtureModel of length myLength with the constant settings passed here.
	 */
	protected void initiateMyMixtureOfBNs() throws CloneNotSupportedException, WrongAlphabetException, Exception {
		ExpandableParameterSet bnParams = myMOBNOriginalParamSet.getExpandableParameterSetOfBNParams();
		BayesNet[] bns = new BayesNet[bnParams.getNumberOfParameters()];
		double[] hyper = new double[bns.length];
		for(int i=0;i<bns.length;i++){
			bns[i] = new BayesNet((BNParams) bnParams.getParameterAt(i).getValue());
			hyper[i] = 1d;
		}
		myMixtureOfBNs = new MixtureModel(myLength, bns, 1, 1e-6, 100, hyper);
	}
	
	/**
	 * Delegates with an s.length by 0 weight matrix, which flattens to no weights and so trains
	 * unweighted.
	 */
	public void train(Sample_2 ... s) throws Exception{
        this.train(s, new double[s.length][0]);
    }


	protected int getLength() {
		return myLength;
	}

}
