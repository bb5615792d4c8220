/*
 * Sets up the parameters for a two-state Gaussian hidden Markov model over ChIP-chip signal
 * values, then loads the LEC1 experiment profiles from a directory chosen by a flag. The states,
 * means, standard deviations, start distribution and emission prior all use the same order: index
 * 0 is state "-" and index 1 is state "+". A private helper walks the loaded profiles alongside a
 * matching array of per-position state-probability matrices and writes one sorted candidate file
 * per experiment.
 */
package IxmeTec;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * This class sets up a two-component Gaussian HMM for modeling a LEC1 ChIP-chip emission data set.<br>
 * The prior for the mixture of Normals is a parameter conjugate prior.
 */
public class LEC1_IxmeTec
{
   /**
    * @param args
    * @throws Exception
    */
   
   public static void main(String[] args) throws Exception
   {
      String[] states={"-", "+"};
      
      // Entry i belongs to states[i], so the "-" state is centred at 0.0 with sd 1.0 and the "+"
      // state at 2.0 with sd 0.5.
      double[] means={0.0, 2.0};
      double[] sds={1.0, 0.5};
      
      /**
       * We define the emission probabilities to be Normal distributed with the above parameters.
       */
      EmissionParameterContainer emissionFunctions=new EmissionParameterContainer(2);
      emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
      emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
      
      double proportionOfChIPchipPositives=0.1;
      
      // With a proportion of 0.1 this gives {0.9, 0.1}, so the "-" state is nine times as likely
      // at the start.
      double[] startDistribution={1-proportionOfChIPchipPositives, proportionOfChIPchipPositives};
      
      double scale=0.05;
      
      // Two states, each given exactly one mixture component by {1, 1}.
      ContinuousEmissionPriorContainer emissionPrior=new ContinuousEmissionPriorContainer(2, new int[]{1, 1});
      
      // The fourth value matches this state's emission mean above, 0.0 here and 2.0 for the next
      // call.
      emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, 0.0, 1000.0, 1.0, 0.0001);
      emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 2.0, 1000.0, 100.0, 0.0001);
      
      double ess=4.0;
      
      boolean cluster=false;
      
      String dataPath="";
      
      // Because cluster is fixed to false, the home-directory branch is the one taken.
      if (cluster)
      {
         dataPath="/data/storage/group/user/";
      }
      else
      {
         dataPath="/home/user/CaseStudies/";
      }
      
      // With the default branch this resolves to "/home/user/CaseStudies/LEC1/ChIPchipProfiles/".
      String path=dataPath+"LEC1/ChIPchipProfiles/";
      
      new ChIPchipExperimentsLoader(path, ChIPchipExperimentsLoader.getLEC1_ExperimentIdentifiers());
   }
   
   /**
    * Writes the sorted candidate list for each experiment separately.
    * @param loader
    * @param gammas
    * @throws Exception
    */
   private static void getChIPchipCandidateComparisonContainerPerExperiment(ChIPchipExperimentsLoader loader, Matrix[] gammas) throws Exception
   {
      int N=loader.getNumberOfExperiments();
      
      Sample_2 profiles=loader.getProfiles();
      ChIPchipCandidateComparisonContainer cand=new ChIPchipCandidateComparisonContainer();
      
      // Flat index into both profiles and gammas, advanced once per experiment and chromosome
      // pair, so experiment 1 and chromosome 2 give c=7. Both inputs must therefore list five
      // chromosomes per experiment, in experiment-major order.
      int c=0;
      
      for (int i=0; i<N; i++)
      {
         for (int chr=0; chr<5; chr++)
         {
            String[] identifier=loader.getGeneIdentifiers(i, chr);
            
            Sequence seq=profiles.getElementAt(c);
            
            int[] strand=loader.getStrandInformation(i, chr);
            
            int L=identifier.length;
            
            for (int l=0; l<L; l++)
            {
               // The score is the matrix entry at row l and column 1, which is the "+" state.
               cand.addCandidate(identifier[l], seq.continuousVal(l), gammas[c].getElementAt(l, 1), strand[l]);
            }
            
            c++;
         }
         
         // The experiment index i is appended to the file name, giving one output file per
         // experiment.
         cand.getSortedList("/home/user/CaseStudies/LEC1/Analysis/Scoring/SHMM10.0/BP_LEC1_"+i+".txt", 1, false);
         
         // A fresh container makes sure the next experiment's file holds only that experiment's
         // candidates.
         cand=new ChIPchipCandidateComparisonContainer();
      }
   }
}
