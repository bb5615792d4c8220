package de.alvitro.seqsignals.models.discriminativeVOBN.model.netstructlearning;

import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.platform.InstantiableFromParameterSet;

/**
 * This interface presents a cooling schedule for Simulated Annealing.
 */
public interface CoolingSchedule extends Storable, Cloneable, InstantiableFromParameterSet {
    /**
     * This method calculates the new temperature.
     * @param oldTemp the current temperature
     * @return the new temperature
     */
    public double getNewTemp(double oldTemp);
    
    /**
     * This method clones the whole cooling schedule
     * @return a copy of the cooling schedule
     */
    public CoolingSchedule clone();
}
