/*
 * Builds a maximum spanning tree over the nodes of a square score matrix, using a greedy
 * Prim-style growth; for k greater than one it builds a hyper tree in which each node has up to k
 * parents. getPrimPermutation grows a tree from a start node. Each outside node keeps a pW list of
 * candidate parents among the inside nodes, sorted by score, and the node whose best k candidates
 * sum highest joins next. getDist reads scores from either triangle of the matrix. The static
 * fields root and fixedRoot are shared by all instances and choose which start nodes are tried.
 */
package de.beltavik.models.discriminativeVOBN.helpers;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * A simple helper class to find the maximal spanning hyper tree during structure training.
 *
 */
public class MSHT {


    /**
     * The root node.
     */
    public static int root ;

    /**
     * Flag for setting the root node.
     */
    public static boolean fixedRoot = false ;

    /**
     * This method receives a score matrix and calculates a maximum spanning (hyper) tree with Prim's algorithm,
     * where each node gets at most <code>k</code> parents. For <code>k == 1</code> the tree is computed once more,
     * starting at the node with minimal score, unless {@link #fixedRoot} is set.
     *
     * @param m the score matrix
     * @param k the maximal number of parents per node
     *
     * @return the parents of each node (<code>-1</code> for no parent)
     */

    public int[][] getPrimPermutation(double[][] m, int k) {

        // Sum of edge scores of the best tree found so far; any finite tree score beats this
        // initial value.
        double bestNetScore = Double.NEGATIVE_INFINITY;

        int[][] retParents = null;
        // For k != 1 the passes start at root and try every later node as a start, unless
        // fixedRoot is set. For k == 1 the block below replaces r with the node of smallest
        // diagonal score, so root is not used then. Example: diagonal 3, 1, 2 gives r = 1.
        int r = root;
        if(k == 1){
            double min_ent = Double.POSITIVE_INFINITY;
            for(int i = 0; i < m.length; i++){
                if(min_ent > m[i][i]){
                    min_ent = m[i][i];
                    r = i;
                }
            }
        }
        boolean stop = false;
        // nextstop marks that the single extra pass for k == 1 has been used; when fixedRoot is
        // set, that extra pass is skipped and the first tree is returned.
        boolean nextstop = fixedRoot;
        // For k != 1 every start from r to the last node is tried and the best-scoring tree kept,
        // or only r when fixedRoot is set; for k == 1 the loop ends through stop after at most two
        // passes.
        for(int i = r; i < m.length && !(stop); i++) {
            //array of parent nodes of the tree starting with i
            
            int[][] parents = new int[m.length][];
            // The start node has no parents, so -1 fills every slot.
            parents[i] = new int[k];
            Arrays.fill(parents[i], -1); // entropic tree
            
            //sorted list for each node v of the parent nodes
            pW[] pWs = new pW[m.length];

            for(int j = 0; j < m.length; j++) {
                pWs[j] = new pW();
            }
            
            // in holds the nodes already in the tree in joining order, out the remaining nodes,
            // both as Integer objects in raw lists.
            LinkedList in = new LinkedList();
            //the current start node
            Integer v = new Integer(i);
            in.add(v);
            LinkedList out = new LinkedList();
            //all nodes but not v
            for(int j = 0; j < m.length; j++) {
                // Every other node starts outside, with the start node as its only candidate
                // parent, scored m[i][j].
                if(j!=i) {
                    Integer w = new Integer(j);
                    out.add(w);
                    //fill pWs
                    pWs[j].add(new pWElement(v, getDist(m, v.intValue(), w.intValue())));
                }
            }

            // Total of the parent scores chosen for all joined nodes; this is the tree score
            // compared across passes.
            double scoreV = 0;
            while(out.size() > 0) {
                //search for the outside node whose best (at most k) parents give the maximal score
                Integer maxOut = null;
                double maxDist = Double.NEGATIVE_INFINITY;
                int[] maxParents = null;
                for(int j = 0; j < out.size(); j++) {
                    double thisScore = 0;
                    int[] thisParents = new int[k];
                    Arrays.fill(thisParents, -1); //Entropic Tree
                    // The pWs lists are sorted by descending score, so the first entries are the
                    // best parents. While fewer than k nodes are inside, only in.size() slots are
                    // filled and the rest stay -1. Example: k = 2 with one inside node uses one
                    // candidate.
                    for(int l = 0; l < k && l < in.size(); l++) {
                        thisScore += ((pWElement)pWs[((Integer)out.get(j)).intValue()].get(l)).getDist();
                        thisParents[l] = ((pWElement)pWs[((Integer)out.get(j)).intValue()].get(l)).getPar();
                    }
                    // The strict comparison keeps the earliest node in out on ties.
                    if(thisScore > maxDist) {
                        maxDist = thisScore;
                        maxParents = thisParents;
                        maxOut = (Integer)out.get(j);
                    }
                }
                scoreV += maxDist;
                in.add(maxOut);
                out.remove(maxOut);
                parents[maxOut.intValue()] = maxParents;
                // Each remaining outside node gains the new inside node as a candidate, scored
                // getDist(m, outside, new) and inserted in sorted position, so the next round sees
                // it.
                for(int j = 0; j < out.size(); j++)
                    pWs[((Integer)out.get(j)).intValue()].add(new pWElement(maxOut, getDist(m, ((Integer)out.get(j)).intValue(), maxOut.intValue())));
            }
            // Only strictly better trees replace the kept one, so on ties the earlier start wins.
            if(scoreV > bestNetScore) {
                bestNetScore = scoreV;
                retParents = parents;
            }

            //for k == 1, compute the tree once more starting at the node with minimal score
            if(k==1 && !nextstop){
                // Per-node score: its diagonal entry plus the scores of the edges touching it,
                // counted once at the child and once at the parent. Example: node 2 with parent 0
                // adds m[2][0] to scores[2] and to scores[0].
                double[] scores =  new double[m.length];
                for(int j = 0; j < m.length; j++) {
                    scores[j] += m[j][j];
                    // Each parent array is read up to its first -1.
                    for(int l = 0; l < parents[j].length && parents[j][l] >= 0; l++) {
                        scores[j] += m[j][parents[j][l]];
                        scores[parents[j][l]] += m[j][parents[j][l]];
                    }
                }
                double min = Double.POSITIVE_INFINITY;
                // The node with the smallest total becomes the start of one more pass; ties keep
                // the lower index.
                for(int j = 0; j < scores.length; j++){
                    if(scores[j] < min){
                        r = j;
                        //the loop increments i, so the next pass starts at j
                        i=j-1;
                        min = scores[j];
                    }
                }
                nextstop = true;
            }else if(k==1 || fixedRoot){
                // The tree from the second pass for k == 1 is returned as is, even when its score
                // is below that of the first tree.
                stop = true;
                retParents = parents;
            }
            

        }

        // Null when no pass runs, for example for an empty matrix.
        return retParents;
    }

