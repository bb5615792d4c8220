package MidaVia;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 
 * Create GFF files from a given data file and the corresponding state sequences
 * 
 *
 */
public class MeDIP_GFF_Generator{


	
	/********************************** GFF Generation Methods for Three-State HMMs ***************************************/

	/**
	 * Generate GFF files to display the three-state HMM results.
	 * 
	 * @throws Exception
	 */
	public static void threeStateHMM_EpiRIL_GFFs()throws Exception{		
		
		int minRegionLength = 3;
		String modelPath = "/home/user/CaseStudies/EpiRIL_MeDIP_Data/NewDataAnalysis/Models/";
		String HMM = "MeDIP_wt_MQN_ThreeStateHMM_New.txt";
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(modelPath+HMM);
			
		// ------------------------------- wt , ddm1 -------------------------------------------
		String dataPath = "/home/user/CaseStudies/EpiRIL_MeDIP_Data/RawData/MeDIP/";
		String[] experiments = new String[]{"wt","ddm1"};
		
	
		int N = experiments.length;
		
		//Output folder
		String outputPath = "/home/user/CaseStudies/EpiRIL_MeDIP_Data/NewDataAnalysis/GFFs/";
		StateSequence[] statePost;
		for(int i=0; i<N; i++){
			//Data path
			String dummyPath = dataPath+experiments[i]+"/NormalizedData/MeanNormalizedData/";
			String dataSet = "MeDIP_"+experiments[i]+"_MeanProfile";
			// Load DataSet
			GFF_Loader dataLoader = new GFF_Loader(dummyPath+dataSet+".gff");
			Sample_2 data =dataLoader.getProfiles();
			//Posterior decoding
			statePost = hmm.statePosteriorPaths(data);
			//GFF Generation
			createGFF_File_ThreeStates(dataLoader, statePost, outputPath+dataSet+"_"+HMM, dataSet, "HMM");
			createDomainsGFF_ThreeStates(dataLoader, statePost,minRegionLength, outputPath+dataSet+"_Domains_"+HMM, dataSet, "HMM");
		}
		
		// ---------------------------- epiRILs ------------------------------------------------------------------------
		experiments = new String[]{"MeDIP_epiRIL_98","MeDIP_epiRIL_260"};
		N = experiments.length;
		//Data path
		String dummyPath = dataPath+"epiRIL/";
		for(int i=0; i<N; i++){
			GFF_Loader dataLoader = new GFF_Loader(dummyPath+experiments[i]+".gff");
			Sample_2 data =dataLoader.getProfiles();
			//Posterior decoding
			statePost = hmm.statePosteriorPaths(data);
			//GFF Generation
			createGFF_File_ThreeStates(dataLoader, statePost, outputPath+experiments[i]+"_"+HMM, experiments[i], "HMM");
			createDomainsGFF_ThreeStates(dataLoader, statePost,minRegionLength, outputPath+experiments[i]+"_Domains_"+HMM, experiments[i], "HMM");
		}
		
	}

	
	/**
	 * Generate GFF files to display the three-state HMM results for single profiles.
	 * 
	 * @throws Exception
	 */
	public static void threeStateHMM_EpiRIL_GFFs_SingleProfiles()throws Exception{
	
		int minRegionLength = 3;
		String modelPath = "/home/user/CaseStudies/EpiRIL_MeDIP_Data/NewDataAnalysis/Models/";
		String HMM = "MeDIP_wt_QN_ThreeStateHMM.txt";
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(modelPath+HMM);
			
		// ------------------------------- wt , ddm1 -------------------------------------------
		String dataPath = "/home/user/CaseStudies/EpiRIL_MeDIP_Data/";
		String[] experiments = new String[]{"wt","ddm1"};
		String[] extension = new String[]{"_QuantileNormalized","_Rep2_QuantileNormalized","_soil_rep1_QuantileNormalized"};
		
		int N = experiments.length;
		int M = extension.length;
		
		//Output folder
		String outputPath = "/home/user/CaseStudies/EpiRIL_MeDIP_Data/NewDataAnalysis/GFFs/";
		StateSequence[] statePost;
		for(int i=0; i<N; i++){
			//Data path
			String dummyPath = dataPath+experiments[i]+"/NormalizedData/";
			String dataSet="";
			for(int j=0; j<M; j++){
				dataSet = "MeDIP_"+experiments[i]+extension[j];
				// Load DataSet
				GFF_Loader dataLoader = new GFF_Loader(dummyPath+dataSet+".gff");
				Sample_2 data =dataLoader.getProfiles();
				//Posterior decoding
				statePost = hmm.statePosteriorPaths(data);
				//GFF Generation
				createGFF_File_ThreeStates(dataLoader, statePost, outputPath+dataSet+"_"+HMM, dataSet, "HMM");
				createDomainsGFF_ThreeStates(dataLoader, statePost,minRegionLength, outputPath+dataSet+"_Domains_"+HMM, dataSet, "HMM");
			}
		}
		
		// ---------------------------- epiRILs ------------------------------------------------------------------------
		experiments = new String[]{"MeDIP_epiRIL_98","MeDIP_epiRIL_260"};
		N = experiments.length;
		//Data path
		String dummyPath = dataPath+"epiRIL/";
		for(int i=0; i<N; i++){
			GFF_Loader dataLoader = new GFF_Loader(dummyPath+experiments[i]+".gff");
			Sample_2 data =dataLoader.getProfiles();
			//Posterior decoding
			statePost = hmm.statePosteriorPaths(data);
			//GFF Generation
			createGFF_File_ThreeStates(dataLoader, statePost, outputPath+experiments[i]+"_"+HMM, experiments[i], "HMM");
			createDomainsGFF_ThreeStates(dataLoader, statePost,minRegionLength, outputPath+experiments[i]+"_Domains_"+HMM, experiments[i], "HMM");
		}		
	}
	

