package de.alvitro.seqsignals.platform.datasources.modelsources;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.parameters.FileParameter;
import de.alvitro.seqsignals.platform.parameters.SourceParameterSet;
import de.alvitro.seqsignals.platform.parameters.validation.StorableValidator;

import java.util.ArrayList;

/**
 * Reads XML representations of models from files, requires a XML Representation.
 * <p>
 * [Explanation of structure: Most parameters cannot be set in the constructor because they are not handed over. It is possible to create a ModelSource without bringing any additional information, so the constructor is empty.]
 * 
 */
public class FileModelSource extends ModelSource{

    public static class FileModelSourceParameterSet extends SourceParameterSet{

    	/**
    	 * Constructor for creating a fresh <code>ParameterSet</code> representing a <code>ModelSource</code>.
    	 * 
    	 * @param alternativeInstanceClass
    	 *        	the class of the <code>ModelSource</code> this <code>ParameterSet</code> belongs to.
    	 * @param uid
    	 *        	A user ID, although this is irrelevant for models loaded from a file.
         * @param isTrained
         *          the <code>AbstractModel</code> associated with this stub must be trained or untrained.
    	 */
        public FileModelSourceParameterSet(Class<? extends FileModelSource> alternativeInstanceClass, int uid, boolean isTrained){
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
        public FileModelSourceParameterSet(StringBuffer representation) throws NonParsableException{
            super(representation);
        }
        
        /**
         * Cloning operation for this <code>FileModelSourceParameterSet</code>.
         * @return
         *      a clone of this <code>ParameterSet</code>.
         */
        public FileModelSourceParameterSet clone() throws CloneNotSupportedException {
            FileModelSourceParameterSet clone = (FileModelSourceParameterSet) super.clone();
            return clone;
        }
        
        /**
         * Loads the parameters of this <code>ParameterSet</code>.
         * 
         */
        protected void loadParameters(){
            //load parameters
            parameters = new ArrayList<>();
            
            //the file
            if(isTrained){
	            try {
	            	parameters.add(new FileParameter("File",
	            			 "Choose a file from your local disk.",
	            			 "text/xml",
	            			 true,
	            			 new StorableValidator(AbstractModel.class, true)));
				}catch(Exception e){ //fall back to a file parameter without validation
					e.printStackTrace();
					parameters.add(new FileParameter("File",
	       					 "Choose a file from your local disk.",
	       					 "text/xml",
	       					 true));
				}
            } else{
            	try {
	            	parameters.add(new FileParameter("File",
	            			"Choose a file from your local disk.",
	            			"text/xml",
	            			true,
	            			new StorableValidator(AbstractModel.class, false)));
				}catch(Exception e){//fall back to a file parameter without validation
					parameters.add(new FileParameter("File",
	       					 "Choose a file from your local disk.",
	       					 "text/xml",
	       					 true));
				}
            }
        }

        /**
         * Provides a short description of this <code>ModelSource</code>. This should be about 32 characters or less.
         *
         * @return
         *          a short description of this <code>ModelSource</code>.
         */
        public String getInstanceName(){
            return "Load model from file";
        }

        /**
         * Provides a long description of this <code>ModelSource</code>.
         *
         * @return
         *          a long description of this <code>ModelSource</code>.
         */
        public String getInstanceComment(){
            return "Load a model from an XML file representation.";
        }
    }

    /**
	 * Loads an <code>AbstractModel</code> from the XML representation in the file.
	 *
	 * @param description
	 *          the parameters of this <code>ModelSource</code>.
	 * 
	 * When this method finds a <code>ParameterSet</code> of the wrong class as its first parameter, it will generate a <code>ClassCastException</code>.
	 *
	 * @return
	 *          the loaded model.
	 * 
	 * @throws ClassCastException
	 * 			if the passed {@link de.alvitro.seqsignals.platform.parameters.ParameterSet} is not prepared
	 * 			for the specific instance of this <code>ModelSource</code>, or at all a {@link de.alvitro.seqsignals.platform.parameters.ParameterSet} (checked implicitly).
	 *         
	 * @throws Exception
	 *          if any error occurs during reading from source.
	 */
    public AbstractModel loadDataFromSource(SourceParameterSet description) throws Exception{
    	String content = ((FileParameter) description.getParameterAt(0)).getFileContents().getContent();
    	StringBuffer cont2 = new StringBuffer(content);
    	cont2 = XMLParser.extractForTag(cont2,"object");
    	String className = XMLParser.extractStringForTag(cont2, "className");
		// Load the correct class
		try {
			Class<? extends AbstractModel> modelClass = Class.forName(className, false, FileModelSource.class.getClassLoader()).asSubclass(AbstractModel.class);
			AbstractModel model = modelClass.getConstructor(StringBuffer.class).newInstance(cont2);
			return model;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    }
}