    /**
     * Reads m[i][j] when present, otherwise the mirrored m[j][i], so a ragged triangular matrix
     * works in either index order; when neither exists the score is negative infinity. Example:
     * with row 0 of length 1, getDist(m, 0, 2) returns m[2][0].
     */
    private static double getDist(double[][] m, int i, int j) {
        if(i < m.length && j < m[i].length)
            return m[i][j];
        else
        if(j < m.length && i < m[j].length)
            return m[j][i];
        else
            return Double.NEGATIVE_INFINITY;
    }

    /**
     * A list of {@link pWElement}s sorted by descending distance.
     */
    private class pW extends LinkedList{
		private static final long serialVersionUID = 3907208239152903993L;

		/**
		 * Inserts before the first element with a smaller score, so the list stays in descending
		 * order and an equal score goes after the existing ones. A non-pWElement is rejected with
		 * false. Example: scores 5, 2 plus 3 become 5, 3, 2.
		 */
		@Override
		public boolean add(Object o) {
            if(!(o instanceof pWElement))
                return false;
            pWElement e = (pWElement)o;

            for(int i = 0; i < size(); i++) {
                pWElement e2 = (pWElement)get(i);
                if(e.compareTo(e2) > 0) {
                    // Calls LinkedList's own indexed add, which bypasses the override below that
                    // would re-sort.
                    super.add(i,e);
                    return true;
                }
            }
            addLast(e);
            return true;
        }

        /**
         * The index is ignored and the element is placed by score, so callers cannot break the
         * order.
         */
        @Override
		public void add(int i, Object o) {
            this.add(o);
        }

    }
    
    /**
     * A candidate parent together with its score; compareTo orders by score only.
     */
    private class pWElement implements Comparable {

    	private Integer par;
        private double d;
        private pWElement(Integer par, double d) {
            this.par = par;
            this.d = d;
        }

        public double getDist() {
        	return d;
        }
        
        public Integer getPar() {
            return par;
        }

        /**
         * Any other object type compares as smaller.
         */
        public int compareTo(Object o) {
            if(!(o instanceof pWElement))
                return -1;
            pWElement e2 = (pWElement)o;
            if(d > e2.d )
                return 1;
            else
            if(d < e2.d)
                return -1;
            else
                return 0;
        }
    }

}
