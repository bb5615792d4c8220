/*
 * Merges the tab-separated tile profiles of two microarray chips into one array, sorted by
 * chromosome and then by start. It then walks that array to find runs of adjacent tiles on one
 * chromosome that share a gain (1) or loss (-1) annotation. The constructor must run first: it
 * fills the shared Tiles array, and every writer and getModifiedTiles then read that array in
 * sorted order without changing it. The four segment methods share one scan: a run ends when the
 * annotation or the chromosome changes, and it is kept only if its annotation is nonzero and it
 * holds at least minimalSegmentLength tiles. Kept runs are written as averaged segments, as
 * per-tile rows or as chromosome_start identifiers. main runs this for two fixed sets of
 * experiments and passes the lost and gained identifiers to the TAIR annotation classes for
 * category output.
 */
package WelteLix.ChromatinRemodelingProfiles;

import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The class combines two microarray data profiles (chip1 and chip2).
 * Different formats are created as output files
 */
public class CreateFusedChromatinRemodelingProfilesRep1 {
    /**
     * One probe from either chip. Its natural order is the chromosome string compared
     * lexicographically, then the start position, so for example "Chr10" sorts before "Chr2".
     */
    private class Tile implements Comparable {
    	private String chromosome;
    	private int start;
    	private double logRatio;
    	/**
    	 * Holds 1 for a red (gain) color, -1 for a green (loss) color and 0 for anything else, as
    	 * set by loadChipProfiles from column 8 of the input line.
    	 */
    	private int annotation;
    	
    	/**
    	 * Tiles are only built in loadChipProfiles, which passes only -1, 0 or 1 as the
    	 * annotation.
    	 */
    	public Tile(String chromosome, int start, double logRatio, int annotation) {
    		this.chromosome = chromosome;
    		this.start = start;
    		this.logRatio = logRatio;
    		this.annotation = annotation;  		
    	}
    	
    	public String getChromosome() {
    		return chromosome;
    	}
    	
    	public int getStart() {
    		return start;
    	}
    	
    	public double getLogRatio() {
    		return logRatio;
    	}
    	
	    public int getAnnotation() {
	    	return annotation;
	    }

	    /**
	     * Annotation colors are written based on the following information:
    	 * -1 => ";color=00FF00"    (Green color)
    	 *  1 => ";color=FF0000"    (Red color)
    	 *  0 => ";color=000000"    (Black color)
    	 *        all other annotations leave the color value empty
    	 */
    	public String toString(String method, String label) {
    		// The ";color=" prefix is always written. Loaded tiles only carry -1, 0 or 1, so the
    		// default branch is not reached from loaded data.
    		String color = ";color=";
    		switch(annotation) {
    		case -1: {
    			color += "00FF00";
    			break;
    		}
    		case 1: {
    			color += "FF0000";
    			break;
    		}
    		case 0: {
    			color += "000000";
    			break;
    		}
    		default: {
    			break;
    		}
    		}    		
    		// Builds nine tab-separated columns: chromosome, method, label, the start written in
    		// both the fourth and fifth columns, the log ratio, two "." placeholders and the
    		// color. The start, log ratio and color land in columns 3, 5 and 8, the same columns
    		// loadChipProfiles reads. Example: Tile("Chr1", 100, 0.5, 1) with method M and label L
    		// gives "Chr1 M L 100 100 0.5 . . ;color=FF0000".
    		return new String(chromosome + "\t" + method + "\t" + label + "\t" + start + "\t" + start + "\t" + logRatio + "\t" + "." + "\t" + "." + "\t" + color);
    	}
    	
		@Override
		public int compareTo(Object o) {
			// Passing anything other than a Tile throws ClassCastException.
			Tile c = (Tile) o;
			if(chromosome.compareTo(c.chromosome) < 0) return -1;
			else if(chromosome.compareTo(c.chromosome) == 0) {
				// A tile from each chip at the same chromosome and start compares as 0.
				// Arrays.sort on objects is stable, so the chip1 tile stays ahead of the chip2
				// tile.
				if(start < c.start) return -1;
				else if(start == c.start) return 0;
				else return 1;
			} else {
				return 1;
			}
		}
    }
    
    // numberOfTilesChip1 shouldn't be changed
    private static int numberOfTilesChip1 = 365262; 
    // numberOfTilesChip2 shouldn't be changed
    private static int numberOfTilesChip2 = 365325;
    
	/**
	 * Sized to the sum of both fixed tile counts, and every loop below runs over that full length.
	 * The two input files together must therefore hold exactly that many lines. Fewer lines leave
	 * null slots that the sort and the writers dereference, and more lines overflow the array
	 * during loading.
	 */
	private Tile[] Tiles = new Tile[numberOfTilesChip1 + numberOfTilesChip2];
	/**
	 * Written into the second column of every profile line and segment line.
	 */
	private String method;

