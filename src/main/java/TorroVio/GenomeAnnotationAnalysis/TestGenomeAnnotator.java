/*
 * Finds deleted and amplified tiles in one array dataset and reports their genome annotation. Each
 * profile is decoded into a posterior state path by the hidden Markov model, and
 * getPolymorphicTiles splits the tiles into a deleted list (state 0) and an amplified list (state
 * 2). For each list, the tiles' annotation is looked up and its category counts are compared with
 * 500 random draws of equally many tiles. The summary is printed and written to a file. The tiles
 * are then sorted and matched to annotated features, and two files per category are written.
 */
package TorroVio.GenomeAnnotationAnalysis;

import TorroVio.Maize_GFF_Loader;

import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class runs the genome annotation analysis of deleted and amplified tiles for one dataset.
 */

public class TestGenomeAnnotator {

	/**
	 * Runs the genome annotation analysis.
	 * @param args Command line arguments (not used).
	 */
	public static void main(String[] args) throws Exception {
				
		String path = "/home/jdoe/CaseStudies/Maize_ArrayCGH/data/Mo17/GFF files/";
		String dataset = "Mo17_453556.gff";
		String model = "Mo17_FirstOrder_HMM.txt";
				
		Maize_GFF_Loader loader = new Maize_GFF_Loader(path + dataset,false);
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(path+model);
		
		//Annotatation data
		String maizeAnnoPath = "/home/jdoe/CaseStudies/ZmB73_4a.53_Mappings/filtered-set/";			
		Maize_AnnotationLoader anno_chip = new Maize_AnnotationLoader(maizeAnnoPath + "Tiles_Annotation_filtered-set.txt", 11);		
		Maize_SignificanceAnalyzer signif = new Maize_SignificanceAnalyzer(maizeAnnoPath + "Tiles_Annotation_filtered-set.txt");
		Maize_CategoriesLoader categ = new Maize_CategoriesLoader((maizeAnnoPath + "/Categories/"), 11);
		
		//Annotatation categories
		String[] categories = {"CDS","gene","exon","intron","mRNA","rRNA","DNA-Transposon","Retroelement","Class_III"};
		int numberOfCategories = categories.length;		
		
		StateSequence[] decoding = hmm.statePosteriorPaths(loader.getProfiles());
		
		// Index 0 holds deleted and index 1 amplified tiles, matching the order of label, so
		// label[t] names the group being written.
		ArrayList[] polTiles = getPolymorphicTiles(decoding, loader.getProbeIdentifiers());				
		
		String[] label = {"deleted","amplified"};
		
		for (int t=0;t<2;t++) {
		
			//Get changed tiles --------------------------------------------------------------
		
			String[] changedTiles = (String[]) polTiles[t].toArray(new String[0]);					
		
			int totalIdentifiers = changedTiles.length;		
			AnnotatedTile[] tiles = new AnnotatedTile[totalIdentifiers];
			for(int k=0;k<totalIdentifiers;k++) {tiles[k] = anno_chip.getAnnotation(changedTiles[k]);}
			anno_chip.resetSearchCounters();
						
			//Print genome annotation and write result ---------------------------------------------		
		
			String file = path + "/GenomeAnnotation/" + label[t] + "_" + dataset;
			FileWriter writer = null;
			try {writer = new FileWriter(file);} catch (IOException e) {System.out.println("File: " + file + " not created!"); throw e;}		
		
			// Each of the 500 repeats draws totalIdentifiers random tiles. A category is flagged
			// as significant when at most 1% of repeats (5 of 500) reach at least, or at most, the
			// observed count. The observed counts must use the analyzer's layout: index 0 for
			// unannotated tiles, then category j at index j+1.
			Maize_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(totalIdentifiers, 500, AnnotatedTile.getTotalCountsInCategories(tiles),0.01);
		
			System.out.println(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, dataset, res));
			writer.write(AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles, dataset, res));
		
			writer.flush(); writer.close();
		
			//Category-wise lists of gene names and tiles --------------------------------------------
		
			Arrays.sort(tiles);
			// The categories loader searches forward only and stops at the first feature that
			// begins after the tile, so it relies on the sort above placing tiles in the order of
			// the feature files.
			Maize_CategoriesLoader.Category[] category = categ.getAnnotation(tiles);		
			// This reset is required because getAnnotation moves a per-chromosome, per-category
			// start pointer. Without it, the amplified pass would start after the features found
			// for deleted tiles and would miss earlier overlaps.
			categ.resetSearchCounters();		
		
			for (int k=0; k<numberOfCategories; k++) {
		
				file = path + "GenomeAnnotation/IDLists/" + label[t] + "_" +  categories[k] + "_" + dataset;
				writer = null;
				try {writer = new FileWriter(file);} catch (IOException e) {System.out.println("File: " + file + " not created!"); throw e;}
		
				writer.write(category[k].getDetailedSummary());
			
				writer.flush(); writer.close();

				file =  path + "GenomeAnnotation/IDLists/" + label[t] + "_" +  categories[k] + "_uniqueIDs_" + dataset;
				writer = null;
				try {writer = new FileWriter(file);} catch (IOException e) {System.out.println("File: " + file + " not created!"); throw e;}
			
				writer.write(category[k].getUniqueGeneIdentifiers());
							
				writer.flush(); writer.close();			
		
			}
						
		}
	}	
	
	/**
	 * Extract deleted and amplified tiles from decoded state sequences.
	 * @param decoding The state sequences with decoded states.
	 * @param ids Identifiers of the profile tiles.
	 * @return Array with the list of deleted tiles at index 0 and the list of amplified tiles at index 1.
	 */
	
	public static ArrayList[] getPolymorphicTiles(StateSequence[] decoding, String[][] ids) {		
		
		ArrayList[] res = new ArrayList[2];
		ArrayList<String> deletion = new ArrayList<String>(10000);
		ArrayList<String> amplification = new ArrayList<String>(10000);
		
		int M = decoding.length;
		
		for (int i=0;i<M;i++) {
			
			int L = decoding[i].getLength();
			
			for (int t=0;t<L;t++) {
				// Identifiers are taken from ids[i][t], so row i must line up with sequence i
				// position by position. Tiles in any state other than 0 or 2 are left out.
				if (decoding[i].getInternalSymbolAt(t)==0) {deletion.add(ids[i][t]);} 
				if (decoding[i].getInternalSymbolAt(t)==2) {amplification.add(ids[i][t]);}
				
			}
		}
		
		res[0] = deletion; res[1] = amplification;
		
		return res;
		
	}
}
