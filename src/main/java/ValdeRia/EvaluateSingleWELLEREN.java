/*
 * Evaluates a parsimonious HMM read from a model file by ranking tiles on a state posterior and
 * checking them against resequencing truth at coverage levels 0 and 25. main computes gamma for
 * every chromosome profile and keeps column 0 of the first five matrices as the score. It pairs
 * each score with its truth flag in a Tile, sorts the tiles and builds a PerformMeasure. For each
 * fixed FPR it prints the TPR and the posterior of the tile at the reported rank. The static
 * helpers turn state paths and posterior values into newline-separated text and flatten
 * per-chromosome arrays; getBooleanList is also called from EvaluateFoldChange.
 */
package ValdeRia;

import WelteLix.HigherOrderHMMs.WELLEREN_AnalyzerExtended;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.util.Arrays;

public class EvaluateSingleWELLEREN  {
		
	public static void main(String[] args) throws Exception {				
	
		// data
		String modelPath="/home/analyst/CaseStudies/Arabidopsis_Affymetrix_TilingArray/ModelEvaluation/PACF/Models/";
		
		String model=modelPath+"WELLEREN3_EcLs_-5000_Init_21"+".txt";
		
		String path="/home/analyst/CaseStudies/Arabidopsis_Affymetrix_TilingArray/data/LogRatioProfiles/";
		String headerFile=path+"HeaderFile/probeLocations.txt";
		String logRatioFile=path+"LogRatios_C24_vs_Col-0.txt";
		int numberOfChromosomes=5;
		
		
		AffymetrixTilingArrayDataLoader loader =  new AffymetrixTilingArrayDataLoader(headerFile,
																					  logRatioFile,
																					  numberOfChromosomes);		
		
		Sample_2 profiles=loader.getProfiles();
		
		
			
		int T=0;
		// T sizes the tile arrays and must match the length of each flattened truth and score
		// list.
		for( int c=0; c<numberOfChromosomes; ++c ) T+=profiles.getElementAt(c).length();
			
				
		
		// validation
		
		boolean SOLiD=false;
		String valDataPath="/home/analyst/CaseStudies/Arabidopsis_Affymetrix_TilingArray/data/LogRatioProfiles/ValidationFiles/";
	
		
		// coverages of 0 and 25%
		double[] coverage={ 0.0 , 25};
		int C=coverage.length;
		
		String reseqFile=valDataPath+"C24_vs_Col_Tiles_covered_by_";
		if( SOLiD==true) {
			reseqFile+="SOLiD.txt"; }
		else reseqFile+="Zeller.txt";
					
		
		// getResequencingTruth returns per-chromosome boolean arrays for a coverage value, which
		// getBooleanList flattens in chromosome order.
		boolean[][]  resequencingTruth=new boolean[C][];	
		for( int c=0; c<C; ++c )
			resequencingTruth[c]=getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth( reseqFile, 
																			  coverage[c]));				
			
								
		
		
		// Import CaseStudy model
			
		ContinuousParsimoniousHiddenMarkovModel refHMM=new ContinuousParsimoniousHiddenMarkovModel( model ); 
				
		double[] fixedFPR={ 0.01, 0.025, 0.05 };
		int DiffLevels=fixedFPR.length;
			
				
		// Calculation of Posterior Decoding, stored in a Tile-array with the resequencing truth
		double[] statePosteriorDel=getDoubleList(refHMM.gamma(profiles));		
			
	
		WELLEREN_AnalyzerExtended.Tile[][] tilesStatePosterior=new WELLEREN_AnalyzerExtended.Tile[C][T];		
		WELLEREN_AnalyzerExtended.PerformMeasure[] refPerformStatePosterior=new WELLEREN_AnalyzerExtended.PerformMeasure[C];
		
		for( int c=0; c<C; ++c ) {
			tilesStatePosterior[c]=new WELLEREN_AnalyzerExtended.Tile[T];
				for( int t=0; t<T; ++t )				
					tilesStatePosterior[c][t]=new WELLEREN_AnalyzerExtended.Tile(statePosteriorDel[t],
									resequencingTruth[c][t], 0.0, false);		
						
			Arrays.sort(tilesStatePosterior[c]);					
			refPerformStatePosterior[c]=new WELLEREN_AnalyzerExtended.PerformMeasure(tilesStatePosterior[c]);		
		
			for( int l=0; l<DiffLevels; ++l ) {
				System.out.println(100.0-coverage[c]+"\tFPR:"+fixedFPR[l]+"\tTPR:\t"+
								   refPerformStatePosterior[c].getTPR_for_Fixed_FPR(fixedFPR[l]));
				
				// The rank is used directly as an index into the sorted tile array, so the printed
				// value is the posterior of the tile at that rank.
				int level = refPerformStatePosterior[c].getRankOfTile_for_Fixed_FPR(fixedFPR[l]);
				System.out.println(tilesStatePosterior[c][level].getStatePosterior());
				
				
			}}
		
				
			
			
							
										
	}



	/**
	 * Paths are concatenated in array order; symbols 0, 1 and 2 become "-", "=" and "+", each on
	 * its own line. Any other symbol appends nothing, so the output can have fewer lines than
	 * positions. The capacity of 10000 only presizes the buffer.
	 */
	public static StringBuffer getStatePosteriorDecodingSequence( StateSequence[] paths ) {			
		final int N=paths.length;		
		StringBuffer res=new StringBuffer(10000);
		for( int i=0; i<N; ++i ) {			
			final int T=paths[i].getLength();
			for( int t=0; t<T; ++t ) {					
				int symb=paths[i].getInternalSymbolAt(t);
				if( symb==0 ) res.append("-\n");
				if( symb==1 ) res.append("=\n");
				if( symb==2 ) res.append("+\n");}
		}						
		return res;
	}

	/**
	 * Writes one value per line in array order; an empty array gives an empty buffer.
	 */
	public static StringBuffer getStatePosteriorSequence( double[] paths ) {			
		final int N=paths.length;		
		StringBuffer res=new StringBuffer(10000);
		for( int i=0; i<N; ++i )				
				res.append(paths[i]+"\n");								
		return res;
	}
	
	// concatenates the first five chromosomes into a single list
	static boolean[] getBooleanList( boolean[][]  data ) {
		// Fixed at five: an array with fewer entries throws, and entries after the fifth are
		// ignored.
		final int L=5;		
		int N=0;
		// The first pass sums lengths so the result is sized exactly; for example, lengths 3 and 2
		// put the second array at positions 3 and 4.
		for( int i=0; i<L; ++i ) N+=data[i].length;
	
		boolean[] res=new boolean[N];	
	    int n=0;	
		for( int i=0; i<L; ++i ) {
			final int T=data[i].length;		    
		    for( int t=0; t<T; ++t )
		    	res[n++]=data[i][t];
		}			  	    
	    return res;
	}

	// concatenates the first column of the first five chromosomes into a single list
	static double[] getDoubleList( Matrix[] data ) {
		// Same fixed count of five as getBooleanList, with the same failure on shorter input.
		final int L=5;		
		int N=0;
		for( int i=0; i<L; ++i ) N+=data[i].getNumberOfRows();
	
		double[] res=new double[N];	
	    int n=0;	
		for( int i=0; i<L; ++i ) {
			final int T=data[i].getNumberOfRows();		    
		    for( int t=0; t<T; ++t )
		    	res[n++]=data[i].getElementAt(t,0);
		}			  	    
	    return res;
	}



}
