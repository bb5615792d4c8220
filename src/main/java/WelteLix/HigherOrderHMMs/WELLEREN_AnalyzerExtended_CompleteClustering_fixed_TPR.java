/*
 * Evaluates trained continuous parsimonious HMMs against resequencing truth by finding, for each
 * log equivalence class score, the false positive rate reached at four fixed true positive rates.
 * main loads five aCGH profiles and treats them as one series of T tiles. It builds one flattened
 * truth vector per coverage cutoff for each of two truth files. For each score it loads up to 100
 * model initialisations, turns each kept model's column-0 posteriors into Tile objects sorted by
 * decreasing posterior, and passes them to PerformMeasure, which uses BindPerformMeasures to read
 * off the FPR. Mean and SD tables are then written, and posterior, truth and profile vectors must
 * line up index by index.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds only static code: main runs the whole evaluation, and the nested classes and helpers do
 * the ranking, counting and flattening it needs.
 */
public class WELLEREN_AnalyzerExtended_CompleteClustering_fixed_TPR {


	/**
	 * Expects five arguments: the cluster flag, the training dataset number, the evaluation
	 * dataset number, the test model name and the case study number. A shorter args array throws
	 * ArrayIndexOutOfBoundsException before any work is done.
	 */
	public static void main(String[] args) throws Exception {
		// Any text other than a case-insensitive "true" parses to false and selects the second
		// pair of paths.
		boolean cluster = Boolean.parseBoolean(args[0]);
		String dataPath;
		String outputPath;
		// Locations of the normalized aCGH data and of the results
		if(cluster == true) {
			dataPath = "/data/pdw-16/agpdw/user1/dataSets/CGH_Analysis/PermutedData/";
			outputPath = "/data/pdw-16/agpdw/user1/ArrayCGHCaseStudies_CompleteClustering/";
		}else {
			dataPath = "/home/user1/CaseStudies/PartnerCaseStudy/RawData/";
			outputPath = "/home/user1/CaseStudies/Arabidopsis_ACGH_CaseStudy/HiddenMarkovModels/CaseStudy2/";
		}
		// Used only to build the model directory and the output file names, not to load data.
		String dataSetNumber = args[1];
		String evaluationDataSetNumber = args[2];
		// The evaluation data file name is the evaluation dataset number followed by a fixed
		// suffix, for example "123" becomes "123_unavg_segMNT.txt".
		String evaluationDataSetName = args[2] + "_unavg_segMNT.txt";
		// Model initialisations 1 to 100 inclusive are tried for every score.
		int startNumber = 1;
		int stopNumber = 100;
		// Log equivalence class scores
		int numberOfEcScores = 44;
		// The scores are kept as strings because they are pasted verbatim into model file names
		// and table rows, so each entry must match the text used when the models were saved.
		String[] logEquivalenceClassScores = new String[numberOfEcScores];
		logEquivalenceClassScores[0] = "10";
		logEquivalenceClassScores[1] = "0";
		logEquivalenceClassScores[2] = "-10";
		logEquivalenceClassScores[3] = "-20";		
		logEquivalenceClassScores[4] = "-30";
		logEquivalenceClassScores[5] = "-40";
		logEquivalenceClassScores[6] = "-50";
		logEquivalenceClassScores[7] = "-60";
		logEquivalenceClassScores[8] = "-70";
		logEquivalenceClassScores[9] = "-80";
		logEquivalenceClassScores[10] = "-90";
		logEquivalenceClassScores[11] = "-100";
		logEquivalenceClassScores[12] = "-200";
		logEquivalenceClassScores[13] = "-300";
		logEquivalenceClassScores[14] = "-400";
		logEquivalenceClassScores[15] = "-500";
		logEquivalenceClassScores[16] = "-600";
		logEquivalenceClassScores[17] = "-700";
		logEquivalenceClassScores[18] = "-800";
		logEquivalenceClassScores[19] = "-900";
		logEquivalenceClassScores[20] = "-1000";
		logEquivalenceClassScores[21] = "-2000";
		
		logEquivalenceClassScores[22] = "-3000";
		logEquivalenceClassScores[23] = "-4000";
		logEquivalenceClassScores[24] = "-5000";
		logEquivalenceClassScores[25] = "-6000";
		logEquivalenceClassScores[26] = "-7000";
		logEquivalenceClassScores[27] = "-8000";
		logEquivalenceClassScores[28] = "-9000";
		logEquivalenceClassScores[29] = "-10000";
		logEquivalenceClassScores[30] = "-11000";
		logEquivalenceClassScores[31] = "-12000";
		logEquivalenceClassScores[32] = "-13000";
		logEquivalenceClassScores[33] = "-14000";
		
		logEquivalenceClassScores[34] = "-15000";
		logEquivalenceClassScores[35] = "-16000";
		logEquivalenceClassScores[36] = "-17000";
		logEquivalenceClassScores[37] = "-18000";
		logEquivalenceClassScores[38] = "-19000";
		logEquivalenceClassScores[39] = "-20000";
		logEquivalenceClassScores[40] = "-21000";
		logEquivalenceClassScores[41] = "-22000";
		logEquivalenceClassScores[42] = "-23000";
		logEquivalenceClassScores[43] = "-30000";
		
		int M = logEquivalenceClassScores.length;
		// The target true positive rates at which the false positive rate is read off, giving
		// DiffLevels = 4 result columns per coverage.
		double [] fixedTPR = new double[4];
		fixedTPR[0] = 0.65;
		fixedTPR[1] = 0.83;
		fixedTPR[2] = 0.95;
		fixedTPR[3] = 0.99;
		int DiffLevels = fixedTPR.length;
		
		// ********************
		//  Loading data
		// ********************
		
		// Loading microarray data
		Sample_2 profiles = new CGHDataLoader(dataPath+evaluationDataSetName).getProfiles();
		// Number of CGH profiles (chromosomes) for evaluation 
		int L = 5;
		// Length of the dataset
		int T=0;
		// T is the total number of tiles in the first five profiles; every per-tile array below is
		// indexed 0..T-1 over these profiles laid end to end.
		for(int l=0;l<L;l++) {
			T += profiles.getElementAt(l).length();
		}
		
		String testModel = args[3];
		String caseStudyNumber = args[4];
		boolean testModelIsWELLEREN = true;
		// Only the first character decides the model family: a name starting with "H" selects the
		// HHMM directory, and an empty name throws StringIndexOutOfBoundsException.
		if(testModel.substring(0, 1).equals("H")) {testModelIsWELLEREN = false;}
		String pathToTestModel;
		// For example, case study "2", dataset "X" and model "M1" give outputPath +
		// "CaseStudy2/DS_X/WELLEREN/M1/".
		pathToTestModel = outputPath+"CaseStudy"+caseStudyNumber+"/";
		pathToTestModel += "DS_"+dataSetNumber+"/";
	
		if (testModelIsWELLEREN == true) {pathToTestModel += "WELLEREN/";}
		else {pathToTestModel += "HHMM/";}
		
		pathToTestModel += testModel+"/";
		
		// ********************
		// Test dataset
		// ********************
		String[] DataSets = {"6486702","6487302","6487002","6487602","7357902","7355302"};
		String[] Chips = {"chip1", "chip2", "chip1", "chip2", "chip1", "chip2"};
		String[] Labels = {"C24_vs_Col", "C24_vs_Col", "Cvi_vs_Col", "Cvi_vs_Col", "Cvi_vs_Col", "Cvi_vs_Col"};
		int numberOfDatasets = DataSets.length;
		String chip = "";
		String label = ""; 
		// Finds the chip and label paired with the evaluation dataset by position in the three
		// parallel arrays; if nothing matches, both keep their initial values.
		for(int i=0;i<numberOfDatasets;i++){
			if(evaluationDataSetNumber.equals(new String(DataSets[i]))){
				chip = new String(Chips[i]);
				label = new String(Labels[i]);
				break;
			}
		}
		
		// Coverages considered
		double [] coverage = new double[2];
		// Each tile is treated as a true deletion when its coverage is at or below the cutoff, so
		// two truth vectors are built per truth file.
		coverage[0] = 25.0; coverage[1] = 60.0;
		
		int C = coverage.length;
		String reseqPath;
		String reseqFile;
		// Tiling data
		reseqPath=outputPath+"Validation/";
		
		// The truth file name is assembled from the label and chip found above, so the lookup must
		// succeed for this file to be found.
		reseqFile = reseqPath+label+"_Tiles_"+chip+"_covered_by_Reseq.txt";
			
		boolean [][] resequencingTruth_Affy = new boolean[C][];
		for(int c=0;c<C;c++) {
			 // getResequencingTruth returns one array per chromosome, and getBooleanList joins the
			 // first five, so entry t lines up with tile t of the profiles.
			 resequencingTruth_Affy[c] = getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth(reseqFile, coverage[c]));
	    }
		reseqFile = reseqPath+label+"_Tiles_"+chip+"_covered_by_SOLiD.txt";
		
