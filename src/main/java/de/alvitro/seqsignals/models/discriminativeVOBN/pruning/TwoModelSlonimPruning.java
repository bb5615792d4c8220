package de.alvitro.seqsignals.models.discriminativeVOBN.pruning;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.ParameterSetParser;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.Penalty;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

/**
 * This class provides a two model pruning technique that prunes tree models using a penalty function and the ratio
 * between mutual informations for both classes, similar to the approach of Slonim and Tishby.
 *
 */
public class TwoModelSlonimPruning extends TwoModelPruningAlgo {
	/**
	 * Constructor.
	 *
	 * @param pars
	 * 		ParameterSet used to build instance of pruning algorithm
	 *
	 * @throws ParameterSetParser.NotInstantiableException
	 * 		Thrown if instance cannot be initialized.
	 * @throws CloneNotSupportedException
	 * 		Thrown if instance cannot be cloned.
	 */
	public TwoModelSlonimPruning(final ParameterSet pars) throws ParameterSetParser.NotInstantiableException, CloneNotSupportedException {

		super(pars);
	}

	/**
	 * Constructor.
	 *
	 * @param penaltyFg
	 * 		Foreground penalty
	 * @param penaltyBg
	 * 		Background penalty
	 */
	public TwoModelSlonimPruning(final Penalty penaltyFg, final Penalty penaltyBg) {

		super(penaltyFg, penaltyBg);
	}

