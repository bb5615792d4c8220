/*
 * Prunes a variable-order tree for one class, working bottom-up. It compares each leaf child's
 * conditional symbol distribution with its parent's through the KL divergence in bits, and drops
 * children whose divergence is below their penalty. The penalty is built by reflection either from
 * a KLParameterSet or from XML. A KLParameterSet's only list entry selects one of four penalty
 * parameter sets, and the set carries the class number separately. After any removal the parent
 * gets a pseudo node. getScoreFor is not used by pruneTree and reports a node's global conditional
 * mutual information.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.pruning;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.ConstPenalty;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.ConstPerEdgePenalty;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.DepthCountPenalty;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.EdgeExponentialPenalty;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.Penalty;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * The implemenation for the pruning criterion based on the KL divergence defined 
 * for a node. 
 */
public class KLPruning implements PruningAlgo {

    /**
     * Supplies the threshold that each leaf child's divergence must exceed for the child to be
     * kept.
     */
    private Penalty penalty;
    /**
     * Class whose conditional probabilities and penalties are used in every comparison.
     */
    private int classNum;

    /**
     * The class number lives in a field outside the parameter list, so this class's own toXML and
     * fromXML write and read it around the inherited XML.
     */
    public static class KLParameterSet extends ParameterSet {
        
        private int classNumPar;
        
        public KLParameterSet(Class<? extends KLPruning> alternativeInstanceClass, int classNum) {
            super(alternativeInstanceClass);
            // Set after the superclass constructor has run.
            this.classNumPar = classNum;
        }
        
        public int getClassNum() {
            return this.classNumPar;
        }
        
        public KLParameterSet(StringBuffer buf) throws NonParsableException {
            super(buf);
        }
        
        @Override
        public KLParameterSet clone() throws CloneNotSupportedException {
            KLParameterSet clone = (KLParameterSet)super.clone();
            return clone;
        }

        @Override
        protected void loadParameters() {
            // These are the four penalty choices in the collection; the selected one decides which
            // Penalty class fromParameterSet instantiates.
            ParameterSet[] values = {
                    new ConstPenalty.ConstPenaltyParameterSet(ConstPenalty.class),
                    new ConstPerEdgePenalty.ConstPerEdgePenaltyParameterSet(ConstPerEdgePenalty.class),
                    new DepthCountPenalty.DepthCountPenaltyParameterSet(DepthCountPenalty.class),
                    new EdgeExponentialPenalty.EdgeExpPenaltyParameterSet(EdgeExponentialPenalty.class)};
            try {
                this.parameters = new ArrayList<>();
                this.parameters.add(new CollectionParameter(values, "Penalty", "Choose a penalty that is used for pruning", true));
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the list is null rather than partly filled.
                this.parameters = null;
            }
        }

        public void fromXML(StringBuffer buf) throws NonParsableException {
            // Unwraps the klParameterSet element, lets the superclass parse the nested
            // superParameterSet element and then reads classNum, mirroring the layout toXML
            // writes.
            buf = XMLParser.extractForTag(buf, "klParameterSet");
            super.fromXML(XMLParser.extractForTag(buf, "superParameterSet"));
            classNumPar = XMLParser.extractIntForTag(buf, "classNum");
        }

        public StringBuffer toXML() {
            StringBuffer buf = new StringBuffer();
            // Embeds the inherited XML as a string element so that fromXML can hand exactly that
            // part back to the superclass.
            XMLParser.appendStringWithTags(buf, super.toXML().toString(), "superParameterSet");
            XMLParser.appendIntWithTags(buf, classNumPar, "classNum");
            XMLParser.addTags(buf, "klParameterSet");
            return buf;
        }
        
        public String getInstanceName() {
            return "KL pruning";
        }
        
        public String getInstanceComment() {
            return "Pruning method based on the KL divergence.";
        }
    }

    /**
     * Natural logarithm of 2; dividing a natural log by it gives the result in bits.
     */
    private static final double log2 = StrictMath.log(2);

    /**
     * Copy of the set given to the parameter-set constructor; it is null for instances made from a
     * penalty directly or from XML.
     */
    private ParameterSet parameters;

    /**
     * Constructor specifying the penalty and the class.
     * @param penalty The penalty for this pruning algorithm.
     * @param classNum The class for which the pruning is performed.
     */
    public KLPruning(Penalty penalty, int classNum) {
        this.penalty = penalty;
        this.classNum = classNum;
    }

    public KLPruning(KLParameterSet pars) throws Exception {
        fromParameterSet(pars);
        // A CloneNotSupportedException here is not caught and aborts construction.
        parameters = pars.clone();
    }
    
    @Override
    public ParameterSet getCurrentParameterSet() throws Exception {
        // Returns the stored set itself when present; otherwise it rebuilds one from the penalty
        // and the class number.
        if (this.parameters != null) return this.parameters;
        KLParameterSet pars = new KLParameterSet(getClass(), this.classNum);
        ParameterSet penaltyPars = this.penalty.getCurrentParameterSet();
        // Selects the collection entry by the penalty's instance name, then replaces the set in
        // that selected slot with the penalty's own set.
        pars.getParameterAt(0).setValue(penaltyPars.getInstanceName());
        ((CollectionParameter)pars.getParameterAt(0)).getParametersInCollection().getParameterAt(((CollectionParameter)pars.getParameterAt(0)).getSelected()).setValue(penaltyPars);
        return pars;
    }
    