		boolean [][] resequencingTruth_SOLiD = new boolean[C][];
		for(int c=0;c<C;c++) {
			 resequencingTruth_SOLiD[c] = getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth(reseqFile, coverage[c]));	
	    }
		
		// Model Comparison results
		if(testModelIsWELLEREN == true) {
		
			// difference coverage, difference Ecs scores
			double [][][] testTPR_StatePosterior_Affy = new double[M][C][DiffLevels];
			// Although named TPR, these arrays collect the sum of false positive rates per score,
			// coverage and TPR level; they are turned into means after the model loop.
			double [][][] testTPR_StatePosterior_SOLiD = new double[M][C][DiffLevels];
			// Keeps every single FPR value so that the standard deviation can be computed when the
			// tables are written.
			ArrayList [][][] singleTPR_StatePosterior_Affy = new ArrayList[M][C][DiffLevels];
			ArrayList [][][] singleTPR_StatePosterior_SOLiD = new ArrayList[M][C][DiffLevels];
			
			//Initialize all
			for(int m=0;m<M;m++){
				for(int c=0;c<C;c++){
					for(int d=0;d<DiffLevels;d++){
						singleTPR_StatePosterior_Affy[m][c][d] = new ArrayList<Double>(30);
						singleTPR_StatePosterior_SOLiD[m][c][d] = new ArrayList<Double>(30);
					}
				}
			}
			
			// testModelCounter counts only the models that passed the filter and were evaluated,
			// and is the divisor for the mean of this score.
			for(int m=0;m<M;m++) {
				int testModelCounter = 0;
				for(int i=startNumber;i<=stopNumber;i++){
					System.out.println(testModel+"_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"\t"+logEquivalenceClassScores[m]+"\t"+i+"of "+stopNumber);
					
					// Any exception, such as a missing model file or a failure while scoring,
					// skips this initialisation without counting it.
					try{
						// Loading test global HMM
						ContinuousParsimoniousHiddenMarkovModel testHMM = new ContinuousParsimoniousHiddenMarkovModel(pathToTestModel+testModel+
								"_EcLs_"+logEquivalenceClassScores[m]+
								"_Init_"+i+".txt");
						// Only models whose emission mean for state index 2, dimension 0, is at
						// least 1.0 are scored; the others are skipped without counting.
						double meanOfStatePlus = testHMM.getEmissionFunctions().getMean(2,0);
						if(meanOfStatePlus >= 1.0) {
							//** State Posterior 
							double [] statePosteriorDel = getDoubleList(testHMM.gamma(profiles));
							
							// ** Computation of test measures for state posteriors (Affy and SOLiD)
							Tile[][] tilesStatePosterior_Affy = new Tile[C][T];
							// Coverage and tile arrays are rebuilt for every model, because the
							// posteriors differ from one model to the next.
							Tile[][] tilesStatePosterior_SOLiD = new Tile[C][T];
							PerformMeasure[] testPerformStatePosterior_Affy = new PerformMeasure[C];
							PerformMeasure[] testPerformStatePosterior_SOLiD = new PerformMeasure[C];
							
							for(int c=0;c<C;c++) {
								tilesStatePosterior_Affy[c] = new Tile[T];
								tilesStatePosterior_SOLiD[c] = new Tile[T];
								for(int t=0;t<T;t++){
									// The log ratio is passed as 0 and the prediction flag as
									// false, because only the posterior and the truth label are
									// used for ranking.
									tilesStatePosterior_Affy[c][t] = new Tile(statePosteriorDel[t], resequencingTruth_Affy[c][t], 0, false);
									tilesStatePosterior_SOLiD[c][t] = new Tile(statePosteriorDel[t], resequencingTruth_SOLiD[c][t], 0, false);
								}
								// Sorting puts the highest posterior first, which the cumulative
								// counts in PerformMeasure depend on; an unsorted array would give
								// a meaningless curve.
								Arrays.sort(tilesStatePosterior_Affy[c]);
								testPerformStatePosterior_Affy[c] = new PerformMeasure(tilesStatePosterior_Affy[c]);
								Arrays.sort(tilesStatePosterior_SOLiD[c]);
								testPerformStatePosterior_SOLiD[c] = new PerformMeasure(tilesStatePosterior_SOLiD[c]);

							}
									
							for(int c=0;c<C;c++) {
								for(int d=0;d<DiffLevels;d++){								
									// getFPR_for_Fixed_TPR returns a false positive rate, so
									// tprAffy and tprSOLiD hold FPR values despite their names.
									double tprAffy = testPerformStatePosterior_Affy[c].getFPR_for_Fixed_TPR(fixedTPR[d]);
									testTPR_StatePosterior_Affy[m][c][d] += tprAffy;
									singleTPR_StatePosterior_Affy[m][c][d].add(tprAffy);
									
									double tprSOLiD = testPerformStatePosterior_SOLiD[c].getFPR_for_Fixed_TPR(fixedTPR[d]);
									testTPR_StatePosterior_SOLiD[m][c][d] += tprSOLiD;
									singleTPR_StatePosterior_SOLiD[m][c][d].add(tprSOLiD);
									
								}								
							}
							testModelCounter++;
								
						}
							
					}catch(Exception e){ continue; }
									
				}
				// Turns the sums into means over the counted models only, so skipped
				// initialisations do not pull the mean down.
				for(int c=0;c<C;c++){
					for(int d=0;d<DiffLevels;d++){
						testTPR_StatePosterior_Affy[m][c][d] /= (double)testModelCounter;
						testTPR_StatePosterior_SOLiD[m][c][d] /= (double)testModelCounter;
					}
				}
			}
			
			// *********************
			// Save the calculated performance measures.
			// *********************
			StringBuffer PerformMeasuresStatePosterior_Affy = new StringBuffer(10000);
			StringBuffer PerformMeasuresStatePosterior_SOLiD = new StringBuffer(10000);
			StringBuffer PerformMeasuresStatePosterior_Affy_SD = new StringBuffer(10000);
			StringBuffer PerformMeasuresStatePosterior_SOLiD_SD = new StringBuffer(10000);
			
			// Each table starts with an "ECS" column and then one column per coverage and TPR
			// level, coverage first, matching the nested loop order of the data rows.
			PerformMeasuresStatePosterior_Affy.append("ECS"); PerformMeasuresStatePosterior_Affy.append("\t");
			PerformMeasuresStatePosterior_SOLiD.append("ECS"); PerformMeasuresStatePosterior_SOLiD.append("\t");
			PerformMeasuresStatePosterior_Affy_SD.append("ECS"); PerformMeasuresStatePosterior_Affy_SD.append("\t");
			PerformMeasuresStatePosterior_SOLiD_SD.append("ECS"); PerformMeasuresStatePosterior_SOLiD_SD.append("\t");
			
			for(int c=0;c<C;c++){
				for(int d=0;d<DiffLevels;d++){
					PerformMeasuresStatePosterior_Affy.append("FPR_Coverage_"+coverage[c]+"_fixTPR_"+fixedTPR[d]);
					PerformMeasuresStatePosterior_SOLiD.append("FPR_Coverage_"+coverage[c]+"_fixTPR_"+fixedTPR[d]);
					PerformMeasuresStatePosterior_Affy_SD.append("FPR_Coverage_"+coverage[c]+"_fixTPR_"+fixedTPR[d]);
					PerformMeasuresStatePosterior_SOLiD_SD.append("FPR_Coverage_"+coverage[c]+"_fixTPR_"+fixedTPR[d]);
						// A newline replaces the tab after the last coverage and level pair, so no
						// row ends with a trailing tab.
						if(c==C-1 && d==DiffLevels-1){ 
							PerformMeasuresStatePosterior_Affy.append("\n");  PerformMeasuresStatePosterior_SOLiD.append("\n");
							PerformMeasuresStatePosterior_Affy_SD.append("\n");  PerformMeasuresStatePosterior_SOLiD_SD.append("\n");
						}
						else { PerformMeasuresStatePosterior_Affy.append("\t"); PerformMeasuresStatePosterior_SOLiD.append("\t"); 
						PerformMeasuresStatePosterior_Affy_SD.append("\t");  PerformMeasuresStatePosterior_SOLiD_SD.append("\t");
						}
									
				}
			}

			// One row per score, in the same order as logEquivalenceClassScores.
			for(int m=0;m<M;m++){
				PerformMeasuresStatePosterior_Affy.append(logEquivalenceClassScores[m]); PerformMeasuresStatePosterior_Affy.append("\t"); 
				PerformMeasuresStatePosterior_SOLiD.append(logEquivalenceClassScores[m]); PerformMeasuresStatePosterior_SOLiD.append("\t");
				PerformMeasuresStatePosterior_Affy_SD.append(logEquivalenceClassScores[m]); PerformMeasuresStatePosterior_Affy_SD.append("\t");
				PerformMeasuresStatePosterior_SOLiD_SD.append(logEquivalenceClassScores[m]); PerformMeasuresStatePosterior_SOLiD_SD.append("\t");
				
				for(int c=0;c<C;c++){
					for(int d=0;d<DiffLevels;d++){
						PerformMeasuresStatePosterior_Affy.append(testTPR_StatePosterior_Affy[m][c][d]);
						PerformMeasuresStatePosterior_SOLiD.append(testTPR_StatePosterior_SOLiD[m][c][d]);
						// The SD tables use getSd of WELLEREN_AnalyzerExtended_CompleteClustering
						// over every single value kept for that cell.
						PerformMeasuresStatePosterior_Affy_SD.append(WELLEREN_AnalyzerExtended_CompleteClustering.getSd(singleTPR_StatePosterior_Affy[m][c][d]));
						PerformMeasuresStatePosterior_SOLiD_SD.append(WELLEREN_AnalyzerExtended_CompleteClustering.getSd(singleTPR_StatePosterior_SOLiD[m][c][d]));
						
						if(c==C-1 && d==DiffLevels-1){ 
							PerformMeasuresStatePosterior_Affy.append("\n");  PerformMeasuresStatePosterior_SOLiD.append("\n");
							PerformMeasuresStatePosterior_Affy_SD.append("\n");  PerformMeasuresStatePosterior_SOLiD_SD.append("\n");
							
						}
						else { PerformMeasuresStatePosterior_Affy.append("\t"); PerformMeasuresStatePosterior_SOLiD.append("\t");
						PerformMeasuresStatePosterior_Affy_SD.append("\t");  PerformMeasuresStatePosterior_SOLiD_SD.append("\t");
						}
					}
				}
			}
			
			// Mean tables and SD tables for both truth files go to ModelComparison/CaseStudyN/
			// under outputPath, each named after the model, training set and evaluation set.
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+caseStudyNumber+"/"+testModel+"_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"_StatePosterior_Affy_fixedTPR.txt", PerformMeasuresStatePosterior_Affy.toString());
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+caseStudyNumber+"/"+testModel+"_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"_StatePosterior_SOLiD_fixedTPR.txt", PerformMeasuresStatePosterior_SOLiD.toString());
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+caseStudyNumber+"/"+testModel+"_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"_StatePosterior_Affy_SD_fixedTPR.txt", PerformMeasuresStatePosterior_Affy_SD.toString());
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+caseStudyNumber+"/"+testModel+"_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"_StatePosterior_SOLiD_SD_fixedTPR.txt", PerformMeasuresStatePosterior_SOLiD_SD.toString());
			
			return;
		}
	
	}
	
	/**
	 * One tile of the concatenated series, pairing the model's posterior with the truth label so
	 * that tiles can be ranked by posterior.
	 */
	public static class Tile implements Comparable
	{
		boolean deletion; // True deletion yes or no
		double statePosterior; // the state posterior probability
		double logRatio; // the microarray intensity ratio
		boolean predictedAsDeletion;
		
		public Tile(double statePosterior, boolean deletion, double logRatio, boolean predictedAsDeletion)
		{
			this.statePosterior = statePosterior;
			this.deletion = deletion;
			this.logRatio = logRatio;
			this.predictedAsDeletion = predictedAsDeletion;
		}
		
		// Sorts tiles by decreasing state posterior
		public int compareTo(Object o)
		{
			// Gives a descending order: posteriors 0.9, 0.2 and 0.5 sort to 0.9, 0.5, 0.2, and
			// equal posteriors compare as 0.
			Tile c = (Tile)o;
			if(statePosterior  < c.statePosterior)
				return 1;
			else if(statePosterior == c.statePosterior)
				return 0;
			else return -1;
		}
	}
	 
	/**
	 * Joins column 0 of the first five posterior matrices into one array of length equal to their
	 * summed row counts; data must hold at least five matrices.
	 */
	private static double [] getDoubleList(Matrix [] data){
		int L = 5;
	    int N = 0;
	    for(int l=0;l<L;l++) {
	    	N = N + data[l].getNumberOfRows();
	    }
	    double [] res = new double[N];
	    int n = 0;
	    for(int l=0;l<L;l++){
	    	int T = data[l].getNumberOfRows();
	    	for(int t=0;t<T;t++){
	    		res[n] = data[l].getElementAt(t,0);
	    		n++;
	    	}
	    }
	    return res;
	}
	
	/**
	 * Joins the continuous values of the first five profiles in order, giving an array aligned
	 * with the tile indexes used in main.
	 */
	private static double [] getLogRatioList(Sample_2 profiles){
		int L = 5;
	    int N = 0;
	    for(int l=0;l<L;l++) {
	    	N = N + profiles.getElementAt(l).length();
	    }
	    double [] res = new double[N];
	    int n = 0;
	    for(int l=0;l<L;l++){
	    	int T = profiles.getElementAt(l).length();
	    	for(int t=0;t<T;t++){
	    		res[n] = profiles.getElementAt(l).continuousVal(t);
	    		n++;
	    	}
	    }
	    return res;
	}
	
	/**
	 * Joins the first five per-chromosome truth arrays end to end; entries from index 5 onward are
	 * ignored.
	 */
	private static boolean [] getBooleanList(boolean [][] data){
		int L = 5;
	    int N = 0;
	    for(int l=0;l<L;l++) {
	    	N = N + data[l].length;
	    }
	    boolean [] res = new boolean[N];
	    int n = 0;
	    for(int l=0;l<L;l++){
	    	int T = data[l].length;
	    	for(int t=0;t<T;t++){
	    		res[n] = data[l][t];
	    		n++;
	    	}
	    }
	    return res;
	  }
	
	/**
	 * Marks a position true exactly when the path's internal symbol there is 0, giving one boolean
	 * array per path.
	 */
	public static boolean [][] getPathTruth(StateSequence [] paths) {
	     // Number of chromosomes
	    int N = paths.length;
	    boolean [][] res = new boolean[N][];
	    for(int i=0;i<N;i++){
	    	int T = paths[i].getLength();
	    	res[i] = new boolean[T];
	    	for(int t=0;t<T;t++)
	    		if(paths[i].getInternalSymbolAt(t) == 0)
	    			 res[i][t] = true;
	    		else 
	    			res[i][t] = false;
	    }
	    return res;
	}
  
	/**
	 * Reads a tab-separated file and builds one truth array per chromosome index 0 to 4; a missing
	 * file is reported on standard output and the exception is rethrown.
	 */
	public static boolean [][] getResequencingTruth(String file,double cutoff) throws IOException {
				
				BufferedReader resequencingData=null;
				String readedLine;
				int i,chrNumber = 5,chri=0;
				//try and open resequencing file
				try
				{
					resequencingData=new BufferedReader(new FileReader(file));
				}
				catch(FileNotFoundException e)
				{
					System.out.println("File: '" + file + "' not found!");
					throw e;
				}
				
				ArrayList [] deletion = new ArrayList[chrNumber];
				double coverage;
				for(i=0;i<chrNumber;i++){
					deletion[i] = new ArrayList(10000);
				}
				
				//read line
				try {
					while((readedLine=resequencingData.readLine())!=null)
					{
						String[] columns = readedLine.split("\t");
						// Lines whose chromosome index is 5 or higher are skipped, which drops
						// labels whose fourth character is C or M.
						chri = getChromosome(columns[0]);
						if(chri >= chrNumber) continue;
						// Column 3 holds the coverage; with cutoff 25.0, a coverage of 25.0 gives
						// true (deletion) and 30.0 gives false.
						coverage = Double.parseDouble(columns[3]);
						if(coverage > cutoff) deletion[chri].add(false);
						else deletion[chri].add(true);
					}
				} finally {
					resequencingData.close();
				}
				
				boolean [][] res = new boolean[chrNumber][];
				  for(i=0;i<chrNumber;i++){
					int N= deletion[i].size();
					res[i] = new boolean[N];
					for(int n=0;n<N;n++) {
						res[i][n] = (Boolean) deletion[i].get(n);
					}
				}
				return res;
			}
	
	/**
	 * Reads only the fourth character: C maps to 5, M to 6, and a digit d maps to d-1, so "2"
	 * gives 1. Any other character throws NumberFormatException, and a label shorter than four
	 * characters throws StringIndexOutOfBoundsException.
	 */
	private static int getChromosome(String chr)
	{
		String chrLabel=chr.substring(3,4);
		if(chrLabel.equalsIgnoreCase("C")) return(5);
		else if(chrLabel.equalsIgnoreCase("M")) return(6);
		else return(Integer.parseInt(chrLabel)-1);		
	}
	
	/** Finds appropriate true positive and false positive rates
	 * 
	 */
	public static class PerformMeasure
	{
		double [] tp;//true positive
		double [] fp;//false positive
		double [] fn;//false negative
		double [] tn;//true negative
		/**
		 * Number of tiles; entry t of each count array describes the cut that takes tiles 0..t as
		 * predicted deletions.
		 */
		int T;
		/** constructor of class
		 * 
		 * @param tiles array of sorted tiles
		 */
		public PerformMeasure(Tile [] tiles)
		{
			// Requires the tiles sorted by decreasing posterior and at least one tile, since
			// tiles[0] is read unconditionally.
			T = tiles.length;
			tp = new double[T];
			fp = new double[T];
			fn = new double[T];
			tn = new double[T];
			int tr = 0;
			int fa = 0;
			for(int t = 0; t < T; t++) {
				if(tiles[t].deletion) {tr++;} else {fa++;}
			}
			System.out.println("True : "+tr);
			System.out.println("False:"+fa);
			// Starts the cumulative counts with only tile 0 predicted positive. For tiles [del, no
			// del, del], tr = 2 and fa = 1, giving (tp, fp, tn, fn) of (1,0,1,1), then (1,1,0,1),
			// then (2,1,0,0).
			if(tiles[0].deletion){tp[0] = 1.; fp[0] = 0.; tn[0] = fa; fn[0] = tr-1;}
			else{tp[0] = 0.; fp[0] = 1.; tn[0] = fa-1; fn[0] = tr;}
			//checking based on discriminating line
			for(int t = 1; t <T; t++) {
				//current object is a true deletion -> true positive
				if(tiles[t].deletion) {tp[t] = tp[t-1] +1.;  fn[t] = fn[t-1]-1; tn[t] = tn[t-1]; fp[t] = fp[t-1];}
				//current object is no deletion -> false positive
				else {tp[t] = tp[t-1] ;  fn[t] = fn[t-1]; tn[t] = tn[t-1]-1; fp[t] = fp[t-1]+1;}
			}
		}
		/** Gets the TPR values
		 * 
		 * @return TPR values
		 */
		public double [] getTPR()
		{
			double [] TPR = new double[T];
			// Sensitivity at each cut; with no true deletions, tp + fn is 0 and every entry is
			// NaN.
			for(int t = 0; t < T; t++) TPR[t] = tp[t]/(tp[t] + fn[t]);
			return TPR;
		}
		/**
		 * 
		 * @return TPR value at index t
		 */
		public double getTPR(int t)
		{
			return tp[t]/(tp[t] + fn[t]);
		}
		
		/**
		 * Estimates TPR at given fixed FPR
		 * 
		 * @param fpr
		 * @return
		 */
		public double getTPR_for_Fixed_FPR(double fpr)
		{
			// Pairs each TPR with its FPR, sorts by FPR and returns the TPR of the last entry
			// before FPR first exceeds fpr; if the very first entry already exceeds it, 0 is
			// returned.
			double [] FPR = getFPR();
			double [] TPR = getTPR();
			BindPerformMeasures [] perf = BindPerformMeasures.getBindedPerformMeasures(TPR,FPR);
			int T = perf.length;
			int level = 0;
			for(int t = 0; t < T; t++) if(perf[t].getMeasure2() > fpr) {level = t-1; break;} 
			if(level < 0) return 0;
			return perf[level].getMeasure1();
		}
		
		
		/** Gets the FPR values
		 * 
		 * @return FPR values
		 */
		public double [] getFPR()
		{
			double [] FPR = new double[T];
			// For the three-tile example in the constructor, FPR is 0, 1, 1 while TPR is 0.5, 0.5,
			// 1.
			for(int t = 0; t < T; t++) FPR[t] = fp[t]/(tn[t] + fp[t]);
			return FPR;
		}
		/** Gets FPR for specified sort index
		 * 
		 * @param t
		 * @return
		 */
		public double getFPR(int t)
		{
			return  fp[t]/(tn[t] + fp[t]);
		}
		
		/**
		 * Estimates FPR at given fixed TPR
		 * 
		 * @param tpr
		 * @return
		 */
		public double getFPR_for_Fixed_TPR(double tpr)
		{
			double [] TPR = getTPR();
			double [] FPR = getFPR();
			// Pairs FPR with TPR and sorts by TPR. In the three-tile example the pairs are
			// (0,0.5), (1,0.5), (1,1); for tpr 0.65 the first TPR above it is at index 2, so index
			// 1 is used and the FPR returned is 1.
			BindPerformMeasures [] perf = BindPerformMeasures.getBindedPerformMeasures(FPR,TPR);
			int T = perf.length;
			int level = 0;
			// If no TPR exceeds the target, level stays 0 and the FPR of the lowest-TPR entry is
			// returned.
			for(int t = 0; t < T; t++) if(perf[t].getMeasure2() > tpr) {level = t-1; break;} 
			return perf[level].getMeasure1();
		}
		/**
		 * Gets the specificity of the chip's tiling
		 * 
		 * @return
		 */
		public double [] getSpecificity()
		{
			double [] specificity = new double[T];
			// Specificity is tn/(tn+fp), the complement of the FPR at the same cut.
			for(int t = 0; t < T; t++) specificity[t] = tn[t]/(tn[t] + fp[t]);
			return specificity;
		}
		/**
		 * Gets the precision of the chip's tiling
		 * 
		 */
		public double [] getPRE()
		{
			double [] precision = new double[T];
			// Precision at each cut is tp/(tp+fp); since tile 0 is always counted positive, the
			// denominator is at least 1.
			for(int t = 0; t < T; t++) precision[t] = tp[t]/(tp[t] + fp[t]);
			return precision;
		}
		/**
		 * Gets the precision of the chip's tiling
		 * 
		 * @param t
		 * @return
		 */
		public double getPRE(int t)
		{
			return tp[t]/(tp[t] + fp[t]);
		}
		/**
		 * Estimates Precision at given fixed FNR
		 * 
		 * @param fnr
		 * @return
		 */
		public double getPRE_for_Fixed_FNR(double fnr)
		{
			// Works like the other fixed-rate lookups: sorts (precision, FNR) pairs by FNR and
			// returns the precision just before FNR first exceeds fnr.
			double [] FNR = getFNR();
			double [] PRE = getPRE();
			BindPerformMeasures [] perf = BindPerformMeasures.getBindedPerformMeasures(PRE,FNR);
			int T = perf.length;
			int level = 0;
			for(int t = 0; t < T; t++) if(perf[t].getMeasure2() > fnr) {level = t-1; break;} 
			return perf[level].getMeasure1();
		}
		//fraction of false negatives among the negative predictions
		public double[] getFNR()
		{
			// Computes fn/(fn+tp), the share of true deletions not yet reached by the cut, and
			// uses 0 when there are no true deletions.
			double[] fnr = new double[T];
			for(int t = 0;t<T;t++) {
				double dummy = fn[t]+tp[t];
				if(dummy != 0.) {fnr[t] = fn[t]/dummy;}
				else {fnr[t] = 0.;}
			}
			return fnr;
		}
	};
	
	/** Binds two performance measures so that they can be sorted together
	 * by the second measure.
	 *
	 */
	public static class BindPerformMeasures implements Comparable
	{
		/**
		 * measure1 is the value to be read off, and measure2 is the key the pairs are sorted by.
		 */
		double measure1;
		double measure2;
		/**
		 * 
		 * @param measure1
		 * @param measure2
		 */
		public BindPerformMeasures(double measure1, double measure2)
		{
			this.measure1 = measure1;
			this.measure2 = measure2;
		}
		/** Binds the measures and sorts them by non-decreasing values of measure2, creating a step-wise curve
		 * 
		 * @param measure1
		 * @param measure2
		 * @return
		 */
		public static BindPerformMeasures [] getBindedPerformMeasures(double [] measure1, double [] measure2)
		{
			// The two arrays must have the same length; measure1 is only carried along with each
			// measure2 value through the sort.
			int T = measure1.length;
			BindPerformMeasures  [] res = new BindPerformMeasures [T];
			for(int t = 0; t < T; t++) res[t] = new BindPerformMeasures(measure1[t], measure2[t]);
			// Arrays.sort on objects is stable, so pairs with equal measure2 keep their original
			// cut order.
			Arrays.sort(res);
			return res;
		}
		/**
		 * 
		 * @return first measure
		 */
		public double getMeasure1()
		{
			return measure1;
		}
		/**
		 * 
		 * @return second measure
		 */
		public double getMeasure2()
		{
			return measure2;
		}
		public int compareTo(Object o)
		{
			// Ascending by measure2, unlike Tile, which sorts in descending order.
			BindPerformMeasures c = (BindPerformMeasures)o;
			if(measure2 < c.measure2) return -1;
			else if(measure2 == c.measure2) return 0;
			else return 1;
		}
	}
	
	/**
	 * Arithmetic mean; an empty list gives 0/0, which is NaN.
	 */
	public static double getMean(ArrayList<Double> values) {
		int L = values.size();
		double mean = 0;
		for(int l=0;l<L;l++) {
			mean = mean + values.get(l);
		}
		return mean/L;
	}
	
	/**
	 * Population standard deviation, dividing by the number of values L rather than L-1; for
	 * values 1 and 3 the mean is 2 and the result is 1.
	 */
	public static double getSd(ArrayList<Double> values) {
		int L = values.size();
		// The mean comes from WELLEREN_AnalyzerExtended_CompleteClustering.getMean rather than
		// this class's getMean.
		double mean = WELLEREN_AnalyzerExtended_CompleteClustering.getMean(values);
		double sd = 0;
		for(int l=0;l<L;l++) {
			sd = sd + Math.pow((values.get(l)-mean),2);
		}
		return Math.sqrt(sd/L);
	}
	

}
