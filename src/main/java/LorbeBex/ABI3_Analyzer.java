package LorbeBex;

import WelteLix.TAIR_Analysis.AnnotatedTile;
import WelteLix.TAIR_Analysis.TAIR_AnnotationLoader;
import WelteLix.TAIR_Analysis.TAIR_CategoriesLoader;
import WelteLix.TAIR_Analysis.TAIR_SignificanceAnalyzer;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.DoubleSymbolException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.IntSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.Matrix;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ABI3_Analyzer {

	
	public static void main(String[] args) throws Exception {

		// load ChIP-chip data
		String dataPath = "/home/analyst/CaseStudies/ABI3_ChIPchip_Genomewide/RawData/"; 
		
		String dataFileBio1 = "ABI3_genomewide_bio1_QuantileNormalized.txt";
		AgilentDataLoader Bio1_Loader = new AgilentDataLoader(dataPath+"ABI3_Bio1/"+dataFileBio1);
		Sample_2 bio1 = Bio1_Loader.getProfiles();
		
		String dataFileBio2 = "ABI3_genomewide_bio2_QuantileNormalized.txt";
		AgilentDataLoader Bio2_Loader = new AgilentDataLoader(dataPath+"ABI3_Bio2/"+dataFileBio2);
		Sample_2 bio2 = Bio2_Loader.getProfiles();
	
		
		// initialize memory reduced annotation classes
		String tairAnnoPath = "/home/analyst/CaseStudies/TAIR8_Mappings/Agilent/Tiles/";
		TAIR_AnnotationLoader anno_chip = new TAIR_AnnotationLoader(	tairAnnoPath+"tiles_AgilentTilingArray_Annotated.txt", 5);

		TAIR_SignificanceAnalyzer signif = new TAIR_SignificanceAnalyzer(tairAnnoPath+"tiles_AgilentTilingArray_Annotated.txt");
		
		// initialize memory efficent annotation class
		TAIR_CategoriesLoader categ = new TAIR_CategoriesLoader("/home/analyst/CaseStudies/TAIR8_Mappings/NimbleGen/Annotation/",5);
		String[] categories = {"CDS", "five_prime_UTR", "mRNA", "pseudogene", "exon", "gene", "miRNA", "ncRNA",	"protein", "rRNA", "snoRNA", "snRNA", "three_prime_UTR", "transposable_element", "tRNA"};	
		String[] selectedCategories = {"gene",	"five_prime_UTR", "three_prime_UTR", "miRNA"};		
		
		
		int numberOfSelectedCategories = selectedCategories.length;
		int[] selectedCategoriesPos = new int[numberOfSelectedCategories];
		for (int i=0;i<numberOfSelectedCategories;++i) {
			for (int t=0;t<categories.length;++t) {
				if (selectedCategories[i].equals(categories[t])) {
					selectedCategoriesPos[i] = t;
					System.out.println(selectedCategories[i]+"\t"+t+"\t"+categories[t]);
					break;
				}
			}
		}
		// Selected categories	Annotation position to get data from
		//		miRNA				6
		//		three_prime_UTR		12
		//		five_prime_UTR		1
		//		gene				5
		
		
		// perform HMM annotation
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel("/home/analyst/CaseStudies/ABI3_ChIPchip_Genomewide/RawData/HMM/ABI3_HMM_QuantileNormalized.txt");
		StateSequence[] hmmAnnotation_bio1 = hmm.statePosteriorPaths(bio1); 
		StateSequence[] hmmAnnotation_bio2 = hmm.statePosteriorPaths(bio2);
		
		String[] enrichedTiles_bio1 = getEnrichedTileIdentifiers(Bio1_Loader.getStartPositions(),hmmAnnotation_bio1);
		String[] enrichedTiles_bio2 = getEnrichedTileIdentifiers(Bio2_Loader.getStartPositions(),hmmAnnotation_bio2);
		
		// get their annotation
		AnnotatedTile[] tiles_bio1 = new AnnotatedTile[enrichedTiles_bio1.length];
		AnnotatedTile[] tiles_bio2 = new AnnotatedTile[enrichedTiles_bio2.length];
		
		// categorize the annotation and search for enrichment
		for(int k=0;k<enrichedTiles_bio1.length;++k) {
			tiles_bio1[k] = anno_chip.getAnnotation(enrichedTiles_bio1[k]);
		}
		anno_chip.resetSearchCounters();
		TAIR_SignificanceAnalyzer.SignificanceResults res = signif.getSignificance(enrichedTiles_bio1.length, 500, AnnotatedTile.getTotalCountsInCategories(tiles_bio1),	0.01);
		MelnoVan_2.writeStringToFile("/home/analyst/ABI3_Bio1_TAIR8.txt", AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles_bio1,"ABI3_Bio1",	res));
		
		for(int k=0;k<enrichedTiles_bio2.length;++k) {
			tiles_bio2[k] = anno_chip.getAnnotation(enrichedTiles_bio2[k]);
		}
		anno_chip.resetSearchCounters();
		res = signif.getSignificance(enrichedTiles_bio2.length, 500, AnnotatedTile.getTotalCountsInCategories(tiles_bio2),	0.01);
		MelnoVan_2.writeStringToFile("/home/analyst/ABI3_Bio2_TAIR8.txt", AnnotatedTile.getSummaryWithComparisonToRandomChoices(tiles_bio2,"ABI3_Bio2",	res));
		
		// try to store the unique gene fnames using memory efficient annotation class
		
		Arrays.sort(tiles_bio1);
		TAIR_CategoriesLoader.Category[] category = categ.getAnnotation(tiles_bio1);
		categ.resetSearchCounters();
		FileWriter writer;
		
		String outputPath_bio1 = "/home/analyst/CaseStudies/ABI3_ChIPchip_Genomewide/RawData/ABI3_Bio1/TAIR8_Analysis/";
		for (int k=0;k<numberOfSelectedCategories;++k) {
			String file = outputPath_bio1+"ABI3_Bio1_"+selectedCategories[k]+"_QN.txt";
			writer = null;
			try{
				writer = new FileWriter(file); 
			} catch(IOException e){ 
				System.out.println("File: "+file+" not created!");
				throw e;
			}
			writer.write(category[selectedCategoriesPos[k]].getDetailedSummary());
			writer.flush(); writer.close();
			
			// and store just unique gene identifiers in list
			file = outputPath_bio1+"ABI3_Bio1_"+selectedCategories[k]+"_UniqueGeneIdentifiers_QN.txt";
			writer = null;
			try{
				writer = new FileWriter(file); 
			} catch(IOException e){ 
				System.out.println("File: "+file+" not created!");
				throw e;
			}
			writer.write(category[selectedCategoriesPos[k]].getUniqueGeneIdentifiers());
			writer.flush(); writer.close();
			
		}
		
		
		Arrays.sort(tiles_bio2);
		category = categ.getAnnotation(tiles_bio2);
		categ.resetSearchCounters();
		
		String outputPath_bio2 = "/home/analyst/CaseStudies/ABI3_ChIPchip_Genomewide/RawData/ABI3_Bio2/TAIR8_Analysis/";
		for (int k=0;k<numberOfSelectedCategories;++k) {
			String file = outputPath_bio2+"ABI3_Bio2_"+selectedCategories[k]+"_QN.txt";
			writer = null;
			try{
				writer = new FileWriter(file); 
			} catch(IOException e){ 
				System.out.println("File: "+file+" not created!");
				throw e;
			}
			writer.write(category[selectedCategoriesPos[k]].getDetailedSummary());
			writer.flush(); writer.close();
			
			// and store just unique gene identifiers in list
			file = outputPath_bio2+"ABI3_Bio2_"+selectedCategories[k]+"_UniqueGeneIdentifiers_QN.txt";
			writer = null;
			try{
				writer = new FileWriter(file); 
			} catch(IOException e){ 
				System.out.println("File: "+file+" not created!");
				throw e;
			}
			writer.write(category[selectedCategoriesPos[k]].getUniqueGeneIdentifiers());
			writer.flush(); writer.close();
			
		}
		
	}

	
	// approximate initial transition matrix
	public static double[][][] getInitialTransitionMatrix(double proportionOfEnriched, double scale) {

		double[][] res = new double[2][2];
		res[0][0] = 1.0 - scale / (1.0 - proportionOfEnriched);		// self switch from indepentend
		res[0][1] = 1.0 - res[0][0];							// switch to informative
		res[1][1] = 1.0 - scale / proportionOfEnriched;	// switch from informative = self switch
		res[1][0] = 1.0 - res[1][1];							

		
		return new double[][][] {res};
	}

	/**
	 * Takes an array of matrices, one per sequence (chromosome). The rows of each matrix are the data positions and
	 * the columns the states without initial and terminal state probabilities.
	 * 	
	 * Uses a threshold to declare an hidden state as significant 'enriched'.
	 * @param statePosterior
	 * @param enrichedThreshold
	 * @return
	 * @throws Exception
	 * @throws DoubleSymbolException
	 * @throws IllegalArgumentException
	 */
	public static StateSequence[] getAnnotation(Matrix[] statePosterior, double enrichedThreshold) throws IllegalArgumentException, DoubleSymbolException,	Exception {
		int N = statePosterior.length;
		StateSequence[] res = new StateSequence[N];
		
		// current alphabet holds 2 states: 0='other' and 1='ABI3 bound'
		AlphabetContainer stateAlphabetContainer = new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(new String[]{"-","+"},true)));
		
		int[] anno; int T;
		for (int i=0; i<N; ++i) {
			T = statePosterior[i].getNumberOfRows();
			anno = new int[T];
			for (int t=0; t<T; ++t) {
				if (statePosterior[i].getElementAt(t,1) >= enrichedThreshold)	anno[t] = 1;
				else anno[t] = 0;
			}
			res[i] = new StateSequence(new IntSequence(stateAlphabetContainer, anno));
		}
		return res;
	}
	
	
	/**
	 * Writes a gff file that holds the annotation information according to the hidden state sequence. Only positive states are annotated and states
	 * with length of at least minRegionLength. Other interesting information, such as the position specific posterior state probabilities, are currently
	 * not integrated.
	 * 
	 * @param data
	 * @param startPos
	 * @param endPos
	 * @param hmmAnno
	 * @param file
	 * @param dataSetName
	 * @throws IOException 
	 */
	public static void SignalMapSegmentsGFF(Sample_2 data, int[][] startPos, int[][] endPos, StateSequence[] hmmAnno, String file, String dataSetName) throws IOException {
	
		// only segments with at least minRegionLength many probes are assigned to an annotation
		int minRegionLength = 1;
		
		// build string buffer to reduce file actions (perhaps better to write file chromosome wise)
		StringBuffer table = new StringBuffer(10000);
		
		// GFF specific parameters
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		String anno = "Analyst:HMM";
		String arrayID = dataSetName+"_Enriched";
		
		// using the sample file to distingush different chromosome
		int numberOfChromosomes = data.getNumberOfElements();
		int counter;
		int currentState;
		int start;
		for (int c=0; c< numberOfChromosomes; ++c) {

			Sequence seq = data.getElementAt(c);
			int L = seq.length();
			for (int i=0; i<L; ++i) {
				currentState = hmmAnno[c].getInternalSymbolAt(i);
				if (currentState == 1) { // take only the state that is of intereset
					start = startPos[c][i];
					double mean = seq.continuousVal(i); 
					counter = 1;
					// insert last region in a special case
					if (i==L-1) {
						if (1 >= minRegionLength) {
							table.append(chrLabels[c]);	table.append("\t");	table.append(anno);	table.append("\t");	table.append(arrayID); table.append("\t"); table.append(startPos[c][L-1]); table.append("\t");
							table.append(endPos[c][L-1]); table.append("\t"); table.append(seq.continuousVal(L-1)); table.append("\t"); table.append("."); table.append("\t");
							table.append("."); table.append("\t"); table.append(";color=FF0000"); table.append("\n");
						}
					}
					for (int j=i+1; j<L;++j) {
						if (hmmAnno[c].getInternalSymbolAt(j) != currentState) {

							if (counter >= minRegionLength) {
								table.append(chrLabels[c]);	table.append("\t");	table.append(anno);	table.append("\t");	table.append(arrayID); table.append("\t"); table.append(start); table.append("\t");
								table.append(endPos[c][j-1]); table.append("\t"); table.append(mean/counter); table.append("\t"); table.append("."); table.append("\t");
								table.append("."); table.append("\t"); table.append(";color=FF0000"); table.append("\n");
							}
							i=j-1; // jump 
							break; // leave enrichedRegion loop
						} 

						++counter; 
						mean += seq.continuousVal(j); 
						if (j==L-1) {
							if (counter >= minRegionLength) {
								table.append(chrLabels[c]);	table.append("\t");	table.append(anno);	table.append("\t");	table.append(arrayID); table.append("\t"); table.append(start); table.append("\t");
								table.append(endPos[c][j]); table.append("\t"); table.append(mean/counter); table.append("\t"); table.append("."); table.append("\t");
								table.append("."); table.append("\t"); table.append(";color=FF0000"); table.append("\n");
							}
							i = L-1; // leave whole chromosome
							break;
						}
					}
				}
			}
		}
		
		// save table to specified file
		MelnoVan_2.writeStringToFile(file, table.toString());
	}
	
	/**
	 * Writes a table holding every position with the color of its corresponding state.
	 * 
	 * @param data
	 * @param startPos
	 * @param endPos
	 * @param viterbi
	 * @param file
	 * @param dataSetName
	 * @throws IOException 
	 */
	public static void SignalMapViterbiAnnotationTable(Sample_2 data, int[][] startPos, int[][] endPos, StateSequence[] viterbi, 
													   String file, String dataSetName) throws IOException {
		
		StringBuffer table = new StringBuffer(10000);
		
		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5","chrC","chrM"};
		String anno = "Analyst:HMM";
		String arrayID = dataSetName+"_HMM";
		
		// using sample as anchor to datafiles
		int numberOfChromosomes = data.getNumberOfElements();
		
		for (int c=0; c<numberOfChromosomes; ++c) {

			// obtain data sequence
			Sequence seq = data.getElementAt(c);
			
			int L = seq.length();
			
			for (int i=0; i<L; ++i) {
				table.append(chrLabels[c]);	table.append("\t");	table.append(anno);	table.append("\t");	table.append(arrayID); table.append("\t"); table.append(startPos[c][i]); table.append("\t");
				table.append(endPos[c][i]); table.append("\t"); table.append(seq.continuousVal(i)); table.append("\t"); table.append("."); table.append("\t");
				table.append("."); table.append("\t"); table.append(";color=");
				switch (viterbi[c].getInternalSymbolAt(i)) {
					case 0: table.append("000000");
					break;
					case 1: table.append("FF0000");
					break;
				}
				table.append("\n");
			}
		}
		
		MelnoVan_2.writeStringToFile(file, table.toString());
		
	}
	
	/**
	 * Returns identifiers of all tiles in state 1 built from the chromosome label and the tile start position, e.g. chr2_7495034
	 * 
	 * Note: tairanno positional information is based on start positions.
	 *
	 * @param startPos
	 * @param hmmAnno
	 * @return
	 */
	public static String[] getEnrichedTileIdentifiers(int[][] startPos, StateSequence[] hmmAnno) {

		String[] chrLabels = {"chr1","chr2","chr3","chr4","chr5"};
		int C = Math.min(chrLabels.length, hmmAnno.length);
		ArrayList<String> ids = new ArrayList<String>(1000);
		
		// für alle Chromosomen durchlaufen
		int i,t; int T;
		for (i=0; i<C; ++i) {
			T = hmmAnno[i].getLength();
			// für alle Tiles dieses Chromosoms laufen
			for (t=0; t<T; ++t) {
				// Tile dieses Chromosoms enthält Zustand 1?
				if (hmmAnno[i].getInternalSymbolAt(t) == 1) ids.add(chrLabels[i]+"_"+startPos[i][t]);
			}
		}
		return ids.toArray(new String[0]);
	}
	
}
