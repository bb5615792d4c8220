/*
 * Holds the settings for a mix of variable-order Markov models: the values c, psi and q, a
 * pseudo-count, maximum order, number of models, type, permutation, gap use and equal
 * initialization. The two short constructors pass to the full one with one model, psi and q of 1
 * and no gaps, then set psi to -1 when type is 0. Fields are set only in constructors and read
 * through package-private getters.
 */
package de.alvitro.seqsignals.models.vom;

public class MixVomParams {

    private double pseudoCount;
    private float c;
    private float psi;
    private float q;
    private int perm;
    private int type;
    private int numOfModels;
    private int maxOrder;
    private boolean useGaps;
    private boolean eqInit;

    /**
     * eqInit is false here; otherwise this matches the next constructor.
     */
    public MixVomParams(float c, int maxOrder, int type, int perm, double pseudoCount) {
        this(c, (float) 1.0, pseudoCount, maxOrder, 1, type, perm, false, (float) 1, false);
        // Overrides the psi of 1 just passed on, so type 0 ends with psi -1.
        if (type == 0) {
            psi = -1;
        }
    }

    public MixVomParams(float c, int maxOrder, int type, int perm, double pseudoCount, boolean eqInit) {
        this(c, (float) 1.0, pseudoCount, maxOrder, 1, type, perm, false, (float) 1, eqInit);
        if (type == 0) {
            psi = -1;
        }
    }

    public MixVomParams(float c, float psi, double pseudoCount, int maxOrder, int numOfModels, int type, int perm, boolean useGaps, float q, boolean eqInit) {
        this.c = c;
        this.psi = psi;
        this.pseudoCount = pseudoCount;
        this.maxOrder = maxOrder;
        this.numOfModels = numOfModels;
        this.type = type;
        this.perm = perm;
        this.useGaps = useGaps;
        this.q = q;
        this.eqInit = eqInit;
    }

    int getPerm() {
        return perm;
    }

    float getQ() {
        return q;
    }

    double getPseudoCount() {
        return pseudoCount;
    }

    float getC() {
        return c;
    }

    float getPsi() {
        return psi;
    }

    int[] getInts() {
        // Index order is maxOrder, numOfModels, type, perm; each call builds a new array, so
        // changing it leaves this object unchanged.
        int[] Ints = {maxOrder, numOfModels, type, perm};
        return Ints;
    }

    boolean getUseGaps() {
        return useGaps;
    }

    int getType() {
        return type;
    }

    int getNumOfModels() {
        return numOfModels;
    }

    int getMaxOrder() {
        return maxOrder;
    }

    boolean getEqInit() {
        return eqInit;
    }
}
