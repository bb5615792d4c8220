package MidaVia;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

public class SeparateAnalysis_Root_to_Shoot_GFF_Generator
{
	/**
	 * Runs two passes over the datasets. The first writes a per-probe GFF and a domain GFF for
	 * each dataset right after decoding it. The second decodes every dataset again and keeps all
	 * decodings, so one table can list each dataset's state per probe side by side.
	 */
	public static void main(String[] args) throws Exception 
	{
		String modelPath = "/home/user/CaseStudies/Root_to_Shoot_Time_Course/SeparateAnalysisOfReplicates/HMMs/";
		String HMM = "MeDIP_0h_ThreeStateHMM_1_version_2.txt";
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(modelPath+HMM);
		
		String dataPath = "/home/user/CaseStudies/Root_to_Shoot_Time_Course/NewData/NormalizedData/";
		
		String dataSet[] = new String[]{"output_0hrep1_QuantileNormalized.gff", "output_0hrep2_QuantileNormalized.gff",
												"output_6hrep1_QuantileNormalized.gff", "output_6hrep2_QuantileNormalized.gff",
												"output_34hrep1_QuantileNormalized.gff", "output_34hrep2_QuantileNormalized.gff",
												"output_58hrep1_QuantileNormalized.gff", "output_58hrep2_QuantileNormalized.gff"};
		
		// label[i] names dataSet[i], so both arrays must keep the same length and order; the
		// labels go into output file names and GFF ids.
		String label[] = new String[]{"0h_rep1", "0h_rep2", "6h_rep1", "6h_rep2", "34h_rep1", "34h_rep2", "58h_rep1", "58h_rep2"};
		
		String outputPath = "/home/user/CaseStudies/Root_to_Shoot_Time_Course/SeparateAnalysisOfReplicates/GFFs/";
		
		String file;
		
		int N = dataSet.length;
		// Runs of fewer than three consecutive probes in the same non-zero state are dropped, so
		// the one-probe tail case in createDomainsGFF_ThreeStates never writes here.
		int minRegionLength = 3;
		
		for(int i=0; i<N; i++)
		{
			System.out.println(dataSet[i]);
			GFF_Loader dataLoader = new GFF_Loader(dataPath+dataSet[i]);
			Sample_2 data = dataLoader.getProfiles();
			
			// One StateSequence per chromosome, indexed like the loader's profiles.
			StateSequence[] decoding = hmm.statePosteriorPaths(data);
			
			// Create .gff file
			file = outputPath+"MeDIP_"+label[i]+".gff";			
			// The HMM argument is empty, so the annotation column is empty and the id becomes the
			// label plus a trailing underscore, e.g. 0h_rep1_.
			createGFF_File_ThreeStates(dataLoader, decoding, file, label[i], "");
			
			file = outputPath+"MeDIP_"+label[i]+"_domains.gff";
			createDomainsGFF_ThreeStates(dataLoader, decoding, minRegionLength, file, label[i], "");
		}
		
		
		// After the loop this holds the loader of the last dataset, whose probe coordinates and
		// tile ids label every row of the summary, so all datasets must share one probe layout.
		GFF_Loader dataLoader = null;
		
		int N1 = dataSet.length;
		// Row i holds the per-chromosome decoding of dataSet[i]. The summary inserts an underscore
		// after every second column, so rows must stay in time order with each pair of replicates
		// adjacent.
		StateSequence[][] decodings = new StateSequence[N1][];
		
		for(int i=0; i<N1; i++)
		{
			System.out.println(dataSet[i]);
			dataLoader = new GFF_Loader(dataPath+dataSet[i]);
			Sample_2 data = dataLoader.getProfiles();
			
			decodings[i] = hmm.statePosteriorPaths(data);
		}
		
		file = outputPath+"MeDIP_TimeCourseDecodings.txt";
		createTimeCourseSummaryTable(dataLoader, decodings, file);
	}
	
	
	/**
	 * Writes one GFF line per probe. Each line holds the chromosome, the HMM string as source,
	 * dataSetName_HMM as feature, the probe start and stop, and the probe signal as score. Two '.'
	 * placeholders follow, then the tile id and a color for the decoded state. stateSeq[c] must
	 * cover every probe of chromosome c.
	 */
	protected static void createGFF_File_ThreeStates(GFF_Loader dataLoader, StateSequence[] stateSeq, String file, String dataSetName, String HMM)  throws Exception
	{	
		// Labels
		String[] chrLabels = new String[]{"chr1", "chr2", "chr3", "chr4", "chr5"};
		
		// Get chromosome data list & probe location list
		Sample_2 data = dataLoader.getProfiles();
		// Indexed [chromosome][probe], parallel to the profile values of the same chromosome.
		int[][] startLocations = dataLoader.getProbeStartLocations();
		int[][] stopLocations = dataLoader.getProbeStopLocations();
		String[][] tileIDs = dataLoader.getProbeIdentifiers();
		
		// String buffer
		StringBuffer table = new StringBuffer(10000);
		
		// Define annotation and arrayID of the GFF file (last column)
		String anno = HMM;			
		String arrayID = dataSetName+"_"+HMM;
		
		// Each element of the sample is one chromosome; index c selects both its label and its row
		// in the location arrays.
		int numberOfChromosomes = data.getNumberOfElements();	
		
		for(int c=0; c<numberOfChromosomes; ++c)
		{
			Sequence seq = data.getElementAt(c);
			int L = seq.length();
		
			for(int i=0; i<L; ++i)
			{
				// Chromosome
				table.append(chrLabels[c]);
				table.append("\t");
				
				// Annotation
				table.append(anno);
				table.append("\t");
				
				// ID
				table.append(arrayID);
				table.append("\t");
				
				// Start location
				table.append(startLocations[c][i]);
				table.append("\t");
				
				// Stop location
				table.append(stopLocations[c][i]);
				table.append("\t");
								
				// Probe signal
				table.append(seq.continuousVal(i));
				table.append("\t");			
				
				// Prb field (empty)
				table.append(".");
				table.append("\t");
				
				// Strand (empty)
				table.append(".");
				table.append("\t");
				
				// tileName & Gene name (empty)
				table.append(tileIDs[c][i] + ";" + "color=");

				// Color state
				switch(stateSeq[c].getInternalSymbolAt(i)) 
				{
				// States other than 0, 1 and 2 append nothing, which leaves the attribute ending
				// in color=.
				case 0: // Unmethylated state
					table.append("C0C0C0"); // Silver
					break;
				case 1: // Intermediate state
					table.append("C000C0");	// Purple				
					break;
				case 2: // Methylated state
					table.append("FF0000"); // Red		
					break;
				}	
				
				table.append("\n");
			}
			
			// Each chromosome's lines are written as soon as they are built. Only the first
			// chromosome passes false as the flag, and every later one passes true.
			if(c == 0)
				DomainFinder.writeStringToFile(file, table.toString(), false);
			else
				DomainFinder.writeStringToFile(file, table.toString(), true);
			
			// A fresh buffer keeps earlier chromosomes from being written twice and holds only one
			// chromosome's text in memory.
			table = new StringBuffer(10000);
		}	
	}
	

