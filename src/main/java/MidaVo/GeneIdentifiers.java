/*
 * Loads gene coordinates for seven chromosomes from tab-separated files into parallel arrays. For
 * a tile identifier, it returns the semicolon-joined IDs of the genes that overlap the tile. The
 * constructor fills id, start and stop for each chromosome in one pass; getGeneIdentifiers then
 * picks a chromosome by a single character and scans all of its genes in turn.
 */
package MidaVo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class GeneIdentifiers{
	private String path;
	private String[] chr;
	private int numberOfChr;
	/**
	 * id, start and stop are indexed [chromosome][gene] and stay aligned because all three are
	 * filled from the same lines.
	 */
	private String[][] id;
	private int[][] start;
	private int[][] stop;
	
	public GeneIdentifiers() throws IOException{
		this.path = "/home/analyst/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/";
		this.chr	= new String[]{"Chr1","Chr2","Chr3","Chr4","Chr5","ChrC","ChrM"};
		this.numberOfChr = this.chr.length;
		this.id		= new String[this.numberOfChr][];
		this.start	= new int[this.numberOfChr][];
		this.stop	= new int[this.numberOfChr][];
						
		for(int i=0 ; i<this.numberOfChr ; i++){
			String file = this.path + this.chr[i] + "/" + this.chr[i] + "_gene.txt";
			BufferedReader data = null;
			try { data = new BufferedReader(new FileReader(file));
			} catch (FileNotFoundException e) {
				System.out.println("File: '"+file+"' not found!");
				// The missing file is reported on the console and the exception is rethrown, so
				// construction fails.
				throw e;
			}
			 
			ArrayList<String> geneID = new ArrayList<String>(1000);
			ArrayList<Integer> geneStart = new ArrayList<Integer>(1000);
			ArrayList<Integer> geneStop = new ArrayList<Integer>(1000);
			String readedLine; 
			try {
				while ((readedLine = data.readLine()) != null) {
					// Each line needs at least three tab-separated columns: ID, start and stop. A
					// blank or short line throws ArrayIndexOutOfBoundsException, and a non-numeric
					// coordinate throws NumberFormatException.
					String[] columns = readedLine.split("\t");
					geneID.add(columns[0]);
					geneStart.add(Integer.parseInt(columns[1]));
					geneStop.add(Integer.parseInt(columns[2]));
				}
			} finally {
				// The finally block closes the reader even when parsing throws.
				data.close();
			}
			
			this.id[i] = geneID.toArray(new String[0]);
			int N = geneID.size();
			this.start[i] = new int[N];
			this.stop[i] = new int[N];
			for(int n=0 ; n<N ; n++){
				this.start[i][n]	= geneStart.get(n);
				this.stop[i][n]		= geneStop.get(n);
			}
		}
	}
	
	public String getGeneIdentifiers(String tileIdentifier){
		int currentChr = 0;
		for(int i=0 ; i<numberOfChr ; i++){
			// Only the character at index 3 is compared, for example "1" in "Chr1" or "C" in
			// "ChrC". If no chromosome matches, currentChr stays 0 and Chr1 is searched.
			if(tileIdentifier.substring(3,4).equals(this.chr[i].substring(3,4))){
				currentChr = i;
				break;
			}
		}
		
		StringBuffer res = new StringBuffer(10);
		res.append("");
		int N = this.id[currentChr].length;
		// The tile start is the integer from index 5 onwards, and each tile is taken to cover 60
		// positions.
		int tileStart 	= Integer.parseInt(tileIdentifier.substring(5));
		int tileLength	= 60;
		boolean first = true;
		for(int i=0 ; i<N ; i++){
			// A gene is reported when it spans the whole tile, or when its start or stop falls
			// within [tileStart, tileStart + 60]. For example, gene 100-200 with tileStart 150
			// fails the first test (200 < 210) but passes the stop test. The branches are
			// exclusive, so each gene is added at most once, and an empty result means no overlap.
			if(this.start[currentChr][i] <= tileStart && this.stop[currentChr][i] >= tileStart + tileLength){
				if(first==false) res.append(";");
				res.append(this.id[currentChr][i]);
				if(first) first = false;
			}else if(this.start[currentChr][i] >= tileStart && this.start[currentChr][i] <= tileStart + tileLength){
				if(first==false) res.append(";");
				res.append(this.id[currentChr][i]);
				if(first) first = false;
			}else if(this.stop[currentChr][i] >= tileStart && this.stop[currentChr][i] <= tileStart + tileLength){
				if(first==false) res.append(";");
				res.append(this.id[currentChr][i]);
				if(first) first = false;
			}else if(this.start[currentChr][i] >= tileStart && this.stop[currentChr][i] <= tileStart + tileLength){
				if(first==false) res.append(";");
				res.append(this.id[currentChr][i]);
				if(first) first = false;
			}
		}
		return res.toString();
	}
}
