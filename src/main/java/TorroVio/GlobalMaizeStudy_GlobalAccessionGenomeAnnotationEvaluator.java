package TorroVio;

import TorroVio.GenomeAnnotationAnalysis.AnnotatedTile;
import TorroVio.GenomeAnnotationAnalysis.Maize_AnnotationLoader;
import TorroVio.GenomeAnnotationAnalysis.Maize_SignificanceAnalyzer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Does in-depth "Polymorphism Analysis" for "Genome-Annotation" over all accessions. The
 * polymorphic regions, read from the global polymorphism statistic, are analyzed for their
 * overlap with genomic regions from the "Genome Annotation" data set. Analyses results are
 * then stored for further processing.
 */
public class GlobalMaizeStudy_GlobalAccessionGenomeAnnotationEvaluator
{
	/**
	 * Starts Genome Annotation analysis over all Maize accessions
	 * 
	 * @param args
	 *            - NOT USED
	 */
	public static void main (String[] args) throws Exception
	{
		// *** Part 1: Initializes all data sets to work with
		// ************************************************************************************************
		// - String dataFile, path+filename from the global polymorphism statistic
		// - String outputPath, the directory in which the output data should be stored
		// - new Maize_AnnotationLoader - anno_chip_fgs, loads array with annotation at tiles
		// browsing
		// - new Maize_AnnotationLoader - anno_chip_wgs, loads array with annotation at tiles
		// browsing
		// base path for the PolymorphismStatistic.gff file
		String path = "/data/agdi/Analyzed-Maize-Normalized-GFFs/CombinedData/";
		// the global polymorphism set, that stores the polymorphism data for all accessions
		String dataFile = path + "PolymorphismStatistic.gff";
		// path for output data sets(.txt), used to store the output files
		String outputPath = path + "DATA_ANALYSES/PolymorphismStatistics/";
		// directory to containing annotation files to work with
		String maizeAnnoPath =
			path + "DATA_ANALYSES/GenomeAnnotation/ZmB73_4a.53_Mappings/";
		// loads the annotation data, filtered-set
		Maize_AnnotationLoader anno_chip_fgs =
			new Maize_AnnotationLoader (maizeAnnoPath
				+ "filtered-set/Tiles_Annotation_filtered-set.txt", 11);
		Maize_SignificanceAnalyzer signif_fgs =
			new Maize_SignificanceAnalyzer (maizeAnnoPath
				+ "filtered-set/Tiles_Annotation_filtered-set.txt");
		// loads the annotation data, working-set
		Maize_AnnotationLoader anno_chip_wgs =
			new Maize_AnnotationLoader (maizeAnnoPath
				+ "working-set/Tiles_Annotation_working-set.txt", 11);
		Maize_SignificanceAnalyzer signif_wgs =
			new Maize_SignificanceAnalyzer (maizeAnnoPath
				+ "working-set/Tiles_Annotation_working-set.txt");
		// *** Part 3: Starts statistical evaluation between the annotation data
		// ***********************************************************************************
		// get all deletion, unchanged and amplified tiles of given global polymorphism data
		// set
		String[][] tiles = getPolymorphicRegionsFromPolymorphismStatistic (dataFile);
		// does the annotation data analyses and stores the results
		// filtered-set
		GlobalMaizeStudy_GlobalAccessionGenomeAnnotationEvaluator.doGenomeAnnotationAnalysisForAllAccessions (tiles,
			anno_chip_fgs, signif_fgs, outputPath + "filtered-set/");
		// working-set
		GlobalMaizeStudy_GlobalAccessionGenomeAnnotationEvaluator.doGenomeAnnotationAnalysisForAllAccessions (tiles,
			anno_chip_wgs, signif_wgs, outputPath + "working-set/");
	}

