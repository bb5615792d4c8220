/*
 * Ranks genes by how often they appear among the first rows of a tab-separated pipeline file,
 * keeping genes seen at least a cutoff number of times, and compares two such rankings. The
 * constructor loads a list of unique gene IDs once per JVM and reads the pipeline rows. It tallies
 * per-gene counts and score sums, indexed by each gene's position in that list, and stops once the
 * wanted number of genes passes the cutoff. The passing genes become a DataRows of mean scores,
 * which getTopCandidates exposes and compareWith splits into shared and one-sided sets against
 * another DataRows.
 */
package PrireVo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ChIPOnChipTopCandidateAnalyzer {

    private static int uniqueGenes = 11904;
    private static String uniqueGenesOnMembranFile = "/home/analyst/dataSets/ChIPonChip/RawData/genesOnMembran/uniqueGenesOnMembranA_and_B.csv";
    /**
     * Filled on the first construction and reused by every later instance; uniqueGenesLoaded
     * guards the load.
     */
    private static String[] uniqueGenesOnMembran;
    private static boolean uniqueGenesLoaded = false;
    private static int genesInList;

    private DataRows dataOfGenesInList;
    /**
     * Parallel per-gene accumulators indexed by a gene's position in uniqueGenesOnMembran; the two
     * double arrays hold sums until they are divided into means at the end of the constructor.
     */
    private int[] geneCounts = new int[uniqueGenes];
    private double[] geneMeanHMMScore = new double[uniqueGenes];
    private double[] geneMeanLogRatio = new double[uniqueGenes];

    private DataRows topCandidateGenes;

    public ChIPOnChipTopCandidateAnalyzer(String transcriptionFactor, String pipelineFile, int rowCutoff, int countCutoff, int numberOfTopCandidates) throws IOException {
        if(transcriptionFactor.equals("ABI3"))
            genesInList = 64541;
        if(transcriptionFactor.equals("LEC1dex_vs_WTdex"))
            genesInList = 15839;
        if(transcriptionFactor.equals("LEC1dex_vs_LEC1alc"))
            genesInList = 15327;
        if(transcriptionFactor.equals("MYB44"))
            genesInList = 17748;
        // Rejects a request for more rows than the count recorded for the factor above, before any
        // file is opened.
        if(rowCutoff > genesInList)
            throw new IOException("File contains only "+genesInList+", but you requested "+rowCutoff+".");

        // Only the first instance reads the unique-gene file; later instances reuse the static
        // array.
        if(!uniqueGenesLoaded) {
            BufferedReader uniqueGenesLoader = null;
            try { uniqueGenesLoader = new BufferedReader(new FileReader(uniqueGenesOnMembranFile)); } catch(FileNotFoundException e) { System.out.println("File '"+uniqueGenesOnMembranFile+"' not found!"); throw e; }
            uniqueGenesOnMembran = readInGenes(uniqueGenesLoader, uniqueGenes);
            uniqueGenesLoader.close();
            uniqueGenesLoaded = true;
        }

        BufferedReader genesLoader = null;
        try { genesLoader = new BufferedReader(new FileReader(pipelineFile)); } catch(FileNotFoundException e) { System.out.println("File '"+pipelineFile+"' not found!"); throw e; }
        // The finally block closes the reader even when a row fails to parse or a line is missing.
        try {
            dataOfGenesInList = readInPipelineData(genesLoader, rowCutoff);
        } finally {
            genesLoader.close();
        }

        int topGenes = 0;
        // Each row adds one hit to exactly one gene, so the number of genes at or above
        // countCutoff grows by at most one per row and the equality test cannot skip past
        // numberOfTopCandidates; if that number is never reached, all rowCutoff rows are used and
        // topGenes keeps whatever count passed.
        for(int i=0; i<rowCutoff; i++) {
            int geneIndex = getGeneIndexOnMembran(dataOfGenesInList.getGeneIDOfRow(i));
            geneCounts[geneIndex]++;
            geneMeanHMMScore[geneIndex] += dataOfGenesInList.getHMMScoreOfRow(i);
            geneMeanLogRatio[geneIndex] += dataOfGenesInList.getLogRatioOfRow(i);
            topGenes = getNumberOfCandidates(geneCounts, countCutoff);
            if(topGenes == numberOfTopCandidates)
                break;
        }

        topCandidateGenes = new DataRows(topGenes);
        // Indexes come back in unique-list order, not sorted by count or score.
        int[] topCandidateIndexes = getTopCandidateIndexes(geneCounts, countCutoff, topGenes);

        for(int i=0; i<topGenes; i++) {
            String id = uniqueGenesOnMembran[topCandidateIndexes[i]];
            // Example: three hits with HMM scores 0.9, 0.6 and 0.3 give a sum of 1.8 and a mean of
            // 0.6; every selected gene has a count of at least countCutoff, so the divisor is
            // positive whenever the cutoff is.
            double meanHMMScore = geneMeanHMMScore[topCandidateIndexes[i]] / geneCounts[topCandidateIndexes[i]];
            double meanLogRatio = geneMeanLogRatio[topCandidateIndexes[i]] / geneCounts[topCandidateIndexes[i]];
            topCandidateGenes.setDataRow(id, meanHMMScore, meanLogRatio);
        }
    }   //end constructor

    public DataRows[] compareWith(DataRows logFoldChangeResults, int countCutoff, int numberOfTopCandidates) throws IOException {
        DataRows[] res = new DataRows[3];                                 //intersection, hmm only, lfdc only
        for(int i=0; i<res.length; i++)
            res[i] = new DataRows(numberOfTopCandidates);

        // Both passes use nested linear scans, costing about M times N string comparisons each.
        int M = topCandidateGenes.getCurrentNumberOfRows();
        int N = logFoldChangeResults.getCurrentNumberOfRows();

        boolean found;
        String hmmCand;
        String lfdcCand;
        int row = 0;

        //ineinander enthalten?

        for(int m=0; m<M; m++) {
            found = false;
            hmmCand = topCandidateGenes.getGeneIDOfRow(m);
            for(int n=0; n<N; n++) {
                if(hmmCand.equals(logFoldChangeResults.getGeneIDOfRow(n))) {
                    found = true;
                    // The matching index is kept so the intersection entry takes the HMM score
                    // from this analyzer and the log ratio from the other list.
                    row = n;
                    break;
                }
            }
            if(found)   //gen also unter den LFDC Kandidaten
                res[0].setDataRow(hmmCand, topCandidateGenes.getHMMScoreOfRow(m), logFoldChangeResults.getLogRatioOfRow(row));
            else    //gen nur in den HMM
                res[1].setDataRow(hmmCand, topCandidateGenes.getHMMScoreOfRow(m), topCandidateGenes.getLogRatioOfRow(m));
        }
        // The second pass only collects IDs missing from this analyzer's list; shared genes were
        // already recorded in res[0].
        for(int n=0; n<N; n++) {
            found = false;
            lfdcCand = logFoldChangeResults.getGeneIDOfRow(n);
            for(int m=0; m<M; m++) {
                if(lfdcCand.equals(topCandidateGenes.getGeneIDOfRow(m))) {
                    found = true;
                    break;
                }
            }
            if(!found)  //gen nur in den LFDC
                res[2].setDataRow(lfdcCand, logFoldChangeResults.getHMMScoreOfRow(n), logFoldChangeResults.getLogRatioOfRow(n));
        }

        return res;
    }   //end compareWith()

    /**
     * Reads exactly numberOfRows lines, one gene ID per line; a shorter file leaves the trailing
     * entries null.
     */
    private static String[] readInGenes(BufferedReader file, int numberOfRows) throws IOException {
        String[] res = new String[numberOfRows];
        for(int i=0; i<numberOfRows; i++)
            res[i] = file.readLine();
        return res;
    }   //end readInGenes()

    private static DataRows readInPipelineData(BufferedReader file, int numberOfRows) throws IOException {
        DataRows data = new DataRows(numberOfRows);
        String[] columns;
        file.readLine();    //Head
        for(int i=0; i<numberOfRows; i++) {
            // Columns 1, 2 and 3 hold the gene ID, HMM score and log ratio; commas become dots so
            // a decimal-comma value such as "0,75" parses as 0.75.
            columns = file.readLine().split("\t");
            data.setDataRow(columns[1], Double.parseDouble(columns[2].replace(",", ".")), Double.parseDouble(columns[3].replace(",", ".")));
        }
        return data;
    }   //end readInPipelineData

    /**
     * Linear search over the unique list; an unknown gene aborts the constructor with an
     * IOException.
     */
    private static int getGeneIndexOnMembran(String gene) throws IOException {
        int res = 0;
        boolean found = false;
        for(int i=0; i<uniqueGenes; i++)
            if(uniqueGenesOnMembran[i].equals(gene)) {
                res = i;
                found = true;
                break;
            }
        if(!found)
            throw new IOException("Gene '"+gene+"' is not contained in the list of unique genes!");
        return res;
    }   //end getGeneIndexOnMembran()

    /**
     * Rescans every gene on each call, so the constructor loop costs uniqueGenes steps per row
     * read.
     */
    private static int getNumberOfCandidates(int[] geneCountList, int countCutoff) {
        int cand = 0;
        for(int i=0; i<uniqueGenes; i++) {
            if(geneCountList[i] >= countCutoff)
                cand++;
        }
        return cand;
    }   //end getNumberOfCandidates

    /**
     * The caller must pass the exact number of genes at or above countCutoff, because the result
     * array is sized by it.
     */
    private static int[] getTopCandidateIndexes(int[] list, int countCutoff, int numberOfTopCandidates) {
        int[] res = new int[numberOfTopCandidates];
        int n=0;
        for(int i=0; i<uniqueGenes; i++) {
            if(list[i] >= countCutoff) {
                res[n] = i;
                n++;
            }
        }
        return res;
    }   //end getTopCandidateIndexes()

    public DataRows getTopCandidates() {
        return topCandidateGenes;
    }   //end getTopCandidates

}
