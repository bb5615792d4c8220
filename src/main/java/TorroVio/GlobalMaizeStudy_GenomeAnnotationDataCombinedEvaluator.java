package TorroVio;

import TorroVio.GenomeAnnotationAnalysis.AnnotatedTile;
import TorroVio.GenomeAnnotationAnalysis.Maize_AnnotationLoader;
import TorroVio.GenomeAnnotationAnalysis.Maize_CategoriesLoader;
import TorroVio.GenomeAnnotationAnalysis.Maize_SignificanceAnalyzer;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Does in-depth "Polymorphism Analysis" between arrays for "Genome-Annotation." The
 * polymorphic regions, found with the HMM, are analyzed for their
 * overlap with genomic regions from the "Genome Annotation" dataset. Analyses results are
 * then stored for further processing.
 * 
 */
public class GlobalMaizeStudy_GenomeAnnotationDataCombinedEvaluator
{
	/**
	 * Starts Genome Annotation analysis between Maize genotypes
	 * 
	 * @param args
	 *            - args[0] is the file name of the HMM
	 */
	public static void main (String[] args) throws Exception
	{
		// *** Part 1: Initializes all data sets to work with
		// ************************************************************************************************
		// - new ContinuousHiddenMarkovModel - HMM
		// - new Maize_GFF_Loader - dataLoader
		// - loads state posterior paths
		String HMMFile = args[0];
		// just to extract the HMM model number, removes .txt from the result of split(HMMFile)
		String HMM = HMMFile.split("\\.txt")[0];
		// directory containing the HMM
		String HMMPath = "/data/agdi/Analyzed-Maize-Normalized-GFFs/" + HMM + "/";
		// path for output data sets (.txt)
		String outputPath =
			"/data/agdi/Analyzed-Maize-Normalized-GFFs/CombinedData/";
		// sets up the HMM for polymorphism analysis
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel (HMMPath + HMMFile);
		// path for data sets (.gff)
		String dataPath = "/data/agdi/Maize-Normalized-GFFs/";
		// directory to containing annotation files to work with
		String maizeAnnoPath =
			outputPath + "DATA_ANALYSES/GenomeAnnotation/ZmB73_4a.53_Mappings/";
		// loads the annotation data, filtered-set
		Maize_AnnotationLoader anno_chip_fgs =
			new Maize_AnnotationLoader (maizeAnnoPath
				+ "filtered-set/Tiles_Annotation_filtered-set.txt", 11);
		Maize_SignificanceAnalyzer signif_fgs =
			new Maize_SignificanceAnalyzer (maizeAnnoPath
				+ "filtered-set/Tiles_Annotation_filtered-set.txt");
		Maize_CategoriesLoader categ_fgs =
			new Maize_CategoriesLoader (maizeAnnoPath + "filtered-set/Categories/", 11);
		// loads the annotation data, working-set
		Maize_AnnotationLoader anno_chip_wgs =
			new Maize_AnnotationLoader (maizeAnnoPath
				+ "working-set/Tiles_Annotation_working-set.txt", 11);
		Maize_SignificanceAnalyzer signif_wgs =
			new Maize_SignificanceAnalyzer (maizeAnnoPath
				+ "working-set/Tiles_Annotation_working-set.txt");
		Maize_CategoriesLoader categ_wgs =
			new Maize_CategoriesLoader (maizeAnnoPath + "working-set/Categories/", 11);
		// categories from the file
		String[] categories =
			new String[] { "No_Anno", "CDS", "gene", "exon", "intron", "mRNA", "rRNA",
				"DNA-Transposon", "Retroelement", "Class_III" };
		int numberOfCategories = categories.length;
		// *** Part 3: Starts statistical evaluation between the annotation data
		// ***********************************************************************************
		// statistical data sets
		// for statistical evaluation of the annotation data, filtered-set
		StringBuffer[] cateStatistic_fgs = new StringBuffer[3];
		cateStatistic_fgs[0] = new StringBuffer (1000);
		cateStatistic_fgs[0].append ("Accession\t-\t");
		cateStatistic_fgs[1] = new StringBuffer (1000);
		cateStatistic_fgs[1].append ("Accession\t=\t");
		cateStatistic_fgs[2] = new StringBuffer (1000);
		cateStatistic_fgs[2].append ("Accession\t+\t");
		// for statistical evaluation of the annotation data, working-set
		StringBuffer[] cateStatistic_wgs = new StringBuffer[3];
		cateStatistic_wgs[0] = new StringBuffer (1000);
		cateStatistic_wgs[0].append ("Accession\t-\t");
		cateStatistic_wgs[1] = new StringBuffer (1000);
		cateStatistic_wgs[1].append ("Accession\t=\t");
		cateStatistic_wgs[2] = new StringBuffer (1000);
		cateStatistic_wgs[2].append ("Accession\t+\t");
		// fill the labels for the statistical evaluation
		for ( int i = 0; i < numberOfCategories; i++ )
		{
			// filtered-set
			// deletion results
			cateStatistic_fgs[0].append (categories[i]);
			// unchanged results
			cateStatistic_fgs[1].append (categories[i]);
			// amplification results
			cateStatistic_fgs[2].append (categories[i]);
			if ( i == numberOfCategories - 1 )
			{
				// deletion results
				cateStatistic_fgs[0].append ("\n");
				// unchanged results
				cateStatistic_fgs[1].append ("\n");
				// amplification results
				cateStatistic_fgs[2].append ("\n");
			}
			else
			{
				// deletion results
				cateStatistic_fgs[0].append ("\t");
				// unchanged results
				cateStatistic_fgs[1].append ("\t");
				// amplification results
				cateStatistic_fgs[2].append ("\t");
			}
			// working-set
			// deletion results
			cateStatistic_wgs[0].append (categories[i]);
			// unchanged results
			cateStatistic_wgs[1].append (categories[i]);
			// amplification results
			cateStatistic_wgs[2].append (categories[i]);
			if ( i == numberOfCategories - 1 )
			{
				// deletion results
				cateStatistic_wgs[0].append ("\n");
				// unchanged results
				cateStatistic_wgs[1].append ("\n");
				// amplification results
				cateStatistic_wgs[2].append ("\n");
			}
			else
			{
				// deletion results
				cateStatistic_wgs[0].append ("\t");
				// unchanged results
				cateStatistic_wgs[1].append ("\t");
				// amplification results
				cateStatistic_wgs[2].append ("\t");
			}
		}
		// ***** initialization of data sets completed
		// --- start polymorphism "Genome-Annotation" analysis
		// get a file object for the data set location
		File dataPathContent = new File (dataPath);
		// get all files in given directory
		File[] experiments = dataPathContent.listFiles ();
		// number of experiments
		int N = experiments.length;
		// initialize all variables before loop
		String[] GFFs;
		String accession, expName, dummy, polTiles[][];
		String[] arrayID, summary_fgs, summary_wgs;
		Maize_GFF_Loader[] dataLoader = null;
		StateSequence[][] statePosteriorPaths;
		Sample_2 profiles;
		File output_accession, output_folder;
		// polymorphism-statistic for evaluation purpose
		StringBuffer polOverview = new StringBuffer (1000);
		// headline
		polOverview.append ("Accession\t-\t=\t+\n");
		// loops over all accession
		for ( int i = 0; i < N; i++ )
		{
			// each experiment is a folder (directory)
			if ( experiments[i].isDirectory () )
			{
				// separate actual name of experiment from absolute path
				accession = experiments[i].getName ();
				System.out.println (accession);
				// get the stored GFF-files from the current experiment
				GFFs = new File (dataPath + accession + "/GFF_files/").list ();
				// number of arrays in experiment == 2 (necessary information)
				int M = GFFs == null ? 0 : GFFs.length;
				if ( M == 2 )
				{
					// create a output directory for the current experiment
					output_accession = new File (outputPath + accession);
					if ( !output_accession.canRead () )
					{
						output_accession.mkdir ();
					}
					// reset/initialize all variables before each new experiment
					expName = "";
					arrayID = new String[M];
					dataLoader = new Maize_GFF_Loader[M];
					statePosteriorPaths = new StateSequence[M][];
					// --- loads a GFF-file for each array
					for ( int j = 0; j < M; j++ )
					{
						dummy = GFFs[j].split (".gff")[0];
						// separate actual name of experiment from absolute path
						expName = dummy.split ("_")[0];
						// remove .gff and experiment name
						arrayID[j] = dummy.split ("_")[1];
						System.out.println ("\t" + expName + "_" + arrayID[j]);
						dataLoader[j] =
							new Maize_GFF_Loader (dataPath + accession + "/GFF_files/" + GFFs[j],
								false);
						// creates profiles and load the state posterior paths
						profiles = dataLoader[j].getProfiles ();
						statePosteriorPaths[j] = hmm.statePosteriorPaths (profiles);
					}
					// gets the polymorphic regions by comparison of the calculated state
					// posterior paths
					polTiles = getPolymorphicRegions (statePosteriorPaths, dataLoader[0]
						.getProbeIdentifiers ());
					// ---------------- do analysis for filtered set of GenomeAnnotation
					// if the filtered set of GenomeAnnotation or the IDList folder for it, not
					// exits create it
					output_folder =
						new File (outputPath + accession + "/GenomeAnnotation/filtered-set");
					if ( !output_folder.canRead () )
					{
						output_folder.mkdirs ();
						output_folder =
							new File (outputPath + accession
								+ "/GenomeAnnotation/filtered-set/IDLists");
						output_folder.mkdir ();
					}
					// does the annotation data analyses and stores the results
					summary_fgs =
						doGenomeAnnotationAnalysis (accession, polTiles, anno_chip_fgs,
							signif_fgs, categ_fgs, outputPath + accession
								+ "/GenomeAnnotation/filtered-set/");
					// store the significances between the different annotation data
					cateStatistic_fgs[0].append (summary_fgs[0]);
					cateStatistic_fgs[1].append (summary_fgs[1]);
					cateStatistic_fgs[2].append (summary_fgs[2]);
					// ---------------- do analysis for working set of GenomeAnnotation
					// if the working set of GenomeAnnotation or the IDList folder for it, not
					// exits create it
					output_folder =
						new File (outputPath + accession + "/GenomeAnnotation/working-set");
					if ( !output_folder.canRead () )
					{
						output_folder.mkdirs ();
						output_folder =
							new File (outputPath + accession
								+ "/GenomeAnnotation/working-set/IDLists");
						output_folder.mkdir ();
					}
					// does the annotation data analyses and stores the results
					summary_wgs =
						doGenomeAnnotationAnalysis (accession, polTiles, anno_chip_wgs,
							signif_wgs, categ_wgs, outputPath + accession
								+ "/GenomeAnnotation/working-set/");
					// store the significances between the different annotation data
					cateStatistic_wgs[0].append (summary_wgs[0]);
					cateStatistic_wgs[1].append (summary_wgs[1]);
					cateStatistic_wgs[2].append (summary_wgs[2]);
				}
			}
		}
		// store the evaluation data, filtered-set
		GFF_Creator.writeStringToFile (outputPath
			+ "DATA_ANALYSES/PolymorphismStatistics/"
			+ "filtered-set/Deletions_PolymorphismStatistic_filtered-set.txt",
			cateStatistic_fgs[0].toString (), false);
		GFF_Creator.writeStringToFile (outputPath
			+ "DATA_ANALYSES/PolymorphismStatistics/"
			+ "filtered-set/Unchanged_PolymorphismStatistic_filtered-set.txt",
			cateStatistic_fgs[1].toString (), false);
		GFF_Creator.writeStringToFile (outputPath
			+ "DATA_ANALYSES/PolymorphismStatistics/"
			+ "filtered-set/Amplifications_PolymorphismStatistic_filtered-set.txt",
			cateStatistic_fgs[2].toString (), false);
		// store the evaluation data, working-set
		GFF_Creator.writeStringToFile (outputPath
			+ "DATA_ANALYSES/PolymorphismStatistics/"
			+ "working-set/Deletions_PolymorphismStatistic_working-set.txt",
			cateStatistic_wgs[0].toString (), false);
		GFF_Creator.writeStringToFile (outputPath
			+ "DATA_ANALYSES/PolymorphismStatistics/"
			+ "working-set/Unchanged_PolymorphismStatistic_working-set.txt",
			cateStatistic_wgs[1].toString (), false);
		GFF_Creator.writeStringToFile (outputPath
			+ "DATA_ANALYSES/PolymorphismStatistics/"
			+ "working-set/Amplifications_PolymorphismStatistic_working-set.txt",
			cateStatistic_wgs[2].toString (), false);
	}

