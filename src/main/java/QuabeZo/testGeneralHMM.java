/*
 * Runs GeneralQuabeZo with two scaling factors. The start distribution,
 * emission Gaussians and prior are fixed in code, a gene-expression sample is loaded with a single
 * distance threshold, and the model is trained through mapTraining and printed. setPrior is called
 * before training, and the single threshold matches the two factors.
 */
package QuabeZo;

import AlvoNix.AlvoNix_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;

/**
 * General HMM test class.
 *
 */
public class testGeneralHMM {
    
    /**
     *Tests general HMM.
     *
     */
    public static void main(String[] args) throws Exception{
        double[] startDistribution = {0.1, 0.8, 0.1};
        double[] means = {-2.0, 0.0, 2.0};
        double[] stds = {0.3, 0.5, 0.3};
        double ess = 9.0;
        // aprioriMeans is the same array object as means, so the prior means equal the initial
        // emission means, and changing one array changes both.
        double[] aprioriMeans = means;
        double[] scaleOfAprioriMeans = {1.5e+4, 1e+3, 1.5e+4};
        double[] shapeOfStandardDeviations = {10.0, 10.0, 10.0};
        double[] scaleOfStandardDeviations = {1e-4, 1e-4, 1e-4};
        String[] states = {"-", "=", "+"};
        // With these values the derived diagonals are 1 - 0.05/0.1 = 0.5 for '-' and '+', and 1 -
        // 0.05/0.8 = 0.9375 for '='.
        double stateDurationScalingFactor = 0.05;
        // There are two factors, f1 = 1 and f2 = 1.8, so the loader below gets exactly one
        // threshold.
        double[] scalingFactors = {1.0, 1.8};
        EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
        emissionFunctions.setEmissionFunction(0, means[0], stds[0]);
        emissionFunctions.setEmissionFunction(1, means[1], stds[1]);
        emissionFunctions.setEmissionFunction(2, means[2], stds[2]);
        ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[]{1,1,1});
        for (int i=0; i<3; i++)
            emissionPrior.setPriorForMixtureComponent(i, 0, 1, aprioriMeans[i], scaleOfAprioriMeans[i], 
                    shapeOfStandardDeviations[i], scaleOfStandardDeviations[i]);
        GeneralQuabeZo hmm = new GeneralQuabeZo(states, scalingFactors, 
                startDistribution, stateDurationScalingFactor, means, stds);
        // The prior is attached before mapTraining, matching the order used in HMMTrainer.
        hmm.setPrior(ess, emissionPrior);
        hmm.getInitialScaledTransitionClasses(startDistribution);
        hmm.getEmissionSequences(30, 1000);
        String dataSetFile = "/home/user/dataSets/BreastCancer/breastCancerData.csv";
        AlvoNix_2 bcData = new AlvoNix_2(dataSetFile);
        // The array holds one threshold, 100000, which is L-1 = 1 for the two scaling factors.
        Sample_2 profiles = bcData.getGeneExSample(new int[]{100000});
        hmm.setThetaParameterization(false);
        // 1e-9 is passed here where HMMTrainer passes 0.001, and progress output is switched on.
        hmm.mapTraining(profiles, 1e-9, true);
        System.out.println(hmm.toString());
    }

}
