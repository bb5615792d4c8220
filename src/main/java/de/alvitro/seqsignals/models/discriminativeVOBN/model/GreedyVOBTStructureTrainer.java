/*
 * Greedily fills a parent array over visibleLength × oneDimLength nodes, where −1 marks a node
 * without a parent. Each round, getStructure builds the edge mask with getMFor. findNextParent
 * then walks every chosen node against every remaining candidate the mask allows and keeps the
 * best El from getMIFor, which scores a pair as the difference of two getMI calls. That pair's
 * child joins the chosen nodes and gets its parent recorded. getInFor and getOutFor use the same
 * mask to list which nodes can send an edge and which can receive one.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model;

import de.alvitro.seqsignals.models.discriminativeVOBN.priors.Prior;
import de.alvitro.seqsignals.models.discriminativeVOBN.pruning.PruningAlgo;

import java.util.Iterator;
import java.util.LinkedList;

import unnamed.Sample;

public class GreedyVOBTStructureTrainer extends VOBTStructureTrainer {

    private byte sequence[];

    public GreedyVOBTStructureTrainer(Sample motifs, Sample decoys,
            Prior prior, PruningAlgo pruning) throws Exception {
        super(motifs, decoys, prior, pruning);
    }

    @Override
    public int[] getStructure() {
        int struct[] = new int[this.visibleLength * this.alphaCont.oneDimLength];
        LinkedList<Integer> candidates = new LinkedList<Integer>();
        LinkedList<Integer> parents = new LinkedList<Integer>();
        for (int i = 0; i < struct.length; i++) {
            struct[i] = -1;
            candidates.add(new Integer(i));
        }
        // add first node
        candidates.remove(new Integer(0));
        parents.add(new Integer(0));
        El mi = null;
        // Each round either appends to parents or drops the first candidate, so the loop ends. A
        // returned child that is not a candidate leaves candidates unchanged but still grows
        // parents.
        while (candidates.size() > 0 && parents.size() < struct.length) {
            mi = findNextParent(candidates, parents, getMFor(struct, null));
            if (mi != null) {
                candidates.remove(new Integer(mi.child));
                parents.add(new Integer(mi.child));
                struct[mi.child] = mi.parent;
            } else {
                candidates.remove(0);
            }
        }
        return struct;
    }

    private El findNextParent(LinkedList<Integer> candidates,
            LinkedList<Integer> parents, boolean constraints[][]) {
        El max = null;
        Iterator<Integer> iter = parents.iterator();
        while (iter.hasNext()) {
            int parent = iter.next().intValue();
            Iterator<Integer> flattenedAlphabet = candidates.iterator();
            while (flattenedAlphabet.hasNext()) {
                int child = flattenedAlphabet.next();
                if (constraints[parent][child]) {
                    LinkedList<Integer> newParentSet = (LinkedList<Integer>) parents
                            .clone();
                    // getMIFor receives only the mask and a copy of the chosen list, not the pair
                    // visited here; the strict > keeps the first best result found.
                    El currentMax = getMIFor(constraints, newParentSet);
                    if (currentMax != null)
                        if (max == null || currentMax.val > max.val)
                            max = currentMax;
                }
            }
        }
        return max;
    }

    public El getMIFor(boolean[][] constraints, LinkedList<Integer> parents) {
        El max = null;
        // the constraint matrix only depends on the number of nodes
        int structure[] = new int[constraints.length];
        // in lists every node with an allowed outgoing edge. Pairs (k, l) with l < k are tried,
        // and a pair counts only when some chosen node lies in the same block of oneDimLength
        // nodes as in[k].
        LinkedList<Integer> in = this.getInFor(structure);
        for (int k = 0; k < in.size(); k++) {
            for (int l = 0; l < k; l++) {
                Iterator<Integer> iter = parents.iterator();
                boolean valid = false;
                while (iter.hasNext()) {
                    int flatIndex = iter.next().intValue();
                    if (flatIndex / alphaCont.oneDimLength == in.get(k)
                            .intValue()
                            / alphaCont.oneDimLength) {
                        valid = true;
                    }
                }
                if (valid) {
                    LinkedList<Integer> outedges = this.getOutFor(structure);
                    outedges.remove(new Integer(in.get(k).intValue()));
                    // One code per receiving node other than in[k], each built the same way from
                    // an all-zero array as long as the chosen list.
                    byte codes[] = new byte[outedges.size()];
                    for (int p = 0; p < codes.length; p++) {
                        byte codes_i[] = new byte[parents.size()];
                        for (int n = 0; n < codes_i.length; n++) {
                            codes_i[n] = 0;
                        }
                        codes[p] = SimpleMath.codeElements(
                                alphaCont.xBar,
                                SimpleMath.encodeElements(codes_i,
                                        alphaCont.xBar));
                    }
                    double mi_m = getMI(structure, parents, in.get(k)
                            .intValue(), motifs.size()
                            / (double) alphaCont.oneDimLength, decoys.size()
                            / (double) alphaCont.oneDimLength, 0.0, 0.0, codes);
                    // in[k] is appended only for the second getMI call and removed right after, so
                    // the list has its earlier contents for the next pair. The pair's score is
                    // mi_n − mi_m.
                    parents.add(new Integer(in.get(k).intValue()));
                    double mi_n = getMI(structure, parents, in.get(l)
                            .intValue(), motifs.size()
                            / (double) alphaCont.oneDimLength, decoys.size()
                            / (double) alphaCont.oneDimLength, 0.0, 0.0, codes);
                    parents.removeLast();
                    if (max == null || mi_n - mi_m > max.val) {
                        max = new El(in.get(k).intValue(), in.get(l)
                                .intValue(), (mi_n - mi_m));
                    }
                }
            }
        }
        return max;
    }

    protected double getMI(int[] structure, LinkedList<Integer> parents,
            int rv, double global_z_m, double global_z_d, double local_z_m,
            double local_z_d, byte[] sequenceCodes) {
        // Every getMI call in this class returns 0, so each valid pair scores 0 and the strict >
        // keeps the first valid pair; subclasses can override it.
        return 0;
    }

    public boolean[][] getMFor(int[] structure, boolean[][] mask) {
        // An edge i→j is allowed only when j's block directly follows i's block; when j − 1 is a
        // multiple of oneDimLength, only i = j − 1 qualifies. With oneDimLength 4, node 4 accepts
        // 0–3, node 6 accepts 0–3, and node 8 accepts 4–7. Node 5 accepts none, because its only
        // option, 4, is in its own block.
        boolean array[][] = new boolean[structure.length][structure.length];
        for (int i = 0; i < structure.length; i++) {
            for (int j = 0; j < structure.length; j++) {
                if (i / alphaCont.oneDimLength < j / alphaCont.oneDimLength
                        && (i == j - 1 || (j - 1) % alphaCont.oneDimLength != 0)) {
                    array[i][j] = true;
                } else {
                    array[i][j] = false;
                }
                if (array[i][j]) {
                    if (i / alphaCont.oneDimLength < j / alphaCont.oneDimLength
                            - 1) {
                        array[i][j] = false;
                    }
                }
            }
        }
        return array;
    }

    public LinkedList<Integer> getInFor(int structure[]) {
        // Returns, in ascending order, each node whose mask row contains an allowed edge; with
        // oneDimLength 4 these are the nodes of every block but the last.
        LinkedList<Integer> returnList = new LinkedList<Integer>();
        boolean constraints[][] = getMFor(structure, null);
        for (int i = 0; i < structure.length; i++) {
            for (int child = 0; child < structure.length; child++) {
                if (constraints[i][child]) {
                    returnList.add(new Integer(i));
                    break;
                }
            }
        }
        return returnList;
    }

    public LinkedList<Integer> getOutFor(int structure[]) {
        // Mirror of getInFor over columns: each node that can receive an allowed edge, in
        // ascending order. With oneDimLength 4 this skips block 0 and every node one past a block
        // start.
        LinkedList<Integer> returnList = new LinkedList<Integer>();
        boolean constraints[][] = getMFor(structure, null);
        for (int j = 0; j < structure.length; j++) {
            for (int parent = 0; parent < structure.length; parent++) {
                if (constraints[parent][j]) {
                    returnList.add(new Integer(j));
                    break;
                }
            }
        }
        return returnList;
    }

}
