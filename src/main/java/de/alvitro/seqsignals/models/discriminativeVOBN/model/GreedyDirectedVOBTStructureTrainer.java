/*
 * Greedily builds a parent array over visibleLength × oneDimLength nodes, where struct[child]
 * holds the chosen parent index. getStructure starts with node 0 as chosen. Each round,
 * findNextParent tries every remaining candidate as a child, and getMIFor scores that child's
 * legal in-edges from getInFor that come from already chosen nodes; the best-scoring pair is
 * fixed. When no candidate has such an edge, the first candidate joins the chosen nodes without a
 * parent, so its entry keeps the default 0.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model;

import de.alvitro.seqsignals.models.discriminativeVOBN.priors.Prior;
import de.alvitro.seqsignals.models.discriminativeVOBN.pruning.PruningAlgo;

import java.util.Iterator;
import java.util.LinkedList;

import unnamed.Sample;

public class GreedyDirectedVOBTStructureTrainer extends
        GreedyVOBTStructureTrainer {

    public GreedyDirectedVOBTStructureTrainer(Sample motifs, Sample decoys,
            Prior prior, PruningAlgo pruning) throws Exception {
        super(motifs, decoys, prior, pruning);
    }

    @Override
    public int[] getStructure() {
        int struct[] = new int[this.visibleLength * this.alphaCont.oneDimLength];
        int curr = 0;

        LinkedList<Integer> candidates = new LinkedList<Integer>();
        LinkedList<Integer> parents = new LinkedList<Integer>();
        for (int i = 0; i < struct.length; i++)
            candidates.add(new Integer(i));

        // start with position 0 and find next parent via information gain
        parents.add(new Integer(curr));
        candidates.remove(new Integer(curr));

        El mi = null;
        // Each round removes exactly one candidate, because mi.child is the candidate
        // findNextParent appended last, so the loop runs at most struct.length − 1 times.
        while (candidates.size() > 0 && parents.size() < struct.length) {
            mi = findNextParent(candidates, parents, struct);
            if (mi != null) {
                candidates.remove(new Integer(mi.child));
                parents.add(new Integer(mi.child));
                struct[mi.child] = mi.parent;
            } else {
                parents.add(candidates.remove(0));
                if (curr < struct.length)
                    curr++;
                else
                    curr = 0;
            }
        }
        return struct;
    }

    /**
     * returns all indices which has legal in edges
     * 
     * @param structure
     * @param child
     * @return
     */
    public LinkedList<Integer> getInFor(int structure[], int child) {
        // Legal parents are earlier nodes in the child's own block of oneDimLength nodes. With
        // oneDimLength 4, child 2 gets parents 0 and 1, while child 5 gets only 4, because node 3
        // lies in the previous block.
        int parent = 0;
        LinkedList<Integer> returnList = new LinkedList<Integer>();
        while (parent >= 0 && parent < structure.length) {
            if ((parent + 1) % alphaCont.oneDimLength != 0 && child > parent
                    && (parent + 1) % alphaCont.oneDimLength - 1 < child
                    && child / alphaCont.oneDimLength == parent
                            / alphaCont.oneDimLength) {
                returnList.add(new Integer(parent));
            }
            parent++;
        }
        return returnList;
    }

    /**
     * looks for a new parent in the list of candidate nodes within the being
     * learnet DAG
     * 
     * @param candidates
     * @param parents
     * @param structure
     * @return
     */
    private El findNextParent(LinkedList<Integer> candidates,
            LinkedList<Integer> parents, int structure[]) {
        El max = null;
        Iterator<Integer> iter = candidates.iterator();
        while (iter.hasNext()) {
            int child = iter.next().intValue();
            // The copy leaves the caller's chosen list unchanged while the candidate is appended
            // as the child to test; because of the strict comparison, ties keep the earlier
            // candidate.
            LinkedList<Integer> newParentSet = (LinkedList<Integer>) parents
                    .clone();
            newParentSet.add(new Integer(child));
            El currentMax = getMIFor(structure, newParentSet);
            if (currentMax != null)
                if (max == null || currentMax.val > max.val)
                    max = currentMax;
        }
        return max;
    }

    /**
     * computes the mutual information for a new parent child pair given all
     * chosen directed edges and nodes
     * 
     * @param structure
     * @param parents
     *            the chosen nodes, followed by the child to attach
     * @return
     */
    public El getMIFor(int[] structure, LinkedList<Integer> parents) {
        int child = parents.getLast().intValue();
        double max = Double.NEGATIVE_INFINITY, max_k = -1;
        LinkedList<Integer> in = this.getInFor(structure, child);
        for (int k = 0; k < in.size(); k++) {
            int l = in.get(k).intValue();
            if (parents.indexOf(new Integer(l)) >= 0) {
                // alpha and beta depend only on sample sizes, so the ranking rests on
                // prior.getPriorFor alone, with a lower prior scoring higher. With 40 motifs, 40
                // decoys and oneDimLength 4, alpha = beta = 10 and val = 10·ln 0.5 − 10·prior ≈
                // −6.93 − 10·prior.
                double global_alpha = (motifs.size() / (double) alphaCont.oneDimLength);
                double global_beta = (decoys.size() / (double) alphaCont.oneDimLength);
                double val = (global_alpha
                        * Math.log((global_alpha
                                / (global_alpha
                                + global_beta))))
                - (prior.getPriorFor(l, child) * (global_alpha
                        + global_beta))
                        / 2.0;
                if (val > max) {
                    max = val;
                    max_k = l;
                }
            }
        }
        // max_k stays −1 when no legal parent has been chosen yet, and the resulting null makes
        // findNextParent skip this child.
        if (max_k >= 0)
            return (new El((int) max_k, child, max));
        else
            return null;
    }

}
