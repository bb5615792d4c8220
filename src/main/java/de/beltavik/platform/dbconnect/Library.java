package de.beltavik.platform.dbconnect;

import java.io.File;
import java.util.HashMap;

import de.beltavik.InstantiableFromParameterSet;
import de.beltavik.io.FileManager;
import de.beltavik.io.XMLParser;
import de.beltavik.parameters.InstanceParameterSet;

/**
 * The registry of the classes that can be built from parameter sets. It is read from the configuration file
 * named by the system property <code>config.file</code>:
 * <code>&lt;instantiables&gt;&lt;instantiable&gt;&lt;class-name&gt;</code>...
 * <code>&lt;/class-name&gt;&lt;parameter-class-name&gt;</code>...
 * <code>&lt;/parameter-class-name&gt;&lt;/instantiable&gt;</code>...<code>&lt;/instantiables&gt;</code>.
 */
public class Library {

	/**
	 * Which registered classes are selected for a given class.
	 */
	public enum Hierarchy {
		/** The class itself and all its subclasses. */
		INCLUDE_SUBCLASSES
	}

	/**
	 * Returns the registered instantiable classes that are <code>superClass</code> or below it, each mapped to
	 * its parameter-set class.
	 * 
	 * @param superClass the class
	 * @param h which classes are selected
	 * @return the classes and their parameter-set classes
	 * @throws Exception if the configuration can not be read or names a class that does not exist or does not
	 *             fit
	 */
	@SuppressWarnings( "unchecked" )
	public static HashMap<Class<? extends InstantiableFromParameterSet>, Class<? extends InstanceParameterSet>> getInstantiables(
			Class<?> superClass, Hierarchy h ) throws Exception {
		HashMap<Class<? extends InstantiableFromParameterSet>, Class<? extends InstanceParameterSet>> map = new HashMap<Class<? extends InstantiableFromParameterSet>, Class<? extends InstanceParameterSet>>();
		StringBuffer buf = XMLParser.extractForTag( FileManager.readFile( new File( System.getProperty( "config.file" ) ) ),
			"instantiables" );
		String rest = buf.toString();
		while( rest.contains( "<instantiable>" ) ) {
			StringBuffer entry = XMLParser.extractForTag( new StringBuffer( rest ), "instantiable" );
			rest = rest.substring( rest.indexOf( "</instantiable>" ) + "</instantiable>".length() );
			Class<?> c = Class.forName( XMLParser.extractObjectForTags( entry, "class-name", String.class ).trim() );
			Class<?> p = Class.forName( XMLParser.extractObjectForTags( entry, "parameter-class-name", String.class ).trim() );
			if( h == Hierarchy.INCLUDE_SUBCLASSES && superClass.isAssignableFrom( c ) ) {
				map.put( (Class<? extends InstantiableFromParameterSet>) c, (Class<? extends InstanceParameterSet>) p );
			}
		}
		return map;
	}
}
