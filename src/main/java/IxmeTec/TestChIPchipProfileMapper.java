/*
 * Runs the profile mapper once for each of four biological replicates, pairing each replicate's
 * normalized data file with its own output directory.
 */
package IxmeTec;

import java.io.IOException;

/**
 * This class is used to test the ChIPchipProfileMapper class.
 */
public class TestChIPchipProfileMapper
{
   public static void main(String[] args) throws IOException
   {
      String chrFilesPath="/home/user/dataSets/ChIPonChip/Year2008/ChromosomeFiles/new/";
      
      String[] exp={"Bio1", "Bio2", "Bio3", "Bio4"};
      String chIPchipDataFile="/home/user/LEC1/NormalizedData/";
      String outputPath="/home/user/LEC1/ChIPchipProfiles/";
      
      int N=exp.length;
      
      for (int i=0; i<N; i++)
      {
         // For "Bio1" this gives "/home/user/LEC1/NormalizedData/Bio1_LEC1_DEX_vs_ALC.txt", and
         // the output directory becomes "/home/user/LEC1/ChIPchipProfiles/Bio1/".
         String data=chIPchipDataFile+exp[i]+"_LEC1_DEX_vs_ALC.txt";
         String output=outputPath+exp[i]+"/";
         
         new ChIPchipProfileMapper(chrFilesPath, data, output);
      }
   }
}
