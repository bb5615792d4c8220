/*
 * Builds a per-ID summary table from a tab-separated file that has a header row and columns for
 * ID, binding posterior and log ratio, with decimal commas. readInData groups consecutive rows
 * that share an ID into one row of two 7-column arrays and then averages the non-zero entries.
 * output renders those arrays back as a tab-separated table with decimal commas. The constructor
 * runs the steps in order (read, close, render, write), so the arrays are filled before output
 * reads them.
 */
package PrireVo;

import MelnoVan.MelnoVan_2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class ChIPOnChipOverviewGenerator {

    /**
     * genesInList caps how many data rows are read. uniqueGenes caps how many ID groups can be
     * stored.
     */
    private int genesInList = 64541;
    private int uniqueGenes = 11177;

    /**
     * Row i holds the i-th ID group and column j holds its j-th row. A value of 0 is treated as an
     * empty slot by both the averaging and the output.
     */
    private double[][] logRatios = new double[uniqueGenes][7];
    private double[][] bindingPosteriors = new double[uniqueGenes][7];

    private double[] meanLogRatios = new double[uniqueGenes];
    private double[] meanBindingPosterior = new double[uniqueGenes];

    private String[] genes = new String[uniqueGenes];

    private int idColumn = 0;
    private int bindingPosteriorColumn = 1;
    private int logRatioColumn = 2;


        //constructor
        public ChIPOnChipOverviewGenerator(String inputFile, String outputFile) throws java.io.IOException {
            BufferedReader inputFileLoader = null;
            try {
                inputFileLoader = new BufferedReader(new FileReader(inputFile));
            } catch (FileNotFoundException e) {
                System.out.println("File '" + inputFile + "' not found!");
                throw e;
            }

            try {
                readInData(inputFileLoader);
            } finally {
                inputFileLoader.close();
            }

            MelnoVan_2.writeStringToFile(outputFile, output());
    }

    //reads in data into everything
    private void readInData(BufferedReader file2) throws java.io.IOException {
        String lastId = "";
        int geneCounter = 0;
        // Starts at -1 so that the first new group is stored at index 0.
        int uniqueGeneCounter = -1;

        file2.readLine();	//textheader

        for (int i=0; i<genesInList; i++){
            String line = file2.readLine();
            if (line == null) break;
            String[] currentLine = line.split("\t");

            // Grouping depends on rows with the same ID being adjacent. An ID that reappears after
            // a different ID starts a new group. Each group may hold at most 7 rows, the width of
            // the arrays.
            if (lastId.equals(currentLine[idColumn])){
                // Decimal commas are turned into points so that Double.parseDouble accepts them,
                // e.g. "0,85" becomes 0.85.
                bindingPosteriors[uniqueGeneCounter][geneCounter] = Double.parseDouble(currentLine[bindingPosteriorColumn].replace(",","."));
                logRatios[uniqueGeneCounter][geneCounter] = Double.parseDouble(currentLine[logRatioColumn].replace(",","."));
                geneCounter++;
            }else{
                geneCounter = 0;
                uniqueGeneCounter++;
                genes[uniqueGeneCounter] = currentLine[idColumn];
                lastId = currentLine[idColumn];

                bindingPosteriors[uniqueGeneCounter][geneCounter] = Double.parseDouble(currentLine[bindingPosteriorColumn].replace(",","."));
                logRatios[uniqueGeneCounter][geneCounter] = Double.parseDouble(currentLine[logRatioColumn].replace(",","."));
                geneCounter++;
            }
        }

        for (int i=0; i<uniqueGenes; i++){
            int occurence = 0;
            for (int j=0; j<7;j++){
                // A zero posterior marks the slot as unused, and its log ratio is skipped with it.
                // For example, posteriors 0.8 and 0.6 with ratios 1.0 and 2.0 in the first two
                // slots give means of 0.7 and 1.5.
                if (bindingPosteriors[i][j] != 0){
                    meanBindingPosterior[i] += bindingPosteriors[i][j];
                    meanLogRatios[i] += logRatios[i][j];
                    occurence++;
                }
            }
            // Guards against dividing by zero for groups whose posteriors are all zero. Their
            // means stay 0.
            if (occurence > 0){
                meanBindingPosterior[i] /= occurence;
                meanLogRatios[i] /= occurence;
            }
        }
    }

    //builds the output table with everything
    private String output(){
        StringBuffer res = new StringBuffer(10000);
        // Column layout: ID, mean posterior, 7 posterior columns, mean log ratio, 7 log-ratio
        // columns.
        res.append("ID\tmean binding posterior\tbinding posterior\t\t\t\t\t\t\tmean log ratio\tlog ratio\t\t\t\t\t\t\n");

        for (int i=0; i<uniqueGenes; i++){
            // Skips rows that were never filled because the file had fewer groups than
            // uniqueGenes.
            if (genes[i] == null) continue;
            res.append(genes[i]);
            res.append("\t");
            // Points are turned back into commas to match the input format. A value in exponent
            // form such as 1.0E-4 is written as "1,0E-4".
            res.append(new StringBuilder().append(meanBindingPosterior[i]).toString().replace(".",","));
            res.append("\t");
            for (int j=0; j<7; j++){
                // Zero entries become empty cells, but the tab is still written so the columns
                // stay aligned. Each line therefore ends with a tab before its newline.
                if (bindingPosteriors[i][j] != 0){
                    res.append(new StringBuilder().append(bindingPosteriors[i][j]).toString().replace(".",","));
                }
                res.append("\t");
            }
            res.append(new StringBuilder().append(meanLogRatios[i]).toString().replace(".",","));
            res.append("\t");
            for (int j=0; j<7; j++){
                if (logRatios[i][j] != 0){
                    res.append(new StringBuilder().append(logRatios[i][j]).toString().replace(".",","));
                }
                res.append("\t");
            }
            res.append("\n");
        }

        return res.toString();
    }
}
