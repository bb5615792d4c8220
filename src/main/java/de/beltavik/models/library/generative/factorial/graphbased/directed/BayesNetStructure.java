/*
 * Holds a Bayesian network structure as one byte row per node and learns it from data through the
 * scores that a DirectedGraphAbstractModel supplies. train picks one of two learners by the
 * largest initial order of any node. Order 0, or type NO_BNS, gives a fixed chain. Orders up to 3
 * give a dynamic program over parent score managers that the recursive fillParentScoreManager
 * fills (for order 1 its optimum is the optimal branching). Every learned matrix except the chain
 * passes through setBNS, which rejects empty rows and cycles. toXML and fromXML round-trip the
 * matrix and the trained flag.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed;

import de.beltavik.NonParsableException;
import de.beltavik.NotTrainedException;
import de.beltavik.Storable;
import de.beltavik.data.Sample_2;
import de.beltavik.io.XMLParser;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.graphalgo.BayesNetDPAlgo;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.graphalgo.ParentScoreManager;

/**
 * Structure of a Bayesian network. Row <code>i</code> holds the parents of node <code>i</code>,
 * with the node itself as the last entry.
 */
public class BayesNetStructure implements Storable, Cloneable {
	
	/**
	 * Tag that wraps the XML form; getXMLTAG returns it to toXML and fromXML.
	 */
	protected static String XMLTAG="BayesNetStructure";
	
	/**
	 * Rows differ in length: the node's parent count plus one, since the node itself fills the
	 * last slot.
	 */
	private byte[][] BNS;
	/**
	 * Set by the validating constructor and by a successful train; getRandVarDepsForNode refuses
	 * to answer while it is false.
	 */
	private boolean isTrained;
		
	
	/**
	 * Shared empty matrix used by the untrained constructor.
	 */
	private static final byte[][] BYTENULL2ARRAY = new byte[0][];
	
	/**
     * the provided model does not contain any Bayesian network structure
     */
    public static final byte NO_BNS                        = 0;
    
    /**
     * the provided model contains a maximum likelihood optimized Bayesian network structure
     */
    public static final byte ML_BNS                        = 1;
    
    /**
     * the provided model contains a maximum a posteriori probability Bayesian network structure, 
     * with a conjugated prior that integrates over the original thetas
     */
    public static final byte MAP_INTEGRATED_OVER_THETA_BNS = 2;
    
    /**
     * the provided model contains a maximum a posteriori probability Bayesian network structure,
     *  using a conjugated prior for the original thetas
     */
    public static final byte MAP_USING_THETA_BNS           = 3;
	
	
    /**
     * Returns true if any row is empty or if no node order exists in which every parent comes
     * before its child; a null or empty matrix counts as valid.
     */
    private static boolean foundCyclusOrWrongBNStructure(byte[][] bns){
    	if(bns==null||bns.length==0)
    		return false;
    	// work on a copy, since the check modifies the rows
    	bns=bns.clone();
    	for (int i = 0; i < bns.length; i++) {
			// The outer clone alone would still share the rows, and deleteRoot overwrites row
			// entries, so each row is copied as well.
			bns[i]=bns[i].clone();
			// An empty row has no slot for the node itself, so the format is wrong.
			if(bns[i].length==0){
				return true;
			}
		}
    
    	
    	//using boolean array for nodes reached to check for each node, if any of its parents is reached
    	boolean[]reached=new boolean[bns.length];
    	
    	
    	/*
    	 * Algorithm: 
    	 * <ul>
    	 * 	<li> Find a node that is not reached yet and has no remaining parents </li>
    	 * 	<li> mark this node as reached </li>
    	 * 	<li> delete the corresponding parent entries in each remaining row</li>
    	 * 	<li> iterate until all nodes are reached; if no such node exists, there is a cycle </li>
    	 * </ul> 
    	 */
    	for (int i = 0; i < bns.length; i++) {
			// returns -1 if no delete op is possible in this iteration
			// returns the node index that is top-most and is safe to delete in this step otherwise
			int tempIdx=findNextRoot(reached,bns);
			// No parent-free node is left: either the parents form a cycle, or a parent index
			// never gets reached (for example one outside the node range).
			if(tempIdx==-1)
				return true;
			reached[tempIdx]=true;
			// Removing the root from all rows can make its children parent-free for the next
			// round.
			deleteRoot(reached, bns, tempIdx);
		}
    			
		// Every node was removed once, in an order with parents first, so the graph is acyclic.
		return false;    	
    }
    
