package de.alvitro.seqsignals.models.vom;

import de.alvitro.seqsignals.NonParsableException;

import java.io.PrintWriter;
import java.io.Serializable;

import unnamed.AlphabetContainer;
import unnamed.Sequence;

/**
 * Node used in VOM Modell to store contexts
 */
public class Node implements Serializable {
    private static final long serialVersionUID = 3257570611365688372L;
    public static boolean EQUIVALENT_SAMPLE_SIZE;
    public static boolean FIRST_ADD_PC;

    /** depth of this node (i.e., current context length in the tree */
    private byte depth;

    /** count vector of the generating sequences */
    private double[] counts;

    /** count vector of the generating sequences without addition of pseudo counts */
    private double[] unadjCounts;

    /** the underlying alphabet used by this model */
    private AlphabetContainer alphabet;

    /** array of child nodes*/
    private Node[] children;

    /** vector of the conditional probabilities based on the counters*/
    private double[] condProb;

    /** Pseudo-count that should be added to the probabilities */
    private double pseudoCount;

    /** maximal depth of any context in this tree */
    private Byte maxDepth;

    /** flag whether the model is 0-order markov (i.e., we perform iid) */
    private static boolean markov;

    /** the type of this node */
    private int type;

    private int treePos;    // the position of this node in a VOM permutation
    private int nextpos;    // the next position in treePos to consider as a parent/child

    /* If mixed topologies, remember the number of mixed */
    private int numMixed;

    /** if the size of this is larger than the size of the parent, then we have a pseudonode instead of a normal node */
    private Node pseudoNode;

    /** when \true use pseudonodes for computation of probability, when \false just randomly switch between nodes*/
    private static boolean usePseudoNode;

    /** if set to true, then we are the pseudonode of the leaf containing our counter in the original tree */
    private boolean isPseudoNode;

    /** initialize node counts with 0-values, thus leading to pure permutation by default */
    private boolean eqInit;


    /**
     * Node constructor for class nodes parsed from an XML string
     * @param sSequence XML string representing this node
     * @param treePos position of this node in a tree or mixture of trees
     * @param alphabet current alphabet to interpret this XML string
     * @param maxDepth maximal depth of any context
     * @param eqInit initialize counts as 0, i.e., default equivalent pure permutation
     * @throws NonParsableException
     */
    public Node(StringBuffer sSequence, int treePos, AlphabetContainer alphabet, Byte maxDepth, boolean eqInit) throws NonParsableException {
    }

    /**
     * Default Node constructor
     * @param depth the depth of this node
     * @param alphabet the underlying alphabet
     * @param maxDepth the maximal depth of any node in this tree structure
     * @param pseudoCount the sum of all  pseudo counts, will be equally distributed on all entries of this this.counter array
     * @param type how to interpret this tree
     * @param treePos position of this node
     * @param eqInit whether to initialize the counts with 0.0
     */
    public Node(byte depth, AlphabetContainer alphabet, Byte maxDepth, double pseudoCount, int type, int treePos, boolean eqInit){
    }


    /**
     * Node constructor taking the structure of another node
     *
     * @param parent the parent from which we take the structure
     * @param markovParam the transition probabilities from the parent
     * @param type the node type
     */
    public Node(Node parent, double[] markovParam, int type) {
    }

    /**
     * Alternative Constructor for leaf-nodes
     * @param depth
     * @param alphabet
     * @param maxDepth
     * @param pseudoCount
     * @param type
     * @param treePos
     * @param counts
     * @param eqInit
     */
    public Node(byte depth, AlphabetContainer alphabet, Byte maxDepth, double pseudoCount, int type, int treePos, double[] counts, boolean eqInit) {
    }

    /**
     * Returns the type of this node
     * @return node Type
     */
    public int getType() {
        return (this.type);
    }

    /**
     * Gets the number of mixed nodes beneath.
     * @return the number of mixed nodes
     */
    public int getNumMixed() {
        return(0);
    }

