/*
 * Turns hidden-state paths over per-chromosome probe values into tab-separated tables and score
 * lists, and annotates probes marked as loss or gain. The methods that form segments from a
 * StateSequence share one run-length scan: a run of equal states starting at i is extended with j
 * until the state changes, its values are summed, and i then jumps to the run's end. State 0 is
 * written as loss ("-", green), 1 as unchanged ("=", black) and 2 as gain ("+", red). Most table
 * methods come in pairs: one builds the whole table and hands it to MelnoVan_2.writeStringToFile,
 * the other writes each row to a FileWriter as soon as it is built. SignificantAnnotationLoader
 * reads extended segment tables plus loss and gain lists back into a SignificantAnnotationProfile,
 * which main combines over two chips per comparison and passes to the tile and category annotation
 * loaders.
 */
package WelteLix;

import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Functions to find annotation of significantly changed segments
 */
public class CGHAnnotator{


	/**
	 * Runs the annotation for each comparison: for index i it loads the significant-segment
	 * profiles of chip1[i] and chip2[i], then makes one pass for loss (state 0) and one for gain
	 * (state 2). Each pass gathers the tile identifiers in that state from both chips, annotates
	 * them and, depending on the two option flags, writes a significance summary and per-category
	 * gene lists under dataPath. The output directories under TAIR8_Analysis must already exist,
	 * because FileWriter does not create missing directories.
	 */
	public static void main(String[] args) throws Exception{
		/* TASK:
		 * Annotate the significant segment from the different
		 * cytotypes.
		 */

		String dataPath = "/home/analyst/CaseStudies/ProjectCaseStudy/Analysis/Score/";		
		
		
		// Array names
		String[] chip1 = {"6487002","7357902","6486702"};		
		// chip1[i], chip2[i] and anno[i] describe one comparison, so the three arrays are read
		// with the same index and must have equal length; L is taken from chip1 alone.
		String[] chip2 = {"6487602","7355302","6487302"};
		String[] anno = {"Cvi_vs_Col_Rep1","Cvi_vs_Col_Rep2","C24_vs_Col"};
		int L = chip1.length;
		
				
		// TAIR8 annotation
		String tairAnnoPath = "/home/analyst/CaseStudies/TAIR8_Mappings/NimbleGen/Tiles/";
		// Each chip has its own annotation loader because tile identifiers are looked up per chip;
		// the loaders keep search counters between calls, and these are reset after each use in
		// the passes below.
		TAIR_AnnotationLoader anno_chip1 = new TAIR_AnnotationLoader(tairAnnoPath+"Tiles_chip1_Annotation.txt",7);
		TAIR_AnnotationLoader anno_chip2 = new TAIR_AnnotationLoader(tairAnnoPath+"Tiles_chip2_Annotation.txt",7);
		// One significance analyzer is built from both chip annotation files, matching the
		// combined chip1-plus-chip2 tile array it is later given.
		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(tairAnnoPath+"Tiles_chip1_Annotation.txt",tairAnnoPath+"Tiles_chip2_Annotation.txt");
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader("/home/analyst/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/",7);

		// Analyzed Categories
		String[] categories = {"CDS","five_prime_UTR","mRNA","pseudogene","exon","gene","miRNA","ncRNA","protein","rRNA","snoRNA","snRNA","three_prime_UTR","transposable_element","tRNA"};
		// The order of this list is the order in which the array from categ.getAnnotation is read:
		// category[k] is written under the name categories[k], so that array needs at least this
		// many entries.
		int numberOfCategories = categories.length;
		
		// Options
		boolean doSignificanceAnalysis = false;
		// With these values only the category gene lists are written and the significance summary
		// is skipped.
		boolean doCategoryAnalysis = true;
		
		
		// Loop over arrays
		for(int i = 0; i < L; i++){
						
			// Load significant segments
			SignificantAnnotationProfile Test_vs_Col_chip1 = SignificantAnnotationLoader(dataPath,chip1[i]);
			// Each profile is loaded from the segment and p-value list files named after the
			// chip's data set number; see SignificantAnnotationLoader.
			SignificantAnnotationProfile Test_vs_Col_chip2 = SignificantAnnotationLoader(dataPath,chip2[i]);
			
			// Sum the state counts over both chips
			int[] stateCounts1 = Test_vs_Col_chip1.getStateCounts();
			int[] stateCounts2 = Test_vs_Col_chip2.getStateCounts();
			
			// sumCounts is indexed by state code, so sumCounts[0] counts loss tiles and
			// sumCounts[2] gain tiles over both chips; the passes below read it through states[t].
			int[] sumCounts = SignificantAnnotationProfile.addStateCounts(stateCounts1,stateCounts2); 
			
			FileWriter writer = null;
			// states and labels are paired by t: pass 0 handles state 0 with the LossStatistic_
			// prefix and pass 1 handles state 2 with GainStatistic_; state 1 is never annotated.
			int[] states = {0,2};
			String[] labels = {"LossStatistic_","GainStatistic_"};
			
			
			for(int t = 0; t < 2; t++){
				
				
				// Obtain chip identifiers of significantly changed genomic segments
				String[] changedTilesChip1 = Test_vs_Col_chip1.getIdentifiers(states[t]);
				String[] changedTilesChip2 = Test_vs_Col_chip2.getIdentifiers(states[t]);
				
									
				// Generate an annotation array for TAIR Annotation search
				int totalIdentifiers = changedTilesChip1.length + changedTilesChip2.length;
				// Chip1 annotations fill the front of the array and chip2 annotations follow at
				// offset nrChip1; with 3 chip1 and 2 chip2 identifiers, indices 0 to 2 hold chip1
				// tiles and 3 to 4 hold chip2 tiles.
				AnnotatedTile[] tiles = new AnnotatedTile[totalIdentifiers];

									
				for(int k = 0; k < changedTilesChip1.length; k++){
					// getAnnotation is called once per identifier, in the order the profile
					// returned them, and each result is stored at the same index k.
					tiles[k] = anno_chip1.getAnnotation(changedTilesChip1[k]);												
				}
				
				// Reset search counter
				anno_chip1.resetSearchCounters();
				
				
				// nrChip1 is the first free slot after the chip1 entries, so chip2 entries never
				// overwrite them.
				int nrChip1 = changedTilesChip1.length;
				for(int k = 0; k < changedTilesChip2.length; k++){
					tiles[nrChip1+k] = anno_chip2.getAnnotation(changedTilesChip2[k]);						
				}
				
				// Reset search counter
				anno_chip2.resetSearchCounters();
				
				// Perform significance analysis
				if(doSignificanceAnalysis == true){
					
					// Generate result file
					String file = dataPath +"TAIR8_Analysis/Categories/"+anno[i]+"/"+labels[t]+chip1[i]+"_and_"+chip2[i]+".txt";
					// The summary covers the tiles of both chips, so its name joins both chip
					// numbers, e.g. LossStatistic_6487002_and_6487602.txt for the loss pass of the
					// first comparison.
					writer = null;
					try{
						writer = new FileWriter(file);
					}catch(IOException e){
						System.out.println("File: "+file+" not created!");
					}					
					
									
					// The analyzer gets the number of tiles in the current state over both chips
					// and the per-category totals of this pass's annotated tiles; the summary
					// built from its result is printed to the terminal and then written to the
					// file.
					TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(sumCounts[states[t]],500,AnnotatedTile.getTotalCountsInCategories(tiles),0.05);
					
					// Print result to the terminal
					System.out.println(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles,anno[i],res));
					
					// Write to file
					writer.write(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles,anno[i],res));
					
					
					// Flushing and closing here releases the file before the next pass reuses
					// writer for another file.
					writer.flush();
					writer.close();
				}
				
				
				// Perform category analysis
				if(doCategoryAnalysis == true){			
					// Sort Identifier array
					Arrays.sort(tiles);						
					// tiles is sorted by AnnotatedTile's natural ordering before the category
					// loader searches it; that loader's counters are reset right after, before the
					// next pass calls it again.
					TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(tiles);	
					
					// Reset search counter
					categ.resetSearchCounters();					
											
					// Each category gets two files in GeneLists/<comparison>: a detailed summary
					// and a list of unique gene identifiers, both named with the pass label, the
					// category name and both chip numbers.
					for(int k = 0; k < numberOfCategories; k++){
						
						// Write Gene summary
						String file = dataPath +"TAIR8_Analysis/GeneLists/"+anno[i]+"/"+labels[t]+categories[k]+"_"+chip1[i]+"_and_"+chip2[i]+".txt";
													
						// A failure to create the summary file is printed and rethrown, which ends
						// the whole run.
						writer = null;
						try{
							writer = new FileWriter(file);
						}catch(IOException e){
							System.out.println("File: "+file+" not created!");
							throw e;
						}					
						
						writer.write(category[k].getDetailedSummary());						
						writer.flush();
						writer.close();
					
						// Write identifier summary
						file = dataPath +"TAIR8_Analysis/GeneLists/"+anno[i]+"/"+labels[t]+categories[k]+"_UniqueGeneIdentifiers_"+chip1[i]+"_and_"+chip2[i]+".txt";
						
						// The identifier list goes to a second file whose name inserts
						// _UniqueGeneIdentifiers between the category name and the chip numbers.
						writer = null;
						try{
							writer = new FileWriter(file);
						}catch(IOException e){
							System.out.println("File: "+file+" not created!");
						}					
						
						writer.write(category[k].getUniqueGeneIdentifiers());						
						writer.flush();
						writer.close();
					
					}
				
				}
								
				
			}
			
			
			// Print information to the terminal
			System.out.println(anno[i]);
			// Counts are printed once per comparison, after both passes, through the two printing
			// helpers of SignificantAnnotationProfile.
			SignificantAnnotationProfile.printStateCounts(sumCounts);
			SignificantAnnotationProfile.printStateCountsPercentage(sumCounts);			
			System.out.println("-----------");	
						
		}
				
		
		

	}
	
	

	
	/*
	 * Produces a table which can be loaded in the Signalmap program.
	 * 
	 */		
	public static void SignalMapSignificantViterbiSegmentsTable(String loadPath, String dataSetNumber, String outputPath) throws IOException{
		
		// Reads LossSeg_<n>.txt and GainSeg_<n>.txt from loadPath and copies fields 0, 1, 2 and 4
		// of each data row into one nine-column row, so every data row needs at least five
		// tab-separated fields. A missing input file is printed and the exception rethrown.
		String lossFile = loadPath+"LossSeg_"+dataSetNumber+".txt";
		String gainFile = loadPath+"GainSeg_"+dataSetNumber+".txt";
		
		BufferedReader data = null;
		try {
		    data = new BufferedReader( new FileReader(lossFile));			    
		} catch( FileNotFoundException e ) {
		    System.out.println( "File: '"+lossFile+".txt' not found!");
		    throw e;
		}
		
		// Discard header row
		String readedLine;
		// The first line of each input is a header and is read and dropped before the loop.
		data.readLine();
		
		
		// Loss
		StringBuffer sigSeg = new StringBuffer(1000);
		while((readedLine = data.readLine()) != null){
						
			// split on a tab keeps empty fields between tabs but drops trailing empty ones, so a
			// row ending in empty fields can have fewer entries than columns.
			String[] line = readedLine.split("\t");
			// Output columns are field 0, the fixed source Analyst:HMM, the feature name
			// <n>_SigSeg, fields 1 and 2, field 4, two "." placeholders and a color attribute;
			// loss rows are colored green.
			sigSeg.append(line[0]);
			sigSeg.append("\t");
			sigSeg.append("Analyst:HMM");
			sigSeg.append("\t");
			sigSeg.append(dataSetNumber+"_SigSeg");
			sigSeg.append("\t");
			sigSeg.append(line[1]);
			sigSeg.append("\t");
			sigSeg.append(line[2]);
			sigSeg.append("\t");
			sigSeg.append(line[4]);
			sigSeg.append("\t");
			sigSeg.append(".");
			sigSeg.append("\t");
			sigSeg.append(".");
			sigSeg.append("\t");
			sigSeg.append(";color=00FF00");
			sigSeg.append("\n");
		}
		
		// The loss reader is closed before the gain file is opened into the same variable; all
		// rows collect in one buffer, loss rows first.
		data.close();
		data = null;
				
		// Gain
		try {
		    data = new BufferedReader( new FileReader(gainFile));			    
		} catch( FileNotFoundException e ) {
		    System.out.println( "File: '"+gainFile+".txt' not found!");
		    throw e;
		}
		
		// Discard header row
		data.readLine();
		
		while((readedLine = data.readLine()) != null){					
			
			String[] line = readedLine.split("\t");
			// Gain rows use the same layout as loss rows and differ only in the red color FF0000,
			// which lets the display tell the two apart.
			sigSeg.append(line[0]);
			sigSeg.append("\t");
			sigSeg.append("Analyst:HMM");
			sigSeg.append("\t");
			sigSeg.append(dataSetNumber+"_SigSeg");
			sigSeg.append("\t");
			sigSeg.append(line[1]);
			sigSeg.append("\t");
			sigSeg.append(line[2]);
			sigSeg.append("\t");
			sigSeg.append(line[4]);
			sigSeg.append("\t");
			sigSeg.append(".");
			sigSeg.append("\t");
			sigSeg.append(".");
			sigSeg.append("\t");
			sigSeg.append(";color=FF0000");
			sigSeg.append("\n");
		}
		
		data.close();
				
		// Save resulting table in a text file
		MelnoVan_2.writeStringToFile(outputPath+"SigSeg_"+dataSetNumber+".txt", sigSeg.toString());
				
	}
	
	/*
	 * Produces a table which can be loaded in the Signalmap program.
	 * 
	 */		
	public static void SignalMapSignificantViterbiSegmentsTableBufferedWriting(String loadPath, String dataSetNumber, String outputPath) throws IOException{
		
		// Builds the same table as SignalMapSignificantViterbiSegmentsTable, but each row is
		// written and flushed as soon as it is built, so only one row is held in memory. The
		// output file is opened, and truncated, before either input is read.
		String lossFile = loadPath+"LossSeg_"+dataSetNumber+".txt";
		String gainFile = loadPath+"GainSeg_"+dataSetNumber+".txt";
		String file = outputPath+"SigSeg_"+dataSetNumber+".txt";
		FileWriter writer = null;
		try{
			writer = new FileWriter(file);
		}catch(IOException e){
		      System.out.println("File: "+file+" not created!");
		}					
				
		BufferedReader data = null;
		try {
		    data = new BufferedReader( new FileReader(lossFile));			    
		} catch( FileNotFoundException e ) {
		    System.out.println( "File: '"+lossFile+".txt' not found!");
		}
		
		// Discard header row
		String readedLine;
		data.readLine();
		
		
		// Loss
		StringBuffer sigSeg = new StringBuffer(1000);
		while((readedLine = data.readLine()) != null){
						
			String[] line = readedLine.split("\t");
			sigSeg.append(line[0]);
			sigSeg.append("\t");
			sigSeg.append("Analyst:HMM");
			sigSeg.append("\t");
			sigSeg.append(dataSetNumber+"_SigSeg");
			sigSeg.append("\t");
			sigSeg.append(line[1]);
			sigSeg.append("\t");
			sigSeg.append(line[2]);
			sigSeg.append("\t");
			sigSeg.append(line[4]);
			sigSeg.append("\t");
			sigSeg.append(".");
			sigSeg.append("\t");
			sigSeg.append(".");
			sigSeg.append("\t");
			sigSeg.append(";color=00FF00");
			sigSeg.append("\n");
			
			// Writing the row and starting a new buffer keeps sigSeg at a single row; rows reach
			// the file in input order, loss rows first.
			writer.write(sigSeg.toString());
			writer.flush();
			sigSeg = new StringBuffer(1000);
		}
		
		data.close();
		data = null;
				
		// Gain
		try {
		    data = new BufferedReader( new FileReader(gainFile));			    
		} catch( FileNotFoundException e ) {
		    System.out.println( "File: '"+gainFile+".txt' not found!");
		}
		
		// Discard header row
		data.readLine();
		
		while((readedLine = data.readLine()) != null){					
			
			String[] line = readedLine.split("\t");
			sigSeg.append(line[0]);
			sigSeg.append("\t");
			sigSeg.append("Analyst:HMM");
			sigSeg.append("\t");
			sigSeg.append(dataSetNumber+"_SigSeg");
			sigSeg.append("\t");
			sigSeg.append(line[1]);
			sigSeg.append("\t");
			sigSeg.append(line[2]);
			sigSeg.append("\t");
			sigSeg.append(line[4]);
			sigSeg.append("\t");
			sigSeg.append(".");
			sigSeg.append("\t");
			sigSeg.append(".");
			sigSeg.append("\t");
			sigSeg.append(";color=FF0000");
			sigSeg.append("\n");
			
			writer.write(sigSeg.toString());
			writer.flush();
			sigSeg = new StringBuffer(1000);
		}
		
		data.close();
		// The writer is closed only after both inputs are done, since it receives rows from both.
		writer.close();
				
	}
	
	
	/*
	 * Produces a table which can be loaded in the Signalmap program.
	 * 
	 */			
	
	
	public static void ViterbiSegmentsTable(Sample_2 data, int[][] locations, StateSequence[] viterbi, int minRegionLength, String file) throws IOException{
		// Collapses each chromosome's state path into runs of equal state and writes one row per
		// run with chromosome, first and last probe location, probe count, mean value and state
		// symbol, keeping only runs of at least minRegionLength probes. viterbi[c] and
		// locations[c] must cover every position of data's c-th sequence.
		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		
		int i,j,L;
		// numberOfChromosomes comes from data, and viterbi, locations and chrLabels are all
		// indexed by the same c, so data may have at most seven elements.
		int numberOfChromosomes = data.getNumberOfElements();
						
		// Header row for the six columns written per run.
		table.append("Chr");
		table.append("\t");
		table.append("Start");
		table.append("\t");
		table.append("End");
		table.append("\t");
		table.append("Probes");
		table.append("\t");
		table.append("Mean");		
		table.append("\t");
		table.append("Type");
		table.append("\n");
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			// A sequence of one probe never enters the inner loop and therefore produces no row.
			L = seq.length();
						
			// i is the first probe of a run; when the run ends, the inner loop sets i so that the
			// loop's i++ lands on the next run's first probe.
			for(i = 0; i < L; i++){
				int currentState = viterbi[c].getInternalSymbolAt(i);
				int start = locations[c][i];
				int counter = 1;
				double mean = seq.continuousVal(i);
				// Example with states 0 0 1 1 1 2 and minRegionLength 2: run 0-1 is written with
				// count 2, run 2-4 with count 3, and the last probe, a run of one, is dropped
				// because 1 is below 2.
				for(j = i+1; j < L; j++){
					// A state change at j closes the run i..j-1, so the end location is
					// locations[c][j-1] and the running sum is divided by counter.
					if(viterbi[c].getInternalSymbolAt(j) != currentState){					
						if(counter >= minRegionLength){
							table.append(chrLabels[c]);
							table.append("\t");
							
							table.append(start);
							table.append("\t");
							table.append(locations[c][j-1]);
							table.append("\t");
							table.append(counter);
							table.append("\t");
							// Example: a run with values 0.2, 0.4 and 0.6 gives 1.2 / 3 = 0.4 in
							// the Mean column.
							table.append(mean/counter);
							table.append("\t");
							// A state value other than 0, 1 or 2 leaves the Type column empty.
							switch(currentState){
								case 0: table.append("-");
										break;
								case 1: table.append("=");
										break;
								case 2: table.append("+");
										break;
							}
							
							table.append("\n");	
							
						}										
						// Setting i to j-1 makes the outer i++ continue at j, the first probe of
						// the new state.
						i = j-1;
						// When the change happens at the very last probe, the outer loop would
						// start a run at L-1 whose inner loop never executes, so that one-probe
						// run is written here instead; it passes the length filter only when
						// minRegionLength is at most 1.
						if(j == L-1){ // Print last point
							if(1 >= minRegionLength){
								table.append(chrLabels[c]);
								table.append("\t");
								
								table.append(locations[c][L-1]);
								table.append("\t");
								table.append(locations[c][L-1]);
								table.append("\t");
								table.append("1");
								table.append("\t");
								table.append(seq.continuousVal(L-1));
								table.append("\t");
								switch(viterbi[c].getInternalSymbolAt(L-1)){
									case 0: table.append("-");
											break;
									case 1: table.append("=");
											break;
									case 2: table.append("+");
											break;
								}
								table.append("\n");		
							}
						}
						break;
					}				
					// counter and the sum grow before the end-of-sequence check, so the final run
					// includes probe j.
					counter++;
					mean = mean+seq.continuousVal(j);
					// A run that reaches the end of the chromosome is closed with end location
					// locations[c][j], and i = L-1 ends the outer loop for this chromosome.
					if(j == L-1){
						if(counter >= minRegionLength){
							table.append(chrLabels[c]);
							table.append("\t");
							table.append(start);
							table.append("\t");
							table.append(locations[c][j]);
							table.append("\t");
							table.append(counter);							
							table.append("\t");
							table.append(mean/counter);
							table.append("\t");
							switch(currentState){
								case 0: table.append("-");
										break;
								case 1: table.append("=");
										break;
								case 2: table.append("+");
										break;
							}
							table.append("\n");		
						}
						i = L-1;	
						break;
					}
				}				
			}	
		}
		
		MelnoVan_2.writeStringToFile(file, table.toString());		
	}
	
	/*
	 * Produces a table which can be loaded in the Signalmap program.
	 * 
	 */			
	
	
	public static void ViterbiSegmentsTableBufferedWriting(Sample_2 data, int[][] locations, StateSequence[] viterbi, int minRegionLength, String file) throws IOException{
		// Produces the same rows as ViterbiSegmentsTable, but each row is written and flushed once
		// complete and the buffer replaced. The header stays in the buffer until the first
		// qualifying row and is written together with it, so with no qualifying run the file stays
		// empty.
		StringBuffer table = new StringBuffer(1000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		
		int i,j,L;
		FileWriter writer = null;
		try{
			writer = new FileWriter(file);
		}catch(IOException e){
	      System.out.println("File: "+file+" not created!");
		}
		int numberOfChromosomes = data.getNumberOfElements();		
		
				
		table.append("Chr");
		table.append("\t");
		table.append("Start");
		table.append("\t");
		table.append("End");
		table.append("\t");
		table.append("Probes");
		table.append("\t");
		table.append("Mean");		
		table.append("\t");
		table.append("Type");
		table.append("\n");
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			L = seq.length();
						
			for(i = 0; i < L; i++){
				int currentState = viterbi[c].getInternalSymbolAt(i);
				int start = locations[c][i];
				int counter = 1;
				double mean = seq.continuousVal(i);
				for(j = i+1; j < L; j++){
					if(viterbi[c].getInternalSymbolAt(j) != currentState){					
						if(counter >= minRegionLength){
							table.append(chrLabels[c]);
							table.append("\t");
							
							table.append(start);
							table.append("\t");
							table.append(locations[c][j-1]);
							table.append("\t");
							table.append(counter);
							table.append("\t");
							table.append(mean/counter);
							table.append("\t");
							switch(currentState){
								case 0: table.append("-");
										break;
								case 1: table.append("=");
										break;
								case 2: table.append("+");
										break;
							}
							
							table.append("\n");	
							// Writing and resetting happen inside the length check, so runs
							// rejected by the filter never reach the writer.
							writer.write(table.toString());
							writer.flush();
							table = new StringBuffer(1000);
						}										
						i = j-1;
						if(j == L-1){ // Print last point
							if(1 >= minRegionLength){
								table.append(chrLabels[c]);
								table.append("\t");
								
								table.append(locations[c][L-1]);
								table.append("\t");
								table.append(locations[c][L-1]);
								table.append("\t");
								table.append("1");
								table.append("\t");
								table.append(seq.continuousVal(L-1));
								table.append("\t");
								switch(viterbi[c].getInternalSymbolAt(L-1)){
									case 0: table.append("-");
											break;
									case 1: table.append("=");
											break;
									case 2: table.append("+");
											break;
								}
								table.append("\n");	
								writer.write(table.toString());
								writer.flush();
								table = new StringBuffer(1000);
							}
						}
						break;
					}				
					counter++;
					mean = mean+seq.continuousVal(j);
					if(j == L-1){
						if(counter >= minRegionLength){
							table.append(chrLabels[c]);
							table.append("\t");
							table.append(start);
							table.append("\t");
							table.append(locations[c][j]);
							table.append("\t");
							table.append(counter);							
							table.append("\t");
							table.append(mean/counter);
							table.append("\t");
							switch(currentState){
								case 0: table.append("-");
										break;
								case 1: table.append("=");
										break;
								case 2: table.append("+");
										break;
							}
							table.append("\n");		
							writer.write(table.toString());
							writer.flush();
							table = new StringBuffer(1000);
						}
						i = L-1;	
						break;
					}
				}				
			}	
		}
		
		writer.close();
	}
	
	
	/*
	 * Produces a table which can be loaded in the Signalmap program.
	 * 
	 */			
	
	
	public static void ExtendedViterbiSegmentsTable(Sample_2 data, int[][] locations, StateSequence[] viterbi, String file) throws IOException{
		// Writes one row per probe instead of per run: each probe of a run gets the run's Seg_
		// number, its own location, its 1-based position in the run, the run length, its own
		// value, the run mean and the state symbol. There is no length filter, and
		// SignificantAnnotationLoader reads files of this layout back by column position.
		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		
		int i,j,L;
		int numberOfChromosomes = data.getNumberOfElements();
						
		table.append("Segment");
		table.append("\t");
		table.append("Chr");
		table.append("\t");
		
		table.append("Start");
		table.append("\t");
		table.append("Probe");
		table.append("\t");
		table.append("Length");
		table.append("\t");
		
		table.append("Log-Ratio");		
		table.append("\t");
		table.append("Mean");
		table.append("\t");
		table.append("Type");
		table.append("\n");
		// segmentCounter starts at 1, continues across chromosomes and grows once per written run,
		// including a single-probe run at the end of a chromosome.
		int segmentCounter = 1;
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			L = seq.length();
						
			for(i = 0; i < L; i++){
				int currentState = viterbi[c].getInternalSymbolAt(i);				
				int counter = 1;
				double mean = seq.continuousVal(i);
				for(j = i+1; j < L; j++){
					if(viterbi[c].getInternalSymbolAt(j) != currentState){					
												
						// Example: a run of three probes starting at i writes Probe 1, 2 and 3 at
						// locations[c][i], [i+1] and [i+2], each with Length 3 and the same mean.
						for(int l = 0; l < counter; l++){
							// Print segment identifier
							table.append("Seg_"+segmentCounter);	
							table.append("\t");
							
							// Print chromosome identifier
							table.append(chrLabels[c]);
							table.append("\t");
							
							
							// Print position context of segment
							table.append(locations[c][i+l]);
							table.append("\t");
							table.append(l+1);
							table.append("\t");
							table.append(counter);
							table.append("\t");
							table.append(seq.continuousVal(i+l));
							table.append("\t");
							table.append(mean/counter);
							table.append("\t");
							switch(currentState){
								case 0: table.append("-");
										break;
								case 1: table.append("=");
										break;
								case 2: table.append("+");
										break;
							}
							
							table.append("\n");
						}
						// The number grows only after the loop, so every row of this run shares
						// it.
						segmentCounter++;	
							
																			
						i = j-1;
						// A last probe reached through a state change becomes its own segment,
						// with its value in both the Log-Ratio and Mean columns.
						if(j == L-1){ // Print last point							
								table.append("Seg_"+segmentCounter);
								table.append("\t");
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(locations[c][L-1]);
								table.append("\t");
								table.append("1");
								table.append("\t");
								table.append("1");
								table.append("\t");
								table.append(seq.continuousVal(L-1));
								table.append("\t");
								table.append(seq.continuousVal(L-1));
								table.append("\t");																	
								switch(viterbi[c].getInternalSymbolAt(L-1)){
									case 0: table.append("-");
											break;
									case 1: table.append("=");
											break;
									case 2: table.append("+");
											break;
								}
								table.append("\n");	
															
								segmentCounter++;
						}
						break;
					}				
					counter++;
					mean = mean+seq.continuousVal(j);
					// At the end of the chromosome the run includes probe j, and all counter rows
					// are written with the final mean.
					if(j == L-1){
						for(int l = 0; l < counter; l++){
							// Print segment identifier
							table.append("Seg_"+segmentCounter);								
							table.append("\t");
							
							// Print chromosome identifier
							table.append(chrLabels[c]);
							table.append("\t");
							
							// Print position context of segment
							table.append(locations[c][i+l]);
							table.append("\t");
							table.append(l+1);
							table.append("\t");
							table.append(counter);
							table.append("\t");
							
							table.append(seq.continuousVal(i+l));
							table.append("\t");
							table.append(mean/counter);
							table.append("\t");							
							switch(currentState){
								case 0: table.append("-");
										break;
								case 1: table.append("=");
										break;
								case 2: table.append("+");
										break;
							}
							table.append("\n");		
						}
						segmentCounter++;	
						i = L-1;	
						break;
					}
				}				
			}	
		}
		
		MelnoVan_2.writeStringToFile(file, table.toString());		
	}
	
	
	
	/*
	 * Produces a table which can be loaded in the Signalmap program.
	 * 
	 */			
	
	
	public static void ExtendedViterbiSegmentsTableBufferedWriting(Sample_2 data, int[][] locations, StateSequence[] viterbi, String file) throws IOException{
		// Produces the same rows as ExtendedViterbiSegmentsTable, each written and flushed as it
		// is built; the header goes out together with the first probe row.
		StringBuffer table = new StringBuffer(1000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		
		int i,j,L;
		FileWriter writer = null;
		try{
			writer = new FileWriter(file);
		}catch(IOException e){
			System.out.println("File: "+file+" not created!");
		}
		
		int numberOfChromosomes = data.getNumberOfElements();
						
		table.append("Segment");
		table.append("\t");
		table.append("Chr");
		table.append("\t");
		
		table.append("Start");
		table.append("\t");
		table.append("Probe");
		table.append("\t");
		table.append("Length");
		table.append("\t");
		
		table.append("Log-Ratio");		
		table.append("\t");
		table.append("Mean");
		table.append("\t");
		table.append("Type");
		table.append("\n");
		int segmentCounter = 1;
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			L = seq.length();
						
			for(i = 0; i < L; i++){
				int currentState = viterbi[c].getInternalSymbolAt(i);				
				int counter = 1;
				double mean = seq.continuousVal(i);
				for(j = i+1; j < L; j++){
					if(viterbi[c].getInternalSymbolAt(j) != currentState){					
												
						for(int l = 0; l < counter; l++){
							// Print segment identifier
							table.append("Seg_"+segmentCounter);	
							table.append("\t");
							
							// Print chromosome identifier
							table.append(chrLabels[c]);
							table.append("\t");
							
							
							// Print position context of segment
							table.append(locations[c][i+l]);
							table.append("\t");
							table.append(l+1);
							table.append("\t");
							table.append(counter);
							table.append("\t");
							table.append(seq.continuousVal(i+l));
							table.append("\t");
							table.append(mean/counter);
							table.append("\t");
							switch(currentState){
								case 0: table.append("-");
										break;
								case 1: table.append("=");
										break;
								case 2: table.append("+");
										break;
							}
							
							table.append("\n");
							// Writing per probe row keeps the buffer at one row even for long
							// runs.
							writer.write(table.toString());
							writer.flush();
							table = new StringBuffer(1000);
						}
						segmentCounter++;	
							
																			
						i = j-1;
						if(j == L-1){ // Print last point							
								table.append("Seg_"+segmentCounter);
								table.append("\t");
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(locations[c][L-1]);
								table.append("\t");
								table.append("1");
								table.append("\t");
								table.append("1");
								table.append("\t");
								table.append(seq.continuousVal(L-1));
								table.append("\t");
								table.append(seq.continuousVal(L-1));
								table.append("\t");																	
								switch(viterbi[c].getInternalSymbolAt(L-1)){
									case 0: table.append("-");
											break;
									case 1: table.append("=");
											break;
									case 2: table.append("+");
											break;
								}
								table.append("\n");	
								writer.write(table.toString());
								writer.flush();
								table = new StringBuffer(1000);
								segmentCounter++;
						}
						break;
					}				
					counter++;
					mean = mean+seq.continuousVal(j);
					if(j == L-1){
						for(int l = 0; l < counter; l++){
							// Print segment identifier
							table.append("Seg_"+segmentCounter);								
							table.append("\t");
							
							// Print chromosome identifier
							table.append(chrLabels[c]);
							table.append("\t");
							
							// Print position context of segment
							table.append(locations[c][i+l]);
							table.append("\t");
							table.append(l+1);
							table.append("\t");
							table.append(counter);
							table.append("\t");
							
							table.append(seq.continuousVal(i+l));
							table.append("\t");
							table.append(mean/counter);
							table.append("\t");							
							switch(currentState){
								case 0: table.append("-");
										break;
								case 1: table.append("=");
										break;
								case 2: table.append("+");
										break;
							}
							table.append("\n");
							writer.write(table.toString());
							writer.flush();
							table = new StringBuffer(1000);
						}
						segmentCounter++;	
						i = L-1;	
						break;
					}
				}				
			}	
		}
		
		writer.close();
	}
	
	
	
	
	/*
	 * Produces a table which can be loaded in the Signalmap program.
	 * 
	 */			
	
	
	public static void SignalMapViterbiSegmentsTable(Sample_2 data, int[][] locations, StateSequence[] viterbi, boolean unchangedSegments, int minRegionLength, String file, String dataSetName) throws IOException{
		// Writes runs as nine-column display rows: chromosome, source, feature name, first and
		// last location, mean, two "." fields and a color. With unchangedSegments true every run
		// of at least minRegionLength probes is written; with false only runs of state 0 or 2 are.
		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		
		String anno = "Analyst:HMM";			
		// The feature name carries the length threshold: data set A with minRegionLength 3 gives
		// A_ViterbiRegions>=3.
		String arrayID = dataSetName+"_ViterbiRegions>="+minRegionLength;		
		
		int i,j,L;
		int numberOfChromosomes = data.getNumberOfElements();
						
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			L = seq.length();
						
			for(i = 0; i < L; i++){
				int currentState = viterbi[c].getInternalSymbolAt(i);
				
				// Include unchanged segments as well
				if(unchangedSegments == true){
					// Same run scan as ViterbiSegmentsTable; the color is chosen from the state at
					// i, the run's first probe.
					int start = locations[c][i];
					int counter = 1;
					double mean = seq.continuousVal(i);
					for(j = i+1; j < L; j++){
						if(viterbi[c].getInternalSymbolAt(j) != currentState){					
							if(counter >= minRegionLength){
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(anno);					
								table.append("\t");
								table.append(arrayID);
								table.append("\t");
								table.append(start);
								table.append("\t");
								table.append(locations[c][j-1]);
								table.append("\t");
								table.append(mean/counter);
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(";color=");
								switch(viterbi[c].getInternalSymbolAt(i)){
									case 0: table.append("00FF00");
											break;
									case 1: table.append("000000");
											break;
									case 2: table.append("FF0000");
											break;
								}
								table.append("\n");									
							}										
							i = j-1;
							// A single last probe reached through a state change is written only
							// when minRegionLength is at most 1.
							if(j == L-1){ // Print last point
								if(1 >= minRegionLength){
									table.append(chrLabels[c]);
									table.append("\t");
									table.append(anno);					
									table.append("\t");
									table.append(arrayID);
									table.append("\t");
									table.append(locations[c][L-1]);
									table.append("\t");
									table.append(locations[c][L-1]);
									table.append("\t");
									table.append(seq.continuousVal(L-1));
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(";color=");
									switch(viterbi[c].getInternalSymbolAt(L-1)){
										case 0: table.append("00FF00");
												break;
										case 1: table.append("000000");
												break;
										case 2: table.append("FF0000");
												break;
								}
								table.append("\n");		
								}
							}
							break;
						}				
						counter++;
						mean = mean+seq.continuousVal(j);
						// A run reaching the chromosome end is closed at locations[c][j], and i =
						// L-1 stops the outer loop.
						if(j == L-1){
							if(counter >= minRegionLength){
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(anno);					
								table.append("\t");
								table.append(arrayID);
								table.append("\t");
								table.append(start);
								table.append("\t");
								table.append(locations[c][j]);
								table.append("\t");
								table.append(mean/counter);							
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(";color=");
								switch(viterbi[c].getInternalSymbolAt(i)){
									case 0: table.append("00FF00");
											break;
									case 1: table.append("000000");
											break;
									case 2: table.append("FF0000");
											break;
								}
								table.append("\n");		
							}
							i = L-1;	
							break;
						}
					}				
				}
				
				else{
					
					// Only changed states
					if(currentState != 1){
						// A state-1 probe is passed over by itself, so the outer loop steps
						// through an unchanged stretch one probe at a time until a state 0 or 2
						// probe starts a run.
						int start = locations[c][i];
						int counter = 1;
						double mean = seq.continuousVal(i);
						for(j = i+1; j < L; j++){
							if(viterbi[c].getInternalSymbolAt(j) != currentState){					
								if(counter >= minRegionLength){
									table.append(chrLabels[c]);
									table.append("\t");
									table.append(anno);					
									table.append("\t");
									table.append(arrayID);
									table.append("\t");
									table.append(start);
									table.append("\t");
									table.append(locations[c][j-1]);
									table.append("\t");
									table.append(mean/counter);
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(";color=");
									// Only colors for states 0 and 2 are listed, because the run's
									// first state is never 1 in this branch.
									switch(viterbi[c].getInternalSymbolAt(i)){
										case 0: table.append("00FF00");
												break;										
										case 2: table.append("FF0000");
												break;
									}
									table.append("\n");									
								}										
								i = j-1;
								if(j == L-1){ // Print last point
									if(1 >= minRegionLength){
										table.append(chrLabels[c]);
										table.append("\t");
										table.append(anno);					
										table.append("\t");
										table.append(arrayID);
										table.append("\t");
										table.append(locations[c][L-1]);
										table.append("\t");
										table.append(locations[c][L-1]);
										table.append("\t");
										table.append(seq.continuousVal(L-1));
										table.append("\t");
										table.append(".");
										table.append("\t");
										table.append(".");
										table.append("\t");
										table.append(";color=");
										switch(viterbi[c].getInternalSymbolAt(L-1)){
											case 0: table.append("00FF00");
													break;											
											case 2: table.append("FF0000");
													break;
									}
									table.append("\n");		
									}
								}
								break;
							}				
							counter++;
							mean = mean+seq.continuousVal(j);
							if(j == L-1){
								if(counter >= minRegionLength){
									table.append(chrLabels[c]);
									table.append("\t");
									table.append(anno);					
									table.append("\t");
									table.append(arrayID);
									table.append("\t");
									table.append(start);
									table.append("\t");
									table.append(locations[c][j]);
									table.append("\t");
									table.append(mean/counter);							
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(";color=");
									switch(viterbi[c].getInternalSymbolAt(i)){
										case 0: table.append("00FF00");
												break;
										
										case 2: table.append("FF0000");
												break;
									}
									table.append("\n");		
								}
								i = L-1;	
								break;
							}
						}				
					}
				}	
			}
		}
		MelnoVan_2.writeStringToFile(file, table.toString());
	}
	
	
	
	/*
	 * Produces a table which can be loaded in the Signalmap program.
	 * 
	 */			
	
	
	public static void SignalMapViterbiSegmentsTableBufferedWriting(Sample_2 data, int[][] locations, StateSequence[] viterbi, boolean unchangedSegments, int minRegionLength, String file, String dataSetName) throws IOException{
		// Produces the same rows as SignalMapViterbiSegmentsTable, each written to the file as
		// soon as it is complete.
		StringBuffer table = new StringBuffer(1000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		
		String anno = "Analyst:HMM";			
		String arrayID = dataSetName+"_ViterbiRegions>="+minRegionLength;		
		
		int i,j,L;
		
		FileWriter writer = null;
		try{
			writer = new FileWriter(file);
		}catch(IOException e){
		      System.out.println("File: "+file+" not created!");
		}					
		
		int numberOfChromosomes = data.getNumberOfElements();
						
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			L = seq.length();
						
			for(i = 0; i < L; i++){
				int currentState = viterbi[c].getInternalSymbolAt(i);
				
				// Include unchanged segments as well
				if(unchangedSegments == true){
					int start = locations[c][i];
					int counter = 1;
					double mean = seq.continuousVal(i);
					for(j = i+1; j < L; j++){
						if(viterbi[c].getInternalSymbolAt(j) != currentState){					
							if(counter >= minRegionLength){
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(anno);					
								table.append("\t");
								table.append(arrayID);
								table.append("\t");
								table.append(start);
								table.append("\t");
								table.append(locations[c][j-1]);
								table.append("\t");
								table.append(mean/counter);
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(";color=");
								switch(viterbi[c].getInternalSymbolAt(i)){
									case 0: table.append("00FF00");
											break;
									case 1: table.append("000000");
											break;
									case 2: table.append("FF0000");
											break;	
								}
								table.append("\n");									
								writer.write(table.toString());
								writer.flush();
								table = new StringBuffer(1000);
							}										
							i = j-1;
							if(j == L-1){ // Print last point
								if(1 >= minRegionLength){
									table.append(chrLabels[c]);
									table.append("\t");
									table.append(anno);					
									table.append("\t");
									table.append(arrayID);
									table.append("\t");
									table.append(locations[c][L-1]);
									table.append("\t");
									table.append(locations[c][L-1]);
									table.append("\t");
									table.append(seq.continuousVal(L-1));
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(";color=");
									switch(viterbi[c].getInternalSymbolAt(L-1)){
										case 0: table.append("00FF00");
												break;
										case 1: table.append("000000");
												break;
										case 2: table.append("FF0000");
												break;
									}
									table.append("\n");		
								}
							}
							// This write sends the pending last-probe row if one was built;
							// otherwise the buffer is empty, because the run row was already
							// written and reset.
							writer.write(table.toString());
							writer.flush();
							table = new StringBuffer(1000);
							break;
						}				
						counter++;
						mean = mean+seq.continuousVal(j);
						if(j == L-1){
							if(counter >= minRegionLength){
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(anno);					
								table.append("\t");
								table.append(arrayID);
								table.append("\t");
								table.append(start);
								table.append("\t");
								table.append(locations[c][j]);
								table.append("\t");
								table.append(mean/counter);							
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(";color=");
								switch(viterbi[c].getInternalSymbolAt(i)){
									case 0: table.append("00FF00");
											break;									
									case 1: table.append("000000");
											break;
									case 2: table.append("FF0000");
											break;	
								}
								table.append("\n");		
								writer.write(table.toString());
								writer.flush();
								table = new StringBuffer(1000);
							}
							i = L-1;	
							break;
						}
					}				
				}
				
				else{
					
					// Only changed states
					if(currentState != 1){
						int start = locations[c][i];
						int counter = 1;
						double mean = seq.continuousVal(i);
						for(j = i+1; j < L; j++){
							if(viterbi[c].getInternalSymbolAt(j) != currentState){					
								if(counter >= minRegionLength){
									table.append(chrLabels[c]);
									table.append("\t");
									table.append(anno);					
									table.append("\t");
									table.append(arrayID);
									table.append("\t");
									table.append(start);
									table.append("\t");
									table.append(locations[c][j-1]);
									table.append("\t");
									table.append(mean/counter);
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(";color=");
									switch(viterbi[c].getInternalSymbolAt(i)){
										case 0: table.append("00FF00");
												break;										
										case 2: table.append("FF0000");
												break;
									}
									table.append("\n");		
									writer.write(table.toString());
									writer.flush();
									table = new StringBuffer(1000);
								}										
								i = j-1;
								if(j == L-1){ // Print last point
									if(1 >= minRegionLength){
										table.append(chrLabels[c]);
										table.append("\t");
										table.append(anno);					
										table.append("\t");
										table.append(arrayID);
										table.append("\t");
										table.append(locations[c][L-1]);
										table.append("\t");
										table.append(locations[c][L-1]);
										table.append("\t");
										table.append(seq.continuousVal(L-1));
										table.append("\t");
										table.append(".");
										table.append("\t");
										table.append(".");
										table.append("\t");
										table.append(";color=");
										switch(viterbi[c].getInternalSymbolAt(L-1)){
											case 0: table.append("00FF00");
													break;
											
											case 2: table.append("FF0000");
													break;
										}
										table.append("\n");		
										writer.write(table.toString());
										writer.flush();
										table = new StringBuffer(1000);
									}
								}
								break;
							}				
							counter++;
							mean = mean+seq.continuousVal(j);
							if(j == L-1){
								if(counter >= minRegionLength){
									table.append(chrLabels[c]);
									table.append("\t");
									table.append(anno);					
									table.append("\t");
									table.append(arrayID);
									table.append("\t");
									table.append(start);
									table.append("\t");
									table.append(locations[c][j]);
									table.append("\t");
									table.append(mean/counter);							
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(";color=");
									switch(viterbi[c].getInternalSymbolAt(i)){
										case 0: table.append("00FF00");
												break;
										
										case 2: table.append("FF0000");
												break;
									}
									table.append("\n");		
									writer.write(table.toString());
									writer.flush();
									table = new StringBuffer(1000);
								}
								i = L-1;	
								break;
							}
						}				
					}
				}	
			}
		}
		
		writer.close();
	}

	
	/*
	 * Produces a table which can be loaded in the Signalmap program.
	 * 
	 */			
	
	
	public static void SignalMapViterbiAnnotationTable(Sample_2 data, int[][] locations, StateSequence[] viterbi, String file, String dataSetName) throws IOException{
		// Writes one row per probe in the same nine-column layout, with the probe value as score
		// and the color of its state in viterbi[c]; there is no run scan and no filter.
		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		
		String anno = "Analyst:HMM";			
		String arrayID = dataSetName+"_ViterbiAnnotation";		
		
		int i,L;
		int numberOfChromosomes = data.getNumberOfElements();
						
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			L = seq.length();
						
			for(i = 0; i < L; i++){
				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);					
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				// Start and end are both the probe's location, so each row marks a single
				// position.
				table.append(locations[c][i]);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(seq.continuousVal(i));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(";color=");
				switch(viterbi[c].getInternalSymbolAt(i)){
					case 0: table.append("00FF00");
							break;
					case 1: table.append("000000");
							break;
					case 2: table.append("FF0000");
							break;
				}
				table.append("\n");		
			}
		}
		MelnoVan_2.writeStringToFile(file, table.toString());
	}
	
	/*
	 * Produces a table which can be loaded in the Signalmap program.
	 * 
	 */			
	
	
	public static void SignalMapViterbiAnnotationTableBufferedWriting(Sample_2 data, int[][] locations, StateSequence[] viterbi, String file, String dataSetName) throws IOException{
		// Produces the same per-probe rows as SignalMapViterbiAnnotationTable, written and flushed
		// one at a time.
		StringBuffer table = new StringBuffer(1000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		
		String anno = "Analyst:HMM";			
		String arrayID = dataSetName+"_ViterbiAnnotation";		
		
		int i,L;
		int numberOfChromosomes = data.getNumberOfElements();
		FileWriter writer = null;
		try{
			writer = new FileWriter(file);
		}catch(IOException e){
		      System.out.println("File: "+file+" not created!");
		}					
		
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			L = seq.length();
						
			for(i = 0; i < L; i++){
				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);					
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(seq.continuousVal(i));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(";color=");
				switch(viterbi[c].getInternalSymbolAt(i)){
					case 0: table.append("00FF00");
							break;
					case 1: table.append("000000");
							break;
					case 2: table.append("FF0000");
							break;	
				}
				table.append("\n");
				writer.write(table.toString());
				writer.flush();
				table = new StringBuffer(1000);
			}
		}
		
		writer.close();
	}
	
	
	/*
	 * Produces a table which can be loaded in the Signalmap program.
	 * 
	 */			
	
	
	public static void SignalMapStatePosteriorTable(Sample_2 data, int[][] locations, Matrix[] gamma, String file, String dataSetName) throws IOException{
		// Writes two rows per probe from gamma[c], both at the probe location: the entry for state
		// index 0 colored green and the entry for state index 2 colored red, giving 2*L rows per
		// chromosome. Index 1 is not written, and rows are flushed per probe.
		StringBuffer table = new StringBuffer(1000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		
		String anno = "Analyst:HMM";			
		String arrayID = dataSetName+"_StatePosterior";		
		
		int i,L;
		FileWriter writer = null;
		try{
			writer = new FileWriter(file);
		}catch(IOException e){
		      System.out.println("File: "+file+" not created!");
		}					
		
		int numberOfChromosomes = data.getNumberOfElements();
						
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			L = seq.length();
						
			for(i = 0; i < L; i++){
				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);					
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				// gamma[c] is read with the probe index first and the state index second, so it
				// must cover L probes and at least three states.
				table.append(gamma[c].getElementAt(i, 0));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				// The green row holds the state-0 entry and the red row the state-2 entry, the
				// same colors used for loss and gain elsewhere.
				table.append(";color=00FF00");				
				table.append("\n");
				
				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);					
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(gamma[c].getElementAt(i, 2));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(";color=FF0000");				
				table.append("\n");
				writer.write(table.toString());
				writer.flush();
				table = new StringBuffer(1000);
			}
		}
		
		writer.close();
		
	}
	
	/*
	 * Produces a table which can be loaded in the Signalmap program.
	 * 
	 */			
	
	
	public static void SignalMapStatePosteriorPathAnnotationTable(Sample_2 data, int[][] locations, StateSequence[] statePosteriorPath, String file, String dataSetName) throws IOException{
		// Same per-probe layout as SignalMapViterbiAnnotationTable, but each probe is colored by
		// statePosteriorPath[c] and the feature is named <name>_StatePosteriorAnnotation; the
		// score is still the probe value.
		StringBuffer table = new StringBuffer(10000);
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		
		String anno = "Analyst:HMM";			
		String arrayID = dataSetName+"_StatePosteriorAnnotation";		
		
		int i,L;
		int numberOfChromosomes = data.getNumberOfElements();
						
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			L = seq.length();
						
			for(i = 0; i < L; i++){
				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);					
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(seq.continuousVal(i));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(";color=");
				switch(statePosteriorPath[c].getInternalSymbolAt(i)){
					case 0: table.append("00FF00");
							break;
					case 1: table.append("000000");
							break;
					case 2: table.append("FF0000");
							break;
				}
				table.append("\n");		
			}
		}
		MelnoVan_2.writeStringToFile(file, table.toString());
	}	
	
	/**
	 * Builds a per-probe state profile for one data set: each probe of the extended segment table
	 * starts as state 1, then probes covered by the loss list are set to 0 and probes covered by
	 * the gain list to 2. Gain is applied after loss, so a probe in both lists ends as 2.
	 */
	public static SignificantAnnotationProfile SignificantAnnotationLoader(String loadPath, String dataSetNumber) throws IOException{
		
		// All three files are read by the column positions of the ExtendedViterbiSegmentsTable
		// layout: 1 chromosome, 2 location, 4 run length, 5 probe value.
		String tileFile = loadPath+"Segments/Seg_Extended_"+dataSetNumber+".txt";
		String lossFile = loadPath+"PValueLists/LossSeg_Extended_"+dataSetNumber+".txt";
		String gainFile = loadPath+"PValueLists/GainSeg_Extended_"+dataSetNumber+".txt";				
		
		BufferedReader data = null;
		try {
		    data = new BufferedReader( new FileReader(tileFile));			    
		} catch( FileNotFoundException e ) {
		    System.out.println( "File: '"+tileFile+"' not found!");
		    throw e;
		}

		// Discard header row
		String readedLine;
		// The tile file's header is skipped; the loss and gain file headers are skipped the same
		// way below.
		data.readLine();
		
		// Initiate set arrays
		ArrayList<String> id = new ArrayList<String>(10000);
		ArrayList<Integer> anno = new ArrayList<Integer>(10000);
		ArrayList<Double> logRatio = new ArrayList<Double>(10000);		

		while((readedLine = data.readLine()) != null){
						
			String[] line = readedLine.split("\t");
						
			// The key joins chromosome and location, e.g. chr1 and 1000 give chr1_1000; id, anno
			// and logRatio stay aligned by index.
			id.add(line[1]+"_"+line[2]);
			// Each probe starts as state 1 until a loss or gain segment covers it.
			anno.add(1);
			logRatio.add(Double.parseDouble(line[5]));			
		}
	
				
		data.close();			
		data = null;
		try {
		    data = new BufferedReader( new FileReader(lossFile));			    
		} catch( FileNotFoundException e ) {
		    System.out.println( "File: '"+lossFile+"' not found!");
		}
		// Discard header row
		data.readLine();
		// Each loss segment is handled from its first row: that row's key locates the segment's
		// first probe, and field 4 gives how many consecutive probes to mark.
		while((readedLine = data.readLine()) != null){
						
			String[] line = readedLine.split("\t");
						
			String tileID = line[1]+"_"+line[2];						
			// indexOf scans the list from the start, so each segment lookup is linear in the
			// number of probes, and with duplicate keys the first match wins; a key absent from
			// the tile table gives -1, on which set throws.
			int pos = id.indexOf(tileID);				
			int len = Integer.parseInt(line[4]);
			// Example: key chr1_1000 found at position 40 with length 3 marks positions 40, 41 and
			// 42 as loss and reads past the segment's other two rows. This relies on the segment's
			// probes being consecutive in the tile table and its rows being consecutive in the
			// loss file.
			for(int i = 0; i < len; i++){
				anno.set(pos+i, 0);
				// Only len-1 extra rows are read, because the segment's first row is the one
				// already parsed.
				if(i < len-1){ // Discard unnecessary rows
					data.readLine();
				}
								
			}							
		}
	
		data.close();		
		data = null;		
		
		try {
		    data = new BufferedReader( new FileReader(gainFile));			    
		} catch( FileNotFoundException e ) {
		    System.out.println( "File: '"+gainFile+"' not found!");
		}
		// Discard header row
		data.readLine();
		while((readedLine = data.readLine()) != null){
						
			String[] line = readedLine.split("\t");
						
			String tileID = line[1]+"_"+line[2];
			int pos = id.indexOf(tileID);
			int len = Integer.parseInt(line[4]);
			for(int i = 0; i < len; i++){
				// Gain marks follow the same first-row rule as loss, with state 2.
				anno.set(pos+i, 2);
				if(i < len-1){ // Discard unnecessary rows
					data.readLine();
				}								
			}			
		}
		data.close();							
		
		// id, anno and logRatio are handed over as parallel lists of equal length.
		SignificantAnnotationProfile res = new SignificantAnnotationProfile(id,anno,logRatio);
		
		
		return(res);
		
	}
	
	/**
	 * Collects one score per changed run: the sum, not the mean, of the probe values of each
	 * state-0 run goes to the loss list and of each state-2 run to the gain list, one number per
	 * line. The lists go to files[0] and files[1], appended when append is true and overwritten
	 * otherwise.
	 */
	public static void NullHypothesisBasedOnViterbiSegments(Sample_2 data, StateSequence[] viterbi, String[] files, Boolean append) throws IOException{
		StringBuffer lossScores = new StringBuffer(10000);
		StringBuffer gainScores = new StringBuffer(10000);		
		
		int i,j,L;
		int numberOfChromosomes = data.getNumberOfElements();
		
						
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			L = seq.length();
						
			for(i = 0; i < L; i++){
				int currentState = viterbi[c].getInternalSymbolAt(i);
				if(currentState != 1){ // Ignore unchanged
					// score starts with the run's first value and gets each further value added
					// while the run continues.
					double score = seq.continuousVal(i);										
					for(j = i+1; j < L; j++){
						if(viterbi[c].getInternalSymbolAt(j) != currentState){
							// Write score 
							switch(currentState){
								// Only states 0 and 2 produce a score; any other state value
								// writes nothing.
								case 0: //Loss
										lossScores.append(score);
										lossScores.append("\n");
										
										break;
								case 2: //Gain
										gainScores.append(score);
										gainScores.append("\n");
										break;
							}		
							
							// i = j-1 lets the outer i++ land on the probe where the state
							// changed.
							i = j-1;
							// If the change is at the last probe, that probe is a run of one and
							// is scored by its own value here; a last probe of state 1 adds
							// nothing.
							if(j == L-1){ // Print last point
								switch(viterbi[c].getInternalSymbolAt(j)){
								case 0: //Loss
										lossScores.append(seq.continuousVal(j));
										lossScores.append("\n");
										break;
								case 2: //Gain
										gainScores.append(seq.continuousVal(j));
										gainScores.append("\n");
										break;
							}						
							
								 	
							}
							break;						
						}
						// The value at j is added only after confirming j still belongs to the
						// run.
						score = score+seq.continuousVal(j);
						if(j == L-1){
							// Write score 
							switch(currentState){
								case 0: //Loss
										lossScores.append(score);
										lossScores.append("\n");
										
										break;
								case 2: //Gain
										gainScores.append(score);
										gainScores.append("\n");
										break;
							}		
												
							// Here i is set to L-2, unlike the table writers; the outer loop then
							// visits L-1 with the same state, finds no further j, and the check
							// below does not fire because the previous state is not 1, so the run
							// is not counted twice.
							i = j-1;
							break;
						}
					}							
					// Catches a changed probe that starts a run at L-1 itself, which happens after
					// a state-1 probe at L-2 or when the chromosome has one probe. Example: states
					// 0 0 1 2 with values -0.5 -0.3 0.1 0.4 give loss -0.8 from the first run and
					// gain 0.4 from this check.
					if(i == L-1 && (i == 0 || viterbi[c].getInternalSymbolAt(i-1) == 1)){ // Print last point after an unchanged one
						switch(currentState){
							case 0: //Loss
									lossScores.append(score);
									lossScores.append("\n");
									break;
							case 2: //Gain
									gainScores.append(score);
									gainScores.append("\n");
									break;
						}
					}
				}	
			}
		}
		
		// Write results to file
		
		FileWriter writer = null;
		try{
			// The loss file is written in one go from the buffer; a file that cannot be opened is
			// printed and the exception rethrown.
			writer = new FileWriter(files[0],append);
		}catch(IOException e){
			System.out.println("File: "+files[0]+" not created!");
			throw e;
		}
		writer.write(lossScores.toString());
		writer.flush();
		writer.close();
		
		try{
			writer = new FileWriter(files[1],append);
		}catch(IOException e){
			System.out.println("File: "+files[1]+" not created!");
			throw e;
		}
		writer.write(gainScores.toString());
		writer.flush();
		writer.close();						
	}
	
	
	
	/**
	 * Computes the same scores as NullHypothesisBasedOnViterbiSegments, but both files are opened
	 * before the scan and each score is written and flushed as soon as its run ends.
	 */
	public static void NullHypothesisBasedOnViterbiSegmentsBufferedWriting(Sample_2 data, StateSequence[] viterbi, String[] files, Boolean append) throws IOException{
		StringBuffer lossScores = new StringBuffer(1000);
		StringBuffer gainScores = new StringBuffer(1000);		
		
		FileWriter lossWriter = null;
		FileWriter gainWriter = null;
		try{
			lossWriter = new FileWriter(files[0],append);
		}catch(IOException e){
			System.out.println("File: "+files[0]+" not created!");
		}
		try{
			gainWriter = new FileWriter(files[1],append);
		}catch(IOException e){
			System.out.println("File: "+files[1]+" not created!");
		}
		
		
		int i,j,L;
		int numberOfChromosomes = data.getNumberOfElements();
		
						
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			L = seq.length();
						
			for(i = 0; i < L; i++){
				int currentState = viterbi[c].getInternalSymbolAt(i);
				if(currentState != 1){ // Ignore unchanged
					double score = seq.continuousVal(i);										
					for(j = i+1; j < L; j++){
						if(viterbi[c].getInternalSymbolAt(j) != currentState){
							// Write score 
							switch(currentState){
								case 0: //Loss
										lossScores.append(score);
										lossScores.append("\n");
										// Each write replaces the buffer, so it never holds more
										// than one score.
										lossWriter.write(lossScores.toString());
										lossWriter.flush();
										lossScores = new StringBuffer(1000);
										break;
								case 2: //Gain
										gainScores.append(score);
										gainScores.append("\n");
										gainWriter.write(gainScores.toString());
										gainWriter.flush();
										gainScores = new StringBuffer(1000);
										break;
							}		
							
							i = j-1;
							if(j == L-1){ // Print last point
								switch(viterbi[c].getInternalSymbolAt(j)){
								case 0: //Loss
										lossScores.append(seq.continuousVal(j));
										lossScores.append("\n");
										lossWriter.write(lossScores.toString());
										lossWriter.flush();
										lossScores = new StringBuffer(1000);
										break;
								case 2: //Gain
										gainScores.append(seq.continuousVal(j));
										gainScores.append("\n");
										gainWriter.write(gainScores.toString());
										gainWriter.flush();
										gainScores = new StringBuffer(1000);
										break;
							}						
							
								 	
							}
							break;						
						}
						score = score+seq.continuousVal(j);
						if(j == L-1){
							// Write score 
							switch(currentState){
								case 0: //Loss
										lossScores.append(score);
										lossScores.append("\n");
										lossWriter.write(lossScores.toString());
										lossWriter.flush();
										lossScores = new StringBuffer(1000);
										break;
								case 2: //Gain
										gainScores.append(score);
										gainScores.append("\n");
										gainWriter.write(gainScores.toString());
										gainWriter.flush();
										gainScores = new StringBuffer(1000);
										break;
							}		
												
							i = j-1;
							break;
						}
					}							
					if(i == L-1 && (i == 0 || viterbi[c].getInternalSymbolAt(i-1) == 1)){ // Print last point after an unchanged one
						switch(currentState){
							case 0: //Loss
									lossScores.append(score);
									lossScores.append("\n");
									lossWriter.write(lossScores.toString());
									lossWriter.flush();
									lossScores = new StringBuffer(1000);
									break;
							case 2: //Gain
									gainScores.append(score);
									gainScores.append("\n");
									gainWriter.write(gainScores.toString());
									gainWriter.flush();
									gainScores = new StringBuffer(1000);
									break;
						}
					}
				}	
			}
		}
		
		// Write results to file
		
		lossWriter.close();
		// Both writers stay open across all chromosomes and are closed only after the last one.
		gainWriter.close();
						
	}
}
