/*
 * Decodes Sorbo vs Col-0 log-ratio profiles with the Viterbi path of an HMM read from file. It
 * tests the annotation categories of tiles predicted in states 0 and 2 for significance. The
 * identifier, state and log-ratio lists are flattened in chromosome order and must line up index
 * by index when passed to SignificantAnnotationProfile. For each of the two states, the tile
 * identifiers are looked up in the chip annotation and the lookup counters are reset. The category
 * counts and the state's tile count then go to TAIR_SignificanceAnalyzer, and the summary is
 * printed and written to a file.
 */
package ValdeRia;

import WelteLix.SignificantAnnotationProfile;
import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.util.ArrayList;

public class EvaluateTAIR_SingleWELLEREN {
		
	public static void main(String[] args) throws Exception {				
	
		String path="/home/analyst/CaseStudies/Arabidopsis_Affymetrix_TilingArray/data/LogRatioProfiles/";
		String headerFile=path+"HeaderFile/probeLocations.txt";
		String logRatioFile=path+"LogRatios_Sorbo_vs_Col-0.txt";
		String anno="Sorbo_vs_Col-0";
		int numberOfChromosomes=5;
		
		AffymetrixTilingArrayDataLoader loader =  new AffymetrixTilingArrayDataLoader(headerFile,
																					  logRatioFile,
																					  numberOfChromosomes);		
		
		
		Sample_2 profiles=loader.getProfiles();
		 
		
		// TAIR Annotation Parameters
		
		// AffymetrixTilingChip Annotation
		String tairAnnoPath="/home/analyst/CaseStudies/TAIR8_Mappings/AffymetrixReverseTilingArray/";				
		TAIR_AnnotationLoader anno_chip =  new TAIR_AnnotationLoader(tairAnnoPath+"probeLocations_Annotated.txt",
													  								   7);
			
		TAIR_SignificanceAnalyzer signif=new TAIR_SignificanceAnalyzer(tairAnnoPath+"probeLocations_Annotated.txt");
		
													
		// NimbleGen Chip Annotation
		TAIR_CategoriesLoader loader2 =  new TAIR_CategoriesLoader("/home/analyst/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/",
																   numberOfChromosomes);		
		
		String[] categories={"CDS",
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
						     "tRNA"};
		
		
		
		
		int numberOfCategories=categories.length;							
	
							
		String model;
		// Import case study model
		model=path+"HMM_Full_3.txt";
		
						
		ContinuousParsimoniousHiddenMarkovModel refHMM=new ContinuousParsimoniousHiddenMarkovModel( model );				
		
		ArrayList<String> globalIdentifiers=loader.getTileIdentifiers();		
		// One Viterbi path per chromosome is flattened so that position k matches identifier k and
		// log ratio k.
		ArrayList<Integer> globalStatePosteriorAnno=getGlobalPredictionList(refHMM.viterbi(profiles));
		ArrayList<Double> globalLogRatioList=getGlobalLogRatioList(profiles);
		
		SignificantAnnotationProfile annoProfile=new SignificantAnnotationProfile( globalIdentifiers, 
				 																   globalStatePosteriorAnno, 
				 																   globalLogRatioList);
		
		// The counts are indexed by state value, so sumCounts[states[t]] is the total tile count
		// of that state.
		int[] sumCounts=annoProfile.getStateCounts();
		
		// States and labels pair by index: state 0 writes "..._LossStatistic_TAIR8.txt" and state
		// 2 writes "..._GainStatistic_TAIR8.txt"; state 1 is not analysed.
		int[] states={0,2};
		String[] labels={"LossStatistic_", "GainStatistic_"};
		
		for( int t=0; t<2; ++t ) {
			
			
			String[] changedTilesChip=annoProfile.getIdentifiers(states[t]);
					
			AnnotatedTile[] tiles=new AnnotatedTile[changedTilesChip.length];
			for( int k=0; k<changedTilesChip.length; ++k ) {
				tiles[k]=anno_chip.getAnnotation(changedTilesChip[k]); }
			
			// Called once per state, after all lookups for that state and before the next state's
			// lookups begin.
			anno_chip.resetSearchCounters();
									
			// The observed category totals of the changed tiles are compared with the state's tile
			// count, which sets the sample size.
			TAIR_SignificanceAnalyzer.SignificanceResults res=signif.getSignificance( sumCounts[states[t]], 500, 
					                                        AnnotatedTile.getTotalCountsInCategories(tiles), 
					                                        0.01);
			
			
					
			// The summary is built twice from the same inputs, once for the console and once for
			// the file.
			System.out.println(AnnotatedTile.getSummaryWithComparisonToRandomChoices( tiles, anno,
					                                                                  res ));
				
			
			
			// Store summary file
			MelnoVan_2.writeStringToFile( model+"_"+labels[t]+"TAIR8.txt",
					AnnotatedTile.getSummaryWithComparisonToRandomChoices( tiles, anno, res ) );
			
		}
			

	}



	/**
	 * Sums the lengths first to presize the list, then appends every value in chromosome order
	 * with its sign unchanged, unlike the negated scores in EvaluateFoldChange.
	 */
	protected static ArrayList<Double> getGlobalLogRatioList(Sample_2 profiles) {
		final int N= profiles.getNumberOfElements();
		int T=0;
		for(int i=0; i<N; ++i)
			T+=profiles.getElementAt(i).length();
		
		ArrayList<Double> res=new ArrayList<Double>(T);
		
		for( int i=0; i<N; ++i ) {
			final int K=profiles.getElementAt(i).length();
			for( int t=0; t<K; ++t )
				res.add( profiles.getElementAt(i).continuousVal(t));
			
		}	
				
		return res;
	}
	

	
	// concatenates the state paths of all sequences into a single list
	protected static ArrayList<Integer> getGlobalPredictionList( StateSequence[] paths ) {
		final int N= paths.length;
		int T=0;
		for(int i=0; i<N; ++i)
			T+=paths[i].getLength();
		
		// Presizing with the total length avoids regrowth; the list holds one entry per decoded
		// position.
		ArrayList<Integer> res=new ArrayList<Integer>(T);
		
		for( int i=0; i<N; ++i ) {
			final int K=paths[i].getLength();
			for( int t=0; t<K; ++t )
				res.add( paths[i].getInternalSymbolAt(t));
			
		}			
		return res;
	}

	

	
}
