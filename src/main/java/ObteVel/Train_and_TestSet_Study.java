/*
 * Runs the same evaluation as ParameterStudy for a second chip, with the stored higher-order HMM,
 * two replicate GFF tracks and the validation label file all read from one directory. Profile i of
 * both replicates forms one two-dimensional sequence, log state posteriors become a score list,
 * labels at coverage threshold 100 split the scores into two groups, and AUC-ROC, AUC-PR and
 * sensitivity at specificities 0.99 and 0.985 are printed.
 */
package ObteVel;

import DataLoaders.GFF_DataLoader;

import NorsaRen.ModelEvaluator;

import de.beltavik.classifier.ScoreBasedPerformanceMeasureDefinitions;
import de.beltavik.data.Sample_2;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.MultiDimensionalArbitrarySequence;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.util.ArrayList;

public class Train_and_TestSet_Study {
	
	public static void main(String[] args)  throws Exception{
 		
				// Trained Model
				String  path="/home/cellnet/researcher/Downloads/MeDIP-HMM/MeDIP-HMM/";
				
				String model = path+"MeDIP-HMM_4_U_0.8_M_0.1_chip2_MeDIP_wt_root_data_chip2.txt";
				
				
				// Experimental data
				String dataPath = path;
				
				String dataFile1 = dataPath+"MeDIP_wt_root_data_chip2_rep1.gff";
				
				String dataFile2 = dataPath+"MeDIP_wt_root_data_chip2_rep2.gff";
				
				
				GFF_DataLoader loader1 = new GFF_DataLoader(dataFile1, 5);
	
				
				Sample_2 data1 = loader1.getProfiles();
			
				
				GFF_DataLoader loader2 = new GFF_DataLoader(dataFile2, 5);
			
				Sample_2 data2 = loader2.getProfiles();
			
				
				// combine both replicates into two-dimensional sequences
				int numberOfProfiles = loader1.getNumberOfProfiles();
				MultiDimensionalArbitrarySequence[] mdS = new MultiDimensionalArbitrarySequence[numberOfProfiles];
			    // Bounded by the first replicate's profile count; a shorter second replicate or an
			    // element that is not an ArbitrarySequence throws here.
			    for (int i = 0; i < numberOfProfiles; i++){
			    	mdS[i] = new MultiDimensionalArbitrarySequence(null,
			    			(ArbitrarySequence) data1.getElementAt(i), 
			    			(ArbitrarySequence) data2.getElementAt(i));
			    	
			    }
			    
			    
			    Sample_2 data = new Sample_2(null, mdS);
			    
			    
				// Validation data
				String validationPath = path;
	
				String validationFile = validationPath + "Tiles_covered_by_Ziberman_methylome_LRT1_chip2.txt";
				
				
				// Coverage threshold used for the validation class labels
				double coverageThreshold = 100.;
			    
		    
				// The model is read only after both replicates are loaded and combined, so a
				// missing model file fails after that work.
				StringBuffer xml = FileManager.readFile(new File(model));
				AbstractHMM loadedHMM = new HigherOrderHMM(xml);
			
				System.out.println(loadedHMM);
				
	
				double[] scores = ModelEvaluator.getGlobalScoreList(loadedHMM.getLogStatePosteriorMatrixFor(data));
				
				boolean[] classes = ModelEvaluator.validationDataTruth(validationFile, coverageThreshold);
				
				
				double[][] classScores = ModelEvaluator.getScoresForForeAndBackgroundClass(scores, classes);
				
				
				ArrayList<double[]> curve = new ArrayList<double[]>(10000);
		        System.out.println("AUC-ROC:\t"+ScoreBasedPerformanceMeasureDefinitions.getAUC_ROC(classScores[0], classScores[1], curve));
		        System.out.println("AUC-PRC:\t"+ScoreBasedPerformanceMeasureDefinitions.getAUC_PR(classScores[0], classScores[1], curve));
		        
		        
		        double specificity = .99;
		        
		        ScoreBasedPerformanceMeasureDefinitions.ThresholdMeasurePair res =  ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity(classScores[0], classScores[1], specificity);
		        		
		        
		        // 1. - specificity is printed as computed in double arithmetic, for example
		        // 0.010000000000000009 for 0.99.
		        System.out.println(  "TPR:\t"+ res.getMeasure()+"\tFPR:\t"+(1.-specificity)  );
		     
		        specificity = .985;
		        
		        res =  ScoreBasedPerformanceMeasureDefinitions.getSensitivityForSpecificity(classScores[0], classScores[1], specificity);
		        		
		        System.out.println( "TPR:\t"+  res.getMeasure()+"\tFPR:\t"+(1.-specificity) );
		        
		        
		        // Ends the JVM with status 0 at once, even if non-daemon threads are still
		        // running.
		        System.exit(0);
				
	}
	


}
