/*
 * Scores a batch of trained hidden Markov models against resequencing-derived truth by ranking
 * tiles on a posterior state probability and reading off true-positive rates at fixed
 * false-positive rates. main loads one evaluation data set and two truth sources at two coverage
 * cutoffs. For each model initialisation, and for the parsimonious kind also for each
 * equivalence-class score, it computes posteriors with gamma, builds sorted Tile arrays and hands
 * them to PerformMeasure, whose rate lookups use BindPerformMeasures to order operating points.
 * Rates are averaged over accepted models and written as tab-separated tables. The flattening
 * helpers concatenate the first five chromosomes in order, so posterior, truth and tile indices
 * line up only when every source lists tiles in that same order.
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

public class WELLEREN_AnalyzerExtended_CompleteClustering {
	
	/**
	 * Arguments by position: 0 picks between two fixed directory pairs, 1 is the training set
	 * number (used only in paths and names), 2 is the evaluation set number, which also selects
	 * chip and label, 3 is the model name, and 4 is the case study number. Fewer than five
	 * arguments throw ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception{
		
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text
		// selects the second directory pair.
		boolean cluster = Boolean.parseBoolean(args[0]);
		String dataPath;
		String outputPath;
		
		if(cluster) {
			dataPath     = "/data/pdw-16/agpdw/jdoe/dataSets/CGH_Analysis/PermutedData/";
			outputPath   = "/data/pdw-16/agpdw/jdoe/ArrayCGHCaseStudies_CompleteClustering/";
		}
		else {
			dataPath     = "/home/jdoe/CaseStudies/PartnerCaseStudy/RawData/";
			outputPath   = "/home/jdoe/CaseStudies/Arabidopsis_ACGH_CaseStudy/HiddenMarkovModels/CaseStudy2/";
		}
		
		// select dataSet
		String dataSetNumber            = args[1];
		String evaluationDataSetNumber  = args[2];
		// For example args[2] = "6486702" reads dataPath + "6486702_unavg_segMNT.txt".
		String evaluationDataSetName    = args[2]+"_unavg_segMNT.txt";
		
		
				
		// set range of common starting points for parameter estimation 
		
		
		int startNumber                 =  1;
		// Initialisation indices run from 1 to 100 inclusive, because the loops below use <=; each
		// index names one model file.
		int stopNumber                  = 100;
		
			
		// set equivalence class scores 
		String[] logEquivalenceClassScores = {"10","0",
				"-10","-20","-30","-40","-50","-60","-70","-80","-90",
				"-100","-200","-300","-400","-500","-600","-700","-800","-900",
				"-1000","-2000","-3000","-4000","-5000","-6000","-7000","-8000","-9000","-10000",
				"-11000","-12000","-13000","-14000","-15000","-16000","-17000","-18000","-19000","-20000",
				"-21000","-22000","-23000","-30000"};
		
		// M is 44, the number of score strings; each score is part of a model file name and
		// becomes one output row.
		int M = logEquivalenceClassScores.length;
		
		
		// set tolerable FPR levels for performance comparison
		
		double[] fixedFPR = {0.005, 0.01, 0.015, 0.025, 0.05, 0.075};
		// Six FPR levels times two coverage cutoffs give the twelve result columns of every table.
		int DiffLevels = fixedFPR.length;
		
		// load Data
		
		CGHDataLoader loader = new CGHDataLoader(dataPath+evaluationDataSetName);
		Sample_2 profiles = loader.getProfiles();
		
		// T counts only the first five profiles, matching the fixed five used by the flattening
		// helpers, so tile index t runs over those chromosomes back to back.
		int numberOfChr = 5;
		int T = 0;
		for(int chr=0; chr<numberOfChr; chr++) T += profiles.getElementAt(chr).length();
		
		String testModel = args[3];
		String caseStudyNumber = args[4];
		boolean testModelIsWELLEREN = true;
		// Any model name starting with "H" selects the non-parsimonious branch. An empty name
		// throws from substring.
		if(testModel.substring(0, 1).equals("H")) testModelIsWELLEREN = false;
		
		// Example: case study "2" and data set "6486702" give outputPath +
		// "CaseStudy2/DS_6486702/" followed by the family folder and the model name.
		String pathToTestModel = outputPath+"CaseStudy"+caseStudyNumber+"/DS_" + dataSetNumber + "/";

		if(testModelIsWELLEREN) pathToTestModel += "WELLEREN/"; else pathToTestModel += "HHMM/";
		pathToTestModel += testModel+"/";
		
		// set resequencing truth
		
		// 1: 6486702
		// 2: 6487302
		// 3: 6487002
		// 4: 6487602
		// 5: 7357902
		// 6: 7355302
		
		String[] DataSets = {"6486702","6487302","6487002","6487602","7357902","7355302"}; 
		String[] Chips    = {  "chip1",  "chip2",  "chip1",  "chip2",  "chip1",  "chip2"};
		String[] Labels   = {"C24_vs_Col", "C24_vs_Col", "Cvi_vs_Col", "Cvi_vs_Col", "Cvi_vs_Col", "Cvi_vs_Col"};
		
		int N = DataSets.length;
		String chip = "";
		String label = "";
		// The first matching entry supplies chip and label. Without a match both stay empty, and
		// the truth file names become "_Tiles__covered_by_...".
		for(int n=0; n<N; n++) {
			if(evaluationDataSetNumber.equals(DataSets[n])) {
				chip = Chips[n];
				label = Labels[n];
				break;
			}
		}
		
		
		// Each cutoff yields its own truth vector per source: a tile counts as positive when its
		// coverage is not above the cutoff.
		double[] coverage = {25,60};
		int C = coverage.length;
		
		String reseqPath = outputPath+"Validation/";
		String reseqFile = reseqPath+label+"_Tiles_"+chip+"_covered_by_Brandt.txt";
	
		boolean[][] resequencingTruth_Affy = new boolean[C][];
		for(int real=0; real<C; real++) {
			// The per-chromosome arrays are flattened by getBooleanList so that truth index t
			// refers to the same tile as posterior index t.
			resequencingTruth_Affy[real] = getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth(reseqFile,coverage[real]));
		}
	
		reseqFile = reseqPath+label+"_Tiles_"+chip+"_covered_by_SOLiD.txt";
	
		boolean[][] resequencingTruth_SOLiD = new boolean[C][];
		for(int real=0; real<C; real++) resequencingTruth_SOLiD[real] = getBooleanList(WELLEREN_AnalyzerExtended.getResequencingTruth(reseqFile,coverage[real]));
		
		
		
		if(testModelIsWELLEREN) {
			
			// Sums are accumulated per score, cutoff and FPR level and divided by the
			// accepted-model count afterwards. The lists keep each model's single value for the
			// standard deviation tables.
			double[][][]   testTPR_StatePosterior_Affy                 = new double[M][C][DiffLevels];
			double[][][]   testTPR_StatePosterior_SOLiD                = new double[M][C][DiffLevels];
			ArrayList[][][] singleTPR_StatePosterior_Affy              = new ArrayList[M][C][DiffLevels];
			ArrayList[][][] singleTPR_StatePosterior_SOLiD             = new ArrayList[M][C][DiffLevels];
			
			for(int m=0; m<M; m++) {
				for(int real=0; real<C; real++) {
					for(int fpr=0; fpr<DiffLevels; fpr++) {
						singleTPR_StatePosterior_Affy[m][real][fpr]      = new ArrayList<Double>(30);
						singleTPR_StatePosterior_SOLiD[m][real][fpr]      = new ArrayList<Double>(30);
					}
				}
			}
			
			
			
			for(int m=0; m<M; m++) {
				
				// Counts only models that pass the mean filter and finish without an exception;
				// this is the divisor in the averaging step.
				int testModelCounter = 0;
				
				for(int i=startNumber; i<=stopNumber; i++) {
					
					System.out.println(testModel+"_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"\t"+logEquivalenceClassScores[m]+"\t"+i+"of "+stopNumber);
				
			
					// An exception while loading or scoring one model is printed and the loop
					// moves on to the next initialisation, so that model is not counted.
					try{
									
						ContinuousParsimoniousHiddenMarkovModel testHMM = 
							new ContinuousParsimoniousHiddenMarkovModel(pathToTestModel+testModel+"_EcLs_"+logEquivalenceClassScores[m]+"_Init_"+i+".txt");
										
						// Mean of the emission function of state index 2 in the first dimension.
						// Models where it is below 1 are skipped entirely and do not enter the
						// averages.
						double meanOfStatePlus = testHMM.getEmissionFunctions().getMean(2, 0);
			
						if(meanOfStatePlus>=1) {		
							
							
							// compute posterior state probability
							
							double[] statePosteriorDel = getDoubleList(testHMM.gamma(profiles));
							
							// Each tile pairs the state-0 posterior (column 0 of gamma, flattened
							// by getDoubleList) with its truth flag. The same posterior vector is
							// scored against both truth sources and both cutoffs.
							Tile[][] tilesStatePosterior_Affy   = new Tile[C][T];
							Tile[][] tilesStatePosterior_SOLiD   = new Tile[C][T];
							
							
							PerformMeasure[] testPerformStatePosterior_Affy   = new PerformMeasure[C];
							PerformMeasure[] testPerformStatePosterior_SOLiD  = new PerformMeasure[C];
							
							for(int real=0; real<C; real++) {
								
								tilesStatePosterior_Affy[real]  = new Tile[T];
								tilesStatePosterior_SOLiD[real]  = new Tile[T];
								
									
								for(int t=0; t<T; t++) {
									tilesStatePosterior_Affy[real][t]  = 
										new Tile(statePosteriorDel[t],resequencingTruth_Affy[real][t],0,false); 
									tilesStatePosterior_SOLiD[real][t]  = 
										new Tile(statePosteriorDel[t],resequencingTruth_SOLiD[real][t],0,false); 
								}
								
								// Sorting by descending posterior must happen before
								// PerformMeasure is built, because that class reads position t as
								// the threshold that predicts the top t+1 tiles positive.
								Arrays.sort(tilesStatePosterior_Affy[real]);
								testPerformStatePosterior_Affy[real]   = new PerformMeasure(tilesStatePosterior_Affy[real]);
								Arrays.sort(tilesStatePosterior_SOLiD[real]);
								testPerformStatePosterior_SOLiD[real]   = new PerformMeasure(tilesStatePosterior_SOLiD[real]);
								
								}
							
								for(int real=0; real<C; real++) {
								for(int fpr=0; fpr<DiffLevels; fpr++) {
									// Each model's TPR at this FPR level is added to the running
									// sum and also stored on its own for the spread.
									double tprAffy = testPerformStatePosterior_Affy[real].getTPR_for_Fixed_FPR(fixedFPR[fpr]);
									testTPR_StatePosterior_Affy[m][real][fpr]+=tprAffy;
									singleTPR_StatePosterior_Affy[m][real][fpr].add(tprAffy);
									
									double tprSOLiD = testPerformStatePosterior_SOLiD[real].getTPR_for_Fixed_FPR(fixedFPR[fpr]);
									testTPR_StatePosterior_SOLiD[m][real][fpr]+=tprSOLiD;
									singleTPR_StatePosterior_SOLiD[m][real][fpr].add(tprSOLiD);
								}
							}
							testModelCounter++;
							
						}
					}
					catch(Exception e){e.printStackTrace();} 
				}
			
				
				// Turns sums into means over accepted models. If no model was accepted, every cell
				// becomes NaN (0.0/0.0).
				for(int real=0; real<C; real++) {
					for(int fpr=0; fpr<DiffLevels; fpr++) {
						testTPR_StatePosterior_Affy[m][real][fpr]/=(double) testModelCounter;
						testTPR_StatePosterior_SOLiD[m][real][fpr]/=(double) testModelCounter;
					}
				}
				
			}
				
				
			// Four tables are built: mean and standard deviation for each truth source. Each table
			// has one header row and one row per score.
			StringBuffer PerformMeasuresStatePosterior_Affy = new StringBuffer(10000);
			StringBuffer PerformMeasuresStatePosterior_SOLiD = new StringBuffer(10000);
	
			StringBuffer PerformMeasuresStatePosterior_Affy_SD = new StringBuffer(10000);
			StringBuffer PerformMeasuresStatePosterior_SOLiD_SD = new StringBuffer(10000);
			
			
			PerformMeasuresStatePosterior_Affy.append("ECS");
			PerformMeasuresStatePosterior_Affy.append("\t");
			
			PerformMeasuresStatePosterior_SOLiD.append("ECS");
			PerformMeasuresStatePosterior_SOLiD.append("\t");
			
			PerformMeasuresStatePosterior_Affy_SD.append("ECS");
			PerformMeasuresStatePosterior_Affy_SD.append("\t");
			
			PerformMeasuresStatePosterior_SOLiD_SD.append("ECS");
			PerformMeasuresStatePosterior_SOLiD_SD.append("\t");
	
			for(int real=0; real<C; real++) {
				for(int fpr=0; fpr<DiffLevels; fpr++) {
					// Header example: coverage 25 and FPR 0.005 give
					// "TPR_Coverage_25.0_fixFPR_0.005", because doubles print with ".0". Coverage
					// is the outer loop and FPR the inner one, the same order the value rows use.
					PerformMeasuresStatePosterior_Affy.append("TPR_Coverage_"+coverage[real]+"_fixFPR_"+fixedFPR[fpr]);
					PerformMeasuresStatePosterior_SOLiD.append("TPR_Coverage_"+coverage[real]+"_fixFPR_"+fixedFPR[fpr]);
					
					PerformMeasuresStatePosterior_Affy_SD.append("TPR_Coverage_"+coverage[real]+"_fixFPR_"+fixedFPR[fpr]);
					PerformMeasuresStatePosterior_SOLiD_SD.append("TPR_Coverage_"+coverage[real]+"_fixFPR_"+fixedFPR[fpr]);
					
					// The last column ends the row with a newline; every other column is followed
					// by a tab.
					if(real==C-1 && fpr==DiffLevels-1) {
						PerformMeasuresStatePosterior_Affy.append("\n");	
						PerformMeasuresStatePosterior_SOLiD.append("\n");
						
						PerformMeasuresStatePosterior_Affy_SD.append("\n");	
						PerformMeasuresStatePosterior_SOLiD_SD.append("\n");
					}
					else {
						PerformMeasuresStatePosterior_Affy.append("\t");	
						PerformMeasuresStatePosterior_SOLiD.append("\t");	
						
						PerformMeasuresStatePosterior_Affy_SD.append("\t");	
						PerformMeasuresStatePosterior_SOLiD_SD.append("\t");
					}
				}
			}
	
			for(int m=0; m<M; m++) {
				
				
				// Each row starts with its score string under the "ECS" header column.
				PerformMeasuresStatePosterior_Affy.append(logEquivalenceClassScores[m]);
				PerformMeasuresStatePosterior_Affy.append("\t");	
				
				PerformMeasuresStatePosterior_SOLiD.append(logEquivalenceClassScores[m]);
				PerformMeasuresStatePosterior_SOLiD.append("\t");	
				
				PerformMeasuresStatePosterior_Affy_SD.append(logEquivalenceClassScores[m]);
				PerformMeasuresStatePosterior_Affy_SD.append("\t");	
				
				PerformMeasuresStatePosterior_SOLiD_SD.append(logEquivalenceClassScores[m]);
				PerformMeasuresStatePosterior_SOLiD_SD.append("\t");
				
				for(int real=0; real<C; real++) {
					for(int fpr=0; fpr<DiffLevels; fpr++) {
						PerformMeasuresStatePosterior_Affy.append(testTPR_StatePosterior_Affy[m][real][fpr]);
						PerformMeasuresStatePosterior_SOLiD.append(testTPR_StatePosterior_SOLiD[m][real][fpr]);
						
						// getSd gives the population standard deviation of the per-model TPRs. An
						// empty list, when no model was accepted, yields NaN.
						PerformMeasuresStatePosterior_Affy_SD.append(getSd(singleTPR_StatePosterior_Affy[m][real][fpr]));
						PerformMeasuresStatePosterior_SOLiD_SD.append(getSd(singleTPR_StatePosterior_SOLiD[m][real][fpr]));
							
						if(real==C-1 && fpr==DiffLevels-1) {
							PerformMeasuresStatePosterior_Affy.append("\n");	
							PerformMeasuresStatePosterior_SOLiD.append("\n");	
							
							PerformMeasuresStatePosterior_Affy_SD.append("\n");	
							PerformMeasuresStatePosterior_SOLiD_SD.append("\n");	
						}
						else {
							PerformMeasuresStatePosterior_Affy.append("\t");	
							PerformMeasuresStatePosterior_SOLiD.append("\t");	
							
							PerformMeasuresStatePosterior_Affy_SD.append("\t");	
							PerformMeasuresStatePosterior_SOLiD_SD.append("\t");	
						}
					}
				}
			}
		
			// Files go under ModelComparison/CaseStudyN/. Each name joins the model, training set,
			// evaluation set and a suffix naming the truth source and table kind.
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+caseStudyNumber+"/"+
					testModel+"_trainedOn_"+
					dataSetNumber+"_validatedOn_"+
					evaluationDataSetNumber +"_StatePosterior_Affy.txt", PerformMeasuresStatePosterior_Affy.toString());
			
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+caseStudyNumber+"/"+
					testModel+"_trainedOn_"+
					dataSetNumber+"_validatedOn_"+
					evaluationDataSetNumber +"_StatePosterior_SOLiD.txt", PerformMeasuresStatePosterior_SOLiD.toString());
			
			
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+caseStudyNumber+"/"+
					testModel+"_trainedOn_"+
					dataSetNumber+"_validatedOn_"+
					evaluationDataSetNumber +"_StatePosterior_Affy_SD.txt", PerformMeasuresStatePosterior_Affy_SD.toString());
			
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+caseStudyNumber+"/"+
					testModel+"_trainedOn_"+
					dataSetNumber+"_validatedOn_"+
					evaluationDataSetNumber +"_StatePosterior_SOLiD_SD.txt", PerformMeasuresStatePosterior_SOLiD_SD.toString());
			
			
		}
		
		
		else {
			
			// There is no score dimension here, so one counter and one set of sums cover all
			// initialisations.
			int testModelCounter = 0;
			
			double[][] testTPR_StatePosterior_Affy  = new double[C][DiffLevels];
			double[][] testTPR_StatePosterior_SOLiD = new double[C][DiffLevels];
			double[][] testFPR_StatePosterior = new double[C][DiffLevels];
			
			for(int i=startNumber; i<=stopNumber; i++) {
				
				System.out.println(testModel+"_trainedOn_"+dataSetNumber+"_validatedOn_"+evaluationDataSetNumber+"\t"+i+"of "+stopNumber);
			
		
				try{
								
					// The model file name has no score part: name + "_Init_" + i + ".txt".
					ContinuousHiddenMarkovModel testHMM = 
						new ContinuousHiddenMarkovModel(pathToTestModel+testModel+"_Init_"+i+".txt");
									
					// Same acceptance filter as the parsimonious branch: the state-2 emission mean
					// must be at least 1.
					double meanOfStatePlus = testHMM.getEmissionFunctions().getMean(2, 0);
		
					if(meanOfStatePlus>=1) {		
						
						
						// compute posterior state probability
						
						double[] statePosteriorDel = getDoubleList(testHMM.gamma(profiles));
						
						Tile[][] tilesStatePosterior_Affy   = new Tile[C][T];
						Tile[][] tilesStatePosterior_SOLiD   = new Tile[C][T];
						
						PerformMeasure[] testPerformStatePosterior_Affy   = new PerformMeasure[C];
						PerformMeasure[] testPerformStatePosterior_SOLiD  = new PerformMeasure[C];
						
						for(int real=0; real<C; real++) {
								
							tilesStatePosterior_Affy[real]  = new Tile[T];
							tilesStatePosterior_SOLiD[real]  = new Tile[T];
								
									
								for(int t=0; t<T; t++) {
									tilesStatePosterior_Affy[real][t]  = 
										new Tile(statePosteriorDel[t],resequencingTruth_Affy[real][t],0,false); 
									tilesStatePosterior_SOLiD[real][t]  = 
										new Tile(statePosteriorDel[t],resequencingTruth_SOLiD[real][t],0,false); 
								}
								
								Arrays.sort(tilesStatePosterior_Affy[real]);
								testPerformStatePosterior_Affy[real]   = new PerformMeasure(tilesStatePosterior_Affy[real]);
								Arrays.sort(tilesStatePosterior_SOLiD[real]);
								testPerformStatePosterior_SOLiD[real]   = new PerformMeasure(tilesStatePosterior_SOLiD[real]);
								
							}
							
							for(int real=0; real<C; real++) {
								for(int fpr=0; fpr<DiffLevels; fpr++) {
									// Only sums are kept here, not per-model lists, so this branch
									// writes no standard deviation tables.
									testTPR_StatePosterior_Affy[real][fpr]+=testPerformStatePosterior_Affy[real].getTPR_for_Fixed_FPR(fixedFPR[fpr]);
									testTPR_StatePosterior_SOLiD[real][fpr]+=testPerformStatePosterior_SOLiD[real].getTPR_for_Fixed_FPR(fixedFPR[fpr]);
								}
							}
							testModelCounter++;
							
						}
					}
					catch(Exception e){e.printStackTrace();} 
				}
			
				
				for(int real=0; real<C; real++) {
					for(int fpr=0; fpr<DiffLevels; fpr++) {
						testTPR_StatePosterior_Affy[real][fpr]/=(double) testModelCounter;
						testTPR_StatePosterior_SOLiD[real][fpr]/=(double) testModelCounter;
					}
				}
				
				
			// Only mean tables are written. The header has no leading "ECS" column and is followed
			// by a single value row.
			StringBuffer PerformMeasuresStatePosterior_Affy = new StringBuffer(10000);
			StringBuffer PerformMeasuresStatePosterior_SOLiD = new StringBuffer(10000);
	
					
			for(int real=0; real<C; real++) {
				for(int fpr=0; fpr<DiffLevels; fpr++) {
					PerformMeasuresStatePosterior_Affy.append("TPR_Coverage_"+coverage[real]+"_fixFPR_"+fixedFPR[fpr]);
					PerformMeasuresStatePosterior_SOLiD.append("TPR_Coverage_"+coverage[real]+"_fixFPR_"+fixedFPR[fpr]);
							
					if(real==C-1 && fpr==DiffLevels-1) {
						PerformMeasuresStatePosterior_Affy.append("\n");	
						PerformMeasuresStatePosterior_SOLiD.append("\n");	
					}
					
					else {
						PerformMeasuresStatePosterior_Affy.append("\t");	
						PerformMeasuresStatePosterior_SOLiD.append("\t");	
					}
				}
			}
			
			for(int real=0; real<C; real++) {
				for(int fpr=0; fpr<DiffLevels; fpr++) {
								
					PerformMeasuresStatePosterior_Affy.append(testTPR_StatePosterior_Affy[real][fpr]);
					PerformMeasuresStatePosterior_SOLiD.append(testTPR_StatePosterior_SOLiD[real][fpr]);
							
							
					if(real==C-1 && fpr==DiffLevels-1) {
						PerformMeasuresStatePosterior_Affy.append("\n");	
						PerformMeasuresStatePosterior_SOLiD.append("\n");	
					}
					else {
						PerformMeasuresStatePosterior_Affy.append("\t");	
						PerformMeasuresStatePosterior_SOLiD.append("\t");	
					}
				}
			}
	
			
			// These output names match those of the parsimonious branch, differing only in the
			// model name.
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+caseStudyNumber+"/"+
					testModel+"_trainedOn_"+
					dataSetNumber+"_validatedOn_"+
					evaluationDataSetNumber +"_StatePosterior_Affy.txt", PerformMeasuresStatePosterior_Affy.toString());
			
			MelnoVan_2.writeStringToFile(outputPath+"ModelComparison/CaseStudy"+caseStudyNumber+"/"+
					testModel+"_trainedOn_"+
					dataSetNumber+"_validatedOn_"+
					evaluationDataSetNumber +"_StatePosterior_SOLiD.txt", PerformMeasuresStatePosterior_SOLiD.toString());
				
		}
	
		
	}
	
	// =======================
	// = classes and methods =
	// =======================
	
	
	public static class Tile implements Comparable {
			
		/**
		 * deletion is the truth flag and statePosterior is the ranking score. These two fields are
		 * what sorting and PerformMeasure use.
		 */
		boolean deletion;
		double statePosterior;
		double logRatio;
		boolean predictedAsDeletion;
		
		public Tile(double statePosterior, boolean deletion, double logRatio, boolean predictedAsDeletion) {
			this.statePosterior  = statePosterior;
			this.deletion         = deletion;
			this.logRatio         = logRatio;
			this.predictedAsDeletion = predictedAsDeletion;
		}
		
		
		/**
		 * Reverse numeric order, so Arrays.sort puts the largest posterior first. Equal posteriors
		 * compare as 0, and the stable object sort keeps tied tiles in index order.
		 */
		@Override
		public int compareTo(Object o){
			Tile c = (Tile) o;
			  
			if(statePosterior<c.statePosterior) return 1;
			else if(statePosterior==c.statePosterior) return 0;
			else return -1;
		}
		  
	} 
		
		
	/**
	 * Concatenates column 0 of the first five matrices row by row. For example, matrices with 3
	 * and 2 rows give 5 values: the first matrix's rows, then the second's. At least five matrices
	 * must be present.
	 */
	private static  double[] getDoubleList(Matrix[] data) {  
		
		int L = 5;
		int N = 0;
		for(int i=0; i<L; i++) N+=data[i].getNumberOfRows();
		
		double[] res = new double[N];
		int n=0;
		
		for(int i=0; i<L; i++) {
			int T = data[i].getNumberOfRows();
			for(int t=0; t<T; t++) {
				res[n] = data[i].getElementAt(t, 0);
				n++;
			}
		}
		
		return res;
	}
	
	
	/**
	 * Flattens the values of the first five profiles in the same chromosome order as getDoubleList
	 * and getBooleanList, read through continuousVal.
	 */
	private static  double[] getLogRatioList(Sample_2 profiles) {  
		
		int L = 5;
		int N = 0;
		for(int i=0; i<L; i++) N+=profiles.getElementAt(i).length();
		
		double[] res = new double[N];
		int n=0;
		
		for(int i=0; i<L; i++) {
			int T = profiles.getElementAt(i).length();
			for(int t=0; t<T; t++) {
				res[n] = profiles.getElementAt(i).continuousVal(t);
				n++;
			}
		}
		
		return res;
	}
	
	

	/**
	 * Flattens the first five rows in order, so its index t matches the one produced by
	 * getDoubleList.
	 */
	private static  boolean[] getBooleanList(boolean[][] data) {  
		
		int L = 5;
		int N = 0;
		for(int i=0; i<L; i++) N+=data[i].length;
		
		boolean[] res = new boolean[N];
		int n=0;
		
		for(int i=0; i<L; i++) {
			int T = data[i].length;
			for(int t=0; t<T; t++) {
				res[n] = data[i][t];
				n++;
			}
		}
		
		return res;
	}
	
	
	/**
	 * A position is true when its path is in state index 0, the same state whose posterior column
	 * getDoubleList reads.
	 */
	public static boolean[][] getPathTruth(StateSequence[] paths) {
		
		int N = paths.length;
		boolean[][] res = new boolean[N][];
		
		for(int i=0; i<N; i++) {
			int T = paths[i].getLength();
			res[i] = new boolean[T];
			
			for(int t=0; t<T; t++) {
				if(paths[i].getInternalSymbolAt(t)==0) res[i][t] = true;
				else res[i][t] = false;
			}
		}
		
		return res;
	}
	
	
	/**
	 * Reads tab-separated lines: column 0 carries the chromosome label and column 3 the coverage.
	 * Each line appends one flag to its chromosome's list in file order, so the file must list
	 * tiles in the order the profiles use.
	 */
	public static boolean[][] getResequencingTruth(String file, double cutoff) throws IOException {

		int numberOfChromosomes = 5; 
		
		BufferedReader resequencingData = null;
		
		try {
			// Prints the missing path and rethrows, so the caller still receives
			// FileNotFoundException.
			resequencingData = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.out.println("File: '"+file+"' not found!");
			throw e;
		}
		
	    ArrayList[] deletion = new ArrayList[numberOfChromosomes];
	    
		for(int i=0; i<numberOfChromosomes; i++) {
			deletion[i] = new ArrayList(10000);
		}
		
		String readedLine;
		
	
		try {
			while((readedLine = resequencingData.readLine()) != null) {
			
				String[] columns = readedLine.split("\t");
			
	
				int chr = getChromosome(columns[0]);
				// Labels mapped to 5 or 6 are dropped, so only five chromosome lists are filled.
				if(chr>=numberOfChromosomes) continue;
				double coverage= Double.parseDouble(columns[3]);
			
				// The comparison is strict: with cutoff 25, coverage 25 gives true (positive) and
				// coverage 25.5 gives false.
				if(coverage>cutoff) deletion[chr].add(false);
				else deletion[chr].add(true);
				
			}
		} finally {
			// The reader is closed even when a line fails to parse.
			resequencingData.close();
		}
		
		
		boolean[][] res = new boolean[numberOfChromosomes][];
		for(int i=0; i<numberOfChromosomes; i++) {
			int N = deletion[i].size();
			res[i] = new boolean[N];
			// Unboxes the raw list entries into a primitive array, one per chromosome.
			for(int n=0; n<N; n++) res[i][n] = (Boolean) deletion[i].get(n);
		}
		
		
		return res;
	
	
	}
	
	
	/**
	 * Reads only the fourth character: "Chr3" gives "3" and returns 2. A label shorter than four
	 * characters throws. A character other than a digit, C or M throws NumberFormatException.
	 */
	private static int getChromosome(String chr) {
	    
		String chrLabel = chr.substring(3, 4);
	
	    if(chrLabel.equalsIgnoreCase("C")) {
			// chloroplasts are handled as additional chromosome 
			return 5; 
		}
	    else if (chrLabel.equalsIgnoreCase("M")) {
			// mitochondria are handled as additional chromosome 
			return 6;
		}
				
		return(Integer.parseInt(chrLabel)-1);
	}

	
