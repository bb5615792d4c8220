package de.alvitro.seqsignals.models.discriminativeVOBN.model.netstructlearning;

import de.alvitro.seqsignals.models.discriminativeVOBN.model.DiscriminativeVOBNImpl;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.models.discriminativeVOBN.priors.Prior;
import de.alvitro.seqsignals.models.discriminativeVOBN.pruning.PruningAlgo;

import java.io.PrintStream;
import java.util.ArrayList;

import unnamed.Sample_2;

public abstract class LocalStructureTrainer implements StructureTrainer {

	protected static int ADD;

	protected static int EXCHANGE;

	protected static int REVERSE;

	protected static int EXCHANGEDEPTH;

	/**
	 * The pruning mode that is used if a parent set is truncated.
	 */
	private PruningAlgo prune;

	/**
	 * The training set containing motifs.
	 */
	private Sample_2 motifs;

	/**
	 * The training set containing decoys.
	 */
	private Sample_2 decoys;

	/**
	 * The roots containing the buffered score of the BN and the buffered
	 * parameters (parameters stored in VV and VW).
	 */
	protected Node[] roots;

	/**
	 * The reachability table of the nodes.
	 */
	private boolean[][] reachable;

	/**
	 * The list of parents of a node.
	 */
	protected boolean[][] parents;

	/**
	 * The number of parents for every node.
	 */
	protected int[] numParents;

	/**
	 * The hitlist containing the mutual information between all possible
	 * parents at a certain depth.
	 */
	private Pair[][] parentHitlist;

	/**
	 * The number of data elements (motifs elements + decoys elements).
	 */
	protected double numSamples;

	/**
	 * The global score of all roots.
	 */
	protected double globalScore;

	/**
	 * The order of the model.
	 */
	protected int order;

	/**
	 * Constructs a model with default parameter.
	 */
	public LocalStructureTrainer() {
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type Node refers to the missing type AlphabetContainer\n");
	}

	/**
	 * Constructs a model with the local search algorithm from the
	 * configuration.
	 * 
	 * @param config
	 *            The configuration.
	 */
	public LocalStructureTrainer(StringBuffer config) {
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type Node refers to the missing type AlphabetContainer\n");
	}

