/*
 * Loads ten Snijders CGH profile files of 23 chromosomes each, unions them, and opens a stored
 * parsimonious HMM. Static helpers derive inverse-gamma shape and scale from the profiles. Other
 * helpers read 0/other label files and flatten log ratios or state posteriors into one array in
 * profile order. For evaluation, GeneArraySortedByScore ranks genes by descending score.
 * PerformMeasure then turns that ranking into cumulative confusion counts, and BindPerformMeasures
 * sorts paired rates so threshold lookups and ROC/PR tables can scan them in ascending order.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class Evaluate_SinglePHHMMs_Snijders {

    public static void main(String[] args) throws Exception{
        String outputPath="/home/analyst/";
      String dataPath="/home/analyst/Documents/Latex/myPapers/Parsimonious Higher-Order Hidden Markov Models for Enhanced Comparative Genomics/Revision/DataSets_and_OtherMethods/Snijder_Data/";
      String[] dataSets={"Snijders_gm01524.txt",
                         "Snijders_gm01750.txt",
                         "Snijders_gm02948.txt",
                         "Snijders_gm03134.txt",
                         "Snijders_gm03563.txt",
                         "Snijders_gm03576.txt",
                         "Snijders_gm04435.txt",
                         "Snijders_gm07081.txt",
                         "Snijders_gm13031.txt",
                         "Snijders_gm13330.txt"};

      int M=dataSets.length;
      int numberOfChr=23;
      Sample_2[] individualProfiles=new Sample_2[M];
      CGHDataLoader loader;
      for(int i=0;i<M;++i){
        loader=new CGHDataLoader(dataPath+dataSets[i],numberOfChr);
        individualProfiles[i]=loader.getProfiles();
      }
      Sample_2.union(individualProfiles);

      String model="WELLEREN_Snijders_1_EcLs_-1000.txt";
      new ContinuousParsimoniousHiddenMarkovModel(outputPath+model);
    }
    /**
     * Shape is half the total number of measurements. Profiles of lengths 100 and 50 give 75.
     */
    private static double getShapeOfInvertedGamma(Sample_2 profiles){
        double shape=0;
        int N=profiles.getNumberOfElements();
        Sequence logRatios;
        for(int i=0;i<N;++i){                     
            logRatios=profiles.getElementAt(i);                        
            shape+=logRatios.length();
        }
        shape/=2;        
        return shape;
    }    
    /**
     * Uses two passes. The first finds the mean over every measurement of every profile. The
     * second sums squared deviations from that mean. The scale is half this sum and is not divided
     * by the count, so values 1 and 3 give mean 2, squared sum 2 and scale 1. With no measurements
     * the mean is 0/0, which is NaN.
     */
    public static double getScaleOfInvertedGamma(Sample_2 profiles){       
        int N=profiles.getNumberOfElements();        
        double sampleMean=0;
        Sequence logRatios;
        int L;   
        double numberOfMeasurements=0;
        for(int i=0;i<N;++i){            
            logRatios=profiles.getElementAt(i);              
            L=logRatios.length();
            numberOfMeasurements+=L;
            for(int j=0;j<L;++j){
                sampleMean+=logRatios.continuousVal(j);
            }
        }
        sampleMean/=numberOfMeasurements;
        double biasedSampleVariance=0;
        for(int i=0;i<N;++i){            
            logRatios=profiles.getElementAt(i);              
            L=logRatios.length();            
            for(int j=0;j<L;++j){
                biasedSampleVariance+=Math.pow(logRatios.continuousVal(j)-sampleMean, 2);
            }
        }
        double scale=biasedSampleVariance/2;
        return scale;
    }    
     /**
      * Reads one label per line. Only a line that is exactly "0" becomes false; every other line,
      * blank ones included, becomes true. A missing file is reported on stdout and the exception
      * is rethrown, and the reader is closed in the finally block even if reading fails.
      */
     protected static boolean[] getGlobalValidationLabelList(String file) throws IOException{

        BufferedReader CGHFile=null;
        try{
          CGHFile= new BufferedReader(new FileReader(file));
        }catch(FileNotFoundException e){
            System.out.println("File: '"+file+"' not found!");
            throw e;
        }

        String readedLine;
        ArrayList<Boolean> res=new ArrayList<Boolean>(20000);
        try{
            while((readedLine = CGHFile.readLine()) != null) {
                if(readedLine.equals("0")){
                    res.add(false);
                }else{
                    res.add(true);
                }
            }
        }finally{
            CGHFile.close();
        }
        int N=res.size();
        boolean[] r=new boolean[N];
        for(int i=0;i<N;++i){
            r[i]=res.get(i);
        }
        return r;
    }

    /**
     * The first pass sums profile lengths to size the array. The second pass reuses T as the write
     * cursor, so profile i's values follow those of profiles 0 to i-1.
     */
    protected static double[] getGlobalLogRatioList(Sample_2 profiles){

        int N=profiles.getNumberOfElements();
        int T=0;
        for(int i=0;i<N;++i){
            T+=profiles.getElementAt(i).length();
        }
        double[] res=new double[T];
        T=0;
        for(int i=0;i<N;++i){
            int K=profiles.getElementAt(i).length();
            for(int t=0;t<K;++t){
                res[T]=profiles.getElementAt(i).continuousVal(t);
                T++;
            }
        }
        return res;
    }


