/*
 * Opens the GenBank file named by the first argument, keeps the CDS features of each sequence and
 * prints each one's locus_tag; it exits with status -1 if the file cannot be opened.
 */
package EvlaVio;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.biojava.bio.BioException;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.seq.Feature;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.seq.SequenceIterator;
import org.biojava.bio.seq.StrandedFeature;
import org.biojava.bio.seq.io.SeqIOTools;

public class GeneBankReader {

  public GeneBankReader() {
  }

  public static void main(String[] args) throws NoSuchElementException, BioException {    
    BufferedReader     br = null;
    
    // --------------------------------------------------------------
    // Read the sequence data
    // --------------------------------------------------------------
    try {
      br = new BufferedReader(new FileReader(args[0]));         
    } catch( FileNotFoundException ex ) {
      ex.printStackTrace();
      System.exit(-1);
    }
  
    // --------------------------------------------------------------
    // Extract CDS regions
    // --------------------------------------------------------------
    String type = "CDS";
    SpecificFeatureFilter sff = new SpecificFeatureFilter(type);
    
    SequenceIterator sequences = SeqIOTools.readGenbank(br);
      
    while (sequences.hasNext()) {
      Sequence seq = sequences.nextSequence();  
      Iterator fi = seq.filter( sff ).features();

      // The lines around this print show whether the filter left any feature in the current
      // sequence.
      System.out.println("Hier 1");
      System.out.println(fi.hasNext());
      System.out.println("Hier 2");
      while (fi.hasNext()) {
        Feature f  = (Feature) fi.next();

        System.out.println("feature " + f.getAnnotation().getProperty("locus_tag") );

        int startMRNA   = f.getLocation().getMin();
        int endMRNA     = f.getLocation().getMax();
        int strand      = ((StrandedFeature) f).getStrand().getValue();

        // With both contexts at zero, the minus-strand slice below covers only the end position.
        int leftContext = 0;
        int rightContext = 0;

        if(strand!=1) {
          String s = seq.subStr(endMRNA-rightContext, endMRNA+leftContext);
          // Minus-strand slices are reverse complemented so they read along the feature's strand;
          // plus-strand features take no slice here.
          s        = DNATools.reverseComplement(DNATools.createDNA(s)).seqString();
        }
      }
    }
  }
}
