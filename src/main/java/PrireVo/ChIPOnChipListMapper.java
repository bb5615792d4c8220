/*
 * Joins two tab-separated files by their first column. It reads the first 76 lines of the small
 * file, takes each line's first field as the key, and scans the search file from its top for the
 * first row with the same key. Each match becomes one output line: the whole small-file line, then
 * the search row's remaining fields. Matches are collected in res and written to outputFile once,
 * after both readers are closed.
 */
package PrireVo;

import MelnoVan.MelnoVan_2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ChIPOnChipListMapper {

    /**
     * Number of lines taken from the small file. Every line is treated as data, so that file is
     * expected to have no header row.
     */
    int smallFileCandidates = 76;
    int searchFileCandidates = 11177;
    StringBuffer res = new StringBuffer(10000);


    public ChIPOnChipListMapper(String smallFile, String searchFile, String outputFile) throws IOException{
        BufferedReader smallFileLoader = null;
        try {
            smallFileLoader = new BufferedReader(new FileReader(smallFile));
        } catch (FileNotFoundException e) {
            System.out.println("File '" + smallFile + "' not found!");
            throw e;
        }

        String line;
        String currentLine;
        String[] currentLineSplit;
        String id;
        String currentID;
        int N;

        for (int i=0; i<smallFileCandidates; i++){
            BufferedReader searchFileLoader = null;
            try {
                // The search file is reopened for every key so that each search starts again from
                // its top. This costs up to 76 full scans of that file.
                searchFileLoader = new BufferedReader(new FileReader(searchFile));
            } catch (FileNotFoundException e) {
                System.out.println("File '" + searchFile + "' not found!");
            }

            line = smallFileLoader.readLine();
            id = line.split("\t")[0];

            // The search file's first line is a header. Skipping it keeps it from being compared
            // as a key.
            searchFileLoader.readLine();	//Header

            for (int j=0; j<searchFileCandidates; j++){
                currentLine = searchFileLoader.readLine();
                if (currentLine == null) {
                    break;
                }
                currentLineSplit = currentLine.split("\t");
                currentID = currentLineSplit[0];
                N =  currentLine.split("\t").length;
                if (id.equals(currentID)) {
                    res.append(line);
                    res.append("\t");

                    // g starts at 1 so the key is not written twice, since line already carries
                    // it. For example, line "A\tx" and row "A\t1\t2" give "A\tx\t1\t2\t\n".
                    for (int g=1; g<N; g++) {
                        res.append(currentLineSplit[g]);
                        res.append("\t");
                    }
                    res.append("\n");
                    // Only the first matching row is used. Keys with no match produce no output
                    // line.
                    break;
                }
            }
            searchFileLoader.close();
        }
        smallFileLoader.close();
        MelnoVan_2.writeStringToFile(outputFile, res.toString());
    }
}
