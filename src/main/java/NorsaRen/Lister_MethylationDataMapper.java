package NorsaRen;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class maps the methylation contexts (CG, CHG and CHH) and their
 * methylation levels to the tiles with the given tile file.
 */
public class Lister_MethylationDataMapper {

	/**
	 * This variable holds the IDs of the tiles for all chromosomes separately.
	 * The starting index corresponds to the chromosome, and the second starting
	 * index corresponds to the tiles of this chromosome.
	 */
	String[][] tileIDs;
	
	/**
	 * This variable holds the tile start positions for all chromosomes separately.
	 * The starting index corresponds to the chromosome, and the second starting
	 * index corresponds to the tiles of this chromosome.
	 */
	int[][] tileStart;
	
	/**
	 * This variable holds the tile stop/end positions for all chromosomes separately.
	 * The starting index corresponds to the chromosome, and the second starting
	 * index corresponds to the tiles of this chromosome.
	 */
	int[][] tileStop;
	
	/**
	 * This variable holds the number of CG, CHG and CHH sites within
	 * all tiles.
	 * The first starting index corresponds to the chromosome, the second
	 * starting index corresponds to the tiles of this chromosome, and the
	 * third starting index corresponds to the methylation context (CG, CHG
	 * and CHH - in this order)
	 */
	int[][][] methylationContexts;
	
	/**
	 * This variable holds the methylation levels of CG, CHG and CHH context
	 * within all tiles.
	 * The first starting index corresponds to the chromosome, the second
	 * starting index corresponds to the tiles of this chromosome, and the
	 * third starting index corresponds to the methylation context (CG, CHG
	 * and CHH - in this order)
	 */
	double[][][] methylation;
	
	/**
	 * This variable stores the number of chromosomes. For Arabidopsis thaliana
	 * it is five.
	 */
	int numberOfChromosomes = 5;
	
	
	/**
	 * In the constructor the respective data structures are initialized with
	 * the given tile file, Lister data is loaded for each chromosome, the
	 * methylation data is mapped to tiles, and the result is written.
	 * @param tileFile the file with the tiles
	 * @param listerPath the Lister data directory
	 * @param writeOutput if this is true the resulting data structure will be written to an output file, otherwise not
	 * @param outputFile the output file for storing the result of the mapping
	 * @throws IOException is thrown if something goes wrong with the IO
	 */
	public Lister_MethylationDataMapper(String tileFile, String listerPath, boolean writeOutput, String outputFile) throws IOException {
		// initialize data structures
		tileIDs = new String[numberOfChromosomes][];
		tileStart = new int[numberOfChromosomes][];
		tileStop = new int[numberOfChromosomes][];
		methylationContexts = new int[numberOfChromosomes][][];
		methylation = new double[numberOfChromosomes][][];
		
		// load tile positions etc.
		loadTilingArray(tileFile);
		
		
		for(int c = 0; c < numberOfChromosomes; c++){
			String listerFile = listerPath + "Chr" + (c+1) + "forward_annot_reduced.txt";
			System.out.println(listerFile);
			matchListerData(c, listerFile);
			
			listerFile = listerPath + "Chr" + (c+1) + "reverse_annot_reduced.txt";
			System.out.println(listerFile);
			matchListerData(c, listerFile);
		}
		
		if(writeOutput)
			writeOutputFile(outputFile);
	}
	
	/**
	 * This method loads the tile file and inserts the content into the respective data structures.
	 * @param tileFile the tile file
	 * @throws IOException if something goes wrong with the IO 
	 */
	private void loadTilingArray(String tileFile) throws IOException{
		int chromosomeColumn = 0;
		int startColumn = 1;
		int stopColumn = 2;
		
		BufferedReader GFF_File = null;
		try{	// load the the GFF file
			GFF_File = new BufferedReader(new FileReader(tileFile));
		}
		catch(FileNotFoundException e){
			System.out.println("File: '" + tileFile + "' not found!");
			throw e;
		}
		try{
			GFF_File.readLine();
		
			ArrayList<Integer> start_loc = new ArrayList<Integer>(10000);
			ArrayList<Integer> stop_loc = new ArrayList<Integer>(10000);
			ArrayList<String> tile_id = new ArrayList<String>(10000);
			String[] columns = null;
			int counter = 0;
			int chr = 0;
			String readedLine = GFF_File.readLine();
			columns = readedLine.split("\t");
			String previousChr = columns[chromosomeColumn].split("_")[0];
			do{
				columns = readedLine.split("\t");
				String currentChr = columns[chromosomeColumn].split("_")[0];
			
				if(!currentChr.equalsIgnoreCase(previousChr)){
					System.out.println("Statistic: " + chr + "\t" + counter);
					tileIDs[chr] = new String[counter];
					tileStart[chr] = new int[counter];
					tileStop[chr] = new int[counter];
					methylationContexts[chr] = new int[counter][3];
					methylation[chr] = new double[counter][3];
				
					for(int i = 0; i < counter; i++){
						tileStart[chr][i] = start_loc.get(i).intValue();
						tileStop[chr][i] = stop_loc.get(i).intValue();
						tileIDs[chr][i] = tile_id.get(i);
					}
				
					counter = 0;
					start_loc = new ArrayList<Integer>(10000);
					stop_loc = new ArrayList<Integer>(10000);
					tile_id = new ArrayList<String>(10000);
					chr++;
				}
			
			
				start_loc.add(Integer.parseInt(columns[startColumn]));
				stop_loc.add(Integer.parseInt(columns[stopColumn]));
				tile_id.add(columns[chromosomeColumn]);
				previousChr = currentChr;
				counter++;
			}while ((readedLine = GFF_File.readLine()) != null);
		
			tileIDs[chr] = new String[counter];
			tileStart[chr] = new int[counter];
			tileStop[chr] = new int[counter];
			methylationContexts[chr] = new int[counter][3];
			methylation[chr] = new double[counter][3];
		
			for(int i = 0; i < counter; i++){
				tileStart[chr][i] = start_loc.get(i).intValue();
				tileStop[chr][i] = stop_loc.get(i).intValue();
				tileIDs[chr][i] = tile_id.get(i);
			}
		}finally{
			GFF_File.close();
		}
	}
	
