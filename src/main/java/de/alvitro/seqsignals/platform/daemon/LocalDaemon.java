package de.alvitro.seqsignals.platform.daemon;

import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.classifier.AbstractClassifier;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.platform.dbconnect.DBConnector;
import de.alvitro.seqsignals.platform.results.ObjectResult;
import de.alvitro.seqsignals.platform.results.Result;
import de.alvitro.seqsignals.platform.tasks.Task;
import de.alvitro.seqsignals.platform.tasks.TaskParameterSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class LocalDaemon extends Thread {
	
	public void run() {
		Connection con = DBConnector.getConnection();
		try {
			while(true) {

				//	check for new stuff to do
				PreparedStatement stmt = con.prepareStatement("select id,parameters from Jobs where state=(select id from states where name='START') order by time asc;");
				ResultSet rs = stmt.executeQuery();
				System.out.println("looking!");
				if(rs.next()) {
					System.out.println("next!");
					int id = rs.getInt(1);
					StringBuffer param = new StringBuffer(DBConnector.getClob(rs,2));
					try {
						//	well, we've got a parameter set, now let's get the task instance!
						String className = XMLParser.extractStringForTag(param, "className");
						Class parClass = Class.forName(className, false, LocalDaemon.class.getClassLoader()).asSubclass(TaskParameterSet.class);
						StringBuffer parBuffer = XMLParser.extractForTag(param, "parameters");
						TaskParameterSet pars = (TaskParameterSet)parClass.getConstructor(StringBuffer.class).newInstance(parBuffer);
						System.out.println(pars.getClass());
						System.out.println(pars.getInstanceClass());
						Task task = (Task)pars.getInstanceClass().getConstructor().newInstance((Object[])null);
						//	set the state to 'running'
						PreparedStatement stmt2 = con.prepareStatement("update Jobs set state=(select id from states where name='RUNNING') where id = ?;");
						stmt2.setInt(1, id);
						stmt2.execute();
						stmt2.close();
						con.commit();
						con.close();
						//	finally, start the job
						de.alvitro.seqsignals.platform.results.ResultSet results = task.compute(pars);
						//	job has finished, let's insert all results
						con = DBConnector.getConnection();
						insertResults(results, con, id);
						//	finished, mark this in the database
						PreparedStatement stmt3 = con.prepareStatement("update Jobs set state=(select id from states where name='FINISHED') where id = ?;");
						stmt3.setInt(1, id);
						stmt3.execute();
						stmt3.close();
						con.commit();
					}
					catch(Exception e) {
						try {
							if(!con.isClosed()) {
								con.rollback();
								con.close();
							}
						} catch(SQLException e2) {
							e2.printStackTrace();
						}
						con = DBConnector.getConnection();
						e.printStackTrace();
						//	this thing has thrown an error
						con.rollback();
						//	set its state
						PreparedStatement stmt2 = con.prepareStatement("update Jobs set state=(select id from states where name='ERROR') where id = ?;");
						stmt2.setInt(1, id);
						stmt2.execute();
						stmt2.close();
						con.commit();
					}
				}
				// otherwise, sleep 5 seconds
				else {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				//	clean up before next round
				stmt.close();
				con.commit();

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * inserts the results into the db
	 * @param set the results delivered by the job
	 * @param con the connection to use
	 * @param jobid the id of the job which delivered the results
	 * @throws SQLException
	 */
	private void insertResults(de.alvitro.seqsignals.platform.results.ResultSet set, Connection con, int jobid) throws SQLException {
		System.out.println("insert");
		for(int i = 0; i<set.getNumberOfResults(); i++) {
			System.out.println(""+i);
			insertResult(set.getResultAt(i),con,jobid);
		}
	}
	
	/**
	 * inserts one result: an object result is stored in Objects, visible to the owner of the job,
	 * and linked to the job in Results with the comment of the result; any other result is stored
	 * in Results as its text
	 */
	private void insertResult(Result result, Connection connection, int jobid) throws SQLException {
		Integer oid = null;
		String comment = result.toString();
		if(result instanceof ObjectResult) {
			Storable object = ((ObjectResult)result).getResult();
			boolean trained = !(object instanceof AbstractClassifier) || ((AbstractClassifier)object).isTrained();
			PreparedStatement stmt = connection.prepareStatement("insert into Objects (class, value, trained, shared, name) values (?, ?, ?, ?, ?);", Statement.RETURN_GENERATED_KEYS);
			stmt.setString(1, object.getClass().getName());
			DBConnector.setClob(stmt, 2, object.toXML().toString());
			stmt.setString(3, trained ? "y" : "n");
			stmt.setString(4, "u");
			stmt.setString(5, result.getName());
			stmt.executeUpdate();
			ResultSet keys = stmt.getGeneratedKeys();
			keys.next();
			oid = keys.getInt(1);
			stmt.close();
			comment = result.getComment();
		}
		PreparedStatement stmt = connection.prepareStatement("insert into Results (jid, oid, comment) values (?, ?, ?);");
		stmt.setInt(1, jobid);
		if(oid == null) {
			stmt.setNull(2, Types.INTEGER);
		} else {
			stmt.setInt(2, oid);
		}
		DBConnector.setClob(stmt, 3, comment);
		stmt.executeUpdate();
		stmt.close();
	}

}