    /**
     * Returns the lowest unreached index whose row has no parents left, or -1 if there is none.
     */
    private static int findNextRoot(boolean[]reached, byte[][] bns){
    	int idx=-1;
    	
    	// look for the first node that has no remaining parents and is not reached yet
		int l=bns.length;
		for (int i = 0; i < l; i++) {
			if(!reached[i]){
				// Length 1 means the row holds only the node itself. deleteRoot packs the
				// remaining parents to the left, so -1 in the first slot means every parent is
				// gone.
				if(bns[i].length==1||bns[i][0]==-1){
					idx=i;
					break;
				}
			}
		}
		return idx;
    }
    
    
    /**
     * Removes root from the parent part of every unreached row. Example: row {2,3,1} with root 2
     * becomes {3,-1,1}, and with root 3 after that it becomes {-1,-1,1}.
     */
    private static void deleteRoot(boolean[]reached,byte[][]bns,int root){
    	int l=bns.length;
    	for (int i = 0; i < l; i++) {
			if(!reached[i]){
				// search the edge (root, i) and delete it
				for (int j = 0; j < bns[i].length-1; j++) {
					if(bns[i][j]==root){
						// delete this edge and shift the remaining parents to the left
						bns[i][j]=-1;
						for (int k = j+1; k < bns[i].length-1; k++) {
							if(bns[i][k]!=-1){
								// copy the old rest of the array to position (k-1) now
								bns[i][k-1]=bns[i][k];
								bns[i][k]=-1;
							
							} else {
								// all entries have been checked
								break;
							}
						}
						// Only the first match is removed, so a duplicated parent leaves an entry
						// behind, the node never becomes parent-free, and the matrix is reported
						// as wrong.
						break;
					}
				}
			}
		}
    }
	/**
	 * Validates the matrix and keeps the caller's array itself, so later changes to it show
	 * through.
	 */
	public BayesNetStructure(byte[][] bns) throws Exception {		
		setBNS(bns);
		isTrained=true;
	}
	
	private void setBNS(byte[][] bns)throws Exception{
		// A null matrix passes this check and is stored.
		if(foundCyclusOrWrongBNStructure(bns)){
			throw new Exception("Error in constructor of "
    				+ getXMLTAG() + ": "
    				+ "either the given BayesNetStructure does not have the right format or "
					+ "it containes cycles.");
		}
		BNS=bns;
	}
	
	/**
	 * Creates an untrained BayesNetStructure, with no edges between any random-variable/discrete Markov Elements
	 */
	public BayesNetStructure() {
		// An empty matrix, so getRandVarDepsForNode throws NotTrainedException until train
		// succeeds.
		isTrained=false;
		BNS=BYTENULL2ARRAY;
	}
	
	
	public BayesNetStructure(StringBuffer buf)
            throws NonParsableException {
        // Both fields come from the XML, with no cycle check.
        fromXML(buf);
    }
	/**
	 * Learns the structure from the given data using the scores of the given model.
	 * 
	 * @param data
	 * @param weights
	 * @param dgAM
	 * @throws Exception
	 */
	public void train(Sample_2 data, double[] weights, DirectedGraphAbstractModel dgAM)throws Exception{

		// Nodes and initial orders come from the model. The largest order picks the learner, and
		// every failure surfaces as an exception from the model, the learners or setBNS.
		final int numOfNodes = dgAM.getNumOfNodes();
		
		// Declaring and filling the initial order array
		int[] initialOrderForDMEs = new int[numOfNodes];
		for (int i = 0; i < initialOrderForDMEs.length; i++) {
			initialOrderForDMEs[i] = dgAM.getInitialOrderForNode(i);
		}
		
		// ### check for initial order 0 in all DMEs ---------------------------------------------------------------------------------------------------------------------------------
		boolean alldMEsAreOfInitialOrder0 = true;
		for (int idx = 0; idx < initialOrderForDMEs.length; idx++) {
			if (initialOrderForDMEs[idx] > 0) {
				alldMEsAreOfInitialOrder0 = false;
				break;
			}
		}

		// NO_BNS equals 0, so a model that keeps the default type gets the chain even when its
		// nodes have higher orders.
		if(alldMEsAreOfInitialOrder0 || dgAM.getBNSType()==0){
			learnSimpleBNS(initialOrderForDMEs);
		} else {
            {
                int highestOrder = 0;
                // ### check for initial order 3 in all DMEs 
                boolean alldMEsAreMaximalOfInitialOrder3 = true;
                for (int idx = 0; idx < initialOrderForDMEs.length; idx++) {
                    if (initialOrderForDMEs[idx] > highestOrder) {
                        highestOrder =  initialOrderForDMEs[idx];
                    }
                    if (initialOrderForDMEs[idx] > 3) {
                        alldMEsAreMaximalOfInitialOrder3 = false;
                        break;
                    }
                }
                if(alldMEsAreMaximalOfInitialOrder3){
                    // pM[d][n] collects the scores of node n with d parents.
                    final ParentScoreManager[][] pM = new ParentScoreManager[highestOrder+1][numOfNodes];
                    final int [][] randVarAlphLength= new int[highestOrder+1][];
                    final byte[][] randVars=new byte[highestOrder+1][];
                    // allocate the buffers of random variables for every depth
                    for (int idx = 0; idx < randVars.length; idx++) {
                    	// The buffer for depth d holds d+1 variables; the recursion overwrites
                    	// these shared buffers in place.
                    	randVars[idx]= new byte[idx+1];
                    	randVarAlphLength[idx]=new int[idx+1];
                    }
                    
                    int allNodes=0;	
					for (int bit=0; bit< numOfNodes;bit++) {
                		// bit mask containing all nodes
                		allNodes+= 1<<bit;
					}
					
                    byte depth;
          
                    for (byte child = 0; child < numOfNodes; child++) {
                    	// 1st pass --- fill the parent score managers of each node for all parent sets
                    	depth=0;
                    	// Puts the child in the last slot of every buffer, so randVars[0] is
                    	// {child}, the case with no parent.
                    	for (byte level = depth; level<randVars.length; ) {
							randVars[level][level]=child; level++;
						}
                        fillParentScoreManager(
                                depth, randVars, numOfNodes, 
                                child,
                                // a node is not allowed to be its own parent
                                allNodes-(1<<child), 
                                initialOrderForDMEs,
                                dgAM,
                                pM, 
                                data, 
                                weights,
                                child);                        
                    }
                    
                    // 2nd pass ---- reuse the manager of the initial order for all higher orders
                    
                    for (int node = 0; node < numOfNodes; node++) {
                    	// Higher orders reuse the manager of the node's own order, so the dynamic
                    	// program sees a manager for every order up to highestOrder.
                    	for (int order = initialOrderForDMEs[node]+1; order < (highestOrder+1); order++) {
                    		pM[order][node]=	pM[initialOrderForDMEs[node]][node];    
						}
					}
                    
					setBNS(BayesNetDPAlgo.getOptimalBNForAsymWeights(
                            (byte) numOfNodes, pM, (byte) 0));
                    isTrained=true;
                } else {
                    // The flag is cleared before throwing, so any earlier structure can no longer
                    // be queried.
                    isTrained=false;
                    throw new Exception("Error in BayesNetStructure.train(): initialOrder of any DiscreteMarkovElement must not be greater that 3");
                }
            }
		}
	}		