	/**
	 * This method loads the mapping table from Lister and inserts the content
	 * into the respective data structures. Here, the matching of the Lister
	 * methylation data to the tiles is done.
	 * @param chr the chromosome number to be mapped
	 * @param listerFile the lister file for this chromosome
	 * @throws IOException is thrown if something goes wrong with the IO 
	 */
	private void matchListerData(int chr, String listerFile) throws IOException{
		BufferedReader GFF_File = null;
		try{	// load the the GFF file
			GFF_File = new BufferedReader(new FileReader(listerFile));
		}
		catch(FileNotFoundException e){
			System.out.println("File: '" + listerFile + "' not found!");
			throw e;
		}
		String[] columns = null;
		
		int currentTile = 0;
		int maxTile = tileIDs[chr].length;
		
		try{
			String readedLine;
			while ((readedLine = GFF_File.readLine()) != null) {	// parse GFF file
				columns = readedLine.split("\t");
			
				int pos = Integer.parseInt(columns[0]);
			
				if(pos > tileStop[chr][currentTile]){
					do{
						if(currentTile < maxTile-1){
							currentTile++;
						}
						else
							break;
					}while(pos > tileStop[chr][currentTile]);
				}
			
				if(pos >= tileStart[chr][currentTile] && pos <= tileStop[chr][currentTile]){
				
					int status = 0;
					if(columns[1].equals("CHG"))
						status = 1;
					if(columns[1].equals("CHH"))
						status = 2;
				
					double proportion = Double.parseDouble(columns[2]);
				
					methylationContexts[chr][currentTile][status]++;
					methylation[chr][currentTile][status] += proportion;
				
				}
			
			}
		}finally{
			GFF_File.close();
		}
	}
	
	
	/**
	 * This method writes the resulting table into a file
	 * @param outputFile the output file
	 * @throws IOException is thrown if something goes wrong with the IO
	 */
	private void writeOutputFile(String outputFile) throws IOException{
		StringBuffer res = new StringBuffer(10000);
		
		res.append("ID\t" + "Start\t" + "Stop\t" + "CG\t" + "CHG\t" + "CHH\t" + "mCG\t" + "mCHG\t" + "mCHH\n");
		
		for(int c = 0; c < numberOfChromosomes; c++){
			int T = tileIDs[c].length;
			for(int t = 0; t < T; t++){
				res.append(tileIDs[c][t]);
				res.append("\t");
				res.append(tileStart[c][t]);
				res.append("\t");
				res.append(tileStop[c][t]);
				res.append("\t");
				
				res.append(methylationContexts[c][t][0] + "\t" + methylationContexts[c][t][1] + "\t" + methylationContexts[c][t][2]);
				res.append("\t");
				res.append(methylation[c][t][0] + "\t" + methylation[c][t][1] + "\t" + methylation[c][t][2]);
				
				res.append("\n");
			}
			
			// the first chromosome creates the file, the following ones are appended
			if(c == 0)
				writeStringToFile(outputFile, res.toString(), false);
			else
				writeStringToFile(outputFile, res.toString(), true);
			res = new StringBuffer(10000);
		}
	}
	
	/**
	 * This method matches the given candidates to the tiles and pools their context counts and methylation levels.
	 * @param candIDs the list of candidate IDs (ordered for each chromosome)
	 * @return a string with the matching statistics for all candidates (pooled together)
	 */
	public String candidateMatchStatistics(String[][] candIDs){
		int[] candMethContexts = new int[3];
		double[] candMeth = new double[3];
		for(int c = 0; c < numberOfChromosomes; c++){
			int T = tileIDs[c].length;
			int cand = 0;
			int maxCand = candIDs[c].length;
			for(int t = 0; t < T && cand < maxCand; t++){
				if(tileIDs[c][t].equalsIgnoreCase(candIDs[c][cand])){
					for(int i = 0; i < 3; i++){
						candMethContexts[i] += methylationContexts[c][t][i];
						candMeth[i] += methylation[c][t][i]; 
					}
					cand++;
				}
			}
		}
		StringBuffer res = new StringBuffer(10000);
		res.append("CG\t" + "CHG\t" + "CHH\t" + "mCG\t" + "mCHG\t" + "mCHH\n");
		res.append(candMethContexts[0] + "\t" + candMethContexts[1] + "\t" + candMethContexts[2]);
		res.append("\t");
		res.append(candMeth[0] + "\t" + candMeth[1] + "\t" + candMeth[2]);
		res.append("\n");
		return res.toString();
	}
	
	
	/**
	 * This method writes a string into a file.
	 * @param file the output file
	 * @param data the data string
	 * @param append true - append at end of file; false otherwise
	 * @throws IOException is thrown if something goes wrong with the IO 
	 */
	protected static void writeStringToFile(String file, String data, boolean append) throws IOException {
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, append);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}
		try {
			writer.write(data);
		} finally {
			writer.close();
		}
	}
}
