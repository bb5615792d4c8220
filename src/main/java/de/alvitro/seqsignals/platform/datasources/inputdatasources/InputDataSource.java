package de.alvitro.seqsignals.platform.datasources.inputdatasources;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

/**
 * An <code>InputDataSource</code> loads input data from a data source.
 * <p>
 * Subclasses of this class are supposed to deal with specific data sources.
 * 
 */
public abstract class InputDataSource{
    
	/**
	 * Loads a sample from a data source.
	 *
	 * @param description
	 *          the parameters describing the data source.
	 * 
     * @param subseqLength
     *          the sequence length that the model wants to receive
     *          
	 * @return
	 *          a <code>Sample_2</code> containing the data of the source
	 *          
	 * @throws Exception
	 *          if any error occurs during reading from source.
	 */
    public abstract Sample_2 loadDataFromSource(ParameterSet description, int subseqLength) throws Exception;
}