/**
 * Holds cumulative confusion counts: entry t describes predicting the top t+1 sorted tiles as
 * positive. At every t, tp+fn equals the true count and fp+tn equals the false count.
 */
public static class PerformMeasure {
		
		double[] tp;
		double[] fp;
		double[] fn;
		double[] tn;
		int T;
		
		public PerformMeasure(Tile[] tiles) {
			
			// At least one tile is required, because tiles[0] is read without a check.
			T = tiles.length;
			
			tp = new double[T];
			fp = new double[T];
			fn = new double[T];
			tn = new double[T];
			int tr = 0;
			int fa = 0;
			
			for(int t=0; t<T; t++) {
				if(tiles[t].deletion) tr++;  else fa++;
			}
			
			System.out.println("True : "+tr);
			System.out.println("False:"+fa);
			
			// Example: flags [true, false, true] give tr=2 and fa=1. The first step gives tp=1,
			// fp=0, tn=1, fn=1, and the later steps reach tp=2, fp=1, tn=0, fn=0.
			if(tiles[0].deletion) {
				tp[0] = 1;
				fp[0] = 0;
				tn[0] = fa;
				fn[0] = tr-1;
			}
			else {
				tp[0] = 0;
				fp[0] = 1;
				tn[0] = fa-1;
				fn[0] = tr;
			}
			
			
			// Each step moves one more tile into the predicted-positive set and updates only the
			// counts its truth flag affects.
			for(int t=1; t<T; t++) {
			
				if(tiles[t].deletion) {
				
					tp[t] = tp[t-1]+1;
					fn[t] = fn[t-1]-1;
					tn[t] = tn[t-1];
					fp[t] = fp[t-1];
				}
				else {
					tp[t] = tp[t-1];
					fn[t] = fn[t-1];
					tn[t] = tn[t-1]-1;
					fp[t] = fp[t-1]+1;
				}
			
			
			
			}
		
		}
		
