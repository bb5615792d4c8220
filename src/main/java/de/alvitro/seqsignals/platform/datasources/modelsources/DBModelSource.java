package de.alvitro.seqsignals.platform.datasources.modelsources;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.dbconnect.DBConnector;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameterSet;
import de.alvitro.seqsignals.platform.parameters.SourceParameterSet;
import de.alvitro.seqsignals.platform.selection.ModelLibrary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Reads models from database, requires <code>id</code>.
 * <p>
 * [Explanation of structure: Most parameters cannot be set in the constructor because they are not handed over. It is possible to create a ModelSource without bringing any additional information, so the constructor is empty.]
 * 
 */
public class DBModelSource extends ModelSource{

    public static class DBModelSourceParameterSet extends SourceParameterSet{

    	/**
    	 * Constructor for creating a fresh <code>ParameterSet</code> representing a <code>ModelSource</code>.
    	 * 
    	 * @param alternativeInstanceClass
    	 *        	the class of the <code>ModelSource</code> this <code>ParameterSet</code> belongs to.
         * @param uid
         *        	A user ID. Only shared models and models from this user are selected.
         * @param isTrained
         *          the <code>AbstractModel</code> associated with this stub must be trained or untrained.
    	 */
        public DBModelSourceParameterSet(Class<? extends DBModelSource> alternativeInstanceClass, int uid, boolean isTrained){
            super(alternativeInstanceClass, uid, isTrained);
        }
        
        /**
         * Initializes a parameterset from its textual representation.
         *
         * @param representation
         *          the textual representation.
         *
         * @throws NonParsableException
         *          if the String cannot be parsed.
         */
        public DBModelSourceParameterSet(StringBuffer representation) throws NonParsableException{
            super(representation);
        }
        
        /**
         * Cloning operation for this <code>DBModelSourceParameterSet</code>.
         * @return
         *      a clone of this <code>ParameterSet</code>.
         */
        public DBModelSourceParameterSet clone() throws CloneNotSupportedException {
            DBModelSourceParameterSet clone = (DBModelSourceParameterSet) super.clone();
            return clone;
        }
        
        /**
         * Loads the parameters of this <code>ParameterSet</code>.
         * 
         * The single parameter is a <code>CollectionParameter</code> "Model type" with the entry "Any model"
         * followed by one entry per model type of the model library. Each entry holds a
         * <code>SimpleParameterSet</code> with a <code>CollectionParameter</code> "Instance" listing the
         * stored models of that type.
         */
        protected void loadParameters(){
        	Connection con = DBConnector.getConnection();
			try {
				PreparedStatement stmt = null;
				if(isTrained)
					stmt = con.prepareStatement("select name, Jobs.comment, Results.comment, oid, class from Results, Objects, Jobs where Results.oid=Objects.id and Results.jid=Jobs.id and Objects.trained='y' and (Objects.shared='y' or (Jobs.uid=? and Objects.shared='u'));");
				else
					stmt = con.prepareStatement("select name, Jobs.comment, Results.comment, oid, class from Results, Objects, Jobs where Results.oid=Objects.id and Results.jid=Jobs.id and (Objects.shared='y' or (Jobs.uid=? and Objects.shared='u'));");
				
			   	stmt.setInt(1, uid);
				ResultSet rs = stmt.executeQuery();
				Vector<String[]> rowVec = new Vector<String[]>();
			    while (rs.next()) {
			    	String[] temp = new String[4];
			    	temp[0] = rs.getString("name");
			    	temp[1] = DBConnector.getClob(rs,3);
			    	temp[2] = ""+rs.getInt("oid");
			    	temp[3] = rs.getString(5);
			    	rowVec.add(temp);
			     }
			    String[][] rows = new String[rowVec.size()][];
			    for(int i=0; i<rowVec.size(); i++)
			    	rows[i] = rowVec.get(i);
				stmt.close();
				con.close();
				
				// create list of subclasses of AbstractModel which are appropriate.
				ParameterSet collPar = ModelLibrary.getCollection(null, null).getParametersInCollection();
				String[] names = new String[collPar.getNumberOfParameters()+1];
				names[0] = "Any model";
				for(int i=0; i<collPar.getNumberOfParameters(); i++)
					names[i+1] = collPar.getParameterAt(i).getName();
				String[] comments = new String[collPar.getNumberOfParameters()+1];
				comments[0] = "All models in the database";
				for(int i=0; i<collPar.getNumberOfParameters(); i++)
					comments[i+1] = collPar.getParameterAt(i).getComment();
				Object[] values = new Object[collPar.getNumberOfParameters()+1];
				Vector<String[]> v = new Vector<String[]>();
				for(int i=0; i<rows.length; i++){
					try{
						System.out.println("trying to load class +"+rows[i][3]+"+");
						Class c = Class.forName(rows[i][3]);
						if(AbstractModel.class.isAssignableFrom(c))
							v.add(rows[i]);
					}catch(Exception e){
						e.printStackTrace();						
					}
				}
				String[] allNames = new String[v.size()];
				String[] allComments = new String[v.size()];
				Integer[] allVals = new Integer[v.size()];
				for(int i=0; i<v.size(); i++){
					String[] temp = (v.get(i));
					allNames[i] = temp[0];
					allComments[i] = temp[1];
					allVals[i] = new Integer(temp[2]);
				}
				CollectionParameter allPar = new CollectionParameter(4,
														    		 allNames,
														    		 allVals,
														    		 allComments,
														    		 "Instance",
														    		 "Select a classifier instance",
														    		 true);
				values[0] = new SimpleParameterSet(new Parameter[]{allPar});
				for(int i=0; i<collPar.getNumberOfParameters(); i++){
					v = new Vector<String[]>();
					for(int j=0; j<rows.length; j++){
						try{
							Class c = Class.forName(rows[j][3]);
							System.out.println(((ParameterSet) collPar.getParameterAt(i).getValue()).getInstanceClass().getName()+" <->"+c.getName());
							if(((ParameterSet) collPar.getParameterAt(i).getValue()).getInstanceClass() != null && ((ParameterSet) collPar.getParameterAt(i).getValue()).getInstanceClass().isAssignableFrom(c)) v.add(rows[j]);
						}catch(Exception e){
							e.printStackTrace();						
						}
					}
					String[] thisNames = new String[v.size()];
					String[] thisComments = new String[v.size()];
					Integer[] thisVals = new Integer[v.size()];
					for(int j=0; j<v.size(); j++){
						String[] temp = (v.get(j));
						thisNames[j] = temp[0];
						thisComments[j] = temp[1];
						thisVals[j] = new Integer(temp[2]);
					}
					CollectionParameter thisPar = new CollectionParameter(4,
							    		 thisNames,
							    		 thisVals,
							    		 thisComments,
							    		 "Instance",
							    		 "Select a model instance",
							    		 true);
					values[i+1] = new SimpleParameterSet(new Parameter[]{thisPar});
				}
				
				parameters = new ArrayList<Parameter>();
				parameters.add(new CollectionParameter(10,
													   names,
													   values,
													   comments,
													   "Model type",
													   "Select the type of model you want to load.",
													   true));
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if(con != null) con.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				parameters = null;
			}
        }

