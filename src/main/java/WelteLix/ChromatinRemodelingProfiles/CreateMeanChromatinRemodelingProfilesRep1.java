/*
 * Builds mean chromatin remodeling profiles for six ChIP experiments and writes them out as
 * segment files. main first loads two array-CGH replicates for each of two chips. Then, for each
 * ChIP experiment and each chip, it scores the ChIP profile against both CGH replicates through
 * epigeneticProfile and merges the two results with combineEpigeneticProfiles. The merged profile
 * is passed to SignalMapChromatinRemodelingSegments for a nine-column track file and to
 * ChromatinRemodelingSegmentsList for a tabular segment list. Both writers collapse runs of tiles
 * that share an annotation into segments. They skip tiles annotated 1.
 */
package WelteLix.ChromatinRemodelingProfiles;

import WelteLix.CGHAnnotator;
import WelteLix.SignificantAnnotationProfile;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CreateMeanChromatinRemodelingProfilesRep1 {
	public static void main(String[] args) throws Exception {
				
		// Entries at the same index are the two chips of one array-CGH experiment. The loop below
		// loads them into arrayCGH_chip1 and arrayCGH_chip2 at that same index.
		String[] arrayCGHChip1 = {"6487002", "7357902"};
		String[] arrayCGHChip2 = {"6487602", "7355302"};
		String[] arrayCGHLabels = {"Cvi/Col (Rep1)", "Cvi/Col (Rep2)"};
		int numberOfArrayCGHExperiments = arrayCGHChip1.length;
		String arrayCGHLoadPath = "/home/analyst/CaseStudies/CollabCaseStudy/Analysis/Score/";
		SignificantAnnotationProfile[] arrayCGH_chip1 = new SignificantAnnotationProfile[numberOfArrayCGHExperiments];
		SignificantAnnotationProfile[] arrayCGH_chip2 = new SignificantAnnotationProfile[numberOfArrayCGHExperiments];
		// main later reads indices 0 and 1 of both CGH profile arrays directly, so these arrays
		// need at least two experiments.
		for (int i = 0; i < numberOfArrayCGHExperiments; i++) {
			System.out.println("Array-CGH Experiment " + (i+1));
			arrayCGH_chip1[i] = CGHAnnotator.SignificantAnnotationLoader(arrayCGHLoadPath,arrayCGHChip1[i]);
			arrayCGH_chip2[i] = CGHAnnotator.SignificantAnnotationLoader(arrayCGHLoadPath,arrayCGHChip2[i]);
			System.out.println("\t...Loaded");
		}
		
		// ipChip1, ipChip2, ipLabels and ipHistoneMark are parallel arrays indexed by the same i,
		// so they must keep equal lengths.
		String[] ipChip1 = {"11994602","6302202","6302402","6300802","12051302","12051402"};
		String[] ipChip2 = {"11992402","6302902","6303402","6301902","12001202","12001402"};
		String[] ipLabels = {"Cvi_vs_Col","Col_x_Cvi_vs_Cvi","Col_x_Cvi_vs_Col",
							"Col_x_Cvi_vs_Cvi","Cvi_vs_Col","Col_x_Cvi_vs_Col"};
		String[] ipHistoneMark = {"K4","K4","K4","K27","K27","K27"};
		int numberOfIPExperiments = ipChip1.length;
		String ipLoadPath = "/home/analyst/CaseStudies/CollabCaseStudy2/Analysis/Score/";
		String chromatinRemodelingPath = "/home/analyst/CaseStudies/CollabCaseStudy3/Analysis/";
		for (int i = 0; i < numberOfIPExperiments; i++) {
			System.out.println(ipHistoneMark[i] + "___" + ipLabels[i]);
			
			SignificantAnnotationProfile ip_chip1 = CGHAnnotator.SignificantAnnotationLoader(ipLoadPath,ipChip1[i]);
			SignificantAnnotationProfile ip_chip2 = CGHAnnotator.SignificantAnnotationLoader(ipLoadPath,ipChip2[i]);
			
			// Compute Mean Chromatin Remodeling Profile of ChIP1
			
			SignificantAnnotationProfile IP_chip1_vs_ArrayCGH_chip1_Exp_1 = 
				new SignificantAnnotationProfile(ip_chip1.getIDs(),ip_chip1.getLogRatios());
			SignificantAnnotationProfile IP_chip1_vs_ArrayCGH_chip1_Exp_2 = 
				new SignificantAnnotationProfile(ip_chip1.getIDs(),ip_chip1.getLogRatios());
			
			// Each copy of the ChIP profile is scored against a different CGH replicate of the
			// same chip, so one ChIP chip is paired with both replicates.
			IP_chip1_vs_ArrayCGH_chip1_Exp_1.epigeneticProfile(arrayCGH_chip1[0],ip_chip1);
			IP_chip1_vs_ArrayCGH_chip1_Exp_2.epigeneticProfile(arrayCGH_chip1[1],ip_chip1);
			
			// The result stays in the Exp_1 object, which is what the two writers read below. The
			// Exp_2 object is not used after this call.
			IP_chip1_vs_ArrayCGH_chip1_Exp_1.combineEpigeneticProfiles(IP_chip1_vs_ArrayCGH_chip1_Exp_2);
			
			// For i = 0 the name is K4_Cvi_vs_Col_[11994602_vs_6487002_and_7357902], and the
			// segment writer turns it into the track label.
			String profileName = ipHistoneMark[i] + "_" + ipLabels[i] + "_[" 
			+ ipChip1[i] + "_vs_" + arrayCGHChip1[0] + "_and_" + arrayCGHChip1[1] + "]";
			
			String fileName = chromatinRemodelingPath +
			"MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/" +
			"ChromRemodProfile_" + ipChip1[i] + "_vs_" + arrayCGHChip1[0] + "_and_" + arrayCGHChip1[1] + ".txt";
			
			fileName = chromatinRemodelingPath +
			"MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/" +
			"ChromRemodSeg_" + ipChip1[i] + "_vs_" + arrayCGHChip1[0] + "_and_" + arrayCGHChip1[1] + ".txt";
			
			// FileWriter does not create missing directories, so the histone-mark and label
			// subfolders under the output path must already exist.
			SignalMapChromatinRemodelingSegments(profileName,IP_chip1_vs_ArrayCGH_chip1_Exp_1,fileName);
			
			fileName = chromatinRemodelingPath +
			"MeanChromatinRemodelingProfiles/SegmentLists/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/" +
			"ChromRemodSegList_" + ipChip1[i] + "_vs_" + arrayCGHChip1[0] + "_and_" + arrayCGHChip1[1] + ".txt";
			
			ChromatinRemodelingSegmentsList(IP_chip1_vs_ArrayCGH_chip1_Exp_1,fileName);
			
			// Compute Mean Chromatin Remodeling Profile of ChIP2
			
			SignificantAnnotationProfile IP_chip2_vs_ArrayCGH_chip2_Exp_1 = 
			new SignificantAnnotationProfile(ip_chip2.getIDs(),ip_chip2.getLogRatios());
			SignificantAnnotationProfile IP_chip2_vs_ArrayCGH_chip2_Exp_2 = 
			new SignificantAnnotationProfile(ip_chip2.getIDs(),ip_chip2.getLogRatios());
			
			// Same steps as for chip 1, with the chip-2 ChIP profile paired with the chip-2 CGH
			// replicates.
			IP_chip2_vs_ArrayCGH_chip2_Exp_1.epigeneticProfile(arrayCGH_chip2[0],ip_chip2);
			IP_chip2_vs_ArrayCGH_chip2_Exp_2.epigeneticProfile(arrayCGH_chip2[1],ip_chip2);
			
			IP_chip2_vs_ArrayCGH_chip2_Exp_1.combineEpigeneticProfiles(IP_chip2_vs_ArrayCGH_chip2_Exp_2);
			
			profileName = ipHistoneMark[i] + "_" + ipLabels[i] + "_[" 
			+ ipChip2[i] + "_vs_" + arrayCGHChip2[0] + "_and_" + arrayCGHChip2[1] + "]";
			
			fileName = chromatinRemodelingPath +
			"MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/" +
			"ChromRemodProfile_" + ipChip2[i] + "_vs_" + arrayCGHChip2[0] + "_and_" + arrayCGHChip2[1] + ".txt";
			
			fileName = chromatinRemodelingPath +
			"MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/" +
			"ChromRemodSeg_" + ipChip2[i] + "_vs_" + arrayCGHChip2[0] + "_and_" + arrayCGHChip2[1] + ".txt";
			
			SignalMapChromatinRemodelingSegments(profileName,IP_chip2_vs_ArrayCGH_chip2_Exp_1,fileName);
			
			fileName = chromatinRemodelingPath +
			"MeanChromatinRemodelingProfiles/SegmentLists/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/" +
			"ChromRemodSegList_" + ipChip2[i] + "_vs_" + arrayCGHChip2[0] + "_and_" + arrayCGHChip2[1] + ".txt";
			
			ChromatinRemodelingSegmentsList(IP_chip2_vs_ArrayCGH_chip2_Exp_1,fileName);
		}
	}
	
	
	/**
	 * Rewrites an existing annotation file line by line. Line l takes its values from tile l of
	 * the profile. Column 2 gets the experiment label, column 5 gets the tile's log ratio and
	 * column 8 gets a color tag chosen by the tile's annotation. Every input line needs at least
	 * nine tab-separated fields, because indices 2, 5 and 8 are overwritten and indices 0 to 8 are
	 * written.
	 */
	public static void SignalMapChromatinRemodelingProfileBufferedWriting(String experiment,
	String ipViterbiAnnotationFile, SignificantAnnotationProfile chromatinRemodelingProfile,
	String outputFile) throws IOException {
		FileWriter writer = null; 
		try {
		 writer = new FileWriter(outputFile);
		} catch (IOException e) {
		 System.out.println("File: " + outputFile + " not created!");
		 throw e;
		}
		BufferedReader data = null;
		try {
		 data = new BufferedReader(new FileReader(ipViterbiAnnotationFile));
		} catch (FileNotFoundException e) {
		 System.out.println("File: '" + ipViterbiAnnotationFile + "' not found!");
		 throw e;
		}

		String experimentLabel= experiment + "_MeanChromatinRemodelingProfile";
			
		String readedLine;
		String[] line;
		StringBuffer sigSeg = new StringBuffer(1000);
		
		int l = 0;
		// Only the line counter l ties a file line to a tile, so the file lines must be in the
		// same order as the profile's tiles.
		while ((readedLine = data.readLine())!= null) {
			line = readedLine.split("\t");
			line[2] = experimentLabel;
			
			int anno = chromatinRemodelingProfile.getAnnoOfTile(l);
			switch (anno) {
				case 0:
					line[8] = ";color=00FF00";
				break;
				case 1:
					line[8] = ";color=000000";
				break;
				case 2:
				    line[8] = ";color=FF0000";
				break;
			}
			line[5] =Double.valueOf(chromatinRemodelingProfile.getLogRatioOfTile(l)).toString();
			for (int i = 0; i < 9; i++) {
	            sigSeg.append( line[i] );
	            if (i < 8) {
	              sigSeg.append( "\t" );
	            } else {
	             sigSeg.append("\n");
	            }
	        }
			writer.write(sigSeg.toString());
	        writer.flush();
	        // Each line is written and flushed as soon as it is built, and the buffer is then
	        // replaced, so memory does not grow with file size.
	        sigSeg = new StringBuffer(1000);
	        l++;
		}
		data.close();
		writer.close();
	}
	
	/**
	 * Writes one nine-field row per segment. A segment is a maximal run of consecutive tiles with
	 * the same non-1 annotation on the same chromosome. All rows are built in one buffer and
	 * written once at the end.
	 */
	public static void SignalMapChromatinRemodelingSegments(String experiment,
	SignificantAnnotationProfile chromatinRemodelingProfile,
	String outputFile) throws IOException {
		FileWriter writer = null; 
		try {
		 writer = new FileWriter(outputFile);
		} catch (IOException e) {
		 System.out.println("File: " + outputFile + " not created!");
		 throw e;
		}

		String experimentLabel= experiment + "_MeanChromatinRemodelingSegments";
			
		String[] line;
		StringBuffer sigSeg = new StringBuffer(1000);
		
		int L = chromatinRemodelingProfile.numberOfTiles();
		
		for (int l = 0; l < L; l++) {
			
			line = new String[9];
			int currentAnno = chromatinRemodelingProfile.getAnnoOfTile(l);
			String currentChr = chromatinRemodelingProfile.getChromosomeOfTile(l);
			String start = chromatinRemodelingProfile.getStartOfTile(l);
			line[0] = currentChr;
			// Fields 1, 6 and 7 are constant. Field 3 is the first tile's start and field 4 is the
			// last tile's start, so a segment's end is the start of its last tile.
			line[1] = "Analyst:HMM";
			line[2] = experimentLabel;
			line[3] = start;
			
			line[6] = ".";
			line[7] = ".";
			
			double meanLogRatio = chromatinRemodelingProfile.getLogRatioOfTile(l);
			int segmentLength = 1;
			
			// Tiles annotated 1 produce no row. Each one is passed over singly by the outer loop.
			if (currentAnno != 1) {
				if (l < (L-1)) {
					// extend the segment over following tiles with the same annotation on the same chromosome
					int i;
					// The run stops at the first tile whose annotation or chromosome differs, or
					// at the end of the profile. i then indexes one past the last tile in the run.
					for (i = l+1; i < L; i++) {
						if ((currentAnno == chromatinRemodelingProfile.getAnnoOfTile(i)) &&
							(currentChr.equals(chromatinRemodelingProfile.getChromosomeOfTile(i)))) {
							meanLogRatio =  meanLogRatio + chromatinRemodelingProfile.getLogRatioOfTile(i);
							segmentLength++;
						} else {
							break;
						}
					}
					line[4] = chromatinRemodelingProfile.getStartOfTile(i-1);
					// The mean is the sum of the run's log ratios divided by its tile count. For
					// example, three tiles annotated 2 with ratios 1.0, 2.0 and 3.0 give a sum of
					// 6.0 over 3 tiles, so the mean is 2.0.
					line[5] = Double.valueOf(meanLogRatio / segmentLength).toString();
					
					switch (currentAnno) {
						case 0:
							line[8] = ";color=00FF00";
						break;
						case 2:
						    line[8] = ";color=FF0000";
						break;
					}
					for (int k = 0; k < 9; k++) {
			            sigSeg.append( line[k] );
			            if (k < 8) {
			              sigSeg.append( "\t" );
			            } else {
			             sigSeg.append("\n");
			            }
			        }
					// Setting l to i-1 makes the outer loop's l++ resume at i, the first tile
					// after the run. Without it, every tile inside the run would start its own
					// shorter, overlapping segment.
					l = i-1;
				} else {
					// This is the last tile, so the segment has one tile. Its start and end are
					// the same, and its mean is its own log ratio.
					line[4] = chromatinRemodelingProfile.getStartOfTile(L-1);
					line[5] = Double.valueOf(meanLogRatio / segmentLength).toString();
					switch (currentAnno) {
					case 0:
						line[8] = ";color=00FF00";
					break;
					case 2:
					    line[8] = ";color=FF0000";
					break;
				}
				for (int k = 0; k < 9; k++) {
			        sigSeg.append( line[k] );
			        if (k < 8) {
			          sigSeg.append( "\t" );
			        } else {
			         sigSeg.append("\n");
			        }
			    }
				}
			}
		}
		writer.write(sigSeg.toString());
	    writer.flush();
		writer.close();
	}
	
	/**
	 * Follows the same segment rules as SignalMapChromatinRemodelingSegments but writes six
	 * columns under a header row. The columns are chromosome, start, start of the last tile, tile
	 * count, mean log ratio, and a type of "-" for annotation 0 or "+" for annotation 2.
	 */
	public static void ChromatinRemodelingSegmentsList(
	SignificantAnnotationProfile chromatinRemodelingProfile,
	String outputFile) throws IOException {
		FileWriter writer = null; 
		try {
		 writer = new FileWriter(outputFile);
		} catch (IOException e) {
		 System.out.println("File: " + outputFile + " not created!");
		 throw e;
		}
		
		String[] line;
		StringBuffer sigSeg = new StringBuffer(1000);
		
		// The header is written even when no tile forms a segment, so an all-1 or empty profile
		// yields a header-only file.
		sigSeg.append("Chr\tStart\tEnd\tProbes\tMean\tType\n");
	
		int L = chromatinRemodelingProfile.numberOfTiles();
				
		for (int l = 0; l < L; l++) {
			
			line = new String[6];
			int currentAnno = chromatinRemodelingProfile.getAnnoOfTile(l);
			String currentChr = chromatinRemodelingProfile.getChromosomeOfTile(l);
			String start = chromatinRemodelingProfile.getStartOfTile(l);
			line[0] = currentChr;
			line[1] = start;
			
			double meanLogRatio = chromatinRemodelingProfile.getLogRatioOfTile(l);
			int segmentLength = 1;
			
			if (currentAnno != 1) {
				if (l < (L-1)) {
					// extend the segment over following tiles with the same annotation on the same chromosome
					int i;
					for (i = l+1; i < L; i++) {
						if ((currentAnno == chromatinRemodelingProfile.getAnnoOfTile(i)) &&
							(currentChr.equals(chromatinRemodelingProfile.getChromosomeOfTile(i)))) {
							meanLogRatio =  meanLogRatio + chromatinRemodelingProfile.getLogRatioOfTile(i);
							segmentLength++;
						} else {
							break;
						}
					}
					line[2] = chromatinRemodelingProfile.getStartOfTile(i-1);
					// The Probes column is the number of tiles merged into the segment. In the
					// example above it is 3.
					line[3] = new Integer(segmentLength).toString();
					line[4] = Double.valueOf(meanLogRatio / segmentLength).toString();
					
					switch (currentAnno) {
						case 0:
							line[5] = "-";
						break;
						case 2:
						    line[5] = "+";
						break;
					}
					for (int k = 0; k < 6; k++) {
			            sigSeg.append( line[k] );
			            if (k < 5) {
			              sigSeg.append( "\t" );
			            } else {
			             sigSeg.append("\n");
			            }
			        }
					// This jump to the end of the run matches the one in the track writer. It
					// keeps each tile in at most one listed segment.
					l = i-1;
				} else {
					line[2] = chromatinRemodelingProfile.getStartOfTile(L-1);
					line[3] = new Integer(segmentLength).toString();
					line[4] = Double.valueOf(meanLogRatio / segmentLength).toString();
					switch (currentAnno) {
					case 0:
						line[5] = "-";
					break;
					case 2:
					    line[5] = "+";
					break;
				}
				for (int k = 0; k < 6; k++) {
			        sigSeg.append( line[k] );
			        if (k < 5) {
			          sigSeg.append( "\t" );
			        } else {
			         sigSeg.append("\n");
			        }
			    }
				}
			}
		}
		writer.write(sigSeg.toString());
	    writer.flush();
		writer.close();
	}
}
