/*
 * Compares two segmentation methods on a second validation data set using the same pipeline.
 * Validation profiles are thresholded into per-point labels. Each method's scores are flattened in
 * the same order and split by label into sorted groups. The groups feed library routines for ROC
 * and precision-recall areas and TPR at four specificities. Per-method ROC curves and one summary
 * table are written as tab-separated text.
 */
package RENTANIX;

import RENTARA.DataLoader;

import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Evaluates and compares the performance of the segmentation methods RENTARA and SHMM.
 */
public class ModelEvaluator_Glioma {
    public static void main(String[] args) throws Exception{
        
        String outputPath = "/home/lab/researcher/CaseStudies/RENTANIX_Glioma/CaseStudies/ARHMMs/OtherMethods/MethodePerformance/";
        
        String valPath = "/home/lab/researcher/CaseStudies/RENTANIX_Glioma/CaseStudies/ARHMMs/OtherMethods/";
        String valFile = "Final_GliomaACGHData_For_RENTANIX.txt";
        
        // load validation data, which is required in order to evaluate the performance of each model
        DataLoader valLoader = new DataLoader(valPath+valFile,false);
        // The label array follows this sample's point order. Both score files must list matching
        // profiles and lengths in the same order, since pairing is by flat index only.
        Sample_2 valProfiles = valLoader.getSample();
        
        // construct list of gold standard labels
        double cnThreshold = 1.0+1; // setup copy number threshold using in the evaluation
        // 1.0+1 evaluates to 2.0, so points with value 2.0 or more are true. The value prints as
        // 2.0 in file names, such as Processed_SHMM_LogCNT_2.0_ROC.txt.
        boolean[] arrayCGHLabels = getGlobalValidationLabelList(valProfiles,cnThreshold);
        
        System.out.println(arrayCGHLabels.length);
        
        // evaluate specificities
        double[] specificity = new double[]{0.99,0.97,0.95,0.9};
        // Entry s fills column TPR_at_(1-specificity[s])FPR of the header, so reordering these
        // values mislabels the table.
        int S = specificity.length;
        
        
        String scorePath = "/home/lab/researcher/CaseStudies/RENTANIX_Glioma/CaseStudies/ARHMMs/OtherMethods/SegmentationScores/";
        // Each name selects the file Processed_<name>.segscores.txt and begins one table row.
        String methods[] = new String[]{"RENTARA","SHMM"};
        String prefix = "Processed_";
        String suffix = ".segscores.txt";
        
        int M = methods.length;
        
        // string buffer for a summary
        StringBuffer resultsTable = new StringBuffer(1000);
        resultsTable.append("Method\tAU-ROC\tAU-PRC\tTPR_at_0.01FPR\tTPR_at_0.03FPR\tTPR_at_0.05FPR\tTPR_at_0.1FPR\n");
        
        for (int i=0; i<M; i++){
            System.out.println(methods[i]);
            resultsTable.append(methods[i]);
            resultsTable.append("\t");
            // load scores of the current method
            DataLoader scoreLoader = new DataLoader(scorePath+prefix+methods[i]+suffix,false);
            Sample_2 scoreProfiles = scoreLoader.getSample();
            // scores[k] is matched with arrayCGHLabels[k] by position only.
            double[] scores = getGlobalScoreList(scoreProfiles);
            System.out.println(scores.length);
            
            // Perform threshold independent evaluation
            double[][] classScores = getScoresForForeAndBackgroundClass(scores, arrayCGHLabels);
            ArrayList<double[]> curve = new ArrayList<>(10000);
            System.out.println("AUC-ROC:\t"+ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(classScores[0], classScores[1], curve));
            String outputFile = outputPath+prefix+methods[i]+"_LogCNT_"+cnThreshold+"_ROC.txt";
            // Only the ROC curve is saved. Its header is FPR/TPR because roc is true.
            writeCurve(curve, true, outputFile);
            resultsTable.append(ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(classScores[0], classScores[1], curve));
            resultsTable.append("\t");
            
            // A new list for the precision-recall curve, which stays in memory only.
            curve = new ArrayList<>(10000);
            System.out.println("AUC-PRC:\t"+ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(classScores[0], classScores[1], curve));
            resultsTable.append(ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(classScores[0], classScores[1], curve));
            resultsTable.append("\t");
            
            // Perform threshold dependent evaluations
            for (int s=0; s<S; s++){
                // res carries the TPR the library finds at FPR 1 - specificity[s] and the score
                // threshold it used, which is printed but not tabulated.
                ScoreBasedPerformanceMeasureDefinitions.ThresholdMeasurePair res = ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity(classScores[0], classScores[1], specificity[s]);
                System.out.println("TPR:\t"+res.getMeasure()+"\tFPR:\t"+(1.0-specificity[s])+"\tThreshold:\t"+res.getThreshold());
                resultsTable.append(res.getMeasure());
                // The last of the four values ends the row with a newline instead of a tab.
                if (s<S-1){
                    resultsTable.append("\t");
                }else{
                    resultsTable.append("\n");
                }
            }
            System.out.println("-----------------------------------");
        }// for i
        
        // Written once at the end, overwriting any earlier file of that name.
        writeStringToFile(outputPath+prefix+"PerformanceOverview_LogCNT_"+cnThreshold+".txt", resultsTable.toString());
    }
    
