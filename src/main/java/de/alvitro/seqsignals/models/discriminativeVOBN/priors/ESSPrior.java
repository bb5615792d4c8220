/*
 * Supplies pseudo counts for a two-class problem by spreading one equivalent sample size per class
 * evenly over the alphabetLength^(depth+1) symbol contexts at a given depth. Class 0 uses essMotif
 * and class 1 uses essDecoy. The values can come from an ESSPriorParameterSet, from direct
 * arguments or from XML. Only the parameter-set constructor keeps a copy of the set; otherwise
 * getCurrentParameterSet rebuilds one from the fields. XML stores the three numeric fields but not
 * the set.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.priors;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;
import de.alvitro.seqsignals.platform.parameters.validation.NumberValidator;

import java.util.ArrayList;

/**
 * A prior based on the equivalent sample size.
 */
public class ESSPrior extends Prior {
    
    /**
     * Equivalent sample size for class 0; getNumberOfVirtualSamplesForClass also returns it
     * unchanged.
     */
    private double essMotif;
    /**
     * Equivalent sample size for class 1, used in the same way as essMotif.
     */
    private double essDecoy;
    /**
     * Base of the power that divides the sample size, so each extra depth level divides the count
     * by this length once more.
     */
    private int alphabetLength;
    
    /**
     * Copy of the set passed to the constructor. It is null when the prior was built from values
     * or XML, or when cloning failed. getCurrentParameterSet returns it as is whenever it is
     * present.
     */
    private ESSPriorParameterSet parameters;
    
    /**
     * Holds two entries: index 0 is the class-0 sample size and index 1 is the class-1 sample
     * size, each accepted from 0 to Double.MAX_VALUE.
     */
    public static class ESSPriorParameterSet extends ParameterSet {
        
        public ESSPriorParameterSet(Class<? extends ESSPrior> instanceClass) {
            super(instanceClass);
        }
        
        public ESSPriorParameterSet(StringBuffer representation) throws NonParsableException {
            super(representation);
        }
        
        public ESSPriorParameterSet(Class<? extends ESSPrior> instanceClass, double essMotif, double essDecoy) throws SimpleParameter.DatatypeNotValidException, SimpleParameter.IllegalValueException {
            this(instanceClass);
            // Rebuilds the list before the values are written, so positions 0 and 1 exist; the
            // parameters' range checks may reject a value with the declared exceptions.
            loadParameters();
            this.parameters.get(0).setValue(essMotif);
            this.parameters.get(1).setValue(essDecoy);
        }


        @Override
        protected void loadParameters() throws SimpleParameter.DatatypeNotValidException {
            this.parameters = new ArrayList<>();
            this.parameters.add(new SimpleParameter(7, "ESS for foreground", "ESS for foreground", true, new NumberValidator(0.0d, Double.MAX_VALUE)));
            this.parameters.add(new SimpleParameter(7, "ESS for background", "ESS for background", true, new NumberValidator(0.0d, Double.MAX_VALUE)));
        }
        
        public String getInstanceName() {
            return "ESS prior";
        }
        
        public String getInstanceComment() {
            return "Parameter prior based on the equivalent sample size under the assumption of equally " +
                    "distributed prior samples.";
        }
        
        @Override
        public ESSPriorParameterSet clone() throws CloneNotSupportedException {
            ESSPriorParameterSet clone = (ESSPriorParameterSet)super.clone();
            return clone;
        }
    }
        
    /**
     * Reads both sample sizes from positions 0 and 1; the cast assumes they hold Double values.
     * The alphabet length is not part of the set and must be passed separately.
     */
    public ESSPrior(int alphabetLength, ESSPriorParameterSet pars) {
        this.essMotif = (Double)pars.getParameterAt(0).getValue();
        this.essDecoy = (Double)pars.getParameterAt(1).getValue();
        this.alphabetLength = alphabetLength;
        try {
            parameters = pars.clone();
        } catch (CloneNotSupportedException e) {
            parameters = null;
        }
    }
    
    public ESSPrior(StringBuffer representation) throws NonParsableException {
        fromXML(representation);
    }
	
    public ESSPrior(double essMotif, double essDecoy, int alphabetLength) {
        this.essMotif = essMotif;
        this.essDecoy = essDecoy;
        this.alphabetLength = alphabetLength;
    }
	
    @Override
    public ESSPriorParameterSet getCurrentParameterSet() throws SimpleParameter.DatatypeNotValidException, SimpleParameter.IllegalValueException {
        if (this.parameters != null) return this.parameters;
        // Rebuilt from the fields when no copy was stored; the alphabet length is not represented
        // in it.
        ESSPriorParameterSet pars = new ESSPriorParameterSet(getClass(), this.essMotif, this.essDecoy);
        return pars;
    }
	
    @Override
    public double getPseudoCountFor(int classNumber, int depth, int symbol) throws Exception {
        // Example: essMotif 8, alphabetLength 4, depth 1 gives 8 / 4^2 = 0.5. The symbol argument
        // is ignored, so all 16 contexts get 0.5 and sum back to 8. Class numbers other than 0 and
        // 1 throw.
        if (classNumber == 0) return essMotif / Math.pow((double)alphabetLength, (double)(depth+1));
        else if (classNumber == 1) return essDecoy / Math.pow((double)alphabetLength, (double)(depth+1));
        else throw new Exception("This prior is suitable only for two class problems!");
    }

    @Override
    public double getNumberOfVirtualSamplesForClass(int classNumber) throws Exception {
        // Returns the undivided sample size, which is the total the per-context pseudo counts add
        // up to at any depth.
        if (classNumber == 0) return essMotif;
        else if (classNumber == 1) return essDecoy;
        else throw new Exception("This prior is suitable only for two class problems!");
    }
        
    public boolean equals(Object other) {
        if (other instanceof ESSPrior) {
            ESSPrior p = (ESSPrior)other;
            // Compares the three numeric fields only; the stored parameter set plays no part.
            if (p.essDecoy == this.essDecoy && p.essMotif == this.essMotif && p.alphabetLength == this.alphabetLength) return true;
            else return false;
        } else {
            return false;
        }
    }
	
    /*************************************** XML ***********************************************************************/
	
    public StringBuffer toXML() {
        // Writes the three fields inside an ESSPrior element; fromXML reads the same tags back in
        // the same structure.
        StringBuffer buf = new StringBuffer();
        XMLParser.appendDoubleWithTags(buf, essMotif, "essMotif");
        XMLParser.appendDoubleWithTags(buf, essDecoy, "essDecoy");
        XMLParser.appendIntWithTags(buf, alphabetLength, "alphabetLength");
        XMLParser.addTags(buf, "ESSPrior");
        return buf;
    }
	
    public void fromXML(StringBuffer representation) throws NonParsableException {
        // Leaves parameters untouched, so an instance read from XML has no stored set.
        StringBuffer buf = XMLParser.extractForTag(representation, "ESSPrior");
        essMotif = XMLParser.extractDoubleForTag(buf, "essMotif");
        essDecoy = XMLParser.extractDoubleForTag(buf, "essDecoy");
        alphabetLength = XMLParser.extractIntForTag(buf, "alphabetLength");
    }
	
}