	/**
	 * Recursively inserts the scores of all parent sets of <code>fixedChild</code>
	 * up to its initial order into the parent score managers.
	 */
	private void fillParentScoreManager(
			byte depth, byte[][] randVars, int numOfNodes,
			byte child, 
			int allNodes,
			int[] initialOrderForDMEs,
			DirectedGraphAbstractModel dgAM,
			ParentScoreManager[][] pM,
			Sample_2 data,
			double[] weights,
			byte fixedChild) throws Exception{
		
					
		// Here child is the parent just chosen. It is written at slot depth-1 of this buffer and
		// of every deeper one up to the fixed child's order, and deeper calls fill the later
		// slots.
		if(depth>0) {
			// set the new parent at position depth-1 for all deeper levels
			for (int level = depth; level<=initialOrderForDMEs[fixedChild]; ) {
				randVars[level++][depth-1] = child;
			}
			
		}

		// SETTING parent Score Managers
		if (pM[depth][fixedChild] == null) {
			// Created the first time this depth is reached for the fixed child and shared by every
			// later call at that depth.
			pM[depth][fixedChild] = new ParentScoreManager(fixedChild,(byte)(numOfNodes-1),depth);
		}
		{
			// Scores the buffer of the current depth and inserts it with that score.
			pM[depth][fixedChild].insert(randVars[depth], dgAM
					.getBNScoreForRandVars(data, weights, randVars[depth]));
		}
		// stop the recursion at the initial order of the fixed child
		if(depth==initialOrderForDMEs[fixedChild]){
			return;
		} else{
			// Tries every remaining node in turn, so ordered sequences of distinct parents are
			// visited. With 4 nodes and order 2 that is 1+3+3*2 = 10 insertions for each child.
			for (byte parent = 0; parent < numOfNodes; parent++) {
				// Only nodes whose bit is still set in the mask are candidates; each is cleared
				// before recursing so no parent repeats.
				if((allNodes&(1<<parent))==(1<<parent)) {
					fillParentScoreManager(
							(byte)(depth+1), randVars, numOfNodes, 
							parent,
							allNodes-(1<<parent),
							initialOrderForDMEs, 
							dgAM, 
							pM, 
							data,
							weights, 
							fixedChild);
				}
			}
		}
	}
	
