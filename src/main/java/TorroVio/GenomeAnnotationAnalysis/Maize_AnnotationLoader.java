/*
 * Reads a tab-separated annotation table into per-chromosome arrays and answers lookups by tile
 * identifier. The constructor reads the file twice: first to count rows per chromosome, then to
 * fill arrays of exactly that size. Each row holds the identifier, start, stop and nine category
 * flags, where "1" means the flag is set. getAnnotation turns a row into an AnnotatedTile and
 * keeps a per-chromosome search cursor, so queries made in file order run as a single forward
 * scan. resetSearchCounters moves every cursor back to the start.
 */
package TorroVio.GenomeAnnotationAnalysis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Maize_AnnotationLoader {
    
    private String[][] identifier;
    private int [][]start;
    private int [][]stop;
    private int[] numberOfIdentifiers; // for each chromosome
    private boolean[][][] annotation; //chromosome:line:category    category={CDS,gene,exon,intron,mRNA,rRNA,DNA-Transposon,Retroelement,Class_III}   
    /**
     * Index of the row just after the last hit for each chromosome; getAnnotation starts its
     * search here instead of at row 0.
     */
    private int[] startSearchPos; // For each chromosome
    private int numberOfChromosomes;
    String[] categories=new String[]{"CDS","gene","exon","intron","mRNA","rRNA","DNA-Transposon","Retroelement","Class_III"};
    private int numberOfCategories;
    
    public Maize_AnnotationLoader(String annotationFile,int numberOfChromosomes) throws IOException{
        this.numberOfChromosomes=numberOfChromosomes;
        startSearchPos=new int[this.numberOfChromosomes];
        numberOfIdentifiers=new int[this.numberOfChromosomes];
        annotation=new boolean[this.numberOfChromosomes][][];
        numberOfCategories=categories.length;
        // Load Annotation Database
        identifier=new String[this.numberOfChromosomes][];
        start=new int[this.numberOfChromosomes][];
        stop=new int[this.numberOfChromosomes][];
        // Determine number of lines to create Arrays
        BufferedReader data=null;
        try{ data=new BufferedReader(new FileReader(annotationFile)); }
        catch(FileNotFoundException e){ System.out.println("File: '"+annotationFile+"' not found!"); throw e; }
        String readedLine;
        try{
        // The first line of the file is a header; it is skipped in both passes so that the counts
        // and the filled rows match.
        data.readLine(); // Ignore first line
        while((readedLine=data.readLine())!=null){
            String[] line=readedLine.split("\t");
            String chrCode=line[0].split("_")[0];
            int chr;
            if(chrCode.length()<5){
                chrCode=chrCode.substring(3,4);
                // Unlike AnnotatedTile.getChromosomeOfTile, a non-digit here makes
                // Integer.parseInt throw a NumberFormatException rather than giving index 10.
                chr=Integer.parseInt(chrCode)-1;
            }else{ 
                chrCode=chrCode.substring(3,5);
                if(chrCode.equals("10")) chr=9;
                else chr=10;
            }
            // Counting happens before any arrays exist, so each chromosome's arrays below can be
            // allocated at their exact size.
            numberOfIdentifiers[chr]++;
        }
        }finally{ data.close(); }
        data=null;
        // Create Arrays
        try{ data=new BufferedReader(new FileReader(annotationFile)); }
        catch(FileNotFoundException e){ System.out.println("File: '"+annotationFile+"' not found!"); }
        for(int i=0;i<this.numberOfChromosomes;i++){
            identifier[i]=new String[numberOfIdentifiers[i]];
            annotation[i]=new boolean[numberOfIdentifiers[i]][numberOfCategories];
            start[i]=new int[numberOfIdentifiers[i]];
            stop[i]=new int[numberOfIdentifiers[i]];
        }
        // Load Annotation File
        try{
        data.readLine(); // Ignore first line
        // Next free row for each chromosome during the fill pass; after the pass it equals
        // numberOfIdentifiers.
        int[] idCounter=new int[this.numberOfChromosomes];
        while((readedLine=data.readLine())!=null){
            String[] line=readedLine.split("\t");
            String chrCode=line[0].split("_")[0];
            int chr;
            if(chrCode.length()<5){
                chrCode=chrCode.substring(3,4);
                chr=Integer.parseInt(chrCode)-1;
            }else{ 
                chrCode=chrCode.substring(3,5);
                if(chrCode.equals("10")) chr=9;
                else chr=10;
            }
            identifier[chr][idCounter[chr]]=line[0];
            start[chr][idCounter[chr]]=Integer.parseInt(line[1]);
            stop[chr][idCounter[chr]]=Integer.parseInt(line[2]);
            for(int l=0;l<numberOfCategories;l++){
                // Flag columns begin at column 3, in the same order as categories; any text other
                // than "1" counts as not set.
                if(line[3+l].equals("1")) annotation[chr][idCounter[chr]][l]=true;
                else annotation[chr][idCounter[chr]][l]=false;
            }
            idCounter[chr]++;
        }
        }finally{ data.close(); }
    }
    
    /**
     * Scans the whole chromosome from row 0 and leaves the search cursor unchanged, so calling it
     * does not affect getAnnotation.
     */
    public boolean checkIfTileIsOnChip(String identifier){
        String chrCode=identifier.split("_")[0];
        int chr;
        if(chrCode.length()<5){
            chrCode=chrCode.substring(3,4);
            chr=Integer.parseInt(chrCode)-1;
        }else{ 
            chrCode=chrCode.substring(3,5);
            if(chrCode.equals("10")) chr=9;
            else chr=10;
        }
        boolean found=false;
        for(int i=0;i<numberOfIdentifiers[chr];i++){
            if(identifier.equals(this.identifier[chr][i])){ found=true; break; }
        }
        return found;
    }
    
    public AnnotatedTile getAnnotation(String identifier){
        // returns null if it does not find a tile with the given identifier 
        String chrCode=identifier.split("_")[0];
        int chr;
        if(chrCode.length()<5){
            chrCode=chrCode.substring(3,4);
            chr=Integer.parseInt(chrCode)-1;
        }else{ 
            chrCode=chrCode.substring(3,5);
            if(chrCode.equals("10")) chr=9;
            else chr=10;
        }
        int pos=-1;
        boolean found=false;
        // An identifier that lies before the cursor is not found until resetSearchCounters is
        // called, even though it is stored.
        for(int i=startSearchPos[chr];i<numberOfIdentifiers[chr];i++){
            if(identifier.equals(this.identifier[chr][i])){ 
                pos=i;
                found=true;
                // Moves the cursor past the hit, so asking for the same identifier twice in a row
                // returns null the second time.
                startSearchPos[chr]=i+1;
                break; 
            }
        }
        
        int[] anno=new int[numberOfCategories];
        int nrOfCategories=0;
        // A row with no flags set still gives a tile, with isAnnotated false and a category count
        // of 0.
        boolean isAnnotated=false;
        if(found){
            for(int l=0;l<numberOfCategories;l++){
                if(annotation[chr][pos][l]){ 
                    anno[l]=1;
                    nrOfCategories++;
                    isAnnotated=true;
                }
            }
        }else{
            System.out.println("Not found: "+identifier);
            return null;
        }
        
        return new AnnotatedTile(identifier,start[chr][pos],stop[chr][pos],isAnnotated,nrOfCategories,anno);
    }
    
    /**
     * Replaces the cursors with a fresh zeroed array, so the next lookups on every chromosome
     * search again from row 0.
     */
    public void resetSearchCounters(){ startSearchPos=new int[numberOfChromosomes]; }
    
}
