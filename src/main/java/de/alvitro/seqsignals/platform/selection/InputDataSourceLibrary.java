package de.alvitro.seqsignals.platform.selection;

import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.datasources.inputdatasources.InputDataSource;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

/**
 * contains and manages available input data sources
 *
 *
 */
public class InputDataSourceLibrary {
	
	private static LinkedList<ClassParameterPair<InputDataSource, ParameterSet>> dataSourceList = new LinkedList<ClassParameterPair<InputDataSource, ParameterSet>>();
	
    /**
     * initializes library with information from XML file
     */
    public static void init() {
        // load config file
        File file = new File(System.getProperty("config.file"));
        dataSourceList = new LinkedList<ClassParameterPair<InputDataSource,ParameterSet>>();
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
                StringBuffer buf2 = XMLParser.extractForTag(buf, "inputDataSources");
                // loop over subtrees for instances
                StringBuffer buf3 = null;
                while ( (buf3 = XMLParser.extractForTag(buf2, "dataSource")) != null) {
                    String className = XMLParser.extractStringForTag(buf3, "class-name");
                    String parClass = XMLParser.extractStringForTag(buf3, "parameter-class-name");
                    
                    try {
                        // load classes
                        Class tempC = Class.forName(className);
                        Class tempP = Class.forName(parClass);
                        
                        // check assignability and register
                        if ( (InputDataSource.class.isAssignableFrom(tempC)) && (ParameterSet.class.isAssignableFrom(tempP))) {
                            registerDataSource((Class<InputDataSource>)tempC, (Class<ParameterSet>)tempP);
                        }
                    } catch (ClassNotFoundException ign) {
                        ign.printStackTrace();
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
     * includes all available data sources with default parameters
     * in a collection parameter
     * @param displayName the name to display when collection parameter is shown
     * @param displayComment the comment to display when collection parameter is shown
     * @return the new collection parameter
     */
    public static CollectionParameter getCollection(String displayName, String displayComment) {
        // prepare arrays
        String[] names = new String[dataSourceList.size()];
        Object[] vals = new Object[dataSourceList.size()];
        String[] comments = new String[dataSourceList.size()];
        // fill arrays
        for (int i = 0; i < names.length; i++) {
            try {
                @SuppressWarnings("unchecked")
                ClassParameterPair<InputDataSource, ParameterSet> pair = dataSourceList.get(i);
                Class<? extends InputDataSource> className = pair.getInstanceClass();
                Class<? extends ParameterSet> parClass = pair.getParametersClass();
                ParameterSet pars = (ParameterSet)parClass.getConstructor(className.getClass()).newInstance(className);
                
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
     * registers an input data source
     * @param ds the data source class
     * @param params the parameter class
     */
    private static void registerDataSource(
            Class<? extends InputDataSource> ds,
            Class<? extends ParameterSet> params
            ) {
        dataSourceList.add(
                new ClassParameterPair<InputDataSource, ParameterSet>(ds, params)
                );
    }
    
    /**
     * returns a list of available data sources
     * @return a list of available data sources
     */
    public static LinkedList<ClassParameterPair<InputDataSource, ParameterSet>> getRegisteredDataSources() {
        return dataSourceList;
    }
	
}
