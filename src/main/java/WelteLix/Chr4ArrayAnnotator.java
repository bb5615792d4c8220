/*
 * Reads tile identifiers from the first column of a significant-tiles table, looks each one up in
 * a TAIR_AnnotationLoader, then groups the annotated tiles by category with TAIR_CategoriesLoader.
 * It counts the tiles flagged as transposable_element. For gene and transposable_element only, it
 * writes a detailed summary and a list of unique gene identifiers to separate files. Both loaders
 * receive the value 7, and their search counters are reset after each lookup pass.
 */
package WelteLix;

import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Chr4ArrayAnnotator {

	public static void main(String[] args) throws IOException {
		String tairAnnoPath="/home/jdoe/CaseStudies/TAIR8_Mappings/SignificantTiles_C24_vs_Col_Chr4Array/";
		TAIR_AnnotationLoader anno=new TAIR_AnnotationLoader(tairAnnoPath+"Annotation.txt",7);
		TAIR_CategoriesLoader categ=new TAIR_CategoriesLoader("/home/jdoe/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/",7);
		
		String sourceFile="/home/jdoe/CaseStudies/TAIR8_Mappings/SignificantTiles_C24_vs_Col_Chr4Array/Chr4_ArrayCGH_SignificantTiles_C24_vs_Col.txt";
		BufferedReader data=null;
		try {
			data=new BufferedReader(new FileReader(sourceFile));
		} catch (FileNotFoundException e) {System.out.println("File: '"+sourceFile+"' not found!"); throw e;}
		// Skips the header row.
		data.readLine();
		
		ArrayList<String> ids=new ArrayList<String>(1000);
		String[] line;
		String readedLine;
		while ((readedLine=data.readLine()) != null){
			line=readedLine.split("\t");
			// Only the first tab-separated field of each row is kept.
			ids.add(line[0]);
		}
		data.close();
		
		String[] tileIds=ids.toArray(new String[0]);
		int totalIdentifiers=tileIds.length;
		AnnotatedTile[] tiles=new AnnotatedTile[totalIdentifiers];
		for (int k=0; k<totalIdentifiers; k++){
			System.out.println(tileIds[k]);
		}
		
		for (int k=0; k<totalIdentifiers; k++) {
			tiles[k]=anno.getAnnotation(tileIds[k]);
			System.out.println(tiles[k].isAnnotated());
		}
		anno.resetSearchCounters();
		
		TAIR_CategoriesLoader.Category[] category=categ.getAnnotation(tiles);
		categ.resetSearchCounters();

		// Position k in this list serves as the index into both getAnnotatedCategories() and the
		// category array returned by getAnnotation.
		String[] categories=new String[]{"CDS", "five_prime_UTR", "mRNA", "pseudogene", "exon", "gene",
				"miRNA", "ncRNA", "protein", "rRNA", "snoRNA", "snRNA", "three_prime_UTR", "transposable_element", "tRNA"};
		int numberOfCategories=categories.length;
		int tecounter=0;
		// Only index 13, the position of transposable_element, matches, so this counts the tiles
		// flagged in that category.
		for (int i=0; i<totalIdentifiers; i++)
			for (int k=0; k<numberOfCategories; k++)
				if (categories[k].equals("transposable_element"))
					if (tiles[i].getAnnotatedCategories()[k])
						tecounter++;
		System.out.println(tecounter);
		for (int k=0; k<numberOfCategories; k++){
			// Files are written only for index 5 (gene) and index 13 (transposable_element).
			if (categories[k].equals("gene") || categories[k].equals("transposable_element")){
				String file
				="/home/jdoe/CaseStudies/TAIR8_Mappings/SignificantTiles_C24_vs_Col_Chr4Array/Lists/DetailedSummary_"+categories[k]+".txt";
				FileWriter writer=null;
				try {
					// FileWriter replaces any existing file; if the file cannot be created, the
					// error is printed and rethrown.
					writer=new FileWriter(file);
				} catch (IOException e) {System.out.println("File: "+file+" not created!"); throw e;}
				writer.write(category[k].getDetailedSummary());
				writer.flush();
				writer.close();

				file
				="/home/jdoe/CaseStudies/TAIR8_Mappings/SignificantTiles_C24_vs_Col_Chr4Array/Lists/Summary_"+categories[k]+".txt";
				writer=null;
				try {
					writer=new FileWriter(file);
				} catch (IOException e) {System.out.println("File: "+file+" not created!"); throw e;}
				// The second file holds the category's unique gene identifiers instead of the
				// detailed summary.
				writer.write(category[k].getUniqueGeneIdentifiers());
				writer.flush();
				writer.close();
			}
		}
	}

}
