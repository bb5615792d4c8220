/*
 * Compares two ranked lists of gene IDs, one sorted by binding posterior and one by log ratio,
 * against a fixed list of membrane gene IDs read from set paths. Walking down the first rowCutoff
 * rows of a list, it counts how often each membrane gene has appeared. A gene becomes a candidate
 * once its count reaches countCutoff. One constructor records, for each prefix length, the
 * candidate totals and how far the two lists agree, as R arrays. The other two collect the
 * candidate gene IDs at the point where a wanted number is first reached, for both lists or for
 * the list chosen by a flag. Every path must load uniqueGenesOnMembran before any count, because
 * each lookup scans it.
 */
package PrireVo;

import MelnoVan.MelnoVan_2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Arrays;

public class PrireVo_2 {

    /**
     * Number of lines read from the membrane file. It is also the size of the score arrays and the
     * sentinel index for IDs not found.
     */
    private int uniqueGenes = 11904;
    private String uniqueGenesOnMembranFile = "/home/researcher/dataSets/ChIPonChip/RawData/genesOnMembran/uniqueGenesOnMembranA_and_B.csv";
    private String[] uniqueGenesOnMembran;
    private int genesInList = 64541;

    private String bindingPosteriorFile = "/home/researcher/dataSets/ChIPonChip/LogRatios/ABI3/ABI3Complete/OriginalBackground/ResultsChromatin/12-07-07/additional/ABI3SortedByBindingPosterior.csv";
    private String[] bindingPosteriorList;
    /**
     * The extra last slot, at index uniqueGenes, collects rows whose ID is not on the membrane.
     * The counting loops stop before it, so such rows never produce a candidate.
     */
    private int[] bindingPosteriorCounts = new int[uniqueGenes + 1];
    private double[] bindingPosteriorScore = new double[uniqueGenes];

    private String logRatioFile = "/home/researcher/dataSets/ChIPonChip/LogRatios/ABI3/ABI3Complete/OriginalBackground/ResultsChromatin/12-07-07/additional/ABI3SortedByLogRatio.csv";
    private String[] logRatioList;
    private int[] logRatioCounts = new int[uniqueGenes + 1];
    private double[] logRatioScore = new double[uniqueGenes];

    /**
     * Entry row describes the prefix of the first row+1 entries of both lists.
     */
    private int[] differences;
    private int[] identical;


    private int[] bindingPosteriorCandidates;
    private int[] logRatioCandidates;



    //constructor
    public PrireVo_2(int rowCutoff, int countCutoff) throws java.io.IOException {
        // rowCutoff may be at most genesInList, the number of entries each ranked list holds.
        differences = new int[rowCutoff];
        identical = new int[rowCutoff];
        bindingPosteriorCandidates = new int[rowCutoff];
        logRatioCandidates = new int[rowCutoff];

        //read in unique gene ids of membran
        BufferedReader uniqueGenesLoader = null;
        try {
            uniqueGenesLoader = new BufferedReader(new FileReader(uniqueGenesOnMembranFile));
        } catch (FileNotFoundException e) {
            System.out.println("File '" + uniqueGenesOnMembranFile + "' not found!");
        }
        uniqueGenesOnMembran = readInGenes(uniqueGenesLoader, uniqueGenes);
        uniqueGenesLoader.close();


        //read in gene ids in binding posterior list
        BufferedReader genesLoader = null;
        try {
            genesLoader = new BufferedReader(new FileReader(bindingPosteriorFile));
        } catch (FileNotFoundException e) {
            System.out.println("File '" + bindingPosteriorFile + "' not found!");
        }
        bindingPosteriorList = readInGenes(genesLoader, genesInList);
        genesLoader.close();
        genesLoader = null;

        //read in gene ids in log ratio list
        try {
            genesLoader = new BufferedReader(new FileReader(logRatioFile));
        } catch (FileNotFoundException e) {
            System.out.println("File '" + logRatioFile + "' not found!");
        }
        logRatioList = readInGenes(genesLoader, genesInList);
        genesLoader.close();

        //count candidates for both kind and calculate number of differences
        for (int row=0; row<rowCutoff; row++){
            // The counts are cumulative, so after step row they cover the top row+1 entries. For
            // example, with countCutoff 2, a gene seen at rows 3 and 10 counts as a candidate from
            // row 10 onward.
            bindingPosteriorCounts[getGeneIndexOnMembran(bindingPosteriorList[row])]++;
            logRatioCounts[getGeneIndexOnMembran(logRatioList[row])]++;

            bindingPosteriorCandidates[row] = getNumberOfCandidates(bindingPosteriorCounts, countCutoff);
            logRatioCandidates[row] = getNumberOfCandidates(logRatioCounts, countCutoff);

            // Recomputed from the cumulative counts on every row. Each step scans all uniqueGenes
            // slots three times after two linear lookups, so the cost grows as rowCutoff times
            // uniqueGenes.
            int[] diff = getNumberOfDifferences(bindingPosteriorCounts, logRatioCounts, countCutoff);
            differences[row] = diff[0];
            identical[row] = diff[1];
        }

        StringBuffer results = new StringBuffer(10000);
        // The second argument names each array in the R output.
        results.append(MelnoVan_2.intArrayToRArray(bindingPosteriorCandidates, "hmmCounts"));
        results.append("\n\n");
        results.append(MelnoVan_2.intArrayToRArray(logRatioCandidates, "logRatioCounts"));
        results.append("\n\n");
        results.append(MelnoVan_2.intArrayToRArray(identical, "equal"));
        results.append("\n\n");
        results.append(MelnoVan_2.intArrayToRArray(differences, "unEqual"));


        MelnoVan_2.writeStringToFile("/home/researcher/MidaVoTest.txt",results.toString());
    }


