/*
 * Builds one combined, annotated probe profile from two chip data sets of the same experiment,
 * then writes gain and loss segment lists from it. The constructor reads, for each chip, a tile
 * table and two segment lists. It marks every tile 0, then -1 for tiles inside loss segments and 1
 * for tiles inside gain segments. It then sorts the tiles of both chips together by chromosome and
 * start into Tiles. Both writer methods walk that sorted array, cut it into runs of equal
 * annotation on one chromosome, and write each nonzero run of at least minimalSegmentLength tiles.
 * One writes a summary line per run, the other one line per tile.
 */
package WelteLix;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * create a profile for each line/probe with a annotation (value -1, 0, 1) 
 * create segment list
 */

public class CombineTwoArraysOfOneExperiment {
	
	/**
	 * One probe: chromosome, start position, log ratio and annotation. Its natural order
	 * (chromosome, then start) is what Arrays.sort uses in the constructor.
	 */
	private class Tile implements Comparable {
		private String chromosome;
		private int start;
		private double logRatio;
		private int annotation;
				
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
		
		/**
		 * @return -1, 0 or 1 according to the exp setting
		 */
		public int getAnnotation() {
			return annotation;
		}
		
		/**
		 * @return String bed format for browser and tile
		 */
		public String toString(String method, String tilingStrategy) {
			// The color attribute follows the annotation: -1 gives green, 0 gives black and 1
			// gives red in hex RGB. Any other value leaves ";color=" with no color.
			String s = ";color=";
			switch (annotation) {
			case -1:
				s += "00FF00";
				break;
			case 0:
				s += "000000";
				break;
			case 1:
				s += "FF0000";
				break;
			}
			
			// Start is written twice, so each line covers a single position. The two "." fields
			// are fixed placeholders.
			return new String(chromosome + "\t" + method + "\t" + tilingStrategy + "\t" + start + "\t" + start + "\t" + logRatio + "\t" + "." + "\t" + "." + "\t" + s);
		}

		@Override
		public int compareTo(Object o) {
			// Chromosomes are compared as strings, so "chr10" sorts before "chr2". This ordering
			// keeps all tiles of one chromosome contiguous and in start order, which the segment
			// scans depend on.
			Tile c = (Tile) o;
			if (chromosome.compareTo(c.chromosome) < 0) {
				return -1;
			}
			else if (chromosome.compareTo(c.chromosome) == 0) {
				if (start < c.start) {
					return -1;
				}
				else if (start == c.start) {
					return 0;
				}
				else return 1;
			}
			else return 1;
		}		
	}

	/**
	 * Tile counts per chip, used only to size the initial Tiles array; the constructor replaces it
	 * with an array of the actual number of rows read.
	 */
	private static int numberOfTilesChip1 = 365262;
	private static int numberOfTilesChip2 = 365325;
	
	private Tile[] Tiles = new Tile[numberOfTilesChip1 + numberOfTilesChip2];
	
	/**
	 * Reads chip 1 and then chip 2 into parallel lists, where index i of id, chr, start, anno and
	 * logRatio describes one tile. It then turns them into sorted Tile objects. A missing input
	 * file is reported on stdout and the FileNotFoundException is rethrown.
	 */
	public CombineTwoArraysOfOneExperiment(String loadPath, String dataSetNumber1, String dataSetNumber2) throws IOException {
		ArrayList<String> id = new ArrayList<String>(10000);
		ArrayList<String> chr = new ArrayList<String>(10000);
		ArrayList<Integer> start = new ArrayList<Integer>(10000);
		ArrayList<Integer> anno = new ArrayList<Integer>(10000);
		ArrayList<Double> logRatio = new ArrayList<Double>(10000);
		
		// The input files use the same column layout that getExtendedSegmentLists writes. Index 1
		// is chromosome, 2 is start, 4 is segment length and 5 is log ratio.
		String tileFile = loadPath + "Segments/Seg_Extended_" + dataSetNumber1 + ".txt";
		String lossFile = loadPath + "PValueLists/LossSeg_Extended_" + dataSetNumber1 + ".txt";
		String gainFile = loadPath + "PValueLists/GainSeg_Extended_" + dataSetNumber1 + ".txt";					
		
		BufferedReader data = null;
		try {
			data = new BufferedReader(new FileReader(tileFile));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + tileFile + "' not found!");
			throw e;
		}
		
