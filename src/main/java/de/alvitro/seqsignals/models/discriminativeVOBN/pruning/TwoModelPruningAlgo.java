package de.alvitro.seqsignals.models.discriminativeVOBN.pruning;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.io.ParameterSetParser;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.ConstPenalty;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.ConstPerEdgePenalty;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.DepthCountPenalty;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.EdgeExponentialPenalty;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.Penalty;
import de.alvitro.seqsignals.platform.InstantiableFromParameterSet;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

import java.util.ArrayList;

/**
 * This class provides the interface for a two model method that prunes a VOBN model using an other VOBN that can be
 * seen as a reference model.
 *
 */
public abstract class TwoModelPruningAlgo implements Storable, InstantiableFromParameterSet, Cloneable {
	/**
	 * Penalty function for foreground
	 */
	protected Penalty       penaltyFg;

	/**
	 * Penalty function for background
	 */
	protected Penalty       penaltyBg;

	/**
	 * ParameterSet used for constructing the penalty function
	 */
	protected ParameterSet  pars;

	/**
	 * Constructor.
	 *
	 * @param pars
	 * 		Parameters set that contains the concrete pruning method used and the parameters for the used penalties
	 *
	 * @throws ParameterSetParser.NotInstantiableException
	 * 		Thrown if instance cannot be created in fromParameters.
	 * @throws CloneNotSupportedException
	 * 		Thrown if the clone operation failed.
	 */
	public TwoModelPruningAlgo(final ParameterSet pars) throws ParameterSetParser.NotInstantiableException, CloneNotSupportedException {

		this.fromParameterSet(pars);
		this.pars = pars.clone();
	}

	/**
	 * Reconstructs a pruning algorithm from an XML representation.
	 *
	 * @param representation
	 * 		XML representation of this pruning algorithm
	 *
	 * @throws NonParsableException
	 * 		Thrown if specified StringBuffer contains no valid XML representation.
	 */
	public TwoModelPruningAlgo(final StringBuffer representation) throws NonParsableException {

		this.fromXML(representation);
	}

	/**
	 * Constructs a two model pruning algorithm with the specified penalty functions.
	 *
	 * @param penaltyFg
	 * 		Penalty for foreground.
	 * @param penaltyBg
	 * 		Panalty for background.
	 */
	public TwoModelPruningAlgo(final Penalty penaltyFg, final Penalty penaltyBg) {

		this.penaltyBg = penaltyBg;
		this.penaltyFg = penaltyFg;
	}

	/**
	 * Recontructs a two model prunig algorithm from the specified ParameterSet.
	 *
	 * @param pars
	 * 		ParameterSet representing this two model pruning algorithm
	 *
	 * @throws ParameterSetParser.NotInstantiableException
	 * 		Thrown if instance cannot be initialized.
	 */
	@Override
	public void fromParameterSet(final ParameterSet pars) throws ParameterSetParser.NotInstantiableException {
		this.penaltyFg = (Penalty) ((ParameterSet) pars.getParameterAt(0).getValue()).getInstance();
		this.penaltyBg = (Penalty) ((ParameterSet) pars.getParameterAt(1).getValue()).getInstance();
	}

	/**
	 * Returns an XML representation of this two model pruning algorithm.
	 *
	 * @return XML representation of this two model pruning algorithm
	 */
	@Override
	public StringBuffer toXML() {
		final StringBuffer buf = new StringBuffer();

		XMLParser.appendStorableWithTags(buf, this.penaltyFg, "penaltyFg");
		XMLParser.appendStorableWithTags(buf, this.penaltyBg, "penaltyBg");
		XMLParser.addTags(buf, "twoModelPruning");

		return buf;
	}

	/**
	 * Reconstructs a two model pruning algorithm from an XML representation.
	 *
	 * @param representation
	 * 		String representing this two model pruning algorithm in XML format
	 *
	 * @throws NonParsableException
	 * 		Thrown if no two model pruning algorithm could be reconstructed from representation, or if broken.
	 */
	@Override
	public void fromXML(final StringBuffer representation) throws NonParsableException {
		StringBuffer buf;

		buf = XMLParser.extractForTag(representation, "twoModelPruning");

		try {
			this.penaltyFg = (Penalty) XMLParser.extractStorableForTag(buf, "penaltyFg");
			this.penaltyBg = (Penalty) XMLParser.extractStorableForTag(buf, "penaltyBg");
		} catch (final Exception e) {
			throw new NonParsableException("Penalty could not be reconstrcuted");
		}
	}

	/**
	 * Abstract method to be implemented by subclasses. The pruning algorithm works on both given full size tree like
	 * models and prunes this model using the background model.
	 *
	 * @param fg
	 * 		foreground models
	 * @param bg
	 * 		background models
	 *
	 * @throws Exception
	 * 		Thrown if tree is in inconsistent state for pruning.
	 */
	public abstract void pruneModel(Node[] fg, Node[] bg, double samplesFg, double samplesBg) throws Exception;

