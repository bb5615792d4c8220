/*
 * Variant of MaxInformationPruning that walks the tree top-down. Along each path it carries the
 * highest conditional mutual information seen so far and the node holding it. A node whose own
 * information minus its penalty falls below that maximum is handed to pruneNode together with that
 * best ancestor; otherwise the node becomes the new maximum. The parameter set, penalty
 * construction and score are inherited, and only the XML element name differs.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.pruning;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.Penalty;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

public class Max2InformationPruning extends MaxInformationPruning {

	/**
	 * Inherits loadParameters, so it offers the same four penalty choices; only the name and
	 * comment change.
	 */
	public static class Max2InformationPruningParameterSet extends MaxInformationPruning.MaxInformationPruningParameterSet {
		
		public Max2InformationPruningParameterSet(Class<? extends Max2InformationPruning> alternativeInstanceClass) {
			super(alternativeInstanceClass);
		}
		
        public Max2InformationPruningParameterSet(StringBuffer representation) throws NonParsableException {
            super(representation);
        }
		
        @Override
        public Max2InformationPruningParameterSet clone() throws CloneNotSupportedException {
            Max2InformationPruningParameterSet clone = (Max2InformationPruningParameterSet)super.clone();
            return clone;
        }

		public String getInstanceName() {
			return "Ancestor substitution";
		}
		
        public String getInstanceComment() {
			return "Ancestor substitution that maximizes CMI and GCMI.";
		}
	}
		
	public Max2InformationPruning(Max2InformationPruningParameterSet pars) throws Exception {
		super(pars);
	}
	
    /**
     * The parent constructor calls fromXML, which dispatches to this class's override and
     * therefore expects a max2InformationPruning element.
     */
    public Max2InformationPruning(StringBuffer representation) throws NonParsableException {
        super(representation);
    }

    public Max2InformationPruning(Penalty penalty) {
        super(penalty);
    }
    
    @Override
	public ParameterSet getCurrentParameterSet() throws Exception {
    	// Returns a copy, so callers can change it without affecting this instance.
    	if (this.parameters != null) return this.parameters.clone();
    	Max2InformationPruningParameterSet pars = new Max2InformationPruningParameterSet(getClass());
        ParameterSet penaltyPars = this.penalty.getCurrentParameterSet();
        pars.getParameterAt(0).setValue(penaltyPars.getInstanceName());
        ((CollectionParameter)pars.getParameterAt(0)).getParametersInCollection().getParameterAt(((CollectionParameter)pars.getParameterAt(0)).getSelected()).setValue(penaltyPars);
        return pars;
    }

    public double getScoreFor(Node node, double numSamples) {
        return node.getConditionalMutualInformationForSubtree(numSamples);
    }
    
    public void pruneTree(Node root) throws Exception {
        // A leaf root has nothing below it to prune.
        if (root.isLeaf()) return;
        // Negative infinity makes the root always fail the comparison in pruneSubtree, so the root
        // becomes the first maxNode and pruneNode is never handed null.
        pruneSubtree(root, Double.NEGATIVE_INFINITY, null);
    }
    
    private void pruneSubtree(Node root, double maxInfo, Node maxNode) {
        // Example: ancestor information 0.2, node information 0.25, penalty 0.1. Since 0.15 < 0.2,
        // the node is pruned toward the ancestor and 0.2 stays the maximum for its children.
        if (root.getConditionalMutualInformation() - this.penalty.getPenaltyFor(root) < maxInfo)
            root.pruneNode(maxNode);
        else {
            // Stores the raw information without the penalty as the bar for descendants.
            maxInfo = root.getConditionalMutualInformation();
            maxNode = root;
        }
        // Visits children whether or not the node was pruned, each with the maximum of its own
        // path, so siblings never affect one another.
        for (int i = 0; i < root.getNumberOfChildren(); i++) { 
            if (root.getChildForSymbol(i) != null) {
                Node child = root.getChildForSymbol(i);
                pruneSubtree(child, maxInfo, maxNode);
            }
        }
    }
    
    @Override
    public StringBuffer toXML() {

        StringBuffer buf = new StringBuffer();
        XMLParser.appendStringWithTags(buf, this.penalty.getClass().getName(), "className");
        buf.append(this.penalty.toXML());
        XMLParser.addTags(buf, "penalty");
        // Uses a distinct element name, so XML written by the parent class cannot be read here,
        // and the reverse also fails.
        XMLParser.addTags(buf, "max2InformationPruning"); 
        return buf;
        
    }
    
    @Override
    public void fromXML(StringBuffer representation) throws NonParsableException {

        StringBuffer buf = XMLParser.extractForTag(representation, "max2InformationPruning");
        buf = XMLParser.extractForTag(buf, "penalty");
        String className = XMLParser.extractStringForTag(buf, "className");
        try {
            Class penClass = Class.forName(className);
            this.penalty = (Penalty)(penClass.getConstructor(new Class[] {StringBuffer.class}).newInstance(new Object[] {buf}));
        } catch (Exception e) {
            throw new NonParsableException("Penalty could not be reconstrcuted");
        }
        
    }

}