	/**
	 * Adds the information of a couple of state sequences to a count tensor.
	 * 
	 * @param statistic
	 *            count tensor of existing evaluation or {@code null} to create a new one,
	 *            initialized with zero
	 * @param stateSeq
	 *            array of state sequences
	 * @return count tensor [chromosome][tile][state] holding the information about the state
	 *         sequences in stateSeq
	 */
	protected static int[][][] addToPolymorphismsStatistic (int[][][] statistic, StateSequence[][] stateSeq)
	{
		// number of chromosomes in the genomic data set
		int numberOfChromosomes = stateSeq[0].length;
		// initialize the statistic if called for the first time
		if ( statistic == null )
		{
			statistic = new int[numberOfChromosomes][][];
			for ( int c = 0; c < numberOfChromosomes; c++ )
			{
				// number of tiles for the chromosome
				statistic[c] = new int[stateSeq[0][c].getLength ()][3];
			}
		}
		// loop over chromosomes
		for ( int c = 0; c < numberOfChromosomes; c++ )
		{
			// length of actual chromosome
			int L = stateSeq[0][c].getLength ();
			// loop over tiles
			for ( int i = 0; i < L; i++ )
			{
				// differing states of both arrays are counted as unchanged, ...
				if ( stateSeq[0][c].getInternalSymbolAt (i) != stateSeq[1][c]
					.getInternalSymbolAt (i) )
				{
					statistic[c][i][1]++;
				}
				else
				{
					// ...equal states are counted for that state
					statistic[c][i][stateSeq[0][c].getInternalSymbolAt (i)]++;
				}
			}
		}
		// return the statistic
		return statistic;
	}