	/**
	 * Loads and extracts the changed tiles identifiers of all accessions in the global
	 * PolymorphismStatistic.gff data set. ArrayList tiles[0] holds all identifiers from
	 * deletion tiles, Array tiles[1] holds all identifiers from unchanged tiles, tiles[2]
	 * holds all identifiers from amplification tiles
	 * 
	 * @param dataFile
	 *            data file to read in, PolymorphismStatistic.gff
	 * @return returns the changed identifiers for deletion, unchanged and amplification as [3]
	 *         String matrix
	 */
	private static String[][] getPolymorphicRegionsFromPolymorphismStatistic (String dataFile) throws NumberFormatException, IOException
	{
		// initialize data set to store the polymorphic tiles for the different states:
		// deleted=0, unchanged=1, amplified=2
		ArrayList<String>[] tiles = new ArrayList[3];
		// initialize data set
		tiles[0] = new ArrayList<String> (10000);
		tiles[1] = new ArrayList<String> (10000);
		tiles[2] = new ArrayList<String> (10000);
		// reader to handle data set
		BufferedReader loader = null;
		// open a reader on data set
		try
		{
			loader = new BufferedReader (new FileReader (dataFile));
		}
		catch ( FileNotFoundException e )
		{
			System.out.println ("Data set file '" + dataFile + "' not found!");
			System.exit (1);
		}
		// actual loaded line
		String readedLine;
		// loaded data columns
		String[] columns = null;
		// actual data from information column
		String chr, start;
		double pol;
		// loops over the whole data set
		try
		{
		while  ( (readedLine = loader.readLine ()) != null )
		{
			// separates data
			columns = readedLine.split ("\t");
			// gets information for parsing
			chr = columns[0];
			start = columns[3];
			pol = Double.parseDouble (columns[5]);
			// unchanged tiles
			if ( columns[2].equals ("unchanged") )
			{
				if ( pol == 1.0 )
				{
					// store the ID of the changed tile
					tiles[1].add (chr + "_" + start);
				}
			}
			// amplified tiles
			else if ( columns[2].equals ("amplified") )
			{
				if ( pol > 0.0 )
				{
					// store the ID of the changed tile
					tiles[2].add (chr + "_" + start);
				}
			}
			// deletion tiles
			else if ( columns[2].equals ("deletion") )
			{
				if ( pol > 0.0 )
				{
					// store the ID of the changed tile
					tiles[0].add (chr + "_" + start);
				}
			}
			// else ... all other states are ignored
		}
		}
		finally
		{
			loader.close ();
		}
		// store the changed tile identifiers for the states in output data set
		return new String[][] { tiles[0].toArray (new String[0]),
			tiles[1].toArray (new String[0]), tiles[2].toArray (new String[0]) };
	}

	/**
	 * Analyze the given tiles identifier set of all maize accessions for
	 * their overlapping with genomic annotation. Method uses the {@link AnnotatedTile} object
	 * instances to store the information.
	 * 
	 * @param polTiles
	 *            polymorphic tiles for the different states
	 * @param anno_chip
	 *            annotations of the chip
	 * @param signif
	 *            allows to estimate significance of enrichments
	 * @param outputPath
	 *            path for output of result files
	 */
	protected static void doGenomeAnnotationAnalysisForAllAccessions (String[][] polTiles, Maize_AnnotationLoader anno_chip, Maize_SignificanceAnalyzer signif, String outputPath) throws IOException
	{
		// allocate an array of Objects to store the annotation of all tiles
		AnnotatedTile[] tiles;
		// output labels for labeling the different result files
		String[] label = new String[] { "deleted", "unchanged", "amplified" };
		// initialize used variables before loop
		String[] changedTiles;
		int totalIdentifiers;
		// output files
		String file;
		FileWriter writer;
		// special data set to handle significance estimation on categories results
		Maize_SignificanceAnalyzer.SignificanceResults res;
		// loop for every state (0, 1, 2)
		for ( int t = 0; t < 3; t++ )
		{
			// gets the tiles identifiers of the actual state
			changedTiles = polTiles[t];
			// get the number of tile identifiers
			totalIdentifiers = changedTiles.length;
			// reset array holding all tiles
			tiles = new AnnotatedTile[totalIdentifiers];
			// get the annotation for changed tiles, according to their Identifier
			for ( int k = 0; k < totalIdentifiers; k++ )
			{
				tiles[k] = anno_chip.getAnnotation (changedTiles[k]);
			}
			// resets all Annotations counters
			anno_chip.resetSearchCounters ();
			// --- writes annotation for all tile with description line in first line
			file = outputPath + "GlobalSignificanceAnalysis_" + label[t] + ".txt";
			writer = null;
			// open the file for writing
			try
			{
				writer = new FileWriter (file);
			}
			catch ( IOException e )
			{
				System.out.println ("File: " + file + " not created!");
				throw e;
			}
			// do the significance method in the Maize_SignificanceAnalyzer
			/*
			 * the number of times the random experiment "roll the dice" will proceed a.k.a #rand
			 * "experiment size" a.k.a #sample prob threshold for significance, default 0.01
			 */
			res = signif.getSignificance (totalIdentifiers, 1000, AnnotatedTile.getTotalCountsInCategories (tiles), 0.01);
			// store the estimation and all tile in a specific format into output stream
			writer.write (AnnotatedTile.getSummaryWithComparisonToRandomChoices (tiles, "All Accessions", res));
			// close output file
			writer.flush ();
			writer.close ();
		}
	}
}