	/********************************** Default GFF Generation Methods ***************************************/
	
	
	/**
	 * 
	 * Create GFF for state sequences out of a three-state HMM.
	 * 
	 * @param dataLoader
	 * @param stateSeq
	 * @param file
	 * @param dataSetName
	 * @param HMM
	 * @throws Exception
	 */
	protected static void createGFF_File_ThreeStates(GFF_Loader dataLoader, StateSequence[] stateSeq, String file, String dataSetName, String HMM)throws Exception{
		
		//Chromosome labels
		String[] chrLabels = new String[]{"chr1","chr2","chr3","chr4","chr5"};
		
		//Load Data
		Sample_2 data =dataLoader.getProfiles();
	    int [][] startLocations = dataLoader.getProbeStartLocations();
	    int [][] stopLocations = dataLoader.getProbeStopLocations();
	    String [][] tileIDs = dataLoader.getProbeIdentifiers();
	    
		//String buffer
		StringBuffer table = new StringBuffer(10000);
		//Annotation
		String anno = HMM;
		String arrayID = dataSetName+"_"+HMM;
		int numberOfChromosomes = data.getNumberOfElements();
		
		for(int c=0; c<numberOfChromosomes; c++){// for all chromosomes
			//Assign chromosome
			Sequence seq = data.getElementAt(c); 			
			//Get current chromosome sequence length
			int L = seq.length();
			
			for(int i=0; i<L; i++){// for all sequence positions
				//GFF Line Structure:Seqid Source Type Start Stop Score(intensity) Strand Phase **optional**
				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(startLocations[c][i]);//Start position
				table.append("\t");
				table.append(stopLocations[c][i]);//Stop position
				table.append("\t");
				table.append(seq.continuousVal(i));//intensity
				table.append("\t");
				// Strand [+,-]
				table.append(".");
				table.append("\t");
				// Phase [0,1,2]
				table.append(".");
				table.append("\t");
				table.append(tileIDs[c][i] +";"+ "color=");
				
				switch(stateSeq[c].getInternalSymbolAt(i)){
					//Assign color coding acc. to maximal posterior probabilities
					//State 0: light grey
					case 0: table.append("C0C0C0");
							break;
					//State 1: dark magenta
					case 1: table.append("C000C0");
							break;
					//State 2: red
					case 2: table.append("FF0000");
							break;
				}
				table.append("\n");
			}			
		}
		
		writeStringToFile(file, table.toString());
		
	}

	
	/**
	 * 
	 * Create GFF for state sequences out of a two-state HMM.
	 * 
	 * @param dataLoader
	 * @param stateSeq
	 * @param file
	 * @param dataSetName
	 * @param HMM
	 * @throws Exception
	 */
	protected static void createGFF_File_TwoStates(GFF_Loader dataLoader, StateSequence[] stateSeq, String file, String dataSetName, String HMM)throws Exception{
		
		//Chromosome labels
		String[] chrLabels = new String[]{"chr1","chr2","chr3","chr4","chr5"};
		
		//Load Data
		Sample_2 data =dataLoader.getProfiles();
	    int [][] startLocations = dataLoader.getProbeStartLocations();
	    int [][] stopLocations = dataLoader.getProbeStopLocations();
	    String [][] tileIDs = dataLoader.getProbeIdentifiers();
	    
		//String buffer
		StringBuffer table = new StringBuffer(10000);
		//Annotation
		String anno = HMM;
		String arrayID = dataSetName+"_"+HMM;
		int numberOfChromosomes = data.getNumberOfElements();
		
		for(int c=0; c<numberOfChromosomes; c++){// for all chromosomes
			//Assign chromosome
			Sequence seq = data.getElementAt(c); 			
			//Get current chromosome sequence length
			int L = seq.length();
			
			for(int i=0; i<L; i++){// for all sequence positions
				//GFF Line Structure:Seqid Source Type Start Stop Score(intensity) Strand Phase **optional**
				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(startLocations[c][i]);//Start position
				table.append("\t");
				table.append(stopLocations[c][i]);//Stop position
				table.append("\t");
				table.append(seq.continuousVal(i));//intensity
				table.append("\t");
				// Strand [+,-]
				table.append(".");
				table.append("\t");
				// Phase [0,1,2]
				table.append(".");
				table.append("\t");
				table.append(tileIDs[c][i] +";"+ "color=");
				
				switch(stateSeq[c].getInternalSymbolAt(i)){
					//Assign color coding acc. to maximal posterior probabilities
					//State 0: light grey
					case 0: table.append("C0C0C0");
							break;
					//State 1: red
					case 1: table.append("FF0000");
							break;
				}
				table.append("\n");
			}			
		}
		
		writeStringToFile(file, table.toString());
		
	}

	
	
