/*
 * Splits a GFF-style annotation file into one file per feature category and chromosome. Each
 * output line holds an identifier, start and stop separated by tabs, the format
 * SegmentAnnotator.getAnnotation reads. The source is reread in full for each category. Matching
 * rows are buffered per chromosome and written under outputPath/ChrX/ChrX_category.txt.
 */
package RalvoTix;

import MelnoVan.MelnoVan_2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Splits a raw TAIR annotation file to category files seperated for the chromosomes.
 */
public class TAIR_Category_Seperator {
	
	
	public TAIR_Category_Seperator(String sourceFile, String outputPath) throws IOException {
		
		String[] selection = {"CDS", "five_prime_UTR", "mRNA", "pseudogene", 
				              "exon", "gene", "miRNA", "ncRNA",
				              "protein", "rRNA", "snoRNA", "snRNA", "three_prime_UTR",
				              "transposable_element","tRNA"};
		
		int L = selection.length;
		
		BufferedReader data = null;
		
		StringBuffer[] chrAnno = new StringBuffer[7];
		
		for(int i=0; i < L; i++) {
		
			
			data = null;
			
			try {
				data = new BufferedReader(new FileReader(sourceFile));
			}
			catch (FileNotFoundException e) {
				System.out.println("File: '"+sourceFile+"' not found!");
				throw e;
			}
			
			
			for(int c=0; c < 7; c++) chrAnno[c] = new StringBuffer(5000);
			
			String[] line = null;
			String readedLine = "";
			int chr = 0;
			String chrCode = null;
			
			String annotation = null;
			try {
			
			while( (readedLine = data.readLine()) != null) {
		
				line = readedLine.split("\t");
				
				
				// Rows after a transposable_element_gene are skipped until the next gene,
				// pseudogene or transposable_element row, which is still tested below; reaching
				// the end stops the pass.
				if(line[2].equals("transposable_element_gene")) {
					
					while( (readedLine = data.readLine()) != null) {
						
						line = readedLine.split("\t");
						
						if(line[2].equals("gene") || line[2].equals("pseudogene") || line[2].equals("transposable_element")) break;
					
					}
					
					if(readedLine == null) break;
					
				}

				if(line[2].equals(selection[i])) {
								
					// Uses the same chromosome mapping as SegmentAnnotator: Chr1 to index 0, ChrC
					// to 5, ChrM to 6.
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
					
					// Takes the text between the first and second equals signs of the attribute
					// column. If it is over 11 characters, it is cut at the first semicolon, comma
					// or hyphen, so ID=feature0001;Name=x gives feature0001.
					annotation = line[8].split("=")[1];
					
					if(annotation.length() > 11) {
						annotation = annotation.split(";")[0];
						annotation = annotation.split(",")[0];
						annotation = annotation.split("-")[0];
					}
					
					chrAnno[chr].append(annotation);
					chrAnno[chr].append("\t");
					chrAnno[chr].append(line[3]);
					chrAnno[chr].append("\t");
					chrAnno[chr].append(line[4]);
					chrAnno[chr].append("\n");
					
				}
			
			}
		
			} finally {
				data.close();
			}
			
			for(int c=0; c < 5; c++) { 
				MelnoVan_2.writeStringToFile(outputPath+"Chr"+(c+1)+"/Chr"+(c+1)+"_"+selection[i]+".txt", chrAnno[c].toString());
			}
			MelnoVan_2.writeStringToFile(outputPath+"ChrC/ChrC_"+selection[i]+".txt", chrAnno[5].toString());
			MelnoVan_2.writeStringToFile(outputPath+"ChrM/ChrM_"+selection[i]+".txt", chrAnno[6].toString());
			
		}
		
		
	}

}
