/*
 * Runs a fixed analysis of three biological replicates, each loaded from its own Agilent data
 * file. A continuous hidden Markov model read from file gives state posterior paths over each
 * replicate's profiles, and ABI3_Analyzer.getEnrichedTileIdentifiers turns these, together with
 * the probe start positions, into tile identifiers. The identifiers are annotated through one
 * shared TAIR_AnnotationLoader, tested for significance and summarized to one file per replicate.
 * The annotated tiles are then sorted and passed to one shared TAIR_CategoriesLoader, and for four
 * selected categories a detailed summary and a gene identifier list are written per replicate.
 * Both shared loaders have their search counters reset after each replicate's batch of lookups.
 */
package LorbeBex;

import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

/**
 * This program extracts the enriched tiles and determines enriched categories
 *
 */
public class RKD_Analyzer
{
	public static void main(String[] args) throws Exception
	{
		/*
		___________________________________________________________________________________________________
		Load RKD data and get enriched tiles 
		*/

		//
		// Load the raw data	
		
		String dataPath = "/home/researcher/CaseStudies/RKD_ChIPchip_Genomewide/RawData/";
		String dataFileBio1 = "RKD_genomewide_bio1_QuantileNormalized.txt";
		// Each replicate gets its own loader, kept after getProfiles because its start positions
		// are needed again when enriched tiles are picked.
		AgilentDataLoader Bio1_Loader = new AgilentDataLoader(dataPath+"RKD_Bio1/"+dataFileBio1);
		Sample_2 bio1 = Bio1_Loader.getProfiles();
		
		String dataFileBio2 = "RKD_genomewide_bio2_QuantileNormalized.txt";
		AgilentDataLoader Bio2_Loader = new AgilentDataLoader(dataPath+"RKD_Bio2/"+dataFileBio2);
		Sample_2 bio2 = Bio2_Loader.getProfiles();

		String dataFileBio3 = "RKD_genomewide_bio3_QuantileNormalized.txt";
		AgilentDataLoader Bio3_Loader = new AgilentDataLoader(dataPath+"RKD_Bio3/"+dataFileBio3);
		Sample_2 bio3 = Bio3_Loader.getProfiles();
		
		//
		// Load the annotation
		
		String tairAnnoPath = "/home/researcher/CaseStudies/TAIR8_Mappings/Agilent/Tiles/";
		TAIR_AnnotationLoader anno_chip = new TAIR_AnnotationLoader(tairAnnoPath+"tiles_AgilentTilingArray_Annotated.txt", 5);

		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(tairAnnoPath+"tiles_AgilentTilingArray_Annotated.txt");

		String annoPath = "/home/researcher/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/";
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader(annoPath, 5);

		// The index derived from this array is used directly into the Category array returned by
		// categ.getAnnotation, so this order must match the order of that returned array.
		String[] categories = {"CDS", "five_prime_UTR", "mRNA", "pseudogene", "exon", "gene", "miRNA", "ncRNA", "protein", "rRNA", "snoRNA", "snRNA", "three_prime_UTR", "transposable_element", "tRNA"};
		String[] selectedCategories = {"gene", "five_prime_UTR", "three_prime_UTR", "miRNA"};
		int numberOfSelectedCategories = selectedCategories.length;
		int[] selectedCategoriesPos = new int[numberOfSelectedCategories];
		// Maps each selected name to its index in categories by linear search, giving {5, 1, 12,
		// 6} for gene, five_prime_UTR, three_prime_UTR and miRNA; a name absent from categories
		// leaves its entry at 0, the index of CDS, and prints nothing.
		for(int i = 0; i<numberOfSelectedCategories; i++)
		{
			for(int t = 0; t<categories.length; t++)
			{
				if(selectedCategories[i].equals(categories[t]))
				{
					selectedCategoriesPos[i] = t;
					System.out.println(selectedCategories[i]+"\t"+t+"\t"+categories[t]);
					break;
				}
			}
		}

		
		//
		// Get the enriched tiles


		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel("/home/researcher/CaseStudies/RKD_ChIPchip_Genomewide/RawData/HMM/RKD_HMM.txt");


		// getEnrichedTileIdentifiers receives the replicate's probe start positions per chromosome
		// and the model's state posterior paths over all profiles of that replicate; the length of
		// the returned identifier array sizes the annotated tile array below.
		String enrichedTiles_bio1[] = ABI3_Analyzer.getEnrichedTileIdentifiers(Bio1_Loader.getStartPositions(), hmm.statePosteriorPaths(bio1));
		String enrichedTiles_bio2[] = ABI3_Analyzer.getEnrichedTileIdentifiers(Bio2_Loader.getStartPositions(), hmm.statePosteriorPaths(bio2));
		String enrichedTiles_bio3[] = ABI3_Analyzer.getEnrichedTileIdentifiers(Bio3_Loader.getStartPositions(), hmm.statePosteriorPaths(bio3));
		
		AnnotatedTile tiles_bio1[] = new AnnotatedTile[enrichedTiles_bio1.length];
		AnnotatedTile tiles_bio2[] = new AnnotatedTile[enrichedTiles_bio2.length];
		AnnotatedTile tiles_bio3[] = new AnnotatedTile[enrichedTiles_bio3.length];
		
		// Annotates each enriched identifier in order, so tiles_bio1[k] belongs to
		// enrichedTiles_bio1[k].
		for (int k=0; k<enrichedTiles_bio1.length; k++)
		{
			tiles_bio1[k] = anno_chip.getAnnotation(enrichedTiles_bio1[k]);
		}
		// The search counters are reset after each replicate's full batch of lookups and before
		// the next replicate's batch; the same pattern follows every categ.getAnnotation call
		// below.
		anno_chip.resetSearchCounters();

		//
		// Get significance values

		TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(enrichedTiles_bio1.length, 500, AnnotatedTile.getTotalCountsInCategories(tiles_bio1), 0.01);        
		// The same res variable is reassigned for each replicate, so each summary is written
		// before the next getSignificance call replaces it.
		MelnoVan_2.writeStringToFile("/home/researcher/RKD_Bio1_TAIR8.txt", AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles_bio1, "RKD_Bio1", res));
		

