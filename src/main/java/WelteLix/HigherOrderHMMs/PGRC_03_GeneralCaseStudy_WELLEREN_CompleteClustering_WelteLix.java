/*
 * Runs batches of parsimonious higher-order HMM training over a list of log equivalence-class
 * scores, with the batch picked by the second program argument. main builds one eight-element
 * argument array per score and passes it to the training method of
 * GeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix. Parts 1 and 2 split the 44-score list
 * into 16 and 28 scores and pass initializations 1 to 10. Parts 3 to 6 each cover ten single
 * initializations over the full list, from 11–20 up to 41–50. startWELLEREN_Training reads the
 * same argument layout, loads one data set, pins the emission means and standard deviations, and
 * for each initialization number trains a fresh model and saves it under a name that records
 * order, score and initialization.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is an example of how to use the WelteLix.
 *
 * This example class performs multiple training runs of a WELLEREN of a given order.
 * The WELLEREN is trained for different equivalence class scores.
 *
 * Arguments of main:
 *
 * args[0]: order of the WELLEREN
 * args[1]: part of the case study to run ('1' to '6')
 *
 */

public class PGRC_03_GeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix {



    /**
     * args[0] is the model order, passed through as a string, and args[1] selects the part; with
     * fewer than two arguments the access to args[1] throws before any training starts.
     */
    public static void main(String[] args) throws Exception{

        // Sent as element 0 of each argument array; startWELLEREN_Training below reads that
        // element with Boolean.parseBoolean to choose between the two path sets.
        String cluster = "true";
        String dataSetNumber = "6486702";
        String orderOfWELLEREN = args[0];
        // The defaults 1 and 10 are only used by parts 1 and 2; parts 3 to 6 overwrite both with
        // the same r, so each call covers exactly one initialization.
        String startNr = "1";
        String stopNr = "10";

        String meanMinus = "-3";
        String caseStudyNr = "1";
        // Compared with equals, so "01" or " 1" fall through to the final else branch.
        String part = args[1];

        if (part.equals("1")){

            String[] ecs = {"10","0","-10","-20","-30","-40","-50","-60","-70",
                "-80","-90","-100","-200","-300","-400","-500"};

            int N = ecs.length;

            for (int i = 0; i < N ; i++){

                // Layout read by startWELLEREN_Training: 0 cluster flag, 1 data set, 2 order, 3
                // first init, 4 last init, 5 score, 6 '-' mean, 7 case study.
                args = new String[] {cluster, dataSetNumber, orderOfWELLEREN, startNr, stopNr, ecs[i],meanMinus,caseStudyNr};
                System.out.println((i+1)+" of "+N+": ECS = "+ ecs[i]);
                GeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix.startWELLEREN_Training(args);

            }

        } else if (part.equals("2")){

            String[] ecs = {"-600","-700",
                    "-800","-900","-1000","-2000","-3000","-4000","-5000","-6000",
                    "-7000","-8000","-9000","-10000","-11000","-12000","-13000",
                    "-14000","-15000","-16000","-17000","-18000","-19000","-20000",
                    "-21000","-22000","-23000","-30000"};

            int N = ecs.length;

            for (int i = 0; i < N ; i++){

                args = new String[] {cluster, dataSetNumber, orderOfWELLEREN, startNr, stopNr, ecs[i],meanMinus,caseStudyNr};
                System.out.println((i+1)+" of "+N+": ECS = "+ ecs[i]);
                GeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix.startWELLEREN_Training(args);

            }

        } else if (part.equals("3")){

            String[] ecs = {"10","0","-10","-20","-30","-40","-50","-60","-70",
                    "-80","-90","-100","-200","-300","-400","-500","-600","-700",
                    "-800","-900","-1000","-2000","-3000","-4000","-5000","-6000",
                    "-7000","-8000","-9000","-10000","-11000","-12000","-13000",
                    "-14000","-15000","-16000","-17000","-18000","-19000","-20000","-21000","-22000","-23000","-30000"};

            int N = ecs.length;

            // Initializations run outermost, so all 44 scores finish for one initialization before
            // the next starts.
            for (int r = 11; r <= 20; r++){

                startNr = r + "";
                stopNr = r + "";

                // Walks the scores from the last entry, "-30000", back to the first, "10".
                for (int i = N-1; i >= 0; i--){

                    args = new String[] {cluster, dataSetNumber, orderOfWELLEREN, startNr, stopNr, ecs[i],meanMinus,caseStudyNr};
                    // N-i turns the descending index into a rising counter: i = 43 prints 1 and i
                    // = 0 prints 44.
                    System.out.println((N-i)+" of "+N+": ECS = "+ ecs[i] + "\t Iteration " + r + " of 20");
                    GeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix.startWELLEREN_Training(args);

                }

            }

        } else if (part.equals("4")){

            String[] ecs = {"10","0","-10","-20","-30","-40","-50","-60","-70",
                    "-80","-90","-100","-200","-300","-400","-500","-600","-700",
                    "-800","-900","-1000","-2000","-3000","-4000","-5000","-6000",
                    "-7000","-8000","-9000","-10000","-11000","-12000","-13000",
                    "-14000","-15000","-16000","-17000","-18000","-19000","-20000","-21000","-22000","-23000","-30000"};

            int N = ecs.length;

            for (int r = 21; r <= 30; r++){

                startNr = r + "";
                stopNr = r + "";

                for (int i = N-1; i >= 0; i--){

                    args = new String[] {cluster, dataSetNumber, orderOfWELLEREN, startNr, stopNr, ecs[i],meanMinus,caseStudyNr};
                    System.out.println((N-i)+" of "+N+": ECS = "+ ecs[i] + "\t Iteration " + r + " of 30");
                    GeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix.startWELLEREN_Training(args);

                }

            }

        } else if (part.equals("5")){

            String[] ecs = {"10","0","-10","-20","-30","-40","-50","-60","-70",
                    "-80","-90","-100","-200","-300","-400","-500","-600","-700",
                    "-800","-900","-1000","-2000","-3000","-4000","-5000","-6000",
                    "-7000","-8000","-9000","-10000","-11000","-12000","-13000",
                    "-14000","-15000","-16000","-17000","-18000","-19000","-20000","-21000","-22000","-23000","-30000"};

            int N = ecs.length;

            for (int r = 31; r <= 40; r++){

                startNr = r + "";
                stopNr = r + "";

                for (int i = N-1; i >= 0; i--){

                    args = new String[] {cluster, dataSetNumber, orderOfWELLEREN, startNr, stopNr, ecs[i],meanMinus,caseStudyNr};
                    System.out.println((N-i)+" of "+N+": ECS = "+ ecs[i] + "\t Iteration " + r + " of 40");
                    GeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix.startWELLEREN_Training(args);

                }

            }

        } else if (part.equals("6")){

            String[] ecs = {"10","0","-10","-20","-30","-40","-50","-60","-70",
                    "-80","-90","-100","-200","-300","-400","-500","-600","-700",
                    "-800","-900","-1000","-2000","-3000","-4000","-5000","-6000",
                    "-7000","-8000","-9000","-10000","-11000","-12000","-13000",
                    "-14000","-15000","-16000","-17000","-18000","-19000","-20000","-21000","-22000","-23000","-30000"};

            int N = ecs.length;

            for (int r = 41; r <= 50; r++){

                startNr = r + "";
                stopNr = r + "";

                // Unlike parts 3 to 5, this part walks the scores from first to last.
                for (int i = 0; i < N; i++){

                    args = new String[] {cluster, dataSetNumber, orderOfWELLEREN, startNr, stopNr, ecs[i],meanMinus,caseStudyNr};
                    System.out.println((i+1)+" of "+N+": ECS = "+ ecs[i] + "\t Iteration " + r + " of 50");
                    GeneralCaseStudy_WELLEREN_CompleteClustering_WelteLix.startWELLEREN_Training(args);

                }

            }

        } else{
            // The two arguments are joined with no separator, so order 2 with part 7 prints "Test
            // \t27".
            System.out.println("Test \t" + args[0] + args[1]);
        }


    }