	/**
	 * Merges consecutive probes that share the same non-zero state into domains. It writes one GFF
	 * line for each domain of at least minRegionLength probes, spanning the first probe's start to
	 * the last probe's stop, with the mean signal over the run as score. State 0 never opens a
	 * domain, so unmethylated stretches produce no lines. The whole file is built in memory and
	 * written once at the end.
	 */
	public static void createDomainsGFF_ThreeStates(GFF_Loader dataLoader, StateSequence[] viterbi, int minRegionLength, String file, String dataSetName, String HMM) throws Exception
	{
		StringBuffer table = new StringBuffer(10000);
		
		// Labels
		String[] chrLabels = new String[]{"chr1", "chr2", "chr3", "chr4", "chr5"};
		
		// Get chromosome data list & probe location list
		Sample_2 data = dataLoader.getProfiles();
		int[][] startLocations = dataLoader.getProbeStartLocations();
		int[][] stopLocations = dataLoader.getProbeStopLocations();
		
		// Define annotation and arrayID of the GFF file (last column)
		String anno = HMM;
		
		// e.g. dataSetName 0h_rep1 with minRegionLength 3 gives 0h_rep1_Domains>=3; the HMM string
		// is used only as the annotation column.
		String arrayID = dataSetName+"_Domains>="+minRegionLength;
		
		int numberOfChromosomes = data.getNumberOfElements();
		
		for(int c=0; c<numberOfChromosomes; ++c)
		{
			Sequence seq = data.getElementAt(c);
			int L = seq.length();
			int currentState;
			int start;
			int counter;
			double mean;
			
            // Example with states 0,2,2,2,1,0 and minimum 3. Probes 1 to 3 form a run that closes
            // at j=4 and is written with score (v1+v2+v3)/3 in red. The outer loop then resumes at
            // 4, where a state-1 run of length 1 closes at j=5 and is dropped.
            for(int i=0; i<L; ++i)
            {           	
   	            currentState = viterbi[c].getInternalSymbolAt(i);		
				
   	            // Only non-zero states open a run.
   	            if(currentState != 0)
   	            {
   	            	start = startLocations[c][i];
            
   	            	// mean holds the running sum of signals; it is divided by counter only when
   	            	// the line is written.
   	            	mean = seq.continuousVal(i);
   	            	counter = 1;
   	            			
   	            	for(int j=i+1; j<L; ++j)
   	            	{		
   	            		// A state change at j ends the run at j-1, and the probe at j is not added
   	            		// to the sum.
   	            		if(viterbi[c].getInternalSymbolAt(j) != currentState)
   	            		{			
   	            			// Shorter runs are skipped but still consumed, because the i = j-1
   	            			// step below runs either way.
   	            			if(counter >= minRegionLength)
   	            			{
   	            				// Chromosome
   	            				table.append(chrLabels[c]);
   	            				table.append("\t");
   	
   	            				// Annotation
   	            				table.append(anno);
   	            				table.append("\t");

   	            				// ID
   	            				table.append(arrayID);
   	            				table.append("\t");
	
   	            				// Start location
   	            				table.append(start);
   	            				table.append("\t");

   	            				// Stop location
   	            				table.append(stopLocations[c][j-1]);
   	            				table.append("\t");

   	            				// Probe signal
   	            				table.append(mean/(double)counter);
   	            				table.append("\t");			

   	            				// Prb field (empty)
   	            				table.append(".");
   	            				table.append("\t");

   	            				// Strand (empty)
   	            				table.append(".");
   	            				table.append("\t");
			
   	            				// tileName & Gene name (empty)
   	            				table.append(";" +"color=");
			
	
   	            				// Color state
   	            				switch(viterbi[c].getInternalSymbolAt(i)) 
   	            				{
   	            				case 1: // Intermediate state
   	            					table.append("C000C0");	// Purple				
   	            					break;
   	            				case 2: // Methylated state
   	            					table.append("FF0000"); // Red		
   	            					break;
   	            				}
			
   	            				table.append("\n");
   	            			}
			
   	            			// Setting i to j-1 lets the outer ++i resume at j, so the probe that
   	            			// broke the run can open the next domain.
   	            			i = j-1;
	
			
   	            			// A non-zero probe at L-1 would open a run whose inner loop has no j
   	            			// left, so it would never be written. This branch emits it as a
   	            			// one-probe domain, which passes only when minRegionLength is 1 or
   	            			// less.
   	            			if(j==L-1 && viterbi[c].getInternalSymbolAt(L-1) != 0)
   	            			{	
   	            				if(1 >= minRegionLength)
   	            				{
   	            					// Chromosome
   	            					table.append(chrLabels[c]);
   	            					table.append("\t");

   	            					// Annotation
   	            					table.append(anno);
   	            					table.append("\t");

   	            					// ID
   	            					table.append(arrayID);
   	            					table.append("\t");
			
   	            					// Start location
   	            					table.append(startLocations[c][L-1]);
   	            					table.append("\t");

   	            					// Stop location
   	            					table.append(stopLocations[c][L-1]);
   	            					table.append("\t");

   	            					// Probe signal
   	            					table.append(seq.continuousVal(L-1));
   	            					table.append("\t");			

   	            					// Prb field (empty)
   	            					table.append(".");
   	            					table.append("\t");

   	            					// Strand (empty)
   	            					table.append(".");
   	            					table.append("\t");
			
   	            					// tileName & Gene name (empty)
   	            					table.append(";" +"color=");
			
   	            					// Color state
   	            					switch(viterbi[c].getInternalSymbolAt(L-1)) 
   	            					{
   	            					case 1: // Intermediate state
   	            						table.append("C000C0");	// Purple				
   	            						break;
   	            					case 2: // Methylated state
   	            						table.append("FF0000"); // Red		
   	            						break;
   	            					}
			
   	            					table.append("\n");
   	            				}
   	            			}	   
   	            			
   	            			break;
   	            		}
   	            		else
   	            			++counter;	            			
   	   	            	
   	            		// Reached only when probe j continues the run, since a state change breaks
   	            		// out before this line.
   	            		mean = mean + seq.continuousVal(j);

   	            		// The run reached the chromosome end without a change, so it is closed
   	            		// here with the stop of the last probe.
   	            		if(j==L-1)
   	            		{
   	            			if(counter >= minRegionLength)
   	            			{
   	            				// Chromosome
   	            				table.append(chrLabels[c]);
   	            				table.append("\t");

   	            				// Annotation
   	            				table.append(anno);
   	            				table.append("\t");

   	            				// ID
   	            				table.append(arrayID);
   	            				table.append("\t");
	
   	            				// Start location
   	            				table.append(start);
   	            				table.append("\t");

   	            				// Stop location
   	            				table.append(stopLocations[c][j]);
   	            				table.append("\t");

   	            				// Probe signal
   	            				table.append(mean/(double)counter);
   	            				table.append("\t");			

   	            				// Prb field (empty)
   	            				table.append(".");
   	            				table.append("\t");

   	            				// Strand (empty)
   	            				table.append(".");
   	            				table.append("\t");
			
   	            				// tileName & Gene name (empty)
   	            				table.append(";" +"color=");

	
   	            				// Color state
   	            				switch(viterbi[c].getInternalSymbolAt(i)) 
   	            				{
   	            				// The color follows the state at i, the run's first probe, which
   	            				// every probe of the run shares; only states 1 and 2 can get here.
   	            				case 1: // Intermediate state
   	            					table.append("C000C0");	// Purple				
   	            					break;
   	            				case 2: // Methylated state
   	            					table.append("FF0000"); // Red		
   	            					break;
   	            				}
			
   	            				table.append("\n");
   	            			}
			
   	            			// Every probe up to L-1 is consumed, so the outer loop ends for this
   	            			// chromosome after its ++i.
   	            			i = L-1;	            			
   	            			
   	            			break;
   	            		}
   	            	}
   	            }
            }
		}
		
		// The file is written once, after all chromosomes, with the flag false.
		DomainFinder.writeStringToFile(file, table.toString(), false);
	}	
	
	
	protected static void createTimeCourseSummaryTable(GFF_Loader dataLoader, StateSequence[][] stateSeq, String file) throws Exception
	{		
		// Labels
		String[] chrLabels = new String[]{"chr1", "chr2", "chr3", "chr4", "chr5"};
		
		// Get chromosome data list & probe location list
		Sample_2 data = dataLoader.getProfiles();
		int[][] startLocations = dataLoader.getProbeStartLocations();
		int[][] stopLocations = dataLoader.getProbeStopLocations();
		String[][] tileIDs = dataLoader.getProbeIdentifiers();
		
		// Number of decodings, i.e. the number of letters in each line's state field.
		int E = stateSeq.length;
		
		// String buffer
		StringBuffer table = new StringBuffer(10000);
		
		int numberOfChromosomes = data.getNumberOfElements();	
		
		for(int c=0; c<numberOfChromosomes; ++c)
		{
			Sequence seq = data.getElementAt(c);
			int L = seq.length();
		
			for(int i=0; i<L; ++i)
			{
				// Chromosome
				table.append(chrLabels[c]);
				table.append("\t");								
				
				// Start location
				table.append(startLocations[c][i]);
				table.append("\t");
				
				// Stop location
				table.append(stopLocations[c][i]);
				table.append("\t");
								
				// An underscore follows every second letter except the last; with eight decodings
				// a field reads like UU_UI_MM_IM.
				for(int e=0; e<E; ++e)
				{					
					// stateSeq is indexed [decoding][chromosome], and the probe index i is shared
					// by all decodings.
					switch(stateSeq[e][c].getInternalSymbolAt(i)) 
					{
					case 0: // Unmethylated state					
						table.append("U");
						break;
					case 1: // Intermediate state				
						table.append("I");
						break;
					case 2: // Methylated state				
						table.append("M");		
						break;
					}					
					
					// Separate pairs of replicates
					if((e+1)%2 == 0 && e+1 != E)
						table.append("_");
				}
				
				table.append("\t");			
				
				// tileName
				table.append(tileIDs[c][i]);
				
				table.append("\n");
			}
			
			// The per-chromosome write pattern matches createGFF_File_ThreeStates: the flag is
			// false only for chromosome 0.
			if(c == 0)
				DomainFinder.writeStringToFile(file, table.toString(), false);
			else
				DomainFinder.writeStringToFile(file, table.toString(), true);
			
			table = new StringBuffer(10000);
		}	
	}
	
	
	/**
	 * Counts, over all probes, how often replicate 1 is in state a while replicate 2 is in state
	 * b. It prints the 3x3 matrix with rows for replicate 1 and columns for replicate 2. It then
	 * prints, for each state, the share of probes where both replicates agree on it, as a
	 * percentage of all probes.
	 */
	protected static void createReplicateComparisonTable(GFF_Loader dataLoader, StateSequence[] stateSeqRep1, StateSequence[] stateSeqRep2, String file) throws Exception
	{		
		// Labels
		String[] chrLabels = new String[]{"chr1", "chr2", "chr3", "chr4", "chr5"};
		
		// Get chromosome data list & probe location list
		Sample_2 data = dataLoader.getProfiles();
				
		int numberOfChromosomes = data.getNumberOfElements();	
		
		// Indexed [rep1 state][rep2 state], so every state must lie in 0..2 or the increment
		// throws.
		int[][] countMatrix = new int[3][3];
		
		for(int c=0; c<numberOfChromosomes; ++c)
		{
			Sequence seq = data.getElementAt(c);
			int L = seq.length();
		
			for(int i=0; i<L; ++i)
			{	
				countMatrix[stateSeqRep1[c].getInternalSymbolAt(i)][stateSeqRep2[c].getInternalSymbolAt(i)]++;
			}
		}
		
		StringBuffer table = new StringBuffer(1000);
		
		table.append("Rep1\\Rep2\tU\tI\tM\n");	
		
		String[] labels = new String[]{"U","I","M"};
		// Ends up as the total number of probes counted, since every probe adds exactly one to the
		// matrix.
		int sumOfCounts = 0;
		
		for(int i=0; i<3; ++i)
		{
			table.append(labels[i]+"\t");
			
			for(int j=0; j<3; ++j)
			{
				if(j < 2)
					table.append(countMatrix[i][j]+"\t");
				else
					table.append(countMatrix[i][j]+"\n");
				
				sumOfCounts = sumOfCounts + countMatrix[i][j];
			}
		}
		
		table.append("\n\n");
		
		// e.g. 900 UU probes out of 1000 prints UU: 90.0%. With no probes the sum is zero and
		// 0/0.0 prints NaN.
		table.append("UU: "+countMatrix[0][0]/(double)sumOfCounts*100+"%\n");
		table.append("II: "+countMatrix[1][1]/(double)sumOfCounts*100+"%\n");
		table.append("MM: "+countMatrix[2][2]/(double)sumOfCounts*100+"%\n");
		
		DomainFinder.writeStringToFile(file, table.toString(), false);
	}
	
	
	protected static void createExperimentComparisonTable(GFF_Loader dataLoader, StateSequence[][] stateSeqRep1, StateSequence[][] stateSeqRep2, String label1, String label2, String file) throws Exception
	{		
		// Labels
		String[] chrLabels = new String[]{"chr1", "chr2", "chr3", "chr4", "chr5"};
		
		// Get chromosome data list & probe location list
		Sample_2 data = dataLoader.getProfiles();
				
		int numberOfChromosomes = data.getNumberOfElements();	
		
		// Rows are experiment 1 codes and columns are experiment 2 codes, both in 0..8.
		int[][] countMatrix = new int[9][9];
		
		String[] labels = new String[]{"UU","UI","UM", "IU","II","IM", "MU","MI","MM"};
		
		for(int c=0; c<numberOfChromosomes; ++c)
		{
			Sequence seq = data.getElementAt(c);
			int L = seq.length();
		
			for(int i=0; i<L; ++i)
			{	
				int codeExp1 = 3*stateSeqRep1[0][c].getInternalSymbolAt(i)+stateSeqRep1[1][c].getInternalSymbolAt(i);
				int codeExp2 = 3*stateSeqRep2[0][c].getInternalSymbolAt(i)+stateSeqRep2[1][c].getInternalSymbolAt(i);
				countMatrix[codeExp1][codeExp2]++;
			}
		}
		
		StringBuffer table = new StringBuffer(1000);
		
		table.append("Rep1\\Rep2\t");	
		
		for(int i=0; i<9; ++i)
		{
			table.append(labels[i]);
			
			if(i < 8)
				table.append("\t");
			else
				table.append("\n");
		}
		
		int sumOfCounts = 0;
		
		for(int i=0; i<9; ++i)
		{
			table.append(labels[i]+"\t");
			
			for(int j=0; j<9; ++j)
			{
				if(j < 8)
					table.append(countMatrix[i][j]+"\t");
				else
					table.append(countMatrix[i][j]+"\n");
				
				sumOfCounts = sumOfCounts + countMatrix[i][j];
			}
		}
		
		table.append("\n\n");
		table.append(label1+"_"+label2+": stable\n");
		
		// Codes 0, 4 and 8 are the pairs where both replicates agree: UU, II and MM.
		table.append("UU_UU: "+countMatrix[0][0]/(double)sumOfCounts*100+"%\n");
		table.append("II_II: "+countMatrix[4][4]/(double)sumOfCounts*100+"%\n");
		table.append("MM_MM: "+countMatrix[8][8]/(double)sumOfCounts*100+"%\n");
		
		table.append("\n\n");
		table.append(label1+"_"+label2+": changed\n");
		
		// Off-diagonal cells between agreed codes; e.g. [0][8] counts probes that are UU in
		// experiment 1 and MM in experiment 2.
		table.append("UU_II: "+countMatrix[0][4]+"("+countMatrix[0][4]/(double)sumOfCounts*100+"%)\n");
		table.append("UU_MM: "+countMatrix[0][8]+"("+countMatrix[0][8]/(double)sumOfCounts*100+"%)\n\n");
		
		table.append("II_UU: "+countMatrix[4][0]+"("+countMatrix[4][0]/(double)sumOfCounts*100+"%)\n");
		table.append("II_MM: "+countMatrix[4][8]+"("+countMatrix[4][8]/(double)sumOfCounts*100+"%)\n\n");
		
		table.append("MM_UU: "+countMatrix[8][0]+"("+countMatrix[8][0]/(double)sumOfCounts*100+"%)\n");
		table.append("MM_II: "+countMatrix[8][4]+"("+countMatrix[8][4]/(double)sumOfCounts*100+"%)\n\n");
		
		DomainFinder.writeStringToFile(file, table.toString(), false);
	}
	
	
	/**
	 * Averages the two profiles probe by probe, e.g. 1.2 and 0.4 give 0.8. Chromosome count and
	 * lengths come from experiment 1, so experiment 2 needs at least as many chromosomes and
	 * probes.
	 */
	protected static double[][] getMeanLogRatioProfile(GFF_Loader dataLoaderExp1, GFF_Loader dataLoaderExp2) throws Exception
	{
		Sample_2 dataExp1 = dataLoaderExp1.getProfiles();
		Sample_2 dataExp2 = dataLoaderExp2.getProfiles();
		
		int numberOfChromosomes = dataExp1.getNumberOfElements();
		
		double[][] res = new double[numberOfChromosomes][];
		
		for(int c=0; c<numberOfChromosomes; ++c)
		{
			Sequence seqExp1 = dataExp1.getElementAt(c);
			Sequence seqExp2 = dataExp2.getElementAt(c);
			int L = seqExp1.length();
			
			res[c] = new double[L];
			
			for(int i=0; i<L; ++i)
			{
				res[c][i] = (seqExp1.continuousVal(i) + seqExp2.continuousVal(i))/2.0;
			}
		}
		
		return res;
	}
	
