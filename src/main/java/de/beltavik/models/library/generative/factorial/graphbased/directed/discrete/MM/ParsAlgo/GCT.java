/*
 * Stores a generalised context tree as a tree of nodes. Each node records a fusion configuration,
 * its depth, a score and prior part, a leaf count and, at leaves, summed sufficient statistics
 * with the offsets they came from. In the shown code the tree is built by the parsimonious cluster
 * algorithm in ParsCAlgoJob through the protected setters, and it is then used to write pooled
 * counts back into a statistics array. The tree also converts to and from nested XML, prints as a
 * Graphviz digraph and deep-clones recursively.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.io.XMLParser;

public class GCT implements Storable, Cloneable {

    protected static final String XMLTAG = "GeneralContextTree";
    private GCTNode root;

    /**
     * A node with an empty childs array is a leaf; only leaves carry meaningful sumOfSufStats and
     * addressesInLeaf, inner nodes carry children and aggregated scores.
     */
    static protected class GCTNode implements Storable, Cloneable {

        protected static final String XMLTAG = "GeneralContextTreeNode";
        private int fusionConfig;
        private String my_fuseConfigAsString;
        /**
         * Empty arrays rather than null let every loop over childs, sumOfSufStats or
         * addressesInLeaf run zero times on a fresh node.
         */
        private GCTNode[] childs;
        private int myDepth;
        private double completeScore;
        private double priorPartOfCompleteScore;
        private int numOfLeaves;
        /**
         * Multiplies the hyper parameter added to every cell in clusterSufficientStatistics, so a
         * node covering more single contexts receives a proportionally larger pseudo count.
         */
        private int representsNumOfSingleNodes;
        private double[][] sumOfSufStats;
        /**
         * Start offsets into each sufstat row; each offset begins a block of
         * sumOfSufStats[r].length cells that this leaf pools.
         */
        private int[] addressesInLeaf;
        /**
         * Shared zero-length defaults; having no elements, they hold nothing that one node could
         * change for another.
         */
        private static final double[][] DOUBLENULLARRAY = new double[0][];
        private static final GCTNode[] GCTNODENULLARRAY = new GCTNode[0];
        private static final int[] INTNULLARRAY = new int[0];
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
            // A new node starts as a leaf with no statistics until the algorithm fills it.
            childs = GCTNODENULLARRAY;
            sumOfSufStats = DOUBLENULLARRAY;
            addressesInLeaf = INTNULLARRAY;
        }

        public void setAddressesInLeaf(int[] addresses) {
            addressesInLeaf = addresses;
        }

        /**
         * Truncates to int; the algorithm passes leaf sums such as 1.0 or 3.0, which convert
         * exactly.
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
         * Stores the given array itself, so later changes to that array show up in this node.
         */
        protected void addChilds(GCTNode[] childs) {
            this.childs = childs;
        }

        public String getFuseConfigAsString() {
            return my_fuseConfigAsString;
        }

        public int getDepth() {
            return myDepth;
        }

        public String toString() {
            return toXML().toString();
        }

        /**
         * Copies each row so that later writes to the caller's sum arrays leave this node
         * unchanged.
         */
        protected void setCounts(double[][] sumOfSufStats_) {
            sumOfSufStats = new double[sumOfSufStats_.length][];
            for (int i = 0; i < sumOfSufStats.length; i++)
            	sumOfSufStats[i] = sumOfSufStats_[i].clone();
        }

        /**
         * Counts this node plus all descendants, e.g. a root with two leaf children gives 1+1+1 =
         * 3.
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

        /**
         * Recurses down to the leaves and overwrites, rather than adds to, the cells each leaf
         * covers: every address gets the same pooled sum plus hyper parameter times represented
         * nodes. Example: a row sum {2,5}, addresses {0,4}, hyper parameter 0.5 and 2 represented
         * nodes set cells 0..1 and 4..5 of that row to {3,6}.
         */
        protected void clusterSufficientStatistics(double[][] sufstat,
                double singleHyperParameterToAdd) {
            if (childs.length > 0) {
                for (int i = 0; i < childs.length; i++)
                    childs[i].clusterSufficientStatistics(sufstat,
                            singleHyperParameterToAdd);
            } else {
                for (int r = 0; r < sumOfSufStats.length; r++) {
                    for (int i = 0; i < addressesInLeaf.length; i++) {
                        for (int j = 0; j < sumOfSufStats[r].length; j++)
                            sufstat[r][addressesInLeaf[i] + j] = sumOfSufStats[r][j]
                                    + singleHyperParameterToAdd
                                    * representsNumOfSingleNodes;
                    }
                }
            }
        }

        /**
         * Deep copy: statistic rows, addresses and each child subtree are cloned, so the copy
         * shares no mutable array with this node.
         */
        public GCTNode clone() throws CloneNotSupportedException {
            GCTNode clone = (GCTNode) super.clone();
            clone.addressesInLeaf = addressesInLeaf.clone();
            clone.sumOfSufStats = new double[sumOfSufStats.length][];
            for (int r = 0; r < sumOfSufStats.length; r++)
                clone.sumOfSufStats[r] = sumOfSufStats[r].clone();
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
			// On entry myNodeNum[0] is this node's own number; children are numbered in pre-order,
			// each edge pointing to counter+1 before the counter advances and the child's subtree
			// is written. Example: a root 0 with two leaf children yields edges n0->n1 and n0->n2.
			// Only the depth-0 node gets the label X_rvIdx; edges are labelled with the child's
			// fusion string.
			int myLocalNodeNum = myNodeNum[0];
			if(myDepth==0)
				buf.append("n"+myLocalNodeNum+" [label=\"X_"+rvIdx+"\"]"+";\n");
			else
				buf.append("n"+myLocalNodeNum+";\n");
			for(int i=0; i<childs.length; i++){
				buf.append("n"+myLocalNodeNum+" -> "+"n"+(myNodeNum[0]+1)+" "+"[label=\""+childs[i].getFuseConfigAsString()+"\"];\n");
				myNodeNum[0]++;
				childs[i].getGraphvizRepresentation(rvIdx, buf, myNodeNum);
			}
		}
		
        /**
         * Children are written after their count inside a childs element, so the XML nests one
         * node element per tree level.
         */
        public StringBuffer toXML() {
            StringBuffer buf = new StringBuffer();
            XMLParser.appendObjectWithTags(buf, fusionConfig, "fuseConfig");
            XMLParser.appendObjectWithTags(buf, my_fuseConfigAsString, "fuseConfigAsString");
            XMLParser.appendObjectWithTags(buf, myDepth, "depth");
            XMLParser.appendObjectWithTags(buf, completeScore, "completeScore");
            XMLParser.appendObjectWithTags(buf, priorPartOfCompleteScore, "priorPartOfCompleteScore");
            XMLParser.appendObjectWithTags(buf, numOfLeaves, "numOfLeavesBelowMe");
            XMLParser.appendObjectWithTags(buf, representsNumOfSingleNodes,
                    "representedNumOfSingleNodes");
            XMLParser.appendObjectWithTags(buf, sumOfSufStats,
                    "sumOfSufficientStatistics");
            XMLParser.appendObjectWithTags(buf, addressesInLeaf, "addressesInLeaf");
            StringBuffer ch = new StringBuffer();
            XMLParser.appendObjectWithTags(ch, childs.length, "numberOfChilds");
            for (int i = 0; i < childs.length; i++)
                ch.append(childs[i].toXML());
            XMLParser.addTags(ch, "childs");
            buf.append(ch);
            XMLParser.addTags(buf, getXMLTAG());
            return buf;
        }

        public void fromXML(StringBuffer rep) throws NonParsableException {
            rep = XMLParser.extractForTag(rep, getXMLTAG());
            fusionConfig = XMLParser.extractObjectForTags(rep, "fuseConfig", int.class);
            my_fuseConfigAsString = XMLParser.extractObjectForTags(rep, "fuseConfigAsString", String.class);
            myDepth = XMLParser.extractObjectForTags(rep, "depth", int.class);
            completeScore = XMLParser.extractObjectForTags(rep, "completeScore", double.class);
            priorPartOfCompleteScore = XMLParser.extractObjectForTags(rep, "priorPartOfCompleteScore", double.class);
            numOfLeaves = XMLParser.extractObjectForTags(rep, "numOfLeavesBelowMe", int.class);
            representsNumOfSingleNodes = XMLParser.extractObjectForTags(rep,
                    "representedNumOfSingleNodes", int.class);
            sumOfSufStats = XMLParser.extractObjectForTags(rep,
                    "sumOfSufficientStatistics", double[][].class);
            addressesInLeaf = XMLParser.extractObjectForTags(rep, "addressesInLeaf", int[].class);
            // the children are the node elements that follow one another inside "childs"
            StringBuffer ch = XMLParser.extractForTag(rep, "childs");
            // The stored child count sizes the array and fixes how many node elements are scanned
            // below.
            childs = new GCTNode[XMLParser.extractObjectForTags(ch, "numberOfChilds", int.class)];
            String open = "<" + XMLTAG + ">", close = "</" + XMLTAG + ">";
            int from = 0;
            for (int i = 0; i < childs.length; i++) {
                // Finds the extent of one child element by tag matching: an opening tag before the
                // next closing tag means a nested node, raising depth; a closing tag at depth
                // above 0 ends that nested node; a closing tag at depth 0 ends this child.
                // Example: open(child) open(grandchild) close(grandchild) close(child) raises
                // depth to 1, lowers it to 0 and stops at the second close.
                int start = ch.indexOf(open, from), depth = 0, pos = start;
                while (true) {
                    int o = ch.indexOf(open, pos + 1), c = ch.indexOf(close, pos + 1);
                    if (c < 0) throw new NonParsableException("Error in " + XMLTAG + ".fromXML(): unclosed child node");
                    if (o >= 0 && o < c) { depth++; pos = o; }
                    else if (depth > 0) { depth--; pos = c; }
                    else { pos = c; break; }
                }
                // Moves past this child's closing tag so the next search finds the following
                // sibling, not a nested node.
                from = pos + close.length();
                // The substring runs from the child's opening tag to the end of its closing tag,
                // which is exactly what GCTNode.fromXML extracts.
                childs[i] = new GCTNode(new StringBuffer(ch.substring(start, from)));
            }
        }

        protected String getXMLTAG() {
            return XMLTAG;
        }
    }
    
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
        // The tree always has a root here; the XML constructor also sets one.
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
        // Only this getter tolerates a null root; the other delegating methods dereference root
        // directly.
        if (root == null)
            return 0;
        else
            return root.getNumOfNodes();
    }

    public void clusterSufficientStatistics(double[][] sufstat,
            double singleHyperParameterToAdd) {
        // sufstat must have as many rows as the leaf sums and room for every address plus the
        // basic length.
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
		// Start number 0 makes the call write the digraph header, and true closes the graph,
		// giving a standalone digraph.
		getGraphizRepresentationAsPartOfAnother(0,myRVIdx, buf, true);
	}

	/**
	 * The header is written only when startNodeNum is 0, so another tree added to the same graph
	 * starts at a non-zero number and omits the header.
	 */
	public int getGraphizRepresentationAsPartOfAnother(int startNodeNum, int myRVIdx, StringBuffer buf, boolean closeGraphVizRep) {
		if(startNodeNum==0){
			buf.append("digraph{\n");
			// default edge and node styles
			buf.append("edge [arrowsize=0.8 headport=n labelangle=0];\nnode  [label=\"\" width=0.1 height=0.1 color=black];\n");
		}
		// A one-element array lets the recursive calls advance a counter that this method reads
		// after they return.
		int[] temp = new int[]{startNodeNum};	//value converted by call per reference in array
		buf.append("/* GCT representation according to random variable "+myRVIdx+" */\n");
		root.getGraphvizRepresentation(myRVIdx, buf, temp);
		if(closeGraphVizRep)
			buf.append("}");
		// Returns the highest node number written, so a further tree in the same graph can be
		// numbered above it.
		return temp[0];
	}

	public StringBuffer toXML() {
        StringBuffer buf = new StringBuffer();
        StringBuffer r = root.toXML();
        // The root is wrapped in myRoot, the tag fromXML extracts before rebuilding the root node.
        XMLParser.addTags(r, "myRoot");
        buf.append(r);
        XMLParser.addTags(buf, getXMLTAG());
        return buf;
    }

    public void fromXML(StringBuffer rep) throws NonParsableException {
        rep = XMLParser.extractForTag(rep, getXMLTAG());
        root = new GCTNode(XMLParser.extractForTag(rep, "myRoot"));
    }

    protected String getXMLTAG() {
        return XMLTAG;
    }
}
