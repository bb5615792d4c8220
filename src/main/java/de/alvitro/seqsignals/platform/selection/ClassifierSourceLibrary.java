package de.alvitro.seqsignals.platform.selection;

import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.datasources.classifiersources.ClassifierSource;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.SourceParameterSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

/**
 * contains and manages available classifier sources
 *
 * 
 *
 */
public class ClassifierSourceLibrary {
	
	private static LinkedList<ClassParameterPair<ClassifierSource, SourceParameterSet>> classifierSourceList = new LinkedList<ClassParameterPair<ClassifierSource, SourceParameterSet>>();
	
    /**
     * initializes library with information from XML file
     */
    public static void init() {
        // load config file
        File file = new File(System.getProperty("config.file"));
        classifierSourceList = new LinkedList<ClassParameterPair<ClassifierSource,SourceParameterSet>>();
        // read XML
        try {
            BufferedReader read = new BufferedReader(new FileReader(file));
            StringBuffer buf = new StringBuffer();
            String temp = "";
            try {
                while ( (temp = read.readLine()) != null) {
                    buf.append(temp);
                }
            } finally {
                read.close();
            }
            try {
                StringBuffer buf2 = XMLParser.extractForTag(buf, "classifierSources");
                // loop over subtrees for instances
                StringBuffer buf3 = null;
                while ( (buf3 = XMLParser.extractForTag(buf2, "classifierSource")) != null) {
                    String className = XMLParser.extractStringForTag(buf3, "class-name");
                    String parClassName = XMLParser.extractStringForTag(buf3, "parameter-class-name");
                    
                    try {
                        // load classes
                        Class tempC = Class.forName(className);
                        Class tempP = Class.forName(parClassName);
                        
                        // check assignability and register
                        if ( (ClassifierSource.class.isAssignableFrom(tempC)) && (SourceParameterSet.class.isAssignableFrom(tempP))) {
                            registerClassifierSource((Class<ClassifierSource>)tempC, (Class<SourceParameterSet>)tempP);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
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
     * includes all available classifier sources with default parameters
     * in a collection parameter
     * @param displayName the name to display when collection parameter is shown
     * @param displayComment the comment to display when collection parameter is shown
     * @return the new collection parameter
     */
    public static CollectionParameter getCollection(String displayName, String displayComment, int userId, boolean isTrained) {
        // prepare arrays
        String[] names = new String[classifierSourceList.size()];
        Object[] vals = new Object[classifierSourceList.size()];
        String[] comments = new String[classifierSourceList.size()];
        // fill arrays
        for (int i = 0; i < names.length; i++) {
            try {
                @SuppressWarnings("unchecked")
                ClassParameterPair<ClassifierSource, SourceParameterSet> pair = classifierSourceList.get(i);
                Class<? extends ClassifierSource> classClass = pair.getInstanceClass();
                Class<? extends SourceParameterSet> parClass = pair.getParametersClass();
                SourceParameterSet pars = (SourceParameterSet)parClass.getConstructor(classClass.getClass(), int.class, boolean.class).newInstance(classClass, userId, isTrained);
                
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
     * registers a classifier source
     * @param ds the classifier source class
     * @param params the parameter class
     */
    private static void registerClassifierSource(
            Class<? extends ClassifierSource> ds,
            Class<? extends SourceParameterSet> params
            ) {
        classifierSourceList.add(
                new ClassParameterPair<ClassifierSource, SourceParameterSet>(ds, params)
                );
    }
    
    /**
     * returns a list of available classifier sources
     * @return a list of available classifier sources
     */
    public static LinkedList<ClassParameterPair<ClassifierSource, SourceParameterSet>> getRegisteredClassifierSources() {
        return classifierSourceList;
    }
    
}
