package de.alvitro.seqsignals.platform.selection;

import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.datasources.modelsources.ModelSource;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.SourceParameterSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

/**
 * contains and manages available model sources
 *
 * 
 *
 */
public class ModelSourceLibrary {
	
	private static LinkedList<ClassParameterPair<ModelSource, SourceParameterSet>> modelSourceList = new LinkedList<ClassParameterPair<ModelSource, SourceParameterSet>>();
	
    /**
     * initializes library with information from XML file
     */
    public static void init() {
    	// load config file
    	File file = new File(System.getProperty("config.file"));
    	modelSourceList = new LinkedList<ClassParameterPair<ModelSource,SourceParameterSet>>();
    	// read XML
        try {
			BufferedReader read = new BufferedReader(new FileReader(file));
			StringBuffer buf = new StringBuffer();
			String temp = "";
			while ((temp = read.readLine()) != null) {
				buf.append(temp);
			}
			read.close();
			try {
			    StringBuffer buf2 = XMLParser.extractForTag(buf, "modelSources");
			    // loop over subtrees for instances
			    StringBuffer buf3 = null;
			    while ((buf3 = XMLParser.extractForTag(buf2, "modelSource")) != null) {
			        String className = XMLParser.extractStringForTag(buf3, "class-name");
			        String parClass = XMLParser.extractStringForTag(buf3, "parameter-class-name");
			        
			        // load classes
			        Class tempC;
			        Class tempP;
			        try {
			            tempC = Class.forName(className);
			            tempP = Class.forName(parClass);
			        } catch (ClassNotFoundException e) {
			            e.printStackTrace();
			            continue;
			        }
			        
			        // check assignability and register
			        if ((ModelSource.class.isAssignableFrom(tempC)) && (SourceParameterSet.class.isAssignableFrom(tempP))) {
			        	registerModelSource((Class<ModelSource>)tempC, (Class<SourceParameterSet>)tempP);
			        }
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        
    }
    
    /**
     * includes all available model sources with default parameters
     * in a collection parameter
     * @param displayName the name to display when collection parameter is shown
     * @param displayComment the comment to display when collection parameter is shown
     * @return the new collection parameter
     */
    public static CollectionParameter getCollection(String displayName, String displayComment, int userId, boolean isTrained) {
    	// prepare arrays
    	String[] names = new String[modelSourceList.size()];
    	Object[] vals = new Object[modelSourceList.size()];
    	String[] comments = new String[modelSourceList.size()];
    	// fill arrays
    	for (int i = 0; i < names.length; i++) {
    		try {
    			
    			@SuppressWarnings("unchecked")
				ClassParameterPair<ModelSource, SourceParameterSet> pair = modelSourceList.get(i);
    			Class<? extends ModelSource> className = pair.getInstanceClass();
    			Class<? extends SourceParameterSet> parClass = pair.getParametersClass();
				SourceParameterSet pars = (SourceParameterSet)parClass.getConstructor(className.getClass(), int.class, boolean.class).newInstance(className, userId, isTrained);
				
				names[i] = pars.getInstanceName();
				vals[i] = pars;
				comments[i] = pars.getInstanceComment();
				
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
    	}
    	
    	// create parameter
    	try {
			return new CollectionParameter(
					10,
					names, vals, comments,
					displayName, displayComment,
					true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * registers a model source
     * @param ds the model source class
     * @param params the parameter class
     */
    private static void registerModelSource(
    		Class<? extends ModelSource> ds,
    		Class<? extends SourceParameterSet> params
    		) {
    	modelSourceList.add(
    			 new ClassParameterPair<ModelSource, SourceParameterSet>(ds, params)
    			);
    }
    
    /**
     * returns a list of available model sources
     * @return a list of available model sources
     */
    public static LinkedList<ClassParameterPair<ModelSource, SourceParameterSet>> getRegisteredModelsSources() {
    	return modelSourceList;
    }
	
}