    //constructor
    public PrireVo_2(int rowCutoff, int countCutoff, int numberOfTopCandidates) throws java.io.IOException {
        differences = new int[rowCutoff];
        identical = new int[rowCutoff];
        bindingPosteriorCandidates = new int[rowCutoff];
        logRatioCandidates = new int[rowCutoff];

        String[] topHMMGenes = null;
        String[] topFDCGenes = null;

        //read in unique gene ids of membran
        BufferedReader uniqueGenesLoader = null;
        try {
            uniqueGenesLoader = new BufferedReader(new FileReader(uniqueGenesOnMembranFile));
        } catch (FileNotFoundException e) {
            System.out.println("File '" + uniqueGenesOnMembranFile + "' not found!");
        }
        uniqueGenesOnMembran = readInGenes(uniqueGenesLoader, uniqueGenes);
        uniqueGenesLoader.close();


        //read in gene ids in binding posterior list
        BufferedReader genesLoader = null;
        try {
            genesLoader = new BufferedReader(new FileReader(bindingPosteriorFile));
        } catch (FileNotFoundException e) {
            System.out.println("File '" + bindingPosteriorFile + "' not found!");
        }
        bindingPosteriorList = readInGenes(genesLoader, genesInList);
        genesLoader.close();
        genesLoader = null;

        //read in gene ids in log ratio list
        try {
            genesLoader = new BufferedReader(new FileReader(logRatioFile));
        } catch (FileNotFoundException e) {
            System.out.println("File '" + logRatioFile + "' not found!");
        }
        logRatioList = readInGenes(genesLoader, genesInList);
        genesLoader.close();

        //count candidates for both kinds until the wanted number of top candidates is reached
        for (int row=0; row<rowCutoff; row++){
            bindingPosteriorCounts[getGeneIndexOnMembran(bindingPosteriorList[row])]++;
            // Each row raises exactly one count by one and counts never fall, so the candidate
            // total grows by at most one per row. The target is therefore met exactly, not
            // skipped, if it can be reached within rowCutoff rows.
            if (getNumberOfCandidates(bindingPosteriorCounts, countCutoff)==numberOfTopCandidates) {
                topHMMGenes = getTopCandidates(bindingPosteriorCounts, countCutoff, numberOfTopCandidates);
                break;
            }
        } //top_HMM
        // If rowCutoff rows are used up before the target is met, every candidate found so far is
        // taken, so the array can be shorter than numberOfTopCandidates.
        if (topHMMGenes == null) topHMMGenes = getTopCandidates(bindingPosteriorCounts, countCutoff, getNumberOfCandidates(bindingPosteriorCounts, countCutoff));

        // The log-ratio pass uses its own count array and does not depend on where the
        // binding-posterior pass stopped.
        for (int row=0; row<rowCutoff; row++){
            logRatioCounts[getGeneIndexOnMembran(logRatioList[row])]++;
            if (getNumberOfCandidates(logRatioCounts, countCutoff)==numberOfTopCandidates) {
                topFDCGenes = getTopCandidates(logRatioCounts, countCutoff, numberOfTopCandidates);
                break;
            }
        } //top_FDC
        if (topFDCGenes == null) topFDCGenes = getTopCandidates(logRatioCounts, countCutoff, getNumberOfCandidates(logRatioCounts, countCutoff));

        // Natural String order, so the written lists do not depend on membrane-file order and can
        // be compared line by line.
        Arrays.sort(topHMMGenes);
        Arrays.sort(topFDCGenes);

        StringBuffer res = new StringBuffer(10000);
        // IDs are joined by newlines with no trailing newline.
        for (int i=0; i<topHMMGenes.length; i++){
            res.append(topHMMGenes[i]);
            if (i!=topHMMGenes.length-1){
                res.append("\n");
            }
        }

        // The file name encodes the target size, the list kind and countCutoff.
        MelnoVan_2.writeStringToFile("/home/researcher/ABI3_HMM_Study/HMM/top" + numberOfTopCandidates + "/top" + numberOfTopCandidates + "HMM" + countCutoff + "of7.txt", res.toString());

        res = new StringBuffer(10000);
        for (int i=0; i<topFDCGenes.length; i++){
            res.append(topFDCGenes[i]);
            if (i!=topFDCGenes.length-1){
                res.append("\n");
            }
        }

        MelnoVan_2.writeStringToFile("/home/researcher/ABI3_HMM_Study/FDC/top" + numberOfTopCandidates + "/top" + numberOfTopCandidates + "FDC" + countCutoff + "of7.txt", res.toString());
    }


