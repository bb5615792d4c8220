/*
 * Builds a two-level selection of the classifiers stored in the database and then loads the chosen
 * one. loadParameters reads the Objects rows that the current user may see, joined to their
 * Results and Jobs rows. It groups their ids first under "Any classifier" and then under each
 * classifier type that ClassifierLibrary offers. loadDataFromSource reads back the chosen type's
 * set and, from it, the selected object id. It fetches that row's class name and XML value and
 * builds the classifier through the class's StringBuffer constructor.
 */
package de.alvitro.seqsignals.platform.datasources.classifiersources;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.classifier.AbstractClassifier;
import de.alvitro.seqsignals.platform.dbconnect.DBConnector;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameterSet;
import de.alvitro.seqsignals.platform.parameters.SourceParameterSet;
import de.alvitro.seqsignals.platform.selection.ClassifierLibrary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Loads classifiers from the local database.
 * @see ClassifierSource
 */
public class DBClassifierSource extends ClassifierSource {

	/**
	 * Parameters:
	 * <ol>
	 * <li> {@link CollectionParameter} the instance selector</li>
	 * </ol>
	 *
	 */
	public static class DBClassifierSourceParameterSet extends SourceParameterSet {

		/**
		 * creates a new database source parameter set with the given parameters.
		 * @param alternativeInstanceClass alternative classifier source class to be used
		 * @param uid user id
		 * @param isTrained whether the source should provide trained classifiers
		 */
		public DBClassifierSourceParameterSet(Class <? extends DBClassifierSource> alternativeInstanceClass, int uid, boolean isTrained)  {
			super(alternativeInstanceClass, uid, isTrained);
		}


		/**
		 * recreates a parameter set from the given xml representation
		 * @param representation
		 * @throws NonParsableException
		 */
		public DBClassifierSourceParameterSet(StringBuffer representation)
				throws NonParsableException {
			super(representation);
		}

		
		/**
		 * (non-Javadoc)
		 * @see de.alvitro.seqsignals.platform.parameters.ParameterSet#clone()
		 */
		public DBClassifierSourceParameterSet clone() throws CloneNotSupportedException {
			// The set declares no fields of its own, so the superclass clone is returned as is,
			// only narrowed to this type.
			DBClassifierSourceParameterSet clone = (DBClassifierSourceParameterSet)super.clone();			
			return clone;
		}