	/**
	 * Blows up a nodes subtree to the chosen order.
	 *
	 * @param node
	 * 		Root node of the tree.
	 * @param order
	 * 		Order of child nodes to be blown up to.
	 *
	 * @throws Exception
	 * 		Thrown if tree is in inconsistent state (children are null, but tree is not full size completely).
	 */
	public void blowUpMarkovNode(final Node node, final int order) throws Exception {

		if (node.isLeaf()) {
			if ((node.getDepth()) < order) {
				// add nodes
				node.setMaxDepth(order);
				Node node2;
				node2 = node.clone();
				node2.setChildPosition(node.getChildPosition() - 1);
				node2.divideCounts(node.getNumberOfChildren());
				node2.setDepth(node.getDepth() + 1);
				for (int i = 0; i < node.getNumberOfChildren(); i++) {
					node.setChildForSymbol(i, node2.clone());
					this.blowUpMarkovNode(node.getChildForSymbol(i), order);
				}
			}
		} else {
			if (node.getMaxDepth() < order) {
				node.setMaxDepth(order);
				for (int i = 0; i < node.getNumberOfChildren(); i++) {
					if (node.getChildForSymbol(i) != null) {
						this.blowUpMarkovNode(node.getChildForSymbol(i), order);
					} else {
						throw new Exception("This method cannot be applied to formerly pruned trees.");
					}
				}
			}
		}
	}

	/**
	 * Returns the maximum mutual information for subtrees under the specified nodes.
	 *
	 * @param fg
	 * 		Foreground node
	 * @param bg
	 * 		Background node
	 * @param fgClass
	 * 		Foreground class
	 * @param bgClass
	 * 		Background class
	 * @param fgLengthAtDepth
	 * 		Original foreground length at depth of node
	 *
	 * @return Maximum mutual information for subtrees under the specified nodes
	 */
	protected double getMaxMIForSubtreesUnder(final Node fg, final Node bg, final int fgClass, final int bgClass, final int fgLengthAtDepth) {

		if (fg.isLeaf() || bg.isLeaf()) {
			return this.getMutualInformationFor(fg, bg, fg, bg, fgClass, bgClass, fgLengthAtDepth);
		}

		double max = this.getMutualInformationFor(fg, bg, fg, bg, fgClass, bgClass, fgLengthAtDepth);
		double temp;

		for (int i = 0; i < fg.getNumberOfChildren(); i++) {
			final Node fgChild = fg.getChildForSymbol(i);
			final Node bgChild = bg.getChildForSymbol(i);

			temp = this.getMaxMIForSubtreesUnder(fgChild, bgChild, fgClass, bgClass, fgLengthAtDepth - 1);
			if (temp > max) {
				max = temp;
			}
		}

		return max;
	}

	/**
	 * Returns the maximum mutual information for subtree under the specified node.
	 *
	 * @param fg
	 * 		Foreground node
	 * @param bg
	 * 		Background node
	 * @param fgClass
	 * 		Foreground class
	 * @param bgClass
	 * 		Background class
	 *
	 * @return The maximum mutual information for the subtree under the specified node.
	 */
	protected double getMaxMIForSubtreeUnder(final Node[] fg, final Node bg, final int fgClass, final int bgClass) {
		Node[] fgR;
		int    numR;
		double mi;
		double max;

		if (bg.isLeaf()) {
			mi = 0;

			for (int i = 0; i < fg.length; i++) {
				mi += this.getMutualInformationFor(fg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);
			}

			return mi / fg.length;
		}

		mi = 0;
		for (int i = 0; i < fg.length; i++) {
			mi += this.getMutualInformationFor(fg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);
		}

		max = mi / fg.length;

		for (int i = 0; i < bg.getNumberOfChildren(); i++) {
			numR = 0;
			for (int j = 0; j < fg.length; j++) {
				if (!fg[j].isLeaf()) {
					numR++;
				}
			}
			fgR = new Node[numR];
			numR = 0;
			for (int j = 0; j < fg.length; j++) {
				if (!fg[j].isLeaf()) {
					fgR[numR++] = fg[j].getChildForSymbol(i);
				}
			}

			mi = this.getMaxMIForSubtreeUnder(fgR, bg.getChildForSymbol(i), fgClass, bgClass);
			if (mi > max) {
				max = mi;
			}
		}

		return max;
	}