		/**
		 * Recall per threshold. When no tile is positive, tp+fn is 0 and every entry is NaN.
		 */
		public double[] getTPR() {
			
			double[] TPR = new double[T];
			
			for(int t=0; t<T; t++) {
				
				TPR[t] = tp[t]/(tp[t]+fn[t]);
			
			}
			
			return TPR;
		}
		
		public double getTPR(int t) {
			return tp[t]/(tp[t]+fn[t]);
		}
		
		
		/**
		 * Pairs TPR with FPR, orders the pairs by FPR and returns the TPR of the last pair before
		 * the first FPR above the target. Example: TPR [0.5, 0.5, 1] and FPR [0, 1, 1] with target
		 * 0.5 stop at index 1 and return 0.5.
		 */
		public double getTPR_for_Fixed_FPR(double fpr) {
			double[] FPR = getFPR();
			double[] TPR = getTPR();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(TPR, FPR);
			
			
			int T = perf.length;
			int level=0;
			
			for(int t=0; t<T; t++) {
				if(perf[t].getMeasure2()>fpr) {
					level = t-1;
					break;
				}
			}
			// The first pair already exceeds the target, so no threshold meets it and the result
			// is 0.
			if(level<0) return 0;
		
			return perf[level].getMeasure1();
		}
		
		
		
