/*
 * Learns the structure of a discriminative variable order tree by scoring every pair of sequence
 * positions with mutual information computed from motif and decoy samples, then building a tree
 * over those scores with MSHT's getPrimPermutation. trainStructure gets the pairwise matrix from
 * one of two getAllPairMutualInformations overloads, using the weighted one when both weight
 * arrays are given, and turns each position's chosen parent into a root Node with one child Node
 * per parent symbol. Each pair's score is a class-weighted sum of the values
 * getMutualInformationFor returns for the motif and decoy joint count tables, after pseudocounts
 * from the prior are added. The two nested parameter sets bind the superclass sets to this type
 * and name it, and the getCurrent methods either clone the stored set or build a new one from the
 * current fields.
 */
package de.beltavik.models.discriminativeVOBN.model;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.beltavik.models.discriminativeVOBN.helpers.MSHT;
import de.beltavik.models.discriminativeVOBN.priors.Prior;
import de.beltavik.models.discriminativeVOBN.pruning.PruningAlgo;
import de.beltavik.parameters.ParameterSet;

/**
 * A discrminative Variable Order Bayesian Tree where the edges are learned by mutual information between
 * two discrete variables
 * 
 * @see DiscriminativeVOBT
 * 
 */
public class MIDiscriminativeVOBT extends DiscriminativeVOBT{
	/**
	 * The parameters
	 *
	 */
	public static class MIDiscriminativeVOBTParameterSet extends DiscriminativeVOBTParameterSet{
		/**
		 * Constructor
		 * @param instanceClass the class
		 */
		public MIDiscriminativeVOBTParameterSet(Class<? extends MIDiscriminativeVOBT> instanceClass){
			super( instanceClass );
		}
		/**
		 * Parse the parameters from {@link StringBuffer}
		 * @param representation
		 * @throws NonParsableException
		 */
		public MIDiscriminativeVOBTParameterSet(StringBuffer representation) throws NonParsableException{
			super( representation );
		}
		/**
		 * Constructor
		 * @param instanceClass the class
		 * @param pruning the pruning
		 * @param prior the pseudo-counts
		 * @param length the length
		 * @param alphabet the alphabets
		 * @param classPrior the a priori class probability 
		 * @throws Exception
		 */
		public MIDiscriminativeVOBTParameterSet(Class<? extends DiscriminativeVOBN> instanceClass, PruningAlgo pruning,
				Prior prior, int length, AlphabetContainer alphabet, APrioriClassProbability classPrior) throws Exception {
			super(instanceClass, pruning, prior, length, alphabet, classPrior);
		}
		

		@Override
		public MIDiscriminativeVOBTParameterSet clone()
				throws CloneNotSupportedException {
			// Narrows the return type, so callers get this set type from clone without a cast of
			// their own.
			MIDiscriminativeVOBTParameterSet clone = (MIDiscriminativeVOBTParameterSet)super.clone();
			return clone;
		}

		@Override
		public String getInstanceName() {
			// Both nested parameter set classes report the same name and comment, so the two can
			// only be told apart by their type.
			return "MI Discriminative VOBT";
		}

		@Override
		public String getInstanceComment() {
			return "MI Discriminative VOBT. Structure is learned by mutual information.";
		}
				
	}
	
	/**
	 * The parameters
	 *
	 */
	public static class MIDiscriminativeVOBTParameterSetForTwoModel extends DiscriminativeVOBTParameterSetForTwoModel{
		/**
		 * Constructor
		 * @param instanceClass the class
		 */
		public MIDiscriminativeVOBTParameterSetForTwoModel(Class<? extends MIDiscriminativeVOBT> instanceClass){
			super( instanceClass );
		}
		/**
		 * Parse the parameters from {@link StringBuffer}
		 * @param representation
		 * @throws NonParsableException
		 */
		public MIDiscriminativeVOBTParameterSetForTwoModel(StringBuffer representation) throws NonParsableException{
			super( representation );
		}
		/**
		 * Constructor
		 * @param instanceClass the class
		 * @param pruning the pruning
		 * @param length the length
		 * @param alphabet the alphabets
		 * @throws Exception
		 */
		public MIDiscriminativeVOBTParameterSetForTwoModel(Class<? extends DiscriminativeVOBN> instanceClass, PruningAlgo pruning,
				int length, AlphabetContainer alphabet) throws Exception {
			super(instanceClass, pruning, length, alphabet);
		}
		

