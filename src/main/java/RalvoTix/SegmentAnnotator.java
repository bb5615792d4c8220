/*
 * Adds one 0/1 column per feature category to a tab-separated segment table, marking whether each
 * segment overlaps any feature of that category on its chromosome. The constructor makes one pass
 * per category. Each pass loads that category's per-chromosome interval files through
 * getAnnotation into Annotation objects. It then reads the previous pass's output, or the segment
 * file on the first pass, copies each row with the new column appended, and writes the next
 * intermediate file. Only the last pass writes to the final output name, and the intermediate
 * files are deleted at the end.
 */
package RalvoTix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Annotates genomewide tiling array segments with annotation given by feature location tables
 */
public class SegmentAnnotator {

	/**
	 * Intervals of one category on one chromosome, kept in parallel arrays indexed by entry.
	 */
	public class Annotation {
		
		private String[] id;
		
		private int[] start;
		
		private int[] stop;
		
		private int numberOfAnnotations;
		
		private int lastMatch;
		
		public Annotation(String[] id, int[] start, int[] stop) {
					
			this.id = id;
			this.start = start;
			this.stop = stop;
			
			this.numberOfAnnotations = id.length;
			
			this.lastMatch = 0;
			
		}
		
		/**
		 * Returns the indices of entries overlapping the closed range start..stop. Example: entry
		 * 100..200 matches segment 150..300 because it contains 150. The scan stops at the first
		 * non-overlapping entry after a match, so it relies on overlapping entries forming one
		 * contiguous run in file order.
		 */
		public int[] getAnnotation(int start, int stop) {
			
			ArrayList<Integer> found = new ArrayList<Integer>(5);
			
			// Because lastMatch is reset here, every call scans from index 0.
			lastMatch = 0;
			
			boolean firstFound = false;
						
			for(int i=this.lastMatch; i < this.numberOfAnnotations; i++) {
				
				if( (this.start[i] <= start && this.stop[i] >= start) || 
					(this.start[i] <= stop && this.stop[i] >= stop) || (start <= this.start[i] && this.stop[i] <= stop) ) {	
										
					found.add(i);
					this.lastMatch = i;
					
					if(!firstFound) {
						firstFound = true;
					}
					
				}
				else if(firstFound) break;
			}
						
			int L = found.size();
			
			int[] res = new int[L];
			for(int i=0; i < L; i++) res[i] = found.get(i);
			
			return res;
			
		}
	
