/*
 * Reads annotated chromosome files in GenBank format with BioJava and writes out either gene
 * locations or sequence slices next to selected coding regions. Both routines stream each file's
 * sequences and keep only the features a type filter accepts. For each kept feature they read the
 * locus_tag, location and strand, and they build one text buffer that MelnoVan_2 writes to a file
 * in a single call at the end. main switches the two routines with boolean flags; with the shown
 * values only the upstream extraction runs, over five chromosome files and a fixed list of
 * identifiers.
 */
package EvlaVio;

import MelnoVan.MelnoVan_2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.biojava.bio.BioException;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.seq.Feature;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.seq.SequenceIterator;
import org.biojava.bio.seq.StrandedFeature;
import org.biojava.bio.seq.io.SeqIOTools;

public class GenBankParser {

  public GenBankParser() {
  }

  public static void main(String[] args) throws Exception {
    String[] chr = new String[]{"chr1","chr2","chr3","chr4","chr5"};

    String genBank = ".gbk";
    String output  = ".csv";
    String inputPath  = "/home/user/dataSets/ArabidopsisGenome/";
    String outputPath = "/home/user/";

    // Left false, so the location export below is skipped.
    boolean chrLoc = false;
    
    // Extract all chromosomal locations to *.csv files
    if(chrLoc)
      for(int i=0;i<chr.length;i++) {
        extractChromosomalLocations(inputPath+chr[i]+genBank,outputPath+chr[i]+output);
      }
    
    
    boolean upstreamRegions = true;    
    int nrChr = 5;
    String[] genBankFile  = new String[nrChr];
  
    for(int i=0;i<nrChr;i++) {
      genBankFile[i] = inputPath+chr[i]+genBank;
    }
    
    //**************** Look for specific identifier **********************
    ArrayList<String> ids    = new ArrayList<String>(100);
    ids.add("AT1G32550");
    ids.add("AT1G52680");
    ids.add("AT1G52690");
    ids.add("AT1G67730");
    ids.add("AT2G21830");
    ids.add("AT3G01570");
    ids.add("AT3G12300");
    ids.add("AT3G15290");
    ids.add("AT3G15310");
    ids.add("AT4G04840");
    ids.add("AT4G04870");
    ids.add("AT4G16370");
    ids.add("AT4G25130");
    ids.add("AT4G26520");
    ids.add("AT4G27130");
    ids.add("AT5G06980");
    ids.add("AT5G07500");
    ids.add("AT5G13670");
    ids.add("AT5G16760");
    ids.add("AT5G22470");
    ids.add("AT5G50360");
    
    // Extract a range of basepairs for each identifier in the list
    String outputFile = "/home/user/upstreamRegionsSeedSpecificNotInGene.txt";   
    // The 200 bases before each CDS on its own strand: a plus-strand CDS starting at 1001 yields
    // 801 to 1000.
    int leftContext = 200;
    int rightContext = -1;
    
    if(upstreamRegions)
      extractUpstreamRegions(genBankFile,outputFile,ids,leftContext,rightContext);
  
  }

  
  private static void extractChromosomalLocations(String genBankFile, String outputFile) throws NoSuchElementException,BioException,IOException {
    BufferedReader     genBank = new BufferedReader(new FileReader(genBankFile));
    System.out.println("Reading: "+genBankFile);
    SpecificFeatureFilter sff = new SpecificFeatureFilter("gene");
  
    SequenceIterator genes = SeqIOTools.readGenbank(genBank);
  
    ArrayList<geneInfo> geneContainer = new ArrayList<geneInfo>(10000);
  
    while (genes.hasNext()) {
      Sequence gene      = genes.nextSequence();
      // Only features of type gene pass the filter, and the cast below requires each of them to be
      // a StrandedFeature.
      Iterator geneFeatureIterator    = gene.filter( sff ).features();    
  
      while(geneFeatureIterator.hasNext()) {
        Feature   geneFeature     = (Feature) geneFeatureIterator.next();        
        String    geneID          = geneFeature.getAnnotation().getProperty("locus_tag").toString();
        // Genes without a gene annotation get an empty name column.
        String    geneName        = "";
        
        if(geneFeature.getAnnotation().containsProperty("gene"))
          geneName = geneFeature.getAnnotation().getProperty("gene").toString();
        
        int       start           = geneFeature.getLocation().getMin();
        int       end             = geneFeature.getLocation().getMax();
        int       strand          = ((StrandedFeature) geneFeature).getStrand().getValue();
  
        geneContainer.add(new geneInfo(geneID,geneName,start,end,strand));
      }
    }
  
    genBank.close();
    geneInfo[] completeGenes  = geneContainer.toArray(new geneInfo[0]);
    // Sorts by start position only; Arrays.sort on objects is stable, so genes with equal starts
    // keep the order in which they were read.
    Arrays.sort(completeGenes);
    int N                     = completeGenes.length;
    StringBuffer res          = new StringBuffer(10000);
    res.append("Locus\tStart\tEnd\tStrand\tGene\n");
    // A newline goes only between records, so the file has a header line and no trailing newline.
    for(int i=0;i<N;i++) {
      res.append(completeGenes[i].toString());
      if(i<N-1) 
        res.append("\n");
    }
    
    MelnoVan_2.writeStringToFile(outputFile,res.toString());
  }

