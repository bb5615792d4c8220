package de.alvitro.seqsignals.models.vom;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Manages the prim-based Network search for finding the maximal spanning hypertree
 * of a complete weighted graph with edge degree limited to k
 */
public class MSHT {


    public static int root = 0; // position of the root node

    /** whether the root node is fixed (true) or may change during Search (false) */
    public static boolean fixedRoot = false;

    /**
     * Network variant of prim's algorithm to find a maximum spanning (y-)tree
     * of a graph
     * The edge weights are taken from the adjacency matrix; entries missing on
     * one side of the diagonal are read from the other side.
     * @param weights the adjacency matrix of the graph
     * @param k the maximum number of parents for any particular vertex
     * @return Array of Arrays encoding the parents position for each node
     * (i.e., int[i] holds the parents of the i-th node in the network)
     */
    public int[][] getPrimPermutation(double[][] weights, int k) {
        int[][] retParents = null;
        double bestNetScore = Double.NEGATIVE_INFINITY;
        int r = root;
        if (k==1) { // for yTrees, start with the node of the smallest diagonal entry
            double min_ent = Double.POSITIVE_INFINITY;
            for (int i = 0 ;i<weights.length;i++) {
                if (min_ent>weights[i][i]) {
                    // if a node has a lower diagonal value, consider for root
                    min_ent = weights[i][i];
                    r = i;
                }
            }
        }
        boolean stop = false;
        boolean nextstop = fixedRoot;
        for (int i = r; i<weights.length && !stop; i++) {
            int[][] parents = new int[weights.length][]; // parent array to log the tree
            parents[i] = new int[k]; // root node has no parent
            Arrays.fill(parents[i], -1);
            PathWeights[] pathWeights = new PathWeights[weights.length];
            for(int j=0;j<weights.length;j++) {
                pathWeights[j] = new PathWeights();
            }

            LinkedList in = new LinkedList(); // in and out tracks the network, v is the current starting node
            Integer v   = new Integer(i);   // v is currently considered node
            in.add(v);                      // v is in the network
            LinkedList out = new LinkedList();
            for(int j=0; j<weights.length; j++) {
                if(j!=i) {
                    Integer w = new Integer(j);
                    out.add(w);             // other nodes of graph are out of the network
                    // one needs to store all the (k-1) edges to in since these, together with edge v-w hold the score
                    pathWeights[j].add(new PathWeight(v,getDist(weights,v.intValue(),w.intValue())));
                }
            }
            double scoreV = 0; // score of the current root;
            while(out.size()>0) {
                Integer maxOut = null;
                double maxDist = Double.NEGATIVE_INFINITY;
                int[]   maxParents = null;
                for(int j=0; j<out.size(); j++) {
                    double thisScore = 0.0;
                    int[] thisParents = new int[k];
                    Arrays.fill(thisParents,-1);
                    for(int l=0;l<k && l<in.size();l++) {
                        thisScore+=((PathWeight)pathWeights[((Integer)out.get(j)).intValue()].get(l)).getDist();
                        thisParents[l]=((PathWeight)pathWeights[((Integer)out.get(j)).intValue()].get(l)).getPar().intValue();
                    }
                    if(thisScore>maxDist) {   // find next node with maximum distance of k heighest nodes
                        maxDist         = thisScore;  // store edge weight
                        maxParents      = thisParents;  // store parent
                        maxOut          = (Integer)out.get(j);   // remember that a new node is satisfied
                    }
                }

                scoreV += maxDist;
                in.add(maxOut); // maxOut is in the network
                out.remove(maxOut); // maxOut is no longer out of the network

                parents[maxOut.intValue()] = maxParents; // store parents
                for(int j=0; j<out.size(); j++) {
                    pathWeights[((Integer)out.get(j)).intValue()].add(new PathWeight(maxOut,getDist(weights,((Integer)out.get(j)).intValue(),maxOut.intValue())));
                }
            }
            // compare current score with best score
            if(scoreV>bestNetScore) {
                bestNetScore = scoreV;
                retParents = parents;
            }

            // in case of k==1: loop until root is already checked
            if(k==1 && !nextstop) {
                double[] scores = new double[weights.length];
                for(int j=0;j<weights.length;j++) {
                    scores[j]+=weights[j][j];
                    for(int l=0;l<parents[j].length;l++) {
                        if(parents[j][l]<0)
                            break;
                        scores[j]+=weights[j][parents[j][l]];
                        scores[parents[j][l]]+=weights[j][parents[j][l]];
                    }
                }
                double min = Double.POSITIVE_INFINITY;
                for(int j = 0; j < scores.length; j++ ) {
                    if(scores[j]<min) {
                        r=(j); i=(j-1); min = scores[j];
                    }
                }
                nextstop = true;
            } else if(k==1 || fixedRoot) { // in case of k==1: stop at second iteration; a fixed root is tried only once
                stop = true;
                retParents = parents;
            }
        }
        return retParents;
    }


    /**
     * Auxiliary function to get distance
     * @param m adjacency matrix
     * @param i row of m
     * @param j column of m
     * @return m \in (i,j) or respective value of m\in(j,i) else
     */
    private static double getDist(double[][] m, int i, int j) {
        if (i<m.length && j < m[i].length) {
            return m[i][j];
        } else if (j<m.length && i < m[j].length) {
            return m[j][i];
        } else {
            return Double.NEGATIVE_INFINITY;
        }
    }


    /**
     * Utility class to manage the possible parents of each node
     */
    private class PathWeights extends LinkedList {
        private static final long serialVersionUID = 3907208239152903993L;

        /**
         * Add should only accept PathWeight entries per definition
         * @return true iff PathWeight was added
         */
        public boolean add(Object o) {
            if(!(o instanceof PathWeight)) {
                return false;
            }

            PathWeight e = (PathWeight)o;
            for(int i=0;i<size();i++) {
                PathWeight e2 = (PathWeight)get(i);
                if (e.compareTo(e2)>0) {
                    super.add(i,e);
                    return true;
                }
            }
            addLast(e);
            return true;
        }

        /**
         * Should only accept PathWeights
         */
        public void add(int i, Object o) {
            add(o);
        }
    }


    /**
     * Utility class for the parents of a node
     */
    private class PathWeight implements Comparable {
        private Integer par;
        private double  d;


        private PathWeight(Integer par, double d) {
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
         * Compares two PathWeight entries
         * @param o
         * @return negative value if o is greater than this, 0 on equality, positive value
         * else
         */
        public int compareTo(Object o) {
            if(!(o instanceof PathWeight)) {
                return -1;
            }

            PathWeight e2 = (PathWeight)o;
            if(this.d>e2.d) return 1;
            if(this.d<e2.d) return -1;
            return 0;
        }
    }

}
