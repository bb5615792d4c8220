package de.alvitro.seqsignals.platform.datasources.inputdatasources;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.AlphabetContainerParameterSet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.StringExtractor;
import de.alvitro.seqsignals.platform.parameters.FileParameter;
import de.alvitro.seqsignals.platform.parameters.ParameterException;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.ParameterSetContainer;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;

import java.util.ArrayList;

/**
 * Reads data from files.
 * <p>
 * [Explanation of structure: Most parameters cannot be set in the constructor because they are not handed over. It is possible to create an InputDataSource without bringing any additional information, so the constructor is empty.]
 * 
 */
public class FileInputDataSource extends InputDataSource{

    public static class FileInputDataSourceParameterSet extends ParameterSet{

    	/**
    	 * Constructor for creating a fresh <code>ParameterSet</code> representing an <code>InputDataSource</code>.
    	 * 
    	 * @param alternativeInstanceClass
    	 *        	the class of the <code>InputDataSource</code> this <code>ParameterSet</code> belongs to.
    	 */
        public FileInputDataSourceParameterSet(Class<? extends FileInputDataSource> alternativeInstanceClass){
            super(alternativeInstanceClass);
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
        public FileInputDataSourceParameterSet(StringBuffer representation) throws NonParsableException{
            super(representation);
        }
        
        /**
         * Cloning operation for this <code>FileInputDataSourceParameterSet</code>.
         * @return
         *      a clone of this <code>ParameterSet</code>.
         */
        public FileInputDataSourceParameterSet clone() throws CloneNotSupportedException {
            FileInputDataSourceParameterSet clone = (FileInputDataSourceParameterSet) super.clone();
            return clone;
        }
        
        /**
         * Loads the parameters of this <code>ParameterSet</code>.
         * 
         */
        protected void loadParameters() throws ParameterException {
            //load parameters
            parameters = new ArrayList<>();
           
            //the file
            parameters.add(new FileParameter("File",
            								 "Choose a file from your local disk.",
            								 "text/*",
            								 true));
            
            //the delimiter
            parameters.add(new SimpleParameter(8,
            								   "Delimiter",
            								   "Enter the delimiter that seperates the entries of a line. For special characters use escape sequences (e.g. \t for tab).",
            								   false));
            
            //the alphabet
            parameters.add(new ParameterSetContainer("Alphabet",
            										 "The alphabet of the file, e.g. &quot;ACGT&quot;.",
            										 new AlphabetContainerParameterSet(false, false)));
            
           
        }

        /**
         * Provides a short description of this <code>InputDataSource</code>. This should be about 32 characters or less.
         *
         * @return
         *          a short description of this <code>InputDataSource</code>.
         */
        public String getInstanceName(){
            return "Input file";
        }

        /**
         * Provides a long description of this <code>InputDataSource</code>.
         *
         * @return
         *          a long description of this <code>InputDataSource</code>.
         */
        public String getInstanceComment(){
            return "Load input data from a local file.";
        }
    }

    /**
	 * Loads a sample from the file given in the description, using the optional delimiter and the given alphabet.
	 *
	 * @param description
	 *          the parameters of this <code>InputDataSource</code>: file, delimiter and alphabet.
	 * 
     * @param subseqLength    
     *          the sequence length that the model wants to receive.
     *          
	 * @return
	 *          a <code>Sample_2</code> containing the data of the file.
	 * @throws ClassCastException
	 * 			if the passed {@link de.alvitro.seqsignals.platform.parameters.ParameterSet} is not prepared
	 * 			for the specific instance of this <code>InputDataSource</code>.
	 * 
	 * @throws Exception
	 *          if any error occurs during reading from source.
	 */
    public Sample_2 loadDataFromSource(ParameterSet description, int subseqLength) throws Exception{
    	
    	//load parameters
    	String content = ((FileParameter)description.getParameterAt(0)).getFileContents().getContent();
    	String delim = (String) description.getParameterAt(1).getValue();
    	System.out.println("delim: "+delim);
    	
    	AlphabetContainerParameterSet alphPars = (AlphabetContainerParameterSet)description.getParameterAt(2).getValue();
    	AlphabetContainer alph = new AlphabetContainer(alphPars);
    		
    	//generate a sample from them
    	if(delim == null || delim.length() <= 0)
    		return new Sample_2(alph, new StringExtractor(content,100), subseqLength);
    	else    		
    		return new Sample_2(alph, new StringExtractor(content,100),delim, subseqLength);
    }
}
