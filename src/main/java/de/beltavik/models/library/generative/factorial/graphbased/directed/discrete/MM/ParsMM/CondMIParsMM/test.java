/*
 * Runs a repeated hold-out assessment of a ModelBasedClassifier that pairs a
 * CondMIParsPhasedMarkovModel, trained on foreground sequences of fixed length, with a
 * HomogeneMarkovModel on background sequences, and prints the measured results. All settings are
 * fixed in main. Both samples are read once, and then, for each point of a grid of structural
 * pseudocounts, both models are rebuilt from new parameter objects and assessed. The grid bounds
 * are all zero, so as written exactly one assessment runs.
 */
package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.CondMIParsMM;

import de.beltavik.classifier.AbstractClassifier;
import de.beltavik.classifier.MeasureParameters;
import de.beltavik.classifier.assessment.RepeatedHoldOutAssessParameterSet;
import de.beltavik.classifier.assessment.RepeatedHoldOutExperiment;
import de.beltavik.classifier.modelBased.ModelBasedClassifier;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.io.StringExtractor;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.DiscreteMarkovElementParam;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMMParams;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.HomogeneMarkovModel;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsDiscreteMarkovElementParam;
import de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsMM.ParsPhasedMMParams;
import de.beltavik.results.ListResult;

import java.io.File;
import java.io.PrintWriter;

/**
 * Testclass for the {@link CondMIParsPhasedMarkovModel} 
 */
public class test {
 /**
  * The class has no instances; it is used only through its static main.
  */
 private test(){}
 
 public static void main ( String[] args ){
  // PrintWriter over System.out does not flush on its own, so each printed result is followed by
  // an explicit flush.
  PrintWriter output = null;
  try {
   output = new PrintWriter( System.out );
  } catch(Exception e) {
   e.printStackTrace();
   return;
  }

  //<constructing AlphabetContainer
  String[] alph = {"a","c","g","t"};
  AlphabetContainer alphContainer = null;
  try {
    // This four-symbol alphabet container is the one passed to every background and foreground
    // element parameter set below.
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
  ParsDiscreteMarkovElementParam[] parsdiscMEParams = null;
  HomogeneMarkovModel[] hmm = new HomogeneMarkovModel[1];
  HomogeneMMParams hmmParams = null;
  DiscreteMarkovElementParam hdiscMEParam = null;
  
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
    mp = new MeasureParameters(false,0.999d,0.95d,0.95d);
   } catch ( Exception e ){
    e.printStackTrace();
    return;
  }
  
  // The same mp is passed to every assess call, so the measure selection must be complete before
  // the grid loop starts.
  mp.setSelected(0,false);
  mp.setSelected(MeasureParameters.Measure.Sensitivity,true);
  mp.setSelected(MeasureParameters.Measure.FalsePositiveRate,true);
  mp.setSelected(MeasureParameters.Measure.PositivePredictiveValue,true);
  mp.setSelected(MeasureParameters.Measure.AreaUnderPrecisionRecallCurve,true);
  int iterations = 100;
  // subsequenceLength sets the hold-out partition length, the foreground sequence length, the size
  // of the alphabet assignment array and the number of foreground element parameter sets.
  int subsequenceLength = 16; // cebp
  // These assignments replace the values declared above: the orders stay at 1 and 3, while the ESS
  // values become 16 and 256.
  fgInitialOrder = 1;
  bgInitialOrder = 3;
  fgESS=16.00;
  bgESS=256.00;
  fgStrucPC = 0.0d;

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
   // The same hold-out settings, with 100 iterations over partitions by number of symbols of
   // length 16, are reused for every grid point.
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
   // The foreground sample is cut to length subsequenceLength, while the background sample is read
   // without a length argument.
   fgdata = new Sample_2( alphabetCfg,new StringExtractor(file,238),subsequenceLength);
   file = new File("c:\\Dokumente und Einstellungen\\a\\Eigene Dateien\\mlu\\forschung\\cluster_mirror\\data\\biobase\\tfbs\\eukaria\\bg\\exon_kel_sampled_only_acgt.txt");
   alphabetCbg = new AlphabetContainer( alphabetA );
   bgdata = new Sample_2( alphabetCbg,new StringExtractor(file,800) );

   // ##### structuralPC -> fgSPC bgSPC
   for(fgStrucPC=startfgPC;fgStrucPC<=endfgPC;fgStrucPC+=(endfgPC-startfgPC)/stepsfgPC){  
    for(bgStrucPC=startbgPC;bgStrucPC<=endbgPC;bgStrucPC+=(endbgPC-startbgPC)/stepsbgPC){  
  
     // construct HomogeneMarkovModel
     hdiscMEParam = new DiscreteMarkovElementParam( bgInitialOrder, bgESS, alphContainer, 0 );
     hmmParams = new HomogeneMMParams( MAPParamEstim, hdiscMEParam, startProbType_margCondProb );
     hmm[0] = new HomogeneMarkovModel( hmmParams );
  
     // construct ParsDiscreteMarkovElementParams
     parsdiscMEParams = new ParsDiscreteMarkovElementParam[subsequenceLength];
     // The index is reset on each pass, so the 16 element parameter sets get indices 0 to 15, one
     // per position.
     randVar_idx = 0;
     for( int j=0;j<parsdiscMEParams.length;j++ ){
      // Every position gets the same order, ESS and current fgStrucPC, along with the empty fusion
      // lists.
      parsdiscMEParams[j] = new ParsDiscreteMarkovElementParam( fgInitialOrder,fgESS,alphContainer,randVar_idx++,fgStrucPC,permFusions,forFusions );
     }

     // construct ParsPhasedMarkovModelParams
     ParsPhasedMMParams parspmmParams = new ParsPhasedMMParams( MAPParamEstim,subsequenceLength,parsdiscMEParams );

     // This loop has an empty body and fills every slot of condMIppmm with a new model built from
     // the shared parspmmParams; with length 1 it builds one model.
     for( int k=0;k<condMIppmm.length;condMIppmm[k++] = new CondMIParsPhasedMarkovModel( parspmmParams ) );
  
     // performing assessment
     cv = new RepeatedHoldOutExperiment( new AbstractClassifier[]{ new ModelBasedClassifier(condMIppmm[0],hmm[0]) } );
     result = cv.assess(mp,RepHAPS,fgdata,bgdata);
     // Flushing here makes each grid point's results appear before the next assessment starts.
     result.print(output);
     output.flush();
  
     // if start equals end the step is zero, so leave the loop after one pass
     if(startfgPC==endfgPC) fgStrucPC+=1.0d;
     if(startbgPC==endbgPC) bgStrucPC+=1.0d;
    }
   }
  }catch( Exception e ){
   // Any failure while reading data or assessing ends main, and the remaining grid points are
   // skipped.
   e.printStackTrace();
   return;
  }

 }
}
