/*
 * Loads an Affy-to-locus mapping file, calls getStatistics, prints whether one fixed Affy
 * identifier is present, then prints each locus identifier mapped to it, one per line.
 */
package RenteFen;

import java.io.IOException;
import java.util.ArrayList;

public class Test_affyToLocusLoader {
  /**
   * main method
   * @param args none arguments
   */
  public static void main(String[] args) throws IOException {
    String file = "/home/kellner/dataSets/PhytophthoraResponse/Phytophthora2008/data/affyIDsToLocusIDs.csv";
    AffyToLocusLoader loader = new AffyToLocusLoader(file,true);
    loader.getStatistics();
    System.out.println( loader.containsAffyID("244916_at") );
    ArrayList<String> locusIdentifiers = loader.getLocusIdentifierForAffyID("244916_at");
    for( int i = 0; i < locusIdentifiers.size(); i++ ) {
      System.out.println( locusIdentifiers.get(i) );
    }    
  }
}