		@Override
		public MIDiscriminativeVOBTParameterSetForTwoModel clone()
				throws CloneNotSupportedException {
			// Narrows the return type, as in the single-model set.
			MIDiscriminativeVOBTParameterSetForTwoModel clone = (MIDiscriminativeVOBTParameterSetForTwoModel)super.clone();
			return clone;
		}

		@Override
		public String getInstanceName() {
			return "MI Discriminative VOBT";
		}
		
		@Override
		public String getInstanceComment() {
			return "MI Discriminative VOBT. Structure is learned by mutual information.";
		}		
	}
	
	
	/**
	 * Generate instance
	 * 
	 * @param pars the parameters
	 * 
	 * @throws Exception
	 */
	public MIDiscriminativeVOBT(MIDiscriminativeVOBTParameterSet pars) throws Exception{
		super(pars);
	}
	
	/**
	 * Generate instance
	 * 
	 * @param pars the parameters
	 * 
	 * @throws Exception
	 */
	public MIDiscriminativeVOBT(MIDiscriminativeVOBTParameterSetForTwoModel pars, ParameterSet parameterPriorParameterSet, ParameterSet classPriorParameterSet) throws Exception{
		super(pars, parameterPriorParameterSet, classPriorParameterSet);
	}

	
	/**
	 * Constructor
	 * @param pruning the pruning
	 * @param prior the pseudo-count
	 * @param length the length
	 * @param alphabet the alphabet
	 * @param classProb the a priori class probability
	 * @param parTrainer the parameter trainer
	 */
	public MIDiscriminativeVOBT( PruningAlgo pruning, Prior prior, int length,
			AlphabetContainer alphabet, APrioriClassProbability classProb, ParameterTrainer parTrainer) {
		super(pruning, prior, length, alphabet, classProb, parTrainer);	
	}
	
	/**
	 * Parse the model from {@link StringBuffer}
	 * @param representation
	 * @throws NonParsableException
	 */
	public MIDiscriminativeVOBT(StringBuffer representation) throws NonParsableException{
		super(representation);
	}

	@Override
	public ParameterSet getCurrentParameterSet_2() throws Exception {
		// A new set is built from the current pruning, prior, length, alphabet and class prior
		// whenever the stored parameters are missing or of another type, such as the two-model
		// set; otherwise parameters.clone() is returned rather than the stored object itself.
		if(parameters == null || ! (parameters instanceof MIDiscriminativeVOBTParameterSet)){
			return new MIDiscriminativeVOBTParameterSet
				(this.getClass(), prune, prior, getLength(), getAlphabetContainer(), classProb);
		}
		else{
			return (MIDiscriminativeVOBTParameterSet)parameters.clone();
		}
	}
	
	@Override
	public ParameterSet getCurrentParameterSetForTwoModel() throws Exception {
		// The two-model set holds no prior or class prior, so a new one is built from the pruning,
		// length and alphabet only.
		if(parameters == null || ! (parameters instanceof MIDiscriminativeVOBTParameterSetForTwoModel)){
			return new MIDiscriminativeVOBTParameterSetForTwoModel
				(this.getClass(), prune, getLength(), getAlphabetContainer());
		}
		else{
			return (MIDiscriminativeVOBTParameterSetForTwoModel)parameters.clone();
		}
	}
	