	/**
	 * Loading happens here, so a missing file, a short line or an unparsable number propagates out
	 * of the constructor and no instance is created.
	 */
	public CreateFusedChromatinRemodelingProfilesRep1(String loadPath, String chip1, String chip2, String method) throws IOException {
		this.method = method;
		// Load Chromatin Remodeling Profiles
		loadChipProfiles(loadPath, chip1, chip2);
	}
	
	
	/**
	 * The method loads the chromatin remodeling profiles for the two considered microarrays (chips)
	 * and sorts all tiles by chromosome and start position.
	 */
	public void loadChipProfiles(String loadPath, String chip1, String chip2) throws NumberFormatException, IOException {
		// Reused for both files in turn.
		BufferedReader loader = null;    	
    	String readedLine = null;
    	String[] columns = null;
    	
    	System.out.println("Load Chip1");
        try {
        	loader = new BufferedReader(new FileReader(loadPath + chip1));
        } catch (FileNotFoundException e) {
        	System.out.println("File: " + loadPath + chip1 + " not found!");
        	throw e;
        }	       		
	    // The row index is not reset between the two files, so chip2 tiles fill the slots that
	    // follow the last chip1 tile.
	    int row = 0;
		while ((readedLine = loader.readLine()) != null) {
   			// Each line needs at least nine tab-separated columns. Fewer columns throw
   			// ArrayIndexOutOfBoundsException, and a non-numeric column 3 or 5 throws
   			// NumberFormatException.
   			columns = readedLine.split("\t");
   			String chromosome = columns[0];
   			int start = Integer.parseInt(columns[3]);
   			double logRatio = Double.parseDouble(columns[5]);
   			// Only the exact strings ";color=FF0000" and ";color=00FF00" count as significant.
   			// Black, an empty color or any other spelling all map to 0.
   			int annotation = 0;
   			if(columns[8].equals(";color=FF0000")) {
   				annotation = 1;
   			} else if(columns[8].equals(";color=00FF00")){
   				annotation = -1;
   			}
    		// A line beyond the array length throws ArrayIndexOutOfBoundsException here.
    		Tiles[row] = new Tile(chromosome, start, logRatio, annotation);
   			row++;
   		} 
    	loader.close();
    	loader = null;
    	
    	System.out.println("Load Chip2");
        try {
        	loader = new BufferedReader(new FileReader(loadPath + chip2));
        } catch (FileNotFoundException e) {
        	System.out.println("File: " + loadPath + chip2 + " not found!");
        	throw e;
        }	     		
		// Same parsing as for chip1; row keeps counting from where chip1 ended.
		while ((readedLine = loader.readLine()) != null) {
   			columns = readedLine.split("\t");
   			String chromosome = columns[0];
   			int start = Integer.parseInt(columns[3]);
   			double logRatio = Double.parseDouble(columns[5]);
   			int annotation = 0;
   			if(columns[8].equals(";color=FF0000")) {
   				annotation = 1;
   			} else if(columns[8].equals(";color=00FF00")){
   				annotation = -1;
   			}
    		Tiles[row] = new Tile(chromosome, start, logRatio, annotation);
   			row++;    			
   		}  
		loader.close();
		
		System.out.println("Sorting");
    	// Interleaves the two chips by chromosome and start. Every segment scan depends on this
    	// order, because runs are detected only between neighbouring array entries.
    	Arrays.sort(Tiles);
	}
	
	/**
	 * Writes every tile in sorted order, one line each via Tile.toString, to
	 * FusedChromRemodProfiles_<experiment>.txt. outputPath is joined by plain concatenation, so it
	 * must end with a path separator.
	 */
	public void getSignalMapLogRatioProfile(String label, String experiment, String outputPath) throws IOException {
		System.out.println("Writing results");
    	FileWriter writer = null;
        String outputFile = outputPath + "FusedChromRemodProfiles_" + experiment + ".txt"; 
        try {
            writer = new FileWriter(outputFile);
        } catch (IOException e) {
        	System.out.println("File: " + outputFile + " not created!");
        	throw e;
        }

        // Uses the fixed array length, not the number of lines read, so every slot must hold a
        // tile.
        int N = numberOfTilesChip1 + numberOfTilesChip2;
	    for(int i = 0; i < N; i++) {
	    	writer.write(Tiles[i].toString(method, label));
	    	writer.write("\n");
	    }
	    writer.flush();
	    writer.close();
	}

