package de.alvitro.seqsignals.platform.selection;

import de.alvitro.seqsignals.classifier.AbstractClassifier;
import de.alvitro.seqsignals.classifier.ModelBasedClassifier;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

/**
 * contains and manages available classifiers
 *
 *
 */
public class ClassifierLibrary {
	
	private static LinkedList<ClassParameterPair<AbstractClassifier, ParameterSet>> classifierList = new LinkedList<ClassParameterPair<AbstractClassifier, ParameterSet>>();
	
    /**
     * initializes library with information from XML file
     */
    public static void init() {
    	// load config file
    	File file = new File(System.getProperty("config.file"));
    	classifierList = new LinkedList<ClassParameterPair<AbstractClassifier,ParameterSet>>();
    	// read XML
        try {
			BufferedReader read = new BufferedReader(new FileReader(file));
			StringBuffer buf = new StringBuffer();
			String temp = "";
			try {
				while ((temp = read.readLine()) != null) {
					buf.append(temp);
				}
			} finally {
				read.close();
			}
			try {
			    StringBuffer buf2 = XMLParser.extractForTag(buf, "classifiers");
			    // loop over subtrees for instances
			    StringBuffer buf3 = null;
			    while ((buf3 = XMLParser.extractForTag(buf2, "classifier")) != null) {
			        String className = XMLParser.extractStringForTag(buf3, "class-name");
			        String parClassName = XMLParser.extractStringForTag(buf3, "parameter-class-name");
			        
			    	// load classes
			        Class tempC;
			        Class tempP;
			        try {
			            tempC = Class.forName(className);
			            tempP = Class.forName(parClassName);
			        } catch (ClassNotFoundException e) {
			            e.printStackTrace();
			            continue;
			        }
			        
			        // check assignability and register
			        if ((AbstractClassifier.class.isAssignableFrom(tempC)) && (ParameterSet.class.isAssignableFrom(tempP))) {
			        	registerClassifier((Class<AbstractClassifier>)tempC, (Class<ParameterSet>)tempP);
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
     * includes all available classifiers with default parameters
     * in a collection parameter
     * @param displayName the name to display when collection parameter is shown
     * @param displayComment the comment to display when collection parameter is shown
     * @return the new collection parameter
     */
    public static CollectionParameter getCollection(String displayName, String displayComment, int uid, boolean isTrained) {
    	// prepare arrays
    	String[] names = new String[classifierList.size()];
    	Object[] vals = new Object[classifierList.size()];
    	String[] comments = new String[classifierList.size()];
    	// fill arrays
    	for (int i = 0; i < names.length; i++) {
    		try {
    			
    			@SuppressWarnings("unchecked")
				ClassParameterPair<AbstractClassifier, ParameterSet> pair = classifierList.get(i);
    			Class<? extends AbstractClassifier> classClass = pair.getInstanceClass();
    			Class<? extends ParameterSet> parClass = pair.getParametersClass();
				ParameterSet pars = (ParameterSet)parClass.getConstructor(classClass.getClass()).newInstance(classClass);
				
				names[i] = pars.getInstanceName();
				// if model-based, add UID and training info
				if (ModelBasedClassifier.class.isAssignableFrom(classClass)) {
					vals[i] = parClass.getConstructor(classClass.getClass(), int.class, boolean.class).newInstance(classClass, uid, isTrained);
				} else {
					vals[i] = pars;
				}
				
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
     * registers a classifier
     * @param classifier the classifier class
     * @param parameters the parameter class
     */
    private static void registerClassifier(
    		Class<? extends AbstractClassifier> classifier,
    		Class<? extends ParameterSet> parameters
    		) {
    	classifierList.add(
    			 new ClassParameterPair<AbstractClassifier, ParameterSet>(classifier, parameters)
    			);
    }
    
    /**
     * returns a list of available classifiers
     * @return the list of available classifiers
     */
    public static LinkedList<ClassParameterPair<AbstractClassifier, ParameterSet>> getRegisteredClassifiers() {
    	return classifierList;
    }
	
}