	@Override
	protected DiscriminativeVOBN cloneSpecific() {
		// The length is taken from roots.length, and the trainer is cloned only if one exists, so
		// a null trainer stays null in the copy.
		DiscriminativeVOBT model = new MIDiscriminativeVOBT(prune, prior, roots.length,
				getAlphabetContainer(), classProb, parTrainer==null ?null :( parTrainer.clone()));
		// Structure is copied only for a trained model, with each root replaced by
		// roots[i].clone(); an untrained copy keeps the roots its constructor made.
		if(isTrained()){
			model.isTrained = true;
			for ( int i = 0; i < model.roots.length; i++ ) {			
				model.roots[i] = roots[i].clone();
			}
			return model;
		}else{
			return model;
		}			
	}

	@Override
	public void trainStructure(Sample_2 motifs, Sample_2 decoys, double[] motifWeights, double[] decoyWeights) throws Exception {
		//compute MIs
		double[][] mutualInformation = null;
		// The weighted path needs both arrays; if either one is null, both are ignored and every
		// sequence counts once.
		if ( motifWeights != null && decoyWeights != null ) {
			mutualInformation = getAllPairMutualInformations(motifs, decoys, motifWeights, decoyWeights);
		} else {
			mutualInformation = getAllPairMutualInformations(motifs, decoys);
		}
		
		//apply MSHT
		MSHT msht = new MSHT();
		// Only parents[i][0] is read, and only a value above -1 is taken as the parent position of
		// i; any other value means i gets no parent.
		int[][] parents = msht.getPrimPermutation(mutualInformation, 1);
		
		double score = 0;
		
		//create structure
		for(int i=0;i<parents.length;i++){
			// A root with a parent gets 1 as its third argument and the parent position; a root
			// without one gets 0 and the value from parents as it stands.
			roots[i] = new Node(i, 0, (parents[i][0]>-1)?1:0, 2, prior, parents[i][0], getAlphabetContainer());
			if(parents[i][0]>-1){				
				score += mutualInformation[i][parents[i][0]];
				// One child per symbol of the parent position's alphabet, e.g. four children for a
				// four-letter alphabet; every child gets level 1 and parent -1, so the tree is at
				// most two levels deep.
				for(int j=0;j<getAlphabetContainer().getAlphabetLengthAt(parents[i][0]);j++){
					Node temp = new Node(i, 1, 1, 2, prior, -1, getAlphabetContainer());
					roots[i].setChildForSymbol(j, temp);
				}
			}
		}
	}
	
	@Override
	public void trainStructure(Sample_2 motifs, Sample_2 decoys) throws Exception {
		// Passing null weights routes the call to the unweighted mutual information overload.
		trainStructure(motifs, decoys, null, null);
	}

	@Override
	public StringBuffer restoreSubclass(StringBuffer buf)
			throws NonParsableException {
		// Returns what is enclosed in the MIDiscriminativeVOBT tag of buf.
		return XMLParser.extractForTag(buf, "MIDiscriminativeVOBT");
	}
	
	/**
	 * Computes the mutual informations of all pairs and searches a structure for them
	 * 
	 * @param motifs the motifs
	 * @param decoys the decoys
	 * 
	 * @throws Exception
	 */
	public void testAlgo(Sample_2 motifs, Sample_2 decoys) throws Exception {
		// The unweighted matrix is passed to findStructure together with an empty 0 by 0 matrix.
		double[][] mi = getAllPairMutualInformations(motifs, decoys);
        findStructure(new double[0][0], mi);
    }

    
    // ------------------------------------- compute mutual information -------------------------------------
    
