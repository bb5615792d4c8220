/*
 * Loads a trained continuous parsimonious HMM and a set of tiled log-ratio profiles, labels every
 * tile with its state-posterior state, and reports how the tiles in state 0 and state 2 fall into
 * annotation categories. The flattened state and log-ratio lists follow the same profile order as
 * the loader's tile identifiers, so SignificantAnnotationProfile can pair them by index. For each
 * of the two states, the matching tiles are annotated, sorted and grouped by category, and the
 * results are written to files named after the model path.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;
import WelteLix.SignificantAnnotationProfile;
import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class Evaluate_TAIR_SingleWELLEREN {
	
	
	public static void main(String[] args) throws Exception{

	
		String dataPath = "/home/jdoe/CaseStudies/ExampleCaseStudy/RawData/";
		String chip = "6486702";
		String anno = "C24_vs_Col";
		
		
		String tairAnnoPath = "/home/jdoe/CaseStudies/TAIR8_Mappings/NimbleGen/Tiles/";
		TAIR_AnnotationLoader anno_chip = new TAIR_AnnotationLoader(
						tairAnnoPath+"Tiles_chip1_Annotation.txt",
						7);
		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(
				tairAnnoPath+"Tiles_chip1_Annotation.txt");
		
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader(
				"/home/jdoe/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/",
				7);
		
		String categories[] = {
				"CDS",
				"five_prime_UTR",
				"mRNA",
				"pseudogene",
				"exon",
				"gene",
				"miRNA",
				"ncRNA",
				"protein",
				"rRNA",
				"snoRNA",
				"snRNA",
				"three_prime_UTR",
				"transposable_element",
				"tRNA",
		};
		int numberOfCategories = categories.length;
		

	
		String model = "/home/jdoe/WELLEREN4_EcLs_-20_Init_2.txt";
		ContinuousParsimoniousHiddenMarkovModel refHMM = 
				new ContinuousParsimoniousHiddenMarkovModel(model);
		
		
		// Load the data set 
		String evaluationDataSetName = chip+"_unavg_segMNT.txt";
		CGHDataLoader loader = new CGHDataLoader(dataPath+ evaluationDataSetName);
		Sample_2 profiles = loader.getProfiles();
		ArrayList<String> globalIdentifiers =  loader.getTileIdentifiers();
		
		// Compute the state posterior annotation of the model
		ArrayList<Integer> globalStatePosteriorAnno = getGlobalPredictionList(refHMM.statePosteriorPaths(profiles));
		ArrayList<Double> globalLogRatioList = getGlobalLogRatioList(profiles);
		SignificantAnnotationProfile annoProfile =
				new SignificantAnnotationProfile(globalIdentifiers,
						globalStatePosteriorAnno, globalLogRatioList);
		
		// Per-state tile counts. sumCounts[states[t]] is the count passed to the significance test
		// in the pass for that state.
		int[] sumCounts = annoProfile.getStateCounts();
		
		// states[t] and labels[t] pair up by index: state 0 writes files with the LossStatistic_
		// prefix and state 2 with the GainStatistic_ prefix.
		int[] states = {0,2};
		String[] labels = {"LossStatistic_","GainStatistic_"};

		for (int t=0; t<states.length; t++){
		
			// get the tiles and map them to the chip		
			String[] changedTilesChip = annoProfile.getIdentifiers(states[t]);
			AnnotatedTile[] tiles = new AnnotatedTile[changedTilesChip.length];		
			for (int k=0; k<changedTilesChip.length; k++){
				tiles[k] = anno_chip.getAnnotation(changedTilesChip[k]);
			}
			anno_chip.resetSearchCounters();
	
			
	
			
			// Significance analysis of categories
			Arrays.sort(tiles);
			// The tiles, sorted just above in their natural order, are grouped by category. Both
			// loaders get resetSearchCounters after each state's batch of lookups, before the next
			// pass of the loop uses them again.
			TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(tiles);	
			categ.resetSearchCounters();
						
			// These are indices into categories: 4 is exon and 5 is gene, so each state yields two
			// files such as <model>_LossStatistic_exon.txt.
			int[] selectedCategories = {4,5};
			
			for (int k=0; k<selectedCategories.length; k++){
				String file = model+"_"+labels[t]+categories[selectedCategories[k]]+".txt";
				FileWriter writer = null;
				// A file that cannot be opened is reported, and the IOException is rethrown, which
				// ends the run.
				try{
					writer = new FileWriter(file);
				}catch (IOException e){
					System.out.println("File: "+file+" not created!");
					throw e;
				}
				writer.write(category[selectedCategories[k]].getDetailedSummary());
				writer.flush();
				writer.close();
			}
			
			// TAIR Annotation
			TAIR_SignificanceAnalyzer.SignificanceResults res = 
					signif.getSignificance(sumCounts[states[t]]*1, 500,
							AnnotatedTile.getTotalCountsInCategories(tiles),
							0.01);
					// The same summary call is made again below to write the result to the TAIR8
					// file.
					System.out.println(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, anno, res));
	
			MelnoVan_2.writeStringToFile(model+"_"+labels[t]+"TAIR8.txt", 
					AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, anno, res));
		}
		
		
		
	}
	
	/**
	 * Concatenates the continuous values of every profile, starting with profile 0. For example,
	 * profiles of lengths 3 and 2 give five values, and index 3 is position 0 of profile 1. The
	 * first pass only sums the lengths to size the list.
	 */
	protected static ArrayList<Double> getGlobalLogRatioList( final Sample_2 profiles){
		final int N = profiles.getNumberOfElements();
		int T = 0;
		for (int i=0; i<N; i++)	T +=profiles.getElementAt(i).length();
		
		ArrayList<Double> res = new ArrayList<Double>(T);
		for (int i=0; i<N; i++){
			int K = profiles.getElementAt(i).length();
			for (int t = 0; t<K; t++){
				res.add(profiles.getElementAt(i).continuousVal(t));
			}
		}		
		return res;
	}
	

	
	/**
	 * Flattens the state paths in the same order, one internal state symbol per position. Index k
	 * here therefore matches index k of the log-ratio list when each path has its profile's
	 * length.
	 */
	protected static ArrayList<Integer> getGlobalPredictionList(final StateSequence[] paths){
		final int N = paths.length;
		int T = 0;
		for (int i=0; i<N; i++)	T +=paths[i].getLength();
		
		ArrayList<Integer> res = new ArrayList<Integer>(T);
		for (int i=0; i<N; i++){
			int K = paths[i].getLength();
			for (int t = 0; t<K; t++){
				res.add((paths[i].getInternalSymbolAt(t)));
			}
		}
		
		
		return res;
	}
	
	
}