	private void fillParentHitlist(double[][] motifHist) {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected SortedList updateList(SortedList superior, SortedList inferior,
			Operation o) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	protected SortedList updateList2(SortedList list, SortedList current,
			Operation o) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Inherited from class StructureTrainer, see for details.
	 */
	public Node[] findStructure(Sample_2 motifs, Sample_2 decoys, Node[] templates,
			Prior priors, DiscriminativeVOBNImpl vobnAutomaton, int order)
			throws Exception {
		throw new Error(
				"Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/**
	 * Optimizes the model according to the optimization criterion. Originates
	 * from class StructureTrainer.
	 * 
	 * @return Optimized roots.
	 */
	protected abstract Node[] optimize() throws Exception;

	/**
	 * Creates a deep clone of the trainer.
	 */
	public abstract StructureTrainer clone_2();

	protected SortedList createCandidateList() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Adds parent "newParent" to node "child" in all roots.
	 * 
	 * @param child
	 *            The child node.
	 * @param newParent
	 *            New parent of the child node.
	 */
	public void executeAdd(Node child, int newParent) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Removes parent "node" from node "child" in all roots.
	 * 
	 * @param child
	 *            The child where the parent is removed from.
	 * @param node
	 *            The parent to be removed.
	 */
	public void executeRemove(Node child, int node) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Replaces parent "oldParent" by "newParent" in node "child" in all roots.
	 * 
	 * @param child
	 *            The child where the parents are exchanged.
	 * @param oldParent
	 *            Original parent of node child.
	 * @param newParent
	 *            New parent of node child.
	 */
	public void executeExchange(Node child, int oldParent, int newParent) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Exchanges parents at depth1 and depth2.
	 * 
	 * @param child
	 *            The child node.
	 */
	public void executeExchangeDepth(Node child) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Builds new reachability table.
	 */
	public void rebuildReachability() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private int getParentAtDepth(Node n, int depth) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Tests whether the operation does not introduce cycles.
	 * 
	 * @param child
	 *            The child node.
	 * @param parent
	 *            The parent node.
	 * @return True if the graph remains acyclic. False otherwise.
	 */
	public boolean isAcyclic(int child, int parent) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Creates a new BN by exchanging parents at depth 1 and depth 2. Changes
	 * "child" and returns the changed *old* node before the exchange.
	 * 
	 * @param child
	 *            The child node.
	 * @param depth1
	 *            First depth of the exchanged parents.
	 * @param depth2
	 *            Second depth of the exchanged parents.
	 * @return The node before the depth exchange.
	 */
	public Node exchangeDepth(int child, int depth1, int depth2)
			throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Removes oldParent and adds newParent. Changes "child" and returns the
	 * changed *old* node before the exchange.
	 * 
	 * @param child
	 *            The child node which is changed.
	 * @param oldParent
	 *            The parent to be removed.
	 * @param newParent
	 *            The parent to be added.
	 * @return The node before the exchange.
	 */
	public Node exchange(int child, int oldParent, int newParent)
			throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Exchanges the parent at depth "depth" in "child" by newParent.
	 * 
	 * @param child
	 *            The child node.
	 * @param depth
	 *            The depth where the exchange takes place.
	 * @param newParent
	 *            The parent that is added.
	 */
	public void exchangeParentAtDepth(Node child, int depth, int newParent) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Trains all roots with internal model data and sets the log-likelihood and
	 * prior score in the internal arrays.
	 * 
	 * @param node
	 *            The node to train.
	 */
	protected void trainNode(Node node) throws Exception {
		throw new Error(
				"Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
	}

	/**
	 * Calculates the score difference between two nodes with the internal
	 * model data.
	 * 
	 * @param newChild
	 *            The new child node.
	 * @param oldChild
	 *            The child node that is replaced in the calculation.
	 * @return The difference in score between the old node and the new node.
	 */
	protected double getScoreDiffForNodes(Node newChild, Node oldChild)
			throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Creates a new BN by removing a parent. Changes "child" and returns the
	 * changed *old* node before the reconfiguration.
	 * 
	 * @param child
	 *            The child node.
	 * @param oldParent
	 *            The parent that is removed.
	 * @return The node before the remove.
	 */
	public Node remove(int child, int oldParent) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Removes the parent at depth "depth" in "child".
	 * 
	 * @param child
	 *            The child node.
	 * @param depth
	 *            Depth where the removal is happening.
	 */
	public void removeParentAtDepth(Node child, int depth) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Creates a new BN by adding a node as parent to another node. The model
	 * which contains "child" is changed and the *old* node before the
	 * reconfiguration is returned.
	 * 
	 * @param child
	 *            The child node which is changed.
	 * @param newParent
	 *            The parent to be added.
	 * @param depth
	 *            The depth where the parent should be added.
	 * @return The node before the add.
	 */
	public Node add(int child, int newParent, int depth) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Creates a new BN by adding a parent at certain depth.
	 * 
	 * @param child
	 *            The child node where the parent is added.
	 * @param newParent
	 *            The parent that is added.
	 * @param maxDepth
	 *            The maximum depth for added parents.
	 */
	public void addParentAtDepth(Node child, int newParent, int maxDepth)
			throws Exception {
		throw new Error(
				"Unresolved compilation problem: \n\tThe method getAlphabetContainer() from the type Node refers to the missing type AlphabetContainer\n");
	}

	/**
	 * An operation consists of a node to be changed (child node), its new
	 * parent, old parent as well as the depths of the changes of the parent
	 * (maximum depth for an add, old and new depth if a parent is replaced).
	 * 
	 */
	public abstract class Operation implements Comparable {

		/**
		 * The difference in the score of the operation.
		 */
		protected double scoreDiff;

		/**
		 * The type of the operation: ADD, EXCHANGE, ...
		 */
		protected int type;

		public Operation() {
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type Node refers to the missing type AlphabetContainer\n");
		}

		/**
		 * Getter for newChild.
		 */
		public abstract int getNewChild();

		/**
		 * Getter for newParent.
		 */
		public abstract int getNewParent();

		/**
		 * Getter for depth.
		 */
		public abstract int getDepth();

		/**
		 * Getter for oldParent.
		 */
		public abstract int getOldParent();

		/**
		 * Getter for oldChild
		 */
		public abstract int getOldChild();

		/**
		 * Getter for scoreDiff.
		 */
		public double getScoreDiff() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for depth2.
		 */
		public abstract int getDepth2();

		public abstract boolean equals(Object o);

		/**
		 * Tests whether the operation creates no cycle.
		 */
		public abstract boolean createsNoCycle();

		/**
		 * Executes the operation.
		 */
		public abstract void execute();

		/**
		 * Prints the operation.
		 * 
		 * @param file
		 *            The stream to print to.
		 */
		public abstract void print(PrintStream file);

		/**
		 * Getter for the type.
		 * 
		 * @return The type of the operation.
		 */
		public int getType() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public int compareTo(Object obj) {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Implements a replace operation.
	 * 
	 */
	public class ExchangeOperation extends Operation {

		/**
		 * The new parent of the child node.
		 */
		private int newParent;

		/**
		 * The depth at which the parent is replaced.
		 */
		private int depth;

		/**
		 * The node before the parent replacement.
		 */
		private Node oldNode;

		/**
		 * The new node after the parent replacement.
		 */
		private Node newNode;

		public ExchangeOperation(int newParent_, int depth_, int newChild)
				throws Exception {
			throw new Error(
					"Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type Node refers to the missing type AlphabetContainer\n");
		}

		/**
		 * Returns newChild.
		 * 
		 * @return The new child of the child node.
		 */
		public int getNewChild() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for newParent.
		 * 
		 * @return The new parent.
		 */
		public int getNewParent() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for depth.
		 * 
		 * @return The maximum depth for a parent.
		 */
		public int getDepth() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for oldParent.
		 * 
		 * @return The old parent of the node.
		 */
		public int getOldParent() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for oldChild
		 * 
		 * @return The node without new parent.
		 */
		public int getOldChild() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for depth2.
		 * 
		 * @return The depth of the second replaced parent (not used).
		 */
		public int getDepth2() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public boolean equals(Object o) {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Tests whether the operation creates no cycle.
		 */
		public boolean createsNoCycle() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Executes the operation.
		 */
		public void execute() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void print(PrintStream file) {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Implements a depth exchange operation.
	 * 
	 */
	public class ExchangeDepthOperation extends Operation {

		/**
		 * The first depth of the exchanged parents.
		 */
		private int depth;

		/**
		 * The second depth of the exchanged parents.
		 */
		private int depth2;

		/**
		 * The new node after the depth exchange.
		 */
		private Node newNode;

		public ExchangeDepthOperation(int depth1_, int depth2_, int newChild)
				throws Exception {
			throw new Error(
					"Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type Node refers to the missing type AlphabetContainer\n");
		}

		/**
		 * Returns newChild.
		 * 
		 * @return The new child of the child node.
		 */
		public int getNewChild() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for newParent.
		 * 
		 * @return The new parent (only in replace, not in add).
		 */
		public int getNewParent() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for depth.
		 * 
		 * @return The maximum depth for a parent.
		 */
		public int getDepth() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for oldParent.
		 * 
		 * @return The old parent of the node.
		 */
		public int getOldParent() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for oldChild
		 * 
		 * @return The node without new parent.
		 */
		public int getOldChild() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for depth2.
		 * 
		 * @return The depth of the second replaced parent.
		 */
		public int getDepth2() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public boolean equals(Object o) {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Tests whether the operation creates no cycle.
		 * 
		 * @return True if no cycle is created. False otherwise.
		 */
		public boolean createsNoCycle() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Executes the operation.
		 */
		public void execute() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void print(PrintStream file) {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Implements a reverse operation.
	 * 
	 */
	public class ReverseOperation extends Operation {

		/**
		 * The old parent for newNode2.
		 */
		private int oldParent;

		/**
		 * The new parent for newNode2.
		 */
		private int newParent;

		/**
		 * The new node before the remove of the parent.
		 */
		private Node newNode2;

		/**
		 * The child node where the parents are exchanged (first child after
		 * reverse).
		 */
		private Node newNode;

		/*
		 * The new depth where the old parent is added to newNode.
		 */
		private int oldDepth;

		/*
		 * The depth where the old parent should be removed.
		 */
		private int newDepth;

		public ReverseOperation(int oldParent_, int newParent_, int newChild)
				throws Exception {
			throw new Error(
					"Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type Node refers to the missing type AlphabetContainer\n");
		}

		/**
		 * Returns newChild, either the new child of an add or the old node
		 * without parent that is exchanged.
		 * 
		 * @return The new child of the child node.
		 */
		public int getNewChild() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for newParent.
		 * 
		 * @return The new parent (only in replace, not in add).
		 */
		public int getNewParent() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for depth.
		 * 
		 * @return The maximum depth for a parent.
		 */
		public int getDepth() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for oldParent.
		 * 
		 * @return The old parent of the node.
		 */
		public int getOldParent() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for oldChild
		 * 
		 * @return The node without new parent.
		 */
		public int getOldChild() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for depth2.
		 * 
		 * @return The depth of the second replaced parent.
		 */
		public int getDepth2() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public boolean equals(Object o) {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Tests whether the operation creates no cycle.
		 */
		public boolean createsNoCycle() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Executes the operation.
		 */
		public void execute() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void print(PrintStream file) {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Implements an add operation.
	 * 
	 */
	public class AddOperation extends Operation {

		/**
		 * The new parent of the child node.
		 */
		private int newParent;

		/**
		 * The depth at which the parent should be added.
		 */
		private int depth;

		/**
		 * The new node after the add of the parent (for computational reasons
		 * cached in this operation).
		 */
		private Node newNode;

		public AddOperation(int newParent_, int depth_, int newChild)
				throws Exception {
			throw new Error(
					"Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type Node refers to the missing type AlphabetContainer\n");
		}

		/**
		 * Returns newChild, either the new child of an add or the old node
		 * without parent that is exchanged.
		 * 
		 * @return The new child of the child node.
		 */
		public int getNewChild() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for newParent.
		 * 
		 * @return The new parent.
		 */
		public int getNewParent() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for depth.
		 * 
		 * @return The maximum depth for a parent.
		 */
		public int getDepth() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for oldParent.
		 * 
		 * @return The old parent of the node.
		 */
		public int getOldParent() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for oldChild
		 * 
		 * @return The node without new parent.
		 */
		public int getOldChild() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Getter for depth2.
		 * 
		 * @return The depth of the second replaced parent (not used).
		 */
		public int getDepth2() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public boolean equals(Object o) {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Tests whether the operation creates no cycle.
		 */
		public boolean createsNoCycle() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Executes the operation.
		 */
		public void execute() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void print(PrintStream file) {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	public class SortedList extends ArrayList<Operation> {

		private static final long serialVersionUID = 9144202825470016433L;

		public SortedList() {
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type Node refers to the missing type AlphabetContainer\n");
		}

		public void print(PrintStream file) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public boolean add(Operation o) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void merge(SortedList list) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void removeDuplicates() {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * A possible parent together with its mutual information.
	 * 
	 */
	public class Pair implements Comparable {

		private int parent;

		private double mutualInformation;

		public Pair(int parent_, double mutualInformation_) {
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tThe method getAlphabetContainer() from the type Node refers to the missing type AlphabetContainer\n");
		}

		/**
		 * @return the parent
		 */
		public int getParent() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public int compareTo(Object o) {
			throw new Error("Unresolved compilation problem: \n");
		}
	}
}
