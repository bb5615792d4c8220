/*
 * Holds one genomic tile (identifier, start, stop) with a 0/1 vector over nine fixed annotation
 * categories, and builds statistics from arrays of such tiles.
 * Maize_AnnotationLoader.getAnnotation creates the tiles and fills the vector in the same category
 * order as the static list here. The static methods sum these vectors with add to get per-category
 * totals, then format the totals as aligned text reports, as a tab-separated line or as a filtered
 * list of identifiers. The totals layout is slot 0 for unannotated tiles and slot i+1 for category
 * i, and the significance report indexes its values the same way. compareTo orders tiles by a
 * chromosome index taken from the identifier prefix, then by start.
 */
package TorroVio.GenomeAnnotationAnalysis;

import java.util.ArrayList;

public class AnnotatedTile implements Comparable{
    
    private boolean isAnnotated;
    /**
     * Number of categories this tile is flagged in, from 0 to 9; the summaries use it as an index
     * into an array of length 10.
     */
    private int numberOfCategories;
    /**
     * One entry per category in the order of the static list, 1 where the tile carries that
     * annotation; getAnnotatedCategories treats only exactly 1 as set.
     */
    private int annotation[];
    private String identifier;
    private int start;
    private int stop;
    
    /**
     * The position in this list is the index into every annotation vector, and the loader's own
     * category list uses the same order.
     */
    private static String categories[]=new String[]{"CDS","gene","exon","intron","mRNA","rRNA","DNA-Transposon","Retroelement","Class_III"};
    private static int numberOfDifferentCategories=categories.length;
    
    public AnnotatedTile(String identifier, int start, int stop,boolean isAnnotated,int numberOfCategories,int[] annotation){
        this.identifier=identifier;
        this.start=start;
        this.stop=stop;
        this.isAnnotated=isAnnotated;
        this.numberOfCategories=numberOfCategories;
        this.annotation=annotation;
    }
    
    @Override
    public int compareTo(Object o){
        AnnotatedTile c=(AnnotatedTile)o;
        int thisChr=getChromosomeOfTile(identifier);
        int otherChr=getChromosomeOfTile(c.identifier);
        if(thisChr < otherChr) return -1;
        if(thisChr == otherChr){
            if(start<c.start) return -1;
            if(start==c.start) return 0;
            return 1;
        }
        return 1;
    }
    
    /**
     * Maps each requested name to its index in the static list, and returns an empty array as soon
     * as one name has no match. It then keeps tiles whose vector is nonzero at every requested
     * index, so {"CDS","gene"} keeps only tiles carrying both. With an empty name array no index
     * is checked, so every tile's identifier is returned.
     */
    public static String[] getIdentifier(AnnotatedTile[] tiles,String[] categories){
        ArrayList<Integer> categoryIdentifier=new ArrayList<Integer>(10);
        int L=categories.length;
        for(int i=0;i<L;i++){
            // Remembers the list size before the inner search; if the size has not grown
            // afterwards, the name matched no category.
            int found=categoryIdentifier.size();
            for(int c=0;c<numberOfDifferentCategories;c++){
                if(categories[i].equals(AnnotatedTile.categories[c])){
                    categoryIdentifier.add(c);
                    break;
                }
            }
            if(categoryIdentifier.size()==found) return new String[0];
        }
        L=categoryIdentifier.size();
        int T=tiles.length;
        ArrayList<String> identifier=new ArrayList<String>(100);
        for(int t=0;t<T;t++){
            boolean annotated=true;
            for(int l=0;l<L;l++){
                if(tiles[t].annotation[categoryIdentifier.get(l)]==0){
                    annotated=false;
                    break;
                }
            }
            if(annotated) identifier.add(tiles[t].identifier);
        }
        // Each selected identifier is also printed to standard output before the array is
        // returned.
        for(int i=0;i<identifier.size();i++){
            System.out.println(identifier.get(i));
        }
        return identifier.toArray(new String[0]);
    }
    
    public boolean isAnnotated(){
        return isAnnotated;
    }
    