    /**
     * Returns i-th child of the current node
     * @param i a child node index in the range <0, this.alphabet.length()-1>
     * @return requested child
     */
    public Node getChildAt(int i) {
        return (children[i]);
    }



    /**
     * Inserts a tree structure defined by the children array when this node is
     * a leaf node (i.e. depth<maxDepth)
     * @param children array of new children
     * @throws Exception when current node is not a leaf node
     */
    public void setChildren(Node[] children) throws Exception{
    }

    /**
     * Private function for setting a probability vector of a node
     * @param v  the probability vector
     */
    private void setCounts(double [] v) {
    }

    /**
     * Returns the probability vector of a node
     * @return probability vector of current node
     */
    public double[] getCounts() {
        return (this.counts);
    }

    /**
     * count the number of nodes connected to the current node.
     * @return the number of nodes
     */
    public synchronized double countNodes() {
        return (0.0);
    }

    /**
     * Writes the current node to the XMLStream os
     * @param os the current output stream
     */
    public void printXML(PrintWriter os) {
     }

    /**
     * Creates a node from an XML String
     * @param name
     * @throws NonParsableException
     */
    private void parseXML(StringBuffer name) throws NonParsableException {
    }


    /**
     * Subtract single leaf
     */
    public void subtract() {
    }

    public void desubtract() {
    }

    /**
     * Returns the relative position of this node
     * @return character string, where ith character denotes i-th history index
     */
    public String getPosAsString() {
            return ("");
    }

    /**
     * Insert a subsequence from start to end in the tree
     * @param seq the sequence to insert
     * @param start the start index
     * @param end the end index
     * @param depthBeta weight of the insertion
     * @param maxDepth the maximal depth
     * @param StructureInformation structure information of the sequence
     */
    public void insert(Sequence seq, int start, int end, double depthBeta, Byte maxDepth, SeqStructure StructureInformation) {
    }

    /**
     * Returns the alphabet size of node's counter array
     * @return the number of elements, this node can deal with
     */
    public int getAlphabetLength() {
        return (counts==null? 0:counts.length);
    }

    /**
     * returns the probability for a given symbol.
     * @param history the history as Sequence
     * @param start the start
     * @param stop  the history stop index within history
     * @param symbol the current symbol, of whose probability we are interested in
     * @return probability for current symbol sequence
     */
    public double getProbFor(Sequence history, int start, int stop, int symbol, SeqStructure StructureInformation) {
            return(0.0);
    }

    /**
     * Calculate the maximum likelihood counts starting with current node
     * @param counts the counts for the current node
     */
    void countNodes(int[][] counts) {

    }



    /**
     * Calculate the conditional probabilities based on the counters in this node
     */
    public void calcCondProbs() {

    }

    /**
     * Returns true if current node is a leaf node
     * @return true if node's depth is equal to maximaldepth, false otherwise
     */
    public boolean isleaf() {
            return (true);
    }

    /**
     * Returns the conditional probabilities for each symbol
     * @return the probability vector
     */
    public double[] getCondProbs() {
            return (null);
    }

    /**
     * Returns the conditional probability at a particular index position
     * @param index the index in the probability vector
     * @return the probability at this index
     */
    public double getCondProb(int index) {
            return (0.0);
    }

    /**
     * Returns the probability count at a particular index position
     * @param index the index in the probability vector
     * @return the count at this index, NaN if we do not have the information
     */
    public double getcount(int index) {return Double.NaN;}

    /**
     * get node's children
     * @return all child nodes
     */
    public Node[] getChildren() {
        return (this.children);
    }

    /**
     * Returns the height for the j-th label
     * @param j  the j.th label
     * @return the height
     */
    public int getHeight(int j) {
        return(0);


    }

    /**
     * local testing
     */
    public void print() {

    }

    public String toString() {
        return ("");
    }

    /**
     * Get pseudocount
     * @return the pseudo count
     */
    public double getPseudoCount() {
        return (this.pseudoCount);
    }

}