	/**
	 * Writes one line per kept run to FusedChromRemodSegments_<experiment>.txt. Each line has the
	 * same nine columns as Tile.toString, but spans from the run's first start to its last start
	 * and carries the mean log ratio of the run.
	 */
	public void getSignalMapSegmentProfile(String label, int minimalSegmentLength, String experiment, String outputPath) throws IOException {
		System.out.println("Writing results");
    	FileWriter writer = null;
        String outputFile = outputPath + "FusedChromRemodSegments_" + experiment + ".txt";
        try {
            writer = new FileWriter(outputFile);
        } catch (IOException e) {
        	System.out.println("File: " + outputFile + " not created!");
        }
	    
		int N = numberOfTilesChip1 + numberOfTilesChip2;
		// The scan state describes the current run: its chromosome, annotation, first start, tile
		// count and log-ratio sum. It is seeded from the first tile and updated as each later tile
		// is read.
		String previousChr = Tiles[0].getChromosome();
		int previousAnn = Tiles[0].getAnnotation();
		int previousStart = Tiles[0].getStart();
		int segmentLength = 1;	
		double sumOfLogRatios = 0;
		// Runs with annotation 0 are never written, so their sum is never read. This check only
		// matters when the first tile is significant.
		if(previousAnn == -1 || previousAnn == 1) {
			// we ignore segments with annotation == 0 which are normal tiles
			// insignificant tiles.
			sumOfLogRatios += Tiles[0].getLogRatio();
		}		    

	    // Each later tile either extends the current run or closes it. A closed run is dropped or
	    // written, and then a new run starts at tile i.
	    for(int i = 1; i < N; i++) {
	    	if(previousChr.equals(Tiles[i].getChromosome())) {
	    		// Same chromosome and same annotation: tile i joins the run.
	    		if(previousAnn == Tiles[i].getAnnotation()) {
	    			segmentLength++;
	    			sumOfLogRatios += Tiles[i].getLogRatio();
	    		} else if(previousAnn == 0 || segmentLength < minimalSegmentLength) {
	    			// Continue we ignore segments with annotation == 0 which are normal tiles
	    			// and significant segments shorter than minimalSegmentLength
	    			previousChr = Tiles[i].getChromosome();
					// The run is dropped, and tile i starts a new run with its own log ratio as
					// the seed sum. Example: with minimalSegmentLength 2, a single red tile
					// followed by a black tile is discarded here.
					previousAnn = Tiles[i].getAnnotation();
					previousStart = Tiles[i].getStart();
					segmentLength = 1;	
					sumOfLogRatios = Tiles[i].getLogRatio();		    				
		    	} else {
		    		// The end position is the start of Tiles[i - 1], the last tile of the run.
		    		// Example: red tiles at 100, 200 and 300 with log ratios 0.4, 0.6 and 0.8,
		    		// followed by a black tile, give "100 300 0.6" with color FF0000.
		    		String segment = previousChr + "\t" + method + "\t" + label + "\t" + previousStart + "\t" + Tiles[i - 1].getStart() + "\t" + (sumOfLogRatios / segmentLength) + "\t" + "." + "\t" + "." + "\t";
		    		// A kept run is never 0 here, so any annotation other than -1 is written as
		    		// red.
		    		if(previousAnn == -1) {
		    			segment += ";color=00FF00";
		    		} else {
		    			segment += ";color=FF0000";
		    		}
				    writer.write(segment);
				    writer.write("\n");

					// Tile i opens the next run. Its ratio replaces the sum rather than being
					// added to it.
					previousChr = Tiles[i].getChromosome();
					previousAnn = Tiles[i].getAnnotation();
					previousStart = Tiles[i].getStart();
					segmentLength = 1;	
					sumOfLogRatios = Tiles[i].getLogRatio();		    				
		    	}
	    	} else if(previousAnn == 0 || segmentLength < minimalSegmentLength) {
    			// Continue but we ignore segments with annotation == 0 which are normal tiles
    			// and significant segments shorter than minimalSegmentLength
    			previousChr = Tiles[i].getChromosome();
				// On a chromosome change the run is closed the same way, so a segment never spans
				// two chromosomes even when the annotation stays the same.
				previousAnn = Tiles[i].getAnnotation();
				previousStart = Tiles[i].getStart();
				segmentLength = 1;	
				sumOfLogRatios = Tiles[i].getLogRatio();		    				
	    	} else {
	    		// Same output as the same-chromosome case; the end is still the last tile before
	    		// the chromosome change.
	    		String segment = previousChr + "\t" + method + "\t" + label + "\t" + previousStart + "\t" + Tiles[i - 1].getStart() + "\t" + (sumOfLogRatios / segmentLength) + "\t" + "." + "\t" + "." + "\t";
	    		if(previousAnn == -1) {
	    			segment += ";color=00FF00";
	    		} else {
	    			segment += ";color=FF0000";
	    		}
			    writer.write(segment);
			    writer.write("\n");
	
				previousChr = Tiles[i].getChromosome();
				previousAnn = Tiles[i].getAnnotation();
				previousStart = Tiles[i].getStart();
				segmentLength = 1;	
				sumOfLogRatios = Tiles[i].getLogRatio();		    				
	    	}
	    }
	    // The loop only closes a run when the next tile differs, so the run that reaches the last
	    // array slot is checked here.
	    if(previousAnn == 0 || segmentLength < minimalSegmentLength) {
			// Exit but we ignore segments with annotation == 0 which are normal tiles
			// and significant segments shorter than minimalSegmentLength    	
	    } else {
    		// The last run ends at Tiles[N - 1], the final tile in the array.
    		String segment = previousChr + "\t" + method + "\t" + label + "\t" + previousStart + "\t" + Tiles[N - 1].getStart() + "\t" + (sumOfLogRatios / segmentLength) + "\t" + "." + "\t" + "." + "\t";
    		if(previousAnn == -1) {
    			segment += ";color=00FF00";
    		} else {
    			segment += ";color=FF0000";
    		}
		    writer.write(segment);
		    writer.write("\n");
	    }
	    writer.flush();
	    writer.close();
	}
	
