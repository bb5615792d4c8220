/*
 * For two batches of immunoprecipitation experiments, each pair of per-chip profiles is fused into
 * loss and gain lists of modified tile identifiers, which are turned into annotated tiles. Each
 * batch runs as a loop over parallel arrays of chip numbers, labels and histone marks. The tile
 * set then goes through a significance summary and a per-category gene list report, each switched
 * by a flag, and the results are written as text files under the output path. The one annotation
 * analyzer and one category loader are shared by every experiment in both batches. The loader's
 * search counters are reset after each lookup.
 */
package WelteLix.ChromatinRemodelingProfiles;

import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class CreateFusedChromatinRemodelingProfilesRep2 {

	/**
	 * Arguments are ignored. The first file that cannot be opened prints its path and rethrows the
	 * IOException, which stops all remaining experiments.
	 */
	public static void main(String[] args) throws Exception {

		//parameters
		String method="Doe:HMM";
		// Passed unchanged to getModifiedTiles for every experiment in both batches.
		int minimalSegmentLength=2;
		String tairAnnoPath="/home/doe/CaseStudies/TAIR8_Mappings/NimbleGen/Tiles/"; 
		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer( tairAnnoPath+"Tiles_chip1_Annotation.txt", tairAnnoPath+"Tiles_chip2_Annotation.txt" );
		// Indexed by the inner loop counter j, so index 0 of the fused result is written with the
		// loss prefix and index 1 with the gain prefix.
		String[] labels = new String[]{"LossStatistic_", "GainStatistic_"};
		TAIR_CategoriesLoader categ=new TAIR_CategoriesLoader("/home/doe/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/", 7);
		// The order must match the Category array returned by the loader, because category[l] is
		// written under categories[l]; only these 15 entries are written.
		String[] categories=new String[]{ "CDS", "five_prime_UTR", "mRNA", "pseudogene", "exon", "gene", "miRNA", "ncRNA", "protein", "rRNA", "snoRNA", "snRNA", "three_prime_UTR", "transposable_element", "tRNA"};
		int numberOfCategories = categories.length;
		// With this flag false and the next true, only gene list files are produced.
		boolean doSignificanceAnalysis=false;
		boolean doCategoryAnalysis=true;

		String loadPath="/home/doe/CaseStudies/KMillerCaseStudy5/Analysis/MeanChromatinRemodelingProfiles/ChromatinRemodelingProfiles/";
		String outputPath="/home/doe/CaseStudies/KMillerCaseStudy5/Analysis/FusedChromatinRemodelingProfiles/";
		// The next four arrays are parallel, and ipChip1.length sets the loop count, so the others
		// must be at least as long.
		String[] ipChip1 = new String[]{"14986402", "16410302", "16408402", "14984002", "14980502", "14981802"};
		String[] ipChip2 = new String[]{"14992802", "16412502", "14992002", "14986302", "14984102", "14984202"};
		String[] ipLabels =new String[]{"Cvi_vs_Col" , "Col_x_Cvi_vs_Cvi", "Col_x_Cvi_vs_Col", "Col_x_Cvi_vs_Cvi", "Cvi_vs_Col"	, "Col_x_Cvi_vs_Col"};
		String[] ipHistoneMark =new String[]{"K4"        , "K4"		    , "K4"		     , "K27"		  , "K27"			, "K27"};
		String aCGHChip1 = "6487002_and_7357902";
		String aCGHChip2 = "6487602_and_7355302";
		String bioRepNr = "BioRep_2";
		
		int numberOfIPExperiments=ipChip1.length;	//number of experiments
		for( int i=0; i<numberOfIPExperiments; i++ ){

        	// For i=0 and chip 1 the name is
        	// "ChromRemodProfile_14986402_vs_6487002_and_7357902.txt", read from loadPath plus
        	// "K4/Cvi_vs_Col/".
        	String chip1=	"ChromRemodProfile_"+ipChip1[i]+"_vs_"+aCGHChip1+".txt";
        	String chip2=	"ChromRemodProfile_"+ipChip2[i]+"_vs_"+aCGHChip2+".txt";
        	String experimentLoadPath=loadPath+ipHistoneMark[i]+"/"+ipLabels[i]+"/";
        	CreateFusedChromatinRemodelingProfilesRep1 combinedChips = new CreateFusedChromatinRemodelingProfilesRep1( experimentLoadPath, chip1, chip2, method );
        	// The raw ArrayList array must hold at least two lists, since j runs over 0 and 1.
        	ArrayList[] modifiedTiles  = combinedChips.getModifiedTiles( minimalSegmentLength );
			for( int j=0; j<2; j++ ){
				int numberOfModifiedTiles = modifiedTiles[j].size();
				AnnotatedTile[] tiles = new AnnotatedTile[ numberOfModifiedTiles ];
				for( int k=0; k<numberOfModifiedTiles; k++ ){
					// Each element is cast to String; any other type throws ClassCastException.
					tiles[k]=signif.getAnnotation( (String)modifiedTiles[j].get(k) );
				}
				if( doSignificanceAnalysis ){
					// Takes the tile count and the per-category totals of this set, with the fixed
					// limits shown.
					TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance( numberOfModifiedTiles, 500, AnnotatedTile.getTotalCountsInCategories( tiles ), 0.05 );
					// The same summary is built again below for the file, so it is computed twice.
					System.out.println( AnnotatedTile.getSummaryWithComparisonToRandomChoices( tiles, ipLabels[i], res ));
					String experiment = ipChip1[i]	+"_vs_"+aCGHChip1+"_CombinedWith_"+ipChip2[i]	+"_vs_"+aCGHChip2;
		        	// FileWriter does not create directories, so Categories/<mark>/<label>/ must
		        	// already exist or the open fails.
		        	String file = outputPath+"TAIR8_Analysis/Categories/"+ipHistoneMark[i]+"/"+ipLabels[i]+"/"+labels[j]+experiment+".txt";
		        	FileWriter writer=null;
		        	try {
						writer = new FileWriter( file );
					} catch (IOException e) {
						System.out.println( "File: "+file+" not created!" );
						throw e;
					}
					writer.write( AnnotatedTile.getSummaryWithComparisonToRandomChoices( tiles, ipLabels[i], res ));
					writer.flush();
					writer.close();
				}
				if( doCategoryAnalysis ){
					// Runs after the significance step, so that step sees the tiles in list order.
					// Sorting needs AnnotatedTile to be Comparable and fails on null elements.
					Arrays.sort(tiles);
					TAIR_CategoriesLoader.Category[] category=categ.getAnnotation(tiles);
					// Reset after each lookup so the next tile set, from the other direction or
					// the next experiment, is not searched with counters left over from this one.
					categ.resetSearchCounters();
					for( int l=0; l<numberOfCategories; l++){
						String experiment = ipChip1[i]	+"_vs_"+aCGHChip1+"_CombinedWith_"+ipChip2[i]	+"_vs_"+aCGHChip2;
			        	// Example for j=0 and the CDS category:
			        	// GeneLists/K4/Cvi_vs_Col/LossStatistic_CDS_<experiment>.txt.
			        	String file = outputPath+"TAIR8_Analysis/GeneLists/"+ipHistoneMark[i]+"/"+ipLabels[i]+"/"+labels[j]+categories[l]+"_"+experiment+".txt";
			        	FileWriter writer=null;
			        	try {
							writer = new FileWriter( file );
						} catch (IOException e) {
							System.out.println( "File: "+file+" not created!" );
							throw e;
						}
						writer.write( category[l].getDetailedSummary());
						writer.flush();
						writer.close();
						
						// A second file per category holds only the unique gene identifiers, with
						// "_UniqueGeneIdentifiers_" between the category and the experiment.
						file = outputPath+"TAIR8_Analysis/GeneLists/"+ipHistoneMark[i]+"/"+ipLabels[i]+"/"+labels[j]+categories[l]+"_UniqueGeneIdentifiers_"+experiment+".txt";
			        	writer=null;
			        	try {
							writer = new FileWriter( file );
						} catch (IOException e) {
							System.out.println( "File: "+file+" not created!" );
							throw e;
						}
						writer.write( category[l].getUniqueGeneIdentifiers());
						writer.flush();
						writer.close();
					}
				}
			}
        }
		// The second batch reuses the same variables with detailed profiles as input. The output
		// root stays the same and there are three K27 experiments.
		loadPath="/home/doe/CaseStudies/KMillerCaseStudy5/Analysis/DetailedChromatinRemodelingProfiles/ChromatinRemodelingProfiles/";
		outputPath="/home/doe/CaseStudies/KMillerCaseStudy5/Analysis/FusedChromatinRemodelingProfiles/";
		ipChip1 = new String[]{"14984302", "14984402", "14986002"};
		ipChip2 = new String[]{"14986502", "16408502", "14990002"};
		ipLabels =new String[]{"C24_vs_Col", "Col_x_C24_vs_Col", "Col_x_C24_vs_C24"};
		ipHistoneMark =new String[]{"K27", "K27", "K27"};
		// Each side of this batch names a single aCGH chip, so this part of the file names is a
		// single chip number.
		aCGHChip1 = "6486702";
		aCGHChip2 = "6487302";
		bioRepNr = "BioRep_2";
		
		numberOfIPExperiments=ipChip1.length;	//number of experiments
		// Same steps as the first batch. Both batches write under outputPath, and two experiments
		// with the same mark, label and chip numbers would overwrite each other's files.
		for( int i=0; i<numberOfIPExperiments; i++ ){

        	String chip1=	"ChromRemodProfile_"+ipChip1[i]+"_vs_"+aCGHChip1+".txt";
        	String chip2=	"ChromRemodProfile_"+ipChip2[i]+"_vs_"+aCGHChip2+".txt";
        	String experimentLoadPath=loadPath+ipHistoneMark[i]+"/"+ipLabels[i]+"/";
        	CreateFusedChromatinRemodelingProfilesRep1 combinedChips = new CreateFusedChromatinRemodelingProfilesRep1( experimentLoadPath, chip1, chip2, method );
        	ArrayList[] modifiedTiles  = combinedChips.getModifiedTiles( minimalSegmentLength );
			for( int j=0; j<2; j++ ){
				int numberOfModifiedTiles = modifiedTiles[j].size();
				AnnotatedTile[] tiles = new AnnotatedTile[ numberOfModifiedTiles ];
				for( int k=0; k<numberOfModifiedTiles; k++ ){
					tiles[k]=signif.getAnnotation( (String)modifiedTiles[j].get(k) );
				}
				if( doSignificanceAnalysis ){
					TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance( numberOfModifiedTiles, 500, AnnotatedTile.getTotalCountsInCategories( tiles ), 0.05 );
					System.out.println( AnnotatedTile.getSummaryWithComparisonToRandomChoices( tiles, ipLabels[i], res ));
					String experiment = ipChip1[i]	+"_vs_"+aCGHChip1+"_CombinedWith_"+ipChip2[i]	+"_vs_"+aCGHChip2;
		        	String file = outputPath+"TAIR8_Analysis/Categories/"+ipHistoneMark[i]+"/"+ipLabels[i]+"/"+labels[j]+experiment+".txt";
		        	FileWriter writer=null;
		        	try {
						writer = new FileWriter( file );
					} catch (IOException e) {
						System.out.println( "File: "+file+" not created!" );
						throw e;
					}
					writer.write( AnnotatedTile.getSummaryWithComparisonToRandomChoices( tiles, ipLabels[i], res ));
					writer.flush();
					writer.close();
				}
				if( doCategoryAnalysis ){
					// The same ordering is applied before the category lookup as in the first
					// batch.
					Arrays.sort(tiles);
					TAIR_CategoriesLoader.Category[] category=categ.getAnnotation(tiles);
					categ.resetSearchCounters();
					for( int l=0; l<numberOfCategories; l++){
						String experiment = ipChip1[i]	+"_vs_"+aCGHChip1+"_CombinedWith_"+ipChip2[i]	+"_vs_"+aCGHChip2;
			        	String file = outputPath+"TAIR8_Analysis/GeneLists/"+ipHistoneMark[i]+"/"+ipLabels[i]+"/"+labels[j]+categories[l]+"_"+experiment+".txt";
			        	FileWriter writer=null;
			        	try {
							writer = new FileWriter( file );
						} catch (IOException e) {
							System.out.println( "File: "+file+" not created!" );
							throw e;
						}
						writer.write( category[l].getDetailedSummary());
						writer.flush();
						writer.close();
						
						// The writer is reassigned for the identifier file once the detailed
						// summary file has been closed.
						file = outputPath+"TAIR8_Analysis/GeneLists/"+ipHistoneMark[i]+"/"+ipLabels[i]+"/"+labels[j]+categories[l]+"_UniqueGeneIdentifiers_"+experiment+".txt";
			        	writer=null;
			        	try {
							writer = new FileWriter( file );
						} catch (IOException e) {
							System.out.println( "File: "+file+" not created!" );
							throw e;
						}
						writer.write( category[l].getUniqueGeneIdentifiers());
						writer.flush();
						writer.close();
					}
				}
			}
        }
	}
}