/**
 * Concatenates posterior rows across matrices in the same way as the log-ratio list. This keeps
 * the scores aligned with the log ratios when the matrices come from the same profiles.
 */
protected static double[] getGlobalScoreList(Matrix[] statePosteriors){

        int N=statePosteriors.length;
        int T=0;
        for(int i=0;i<N;++i){
            T+=statePosteriors[i].getNumberOfRows();
        }
        double[] res=new double[T];
        T=0;
        for(int i=0;i<N;++i){
            int K=statePosteriors[i].getNumberOfRows();
            for(int t=0;t<K;++t){
                // score is one minus the posterior of state 1
                res[T]=1-statePosteriors[i].getElementAt(t,1);
                T++;
            }
        }
        return res;
    }
  /**
   * Expects genes already ordered by descending score, as GeneArraySortedByScore returns them.
   * Entry t holds the confusion counts when the top t+1 genes are called positive.
   */
  public static class PerformMeasure{

        public PerformMeasure(Gene[] genes){
            T=genes.length;
            tp=new double[T];
            fp=new double[T];
            fn=new double[T];
            tn=new double[T];
            scores=new double[T];
            // tr and fa count positives and negatives in the whole list and seed the counts at the
            // first cut-off.
            int tr=0;
            int fa=0;
            for(int t=0;t<T;++t){
                scores[t]=genes[t].getScore();
                if(genes[t].isInBCD()){
                    tr++;
                }else{
                    fa++;
                }
            }
            System.out.println("True : "+tr);
            System.out.println("False: "+fa);
            // genes[0] must exist. With tr=2 and fa=3 and a positive first gene, the start is
            // tp=1, fp=0, tn=3, fn=1.
            if(genes[0].isInBCD()){
              tp[0]=1;
              fp[0]=0;
              tn[0]=fa;
              fn[0]=tr-1;
            }else{
              tp[0]=0;
              fp[0]=1;
              tn[0]=fa-1;
              fn[0]=tr;
            }
            // Each step moves one more gene into the called set. Therefore tp+fn stays tr, fp+tn
            // stays fa, and tp+fp equals t+1.
            for(int t=1;t<T;++t){
                if(genes[t].isInBCD()){
                    tp[t]=tp[t-1]+1;
                    fn[t]=fn[t-1]-1;
                    tn[t]=tn[t-1];
                    fp[t]=fp[t-1];
                }else{
                    tp[t]=tp[t-1];
                    fn[t]=fn[t-1];
                    tn[t]=tn[t-1]-1;
                    fp[t]=fp[t-1]+1;
                }
            }
        }

        /**
         * Equals tp/tr at each cut-off. If there are no positives the result is 0/0, which is NaN.
         */
        public double[] getTPR(){
            double[] TPR=new double[T];
            for(int t=0;t<T;++t){
              TPR[t]=tp[t]/(tp[t]+fn[t]);
            }
            return TPR;
        }
        
        public double getTPR(int t){
              return tp[t]/(tp[t]+fn[t]);
        }
        
        /**
         * Pairs TPR with FPR and sorts by FPR ascending, with ties kept in ranking order because
         * Arrays.sort on objects is stable. It returns the TPR just before the first FPR above the
         * target. For FPR 0, 0.02 and 0.03 with target 0.025, it stops at index 2 and returns
         * TPR[1]. If the first FPR already exceeds the target, it returns 0.
         */
        public double getTPR_for_Fixed_FPR(double fpr){
            double[] FPR=getFPR();
            double[] TPR=getTPR();
            BindPerformMeasures[] perf=BindPerformMeasures.getBindedPerformMeasures(TPR,FPR);
            int T=perf.length;
            int level=0;
            for(int t=0;t<T;++t){
                if(perf[t].getMeasure2()>fpr){
                    level=t-1;
                    break;
                }
            }
            if(level<0){
                return 0;
            }
            return perf[level].getMeasure1();
        }
        
        /**
         * Uses the same scan as the TPR lookup but reads the gene score. The result is the score
         * threshold of the last cut-off whose FPR stays within the target.
         */
        public double getMinScore_for_Fixed_FPR(double fpr){
            double[] FPR=getFPR();
            BindPerformMeasures[] perf=BindPerformMeasures.getBindedPerformMeasures(scores,FPR);
            int T=perf.length;
            int level=0;
            for(int t=0;t<T;++t){
                if(perf[t].getMeasure2()>fpr){
                    level=t-1;
                    break;
                }
            }
            return perf[level].getMeasure1();
        }
        
        /**
         * Writes a header and then one tab-separated TPR/FPR row per cut-off, ordered by ascending
         * FPR.
         */
        public StringBuffer getROC_Basics(){
            double[] FPR=getFPR();
            double[] TPR=getTPR();
            BindPerformMeasures[] perf=BindPerformMeasures.getBindedPerformMeasures(TPR,FPR);
            StringBuffer roc=new StringBuffer(1000);
            roc.append("TPR"+"\t"+"FPR"+"\n");
            double[][] res=new double[2][];
            int T=perf.length;
            res[0]=new double[T];
            res[1]=new double[T];
            for(int t=0;t<T;++t){
                res[0][t]=perf[t].getMeasure1();
                res[1][t]=perf[t].getMeasure2();
                roc.append(res[0][t]+"\t"+res[1][t]+"\n");
            }
            return roc;
        }
        
        /**
         * Pairs precision with TPR and sorts by TPR. Each row writes TPR before precision to match
         * the header.
         */
        public StringBuffer getPR_Basics(){
            double[] PRE=getPRE();
            double[] TPR=getTPR();
            BindPerformMeasures[] perf=BindPerformMeasures.getBindedPerformMeasures(PRE,TPR);
            StringBuffer prc=new StringBuffer(1000);
            prc.append("TPR"+"\t"+"PRE"+"\n");
            double[][] res=new double[2][];
            int T=perf.length;
            res[0]=new double[T];
            res[1]=new double[T];
            for(int t=0;t<T;++t){
                res[0][t]=perf[t].getMeasure1();
                res[1][t]=perf[t].getMeasure2();
                prc.append(res[1][t]+"\t"+res[0][t]+"\n");
            }
            return prc;
        }
        
        /**
         * Equals fp/fa at each cut-off.
         */
        public double[] getFPR(){            
            double[] FPR=new double[T];
            for(int t=0;t<T;++t){
              FPR[t]=fp[t]/(tn[t]+fp[t]);
            }
            return FPR;
        }
        
        public double getFPR(int t){
              return fp[t]/(tn[t]+fp[t]);
        }
        
        /**
         * Works like the fixed-FPR lookup with the roles swapped. Entries are sorted by TPR, and
         * the result is the FPR of the last cut-off before TPR exceeds the target.
         */
        public double getFPR_for_Fixed_TPR(double tpr){
            double[] TPR=getTPR();
            double[] FPR=getFPR();
            BindPerformMeasures[] perf=BindPerformMeasures.getBindedPerformMeasures(FPR,TPR);
            int T=perf.length;
            int level=0;
            for(int t=0;t<T;++t){
                if(perf[t].getMeasure2()>tpr){
                    level=t-1;
                    break;
                }
            }
            return perf[level].getMeasure1();
        }
        /**
         * Equals tn/fa, which is one minus the FPR at the same cut-off.
         */
        public double[] getSpecificity(){
            double[] specificity=new double[T];
            for(int t=0;t<T;++t){
              specificity[t]=tn[t]/(tn[t]+fp[t]);
            }
            return specificity;
        }
        
        /**
         * The denominator is t+1, so it is never zero. A list starting with a negative then two
         * positives gives 0, 0.5 and 0.667.
         */
        public double[] getPRE(){
            double[] precision=new double[T];
            for(int t=0;t<T;++t){
              precision[t]=tp[t]/(tp[t]+fp[t]);
            }
            return precision;
        }
        
        public double getPRE(int t){
              return tp[t]/(tp[t]+fp[t]);
        }
        
        /**
         * Pairs precision with FNR, sorts by FNR ascending, and returns the precision just before
         * FNR first exceeds the target.
         */
        public double getPRE_for_Fixed_FNR(double fnr){
            double[] FNR=getFNR();
            double[] PRE=getPRE();
            BindPerformMeasures[] perf=BindPerformMeasures.getBindedPerformMeasures(PRE,FNR);
            int T=perf.length;
            int level=0;
            for(int t=0;t<T;++t){
                if(perf[t].getMeasure2()>fnr){
                    level=t-1;
                    break;
                }
            }
            return perf[level].getMeasure1();
        }
        
        /**
         * When tp+fn is zero, which means the list has no positives, FNR is set to 0 instead of
         * dividing by zero.
         */
        public double[] getFNR(){
            double dummy;
            double[] fnr=new double[T];
            for(int t=0;t<T;++t){
              dummy=fn[t]+tp[t];
              if(dummy!=0){
                fnr[t]=fn[t]/dummy;
              }else{
                fnr[t]=0;
              }
            }
            return fnr;
        }

        /**
         * Counts are held as doubles so every rate above uses floating-point division. T is the
         * number of genes and the length of each array.
         */
        double[] tp;
        double[] fp;
        double[] fn;
        double[] tn;
        double[] scores;
        int T;
    }
   /**
    * Pairs two values so that sorting by the second also carries along the first.
    * getBindedPerformMeasures reads measure2 at every index of measure1, so measure2 must be at
    * least as long. compareTo orders by measure2 ascending only, and the stable sort leaves equal
    * measure2 values in input order.
    */
   public static class BindPerformMeasures implements Comparable{
        public BindPerformMeasures(double measure1,double measure2){
            this.measure1=measure1;
            this.measure2=measure2;
        }
        public static BindPerformMeasures[] getBindedPerformMeasures(double[] measure1,double[] measure2){
            int T=measure1.length;
            BindPerformMeasures[] res=new BindPerformMeasures[T];
            for(int t=0;t<T;++t){
                res[t]=new BindPerformMeasures(measure1[t],measure2[t]);
            }
            Arrays.sort(res);
            return res;
        }
        public double getMeasure1(){
            return measure1;
        }
        public double getMeasure2(){
            return measure2;
        }
        public int compareTo(Object o){
            BindPerformMeasures c=(BindPerformMeasures)o;
            if(measure2<c.measure2){
                return -1;
            }else{
                if(measure2==c.measure2){
                    return 0;
                }else{
                    return 1;
                }
            }
        }

        double measure1;
        double measure2;
    }
    /**
     * compareTo is reversed, so Arrays.sort orders genes by descending score. isInBCD returns the
     * flag given as diffExpressed.
     */
    public static class Gene implements Comparable{

        public Gene(double score,double logRatio,boolean diffExpressed){
            this.score=score;
            this.logRatio=logRatio;
            this.diffExpressed=diffExpressed;
        }
        public double getScore(){
            return score;
        }
        public double getLogRatio(){
            return logRatio;
        }
        public boolean isInBCD(){
            return diffExpressed;
        }
        public int compareTo(Object o){
            Gene c=(Gene)o;
            if(score<c.score){
                return 1;
            }else{
                if(score==c.score){
                    return 0;
                }else{
                    return -1;
                }
            }
        }
        private double score;
        private double logRatio;
        private boolean diffExpressed;
    }

    /**
     * Combines three parallel arrays indexed by position in scores, so the other two need at least
     * that many entries. The result is in descending score order, with ties kept in input order,
     * which is the ranking PerformMeasure expects.
     */
    public static Gene[] GeneArraySortedByScore(double[] scores, double[] logRatios, boolean[] diffExpressed){
        int T=scores.length;
        Gene[] res=new Gene[T];

        for(int t=0;t<T;++t){
            res[t]=new Gene(scores[t],logRatios[t],diffExpressed[t]);
        }
        Arrays.sort(res);
        return res;
    }
}