        /**
         * Provides a short description of this <code>ModelSource</code>. This should be about 32 characters or less.
         *
         * @return
         *          a short description of this <code>ModelSource</code>.
         */
        public String getInstanceName(){
            return "Load model from database";
        }

        /**
         * Provides a long description of this <code>ModelSource</code>.
         *
         * @return
         *          a long description of this <code>ModelSource</code>.
         */
        public String getInstanceComment(){
            return "Load a model from an XML representation in the local database.";
        }
    }

    /**
	 * Loads an <code>AbstractModel</code> from the data source.
     *
	 * @param description
	 *          the parameters of this <code>ModelSource</code>.
	 *
     * When this method finds a <code>ParameterSet</code> of the wrong class as its first parameter, it will generate a <code>ClassCastException</code>.
	 *
	 * @return
	 *          the model stored in the database.
	 * @throws ClassCastException
	 * 			if the passed {@link de.alvitro.seqsignals.platform.parameters.ParameterSet} is not prepared
	 * 			for the specific instance of this <code>ModelSource</code>, or at all a {@link ParameterSet} (checked implicitly).
	 * 
	 * @throws Exception
	 *          if any error occurs during reading from source.
	 */
    public AbstractModel loadDataFromSource(SourceParameterSet description) throws Exception{
		ParameterSet parSet = (ParameterSet) description.getParameterAt(0).getValue();
		int selected = (Integer) parSet.getParameterAt(0).getValue();
		Connection con = DBConnector.getConnection();
		PreparedStatement stmt = null;
		try{
			stmt = con.prepareStatement("select class,value from Objects where id=?;");
		   	stmt.setInt(1, selected);
			ResultSet rs = stmt.executeQuery();
			if(rs.next()){
				String className = rs.getString("class");
				Class c = Class.forName(className);
				if(AbstractModel.class.isAssignableFrom(c))				
					return (AbstractModel) (c.getConstructor(new StringBuffer().getClass())).newInstance(new StringBuffer(rs.getString("value")));
				else throw(new Exception("The loaded object is no model."));
			}
			throw(new Exception("Model instance does not exist."));
		}finally{
			try{
				if(stmt != null) stmt.close();
			}finally{
				con.close();
			}
		}
    }
}
