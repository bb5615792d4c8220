/*
 * Loads probe tiles from a tab-separated table, then marks which tiles contain each listed
 * position and writes the match table.
 */
package MelnoVan;

public class TestListMapper {
  
  public static void main(String[] args) throws Exception {
    
    String probeFile = "/home/analyst/CaseStudies/ZmB73_4a.53_Mappings/filtered-set/Tiles.txt";
    String mappingFile = "/home/analyst/CaseStudies/Maize_ArrayCGH/data/SNP_data/ArrayCGH_Candidate_SNPs.txt";
    String outputFile = "/home/analyst/CaseStudies/Maize_ArrayCGH/data/SNP_data/TilesMatching_ArrayCGH_Candidate_SNPs.txt";
    
    ListMapper test = new ListMapper(probeFile, true);
    
    // Depends on the probe arrays that the constructor has already filled.
    test.mapSinglePositionsToProbes(mappingFile,  outputFile);
    
  }

}