	/**
	 * Returns the identifiers of all tiles for which both state sequences show the same
	 * state: 0 for deletion, 1 for unchanged, 2 for amplification.
	 * 
	 * @param stateSeq
	 *            statePosteriorPaths of HMM for both arrays, one sequence for every
	 *            chromosome
	 * @param ids
	 *            tile identifiers associated to stateSeq content
	 * @return returns the identifiers for deletion, unchanged and amplification as [3]
	 *         String matrix
	 */
	protected static String[][] getPolymorphicRegions (StateSequence[][] stateSeq, String[][] ids)
	{
		// initialize result
		String[][] res = new String[3][];
		// initialize intermediate data set
		ArrayList<String> deletion = new ArrayList<String> (10000);
		ArrayList<String> unchanged = new ArrayList<String> (10000);
		ArrayList<String> amplification = new ArrayList<String> (10000);
		// number of chromosomes in the data set
		int M = stateSeq[0].length;
		// loops over all chromosomes
		for ( int i = 0; i < M; i++ )
		{
			// number of tiles on actual chromsome
			int L = stateSeq[0][i].getLength ();
			// loops over all tiles
			for ( int t = 0; t < L; t++ )
			{
				// deletion tile
				if ( stateSeq[0][i].getInternalSymbolAt (t) == 0
					&& stateSeq[1][i].getInternalSymbolAt (t) == 0 )
				{
					// store the ID of the tile associated to the actual state
					deletion.add (ids[i][t]);
				}
				// unchanged tile
				if ( stateSeq[0][i].getInternalSymbolAt (t) == 1
					&& stateSeq[1][i].getInternalSymbolAt (t) == 1 )
				{
					// store the ID of the tile associated to the actual state
					unchanged.add (ids[i][t]);
				}
				// amplification tile
				if ( stateSeq[0][i].getInternalSymbolAt (t) == 2
					&& stateSeq[1][i].getInternalSymbolAt (t) == 2 )
				{
					// store the ID of the tile associated to the actual state
					amplification.add (ids[i][t]);
				}
			}
		}
		// store the tile identifiers for the states in output data set
		res[0] = deletion.toArray (new String[0]);
		res[1] = unchanged.toArray (new String[0]);
		res[2] = amplification.toArray (new String[0]);
		// return the state dependent tiles of the two arrays of the same experiment
		return res;
	}

