/*
 * Reads a foreground sample and a background sample, both cut to sequences of length 16, then
 * calls CondMIParsCAlgoJob.getFusedGCT on them. It prints the number of leaves, the complete score
 * and the XML text of the returned GCT. The call receives the two samples, a byte array, a value
 * derived from fgESS, and fgStrucPC. Any exception during reading or fusing prints a stack trace
 * and ends main.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.CondMIParsMM;

import de.beltavik.classifier.MeasureParameters;
import de.beltavik.classifier.assessment.RepeatedHoldOutAssessParameterSet;
import de.beltavik.classifier.assessment.RepeatedHoldOutExperiment;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.io.StringExtractor;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElement;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMMParams;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMarkovModel;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo.GCT;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;
import de.beltavik.results.ListResult;

import java.io.File;

/**
 * Testclass for {@link CondMIParsCAlgoJob#getFusedGCT} 
 */
public class test2 {
 /**
  * The class has no instances; it is used only through its static main.
  */
 private test2(){}
 
 public static void main ( String[] args ){

  //<constructing AlphabetContainer
  String[] alph = {"a","c","g","t"};
  AlphabetContainer alphContainer = null;
  try {
    alphContainer = new AlphabetContainer( new DiscreteAlphabet(false,alph) );
  } catch( Exception e ) {
   e.printStackTrace();
   return;
  }
  //>

  byte fgInitialOrder = 1; 
  byte bgInitialOrder = 3;
  double fgESS = 25.99;
  double bgESS = 3286.30;


  //variables for parameterising ppmmEM
  int randVar_idx = 0;
  String[] permFusions = new String[]{};
  String[] forFusions = new String[]{};
  
  // build up empty ppmm
  CondMIParsPhasedMarkovModel[] condMIppmm = new CondMIParsPhasedMarkovModel[1];
  ParsDiscreteMarkovElementParam[] parsdiscMEParams = new ParsDiscreteMarkovElementParam[1];
  HomogeneMarkovModel[] hmm = new HomogeneMarkovModel[1];
  HomogeneMMParams hmmParams = null;
  DiscreteMarkovElementParam hdiscMEParam = null;
  
  // testcode 
  DiscreteMarkovElement[] testDME = new DiscreteMarkovElement[2];
  
  byte MAPParamEstim = 2;
  //data
  // construct sampleFG
  Sample_2 fgdata = null;
  Sample_2 bgdata = null;
  // construct AlphabetContainers
  AlphabetContainer alphabetCfg = null;
  AlphabetContainer alphabetCbg = null;
  
  // construct Files
  File file = null;
  
  // init-types
  byte startProbType_margCondProb = 1;
  
  // structural pseudocounts 
  double fgStrucPC = 0.0d; 
  double bgStrucPC = 0.0d;

  RepeatedHoldOutExperiment cv = null;

  // measures
  MeasureParameters mp = null;
  try {
    // Any failure while building the measure parameters stops main before any data is read.
    mp = new MeasureParameters(false,0.999d,0.95d,0.95d);
   } catch ( Exception e ){
    e.printStackTrace();
    return;
  }
  
  mp.setSelected(0,false);
  mp.setSelected(MeasureParameters.Measure.Sensitivity,true);
  mp.setSelected(MeasureParameters.Measure.FalsePositiveRate,true);
  mp.setSelected(MeasureParameters.Measure.PositivePredictiveValue,true);
  mp.setSelected(MeasureParameters.Measure.AreaUnderPrecisionRecallCurve,true);
  int iterations = 100;
  int subsequenceLength = 16; // cebp
  fgInitialOrder = 1;
  bgInitialOrder = 3;
  // These assignments replace the values declared above. fgESS becomes 16.60, from which the third
  // argument of getFusedGCT is derived, and fgStrucPC becomes -10, which is passed unchanged.
  fgESS=16.60;
  bgESS=256.00;
  fgStrucPC = -10.0d;

  bgStrucPC = 0.0d;

  // <structural pc vars>
  double startfgPC = fgStrucPC;
  double endfgPC = 0.0;

  double stepsfgPC = 1.0d;
  
  double startbgPC = 0.0d;
  double endbgPC = 0.0d;
  double stepsbgPC = 1.0d; // #steps = (end-start)/steps
  // </structural pc vars>

  double[] percentToExclude = new double[]{0.10f,0.10f};
  
  ListResult result = null;  
  RepeatedHoldOutAssessParameterSet RepHAPS = null;
  try {
   // Building this parameter set can throw, and a failure here returns before any file is opened.
   RepHAPS = new RepeatedHoldOutAssessParameterSet( Sample_2.PartitionMethod.PARTITION_BY_NUMBER_OF_SYMBOLS, subsequenceLength,false, iterations, percentToExclude );  
  }catch ( Exception e ){
   e.printStackTrace();
   return;
  }  
  
  
  try {
   //construct alphabetContainers for fg/bg
   int[] assignment = new int[subsequenceLength];
   DiscreteAlphabet[] alphabetA = new DiscreteAlphabet[]{new DiscreteAlphabet(false,alph)};
   alphabetCfg = new AlphabetContainer(alphabetA,assignment);
   // construct data
   file = new File("c:\\Dokumente und Einstellungen\\a\\Eigene Dateien\\mlu\\forschung\\cluster_mirror\\data\\biobase\\tfbs\\eukaria\\cebp\\cebp_only_acgt.txt");
   // The foreground sample is read with subsequenceLength, so its sequences have length 16.
   fgdata = new Sample_2( alphabetCfg,new StringExtractor(file,238),subsequenceLength);
   file = new File("c:\\Dokumente und Einstellungen\\a\\Eigene Dateien\\mlu\\forschung\\cluster_mirror\\data\\biobase\\tfbs\\eukaria\\bg\\exon_kel_sampled_only_acgt.txt");
   alphabetCbg = new AlphabetContainer( alphabetA );
   // The background sample is also given subsequenceLength, so both samples passed to getFusedGCT
   // hold sequences of length 16.
   bgdata = new Sample_2( alphabetCbg,new StringExtractor(file,800),subsequenceLength );
   
    // basicLength equals the four symbols of the alphabet, and its square, 16, divides fgESS in
    // the call below.
    int basicLength = 4;
    Sample_2[] sample_s = new Sample_2[]{fgdata,bgdata};
    // The samples go in the order foreground, background, paired with the bytes 1 and 0. The third
    // argument is 16.60 / 4^2 = 16.60 / 16 = 1.0375, and the fourth is fgStrucPC, which is -10.
    GCT ret = CondMIParsCAlgoJob.getFusedGCT(sample_s,new byte[]{1,0},fgESS/Math.pow(basicLength,2.0),fgStrucPC);
    // The results go straight to System.out: one line for the leaf count, one for the complete
    // score, then the XML text.
    System.out.println("resulting GCT has "+ret.getNumOfLeaves()+" leaves");
    System.out.println("completeScore "+ret.getCompleteScore());
    System.out.println(ret.toXML().toString());
   
  }catch( Exception e ){
   // A failure in reading either file or in fusing the GCT prints the trace and ends main before
   // anything is printed.
   e.printStackTrace();
   return;
  }
  
 }
}
