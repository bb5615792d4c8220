/*
 * Scores one array-CGH data set with a stored parsimonious HMM and checks the scores against
 * resequencing truth lists. Truth is loaded once per coverage threshold. Each tile is scored from
 * the model's gamma output over the loaded profiles. Tiles are paired with the truth, sorted, and
 * passed to a performance measure. That measure prints TPR at fixed FPR levels and writes ROC and
 * precision-recall tables next to the model file. Two helpers turn decoded state paths or
 * posterior values into newline-separated text.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import MelnoVan.MelnoVan_2;

import BravoRio.HMM_Comperator;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.util.Arrays;

public class Evaluate_SinglePHHMMs {

    public static void main(String[] args) throws Exception{

      String evaluationDataSetNumber="6486702";
      String evaluationDataSetName="6486702_unavg_segMNT.txt";
      String dataPath="/home/analyst/CaseStudies/PartnerCaseStudy/RawData/";
      String model="/home/analyst/WELLEREN4_EcLs_-20_Init_2.txt";
      CGHDataLoader loader;
      Sample_2 profiles;
      loader=new CGHDataLoader(dataPath+evaluationDataSetName);
      profiles=loader.getProfiles();
      // T counts tiles in the first five profiles only. Every per-tile array below is sized T, so
      // refScore and each truth list must have at least T entries in the same tile order.
      int numberOfChr=5;
      int T=0;
      for(int c=0;c<numberOfChr;++c){
          T+=profiles.getElementAt(c).length();
      }
      String[] DataSets={"6486702","6487302","6487002","6487602","7357902","7355302"};              
      String[] Chips={"chip1","chip2","chip1","chip2","chip1","chip2"};
      String[] Labels={"C24_vs_Col","C24_vs_Col","Cvi_vs_Col","Cvi_vs_Col","Cvi_vs_Col","Cvi_vs_Col"};
      int N=DataSets.length;
      String chip="";
      String label="";
      // Linear lookup of chip and label by data set number. If the number is missing, both stay
      // empty and the truth-file path is built from empty parts.
      for(int n=0;n<N;++n){
          if(evaluationDataSetNumber.equals(DataSets[n])){
              chip=Chips[n];
              label=Labels[n];
              break;
          }
      }
      String reseqFile;
      // With SOLiD fixed to false, the truth file and output names always take the Zeller/Affy
      // branch.
      boolean SOLiD=false;
      double[] coverage={25,60};         
      int C=coverage.length;
      if(!SOLiD){
      String reseqPath="/home/analyst/CaseStudies/Arabidopsis_ACGH_CaseStudy/ArrayCGHCaseStudies_CompleteClustering/Validation/";
          reseqFile=reseqPath+label+"_Tiles_"+chip+"_covered_by_Zeller.txt";      
      }else{
      String reseqPath="/home/analyst/CaseStudies/Arabidopsis_ACGH_CaseStudy/ReSequencing/SOLiD/Tiles_vs_Coverage/C24_vs_Col/";
          reseqFile=reseqPath+label+"_Tiles_"+chip+"_covered_by_SOLiD.txt";
      }
      // Row c holds the truth flags at coverage[c]. It is indexed by the same tile position t as
      // refScore.
      boolean[][] resequencingTruth=new boolean[C][];
      for(int c=0;c<C;++c){
          resequencingTruth[c]=WELLEREN_AnalyzerExtended.getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth(reseqFile,coverage[c]));
      }
      ContinuousParsimoniousHiddenMarkovModel refHMM=new ContinuousParsimoniousHiddenMarkovModel(model);
      double[] fixedFPR={0.01,0.025};
      int DiffLevels=fixedFPR.length;
      WELLEREN_AnalyzerExtended.Tile[][] tilesStatePosterior;
      HMM_Comperator.Tile[][] pointPerfTile;
      
      WELLEREN_AnalyzerExtended.PerformMeasure[] refPerformStatePosterior;
      double[] refScore=WELLEREN_AnalyzerExtended.getDoubleList(refHMM.gamma(profiles));
      tilesStatePosterior=new WELLEREN_AnalyzerExtended.Tile[C][T];
      pointPerfTile=new HMM_Comperator.Tile[C][T];
      refPerformStatePosterior=new WELLEREN_AnalyzerExtended.PerformMeasure[C];
      for(int c=0;c<C;++c){    
          tilesStatePosterior[c]=new WELLEREN_AnalyzerExtended.Tile[T];
          for(int t=0;t<T;++t){
              // Each tile pairs the model score at position t with the truth flag at that same
              // position.
              tilesStatePosterior[c][t]=new WELLEREN_AnalyzerExtended.Tile(refScore[t],resequencingTruth[c][t],0,false);
          }
          // The sort order comes from Tile's compareTo. The tiles must be sorted before
          // PerformMeasure walks them as a ranking.
          Arrays.sort(tilesStatePosterior[c]);
          refPerformStatePosterior[c]=new WELLEREN_AnalyzerExtended.PerformMeasure(tilesStatePosterior[c]);
      }          
      for(int c=0;c<C;++c){
          System.out.println("State Posterior");
              for(int l=0;l<DiffLevels;++l){
              // The printed level is 100 minus the coverage, so coverage 25 is reported as 75.
              System.out.println((100-coverage[c])+"\tFPR:"+fixedFPR[l]+"\tTPR:\t"+refPerformStatePosterior[c].getTPR_for_Fixed_FPR(fixedFPR[l]));
              }
      }
      for(int c=0;c<C;++c){
          if(SOLiD){
             // The cast drops any fraction. Coverage 60 gives a file named model +
             // "_Affy40_ROC.txt".
             MelnoVan_2.writeStringToFile(model+"_SOLiD"+(100-(int)coverage[c])+"_ROC.txt",refPerformStatePosterior[c].getROC_Basics().toString());
          }else{
             MelnoVan_2.writeStringToFile(model+"_Affy"+(100-(int)coverage[c])+"_ROC.txt",refPerformStatePosterior[c].getROC_Basics().toString());
          }
      }
      for(int c=0;c<C;++c){
        if(SOLiD){
            MelnoVan_2.writeStringToFile(model+"_SOLiD"+(100-(int)coverage[c])+"_PRC.txt",refPerformStatePosterior[c].getPR_Basics().toString());
        }else{
            MelnoVan_2.writeStringToFile(model+"_Affy"+(100-(int)coverage[c])+"_PRC.txt",refPerformStatePosterior[c].getPR_Basics().toString());
        }
      }
  }

    /**
     * Writes one character per position for every path in turn: symbol 0 as "-", 1 as "=" and 2 as
     * "+". The three checks test exclusive values, so at most one line is added per position, and
     * any other symbol adds nothing.
     */
    public static StringBuffer getStatePosteriorDecodingSequence(StateSequence[] paths){
        int N=paths.length;
        StringBuffer res=new StringBuffer(10000);
        int T,symb;
        for(int i=0;i<N;++i){
            T=paths[i].getLength();
            for(int t=0;t<T;++t){
                symb=paths[i].getInternalSymbolAt(t);
                if(symb==0){
                    res.append("-"+"\n");
                }if(symb==1){
                    res.append("="+"\n");
                }if(symb==2){
                    res.append("+"+"\n");
                }
            }
        }
        return res;
    }

    /**
     * Writes each value on its own line, in array order.
     */
    public static StringBuffer getStatePosteriorSequence(double[] paths){
        int N=paths.length;
        StringBuffer res=new StringBuffer(10000);
        for(int i=0;i<N;++i){
            res.append(paths[i]+"\n");
        }
        return res;
    }
}
