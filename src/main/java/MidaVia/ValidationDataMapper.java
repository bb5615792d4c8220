/*
 * For each probe tile on each chromosome, counts the validation positions inside it, how many of
 * them have a positive methylation value, and the sum of those values, then writes one
 * tab-separated row per tile to a single output file. main gets chromosome names and tile
 * coordinates from a GFF loader and reads one validation file per chromosome. The first
 * chromosome's rows replace the file's content, and later rows are appended. Each chromosome is
 * scanned in one forward pass that walks tiles and positions together.
 */
package MidaVia;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Class for mapping Lister validation data to NimbleGene data.
 *
 */
public class ValidationDataMapper {
	
	public static void main(String[] args) throws Exception {
		String experimentPath = "/home/analyst/CaseStudies/EpiRIL_MeDIP_Data/RawData/MeDIP/wt/";
		String experiment = experimentPath + "MeDIP_wt.gff";
		GFF_Loader experimentLoader = new GFF_Loader(experiment);
		String outputPath = "/home/analyst/CaseStudies/EpiRIL_MeDIP_Data/RawData/Validation/ListerValidationData/";
		String outputFile = outputPath + "Lister_MappedTo_NimbleGen.txt";
		String[] chr = experimentLoader.getChromsomes();
		int M = chr.length;
		String validationPath = "/home/analyst/CaseStudies/EpiRIL_MeDIP_Data/RawData/Validation/ListerValidationData/";
		
		for(int i = 0; i < M; i++) {
			System.out.println(chr[i]);
			
			String listerValFile = validationPath + chr[i] + "reverse_annot_reduced.txt";
			
			StringBuffer res = getChromosomeStatistic(chr[i], experimentLoader.getProbeStartLocations()[i], experimentLoader.getProbeStopLocations()[i], listerValFile);
			
			// Overwriting on the first chromosome means a rerun does not pile onto rows from an
			// earlier run.
			if(i == 0) {
				writeStringToFile(outputFile, res.toString(), false);
			} else {
				writeStringToFile(outputFile, res.toString(), true);
			}
			
		}
		
	}
	
	/**
	 * Lines must be sorted by ascending position and tiles by ascending start, because currentTile
	 * only moves forward; each line needs a position column and a methylation column, separated by
	 * tabs.
	 */
	protected static StringBuffer getChromosomeStatistic(String chr, int[] tileStart, int[] tileStop, String listerValFile) throws NumberFormatException, IOException {
		
		BufferedReader lister_File = null;
		try {
			lister_File = new BufferedReader(new FileReader(listerValFile));
		} catch (FileNotFoundException e1) {
			System.out.println("File: '" + listerValFile + "' not found!");
			throw e1;
		}
		
		int T = tileStart.length;
		int currentTile = 0;
		int[] hits = new int[T];
		int[] methHits = new int[T];
		double[] methWeight = new double[T];
		
		String readedLine;
		int posColumn = 0;
		int methColumn = 1;
		String[] columns;
		int pos;
		double meth;
		
		while((readedLine = lister_File.readLine()) != null) {
			
			columns = readedLine.split("\t");
			pos = Integer.parseInt(columns[posColumn]);
			meth = Double.parseDouble(columns[methColumn]);
			
			
			// Example with tiles [100,150] and [200,250]: position 170 stops at tile 1 because 170
			// < 200 and is not counted, while a later 210 is counted in tile 1. A position past
			// the last tile matches no t, so currentTile stays put and the containment test below
			// fails.
			if(pos > tileStop[currentTile]) {
				
				// advance to the tile containing pos or to the next tile after it
				for(int t = currentTile + 1; t < T; t++) {
					
					if(pos >= tileStart[t] && pos <= tileStop[t]) {
						currentTile = t;
						break;
					} else if(pos < tileStart[t]) {
						currentTile = t;
						break;
					}
					
				}
			} 
			
			
			if(pos >= tileStart[currentTile] && pos <= tileStop[currentTile]) {
				hits[currentTile]++;
				// Positions with a zero or negative value count as hits but add nothing to
				// methHits or methWeight.
				if(meth > 0.0) {
					methHits[currentTile]++;
					methWeight[currentTile] += meth;
				}
				
			} 
		}
		
		lister_File.close();
		// 50000 is only the initial capacity; StringBuffer grows as needed.
		StringBuffer res = new StringBuffer(50000);
		for(int t = 0; t < T; t++) {
			// Row layout: chr_start, hits, methHits, methHits/hits (written as 0 when a tile has
			// no hits, which avoids dividing by zero), and the summed methylation weight.
			res.append(chr + "_" + tileStart[t]);
			res.append("\t");
			res.append(hits[t]);
			res.append("\t");
			res.append(methHits[t]);
			res.append("\t");
			if(hits[t] > 0) {
				res.append(((double)methHits[t])/hits[t]);
			} else {
				res.append("0");
			}
			res.append("\t");
			res.append(methWeight[t]);
			res.append("\n");
		}
		
		return res;
	}
	
	
	/**
	 * With append set to false, the file's content is replaced; with true, data is added to its
	 * end.
	 */
	protected static void writeStringToFile(String file, String data, boolean append) throws IOException {
		
		FileWriter writer = null; 
		try {
			writer = new FileWriter(file, append);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		writer.write(data);
		writer.close();
	}

}
