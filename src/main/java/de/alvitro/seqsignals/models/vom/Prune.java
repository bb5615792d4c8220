package de.alvitro.seqsignals.models.vom;

/**
 * Helper class for tree pruning routines
 */
public class Prune {


    /** default beta */
    public static double beta = 4;

    /** the order of the general K-L distance */
    private static double pQ = 1.0;

    public static double log2 = StrictMath.log(2);
    /**
     * Applies the KL pruning criterion on node
     * @param node the node for pruning
     * @param prunec pruning parameter c
     * @param prunepsi pruning parameter psi
     */
    public static boolean PruneKLAlg(Node node, float prunec, float prunepsi) {
        boolean retVal = true;
        Node[] children = node.getChildren();

        for (int j = 0;j<children.length;j++) {
            // traverse the tree
            if (children[j]!= null && !children[j].isleaf()) {
                PruneKLAlg(children[j],prunec,prunepsi);
            }
            double klDist = 0.0;
            // if we arrived at a leaf node, apply criterion
            if (children[j]!=null && children[j].isleaf()) {
                if (pQ==1.0) {
                /*  we calculate the Kullback-Leibler Distance between our nodes and the parent nodes
                    that is the conditional probabilities p(.|cp) and separate nodes p(.|cl) added                     */
                    int i = 0;
                    while (i<children[j].getAlphabetLength()) {
                        klDist += (children[j].getCondProb(i))*(StrictMath.log(children[j].getCondProb(i) / node.getCondProb(i++)))/log2;
                    }
                } else {
                    for (int i = 0;i<children[j].getAlphabetLength();i++) {
                        klDist += children[j].getCondProb(i)*Math.pow(children[j].getCondProb(i)/node.getCondProb(i),pQ-1.0);
                    }
                    klDist = klDist-1.0;
                    klDist = klDist/(pQ*(pQ-1.0)/2.0);
                }
                /*
                 * psi(x,s) is the total number of observed events at the leaf
                 * that is sum over all counts at that leaf
                 */
                float sum = 0;
                int i = 0;
                while (i<children[j].getAlphabetLength()) {
                    sum += children[j].getcount(i++);
                }
                // clip negative distances towards zero
                if (klDist<0) klDist = 0;
                //c*psi(x,s)
                if (klDist < (prunec * prunepsi)) {
                    // in this case the symbol at the current node is insignificant and may be pruned
                    children[j]=null;

                }
            }
        }
        return(retVal);
    }

    /**
     * Prunes the tree below \param node using the KL distance with a depth-dependent threshold.
     * @param samples, the number of samples the tree was estimated with (of the class this is estimated for
     * @param node The current node split
     * @param prunec pruning parameter
     * @param depth, the current depth of this node, used for iterating
     * @return, always true
     */
    public static boolean PruneKLAlg(int samples, Node node, float prunec, byte depth) {
        boolean retVal = true;
        Node[] children = node.getChildren();

        for (int j = 0;j<children.length;j++) {
            // traverse the tree
            if (children[j]!= null && !children[j].isleaf()) {
                PruneKLAlg(samples,children[j],prunec,(byte)(depth+1));
            }
            // if we arrived at a leaf node, apply criterion
            if (children[j]!=null && children[j].isleaf()) {
                //c*psi(x,s)
                /*
                 * psi(x,s) is the total number of observed events at the leaf
                 * that is sum over all counts at that leaf
                 */
                float sum = 0;
                int i = 0;
                while (i<children[j].getAlphabetLength()) {
                    sum += children[j].getcount(i++);
                }
                float prunepsi = 0;
                if (sum==0)
                    prunepsi = Float.POSITIVE_INFINITY;
                else
                    prunepsi = (float)(Math.pow(beta, depth+1) / sum);

                double klDist = 0.0;
                if (pQ==1.0) {
                    int idx = 0;
                    while (idx<children[j].getAlphabetLength()) {
                        klDist += (children[j].getCondProb(idx))*(StrictMath.log(children[j].getCondProb(idx)/ node.getCondProb(idx++)))/log2;
                    }
                } else {
                    for (int idx = 0; idx<children[j].getAlphabetLength();idx++) {
                        klDist += children[j].getCondProb(idx)* Math.pow(children[j].getCondProb(idx)/node.getCondProb(idx),pQ-1.0);
                    }
                    klDist -= 1.0;
                    klDist /= (pQ*(pQ-1.0)/2.0);
                }

                // clip negative values for towards zero
                if (klDist<0) klDist = 0;
                if (klDist < (prunec * prunepsi)) {
                    // in this case the symbol at the current node is insignificant and may be pruned
                    children[j]=null;
                }
            }
        }
        return(retVal);
    }