    public int[] getCategories(){
        // Returns the tile's own array, so any change a caller makes to it alters this tile.
        return annotation;
    }
    
    /**
     * Adds up the vectors of annotated tiles and appends the totals as lines padded to a common
     * column. With zero tiles, 0/0 gives NaN, Math.round turns NaN into 0, and so both percentages
     * print as 0.0.
     */
    public static String getSummary(AnnotatedTile[] tiles,String experiment){
        int totalNumberOfTiles=tiles.length;
        int numberOfTilesWithAnnotation=0;
        int[] totalNumberOfTilesAnnotatedInSeveralCategories=new int[numberOfDifferentCategories+1];
        int[] anno=new int[numberOfDifferentCategories];
        for(int i=0;i<totalNumberOfTiles;i++){
            if(tiles[i].isAnnotated){
                numberOfTilesWithAnnotation++;
                anno=add(anno,tiles[i].annotation);
            }
            // The index is the tile's category count, so that count must lie in 0..9 to stay
            // inside this array of length 10.
            totalNumberOfTilesAnnotatedInSeveralCategories[tiles[i].numberOfCategories]++;
        }
        
        StringBuffer output=new StringBuffer(1000);
        
        
        output.append(experiment);
        output.append("\n");
        // Underlines the experiment name with one dash per character.
        for(int i=0;i<experiment.length();i++) output.append("-");
        output.append("\n");
        
        output.append("Number of tiles                        = "+totalNumberOfTiles);
        output.append("\n");
        output.append("Number of tiles with annotation        = "+numberOfTilesWithAnnotation);
        output.append("\n");
        output.append("Number of tiles without annotation     = "+(totalNumberOfTiles-numberOfTilesWithAnnotation));
        output.append("\n");
        output.append("Percentage of tiles with annotation    = "+(round((double)numberOfTilesWithAnnotation/(double)totalNumberOfTiles*100d)));
        output.append("\n");
        output.append("Percentage of tiles without annotation = "+(round((double)(totalNumberOfTiles-numberOfTilesWithAnnotation)/(double)totalNumberOfTiles*100d)));
        output.append("\n");
        
        output.append("\n");
        output.append("Distribution of annotations");
        output.append("\n");
        output.append("---------------------------");
        output.append("\n");
        output.append("No Annotation:");
        // Pads each label so that all values begin in the same column: "No Annotation" is 13
        // characters, so 17 spaces follow the colon; "CDS" gets 27.
        int L=30-"No Annotation".length();
        for(int l=0;l<L;l++) output.append(" ");
        output.append(totalNumberOfTiles-numberOfTilesWithAnnotation);
        output.append("\n");
        for(int i=0;i<numberOfDifferentCategories;i++){
            output.append(categories[i]+":");
            L=30-categories[i].length();
            for(int l=0;l<L;l++) output.append(" ");
            output.append(anno[i]);
            output.append("\n");
        }
        
        return output.toString();
    }
    
