/*
 * Holds one gene's locus tag, name, start, stop and strand, prints them as a tab-separated row,
 * and orders genes by start position alone.
 */
package EvlaVio;

class geneInfo implements java.lang.Comparable {
    private String geneID;  
    private String geneName;
    private int start;
    private int stop;
    private int strand;
    
    public geneInfo(String geneID, String geneName, int start, int stop, int strand) {
      this.geneID     = geneID;
      this.geneName   = geneName;
      this.start      = start;
      this.stop       = stop;
      this.strand     = strand;
    }
    
    @Override
    public String toString() {
      return geneID+"\t"+start+"\t"+stop+"\t"+strand+"\t"+geneName;
    }

    @Override
    public int compareTo(Object o) {
      geneInfo c = (geneInfo) o;
      // Genes with equal starts compare as 0 even when their stops or tags differ.
      if(start<c.start)
        return -1;
      else if(start==c.start)
        return 0;
      else 
        return 1;
    }
}