    /**
     * Reads the eight-element layout built in main and trains once per initialization from args[3]
     * to args[4] inclusive; if the first is larger, the data set is still loaded but no model is
     * trained or saved.
     */
    public static void startWELLEREN_Training(String[] args) throws Exception{


        // number of different transitions.
        int numberOfTransitionClasses = 1;

        // representation of the basic states as strings (here: -,=,+)
        String[] stateAlphabet = new String[] {"-", "=", "+"};

        // the number of states of the HMM
        int numberOfStates = stateAlphabet.length;

        // the number of mixtures per state. Usually just a mixture of one gaussian per state.
        int [] numberOfMixtureComponentsPerState = new int [] {1,1,1};


        // path where the data on which the HMM shall be trained is located
        // replace with your data set directory
        boolean cluster = Boolean.parseBoolean(args[0]);
        // Both paths are set in exactly one branch below, so every later use sees a value.
        String dataPath;
        String outputPath;

        if (cluster){

            dataPath = "/data/node-16/group/user/dataSets/CGH_Analysis/PermutedData/";
            outputPath = "/data/node-16/group/user/ArrayCGHCaseStudies_CompleteClustering/";

        } else {

            dataPath = "/home/user/CaseStudies/ExampleCaseStudy/RawData/";
            outputPath = "/home/user/CaseStudies/Arabidopsis_ACGH_CaseStudy/ArrayCGHCaseStudies_CompleteClustering/";

        }

        String dataSetNumber = args[1]; // number of the original data set
        // For the data set used in main this yields "6486702_unavg_segMNT.txt" inside dataPath.
        String dataSetName = args[1] + "_unavg_segMNT.txt"; // name of the original data set

        // order of the parsimonous hidden markov chain (0: iid, 1: 1st order, 2: 2nd order, ...)
        int orderOfHiddenMarkovChain = Integer.parseInt(args[2]);

        int startNumber = Integer.parseInt(args[3]);
        int stopNumber = Integer.parseInt(args[4]);


        // describes the a priori score of the equivalence classes.
        String logEquivalenceClassScores = args[5];


        // load the data

        CGHDataLoader loader = new CGHDataLoader(dataPath + dataSetName);


        // Both values come from the loaded data and feed the fixed standard deviation and all
        // three emission priors.
        double shapeIG = loader.getShapeOfInvertedGamma();
        double scaleIG = loader.getScaleOfInvertedGamma();

         // the mean of the '-' state is given as argument, the other means are fixed.
        double meanMinusState = Double.parseDouble(args[6]);
        // Minimum and maximum are equal, so the means are pinned: '-' to args[6], '=' to 0.0 and
        // '+' to 1.5.
        double[] minMean = new double[] {meanMinusState, 0.0, 1.5};
        double[] maxMean = new double[] {meanMinusState, 0.0, 1.5};
        // Square root of scale/(shape+1), the mode of an inverted gamma; for example shape 2 and
        // scale 0.3 give sqrt(0.1), about 0.316, shared by all three states.
        double sd = Math.pow((scaleIG/(shapeIG+1)), 0.5);
        double[] minSd = new double[] {sd,sd,sd};
        double[] maxSd =new double[] {sd,sd,sd};


        // Three states with one mixture component each, matching
        // numberOfMixtureComponentsPerState.
        ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3,new int[] {1,1,1});