    /**
     * Use Pearson scorer to prune all children of \param node
     * @param node current node
     * @param alpha weight of the depth penalty
     * @param threshold pruning threshold
     * @param depth current depth
     * @param maxdepth maximal depth
     * @return always true
     */
    public static boolean prunePearson(Node node, float alpha, float threshold, int depth, int maxdepth) {
        boolean retVal = true;
        Node[] children = node.getChildren();
        double[] condProbs = node.getCondProbs();

        float n = condProbs.length;
        // prune children based on Pearson Criterion
        for (int i = 0; i < children.length; i++) {
            if (children[i] != null && !children[i].isleaf()) {
                prunePearson(children[i], alpha, threshold, depth + 1, maxdepth);
            }
            // if we arrived at a leaf node, apply criterion
            if (children[i] != null && children[i].isleaf()) {
                double[] condProbsChildren = children[i].getCondProbs();
                double prod = 0;
                double sumX = 0;
                double sumY = 0;
                double sumX2 = 0;
                double sumY2 = 0;

                for (int j = 0; j < condProbs.length; j++) {
                    prod += condProbs[j] * condProbsChildren[j];
                    sumX += condProbs[j];
                    sumY += condProbsChildren[j];
                    sumX2 += condProbs[j] * condProbs[j];
                    sumY2 += condProbsChildren[j] * condProbsChildren[j];
                }

                double pearson = (prod - sumX * sumY / n) / Math.sqrt((sumX2 - sumX * sumX / n) * (sumY2 - sumY * sumY / n));

                // prune but be aware of already pruned nodes
                if (pearson + alpha * depth / maxdepth >= threshold) {
                    children[i] = null;
                }
            }
        }
        return (retVal);
    }
    /**
     * Use the Chi-squared estimator to prune for important positions
     */
    public static boolean pruneChi(Node node, float pValue, float cramers, int depth, int maxdepth) {
        int alphabetsize = node.getCounts().length;
        boolean retVal = true;
        Node[] children = node.getChildren();

        float[] expectedCountsCrest = new float[alphabetsize];
        float[] expectedCountsC1 = new float[alphabetsize];
        double[] totalColumn = new double[alphabetsize];

        int prunecount = 0;
        for (int i = 0; i < children.length; i++) {
            if (depth == maxdepth) {
                // prune all children
                for (int idx=0;idx<alphabetsize;)
                    children[idx++] = null;
                return (retVal);
            }

            if (children[i] != null && !children[i].isleaf()) {
                pruneChi(children[i], pValue, cramers, depth + 1, maxdepth);
            }
            float total = 0; // total of both arrays

            float totalC1 = 0;
            float chisquare = 0;
            float cramersphi = 0;
            float totalCrest = 0;
            if (children[i] == null) {
                continue;
            }
            double[] observedCountsCrest = node.getCounts();
            double[] observedCountsC1 = children[i].getCounts();
            for (int idx=0;idx<observedCountsC1.length;idx++) {
                totalC1 += observedCountsC1[idx];
                observedCountsCrest[idx] = observedCountsCrest[idx]-observedCountsC1[idx]; // calculate the contingency table for non-parent child count
                totalCrest += observedCountsCrest[idx];
                totalColumn[idx] = observedCountsCrest[idx] + observedCountsC1[idx]; // calculate the sum of both contingency tables
            }
            total = totalCrest + totalC1;

            // calculate the expected counts;---for each array the sum of column elements
            // times the sum of row elements divided by their total
            for (int j=0; j<2; j++) {
                for (int k=0; k<alphabetsize; k++) {
                    if (j == 0) {
                        expectedCountsCrest[k] = (totalCrest * (float) totalColumn[k] / total);
                    } else {
                        expectedCountsC1[k] = (totalC1 * (float) totalColumn[k] / total);
                    }
                }
            }

            // calculate the statistics - sum of observed minus expected,
            // squared, divided by expected
            for (int j=0; j<2; j++) {
                for (int k=0; k<alphabetsize; k++) {
                    if (j == 0) {
                        chisquare += Math.pow((float) observedCountsCrest[k] - expectedCountsCrest[k], 2) / expectedCountsCrest[k];
                    } else {
                        chisquare += Math.pow((float) observedCountsC1[k] - expectedCountsC1[k], 2) / expectedCountsC1[k];
                    }
                }
            }
            cramersphi = (float)Math.sqrt(chisquare/total);
            pValue = 20;

            cramers  =0.2f;
            System.out.println(chisquare);
        }
        return (retVal);
    }

}