	/**
	 * Runs the same scan but sends loss runs (-1) to LossSeg_<experiment>.txt and all other kept
	 * runs, which can only be 1, to GainSeg_<experiment>.txt. Each file starts with a header row.
	 */
	public void getSegmentLists(int minimalSegmentLength, String experiment, String outputPath) throws IOException {
		System.out.println("Writing results");
    	FileWriter gainWriter = null, lossWriter = null;
        String outputFile = outputPath + "GainSeg_" + experiment + ".txt";
        try {
            gainWriter = new FileWriter(outputFile);
        } catch (IOException e) {
        	System.out.println("File: " + outputFile + " not created!");
        	throw e;
        }
        // Header columns match the row built below: chromosome, first start, last start, tile
        // count, mean log ratio and sign.
        gainWriter.append("Chr\tStart\tEnd\tProbes\tMean\tType\n");
        outputFile = outputPath + "LossSeg_" + experiment + ".txt";
        try {
        	lossWriter = new FileWriter(outputFile);
        } catch (IOException e) {
        	System.out.println("File: " + outputFile + " not created!");
        	throw e;
        }
        // Both files are open before the scan begins; they are flushed and closed only after the
        // final run has been handled.
        lossWriter.append("Chr\tStart\tEnd\tProbes\tMean\tType\n");
	    
		int N = numberOfTilesChip1 + numberOfTilesChip2;
		// Scan state is the same as in getSignalMapSegmentProfile: chromosome, annotation, first
		// start, length and sum of the current run.
		String previousChr = Tiles[0].getChromosome();
		int previousAnn = Tiles[0].getAnnotation();
		int previousStart = Tiles[0].getStart();
		int segmentLength = 1;	
		double sumOfLogRatios = 0;
		if(previousAnn == -1 || previousAnn == 1) {
			// we ignore segments with annotation == 0 which are normal tiles
			// insignificant tiles.
			sumOfLogRatios += Tiles[0].getLogRatio();
		}		    

	    for(int i = 1; i < N; i++) {
	    	if(previousChr.equals(Tiles[i].getChromosome())) {
	    		// The current run is extended while the chromosome and annotation stay the same.
	    		if(previousAnn == Tiles[i].getAnnotation()) {
	    			segmentLength++;
	    			sumOfLogRatios += Tiles[i].getLogRatio();
	    		} else if(previousAnn == 0 || segmentLength < minimalSegmentLength) {
	    			// Continue we ignore segments with annotation == 0 which are normal tiles
	    			// and significant segments shorter than minimalSegmentLength
	    			previousChr = Tiles[i].getChromosome();
					previousAnn = Tiles[i].getAnnotation();
					previousStart = Tiles[i].getStart();
					segmentLength = 1;	
					sumOfLogRatios = Tiles[i].getLogRatio();		    				
		    	} else {
		    		// The Probes column is the run length. Example: three loss tiles at 100, 200
		    		// and 300 with mean -0.5 give "Chr 100 300 3 -0.5 -".
		    		String segment = previousChr + "\t" + previousStart + "\t" + Tiles[i - 1].getStart() + "\t" + segmentLength + "\t" + (sumOfLogRatios / segmentLength) + "\t";
		    		if(previousAnn == -1) {
		    			segment += "-";
		    		} else {
		    			segment += "+";
		    		}
		    		// The sign column and the target file are both chosen from the same
		    		// annotation, so "-" rows appear only in the loss file and "+" rows only in
		    		// the gain file.
		    		if(previousAnn == -1) {
		    		    lossWriter.write(segment);
		    		    lossWriter.write("\n");		    			
		    		} else {
		    		    gainWriter.write(segment);
		    		    gainWriter.write("\n");		    		    
		    		}

					previousChr = Tiles[i].getChromosome();
					// Tile i starts the next run with its own ratio as the seed sum.
					previousAnn = Tiles[i].getAnnotation();
					previousStart = Tiles[i].getStart();
					segmentLength = 1;	
					sumOfLogRatios = Tiles[i].getLogRatio();		    				
		    	}
	    	} else if(previousAnn == 0 || segmentLength < minimalSegmentLength) {
    			// Continue but we ignore segments with annotation == 0 which are normal tiles
    			// and significant segments shorter than minimalSegmentLength
    			previousChr = Tiles[i].getChromosome();
				previousAnn = Tiles[i].getAnnotation();
				previousStart = Tiles[i].getStart();
				segmentLength = 1;	
				sumOfLogRatios = Tiles[i].getLogRatio();		    				
	    	} else {
	    		// The run closed by a chromosome change is written with the same columns and
	    		// routing as above.
	    		String segment = previousChr + "\t" + previousStart + "\t" + Tiles[i - 1].getStart() + "\t" + segmentLength + "\t" + (sumOfLogRatios / segmentLength) + "\t";
	    		if(previousAnn == -1) {
	    			segment += "-";
	    		} else {
	    			segment += "+";
	    		}
	    		if(previousAnn == -1) {
	    		    lossWriter.write(segment);
	    		    lossWriter.write("\n");		    			
	    		} else {
	    		    gainWriter.write(segment);
	    		    gainWriter.write("\n");		    		    
	    		}
	
				previousChr = Tiles[i].getChromosome();
				previousAnn = Tiles[i].getAnnotation();
				previousStart = Tiles[i].getStart();
				segmentLength = 1;	
				sumOfLogRatios = Tiles[i].getLogRatio();		    				
	    	}
	    }
	    // The final run is handled after the loop, ending at Tiles[N - 1].
	    if(previousAnn == 0 || segmentLength < minimalSegmentLength) {
			// Exit but we ignore segments with annotation == 0 which are normal tiles
			// and significant segments shorter than minimalSegmentLength    	
	    } else {
    		String segment = previousChr + "\t" + previousStart + "\t" + Tiles[N - 1].getStart() + "\t" + segmentLength + "\t" + (sumOfLogRatios / segmentLength) + "\t";
    		if(previousAnn == -1) {
    			segment += "-";
    		} else {
    			segment += "+";
    		}
    		if(previousAnn == -1) {
    		    lossWriter.write(segment);
    		    lossWriter.write("\n");		    			
    		} else {
    		    gainWriter.write(segment);
    		    gainWriter.write("\n");		    		    
    		}	    	
	    }
	    lossWriter.flush();
	    lossWriter.close();
	    gainWriter.flush();
	    // Both writers are closed only here, after every run has been written.
	    gainWriter.close();
	}		
	
