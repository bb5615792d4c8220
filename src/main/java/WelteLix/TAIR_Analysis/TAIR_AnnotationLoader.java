package WelteLix.TAIR_Analysis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Loads the TAIR Annotation file for a tiling array into memory. Each tile in a tiling array can then be checked whether it comes from regions covering certain biologically representative regions.
 */
public class TAIR_AnnotationLoader {

    private String[][] identifier;
    private int[][] start;
    private int[][] stop;
    private int[] numberOfIdentifiers; //Number of identifier per chromosome
    private boolean[][][] annotation;
    //Stores index of last found tile. Index are in loaded order. Thatswhy start searching from this index!
    private int[] startSearchPos;
    private int numberOfChromosomes;
    String[] categories = {"CDS", "five_prime_UTR", "mRNA", "pseudogene", "exon", "gene", "miRNA", "ncRNA", "protein", "rRNA", "snoRNA", "snRNA", "three_prime_UTR", "transposable_element", "tRNA"};
    private int numberOfCategories;


    /**
     * Constructor
     *
     * @param annotationFile     - File with AGI identifiers linked with different categories.
     * @param numberOfChromosomes - Number of  chromosomes the file contains.
     * @throws IOException
     */
    public TAIR_AnnotationLoader(String annotationFile, int numberOfChromosomes) throws IOException {
        BufferedReader data;
        String readedLine;
        String[] line;
        this.numberOfChromosomes = numberOfChromosomes;
        startSearchPos = new int[this.numberOfChromosomes];
        numberOfIdentifiers = new int[this.numberOfChromosomes];
        annotation = new boolean[this.numberOfChromosomes][][];
        numberOfCategories = categories.length;
        identifier = new String[this.numberOfChromosomes][];
        start = new int[this.numberOfChromosomes][];
        stop = new int[this.numberOfChromosomes][];
        data = null;

        try {
            data = new BufferedReader(new FileReader(annotationFile));
        } catch (FileNotFoundException e) {
            System.out.println("File: '" + annotationFile + "' not found!");
            throw e;
        }

        int chr;
        String chrCode = null;
        try {
            data.readLine(); //do not use first line.
            while ((readedLine = data.readLine()) != null) {
                line = readedLine.split("\t");
                chrCode = line[0].substring(3, 4);
                if (chrCode.equals("C")) {
                    chr = 5;
                } else if (chrCode.equals("M")) {
                    chr = 6;
                } else {
                    chr = (Integer.parseInt(chrCode)) - 1;
                }
                numberOfIdentifiers[chr]++;
            }
        } finally {
            data.close();
        }
        data = null;

        try {
            data = new BufferedReader(new FileReader(annotationFile));
        } catch (FileNotFoundException e) {
            System.out.println("File: '" + annotationFile + "' not found!");
            throw e;
        }

        for (int i = 0; i < this.numberOfChromosomes; i++) {
            identifier[i] = new String[numberOfIdentifiers[i]];
            annotation[i] = new boolean[numberOfIdentifiers[i]][numberOfCategories];
            start[i] = new int[numberOfIdentifiers[i]];
            stop[i] = new int[numberOfIdentifiers[i]];
        }

        try {
            data.readLine(); //do not use first line.
            int[] idCounter = new int[this.numberOfChromosomes];
            while ((readedLine = data.readLine()) != null) {
                line = readedLine.split("\t");
                chrCode = line[0].substring(3, 4);
                if (chrCode.equals("C")) {
                    chr = 5;
                } else if (chrCode.equals("M")) {
                    chr = 6;
                } else {
                    chr = (Integer.parseInt(chrCode)) - 1;
                }

                this.identifier[chr][idCounter[chr]] = line[0];
                this.start[chr][idCounter[chr]] = Integer.parseInt(line[1]);
                this.stop[chr][idCounter[chr]] = Integer.parseInt(line[2]);

                for (int l = 0; l < numberOfCategories; l++) {
                    if (line[3 + l].equals("1")) {
                        annotation[chr][idCounter[chr]][l] = true;
                    } else {
                        annotation[chr][idCounter[chr]][l] = false;
                    }
                }
                idCounter[chr]++;
            }
        } finally {
            data.close();
        }
    }

    /**
     * Checks if given tile is represented on the microarray.
     *
     * @param identifier - The name of the tile for which annotation will be gotten.
     * @return Returns true if taken tile is on microarray or false if not.
     */
    public boolean checkIfTileIsOnChip(String identifier) {
        String chrCode;
        chrCode = identifier.substring(3, 4);
        int chr;
        if (chrCode.equals("C")) {
            chr = 5;
        } else if (chrCode.equals("M")) {
            chr = 6;
        } else {
            chr = (Integer.parseInt(chrCode)) - 1;
        }

        boolean found = false;
        for (int i = 0; i < numberOfIdentifiers[chr]; i++) {
            if (identifier.equals(this.identifier[chr][i])) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Loads annotation for a given identifier if available.
     *
     * @param identifier - The name of the tile for which annotation will be gotten.
     * @return Returns annotated tiles
     */
    public AnnotatedTile getAnnotation(String identifier) {
        int chr;
        String chrCode;

        chrCode = identifier.substring(3, 4);
        if (chrCode.equals("C")) {
            chr = 5;
        } else if (chrCode.equals("M")) {
            chr = 6;
        } else {
            chr = (Integer.parseInt(chrCode)) - 1;
        }

        int pos = -1;
        boolean found = false;

        //Tiles probably sorted. Thats why after a tile is found continue searching from the next one.
        for (int i = startSearchPos[chr]; i < numberOfIdentifiers[chr]; i++) {
            if (identifier.equals(this.identifier[chr][i])) {
                pos = i;
                found = true;
                startSearchPos[chr] = i + 1;
                break;
            }
        }

        int[] anno = new int[numberOfCategories];
        int nrOfCategories = 0;
        boolean isAnnotated = false;
        if (found) {
            for (int l = 0; l < numberOfCategories; l++) {
                if (annotation[chr][pos][l]) {
                    anno[l] = 1;
                    nrOfCategories++;

                    isAnnotated = true;
                }
            }
        } else {
            System.out.println("Not found: " + identifier);
        }
        int tileStart = found ? start[chr][pos] : 0;
        int tileStop = found ? stop[chr][pos] : 0;
        return (new AnnotatedTile(identifier, tileStart, tileStop, isAnnotated, nrOfCategories, anno));
    }

    /**
     * Resets the internal counter to search the TAIR annotation faster.
     * <p/>
     * <p>TAIR annotation file and list of tiles (array identifier) have to be in the same order!</p>
     */
    public void resetSearchCounters() {
        startSearchPos = new int[numberOfChromosomes];
    }
}
