/*
 * Runs one analysis chosen by two hard-coded strings, comparing gene-expression profiles from one
 * CSV data set against pre-trained continuous hidden Markov models, and writes the results as
 * tab-separated text. The study string picks a model family with one, two or three distance
 * settings. The action string picks what to measure: self-transition probabilities, counts of
 * adjacent state pairs, per-gene state profiles, or agreement between predicted states and aCGH
 * log ratios. main loads the data once, decodes state paths for each model file with viterbi or
 * statePosteriorPaths, hands them to the static counters, and appends one row per model to a
 * shared buffer. States 0, 1 and 2 are written as -, = and +.
 */
package renvoNia;

import AlvoNix.AlvoNix_2;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceInhomogeneous;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

/**
 * Holds only static methods that keep no shared state, so each counter depends only on its
 * arguments.
 */
public class Evaluated_cHMMStudy {
	
	/**
	 * Any exception from loading the data or a model propagates out, since main declares throws
	 * Exception, and the run stops before any later output file is written.
	 */
	public static void main(String[] args) throws Exception{
		AlvoNix_2 data = 
 		new AlvoNix_2("/home/researcher/dataSets/BreastCancer/breastCancerData.csv");
		// Nine slots match the nine pair kinds returned by countAdjacentPairs; the effect counters
		// replace this array with three-element arrays.
		double[] scoring = new double[9];
		String path = "/home/researcher/CaseStudies/cHMMStudy/geneExp/";
		// Changing study and action is the only way to select an analysis; both are compared with
		// equals, so the text must match a branch exactly, including case and spaces.
		String study = "cHMM(2)"; // cHMM(#) --> works for 1, 2, and 3
		String action = "viterbi profiles"; // self trans prob, gene pairs mixed, gene pairs per transition
		                                   //class, direct effects, non direct effects, viterbi profiles
		path = path + study + "/"; 
        
		// Shared by all branches; it grows past 10000 characters as needed, and each branch
		// appends rows in the tab-separated layout of its header line.
		StringBuffer resultTable = new StringBuffer(10000);
		
		if(study.equals("cHMM(1)")){
			if(action.equals("viterbi profiles")){
				// 41 patient rows by 6095 gene columns; the column count must equal the total
				// number of genes over all 23 chromosomes, because the output loop treats index
				// 6094 as the last column.
				int[][] annotationMatrix = new int[41][6095];
				int[] genesPerChromosomeOffset = new int[24];
				int[] totalGenesOnChromosome = new int[23];
				
				// Builds prefix sums so that offset[c] is the first column of chromosome c. With
				// 300 genes on chromosome 0 and 200 on chromosome 1, the offsets become 0, 300,
				// 500. Slot i+1 starts at zero, so the += acts as a plain assignment.
				for(int i = 0 ; i < 23 ; i++){
					genesPerChromosomeOffset[i + 1] += genesPerChromosomeOffset[i] + data.getTotalNumberOfGenesForChromosome(i);
					totalGenesOnChromosome[i] = data.getTotalNumberOfGenesForChromosome(i);
				}
				Sample_2 dataSet = data.getGeneExSample();
				
				ContinuousHiddenMarkovModel loadedCHMM = new ContinuousHiddenMarkovModel(path + "cHMM(1).txt");
				// viterbi returns one path per sequence of the sample, and the loop below reads
				// path patient*23+chr, so the sample must hold 41*23 = 943 sequences in that
				// order.
				StateSequence[] annotation = loadedCHMM.viterbi(dataSet);
				
				for (int patient = 0 ; patient < 41; patient++){
					
					// iterate over all chromosomes
					for(int chr = 0 ; chr < 23 ; chr++){
						
						int pos = patient * 23 + chr;
						
						// Positions, within the chromosome's full gene list, of the genes that
						// carry expression values; the merge below needs them ascending, because n
						// only advances when t reaches genePositions[n].
						int[] genePositions = data.getGeneIDsPositionsForGeneExData(patient, chr);
						int N = genePositions.length;
						int n = 0;
						
						// infer full annotation
						for(int t = 0 ; t < totalGenesOnChromosome[chr] ; t++){					
							// Walks every gene of the chromosome and consumes measured positions
							// in step. For positions [1, 4] over 5 genes, columns 0 to 4 get -1,
							// s0, -1, -1, s1, where sK is state K of the path. The n < N test
							// stops indexing past the array once every measured gene has been
							// used.
							if (n < N && genePositions[n] == t){
								annotationMatrix[patient][t + genesPerChromosomeOffset[chr]] = annotation[pos].getInternalSymbolAt(n);
								n++;
							}
							else{
								annotationMatrix[patient][t + genesPerChromosomeOffset[chr]] = -1;
							}
						}
					}
				} 
				
				
				// One line per patient with tabs between columns and no trailing tab, which is why
				// the last column is appended after the inner loop.
				for (int i = 0 ; i < 41 ; i++){
					for (int j = 0 ; j < 6094  ; j++){
						resultTable.append(annotationMatrix[i][j]);
						resultTable.append("\t");
					}
					resultTable.append(annotationMatrix[i][6094]);
					resultTable.append("\n");
				}
			}
			else{
				if (action.equals("gene pairs mixed")){
					resultTable.append("dist\tscale\t--\t==\t++\t-=\t=-\t+=\t=+\t-+\t+-\n");
					Sample_2 dataSet = data.getGeneExSample();
					ContinuousHiddenMarkovModel loadedCHMM = new ContinuousHiddenMarkovModel(path + "cHMM(1).txt");
					// Uses statePosteriorPaths instead of viterbi, which the StatePosterior suffix
					// of the output file reflects.
					StateSequence[] annotation = loadedCHMM.statePosteriorPaths(dataSet);
					scoring = countAdjacentPairs(annotation);
					System.out.println("--\t==\t++\t-=\t=-\t+=\t=+\t-+\t+-");
					System.out.println(scoring[0] + "\t" + scoring[1] + "\t" + scoring[2] + "\t" + scoring[3] + "\t" + scoring[4] + "\t" + scoring[5] + "\t" + scoring[6] + "\t" +  scoring[7] + "\t" + scoring[8]);
					// cHMM(1) has no distance or scale settings, so the dist and scale columns
					// hold the constants 0 and 1.0, keeping the same layout as the cHMM(2) tables.
					resultTable.append("0\t1.0\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2] + "\t" + scoring[3] + "\t" + scoring[4] + "\t" + scoring[5] + "\t" + scoring[6] + "\t" +  scoring[7] + "\t" + scoring[8]);
					resultTable.append("\n");
					MelnoVan_2.writeStringToFile("/home/researcher/cHMM(1)StudyResults_StatePosterior.txt", resultTable.toString());
				}
				else if (action.equals("direct effects")){
					// The aCGH sample must line up with the expression sample: the counters read
					// element i and position t of it for path i and position t.
					Sample_2 acghProfiles = data.getACGHSampleForMeasuredGeneExpressionLevels();
					// Lower and upper log-ratio cutoffs: values below delThr go to the - class,
					// values above amplThr to the + class, and values in between to =, with
					// boundary handling that differs between counters.
					double delThr = -0.32192810;
					double amplThr = 0.26303440;
					resultTable.append("dist\tscale\t-\t=\t+\n");
					Sample_2 dataSet = data.getGeneExSample();
					ContinuousHiddenMarkovModel loadedCHMM = new ContinuousHiddenMarkovModel(path + "cHMM(1).txt");
					scoring = countDirectEffectsOfAdjacentPairs(loadedCHMM.statePosteriorPaths(dataSet), acghProfiles, delThr, amplThr);
					System.out.println("0\t1.0\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2]);
					resultTable.append("0\t1.0\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2]);
					resultTable.append("\n");
					MelnoVan_2.writeStringToFile("/home/researcher/cHMM(1)StudyResults_DirectEffects_StatePosterior.txt", resultTable.toString());
				}
				else if (action.equals("non direct effects")){
					Sample_2 acghProfiles = data.getACGHSampleForMeasuredGeneExpressionLevels();
					double delThr = -0.32192810;
					double amplThr = 0.26303440;
					resultTable.append("dist\tscale\t-\t=\t+\n");
					Sample_2 dataSet = data.getGeneExSample();
					ContinuousHiddenMarkovModel loadedCHMM = new ContinuousHiddenMarkovModel(path + "cHMM(1).txt");
					scoring = countNonDirectEffectsOnGeneExpression(loadedCHMM.statePosteriorPaths(dataSet), acghProfiles, delThr, amplThr);
					System.out.println("0\t1.0\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2]);
					resultTable.append("0\t1.0\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2]);
					resultTable.append("\n");
					MelnoVan_2.writeStringToFile("/home/researcher/cHMM(1)StudyResults_NonDirectEffects_StatePosterior.txt", resultTable.toString());
				}
				// all other cHMM(1) actions end here without writing the shared result file
				return;
			}
		}
	
	
	// Each cHMM(2) action sweeps model files named by a distance and a second scale factor; these
	// branches are separate ifs and do not return, so control always reaches the final dispatch.
	if (study.equals("cHMM(2)")){
		
		if (action.equals("self trans prob")){
		resultTable.append("dist\tscale\t--\t==\t++\n");
		// Distances 10000 to 150000 in steps of 10000; with ten scales each, this loads 150 model
		// files and writes 150 rows.
		for(int i = 1 ; i < 16 ; i++){
			
		System.out.println("---" + i*10000 + "---");
		for(double scale = 1.1 ; scale < 2.1; scale += 0.1){
			// Adding 0.1 repeatedly drifts above the decimal, giving for example
			// 1.2000000000000002; multiplying by ten and truncating gives 12, then 1.2, so the
			// model file name and the table carry a single decimal.
			double scalingFactor = (int)(scale * 10);
			scalingFactor /= 10;
			ContinuousHiddenMarkovModel loadedCHMM = new ContinuousHiddenMarkovModel(path + "cHMM(2)_Dist{" + i * 10000 + "}_Scale{1.0, " + scalingFactor + "}.txt");
			
			// The diagonal of the second transition matrix gives the probability of staying in
			// state 0, 1 and 2, written in the --, ==, ++ column order of the header.
			Matrix[] transitionClasses = loadedCHMM.getTransitionClasses();
			
			System.out.println((i*10000) + "\t" + scalingFactor + "\t" + transitionClasses[1].getElementAt(0, 0) + "\t" + transitionClasses[1].getElementAt(1, 1) + "\t" + transitionClasses[1].getElementAt(2,2));
			resultTable.append((i*10000) + "\t" + scalingFactor + "\t" + transitionClasses[1].getElementAt(0, 0) + "\t" + transitionClasses[1].getElementAt(1, 1) + "\t" + transitionClasses[1].getElementAt(2,2));
			
			resultTable.append("\n");
		}
		
	}
	}
		
		if (action.equals("gene pairs mixed")){
		resultTable.append("dist\tscale\t--\t==\t++\t-=\t=-\t+=\t=+\t-+\t+-\n");
		// 200 distances times ten scales means 2000 model loads; the sample is built once per
		// distance because getGeneExSample takes the distance and is shared by all ten scales.
		for(int i = 1 ; i < 201 ; i++){
			
		System.out.println("---" + i*10000 + "---");
	int[] dist = new int[1];
	dist[0] = i * 10000;
	Sample_2 dataSet = data.getGeneExSample(dist);
		for(double scale = 1.1 ; scale < 2.1; scale += 0.1){
			double scalingFactor = (int)(scale * 10);
			scalingFactor /= 10;
			ContinuousHiddenMarkovModel loadedCHMM = new ContinuousHiddenMarkovModel(path + "cHMM(2)_Dist{" + i * 10000 + "}_Scale{1.0, " + scalingFactor + "}.txt");
			
			scoring = countAdjacentPairs(loadedCHMM.statePosteriorPaths(dataSet));
			System.out.println((i*10000) + "\t" + scalingFactor + "\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2] + "\t" + scoring[3] + "\t" + scoring[4] + "\t" + scoring[5] + "\t" + scoring[6] + "\t" +  scoring[7] + "\t" + scoring[8]);
			resultTable.append((i*10000) + "\t" + scalingFactor + "\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2] + "\t" + scoring[3] + "\t" + scoring[4] + "\t" + scoring[5] + "\t" + scoring[6] + "\t" +  scoring[7] + "\t" + scoring[8]);
			
			resultTable.append("\n");
		}
		
		}
		// This branch writes its own file here, and the final dispatch writes the same buffer
		// again under the MixedStudyResults name, so two copies result.
		MelnoVan_2.writeStringToFile("/home/researcher/cHMM(2)StudyResults_StatePosterior.txt", resultTable.toString());
		}
		
		
		if(action.equals("viterbi profiles")){
			
			int[][] annotationMatrix = new int[41][6095];
			int[] genesPerChromosomeOffset = new int[24];
			int[] totalGenesOnChromosome = new int[23];
			
			for(int i = 0 ; i < 23 ; i++){
				genesPerChromosomeOffset[i + 1] += genesPerChromosomeOffset[i] + data.getTotalNumberOfGenesForChromosome(i);
				totalGenesOnChromosome[i] = data.getTotalNumberOfGenesForChromosome(i);
			}
			int[] dist = new int[1];
			dist[0] = 100000;
			Sample_2 dataSet = data.getGeneExSample(dist);
			
			// Uses one fixed model, distance 100000 with scale 1.8, and builds the sample with the
			// same distance as named in that file.
			ContinuousHiddenMarkovModel loadedCHMM = new ContinuousHiddenMarkovModel(path + "cHMM(2)_Dist{100000}_Scale{1.0, 1.8}.txt");
			StateSequence[] annotation = loadedCHMM.viterbi(dataSet);
			
			for (int patient = 0 ; patient < 41; patient++){
				
				// iterate over all chromosomes
				for(int chr = 0 ; chr < 23 ; chr++){
					
					int pos = patient * 23 + chr;
					
					int[] genePositions = data.getGeneIDsPositionsForGeneExData(patient, chr);
					int N = genePositions.length;
					int n = 0;
					
					// infer full annotation
					for(int t = 0 ; t < totalGenesOnChromosome[chr] ; t++){					
						if (n < N && genePositions[n] == t){
							annotationMatrix[patient][t + genesPerChromosomeOffset[chr]] = annotation[pos].getInternalSymbolAt(n);
							n++;
						}
						else{
							annotationMatrix[patient][t + genesPerChromosomeOffset[chr]] = -1;
						}
					}
				}
			} 
			
			
			for (int i = 0 ; i < 41 ; i++){
				for (int j = 0 ; j < 6094  ; j++){
					resultTable.append(annotationMatrix[i][j]);
					resultTable.append("\t");
				}
				resultTable.append(annotationMatrix[i][6094]);
				resultTable.append("\n");
			}
		}
		
		
		// Sweeps only 20 distances and writes nothing itself; the final dispatch sends this table
		// to the PerClassStudyResults file.
		if(action.equals("gene pairs per transition class")){
			double[][] scoringPerClass = new double[2][9];
			resultTable.append("dist\tscale\t--\t==\t++\t-=\t=-\t+=\t=+\t-+\t+-\t--\t==\t++\t-=\t=-\t+=\t=+\t-+\t+-\n");
		for(int i = 1 ; i < 21 ; i++){
			
			System.out.println("---" + i*10000 + "---");
		int[] dist = new int[1];
		dist[0] = i * 10000;
		Sample_2 dataSet = data.getGeneExSample(dist);
		for(double scale = 1.1 ; scale < 2.1; scale += 0.1){
			double scalingFactor = (int)(scale * 10);
			scalingFactor /= 10;
			ContinuousHiddenMarkovModel loadedCHMM = new ContinuousHiddenMarkovModel(path + "cHMM(2)_Dist{" + i * 10000 + "}_Scale{1.0, " + scalingFactor + "}.txt");
			
			// The same sample is used for decoding and for reading transition classes, so path i
			// matches emission sequence i; each row holds the nine class-0 counts followed by the
			// nine class-1 counts.
			scoringPerClass = countAdjacentPairs(loadedCHMM.viterbi(dataSet), dataSet);
			System.out.println((i*10000) + "\t" + scalingFactor + "\t" + scoringPerClass[0][0] + "\t" + scoringPerClass[0][1] + "\t" 
			+ scoringPerClass[0][2] + "\t" + scoringPerClass[0][3] + "\t" + scoringPerClass[0][4] + "\t" +
					scoringPerClass[0][5] + "\t" + scoringPerClass[0][6] + "\t" +  scoringPerClass[0][7] + "\t" + 
					scoringPerClass[0][8] + "\t" + scoringPerClass[1][0] + "\t" + scoringPerClass[1][1] + "\t" + scoringPerClass[1][2] + "\t" +
					scoringPerClass[1][3] + "\t" + scoringPerClass[1][4] + "\t" + scoringPerClass[1][5] + 
					"\t" +  scoringPerClass[1][6] + "\t" + scoringPerClass[1][7] + "\t" + scoringPerClass[1][8]);
			resultTable.append((i*10000) + "\t" + scalingFactor + "\t" + scoringPerClass[0][0] + "\t" + scoringPerClass[0][1] + "\t" 
			+ scoringPerClass[0][2] + "\t" + scoringPerClass[0][3] + "\t" + scoringPerClass[0][4] + "\t" +
					scoringPerClass[0][5] + "\t" + scoringPerClass[0][6] + "\t" +  scoringPerClass[0][7] + "\t" + 
					scoringPerClass[0][8] + "\t" + scoringPerClass[1][0] + "\t" + scoringPerClass[1][1] + "\t" + scoringPerClass[1][2] + "\t" +
					scoringPerClass[1][3] + "\t" + scoringPerClass[1][4] + "\t" + scoringPerClass[1][5] + 
					"\t" +  scoringPerClass[1][6] + "\t" + scoringPerClass[1][7] + "\t" + scoringPerClass[1][8]);
			resultTable.append("\n");
		}
		
		}
		}
		
		
		
		if (action.equals("direct effects")){
			Sample_2 acghProfiles = data.getACGHSampleForMeasuredGeneExpressionLevels();
			double delThr = -0.32192810;
			double amplThr = 0.26303440;
			resultTable.append("dist\tscale\t-\t=\t+\n");
			for(int i = 1 ; i < 201 ; i++){
				
			System.out.println("---" + i*10000 + "---");
		int[] dist = new int[1];
		dist[0] = i * 10000;
		Sample_2 dataSet = data.getGeneExSample(dist);
			for(double scale = 1.1 ; scale < 2.1; scale += 0.1){
				double scalingFactor = (int)(scale * 10);
				scalingFactor /= 10;
				ContinuousHiddenMarkovModel loadedCHMM = new ContinuousHiddenMarkovModel(path + "cHMM(2)_Dist{" + i * 10000 + "}_Scale{1.0, " + scalingFactor + "}.txt");
				
				// Uses viterbi paths, matching the Viterbi suffix of the output file; the final
				// dispatch excludes this action for cHMM(2), so only this file is written.
				scoring = countDirectEffectsOfAdjacentPairs(loadedCHMM.viterbi(dataSet), acghProfiles, delThr, amplThr);
				System.out.println((i*10000) + "\t" + scalingFactor + "\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2]);
				resultTable.append((i*10000) + "\t" + scalingFactor + "\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2]);
				
				resultTable.append("\n");
			}
			
			}
			MelnoVan_2.writeStringToFile("/home/researcher/cHMM(2)StudyResults_DirectEffects_Viterbi.txt", resultTable.toString());
			}
		
		
		
		
		if (action.equals("non direct effects")){
			Sample_2 acghProfiles = data.getACGHSampleForMeasuredGeneExpressionLevels();
			double delThr = -0.32192810;
			double amplThr = 0.26303440;
			// Columns follow the slot order of countNonDirectEffectsOnGeneExpression: state = over
			// a - ratio, state - or + over a neutral ratio, state = over a + ratio.
			resultTable.append("dist\tscale\t=|-\t-+|=\t=|+\n");
			for(int i = 1 ; i < 201 ; i++){
				
			System.out.println("---" + i*10000 + "---");
		int[] dist = new int[1];
		dist[0] = i * 10000;
		Sample_2 dataSet = data.getGeneExSample(dist);
			for(double scale = 1.1 ; scale < 2.1; scale += 0.1){
				double scalingFactor = (int)(scale * 10);
				scalingFactor /= 10;
				ContinuousHiddenMarkovModel loadedCHMM = new ContinuousHiddenMarkovModel(path + "cHMM(2)_Dist{" + i * 10000 + "}_Scale{1.0, " + scalingFactor + "}.txt");
				
				scoring =  countNonDirectEffectsOnGeneExpression(loadedCHMM.viterbi(dataSet), acghProfiles, delThr, amplThr); 
				System.out.println((i*10000) + "\t" + scalingFactor + "\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2]);
				resultTable.append((i*10000) + "\t" + scalingFactor + "\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2]);
				
				resultTable.append("\n");
			}
			
			}
			MelnoVan_2.writeStringToFile("/home/researcher/cHMM(2)StudyResults_NonDirectEffects_Viterbi.txt", resultTable.toString());
			}
		
	
	
	}
	
	
	// Runs whatever action is set and always fills gene-pair counts, yet the final dispatch still
	// names the output after action.
	if (study.equals("cHMM(3)")){
		
		resultTable.append("dist1\tdist2\tscale1\tscale2\t--\t==\t++\t-=\t=-\t+=\t=+\t-+\t+-\n");
		// Pairs with dist1 < dist2 between 10000 and 150000 give 105 combinations, each with its
		// own sample built from both distances.
		for(int i = 1 ; i < 15 ; i++){
			for(int j = i + 1 ; j < 16; j++){
			System.out.println("---" + i*10000 + "---" + j*10000 + "---");
			
			int[] dist = new int[2];
			dist[0] = i * 10000;
			dist[1] = j * 10000;
			Sample_2 dataSet = data.getGeneExSample(dist);
			
			
			for(double scale1 = 1.1 ; scale1 < 2.0 ; scale1 += 0.1){
			
				double scalingFactor = (int)(scale1 * 10);
				scalingFactor /= 10;	
				
				// scale2 starts one step above scale1, so only pairs with scale1 < scale2 are
				// tried: scale1 runs 1.1 to 1.9 and scale2 up to 2.0, giving 45 pairs per distance
				// pair.
				for(double scale2 = scale1 + 0.1 ; scale2 < 2.1; scale2 += 0.1){
					double scalingFactor2 = (int)(scale2 * 10);
					scalingFactor2 /= 10;

				ContinuousHiddenMarkovModel loadedCHMM = new ContinuousHiddenMarkovModel(path + "cHMM(3)_Dist{" + i * 10000 + ", " + j * 10000 + "}_Scale{1.0, " + scalingFactor + ", " + scalingFactor2 + "}.txt");
				scoring = countAdjacentPairs(loadedCHMM.viterbi(dataSet));
				System.out.println((i*10000) + "\t" + (j*10000)  + "\t" + scalingFactor + "\t" + scalingFactor2 + "\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2] + 
						"\t" + scoring[3] + "\t" + scoring[4] + "\t" + scoring[5] + "\t" +  scoring[6] + "\t" + scoring[7] + "\t" + scoring[8]);
				resultTable.append((i*10000) + "\t" + (j*10000)  + "\t" + scalingFactor + "\t" + scalingFactor2 + "\t" + scoring[0] + "\t" + scoring[1] + "\t" + scoring[2] + 
						"\t" + scoring[3] + "\t" + scoring[4] + "\t" + scoring[5] + "\t" +  scoring[6] + "\t" + scoring[7] + "\t" + scoring[8]);
				
				resultTable.append("\n");
			}
			
			}
			}
			
			}
			}
		
	// The output name follows action alone; the trailing else-if sends any other action to
	// PerClassStudyResults, except cHMM(2) direct and non-direct effects, which already wrote
	// their own files. cHMM(1) reaches this point only for viterbi profiles.
	if (action.equals("self trans prob")){
		MelnoVan_2.writeStringToFile("/home/researcher/" + study + "SelfTransitionProbStudyResults.csv", resultTable.toString());
	}
	else if (action.equals("gene pairs mixed")){
		MelnoVan_2.writeStringToFile("/home/researcher/" + study + "MixedStudyResults.csv", resultTable.toString());
	}
	else if (action.equals("viterbi profiles")){
		MelnoVan_2.writeStringToFile("/home/researcher/" + study + "ViterbiProfilesStudyResults.csv", resultTable.toString());
	}
	
	else if (!(study.equals("cHMM(2)") && (action.equals("direct effects") || action.equals("non direct effects")))) MelnoVan_2.writeStringToFile("/home/researcher/" + study + "PerClassStudyResults.csv", resultTable.toString());
	
	
}
	
	
	/**
	 * Counts every consecutive position pair (t-1, t) of every path by its two states, so a path
	 * of length L adds L-1 pairs and paths of length 0 or 1 add nothing. For states 0,0,1,2 it
	 * adds one --, one -= and one =+. Pairs involving a state outside 0 to 2 match no slot, and
	 * the counts are returned raw.
	 */
	public static double[] countAdjacentPairs(StateSequence[] viterbiPaths){
		double[] adjacentPairs = new double[9];
		
		int M = viterbiPaths.length;
		double totalPairs = 0;
		
		for (int i = 0 ; i < M; i++){
			int len = viterbiPaths[i].getLength();
			totalPairs += (len - 1);
			for ( int t = 1; t < len ; t++){
			 int lastState = viterbiPaths[i].getInternalSymbolAt(t - 1);
			 int currentState = viterbiPaths[i].getInternalSymbolAt(t);
				
			 if(lastState == 0 && currentState == 0) adjacentPairs[0]++; 		// --
			 if(lastState == 1 && currentState == 1) adjacentPairs[1]++;	// ==
			 if(lastState == 2 && currentState == 2) adjacentPairs[2]++; 	// ++
			 if(lastState == 0 && currentState == 1) adjacentPairs[3]++; 	// -=
			 if(lastState == 1 && currentState == 0) adjacentPairs[4]++;  // =-
			 if(lastState == 2 && currentState == 1) adjacentPairs[5]++;  // +=
			 if(lastState == 1 && currentState == 2) adjacentPairs[6]++; // =+
			 if(lastState == 0 && currentState == 2) adjacentPairs[7]++; // -+
			 if(lastState == 2 && currentState == 0) adjacentPairs[8]++; // +-
			}
			
		}
		
		return adjacentPairs;
	}
	
	
	
	// version for transition class statistics
	public static double[][] countAdjacentPairs(StateSequence[] viterbiPaths, Sample_2 emissions){
		// Same pair counting, split by the transition class the emission sequence reports for each
		// step. Row 0 and row 1 hold the nine counts for classes 0 and 1; any other class throws
		// ArrayIndexOutOfBoundsException, and a sample element that is not an
		// EmissionSequenceInhomogeneous throws ClassCastException at the cast.
		double[][] adjacentPairs = new double[2][9];
		
		int M = viterbiPaths.length;
		double totalPairs = 0;
		
		for (int i = 0 ; i < M; i++){
			int len = viterbiPaths[i].getLength();
			totalPairs += (len - 1);
			EmissionSequenceInhomogeneous seq = (EmissionSequenceInhomogeneous)emissions.getElementAt(i);
			
			for ( int t = 1; t < len ; t++){
			 int lastState = viterbiPaths[i].getInternalSymbolAt(t - 1);
			 int currentState = viterbiPaths[i].getInternalSymbolAt(t);
			 // The class is read at t-1, the left position of the pair, so it labels the step into
			 // position t.
			 int transitionClass = seq.getTransitionClass(t-1);
				
			 if(lastState == 0 && currentState == 0) adjacentPairs[transitionClass][0]++; 		// --
			 if(lastState == 1 && currentState == 1) adjacentPairs[transitionClass][1]++;	// ==
			 if(lastState == 2 && currentState == 2) adjacentPairs[transitionClass][2]++;	// ++
			 if(lastState == 0 && currentState == 1) adjacentPairs[transitionClass][3]++;	// -=
			 if(lastState == 1 && currentState == 0) adjacentPairs[transitionClass][4]++;	// =-
			 if(lastState == 2 && currentState == 1) adjacentPairs[transitionClass][5]++;	// +=
			 if(lastState == 1 && currentState == 2) adjacentPairs[transitionClass][6]++;	// =+
			 if(lastState == 0 && currentState == 2) adjacentPairs[transitionClass][7]++;	// -+
			 if(lastState == 2 && currentState == 0) adjacentPairs[transitionClass][8]++;	// +-
			}
			
		}
		
		return adjacentPairs;
	}
	

	/**
	 * Counts positions where the predicted state matches the class of the aCGH ratio at the same
	 * position: state 0 below delThr, state 1 strictly between the thresholds, state 2 above
	 * amplThr. A ratio exactly equal to either threshold is never counted.
	 */
	public static double[] countDirectEffectsOnGeneExpression(StateSequence[] predictionPaths, Sample_2 acghProfiles, double delThr, double amplThr){
	double[] directEffects = new double[3];
		
		int M = predictionPaths.length;
		double totalPairs = 0;
		
		for (int i = 0 ; i < M; i++){
			int len = predictionPaths[i].getLength();
			totalPairs += (len - 1);
			Sequence acghSeq = acghProfiles.getElementAt(i);
			
			for (int t = 0; t < len ; t++){
			 int currentState = predictionPaths[i].getInternalSymbolAt(t);
			 double acghLogRatio = acghSeq.continuousVal(t);
			 
			 // Positions whose ratio equals Double.MAX_VALUE are excluded; without this test such
			 // a value would exceed amplThr and count for state 2.
			 if(acghLogRatio != Double.MAX_VALUE){
				if (currentState == 0 && acghLogRatio < delThr) directEffects[0]++; // -
				if (currentState == 1 && acghLogRatio > delThr && acghLogRatio < amplThr) directEffects[1]++; // =
				if (currentState == 2 && acghLogRatio > amplThr ) directEffects[2]++; // +
			 }
				
			}
			
		}
		
		return directEffects;
	}
	
	
	/**
	 * Counts mismatches in three slots: state 1 over a ratio below delThr, state 0 or 2 over a
	 * ratio strictly between the thresholds, and state 1 over a ratio above amplThr. State 0 over
	 * a + ratio, or state 2 over a - ratio, falls in no slot.
	 */
	public static double[] countNonDirectEffectsOnGeneExpression(StateSequence[] predictionPaths, Sample_2 acghProfiles, double delThr, double amplThr){
		double[] nonDirectEffects = new double[3];
			
			int M = predictionPaths.length;
			double totalPairs = 0;
			
			for (int i = 0 ; i < M; i++){
				int len = predictionPaths[i].getLength();
				totalPairs += (len - 1);
				Sequence acghSeq = acghProfiles.getElementAt(i);
				
				for (int t = 0; t < len ; t++){
				 int currentState = predictionPaths[i].getInternalSymbolAt(t);
				 double acghLogRatio = acghSeq.continuousVal(t);
				 
				 if(acghLogRatio != Double.MAX_VALUE){
					if (currentState == 1 && acghLogRatio < delThr) nonDirectEffects[0]++; // = - / --+
					if ((currentState == 0 || currentState == 2) && acghLogRatio > delThr && acghLogRatio < amplThr) nonDirectEffects[1]++; // -= =+ / -== =-+
					if (currentState == 1 && acghLogRatio > amplThr ) nonDirectEffects[2]++; // = + / ++=
				 }
					
				}
				
			}
			
			return nonDirectEffects;
		}
	
	
		// direct effects counted on adjacent pairs, so that both genes of a pair must agree with their copy number
	
		public static double[] countDirectEffectsOfAdjacentPairs(StateSequence[] predictionPaths, Sample_2 acghProfiles, double delThr, double amplThr){
			// Counts adjacent pairs whose two positions share a state and whose two ratios both
			// fall in that state's class. Unlike the per-position counter, the = class here
			// includes ratios equal to either threshold. With the thresholds from main, states 0,0
			// over ratios -0.5 and -0.4 add one to slot 0.
			double[] adjacentPairs = new double[3];
			
			int M = predictionPaths.length;
			double totalPairs = 0;
			
			for (int i = 0 ; i < M; i++){
				int len = predictionPaths[i].getLength();
				totalPairs += (len - 1);
				Sequence acghSeq = acghProfiles.getElementAt(i);
				
				for ( int t = 1; t < len ; t++){
				 int lastState = predictionPaths[i].getInternalSymbolAt(t - 1);
				 int currentState = predictionPaths[i].getInternalSymbolAt(t);
				 // Reads ratios at t-1 and t, so each aCGH sequence must be at least as long as
				 // its path.
				 double lastAcghLogRatio = acghSeq.continuousVal(t - 1);
				 double currentAcghLogRatio = acghSeq.continuousVal(t);
					
				 if(lastState == 0 && currentState == 0 && lastAcghLogRatio < delThr && currentAcghLogRatio < delThr) adjacentPairs[0]++; 		// --
				 if(lastState == 1 && currentState == 1 && lastAcghLogRatio >= delThr && currentAcghLogRatio >= delThr
						 && lastAcghLogRatio <= amplThr && currentAcghLogRatio <= amplThr) adjacentPairs[1]++;	// ==
				
				 // Only the + test needs explicit Double.MAX_VALUE checks: that value is never
				 // below delThr and never at most amplThr, so it already fails the - and = tests,
				 // but it passes > amplThr.
				 if(lastState == 2 && currentState == 2 && lastAcghLogRatio > amplThr && currentAcghLogRatio > amplThr
						 && lastAcghLogRatio != Double.MAX_VALUE && currentAcghLogRatio != Double.MAX_VALUE) adjacentPairs[2]++; 	// ++
				}
				
			}
			
			return adjacentPairs;
		}
		}