    /**
     * Compute the MI for unweighted samples
     * 
     * @param motifs the motifs
     * @param decoys the decoys
     * @return the MI for each pair of nodes
     * @throws Exception
     */
    public double[][] getAllPairMutualInformations( Sample_2 motifs, Sample_2 decoys ) throws Exception {
        // When the element length differs from the tree length, the sample is rebuilt with new
        // Sample_2(motifs, roots.length); a tree of length 1 always keeps the sample as given.
        if ( motifs.getElementLength() != roots.length && roots.length != 1 ) {
            motifs = new Sample_2( motifs, roots.length );
        }
        if ( decoys.getElementLength() != roots.length && roots.length != 1 ) {
            decoys = new Sample_2( decoys, roots.length );
        }
        //get number of motifs and decoys
        double pMotifs = (motifs.getNumberOfElements()+prior.getNumberOfVirtualSamplesForClass( 0 ))/ ( motifs.getNumberOfElements() + prior.getNumberOfVirtualSamplesForClass( 0 ) + decoys.getNumberOfElements() + prior.getNumberOfVirtualSamplesForClass( 1 ) );
        double pDecoys = (decoys.getNumberOfElements()+prior.getNumberOfVirtualSamplesForClass( 1 ))/ ( motifs.getNumberOfElements() + prior.getNumberOfVirtualSamplesForClass( 0 ) + decoys.getNumberOfElements() + prior.getNumberOfVirtualSamplesForClass( 1 ) );
        //counts for all pairs for motifs and decoys
        double[][][][] countsMotifs = new double[roots.length][roots.length][][];
        double[][][][] countsDecoys = new double[roots.length][roots.length][][];
        //count for motifs
        for (int i=0;i<motifs.getNumberOfElements();i++) {
            Sequence sequence = motifs.getElementAt( i );
            for ( int j = 0; j < sequence.getLength(); j++ ) {
            	// k starts at j, so each unordered pair is visited once per sequence and written
            	// in both orientations; on the diagonal both writes hit the same table, e.g. a
            	// sequence with symbol 2 at position 0 adds 2 to countsMotifs[0][0][2][2].
            	for ( int k = j; k < sequence.getLength(); k++ ) {
                    if ( countsMotifs[j][k] == null ) {                
                        countsMotifs[j][k] = new double[(int) getAlphabetContainer().getAlphabetLengthAt( j )][(int) getAlphabetContainer().getAlphabetLengthAt( k )];
                    }
                    if ( countsMotifs[k][j] == null ) {                
                        countsMotifs[k][j] = new double[(int) getAlphabetContainer().getAlphabetLengthAt( k )][(int) getAlphabetContainer().getAlphabetLengthAt( j )];
                    }
                    // discreteVal gives the symbol index used as row or column of the pair table.
                    countsMotifs[j][k][sequence.discreteVal( j )][sequence.discreteVal( k )] += 1;
                    countsMotifs[k][j][sequence.discreteVal( k )][sequence.discreteVal( j )] += 1;
                }
            }
        }
        //count for decoys
        Sequence sequence = null;
        // The decoy pass repeats the motif counting on its own tables, so the two classes never
        // share counts.
        for (int i=0;i<decoys.getNumberOfElements();i++) {
            sequence = decoys.getElementAt( i );
            for ( int j = 0; j < sequence.getLength(); j++ ) {
            	for ( int k = j; k < sequence.getLength(); k++ ) {
                    if ( countsDecoys[j][k] == null ) {                
                        countsDecoys[j][k] = new double[(int) getAlphabetContainer().getAlphabetLengthAt( j )][(int) getAlphabetContainer().getAlphabetLengthAt( k )];
                    }
                    if ( countsDecoys[k][j] == null ) {                
                        countsDecoys[k][j] = new double[(int) getAlphabetContainer().getAlphabetLengthAt( k )][(int) getAlphabetContainer().getAlphabetLengthAt( j )];
                    }
                    countsDecoys[j][k][sequence.discreteVal( j )][sequence.discreteVal( k )] += 1;
                    countsDecoys[k][j][sequence.discreteVal( k )][sequence.discreteVal( j )] += 1;
                }
            }
        }
        //add pseudocounts
        for(int i=0;i<motifs.getElementLength();i++){
        	for(int j=0;j<motifs.getElementLength();j++){
        		for(int k=0;k<getAlphabetContainer().getAlphabetLengthAt(i);k++){
        			for(int l=0;l<getAlphabetContainer().getAlphabetLengthAt(j);l++){
        				countsMotifs[i][j][k][l]+= prior.getPseudoCountFor(0, 1, k);
        				countsDecoys[i][j][k][l]+= prior.getPseudoCountFor(1, 1, k);
        			}
        		}
        	}
        }

        //get mutual information
        double[][] mutualInformation = new double[motifs.getElementLength()][motifs.getElementLength()];
        for(int i=0;i<mutualInformation.length;i++){
            for(int j=i;j<mutualInformation[i].length;j++){
                mutualInformation[i][j] = pMotifs*getMutualInformationFor(countsMotifs[i][j]) + pDecoys*getMutualInformationFor(countsDecoys[i][j]);
                mutualInformation[j][i] = mutualInformation[i][j];
            }
        }
        return mutualInformation;
    }
    
    
    /**
     * Compute the MI for weighted samples
     * @param motifs the motifs
     * @param decoys the decoys
     * @param motifWeights the weight for each motif sequence
     * @param decoyWeights the weight for each decoy sequence
     * @return the MI for each pair of nodes
     * @throws Exception
     */
    public double[][] getAllPairMutualInformations( Sample_2 motifs, Sample_2 decoys, double[] motifWeights, double[] decoyWeights ) throws Exception {
        // Same length check as the unweighted overload; a tree of length 1 always keeps the
        // samples as given.
        if ( motifs.getElementLength() != roots.length && roots.length != 1 ) {
            Sample_2 orig = motifs;
            motifs = new Sample_2( motifs, roots.length );
            double[] w = new double[motifs.getNumberOfElements()];
            for ( int i = 0, k = 0; i < orig.getNumberOfElements(); i++ ) {
                for ( int n = orig.getElementAt( i ).getLength() - roots.length + 1; n > 0; n-- ) {
                    w[k++] = motifWeights[i];
                }
            }
            motifWeights = w;
        }
        if ( decoys.getElementLength() != roots.length && roots.length != 1 ) {
            Sample_2 orig = decoys;
            decoys = new Sample_2( decoys, roots.length );
            double[] w = new double[decoys.getNumberOfElements()];
            for ( int i = 0, k = 0; i < orig.getNumberOfElements(); i++ ) {
                for ( int n = orig.getElementAt( i ).getLength() - roots.length + 1; n > 0; n-- ) {
                    w[k++] = decoyWeights[i];
                }
            }
            decoyWeights = w;
        }
        //get number of motifs and decoys
        double pMotifs = 0;
        double pDecoys = 0;
        
        // Class weights are plain sums of the sequence weights, e.g. motif weights {0.5, 1.5} give
        // pMotifs = 2; the two sums are not divided by their total.
        for ( int i = 0; i < motifWeights.length; i++ ) {
        	pMotifs +=  motifWeights[i];
        }
        
        for ( int i = 0; i < decoyWeights.length; i++ ) {
        	pDecoys +=  decoyWeights[i];
        }
        
        //counts for all pairs for motifs and decoys
        double[][][][] countsMotifs = new double[roots.length][roots.length][][];
        double[][][][] countsDecoys = new double[roots.length][roots.length][][];
        //count for motifs
        for (int i=0;i<motifs.getNumberOfElements();i++) {
            Sequence sequence = motifs.getElementAt( i );
            for ( int j = 0; j < sequence.getLength(); j++ ) {
            	for ( int k = j; k < sequence.getLength(); k++ ) {
                    if ( countsMotifs[j][k] == null ) {                
                        countsMotifs[j][k] = new double[(int) getAlphabetContainer().getAlphabetLengthAt( j )][(int) getAlphabetContainer().getAlphabetLengthAt( k )];
                    }
                    if ( countsMotifs[k][j] == null ) {                
                        countsMotifs[k][j] = new double[(int) getAlphabetContainer().getAlphabetLengthAt( k )][(int) getAlphabetContainer().getAlphabetLengthAt( j )];
                    }
                    // Each occurrence adds the sequence's weight instead of 1; a window of a longer
                    // sequence has the weight of its sequence.
                    countsMotifs[j][k][sequence.discreteVal( j )][sequence.discreteVal( k )] += motifWeights[i];
                    countsMotifs[k][j][sequence.discreteVal( k )][sequence.discreteVal( j )] += motifWeights[i];
                }
            }
        }
        //count for decoys
        Sequence sequence = null;
        for (int i=0;i<decoys.getNumberOfElements();i++) {
            sequence = decoys.getElementAt( i );
            for ( int j = 0; j < sequence.getLength(); j++ ) {
            	for ( int k = j; k < sequence.getLength(); k++ ) {
                    if ( countsDecoys[j][k] == null ) {                
                        countsDecoys[j][k] = new double[(int) getAlphabetContainer().getAlphabetLengthAt( j )][(int) getAlphabetContainer().getAlphabetLengthAt( k )];
                    }
                    if ( countsDecoys[k][j] == null ) {                
                        countsDecoys[k][j] = new double[(int) getAlphabetContainer().getAlphabetLengthAt( k )][(int) getAlphabetContainer().getAlphabetLengthAt( j )];
                    }
                    countsDecoys[j][k][sequence.discreteVal( j )][sequence.discreteVal( k )] += decoyWeights[i];
                    countsDecoys[k][j][sequence.discreteVal( k )][sequence.discreteVal( j )] += decoyWeights[i];
                }
            }
        }
        //add pseudocounts
        for(int i=0;i<motifs.getElementLength();i++){
        	for(int j=0;j<motifs.getElementLength();j++){
        		for(int k=0;k<getAlphabetContainer().getAlphabetLengthAt(i);k++){
        			for(int l=0;l<getAlphabetContainer().getAlphabetLengthAt(j);l++){
        				countsMotifs[i][j][k][l]+= prior.getPseudoCountFor(0, 1, k);
        				countsDecoys[i][j][k][l]+= prior.getPseudoCountFor(1, 1, k);
        			}
        		}
        	}
        }

        //get mutual information
        double[][] mutualInformation = new double[motifs.getElementLength()][motifs.getElementLength()];
        // Symmetric fill as in the unweighted overload, scaled by the summed weights instead.
        for(int i=0;i<mutualInformation.length;i++){
            for(int j=i;j<mutualInformation[i].length;j++){
                mutualInformation[i][j] = pMotifs*getMutualInformationFor(countsMotifs[i][j]) + pDecoys*getMutualInformationFor(countsDecoys[i][j]);
                mutualInformation[j][i] = mutualInformation[i][j];
            }
        }
        return mutualInformation;
    }
    