	/**
	 * Returns the maximum mutual information, calculated using the generalized information channel, for the specified
	 * subtree.
	 *
	 * @param fg
	 * 		Foreground node
	 * @param bg
	 * 		Background node
	 * @param fgClass
	 * 		Foreground class
	 * @param bgClass
	 * 		Background class
	 * @param fgLengthAtDepth
	 * 		Original foreground length of node
	 *
	 * @return Maximum mutual information for subtree under specified node
	 */
	protected double getCMIForSubtreesUnder(final Node fg, final Node bg, final int fgClass, final int bgClass, final int fgLengthAtDepth) {
		double mi;
		Node   fgChild;
		Node   bgChild;
		double pFgT;
		double pBgT;
		double pTS;

		if (fg.isLeaf() || bg.isLeaf()) {
			return this.getMutualInformationFor(fg, bg, fg, bg, fgClass, bgClass, fgLengthAtDepth);
		}

		// only beroechenen for two nodes
		pFgT = fg.getNumberOfSamplesForClass(fgClass);
		pBgT = bg.getNumberOfSamplesForClass(bgClass);
		pFgT = pFgT / (pFgT + pBgT);
		pBgT = pBgT / (fg.getNumberOfSamplesForClass(fgClass) + pBgT);

		mi = 0.0;

		for (int i = 0; i < fg.getNumberOfChildren(); i++) {
			fgChild = fg.getChildForSymbol(i);
			bgChild = bg.getChildForSymbol(i);

			pTS = (fgChild.getNumberOfSamplesForClass(fgClass)) * pFgT + bgChild.getNumberOfSamplesForClass(bgClass) * pBgT;

			mi += pTS * this.getCMIForSubtreesUnder(fgChild, bgChild, fgClass, bgClass, fgLengthAtDepth - 1);
		}

		return mi;
	}

	/**
	 * Calculates the mutual information for the background parameters depending on the fg(X) replaced by the mixture
	 * model of the child nodes whereby the weights are given by the count distributions of both models, given that the
	 * sequences lengths might differ heavily between foreground and background.
	 *
	 * @param fg
	 * 		Foreground node
	 * @param bg
	 * 		Background node
	 * @param fgOld
	 * 		Not (yet) merged foreground node
	 * @param bgOld
	 * 		Background node
	 * @param fgClass
	 * 		Foreground class
	 * @param bgClass
	 * 		Background class
	 * @param fgLengthAtDepth
	 *
	 * @return Mutual information between nodes
	 */
	protected double getMutualInformationFor(final Node[] fg, final Node bg, final Node[] fgOld, final Node bgOld, final int fgClass, final int bgClass, @SuppressWarnings("unused") final int fgLengthAtDepth) {

		final double[] pFgForSymbol;
		double         mi;
		double         pFgT;
		double         pBgT;
		double         pXT;

		pFgForSymbol = new double[fg[0].getNumberOfChildren()];

		for (int i = 0; i < fg.length; i++) {
			for (int j = 0; j < pFgForSymbol.length; j++) {
				pFgForSymbol[j] += fg[i].getConditionalProbabilityFor(j, fgClass);
			}
		}

		for (int i = 0; i < pFgForSymbol.length; i++) {
			pFgForSymbol[i] /= (fg.length);
		}

		pFgT = 0;
		for (int i = 0; i < fgOld.length; i++) {
			pFgT += fgOld[i].getNumberOfSamplesForClass(fgClass);
		}
		pBgT = bgOld.getNumberOfSamplesForClass(bgClass);
		pBgT = pBgT / (pFgT + pBgT);
		pFgT = pFgT / (pFgT + bgOld.getNumberOfSamplesForClass(bgClass));

		// Compute I(mix(X_1,...,X_c), Y)
		mi = 0.0;

		for (int i = 0; i < pFgForSymbol.length; i++) {
			pXT = (pFgForSymbol[i]) * pFgT + bg.getConditionalProbabilityFor(i, bgClass) * pBgT;

			mi += pFgT * (pFgForSymbol[i]) * StrictMath.log(pFgForSymbol[i] / pXT);

			mi += pBgT * bg.getConditionalProbabilityFor(i, bgClass) * StrictMath.log(bg.getConditionalProbabilityFor(i, bgClass) / pXT);
		}

		return mi;
	}

	/**
	 * Mutual information between two nodes. Not available; always throws an Error.
	 *
	 * @param fg
	 * 		Foreground node
	 * @param bg
	 * 		Background node
	 * @param fgOld
	 * 		Not (yet) merged foreground node
	 * @param bgOld
	 * 		Background node
	 * @param fgClass
	 * 		Foreground class
	 * @param bgClass
	 * 		Background class
	 *
	 * @return never returns
	 */
	protected double getMutualInformationFor(@SuppressWarnings("unused") final Node fg, @SuppressWarnings("unused") final Node bg, @SuppressWarnings("unused") final Node fgOld, @SuppressWarnings("unused") final Node bgOld, @SuppressWarnings("unused") final int fgClass, @SuppressWarnings("unused") final int bgClass) {
		throw new Error("Unresolved compilation problem: \n\tThe method getAlphabetContainer() from the type Node refers to the missing type AlphabetContainer\n");
	}

