/*
 * Loads the profiles from one test directory and prints, for every position of the first profile,
 * the annotations for chromosome 0 and the signal value, separated by tabs.
 */
package IxmeTec;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;

/**
 * This class is used to test the ChIPchipProfileLoader class.
 */
public class TestChIPchipProfileLoader
{
   public static void main(String[] args) throws Exception
   {
      String file="/home/user/Desktop/Year2008/ABI3/ChIPchipProfiles/Test/";
                       
      ChIPchipProfileLoader loader=new ChIPchipProfileLoader(file);
      
      Sample_2 profiles=loader.getProfiles();
      
      Sequence seq=profiles.getElementAt(0);
      
      // The loop is bounded by the first sequence's length, so every chromosome 0 annotation array
      // must have at least that many entries.
      int N=seq.length();
      
      for (int i=0; i<N; i++)
      {
         System.out.println(loader.getGeneIdentifiers(0)[i]+"\t"+loader.getStartPositions(0)[i]+"\t"+loader.getEndPositions(0)[i]+"\t"+loader.getStrandInformation(0)[i]+"\t"+
               loader.getGeneNames(0)[i]+"\t"+loader.getIsDirectNeighbor(0)[i]+"\t"+seq.continuousVal(i));
      }
   }
}
