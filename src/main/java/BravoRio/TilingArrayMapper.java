package BravoRio;

import MelnoVan.MelnoVan_2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class TilingArrayMapper {

	/**
	 * Here we assume that the chromosomes are stored in the following order:
	 * 1	2	3	4	5
	 */
	String[] chr = {"chr1","chr2","chr3","chr4","chr5"};
	int numberOfChromosomes = chr.length;
	/** tileStart[i][j] stores the start coordinate of the jth tile located on the ith chromosome */
	int[][] tileStart;
	/** tileStop[i][j] stores the stop position of the jth tile located on the ith chromosome */
	int[][] tileStop;
	int[] numberOfTilesPerChromosome = new int[numberOfChromosomes];
	double[][] readedStatus;
	
	public TilingArrayMapper(String tilingArrayFile, String solidFile, String outputPath, String[] outputFiles, boolean solid, String label) throws NumberFormatException, IOException{
		/** Initialize arrays */
		tileStart = new int[numberOfChromosomes][];
		tileStop = new int[numberOfChromosomes][];
		readedStatus = new double[numberOfChromosomes][];
		/** First read the tiling array data set */
		BufferedReader tilingData = null;
		try {
			tilingData  = new BufferedReader(new FileReader(tilingArrayFile));	
		} catch(FileNotFoundException e){
			System.out.println("File: \'" + tilingArrayFile + "\' not found!");
			throw e;
		}
		readTilingArrayData(tilingData);
		/** Read the region data set */
		BufferedReader solidData = null;
		try {
			solidData = new BufferedReader(new FileReader(solidFile));
		} catch(FileNotFoundException e){
			System.out.println("File: \'" + solidFile + "\' not found!");
			throw e;
		}
		mapSOLiDResequencingData(solidData, solid);
		/** Save the tile positions together with their coverage */
		String file = outputPath+outputFiles[0];
		StringBuffer output = new StringBuffer(10000);
			for (int i=0;i<numberOfChromosomes;i++)
				for (int t=0;t<numberOfTilesPerChromosome[i];t++){
					output.append(chr[i]);
					output.append("\t");
					output.append(tileStart[i][t]);
					output.append("\t");
					output.append(tileStop[i][t]);
					output.append("\t");
					if (solid) output.append(readedStatus[i][t]);
					else output.append(100-readedStatus[i][t]);
					output.append("\n");
				}			
			MelnoVan_2.writeStringToFile(file, output.toString());
/** Generate a file that can be loaded into gbrowse*/	
			file = outputPath+outputFiles[1];
			output = new StringBuffer(10000);
				for (int i=0;i<numberOfChromosomes;i++)
					for (int t=0;t<numberOfTilesPerChromosome[i];t++){
						output.append(chr[i]);
						output.append("\t");
						if (solid) output.append("SOLiD"); 
						else output.append("Roe");		
						output.append("\t");
						output.append("C24_vs_Col_Coverage_"+label);
						output.append("\t");
						output.append(tileStart[i][t]);
						output.append("\t");
						output.append(tileStop[i][t]);
						output.append("\t");
						if (solid) output.append(readedStatus[i][t]);
						else output.append(100-readedStatus[i][t]);
						output.append("\t");
						output.append(".");
						output.append("\t");
						output.append(".");
						output.append("\t");
						output.append(";color=000000"); 
						output.append("\n");
					}		
			MelnoVan_2.writeStringToFile(file, output.toString());
	}
	
	
	/**
	 * Read the Tiling Array data file and generate a list containing the tiles
	 * positions for each chromosome
	 * @throws IOException 
	 * @throws NumberFormatException 
	 */
	private void readTilingArrayData(BufferedReader tilingData) throws NumberFormatException, IOException{
		String readedLine = null;
		String[] columns = null;
		/** Initialize lists */
		ArrayList<Integer>[] startPos = new ArrayList[numberOfChromosomes];
		ArrayList<Integer>[] stopPos = new ArrayList[numberOfChromosomes];
		for (int i=0;i<numberOfChromosomes;i++) {
			startPos[i] = new ArrayList<Integer>(10000);
			stopPos[i] = new ArrayList<Integer>(10000);
		}
		/** Skip the header line of the tiling data file */
		try {
			tilingData.readLine();
			int chrOfTile, startOfTile, stopOfTile;
			while((readedLine = tilingData.readLine())!=null) {		
				columns = readedLine.split("\t");	
				chrOfTile = getChromosome(columns[0]);			
				if (chrOfTile<=4) {
						numberOfTilesPerChromosome[chrOfTile]++;				
						startOfTile = Integer.parseInt(columns[1]);
						stopOfTile = Integer.parseInt(columns[2]);
						startPos[chrOfTile].add(startOfTile);
						stopPos[chrOfTile].add(stopOfTile);
				} else break;
			}			
		} finally {
			/** Close data */
			tilingData.close();
		}
		/** Convert the lists of positions and status into arrays*/
		int N;
		for (int i=0;i<numberOfChromosomes;i++) {
			N = numberOfTilesPerChromosome[i];
			tileStart[i] = new int[N];
			tileStop[i] = new int[N];
			readedStatus[i] = new double[N];
			for (int n=0;n<N;n++){
				tileStart[i][n] = startPos[i].get(n);
				tileStop[i][n] = stopPos[i].get(n);
			}			
		}
	}
	
	/**
	 * Sums up the number of bases of each tile covered by the regions and
	 * converts the sums into the percentage of the tile length.
	 * @throws IOException 
	 * 
	 */
	private void mapSOLiDResequencingData(BufferedReader solidData, boolean solid) throws IOException{
		int[] currentTileOfChr = new int[numberOfChromosomes];
		String readedLine = null;
		String[] columns = null;
		int chrOfRegion, startOfRegion, stopOfRegion,  startOfTile, stopOfTile;		
		/** Skip the first two lines of the non-SOLiD data set to adjust for the correct format */
		if (!solid){
			solidData.readLine();
			solidData.readLine();
		}
		int counter = 0;
		while((readedLine = solidData.readLine())!=null) {	
			columns = readedLine.split("\t");
			chrOfRegion = getChromosome(columns[0]);
			if (chrOfRegion>4) continue;
			startOfRegion = Integer.parseInt(columns[3]);
			stopOfRegion = Integer.parseInt(columns[4]);
			for (int t=currentTileOfChr[chrOfRegion];t<numberOfTilesPerChromosome[chrOfRegion];t++){
				startOfTile = tileStart[chrOfRegion][t];
				stopOfTile = tileStop[chrOfRegion][t];
				System.out.print(startOfTile + "\t" + stopOfTile + "\t" + startOfRegion + "\t" + stopOfRegion);
				if (startOfTile>stopOfRegion) {
					currentTileOfChr[chrOfRegion] = t;
					System.out.print("\t Case 1 "); System.out.print("\n"); break;
					} //go to next read
				else if (stopOfTile<startOfRegion){
					currentTileOfChr[chrOfRegion] = t+1;
					System.out.print("\t Case 2 "); System.out.print("\n");
				}
				else if ((startOfTile<=stopOfRegion) && (stopOfRegion<stopOfTile) && (startOfTile>=startOfRegion) ){	// read overlaps the left part of the tile
					readedStatus[chrOfRegion][t] += stopOfRegion-startOfTile+1;
					currentTileOfChr[chrOfRegion] = t;	
					System.out.print("\t Case 3 \t" + (stopOfRegion-startOfTile+1)); System.out.print("\n"); break;
				} 
				else if ( (stopOfTile>=startOfRegion) && (stopOfTile<=stopOfRegion) && (startOfTile<startOfRegion) ) {	// read overlaps the right part of the tile
					readedStatus[chrOfRegion][t] += stopOfTile-startOfRegion+1;
					currentTileOfChr[chrOfRegion] = t+1;
					System.out.print("\t Case 4 \t" + (stopOfTile-startOfRegion+1)); System.out.print("\n");
				} else if ( (startOfTile<startOfRegion) && (stopOfTile>stopOfRegion) ) { // read is completely included into the tile
					readedStatus[chrOfRegion][t] += stopOfRegion-startOfRegion+1;
					currentTileOfChr[chrOfRegion] = t;	
					System.out.print("\t Case 5 \t" + (stopOfRegion-startOfRegion+1)); System.out.print("\n"); break;
				} else if ( (startOfTile>=startOfRegion) && (stopOfTile<=stopOfRegion) ) { // tile completely included into the read
					readedStatus[chrOfRegion][t] += stopOfTile-startOfTile+1;
					currentTileOfChr[chrOfRegion] = t+1;
					System.out.print("\t Case 6 \t" + (stopOfTile-startOfTile+1)); System.out.print("\n");
				}
			}
		}			
		/** Close data */
		solidData.close();
		/** Compute the fraction of the "read" status */
		for (int i=0;i<numberOfChromosomes;i++) {
			for (int t=0;t<numberOfTilesPerChromosome[i];t++){
				readedStatus[i][t] = readedStatus[i][t] / (tileStop[i][t]-tileStart[i][t]+1) * 100;
			}			
		}
	}
	
	/**
	 * @param chr
	 * returns the chromosome number coded in the string.
	 */
	private static int getChromosome(String chr){
		String chrLabel = chr.substring(3,4);			
		/** Remember that we are counting from 0 and not from 1 to order the results in the resulting matrix later. */
		if (chrLabel.equalsIgnoreCase("C")) return 5;
		else if (chrLabel.equalsIgnoreCase("M")) return 6;
		else return Integer.parseInt(chrLabel)-1;
	}	
	
	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		String tilingArrayFile = "/home/alice/CaseStudies/MultivariateGaussianHMMs/Data/Root_Methylome/TilesOnNimbleGenTilingArray.txt";
		String zibermanFile = "/home/alice/CaseStudies/MultivariateGaussianHMMs/Data/Root_Methylome/DoeValidationData/ValidationData/Doe_Segments_BasedOnTilesWithLogRatioGreater_1_AtLeast1Tile.txt";
		String outputPath = "/home/alice/CaseStudies/MultivariateGaussianHMMs/Data/Root_Methylome/DoeValidationData/ValidationData/";
		/** Files for output */
		String[] outputFiles = {"Tiles_covered_by_Doe_methylome_LRT1.txt","Tiles_covered_by_Doe_methylome_LRT1.gff"};
		
		new TilingArrayMapper(tilingArrayFile,zibermanFile,outputPath,outputFiles,false,"Doe");
	}

}
