package de.alvitro.seqsignals.models.discriminativeVOBN.model.maxmargin;

/**
 * A function of one parameter.
 */
public interface Function {

    /**
     * Returns the f value for the given parameter.
     * 
     * @param beta
     *            the parameter
     * @return the f value for the parameter
     * @throws Exception
     */

    public double getFunctionValueFor(double beta) throws Exception;
}