  private static void extractUpstreamRegions(String[] genBankFile, String outputFile, ArrayList<String> identifier, int leftContext, int rightContext) throws Exception{
    // Only CDS features whose locus_tag is in the identifier list pass this filter.
    ExtendedSpecificFeatureFilter sff = new ExtendedSpecificFeatureFilter("CDS");
    int N = identifier.size();
    for(int i=0;i<N;i++) 
      sff.add(identifier.get(i));
      
    StringBuffer entries = new StringBuffer(sff.getNumberOfIdentifiers());
    for(int i=0;i<genBankFile.length;i++) {     
      System.out.println("Read: "+genBankFile[i]);
      BufferedReader     chromosome = new BufferedReader(new FileReader(genBankFile[i]));
      SequenceIterator   sequences       = SeqIOTools.readGenbank(chromosome);
      
      while (sequences.hasNext()) {
        Sequence seq = sequences.nextSequence();  
        Iterator fi = seq.filter( sff ).features();        
        while (fi.hasNext()) {
          Feature f       = (Feature) fi.next();
          String tag      = f.getAnnotation().getProperty("locus_tag").toString();
          int strand      = ((StrandedFeature) f).getStrand().getValue();
          int start       = f.getLocation().getMin();
          int end         = f.getLocation().getMax();

          System.out.println("" + tag + "\t" + start + "\t" + end + "\t"+ strand);
          
          // Plus-strand regions are anchored at the CDS start; every other strand value takes the
          // minus-strand branch, which is anchored at the end.
          if(strand==1) {
            entries.append("> " + tag +  " " + (start-leftContext) + " " + (start+rightContext) + " " + strand);
            entries.append("\n");
            entries.append(seq.subStr(start-leftContext, start+rightContext));
            entries.append("\n");
          } else {
            // The slice runs from end - rightContext to end + leftContext and is then reverse
            // complemented so it reads along the gene's own strand; with end 5000 and the contexts
            // from main this covers positions 5001 to 5200, output reading from 5200 down to 5001.
            String s    = seq.subStr(end-rightContext, end+leftContext);
            s           = DNATools.reverseComplement(DNATools.createDNA(s)).seqString();
            // The header still lists the lower coordinate first and the higher second, as on the
            // plus strand.
            entries.append("> " + tag +  " " + (end-rightContext) + " " + (end+leftContext) + " " + strand);
            entries.append("\n");
            entries.append(s);
            entries.append("\n");
          }
        }      
      }
      // Each file is closed before the next one opens, and the collected text is written only
      // once, after all files.
      chromosome.close();
    }
    
    MelnoVan_2.writeStringToFile(outputFile,entries.toString());
  }
  
  
}
