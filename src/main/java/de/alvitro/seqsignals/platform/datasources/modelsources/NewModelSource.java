package de.alvitro.seqsignals.platform.datasources.modelsources;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.datasources.inputdatasources.InputDataSource;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SourceParameterSet;
import de.alvitro.seqsignals.platform.selection.InputDataSourceLibrary;
import de.alvitro.seqsignals.platform.selection.ModelLibrary;
import de.alvitro.seqsignals.platform.selection.ModelSourceLibrary;

import java.util.ArrayList;

/**
 * Creates models from scratch, requires a data source.
 * <p>
 * [Explanation of structure: Most parameters cannot be set in the constructor because they are not handed over. It is possible to create a ModelSource without bringing any additional information, so the constructor is empty.]
 * 
 */
public class NewModelSource extends ModelSource{

    public static class NewModelSourceParameterSet extends SourceParameterSet{

    	/**
    	 * Constructor for creating a fresh <code>ParameterSet</code> representing a <code>ModelSource</code>.
    	 * 
    	 * @param alternativeInstanceClass
    	 *        	the class of the <code>ModelSource</code> this <code>ParameterSet</code> belongs to.
    	 * @param uid
    	 *        	A user ID, passed on to the model source collection of trained models.
         * @param isTrained
         *          the <code>AbstractModel</code> associated with this stub must be trained or untrained.
    	 */
        public NewModelSourceParameterSet(Class<? extends NewModelSource> alternativeInstanceClass, int uid, boolean isTrained){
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
        public NewModelSourceParameterSet(StringBuffer representation) throws NonParsableException{
            super(representation);
        }
        
        /**
         * Cloning operation for this <code>NewModelSourceParameterSet</code>.
         * @return
         *      a clone of this <code>ParameterSet</code>.
         */
        public NewModelSourceParameterSet clone() throws CloneNotSupportedException {
            NewModelSourceParameterSet clone = (NewModelSourceParameterSet) super.clone();
            return clone;
        }
        
        /**
         * Loads the parameters of this <code>ParameterSet</code>.
         * 
         */
        protected void loadParameters(){
            //load parameters
            parameters = new ArrayList<Parameter>();
            
            if(isTrained){
            	Parameter par = ModelSourceLibrary.getCollection("Model source",
														     	 "Select a model source",
				 													uid,
				 													false);
            	Parameter par2 = InputDataSourceLibrary.getCollection("Input data",
			     	 							  				"Load data from a data source");
            	parameters.add(par);
            	parameters.add(par2);
            } else{
            	Parameter par = ModelLibrary.getCollection("Model",
			     	 							  				"Select a model.");
            	parameters.add(par);
            }
        }

        /**
         * Provides a short description of this <code>ModelSource</code>. This should be about 32 characters or less.
         *
         * @return
         *          a short description of this <code>ModelSource</code>.
         */
        public String getInstanceName(){
            return "Create a new model";
        }

        /**
         * Provides a long description of this <code>ModelSource</code>.
         *
         * @return
         *          a long description of this <code>ModelSource</code>.
         */
        public String getInstanceComment(){
            return "Creates a new model from user input.";
        }
    }

    /**
	 * Loads a <code>AbstractModel</code> from the data source.
     *
	 * @param description
	 *          the parameters of this <code>ModelSource</code>.
	 *
     * When this method finds a <code>SourceParameterSet</code> of the wrong class as its first parameter, it will generate a <code>ClassCastException</code>.
	 *
	 * @return
	 *          an appropriate model.
	 * @throws ClassCastException
	 * 			if the passed {@link de.alvitro.seqsignals.platform.parameters.SourceParameterSet} is not prepared
	 * 			for the specific instance of this <code>ModelSource</code>.
	 * 
	 * @throws Exception
	 *          if any error occurs during reading from source.
	 */
    public AbstractModel loadDataFromSource(SourceParameterSet description) throws Exception{
    	if(description.getNumberOfParameters() == 1){
			ParameterSet parSet = (ParameterSet) description.getParameterAt(0).getValue();
			return (AbstractModel) parSet.getInstanceClass().getConstructor(parSet.getClass()).newInstance(parSet);
    	} else{
    		//perform some reflection to get the model source method
    		ParameterSet sourceSet = (ParameterSet) description.getParameterAt(0).getValue();
    		ModelSource source = (ModelSource) sourceSet.getInstanceClass().getConstructor().newInstance((Object[]) null);
    		AbstractModel model = (AbstractModel)sourceSet.getInstanceClass().getMethod("loadDataFromSource", SourceParameterSet.class).invoke(source, sourceSet);
    		//get the learning data
    		int length = model.getLength();
    		ParameterSet fgSet = (ParameterSet)(description.getParameterAt(1).getValue());
    		InputDataSource fgSource = (InputDataSource) fgSet.getInstanceClass().getConstructor().newInstance();
    		Sample_2 fg = (Sample_2) fgSet.getInstanceClass().getMethod("loadDataFromSource", ParameterSet.class, int.class).invoke(fgSource,fgSet,length);
    		if(fg.getElementLength() != length) fg = new Sample_2(fg, length);
    		//train the model
    		model.train(fg);
    		return model;
    	}
    }
}
