/*
 * Declares a tree node type with fields for a pseudo node, an array of child Nodes, two double[][]
 * tables, positions, depths, a prune flag, a Prior and an AlphabetContainer, but no statement
 * reaches those fields. Both constructors throw java.lang.Error at once, so no Node can exist.
 * Every method, from training and likelihood scoring to pruning, counting, printing and cloning,
 * also throws Error on entry. A catch (Exception e) around Node use does not catch these Errors.
 * The overload signatures still decide at compile time which method a call binds to.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.discriminativeVOBN.priors.Prior;

import java.io.PrintStream;

import unnamed.AlphabetContainer;
import unnamed.Sequence;

public class Node {
    private Node pseudoNode;
    private Node[] children;
    private double[][] count;
    private int position;
    private int childPosition;
    private double[][] conditionalProbability;
    private boolean isPruned;
    private int depth;
    private int maxDepth;
    private Prior prior;
    private AlphabetContainer alphabet;
    /**
     * Because the field is static, a single value is shared by every Node. It has no initializer
     * in this class.
     */
    static private double LOG2;

    /**
     * Takes a class count, two positions, depth, Prior, maxDepth and alphabet, but throws Error
     * before reading any of them. Valid and invalid arguments fail the same way.
     */
    public Node( int classes, int position, int childPosition, int depth, Prior prior,
            int maxDepth,  AlphabetContainer alphabet ) throws Exception {
        throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
    }

    /**
     * Building a node from a StringBuffer throws Error, not the declared NonParsableException,
     * whatever the buffer holds.
     */
    public Node( StringBuffer buffer, Prior prior ) throws NonParsableException {
        throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
    }

	/**
	 * toStringRepresentation and restore are the write and read sides of the string form. Both
	 * throw Error, so a node cannot make a round trip through text.
	 */
	public String toStringRepresentation() {
		throw new Error("Unresolved compilation problem: \n\tAlphabetContainer cannot be resolved to a type\n");
	}

	public void restore( StringBuffer buffer ) throws NonParsableException {
		throw new Error("Unresolved compilation problems: \n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
	}

    /**
     * createPseudoNode throws Error. hasPseudoNode, getPseudoNode and removePseudoNode below do
     * the same, so no pseudo-node state is ever set or reported.
     */
    public void createPseudoNode() throws Exception {
        throw new Error("Unresolved compilation problem: \n\tAlphabetContainer cannot be resolved to a type\n");
    }

    public Prior getPrior() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Throws Error. divideCounts below also throws before any arithmetic, so a zero divisor leads
     * to neither ArithmeticException nor an infinite count.
     */
    public void clearCounts() throws Exception {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * The arguments are ordered symbol first, then class index, which matches
     * setConditionalProbabilityFor further down. Both throw Error for every index, including
     * negative or out-of-range ones.
     */
    public double getConditionalProbabilityFor( int symbol, int c ) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int getNumberOfClasses() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int getPosition() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int getChildPosition() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Every setter and getter for position, depth and maxDepth throws Error, so a node's place in
     * the tree can be neither set nor read.
     */
    public void setDepth( int depth ) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void setChildPosition( int childPosition ) {
        throw new Error("Unresolved compilation problems: \n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
    }

    public int getMaxDepth() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void divideCounts( double divisor ) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void setMaxDepth( int maxDepth ) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int getDepth() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * The four train overloads differ by their trailing parameters. train(s, p, 1) binds to the
     * int c version and train(s, p, 1.0) to the double weight version. train(s, p, 1L) also binds
     * to the weight version, because long widens to double but not to int. train(s, p, 2, 0.5)
     * binds to the version taking both. Each throws Error.
     */
    public void train( Sequence sequence, int position ) {
        throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
    }

    public void train( Sequence sequence, int position, int c ) {
        throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
    }

    public void train( Sequence sequence, int position, double weight ) {
        throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
    }

    public void train( Sequence sequence, int position, int c, double weight ) {
        throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
    }

    /**
     * Throws Error, so no conditional probability table is ever filled from counts.
     */
    public void computeConditionalProbabilities() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * Both log-likelihood-ratio overloads throw Error before they use the sequence or the
     * position.
     */
    public double getLogLikelihoodRatioFor( Sequence sequence ) throws Exception {
        throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
    }
    
    public double getLogLikelihoodRatioFor( Sequence sequence, int position ) throws Exception {
        throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
    }
    
    /**
     * The class-free and per-class log-likelihood overloads both throw Error, whatever the value
     * of c.
     */
    public double getLogLikelihoodFor( Sequence sequence, int position ) {
        throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
    }    

    public double getLogLikelihoodFor( Sequence sequence, int position, int c ) {
        throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
    }
    
    /**
     * Because context is a byte varargs parameter, getLikelihoodFor(sym, 0) passes an empty array
     * and getLikelihoodFor(sym, 0, a, b) passes {a, b}. An int symbol needs an explicit (byte)
     * cast to match. The body throws Error in every case.
     */
    public double getLikelihoodFor( byte symbol, int c, byte... context ) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public boolean hasPseudoNode() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public Node getPseudoNode() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * Like countEdgesUnderNode and countNodes below, this throws Error instead of returning a
     * count, even for a node without children.
     */
    public int countPartialLeavesUnderNode() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public boolean hasPrunedChildren() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public boolean isPruned() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public int countEdgesUnderNode() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public int countNodes() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * Setting and getting a child by int symbol both throw Error, so no child link is ever stored
     * or returned.
     */
    public void setChildForSymbol( int symbol, Node child ) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public Node getChildForSymbol( int symbol ) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int getNumberOfChildren() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public boolean isLeaf() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * The per-class and total sample counts both throw Error, so neither can feed a ratio or a
     * normalization.
     */
    public double getNumberOfSamplesForClass( int classIdentifier )
    {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public double getNumberOfSamplesInNode()
    {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public void print( PrintStream stream ) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * The three mutual-information methods throw Error. The totalJointProbability and
     * numberOfForegroundSamples arguments are not read, so zero or negative values make no
     * difference.
     */
    public double getConditionalMutualInformationForSubtree( double totalJointProbability ) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public double getGlobalConditionalMutualInformationForSubtree( double numberOfForegroundSamples ) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public double getConditionalMutualInformation() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Public clone with a covariant Node return type. It throws Error, so no copy of a node or its
     * subtree is made.
     */
    public Node clone() {
        throw new Error("Unresolved compilation problem: \n\tAlphabetContainer cannot be resolved to a type\n");
    }
    
    /**
     * Throws Error for every class index, so no values from the children are combined into this
     * node.
     */
    public void sumUpParametersOfChildren(int clas) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public void reStandardize() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void setConditionalProbabilityFor( int symbol, int c, double conditionalProbability ) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public int getHeight() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void removePseudoNode() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * The two pruneNode overloads differ only by the int symbol argument. Both throw Error, so
     * pruning never changes the tree or the isPruned flag.
     */
    public void pruneNode( Node child, int symbol ) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    public void pruneNode( Node child ) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * Throws Error, so callers cannot get a node's AlphabetContainer.
     */
    public AlphabetContainer getAlphabetContainer() {
    	throw new Error("Unresolved compilation problems: \n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
    }
    
}