    /**
     * Return the MI for a 2d table
     * 
     * @param counts the table with counts for two variables
     * @return the MI
     */
    public double getMutualInformationFor(double[][] counts){
        //count for each symbol x
        double[] countsX = new double[counts.length];
        //count for each symbol y
        double[] countsY = new double[counts.length == 0 ? 0 : counts[0].length];
        //all
        double allCounts = 0;
        //sum of x, y and all
        for(int i=0;i<counts.length;i++){
            for(int j=0;j<counts[i].length;j++){
                // countsX holds the row sums, the counts of the first position's symbols, and
                // countsY the column sums, the second position's.
                countsX[i] += counts[i][j];
                countsY[j] += counts[i][j];
                // allCounts is the grand total, used to turn every count into a probability below.
                allCounts += counts[i][j];
            }
        }
        double mutualInformation = 0;

        for(int i=0;i<counts.length;i++){
            for(int j=0;j < counts[i].length;j++){
                // Adds p(x,y) times log2 of p(x,y) over p(x)p(y), where every probability is a
                // count divided by allCounts; dividing the natural log by LOG2 gives bits. For
                // counts {{3,1},{1,3}}: allCounts 8, all marginals 4, diagonal terms 3/8*log2(1.5)
                // = 0.219 each and off-diagonal terms 1/8*log2(0.5) = -0.125 each, so the result
                // is about 0.189 bits.
                if ( counts[i][j] > 0 ) {
                    mutualInformation += (counts[i][j]/allCounts)*(StrictMath.log(allCounts*counts[i][j]/(countsX[i]*countsY[j]))/LOG2);
                }
            }
        }

        // A table where every cell is equal, e.g. {{1,1},{1,1}}, gives a log ratio of 0 in every
        // cell and so an MI of 0.
        return mutualInformation;
    
	}

}
