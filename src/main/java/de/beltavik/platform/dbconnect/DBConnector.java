package de.beltavik.platform.dbconnect;

import java.sql.Connection;

/**
 * Opens the database connection described by the configuration file named by the system property
 * <code>config.file</code>, through the project's {@link de.alvitro.seqsignals.platform.dbconnect.DBConnector}.
 */
public class DBConnector {

	/**
	 * Returns a new connection without auto-commit, or <code>null</code> if it can not be opened; the reason
	 * is printed.
	 * 
	 * @return the connection or <code>null</code>
	 */
	public static synchronized Connection getConnection() {
		return de.alvitro.seqsignals.platform.dbconnect.DBConnector.getConnection();
	}
}