	/**
	 * Analyze the given tiles identifier set of given maize accession for
	 * their overlapping with genomic annotation. Method uses the {@link AnnotatedTile} object
	 * instances to store the information.
	 * 
	 * @param accession
	 *            accession code from the bio-type data
	 * @param polTiles
	 *            polymorphic tiles for the different states
	 * @param anno_chip
	 *            annotations of the chip
	 * @param signif
	 *            allows to estimate significance of enrichments
	 * @param categ
	 *            gets the map to all gene identifiers in each category
	 * @param outputPath
	 *            path for output of result files
	 * @return short summary for every state
	 */
	protected static String[] doGenomeAnnotationAnalysis (String accession, String[][] polTiles, Maize_AnnotationLoader anno_chip, Maize_SignificanceAnalyzer signif, Maize_CategoriesLoader categ, String outputPath) throws IOException
	{
		// allocate an array of Objects to store the annotation of all tiles
		AnnotatedTile[] tiles;
		// categories from the file
		String[] categories =
			new String[] { "CDS", "gene", "exon", "intron", "mRNA", "rRNA",
				"DNA-Transposon", "Retroelement", "Class_III" };
		int numberOfCategories = categories.length;
		// output labels for labeling the different result files
		String[] label = new String[] { "deleted", "unchanged", "amplified" };
		// state labels for labeling polymorphism statistic
		String[] state = new String[] { "-", "=", "+" };
		// polymorphism statistic
		String[] summary = new String[3];
		// initialize used variables before loop
		String[] changedTiles;
		int totalIdentifiers;
		// output files
		String file;
		FileWriter writer;
		// special data set to handle significance estimation on categories results
		Maize_SignificanceAnalyzer.SignificanceResults res;
		// array holding all gene identifiers coded in the annotation data file, for every
		// category one block
		Maize_CategoriesLoader.Category[] category;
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
			file = outputPath + "SignificanceAnalysis_"+ label[t] + "_" + accession + ".txt";
			writer = null;
			// open the file for writing
			try
			{
				writer = new FileWriter (file);
			}
			catch ( IOException e )
			{
				System.out.println ("File: " + file + " not created!");
			}
			// do the significance method in the Maize_SignificanceAnalyzer
			/*
			 * the number of times the random experiment "roll the dice" will proceed a.k.a #rand
			 * "experiment size" a.k.a #sample prob threshold for significance, default 0.01
			 */
			res = signif.getSignificance (totalIdentifiers, 1000, AnnotatedTile.getTotalCountsInCategories (tiles), 0.01);
			// store the estimation and all tile in a specific format into output stream
			writer.write (AnnotatedTile.getSummaryWithComparisonToRandomChoices (tiles, accession, res));
			// close output file
			writer.flush ();
			writer.close ();
			// get the summary for significance of all annotations
			summary[t] = AnnotatedTile.getShortSummary (accession, state[t], tiles);
			// sort the found annotations for the changed tiles according to their
			// identifiers
			Arrays.sort (tiles);
			// returns all gene identifiers in each category in the upper data set
			category = categ.getAnnotation (tiles);
			// resets all Annotations counters
			categ.resetSearchCounters ();
			// make sure the folder for the identifier lists exists
			new File (outputPath + "IDLists/").mkdirs ();
			// write the summary results for every category
			for ( int k = 0; k < numberOfCategories; k++ )
			{
				// generate summary in states.txt
				// --- writes annotation for changed tiles (changed between two arrays in one
				// experiment) per category/category
				file = outputPath + "IDLists/" + label[t] + "_" + categories[k] + "_" + accession + ".txt";
				writer = null;
				// open the file for writing
				try
				{
					writer = new FileWriter (file);
				}
				catch ( IOException e )
				{
					System.out.println ("File: " + file + " not created!");
				}
				// put the summary info for all tiles in given category into output file
				writer.write (category[k].getDetailedSummary ());
				// close output file
				writer.flush ();
				writer.close ();
				// generate summary in stateUnique.txt
				// --- writes unique gene identifiers for changed tiles per category/category
				// (changed between two arrays in one experiment)
				file = outputPath + "IDLists/" + label[t] + "_" + categories[k] + "_uniqueIDs_" + accession + ".txt";
				writer = null;
				// open the file for writing
				try
				{
					writer = new FileWriter (file);
				}
				catch ( IOException e )
				{
					System.out.println ("File: " + file + " not created!");
				}
				// put the summary info for all tiles in given category into output file
				writer.write (category[k].getUniqueGeneIdentifiers ());
				// close output file
				writer.flush ();
				writer.close ();
			}
		}
		return summary;
	}
}