	/**
	 * Mutual information between the old node and the not merged replacement node and the background node. Not
	 * available; always throws an Error.
	 *
	 * @param fg
	 * 		Foreground node
	 * @param bg
	 * 		Background node
	 * @param fgOld
	 * 		Not (yet) merged foreground node
	 * @param bgOld
	 * 		Background node
	 * @param fgClass
	 * 		Foreground class
	 * @param bgClass
	 * 		Background class
	 * @param fgLengthAtDepth
	 * 		Original foreground length
	 *
	 * @return never returns
	 */
	protected double getMutualInformationFor(@SuppressWarnings("unused") final Node fg, @SuppressWarnings("unused") final Node bg, @SuppressWarnings("unused") final Node fgOld, @SuppressWarnings("unused") final Node bgOld, @SuppressWarnings("unused") final int fgClass, @SuppressWarnings("unused") final int bgClass, @SuppressWarnings("unused") final int fgLengthAtDepth) {
		throw new Error("Unresolved compilation problem: \n\tThe method getAlphabetContainer() from the type Node refers to the missing type AlphabetContainer\n");
	}

	/**
	 * Abstract class for providing the parameters for a two model pruning algorithm.
	 *
	 */
	public static abstract class TwoModelPruningParameterSet extends ParameterSet {

		/**
		 * Constructor.
		 *
		 * @param alternativeInstanceClass
		 * 		Class of object to be instantiated.
		 */
		public TwoModelPruningParameterSet(final Class<? extends TwoModelPruningAlgo> alternativeInstanceClass) {
			super(alternativeInstanceClass);
		}

		/**
		 * Creates TwoModelPruningParameterSet from XML representation.
		 *
		 * @param representation
		 * 		XML representation of this TwoModelPruningParameterSet
		 *
		 * @throws NonParsableException
		 * 		Is thrown if representation is no valid XML representation that could be parsed
		 */
		public TwoModelPruningParameterSet(final StringBuffer representation) throws NonParsableException {

			super(representation);
		}

		/**
		 * Constructor.
		 *
		 * @param alternativeInstanceClass
		 * 		Class of TwoModelPruningParameterSet to be created
		 * @param penaltyFg
		 * 		Foreground penalty
		 * @param penaltyBg
		 * 		Background penalty
		 *
		 * @throws Exception
		 */
		public TwoModelPruningParameterSet(final Class<? extends TwoModelPruningAlgo> alternativeInstanceClass, final Penalty penaltyFg, final Penalty penaltyBg) throws Exception {

			this(alternativeInstanceClass);

			this.loadParameters();

			final ParameterSet pars2 = penaltyFg.getCurrentParameterSet();
			this.parameters.get(0).setValue(pars2.getInstanceName());
			((CollectionParameter) this.parameters.get(0)).getParametersInCollection().getParameterAt(((CollectionParameter) this.parameters.get(0)).getSelected()).setValue(pars2);

			final ParameterSet pars3 = penaltyBg.getCurrentParameterSet();
			this.parameters.get(1).setValue(pars3.getInstanceName());
			((CollectionParameter) this.parameters.get(1)).getParametersInCollection().getParameterAt(((CollectionParameter) this.parameters.get(1)).getSelected()).setValue(pars3);
		}

		/**
		 * Initializes the parameters.
		 *
		 * @throws Exception
		 * 		Thrown if parameters could not be loaded
		 */
		@Override
		protected void loadParameters() throws Exception {

			final ParameterSet[] values = { new ConstPenalty.ConstPenaltyParameterSet(ConstPenalty.class), new ConstPerEdgePenalty.ConstPerEdgePenaltyParameterSet(ConstPerEdgePenalty.class), new DepthCountPenalty.DepthCountPenaltyParameterSet(DepthCountPenalty.class), new EdgeExponentialPenalty.EdgeExpPenaltyParameterSet(EdgeExponentialPenalty.class)
			};

			final ParameterSet[] values2 = { new ConstPenalty.ConstPenaltyParameterSet(ConstPenalty.class), new ConstPerEdgePenalty.ConstPerEdgePenaltyParameterSet(ConstPerEdgePenalty.class), new DepthCountPenalty.DepthCountPenaltyParameterSet(DepthCountPenalty.class), new EdgeExponentialPenalty.EdgeExpPenaltyParameterSet(EdgeExponentialPenalty.class)
			};

			try {
				this.parameters = new ArrayList<>();
				this.parameters.add(new CollectionParameter(values, "Penalty for foreground", "Choose a penalty that is used for pruning the foreground model", true));
				this.parameters.add(new CollectionParameter(values2, "Penalty for background", "Choose a penalty that is used for pruning the background model", true));

			} catch (final Exception e) {
				e.printStackTrace();

				this.parameters = null;
			}
		}
	}
}