		for (int k=0; k<enrichedTiles_bio2.length; k++)
		{
			tiles_bio2[k] = anno_chip.getAnnotation(enrichedTiles_bio2[k]);
		}
		anno_chip.resetSearchCounters();

		res = signif.getSignificance(enrichedTiles_bio2.length, 500, AnnotatedTile.getTotalCountsInCategories(tiles_bio2), 0.01);        
		MelnoVan_2.writeStringToFile("/home/researcher/RKD_Bio2_TAIR8.txt", AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles_bio2, "RKD_Bio2", res));
		
		
		for (int k=0; k<enrichedTiles_bio3.length; k++)
		{
			tiles_bio3[k] = anno_chip.getAnnotation(enrichedTiles_bio3[k]);
		}
		anno_chip.resetSearchCounters();
		
		res = signif.getSignificance(enrichedTiles_bio3.length, 500, AnnotatedTile.getTotalCountsInCategories(tiles_bio3), 0.01);
		MelnoVan_2.writeStringToFile("/home/researcher/RKD_Bio3_TAIR8.txt", AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles_bio3, "RKD_Bio3", res));


		
		/*
		___________________________________________________________________________________________________
		Write individual category lists of the experiments
		*/

		Arrays.sort(tiles_bio1);
		
		// The tiles were sorted just before this lookup, while the significance summary above was
		// built from them in lookup order; Arrays.sort on this array requires AnnotatedTile to be
		// comparable.
		TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(tiles_bio1);
		categ.resetSearchCounters();

		String outputPath_bio1 = "/home/researcher/CaseStudies/RKD_ChIPchip_Genomewide/RawData/RKD_Bio1/TAIR8_Analysis/";

		// For each selected category two files go into the replicate's TAIR8_Analysis directory:
		// name_Summary.txt with the detailed summary and name.txt with the unique gene
		// identifiers, both read from category at the position found earlier.
		for(int k = 0; k < numberOfSelectedCategories; k++)
		{
			String file = outputPath_bio1+"RKD_Bio1_"+selectedCategories[k]+"_Summary.txt";
			FileWriter writer = null;
			try 
			{
				// If the file can't be created the path is printed and the IOException rethrown,
				// which ends main since it declares throws Exception.
				writer = new FileWriter(file);
			}
			catch (IOException e) 
			{
				System.out.println("File: "+file+" not created!");
				throw e;
			}
			writer.write(category[selectedCategoriesPos[k]].getDetailedSummary());
			writer.flush();
			writer.close();

			file = outputPath_bio1+"RKD_Bio1_"+selectedCategories[k]+".txt";
			writer = null;
			try 
			{
				writer = new FileWriter(file);
			}
			catch (IOException e) 
			{
				System.out.println("File: "+file+" not created!");
				throw e;
			}
			writer.write(category[selectedCategoriesPos[k]].getUniqueGeneIdentifiers());
			writer.flush();
			writer.close();
		}


		Arrays.sort(tiles_bio2);
		// Same sort, lookup and counter reset as for the first replicate, reusing the category
		// variable.
		category = categ.getAnnotation(tiles_bio2);
		categ.resetSearchCounters();

		String outputPath_bio2 = "/home/researcher/CaseStudies/RKD_ChIPchip_Genomewide/RawData/RKD_Bio2/TAIR8_Analysis/";

		// Same two outputs per selected category as for the first replicate, written under the
		// second replicate's directory.
		for(int k = 0; k < numberOfSelectedCategories; k++)
		{
			String file = outputPath_bio2+"RKD_Bio2_"+selectedCategories[k]+"_Summary.txt";
			FileWriter writer = null;
			try 
			{
				writer = new FileWriter(file);
			}
			catch (IOException e) 
			{
				System.out.println("File: "+file+" not created!");
				throw e;
			}
			writer.write(category[selectedCategoriesPos[k]].getDetailedSummary());
			writer.flush();
			writer.close();

			file = outputPath_bio2+"RKD_Bio2_"+selectedCategories[k]+".txt";
			writer = null;
			try 
			{
				writer = new FileWriter(file);
			}
			catch (IOException e) 
			{
				System.out.println("File: "+file+" not created!");
			}
			writer.write(category[selectedCategoriesPos[k]].getUniqueGeneIdentifiers());
			writer.flush();
			writer.close();
		}


		Arrays.sort(tiles_bio3);
		category = categ.getAnnotation(tiles_bio3);
		categ.resetSearchCounters();

		String outputPath_bio3 = "/home/researcher/CaseStudies/RKD_ChIPchip_Genomewide/RawData/RKD_Bio3/TAIR8_Analysis/";

		// Same two outputs per selected category, written under the third replicate's directory.
		for(int k = 0; k < numberOfSelectedCategories; k++)
		{
			String file = outputPath_bio3+"RKD_Bio3_"+selectedCategories[k]+"_Summary.txt";
			FileWriter writer = null;
			try 
			{
				writer = new FileWriter(file);
			}
			catch (IOException e) 
			{
				System.out.println("File: "+file+" not created!");
				throw e;
			}
			writer.write(category[selectedCategoriesPos[k]].getDetailedSummary());
			writer.flush();
			writer.close();

			file = outputPath_bio3+"RKD_Bio3_"+selectedCategories[k]+".txt";
			writer = null;
			try 
			{
				writer = new FileWriter(file);
			}
			catch (IOException e) 
			{
				System.out.println("File: "+file+" not created!");
			}
			writer.write(category[selectedCategoriesPos[k]].getUniqueGeneIdentifiers());
			writer.flush();
			writer.close();
		}
	}

}
