/*
 * Splits a tab-separated feature table into per-chromosome interval files for gene, mRNA, intron,
 * exon and CDS. For each category the source is read again, and rows whose column 2 matches are
 * grouped by the chromosome number in column 0, with UNKNOWN going to index 10. Each row is
 * written as id, start (column 3) and stop (column 4) to outputPath + "ChrN/ChrN_category.txt".
 */
package RalvoTix;

import MelnoVan.MelnoVan_2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Maize_Category_Seperator {

	
	public Maize_Category_Seperator(String sourceFile, String outputPath, boolean headLine) throws IOException{
		String[] selection={"gene","mRNA","intron","exon","CDS"};
		int L=selection.length;
		int numberOfChromosomes=11;//Chr1=0;Chr2=1;Chr3=2;Chr4=3;Chr5=4;Chr6=5;Chr7=6;Chr8=7;Chr9=8;Chr10=9;ChrUN=10;
		StringBuffer[] chrAnno= new StringBuffer[numberOfChromosomes];
		for(int i=0; i<L; i++){
			BufferedReader data=null;
			try{
				data=new BufferedReader(new FileReader(sourceFile));
			}catch(FileNotFoundException e){
				System.out.println("File: '"+sourceFile+"' not found!");
				throw e;
			}
			for(int c=0; c<numberOfChromosomes; c++){
				chrAnno[c]= new StringBuffer(5000);
			}
			// When headLine is set, the header spans four lines.
			if(headLine){
				data.readLine();
				data.readLine();
				data.readLine();
				data.readLine();
			}
			String readedLine;
			while((readedLine=data.readLine())!=null){
				String[] line=readedLine.split("\t");
				if(line[2].equals(selection[i])){
					String chrCode=line[0];					
					int chr;
					if(chrCode.equals("UNKNOWN")){
						chr=10;
					}else{
						chr=Integer.parseInt(line[0])-1;
					}
					// The id is the text after the first '=' in column 8, cut at the first ';':
					// "ID=g1;Name=x" splits to "g1;Name", which gives g1.
					String id=(line[8].split("="))[1];
					if(id.indexOf(';')>=0){
						id=id.split(";")[0];
					}
					chrAnno[chr].append(id);
					chrAnno[chr].append("\t");
					chrAnno[chr].append(line[3]);//start
					chrAnno[chr].append("\t");
					chrAnno[chr].append(line[4]);//stop
					chrAnno[chr].append("\n");
				}
			}
			data.close();
			for(int c=0; c<(numberOfChromosomes-1); c++){
				MelnoVan_2.writeStringToFile(outputPath+"Chr"+(c+1)+"/Chr"+(c+1)+"_"+selection[i]+".txt",chrAnno[c].toString());
			}
			MelnoVan_2.writeStringToFile(outputPath+"ChrUN"+"/ChrUN_"+selection[i]+".txt",chrAnno[numberOfChromosomes-1].toString());
		}
	}
	
	
}