    /**
     * Builds the same header as getSummary, then a five-column table of real counts, mean random
     * counts and two significance values. Each column is padded to 30 characters, and a value
     * longer than 30 gets no padding.
     */
    public static String getSummaryWithComparisonToRandomChoices(AnnotatedTile[] tiles,String experiment,Maize_SignificanceAnalyzer.SignificanceResults sigRes){
        int totalNumberOfTiles=tiles.length;
        int numberOfTilesWithAnnotation=0;
        int[] totalNumberOfTilesAnnotatedInSeveralCategories=new int[numberOfDifferentCategories+1];
        int[] anno=new int[numberOfDifferentCategories];
        for(int i=0;i<totalNumberOfTiles;i++){
            if(tiles[i].isAnnotated){
                numberOfTilesWithAnnotation++;
                anno=add(anno,tiles[i].annotation);
            }
            totalNumberOfTilesAnnotatedInSeveralCategories[tiles[i].numberOfCategories]++;
        }
        
        StringBuffer output=new StringBuffer(1000);
        
        
        output.append(experiment);
        output.append("\n");
        for(int i=0;i<experiment.length();i++) output.append("-");
        output.append("\n");
        
        output.append("Number of tiles                        = "+totalNumberOfTiles);
        output.append("\n");
        output.append("Number of tiles with annotation        = "+numberOfTilesWithAnnotation);
        output.append("\n");
        output.append("Number of tiles without annotation     = "+(totalNumberOfTiles-numberOfTilesWithAnnotation));
        output.append("\n");
        output.append("Percentage of tiles with annotation    = "+(round((double)numberOfTilesWithAnnotation/(double)totalNumberOfTiles*100d)));
        output.append("\n");
        // The second percentage is 100 minus the rounded first, so the two always add to 100; for
        // 1 of 3 tiles this prints 33.33 and 66.67.
        output.append("Percentage of tiles without annotation = "+round(100.0-round((double)numberOfTilesWithAnnotation/(double)totalNumberOfTiles*100d)));
        output.append("\n");
        
        output.append("\n");
        output.append("Distribution of annotations");
        output.append("\n");
        output.append("---------------------------");
        output.append("\n\n");
        output.append("Category");
        int L=30-"Category".length();
        for(int l=0;l<L;l++) output.append(" ");
        output.append("Real Counts");
        L=30-"Real Counts".length();
        for(int l=0;l<L;l++) output.append(" ");
        output.append("Random Counts["+sigRes.getNumberOfRepeats()+"]");
        L=30-("Random Counts["+sigRes.getNumberOfRepeats()+"]").length();
        for(int l=0;l<L;l++) output.append(" ");
        output.append("Less[pVal="+sigRes.getPValue()+"]");
        L=30-("Less[pVal="+sigRes.getPValue()+"]").length();
        for(int l=0;l<L;l++) output.append(" ");
        output.append("More[pVal="+sigRes.getPValue()+"]");
        L=30-("More[pVal="+sigRes.getPValue()+"]").length();
        for(int l=0;l<L;l++) output.append(" ");
        output.append("\n");
        output.append("No Annotation:");
        L=30-"No Annotation".length();
        for(int l=0;l<L;l++) output.append(" ");
        output.append(totalNumberOfTiles-numberOfTilesWithAnnotation);
        L=30-(""+(totalNumberOfTiles-numberOfTilesWithAnnotation)).length();
        for(int l=0;l<L;l++) output.append(" ");
        // Row 0 of the significance results is the unannotated count, matching slot 0 of
        // getTotalCountsInCategories.
        output.append(sigRes.getMeanCounts()[0]);
        L=30-(""+sigRes.getMeanCounts()[0]).length();
        for(int l=0;l<L;l++) output.append(" ");
        output.append(sigRes.getSignificanceForLessCounts(0));
        L=30-(""+sigRes.getSignificanceForLessCounts(0)).length();
        for(int l=0;l<L;l++) output.append(" ");
        output.append(sigRes.getSignificanceForMoreCounts(0));
        L=30-(""+sigRes.getSignificanceForMoreCounts(0)).length();
        for(int l=0;l<L;l++) output.append(" ");
        output.append("\n");
        for(int i=0;i<numberOfDifferentCategories;i++){
            output.append(categories[i]+":");
            L=30-categories[i].length();
            for(int l=0;l<L;l++) output.append(" ");
            output.append(anno[i]);
            L=30-(""+anno[i]).length();
            for(int l=0;l<L;l++) output.append(" ");
            // Category i is read from slot i+1 of the significance results, one slot past the
            // first row.
            output.append(sigRes.getMeanCounts()[i+1]);
            L=30-(""+sigRes.getMeanCounts()[i+1]).length();
            for(int l=0;l<L;l++) output.append(" ");
            output.append(sigRes.getSignificanceForLessCounts(i+1));
            L=30-(""+sigRes.getSignificanceForLessCounts(i+1)).length();
            for(int l=0;l<L;l++) output.append(" ");
            output.append(sigRes.getSignificanceForMoreCounts(i+1));
            L=30-(""+sigRes.getSignificanceForMoreCounts(i+1)).length();
            for(int l=0;l<L;l++) output.append(" ");
            output.append("\n");
        }
        
        return output.toString();
    }
    