        // Each prior's mean matches the pinned mean of its state.
        emissionPrior.setPriorForMixtureComponent(0, 0, 1.0,meanMinusState  , 1.0, shapeIG, scaleIG);
        emissionPrior.setPriorForMixtureComponent(1, 0, 1.0, 0.0, 1.0, shapeIG, scaleIG);
        // The '+' state receives 5000.0 in the position where the other two states receive 1.0.
        emissionPrior.setPriorForMixtureComponent(2, 0, 1.0, 1.5, 5000.0, shapeIG, scaleIG);

        String caseStudyNumber = args[7];

        // equivalent sample size.
        double ess = Math.pow(3, orderOfHiddenMarkovChain+1)+1;
        // prior score according to the equivalence class scores.
        double logScore = Double.parseDouble(logEquivalenceClassScores);

        // The loader, emission prior, ess and score are built once and shared by every iteration,
        // while each iteration builds a new model.
        for (int i = startNumber; i <= stopNumber; i++){
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            System.out.println("Start\n"+sdf.format(now)+"\n");
            // Both come from the same ess; the transition matrix is wrapped as the only entry of
            // the outer array because numberOfTransitionClasses is 1.
            double[] initialStartDist = WELLEREN_WelteLix.getInitialStartDistribution(numberOfStates, ess);
            double[][][] initialTC = new double[][][] {WELLEREN_WelteLix.getInitialTransitionMatrix(numberOfStates, orderOfHiddenMarkovChain, ess)};

            // Instantiate a parsimonious HMM of the specified order
            ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(
                            numberOfTransitionClasses,
                            orderOfHiddenMarkovChain,
                            stateAlphabet,
                            numberOfMixtureComponentsPerState,
                            minMean,
                            maxMean,
                            minSd,
                            maxSd);


            // The first model exists only to produce emission functions from the min and max
            // bounds, which the constructor below combines with the start distribution and
            // transition matrix.
            EmissionParameterContainer initialEmissions = hmm.getEmissionFunctions();

            hmm = new ContinuousParsimoniousHiddenMarkovModel(orderOfHiddenMarkovChain,
                                                                stateAlphabet,
                                                                initialStartDist,
                                                                initialTC,
                                                                initialEmissions);

            System.out.println(hmm.toString());

            // Set before training so the training call runs with this ess, score and emission
            // prior.
            hmm.setPrior(ess, logScore, emissionPrior);

            hmm.parsimoniousMapTraining_CompleteClustering(loader.getProfiles(), 1e-9, true);

            System.out.println(hmm.toString());

            // For example, case study 1, order 2, score "-100" and init 3 give
            // ".../CaseStudy1/DS_6486702/WELLEREN/WELLEREN2/WELLEREN2_EcLs_-100_Init_3.txt"; the
            // raw score string is used, so it is never reformatted as -100.0.
            hmm.saveToFile( outputPath + "CaseStudy"+caseStudyNumber+"/DS_"+dataSetNumber+"/WELLEREN/WELLEREN"+orderOfHiddenMarkovChain+"/WELLEREN"+orderOfHiddenMarkovChain+"_EcLs_"+logEquivalenceClassScores+"_Init_"+i+".txt");

            // Printed with the same formatter as the start stamp, so the two times of one run can
            // be compared directly.
            now = new Date();
            System.out.println("End\n"+sdf.format(now)+"\n");

        }

    }


}