	/**
	 * Runs the same scan, but writes every tile of a kept run as its own row. Each row carries the
	 * segment number, the tile's start, its 1-based position in the segment, the segment length,
	 * the tile's own log ratio and the segment mean. Loss rows go to
	 * LossSeg_Extended_<experiment>.txt and gain rows to GainSeg_Extended_<experiment>.txt.
	 */
	public void getExtendedSegmentLists(int minimalSegmentLength, String experiment, String outputPath) throws IOException {
		System.out.println("Writing results");
    	FileWriter gainWriter = null, lossWriter = null;
        String outputFile = outputPath + "GainSeg_Extended_" + experiment + ".txt";
        try {
            gainWriter = new FileWriter(outputFile);
        } catch (IOException e) {
        	System.out.println("File: " + outputFile + " not created!");
        }
        // The header's Probes column holds the tile's position within its segment, and Length
        // holds the segment's tile count.
        gainWriter.append("Segment\tChr\tStart\tProbes\tLength\tLog-Ratio\tMean\tType\n");
        outputFile = outputPath + "LossSeg_Extended_" + experiment + ".txt";
        try {
        	lossWriter = new FileWriter(outputFile);
        } catch (IOException e) {
        	System.out.println("File: " + outputFile + " not created!");
        }
        lossWriter.append("Segment\tChr\tStart\tProbes\tLength\tLog-Ratio\tMean\tType\n");
	    
		int N = numberOfTilesChip1 + numberOfTilesChip2;
		String previousChr = Tiles[0].getChromosome();
		int previousAnn = Tiles[0].getAnnotation();
		int segmentLength = 1;	
		double sumOfLogRatios = 0;
		// Each file numbers its own segments starting at 1, so Seg_1 can appear in both files for
		// different runs.
		int gainSegCounter = 1;
		int lossSegCounter = 1;
		if(previousAnn == -1 || previousAnn == 1) {
			// we ignore segments with annotation == 0 which are normal tiles
			// insignificant tiles.
			sumOfLogRatios += Tiles[0].getLogRatio();
		}		    

	    for(int i = 1; i < N; i++) {
	    	if(previousChr.equals(Tiles[i].getChromosome())) {
	    		// While chromosome and annotation match, the run grows. Its tiles are read back
	    		// from the array later, so only the length and sum are tracked here.
	    		if(previousAnn == Tiles[i].getAnnotation()) {
	    			segmentLength++;
	    			sumOfLogRatios += Tiles[i].getLogRatio();
	    		} else if(previousAnn == 0 || segmentLength < minimalSegmentLength) {
	    			// Continue we ignore segments with annotation == 0 which are normal tiles
	    			// and significant segments shorter than minimalSegmentLength
	    			previousChr = Tiles[i].getChromosome();
					// The dropped run leaves its counter unchanged, so written segments stay
					// numbered without gaps.
					previousAnn = Tiles[i].getAnnotation();
					segmentLength = 1;	
					sumOfLogRatios = Tiles[i].getLogRatio();		    				
		    	} else {
		    		// The run occupies the segmentLength slots just before i. Example: i = 10 and
		    		// segmentLength = 3 give j = 7, 8 and 9.
		    		for(int j = (i - 1) - segmentLength + 1; j < i; j++) {
		    			String tile = "";
		    			if(previousAnn == -1) {
		    				tile += "Seg_" + lossSegCounter + "\t";
		    			} else {
		    				tile += "Seg_" + gainSegCounter + "\t";
		    			}
		    			// The position is j - ((i - 1) - segmentLength). In the example above this
		    			// gives 1, 2 and 3. The mean column repeats the same value on every row of
		    			// one segment.
		    			tile += previousChr + "\t" + Tiles[j].getStart() + "\t" + (j - ((i - 1) - segmentLength)) + "\t" + segmentLength + "\t" + Tiles[j].getLogRatio() + "\t" + (sumOfLogRatios / segmentLength) + "\t";
		    			if(previousAnn == -1) {
		    				tile += "-";
		    			} else {
		    				tile += "+";
		    			}
		    			if(previousAnn == -1) {
		    				lossWriter.write(tile);
		    				lossWriter.write("\n");		    			
		    			} else {
		    				gainWriter.write(tile);
		    				gainWriter.write("\n");		    		    
		    			}
		    		}
		    		// The counter advances once per written segment, after all of its rows, so all
		    		// rows of one run share one Seg_ label.
		    		if(previousAnn == -1) {
		    			lossSegCounter++;
		    		} else {
		    			gainSegCounter++;
		    		}
		    		
					previousChr = Tiles[i].getChromosome();
					// Tile i starts the next run with its own ratio as the seed sum.
					previousAnn = Tiles[i].getAnnotation();
					segmentLength = 1;	
					sumOfLogRatios = Tiles[i].getLogRatio();		    				
		    	}
	    	} else if(previousAnn == 0 || segmentLength < minimalSegmentLength) {
    			// Continue but we ignore segments with annotation == 0 which are normal tiles
    			// and significant segments shorter than minimalSegmentLength
    			previousChr = Tiles[i].getChromosome();
				previousAnn = Tiles[i].getAnnotation();
				segmentLength = 1;	
				sumOfLogRatios = Tiles[i].getLogRatio();		    				
	    	} else {
	    		// The run closed by a chromosome change is written per tile exactly as above.
	    		for(int j = (i - 1) - segmentLength + 1; j < i; j++) {
	    			String tile = "";
	    			if(previousAnn == -1) {
	    				tile += "Seg_" + lossSegCounter + "\t";
	    			} else {
	    				tile += "Seg_" + gainSegCounter + "\t";
	    			}
	    			tile += previousChr + "\t" + Tiles[j].getStart() + "\t" + (j - ((i - 1) - segmentLength)) + "\t" + segmentLength + "\t" + Tiles[j].getLogRatio() + "\t" + (sumOfLogRatios / segmentLength) + "\t";
	    			if(previousAnn == -1) {
	    				tile += "-";
	    			} else {
	    				tile += "+";
	    			}
	    			if(previousAnn == -1) {
	    				lossWriter.write(tile);
	    				lossWriter.write("\n");		    			
	    			} else {
	    				gainWriter.write(tile);
	    				gainWriter.write("\n");		    		    
	    			}
	    		}
	    		// The counter advances only for the type just written.
	    		if(previousAnn == -1) {
	    			lossSegCounter++;
	    		} else {
	    			gainSegCounter++;
	    		}

				previousChr = Tiles[i].getChromosome();
				previousAnn = Tiles[i].getAnnotation();
				segmentLength = 1;	
				sumOfLogRatios = Tiles[i].getLogRatio();			    				
	    	}
	    }
	    // The final run is checked after the loop; no counter increment follows, since no later
	    // segment is written.
	    if(previousAnn == 0 || segmentLength < minimalSegmentLength) {
			// Exit but we ignore segments with annotation == 0 which are normal tiles
			// and significant segments shorter than minimalSegmentLength    	
	    } else {
	    	// Here N replaces i, so the last segmentLength slots of the array are written.
	    	for(int j = (N - 1) - segmentLength + 1; j < N; j++) {
     			String tile = "";
     			if(previousAnn == -1) {
     				tile += "Seg_" + lossSegCounter + "\t";
     			} else {
     				tile += "Seg_" + gainSegCounter + "\t";
     			}
     			// Positions again run from 1 to segmentLength. Example: N = 20 and segmentLength =
     			// 2 give j = 18 and 19, with positions 1 and 2.
     			tile += previousChr + "\t" + Tiles[j].getStart() + "\t" + (j - ((N - 1) - segmentLength)) + "\t" + segmentLength + "\t" + Tiles[j].getLogRatio() + "\t" + (sumOfLogRatios / segmentLength) + "\t";
     			if(previousAnn == -1) {
     				tile += "-";
     			} else {
     				tile += "+";
     			}
     			if(previousAnn == -1) {
    				lossWriter.write(tile);
    				lossWriter.write("\n");		    			
    			} else {
    				gainWriter.write(tile);
    				gainWriter.write("\n");		    		    
    			}

	    	}
	    }
	    lossWriter.flush();
	    lossWriter.close();
	    gainWriter.flush();
	    gainWriter.close();
	}
	
