/*
 * Models a position's parameters as a tree. ParameterTree holds an InnerNode root and a separate
 * Parameter array. InnerNode holds child InnerNodes and one PseudoParameterNode, and ParameterNode
 * extends InnerNode with its own Parameter array, refined further by PseudoParameterNode and
 * ParentParameterNode. Each Parameter carries ParentSymbol pairs, a double value and its own
 * position and symbol. Lookups are overloaded, keyed either by a Sequence, with or without a
 * position, or by a ParentSymbol array plus a symbol. The static getParametersFor returns a
 * ParameterTree for a given Node.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model.maxmargin;

import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;

import de.alvitro.seqsignals.sequences.Sequence;

/**
 * Tree-structured parameters of a position.
 */
public class PositionParameters {

	public PositionParameters() {
		throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
	}

	/**
	 * A single parameter together with the parent symbols it belongs to.
	 */
	public static class Parameter {
		/**
		 * Each entry pairs a position with a symbol, so the array lists the parent symbols this
		 * parameter belongs to.
		 */
		private ParentSymbol[] symbols;

		/**
		 * The only double in Parameter, read and written through getValue and setValue.
		 */
		private double value;

		private int myPosition;

		private int mySymbol;

		public Parameter(ParentSymbol[] symbols, int fromPosition,
				int toSymbol, double prob) {
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
		}

		public double getValue() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void setValue(double value) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public int getNumberOfSymbols() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public ParentSymbol[] getSymbols() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public int getMySymbol() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public int getSymbolAt(int pos) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public int getPositionAt(int pos) {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Overloaded with a version that takes no index a, and both return an int rather than a
		 * double.
		 */
		public int getPhiabFor(Sequence seq, int a) {
			throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
		}

		public int getPhiabFor(Sequence seq) {
			throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
		}

	}

	/**
	 * Keeps a root InnerNode and also a separate flat Parameter array, which getParameters
	 * returns.
	 */
	public static class ParameterTree {

		private InnerNode root;

		private Parameter[] parameters;

		public ParameterTree(InnerNode root, Parameter[] parameters) {
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
		}

		/**
		 * One of three getParameterFor overloads here: by Sequence and position, by Sequence
		 * alone, or by a ParentSymbol array and a symbol.
		 */
		public Parameter getParameterFor(Sequence seq, int position) {
			throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
		}

		public Parameter getParameterFor(Sequence seq) {
			throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
		}

		public void update() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public Parameter getParameterFor(ParentSymbol[] symbols, int symbol) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void reconstructParameters(Node parentNode, int symbol) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public Parameter[] getParameters() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void print() {
			throw new Error("Unresolved compilation problem: \n");
		}

	}

	/**
	 * Base of the node hierarchy: ParameterNode, PseudoParameterNode and ParentParameterNode all
	 * extend it, and its fields are protected so these subclasses share them.
	 */
	public static class InnerNode {

		/**
		 * Typed as InnerNode, so any child may itself be an InnerNode or any of its subclasses,
		 * letting the tree nest to any depth.
		 */
		protected InnerNode[] children;

		protected Parameter[] sums;

		protected int childPosition;

		protected int rootPosition;

		/**
		 * A double rather than an int, so it can hold fractional amounts.
		 */
		protected double samples;

		protected PseudoParameterNode pseudoNode;

		/**
		 * Takes the position of the child and of the root separately, plus numSyms and a double
		 * prior.
		 */
		public InnerNode(int childPosition, int rootPosition, int numSyms,
				double prior) {
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
		}

		public void setPseudoChildForSymbol(int i, PseudoParameterNode child) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void setChildForSymbol(int i, InnerNode child) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public Parameter getParameterFor(ParentSymbol[] symbols, int position, int symbol) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public void reconstructParameters(Node parentNode, int symbol) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public Parameter getParameterFor(Sequence seq, int position) {
			throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
		}

		public void update() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public double getSumForSymbol(int n) {
			throw new Error("Unresolved compilation problem: \n");
		}

		public Parameter getParameterFor(Sequence s) {
			throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
		}

		public void print() {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Overrides both Sequence lookups, the ParentSymbol lookup, reconstructParameters,
	 * getSumForSymbol and print from InnerNode, and adds a private Parameter array of its own.
	 */
	public static class ParameterNode extends InnerNode {

		private Parameter[] parameters;

		public ParameterNode(int numSyms, int rootPosition, double prior) {
			super(0, 0, 0, 0.0);
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
		}

		/**
		 * Takes an index i and a Parameter, so a slot is set one symbol at a time.
		 */
		public void setParameterForSymbol(int i, Parameter parameter) {
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public Parameter getParameterFor(ParentSymbol[] symbols, int position, int symbol) {
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public void reconstructParameters(Node parentNode, int symbol) {
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public Parameter getParameterFor(Sequence s, int position) {
			throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
		}

		@Override
		public Parameter getParameterFor(Sequence s) {
			throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
		}

		@Override
		public double getSumForSymbol(int n) {
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		public void print() {
			throw new Error("Unresolved compilation problem: \n");
		}
	}

	/**
	 * Overrides only print, so every lookup and sum method it has comes from ParameterNode.
	 */
	public static class PseudoParameterNode extends ParameterNode {

		public PseudoParameterNode(int numSyms, int rootPosition, double prior) {
			super(0, 0, 0.0);
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
		}

		@Override
		public void print() {
			throw new Error("Unresolved compilation problem: \n");
		}

	}

	/**
	 * Overrides nothing, so it behaves as a PseudoParameterNode and differs from it only by type.
	 */
	public static class ParentParameterNode extends PseudoParameterNode {

		public ParentParameterNode(int numSyms, int rootPosition, double prior) {
			super(0, 0, 0.0);
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
		}
	}

	/**
	 * Implements a pair structure for storing position (in a sequence), and
	 * their symbols.
	 * 
	 */
	public static class ParentSymbol {
		/**
		 * Package-private, so other classes in this package can read both fields directly as well
		 * as through the getters.
		 */
		int position;

		int symbol;

		public ParentSymbol(int position, int symbol) {
			throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
		}

		public int getSymbol() {
			throw new Error("Unresolved compilation problem: \n");
		}

		public int getPosition() {
			throw new Error("Unresolved compilation problem: \n");
		}

		/**
		 * Returns a ParentSymbol, so a caller can hold a separate pair whose fields are not shared
		 * with this one.
		 */
		public ParentSymbol copy() {
			throw new Error("Unresolved compilation problem: \n");
		}

	}

	/**
	 * Static, taking a Node, an autoprior flag, a root position and a motif length, and returning
	 * a ParameterTree.
	 */
	public static ParameterTree getParametersFor(Node st, boolean 
			autoprior, int rootPosition, int motifLength) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Private and static, so callers outside this class reach it only through the class's other
	 * members. It takes the ParentSymbol and Parameter arrays along with the Node and positions,
	 * and returns an InnerNode.
	 */
	private static InnerNode createParameters(
			int eightPowDepth, ParentSymbol parentSymbols[],
			Parameter[] currentParameters, Node st, boolean 
			autoprior, int rootPosition, int childPosition) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Returns an int, so any result is confined to the int range, at most 2147483647.
	 */
	public static int intPow(int base, int pow) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
