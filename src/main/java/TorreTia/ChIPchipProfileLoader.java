package TorreTia;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.data.sequences.ByteSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceInhomogeneous;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * extracts ChIPchip experiments from a data file
 */

public class ChIPchipProfileLoader {

	//the columns of the data in text file
	private static int idColumn						= 0;
	private static int chrColumn					= 1;
	private static int startColumn					= 2;
	private static int endColumn					= 3;
	private static int strandColumn					= 4;
	private static int nextIsDirectNeighborColumn	= 5;
	private static int logRatioColumn				= 6;


	//the chip profiles
	private int numberOfChromosomes;
	private String[][] id;
	private int[][] start;
	private int[][] end;
	private int[][] strand;
	private double[][] logRatios;
	private boolean[][] isDirectNeighbor;
	
	/**
	 * constructor: import data from file
	 * @param experimentFile	name of the file which contains all ids and respective ratios of the experiment
	 * @throws Exception 
	 */
	public ChIPchipProfileLoader(String experimentFile) throws Exception{

		//to read
		BufferedReader ChIPchipChromosomeFile = null;

		//try to open the file
		try {
			//the given file
			ChIPchipChromosomeFile = new BufferedReader(new FileReader(experimentFile));

		} catch (FileNotFoundException e) {
			//fatal
			System.out.println("File: "+experimentFile+" not found!");
			System.exit(1);
		}
		//extract infos
		try {
			this.extract(ChIPchipChromosomeFile);
		} finally {
			//close file
			ChIPchipChromosomeFile.close();
		}
	}


	/**
	 * extracts ids and ratios from the file
	 * @param ChIPchipChromosomeFile
	 * @throws IOException 
	 */
	void extract(BufferedReader ChIPchipChromosomeFile) throws IOException{

		String readedLine;
		String[] columns;

		//skip header
		readedLine = ChIPchipChromosomeFile.readLine();

		//to store everything
		ArrayList<String> id=     					new ArrayList<String>(5000);
		ArrayList<String> chr=						new ArrayList<String>(5000);
		ArrayList<Integer> start=					new ArrayList<Integer>(5000);
		ArrayList<Integer> end=						new ArrayList<Integer>(5000);
		ArrayList<Integer> strand=					new ArrayList<Integer>(5000);
		ArrayList<Double> logRatio=					new ArrayList<Double>(5000);
		ArrayList<Boolean> isDirectNeighbor=		new ArrayList<Boolean>(5000);

		//read data file
		while((readedLine=ChIPchipChromosomeFile.readLine())!=null){

			//truncate at tabs
			columns=readedLine.split("\t");

			//get identifier (column 0)
			id.add(columns[idColumn]);

			//the chromosome and thus the hmm type
			chr.add(columns[chrColumn]);
	
			//start and end
			start.add(Integer.parseInt(columns[startColumn]));
			end.add(Integer.parseInt(columns[endColumn]));

			//the strand of this row
			strand.add(Integer.parseInt(columns[strandColumn]));
			
			//extract the next neighbor information
			if(columns[nextIsDirectNeighborColumn].length() > 0){
				isDirectNeighbor.add(Boolean.parseBoolean(columns[nextIsDirectNeighborColumn]));
			}else{
				//by default nothing is neighbor
				isDirectNeighbor.add(false);
			}

			//get the log-ratio
			logRatio.add(Double.parseDouble(columns[logRatioColumn]));
		}

		//we have to sort the profiles according to the chromosome arrangement
		//firstly we need to get the borders
		int numberOfChromosomes = 1;
		int i;
		int L = chr.size();
		String chrLabel = chr.get(0);//label of the chromosome
		ArrayList<Integer> chrBorders = new ArrayList<Integer>(10);//here we store where the chromosomes end within the obtained ArrayLists
		for(i=1;i<L;i++){
			if(!chrLabel.equals(chr.get(i))){
				//if new chr is found, i.e. end of yet another chr, remember this as well
				numberOfChromosomes++;
				//store end position, i.e. the position before the current one
				chrBorders.add(i-1);
				//get new chr
				chrLabel = chr.get(i);
			}
		}
		//and the end of the chromosome
		chrBorders.add(L-1);
		//remember for later use
		this.numberOfChromosomes = numberOfChromosomes;

		//re-organize everything: convert lists to [][]-arrays
		this.id							= new String[numberOfChromosomes][];
		this.start						= new int[numberOfChromosomes][];
		this.end						= new int[numberOfChromosomes][];
		this.strand						= new int[numberOfChromosomes][];
		this.logRatios					= new double[numberOfChromosomes][];
		this.isDirectNeighbor			= new boolean[numberOfChromosomes][];
		int c;
		int st = 0;
		int ed;
		for(c=0;c<numberOfChromosomes;c++){
			ed = chrBorders.get(c);
			//size of the current arrays
			L = ed - st + 1;
			this.id[c] = new String[L];
			this.start[c] = new int[L];
			this.end[c] = new int[L];
			this.strand[c] = new int[L];
			this.logRatios[c] = new double[L];
			this.isDirectNeighbor[c] = new boolean[L];
			//store
			for(i=st; i<=ed; i++){
				this.id[c][i-st] = id.get(i);
				this.start[c][i-st] = start.get(i);
				this.end[c][i-st] = end.get(i);
				this.strand[c][i-st] = strand.get(i);
				this.logRatios[c][i-st] = logRatio.get(i);
				this.isDirectNeighbor[c][i-st] = isDirectNeighbor.get(i);
			}
			//update positions
			st = ed + 1;
		}
	}