	/**
	 * Packs two decodings per probe into one code 3*a+b from 0 to 8, in the order UU, UI, UM, IU,
	 * II, IM, MU, MI, MM; e.g. M and U give 6, MU.
	 */
	protected static int[][] getStateCoding(StateSequence[] decodingsExp1, StateSequence[] decodingsExp2) throws Exception
	{		
		int numberOfChromosomes = decodingsExp1.length;		
		
		int[][] res = new int[numberOfChromosomes][];
		
		for(int c=0; c<numberOfChromosomes; ++c)
		{	
			// Lengths come from the first decoding, so the second must be at least as long for
			// each chromosome.
			int L = decodingsExp1[c].getLength();
			
			res[c] = new int[L];
			
			for(int i=0; i<L; ++i)
			{										
				// Combined state code of both decodings (0..8)
				res[c][i] = 3*decodingsExp1[c].getInternalSymbolAt(i)+decodingsExp2[c].getInternalSymbolAt(i);
			}
		}
		
		return res;
	}
	
	
	
	/**
	 * Finds runs of probes where experiment 1's combined code equals the code named by labelExp1
	 * and experiment 2's equals the code named by labelExp2. For each run of at least
	 * minRegionLength probes it writes two GFF lines with the same span, one per experiment, each
	 * scored by that experiment's mean of the meanLogRatio values over the run. The decoding
	 * arrays must use the 0..8 coding of getStateCoding.
	 */
	public static void createDomainsGFF_ThreeStates(GFF_Loader dataLoader, double[][] meanLogRatioExp1, double[][] meanLogRatioExp2, int[][] decodingExp1, int[][] decodingExp2, String labelExp1, String labelExp2, int minRegionLength, String file, String dataSetNameExp1, String dataSetNameExp2, String HMM) throws Exception
	{
		StringBuffer table = new StringBuffer(10000);
		
		// Labels
		String[] chrLabels = new String[]{"chr1", "chr2", "chr3", "chr4", "chr5"};
		
		// Get chromosome data list & probe location list
		Sample_2 data = dataLoader.getProfiles();
		int[][] startLocations = dataLoader.getProbeStartLocations();
		int[][] stopLocations = dataLoader.getProbeStopLocations();
		
		// Define annotation and arrayID of the GFF file (last column)
		String anno = HMM;
		
		// e.g. name 0h, label MM and minimum 3 give 0h_MM_Domains>=3; the two ids tell apart the
		// paired lines of one domain.
		String arrayIDExp1 = dataSetNameExp1+"_"+labelExp1+"_Domains>="+minRegionLength;
		String arrayIDExp2 = dataSetNameExp2+"_"+labelExp2+"_Domains>="+minRegionLength;
		
		int numberOfChromosomes = data.getNumberOfElements();
		
		String labels[] = new String[]{"UU", "UI", "UM", "IU", "II", "IM", "MU", "MI", "MM"};
		
		int decLabelExp1 = -1;
		int decLabelExp2 = -1;
		
		// Turns each label string into its code by its position in labels, so MM becomes 8.
		for(int i=0; i<9; ++i)
		{
			if(labelExp1.equals(labels[i]))
				decLabelExp1 = i;
			
			if(labelExp2.equals(labels[i]))
				decLabelExp2 = i;
		}
		
		// A label missing from the nine codes stops the method before anything is written.
		if(decLabelExp1 == -1 || decLabelExp2 == -1)
		{
			throw new Exception("Labels not found: "+labelExp1+"\t"+labelExp2);
		}
		
		
		for(int c=0; c<numberOfChromosomes; ++c)
		{
			Sequence seq = data.getElementAt(c);
			int L = seq.length();
			int currentStateExp1;
			int currentStateExp2;
			int start;
			int counter;
			double meanExp1;
			double meanExp2;
			
			for(int i=0; i<L; ++i)
			{           	
				currentStateExp1 = decodingExp1[c][i];
				currentStateExp2 = decodingExp2[c][i];
				
				// A run opens only where both experiments match their targets at once.
				if(currentStateExp1 == decLabelExp1 && currentStateExp2 == decLabelExp2)
				{
					start = startLocations[c][i];

					meanExp1 = meanLogRatioExp1[c][i];
					meanExp2 = meanLogRatioExp2[c][i];
					
					counter = 1;


					for(int j=i+1; j<L; ++j)
					{		
						// The run ends as soon as either experiment leaves its target code.
						if(decodingExp1[c][j] != decLabelExp1 || decodingExp2[c][j] != decLabelExp2)
						{			
							if(counter >= minRegionLength)
							{
								// Chromosome
								table.append(chrLabels[c]);
								table.append("\t");

								// Annotation
								table.append(anno);
								table.append("\t");

								// ID
								table.append(arrayIDExp1);
								table.append("\t");

								// Start location
								table.append(start);
								table.append("\t");

								// Stop location
								table.append(stopLocations[c][j-1]);
								table.append("\t");

								// Probe signal
								table.append(meanExp1/(double)counter);
								table.append("\t");			

								// Prb field (empty)
								table.append(".");
								table.append("\t");

								// Strand (empty)
								table.append(".");
								table.append("\t");
								
								// Color state
								table.append(";" +"color=");
								
								// Only codes 0, 4 and 8 get a color; any other target code leaves
								// color= empty.
								switch(decLabelExp1) 
								{
								case 0: // Unmethylated state
									table.append("000000"); // Black
									break;								
								case 4: // Intermediate state
									table.append("C000C0");	// Purple	
									break;
								case 8: // Methylated state
									table.append("FF0000"); // Red		
									break;
								}
								
								table.append("\n");
								
								// Chromosome
								table.append(chrLabels[c]);
								table.append("\t");

								// Annotation
								table.append(anno);
								table.append("\t");

								// ID
								table.append(arrayIDExp2);
								table.append("\t");

								// Start location
								table.append(start);
								table.append("\t");

								// Stop location
								table.append(stopLocations[c][j-1]);
								table.append("\t");

								// Probe signal
								table.append(meanExp2/(double)counter);
								table.append("\t");			

								// Prb field (empty)
								table.append(".");
								table.append("\t");

								// Strand (empty)
								table.append(".");
								table.append("\t");
			
								// Color state
								table.append(";" +"color=");
								
								switch(decLabelExp2) 
								{
								case 0: // Unmethylated state
									table.append("000000"); // Black										
									break;
								case 4: // Intermediate state
									table.append("C000C0");	// Purple				
									break;
								case 8: // Methylated state
									table.append("FF0000"); // Red		
									break;
								}	
			
								table.append("\n");
							}

							// As in the single-experiment version, the outer ++i resumes at j so
							// the breaking probe is examined again.
							i = j-1;


							if(j==L-1 && decodingExp1[c][L-1] == decLabelExp1 && decodingExp2[c][L-1] == decLabelExp2)
							{	
								if(1 >= minRegionLength)
								{
									// Chromosome
									table.append(chrLabels[c]);
									table.append("\t");

									// Annotation
									table.append(anno);
									table.append("\t");

									// ID
									table.append(arrayIDExp1);
									table.append("\t");

									// Start location
									table.append(startLocations[c][L-1]);
									table.append("\t");

									// Stop location
									table.append(stopLocations[c][L-1]);
									table.append("\t");

									// Probe signal
									table.append(meanLogRatioExp1[c][L-1]);
									table.append("\t");			

									// Prb field (empty)
									table.append(".");
									table.append("\t");

									// Strand (empty)
									table.append(".");
									table.append("\t");

									// Color state
									table.append(";" +"color=");
									
									switch(decLabelExp1) 
									{
									case 0: // Unmethylated state
										table.append("000000"); // Black																			
										break;
									case 4: // Intermediate state
										table.append("C000C0");	// Purple				
										break;
									case 8: // Methylated state
										table.append("FF0000"); // Red		
										break;
									}	
									
									table.append("\n");

									// Chromosome
									table.append(chrLabels[c]);
									table.append("\t");

									// Annotation
									table.append(anno);
									table.append("\t");

									// ID
									table.append(arrayIDExp2);
									table.append("\t");

									// Start location
									table.append(startLocations[c][L-1]);
									table.append("\t");

									// Stop location
									table.append(stopLocations[c][L-1]);
									table.append("\t");

									// Probe signal
									table.append(meanLogRatioExp2[c][L-1]);
									table.append("\t");			

									// Prb field (empty)
									table.append(".");
									table.append("\t");

									// Strand (empty)
									table.append(".");
									table.append("\t");

									// Color state
									table.append(";" +"color=");
									
									switch(decLabelExp2) 
									{
									case 0: // Unmethylated state
										table.append("000000"); // Black										
										break;
									case 4: // Intermediate state
										table.append("C000C0");	// Purple				
										break;
									case 8: // Methylated state
										table.append("FF0000"); // Red		
										break;
									}
									
									table.append("\n");

								}
							}	   

							break;
						}
						else
							++counter;
						
						// Reached only when both experiments still match at j, so both sums cover
						// exactly the counter probes of the run.
						meanExp1 = meanExp1 + meanLogRatioExp1[c][j];
						meanExp2 = meanExp2 + meanLogRatioExp2[c][j];

						// The run reached the chromosome end, so it is closed with the last
						// probe's stop and both lines are written.
						if(j==L-1)
						{
							if(counter >= minRegionLength)
							{
								// Chromosome
								table.append(chrLabels[c]);
								table.append("\t");

								// Annotation
								table.append(anno);
								table.append("\t");

								// ID
								table.append(arrayIDExp1);
								table.append("\t");

								// Start location
								table.append(start);
								table.append("\t");

								// Stop location
								table.append(stopLocations[c][L-1]);
								table.append("\t");

								// Probe signal
								table.append(meanExp1/(double)counter);
								table.append("\t");			

								// Prb field (empty)
								table.append(".");
								table.append("\t");

								// Strand (empty)
								table.append(".");
								table.append("\t");
			
								// Color state
								table.append(";" +"color=");
								
								switch(decLabelExp1) 
								{
								case 0: // Unmethylated state
									table.append("000000"); // Black										
									break;
								case 4: // Intermediate state
									table.append("C000C0");	// Purple				
									break;
								case 8: // Methylated state
									table.append("FF0000"); // Red		
									break;
								}	
			
								table.append("\n");

								
								// Chromosome
								table.append(chrLabels[c]);
								table.append("\t");

								// Annotation
								table.append(anno);
								table.append("\t");

								// ID
								table.append(arrayIDExp2);
								table.append("\t");

								// Start location
								table.append(start);
								table.append("\t");

								// Stop location
								table.append(stopLocations[c][L-1]);
								table.append("\t");

								// Probe signal
								table.append(meanExp2/(double)counter);
								table.append("\t");			

								// Prb field (empty)
								table.append(".");
								table.append("\t");

								// Strand (empty)
								table.append(".");
								table.append("\t");
			
								// Color state
								table.append(";" +"color=");
								
								switch(decLabelExp2) 
								{
								case 0: // Unmethylated state
									table.append("000000"); // Black										
									break;
								case 4: // Intermediate state
									table.append("C000C0");	// Purple				
									break;
								case 8: // Methylated state
									table.append("FF0000"); // Red		
									break;
								}	
			
								table.append("\n");
							}

							// Every probe up to L-1 is consumed, so the outer loop ends for this
							// chromosome.
							i = L-1;	            			

							break;
						}	            		
					}
				}
			}
		}

		// All chromosomes go to the file in one write, with the flag false.
		DomainFinder.writeStringToFile(file, table.toString(), false);
	}
}
