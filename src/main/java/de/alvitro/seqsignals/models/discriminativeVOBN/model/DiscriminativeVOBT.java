/*
 * Extends DiscriminativeVOBN with a model whose four constructors each build the instance through
 * a superclass constructor, alongside two nested parameter-set classes built on the superclass's
 * instance parameter sets. Two private helper types, ANode and Edge, refer to each other: a node
 * holds lists of edges and of other nodes, and an edge links a from node to a to node with a
 * double weight.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.alvitro.seqsignals.models.discriminativeVOBN.priors.Prior;
import de.alvitro.seqsignals.models.discriminativeVOBN.pruning.PruningAlgo;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

import java.util.LinkedList;

import unnamed.AlphabetContainer;
import unnamed.Sample;
import unnamed.Sequence;

public class DiscriminativeVOBT extends DiscriminativeVOBN {
   
    /**
     * Node with an integer number, its own Edge list, a list of other ANode objects and a second
     * Edge list kept apart from the first.
     */
    private static class ANode {
        private int num;
        private LinkedList<Edge> edges;
        private LinkedList<ANode> retracted;
        private LinkedList<Edge> edgesInCycle;
        
        public ANode(int n) {
            
        }
        
        public ANode(LinkedList<ANode> r, LinkedList<Edge> e, int n) {
            
        }
        
        public void removeEdge(Edge e) {
            
        }
        
        public void addEdge(ANode to, double weight) {
            
        }
        
        public void addEdge(LinkedList<ANode> r, ANode to, ANode from, double weight) {
           
        }
        
        public Edge getMaximumEdge() {
            return null;
        }
    }
    
    /**
     * Besides its from and to endpoints and a double weight, an edge keeps one extra node in oldTo
     * and a list of nodes in oldFrom. addOldFrom accepts either a single node or a whole list.
     */
    private static class Edge {
        private ANode from;
        private ANode to;
        private ANode oldTo;
        private LinkedList<ANode> oldFrom;
        private double weight;
        
        public Edge(ANode _from, ANode _to, ANode _oldTo, double _weight) {
            
        }
    
        public Edge(ANode _from, ANode _to, double _weight) {
            
        }
        
        public void addOldFrom(LinkedList<ANode> _oldFrom) {
            
        }
        
        public void addOldFrom(ANode _oldFrom) {
            
        }
        
        public ANode popOldFrom() {
            return null;
        }
    }
    
    /**
     * All model settings come in through the one parameter set, which goes unchanged to the
     * superclass constructor.
     */
    public DiscriminativeVOBT(DiscriminativeVOBTParameterSet parameterSet) throws Exception {
        super(parameterSet);
    }
    
    public DiscriminativeVOBT(DiscriminativeVOBTParameterSetForTwoModel parameterSet, ParameterSet vobnParameterSet, ParameterSet vobtParameterSet) throws Exception {
        super(parameterSet);
    }
    
    /**
     * Restores the model from a StringBuffer through the superclass constructor and passes on any
     * NonParsableException it throws.
     */
    public DiscriminativeVOBT(StringBuffer buffer) throws NonParsableException {
        super(buffer);
    }
    
    /**
     * Hands the pruning algorithm, prior, n, alphabet container, class probability and parameter
     * trainer to the superclass unchanged, in the same order.
     */
    public DiscriminativeVOBT (PruningAlgo pruningAlgo, Prior prior, int n, AlphabetContainer container, APrioriClassProbability classProbability, ParameterTrainer parameterTrainer) {
        super(pruningAlgo, prior, n, container, classProbability, parameterTrainer);
    }
    
    public ParameterSet getCurrentParameterSet() throws Exception {
        return null;
    }
    
    public ParameterSet getCurrentParameterSetForTwoModel() throws Exception {
        return null;
    }

    @Override
    public void fromParameterSetForTwoModel(ParameterSet parameterSet, ParameterSet vobnParameterSet, ParameterSet vobtParameterSet) throws Exception {
        
    }

    @Override
    public void fromParameterSet(ParameterSet parameterSet) throws Exception {
     
    }
    
    @Override
    public double getLogLikelihoodFor(Sequence sequence, int classNum) throws Exception {
        return 0;
    } 
    
    @Override
    public double getLogLikelihoodRatioFor(Sequence sequence) throws Exception {
        return 0;
    }
    
    @Override
    protected void trainStructure(Sample pos, Sample neg) throws Exception {
    
    }
    
    protected void findStructure2(Sample pos, Sample neg) throws Exception {
       
    }
    
    protected void findStructure(double[][] likelihoodEdgeMatrixForClass0, double[][] likelihoodEdgeMatrixForClass1) throws Exception {
        
    }
    
    public void printE(LinkedList<Edge> edges) {
 
    }
    
    public void printN(LinkedList<ANode> nodes) {
      
    }
        
    public LinkedList<Integer> findCycle(LinkedList<Edge> edges, int num) {
        return null;
    }
    
    public LinkedList<Integer> findCycle(int[] path) {
        return null;
    }
    
    public boolean visit(int i, int vertex, int[] predMap, LinkedList<Integer> path, boolean[] visited) {
        return false;
    }
 
    @Override
    protected void trainParameters(Sample pos, Sample neg) throws Exception {
        
    }

    public void print() {
    
    }
    
    /**
     * Parameter set for the two-model form; each of its three constructors delegates to
     * DiscriminativeVOBN.InstanceParameterSetForTwoModel.
     */
    public static class DiscriminativeVOBTParameterSetForTwoModel extends DiscriminativeVOBN.InstanceParameterSetForTwoModel {
        
        /**
         * Accepts only DiscriminativeVOBT classes, while the four-argument constructor below
         * accepts any DiscriminativeVOBN subclass.
         */
        public DiscriminativeVOBTParameterSetForTwoModel(Class<? extends DiscriminativeVOBT> _markovModelIF) {
            super(_markovModelIF);
        }
        
        /**
         * Rebuilds the set from a StringBuffer through the superclass constructor, passing on a
         * NonParsableException.
         */
        public DiscriminativeVOBTParameterSetForTwoModel(StringBuffer toBeScanned) throws NonParsableException {
            super(toBeScanned);
        }
        
        /**
         * Unlike DiscriminativeVOBTParameterSet, this form takes no Prior and no
         * APrioriClassProbability, only the pruner, order and alphabet container.
         */
        public DiscriminativeVOBTParameterSetForTwoModel (Class<? extends DiscriminativeVOBN> _markovModelIF, PruningAlgo _pruner, int _order, AlphabetContainer _container) throws Exception {
            super(_markovModelIF, _pruner, _order, _container);
        }

        @Override
        public DiscriminativeVOBTParameterSetForTwoModel clone() throws CloneNotSupportedException {
            return null;
        }
        
        @Override
        public String getInstanceName() {
            return null;
        }
        
        @Override
        public String getInstanceComment() {
            return null;
        }
    }
    
    /**
     * Parameter set for the single-model form; each of its three constructors delegates to
     * DiscriminativeVOBN.InstanceParameterSet.
     */
    public static class DiscriminativeVOBTParameterSet extends DiscriminativeVOBN.InstanceParameterSet {
        
        /**
         * Accepts only DiscriminativeVOBT classes, while the six-argument constructor below
         * accepts any DiscriminativeVOBN subclass.
         */
        public DiscriminativeVOBTParameterSet(Class<? extends DiscriminativeVOBT> _markovModelIF) {
            super(_markovModelIF);
        }
        
        /**
         * Rebuilds the set from a StringBuffer through the superclass constructor, passing on a
         * NonParsableException.
         */
        public DiscriminativeVOBTParameterSet(StringBuffer toBeScanned) throws NonParsableException {
            super(toBeScanned);
        }
        
        /**
         * Besides the pruner, order and alphabet container used by the two-model set, this
         * constructor also passes a Prior and an APrioriClassProbability to the superclass.
         */
        public DiscriminativeVOBTParameterSet (Class<? extends DiscriminativeVOBN> _markovModelIF, PruningAlgo _pruner, Prior _prior, int _order, AlphabetContainer _container, APrioriClassProbability _classProbability) throws Exception {
            super(_markovModelIF, _pruner, _prior, _order, _container, _classProbability);
        }

        @Override
        public DiscriminativeVOBTParameterSet clone() throws CloneNotSupportedException {
            return null;
        }
        
        @Override
        public String getInstanceName() {
            return null;
        }
        
        @Override
        public String getInstanceComment() {
            return null;
        }
    }

    @Override
    public StringBuffer toXML() {
        return null;
    }

    @Override
    public StringBuffer restoreSubclass(StringBuffer toBeScanned) throws NonParsableException {
        return null;
    }
    
    @Override
    protected DiscriminativeVOBN cloneSpecific() {
        return null;
    }
    
    @Override
    protected void trainParameters(Sample pos, Sample neg, double[] weightsPos, double[] weightsNeg) throws Exception {
      
    }
    
    @Override
    protected void trainStructure(Sample pos, Sample neg, double[] weightsPos, double[] weightsNeg) throws Exception {
     
    }
    
    protected void extractFurtherClassifierInfosFromXML(StringBuffer buffer) {
        
    }
    
    protected StringBuffer getFurtherClassifierInfos() {
        return null;
    }
    
    protected String getXMLTag() {
        return null;
    }
}