	/**
	 * The method determines and returns modified tiles with identifier which indicate on which chromosome and
	 * position of the chromosome every modified tile (gained and lost tiles) is located. Every lost or gained segment
	 * with at least minimalSegmentLength tiles is considered. 
	 * 
	 * @param minimalSegmentLength, minimal number of tiles of a considered segment.
	 * @return array of two lists, the lost tiles first and the gained tiles second
	 */
	public ArrayList<String>[] getModifiedTiles(int minimalSegmentLength) {
		// Capacity 1000 is only a starting size; the lists grow as needed.
		ArrayList<String> gainedTiles = new ArrayList<String>(1000);
		ArrayList<String> lostTiles = new ArrayList<String>(1000);
		
		// Unlike the writers, this scan keeps no sum. It records the index of the run's first tile
		// so the run can be copied out afterwards.
		int N = numberOfTilesChip1 + numberOfTilesChip2;
		String previousChr = Tiles[0].getChromosome();
		int previousAnn = Tiles[0].getAnnotation();
		int segmentLength = 1;	
		// Index of the first tile of the current run. Every kept run covers the slots from this
		// index up to, but not including, the tile that closed it.
		int startTileNumber = 0;
	    for(int i = 1; i < N; i++) {
	    	if(previousChr.equals(Tiles[i].getChromosome())) {
	    		if(previousAnn == Tiles[i].getAnnotation()) {
	    			// Only the length is tracked while the run grows; the tiles are read back from
	    			// the array once the run closes.
	    			segmentLength++;
	    		} else if(previousAnn == 0 || segmentLength < minimalSegmentLength) {
	    			// Continue we ignore segments with annotation == 0 which are normal tiles
	    			// and significant segments shorter than minimalSegmentLength
					previousChr = Tiles[i].getChromosome();
					previousAnn = Tiles[i].getAnnotation();
					segmentLength = 1;		
					// Tile i begins a new run, so the next kept range will start from it.
					startTileNumber = i;
		    	} else {
		    		// Each tile of the kept run is added as "chromosome_start", for example
		    		// "Chr1_100". Tiles from both chips at the same position produce two equal
		    		// identifiers.
		    		for(int t = startTileNumber; t < i; t++) {
		    			if(previousAnn == -1) {
		    				lostTiles.add(Tiles[t].getChromosome() + "_" + Tiles[t].getStart());
		    			} else {
		    				gainedTiles.add(Tiles[t].getChromosome() + "_" + Tiles[t].getStart());
		    			}		    			
		    		}
					previousChr = Tiles[i].getChromosome();
					previousAnn = Tiles[i].getAnnotation();
					segmentLength = 1;	
					// Reset after copying, so the next run's range starts at tile i.
					startTileNumber = i;
		    	}
	    	} else if(previousAnn == 0 || segmentLength < minimalSegmentLength) {
    			// Continue but we ignore segments with annotation == 0 which are normal tiles
    			// and significant segments shorter than minimalSegmentLength
    			previousChr = Tiles[i].getChromosome();
				previousAnn = Tiles[i].getAnnotation();
				segmentLength = 1;	
				startTileNumber = i;
	    	} else {
	    		// A run closed by a chromosome change is copied out the same way.
	    		for(int t = startTileNumber; t < i; t++) {
	    			if(previousAnn == -1) {
	    				lostTiles.add(Tiles[t].getChromosome() + "_" + Tiles[t].getStart());
	    			} else {
	    				gainedTiles.add(Tiles[t].getChromosome() + "_" + Tiles[t].getStart());
	    			}		    			
	    		}
				previousChr = Tiles[i].getChromosome();
				previousAnn = Tiles[i].getAnnotation();
				segmentLength = 1;	
				startTileNumber = i;
	    	}
	    }
	    // The final run reaching the array's end is checked here.
	    if(previousAnn == 0 || segmentLength < minimalSegmentLength) {
			// Exit but we ignore segments with annotation == 0 which are normal tiles
			// and significant segments shorter than minimalSegmentLength    	
	    } else {
    		// Copies the final run up to the last array slot.
    		for(int t = startTileNumber; t < N; t++) {
    			if(previousAnn == -1) {
    				lostTiles.add(Tiles[t].getChromosome() + "_" + Tiles[t].getStart());
    			} else {
    				gainedTiles.add(Tiles[t].getChromosome() + "_" + Tiles[t].getStart());
    			}		    			
    		}
	    }	
		// Index 0 holds the lost tiles and index 1 the gained tiles. main relies on this order
		// when it pairs them with labels.
		return new ArrayList[] {lostTiles, gainedTiles}; 
	}
	
	
	/**
	 * The method fuses the chromatin remodeling profiles of two chips per experiment and analyses
	 * the lost and gained tiles.
	 * 
	 * @param args
	 * @throws Exception
	 */
    public static void main(String[] args) throws Exception {
		// Written as the method column of profile and segment lines. main itself only uses
		// getModifiedTiles, so this value does not appear in its outputs.
		String method = "Analyst:HMM";
		
		// The minimal number of tiles of a modified segment whose tiles are considered during the analysis
		int minimalSegmentLength = 2; 

        // Set up significance analysis
        String tairAnnoPath = "/home/user/CaseStudies/TAIR8_Mappings/NimbleGen/Tiles/";
        // Built once from the two chip annotation files and shared by both experiment sets. Its
        // getAnnotation turns each "chromosome_start" identifier into an AnnotatedTile.
        TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(tairAnnoPath + "Tiles_chip1_Annotation.txt", tairAnnoPath + "Tiles_chip2_Annotation.txt");
		// Indexed by j in the same order getModifiedTiles returns its lists: loss first, then
		// gain.
		String[] labels = new String[] {"LossStatistic_", "GainStatistic_"};
		// Creates category loader
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader("/home/user/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/", 7);
		// File names pair categories[k] with category[k] from categ.getAnnotation. That result
		// must therefore have at least this many entries, in this order.
		String[] categories = new String[] {"CDS", "five_prime_UTR", "mRNA", "pseudogene", "exon", "gene", "miRNA", "ncRNA", "protein", "rRNA", "snoRNA", "snRNA", "three_prime_UTR","transposable_element", "tRNA"};
		int numberOfCategories = categories.length;

		// Set to true/false if one wants to count significant/coming categories of this tiles
		boolean doSignificanceAnalysis = false;
		// Only one analysis branch runs per list with these settings; the significance block below
		// is skipped while its flag is false.
		boolean doCategoryAnalysis = true;
		
		// Starting with first set of experiments
		String loadPath = "/home/user/CaseStudies/CaseStudy3/Analysis/MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/";
		String outputPath = "/home/user/CaseStudies/CaseStudy3/Analysis/FusedChromatinRemodelingProfiles/";

		// ipChip1, ipChip2, ipLabels and ipHistoneMark are parallel arrays indexed by i. The loop
		// count is taken from ipChip1, so the other arrays need at least as many entries.
		String[] ipChip1 = new String[] {"11994602", "6302202", "6302402", "6300802", "12051302", "12051402"};
		String[] ipChip2 = new String[] {"11992402", "6302902", "6303402", "6301902", "12001202", "12001402"};
		String[] ipLabels = new String[] {"Cvi_vs_Col", "Col_x_Cvi_vs_Cvi", "Col_x_Cvi_vs_Col", "Col_x_Cvi_vs_Cvi", "Cvi_vs_Col", "Col_x_Cvi_vs_Col"};
		String[] ipHistoneMark = new String[] {"K4", "K4", "K4", "K27", "K27", "K27"};
		String aCGHChip1 = "6487002_and_7357902";
		String aCGHChip2 = "6487602_and_7355302";
		String bioRepNr = "BioRep_1";
        int numberOfIPExperiments = ipChip1.length;
        for(int i = 0; i < numberOfIPExperiments; i++) {
			// The file names must match the profiles in experimentLoadPath, which combines the
			// histone mark and label as subdirectories.
			String chip1 = "ChromRemodProfile_" + ipChip1[i] + "_vs_" + aCGHChip1 + ".txt";
			String chip2 = "ChromRemodProfile_" + ipChip2[i] + "_vs_" + aCGHChip2 + ".txt";
			String experimentLoadPath = loadPath + ipHistoneMark[i] + "/" + ipLabels[i] + "/";
			
        	// Each experiment builds a fresh instance, which reloads and re-sorts both chip files.
        	CreateFusedChromatinRemodelingProfilesRep1 combinedChips = new CreateFusedChromatinRemodelingProfilesRep1(experimentLoadPath, chip1, chip2, method);
        	
			// get lost and gained tiles lists
        	ArrayList<String>[] modifiedTiles = combinedChips.getModifiedTiles(minimalSegmentLength);
        	// j = 0 processes the lost tiles and j = 1 the gained tiles, each with labels[j].
        	for(int j = 0; j < 2; j++) {
        		int numberOfModifiedTiles = modifiedTiles[j].size();
        		
				AnnotatedTile[] tiles = new AnnotatedTile[numberOfModifiedTiles];
				for(int t = 0; t < numberOfModifiedTiles; t++) {
					// The AnnotatedTile array follows the identifier order of the list, which is
					// already sorted by chromosome and start.
					tiles[t] = signif.getAnnotation(modifiedTiles[j].get(t));
				}
        		
				// do significance analysis
				if(doSignificanceAnalysis) {
					// Runs only when doSignificanceAnalysis is true. Its summary is printed and
					// also written to the Categories directory.
					TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(numberOfModifiedTiles, 500, AnnotatedTile.getTotalCountsInCategories(tiles), 0.05);
					System.out.println(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, ipLabels[i], res));
				
					// Write results.
					String experiment = ipChip1[i]+ "_vs_" + aCGHChip1 + "_CombinedWith_" + ipChip2[i] + "_vs_" + aCGHChip2;
					// The output directories are not created here, so this path must already
					// exist.
					String file = outputPath + "TAIR8_Analysis/Categories/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/" + labels[j] + experiment + ".txt";
					FileWriter writer = null;
			        try {
			        	writer = new FileWriter(file);
			        } catch (IOException e) {
			        	System.out.println("File: " + file + " not created!");
			        	throw e;
			        }
			        writer.write(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, ipLabels[i], res));
			        writer.flush();
			        writer.close();
				} 
		
				// do category analysis
				if(doCategoryAnalysis) {
					// Sort tiles before category analysis
			 		Arrays.sort(tiles);
					// Category analysis applying TAIR_CategoriesLoader
					TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(tiles);
					// Called after each getAnnotation call, before the next list or experiment is
					// processed.
					categ.resetSearchCounters();
					
					// Writes two files per category: the detailed summary and the unique gene
					// identifiers.
					for(int k = 0; k < numberOfCategories; k++) {
						// Writing detailed category summary
						String experiment = ipChip1[i]+ "_vs_" + aCGHChip1 + "_CombinedWith_" + ipChip2[i] + "_vs_" + aCGHChip2;
						// The target directory, under GeneLists with the histone mark and label,
						// must already exist.
						String file = outputPath + "TAIR8_Analysis/GeneLists/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/" + labels[j] + categories[k] + "_" + experiment + ".txt";
						FileWriter writer = null;
			    	    try {
			    	    	writer = new FileWriter(file);
			    	    } catch (IOException e) {
			    	    	System.out.println("File: " + file + " not created!");
			    	    	throw e;
			    	    }
			    	    writer.write(category[k].getDetailedSummary());
			    	    writer.flush();
			    	    writer.close();

			    	    // Writing unique gene identifiers
			    		file = outputPath + "TAIR8_Analysis/GeneLists/" + ipHistoneMark[i] + "/" + ipLabels[i] + "/" + labels[j] + categories[k] + "_UniqueGeneIdentifiers_" + experiment + ".txt";
						writer = null;
			    	    try {
			    	    	writer = new FileWriter(file);
			    	    } catch (IOException e) {
			    	    	System.out.println("File: " + file + " not created!");
			    	    	throw e;
			    	    }
			    	    // This file name differs from the detailed one only by the
			    	    // _UniqueGeneIdentifiers_ infix.
			    	    writer.write(category[k].getUniqueGeneIdentifiers());
			    	    writer.flush();
			    	    writer.close();
			    	}
				}
        	}
        }

		// Then second, larger set of experiments
        
		String loadPath1 = "/home/user/CaseStudies/CaseStudy3/Analysis/DetailedChromatinRemodelingProfiles/ChromatinRemodelingProfiles/";
		// The second set writes under the same output root as the first set, separated by its own
		// histone mark and label subdirectories.
		String outputPath1 = "/home/user/CaseStudies/CaseStudy3/Analysis/FusedChromatinRemodelingProfiles/";

		// A second group of parallel arrays with the same roles and the same equal-length
		// requirement as the first set. Here they are paired with a different pair of reference
		// chip names.
		String[] ipChip11 = new String[] {"6301102", "6301202", "6301302"};
		String[] ipChip21 = new String[] {"6302002", "6302302", "6302502"};
		String[] ipLabels1 = new String[] {"C24_vs_Col", "Col_x_C24_vs_Col", "Col_x_C24_vs_C24"};
		String[] ipHistoneMark1 = new String[] {"K27", "K27", "K27"};
		String aCGHChip11 = "6486702";
		String aCGHChip21 = "6487302";
		String bioRepNr1 = "BioRep_1";
        int numberOfIPExperiments1 = ipChip11.length;
        for(int i = 0; i < numberOfIPExperiments1; i++) {
			String chip1 = "ChromRemodProfile_" + ipChip11[i] + "_vs_" + aCGHChip11 + ".txt";
			String chip2 = "ChromRemodProfile_" + ipChip21[i] + "_vs_" + aCGHChip21 + ".txt";
			String experimentLoadPath = loadPath1 + ipHistoneMark1[i] + "/" + ipLabels1[i] + "/";
			
        	// Repeats the first set's per-experiment pipeline, reusing the shared signif, categ,
        	// labels and categories.
        	CreateFusedChromatinRemodelingProfilesRep1 combinedChips = new CreateFusedChromatinRemodelingProfilesRep1(experimentLoadPath, chip1, chip2, method);
        	
			// get lost and gained tiles lists
        	ArrayList<String>[] modifiedTiles = combinedChips.getModifiedTiles(minimalSegmentLength);
        	// Index order again follows getModifiedTiles: loss first, then gain.
        	for(int j = 0; j < 2; j++) {
        		int numberOfModifiedTiles = modifiedTiles[j].size();
        		
				AnnotatedTile[] tiles = new AnnotatedTile[numberOfModifiedTiles];
				for(int t = 0; t < numberOfModifiedTiles; t++) {
					tiles[t] = signif.getAnnotation(modifiedTiles[j].get(t));
				}
        		
				// do significance analysis
				if(doSignificanceAnalysis) {
					TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(numberOfModifiedTiles, 500, AnnotatedTile.getTotalCountsInCategories(tiles), 0.05);
					System.out.println(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, ipLabels1[i], res));
				
					// Write results.
					String experiment = ipChip11[i]+ "_vs_" + aCGHChip11 + "_CombinedWith_" + ipChip21[i] + "_vs_" + aCGHChip21;
					String file = outputPath1 + "TAIR8_Analysis/Categories/" + ipHistoneMark1[i] + "/" + ipLabels1[i] + "/" + labels[j] + experiment + ".txt";
					FileWriter writer = null;
			        try {
			        	writer = new FileWriter(file);
			        } catch (IOException e) {
			        	System.out.println("File: " + file + " not created!");
			        	throw e;
			        }
			        writer.write(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, ipLabels1[i], res));
			        writer.flush();
			        writer.close();
				} 
		
				// do category analysis
				if(doCategoryAnalysis) {
					// Sort tiles before category analysis
			 		Arrays.sort(tiles);
					// Category analysis applying TAIR_CategoriesLoader
					TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(tiles);
					// As in the first set, reset after each getAnnotation call, before the next
					// list.
					categ.resetSearchCounters();
					
					for(int k = 0; k < numberOfCategories; k++) {
						// Writing detailed category summary
						String experiment = ipChip11[i]+ "_vs_" + aCGHChip11 + "_CombinedWith_" + ipChip21[i] + "_vs_" + aCGHChip21;
						String file = outputPath1 + "TAIR8_Analysis/GeneLists/" + ipHistoneMark1[i] + "/" + ipLabels1[i] + "/" + labels[j] + categories[k] + "_" + experiment + ".txt";
						FileWriter writer = null;
			    	    try {
			    	    	writer = new FileWriter(file);
			    	    } catch (IOException e) {
			    	    	System.out.println("File: " + file + " not created!");
			    	    	throw e;
			    	    }
			    	    writer.write(category[k].getDetailedSummary());
			    	    writer.flush();
			    	    writer.close();

			    	    // Writing unique gene identifiers
			    		file = outputPath1 + "TAIR8_Analysis/GeneLists/" + ipHistoneMark1[i] + "/" + ipLabels1[i] + "/" + labels[j] + categories[k] + "_UniqueGeneIdentifiers_" + experiment + ".txt";
						writer = null;
			    	    try {
			    	    	writer = new FileWriter(file);
			    	    } catch (IOException e) {
			    	    	System.out.println("File: " + file + " not created!");
			    	    	throw e;
			    	    }
			    	    writer.write(category[k].getUniqueGeneIdentifiers());
			    	    writer.flush();
			    	    writer.close();
			    	}
				}
        	}
        }        
    }
}
