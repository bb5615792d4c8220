/*
 * Scores trained hidden Markov models as tile-wise deletion callers on array CGH profiles, using
 * resequencing coverage files as the truth. main loads the evaluation profiles and builds flat
 * truth arrays, one per coverage cutoff and per truth source. It then loads every model
 * initialization, keeps only those passing a check on an emission mean, and turns column 0 of each
 * gamma matrix into one posterior per tile. Tiles are sorted by that posterior, and PerformMeasure
 * builds cumulative confusion counts from the sorted order. BindPerformMeasures then reads off the
 * TPR at fixed FPR levels; these are averaged over models and written as tab-separated tables.
 * testSingleModel and getSingleROC run the same pipeline for one fixed model and print TPRs or
 * write a ROC table.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class WELLEREN_AnalyzerExtended {



	/**
	 * Expects five arguments: cluster flag, training data set number, evaluation data set number,
	 * test model name and case study number. Fewer than five makes the array access throw before
	 * any work is done.
	 */
	public static void main(String[] args ) throws Exception{

		// Boolean.parseBoolean gives true only for "true" in any letter case, so every other value
		// selects the local paths.
		boolean cluster = Boolean.parseBoolean(args[0]);

		String dataSet;
		String outputPath;
		if (cluster){
			dataSet = "/data/pdw-16/agpdw/analyst/dataSets/CGH_Analysis/PermutedData/";
			outputPath = "/data/pdw-16/agpdw/analyst/ArrayCGHCaseStudies/";
		}else{
			dataSet = "/home/analyst/CaseStudies/SampleCaseStudy/RawData/";
			outputPath = "/home/analyst/CaseStudies/Arabidopsis_ACGH_CaseStudy/HiddenMarkovModels/CaseStudy2/";
		}

		// (0) read the commandline

		String dataSetNumber = args[1];
		String evaluationDataSetNumber = args[2];
		String evaluationDataSetName =args[2]+"_unavg_segMNT.txt";

		// Initializations are numbered startNumber to stopNumber inclusive, so up to 100 model
		// files are tried per configuration.
		int startNumber = 1;
		int stopNumber = 100;
		// The strings are used verbatim in model file names and as output row labels, so the array
		// order is the row order of the table.
		String [] logEquivalenceClassScores = {
				"-5000","-4000","-3000","-2000","-1500","-1000","-900","-800","-700","-600","-500","-400","-300","-200","-100","-90","-80","-70","-60","-50","-40","-30","-20","-10","-5","0","5","10"
				};

		int M = logEquivalenceClassScores.length;

		// Each level becomes one output column per coverage cutoff.
		double [] fixedFPR = {0.005,0.010,0.015,0.025,0.05,0.075};
		int DiffLevels = fixedFPR.length ; 

		// read in data for validation of estimated model yielding the highest accuracy

		CGHDataLoader loader = new CGHDataLoader(dataSet+evaluationDataSetName);
		Sample_2 profiles = loader.getProfiles();

		// T is the number of tiles on the first five profile elements. The flattened posterior and
		// truth arrays are indexed up to T, so each truth file must list at least as many tiles
		// per chromosome, in the same order, as the profiles.
		int numberOfChr = 5;
		int T = 0;
		for (int c =0; c <numberOfChr;c++){
			T += profiles.getElementAt(c).length();
		}


		// get information about test model
		String testModel = args[3];
		String caseStudyNumber = args[4];
		
		boolean testModelIsWELLEREN = true;
		// An empty model name makes substring throw. A name starting with "H" selects the plain
		// continuous model branch, and any other name selects the parsimonious one.
		if (testModel.substring(0,1).equals("H")){
			testModelIsWELLEREN = false; // given model is HHMM
		}


		// Example: case study "3", data set "6486702" and model "W1" give outputPath +
		// "CaseStudy3/DS_6486702/WELLEREN/W1/".
		String pathToTestModel = outputPath + "CaseStudy"+caseStudyNumber + "/DS_"+dataSetNumber+"/";
		if (testModelIsWELLEREN){
			pathToTestModel += "WELLEREN/";
		}else{
			pathToTestModel += "HHMM/";
		}
		pathToTestModel += testModel + "/";



		//	 get resequencing truth

		String [] DataSets = {"6486702","6487302","6487002","6487602","7357902","7355302"};
		String [] Chips = {"chip1","chip2","chip1","chip2","chip1","chip2"};
		String [] Labels = {"C24_vs_Col","C24_vs_Col","Cvi_vs_Col","Cvi_vs_Col","Cvi_vs_Col","Cvi_vs_Col"};
		int N = DataSets.length;

		String chip = "";
		String label = "";
		for (int n =0; n <N;n++){
			if (evaluationDataSetNumber.equals(DataSets[n])){
				chip = Chips[n];
				label = Labels[n];
				break;
			}
		}

		// A tile counts as deleted when its coverage is at most the cutoff, so the 60.0 cutoff
		// marks at least as many tiles deleted as 25.0.
		double [] coverage = {25.0,60.0};
		int C = coverage.length;

		String reseqPath = outputPath + "Validation/";

		String reseqFile = reseqPath + label +"_Tiles_"+chip+"_covered_by_RefStudy.txt";

		// Each row is flattened over the five chromosomes, so index t lines up with index t of the
		// flattened posterior.
		boolean [][]resequencingTruth_Affy = new boolean [C][];
		for (int c =0; c < C; c++){
			resequencingTruth_Affy[c] = getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth(reseqFile, coverage[c]));
		}
		
		// The second truth source reuses the same label and chip and differs only in the file
		// suffix.
		reseqFile = reseqPath+ label +"_Tiles_"+chip+"_covered_by_SOLiD.txt";
		
		boolean [][]resequencingTruth_SOLiD = new boolean [C][];
		for (int c =0; c < C; c++){
			resequencingTruth_SOLiD[c] = getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth(reseqFile, coverage[c]));
		}


		// explore test models : "WELLEREN or HHMM"

		if(testModelIsWELLEREN){

			// Java zero-fills these arrays, so the += below starts from 0. Index order is score,
			// coverage cutoff, FPR level.
			double [][][] testTPR_StatePosterior_Affy    = new double[M][C][DiffLevels];
			double [][][] testTPR_StatePosterior_SOLiD    = new double[M][C][DiffLevels];

			double [][][] testFPR_StatePosterior    = new double[M][C][DiffLevels];
		

			for (int m =0; m <M; m++){

				// Reset for each score, so each row is averaged only over the models of that score
				// that passed the mean check.
				int testModelCounter = 0;

				for (int i = startNumber ; i <=stopNumber; i++){


					// print current model
					System.out.println(testModel + "_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber + "\t"+logEquivalenceClassScores[m]+"\t"+i+"of "+stopNumber);

					try{
						// Example file name: pathToTestModel + testModel + "_EcLs_-500_Init_7.txt"
						// for score index 10 and initialization 7.
						ContinuousParsimoniousHiddenMarkovModel testHMM = new ContinuousParsimoniousHiddenMarkovModel( pathToTestModel +testModel +"_EcLs_" + logEquivalenceClassScores[m] + "_Init_"+i+".txt");


						// check the mean of the deletion
						double meanOfStatePlus = testHMM.getEmissionFunctions().getMean(2, 0);
						
						// Models whose getMean(2, 0) is below 1.0 are not scored and do not raise
						// testModelCounter, so they do not dilute the average.
						if (meanOfStatePlus >=1.0){


							// show and store the models performance on the evaluation set:

							double [] statePosteriorDel = WELLEREN_AnalyzerExtended.getDoubleList(testHMM.gamma(profiles));



							Tile[][] tilesStatePosterior_Affy  = new Tile[C][T];
							Tile[][] tilesStatePosterior_SOLiD  = new Tile[C][T];


							PerformMeasure[] testPerformStatePosterior_Affy    = new PerformMeasure[C];
							PerformMeasure[] testPerformStatePosterior_SOLiD    = new PerformMeasure[C];


							for (int c = 0; c <C;c++){

								tilesStatePosterior_Affy[c]  = new Tile[T];
								tilesStatePosterior_SOLiD[c]  = new Tile[T];

								for (int t = 0; t <T;t++){
									// Only the posterior and the truth flag matter downstream:
									// compareTo sorts on the posterior and PerformMeasure reads
									// only the truth flag.
									tilesStatePosterior_Affy[c][t] = new Tile(statePosteriorDel[t],resequencingTruth_Affy[c][t],0.0,false);
								}
								for (int t = 0; t <T;t++){
									tilesStatePosterior_SOLiD[c][t] = new Tile(statePosteriorDel[t],resequencingTruth_SOLiD[c][t],0.0,false);
								}


								// Arrays.sort on objects is stable, so tiles with equal posteriors
								// keep their genomic order after sorting.
								Arrays.sort(tilesStatePosterior_Affy[c]);// sort the tiles according to decreasing p(D_t|x_{1:T})
								// Besides building the counts, the constructor prints the numbers
								// of deleted and non-deleted tiles for each cutoff.
								testPerformStatePosterior_Affy[c] = new PerformMeasure(tilesStatePosterior_Affy[c]);

								Arrays.sort(tilesStatePosterior_SOLiD[c]);// sort the tiles according to decreasing p(D_t|x_{1:T})
								testPerformStatePosterior_SOLiD[c] = new PerformMeasure(tilesStatePosterior_SOLiD[c]);

							}


							// accumulate the TPR at each fixed FPR

							for (int c = 0; c <C; c++){

								for (int l = 0; l <DiffLevels;l++){

									// Sums the TPRs here; they are divided by the number of scored
									// models after the initialization loop.
									testTPR_StatePosterior_Affy[m][c][l] += testPerformStatePosterior_Affy[c].getTPR_for_Fixed_FPR(fixedFPR[l]);
									testTPR_StatePosterior_SOLiD[m][c][l] += testPerformStatePosterior_SOLiD[c].getTPR_for_Fixed_FPR(fixedFPR[l]);

								}
							}
							testModelCounter++;

						}


					}catch (Exception e){
						// skip models that could not be loaded or evaluated

					}
				}



				// Turns the sums into means. If no initialization passed, 0.0/0.0 gives NaN, and
				// NaN is written to the table.
				for (int c = 0; c <C; c++){
					for (int l = 0; l <DiffLevels;l++){
						testTPR_StatePosterior_Affy[m][c][l] /= (double) testModelCounter;
						testTPR_StatePosterior_SOLiD[m][c][l] /= (double) testModelCounter;
					}
				}

			}


			// Header example with two cutoffs and six levels: "ECS" followed by twelve columns,
			// all of cutoff 25.0 first ("TPR_Coverage_25.0_fixFPR_0.005" onward), then those of
			// 60.0.
			StringBuffer PerformMeasuresStatePosterior_Affy    = new StringBuffer(10000);
			StringBuffer PerformMeasuresStatePosterior_SOLiD    = new StringBuffer(10000);

			PerformMeasuresStatePosterior_Affy.append("ECS");
			PerformMeasuresStatePosterior_Affy.append("\t");
			
			PerformMeasuresStatePosterior_SOLiD.append("ECS");
			PerformMeasuresStatePosterior_SOLiD.append("\t");
			
			for (int c = 0; c <C; c++){
				for (int l = 0; l <DiffLevels;l++){
					PerformMeasuresStatePosterior_Affy.append("TPR_Coverage_"+coverage[c]+"_fixFPR_"+fixedFPR[l]);
					PerformMeasuresStatePosterior_SOLiD.append("TPR_Coverage_"+coverage[c]+"_fixFPR_"+fixedFPR[l]);

					// Only the last cell of a line ends with a newline; every other cell ends with
					// a tab.
					if ( c == C-1 && l == DiffLevels-1 ){
						PerformMeasuresStatePosterior_Affy.append("\n");
						PerformMeasuresStatePosterior_SOLiD.append("\n");
					}else{
						PerformMeasuresStatePosterior_Affy.append("\t");
						PerformMeasuresStatePosterior_SOLiD.append("\t");
					}
				}
			}

			// One row per score, in the same cutoff-major column order as the header.
			for (int m =0 ; m <M ; m++){

				PerformMeasuresStatePosterior_Affy.append(logEquivalenceClassScores[m]);
				PerformMeasuresStatePosterior_Affy.append("\t");
				
				PerformMeasuresStatePosterior_SOLiD.append(logEquivalenceClassScores[m]);
				PerformMeasuresStatePosterior_SOLiD.append("\t");

				for (int c = 0; c <C; c++){
					for (int l = 0; l <DiffLevels;l++){
						PerformMeasuresStatePosterior_Affy.append(testTPR_StatePosterior_Affy[m][c][l]);
						PerformMeasuresStatePosterior_SOLiD.append(testTPR_StatePosterior_SOLiD[m][c][l]);

						if ( c == C-1 && l == DiffLevels-1 ){
							PerformMeasuresStatePosterior_Affy.append("\n");
							PerformMeasuresStatePosterior_SOLiD.append("\n");
						}else{
							PerformMeasuresStatePosterior_Affy.append("\t");
							PerformMeasuresStatePosterior_SOLiD.append("\t");
						}
					}
				}
			}

			// Both tables go to the ModelComparison directory of the case study. The file name
			// encodes the model, the training set and the evaluation set, so a rerun overwrites
			// the earlier result.
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+ caseStudyNumber+"/"+testModel + "_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"_StatePosterior_Affy.txt", PerformMeasuresStatePosterior_Affy.toString());	
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+ caseStudyNumber+"/"+testModel + "_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"_StatePosterior_SOLiD.txt", PerformMeasuresStatePosterior_SOLiD.toString());	

			// finished computation for WELLEREN

		}else{

			// start computation for HHMM

			int testModelCounter = 0;

			// This branch has no score dimension: one set of initializations gives a single
			// averaged row per table.
			double [][] testTPR_StatePosterior_Affy    = new double[C][DiffLevels];
			double [][] testTPR_StatePosterior_SOLiD    = new double[C][DiffLevels];

			double [][] testFPR_StatePosterior    = new double[C][DiffLevels];
			

			for (int i = startNumber ; i <=stopNumber; i++){

				// print current model
				System.out.println( testModel + "_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber + "\t"+i+"of "+stopNumber);

				try{
					
					// The file name has no score part, for example pathToTestModel + testModel +
					// "_Init_7.txt".
					ContinuousHiddenMarkovModel testHMM = new ContinuousHiddenMarkovModel(pathToTestModel + testModel +"_Init_"+i+".txt");


					// check the mean of the deletion
					double meanOfStatePlus = testHMM.getEmissionFunctions().getMean(2, 0);

					if (meanOfStatePlus >=1.0){


						// show and store the models performance on the evaluation set:

						double [] statePosteriorDel = WELLEREN_AnalyzerExtended.getDoubleList(testHMM.gamma(profiles));


						Tile[][] tilesStatePosterior_Affy  = new Tile[C][T];
						Tile[][] tilesStatePosterior_SOLiD  = new Tile[C][T];


						PerformMeasure[] testPerformStatePosterior_Affy    = new PerformMeasure[C];
						PerformMeasure[] testPerformStatePosterior_SOLiD    = new PerformMeasure[C];


						for (int c = 0; c <C;c++){

							tilesStatePosterior_Affy[c]  = new Tile[T];
							tilesStatePosterior_SOLiD[c]  = new Tile[T];

							for (int t = 0; t <T;t++){
								tilesStatePosterior_Affy[c][t] = new Tile(statePosteriorDel[t],resequencingTruth_Affy[c][t],0.0,false);
							}
							for (int t = 0; t <T;t++){
								tilesStatePosterior_SOLiD[c][t] = new Tile(statePosteriorDel[t],resequencingTruth_SOLiD[c][t],0.0,false);
							}


							Arrays.sort(tilesStatePosterior_Affy[c]);// sort the tiles according to decreasing p(D_t|x_{1:T})
							testPerformStatePosterior_Affy[c] = new PerformMeasure(tilesStatePosterior_Affy[c]);

							Arrays.sort(tilesStatePosterior_SOLiD[c]);// sort the tiles according to decreasing p(D_t|x_{1:T})
							testPerformStatePosterior_SOLiD[c] = new PerformMeasure(tilesStatePosterior_SOLiD[c]);

						}


						// accumulate the TPR at each fixed FPR

						for (int c = 0; c <C; c++){

							for (int l = 0; l <DiffLevels;l++){

								testTPR_StatePosterior_Affy[c][l] += testPerformStatePosterior_Affy[c].getTPR_for_Fixed_FPR(fixedFPR[l]);
								testTPR_StatePosterior_SOLiD[c][l] += testPerformStatePosterior_SOLiD[c].getTPR_for_Fixed_FPR(fixedFPR[l]);

							}
						}
						testModelCounter++;

					}


				}catch (Exception e){
					// skip models that could not be loaded or evaluated

				}
			}



			// Same averaging as in the other branch; with no passing model every cell becomes NaN.
			for (int c = 0; c <C; c++){
				for (int l = 0; l <DiffLevels;l++){
					testTPR_StatePosterior_Affy[c][l] /= (double) testModelCounter;
					testTPR_StatePosterior_SOLiD[c][l] /= (double) testModelCounter;
				}
			}


			StringBuffer PerformMeasuresStatePosterior_Affy    = new StringBuffer(10000);
			StringBuffer PerformMeasuresStatePosterior_SOLiD    = new StringBuffer(10000);


			// This header has no "ECS" column because there is only one data row.
			for (int c = 0; c <C; c++){
				for (int l = 0; l <DiffLevels;l++){
					PerformMeasuresStatePosterior_Affy.append("TPR_Coverage_"+coverage[c]+"_fixFPR_"+fixedFPR[l]);
					PerformMeasuresStatePosterior_SOLiD.append("TPR_Coverage_"+coverage[c]+"_fixFPR_"+fixedFPR[l]);

					if ( c == C-1 && l == DiffLevels-1 ){
						PerformMeasuresStatePosterior_Affy.append("\n");
						PerformMeasuresStatePosterior_SOLiD.append("\n");
					}else{
						PerformMeasuresStatePosterior_Affy.append("\t");
						PerformMeasuresStatePosterior_SOLiD.append("\t");
					}
				}
			}


			for (int c = 0; c <C; c++){
				for (int l = 0; l <DiffLevels;l++){
					PerformMeasuresStatePosterior_Affy.append(testTPR_StatePosterior_Affy[c][l]);
					PerformMeasuresStatePosterior_SOLiD.append(testTPR_StatePosterior_SOLiD[c][l]);

					if ( c == C-1 && l == DiffLevels-1 ){
						PerformMeasuresStatePosterior_Affy.append("\n");
						PerformMeasuresStatePosterior_SOLiD.append("\n");
					}else{
						PerformMeasuresStatePosterior_Affy.append("\t");
						PerformMeasuresStatePosterior_SOLiD.append("\t");
					}
				}
			}


			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+ caseStudyNumber+"/"+testModel + "_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"_StatePosterior_Affy.txt", PerformMeasuresStatePosterior_Affy.toString());	
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+ caseStudyNumber+"/"+testModel + "_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"_StatePosterior_SOLiD.txt", PerformMeasuresStatePosterior_SOLiD.toString());	

			// finished computation for HHMM

		}



	}

	/**
	 * Runs the pipeline for one parsimonious model stored under a fixed home directory. It uses
	 * the fixed evaluation set and the SOLiD truth at cutoff 60, and prints the TPR at each FPR
	 * level to stdout. Nothing is printed if the mean check fails, and a missing file throws out
	 * of the method.
	 */
	public static void testSingleModel(String model) throws Exception{

		String dataSetNumber ="6486702";

		String evaluationDataSetNumber ="6486702";
		String evaluationDataSetName =evaluationDataSetNumber+"_unavg_segMNT.txt";


		String dataSet = "/home/analyst/CaseStudies/SampleCaseStudy/RawData/";

		String outputPath = "/home/analyst/CaseStudies/Arabidopsis_ACGH_CaseStudy/HiddenMarkovModels/CaseStudy2/";


		// read in data for validation of estimated model yielding the highest accuracy

		CGHDataLoader loader = new CGHDataLoader(dataSet+evaluationDataSetName);
		Sample_2 profiles = loader.getProfiles();

		int numberOfChr = 5;
		int T = 0;
		for (int c =0; c <numberOfChr;c++){
			T += profiles.getElementAt(c).length();
		}


		// get information about reference model
		String pathToReferenceModel ="/home/analyst/";

		String testModel = pathToReferenceModel + model;


		// (0) get resequencing truth

		String [] DataSets = {"6486702","6487302","6487002","6487602","7357902","7355302"};
		String [] Chips = {"chip1","chip2","chip1","chip2","chip1","chip2"};
		String [] Labels = {"C24_vs_Col","C24_vs_Col","Cvi_vs_Col","Cvi_vs_Col","Cvi_vs_Col","Cvi_vs_Col"};
		int N = DataSets.length;

		String chip = "";
		String label = "";
		for (int n =0; n <N;n++){
			if (evaluationDataSetNumber.equals(DataSets[n])){
				chip = Chips[n];
				label = Labels[n];
				break;
			}
		}

		// A single cutoff, so C is 1 and only one PerformMeasure is built.
		double [] coverage = {60};
		int C = coverage.length;


		String reseqPath = "/home/analyst/CaseStudies/Arabidopsis_ACGH_CaseStudy/ReSequencing/SOLiD/Tiles_vs_Coverage/C24_vs_Col/";

		String reseqFile = reseqPath + label +"_Tiles_"+chip+"_covered_by_SOLiD.txt";

		boolean [][]resequencingTruth = new boolean [C][];
		for (int c =0; c < C; c++){
			resequencingTruth[c] = getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth(reseqFile, coverage[c]));
		}


		// (1) Create the reference model

		ContinuousParsimoniousHiddenMarkovModel refHMM = new ContinuousParsimoniousHiddenMarkovModel(testModel);


		double [] fixedFPR = {0.005,0.010,0.015,0.025,0.05,0.075};
		int DiffLevels = fixedFPR.length ; 


		double meanOfStatePlus = refHMM.getEmissionFunctions().getMean(2, 0);
		if (meanOfStatePlus >=1.0){

			double [] statePosteriorDel = getDoubleList(refHMM.gamma(profiles));
			Tile[][] tilesStatePosterior  = new Tile[C][T];


			PerformMeasure[] refPerformStatePosterior    = new PerformMeasure[C];

			for (int c = 0; c <C;c++){

				tilesStatePosterior[c]  = new Tile[T];

				for (int t = 0; t <T;t++){
					tilesStatePosterior[c][t] = new Tile(statePosteriorDel[t],resequencingTruth[c][t],0.0,false);
				}


				Arrays.sort(tilesStatePosterior[c]);// sort the tiles according to decreasing p(D_t|x_{1:T})
				refPerformStatePosterior[c] = new PerformMeasure(tilesStatePosterior[c]);

			}


			//compute the TPR Coverage for the provided model
			for (int c = 0; c <C; c++){
				System.out.println("State Posterior");
				for (int l = 0; l <DiffLevels;l++){
					// The first column prints 100 minus the cutoff, for example 40.0 for cutoff
					// 60.
					System.out.println((100.0 - coverage[c]) + "\tFPR:"+fixedFPR[l]+"\tTPR:\t" +refPerformStatePosterior[c].getTPR_for_Fixed_FPR(fixedFPR[l]));

				}
			}
		}


	}

	/**
	 * Like testSingleModel, but with the reference-study truth at cutoff 25. It writes the full
	 * ROC table instead of TPRs at fixed FPRs.
	 */
	public static void getSingleROC(String model) throws Exception{
		String dataSetNumber ="6486702";

		String evaluationDataSetNumber ="6486702";
		String evaluationDataSetName =evaluationDataSetNumber+"_unavg_segMNT.txt";


		String dataSet = "/home/analyst/CaseStudies/SampleCaseStudy/RawData/";

		String outputPath = "/home/analyst/CaseStudies/Arabidopsis_ACGH_CaseStudy/HiddenMarkovModels/CaseStudy2/";


		// read in data for validation of estimated model yielding the highest accuracy

		CGHDataLoader loader = new CGHDataLoader(dataSet+evaluationDataSetName);
		Sample_2 profiles = loader.getProfiles();

		int numberOfChr = 5;
		int T = 0;
		for (int c =0; c <numberOfChr;c++){
			T += profiles.getElementAt(c).length();
		}


		// get information about reference model
		String pathToReferenceModel ="/home/analyst/";

		String testModel = pathToReferenceModel + model;


		// (0) get resequencing truth

		String [] DataSets = {"6486702","6487302","6487002","6487602","7357902","7355302"};
		String [] Chips = {"chip1","chip2","chip1","chip2","chip1","chip2"};
		String [] Labels = {"C24_vs_Col","C24_vs_Col","Cvi_vs_Col","Cvi_vs_Col","Cvi_vs_Col","Cvi_vs_Col"};
		int N = DataSets.length;

		String chip = "";
		String label = "";
		for (int n =0; n <N;n++){
			if (evaluationDataSetNumber.equals(DataSets[n])){
				chip = Chips[n];
				label = Labels[n];
				break;
			}
		}

		double [] coverage = {25};
		int C = coverage.length;


		String reseqPath = "/home/analyst/CaseStudies/Arabidopsis_ACGH_CaseStudy/ArrayCGHCaseStudies_CompleteClustering/Validation/";

		String reseqFile = reseqPath + label +"_Tiles_"+chip+"_covered_by_RefStudy.txt";

		boolean [][]resequencingTruth = new boolean [C][];
		for (int c =0; c < C; c++){
			resequencingTruth[c] = getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth(reseqFile, coverage[c]));
		}


		// (1) Create the reference model

		ContinuousParsimoniousHiddenMarkovModel refHMM = new ContinuousParsimoniousHiddenMarkovModel(testModel);


		double meanOfStatePlus = refHMM.getEmissionFunctions().getMean(2, 0);
		if (meanOfStatePlus >=1.0){

			double [] statePosteriorDel = getDoubleList(refHMM.gamma(profiles));
			Tile[][] tilesStatePosterior  = new Tile[C][T];


			PerformMeasure[] refPerformStatePosterior    = new PerformMeasure[C];

			for (int c = 0; c <C;c++){

				tilesStatePosterior[c]  = new Tile[T];

				for (int t = 0; t <T;t++){
					tilesStatePosterior[c][t] = new Tile(statePosteriorDel[t],resequencingTruth[c][t],0.0,false);
				}


				Arrays.sort(tilesStatePosterior[c]);// sort the tiles according to decreasing p(D_t|x_{1:T})
				refPerformStatePosterior[c] = new PerformMeasure(tilesStatePosterior[c]);

			}


			// write the ROC curve for the first coverage cutoff
			MelnoVan_2.writeStringToFile(testModel + "ROC.txt", refPerformStatePosterior[0].getROC_Basics().toString());


		}


	}

	/**
	 * One tile of the flattened genome: its posterior, its truth flag, and two fields the shown
	 * code always sets to 0.0 and false.
	 */
	public static class Tile implements Comparable {

		boolean deletion;
		double statePosterior;
		double logRatio;
		boolean predictedAsDeletion;

		public Tile(double statePosterior,boolean deletion,double logRatio,boolean predictedAsDeletion){
			this.statePosterior   = statePosterior;
			this.deletion  = deletion;
			this.logRatio = logRatio;
			this.predictedAsDeletion = predictedAsDeletion;
		}

		/**
		 * Orders by decreasing posterior. For example, a tile with 0.9 compared with one of 0.2
		 * returns -1, so 0.9 sorts first.
		 */
		public int compareTo(Object o) {
			Tile c = (Tile) o;
			if(this.statePosterior < c.statePosterior) return 1 ;
			if(this.statePosterior == c.statePosterior) return 0 ;
			return -1;
		}

		public boolean getIsDeleted(){
			return this.deletion;
		}

		public boolean getPredictedAsDeleted(){
			return this.predictedAsDeletion;
		}

		public double getStatePosterior(){
			return this.statePosterior;
		}


	}


	/** Concatenates the first column of the first five matrices (one per chromosome) into one array
	 * 
	 * @param data one matrix per chromosome
	 * @return the first column of all five matrices in order
	 */
	static double[] getDoubleList (Matrix[] data){
		// Needs at least five matrices; any further ones are ignored. The result length is the sum
		// of the row counts.
		int L = 5 ;
		int N = 0;
		for (int i = 0 ; i <L; i++) N+= data[i].getNumberOfRows() ;

		double[] res = new double [N];
		int n = 0;
		for (int i = 0 ; i <L; i++){
			int T = data[i].getNumberOfRows();

			for (int t = 0; t <T;t++){
				res[n] = data[i].getElementAt(t, 0);
				n++;
			}
		}
		return res;
	}
	/**
	 * Same flattening as getDoubleList, but takes the continuous value at each position of the
	 * first five profile elements.
	 */
	private static double[] getLogRatioList (Sample_2 profiles){
		int L = 5 ;
		int N = 0;
		for (int i = 0 ; i <L; i++) N+= profiles.getElementAt(i).length() ;

		double[] res = new double [N];
		int n = 0;
		for (int i = 0 ; i <L; i++){
			int T = profiles.getElementAt(i).length();

			for (int t = 0; t <T;t++){
				res[n] = profiles.getElementAt(i).continuousVal(t);
				n++;
			}
		}
		return res;
	}


	/**  Pool the boolean values of the first five chromosomes
	 * 
	 * @param data boolean values per chromosome
	 * @return one array holding the same information
	 */
	static boolean[]  getBooleanList (boolean[][]data){
		// Needs at least five rows. For example, rows of lengths 2 and 3 followed by three empty
		// rows give one array of length 5.
		int L = 5 ;
		int N = 0;
		for (int i = 0 ; i <L; i++) N+= data [i].length ;

		boolean[] res = new boolean [N];
		int n = 0;
		for (int i = 0 ; i <L; i++){
			int T = data [i].length;
			for (int t = 0; t <T;t++){
				res[n] = data [i][t];
				n++;
			}
		}
		return res;
	}
	/**
	 * Marks a position true exactly when its internal symbol is 0. Every other symbol gives false,
	 * and each path keeps its own row.
	 */
	public static boolean[][] getPathTruth (StateSequence[]paths){
		int N = paths.length;
		boolean[][] res  = new boolean[N][];
		for (int i =0; i<N; i++){
			int T = paths[i].getLength();
			res[i] = new boolean [T];
			for (int t = 0; t <T;t++){
				if (paths[i].getInternalSymbolAt(t) == 0){
					res[i][t] = true;
				}else {
					res[i][t] = false; 
				}
			}
		}
		return res;
	}




	/**
	 * Reads tab-separated lines with the chromosome name in column 0 and the coverage in column 3.
	 * Each line becomes one tile, appended in file order to its chromosome. Example with cutoff
	 * 25: coverage 25 gives true (deleted), and 25.5 gives false.
	 */
	public static boolean[][] getResequencingTruth(String file, double cutoff) throws IOException{

		int numberOfChromosomes = 5;

		BufferedReader resequencingData = null;


		try {
			resequencingData = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			// Reports the missing path and rethrows, so the caller aborts instead of getting empty
			// truth.
			System.out.println("File: '" + file + "' not found!");        
			throw e;
		}

		// Java cannot create generic arrays, so a raw array is cast; this gives an unchecked
		// warning but works.
		ArrayList<Boolean>[] deletion = (ArrayList<Boolean>[]) new ArrayList[numberOfChromosomes]; 
		for (int i = 0; i < numberOfChromosomes; i++){
			deletion[i] = new ArrayList<Boolean>(10000);
		}


		String readedLine;
		String[] columns;

		try {
			while ((readedLine = resequencingData.readLine()) != null) {
				columns = readedLine.split("\t");

				// fast and ugly way to extract the chromosome
				int chr = getChromosome(columns[0].substring(0, columns[0].length()));
				if (chr >= numberOfChromosomes){
					continue;
				}

				// fast and ugly way to extract the coverage
				double coverage = Double.parseDouble(columns[3]);

				if (coverage > cutoff){
					deletion[chr].add(false);
				}else{
					deletion[chr].add(true);
				}

			}
		} finally {
			// The reader is non-null here because a failed open has already rethrown.
			resequencingData.close();
		}

		// get really the truth labeling
		boolean [][] res = new boolean[numberOfChromosomes][];
		// Converts the boxed lists to primitive arrays, keeping the per-chromosome order that
		// getBooleanList later concatenates.
		for (int i = 0; i < numberOfChromosomes; i++){
			int N = deletion[i].size();
			res[i] = new boolean[N];
			for (int n = 0; n <N ; n++){
				res[i][n] = deletion[i].get(n);
			}
		}

		return res;


	}

	/**
	 * Maps the chromosome label (fourth character) to a zero-based index; C and M map to 5 and 6
	 * 
	 * @param chr chromosome as String
	 * @return chromosome as int
	 */
	private static int getChromosome(String chr) {

		// Takes only the fourth character, so names shorter than four characters throw. A digit d
		// maps to d-1, so a fourth character '3' gives 2. Any other letter makes parseInt throw.
		String chrLabel = chr.substring(3, 4);

		if (chrLabel.equalsIgnoreCase("C")){
			return 5;
		} else if (chrLabel.equalsIgnoreCase("M")){
			return 6;
		} else{
			return Integer.parseInt(chrLabel) - 1;
		}

	}
	/**
	 * Cumulative confusion counts over tiles sorted by decreasing posterior. Index t holds the
	 * counts when the top t+1 tiles are called deleted. At every t, tp+fn equals the number of
	 * true deletions and fp+tn equals the number of non-deletions.
	 */
	public static class PerformMeasure{

		double [] tp;
		double [] fp;
		double [] fn;
		double [] tn;
		int T;

		public PerformMeasure(Tile[] tiles){

			T = tiles.length;
			tp = new double[T];
			fp = new double[T];
			fn = new double[T];
			tn = new double[T];

			// tr and fa are the numbers of truly deleted and non-deleted tiles; they seed the
			// counts at rank 0.
			int tr = 0;
			int fa = 0;
			for (int t = 0; t <T;t++){
				if (tiles[t].deletion){
					tr++;
				}else{
					fa++;
				}
			}


			System.out.println("True : "+tr);
			System.out.println("False:"+fa);


			// Needs at least one tile. Example with truth sequence [true, false, true], so tr=2
			// and fa=1: at t=0, tp=1, fp=0, tn=1, fn=1; at t=1, tp=1, fp=1, tn=0, fn=1; at t=2,
			// tp=2, fp=1, tn=0, fn=0.
			if (tiles[0].deletion){
				tp[0] = 1;
				fp[0] = 0;
				tn[0] = fa;
				fn[0] = tr-1;


			}else{
				tp[0] = 0;
				fp[0] = 1;
				tn[0] = fa-1;
				fn[0] = tr;
			}


			// implement iterative algorithm
			for (int t = 1; t <T;t++){

				// Each further tile moves one count: a deleted tile shifts one from fn to tp,
				// otherwise one shifts from tn to fp. So tp+fp always equals t+1.
				if (tiles[t].deletion){
					tp[t] = tp[t-1] + 1;
					fn[t] = fn[t-1] - 1;
					tn[t] = tn[t-1];
					fp[t] = fp[t-1];

				}else{
					tp[t] = tp[t-1];
					fn[t] = fn[t-1] ;
					tn[t] = tn[t-1] - 1;
					fp[t] = fp[t-1] + 1;

				}

			}


		}

		public double [] getTPR (){
			double [] TPR = new double[T];
			for (int t = 0; t <T;t++){
				// In the example above, TPR is 0.5, 0.5 and 1.0. With no true deletions the
				// denominator is 0 and the result is NaN.
				TPR[t] = tp[t] / (tp[t] + fn[t]);
			}
			return TPR;
		}


		public double getTPR (int t){

			return this.tp[t] / (tp[t] + fn[t]);

		}

		/**
		 * Pairs each rank's TPR with its FPR and sorts the pairs by FPR. It then returns the TPR
		 * of the last pair before the first FPR above the limit. Example: FPRs 0, 1, 1 with
		 * fpr=0.5 stop at index 1, so index 0 is used and TPR 0.5 is returned. If even the first
		 * FPR exceeds the limit, 0 is returned.
		 */
		public double getTPR_for_Fixed_FPR (double fpr){
			double [] FPR = getFPR();
			double [] TPR = getTPR();



			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(TPR, FPR);

			int T = perf.length;

			int level = 0;
			for (int t =0; t<T;t++){
				if (perf[t].getMeasure2() > fpr ){
					level = t-1; // as soon as we exceed the threshold, we use the index before
					break;
				}
			}
			if (level < 0){
				return 0;
			}
			return perf[level].getMeasure1();
		}


		/**
		 * Same search as getTPR_for_Fixed_FPR, but returns the index in the FPR-sorted order,
		 * which is -1 when the first pair already exceeds the limit.
		 */
		public int getRankOfTile_for_Fixed_FPR (double fpr){
			double [] FPR = getFPR();
			double [] TPR = getTPR();



			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(TPR, FPR);

			int T = perf.length;

			int level = 0;
			for (int t =0; t<T;t++){
				if (perf[t].getMeasure2() > fpr ){
					level = t-1; // as soon as we exceed the threshold, we use the index before
					break;
				}
			}
			return level;
		}





		/**
		 * One "TPR\tFPR" line per rank, sorted by increasing FPR, after a header line.
		 */
		public StringBuffer getROC_Basics(){

			double [] FPR = this.getFPR();
			double [] TPR = this.getTPR();


			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(TPR, FPR);
			StringBuffer roc = new StringBuffer(1000);
			roc.append("TPR"+"\t"+"FPR"+"\n");
			double [][] res = new double[2][];


			// collect sorted results
			int T = perf.length;
			res[0] = new double[T];
			res[1] = new double[T];
			for (int t = 0; t <T;t++){
				res[0][t] = perf[t].getMeasure1();
				res[1][t] = perf[t].getMeasure2();

				roc.append(res[0][t]+"\t"+res[1][t] + "\n");
			}

			return roc;



		}
		/**
		 * One "PRE\tTPR" line per rank, sorted by increasing TPR, after a header line.
		 */
		public StringBuffer getPR_Basics(){

			double [] PRE = this.getPRE();
			double [] TPR = this.getTPR();


			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(PRE, TPR);
			StringBuffer roc = new StringBuffer(1000);
			roc.append("PRE"+"\t"+"TPR"+"\n");
			double [][] res = new double[2][];


			// collect sorted results
			int T = perf.length;
			res[0] = new double[T];
			res[1] = new double[T];
			for (int t = 0; t <T;t++){
				res[0][t] = perf[t].getMeasure1();
				res[1][t] =  perf[t].getMeasure2();

				roc.append(res[0][t]+"\t"+res[1][t] + "\n");
			}

			return roc;



		}


		public double [] getFPR (){
			double [] FPR = new double[T];

			for (int t = 0; t <T;t++){
				// In the three-tile example, FPR is 0, 1 and 1. With no non-deleted tiles the
				// denominator is 0 and the result is NaN.
				FPR[t] = this.fp[t] / (tn[t] + fp[t]);
			}
			return FPR;
		}

		public double getFPR (int t){

			return this.fp[t] / (tn[t] + fp[t]);

		}
		/**
		 * Mirror of getTPR_for_Fixed_FPR: pairs are sorted by TPR, and the FPR before the first
		 * TPR above the limit is returned.
		 */
		public double getFPR_for_Fixed_TPR (double tpr){
			double [] TPR = getTPR();
			double [] FPR = getFPR();


			// sort FPRs according to increasing TPRs

			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(FPR, TPR);

			int T = perf.length;

			int level = 0;
			for (int t =0; t<T;t++){
				if (perf[t].getMeasure2() > tpr ){
					level = t-1;
					break;
				}
			}

			return perf[level].getMeasure1();
		}
		public double [] getSpecificity (){
			double [] specificity  = new double[T];
			for (int t = 0; t <T;t++){
				// Equals 1 minus the FPR at the same rank.
				specificity[t] = this.tn[t] / (tn[t] + fp[t]);
			}
			return specificity;
		}

		public double [] getPRE (){
			double [] precision = new double[T];
			for (int t = 0; t <T;t++){
				// The denominator is t+1, so it is never zero. In the example, precision is 1.0,
				// 0.5 and 2/3.
				precision[t] = this.tp[t] / (tp[t] + fp[t]);
			}
			return precision;
		}

		public double getPRE (int t){

			return this.tp[t] / (tp[t] + fp[t]);

		}

		/**
		 * Sorts the pairs by increasing FNR and returns the precision of the pair before the first
		 * FNR above the limit.
		 */
		public double getPRE_for_Fixed_FNR (double fnr){
			double [] FNR = getFNR();
			double [] PRE = getPRE();



			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(PRE, FNR); // sort according to FNR

			int T = perf.length;

			int level = 0;
			for (int t =0; t<T;t++){
				if (perf[t].getMeasure2() > fnr ){
					level = t-1; // as soon as we exceed the threshold, we use the index before
					break;
				}
			}
			return perf[level].getMeasure1();
		}


		public double [] getFNR(){

			double [] fnr = new double[T];

			for (int t = 0; t < T; t++){
				// With no true deletions, tp+fn is 0, and FNR is set to 0.0 instead of dividing.
				double dummy = this.fn[t] + this.tp[t];
				if (dummy !=0) {
					fnr[t] = this.fn[t] / dummy;
				} else{
					fnr[t] = 0.0;
				}
			}

			return fnr;
		}


	}
	/**
	 * Pairs two per-rank measures so that measure1 can be read in the order of measure2. The
	 * lookups above sort these pairs.
	 */
	public static class BindPerformMeasures implements Comparable{
		double measure1;
		double measure2;

		/** Binds two performance measures. */
		public BindPerformMeasures (double measure1, double measure2){
			this.measure1 = measure1;
			this.measure2 = measure2;
		}

		public static BindPerformMeasures[] getBindedPerformMeasures(double[] measure1,double[] measure2){

			int T = measure1.length;
			BindPerformMeasures[] res = new BindPerformMeasures[T];
			for (int t = 0; t <T;t++){
				res[t] = new BindPerformMeasures( measure1[t],measure2[t]);
			}

			// sort results increasingly w.r.t. measure2
			Arrays.sort(res);
			return res;


		}


		public double getMeasure1(){
			return this.measure1;
		}
		public double getMeasure2(){
			return this.measure2;
		}

		// sort increasingly
		public int compareTo(Object o) {
			BindPerformMeasures c = (BindPerformMeasures) o;
			// Ascending by measure2, the reverse of the ordering in Tile.compareTo.
			if(this.measure2 < c.measure2) return -1 ;
			if(this.measure2 == c.measure2) return 0 ;
			return 1;
		}

	}

}
