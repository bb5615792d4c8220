/*
 * Loads one expression data set and calls getExpressionDifferencesForPairConfiguration in turn for
 * three reference/test column triples, each tagged with its own label string ("6h", "12h", "24h").
 */
package RenteFen;

public class Test_ArabidopsisAffyDataLoader {

    public static void main(String[] args) throws Exception {
        String file = "/home/user/dataSets/PhytophthoraResponse/Phytophthora2008/data/MAS5.txt";
        ArabidopsisAffyDataLoader loader = new ArabidopsisAffyDataLoader(file, false, true);
        int[] ref = new int[] {0, 1, 2};
        int[] exp = new int[] {9, 10, 11};
        loader.getExpressionDifferencesForPairConfiguration(ref, exp, "6h");
        ref = new int[] {3, 4, 5};
        exp = new int[] {12, 13, 14};
        loader.getExpressionDifferencesForPairConfiguration(ref, exp, "12h");
        ref = new int[] {6, 7, 8};
        exp = new int[] {15, 16, 17};
        loader.getExpressionDifferencesForPairConfiguration(ref, exp, "24h");
    }
}
