package RenteFen;

import java.io.IOException;
import java.util.ArrayList;

public class Test_chromosomeFile {
  /**
   * main method
   * @param args
   * @throws IOException 
   */
  public static void main(String[] args) throws IOException {
    // load AffyID to LocusID mapping
    String file = "/home/kellner/dataSets/PhytophthoraResponse/Phytophthora2008/data/affyIDsToLocusIDs.csv";
    AffyToLocusLoader affyToLocusLoader = new AffyToLocusLoader(file, true);
    affyToLocusLoader.getStatistics();
    // load MAS5 expression file
    file = "/home/kellner/dataSets/PhytophthoraResponse/Phytophthora2008/data/MAS5.txt";
    AffyExpressionFileLoader affyExpressionFileLoader = new AffyExpressionFileLoader(file, true);
    affyExpressionFileLoader.getStatistics();
    // load chromosome 1 file
    file = "/home/kellner/dataSets/PhytophthoraResponse/Phytophthora2008/data/chr1.csv";
    ChromosomeFileLoader chrFile = new ChromosomeFileLoader( file, true );
    int numberOfAffyIDs = affyExpressionFileLoader.getNumberOfAffyIdentifiers();
    for( int i = 0; i < numberOfAffyIDs; i++ ) {
      String affyID = affyExpressionFileLoader.getAffyID(i);            
      ArrayList<Double> expression = affyExpressionFileLoader.getExpressionDataForAffyID(i);
      ArrayList<String> locusID = affyToLocusLoader.getLocusIdentifierForAffyID(affyID);
      // add expression data to chromosome 1 loci, print Affy IDs without locus mapping
      if( locusID != null ) {
        int numberOfLocusIDs = locusID.size();
        for( int j = 0; j < numberOfLocusIDs; j++ ) {
          String locus = locusID.get(j);
          if( locus.charAt(2) == '1' )
            chrFile.addExpressionDataToLocus(locus, expression);
        }
      } else {
        System.out.println(affyID);
      }
    }
    // check completeness and print statistics
    chrFile.isComplete();
    chrFile.getStatistic();
  }

}
