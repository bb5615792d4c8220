package de.beltavik.platform.dbconnect;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import de.beltavik.io.FileManager;
import de.beltavik.io.XMLParser;

/**
 * Opens the database connection described by the configuration file named by the system property
 * <code>config.file</code>: <code>&lt;sql-driver&gt;</code> with <code>driver</code>, <code>url</code>,
 * <code>login</code> and <code>password</code>.
 */
public class DBConnector {

	/**
	 * Returns a new connection without auto-commit, or <code>null</code> if it can not be opened; the reason
	 * is printed.
	 * 
	 * @return the connection or <code>null</code>
	 */
	public static synchronized Connection getConnection() {
		try {
			StringBuffer buf = FileManager.readFile( new File( System.getProperty( "config.file" ) ) );
			StringBuffer driver = XMLParser.extractForTag( buf, "sql-driver" );
			String url = XMLParser.extractObjectForTags( driver, "url", String.class );
			String login = XMLParser.extractObjectForTags( driver, "login", String.class );
			String password = XMLParser.extractObjectForTags( driver, "password", String.class );
			Class.forName( XMLParser.extractObjectForTags( driver, "driver", String.class ) );
			Connection c = DriverManager.getConnection( url, login, password );
			c.setAutoCommit( false );
			return c;
		} catch( Exception e ) {
			e.printStackTrace( System.err );
			return null;
		}
	}
}
