/*
 * Annotates a gene expression data set with a trained continuous HMM and writes the results as
 * tab-separated tables. main parses the options, loads the HMM, checks that the number of distance
 * thresholds matches the HMM's transition classes, loads the sample and runs the Viterbi algorithm
 * over it. The resulting state sequences are indexed as profile * numberOfChromosomes + chromosome
 * and go to two formatters. One lays them over each chromosome's complete gene list, with "NA" for
 * unmeasured genes. The other counts how often each gene is in state 0 or 2 across profiles and
 * keeps genes at or above a cutoff.
 */
package QuabeZo;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;

public class DataAnnotator {

	
	/**
	 * Any invalid or missing option prints an error and ends the JVM with status 1, so later steps
	 * may assume earlier values are set. The order matters: the HMM is loaded first because its
	 * transition class count decides how the data must be loaded. The output name is checked only
	 * after the Viterbi paths are computed. An IOException from writing or closing a file escapes
	 * main.
	 */
	public static void main(String[] args) throws Exception {
		
		//Gather the arguments
		String[] parameters = new String[5];
		// These five names are the only options handed to ArgumentParser; they appear on the
		// command line with a leading '-'.
		parameters[0] = "hmm";
		parameters[1] = "dataSet";
		parameters[2] = "distanceThresholds";
		parameters[3] = "outputFile";
		parameters[4] = "countThreshold";
		
		ArgumentParser progPara = new ArgumentParser(parameters,args,false);
		
		//If no parameters, print a description
		if(!progPara.parametersGiven()) {
			// Printing the usage text and returning, rather than calling System.exit, ends the
			// program with the normal exit status.
			printDescription();
			return;
		}

		String hmmFile = null;
		if(progPara.containsParameter("hmm")) {
			hmmFile = progPara.getParameterArguments("hmm");
		}else {
			System.out.println("Error: You must define the argument '-hmm'!");
			// System.exit stops the JVM here, so hmmFile is never used while still null.
			System.exit(1);
		}
		ContinuousHiddenMarkovModel hmm = null;
		try {
			hmm = new ContinuousHiddenMarkovModel(hmmFile);
		} catch (Exception e) {
			System.out.println("\nError: The HMM '" + hmmFile + "' cannot be loaded!");
			// Any exception from the constructor, not only I/O errors, is reported as a load
			// failure.
			System.exit(1);
		}
		//Number of transition matrices used in the HMM
		int numberOfTransitionClasses = hmm.getTransitionClasses().length;

		//Load the data. Depending on the used HMM we must generate one or more profiles from the data set
		DataLoader loader = new DataLoader(progPara.getParameterArguments("dataSet") ,false);		
		Sample_2 data;
		
		//If there is more than one transition class,
		//we need to know the distance threshold. Otherwise we cannot realize the correct grouping
		int[] distThresholds;
		// A model with L transition classes needs exactly L-1 thresholds. For example, 3 classes
		// need 2 values, and 1 class must be given none.
		if(progPara.containsParameter("distanceThresholds")) {
			distThresholds = progPara.getIntArrayForParameter("distanceThresholds");
			//Test if the we used a standard HMM
			if(numberOfTransitionClasses == 1) {
				System.out.println("Error: Invalid usage of argument '-distanceThresholds'!");
				System.out.println("       The file '" + hmmFile + "' contains a standard HMM with one transition matrix!");
				System.out.println("       Restart without argument '-distanceThresholds'!");
				System.exit(1);
			}
			//If the number of parameters isn't correct, exit
			else if( (distThresholds.length+1) != numberOfTransitionClasses) {
				System.out.println(
						"Error: You must define the argument '-distanceThresholds' (" 
						+ distThresholds.length + " parameters)" + " to use the HMM" 
						+ " '" + hmmFile + "'!");
				System.out.println("       Ensure that you use the same '-distanceThresholds' "
						+ "like used during the training of the HMM!");
				System.exit(1);
			}
			// The thresholds are passed to the loader so the sample is grouped the same way as
			// when the HMM was trained.
			data = loader.getSample(distThresholds);
		}
		else {
			// A multi-class HMM without thresholds is rejected; the message states the required
			// count, numberOfTransitionClasses - 1.
			if(numberOfTransitionClasses > 1) {
				System.out.println(
						"Error: You must define the argument '-distanceThresholds' (" 
						+ (numberOfTransitionClasses-1) + " parameters)" + " to use the HMM" 
						+ " '" + hmmFile + "'!");
				System.out.println("       Ensure that you use the same '-distanceThresholds' "
						+ "like used during the training of the HMM!");
				System.exit(1);
			}
			data = loader.getSample();
		}
		
		//Compute and write the Viterbi-Annotations
		StateSequence[] viterbiPaths = hmm.viterbi(data);	
		
		String outputFile = null;
		if(progPara.containsParameter("outputFile")) {
			outputFile = progPara.getParameterArguments("outputFile");
		}else {
			System.out.println("Error: You must define the argument '-outputFile'!");
			System.exit(1);
		}
		
		// viterbiPaths is used as if it held one path per profile and chromosome, in the same
		// profile-major order the loader reports. Both formatters depend on that order.
		writeStringToFile(
				outputFile + "_ViterbiAnnotations.csv",
				getViterbiTable(viterbiPaths,loader));
		
		//Compute and write the under- and over-expressed genes
		int countThreshold = 1;
		// If the option is absent, countThreshold stays 1, so any gene annotated under- or
		// over-expressed at least once is listed.
		if(progPara.containsParameter("countThreshold")) {
			try {
				countThreshold = progPara.getIntForParameter("countThreshold");
			} catch (Exception e) {
				System.out.println("Error: The parameter '" + progPara.getParameterArguments("countThreshold") 
					+ "' of argument '-countThreshold' cannot be cast to Integer!");
				System.exit(1);
			}
		}
		// Index 0 holds the under-expressed table and index 1 the over-expressed table; both share
		// one header layout.
		String[] res = 
				getTableOfDifferentiallyExpressedGenes(viterbiPaths,loader,countThreshold);
		// The output base name is read again from the parser; it matches outputFile checked above.
		writeStringToFile(progPara.getParameterArguments("outputFile") + "_UnderExpressed.csv"
				,res[0]);
		writeStringToFile(progPara.getParameterArguments("outputFile") + "_OverExpressed.csv"
				,res[1]);
	}
	
	
	/**
	 * Returns the annotations of all Viterbi-Paths as a String that is suitable for saving as a CSV-file.
	 * 
	 * @param viterbiPaths The {@link StateSequence}s of all Viterbi-paths
	 * which are computed for all expression profile and the used HMM
	 * 
	 * @param loader The {@link DataLoader}, which was used to load the data
	 * 
	 * @return A CSV-String containing the annotations of all gene in all expression
	 * samples
	 */
	private static String getViterbiTable(StateSequence[] viterbiPaths, DataLoader loader){
		
		// Both counts come from the loader, so the table dimensions follow the loaded data set,
		// not the HMM.
		int numberOfProfiles = loader.getNumberOfProfiles();
		int numberOfChromosomes = loader.getNumberOfChromosomes();

		//Returns the Viterbi-paths in a two dimensional array, whereas each Viterbi-path
		//is part of a complete gene list for this profile and chromosome
		String[][] mappedViterbiPaths = 
				mapViterbiPathsToCompleteGeneList(viterbiPaths,loader);
		
		// The capacity is only an initial size; the buffer grows as rows are appended.
		StringBuffer res = new StringBuffer(1000*10);
		res.append("Gene\tChromosome\tLocation\t");
		//Produce the header
		String[] profileNames = loader.getProfileNames();
		// The header has three fixed columns and then one column per profile, in loader order;
		// only the last name ends the line.
		for(int i = 0; i < numberOfProfiles; i++) {
			res.append( profileNames[i]);
			if(i < (numberOfProfiles-1)) {
				res.append("\t");
			}else {
				res.append("\n");
			}
		}
		
		String[] chromosomeNames = loader.getChromosomeNames();
		// Rows are grouped by chromosome in loader order, and within a chromosome they follow the
		// complete gene list, so unmeasured genes also get a row.
		for(int chr = 0; chr < numberOfChromosomes; chr++) {
			//Get all gene identifiers for a chromosome and all their locations
			//So fetch all genes which are include in the expression data,
			//which is earlier used as input for the HMM and for computing the Viterbi-paths
			int[] completeChromosomalLocations = 
					loader.getCompleteChromosomalLocationsOfChromosome(chr);
			String[] completeGeneIdentifiers = 
					loader.getCompleteGeneIdentifiersForChromosome(chr);
			
			int numberOfGenes = 
					completeGeneIdentifiers.length;
			//Get all symbols in the Viterbi-Path for the current chromosome for all profiles!
			//Even if a gene was not measured, its location at a chromosome is known, so
			//we can display NA for its annotation
			for(int gene = 0; gene < numberOfGenes; gene++) {
				res.append(completeGeneIdentifiers[gene]);
				res.append("\t");
				res.append(chromosomeNames[chr]);
				res.append("\t");
				res.append(completeChromosomalLocations[gene]);
				res.append("\t");
				for(int profile = 0; profile < numberOfProfiles; profile++) {
					// Selects this profile's path for the chromosome. For example, with 2
					// chromosomes, profile 3 on chromosome 1 reads entry 3*2+1 = 7.
					int pos = profile*numberOfChromosomes + chr;
					// Gene indexes the complete gene list, which has the same length as the mapped
					// row built for this chromosome, so the lookup stays in range.
					res.append(mappedViterbiPaths[pos][gene]);
					if(profile < (numberOfProfiles-1)) {
						res.append("\t");
					}else {
						res.append("\n");
					}
				}
			}
		}
		
		
		
		return res.toString();
	}
	
