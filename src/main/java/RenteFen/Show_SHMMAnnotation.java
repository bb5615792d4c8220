/*
 * Loads a continuous hidden Markov model from a file and an expression data set, builds a
 * strand-labelled sample from three reference and three test columns with distance threshold 500,
 * decodes Viterbi state sequences for it, and writes the annotations that MelnoVan_2 produces from
 * sample, state paths and chromosomal locations to a text file.
 */
package RenteFen;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

public class Show_SHMMAnnotation {
   

    public static void main(String[] args) throws Exception {
        String scaledHMM_File = "/home/user/SHMM_StrandModeling_MAS5.txt";
        ContinuousHiddenMarkovModel scaledHMM = new ContinuousHiddenMarkovModel(scaledHMM_File);
        String file = "/home/user/dataSets/PhytophthoraResponse/Phytophthora2008/data/MAS5.txt";
        ArabidopsisAffyDataLoader loader = new ArabidopsisAffyDataLoader(file, false, true);
        int[] ref = new int[] {6, 7, 8};
        int[] exp = new int[] {15, 16, 17};
        Sample_2 scaledHMM_Data = loader.getSampleForStrandModeling(ref, exp, 500);
        StateSequence[] scaledHMM_Viterbi = scaledHMM.viterbi(scaledHMM_Data);
        int[][] chrLoc = loader.getChromosomalLocations();
        MelnoVan_2.writeStringToFile("/home/user/MAS5_StrandModeling_Anno.txt",
                              MelnoVan_2.getProfileAnnotations(scaledHMM_Data, scaledHMM_Viterbi, chrLoc));
    }
}
