package WelteLix.TAIR_Analysis;

import java.util.ArrayList;

/**
 * Holds all annotation of a tile
 * <p/>
 * <p>Annotated Tiles should be sorted. This class provides the compare method to do so.</p>
 */
public class AnnotatedTile implements Comparable {
    private boolean isAnnotated;
    private int numberOfCategories;
    private int[] annotation;
    private String identifier;
    private int start;
    private int stop;

    private static String[] categories = {"CDS", "five_prime_UTR", "mRNA", "pseudogene", "exon", "gene", "miRNA", "ncRNA", "protein", "rRNA", "snoRNA", "snRNA", "three_prime_UTR", "transposable_element", "tRNA"};
    private static int numberOfDifferentCategories = categories.length;

    /**
     * Constructor
     *
     * @param identifier         - Full name of the OligoArray.
     * @param start              - Starting point of oligo on chromosome.
     * @param stop               - Ending point of oligo on chromosome.
     * @param isAnnotated        - Does the oligo anotation to any category.
     * @param numberOfCategories - The number of annotations this oligo has.
     * @param annotation         - Array containing all categories and declaring value 1 if annotation belongs to it and 0 if not.
     */
    public AnnotatedTile(String identifier, int start, int stop, boolean isAnnotated, int numberOfCategories, int[] annotation) {
        this.identifier = identifier;
        this.start = start;
        this.stop = stop;
        this.isAnnotated = isAnnotated;
        this.numberOfCategories = numberOfCategories;
        this.annotation = annotation;
    }