    //constructor
    public PrireVo_2(int rowCutoff, int countCutoff, int numberOfTopCandidates, boolean HMMList) throws java.io.IOException {
        differences = new int[rowCutoff];
        identical = new int[rowCutoff];
        bindingPosteriorCandidates = new int[rowCutoff];
        logRatioCandidates = new int[rowCutoff];

        String[] topHMMGenes = null;
        String[] topFDCGenes = null;

        //read in unique gene ids of membran
        BufferedReader uniqueGenesLoader = null;
        try {
            uniqueGenesLoader = new BufferedReader(new FileReader(uniqueGenesOnMembranFile));
        } catch (FileNotFoundException e) {
            System.out.println("File '" + uniqueGenesOnMembranFile + "' not found!");
        }
        uniqueGenesOnMembran = readInGenes(uniqueGenesLoader, uniqueGenes);
        uniqueGenesLoader.close();

        //read in gene ids in binding posterior list
        BufferedReader genesLoader = null;
        if (HMMList) {
            try {
                genesLoader = new BufferedReader(new FileReader(bindingPosteriorFile));
            } catch (FileNotFoundException e) {
                System.out.println("File '" + bindingPosteriorFile + "' not found!");
            }
            bindingPosteriorList = readInGenes(genesLoader, genesInList);
            genesLoader.close();


            for (int row=0; row<rowCutoff; row++){
                bindingPosteriorCounts[getGeneIndexOnMembran(bindingPosteriorList[row])]++;
                if (getNumberOfCandidates(bindingPosteriorCounts, countCutoff)==numberOfTopCandidates) {
                    topHMMGenes = getTopCandidates(bindingPosteriorCounts, countCutoff, numberOfTopCandidates);
                    break;
                }
            } //top_HMM
            if (topHMMGenes == null) topHMMGenes = getTopCandidates(bindingPosteriorCounts, countCutoff, getNumberOfCandidates(bindingPosteriorCounts, countCutoff));

            Arrays.sort(topHMMGenes);

            StringBuffer res = new StringBuffer(10000);
            for (int i=0; i<topHMMGenes.length; i++){
                res.append(topHMMGenes[i]);
                if (i!=topHMMGenes.length-1){
                    res.append("\n");
                }
            }

            // This variant writes into the home directory rather than the study subdirectories.
            MelnoVan_2.writeStringToFile("/home/researcher/" + numberOfTopCandidates + "HMM" + countCutoff + "of7.txt", res.toString());
        }
        else {
            //read in gene ids in log ratio list
            genesLoader = null;
            try {
                genesLoader = new BufferedReader(new FileReader(logRatioFile));
            } catch (FileNotFoundException e) {
                System.out.println("File '" + logRatioFile + "' not found!");
            }
            logRatioList = readInGenes(genesLoader, genesInList);
            genesLoader.close();

            //count candidates until the wanted number of top candidates is reached
            for (int row=0; row<rowCutoff; row++){
                logRatioCounts[getGeneIndexOnMembran(logRatioList[row])]++;
                if (getNumberOfCandidates(logRatioCounts, countCutoff)==numberOfTopCandidates) {
                    topFDCGenes = getTopCandidates(logRatioCounts, countCutoff, numberOfTopCandidates);
                    break;
                }
            } //top_FDC
            if (topFDCGenes == null) topFDCGenes = getTopCandidates(logRatioCounts, countCutoff, getNumberOfCandidates(logRatioCounts, countCutoff));

            Arrays.sort(topFDCGenes);

            StringBuffer res = new StringBuffer(10000);
            for (int i=0; i<topFDCGenes.length; i++){
                res.append(topFDCGenes[i]);
                if (i!=topFDCGenes.length-1){
                    res.append("\n");
                }
            }

            MelnoVan_2.writeStringToFile("/home/researcher/" + numberOfTopCandidates + "FDC" + countCutoff + "of7.txt", res.toString());
        }
    }

