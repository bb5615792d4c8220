/*
 * Loads significant annotation profiles for pairs of array CGH chips and pairs of IP chips,
 * compares each CGH chip with its IP chip and prints percentages over the summed count matrices.
 * For each pairing it then builds chromatin remodeling profiles from the IP tiles via
 * epigeneticProfile. From each profile it writes three files: a per-tile SignalMap recolored from
 * a Viterbi annotation file, a SignalMap of merged segments and a tab-separated segment table. The
 * same pipeline runs twice, first for two CGH pairs against six IP pairs, then for one CGH pair
 * against three IP pairs. The three writers read per-tile annotations, so they are called only
 * after epigeneticProfile has been applied to the profile.
 */
package WelteLix.ChromatinRemodelingProfiles;

import WelteLix.CGHAnnotator;
import WelteLix.SignificantAnnotationProfile;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Comparison_CGH_and_IP_Rep1 {
    
	/**
	 * Chip arrays are parallel: arrayCGHChip1[i], arrayCGHChip2[i] and arrayCGHLabels[i] describe
	 * one CGH pairing, while ipChip1[j], ipChip2[j], ipLabels[j] and ipHistoneMark[j] describe one
	 * IP pairing, so every array in a group must have the same length or the loops throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception {
		// Comparing two ArrayCGH chips versus IP chips.
		
		String[] arrayCGHChip1 = {"6487002", "7357902"};
		String[] arrayCGHChip2 = {"6487602", "7355302"};
		String[] arrayCGHLabels = {"Cvi/Col (Rep1)", "Cvi/Col (Rep2)"};
		// The loop bound comes from the chip1 array alone, so chip2 and the labels must have at
		// least as many entries.
		int numberOfArrayCGHExperiments = arrayCGHChip1.length;
		String arrayCGHLoadPath = "/home/researcher/CaseStudies/PartnerCaseStudy/Analysis/Score/";
		String[] ipChip1 = {"11994602", "6302202", "6302402", "6300802", "12051302", "12051402"};
		String[] ipChip2 = {"11992402", "6302902", "6303402", "6301902", "12001202", "12001402"};
		String[] ipLabels = {"Cvi/Col", "ColxCvi/Cvi", "ColxCvi/Col", "ColxCvi/Cvi", "Cvi/Col", "ColxCvi/Col"};
		String[] ipHistoneMark = {"K4", "K4", "K4", "K27", "K27", "K27"};
		int numberOfIPExperiments = ipChip1.length;
		String ipLoadPath = "/home/researcher/CaseStudies/PartnerCaseStudy2/Analysis/Score/";
		String chromatinRemodelingPath = "/home/researcher/CaseStudies/PartnerCaseStudy3/Analysis/ChromatinRemodelingProfiles/";
		
		// Both CGH profiles are loaded once per i and reused for every IP experiment j, while the
		// IP profiles are reloaded on each inner pass.
		for(int i=0; i<numberOfArrayCGHExperiments; i++){
			SignificantAnnotationProfile arrayCGH_chip1 = CGHAnnotator.SignificantAnnotationLoader(arrayCGHLoadPath, arrayCGHChip1[i]);
			SignificantAnnotationProfile arrayCGH_chip2 = CGHAnnotator.SignificantAnnotationLoader(arrayCGHLoadPath, arrayCGHChip2[i]);
			
			for(int j=0; j<numberOfIPExperiments; j++){

				System.out.println(ipHistoneMark[j]+" (ArrayCGH vs. IP): "+arrayCGHLabels[i]+" vs. "+ipLabels[j]);
				SignificantAnnotationProfile ip_chip1 = CGHAnnotator.SignificantAnnotationLoader(ipLoadPath, ipChip1[j]);
				SignificantAnnotationProfile ip_chip2 = CGHAnnotator.SignificantAnnotationLoader(ipLoadPath, ipChip2[j]);
				
				// Chip1 is compared only with chip1 and chip2 only with chip2; adding the two
				// matrices makes the printed percentages cover both pairings together.
				int[][] countMatrix1 = arrayCGH_chip1.compareSignificantAnnotationProfiles(ip_chip1);
				int[][] countMatrix2 = arrayCGH_chip2.compareSignificantAnnotationProfiles(ip_chip2);
				
				int[][] sumMatrix = SignificantAnnotationProfile.addCountMatrices(countMatrix1, countMatrix2);
				SignificantAnnotationProfile.printChipComparisonPairWisePercentage(sumMatrix);
				SignificantAnnotationProfile.printChipComparisonOverlapPercentage(sumMatrix);
				
				System.out.println("-----------\n");
				
				// Each new profile takes its IDs and log ratios from the IP chip, so its tile
				// order matches the IP chip that epigeneticProfile then combines with the CGH
				// chip.
				SignificantAnnotationProfile chromatinRemodelingProfile_chip1 = new SignificantAnnotationProfile(ip_chip1.getIDs(), ip_chip1.getLogRatios());
				SignificantAnnotationProfile chromatinRemodelingProfile_chip2 = new SignificantAnnotationProfile(ip_chip2.getIDs(), ip_chip2.getLogRatios());
				
				chromatinRemodelingProfile_chip1.epigeneticProfile(arrayCGH_chip1, ip_chip1);
				chromatinRemodelingProfile_chip2.epigeneticProfile(arrayCGH_chip2, ip_chip2);
				
				
				/*
				 * Summary Assignment, in particular for segment lists
				 */
				SignalMapChromatinRemodelingProfileBufferedWriting(ipChip1[j]+"_vs_"+arrayCGHChip1[i],
						chromatinRemodelingPath+"ViterbiAnnotation/VibAnno_"+ipChip1[j]+".txt",
						chromatinRemodelingProfile_chip1,
						chromatinRemodelingPath+"ChromRemodProfile_"+ipChip1[j]+"_vs_"+arrayCGHChip1[i]+".txt");
				SignalMapChromatinRemodelingProfileBufferedWriting(ipChip2[j]+"_vs_"+arrayCGHChip2[i],
						chromatinRemodelingPath+"ViterbiAnnotation/VibAnno_"+ipChip2[j]+".txt",
						chromatinRemodelingProfile_chip2,
						chromatinRemodelingPath+"ChromRemodProfile_"+ipChip2[j]+"_vs_"+arrayCGHChip2[i]+".txt");
				// Output names join IP and CGH chip IDs, so in the first run each IP chip paired
				// with the two CGH experiments writes to separate files. The Viterbi input file is
				// keyed by IP chip only and is read again for every CGH pairing.
				SignalMapChromatinRemodelingSegments(ipChip1[j]+"_vs_"+arrayCGHChip1[i],
						chromatinRemodelingProfile_chip1,
						chromatinRemodelingPath+"ChromRemodSeg_"+ipChip1[j]+"_vs_"+arrayCGHChip1[i]+".txt");
				SignalMapChromatinRemodelingSegments(ipChip2[j]+"_vs_"+arrayCGHChip2[i],
						chromatinRemodelingProfile_chip2,
						chromatinRemodelingPath+"ChromRemodSeg_"+ipChip2[j]+"_vs_"+arrayCGHChip2[i]+".txt");
				// The Segments subdirectory must already exist, since FileWriter creates no
				// directories and fails with an IOException after the message is printed.
				ChromatinRemodelingSegmentsList(chromatinRemodelingProfile_chip1,
						chromatinRemodelingPath+"Segments/ChromRemodSegList_"+ipChip1[j]+"_vs_"+arrayCGHChip1[i]+".txt");
				ChromatinRemodelingSegmentsList(chromatinRemodelingProfile_chip2,
						chromatinRemodelingPath+"Segments/ChromRemodSegList_"+ipChip2[j]+"_vs_"+arrayCGHChip2[i]+".txt");
			}
		}

		// Comparing two ArrayCGH chips versus IP chips.
		
		/*
		 * ArrayCGH experiments:
		 *   - 6486702, 6487302: C24/Col
		 * 
		 */
		
		arrayCGHChip1 = new String[]{"6486702"};
		// The second run reassigns the same variables, so the loop below repeats the first run's
		// pipeline with one CGH pair and three IP pairs.
		arrayCGHChip2 = new String[]{"6487302"};
		arrayCGHLabels = new String[]{"C24/Col"};
		numberOfArrayCGHExperiments = arrayCGHChip1.length;
		
		/*
		 * IP experiments:
		 *   - K27:
		 *   (1) C24:  6301102, 6301202, 6301302, 6302002, 6302302, 6302502
		 *   
		 */	
		ipChip1 = new String[]{"6301102", "6301202", "6301302"};
		ipChip2 = new String[]{"6302002", "6302302", "6302502"};
		ipLabels = new String[]{"C24/Col", "ColxC24/Col", "ColxC24/C24"};
		ipHistoneMark = new String[]{"K27", "K27", "K27"};
		numberOfIPExperiments = ipChip1.length;
		
		for(int i=0; i<numberOfArrayCGHExperiments; i++){
			SignificantAnnotationProfile arrayCGH_chip1 = CGHAnnotator.SignificantAnnotationLoader(arrayCGHLoadPath, arrayCGHChip1[i]);
			SignificantAnnotationProfile arrayCGH_chip2 = CGHAnnotator.SignificantAnnotationLoader(arrayCGHLoadPath, arrayCGHChip2[i]);
			
			for(int j=0; j<numberOfIPExperiments; j++){

				System.out.println(ipHistoneMark[j]+" (ArrayCGH vs. IP): "+arrayCGHLabels[i]+" vs. "+ipLabels[j]);
				SignificantAnnotationProfile ip_chip1 = CGHAnnotator.SignificantAnnotationLoader(ipLoadPath, ipChip1[j]);
				SignificantAnnotationProfile ip_chip2 = CGHAnnotator.SignificantAnnotationLoader(ipLoadPath, ipChip2[j]);
				
				int[][] countMatrix1 = arrayCGH_chip1.compareSignificantAnnotationProfiles(ip_chip1);
				int[][] countMatrix2 = arrayCGH_chip2.compareSignificantAnnotationProfiles(ip_chip2);
				
				int[][] sumMatrix = SignificantAnnotationProfile.addCountMatrices(countMatrix1, countMatrix2);
				
				SignificantAnnotationProfile.printChipComparisonPairWisePercentage(sumMatrix);
				SignificantAnnotationProfile.printChipComparisonOverlapPercentage(sumMatrix);
				
				System.out.println("-----------\n");
				
				
				SignificantAnnotationProfile chromatinRemodelingProfile_chip1 = new SignificantAnnotationProfile(ip_chip1.getIDs(), ip_chip1.getLogRatios());
				SignificantAnnotationProfile chromatinRemodelingProfile_chip2 = new SignificantAnnotationProfile(ip_chip2.getIDs(), ip_chip2.getLogRatios());
				
				chromatinRemodelingProfile_chip1.epigeneticProfile(arrayCGH_chip1, ip_chip1);
				chromatinRemodelingProfile_chip2.epigeneticProfile(arrayCGH_chip2, ip_chip2);
				
				
				/*
				 * Summary Assignment, in particular for segment lists
				 */
				SignalMapChromatinRemodelingProfileBufferedWriting(ipChip1[j]+"_vs_"+arrayCGHChip1[i],
						chromatinRemodelingPath+"ViterbiAnnotation/VibAnno_"+ipChip1[j]+".txt",
						chromatinRemodelingProfile_chip1,
						chromatinRemodelingPath+"ChromRemodProfile_"+ipChip1[j]+"_vs_"+arrayCGHChip1[i]+".txt");
				SignalMapChromatinRemodelingProfileBufferedWriting(ipChip2[j]+"_vs_"+arrayCGHChip2[i],
						chromatinRemodelingPath+"ViterbiAnnotation/VibAnno_"+ipChip2[j]+".txt",
						chromatinRemodelingProfile_chip2,
						chromatinRemodelingPath+"ChromRemodProfile_"+ipChip2[j]+"_vs_"+arrayCGHChip2[i]+".txt");
				SignalMapChromatinRemodelingSegments(ipChip1[j]+"_vs_"+arrayCGHChip1[i],
						chromatinRemodelingProfile_chip1,
						chromatinRemodelingPath+"ChromRemodSeg_"+ipChip1[j]+"_vs_"+arrayCGHChip1[i]+".txt");
				SignalMapChromatinRemodelingSegments(ipChip2[j]+"_vs_"+arrayCGHChip2[i],
						chromatinRemodelingProfile_chip2,
						chromatinRemodelingPath+"ChromRemodSeg_"+ipChip2[j]+"_vs_"+arrayCGHChip2[i]+".txt");
				ChromatinRemodelingSegmentsList(chromatinRemodelingProfile_chip1,
						chromatinRemodelingPath+"Segments/ChromRemodSegList_"+ipChip1[j]+"_vs_"+arrayCGHChip1[i]+".txt");
				ChromatinRemodelingSegmentsList(chromatinRemodelingProfile_chip2,
						chromatinRemodelingPath+"Segments/ChromRemodSegList_"+ipChip2[j]+"_vs_"+arrayCGHChip2[i]+".txt");
			}
		}
		
	}

	
	/**
	 * The tile index l counts lines read, so line l of the Viterbi file must belong to tile l of
	 * the profile. Annotation 0 gives green, 1 black and 2 red, and any other value keeps the
	 * input's column 9. Every input line must have at least nine tab-separated fields.
	 */
	public static void SignalMapChromatinRemodelingProfileBufferedWriting(String experiment, String ipViterbiAnnotationFile, SignificantAnnotationProfile chromatinRemodelingProfile, String outputFile) throws IOException {
		// Writing IP Chromatin Remodeling SignalMap using BufferedReader and FileWriter:
		// each line of the Viterbi annotation file is copied with the experiment label
		// in column 3 and the color of the chromatin remodeling annotation in column 9
		
		FileWriter writer = null;
		// The writer is opened before the reader, so a missing Viterbi file leaves an empty,
		// truncated output file. The writer is closed before the exception is rethrown.
		try{
			writer = new FileWriter(outputFile);
		}
		catch(IOException e){
			System.out.println("File: "+outputFile+" not created!");
			throw e;
		}
		
		BufferedReader data = null;
		try{
			data = new BufferedReader(new FileReader(ipViterbiAnnotationFile));
		}
		catch (FileNotFoundException e){
			System.out.println("File: '"+ipViterbiAnnotationFile+"' not found!");
			writer.close();
			throw e;
		}
		
		String experimentLabel = experiment+"_ChromatinRemodelingProfile";
		String readedLine;
		String[] line;
		StringBuffer sigSeg = new StringBuffer(1000);
		
		// Starting reading file
		int l = 0;
		int anno;
		try{
			while((readedLine = data.readLine()) != null){
				line = readedLine.split("\t");
				// split drops trailing empty fields, so a line whose last columns are empty yields
				// fewer than nine entries and fails on the column 9 assignment.
				line[2] = experimentLabel;
				anno = chromatinRemodelingProfile.getAnnoOfTile(l);
				switch(anno){
					case 0: line[8] = ";color=00FF00";
					break;
					case 1: line[8] = ";color=000000";
					break;
					case 2: line[8] = ";color=FF0000";
					break;
					default: break;
				}
			
				for(int i=0; i<9; i++){
					sigSeg.append(line[i]);
					if(i<8) sigSeg.append("\t");
					else sigSeg.append("\n");
				}
				// Each line is written and flushed on its own, and the buffer is then replaced so
				// the next line starts empty.
				writer.write(sigSeg.toString());
				writer.flush();
				sigSeg = new StringBuffer(1000);
				l++;
			}
		}
		finally{
			// The nested finally closes the writer even when closing the reader throws.
			try{ data.close(); } finally { writer.close(); }
		}
	}

	
	/**
	 * Merges each run of consecutive tiles that share an annotation other than 1 and lie on the
	 * same chromosome into one output line, while tiles annotated 1 produce no line. For example,
	 * three chr1 tiles annotated 2 with log ratios 0.2, 0.4 and 0.6 give one red line from the
	 * first tile's start to the third tile's start with mean 0.4. All lines are collected in
	 * memory and written once at the end.
	 */
	public static void SignalMapChromatinRemodelingSegments(String experiment, SignificantAnnotationProfile chromatinRemodelingProfile, String outputFile) throws IOException {
		// Writing IP Chromatin Remodeling SignalMap Segments using FileWriter
		// Columns:
		//   (1) Chromosome
		//   (2) Source
		//   (3) Experiment label
		//   (4) Start
		//   (5) End
		//   (6) Mean log ratio of the segment
		//   (7) .
		//   (8) .
		//   (9) Color of the segment type
		
		// Initialization of file
		FileWriter writer = null;
		try{
			writer = new FileWriter(outputFile);
		}
		catch(IOException e){
			System.out.println("File: "+outputFile+" not created!");
			throw e;
		}
		
		// Experimental lable
		String experimentLabel = experiment+"_ChromatinRemodelingSegments";
		// Initialization of writing process
		StringBuffer sigSeg = new StringBuffer(1000);
		int l, k, i;
		double meanLogRatio;
		int segmentLength; // specified by number of tiles
		int currentAnno;
		String currentChr, start;
		
		// Starting Assignments
		int L = chromatinRemodelingProfile.numberOfTiles();
		// l is also advanced inside the body when a run ends, so each tile is visited as a run
		// start at most once.
		for(l=0; l<L; l++){
			String[] line = new String[9];
			currentAnno = chromatinRemodelingProfile.getAnnoOfTile(l);
			currentChr = chromatinRemodelingProfile.getChromosomeOfTile(l);
			start = chromatinRemodelingProfile.getStartOfTile(l);
			
			line[0] = currentChr;
			line[1] = "Lab:HMM";
			line[2] = experimentLabel;
			line[3] = start;
			line[6] = ".";
			line[7] = ".";
			
			meanLogRatio = chromatinRemodelingProfile.getLogRatioOfTile(l);
			segmentLength = 1;
			
			// Tiles annotated 1 are skipped entirely and break any run, because the inner loop
			// requires an equal annotation.
			if(currentAnno != 1){
				// Running into segements until change of chromatin remodeling property (Initial segment)
				if(l<L-1){
					i=l+1;
					// The run stops at an annotation change, a chromosome change or the profile's
					// end, which leaves i on the first tile outside the run.
					while(i<L && currentAnno==chromatinRemodelingProfile.getAnnoOfTile(i) && currentChr.equals(chromatinRemodelingProfile.getChromosomeOfTile(i)) ){
						meanLogRatio += chromatinRemodelingProfile.getLogRatioOfTile(i);
						segmentLength++;
						i++;
					}
					// The end column holds the start coordinate of the run's last tile, so a
					// one-tile segment has equal start and end.
					line[4] = chromatinRemodelingProfile.getStartOfTile(i-1);
					line[5] = meanLogRatio/segmentLength+"";
					switch(currentAnno){
						case 0: line[8] = ";color=00FF00";
						break;
						case 2: line[8] = ";color=FF0000";
						break;
						default: break;
					}
					for(k=0; k<9; k++){
						sigSeg.append(line[k]);
						if(k<8) sigSeg.append("\t");
						else sigSeg.append("\n");
					}
					// Setting l to i-1 lets the loop's increment continue at the first tile after
					// the run.
					l=i-1;
				}
				else{
					// The last tile cannot start a longer run, so it becomes a one-tile segment
					// whose mean is its own log ratio.
					line[4] = chromatinRemodelingProfile.getStartOfTile(L-1);
					line[5] = meanLogRatio/segmentLength+"";
					switch(currentAnno){
						case 0: line[8] = ";color=00FF00";
						break;
						case 2: line[8] = ";color=FF0000";
						break;
						default: break;
					}
					for(k=0; k<9; k++){
						sigSeg.append(line[k]);
						if(k<8) sigSeg.append("\t");
						else sigSeg.append("\n");
					}
				}
			}
		}
		
		// The whole table goes out in one write, so a profile with no annotations other than 1
		// yields an empty file.
		writer.write(sigSeg.toString());
		writer.flush();
		writer.close();
	}

	
	/**
	 * Uses the same run merging as SignalMapChromatinRemodelingSegments but writes a headed table
	 * with chromosome, start, start of last tile, tile count, mean log ratio and type, "-" for
	 * annotation 0 and "+" for 2. For example, two chr1 tiles annotated 0 with log ratios -1.0 and
	 * -0.5 give Probes 2, Mean -0.75 and Type "-".
	 */
	public static void ChromatinRemodelingSegmentsList(SignificantAnnotationProfile chromatinRemodelingProfile, String outputFile) throws IOException {

		// Initialization of file
		FileWriter writer = null;
		try{
			writer = new FileWriter(outputFile);
		}
		catch(IOException e){
			System.out.println("File: "+outputFile+" not created!");
			throw e;
		}
		
		// Initialization of writing process
		StringBuffer sigSeg = new StringBuffer(1000);
		// The header is written even when no segment follows.
		sigSeg.append("Chr"+"\t"+"Start"+"\t"+"End"+"\t"+"Probes"+"\t"+"Mean"+"\t"+"Type"+"\n");

		int l, k, i;
		double meanLogRatio;
		int segmentLength; // specified by number of tiles
		int currentAnno;
		String currentChr, start;
		
		// Starting Assignments
		int L = chromatinRemodelingProfile.numberOfTiles();
		for(l=0; l<L; l++){
			String[] line = new String[6];
			currentAnno = chromatinRemodelingProfile.getAnnoOfTile(l);
			currentChr = chromatinRemodelingProfile.getChromosomeOfTile(l);
			start = chromatinRemodelingProfile.getStartOfTile(l);
			
			line[0] = currentChr;
			line[1] = start;
			
			meanLogRatio = chromatinRemodelingProfile.getLogRatioOfTile(l);
			segmentLength = 1;
			
			if(currentAnno != 1){
				// Running into segements until change of chromatin remodeling property (Initial segment)
				if(l<L-1){
					i=l+1;
					while(i<L && currentAnno==chromatinRemodelingProfile.getAnnoOfTile(i) && currentChr.equals(chromatinRemodelingProfile.getChromosomeOfTile(i))){
						meanLogRatio += chromatinRemodelingProfile.getLogRatioOfTile(i);
						segmentLength++;
						i++;
					}
					line[2] = chromatinRemodelingProfile.getStartOfTile(i-1);
					// Probes is the number of tiles merged into the run, counting the starting
					// tile.
					line[3] = segmentLength+"";
					line[4] = meanLogRatio/segmentLength+"";
					switch(currentAnno){
						case 0: line[5] = "-";
						break;
						case 2: line[5] = "+";
						break;
						default: break;
					}
					for(k=0; k<6; k++){
						sigSeg.append(line[k]);
						if(k<5) sigSeg.append("\t");
						else sigSeg.append("\n");
					}
					// Jumps past the merged tiles so the next iteration starts after this run.
					l=i-1;
				}
				else{
					// The last tile forms its own one-tile row with Probes 1.
					line[2] = chromatinRemodelingProfile.getStartOfTile(L-1);
					line[3] = segmentLength+"";
					line[4] = meanLogRatio/segmentLength+"";
					switch(currentAnno){
						case 0: line[5] = "-";
						break;
						case 2: line[5] = "+";
						break;
						default: break;
					}
					for(k=0; k<6; k++){
						sigSeg.append(line[k]);
						if(k<5) sigSeg.append("\t");
						else sigSeg.append("\n");
					}
				}
			}
		}
		
		// All rows are written in one call after the loop, and the writer is then closed.
		writer.write(sigSeg.toString());
		writer.flush();
		writer.close();
	}
	
}
