package de.alvitro.seqsignals.platform.selection;

import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

import java.util.LinkedList;

/**
 * contains and manages available models
 *
 * 
 *
 */
public class ModelLibrary {

	private static LinkedList<ClassParameterPair<AbstractModel, ParameterSet>> modelList = new LinkedList<ClassParameterPair<AbstractModel, ParameterSet>>();
	
	/**
	 * initializes library; currently does nothing
	 */
	public static void init() {
		
	}
	
	/**
	 * no collection of models is provided
	 * @param displayName the name to display when collection parameter is shown
	 * @param displayComment the comment to display when collection parameter is shown
	 * @return always null
	 */
	public static CollectionParameter getCollection(String displayName, String displayComment) {
		return null;
	}
	
	/**
	 * registers a model
	 * @param model the model class
	 * @param params the parameter class
	 */
	private static void registerModel(
			Class<? extends AbstractModel> model,
			Class<? extends ParameterSet> params
			) {
		modelList.add(
				new ClassParameterPair<AbstractModel, ParameterSet>(model, params)
				);
	}
	
	/**
	 * returns a list of available models
	 * @return a list of available models
	 */
	public static LinkedList<ClassParameterPair<AbstractModel, ParameterSet>> getRegisteredModels() {
		return modelList;
	}
	
}