	/**
	 * Builds a chain in which each node depends on up to its initial order of directly preceding
	 * indices. The matrix is stored without setBNS, and the method always returns true.
	 */
	private boolean learnSimpleBNS(int[]initialOrderForDMEs){
		
		/*
		 * each node depends on itself and on its direct predecessors
		 * up to its initial order
		 */
		
		
		BNS=new byte[initialOrderForDMEs.length][];
		for (int i = 0; i < BNS.length; i++) {
			// adds new array as entry with proper size as (OrderMarkovElement+1)
			if(initialOrderForDMEs[i]>i){
				// Node i has only i predecessors, so its order is capped at i.
				BNS[i]=new byte[i+1];}
			else {
				BNS[i]=new byte[initialOrderForDMEs[i]+1];
			}
			// the node itself is the last entry
			for (int j = 0; j < BNS[i].length; j++) {
				// Fills the row from the right. Node 3 with order 2 gives {1,2,3}; node 1 with
				// order 2 is capped to {0,1}.
				BNS[i][BNS[i].length-j-1]=(byte) (i-j);
			}
		}	
		isTrained=true;
		return true;
	}
	
	
	/**
	 * 
	 * Delivers the nodes a certain node depends on. The node itself is always the last entry in its row.
	 * 
	 * @param idx
	 * @return
	 * @throws NotTrainedException
	 */
	public byte[] getRandVarDepsForNode(int idx) throws NotTrainedException{
		// Returns the stored row itself, not a copy, so writes by the caller change the structure.
		if(!this.isTrained())
			throw new NotTrainedException("BayesNetStructure.getRandVarDepsForPhase(): BN-structure not learned yet");
		else if(idx<0||idx>=BNS.length)
			throw new IllegalArgumentException("Error in BayesNetStructure.getRandVarDepsForPhase():given idx is out of range");
		else return BNS[idx];
	}
	
	
	public boolean isTrained(){
		return isTrained;
	}
	
	/**
	 * Builds Graphviz DOT text with one circle per node and one labelled edge per parent. It does
	 * not check isTrained, and an empty matrix gives an empty digraph.
	 */
	public StringBuffer getGraphvizRepresentation(){
		StringBuffer buf = new StringBuffer();
		
		buf.append("digraph{\n");
		// setting node style
		buf.append("node [shape=circle " +
				"peripheries=1 width=0.7 height=0.7" +
				"];\n");
		// marking every random variable with a node
		for (int i = 0; i < BNS.length; i++) {
			// The node name and label come from the row's last entry, which is the node itself.
			buf.append("node [label=\"X_"+BNS[i][BNS[i].length-1]+"\"]" +
					" n"+BNS[i][BNS[i].length-1]+";\n");
		}
		buf.append("\n");
		for (int i = 0; i < BNS.length; i++) {
			for (int j = 0; j < BNS[i].length-1; j++) {	
				// The label is the parent's distance from the row end: row {1,2,3} gives n1->n3
				// label 2 and n2->n3 label 1.
				buf.append("n"+BNS[i][j]	+
						"->n" +BNS[i][BNS[i].length-1]
						+" [label="
						+(BNS[i].length-j-1)
						+"];\n");
			}
		}		
		buf.append("}");
		return buf;
	}
	
	@Override
	public StringBuffer toXML() {
		final StringBuffer buf = new StringBuffer();
		// one row per node: its parents followed by the node itself
		XMLParser.appendObjectWithTags(buf, BNS.length, "numberOfNodes");
		for (int i = 0; i < BNS.length; i++) {
			XMLParser.appendObjectWithTags(buf, BNS[i], "BNS" + i);
		}
		XMLParser.appendObjectWithTags(buf,isTrained,"isTrained");
		XMLParser.addTags(buf,getXMLTAG());
		return buf;
	}

	public void fromXML(StringBuffer rep) throws NonParsableException {
		rep=XMLParser.extractForTag(rep, getXMLTAG());
		BNS = new byte[XMLParser.extractObjectForTags(rep, "numberOfNodes", int.class)][];
		for (int i = 0; i < BNS.length; i++) {
			BNS[i] = XMLParser.extractObjectForTags(rep, "BNS" + i, byte[].class);
		}
		isTrained=XMLParser.extractObjectForTags(rep, "isTrained", boolean.class);
	}

	
	@Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the field references, so the rows are copied below to keep the clone
        // independent.
        BayesNetStructure ret = (BayesNetStructure) super.clone();
        // An empty matrix stays shared, since it has no rows to change.
        if(BNS.length!=0){
	        ret.BNS= new byte[BNS.length][];
	        for (int i = 0; i < ret.BNS.length; i++) {
	            ret.BNS[i]=BNS[i].clone();
	        }
        }
        return ret;
    }
	
	public String getXMLTAG() {
		return XMLTAG;
	}
	

}