		/**
		 * Loads the available classifiers from the database.
		 */
		protected void loadParameters() {
			//	open a connection
			Connection con = DBConnector.getConnection();
			try {
				PreparedStatement stmt = null;
				// A source for trained classifiers adds the trained='y' filter; otherwise
				// untrained objects are listed too.
				if(isTrained) {
					stmt = con.prepareStatement("select name, Jobs.comment, Results.comment, oid, class from Results, Objects, Jobs where Results.oid=Objects.id and Results.jid=Jobs.id and Objects.trained='y' and (Objects.shared='y' or (Jobs.uid=? and Objects.shared='u'));");
				}
				else  {
					stmt = con.prepareStatement("select name, Jobs.comment, Results.comment, oid, class from Results, Objects, Jobs where Results.oid=Objects.id and Results.jid=Jobs.id and (Objects.shared='y' or (Jobs.uid=? and Objects.shared='u'));");
				}
				// Both queries have one placeholder, the owner check: an object is visible if
				// shared='y', or if it is marked 'u' and belongs to a job of this uid.
				stmt.setInt(1,uid);
				ResultSet rs = stmt.executeQuery();
				Vector<String[]> rowVec = new Vector<String[]>();
				while(rs.next()) {
					// Row layout: 0 is the object name, 1 the result comment, 2 the object id as
					// text, 3 the class name; Jobs.comment is selected but never read.
					String[] temp = new String[4];
					temp[0] = rs.getString("name");
					temp[1] = DBConnector.getClob(rs, 3);
					temp[2] = new Integer(rs.getInt("oid")).toString();
					temp[3] = rs.getString(5);
					rowVec.add(temp);
				}
				// The rows are copied into an array so the connection can be closed before the
				// type collection is built.
				String[][] rows = new String[rowVec.size()][];
				for(int i = 0; i<rowVec.size(); i++) {
					rows[i] = rowVec.get(i);
				}
				stmt.close();
				con.close();
				
				//	from this data, create the collection parameter
				ParameterSet collPar = ClassifierLibrary.getCollection(null, null, uid, isTrained).getParametersInCollection();
				// Slot 0 holds the "Any classifier" entry, so each type i moves to index i+1; with
				// two types the arrays have length 3.
				String[] names = new String[collPar.getNumberOfParameters() + 1];
				names[0] = "Any classifier";
				for(int i = 0; i<collPar.getNumberOfParameters(); i++) {
					names[i+1] = collPar.getParameterAt(i).getName();
				}
				String[] comments = new String[collPar.getNumberOfParameters() + 1];
				comments[0] = "All classifiers in the database";
				for(int i = 0; i<collPar.getNumberOfParameters(); i++) {
					comments[i+1] = collPar.getParameterAt(i).getComment();
				}
				Object[] values = new Object[collPar.getNumberOfParameters() +1];
				Vector<String[]> v = new Vector<String[]>();
				// Only rows whose stored class can be loaded and extends AbstractClassifier go
				// into the "Any classifier" list. A class that fails to load is printed and that
				// row is dropped.
				for(int i = 0; i<rows.length; i++){
					try {
						Class c = Class.forName(rows[i][3]);
						if(AbstractClassifier.class.isAssignableFrom(c)) {
							v.add(rows[i]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String[] allNames = new String[v.size()];
				String[] allComments = new String[v.size()];
				Integer[] allVals = new Integer[v.size()];
				for(int i = 0; i<v.size();i++) {
					String[] temp = v.get(i);
					allNames[i] = temp[0];
					allComments[i] = temp[1];
					// The id text from the row is turned back into an Integer, so each choice's
					// value is the Objects id that loadDataFromSource later reads.
					allVals[i] = new Integer(temp[2]);
				}
				CollectionParameter allPar = new CollectionParameter(4, allNames, allVals, allComments, "Instance", "Select a classifier instance", true);
				values[0] = new SimpleParameterSet(new Parameter[]{allPar});
				// Every row is tested again for each type, so one object can appear under "Any
				// classifier" and under several types. For example, a class extending type A shows
				// up in values[0] and values[1].
				for(int i = 0; i<collPar.getNumberOfParameters(); i++) {
					v = new Vector<String[]>();
					for(int j = 0; j<rows.length; j++) {
						try {
							Class c = Class.forName(rows[j][3]);
							System.out.println(""+((ParameterSet)collPar.getParameterAt(i).getValue()).getInstanceClass().getName() + " <->"+c.getName());
							// Types without an instance class get an empty list rather than being
							// skipped, so the types keep their indices.
							if(((ParameterSet)collPar.getParameterAt(i).getValue()).getInstanceClass() != null && ((ParameterSet)collPar.getParameterAt(i).getValue()).getInstanceClass().isAssignableFrom(c)) {
								v.add(rows[j]);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					String[] thisNames = new String[v.size()];
					String[] thisComments = new String[v.size()];
					Integer[] thisVals = new Integer[v.size()];
					for(int j = 0; j<v.size();j++) {
						String[] temp = v.get(j);
						thisNames[j] = temp[0];
						thisComments[j] = temp[1];
						thisVals[j] = new Integer(temp[2]);
					}
					CollectionParameter thisPar = new CollectionParameter(4, thisNames, thisVals, thisComments, "Instance", "Select a classifier instance", true);
					values[i+1] = new SimpleParameterSet(new Parameter[]{thisPar});
				}
				// The result is a single choice parameter whose values are the per-type sets built
				// above.
				parameters = new ArrayList<Parameter>();			
				parameters.add(new CollectionParameter(10, names, values, comments, "Classifier type", "Select the type of classifier you want to load.", true));
			}
			catch(Exception e) {
				e.printStackTrace();
				try {
					if(con != null) con.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// On any failure the connection is closed and parameters is left null, not empty.
				parameters = null;
			}
		}


		/**
		 * (non-Javadoc)
		 * @see de.alvitro.seqsignals.platform.parameters.ParameterSet#getInstanceName()
		 */
		public String getInstanceName() {
			return "Load classifier from database";
		}


		/**
		 * (non-Javadoc)
		 * @see de.alvitro.seqsignals.platform.parameters.ParameterSet#getInstanceComment()
		 */
		public String getInstanceComment() {
			return "Load a classifier from an XML representation in the local database.";
		}
	}

	/**
	 * (non-Javadoc)
	 * @see de.alvitro.seqsignals.platform.datasources.classifiersources.ClassifierSource#loadDataFromSource(de.alvitro.seqsignals.platform.parameters.SourceParameterSet)
	 */
	public AbstractClassifier loadDataFromSource(SourceParameterSet description)
			throws Exception {
		//	get the selected instance id
		ParameterSet parSet = (ParameterSet)description.getParameterAt(0).getValue();
		// The description's first parameter holds the set of the chosen type, and that set's first
		// parameter holds the Integer object id.
		int selected = ((Integer)parSet.getParameterAt(0).getValue()).intValue();
		//	get the stuff from the database
		Connection con = DBConnector.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("select class,value from Objects where id=?;");
			stmt.setInt(1, selected);
			ResultSet rs = stmt.executeQuery();
			if(rs.next()) {
				String className = rs.getString("class");
				Class c = Class.forName(className);
				if(AbstractClassifier.class.isAssignableFrom(c)) {
					// The stored value is the classifier's XML text, and the class must have a
					// public StringBuffer constructor that parses it.
					return (AbstractClassifier)c.getConstructor(StringBuffer.class).newInstance(new Object[]{new StringBuffer(rs.getString("value"))});
				}
				else throw new Exception("The loaded object is no classifier.");
			}
			else throw new Exception("Classifier instance does not exist.");
		} finally {
			// The nested finally closes the connection even if closing the statement throws, and
			// it also runs after an exception is thrown for a missing row.
			try {
				if(stmt != null) stmt.close();
			} finally {
				con.close();
			}
		}
	}

}