    public void fromParameterSet(ParameterSet pars) throws IllegalArgumentException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // The collection parameter's value is the parameter set of the selected penalty.
        ParameterSet penParSet = (ParameterSet)pars.getParameterAt(0).getValue();
        // getConstructor matches declared parameter types exactly, so the penalty class needs a
        // public constructor declared with ParameterSet itself.
        penalty = (Penalty)penParSet.getInstanceClass().getConstructor(ParameterSet.class).newInstance(penParSet);
        this.classNum = ((KLParameterSet)pars).getClassNum();
        
    }

    /**
     * Returns the global conditional mutual information for the subtree
     * rooted at the node.
     * 
     * @param node Node to compute the value for.
     * @param numSamples The number of samples in the data.
     * @return The value. 
     */
    public double getScoreFor(Node node, double numSamples) {
        return node.getGlobalConditionalMutualInformationForSubtree(numSamples);
    }

    public static String getName() {
        return "KL-based pruning";
    }

    public static String getDescription() {
        return "Pruning criterion based on the KL-divergence.";
    }

    /**
     * Prunes subtrees using the conditional probabilities for parameters of complete 
     * and incomplete modes. Note that globally the KL-divergence can never be smaller
     * than zero. However, since probabilities are not normalized, it is still possible
     * to encounter situations where this can happen. Hence we need to manually cut off
     * values below zero.
     */
    public void pruneTree(Node root) throws Exception {

        // Recurses first so that each child is judged only after its own subtree has been pruned;
        // leaf children need no recursion.
        for (int i = 0; i < root.getNumberOfChildren();i++) 
            if (root.getChildForSymbol(i) != null &&  !root.getChildForSymbol(i).isLeaf())
                pruneTree(root.getChildForSymbol(i));

        boolean hasPruned = false;
        for (int i = 0; i < root.getNumberOfChildren(); i++) {
            if (root.getChildForSymbol(i) != null) {
                Node child = root.getChildForSymbol(i);
                // Only leaf children can be removed here; inner children stay however close they
                // are to the parent.
                if (child.isLeaf()) { 
                    double klDist = 0; 
                    // Sums p_child(j)·log2(p_child(j)/p_root(j)) over the child's symbols for
                    // classNum. Example: child (0.5, 0.5) and root (0.25, 0.75) give 0.5·1 +
                    // 0.5·(−0.585) ≈ 0.208 bits, so a penalty of 0.3 removes the child.
                    for (int j = 0; j < child.getNumberOfChildren(); j++)
                        klDist += (child.getConditionalProbabilityFor(j, this.classNum) * StrictMath.log((child.getConditionalProbabilityFor(j, this.classNum) /
                                root.getConditionalProbabilityFor(j, this.classNum)))) / log2;
					
                    
                    // hack against numerical problems
                    if (klDist < 0.) klDist = 0.;

                    // A divergence equal to the penalty keeps the child.
                    if (klDist < this.penalty.getPenaltyFor(child, this.classNum)) {
                        root.setChildForSymbol(i, null);
                        hasPruned = true;
                    }
                }
            }
        }
        
        // Runs once per parent, after all children have been checked.
        if (hasPruned) root.createPseudoNode();
        
    }
    
    public StringBuffer toXML() {

        StringBuffer buf = new StringBuffer();
        // Writes the penalty's class name before its own XML inside the penalty element, so
        // fromXML can find the class before calling its StringBuffer constructor.
        XMLParser.appendStringWithTags(buf, this.penalty.getClass().getName(), "className");
        buf.append(this.penalty.toXML());
        XMLParser.addTags(buf, "penalty");
        XMLParser.appendIntWithTags(buf, this.classNum, "classNum");
        XMLParser.addTags(buf, "klPruning");
        return buf;
        
    }
    
    public void fromXML(StringBuffer representation) throws NonParsableException {

        StringBuffer buf = XMLParser.extractForTag(representation, "klPruning");
        StringBuffer penBuf = XMLParser.extractForTag(buf, "penalty");
        String className = XMLParser.extractStringForTag(penBuf, "className");
        try {
            Class penClass = Class.forName(className);
            // Passes the whole penalty element, class name included, to the penalty's StringBuffer
            // constructor. Any reflection or parsing failure becomes a NonParsableException.
            this.penalty = (Penalty)(penClass.getConstructor(new Class[] {StringBuffer.class}).newInstance(new Object[] {penBuf}));
        } catch (Exception e) {
            throw new NonParsableException("Penalty could not be reconstructed");
        }
        // Leaves the parameters field unset after parsing.
        this.classNum = XMLParser.extractIntForTag(buf, "classNum");
        
    }
    
}
