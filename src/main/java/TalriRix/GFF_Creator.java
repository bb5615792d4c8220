package TalriRix;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;

public class GFF_Creator {

	public static void main(String[] args) throws Exception {
		
		String type = "Sex";
		for (int i = 1; i <= 10; i++) {
			decodingSummary(type, i+"");
		}
		
	}
	
	/**
	 * decodes the profiles of one experiment with the HMM and writes an annotated
	 * gff-file and a gff-file of the detected domains
	 */
	public static void generateGFF(String type, String expNumber, String dye) throws Exception {
		
		String path = "/home/user/CaseStudies/Boechera_CGH/MixtureModels/";
		
		String model = type+"-"+expNumber+"-Cy3-HMM.txt";
		String modelName = model.split("\\.txt")[0];
		
		String out = "/home/user/CaseStudies/Boechera_CGH/AnalyzedData/";
		
		String pathName = "/media/MyMnt/"+type+"/";
		String dataFile = type+"-"+expNumber+"-"+dye+"-QuantileNormalized.gff";
		String expName = dataFile.split("-QuantileNormalized.gff")[0];
		Boechera_GFF_Loader dataLoader = new Boechera_GFF_Loader(pathName+dataFile);
		
		String gffFile = out+modelName+"_Anno_"+dataFile;
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(path+model);
		
		// load the profiles (i.e., log-ratios) and decode them
		Sample_2 profiles = dataLoader.getProfiles();
		StateSequence[] statePosteriorPaths = hmm.statePosteriorPaths(profiles);
		createGFF(dataLoader, statePosteriorPaths, gffFile, expName, modelName);
		
		int minRegionLength = 1;	// 1 probe
		gffFile = out+modelName+"_Domains_"+dataFile;
		// create GFF-File for sequence domains which are longer than specified length
		domainsGFF(profiles, dataLoader.getProbeStartLocations(), dataLoader.getProbeStopLocations(), 
				statePosteriorPaths, minRegionLength, gffFile, expName, modelName);
		
	}
	
	
	public static void decodingSummary(String type, String expNumber) throws Exception {
		
		String path = "/home/user/CaseStudies/Boechera_CGH/MixtureModels/";
		
		String model = type+"-"+expNumber+"-Cy3-HMM.txt";
		
		String out = "/home/user/CaseStudies/Boechera_CGH/AnalyzedData/";
		
		String pathName = "/media/MyMnt/"+type+"/";
		String fileCy3 = type+"-"+expNumber+"-Cy3-QuantileNormalized.gff";
		Boechera_GFF_Loader dataLoaderCy3 = new Boechera_GFF_Loader(pathName+fileCy3);
		String fileCy5 = type+"-"+expNumber+"-Cy5-QuantileNormalized.gff";
		Boechera_GFF_Loader dataLoaderCy5 = new Boechera_GFF_Loader(pathName+fileCy5);
		
		ContinuousParsimoniousHiddenMarkovModel hmm = new ContinuousParsimoniousHiddenMarkovModel(path+model);
		
		Sample_2 profiles = dataLoaderCy3.getProfiles();
		StateSequence[] statePosteriorPathsCy3 = hmm.statePosteriorPaths(profiles);
		
		profiles = dataLoaderCy5.getProfiles();
		StateSequence[] statePosteriorPathsCy5 = hmm.statePosteriorPaths(profiles);

		// write the decoding summary of both dye swaps
		decodingSummaryDyeSwap(dataLoaderCy3, statePosteriorPathsCy3, statePosteriorPathsCy5, out+type+"-"+expNumber+".txt");
		
	}
	
	
	/**
	 * creates a gff-file out of the profiles, probe locations and decoded states of
	 * 'dataLoader' and 'stateSeq' and saves it to 'file'
	 */
	protected static void createGFF(Boechera_GFF_Loader dataLoader, StateSequence[] stateSeq, String file, 
			String dataSetName, String HMM) throws Exception {
		
		String[] chrLabels = {"CONSENSUS454", "SINGLETONS"};
		
		Sample_2 data = dataLoader.getProfiles();
		int[][] startLocations = dataLoader.getProbeStartLocations();
		int[][] stopLocations = dataLoader.getProbeStopLocations();
		String[][] tileIDs = dataLoader.getProbeIdentifiers();
		
		
		StringBuffer table = new StringBuffer(10000);
		String anno = HMM;
		String arrayID = dataSetName+"_"+HMM;
		
		int c;		// counter
		int i;		// counter
		Sequence seq;
		double value;
		
		// go over all chromosomes
		int L;
		int numberOfChromosomes = data.getNumberOfElements();
		for (c = 0; c < numberOfChromosomes; c++) {
			seq = data.getElementAt(c);		// dataset for chromosome 'c'
			L = seq.length();				// length of this subset
			
			// go over all genome positions of this chromosome
			for (i = 0; i < L; i++) {
				value = seq.continuousVal(i);	// numerical signal at this position
				
				table.append(chrLabels[c]);				// chromosome
				table.append("\t");
				table.append(anno);						// annotation
				table.append("\t");
				table.append(arrayID);					// probe type and chip experiment
				table.append("\t");
				table.append(startLocations[c][i]);		// tile start
				table.append("\t");
				table.append(stopLocations[c][i]);		// tile end
				table.append("\t");
				table.append(value);					// log-ratios
				table.append("\t");
				table.append(".");						// strand
				table.append("\t");
				table.append(".");						// map (unknown)
				table.append("\t");
				table.append(tileIDs[c][i]+";color=");	// probe identifier and color
				
				switch(stateSeq[c].getInternalSymbolAt(i)) {
				case 0: {table.append("00FF00"); break;}	// green
				case 1: {table.append("000000"); break;}	// black
				case 2: {table.append("FF0000"); break;}	// red
				default: {break;}
				}
					
				table.append("\n");		// line end
			}
			
			if (c == 0) {	// first chromosome (create file)
				writeStringToFile(file, table.toString(), false);
			}
			else {			// write to existing file
				writeStringToFile(file, table.toString(), true);
			}
			
			table = new StringBuffer(10000);	// initialise new buffer
		}
	}
	