    /**
     * Returns 10 counts, with unannotated tiles in slot 0 and per-category totals in slots 1..9.
     * For example, 5 tiles where one is CDS only and one is CDS and gene give
     * [3,2,1,0,0,0,0,0,0,0].
     */
    public static int[] getTotalCountsInCategories(AnnotatedTile[] tiles){
        int totalNumberOfTiles=tiles.length;
        int numberOfTilesWithAnnotation=0;
        int[] anno=new int[numberOfDifferentCategories];
        for(int i=0;i<totalNumberOfTiles;i++){
            if(tiles[i].isAnnotated){
                numberOfTilesWithAnnotation++;
                anno=add(anno,tiles[i].annotation);
            }
        }
        int[] res=new int[numberOfDifferentCategories+1];
        int numberOfTilesWithoutAnnotation=totalNumberOfTiles-numberOfTilesWithAnnotation;
        res[0]=numberOfTilesWithoutAnnotation;
        for(int i=0;i<numberOfDifferentCategories;i++){
            res[i+1]=anno[i];
        }
        return res;
    }
    
    /**
     * Returns accession, state and the 10 totals separated by tabs, ending with a newline instead
     * of a trailing tab.
     */
    public static String getShortSummary(String accession,String state,AnnotatedTile[] tiles){
        int[] counts=getTotalCountsInCategories(tiles);
        int T=counts.length;
        String res=accession+"\t"+state+"\t";
        for(int i=0;i<T;i++){
            res+=counts[i];
            if(i==T-1) res+="\n";
            else res+="\t";
        }
        return res;
    }
    
    public boolean getIsAnnotated(){ return isAnnotated; }
    public String getIdentifier(){ return identifier; }
    public int getStart(){ return start; }
    public int getStop(){ return stop; }
    
    public boolean[] getAnnotatedCategories(){
        boolean[] res=new boolean[annotation.length];
        for(int i=0;i<annotation.length;i++){
            if(annotation[i]==1) res[i]=true;
            else res[i]=false;
        }
        return res;
    }
    
    /**
     * Returns a new array rather than updating either argument; both inputs need at least nine
     * entries, and any beyond nine are ignored.
     */
    private static int[] add(int anno1[],int anno2[]){
        int[] sum=new int[numberOfDifferentCategories];
        for(int i=0;i<numberOfDifferentCategories;i++){
            sum[i]=anno1[i]+anno2[i];
        }
        return sum;
    }    
    /**
     * Rounds to two decimals: 33.3333 becomes 3333.33, is rounded to 3333, and ends as 33.33.
     */
    private static double round(double value){ return Math.round(value*100d)/100d; }
    
    /**
     * Gives each count as a percentage of the sum, rounded to two decimals; {1,3} becomes
     * {25.0,75.0}. An all-zero input divides 0 by 0, and round turns that NaN into 0.0.
     */
    private static double[] percentages(int[] counts){
        int L=counts.length;
        double res[]=new double[L];
        double totalSum=0; 
        for(int i=0;i<L;i++){ 
            res[i]=counts[i]; 
            totalSum+=res[i];
        }
        for(int i=0;i<L;i++){
            res[i]=round(res[i]/totalSum*100d);
        }
        return res;
    }
    
    // Single-digit chromosome codes map to 0..8, "10" to 9, anything else to 10
    private static int getChromosomeOfTile(String identifier){
        int chr=0;
        // Uses only the part before the first underscore. A prefix shorter than five characters
        // takes the character at index 3, so "chr7" gives '7' and then index 6. A longer prefix
        // takes characters 3 and 4.
        String chrCode=identifier.split("_")[0];
        if(chrCode.length()<5){
            chrCode=chrCode.substring(3,4);
            chr=Character.isDigit(chrCode.charAt(0))?Integer.parseInt(chrCode)-1:10;
        }else{
            chrCode=chrCode.substring(3,5);
            if(chrCode.equals("10")) chr=9;
            else chr=10;
        }
        return chr;
    }
    
}
