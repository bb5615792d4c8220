package TorroVio;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.File;

/**
 * Run a hidden Markov model-based state posterior decoding for the two GFF data files 
 * of each accession and report combined state annotations, domains and polymorphism statistics. 
 * 
 */
public class GlobalMaizeStudy_DataCombinedEvaluator {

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
    
    // set parameters for definition of domains
    int minRegionLength = 3;
    int[][][] polStatistic = null;
    
    // loop through data files, analyze and report analyses
    File dataPathContent = new File(dataPath);
    File[] experiments = dataPathContent.listFiles();
    // find number of accessions within input dataset location
    int N = experiments.length;
    
    // data loaders of the current accession
    Maize_GFF_Loader[] dataLoader = null;
    String[] GFFs;
    
    // create polymorphism overviews (string buffer)
    StringBuffer polOverview = new StringBuffer(1000);
    polOverview.append("Accession\t-\t=\t+\n");
    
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
	    		String annotatedGFF = outputPath + accession + "/" + "StatePostDec_" + expName+"_"+arrayID[0]+"_and_"+arrayID[1]+"_vs_B73" + ".gff";
	    		int[] statistics = GFF_Creator.createCombinedGFF(dataLoader, statePosteriorPaths, annotatedGFF, expName+"_vs_B73", HMM);
	    		// Report statistics in polymorphism overview string
	    		polOverview.append(expName+"\t"+statistics[0]+"\t"+statistics[1]+"\t"+statistics[2]+"\n");
	    		String annotatedDomains;
	    		
	    		// extract chromosomal domains of start states of experiment
	    		annotatedDomains = outputPath + accession + "/" + "Domains_" + expName+"_"+arrayID[0]+"_and_"+arrayID[1]+"_vs_B73" + ".gff";
	    		GFF_Creator.domainsCombinedGFF(dataLoader, statePosteriorPaths, minRegionLength, annotatedDomains, expName+"_vs_B73", HMM);
	    		
	    		// extract chromosomal domains of start states of experiment
	    		annotatedDomains = outputPath + accession + "/" + "Domains_" + expName+"_"+arrayID[0]+"_and_"+arrayID[1]+"_vs_B73" + ".csv";
	    		GFF_Creator.domainsCombinedCSV(dataLoader, statePosteriorPaths, minRegionLength, annotatedDomains);
	    		
	    		// Add to polymorphism statistic arrays
	    		polStatistic = addToPolymorphismsStatistic(polStatistic, statePosteriorPaths);
	    		
	    	}
    	}
    }
    // Write polymorphism overview to file
    GFF_Creator.writeStringToFile(outputPath + "PolymorphismStatistic.txt", polOverview.toString(), false);
    
    GFF_Creator.createPolymorphismStatisticGFF(dataLoader, polStatistic, outputPath + "PolymorphismStatistic.gff", HMM);
    
  }

  
  protected static int[][][] addToPolymorphismsStatistic(int[][][] statistic, StateSequence[][] stateSeq){
	  
	  
	  int numberOfChromosomes = stateSeq[0].length;
	  
	  // First call initialize polymorphism statistics
	  if(statistic == null){
		  statistic = new int[numberOfChromosomes][][];
		  for(int c = 0; c < numberOfChromosomes; c++){
			  statistic[c] = new int[stateSeq[0][c].getLength()][3];
		  }
	  }
	  
	  for(int c = 0; c < numberOfChromosomes; c++){
		  int L = stateSeq[0][c].getLength();
		  for(int i = 0; i < L; i++){
			  if(stateSeq[0][c].getInternalSymbolAt(i) != stateSeq[1][c].getInternalSymbolAt(i)){
				  statistic[c][i][1]++;
			  }
			  else{
				  statistic[c][i][stateSeq[0][c].getInternalSymbolAt(i)]++;
			  }
		  }
	  }
	  return statistic;
  }
}
