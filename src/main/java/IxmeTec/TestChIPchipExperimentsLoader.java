/*
 * Loads the ABI3 ChIP-chip profiles through the experiments loader and prints one tab-separated
 * line per position of the first profile. Each line holds the annotations for experiment 0,
 * chromosome 0, followed by the signal value at that position.
 */
package IxmeTec;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;

public class TestChIPchipExperimentsLoader
{
   
   /**
    * This is a test class for the ChIPchipExperimentsLoader class.
    * @param args
    */
   public static void main(String[] args) throws Exception
   {  
      String path="/home/user/Desktop/Year2008/ABI3/ChIPchipProfiles/";
                       
      ChIPchipExperimentsLoader loader=new ChIPchipExperimentsLoader(path, ChIPchipExperimentsLoader.getABI3ExperimentIdentifiers());
      
      Sample_2 profiles=loader.getProfiles();
      
      Sequence seq=profiles.getElementAt(0);
      
      // The loop runs over the first sequence's length, so the annotation arrays for experiment 0,
      // chromosome 0 must be at least that long.
      int N=seq.length();
            
      for (int i=0; i<N; i++)
      {
         System.out.println(loader.getGeneIdentifiers(0, 0)[i]+"\t"+loader.getStartPositions(0, 0)[i]+"\t"+loader.getEndPositions(0, 0)[i]+"\t"+loader.getStrandInformation(0, 0)[i]+"\t"+
               loader.getGeneNames(0, 0)[i]+"\t"+loader.getIsDirectNeighbor(0, 0)[i]+"\t"+seq.continuousVal(i));
      }
   }
}
