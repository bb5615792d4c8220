/*
 * Builds two MYB44 analyzers from pipeline files sorted by binding posterior and by log ratio,
 * using the same row limit, count cutoff and candidate number. It then compares the first
 * analyzer's top candidates with the second's. Each of the three result sets is printed and passed
 * twice to MelnoVan_2.writeStringToFile, once with scores and once as a bare ID list.
 */
package PrireVo;

import MelnoVan.MelnoVan_2;

import java.io.IOException;

public class testChIPOnChipTopCandidateAnalyzer {
    public static void main(String[] args) throws IOException {
        String path = "/home/analyst/MYB44/";
        String test = "NegativeControl/";
        int topCandidates = 100;    //wichtig

//HMM vs LFDC    
        int maxRows = 15000;
        int countCutoff = 3;

        String pipelineFileHMM = "/home/analyst/dataSets/ChIPonChip/LogRatios/MYB44/MYB44Complete/MYB44_vs_KO_MYB44Complete_SelectedCandidatesSortedByBindingPosteriorNegativeControl.csv";
        ChIPOnChipTopCandidateAnalyzer testHMM = new ChIPOnChipTopCandidateAnalyzer("MYB44", pipelineFileHMM, maxRows, countCutoff, topCandidates);

        String pipelineFileLFDC = "/home/analyst/dataSets/ChIPonChip/LogRatios/MYB44/MYB44Complete/MYB44_vs_KO_MYB44Complete_SelectedCandidatesSortedByLogRatioNegativeControl.csv";
        ChIPOnChipTopCandidateAnalyzer testLFDC = new ChIPOnChipTopCandidateAnalyzer("MYB44", pipelineFileLFDC, maxRows, countCutoff, topCandidates);

        // res holds the intersection, the HMM-only genes and the LFDC-only genes, in that order.
        DataRows[] res = testHMM.compareWith(testLFDC.getTopCandidates(), countCutoff, topCandidates);
        System.out.println(res[0].toString());
        MelnoVan_2.writeStringToFile(path+test+"identical/listWithData.csv", res[0].toString());
        MelnoVan_2.writeStringToFile(path+test+"identical/list.csv", res[0].getGeneIDs());
        System.out.println(res[1].toString());
        MelnoVan_2.writeStringToFile(path+test+"HMM/listWithData.csv", res[1].toString());
        MelnoVan_2.writeStringToFile(path+test+"HMM/list.csv", res[1].getGeneIDs());
        System.out.println(res[2].toString());
        MelnoVan_2.writeStringToFile(path+test+"LFDC/listWithData.csv", res[2].toString());
        MelnoVan_2.writeStringToFile(path+test+"LFDC/list.csv", res[2].getGeneIDs());
        
    }
}
