package de.alvitro.seqsignals.models.discriminativeVOBN.pruning;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.Penalty;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

/** The pruning algorithm that maximizes GCMI by pruning subtrees.
 */
public class MeanMaxInformationPruning extends MaxInformationPruning {
	
	public static class MeanMaxInformationPruningParameterSet extends MaxInformationPruningParameterSet {

		/** Default constructor, constructs an instance, fills the parameterlist from scratch and sets the class for instantiating.
		 * @param alternativeInstanceClass		The class of the instance this PruningParameterset defines the parameters for.
		 */
		public MeanMaxInformationPruningParameterSet(Class<? extends MeanMaxInformationPruning> alternativeInstanceClass) {
			super(alternativeInstanceClass);
		}

		/** Constructs a parameterset from an xml- representation, fills the parameters with existing names/values and sets the class for instantiating.
		 * @param representation	The xml-representation of the parameterset.
		 */
		public MeanMaxInformationPruningParameterSet(StringBuffer representation) throws NonParsableException {
			super(representation);
		}
		
		/* (non-Javadoc)
		 * @see de.alvitro.seqsignals.models.discriminativeVOBN.pruning.MaxInformationPruning.MaxInformationPruningParameterSet#clone()
		 */
		@Override
		public MeanMaxInformationPruningParameterSet clone() throws CloneNotSupportedException {
			MeanMaxInformationPruningParameterSet clone = (MeanMaxInformationPruningParameterSet) super.clone();
			
			return clone;
		}

		@Override
		public String getInstanceName() {
			return "GCMI pruning";
		}

		@Override
		public String getInstanceComment() {
			return "The pruning criterion that maximizes GCMI by pruning subtrees.";
		}
		
	}

	/** Constructs an algo from the given parameters.
	 * @param pars The parameters for this pruning algo.
	 */
	public MeanMaxInformationPruning(MeanMaxInformationPruningParameterSet pars) throws Exception {
		super(pars);
	}
	
	public MeanMaxInformationPruning(StringBuffer representation) throws NonParsableException {
		super(representation);
	}
	
	/** Constructs an algo with the given penalty.
	 */
	public MeanMaxInformationPruning(Penalty penalty) {
		super(penalty);
	}
	
	/* (non-Javadoc)
	 * @see de.alvitro.seqsignals.models.discriminativeVOBN.pruning.MaxInformationPruning#getCurrentParameterSet()
	 */
	@SuppressWarnings("unchecked")			// cast
	@Override
	public ParameterSet getCurrentParameterSet() throws Exception {
		if (parameters != null) return parameters.clone();
		
		MeanMaxInformationPruningParameterSet pars = new MeanMaxInformationPruningParameterSet(this.getClass());
		
		ParameterSet pars2 = penalty.getCurrentParameterSet();
		
		// set via name, does not need be be same class, just same name
		pars.getParameterAt(0).setValue(pars2.getInstanceName());
		((CollectionParameter<ParameterSet>) pars.getParameterAt(0)).getParametersInCollection().getParameterAt(((CollectionParameter<ParameterSet>) pars.getParameterAt(0)).getSelected()).setValue(pars2);
		
		return pars;
	}

	/** Uses GCMI to prune subtree.
	 * @see de.alvitro.seqsignals.models.discriminativeVOBN.pruning.MaxInformationPruning#getScoreFor(de.alvitro.seqsignals.models.discriminativeVOBN.model.Node, double)
	 */
	@Override
	public double getScoreFor(Node node, double numSamples) {
		return node.getGlobalConditionalMutualInformationForSubtree(numSamples);
	}
	
	@Override
	public void pruneTree(Node root) throws Exception {
		
		if (root.isLeaf()) return;
		
		double rootInformation = root.getConditionalMutualInformation() * (root.getMaxDepth() - root.getDepth());	// maybe normalize for differ in conditonal probabilities by gain algo
		double child;
		boolean hasPruned = false;
		
		for (int i = 0; i < root.getNumberOfChildren(); i++) {
			
			Node c = root.getChildForSymbol(i);
			if (c == null) continue;
			
			// abstain from that if already leaf
			if (c != null && !c.isLeaf()) pruneTree(c);
			
			// we do not prune the root node as we cannot detect the first child add to GCMI properly -> incomplete partition problem
			// and lastly, do it here as we return if child is leaf
			// prune child using global CMI for subtree
			child = c.getGlobalConditionalMutualInformationForSubtree(c.getNumberOfSamplesInNode());
			if (rootInformation >= (child-penalty.getPenaltyFor(c))) {	// TODO check if ml estimate of CMI or multiply by (maxDepth-depth) of that subtree
				root.setChildForSymbol(i, null);
				hasPruned = true;
			}
		}
		
		// TODO neccessary????????????
		if (hasPruned) {
			// yes, check if ancestorelimination can do anything more here, add it as pseudonode for this
			root.createPseudoNode();
			
			if (rootInformation >= (root.getPseudoNode().getGlobalConditionalMutualInformationForSubtree(root.getPseudoNode().getNumberOfSamplesInNode()) - penalty.getPenaltyFor(root.getPseudoNode()))) root.removePseudoNode();	// potential substitution turned out to not be useful
		}
	}

	// -------------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------------
	// ---------- STORABLE --------------------------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see de.alvitro.seqsignals.models.discriminativeVOBN.pruning.MaxInformationPruning#toXML()
	 */
	@Override
	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();

		// TODO className check in superclass
		XMLParser.appendStringWithTags(buf, penalty.getClass().getName(), "className");
		buf.append(penalty.toXML());
		
		XMLParser.addTags(buf, "penalty");

		XMLParser.addTags(buf, "meanMaxInformationPruning");
		return buf;
	}

	/* (non-Javadoc)
	 * @see de.alvitro.seqsignals.models.discriminativeVOBN.pruning.MaxInformationPruning#fromXML(java.lang.StringBuffer)
	 */
	@Override
	public void fromXML(StringBuffer representation) throws NonParsableException {
		
		StringBuffer buf = XMLParser.extractForTag(representation, "meanMaxInformationPruning");

		buf = XMLParser.extractForTag(buf, "penalty");
		String className = XMLParser.extractStringForTag(buf, "className");
		
		Class penClass;
		try {
			penClass = Class.forName(className);
			penalty = (Penalty) penClass.getConstructor(new Class[] {StringBuffer.class}).newInstance(new Object[] {buf});
		} catch (Exception e) {
			throw new NonParsableException("Penalty could not be reconstrcuted");
		} 
	}
}
