/*
 * Adds one 0/1 column per annotation category to a tab-separated segment table, where 1 means the
 * segment's start–stop range overlaps some interval of that category on its chromosome. The
 * constructor runs one pass per category: it loads eleven per-chromosome interval files through
 * getAnnotation, reads the previous pass's output (the segment file on the first pass), and
 * appends the column to every row. The passes must run in order because each one reads the file
 * the one before wrote, and the intermediate files are deleted at the end.
 */
package RalvoTix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class MaizeSegmentAnnotator {

	
	
	public class Annotation{
		
		private String[] id;
		
		private int[] start, stop;
		
		private int numberOfAnnotations, lastMatch;
		
		public Annotation(String[] id, int[] start, int[] stop){
			this.id=id;
			this.start=start;
			this.stop=stop;
			numberOfAnnotations=id.length;
			lastMatch=0;
		}
		
		/**
		 * Scans from entry 0 for entries overlapping start..stop and stops at the first
		 * non-overlapping entry after a match, so it returns one contiguous run that is complete
		 * only when entries are sorted by position. Example: entries [1,10], [5,20], [30,40] with
		 * query 8..12 give {0,1}, and entry 2 ends the scan.
		 */
		public int[] getAnnotation(int start, int stop){
			ArrayList<Integer> found= new ArrayList<Integer>(5);
			lastMatch=0;
			boolean firstFound=false;
			for(int i=lastMatch; i<numberOfAnnotations; i+=1){
				// The tests are inclusive and match an entry that spans the segment, lies inside
				// it, covers its stop, or covers its start.
				if(
					(this.start[i]<=start && this.stop[i]>=stop) ||
					(this.start[i]>start && this.stop[i]<stop) ||
					(this.start[i]<=stop && this.stop[i]>=stop) ||
					(this.start[i]<=start && this.stop[i]>=start)
				){
					found.add(i);
					lastMatch=i;
					if(!firstFound)
						firstFound=true;
				}
				else if(firstFound)
					break;
			}
			int L=found.size();
			int[] res= new int[L];
			for(int i=0; i<L; i++){
				res[i]=found.get(i);
			}
			return res;
		}
		
		
		public String getIdentifier(int pos){
			return id[pos];
		}
	}
	
	
	public MaizeSegmentAnnotator(String segmentFile, String annotationSourcePath, String outputFile) throws IOException{
		String[] selection={"CDS","gene","exon","intron","mRNA","rRNA","DNA-Transposon","Retroelement","Class_III"};
		int L=selection.length;
		FileWriter writer=null;
		StringBuffer segmentAnnotation= new StringBuffer(10000);
		String[] chrID={"Chr1","Chr2","Chr3","Chr4","Chr5","Chr6","Chr7","Chr8","Chr9","Chr10","ChrUN"};
		Annotation[] chrCategoryAnno= new Annotation[chrID.length];
		boolean firstIteration=true;
		for(int i=0; i<L; i++){
			System.out.println(selection[i]);
			for(int c=0; c<chrID.length; c++){
				chrCategoryAnno[c]=getAnnotation(annotationSourcePath+chrID[c]+"/"+chrID[c]+"_"+selection[i]+".txt");
			}
			segmentAnnotation= new StringBuffer(10000);
			segmentAnnotation.append("ID\tStart\tStop\t");
			// The input's header line is skipped below, so each pass writes a new header naming
			// every category added so far.
			for(int l=0; l<=i; l++){
				segmentAnnotation.append(selection[l]);
				segmentAnnotation.append("\t");
			}
			segmentAnnotation.append("\n");
			writer=null;
			try{
				// Only the last category writes to outputFile itself; earlier ones write to
				// outputFile plus the category name, which the next pass reads back as its input.
				if(i==(L-1))
					writer= new FileWriter(outputFile);
				else
					writer= new FileWriter(outputFile+selection[i]);
			}catch(IOException e){
				if(i==(L-1))
					System.out.println("File: "+outputFile+" not created!");
				else
					System.out.println("File: "+outputFile+selection[i]+" not created!");
			}
			BufferedReader data=null;
			try{
				if(firstIteration)
					data= new BufferedReader(new FileReader(segmentFile));
				else
					data= new BufferedReader(new FileReader(outputFile+selection[i-1]));
			}catch(FileNotFoundException e){
				if(firstIteration)
					System.out.println("File: '"+segmentFile+"' not found!");
				else
					System.out.println("File: '"+outputFile+"' not found!");
			}
			int writeCounter=1;
			String readedLine;
			data.readLine();
			while((readedLine=data.readLine())!=null){
				String[] line=readedLine.split("\t");
				// The chromosome comes from the ID prefix before the first '_'. A code under five
				// characters uses the digit at index 3 (Chr7 gives 6); otherwise characters 3–4
				// give 9 for "10" and 10 for anything else, such as ChrUN.
				String chrCode=line[0].split("_")[0];
				int chr;
				if(chrCode.length()<5){
					chrCode=chrCode.substring(3,4);
					chr=Integer.parseInt(chrCode)-1;
				}else{
					chrCode=chrCode.substring(3,5);
					if(chrCode.equals("10"))
						chr=9;
					else
						chr=10;
				}
				int start=Integer.parseInt(line[1]), stop=Integer.parseInt(line[2]);
				segmentAnnotation.append(readedLine);
				segmentAnnotation.append("\t");
				int[] matches=chrCategoryAnno[chr].getAnnotation(start,stop);
				if(matches.length==0)
					segmentAnnotation.append("0");
				else
					segmentAnnotation.append("1");
				segmentAnnotation.append("\n");
				// The counter starts at 1 and is pre-incremented, so the buffer is flushed to the
				// writer every 9999 rows and then started anew.
				if((++writeCounter)==10000){
					writer.write(segmentAnnotation.toString());
					writeCounter=1;
					writer.flush();
					segmentAnnotation= new StringBuffer(10000);
				}
			}
			if(firstIteration)
				firstIteration=false;
			data.close();
			writer.write(segmentAnnotation.toString());
			writer.flush();
			writer.close();
		}
		// Deletes the intermediate files of every category except the last, whose result is in
		// outputFile.
		for(int i=0; i<(L-1); i+=1){
			File file= new File(outputFile+selection[i]);
			if(file.exists()){
				file.delete();
			}
		}
	}
	
	
	/**
	 * Reads every line, with none skipped as a header, as id, start and stop from the first three
	 * tab-separated columns, and keeps them in file order.
	 */
	public Annotation getAnnotation(String file) throws IOException{
		BufferedReader data=null;
		try{
			data=new BufferedReader(new FileReader(file));
		}catch(FileNotFoundException e){
			System.out.println("File: '"+file+"' not found!");
		}
		ArrayList<String> id= new ArrayList<String>(1000);
		ArrayList<Integer> start= new ArrayList<Integer>(1000), stop= new ArrayList<Integer>(1000);
		String readedLine;
		while((readedLine=data.readLine())!=null){
			String[] line=readedLine.split("\t");
			id.add(line[0]);
			start.add(Integer.parseInt(line[1]));
			stop.add(Integer.parseInt(line[2]));
		}
		data.close();
		int L=id.size();
		int[] startPos= new int[L], stopPos= new int[L];
		for(int i=0; i<L; i++){
			startPos[i]=start.get(i);
			stopPos[i]=stop.get(i);
		}
		return new Annotation(id.toArray(new String[0]), startPos, stopPos);
	}
	
}
