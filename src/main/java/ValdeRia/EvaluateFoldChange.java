/*
 * Measures how well the raw log fold change, with its sign flipped, ranks tiles against a
 * resequencing truth. main loads the log-ratio profiles for five chromosomes and builds one truth
 * list per coverage level with EvaluateSingleWELLEREN.getBooleanList. It pairs each score with its
 * truth flag in a Tile, sorts the tiles and builds a PerformMeasure from the sorted array. It then
 * prints the TPR at fixed FPR values and writes ROC data to a file. Index t of the score list is
 * paired with index t of the truth list, so both must follow the same chromosome and probe order.
 */
package ValdeRia;

import WelteLix.HigherOrderHMMs.WELLEREN_AnalyzerExtended;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;

import java.util.Arrays;

public class EvaluateFoldChange  {
		
	public static void main(String[] args) throws Exception {				
	
		// data
		String modelPath="/home/analyst/CaseStudies/Arabidopsis_Affymetrix_TilingArray/data/LogRatioProfiles/";
		
		String model=modelPath+"LogFoldChange";
		
		String path="/home/analyst/CaseStudies/Arabidopsis_Affymetrix_TilingArray/data/LogRatioProfiles/";
		String headerFile=path+"HeaderFile/probeLocations.txt";
		String logRatioFile=path+"LogRatios_C24_vs_Col-0.txt";
		int numberOfChromosomes=5;
		
		
		AffymetrixTilingArrayDataLoader loader =  new AffymetrixTilingArrayDataLoader(headerFile,
																					  logRatioFile,
																					  numberOfChromosomes);		
		
		Sample_2 profiles=loader.getProfiles();
		
		
			
		// T is the total probe count over all chromosomes and sizes the score and tile arrays; a
		// truth list shorter than T makes resequencingTruth[c][t] go out of bounds.
		int T=0;
		for( int c=0; c<numberOfChromosomes; ++c ) {
			T+=profiles.getElementAt(c).length();
			if(c==0){
				// Prints the first two raw values of chromosome 0; getDoubleList later prints the
				// same two values negated, so the sign flip can be checked.
				System.out.println(profiles.getElementAt(c).continuousVal(0));
				System.out.println(profiles.getElementAt(c).continuousVal(1));
							
			}}
			
				
		
		// validation
		
		boolean SOLiD=false;
		String valDataPath="/home/analyst/CaseStudies/Arabidopsis_Affymetrix_TilingArray/data/LogRatioProfiles/ValidationFiles/";
	
		
		// Each coverage entry yields one truth list, one tile array and one ROC file; labels use
		// 100 minus coverage, so 0.0 prints "100.0" and names the file "_Affy100_ROC.txt".
		double[] coverage={ 0.0 }; 
		int C=coverage.length;
		
		String reseqFile=valDataPath+"C24_vs_Col_Tiles_covered_by_";
		// SOLiD is false here, so the Zeller file is read and the "_Affy" file name is used
		// further down.
		if( SOLiD==true) {
			reseqFile+="SOLiD.txt"; }
		else reseqFile+="Zeller.txt";
					
		
		boolean[][]  resequencingTruth=new boolean[C][];	
		for( int c=0; c<C; ++c )
			resequencingTruth[c]=EvaluateSingleWELLEREN.getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth( reseqFile, 
																			  coverage[c]));				
			
								
		
		// One TPR line is printed for each of these rates and for each coverage level.
		double[] fixedFPR={ 0.01, 0.025, 0.05 };
		int DiffLevels=fixedFPR.length;
			
				
		// negated log ratios used as scores, stored in a Tile-array with the resequencing truth
		double[] statePosteriorDel=getDoubleList(profiles, T);			
		
	
		WELLEREN_AnalyzerExtended.Tile[][] tilesStatePosterior=new WELLEREN_AnalyzerExtended.Tile[C][T];		
		WELLEREN_AnalyzerExtended.PerformMeasure[] refPerformStatePosterior=new WELLEREN_AnalyzerExtended.PerformMeasure[C];
		
		for( int c=0; c<C; ++c ) {
			tilesStatePosterior[c]=new WELLEREN_AnalyzerExtended.Tile[T];
				for( int t=0; t<T; ++t )				
					tilesStatePosterior[c][t]=new WELLEREN_AnalyzerExtended.Tile(statePosteriorDel[t],
									resequencingTruth[c][t], 0.0, false);		
						
			// Sorting uses the natural ordering of Tile, and PerformMeasure receives the array
			// already in that order.
			Arrays.sort(tilesStatePosterior[c]);					
			refPerformStatePosterior[c]=new WELLEREN_AnalyzerExtended.PerformMeasure(tilesStatePosterior[c]);		
		}
		
		for( int c=0; c<C; ++c ) {
			System.out.println("State Posterior");			
			for( int l=0; l<DiffLevels; ++l ) {
				System.out.println(100.0-coverage[c]+"\tFPR:"+fixedFPR[l]+"\tTPR:\t"+
								   refPerformStatePosterior[c].getTPR_for_Fixed_FPR(fixedFPR[l]));
				
				
			}}
		
				
			
			// For ROC Curve Visualization: save important measures
					
			for( int c=0; c<C; ++c ) {				
				if( SOLiD==true) {
					MelnoVan_2.writeStringToFile(model+"_SOLiD"+(100-(int)coverage[c])+"_ROC.txt",  
										  refPerformStatePosterior[c].getROC_Basics().toString() ); }			 
				else MelnoVan_2.writeStringToFile(model+"_Affy"+(100-(int)coverage[c])+"_ROC.txt",  
						  refPerformStatePosterior[c].getROC_Basics().toString() );
			}      
							
										
	}



	/**
	 * Walks chromosomes in order and copies each value negated into consecutive slots of the
	 * result; numberOfLogRatios must be at least the total probe count or pos runs past the array.
	 */
	protected static double[] getDoubleList(Sample_2 profiles, int numberOfLogRatios) {		
		double[] lr=new double[numberOfLogRatios];
		int numberOfChromosomes=profiles.getNumberOfElements();
		
		int pos=0;
		for( int c=0; c<numberOfChromosomes; ++c ) {
			int L=profiles.getElementAt(c).length();
			
			for(int l=0; l<L; ++l) {	
				lr[pos]=-profiles.getElementAt(c).continuousVal(l);
				pos++;
			}}

		// Needs at least two values, otherwise reading lr[1] throws.
		System.out.println("LogRatios:"+lr[0]+"\t"+lr[1]);
		return lr;
	}

	


}