		String readedLine;
		String line[];
		try {
			// Skips the header line; every later row becomes one tile with annotation 0 and the
			// log ratio from column 5.
			data.readLine();
			while ((readedLine = data.readLine()) != null ) {
				line = readedLine.split("\t");
				id.add(line[1] + "_" + line[2]);
				chr.add(line[1]);
				start.add(Integer.parseInt(line[2]));
				anno.add(0);
				logRatio.add(Double.parseDouble(line[5]));
			}
		} finally {
			data.close();
		}
		data = null;
		
		try {
			data = new BufferedReader(new FileReader(lossFile));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + lossFile + "' not found!");
			throw e;
		}	
		data.readLine();
		while ((readedLine = data.readLine()) != null ) {
			line = readedLine.split("\t");		

			// A tile is identified by "chromosome_start". indexOf returns the first list entry
			// with that id, scanning linearly over every row read so far.
			String tileID = line[1] + "_" + line[2];					
			int pos = id.indexOf(tileID);

			// Each segment in the list starts with its first tile, and column 4 holds the segment
			// length. The len tiles are taken as consecutive rows of the tile table: for pos 10
			// and len 3, entries 10, 11 and 12 become -1.
			int len = Integer.parseInt(line[4]);
			for (int i = 0; i < len; i++) {
				anno.set(pos + i, -1);
				// The next len-1 rows of the segment list describe the remaining tiles of the same
				// segment, so they are read and discarded.
				if (i < len - 1) 
					data.readLine();
			}
		}
		data.close();
		data = null;
		
		try {
			data = new BufferedReader(new FileReader(gainFile));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + gainFile + "' not found!");
			throw e;
		}			
		data.readLine();
		// Gain lists are applied after loss lists, so a tile listed in both ends up annotated 1.
		while ((readedLine = data.readLine()) != null ) {
			line = readedLine.split("\t");					
			String tileID = line[1] + "_" + line[2];					
			int pos = id.indexOf(tileID);
			int len = Integer.parseInt(line[4]);
			for (int i = 0; i < len; i++) {
				anno.set(pos + i, 1);
				if (i < len - 1) 
					data.readLine();
			}
		}				
		data.close();
		
		// The second chip repeats the same three steps. Its rows are appended after chip 1's rows,
		// so id lookups search over both chips.
		tileFile = loadPath + "Segments/Seg_Extended_" + dataSetNumber2 + ".txt";
		lossFile = loadPath + "PValueLists/LossSeg_Extended_" + dataSetNumber2 + ".txt";
		gainFile = loadPath + "PValueLists/GainSeg_Extended_" + dataSetNumber2 + ".txt";					
		
		data = null;
		try {
			data = new BufferedReader(new FileReader(tileFile));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + tileFile + "' not found!");
			throw e;
		}
		
		data.readLine();
		while ((readedLine = data.readLine()) != null ) {
			line = readedLine.split("\t");					
			id.add(line[1] + "_" + line[2]);
			chr.add(line[1]);
			start.add(Integer.parseInt(line[2]));
			anno.add(0);
			logRatio.add(Double.parseDouble(line[5]));
		}
		data.close();
		data = null;
		
		try {
			data = new BufferedReader(new FileReader(lossFile));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + lossFile + "' not found!");
			throw e;
		}	
		data.readLine();
		while ((readedLine = data.readLine()) != null ) {
			line = readedLine.split("\t");		

			String tileID = line[1] + "_" + line[2];					
			int pos = id.indexOf(tileID);

			int len = Integer.parseInt(line[4]);
			for (int i = 0; i < len; i++) {
				anno.set(pos + i, -1);
				if (i < len - 1) 
					data.readLine();
			}
		}
		data.close();
		data = null;
		
		try {
			data = new BufferedReader(new FileReader(gainFile));
		} catch (FileNotFoundException e) {
			System.out.println("File: '" + gainFile + "' not found!");
			throw e;
		}			
		data.readLine();
		while ((readedLine = data.readLine()) != null ) {
			line = readedLine.split("\t");					
			String tileID = line[1] + "_" + line[2];					
			int pos = id.indexOf(tileID);
			int len = Integer.parseInt(line[4]);
			for (int i = 0; i < len; i++) {
				anno.set(pos + i, 1);
				if (i < len - 1) 
					data.readLine();
			}
		}				
		data.close();
		
		// N counts rows from both chips. After sorting, chip 1 and chip 2 tiles are interleaved by
		// chromosome and position.
		int N = chr.size();
		Tiles = new Tile[N];
		for (int i = 0; i < N; i++) {
			Tiles[i] = new Tile(chr.get(i), start.get(i), logRatio.get(i), anno.get(i));
		}
		Arrays.sort(Tiles);
	}
	
	
	/**
	 * Writes GainSeg_<experiment>.txt and LossSeg_<experiment>.txt, one line per run with
	 * chromosome, first and last start, probe count, mean log ratio and "+" or "-". A run ends
	 * when the chromosome or annotation changes. Runs of annotation 0 or shorter than
	 * minimalSegmentLength are dropped. The loss writer is closed in an inner finally and the gain
	 * writer in an outer one.
	 */
	public void getSegmentLists(int minimalSegmentLength, String experiment, String outputPath) throws IOException {		
		System.out.println("Writing results");
		
		FileWriter gainWriter = null;
		String outputFile = outputPath + "GainSeg_" + experiment + ".txt";
		try {
			gainWriter = new FileWriter(outputFile);
		} catch (IOException e) {
			System.out.println("File: " + outputFile + " not created!");
			throw e;
		}			
		try {
			gainWriter.append("Chr\tStart\tEnd\tProbes\tMean\tType\n");
		
			outputFile = outputPath + "LossSeg_" + experiment + ".txt";
			FileWriter lossWriter = null;
			try {
				lossWriter = new FileWriter(outputFile);
			} catch (IOException e) {
				System.out.println("File: " + outputFile + " not created!");
				throw e;
			}
			try {
				lossWriter.append("Chr\tStart\tEnd\tProbes\tMean\tType\n");
		
				int N = Tiles.length;
	
				// The scan state holds the current run's chromosome, annotation, first start,
				// length and log-ratio sum. An empty Tiles array fails here with
				// ArrayIndexOutOfBoundsException.
				String previousChr 	= Tiles[0].getChromosome();
				int previousAnn 	= Tiles[0].getAnnotation();
				int previousStart 	= Tiles[0].getStart();
		
				int segmentLength 	= 1;
				double sumOfLogRatios = 0.0;
		
				if ((previousAnn == -1) || (previousAnn == 1)) {
					sumOfLogRatios += Tiles[0].getLogRatio();
				}
		
				for (int i = 1; i < N; i++) {
					// same chromosome?
					if (previousChr.equals(Tiles[i].getChromosome())) {
						// same annotation?
						if (previousAnn == Tiles[i].getAnnotation()) {
							segmentLength++;
							sumOfLogRatios += Tiles[i].getLogRatio();
						}
						else {
							// write segment
							if ((previousAnn != 0) && (segmentLength >= minimalSegmentLength)) {						
								// Example with minimalSegmentLength 3: the annotations 0, -1, -1,
								// -1, 1 on chr1 at starts 100 to 500 reach tile 4. The -1 run is
								// written to the loss file as chr1, 200, 400, 3 and the mean of
								// the three log ratios. The run's end is the start of the tile
								// before i.
								String segment = previousChr + "\t" + previousStart + "\t" + Tiles[i-1].start + "\t" + segmentLength + "\t" + (sumOfLogRatios/segmentLength) + "\t";
								if (previousAnn == -1)
									segment += "-";
								else
									segment += "+";
								if (previousAnn == -1) {
									lossWriter.write(segment);
									lossWriter.write("\n");
								}
								else {
									gainWriter.write(segment);
									gainWriter.write("\n");
								}
							}					
							// update variables
							previousChr = Tiles[i].getChromosome();
							previousAnn = Tiles[i].getAnnotation();
							previousStart = Tiles[i].getStart();
							segmentLength = 1;
							// The sum restarts from the current tile alone, so the mean covers
							// only tiles of the new run.
							sumOfLogRatios = Tiles[i].getLogRatio();
						}
					}
					else {
						// write segment
						if ((previousAnn != 0) && (segmentLength >= minimalSegmentLength)) {					
							String segment = previousChr + "\t" + previousStart + "\t" + Tiles[i-1].start + "\t" + segmentLength + "\t" + (sumOfLogRatios/segmentLength) + "\t";
							if (previousAnn == -1)
								segment += "-";
							else
								segment += "+";
							if (previousAnn == -1) {
								lossWriter.write(segment);
								lossWriter.write("\n");
							}
							else {
								gainWriter.write(segment);
								gainWriter.write("\n");
							}
						}
						// update variables
						previousChr = Tiles[i].getChromosome();
						previousAnn = Tiles[i].getAnnotation();
						previousStart = Tiles[i].getStart();
						segmentLength = 1;
						sumOfLogRatios = Tiles[i].getLogRatio();
					}
				}
				// write segment
				if ((previousAnn != 0) && (segmentLength >= minimalSegmentLength)) {			
					// The last run is still open after the loop and ends at the final tile, N-1.
					String segment = previousChr + "\t" + previousStart + "\t" + Tiles[N-1].start + "\t" + segmentLength + "\t" + (sumOfLogRatios/segmentLength) + "\t";
					if (previousAnn == -1)
						segment += "-";
					else
						segment += "+";
			
					if (previousAnn == -1) {
						lossWriter.write(segment);
						lossWriter.write("\n");
					}
					else {
						gainWriter.write(segment);
						gainWriter.write("\n");
					}
				}
		
				lossWriter.flush();
			} finally {
				lossWriter.close();
			}
		
			gainWriter.flush();
		} finally {
			gainWriter.close();
		}
	}
	
	/**
	 * Writes one line per tile of every gain and loss segment.
	 */
	public void getExtendedSegmentLists(int minimalSegmentLength, String experiment, String outputPath) throws IOException {
		// Writes GainSeg_Extended_<experiment>.txt and LossSeg_Extended_<experiment>.txt. Runs are
		// split and filtered as in getSegmentLists, but each tile of a kept run gets its own line
		// with the run's label, its position in the run, the run length, its own log ratio and the
		// run mean.
		System.out.println("Writing results");
		
		FileWriter gainWriter = null;
		String outputFile = outputPath + "GainSeg_Extended_" + experiment + ".txt";
		try {
			gainWriter = new FileWriter(outputFile);
		} catch (IOException e) {
			System.out.println("File: " + outputFile + " not created!");
		}			
		gainWriter.append("Segment\tChr\tStart\tProbes\tLength\tLog-Ratio\tMean\tType\n");
		
		outputFile = outputPath + "LossSeg_Extended_" + experiment + ".txt";
		FileWriter lossWriter = null;
		try {
			lossWriter = new FileWriter(outputFile);
		} catch (IOException e) {
			System.out.println("File: " + outputFile + " not created!");
		}
		lossWriter.append("Segment\tChr\tStart\tProbes\tLength\tLog-Ratio\tMean\tType\n");
		
		int N = Tiles.length;
	
		String previousChr 	= Tiles[0].getChromosome();
		int previousAnn 	= Tiles[0].getAnnotation();
		
		int segmentLength 	= 1;
		double sumOfLogRatios = 0.0;
		
		// Gain and loss segments are numbered separately from 1. Each counter advances only when a
		// run is written, so labels have no gaps.
		int gainSegCounter 		= 1;
		int lossSegCounter 		= 1;
		
		if ((previousAnn == -1) || (previousAnn == 1)) {
			sumOfLogRatios += Tiles[0].getLogRatio();
		}
		
		for (int i = 1; i < N; i++) {
			// same chromosome?
			if (previousChr.equals(Tiles[i].getChromosome())) {
				// same annotation?
				if (previousAnn == Tiles[i].getAnnotation()) {
					segmentLength++;
					sumOfLogRatios += Tiles[i].getLogRatio();
				}
				else {
					// write segment
					if ((previousAnn != 0) && (segmentLength >= minimalSegmentLength)) {	
						// The closed run occupies indices i-segmentLength to i-1. For i = 5 and
						// segmentLength = 3, j runs over 2, 3 and 4.
						for (int j = i - 1 - segmentLength + 1; j < i; j++) {
							String tile = "";
							
							if (previousAnn == -1) {
								tile += "Seg_" + lossSegCounter + "\t";
							}
							else {
								tile += "Seg_" + gainSegCounter + "\t";
							}													

							tile += previousChr + "\t";
							tile += Tiles[j].start + "\t";
							// This gives the 1-based position within the run: j -
							// (i-1-segmentLength) yields 1, 2 and 3 in that example.
							tile += (j - (i-1-segmentLength)) + "\t";
							tile += segmentLength + "\t";
							tile += Tiles[j].getLogRatio() + "\t";
							tile += (sumOfLogRatios/segmentLength) + "\t";
							if (previousAnn == -1)
								tile += "-";
							else
								tile += "+";
							if (previousAnn == -1) {
								lossWriter.write(tile);
								lossWriter.write("\n");
							}
							else {
								gainWriter.write(tile);
								gainWriter.write("\n");
							}
						}
						
						// Moves to the next label for the file just written to.
						if (previousAnn == -1)
							lossSegCounter++;
						else
							gainSegCounter++;
					}
					
					// update variables
					previousChr = Tiles[i].getChromosome();
					previousAnn = Tiles[i].getAnnotation();
					segmentLength = 1;
					sumOfLogRatios = Tiles[i].getLogRatio();					
					
				}
			}
			else {
				// write segment
				if ((previousAnn != 0) && (segmentLength >= minimalSegmentLength)) {	
					for (int j = i - 1 - segmentLength + 1; j < i; j++) {
						String tile = "";
						
						if (previousAnn == -1) {
							tile += "Seg_" + lossSegCounter + "\t";
						}
						else {
							tile += "Seg_" + gainSegCounter + "\t";
						}													

						tile += previousChr + "\t";
						tile += Tiles[j].start + "\t";
						tile += (j - (i-1-segmentLength)) + "\t";
						tile += segmentLength + "\t";
						tile += Tiles[j].getLogRatio() + "\t";
						tile += (sumOfLogRatios/segmentLength) + "\t";
						if (previousAnn == -1)
							tile += "-";
						else
							tile += "+";
						if (previousAnn == -1) {
							lossWriter.write(tile);
							lossWriter.write("\n");
						}
						else {
							gainWriter.write(tile);
							gainWriter.write("\n");
						}
					}
					
					if (previousAnn == -1)
						lossSegCounter++;
					else
						gainSegCounter++;
				}
				
				// update variables
				previousChr = Tiles[i].getChromosome();
				previousAnn = Tiles[i].getAnnotation();
				segmentLength = 1;
				sumOfLogRatios = Tiles[i].getLogRatio();					
			}
		}
		// write segment
		if ((previousAnn != 0) && (segmentLength >= minimalSegmentLength)) {	
			// The final run ends at N-1, so the same index range is built from N instead of i.
			for (int j = N - 1 - segmentLength + 1; j < N; j++) {
				String tile = "";
				
				if (previousAnn == -1) {
					tile += "Seg_" + lossSegCounter + "\t";
				}
				else {
					tile += "Seg_" + gainSegCounter + "\t";
				}													

				tile += previousChr + "\t";
				tile += Tiles[j].start + "\t";
				tile += (j - (N-1-segmentLength)) + "\t";
				tile += segmentLength + "\t";
				tile += Tiles[j].getLogRatio() + "\t";
				tile += (sumOfLogRatios/segmentLength) + "\t";
				if (previousAnn == -1)
					tile += "-";
				else
					tile += "+";
				if (previousAnn == -1) {
					lossWriter.write(tile);
					lossWriter.write("\n");
				}
				else {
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
}
