package TorroVio;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.File;

/**
 * Run a hidden Markov model-based state posterior decoding for the two GFF data files 
 * of each accession and write a combined segmentation GFF per accession. 
 * 
 */
public class GlobalMaizeStudy_DataCombined_ProfileGenerator {

  /**
   * main method for script
   */
  public static void main(String[] args) throws Exception {
    String HMMFile = args[0];
    String HMM = HMMFile.split("\\.txt")[0];
    
    // input files with training set information
    String HMMPath = "/data/agdi/Analyzed-Maize-Normalized-GFFs/"+HMM+"/";
    
    // output location
    String outputPath = "/data/agdi/Analyzed-Maize-Normalized-GFFs/CombinedData/DATA_ANALYSES/SegmentationGFFs/";
    
    // load HMM
    ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(HMMPath+HMMFile);

    // dataset location
    String dataPath = "/data/agdi/Maize-Normalized-GFFs/";
    
    // loop through data files, analyze and report analyses
    File dataPathContent = new File(dataPath);
    File[] experiments = dataPathContent.listFiles();
    // find number of accessions within input dataset location
    int N = experiments.length;
    
    // data loaders of the current accession
    Maize_GFF_Loader[] dataLoader = null;
    String[] GFFs;
    
    // Loop over all accessions 
    for (int i = 0; i < N; i++) {
    	if (experiments[i].isDirectory()) {
    		// Find all GFF files from accession = experiments[i]
    		String accession = experiments[i].getName();
    		System.out.println(accession);
	    	GFFs = new File(dataPath+accession+"/GFF_files/").list();
	    	// Find number of experiments (files) per accession
	    	int M = GFFs == null ? 0 : GFFs.length;
	    	
	    	if(M == 2){
    	
				String expName = "";
				String[] arrayID = new String[M];
	    		// load isolated observation sequences of all experiments
	    		dataLoader = new Maize_GFF_Loader[M];
	    		StateSequence[][] statePosteriorPaths = new StateSequence[M][];
	    		
	    		// for all experiments
	    		for(int j = 0; j < M; j++){
	    			// Report current experiment
	    			String dummy = GFFs[j].split(".gff")[0];
	    			expName = dummy.split("_")[0];
	    			arrayID[j] = dummy.split("_")[1];
	    			System.out.println("\t"+expName+"_"+arrayID[j]);
    			
	    			// load observation data
	    			dataLoader[j] = new Maize_GFF_Loader(dataPath+accession+"/GFF_files/"+GFFs[j], false);
		      		Sample_2 profiles = dataLoader[j].getProfiles();
		      		
		      		statePosteriorPaths[j] = hmm.statePosteriorPaths(profiles);
    			
	    		}
	    		GFF_Creator.createCombinedSegmentationGFF(dataLoader, statePosteriorPaths, outputPath+"Segmentation_"+accession+".gff", accession+"_vs_B73", HMM);
	    	}
    	}
    }
    
  }

}