	/**
	 * creates a gff-file of all non-normal domains with at least 'minRegionLength'
	 * probes and saves it to 'file'
	 */
	protected static void domainsGFF(Sample_2 data, int[][] startLocations, int[][] stopLocations, 
			StateSequence[] viterbi, int minRegionLength, String file, 
			String dataSetName, String HMM) throws IOException {
		
		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = {"CONSENSUS454", "SINGLETONS"};
		String anno = HMM;
		String arrayID = dataSetName+"_Domains>="+minRegionLength;
		
		int c;				// counter
		int i;				// counter
		int j;				// counter
		int counter;		// counts no. of probes in one domain
		double mean;		// sums log-ratios for one domain
		
		int numberOfChromosomes = data.getNumberOfElements();
		int L;
		int start, currentState;
		Sequence seq;
		
		// go over all sequences in data
		for (c = 0; c < numberOfChromosomes; c++) {
			seq = data.getElementAt(c);
			L = seq.length();
			
			for (i = 0; i < L; i++) {
				currentState = viterbi[c].getInternalSymbolAt(i);
				
				if (currentState != 1) {
	
					counter = 1;
					start = startLocations[c][i];
					mean = seq.continuousVal(i);
					
					// a non-normal last probe after a different state forms a domain of its own
					if (i == (L-1) && counter >= minRegionLength) {
						table.append(chrLabels[c]);						// chromosome label
						table.append("\t");
						table.append(anno);								// annotation
						table.append("\t");
						table.append(arrayID);		// type of probe
						table.append("\t");
						table.append(start);							// segments start
						table.append("\t");
						table.append(stopLocations[c][i]);				// segments stop
						table.append("\t");
						table.append(mean);								// segment mean
						table.append("\t");
						table.append(".");								// strand
						table.append("\t");
						table.append(".");								// map (unkown)
						table.append("\t");
						table.append(";color=");							// color
						
						switch(currentState) {
						case 0: {table.append("00FF00"); break;}	// green
						case 2: {table.append("FF0000"); break;}	// red
						default: {break;}
						}
						table.append("\n");								// line end
					}
					
					for (j = i + 1; j < L; j++) {
	
						if (viterbi[c].getInternalSymbolAt(j) == currentState) {
							counter ++;
							mean += seq.continuousVal(j);
							
							if (j == (L-1)) {
								// check if length of current domain is at least 'minRegionLength'
								if (counter >= minRegionLength) {
									table.append(chrLabels[c]);						// chromosome label
									table.append("\t");
									table.append(anno);								// annotation
									table.append("\t");
									table.append(arrayID);		// type of probe
									table.append("\t");
									table.append(start);							// segments start
									table.append("\t");
									table.append(stopLocations[c][j]);				// segments stop
									table.append("\t");
									table.append(mean/counter);						// segment mean
									table.append("\t");
									table.append(".");								// strand
									table.append("\t");
									table.append(".");								// map (unkown)
									table.append("\t");
									table.append(";color=");							// color
									
									switch(viterbi[c].getInternalSymbolAt(i)) {
									case 0: {table.append("00FF00"); break;}	// green
									case 2: {table.append("FF0000"); break;}	// red
									default: {break;}
									}								
									table.append("\n");								// line end
								}
								i = L-1;
								break;
							}
						}
						else {		// segment end found

							// check if length of current domain is at least 'minRegionLength'
							if (counter >= minRegionLength) {
								table.append(chrLabels[c]);						// chromosome label
								table.append("\t");
								table.append(anno);								// annotation
								table.append("\t");
								table.append(arrayID);		// type of probe
								table.append("\t");
								table.append(start);							// segments start
								table.append("\t");
								table.append(stopLocations[c][j-1]);			// segments stop
								table.append("\t");
								table.append(mean/counter);						// segment mean
								table.append("\t");
								table.append(".");								// strand
								table.append("\t");
								table.append(".");								// map (unkown)
								table.append("\t");
								table.append(";color=");							// color
								
								switch(viterbi[c].getInternalSymbolAt(i)) {
								case 0: {table.append("00FF00"); break;}	// green
								case 2: {table.append("FF0000"); break;}	// red
								default: {break;}
								}
								table.append("\n");								// line end
							}
							i = j-1;
							
							// the last probe of the chromosome forms a domain of its own
							if (j == (L-1) && viterbi[c].getInternalSymbolAt(L-1) != 1 && 1 >= minRegionLength) {
								table.append(chrLabels[c]);						// chromosome label
								table.append("\t");
								table.append(anno);								// annotation
								table.append("\t");
								table.append(arrayID);		// type of probe
								table.append("\t");
								table.append(startLocations[c][L-1]);			// segments start
								table.append("\t");
								table.append(stopLocations[c][L-1]);			// segments stop
								table.append("\t");
								table.append(seq.continuousVal(L-1));			// segment mean
								table.append("\t");
								table.append(".");								// strand
								table.append("\t");
								table.append(".");								// map (unkown)
								table.append("\t");
								table.append(";color=");							// color
								
								switch(viterbi[c].getInternalSymbolAt(L-1)) {
								case 0: {table.append("00FF00"); break;}	// green
								case 2: {table.append("FF0000"); break;}	// red
								default: {break;}
								}								
								table.append("\n");
								i = L-1;
							}
							break;
						}
					}
				}
			}
				
			if (c == 0) {	// first chromosome (create file)
				writeStringToFile(file, table.toString(), false);
			}
			else {			// write to existing file
				writeStringToFile(file, table.toString(), true);
			}
			
			table = new StringBuffer(10000);	// initialise new buffer
		}
	}
	
	
	/**
	 * creates a file named 'file' which has one line per probe containing
	 * -1 (deletion), 0 (normal) or 1 (amplification)
	 */
	protected static void decodingSummary(Boechera_GFF_Loader dataLoader, 
			StateSequence[] stateSeq, String file) throws Exception 
	{
		String[] chrLabels = {"CONSENSUS454", "SINGLETONS"};
		
		Sample_2 data = dataLoader.getProfiles();
		
		StringBuffer table = new StringBuffer(10000);
		
		int c;		// counter
		int i;		// counter
		Sequence seq;
		
		// go over all chromosomes
		int L;
		int numberOfChromosomes = data.getNumberOfElements();
		
		for (c = 0; c < numberOfChromosomes; c++) {
			
			seq = data.getElementAt(c);		// dataset for chromosome 'c'
			L = seq.length();				// length of this subset
			
			// go over all genome positions of this chromosome
			for (i = 0; i < L; i++) {
				
				
				switch(stateSeq[c].getInternalSymbolAt(i)) {
				case 0: {table.append("-1"); break;}		// deletion
				case 1: {table.append("0"); break;}		// normal
				case 2: {table.append("1"); break;}		// amplification
				default: {break;}
				}
					
				table.append("\n");		// line end
			}
			
			if (c == 0) {	// first chromosome (create file)
				writeStringToFile(file, table.toString(), false);
			}
			else {			// write to existing file
				writeStringToFile(file, table.toString(), true);
			}
			
			table = new StringBuffer(10000);	// initialise new buffer
		}
	}
	
