package WeldaTia;

import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.DoubleSymbolException;
import de.alvitro.seqsignals.data.EmptySampleException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.sequences.ByteSequence;
import de.alvitro.seqsignals.data.sequences.WrongSequenceTypeException;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class WeldaTia_2 {
    
    /**
     * Creates a "homogeneous" data set.
     * @see de.alvitro.seqsignals.data.Sample_2
     * @see de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous
     */
    public static final int HOMOGENEOUS_DATA_SET = 0;
    
    /**
     * The data set.
     */
    protected Sample_2 dataSet;
    protected AlphabetContainer alphabet;
    protected BufferedReader loader;

    /**
     * Constructor.
     * @param source A File with the data set.
     * @param discreteEmissionAlphabet The discrete alphabet.
     * @param type Type of the data set.
     * @throws IllegalArgumentException If the alphabet is empty.
     * @throws DoubleSymbolException If the alphabet contains one symbol twice.
     * @throws IOException
     * @throws WrongAlphabetException If a sequence contains a symbol that is not in the alphabet.
     * @throws WrongSequenceTypeException If a sequence has another sequence type than the data set.
     * @throws EmptySampleException If a sequence is empty.
     */
    public WeldaTia_2(
            String source,
            String[] discreteEmissionAlphabet,
            int type
            ) throws IllegalArgumentException, 
                DoubleSymbolException, 
                IOException, 
                WrongAlphabetException, 
                WrongSequenceTypeException, 
                EmptySampleException{
        
        this.alphabet = 
                new AlphabetContainer(
                    new DiscreteAlphabet(discreteEmissionAlphabet, false));
        
        //open files
        try{
            this.loader = new BufferedReader(new FileReader(source));
        }catch(FileNotFoundException e){
            System.out.println("File: "+source+" not found!");
            throw e;
        }

        switch(type){
            case HOMOGENEOUS_DATA_SET:
                homogeneousLoader(0);
                break;
            default: throw new RuntimeException("Type of data set not supported.");
        }        
    }

    /**
     * Loads the homogeneous data set.
     * @param transitionClass The transition class that should be associated with this sample set.
     * @throws java.io.IOException
     * @throws de.alvitro.seqsignals.WrongAlphabetException
     * @throws de.alvitro.seqsignals.data.sequences.WrongSequenceTypeException
     * @throws IllegalArgumentException
     * @throws de.alvitro.seqsignals.data.EmptySampleException
     */
    protected void homogeneousLoader(int transitionClass) throws
            IOException, 
            WrongAlphabetException,
            WrongSequenceTypeException,
            IllegalArgumentException,
            EmptySampleException
    
    {
        // one sequence per line
        ArrayList<EmissionSequenceHomogeneous> sequences =
                new ArrayList<EmissionSequenceHomogeneous>(100);        
        String readedLine;
        int l = 0;
        try{
            while((readedLine = loader.readLine()) != null){
                sequences.add(
                    new EmissionSequenceHomogeneous(
                        new ByteSequence(alphabet, readedLine),transitionClass
                ));            
                l++;
            }
            dataSet =             
                new Sample_2(sequences.toArray(new EmissionSequenceHomogeneous[0]));
        }finally{
            loader.close();
        }
    }

    /**
     * Returns the loaded data set.
     * @return The data set.
     */
    public Sample_2 getDataSet() {
        return dataSet;
    }
}
