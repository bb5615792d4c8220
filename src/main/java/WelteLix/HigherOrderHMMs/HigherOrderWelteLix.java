/*
 * Trains a higher-order three-state hidden Markov model on profiles loaded from a data file, and
 * writes Viterbi state sequences or state posteriors as tab-separated text tables. The three
 * states are loss "-", normal "=" and gain "+", and each state's emission is set from a mean and a
 * standard deviation. main builds the start distribution, a transition matrix from
 * getHigherOrderInitialTransitionMatrix, the emissions and their priors, then trains the model and
 * saves it. The table writers walk data, locations and viterbi (or gamma) in step, by chromosome
 * index c and probe index i, so these arrays must line up. Chromosome labels come from a fixed
 * list of seven entries.
 */
package WelteLix.HigherOrderHMMs;

import WelteLix.CGHDataLoader;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.EmissionParameterContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuousParsimonious.ContinuousParsimoniousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HigherOrderWelteLix {

	/**
	 * Expects three arguments. args[0] "true" selects the cluster directories and any other value
	 * the local ones (Boolean.parseBoolean). args[1] is the data set file name, which is also used
	 * in the saved model's name. args[2] is the order k of the hidden chain. A missing argument
	 * raises ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception{  

		Date now = new Date();
		SimpleDateFormat sdf   = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss"); 
		System.out.println("Start\n"+ sdf.format( now)+"\n");

		boolean cluster = Boolean.parseBoolean(args[0]);
		String dataPath = "";
		String outputPath = "";

		if(cluster){
			dataPath = "/data/pdw-16/agpdw/jdoe/dataSets/CGH_Analysis/PermutedData/";
			outputPath = "/data/pdw-16/agpdw/jdoe/HigherOrderModels/";
		}else{
			dataPath = "/home/jdoe/CaseStudies/ExampleCaseStudy/RawData/";
			outputPath = "/home/jdoe/CaseStudies/ExampleCaseStudy/HigherOrderModels/";
		}

		String dataSetName = args[1];
		String dataSetNumber = dataSetName.split("-")[0];


		CGHDataLoader loader = new CGHDataLoader( dataPath + dataSetName);

		int orderOfHiddenMarkovChain = Integer.parseInt(args[2]);

		// State indices 0, 1 and 2 mean loss, normal and gain throughout, and the colour and
		// symbol switches in the table writers rely on this order.
		String[] states = new String[]{"-","=","+"};
		double[] means = new double[]{-2.5, 0.0, 1.5};
		double[] sds = new double[]{1.0, 1.0, 0.5};
		EmissionParameterContainer emissionFunctions = new EmissionParameterContainer(3);
		emissionFunctions.setEmissionFunction(0, means[0], sds[0]);
		emissionFunctions.setEmissionFunction(1, means[1], sds[1]);
		emissionFunctions.setEmissionFunction(2, means[2], sds[2]);

		double proportionOfLoss = 0.2;
		double proportionOfGain = 0.05;
		// Start probabilities are loss, the remainder, then gain. With 0.2 and 0.05 this gives
		// {0.2, 0.75, 0.05}, which sums to 1.
		double[] startDistribution = new double[]{proportionOfLoss,1.0-proportionOfLoss-proportionOfGain,proportionOfGain};
		double scale = 0.025;
		// scale sets how much probability each state gives up to leave itself; the resulting rows
		// are traced in getHigherOrderInitialTransitionMatrix.
		double[][][] transitionMatrix = getHigherOrderInitialTransitionMatrix(proportionOfLoss, proportionOfGain, scale, orderOfHiddenMarkovChain);

		ContinuousParsimoniousHiddenMarkovModel hmm = new  ContinuousParsimoniousHiddenMarkovModel(orderOfHiddenMarkovChain, states, startDistribution, transitionMatrix, emissionFunctions);

		// There is one mixture component per state, and each prior's fourth argument repeats that
		// state's initial mean.
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3, new int[]{1,1,1});
		emissionPrior.setPriorForMixtureComponent(0, 0, 1.0, -2.5, 10000.0, 20000.0, 1.0/10000.0);
		emissionPrior.setPriorForMixtureComponent(1, 0, 1.0,  0.0, 1000.0,    1.0, 1.0/10000.0);
		emissionPrior.setPriorForMixtureComponent(2, 0, 1.0,  1.5,  7500.0,  1000.0, 1.0/10000.0);


		// This is one more than the number of histories of k+1 states, so order 2 gives 3^3+1 =
		// 28.
		double ess = Math.pow(states.length,orderOfHiddenMarkovChain+1)+1;
		hmm.setPrior(ess, -8.0 ,emissionPrior);

		Sample_2 data = loader.getProfiles();

		System.out.println(hmm.toString());
		// The model is printed before and after training so the learned parameters can be compared
		// with the initial ones.
		hmm.parsimoniousMapTraining(data, 0.001, true);
		System.out.println(hmm.toString());
		// Saved under the output directory as HMM/hopHMM(k)_ followed by the data set name, for
		// example hopHMM(2)_ plus the name for order 2.
		hmm.saveToFile(outputPath+"HMM/hopHMM("+orderOfHiddenMarkovChain+")_"+dataSetName);

		now = new Date();		    
		System.out.println("End\n"+sdf.format( now)+"\n");


	}

	/**
	 * Writes one tab-separated line per probe: chromosome label, source, array ID, the probe
	 * location twice as start and end, the probe value, two "." fields, and a colour picked by the
	 * Viterbi state. State 0 is green, 1 black and 2 red, and any other state leaves the colour
	 * empty. The whole table is built in memory and written in one call, and c must stay below the
	 * seven labels.
	 */
	public static void SignalMapViterbiAnnotationTable(Sample_2 data, int[][] locations, StateSequence[] viterbi, String file, String dataSetName) throws IOException{

		StringBuffer table = new StringBuffer(10000);

		String[] chrLabels = new String[]{"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		String anno = "Analyst:HMM";
		String arrayID = dataSetName+"_ViterbiAnnotation";

		int numberOfChromosomes = data.getNumberOfElements();
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			int L = seq.length();
			for(int i = 0; i < L; i++){

				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(seq.continuousVal(i));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(";color=");
				switch (viterbi[c].getInternalSymbolAt(i)) {
				case 0:
					table.append("00FF00");
					break;
				case 1:
					table.append("000000");
					break;
				case 2:
					table.append("FF0000");
					break;
				}
				table.append("\n");
			}
		}

		MelnoVan_2.writeStringToFile(file, table.toString());	
	}

	/**
	 * Collapses each chromosome's Viterbi path into runs of equal state. Each run of at least
	 * minRegionLength probes becomes one line spanning its first and last probe locations, with
	 * the run's mean value and the state colour. With unchangedSegments false, state-1 probes are
	 * skipped one at a time, so only loss and gain runs appear.
	 */
	public static void SignalMapViterbiSegmentsTable(Sample_2 data, int[][] locations, StateSequence[] viterbi, boolean unchangedSegments, int minRegionLength, String file, String dataSetName) throws IOException{

		StringBuffer table = new StringBuffer(10000);

		String[] chrLabels = new String[]{"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		String anno = "Analyst:HMM";
		String arrayID = dataSetName+"_ViterbiRegions>="+minRegionLength;

		int numberOfChromosomes = data.getNumberOfElements();
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			int L = seq.length();
			for(int i = 0; i < L; i++){

				int currentState =  viterbi[c].getInternalSymbolAt(i);

				if(unchangedSegments){
					int start = locations[c][i];
					double mean = seq.continuousVal(i);
					int counter = 1;

					// j runs up to L inclusive so that a run reaching the end of the chromosome is
					// closed by the j == L case instead of being dropped. The j < L test keeps j
					// in range for the state lookup.
					for(int j = i+1; j<=L; j++){
						if(j < L && viterbi[c].getInternalSymbolAt(j) == currentState){
							counter++;
							mean += seq.continuousVal(j);
						}else{
							if(counter >= minRegionLength){
								table.append(chrLabels[c]);
								table.append("\t");
								table.append(anno);
								table.append("\t");
								table.append(arrayID);
								table.append("\t");
								table.append(start);
								table.append("\t");
								table.append(locations[c][j - 1]);
								table.append("\t");
								table.append(mean/counter);
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(".");
								table.append("\t");
								table.append(";color=");
								switch (viterbi[c].getInternalSymbolAt(i)) {
								case 0:
									table.append("00FF00");
									break;
								case 1:
									table.append("000000");
									break;
								case 2:
									table.append("FF0000");
									break;
								}

								table.append("\n");
							}
							// Setting i to the run's last probe makes the outer i++ resume at the
							// first probe with a different state, so no probe is counted in two
							// runs. Example: states 0,0,2 close at j = 2 with a run of two, and i
							// continues at 2.
							i = j-1;
							break;
						}
					}
				}else{
					// Normal probes produce no output, so runs are only formed from loss or gain
					// probes.
					if(currentState!=1){
						int start = locations[c][i];
						double mean = seq.continuousVal(i);
						int counter = 1;

						for(int j = i+1; j<=L; j++){
							if(j < L && viterbi[c].getInternalSymbolAt(j) == currentState){
								counter++;
								mean += seq.continuousVal(j);
							}else{
								if(counter >= minRegionLength){
									table.append(chrLabels[c]);
									table.append("\t");
									table.append(anno);
									table.append("\t");
									table.append(arrayID);
									table.append("\t");
									table.append(start);
									table.append("\t");
									table.append(locations[c][j - 1]);
									table.append("\t");
									table.append(mean/counter);
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(".");
									table.append("\t");
									table.append(";color=");
									switch (viterbi[c].getInternalSymbolAt(i)) {
									case 0:
										table.append("00FF00");
										break;
									case 2:
										table.append("FF0000");
										break;
									}

									table.append("\n");
								}
								i = j-1;
								break;
							}
						}
					}
				}
			}
		}

		MelnoVan_2.writeStringToFile(file, table.toString());

	}

	/**
	 * For every maximal run of state 0 or 2, writes the sum of the run's values as one line, with
	 * no division by length and no minimum length. Loss runs go to files[0] and gain runs to
	 * files[1], and append decides whether existing file contents are kept. Normal probes are
	 * skipped one by one.
	 */
	public static void NullHypothesisBasedOnViterbiSegments(Sample_2 data, StateSequence[] viterbi, String[] files, Boolean append) throws IOException{

		StringBuffer lossScores = new StringBuffer(10000);
		StringBuffer gainScores = new StringBuffer(10000);

		int numberOfChromosomes = data.getNumberOfElements();
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			int L = seq.length();
			for(int i = 0; i < L; i++){

				int currentState =  viterbi[c].getInternalSymbolAt(i);
				if(currentState!=1){
					double mean = seq.continuousVal(i);
					for(int j = i+1; j<=L; j++){
						if(j < L && viterbi[c].getInternalSymbolAt(j) == currentState){
							mean += seq.continuousVal(j);
						}else{
							switch (currentState) {
							case 0:
								lossScores.append(mean);
								lossScores.append("\n");
								break;
							case 2:
								gainScores.append(mean);
								gainScores.append("\n");
								break;
							}
							i = j-1;
							break;
						}
					}
				}
			}
		}

		FileWriter writer = null;
		// A failure to open either file is printed to standard output and rethrown. When the loss
		// file fails, the gain file is never opened.
		try {
			writer = new FileWriter(files[0], append);
		} catch (IOException e) {
			System.out.println("File: " + files[0] + " not created!");
			throw e;
		}
		writer.write(lossScores.toString());
		writer.flush();
		writer.close();

		try {
			writer = new FileWriter(files[1], append);
		} catch (IOException e) {
			System.out.println("File: " + files[1] + " not created!");
			throw e;
		}
		writer.write(gainScores.toString());
		writer.flush();
		writer.close();

	}

	/**
	 * Writes a header line, then one line for each run of equal Viterbi state with at least
	 * minRegionLength probes, for all three states. Each line gives start, end, probe count, mean
	 * value and the state symbol. Example: values 1.0 and 3.0 in a two-probe gain run with
	 * minRegionLength 2 give Probes 2, Mean 2.0, Type +.
	 */
	public static void ViterbiSegmentsTable(Sample_2 data, int[][] locations, StateSequence[] viterbi, int minRegionLength, String file) throws IOException{

		StringBuffer table = new StringBuffer(10000);

		String[] chrLabels = new String[]{"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};

		int numberOfChromosomes = data.getNumberOfElements();

		table.append("Chr	Start	End	Probes	Mean	Type\n");
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			int L = seq.length();
			for(int i = 0; i < L; i++){

				int currentState =  viterbi[c].getInternalSymbolAt(i);
				int start = locations[c][i];
				double mean = seq.continuousVal(i);
				int counter = 1;

				for(int j = i+1; j<=L; j++){
					if(j < L && viterbi[c].getInternalSymbolAt(j) == currentState){
						counter++;
						mean += seq.continuousVal(j);
					}else{
						if(counter >= minRegionLength){
							table.append(chrLabels[c]);
							table.append("\t");
							table.append(start);
							table.append("\t");
							table.append(locations[c][j - 1]);
							table.append("\t");
							table.append(counter);
							table.append("\t");
							table.append(mean/counter);
							table.append("\t");
							switch (currentState) {
							case 0:
								table.append("-");
								break;
							case 1:
								table.append("=");
								break;
							case 2:
								table.append("+");
								break;
							}
							table.append("\n");
						}
						i = j-1;
						break;
					}
				}
			}
		}
		MelnoVan_2.writeStringToFile(file, table.toString());
	}

	/**
	 * Writes two lines per probe from row i of gamma[c]: the posterior of state 0 in green and of
	 * state 2 in red. The normal-state column is not written. Each probe's lines are written and
	 * flushed before the buffer is replaced, so the buffer never holds more than one probe.
	 */
	public static void SignalMapStatePosteriorTable(Sample_2 data, int[][] locations, Matrix[] gamma, String file, String dataSetName) throws IOException{

		StringBuffer table = new StringBuffer(1000);

		String[] chrLabels = new String[]{"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		String anno = "Analyst:HMM";
		String arrayID = dataSetName+"_StatePosterior";

		// The file is opened before the loop because lines are written as they are built; a
		// failure to open it is printed and rethrown.
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}

		int numberOfChromosomes = data.getNumberOfElements();
		for(int c = 0; c < numberOfChromosomes; c++){
			Sequence seq = data.getElementAt(c);
			int L = seq.length();
			for(int i = 0; i < L; i++){

				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(gamma[c].getElementAt(i, 0));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(";color=00FF00");


				table.append("\n");

				table.append(chrLabels[c]);
				table.append("\t");
				table.append(anno);
				table.append("\t");
				table.append(arrayID);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(locations[c][i]);
				table.append("\t");
				table.append(gamma[c].getElementAt(i, 2));
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(".");
				table.append("\t");
				table.append(";color=FF0000");

				table.append("\n");
				writer.write(table.toString());
				writer.flush();
				table = new StringBuffer(1000);
			}
		}
		writer.close();
	}


	/**
	 * Builds a matrix only for order 1 (3 rows) or order 2 (12 rows), and returns null for any
	 * other order. For order 2, rows 3 to 11 hold references to first-order rows 0, 1 and 2, three
	 * rows each, so a change to one shared row shows through every row that refers to it.
	 */
	private static double[][][] getInitialTransitionMatrix(double proportionOfLoss, double proportionOfGain, double scale, int orderOfHiddenMarkovModel) {        

		if(orderOfHiddenMarkovModel==1){
			double[][] res = new double[3][3]; 

			res[0][0] = 1.0 - scale / proportionOfLoss; 
			res[0][1] = 0.5 * (1.0-res[0][0]);
			res[0][2] = 0.5 * (1.0-res[0][0]);
			res[1][1] = 1.0 - scale / (1.0 - proportionOfLoss - proportionOfGain);
			res[1][0] = 0.5 * (1.0-res[1][1]);
			res[1][2] = 0.5 * (1.0-res[1][1]);
			res[2][2] = 1.0 - scale / proportionOfGain;
			res[2][0] = 0.5 * (1.0-res[2][2]);
			res[2][1] = 0.5 * (1.0-res[2][2]);

			return new double[][][] { res };
		}
		else if(orderOfHiddenMarkovModel==2){
			double[][] res = new double[12][3]; 

			res[0][0] = 1.0 - scale / proportionOfLoss; 
			res[0][1] = 0.5 * (1.0-res[0][0]);
			res[0][2] = 0.5 * (1.0-res[0][0]);
			res[1][1] = 1.0 - scale / (1.0 - proportionOfLoss - proportionOfGain);
			res[1][0] = 0.5 * (1.0-res[1][1]);
			res[1][2] = 0.5 * (1.0-res[1][1]);
			res[2][2] = 1.0 - scale / proportionOfGain;
			res[2][0] = 0.5 * (1.0-res[2][2]);
			res[2][1] = 0.5 * (1.0-res[2][2]);

			int zaehler = 0;
			int counterZustand = 0;
			int hoehermalzaehlenbisdrei= (int) Math.pow(3.0, orderOfHiddenMarkovModel);

			for(int i = 0; i<hoehermalzaehlenbisdrei;i++){
				res[3+i] = res[zaehler];
				counterZustand++;
				if(counterZustand==3){
					zaehler++;
					counterZustand=0;
				}
			}


			return new double[][][] { res };
		}

		else
			return null;
	}

	/**
	 * Builds one block of 3^j rows for each order j from 1 to k, giving 3+9+...+3^k rows in total
	 * (3, 12 and 39 for k = 1, 2 and 3). Each row holds three next-state probabilities, and the
	 * matrix is returned inside a one-element outer array.
	 */
	private static double[][][] getHigherOrderInitialTransitionMatrix(double proportionOfLoss, double proportionOfGain, double scale, int orderOfHiddenMarkovModel) {        

		int rowsInTransitionMatrix = 0;
		for(int i = 1; i<=orderOfHiddenMarkovModel; i++){
			rowsInTransitionMatrix += (int) Math.pow(3.0, i);
		}

		double[][] res = new double[rowsInTransitionMatrix][3];

		// Each first-order state keeps 1 − scale/proportion for itself and splits the rest evenly
		// between the other two. With scale 0.025, loss keeps 0.875 and sends 0.0625 each way,
		// normal keeps 1 − 0.025/0.75 ≈ 0.9667, and gain keeps 0.5 and sends 0.25 each way. Rows
		// remain probabilities only while scale does not exceed the state's proportion.
		res[0][0] = 1.0 - scale / proportionOfLoss; 
		res[0][1] = 0.5 * (1.0-res[0][0]);
		res[0][2] = 0.5 * (1.0-res[0][0]);
		res[1][1] = 1.0 - scale / (1.0 - proportionOfLoss - proportionOfGain);
		res[1][0] = 0.5 * (1.0-res[1][1]);
		res[1][2] = 0.5 * (1.0-res[1][1]);
		res[2][2] = 1.0 - scale / proportionOfGain;
		res[2][0] = 0.5 * (1.0-res[2][2]);
		res[2][1] = 0.5 * (1.0-res[2][2]);

		// rows of each higher order share the first-order row of their leading state
		int zugriff_MatrixGrad = (int) Math.pow(3.0, 1.0);
		
		// zugriff_MatrixGrad starts at 3, the first row after the order-1 block in rows 0 to 2,
		// and marks where the current order's block begins.
		for(int c = 2;c<=orderOfHiddenMarkovModel;c++){
			int counterZustand = 0;
			int zaehler = 0;
			int hoehermalzaehlenbisdrei= (int) Math.pow(3.0, c-1.0);
			int mehrmalzaehlenbisdrei= (int) Math.pow(3.0, c);

			// Each run of 3^(c−1) consecutive rows points to the next first-order row, which
			// splits the block into three equal thirds. For c = 3 the block is rows 12 to 38: rows
			// 12–20 use row 0, rows 21–29 row 1 and rows 30–38 row 2. The assignment copies the
			// array reference, not the values.
			for(int i = 0; i<mehrmalzaehlenbisdrei;i++){
				res[zugriff_MatrixGrad+i] = res[zaehler];
				counterZustand++;
				if(counterZustand==hoehermalzaehlenbisdrei){
					counterZustand = 0;
					zaehler++;
				}

			}
			// Moves past this block so the next order's block starts right after it.
			zugriff_MatrixGrad = zugriff_MatrixGrad + mehrmalzaehlenbisdrei;
		}


		return new double[][][]{res};
	}

}