    /**
     * Compares two AnnotatedTile by chromosome number and in the same chromosome by starting position.
     *
     * @param o - AnnotatedTile with which it will be compared.
     * @return Returns negative integer, zero, or a positive integer as this object is less than, equal to, or greater than input.
     */
    public int compareTo(Object o) {
        AnnotatedTile c = (AnnotatedTile) o;

        int thisChr = getChromosomeOfTile(identifier);
        int otherChr = getChromosomeOfTile(c.identifier);

        if (thisChr < otherChr) {
            return -1;
        } else if (thisChr == otherChr) {
            if (start < c.start) {
                return -1;
            } else if (start == c.start) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * Returns identifiers of oligos annotated to given category(ies).
     *
     * @param tiles      - List of oligos and their annotation.
     * @param categories - List of categories to search for.
     * @return Returns identifiers of oligos annotated to given category(ies).
     */
    public static String[] getIdentifier(AnnotatedTile[] tiles, String[] categories) {
        ArrayList<Integer> categoryIdentifier = new ArrayList(10);
        int L = categories.length;
        for (int i = 0; i < L; i++) {
            int found = categoryIdentifier.size();
            for (int c = 0; c < numberOfDifferentCategories; c++) {
                if (categories[i].equals(AnnotatedTile.categories[c])) {
                    categoryIdentifier.add(c);
                    break;
                }
            }
            if (categoryIdentifier.size() == found) {
                return new String[0];
            }
        }
        L = categoryIdentifier.size();
        int T = tiles.length;
        ArrayList<String> identifier = new ArrayList(100);
        boolean annotated;
        for (int t = 0; t < T; t++) {
            annotated = true;
            for (int l = 0; l < L; l++) {
                if (tiles[t].annotation[categoryIdentifier.get(l)] == 0) {
                    annotated = false;
                    break;
                }
            }
            if (annotated) {
                identifier.add(tiles[t].identifier);
            }
        }

        for (int i = 0; i < identifier.size(); i++) {
            System.out.println(identifier.get(i));
        }

        return identifier.toArray(new String[0]);
    }

    /**
     * Returns true if tile is annotated or false if not.
     *
     * @return Returns true if tile is annotated or false if not.
     */
    public boolean isAnnotated() {
        return isAnnotated;
    }

    /**
     * Returns all annotations for this Annotated Tile.
     *
     * @return Returns all annotations for this Annotated Tile.
     */
    public int[] getCategories() {
        return annotation;
    }

    /**
     * Returns a detailed summary of the results so far. Summary contains information about total number of tiles, their annotation and how they are distributed in annotation categories.
     *
     * @param experiment - title of the experiment.
     */

    public static String getSummary(AnnotatedTile[] tiles, String experiment) {
        int totalNumberOfTiles = tiles.length;
        int numberOfTilesWithAnnotation = 0;
        int[] totalNumberOfTilesAnnotatedInSeveralCategories = new int[numberOfDifferentCategories + 1];
        int[] anno = new int[numberOfDifferentCategories];

        for (int i = 0; i < totalNumberOfTiles; i++) {
            if (tiles[i].isAnnotated) {
                numberOfTilesWithAnnotation++;
                anno = add(anno, tiles[i].annotation);
            }
            totalNumberOfTilesAnnotatedInSeveralCategories[tiles[i].numberOfCategories]++;
        }

        StringBuffer output = new StringBuffer(1000);
        output.append(experiment);
        output.append("\n");
        for (int i = 0; i < experiment.length(); i++) {
            output.append("-");
        }
        output.append("\n");
        output.append("Number of tiles                        = " + totalNumberOfTiles);
        output.append("\n");
        output.append("Number of tiles with annotation        = " + numberOfTilesWithAnnotation);
        output.append("\n");
        output.append("Number of tiles without annotation     = " + (totalNumberOfTiles - numberOfTilesWithAnnotation));
        output.append("\n");
        output.append("Percentage of tiles with annotation    = " + round(((double) numberOfTilesWithAnnotation) / totalNumberOfTiles * 100d));
        output.append("\n");
        output.append("Percentage of tiles without annotation = " + round(100d - round(((double) numberOfTilesWithAnnotation) / totalNumberOfTiles * 100d)));
        output.append("\n");
        output.append("\n");
        output.append("Distribution of annotations");
        output.append("\n");
        output.append("---------------------------");
        output.append("\n");
        output.append("No Annotation:");
        int L = 30 - "No Annotation".length();
        for (int l = 0; l < L; l++) {
            output.append(" ");
        }
        output.append(totalNumberOfTiles - numberOfTilesWithAnnotation);
        output.append("\n");

        for (int i = 0; i < numberOfDifferentCategories; i++) {
            output.append(categories[i] + ":");
            L = 30 - categories[i].length();
            for (int l = 0; l < L; l++) {
                output.append(" ");
            }
            output.append(anno[i]);
            output.append("\n");
        }

        return output.toString();
    }

    /**
     * Returns a detailed summary of the results so far, compared with the counts of random choices. Summary contains information about total number of tiles, their annotation and how they are distributed in annotation categories.
     *
     * @param experiment - title of the experiment.
     */

    public static String getSummaryWithComparisonToRandomChoices(
            AnnotatedTile[] tiles, String experiment, TAIR_SignificanceAnalyzer.SignificanceResults sigRes) {
        int totalNumberOfTiles = tiles.length;
        int numberOfTilesWithAnnotation = 0;
        int[] totalNumberOfTilesAnnotatedInSeveralCategories = new int[numberOfDifferentCategories + 1];
        int[] anno = new int[numberOfDifferentCategories];

        for (int i = 0; i < totalNumberOfTiles; i++) {
            if (tiles[i].isAnnotated) {
                numberOfTilesWithAnnotation++;
                anno = add(anno, tiles[i].annotation);
            }
            totalNumberOfTilesAnnotatedInSeveralCategories[tiles[i].numberOfCategories]++;
        }

        StringBuffer output = new StringBuffer(1000);
        output.append(experiment);
        output.append("\n");
        for (int i = 0; i < experiment.length(); i++) {
            output.append("-");
        }
        output.append("\n");
        output.append("Number of tiles                        = " + totalNumberOfTiles);
        output.append("\n");
        output.append("Number of tiles with annotation        = " + numberOfTilesWithAnnotation);
        output.append("\n");
        output.append("Number of tiles without annotation     = " + (totalNumberOfTiles - numberOfTilesWithAnnotation));
        output.append("\n");
        output.append("Percentage of tiles with annotation    = " + round(((double) numberOfTilesWithAnnotation) / totalNumberOfTiles * 100d));
        output.append("\n");
        output.append("Percentage of tiles without annotation = " + round(100d - round(((double) numberOfTilesWithAnnotation) / totalNumberOfTiles * 100d)));
        output.append("\n");
        output.append("\n");
        output.append("Distribution of annotations");
        output.append("\n");
        output.append("---------------------------");
        output.append("\n");
        output.append("\n");
        output.append("Category");
        int L = 30 - "Category".length();
        for (int l = 0; l < L; l++) {
            output.append(" ");
        }
        output.append("Real Counts");
        L = 30 - "Real Counts".length();
        for (int l = 0; l < L; l++) {
            output.append(" ");
        }
        output.append("Random Counts[" + sigRes.getNumberOfRepeats() + "]");
        L = 30 - ("Random Counts[" + sigRes.getNumberOfRepeats() + "]").length();
        for (int l = 0; l < L; l++) {
            output.append(" ");
        }
        output.append("Less[pVal=" + sigRes.getPValue() + "]");
        L = 30 - ("Less[pVal=" + sigRes.getPValue() + "]").length();
        for (int l = 0; l < L; l++) {
            output.append(" ");
        }
        output.append("More[pVal=" + sigRes.getPValue() + "]");
        L = 30 - ("More[pVal=" + sigRes.getPValue() + "]").length();
        for (int l = 0; l < L; l++) {
            output.append(" ");
        }
        output.append("\n");
        output.append("No Annotation:");
        L = 30 - "No Annotation".length();
        for (int l = 0; l < L; l++) {
            output.append(" ");
        }
        output.append(totalNumberOfTiles - numberOfTilesWithAnnotation);
        L = 30 - ("" + (totalNumberOfTiles - numberOfTilesWithAnnotation)).length();
        for (int l = 0; l < L; l++) {
            output.append(" ");
        }
        output.append(sigRes.getMeanCounts()[0]);
        L = 30 - ("" + sigRes.getMeanCounts()[0]).length();
        for (int l = 0; l < L; l++) {
            output.append(" ");
        }
        output.append(sigRes.getSignificanceForLessCounts(0));
        L = 30 - ("" + sigRes.getSignificanceForLessCounts(0)).length();
        for (int l = 0; l < L; l++) {
            output.append(" ");
        }
        output.append(sigRes.getSignificanceForMoreCounts(0));
        L = 30 - ("" + sigRes.getSignificanceForMoreCounts(0)).length();
        for (int l = 0; l < L; l++) {
            output.append(" ");
        }
        output.append("\n");

        for (int i = 0; i < numberOfDifferentCategories; i++) {
            output.append(categories[i] + ":");
            L = 30 - categories[i].length();
            for (int l = 0; l < L; l++) {
                output.append(" ");
            }
            output.append(anno[i]);
            L = 30 - ("" + anno[i]).length();
            for (int l = 0; l < L; l++) {
                output.append(" ");
            }
            output.append(sigRes.getMeanCounts()[i + 1]);
            L = 30 - ("" + sigRes.getMeanCounts()[i + 1]).length();
            for (int l = 0; l < L; l++) {
                output.append(" ");
            }
            output.append(sigRes.getSignificanceForLessCounts(i + 1));
            L = 30 - ("" + sigRes.getSignificanceForLessCounts(i + 1)).length();
            for (int l = 0; l < L; l++) {
                output.append(" ");
            }
            output.append(sigRes.getSignificanceForMoreCounts(i + 1));
            L = 30 - ("" + sigRes.getSignificanceForMoreCounts(i + 1)).length();
            for (int l = 0; l < L; l++) {
                output.append(" ");
            }
            output.append("\n");
        }

        return output.toString();
    }

    /**
     * Returns total counts of tiles in categories. First count is of tiles without annotation.
     *
     * @return Returns total counts of tiles in categories. First count is of tiles without annotation.
     */
    public static int[] getTotalCountsInCategories(AnnotatedTile[] tiles) {
        int totalNumberOfTiles = tiles.length;
        int i;
        int numberOfTilesWithAnnotation = 0;
        int[] anno = new int[numberOfDifferentCategories];

        for (i = 0; i < totalNumberOfTiles; i++) {
            if (tiles[i].isAnnotated) {
                numberOfTilesWithAnnotation++;
                anno = add(anno, tiles[i].annotation);
            }
        }

        int[] res = new int[numberOfDifferentCategories + 1];
        int numberOfTilesWithoutAnnotation = totalNumberOfTiles - numberOfTilesWithAnnotation;
        res[0] = numberOfTilesWithoutAnnotation;
        for (i = 0; i < numberOfDifferentCategories; i++) {
            res[i + 1] = anno[i];
        }

        return res;
    }

    /**
     * Returns true if tile is annotated or false if not.
     *
     * @return Returns true if tile is annotated or false if not.
     */
    public boolean getIsAnnotated() {
        return isAnnotated;
    }

    /**
     * Returns Full name of the OligoArray.
     *
     * @return Returns Full name of the OligoArray.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns starting point of oligo on chromosome.
     *
     * @return Returns starting point of oligo on chromosome.
     */
    public int getStart() {
        return start;
    }

    /**
     * Returns ending point of oligo on chromosome.
     *
     * @return Returns ending point of oligo on chromosome.
     */
    public int getStop() {
        return stop;
    }

    /**
     * Returns for this tile boolean value for each category. TRUE - tile belongs to category. FALSE - tile doesn't belong to category
     *
     * @return Returns for this tile boolean value for each category. TRUE - tile belongs to category. FALSE - tile doesn't belong to category
     */
    public boolean[] getAnnotatedCategories() {
        boolean[] res = new boolean[annotation.length];

        for (int i = 0; i < annotation.length; i++) {
            if (annotation[i] == 1) {
                res[i] = true;
            } else {
                res[i] = false;
            }
        }

        return res;
    }


    private static int[] add(int[] anno1, int[] anno2) {
        int[] sum = new int[numberOfDifferentCategories];

        for (int i = 0; i < numberOfDifferentCategories; i++) {
            sum[i] = anno1[i] + anno2[i];
        }

        return sum;
    }

    private static double round(double value) {
        return (Math.round(value * 100) / 100d);
    }

    /**
     * Calculates percentage for each category.
     *
     * @param counts Each category counts.
     * @return Returns percentages of count for each category.
     */
    private static double[] percentages(int[] counts) {
        int L = counts.length;
        double[] res = new double[L];
        double totalSum = 0;
        int i;

        for (i = 0; i < L; i++) {
            res[i] = counts[i];
            totalSum += res[i];
        }
        for (i = 0; i < L; i++) {
            res[i] = round(res[i] / totalSum * 100d);
        }
        return res;
    }

    private static int getChromosomeOfTile(String identifier) {
        int chr = 0;
        String chrCode = identifier.substring(3, 4);
        if (chrCode.equals("C")) {
            chr = 5;
        } else if (chrCode.equals("M")) {
            chr = 6;
        } else {
            chr = (Integer.parseInt(chrCode)) - 1;
        }
        return chr;
    }
}