		/**
		 * False-positive rate per threshold. When no tile is negative, every entry is NaN.
		 */
		public double[] getFPR() {
			
			double[] FPR = new double[T];
			
			for(int t=0; t<T; t++) {
				
				FPR[t] = fp[t]/(tn[t]+fp[t]);
		
			}
			
			return FPR;
		}
		
		public double getFPR(int t) {
			return fp[t]/(tn[t]+fp[t]);
		}
		
		
		/**
		 * Mirror of getTPR_for_Fixed_FPR: pairs ordered by TPR, returning the FPR of the last pair
		 * before the first TPR above the target.
		 */
		public double getFPR_for_Fixed_TPR(double tpr) {
			double[] TPR = getTPR();
			double[] FPR = getFPR();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(FPR, TPR);
			
			int T = perf.length;
			int level=0;
			
			for(int t=0; t<T; t++) {
				if(perf[t].getMeasure2()>tpr) {
					level = t-1;
					break;
				}
			}
		
			return perf[level].getMeasure1();
		}
		
		
		/**
		 * Equals 1 minus the FPR at the same threshold.
		 */
		public double[] getSpecificity() {
			
			double[] specificity= new double[T];
			
			for(int t=0; t<T; t++) {
				specificity[t] = tn[t]/(tn[t]+fp[t]);
			}
			
			return specificity;
		}
		
		
		/**
		 * Precision is always defined here, since tp+fp equals t+1, which is at least 1.
		 */
		public double[] getPRE() {
			
			double[] precision= new double[T];
			
			for(int t=0; t<T; t++) {
				precision[t] = tp[t]/(tp[t]+fp[t]);
			}
			
			return precision;
		}
		
		
		public double getPRE(int t) {
			
			return tp[t]/(tp[t]+fp[t]);
			
		}
		
