package TorroVio;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.File;

public class GlobalMaizeStudy_DomainEvaluator {

  /**
   * main method for script
   */
  public static void main(String[] args) throws Exception {
    
    String HMMFile = args[0];
    String HMM = HMMFile.split("\\.txt")[0];
    
    // input files with training set information
    String HMMPath = "/data/agdi/Analyzed-Maize-Normalized-GFFs/"+HMM+"/";
    
    // output location
    String outputPath = "/data/agdi/Analyzed-Maize-Normalized-GFFs/CombinedData/";
    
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
    
    double[] domainLengths = new double[]{1000, 10000, 100000};
    
    // Create domain overviews (string buffer)
    StringBuffer[] domainOverview = new StringBuffer[3];
    for(int i = 0; i < 3; i++){
    	domainOverview[i] = new StringBuffer(1000);
    	domainOverview[i].append("Accession\tSingletons\tDomains<" + domainLengths[0] + "bp\t" + 
    								domainLengths[0] + "bp>=Domains<" + domainLengths[1] + "bp\t" +
    								domainLengths[1] + "bp>=Domains<" + domainLengths[2] + "bp\t" +
    								"Domains>=" +domainLengths[2] + "bp\n");
    }
    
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
	    		
	    		// create output folders
		    	File output_accession = new File(outputPath + accession);
				if(!output_accession.canRead()){
		        	output_accession.mkdir();
				}
    	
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
	    		
	    		// Create output folder
	    		File output_folder = new File(outputPath + accession + "/"+"Segmentation");
	    		if(!output_folder.canRead()){
	    			output_folder.mkdir();
	    		}
	    		
	    		int[][] domainStatistics = GFF_Creator.segmentationCombinedCSV(dataLoader, statePosteriorPaths, domainLengths, 
															    outputPath+accession+"/Segmentation/Segmentation_"+accession+".txt");
	    		
	    		// Report statistics of domains to overview
	    		for(int v = 0; v < 3; v++){
	    			domainOverview[v].append(accession+"\t");
	    			for(int w = 0; w < domainLengths.length+2; w++){
	    				domainOverview[v].append(domainStatistics[v][w]);
	    				if(w == domainLengths.length+1){
	    					domainOverview[v].append("\n");
	    				}
	    				else{
	    					domainOverview[v].append("\t");
	    				}
	    			}
	    		}
	    	}
    	}
    }
    
    // Write statistics in overviews to files
    GFF_Creator.writeStringToFile(outputPath + "DATA_ANALYSES/PolymorphismStatistics/Deletions_DomainStatistic.txt", domainOverview[0].toString(), false);
    GFF_Creator.writeStringToFile(outputPath + "DATA_ANALYSES/PolymorphismStatistics/Unchanged_DomainStatistic.txt", domainOverview[1].toString(), false);
    GFF_Creator.writeStringToFile(outputPath + "DATA_ANALYSES/PolymorphismStatistics/Amplifications_DomainStatistic.txt", domainOverview[2].toString(), false);
    
  }

}