		public String getIdentifier(int pos) {
			return this.id[pos];
		}
		
		
	}
	
	
	public SegmentAnnotator(String segmentFile, String annotationSourcePath, String outputFile) 
		throws IOException {
		
		String[] selection = {"CDS", "five_prime_UTR", "mRNA", "pseudogene", 
				              "exon", "gene", "miRNA", "ncRNA",
				              "protein", "rRNA", "snoRNA", "snRNA", "three_prime_UTR",
				              "transposable_element","tRNA"};
		
		int L = selection.length;
		
		FileWriter writer = null;
		StringBuffer segmentAnnotation = new StringBuffer(10000);
		
		BufferedReader data = null;
		
		Annotation[] chrCategoryAnno = new Annotation[7];
		String[] chrID = {"Chr1","Chr2","Chr3","Chr4","Chr5","ChrC","ChrM"};
		
		boolean firstIteration = true;
				
		for(int i=0; i < L; i++) {
			
			System.out.println(selection[i]);
						
			for(int c=0; c < 7; c++) {
				// Files are read from the source path plus ChrX/ChrX_category.txt for each of the
				// seven chromosome names, the layout TAIR_Category_Seperator writes.
				chrCategoryAnno[c] = getAnnotation(annotationSourcePath+chrID[c]+"/"+chrID[c]+"_"+selection[i]+".txt");
			}
			
			segmentAnnotation = new StringBuffer(10000);
						
			segmentAnnotation.append("ID\tStart\tStop\t");
			// The header lists every category added so far, since each pass rewrites the whole
			// table with one more column.
			for(int l=0; l <= i; l++) {
				segmentAnnotation.append(selection[l]);
				segmentAnnotation.append("\t");
			}
			segmentAnnotation.append("\n");
			
			writer = null;
			try {
				if(i == L-1) {	
					writer = new FileWriter(outputFile); 
				}
				else writer = new FileWriter(outputFile+selection[i]);
			} catch (IOException e) {
				if(i == L-1) {
					System.out.println("File: "+outputFile+" not created!");
				}
				else System.out.println("File: "+outputFile+selection[i]+" not created!");
				throw e;
			}
			
			data = null;
			try {
	
				if(firstIteration) {
					data = new BufferedReader(new FileReader(segmentFile));
				}
				else {
					// Later passes read the file the previous pass wrote, named by the output name
					// plus the previous category.
					data = new BufferedReader(new FileReader(outputFile+selection[i-1]));
				}
			}
			catch (FileNotFoundException e) {
				if(firstIteration) {
					System.out.println("File: '"+segmentFile+"' not found!");
				}
				else {
					System.out.println("File: '"+outputFile+selection[i-1]+"' not found!");
				}
				throw e;
			}
	
			
			int chr = 0;
			int start = 0;
			int stop = 0;
			
			int[] matches = null;
			String[] line = null;
			String readedLine = "";
			String chrCode = null;
			
			int writeCounter = 1;
			
			data.readLine(); //remove header
			
			
			while( (readedLine = data.readLine()) != null) {
		
				line = readedLine.split("\t");
				
				// The fourth character of the first column picks the slot: Chr1 gives 1 and index
				// 0, ChrC gives index 5, ChrM gives index 6.
				chrCode = line[0].substring(3,4);
				
				if(chrCode.equals("C")) {
					chr = 5;
				}
				else if(chrCode.equals("M")) {
					chr = 6;
				}
				else {
					chr = Integer.parseInt(line[0].substring(3,4))-1;
				}

	
				start = Integer.parseInt(line[1]);	
				stop = Integer.parseInt(line[2]);
	
				segmentAnnotation.append(readedLine);
				segmentAnnotation.append("\t");
				
				matches = chrCategoryAnno[chr].getAnnotation(start, stop);
				
				// Records only whether some overlap exists, not how many overlaps there are or
				// which entries they are.
				if(matches.length == 0) {
					segmentAnnotation.append("0");
				}
				else {
					segmentAnnotation.append("1");
				}
				segmentAnnotation.append("\n");
	
				
				writeCounter++;
				
				// The counter starts at 1, so the buffer is written every 9999 rows; the remainder
				// is written after the loop.
				if(writeCounter == 10000) { //reduce number of writings to file
					writer.write(segmentAnnotation.toString());
					writeCounter = 1;
					writer.flush();
					segmentAnnotation = new StringBuffer(10000);
				}

			}
			
			if(firstIteration) {
				firstIteration = false;
			}
			data.close();
			
			writer.write(segmentAnnotation.toString());
			writer.flush();
			writer.close();
				
		}
		
		// Removes every intermediate file; the last category wrote straight to the output name and
		// is kept.
		for(int i=0; i < L-1; i++) {
			File file = new File(outputFile+selection[i]);
			if(file.exists()) file.delete();
		}
		
	}

	/**
	 * Reads a headerless tab-separated file of id, start and stop into an Annotation, keeping file
	 * order.
	 */
	public Annotation getAnnotation(String file) throws IOException {
	
		BufferedReader data = null;
		
		try {
			data = new BufferedReader(new FileReader(file));
		}
		catch (FileNotFoundException e) {
			System.out.println("File: '"+file+"' not found!");
			throw e;
		}
		
		ArrayList<String> id = new ArrayList<String>(1000);
		ArrayList<Integer> start = new ArrayList<Integer>(1000);
		ArrayList<Integer> stop = new ArrayList<Integer>(1000);
		
		String[] line = null;
		String readedLine = "";
		
		
		while( (readedLine = data.readLine()) != null) {
	
			line = readedLine.split("\t");		
			
			id.add(line[0]);
			start.add(Integer.parseInt(line[1]));
			stop.add(Integer.parseInt(line[2]));

		}
		
		data.close();
		
		int L = id.size();
		
		int[] startPos = new int[L];
		int[] stopPos = new int[L];
		
		for(int i=0; i < L; i++) {
			startPos[i] = start.get(i);
			stopPos[i] = stop.get(i);
		}
		
		
		return new Annotation(id.toArray(new String[0]), 
							  startPos,
				              stopPos);
		
	}
	
}