	/**
	 * Returns the under- or over-expressed genes from the given Viterbi-Paths 
	 * 
	 * @param viterbiPaths The {@link StateSequence}s of all Viterbi-paths computed
	 * for all measured expression profiles and the used HMM
	 * 
	 * @param loader The {@link DataLoader}, which was used to load the data
	 * 
	 * @param countCutoff You can set a cutoff that defines how often a gene must be
	 * at least annotated as under- or over-expressed to be included in the
	 * return String.
	 * Excepted that 0 < countCutoff <= Number of profiles.
	 * 
	 * @return Two CSV-Strings. The first contains the under-expressed and the second the
	 * over-expressed genes.
	 */
	private static String[] getTableOfDifferentiallyExpressedGenes(
			StateSequence[] viterbiPaths, DataLoader loader, int countCutoff) {
		
		int numberOfProfiles = loader.getNumberOfProfiles();
		int numberOfChromosomes = loader.getNumberOfChromosomes();

		//Count how often a gene was underexpressed and how often a gene was over-
		//expressed. In that way arrays[numberOfChromosomes][numberOfGenesOnChromosome]
		//are created for storing both information.
		int[][] underExpressedCounts = new int[numberOfChromosomes][];
		// Only the outer arrays are created here; each chromosome's row is sized at the start of
		// its own loop pass.
		int[][] overExpressedCounts = new int[numberOfChromosomes][];


		StringBuffer underRes = new StringBuffer(1000*1);
		StringBuffer overRes = new StringBuffer(1000*1);
		// Both tables share the same four-column header; Counts is the number of profiles in which
		// the gene got that state.
		underRes.append("Gene\tChromosome\tLocation\tCounts\n");
		overRes.append("Gene\tChromosome\tLocation\tCounts\n");
		String[] chromosomeNames = loader.getChromosomeNames();
		for(int chr = 0; chr < numberOfChromosomes; chr++) {
			//Get all gene identifiers for a chromosome and all their locations
			//So fetch all genes which are include in the expression data,
			//which is earlier used as input for the HMM and for computing the Viterbi-paths
			int[] completeChromosomalLocations = 
					loader.getCompleteChromosomalLocationsOfChromosome(chr);
			String[] completeGeneIdentifiers = 
					loader.getCompleteGeneIdentifiersForChromosome(chr);

			//The counts cover the complete gene list of the chromosome,
			//including genes that were not measured in a profile
			int numberOfGenes 			= completeGeneIdentifiers.length;
			// New zero-filled rows per chromosome make each count start at 0 and cover every gene
			// in the complete list.
			underExpressedCounts[chr]	= new int[numberOfGenes];
			overExpressedCounts[chr]	= new int[numberOfGenes];

			
			//Get all symbols in the Viterbi-Path for the current chromosome for all profiles!
			for(int profile = 0; profile < numberOfProfiles; profile++) {
				//Get the genes which are measured in this profile and on this chromosome
				int[] measuredGenes = loader.getIdentifiersOfProfile(profile,chr);
				// The i-th symbol of the path belongs to measuredGenes[i], which is that gene's
				// position in the complete gene list, not its position in the path.
				int N = measuredGenes.length;
				// Uses the same profile-major index as getViterbiTable, so both outputs read the
				// same path for a profile and chromosome.
				int profileID = profile*numberOfChromosomes + chr;
				//Traverse the viterbi path...count how often the gene is under- or over-expressed
				for(int i = 0; i < N; i++) {
					// Symbol 1 and any other value are left out of both counts.
					int symbol = viterbiPaths[profileID].getInternalSymbolAt(i);
					//symbol == 0 => Under-expressed, so -
					if(symbol == 0) {
						underExpressedCounts[chr][measuredGenes[i]]++;
					}
					//symbol == 2 => Over-expressed, so +
					else if(symbol == 2) {
						overExpressedCounts[chr][measuredGenes[i]]++;
					}
				}
			}
			
			//Write the result for this chromosome
			for(int i = 0; i < numberOfGenes; i++) {
				//Add only the genes which have at least the given countCutoff of counts!
				if(underExpressedCounts[chr][i] >= countCutoff) {
					// For example, with a cutoff of 2, a gene in state 0 in three profiles is
					// written here with count 3; a gene seen once is skipped.
					underRes.append(completeGeneIdentifiers[i]);
					underRes.append("\t");
					underRes.append(chromosomeNames[chr]);
					underRes.append("\t");
					underRes.append(completeChromosomalLocations[i]);
					underRes.append("\t");
					underRes.append(underExpressedCounts[chr][i]);
					underRes.append("\n");
				}
				//Add only the genes which have at least the given countCutoff of counts!
				if(overExpressedCounts[chr][i] >= countCutoff) {
					overRes.append(completeGeneIdentifiers[i]);
					overRes.append("\t");
					overRes.append(chromosomeNames[chr]);
					overRes.append("\t");
					overRes.append(completeChromosomalLocations[i]);
					overRes.append("\t");
					overRes.append(overExpressedCounts[chr][i]);
					overRes.append("\n");
				}
			}	
		}
		
		// Both tables are built in one pass over the chromosomes, so their rows share the same
		// chromosome and gene order.
		return new String[]{underRes.toString(),overRes.toString()};
	}
	