	/**
	 * get the profiles
	 * @return the log-ratio profiles, one sequence per chromosome
	 * @throws Exception 
	 */
	public Sample_2 getProfiles() throws Exception{
		//the data
		final int N = this.numberOfChromosomes;
		Sequence[] logRatioSequences = new Sequence[N];
		//the alphabet
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		//a sequence for each chromosome
		for (int i=0;i<N;i++)
			logRatioSequences[i] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, this.logRatios[i]), 0);

		return(new Sample_2(logRatioSequences));
	}
	
	
	/**
	 * get the profiles
	 * @param maxHeadHeadDistance maximal distance for the position of two genes to be considered when computing outBound/inBound transcription
	 * @return the log-ratio profiles with transition classes, one sequence per chromosome
	 * @throws Exception 
	 */
	public Sample_2 getProfilesForStrandModeling(int maxHeadHeadDistance) throws Exception{
		//the data
		final int N = this.numberOfChromosomes;
		Sequence[] logRatioSequences = new Sequence[N];
		//the alphabet
		AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
		//data of the respective state
		int M;
        //a sequence for each chromosome
		for (int i=0;i<N;i++){
			//we first have to compute the transition information
			M = this.logRatios[i].length;
			byte[] tc = new byte[M-1];
			for(int t=0;t<M-1;t++){
				//default
				tc[t] = 0;
				//is effectively head-head
				if (isDirectNeighbor[i][t] && this.strand[i][t] == -1 && this.strand[i][t+1] == 1){
					//consider only those close to each other according to the maximal distance
					if (end[i][t+1] - start[i][t] < maxHeadHeadDistance){
						tc[t] = 1;
					}
				}
			}
			logRatioSequences[i] = new EmissionSequenceInhomogeneous(new ArbitrarySequence(alphabet, this.logRatios[i]), new ByteSequence(new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(new String[] {"0","1"}, true))), tc));
		}
			
		return(new Sample_2(logRatioSequences));
	}
	
	
	/**
	 * Getter of gene identifiers
	 * @param chr	number of the chromosome
	 * @return		gene identifiers of this chromosome
	 */
	public String[] getGeneIdentifiers(int chr){
		return(this.id[chr]);
	}


	/**
	 * Getter of start postions
	 * @param chr	number of the chromosome
	 * @return		start postions of this chromosome
	 */
	public int[] getStartPositions(int chr){
		return(this.start[chr]);
	}


	/**
	 * Getter of end postions
	 * @param chr	number of the chromosome
	 * @return		end postion of this chromosome
	 */
	public int[] getEndPositions(int chr){
		return(this.end[chr]);
	}


	/**
	 * Getter of isDirectNeighbor
	 * @param chr	number of the chromosome
	 * @return		isDirectNeighbor of this chromosome
	 */
	public boolean[] getIsDirectNeighbor(int chr){
		return(this.isDirectNeighbor[chr]);
	}


	/**
	 * Getter of strand information
	 * @param chr	number of the chromosome
	 * @return		strand information of the regions of this chromosome
	 */
	public int[] getStrandInformation(int chr){
		return(this.strand[chr]);
	}


	/**
	 * Getter of log-ratios
	 * @param chr	number of the chromosome
	 * @return		ratios of this chromosome
	 */
	public double[] getLogRatios(int chr){
		return(this.logRatios[chr]);
	}

}
