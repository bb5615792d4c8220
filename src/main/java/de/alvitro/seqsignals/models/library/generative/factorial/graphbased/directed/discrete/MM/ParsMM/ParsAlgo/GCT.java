/*
 * Holds a tree of nodes that each carry a fusion configuration (as an int and as printable text),
 * a depth, scores, a leaf count, the number of single nodes they stand for, summed sufficient
 * statistics and a set of addresses. A tree is built from one root, and children are attached to
 * nodes with addChilds. clusterSufficientStatistics walks down to the leaves and writes each
 * leaf's sums into a caller-owned array at that leaf's addresses. Trees are saved and restored as
 * nested XML through XMLParser, cloned deeply, and drawn as Graphviz text using a node counter
 * shared across the recursion.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsAlgo;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.io.XMLParser;

public class GCT implements Storable, Cloneable {

    protected static final String XMLTAG = "General ContextTree";
    private GCTNode root;

    /**
     * One node of the tree; a node whose childs array is empty is a leaf, and only leaves take
     * part in writing statistics.
     */
    static protected class GCTNode implements Storable, Cloneable {

        protected static final String XMLTAG = "GeneralContextTreeNode";
        private int fusionConfig;
        private String my_fuseConfigAsString;
        private GCTNode[] childs;
        private int myDepth;
        private double completeScore;
        private double priorPartOfCompleteScore;
        private int numOfLeaves;
        private int representsNumOfSingleNodes;
        private double[] sumOfSufStats;
        private int[] addressesInLeaf;
        private static final double[] DOUBLENULLARRAY = new double[0];
        private static final GCTNode[] GCTNODENULLARRAY = new GCTNode[0];
        private static final int[] INTNULLARRAY = new int[0];
        /**
         * A constant the code here never reads.
         */
        private final boolean makeItWithLambda = true;

		/**
		 * Restores a node from its XML representation.
		 */
        public GCTNode(StringBuffer rep) throws NonParsableException {
            fromXML(rep);
        }

		/**
		 * fusionConfig represents the actual configuration of a GCT and is an integer
		 * fuseConfigAsString is the actual configuration printable as String
		 * depth is counter for order of node
		 * representsNumOfNodes is the number of single nodes represented by this node
		 */
        public GCTNode(int fusionConfig, String fuseConfigAsString, int depth,
                int representsNumOfNodes) {
            this.fusionConfig = fusionConfig;
            my_fuseConfigAsString = fuseConfigAsString;
            myDepth = depth;
            representsNumOfSingleNodes = representsNumOfNodes;
            childs = GCTNODENULLARRAY;
            sumOfSufStats = DOUBLENULLARRAY;
            addressesInLeaf = INTNULLARRAY;
        }

        /**
         * Stores the caller's array itself, not a copy, so the caller's later changes to it are
         * seen here.
         */
        public void setAddressesInLeaf(int[] addresses) {
            addressesInLeaf = addresses;
        }

        /**
         * The cast truncates toward zero, e.g. 3.7 is stored as 3.
         */
        protected void setNumOfLeaves(double num) {
            numOfLeaves = (int) num;
        }

        public int getNumOfLeaves() {
            return numOfLeaves;
        }

        protected void setCompleteScore(double score) {
            completeScore = score;
        }

        /**
         * Replaces any earlier children and does not copy the array.
         */
        protected void addChilds(GCTNode[] childs) {
            this.childs = childs;
        }

        public int getFusionConfig() {
            return fusionConfig;
        }

        public String getFuseConfigAsString() {
            return my_fuseConfigAsString;
        }

        public int getDepth() {
            return myDepth;
        }

        protected GCTNode[] getChilds() {
            return childs;
        }

        protected GCTNode getChildAt(int i) {
            return childs[i];
        }

        public String toString() {
            return toXML().toString();
        }

        /**
         * Copies the values, so the caller's array can be reused without changing this node.
         */
        protected void setCounts(double[] sumOfSufStats_) {
            sumOfSufStats = new double[sumOfSufStats_.length];
            for (int i = 0; i < sumOfSufStats.length; i++)
            	sumOfSufStats[i] = sumOfSufStats_[i];
        }

        /**
         * Counts this node plus all nodes below it, so a leaf gives 1 and a root with two leaf
         * children gives 3.
         */
        public int getNumOfNodes() {
            int num = 0;
            for (int i = 0; i < childs.length; i++)
                num += childs[i].getNumOfNodes();
            return num + 1;
        }

        protected void setPriorPartOfCompleteScore(double value) {
            priorPartOfCompleteScore = value;
        }

        public double getCompleteScore() {
            return completeScore;
        }

        public double getPriorPartOfCompleteScore() {
            return priorPartOfCompleteScore;
        }

        public int getNumOfRepresentedNodes() {
            return representsNumOfSingleNodes;
        }

        /**
         * Inner nodes write nothing themselves and pass the call on to their children. A leaf
         * writes its sums block into sufstat starting at each of its addresses, adding the
         * hyperparameter once per represented single node. Example: addresses {0,8}, sums {3,5},
         * hyperparameter 0.5 and 2 represented nodes set sufstat[0]=4, sufstat[1]=6, sufstat[8]=4
         * and sufstat[9]=6. The slots are overwritten, not added to, and every address plus the
         * sums length must fit inside sufstat.
         */
        protected void clusterSufficientStatistics(double[] sufstat,
                double singleHyperParameterToAdd) {
            if (childs.length > 0) {
                for (int i = 0; i < childs.length; i++)
                    childs[i].clusterSufficientStatistics(sufstat,
                            singleHyperParameterToAdd);
            } else {
                for (int i = 0; i < addressesInLeaf.length; i++) {
                    for (int j = 0; j < sumOfSufStats.length; j++)
                        sufstat[addressesInLeaf[i] + j] = sumOfSufStats[j]
                                + singleHyperParameterToAdd
                                * representsNumOfSingleNodes;
                }
            }
        }

        /**
         * super.clone copies fields shallowly, so the arrays and each child are replaced by
         * copies; the copy then shares no arrays or nodes with the original.
         */
        public GCTNode clone() throws CloneNotSupportedException {
            GCTNode clone = (GCTNode) super.clone();
            clone.addressesInLeaf = addressesInLeaf.clone();
            clone.sumOfSufStats = sumOfSufStats.clone();
            clone.childs = childs.clone();
            for (int i = 0; i < clone.childs.length; i++)
                clone.childs[i] = childs[i].clone();
            return clone;
        }

        /**
		 * Appends the Graphviz nodes and edges of this subtree to buf;
		 * myNodeNum[0] holds the number of the last node written.
		 */
		protected void getGraphvizRepresentation(int rvIdx, StringBuffer buf,
				int[] myNodeNum) {
			// Keeps this node's own number, because the shared counter moves on while the children
			// are drawn.
			int myLocalNodeNum = myNodeNum[0];
			// Only the depth-0 node is labelled with the random variable; the others are drawn
			// unlabelled.
			if(myDepth==0)
				buf.append("n"+myLocalNodeNum+" [label=\"X_"+rvIdx+"\"]"+";\n");
			else
				buf.append("n"+myLocalNodeNum+";\n");
			for(int i=0; i<childs.length; i++){
				// The next child will take the number one past the counter, so nodes are numbered
				// in preorder; for a root n0 with two leaf children this writes n0->n1, then n1,
				// then n0->n2.
				buf.append("n"+myLocalNodeNum+" -> "+"n"+(myNodeNum[0]+1)+" "+"[label=\""+childs[i].getFuseConfigAsString()+"\"];\n");
				myNodeNum[0]++;
				childs[i].getGraphvizRepresentation(rvIdx, buf, myNodeNum);
			}
		}
		
        /**
         * Writes the fields in a fixed order and wraps them in this node's tag, with the children
         * as nested stored nodes.
         */
        public StringBuffer toXML() {
            StringBuffer buf = new StringBuffer();
            XMLParser.appendIntWithTags(buf, fusionConfig, "fuseConfig");
            XMLParser.appendStringWithTags(buf, my_fuseConfigAsString, "fuseConfigAsString");
            XMLParser.appendIntWithTags(buf, myDepth, "depth");
            XMLParser.appendDoubleWithTags(buf, completeScore, "completeScore");
            XMLParser.appendDoubleWithTags(buf, priorPartOfCompleteScore, "priorPartOfCompleteScore");
            XMLParser.appendIntWithTags(buf, numOfLeaves, "numOfLeavesBelowMe");
            XMLParser.appendIntWithTags(buf, representsNumOfSingleNodes,
                    "representedNumOfSingleNodes");
            XMLParser.appendDoubleArrayWithTags(buf, sumOfSufStats,
                    "sumOfSufficientStatistics");
            XMLParser.appendIntArrayWithTags(buf, addressesInLeaf, "addressesInLeaf");
            XMLParser.appendStorableArrayWithTags(buf, childs, "childs");
            XMLParser.addTags(buf, getXMLTAG());
            return buf;
        }

        /**
         * Narrows the input to this node's tag before reading fields, then casts every restored
         * child back to GCTNode.
         */
        public void fromXML(StringBuffer rep) throws NonParsableException {
            rep = XMLParser.extractForTag(rep, getXMLTAG());
            fusionConfig = XMLParser.extractIntForTag(rep, "fuseConfig");
            my_fuseConfigAsString = XMLParser.extractStringForTag(rep, "fuseConfigAsString");
            myDepth = XMLParser.extractIntForTag(rep, "depth");
            completeScore = XMLParser.extractDoubleForTag(rep, "completeScore");
            priorPartOfCompleteScore = XMLParser.extractDoubleForTag(rep, "priorPartOfCompleteScore");
            numOfLeaves = XMLParser.extractIntForTag(rep, "numOfLeavesBelowMe");
            representsNumOfSingleNodes = XMLParser.extractIntForTag(rep,
                    "representedNumOfSingleNodes");
            sumOfSufStats = XMLParser.extractDoubleArrayForTag(rep,
                    "sumOfSufficientStatistics");
            addressesInLeaf = XMLParser.extractIntArrayForTag(rep, "addressesInLeaf");
            Storable[] temp = XMLParser.extractStorableArrayForTag(rep, "childs");
            childs = new GCTNode[temp.length];
            for (int i = 0; i < childs.length; i++)
                childs[i] = (GCTNode) temp[i];
        }

        protected String getXMLTAG() {
            return XMLTAG;
        }
    }
    
    /**
     * Rebuilds the whole tree, root included, from XML made by toXML.
     */
    public GCT(StringBuffer rep) throws NonParsableException {
        fromXML(rep);
    }

    /**
     * Constructor of GCT needs additional infos
     * @param fusionConfig int
     * @param fuseConfigAsString String
     * @param depth int
     * @param representsNumOfNodes int
     */
    public GCT(int fusionConfig, String fuseConfigAsString, int depth, int representsNumOfNodes) {
        // The tree starts as a single root without children.
        root = new GCTNode(fusionConfig, fuseConfigAsString, depth, representsNumOfNodes);
    }

    public GCTNode getRoot() {
        return root;
    }

    public String toString() {
        return root.toXML().toString();
    }

    public int getNumOfLeaves() {
        return root.getNumOfLeaves();
    }

    public double getCompleteScore() {
        return root.getCompleteScore();
    }

    public double getPriorPartOfCompleteScore() {
        return root.getPriorPartOfCompleteScore();
    }

    public int getNumOfNodes() {
        // Only this getter checks for a missing root; the others call the root directly.
        if (root == null)
            return 0;
        else
            return root.getNumOfNodes();
    }

    public void clusterSufficientStatistics(double[] sufstat,
            double singleHyperParameterToAdd) {
        root.clusterSufficientStatistics(sufstat, singleHyperParameterToAdd);
    }

    public GCT clone() throws CloneNotSupportedException {
        GCT ret = (GCT) super.clone();
        ret.root = root.clone();
        return ret;
    }

    /**
	 * @param buf
	 */
	public void getGraphvizRepresentation(int myRVIdx, StringBuffer buf) {
		getGraphizRepresentationAsPartOfAnother(0,myRVIdx, buf, true);
	}

	/**
	 * Writes the digraph header only when numbering starts at 0, and the closing brace only when
	 * asked, so several trees can share one graph. Returns the number of the last node written.
	 */
	public int getGraphizRepresentationAsPartOfAnother(int startNodeNum, int myRVIdx, StringBuffer buf, boolean closeGraphVizRep) {
		if(startNodeNum==0){
			buf.append("digraph{\n");
			// default edge and node styles
			buf.append("edge [arrowsize=0.8 headport=n labelangle=0];\nnode  [label=\"\" width=0.1 height=0.1 color=black];\n");
		}
		// A one-element array lets the recursive calls advance a counter that this method can read
		// afterwards.
		int[] temp = new int[]{startNodeNum};	//value converted by call per reference in array
		buf.append("/* GCT representation according to random variable "+myRVIdx+" */\n");
		root.getGraphvizRepresentation(myRVIdx, buf, temp);
		if(closeGraphVizRep)
			buf.append("}");
		return temp[0];
	}

	public StringBuffer toXML() {
        StringBuffer buf = new StringBuffer();
        XMLParser.appendStorableWithTags(buf, root, "myRoot");
        XMLParser.addTags(buf, getXMLTAG());
        return buf;
    }

    public void fromXML(StringBuffer rep) throws NonParsableException {
        rep = XMLParser.extractForTag(rep, getXMLTAG());
        root = (GCTNode) XMLParser.extractStorableForTag(rep, "myRoot");
    }

    protected String getXMLTAG() {
        return XMLTAG;
    }
}