    //reads in all genes in one array
    private String[] readInGenes(BufferedReader file, int numberOfRows) throws java.io.IOException {
        // Reads numberOfRows whole lines with no header skip. Entries past the end of the file are
        // null, because readLine returns null there. The whole line is the ID, so extra columns or
        // trailing spaces keep it from matching.
        String[] res = new String[numberOfRows];


        for (int i=0; i<numberOfRows; i++){
            res[i] = file.readLine();
        }

        return res;
    }

    //get index of gene id in my array of genes on the membran, or uniqueGenes (the last count slot, read by no candidate count) if it is not there
    private int getGeneIndexOnMembran(String gene){
        // Linear scan that returns the first matching index, or uniqueGenes when no entry matches.
        // A null gene also lands in that slot, since equals(null) is false.
        int res = uniqueGenes;

        for (int i=0; i<uniqueGenes; i++){
            if (uniqueGenesOnMembran[i].equals(gene)){
                res = i;
                break;
            }
        }

        return res;
    }

    //count candidates with a count of at least countCutoff
    private int getNumberOfCandidates(int[] list, int countCutoff){
        int cand = 0;

        // Only slots 0 to uniqueGenes-1 are counted, which leaves out the not-on-membrane slot.
        for (int i=0; i<uniqueGenes; i++){
            if (list[i]>=countCutoff){
                cand++;
            }
        }

        return cand;
    }

    //count number of differences
    private int[] getNumberOfDifferences(int[] list1, int[] list2, int countCutoff){
        // diff[0] counts genes that are candidates in exactly one list, and diff[1] counts genes
        // that are candidates in both. With cutoff 2, counts (3,1) add to diff[0], (2,2) add to
        // diff[1], and (0,0) add to neither.
        int[] diff = new int[2];

        for (int i=0; i<uniqueGenes; i++){
            if (list1[i]<countCutoff && list2[i]>=countCutoff || list1[i]>=countCutoff && list2[i]<countCutoff){
                diff[0]++;
            }
            if (list1[i]>=countCutoff && list2[i]>=countCutoff){
                diff[1]++;
            }
        }

        return diff;
    }

    /**
     * Fills in membrane-file order, not by count. Callers pass either the target at which the
     * candidate total was just found equal or the current getNumberOfCandidates result, so
     * numberOfTopCandidates always equals the number of slots that qualify.
     */
    private String[] getTopCandidates(int[] list, int countCutoff, int numberOfTopCandidates){
        String[] res = new String[numberOfTopCandidates];
        int n = 0;

        for (int i=0; i<uniqueGenes; i++){
            if (list[i]>=countCutoff){
                res[n] = uniqueGenesOnMembran[i];
                n++;
            }
        }

        return res;
    }

}
