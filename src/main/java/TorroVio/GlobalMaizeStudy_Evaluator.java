package TorroVio;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.File;

/**
 * Run a hidden Markov model-based state posterior decoding for each GFF data file 
 * of each accession and report state annotations, domains and decoding summaries. 
 * 
 */
public class GlobalMaizeStudy_Evaluator {

  /**
   * main method for script
   */
  public static void main(String[] args) throws Exception {
    
    String HMMFile = args[0];
    String HMM = HMMFile.split("\\.txt")[0];
    
    // input files with training set information
    String outputPath = "/data/agdi/Analyzed-Maize-Normalized-GFFs/"+HMM+"/";
    // load HMM
    ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(outputPath+HMMFile);

    // dataset location
    String dataPath = "/data/agdi/Maize-Normalized-GFFs/";
    
    // set parameters for definition of domains
    int minRegionLength = 3;
    
    // loop through data files, analyze and report analyses
    File dataPathContent = new File(dataPath);
    File[] experiments = dataPathContent.listFiles();
    // find number of accessions within input dataset location
    int N = experiments.length;
    
    // data loader of the current experiment
    Maize_GFF_Loader dataLoader;
    String[] GFFs;
    
    // Loop over all accessions 
    for (int i = 0; i < N; i++) {
    	if (experiments[i].isDirectory()) {
    		// Find all GFF files from accession = experiments[i]
    		String accession = experiments[i].getName();
    		System.out.println(accession);
    		// create output folders
    		File output_accession = new File(outputPath + accession);
    		if(!output_accession.canRead()){
            	output_accession.mkdir();
    		}
    	
	    	GFFs = new File(dataPath+accession+"/GFF_files/").list();
	    	// Find number of experiments (files) per accession
	    	int M = GFFs == null ? 0 : GFFs.length;
	    
	    	// for all experiments
	    	for(int j = 0; j < M; j++){
	    		String expName = GFFs[j].split(".gff")[0];
	    		
	    		// Report current experiment
    			System.out.println("\t"+expName);
    			
    			// load observation data
      			dataLoader = new Maize_GFF_Loader(dataPath+accession+"/GFF_files/"+GFFs[j], false);
      			Sample_2 profiles = dataLoader.getProfiles();
      			
      			StateSequence[] statePosteriorPaths = hmm.statePosteriorPaths(profiles);
      			
      			String annotatedGFF = outputPath + accession + "/" + "StatePostDec_" + GFFs[j];
      			GFF_Creator.createGFF(dataLoader, statePosteriorPaths, annotatedGFF, expName+"_vs_B73", HMM);
      			
      			String annotatedDomains;
	    		
	    		// extract chromosomal domains of start states of experiment
	    		annotatedDomains = outputPath + accession + "/" + "Domains_" + GFFs[j];
	    		GFF_Creator.domainsGFF(profiles, dataLoader.getProbeStartLocations(), dataLoader.getProbeStopLocations(), statePosteriorPaths, minRegionLength, annotatedDomains, expName+"_vs_B73", HMM);
      			
	    		String decodingSummary = outputPath + accession + "/" + "Summary_StatePostDec_" + expName + ".txt";
	    		GFF_Creator.decodingSummary(dataLoader, statePosteriorPaths, decodingSummary);
	    	}
    	}
    }
  }

}
