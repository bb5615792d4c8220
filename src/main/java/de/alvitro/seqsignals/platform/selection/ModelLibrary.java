package de.alvitro.seqsignals.platform.selection;

import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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
	 * initializes library with information from XML file
	 */
	public static void init() {
		// load config file
		File file = new File(System.getProperty("config.file"));
		modelList = new LinkedList<ClassParameterPair<AbstractModel,ParameterSet>>();
		// read XML
		try {
			BufferedReader read = new BufferedReader(new FileReader(file));
			StringBuffer buf = new StringBuffer();
			String temp = "";
			while ((temp = read.readLine()) != null) {
				buf.append(temp);
			}
			read.close();
			StringBuffer buf2 = XMLParser.extractForTag(buf, "models");
			// loop over subtrees for instances
			StringBuffer buf3 = null;
			while ((buf3 = XMLParser.extractForTag(buf2, "model")) != null) {
				// load classes
				Class tempC;
				Class tempP;
				try {
					tempC = Class.forName(XMLParser.extractStringForTag(buf3, "class-name"));
					tempP = Class.forName(XMLParser.extractStringForTag(buf3, "parameter-class-name"));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					continue;
				}
				// check assignability and register
				if ((AbstractModel.class.isAssignableFrom(tempC)) && (ParameterSet.class.isAssignableFrom(tempP))) {
					registerModel((Class<AbstractModel>)tempC, (Class<ParameterSet>)tempP);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * includes all available models with default parameters
	 * in a collection parameter
	 * @param displayName the name to display when collection parameter is shown
	 * @param displayComment the comment to display when collection parameter is shown
	 * @return the new collection parameter
	 */
	public static CollectionParameter getCollection(String displayName, String displayComment) {
		// prepare arrays
		String[] names = new String[modelList.size()];
		Object[] vals = new Object[modelList.size()];
		String[] comments = new String[modelList.size()];
		// fill arrays
		try {
			for (int i = 0; i < names.length; i++) {
				ClassParameterPair<AbstractModel, ParameterSet> pair = modelList.get(i);
				ParameterSet pars = (ParameterSet)pair.getParametersClass().getConstructor(Class.class).newInstance(pair.getInstanceClass());
				names[i] = pars.getInstanceName();
				vals[i] = pars;
				comments[i] = pars.getInstanceComment();
			}
			// create parameter
			return new CollectionParameter(10, names, vals, comments, displayName, displayComment, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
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
