/*
 * Wraps one profile loader per experiment file and forwards per-experiment and per-chromosome
 * queries to the loader at that index. The combined profile methods gather each experiment's
 * sample in index order and join them with Sample_2.union, while the per-experiment overloads
 * return a single loader's sample.
 */
package TorreTia;

import de.alvitro.seqsignals.data.Sample_2;

/**
 * This class is used to load the data generated for all ChIP-chip experiments.<br>
 * The experiments are assumed to be stored in experimentFiles and given in a form suitable to be read by the ChIPchipProfileLoader class.
 *
 */

public class ChIPchipExperimentsLoader
{
   private int numberOfExperiments;
   private ChIPchipProfileLoader[] experiments;
   private String[] experimentFiles;
   
   public ChIPchipExperimentsLoader(String[] experimentFiles) throws Exception
   {
      numberOfExperiments=experimentFiles.length;
      // The array is kept by reference, and getExperimentFiles returns that same array, so the
      // caller and this object share it.
      this.experimentFiles=experimentFiles;
      
      this.experiments=new ChIPchipProfileLoader[numberOfExperiments];
      
      // All loaders are built right away, so an exception from any file aborts construction and
      // leaves no partly filled loader.
      for (int i=0; i<numberOfExperiments; i++) this.experiments[i]=new ChIPchipProfileLoader(experimentFiles[i]);
   }
   
   public String[] getExperimentFiles()
   {
      return experimentFiles;
   }
   
   public Sample_2 getProfiles() throws Exception
   {
      Sample_2[] res=new Sample_2[numberOfExperiments];
      
      for (int i=0; i<numberOfExperiments; i++)
      {
         res[i]=experiments[i].getProfiles();
      }
      
      // Array position i holds experiment i, so the samples reach union in the same order as
      // experimentFiles.
      return Sample_2.union(res);
   }
   
   public Sample_2 getProfiles(int experiment) throws Exception
   {
      return experiments[experiment].getProfiles();
   }
   
   public Sample_2 getProfilesForStrandModeling(int maxHeadHeadDistance) throws Exception
   {
      Sample_2[] res=new Sample_2[numberOfExperiments];
      
      for (int i=0; i<numberOfExperiments; i++)
      {
         // Every experiment receives the same maxHeadHeadDistance.
         res[i]=experiments[i].getProfilesForStrandModeling(maxHeadHeadDistance);
      }
      
      return Sample_2.union(res);
   }
   
   public Sample_2 getProfilesForStrandModeling(int experiment, int maxHeadHeadDistance) throws Exception
   {
      return experiments[experiment].getProfilesForStrandModeling(maxHeadHeadDistance);
   }
   
   /**
    * The experiment index must lie in 0 to numberOfExperiments-1, otherwise the array access
    * throws. The chromosome index is handled by the individual profile loader.
    */
   public String[] getGeneIdentifiers(int experiment, int chr)
   {
      return experiments[experiment].getGeneIdentifiers(chr);
   }
   
   public int[] getStartPositions(int experiment, int chr)
   {
      return experiments[experiment].getStartPositions(chr);
   }
   
   public int[] getEndPositions(int experiment, int chr)
   {
      return experiments[experiment].getEndPositions(chr);
   }
   
   public int[] getStrandInformation(int experiment, int chr)
   {
      return experiments[experiment].getStrandInformation(chr);
   }
   
   public boolean[] getIsDirectNeighbor(int experiment, int chr)
   {
      return experiments[experiment].getIsDirectNeighbor(chr);
   }
   
   
   
   public int getNumberOfExperiments()
   {
      // Equals the length of the experimentFiles array given to the constructor.
      return numberOfExperiments;
   }
}
