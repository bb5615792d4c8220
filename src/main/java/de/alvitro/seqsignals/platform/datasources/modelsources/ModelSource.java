package de.alvitro.seqsignals.platform.datasources.modelsources;

import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.parameters.SourceParameterSet;

/**
 * A <code>ModelSource</code> is a container for loading models from data sources or creating them from scratch.
 * <p>
 * Subclasses of this class are supposed to deal with specific data sources,
 * and each instance of objects of a subclass may handle a specific data source.
 * 
 */
public abstract class ModelSource{
 
	/**
	 * Loads a <code>AbstractModel</code> from the data source.
     *
	 * @param description
	 *          the parameters of this <code>ModelSource</code>.
	 *
     * When this method finds a <code>ParameterSet</code> of the wrong class as its first parameter, it will generate a <code>ClassCastException</code>.
	 *
	 * @return
	 *          an appropriate model.
	 * 
	 * @throws ClassCastException
	 * 			if the passed {@link de.alvitro.seqsignals.platform.parameters.ParameterSet} is not prepared
	 * 			for the specific instance of this <code>ModelSource</code>, or at is not a {@link SourceParameterSet} (checked implicitly).
	 * 
	 * @throws Exception
	 *          if any error occurs during reading from source.
	 */
    public abstract AbstractModel loadDataFromSource(SourceParameterSet description) throws Exception;
}