		/**
		 * Pairs ordered by FNR; returns the precision of the last pair before the first FNR above
		 * the target.
		 */
		public double getPRE_for_Fixed_FNR(double fnr) {
			double[] FNR = getFNR();
			double[] PRE = getPRE();
			BindPerformMeasures[] perf = BindPerformMeasures.getBindedPerformMeasures(PRE, FNR);
			
			int T = perf.length;
			int level=0;
			
			for(int t=0; t<T; t++) {
				if(perf[t].getMeasure2()>fnr) {
					level = t-1;
					break;
				}
			}
		
			return perf[level].getMeasure1();
		}
		
		
		/**
		 * Unlike the TPR and FPR arrays, a zero denominator (no positive tiles) gives 0.0 instead
		 * of NaN.
		 */
		public double[] getFNR() {
			double[] fnr = new double[T];
			
			for(int t=0; t<T; t++) {
				double dummy = fn[t]+tp[t];
				
				if(dummy!=0) fnr[t] = fn[t]/dummy;
				else fnr[t] = 0.0;
				
			}
			return fnr;
		}
	
			
	}
	
	
	// --------------------------------
	
	public static class BindPerformMeasures implements Comparable {
			
		/**
		 * measure1 is the value that is reported; measure2 is the sort key.
		 */
		double measure1;
		double measure2;
		
		public BindPerformMeasures(double measure1, double measure2) {
			this.measure1 = measure1;
			this.measure2 = measure2;
		}

		/**
		 * Pairs the arrays element by element and sorts them ascending by measure2. The object
		 * sort is stable, so pairs with tied keys keep their threshold order. measure2 must be at
		 * least as long as measure1.
		 */
		public static BindPerformMeasures[] getBindedPerformMeasures(double[] measure1, double[] measure2) {
			
			int T = measure1.length;
			
			BindPerformMeasures[] res = new BindPerformMeasures[T];
			
			for(int t=0; t<T; t++) {
				res[t] = new BindPerformMeasures(measure1[t],measure2[t]);
			}
			
			Arrays.sort(res);
			
			return res;
		
		}
		
		public double getMeasure1() {
			return measure1;
		}
		
		public double getMeasure2() {
			return measure2;
		}
	
		/**
		 * Ascending by measure2 only; measure1 plays no part in the order.
		 */
		@Override
		public int compareTo(Object o){
			BindPerformMeasures c = (BindPerformMeasures) o;
			  
			if(measure2<c.measure2) return -1;
			else if(measure2==c.measure2) return 0;
			else return 1;
		  }

		
			
	}
	

	// ----
	
	
	public static double getMean(ArrayList<Double> values) {
	
		// An empty list gives NaN (0.0/0.0).
		int L = values.size();
		double mean = 0;
		
		for(int l=0; l<L; l++) {
			mean+=values.get(l);
		}
		
		return mean/(double) L;
	}
	
	/**
	 * Divides by the count, not the count minus one. Example: 0.2 and 0.4 have mean 0.3 and give
	 * sqrt((0.01+0.01)/2) = 0.1.
	 */
	public static double getSd(ArrayList<Double> values) {
	
		int L = values.size();
		double mean = getMean(values);
		double sd = 0;
		
		for(int l=0; l<L; l++) {
			sd+=Math.pow(values.get(l)-mean, 2);
		}
		
		return Math.sqrt(sd/(double) L);
	}
	
}