	/**
	 * writes for every probe the class detected in both dye swaps,
	 * or 0 if the dye swaps disagree
	 */
	protected static void decodingSummaryDyeSwap(Boechera_GFF_Loader dataLoader, 
			StateSequence[] stateSeqCy3, StateSequence[] stateSeqCy5, String file) throws Exception 
	{
		String[] chrLabels = {"CONSENSUS454", "SINGLETONS"};
		
		Sample_2 data = dataLoader.getProfiles();
		
		StringBuffer table = new StringBuffer(10000);
		
		int c;		// counter
		int i;		// counter
		Sequence seq;
		
		// go over all chromosomes
		int L;
		int numberOfChromosomes = data.getNumberOfElements();
		
		for (c = 0; c < numberOfChromosomes; c++) {
			
			seq = data.getElementAt(c);		// dataset for chromosome 'c'
			L = seq.length();				// length of this subset
			
			// go over all genome positions of this chromosome
			for (i = 0; i < L; i++) {
				
				if (stateSeqCy3[c].getInternalSymbolAt(i) == stateSeqCy5[c].getInternalSymbolAt(i)) {
					switch(stateSeqCy3[c].getInternalSymbolAt(i)) {
					case 0: {table.append("-1"); break;}		// deletion
					case 1: {table.append("0"); break;}		// normal
					case 2: {table.append("1"); break;}		// amplification
					default: {break;}
					}
						
					table.append("\n");		// line end
				}
				else {
					table.append("0");
					table.append("\n");
				}
				
			}
			
			if (c == 0) {	// first chromosome (create file)
				writeStringToFile(file, table.toString(), false);
			}
			else {			// write to existing file
				writeStringToFile(file, table.toString(), true);
			}
			
			table = new StringBuffer(10000);	// initialise new buffer
		}
	}
	
	protected static void writeStringToFile(String file, String data, boolean append)
	throws IOException{	
		FileWriter writer = null;
		try {	
			writer = new FileWriter(file, append);
		}
		catch(IOException e) {
			System.out.println("File: "+file+" not created!");
			throw e;
		}

		writer.write(data);
		writer.close();
	}

}