	/**
	 * Assemble all probes of a region in a single GFF line entry.
	 * 
	 * @param dataLoader
	 * @param viterbi
	 * @param minRegionLength
	 * @param file
	 * @param dataSetName
	 * @param HMM
	 * @throws Exception
	 */
	public static void createDomainsGFF_ThreeStates(GFF_Loader dataLoader, StateSequence[] viterbi, int minRegionLength, String file, String dataSetName, String HMM)throws Exception{
		
		//String buffer
		StringBuffer table = new StringBuffer(10000);
		//Chromosome labels
		String[] chrLabels = new String[]{"chr1","chr2","chr3","chr4","chr5"};
		//Load Data
		Sample_2 data =dataLoader.getProfiles();
	    int [][] startLocations = dataLoader.getProbeStartLocations();
	    int [][] stopLocations = dataLoader.getProbeStopLocations();
		//Annotation
		String anno = HMM;
		String arrayID = dataSetName+"_Domains>="+minRegionLength;
		
		int numberOfChromosomes = data.getNumberOfElements();
		//For all chromosomes
		for(int c=0; c<numberOfChromosomes; c++){
			//Assign chromosome
			Sequence seq = data.getElementAt(c); 			
			//Get current chromosome sequence length
			int L = seq.length();
			for(int i=0; i<L; i++){
				//Hidden state (e.g. methylation status)
				int currentState = viterbi[c].getInternalSymbolAt(i);
				//Only states other than state 0 form domains
				if(currentState!=0){	
					//Get Start location 
					int start = startLocations[c][i];
					//Get current value
					double mean = seq.continuousVal(i);
					int counter = 1;
					for(int j=i+1; j<L; j++){
						//Still on same state?
						if(viterbi[c].getInternalSymbolAt(j)!=currentState){
							//Only store domains that are >= minRegionLength CpGs
							if(counter>=minRegionLength){
								//Set stop location
								int stop = stopLocations[c][j-1];
								mean = mean/counter;
								//Write to table
								//- GFF Line Structure: Seqid Source Type Start Stop Score(intensity) Strand Phase **optional**
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(anno);
								table.append("\t");
								table.append(arrayID);
								table.append("\t");
								table.append(start);//Start position
								table.append("\t");
								table.append(stop);//Stop position
								table.append("\t");		
								//pseudo intensity gained from rudimentary average
								table.append(mean);//intensity
								table.append("\t");
								// Strand [+,-]
								table.append(".");
								table.append("\t");
								// Phase [0,1,2]
								table.append(".");
								table.append("\t");						
								//GFF Line Structure: Attributes
								table.append(";color=");
								
								switch(viterbi[c].getInternalSymbolAt(i)){
									//Assign color coding acc. to maximal posterior probabilities
									//State 1: dark magenta
									case 1: table.append("C000C0");
											break;
									//State 2: red
									case 2: table.append("FF0000");
											break;
								}
								table.append("\n");
							}
							//Interruption of domain --> Update indices
							i = j-1;
							//The state change happens at the last probe: write it as a single-probe domain
							if(j == L-1 && 1>=minRegionLength && viterbi[c].getInternalSymbolAt(L-1)!=0){
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(anno);
								table.append("\t");
								table.append(arrayID);
								table.append("\t");
								table.append(startLocations[c][L-1]);//Start position
								table.append("\t");
								table.append(stopLocations[c][L-1]);//Stop position
								table.append("\t");
								table.append(seq.continuousVal(L-1));//intensity
								table.append("\t");
								// Strand [+,-]
								table.append(".");
								table.append("\t");
								// Phase [0,1,2]
								table.append(".");
								table.append("\t");
								//GFF Line Structure: Attributes
								table.append(";color=");
								
								switch(viterbi[c].getInternalSymbolAt(L-1)){
									//State 1: dark magenta
									case 1: table.append("C000C0");
											break;
									//State 2: red
									case 2: table.append("FF0000");
											break;
								}
								table.append("\n");
							}
							//Break
							break;
						}else{//Still same state
							counter++;
							//Update mean
							mean += seq.continuousVal(j);
							//End of sequence reached?
							//Consider special case that last 
							//and also second-to-last data point belong to the domain. --> Otherwise, 
							//we would be missing the last few data points.
							if(j == L-1){			
								//Only store domains that are >= minRegionLength CpGs
								if(counter>=minRegionLength){
									//Set stop location
									int stop = stopLocations[c][j];
									mean = mean/counter;
									//Write to table
									//GFF Line Structure:Seqid Source Type Start Stop Score(intensity) Strand Phase **optional**
									table.append(chrLabels[c]);
									table.append("\t");
									table.append(anno);
									table.append("\t");
									table.append(arrayID);
									table.append("\t");
									table.append(start);//Start position
									table.append("\t");
									table.append(stop);//Stop position
									table.append("\t");
									//pseudo intensity gained from rudimentary average
									table.append(mean);//intensity
									table.append("\t");
									// Strand [+,-]
									table.append(".");
									table.append("\t");
									// Phase [0,1,2]
									table.append(".");
									table.append("\t");
									
									//GFF Line Structure: Attributes
									table.append(";color=");
									
									switch(viterbi[c].getInternalSymbolAt(i)){
										//Assign color coding acc. to maximal posterior probabilities
										//State 1: dark magenta
										case 1: table.append("C000C0");
												break;
										//State 2: red
										case 2: table.append("FF0000");
												break;
									}
									table.append("\n");
								}							
								// Update indices
								i=L-1;
								//final break;
								break;
							}
						}
					}						
				}							
			}			
		}
	
		writeStringToFile(file, table.toString());		
	}
	
	
	
	
	/**
	 * Write the given string to the given file.
	 * 
	 * @param file
	 * @param data
	 * @throws IOException
	 */
	protected static void writeStringToFile(String file, String data)throws IOException{
		
		//Create filewriter
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: "+file+" not created!");
			throw e;
		}
		
