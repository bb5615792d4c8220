/*
 * Loads a file of sequences over the alphabet A, C, G, T as a homogeneous data set through
 * WeldaTia_2 and prints it.
 */
package WeldaTia;

import de.alvitro.seqsignals.WrongAlphabetException;
import de.alvitro.seqsignals.data.DoubleSymbolException;
import de.alvitro.seqsignals.data.EmptySampleException;
import de.alvitro.seqsignals.data.sequences.WrongSequenceTypeException;

import java.io.IOException;

public class TestWeldaTia {
    public static void main(String[] args)
        throws IllegalArgumentException,
               DoubleSymbolException,
               IOException,
               WrongAlphabetException,
               WrongSequenceTypeException,
               EmptySampleException
    {
        String source = "/home/researcher/dataSets/CpGIslands/compositelyMethylated.txt";
        String[] alphabet = {"A","C","G","T"};
        // Each line of the source becomes one sequence with transition class 0; the constructor
        // has read the whole file before getDataSet is called.
        WeldaTia_2 loader =
                new WeldaTia_2(
                    source,
                    alphabet,
                    WeldaTia_2.HOMOGENEOUS_DATA_SET);
        System.out.println(loader.getDataSet());
    }

}
