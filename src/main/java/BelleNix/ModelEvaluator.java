/*
 * Reads a per-position truth vector and per-position scores from tab-separated text files, splits
 * the scores by truth class, and hands them to an external measure library that prints ROC and PR
 * areas and the sensitivity at a fixed specificity; each curve is also written to a two-column
 * text file. It then thresholds the scores at 0.5 and prints confusion-matrix rates, MCC and
 * F-scores. All helpers are static and keep no state. The main method runs the same sequence for
 * three score sources. Every array is matched by position index, so the truth file and each score
 * file must list the same positions in the same order.
 */
package BelleNix;

import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ModelEvaluator {

    /**
     * In this class all predictions of the trained models will be evaluated.
     */
    public static void main(String[] args) throws Exception{

        // Output file names are appended straight onto this string, so it must end with a path
        // separator.
        String outputPath = "/home/lab/analyst/Documents/Latex/PaperProjects/BelleNix/analyses/H3K27me3-results/PerformanceMeasures/";

        /*
        Load validation file.
         */
        boolean[] classes = validationDataTruth("/home/lab/analyst/Documents/Latex/PaperProjects/BelleNix/analyses/H3K27me3-results/StatePosteriorProfiles/ChIPmix-bio1-spDecodings.txt");

        // The 10000 is only an initial capacity; the list grows as the library adds curve points.
        ArrayList<double[]> curve = new ArrayList<double[]>(10000);

        // The printed FPR further down is this target (1 - 0.99 = 0.01, up to floating-point
        // rounding), not a rate measured from the data.
        double specificity = 0.99;

        System.out.println("ChIPmix");
        String ChIPmixPath = "/home/lab/analyst/Documents/Latex/PaperProjects/BelleNix/analyses/H3K27me3-results/StatePosteriorProfiles/";

        String ChIPmixFileExp1 = "ChIPmix-bio1-spDecodings.txt";
        double[] ChIPmix_scoresExp1 = loadChIPmixScores(ChIPmixPath+ChIPmixFileExp1);
        String ChIPmixFileExp2 = "ChIPmix-bio2-spDecodings.txt";
        double[] ChIPmix_scoresExp2 = loadChIPmixScores(ChIPmixPath+ChIPmixFileExp2);
        // The two replicate score vectors are averaged position by position, giving one score
        // vector for the single-replicate model.
        double[] ChIPmix_scores = combineScoresOfUnivariateMethods(ChIPmix_scoresExp1,ChIPmix_scoresExp2);
        double[][] classScores = getScoresForForeAndBackgroundClass(ChIPmix_scores,classes);
        // A fresh list is created before each curve call, so points from the ROC run never mix
        // into the PR output written next.
        curve = new ArrayList<double[]>(10000);
        System.out.println("AUC-ROC:\t"+ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(classScores[0], classScores[1], curve));
        String outputFile = outputPath+"ChIPmix_ROC.txt";
        writeCurve(curve,true,outputFile);
        curve = new ArrayList<double[]>(10000);
        System.out.println("AUC-PRC:\t"+ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(classScores[0], classScores[1], curve));
        outputFile = outputPath+"ChIPmix_PRC.txt";
        writeCurve(curve,false,outputFile);
        // Only the sensitivity part of the returned pair is printed; the matching threshold is not
        // used.
        ScoreBasedPerformanceMeasureDefinitions.ThresholdMeasurePair res = ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity(classScores[0],classScores[1],specificity);
        System.out.println("TPR:\t"+res.getMeasure()+"\tFPR:\t"+(1-specificity));
        // Indices of the result are 0=TPR, 1=FPR, 2=MCC, 3=F1, 4=F2, 5=F0.5, as filled in by the
        // two-state decoding method.
        double[] spDecPerf = getDecodingPerformanceTwoStateModels(ChIPmix_scores,classes);
        System.out.println("SPD:\tTPR="+spDecPerf[0]+"\tFPR="+spDecPerf[1]+"\tMCC="+spDecPerf[2]+"\tF1="+spDecPerf[3]+"\tF2="+spDecPerf[4]+"\tF0.5="+spDecPerf[5]);

        System.out.println("multiChIPmix");
        String multiChIPmixPath = "/home/lab/analyst/Documents/Latex/PaperProjects/BelleNix/analyses/H3K27me3-results/StatePosteriorProfiles/";
        String multiChIPmixFile = "multiChIPmix-spDecodings.txt";
        // The multi-replicate scores go through the same column-1 loader but are not averaged,
        // since there is only one file.
        double[] multiChIPmix_scores = loadChIPmixScores(multiChIPmixPath+multiChIPmixFile);
        classScores = getScoresForForeAndBackgroundClass(multiChIPmix_scores,classes);
        curve = new ArrayList<double[]>(10000);
        System.out.println("AUC-ROC:\t"+ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(classScores[0], classScores[1], curve));
        outputFile = outputPath+"multiChIPmix_ROC.txt";
        writeCurve(curve,true,outputFile);
        curve = new ArrayList<double[]>(10000);
        System.out.println("AUC-PRC:\t"+ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(classScores[0], classScores[1], curve));
        outputFile = outputPath+"multiChIPmix_PRC.txt";
        writeCurve(curve,false,outputFile);
        res = ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity(classScores[0],classScores[1],specificity);
        System.out.println("TPR:\t"+res.getMeasure()+"\tFPR:\t"+(1-specificity));
        spDecPerf = getDecodingPerformanceTwoStateModels(multiChIPmix_scores,classes);
        System.out.println("SPD:\tTPR="+spDecPerf[0]+"\tFPR="+spDecPerf[1]+"\tMCC="+spDecPerf[2]+"\tF1="+spDecPerf[3]+"\tF2="+spDecPerf[4]+"\tF0.5="+spDecPerf[5]);

        System.out.println("belleNix");
        String belleNixPath = "/home/lab/analyst/Documents/Latex/PaperProjects/BelleNix/analyses/H3K27me3-results/StatePosteriorProfiles/";
        String belleNixFile = "belleNix-spDecodings.txt";
        double[] belleNix_scores = loadChIPmixScores(belleNixPath+belleNixFile);
        classScores = getScoresForForeAndBackgroundClass(belleNix_scores,classes);
        curve = new ArrayList<double[]>(10000);
        System.out.println("AUC-ROC:\t"+ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(classScores[0], classScores[1], curve));
        outputFile = outputPath+"belleNix_ROC.txt";
        writeCurve(curve,true,outputFile);
        curve = new ArrayList<double[]>(10000);
        System.out.println("AUC-PRC:\t"+ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(classScores[0], classScores[1], curve));
        outputFile = outputPath+"belleNix_PRC.txt";
        writeCurve(curve,false,outputFile);
        res = ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity(classScores[0],classScores[1],specificity);
        System.out.println("TPR:\t"+res.getMeasure()+"\tFPR:\t"+(1-specificity));
        spDecPerf = getDecodingPerformanceTwoStateModels(belleNix_scores,classes);
        System.out.println("SPD:\tTPR="+spDecPerf[0]+"\tFPR="+spDecPerf[1]+"\tMCC="+spDecPerf[2]+"\tF1="+spDecPerf[3]+"\tF2="+spDecPerf[4]+"\tF0.5="+spDecPerf[5]);

    }

    /**
    This function returns for each position if the replicate 1 posteriors are as high a 1.
    A position-wise true class.
     */
    public static boolean[] validationDataTruth(String validationFile) throws IOException {


        BufferedReader valLoader=null;
        // A missing file prints a message and is rethrown, so main aborts before any measure is
        // computed.
        try {
            valLoader = new BufferedReader(new FileReader(validationFile));
        } catch (FileNotFoundException e) {
            System.out.println("File: "+validationFile+" not found!");
            throw e;
        }


        String[] columns = null;
        ArrayList<Boolean> res = new ArrayList<Boolean>();
        String readedLine;
        // Truth is read from the third tab-separated field; a line with fewer fields throws
        // ArrayIndexOutOfBoundsException and a non-numeric field throws NumberFormatException.
        int scoreColumn = 2;

        /*
         * Extract all information.
         */
        while (((readedLine=valLoader.readLine())!=null)){

            columns = readedLine.split("\t");
            double coverage = Double.parseDouble(columns[scoreColumn]);
            // The test is exact equality: "1" or "1.0" gives true, while 0.9999 gives false. An
            // empty file yields an empty array.
            if (coverage == 1.0) {
                res.add(true);
            } else {
                res.add(false);
            }

        }
        valLoader.close();

        int T = res.size();
        boolean[] resClasses = new boolean[T];
        for (int i=0;i<T;i++){

            resClasses[i] = res.get(i);

        }

        return resClasses;
    }

    /**
     * Flattens posteriors of several sequences, in input order, into one score list, where each
     * score is the probability of not being in state 0.
     */
    public static double[] getGlobalScoreList(double[][][] logStatePosteriors){

        int N = logStatePosteriors.length;
        int T = 0;
        for (int i=0;i<N;i++){

            // Each sequence's length is taken from its state-0 row, and the other state rows are
            // not read.
            T+=logStatePosteriors[i][0].length;
        }
        double[] res = new double[T];
        T = 0;
        for (int i=0;i<N;i++){

            int K = logStatePosteriors[i][0].length;
            for (int t=0;t<K;t++){

                // Example: a log posterior of ln(0.25) for state 0 gives 1 - 0.25 = 0.75.
                res[T] = 1-Math.exp(logStatePosteriors[i][0][t]);
                T++;
            }
        }
        return res;
    }

    /**
     * Concatenates the per-sequence state paths into one array in sequence order, so sequence
     * boundaries are lost.
     */
    public static int[] getGlobalDecodingList(int[][] states){

        int N = states.length;
        int T = 0;
        for (int i=0;i<N;i++){

            T+=states[i].length;
        }
        int[] res = new int[T];
        T = 0;
        for (int i=0;i<N;i++){

            int K = states[i].length;
            for (int t=0;t<K;t++){

                res[T] = states[i][t];
                T++;
            }
        }
        return res;
    }

    /**
    This function returns foreground and background posterior vector.
     */
    public static double[][] getScoresForForeAndBackgroundClass(double[] scores, boolean[] classes){

        // Slot 0 holds scores of positions whose class is true and slot 1 holds those whose class
        // is false.
        double[][] res = new double[2][];

        int T = scores.length;
        ArrayList<Double> foreground = new ArrayList<Double>(10000);
        ArrayList<Double> background = new ArrayList<Double>(10000);

        for (int t=0;t<T;t++){

            // The class array must be at least as long as the score array; extra class entries are
            // ignored.
            if (classes[t]){
                foreground.add(scores[t]);
            } else{
                background.add(scores[t]);
            }
        }

        res[0] = new double[foreground.size()];
        for (int t=0;t<foreground.size();t++){
            res[0][t] = foreground.get(t);
        }
        // Both arrays are sorted ascending before they are returned, so their original position
        // order is gone.
        Arrays.sort(res[0]);
        res[1] = new double[background.size()];
        for (int t=0;t<background.size();t++){
            res[1][t] = background.get(t);
        }
        Arrays.sort(res[1]);


        return res;
    }

    /**
     * Builds a confusion matrix by calling a position positive when its score exceeds 0.5, then
     * derives six rates from it.
     */
    protected static double[] getDecodingPerformanceTwoStateModels(double[] scores, boolean[] classes){

        double[] res = new double[6];

        int T = scores.length;

        double PRE = 0;
        double REC = 0;
        int tp=0;
        int fp=0;
        int fn=0;
        int tn=0;

        for (int t=0;t<T;t++){

            // The test is strict, so a score of exactly 0.5 counts as negative.
            if (scores[t]>.5){

                if (classes[t]){

                    tp++;
                }else{
                    fp++;
                }

            }else{
                if (classes[t]){

                    fn++;
                }else{
                    tn++;
                }

            }

        }

        double TP = tp;
        double FP = fp;
        double TN = tn;
        double FN = fn;
        // If there are no true positions, TP+FN is 0 and the rate becomes NaN rather than
        // throwing, since these are double divisions.
        res[0] = TP/(TP+FN);
        res[1] = FP/(FP+TN);
        // Example: tp=8, fp=2, fn=4, tn=86 gives (688-8)/sqrt(10*12*88*90) = 680/974.9, about
        // 0.698.
        res[2] = (TP*TN-FP*FN)/(Math.sqrt(TP+FP)*Math.sqrt(TP+FN)*Math.sqrt(TN+FP)*Math.sqrt(TN+FN));
        PRE = TP/(TP+FP);
        REC = TP/(TP+FN);
        // With the same counts, PRE=0.8 and REC=0.667, so F1 = 2*0.8*0.667/1.467, about 0.727.
        res[3] = 2*PRE*REC/(PRE+REC);
        // This is the F-beta formula with beta=2: (1+4)*PRE*REC/(4*PRE+REC), weighting recall
        // above precision.
        res[4] = 5*PRE*REC/(4*PRE+REC);
        // This is the F-beta formula with beta=0.5: (1+0.25)*PRE*REC/(0.25*PRE+REC), weighting
        // precision above recall.
        res[5] = 1.25*PRE*REC/(0.25*PRE+REC);


        return res;
    }

    /**
     * Uses the same counting and formulas as the two-state version, but any decoded state index
     * above 0 counts as a positive call.
     */
    public static double[] getDecodingPerformanceThreeStateModels(int[] states, boolean[] classes){

        double[] res = new double[6];

        int T = states.length;

        double PRE = 0;
        double REC = 0;
        int tp=0;
        int fp=0;
        int fn=0;
        int tn=0;

        for (int t=0;t<T;t++){

            if (states[t]>0){

                if (classes[t]){

                    tp++;
                }else{
                    fp++;
                }

            }else{
                if (classes[t]){

                    fn++;
                }else{
                    tn++;
                }

            }

        }
        double TP = tp;
        double FP = fp;
        double TN = tn;
        double FN = fn;
        res[0] = TP/(TP+FN);
        res[1] = FP/(FP+TN);
        res[2] = (TP*TN-FP*FN)/(Math.sqrt(TP+FP)*Math.sqrt(TP+FN)*Math.sqrt(TN+FP)*Math.sqrt(TN+FN));
        PRE = TP/(TP+FP);
        REC = TP/(TP+FN);
        res[3] = 2*PRE*REC/(PRE+REC);
        res[4] = 5*PRE*REC/(4*PRE+REC);
        res[5] = 1.25*PRE*REC/(0.25*PRE+REC);


        return res;
    }


    /**
    This function loads scores.
     */
    protected static double[] loadChIPmixScores(String scoreFile) throws IOException {


        BufferedReader valLoader=null;
        try {
            valLoader = new BufferedReader(new FileReader(scoreFile));
        } catch (FileNotFoundException e) {
            System.out.println("File: "+scoreFile+" not found!");
            throw e;
        }


        String[] columns = null;
        ArrayList<Double> res = new ArrayList<Double>();
        String readedLine;
        // The score is the second tab-separated field, and every line is parsed, including the
        // first.
        int scoreColumn = 1;

        /*
         * Extract all information.
         */
        while (((readedLine=valLoader.readLine())!=null)){

            columns = readedLine.split("\t");
            res.add(Double.parseDouble(columns[scoreColumn]));

        }
        valLoader.close();

        int T = res.size();
        double[] resClasses = new double[T];
        for (int i=0;i<T;i++){

            resClasses[i] =res.get(i);

        }

        return resClasses;
    }

    protected static double[] combineScoresOfUnivariateMethods(double[] scoreExp1, double[] scoreExp2){

        // Output length follows the first array; a shorter second array throws, and a longer one
        // has its tail ignored. Example: 0.8 and 0.4 give 0.6.
        int T = scoreExp1.length;
        double[] res = new double[T];
        for (int t=0;t<T;t++){
            res[t] = (scoreExp1[t]+scoreExp2[t])/2;
        }

        return res;
    }

    /**
    Loads scores from the first column.
     */
    protected static double[] loadJohannesScores(String scoreFile) throws IOException {


        BufferedReader valLoader=null;
        try {
            valLoader = new BufferedReader(new FileReader(scoreFile));
        } catch (FileNotFoundException e) {
            System.out.println("File: "+scoreFile+" not found!");
            throw e;
        }


        String[] columns = null;
        ArrayList<Double> res = new ArrayList<Double>();
        String readedLine;
        // This loader reads the first field of each line and has no header handling.
        int scoreColumn = 0;

        /*
         * Extract all information.
         */
        while (((readedLine=valLoader.readLine())!=null)){

            columns = readedLine.split("\t");
            res.add(Double.parseDouble(columns[scoreColumn]));

        }
        valLoader.close();

        int T = res.size();
        double[] resClasses = new double[T];
        for (int i=0;i<T;i++){

            resClasses[i] =res.get(i);

        }

        return resClasses;
    }

    /**
    Loads TileMap scores.
     */
    protected static double[] loadTileMapScores(String scoreFile) throws IOException {


        BufferedReader valLoader=null;
        try {
            valLoader = new BufferedReader(new FileReader(scoreFile));
        } catch (FileNotFoundException e) {
            System.out.println("File: "+scoreFile+" not found!");
            throw e;
        }


        String[] columns = null;
        ArrayList<Double> res = new ArrayList<Double>();
        String readedLine;
        // The score is the third field. The first line is discarded as a header before the loop,
        // and an empty file still yields an empty array.
        int scoreColumn = 2;

        // skip the header line
        readedLine=valLoader.readLine();

        /*
         * Extract all information.
         */
        while (((readedLine=valLoader.readLine())!=null)){

            columns = readedLine.split("\t");
            res.add(Double.parseDouble(columns[scoreColumn]));

        }
        valLoader.close();

        int T = res.size();
        double[] resClasses = new double[T];
        for (int i=0;i<T;i++){

            resClasses[i] =res.get(i);

        }

        return resClasses;
    }

    /**
     * Writes a tab-separated header, FPR/TPR for ROC or TPR/PRE for PR, and then the first two
     * entries of each curve point, one point per line.
     */
    protected static void writeCurve(ArrayList<double[]> curve, boolean roc, String outputFile) throws IOException {

        int T=curve.size();
        StringBuffer res = new StringBuffer(T+1);
        if (roc){
            res.append("FPR\tTPR\n");
        }else{
            res.append("TPR\tPRE\n");
        }
        for (int i=0;i<T;i++){

            double[] dummy = curve.get(i);
            res.append(dummy[0]+"\t"+dummy[1]);
            // No newline follows the last point, so the file ends without a line break.
            if (i<T-1){
                res.append("\n");
            }
        }
        writeStringToFile(outputFile,res.toString());
    }

    public static void writeStringToFile(String file, String data) throws IOException {

        FileWriter writer = null;
        try {
            // FileWriter truncates an existing file, so each run replaces earlier curve output.
            writer = new FileWriter(file);
        } catch (IOException e) {
            System.out.println("File: "+file+" not created!");
            throw e;
        }
        writer.write(data);
        writer.close();
    }
}
