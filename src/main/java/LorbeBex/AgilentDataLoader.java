package LorbeBex;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 * Holt sich die Daten
 */
public class AgilentDataLoader {

	private static int chromosomeColumn = 0;
	private static int startColumn = 1;
	private static int endColumn = 2;
	private static int logRatioColumn = 3;
	private static int agilentColumn = 4; // not used
	 
	private int[][] startPos; 
	private int[][] endPos;
	private double[][] logRatios;
	
	private int numberOfChromosomes  = 1; // grows with each chromosome block read
	
	
	public AgilentDataLoader(String file) throws Exception {

		// Arrays fuer die Daten je Chromosom erstellen
		startPos = new int[numberOfChromosomes][];
		endPos = new int[numberOfChromosomes][];
		logRatios = new double[numberOfChromosomes][];
		
		// open tiled agilent file
		BufferedReader ChIPchipFile = null;
		try {
			ChIPchipFile = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			System.out.println("File: '"+file+"' not found!");
		}
		
		// read file content
		extract(ChIPchipFile);
	}
	
	private void extract(BufferedReader ChIPchipFile) throws IOException {

		// skip header line
		ChIPchipFile.readLine();
		
		// remeber the statup positions, the endpostions and the ratios of the experiment
		ArrayList<Integer> start = new ArrayList<Integer>(1000);
		ArrayList<Integer> end = new ArrayList<Integer>(1000);
		ArrayList<Double> logRatio = new ArrayList<Double>(1000);
		
		// a temporary variabkee for the lines
		String[] columns = null;
		
		// begin new block whenever the chromosome column changes
		int counter = 0;
		int chr = 0;
		String readedLine = ChIPchipFile.readLine();
		columns = readedLine.split("\t");
		String previousChr = columns[chromosomeColumn];
		
		// laufe eine zeile weiter solanbge bis die datein in eine zeile endet
		do {
			columns = readedLine.split("\t");
			
			String currentChr = columns[chromosomeColumn];
			if (currentChr.equalsIgnoreCase(previousChr)) {
				// add position to lists
				start.add(Integer.parseInt(columns[startColumn]));
				end.add(Integer.parseInt(columns[endColumn]));
				logRatio.add(Double.parseDouble(columns[logRatioColumn]));
				previousChr = currentChr; ++counter;
			} else {	
				
				// store last statics
				System.out.println("Statistic: "+chr+"\t"+counter);
				startPos[chr] = new int[counter];
				endPos[chr] = new int[counter];
				logRatios[chr] = new double[counter];
				for (int i=0;i<counter;++i) {
					startPos[chr][i] = start.get(i);
					endPos[chr][i] = end.get(i);
					logRatios[chr][i] = logRatio.get(i);
				}
				
				// iniatilze tmp lists
				counter = 0;
				start = new ArrayList<Integer>(1000);
				end = new ArrayList<Integer>(1000);
				logRatio = new ArrayList<Double>(1000);
				
				// increase chr coutner and make room for the new chromosome block
				++chr;
				numberOfChromosomes = chr+1;
				startPos = Arrays.copyOf(startPos, numberOfChromosomes);
				endPos = Arrays.copyOf(endPos, numberOfChromosomes);
				logRatios = Arrays.copyOf(logRatios, numberOfChromosomes);
				
				// add new 
				start.add(Integer.parseInt(columns[startColumn]));
				end.add(Integer.parseInt(columns[endColumn]));
				logRatio.add(Double.parseDouble(columns[logRatioColumn]));
				
				previousChr = currentChr; ++counter;
			}
				
		} while ((readedLine = ChIPchipFile.readLine()) != null);
		
		// finish statistic
		System.out.println("Statistic: "+chr+"\t"+counter);
		startPos[chr] = new int[counter];
		endPos[chr] = new int[counter];
		logRatios[chr] = new double[counter];
		for (int i=0;i<counter;++i) {
			startPos[chr][i] = start.get(i);
			endPos[chr][i] = end.get(i);
			logRatios[chr][i] = logRatio.get(i);
		}				
		
		ChIPchipFile.close();
		
	}
	
	/**
	 * Holt sich die Daten
	 * .getElementAt gibt Sequenz zurueck
	 * 
	 * This sequence contains the ratio values.
	 * 
	 * @return
	 * @throws Exception
	 */
	public Sample_2 getProfiles() throws Exception {
		
		int N = numberOfChromosomes;
		Sequence[] logRatioSequences = new Sequence[N];
		AlphabetContainer alphabet = new AlphabetContainer(
				                          new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-1.7976931348623157E308, Double.MAX_VALUE)));
		
		// create a sequence holding the ratios
		for (int i=0; i<N; ++i) logRatioSequences[i] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, logRatios[i]), 0);
		
		// trasnfer the sequence object in an sample object messning many Sequence objects
		return new Sample_2(logRatioSequences);
	}
	

	public int[] getStartPositions(int chr) {
		return startPos[chr];
	}
	
	public int[][] getStartPositions() {
		return startPos;
	}
	
	public int[] getEndPositions(int chr) {
		return endPos[chr];
	}
	
	public int[][] getEndPositions() {
		return endPos;
	}
	
	public double[] getLogRatios(int chr) {
		return logRatios[chr];
	}

	public double getShapeOfInvertedGamma() {
		
		double shape = 0d;
		for (int i=0;i<numberOfChromosomes; ++i) shape += logRatios[i].length;
		shape /= 2d;
		return shape;
	}
	
	public double getScaleOfInvertedGamma() {

		double sampleMean = 0d;
		double numberOfMeasurements = 0d;
		int L;
		for (int i=0;i<numberOfChromosomes; ++i) {
			L = logRatios[i].length;
			numberOfMeasurements += L;
			for (int j=0; j<L; ++j) {
				sampleMean += logRatios[i][j];
			}
		}
		sampleMean /= numberOfMeasurements;
		
		// calculate biased sample variance
		double biasedSampleVariance = 0.0;
		for (int i=0;i<numberOfChromosomes; ++i) {
			L = logRatios[i].length;
			for (int j=0; j<L; ++j) {
				biasedSampleVariance += Math.pow(logRatios[i][j]-sampleMean, 2);
			}
		}
		
		double scale = biasedSampleVariance / 2d;
		return scale;
	}
}