    /**
     * If the FileWriter cannot be created, the path is printed and the exception propagates to
     * main.
     */
    private static void writeStringToFile(String file, String data) throws IOException{
        FileWriter writer = null;
        try{
            writer = new FileWriter(file);
        }catch(IOException e){
            System.out.println("File: "+file+" not created!");
            throw e;
        }
        
        writer.write(data);
        writer.close();
    }// writeStringToFile
    
    
    /**
     * Sizes the result by summing all profile lengths, then labels each point in profile order
     * with a running index. Lengths 4 and 1 give 5 labels, the last one from the second profile.
     * No profiles means an empty array.
     */
    protected static boolean[] getGlobalValidationLabelList(Sample_2 valProfiles, double cnThreshold){
        int N = valProfiles.getNumberOfElements();
        int T=0;
        for (int i=0; i<N; i++){
            T += valProfiles.getElementAt(i).getLength();
        }
        boolean[] res = new boolean[T];
        
        T=0;
        for (int i=0; i<N; i++){
            int K = valProfiles.getElementAt(i).getLength();
            
            Sequence dummy = valProfiles.getElementAt(i);
            
            for (int t=0; t<K; t++){
                // At or above the threshold counts as true, so 2.0 itself is labelled true.
                if (dummy.continuousVal(t)>=cnThreshold){
                    res[T] = true;
                }else{
                    res[T] = false;
                }
                T++;
            }
        }
        return res;
    }// getGlobalValidationLabelList
    
    /**
     * Flattens the score profiles exactly as the labels are flattened, giving one value per point.
     */
    protected static double[] getGlobalScoreList(Sample_2 scores){
        int N = scores.getNumberOfElements();
        int T=0;
        for (int i=0; i<N; i++){
            T += scores.getElementAt(i).getLength();
        }
        double[] res = new double[T];
        
        T=0;
        for (int i=0; i<N; i++){
            int K = scores.getElementAt(i).getLength();
            
            Sequence dummy = scores.getElementAt(i);
            
            for (int t=0; t<K; t++){
                res[T] = dummy.continuousVal(t);
                T++;
            }
        }
        return res;
    }// getGlobalScoreList
    
    /**
     * Routes each score to the true or false group by classes[t], then copies each group into an
     * array and sorts it ascending. For example, scores {3,1,2} with labels {true,false,true}
     * yield {2,3} and {1}. An index error follows if classes is shorter than scores.
     */
    public static double[][] getScoresForForeAndBackgroundClass(double[] scores, boolean[] classes){
        
        double[][] res = new double[2][];
        
        int T = scores.length;
        
        ArrayList<Double> foreground = new ArrayList<>(10000);
        ArrayList<Double> background = new ArrayList<>(10000);
        
        for (int t=0; t<T; t++){
            if (classes[t]){
                foreground.add(scores[t]);
            }else{
                background.add(scores[t]);
            }
        }// for t
        
        res[0] = new double[foreground.size()];
        for (int t=0; t<foreground.size(); t++){
            res[0][t] = foreground.get(t);
        }
        Arrays.sort(res[0]);
        
        res[1] = new double[background.size()];
        for (int t=0; t<background.size(); t++){
            res[1][t] = background.get(t);
        }
        Arrays.sort(res[1]);
        
        return res;
    }// getScoresForForeAndBackgroundClass
    
    /**
     * Emits a header and then one "x<TAB>y" line per point from entries 0 and 1 of each array,
     * without a trailing newline. An empty curve gives just the header.
     */
    protected static void writeCurve(ArrayList<double[]> curve, boolean roc, String outputFile) throws IOException{
        int T = curve.size();
        
        StringBuffer res = new StringBuffer(T+1);
        if (roc){
            res.append("FPR\tTPR\n");
        }else{
            res.append("TPR\tPRE\n");
        }
        for (int i=0; i<T; i++){
            double[] dummy = curve.get(i);
            res.append(dummy[0]+"\t"+dummy[1]);
            if (i<T-1){
                res.append("\n");
            }
        }
        
        writeStringToFile(outputFile, res.toString());
    }// writeCurve
    
    
}// class