	/**
	 * This method maps the Viterbi-paths to a complete gene list on a chromosome.
	 * In that way a gene, which was not measured but included in the complete gene list,
	 * is also included in the Viterbi-path, even it doesn't has an real annotation 
	 * 
	 * @param viterbiPaths The {@link StateSequence}s of all Viterbi-paths 
	 * computed with the HMM
	 * 
	 * @param loader The {@link DataLoader}, which was used to load the data
	 * 
	 * @return The Viterbi-paths mapped to a complete gene list over all chromosomes on the
	 * use genome and represented by a two dimensional array: [numberOfProfiles * Number of Chromosomes 
	 * (columns e.g. 8 samples on 2 chromosomes -> 16 columns)][number of genes 
	 * (rows for all 8 samples)]. The entries have the following meaning:
	 * "-" under-expressed, "=" equal-expressed, "+" over-expressed and
	 * "NA" for a gene that was not measured in the profile.
	 */
	private static String[][] mapViterbiPathsToCompleteGeneList(StateSequence[] viterbiPaths
			, DataLoader loader){
		int numberOfProfiles = loader.getNumberOfProfiles();
		int numberOfChromosomes = loader.getNumberOfChromosomes();

		// One row per profile and chromosome pair, in profile-major order; for example, 8 profiles
		// on 2 chromosomes give 16 rows, each as long as that chromosome's complete gene list.
		String[][] res = new String[numberOfProfiles*numberOfChromosomes][];
		for(int profile = 0; profile < numberOfProfiles; profile++) {
			for(int chr = 0; chr < numberOfChromosomes; chr++) {
				int numberOfGenes = loader.getCompleteGeneIdentifiersForChromosome(chr).length;
				int profileID = profile*numberOfChromosomes + chr;
				res[profileID] = new String[numberOfGenes];
				//By default we assume that all genes are not annotated
				for(int i = 0; i < numberOfGenes; i++) {
					// Entries for genes this profile did not measure are never overwritten below,
					// so they stay "NA".
					res[profileID][i] = "NA";
				}
				
				int[] genePositionsForViterbiPath = 
						loader.getIdentifiersOfProfile(profile,chr);
				int N = genePositionsForViterbiPath.length;
				//Traverse the viterbi path...insert the annotation at the der given gene
				//by using its array positions retrieved earlier
				for(int i = 0; i < N; i++) {
					// Symbols are read in path order, and genePositionsForViterbiPath[i] puts each
					// one back at its gene's position in the complete list.
					int symbol = viterbiPaths[profileID].getInternalSymbolAt(i);
					//symbol == 0 => Under-expressed, so -
					if(symbol == 0) {
						res[profileID][genePositionsForViterbiPath[i]] = "-";
					}
					//symbol == 1 => Equal-expressed, so =
					else if(symbol == 1) {
						res[profileID][genePositionsForViterbiPath[i]] = "=";
					}
					//Otherwise => Over-expressed, so +
					else {
						// Every symbol other than 0 and 1 becomes "+", while the count table only
						// counts 2 as over-expressed.
						res[profileID][genePositionsForViterbiPath[i]] = "+";
					}
				}
			}
		}
		
		return res;
	}
	
