/*
 * Loads one expression file with AffyExpressionFileLoader, calls getStatistics, and prints each
 * expression value stored for one fixed Affy identifier, one per line.
 */
package RenteFen;

import java.io.IOException;
import java.util.ArrayList;

public class Test_affyExpressionFileLoader {
  /**
   * main method
   * @param args none arguments
   */
  public static void main(String[] args) throws IOException {
    String file = "/home/kellner/dataSets/PhytophthoraResponse/Phytophthora2008/data/MAS5.txt";
    AffyExpressionFileLoader loader = new AffyExpressionFileLoader(file,true);
    loader.getStatistics();
    ArrayList<Double> expressionData = loader.getExpressionDataForAffyID("244909_at");
    for( int i = 0; i < expressionData.size(); i++ ) {
      System.out.println(expressionData.get(i) );
    }
  }
}