		writer.write(data);
		writer.close();
	
	}

	/**
	 * Main method to generate GFF files of the experiments.
	 * 
	 * @param args
	 */
	public static void main(String[] args) throws Exception{
		
		//********** Three-State HMMs ************
		//Generate GFF files for the three-state HMMs
		threeStateHMM_EpiRIL_GFFs();		
		System.exit(1);
		
		//********** Root-To-Shoot HMMs ************//
		String modelPath = "/home/user/CaseStudies/Root_to_Shoot_Time_Course/DataAnalysis/HMMs/";
		String HMM = "MedIP0h_QuantileNormalized_TwoStateHMM.txt";
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(modelPath+HMM);
		String dataPath = "/home/user/CaseStudies/Root_to_Shoot_Time_Course/Data/NormalizedData/";
		String dataSet = "MedIP0h_QuantileNormalized.gff";
		GFF_Loader dataLoader = new GFF_Loader(dataPath+dataSet);
		Sample_2 data =dataLoader.getProfiles();
		//Posterior decoding
		StateSequence[] statePost = hmm.statePosteriorPaths(data);
		//GFF Generation
		String outputPath = "/home/user/CaseStudies/Root_to_Shoot_Time_Course/DataAnalysis/GFFs/";
		createGFF_File_TwoStates(dataLoader, statePost, outputPath+dataSet+"_"+HMM, dataSet, "HMM_c");

	}


}