	/**
	 * FileWriter(String) creates the file or truncates an existing one. If it cannot be opened,
	 * the program ends with status 1. If writing or closing fails, the IOException goes to the
	 * caller.
	 */
	private static void writeStringToFile(String file,String data) throws IOException{
		FileWriter writer = null;
		//Create the file
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: '" + file + "' not created!");
			System.exit(1);
		}
		//Write the data
		try {
			writer.write(data);
		} finally {
			//And close the writer
			writer.close();
		}
	}
	
	/**
	 * Prints the usage text as fixed-width lines by slicing one long string into pieces; the
	 * spaces inside the string act as padding between lines.
	 */
	private static void printDescription() {
		String res = "The  DataAnnotator  loads a  trained HMM and  its corresponding  data  set to identifydifferentially  expressed  genes  based  on  the  Viterbi  algorithm.  This  algorithmdetermines the most probable sequence of expression states 'S' = { '-', '=', '+' } foreach gene expression expression profile in the data set.                                                                                                                    Usage:                                                                                        java -jar DataAnnotator.jar -hmm 'hmmFile' -dataSet 'dataFile'                        -outputFile 'outputFile' [-distanceThresholds b{L-1} ... b2 b1]                       [-countThreshold 'countThreshold']                                                                                                                                  Where the parameters are defined to be:                                                                                                                                        -hmm 'hmmFile':                                                                             Specifies the file from which the trained HMM is loaded.                                                                                                              -dataSet 'datafile':                                                                        Specifies the file from which the data is loaded.                                                                                                                     -outputFile 'outputFile':                                                                   Specifies the basic filename without extension '.*' for saving the results of         the  Viterbi-Algorithm  in  'outPutFile_Viterbi_Annotations.csv'  and  genes          annotated   at   least   'countThreshold'   times   as   under-expressed   or         over-expressed          in         'outPutFile_UnderExpressed.csv'        and         'outPutFile_OverExpressed.csv'.                                                                                                                                       -distanceThresholds 'b{L-1}' ... 'b2' 'b1':                                                 When  the  loaded  HMM  is not  a standard HMM  than the  distance thresholds         'b{L-1}' ... 'b2' 'b1'  used  for  the  training of  the HMM must be given as         parameters   to   the   DataAnnotator  to   get  the  correct  Viterbi-Paths.                                                                                          -countThreshold 'countThreshold':                                                          Specifices   how   many   times  a  gene   must  at  least  be  annotated  as         under-expressed   or   over-expressed   to   be   included   in   the   files        'outPutFile_UnderExpressed.csv'  and  'outPutFile_OverExpressed.csv'.  Default         is'countThreshold' = 1.                                                                                                                                               [..]: Optional                                                                                                                                                                                                                                                 ";
		int L = res.length();
		int textWidth = 86;
		// Steps through the string in 86-character slices. For example, with L = 200, it prints
		// 0..86 and 86..172. At i = 172, 172+85 is not below 200, so it prints 172..200 and stops.
		// If L is a multiple of 86, the loop ends without a short piece.
		for(int i = 0; i < L; i+=textWidth) {
			if((i+textWidth-1) < L) {
				System.out.println(res.substring(i,(i+textWidth)));
			}
			else {
				System.out.println(res.substring(i,L));
				break;
			}
		}

	}

}