	/**
	 * Constructs this pruning algorithm from an XML representation.
	 *
	 * @param representation
	 * 		A string buffer containing this pruning algorithm in XML format.
	 *
	 * @throws NonParsableException
	 * 		Thrown if no valid XML representation is contained in representation.
	 */
	public TwoModelSlonimPruning(final StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	/**
	 * Implements the pruning of given tree like models depending on the penalties and the ratio between mutual
	 * informations for both classes.
	 *
	 * @param fg
	 * 		foreground models
	 * @param bg
	 * 		background models
	 *
	 * @throws Exception
	 * 		Thrown if no suitable pruning method for the given class nodes configuration can be found or if models to
	 * 		be pruned are in a invalid state (children are null, but tree not full size)
	 */
	@Override
	public void pruneModel(Node[] fg, Node[] bg, final double samplesFg, final double samplesBg) throws Exception {
		Node[] tmp;
		int    fgClass = 0;
		int    bgClass = 1;

		if (fg.length == 1) {
			tmp = fg;
			fg = bg;
			bg = tmp;
			fgClass = 1;
			bgClass = 0;
		}

		if (bg.length == 1) {
			this.prune(fg, bg[0], fgClass, bgClass);

			return;
		}

		throw new Exception("Pruning method not suitable");
	}

	/**
	 * Helper function that recursively prunes the models.
	 *
	 * @param nodesFg
	 * 		The foreground nodes.
	 * @param nodeBg
	 * 		The background node.
	 * @param fgClass
	 * 		Foreground class
	 * @param bgClass
	 * 		Background class
	 */
	private void prune(final Node[] nodesFg, final Node nodeBg, final int fgClass, final int bgClass) {
		Node[] nodesFgR;
		int    numR;
		double mi;
		double miFgS;
		Node   nodeFg;

		if (nodeBg.isLeaf()) { return; }

		numR = 0;
		mi = 0;
		for (int i = 0; i < nodesFg.length; i++) {
			if (!nodesFg[i].isLeaf()) {
				numR++;
			}
			mi += this.getMutualInformationFor(nodesFg[i], nodeBg, nodesFg[i], nodeBg, fgClass, bgClass, nodesFg.length);
		}
		// mutual information for parent not merged
		mi = mi / nodesFg.length;

		nodesFgR = new Node[numR];

		for (int i = 0; i < nodesFg[0].getNumberOfChildren(); i++) {
			numR = 0;
			for (int j = 0; j < nodesFg.length; j++) {
				if (!nodesFg[j].isLeaf()) {
					nodesFgR[numR++] = nodesFg[j].getChildForSymbol(i);
				}
			}

			this.prune(nodesFgR, nodeBg.getChildForSymbol(i), fgClass, bgClass);

			if ((this.getMaxMIForSubtreeUnder(nodesFgR, nodeBg.getChildForSymbol(i), fgClass, bgClass) - this.penaltyBg.getPenaltyFor(nodeBg.getChildForSymbol(i), bgClass)) < mi) {
				this.pruneSubtree(nodeBg.getChildForSymbol(i), nodeBg, bgClass);
			}
		}

		// evtl nochmal checken ob Kindknoten schlechter als Mutter sind?
		for (int i = 0; i < nodesFg.length; i++) {
			if (!nodesFg[i].isLeaf()) {
				nodeFg = nodesFg[i];
				mi = this.getMutualInformationFor(nodesFg[i], nodeBg, nodesFg[i], nodeBg, fgClass, bgClass, nodesFg.length);

				for (int j = 0; j < nodeFg.getNumberOfChildren(); j++) {
					miFgS = this.getMaxMIForSubtreesUnder(nodeFg.getChildForSymbol(j), nodeBg.getChildForSymbol(j), fgClass, bgClass, nodesFg.length);

					if ((miFgS - this.penaltyFg.getPenaltyFor(nodeFg.getChildForSymbol(j), fgClass)) < mi) {
						this.pruneSubtree(nodeFg.getChildForSymbol(j), nodeFg, fgClass);
					}
				}
			}
		}
	}

	/**
	 * Prunes a subtree using nodeTemplate as a mask.
	 *
	 * @param root
	 * 		The root node of
	 * @param template
	 * 		The template used as prune mask
	 * @param classNum
	 * 		The class of the found best children and nodes which should be copied
	 */
	private void pruneSubtree(final Node root, final Node template, final int classNum) {

		root.pruneNode(template, classNum);

		for (int i = 0; i < root.getNumberOfChildren(); i++) {
			if (root.getChildForSymbol(i) != null) {
				this.pruneSubtree(root.getChildForSymbol(i), template, classNum);
			}
		}
	}

	/**
	 * Returns the parameters used to crate this instance of the pruning algorithm
	 *
	 * @return ParameterSet that provides the parameters for this instance of the pruning algorithm
	 */
	@Override
	public ParameterSet getCurrentParameterSet() throws Exception {

		if (this.pars != null) {
			return this.pars.clone();
		}

		return new TwoModelSlonimPruningParameterSet(TwoModelSlonimPruning.class, this.penaltyFg, this.penaltyBg);
	}

	/**
	 * Class for providing the parameters for this pruning algorithm.
	 *
	 */
	public static class TwoModelSlonimPruningParameterSet extends TwoModelPruningAlgo.TwoModelPruningParameterSet {

		/**
		 * Constructor.
		 *
		 * @param alternativeInstanceClass
		 * 		Class of TwoModelSlonimPruning that can be built using this Parameter
		 * @param penaltyFg
		 * 		Foreground penalty
		 * @param penaltyBg
		 * 		Background penalty
		 *
		 * @throws Exception
		 */
		public TwoModelSlonimPruningParameterSet(final Class<? extends TwoModelPruningAlgo> alternativeInstanceClass, final Penalty penaltyFg, final Penalty penaltyBg) throws Exception {

			super(alternativeInstanceClass, penaltyFg, penaltyBg);
		}

		/**
		 * Constructor.
		 *
		 * @param alternativeInstanceClass
		 * 		Class to be instantiated
		 */
		public TwoModelSlonimPruningParameterSet(final Class<? extends TwoModelPruningAlgo> alternativeInstanceClass) {

			super(alternativeInstanceClass);
		}

		/**
		 * Constructor for a parameter set that represents an instance of TwoModelSlonimPruning.
		 *
		 * @param representation
		 * 		XML representation
		 *
		 * @throws NonParsableException
		 * 		Is thrown if not parsable.
		 */
		public TwoModelSlonimPruningParameterSet(final StringBuffer representation) throws NonParsableException {

			super(representation);
		}

		/**
		 * Clones this TwoModelSlonimPruningParameterSet.
		 *
		 * @return TwoModelSlonimPruningParameterSet that is a clone of this TwoModelSlonimPruningParameterSet
		 *
		 * @throws CloneNotSupportedException
		 * 		Is thrown if not cloneable.
		 */
		@Override
		public ParameterSet clone() throws CloneNotSupportedException {

			return (TwoModelSlonimPruningParameterSet) super.clone();
		}

		/**
		 * (non-Javadoc)
		 *
		 * @see NonParametricType#getInstanceName()
		 */
		@Override
		public String getInstanceName() {

			return "Two model Slonim & Tishby pruning";
		}

		/**
		 * (non-Javadoc)
		 *
		 * @see NonParametricType#getInstanceComment()
		 */
		@Override
		public String getInstanceComment() {

			return "A variant of Slonim & Tishby pruning that works on both (unpruned) models simultaneously.";
		}
	}
}
