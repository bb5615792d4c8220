/*
 * Decodes one saved model's state posteriors over the expression data and writes them as a
 * gene-by-patient annotation table. The model scores the loader's sample and each position gets
 * its decoded state. These states are placed back onto the full gene list of each chromosome, and
 * genes absent from a profile are marked NA. The second table builder does the same with the three
 * posterior values per patient instead of one decoded state. Both builders index the sample
 * through the loader, so it must be ordered by patient first and by chromosome within each
 * patient.
 */
package RENTANIX;

import RENTARA.DataLoader;

import de.beltavik.data.Sample_2;
import de.beltavik.io.FileManager;
import de.beltavik.models.hmm.AbstractHMM;
import de.beltavik.models.hmm.models.HigherOrderHMM;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Class for writing the state posterior decoding of an AR(i)-HMM(j) model
 * as an annotation table.
 */
public class AR_HMM_StatePosteriorEvaluator {

	public static void main( String[] args ) throws Exception {
		
		/*
		 * Setting up relevant strings:
		 */
		String dataType = "Final_GliomaGeneExpressionData_For_RENTANIX.txt";
		String caseStudy = "CaseStudy1";
		String dataPath = "/home/analyst/CaseStudies/RENTANIX_Glioma/ProcessedData/";
		String model = "AR(2)-HMM(5)_Final_GliomaGeneExpressionData_For_RENTANIX.txt";
		
		String modelPath = "/home/analyst/CaseStudies/RENTANIX_Glioma/CaseStudies/ARHMMs/"+ caseStudy + "/";
		
		String dataFile = dataPath + dataType;
		
		DataLoader loader = new DataLoader( dataFile, false );
		Sample_2 dataSet = loader.getSample();
		HigherOrderHMM hmm;
		hmm = new HigherOrderHMM( FileManager.readFile( new File( modelPath + model ) ) );
		double[][][] statePosterior = hmm.getStatePosteriorMatrixFor( dataSet );
		int[][] statePosteriorDecoding = AbstractHMM.decodeStatePosterior( statePosterior );
		
		// Create a matrix which shows results in annotation file format:
		StringBuffer res = getAnnotationMatrixStatePosteriorPaths( dataSet, statePosteriorDecoding, loader );
		// Dropping the last three characters keeps the dot, so the output name is the model name
		// up to "_RENTANIX." followed by "StatePosteriorDecoding.txt".
		writeStringToFile( modelPath + "StatePosteriorDecodings/" + model.substring(0, model.length()-3) + "StatePosteriorDecoding.txt", res.toString() );
	}
	
	/**
	 * Overwrites the file with the whole string; if opening fails, it prints the path and
	 * rethrows.
	 */
	private static void writeStringToFile( String file, String data ) throws IOException { 
		FileWriter writer = null;
		try {
			writer = new FileWriter(file); // create/open file for writing...
		} catch ( IOException e ) {
			System.out.println( "File: " + file + " not created!" );
			throw e;
		}
		
		writer.write( data );
		writer.close();
	}
	
	protected static StringBuffer getAnnotationMatrixStatePosteriorPaths( Sample_2 dataSet, int[][] statePosteriorPaths, DataLoader loader ) {
		StringBuffer resultTable = new StringBuffer(10000);
		
		int numberOfChromosomes = loader.getNumberOfChromosomes();
		int numberOfPatients = loader.getNumberOfProfiles();
		int numberOfGenes = loader.getTotalNumberOfGenes();
		
		resultTable.append( "Genes\t" );
		String[] expLabels = loader.getProfileNames();
		// The header names each patient column in loader order, and the last name ends the line.
		for ( int i=0; i<numberOfPatients-1; i++ ) {
			resultTable.append( expLabels[i] + "\t" );
		}
		resultTable.append( expLabels[numberOfPatients-1] + "\n" );
		
		
		
		int[][] annotationMatrix = new int[numberOfPatients][numberOfGenes];
		int[] genesPerChromosomeOffset = new int[numberOfChromosomes+1]; // relative
																	// offsets
																	// for
																	// chromosomes
		int[] totalGenesOnChromosome = new int[numberOfChromosomes]; // number
																		// of genes
																		// per
																		// chromosome
		
		for ( int i=0; i<numberOfChromosomes; i++ ) {
			// Offsets are cumulative gene counts: chromosomes of 100 and 80 genes give offsets 0,
			// 100 and 180, so chromosome 1 starts at column 100 of each patient row.
			genesPerChromosomeOffset[i+1] += genesPerChromosomeOffset[i] + loader.getTotalNumberOfGenesForChromosome(i);
			totalGenesOnChromosome[i] = loader.getTotalNumberOfGenesForChromosome( i );
		}
		
		for ( int patient = 0; patient < numberOfPatients; patient++ ) {
			for ( int chr = 0; chr < numberOfChromosomes; chr++ ) {
				// This is the sample row for this patient and chromosome; rows run through all
				// chromosomes of patient 0 before those of patient 1.
				int pos = patient*numberOfChromosomes + chr;
				int[] genePositions = loader.getGeneIDsPositions(patient, chr);
				int N = genePositions.length;
				int n = 0;
				for ( int t=0; t<totalGenesOnChromosome[chr]; t++ ) {
					// A merge walk over the chromosome: genePositions must be ascending and within
					// the chromosome, and n counts the measured genes used so far. With positions
					// {0, 2} on a three-gene chromosome, genes 0 and 2 get path entries 0 and 1,
					// and gene 1 gets -100.
					if ( n < N && genePositions[n] == t ) {
						annotationMatrix[patient][t+genesPerChromosomeOffset[chr]] = statePosteriorPaths[pos][n];
						n++;
					}
					else 
						annotationMatrix[patient][t+genesPerChromosomeOffset[chr]] = -100;
				}
			}
		}
		
		 String[] ids = loader.getCompleteGeneIDs();
		 for ( int j=0; j<numberOfGenes; j++ ) {
			 resultTable.append( ids[j] );
			 resultTable.append( "\t" );
			 for ( int i=0; i<numberOfPatients-1; i++ ) {
				 // States 0, 1 and 2 print as "-", "=" and "+", and -100 prints as NA; any other
				 // value prints nothing, leaving an empty cell.
				 switch ( annotationMatrix[i][j] ) {
				 	case -100:
				 		resultTable.append( "NA" ); break;
				 	case 0:
				 		resultTable.append( "-" ); break;
				 	case 1:
				 		resultTable.append( "=" ); break;
				 	case 2:
				 		resultTable.append( "+" ); break;
				 }
				
				 resultTable.append( "\t" );
			}
			// The last patient is handled separately so the line ends with a newline rather than a
			// tab.
			switch ( annotationMatrix[numberOfPatients-1][j] ) {
				case -100:
					resultTable.append( "NA" ); break;
				case 0:
					resultTable.append( "-" ); break;
				case 1:
					resultTable.append( "=" ); break;
				case 2:
					resultTable.append( "+" ); break;
			}
			resultTable.append( "\n" );
		 }

		return resultTable;
	}
	
	protected static StringBuffer getAnnotationMatrixStatePosteriorProfiles( Sample_2 dataSet, double[][][] statePosterior, DataLoader loader ) {
		StringBuffer resultTable = new StringBuffer(10000);
		
		int numberOfChromosomes = loader.getNumberOfChromosomes();
		int numberOfPatients = loader.getNumberOfProfiles();
		int numberOfGenes = loader.getTotalNumberOfGenes();
		
		resultTable.append( "\t" );
		String[] expLabels = loader.getProfileNames();
		for ( int i=0; i<numberOfPatients-1; i++ ) {
			resultTable.append( "\t" + expLabels[i] + "\t\t" );
		}
		resultTable.append( expLabels[numberOfPatients-1] + "\n" );
		
		resultTable.append( "Genes\t" );
		for ( int i=0; i<numberOfPatients-1; i++ ) {
			resultTable.append( "'-'\t'='\t'+'\t" );
		}
		resultTable.append( "'-'\t'='\t'+'\n" );
		
		
		// Each patient takes three consecutive rows, one per state, so patient 1's state-2
		// posterior sits in row 5.
		double[][] annotationMatrix = new double[3*numberOfPatients][numberOfGenes];
		int[] genesPerChromosomeOffset = new int[numberOfChromosomes+1]; // relative
																	// offsets
																	// for
																	// chromosomes
		int[] totalGenesOnChromosome = new int[numberOfChromosomes]; // number
																		// of genes
																		// per
																		// chromosome
		
		for ( int i=0; i<numberOfChromosomes; i++ ) {
			genesPerChromosomeOffset[i+1] += genesPerChromosomeOffset[i] + loader.getTotalNumberOfGenesForChromosome(i);
			totalGenesOnChromosome[i] = loader.getTotalNumberOfGenesForChromosome( i );
		}
		
		for ( int patient = 0; patient < numberOfPatients; patient++ ) {
			for ( int chr = 0; chr < numberOfChromosomes; chr++ ) {
				int pos = patient*numberOfChromosomes + chr;
				int[] genePositions= loader.getGeneIDsPositions(patient, chr);
				int N = genePositions.length;
				int n = 0;
				for ( int t=0; t<totalGenesOnChromosome[chr]; t++ ) {
					// The same merge walk as in the decoding table, writing either all three
					// posteriors of the measured gene or -100 into each of the patient's three
					// rows.
					if ( n < N && genePositions[n] == t ) {
						for ( int d=0; d<3; d++ )
							annotationMatrix[(3*patient)+d][t+genesPerChromosomeOffset[chr]] = statePosterior[pos][d][n];
						n++;
					}
					else 
						for ( int d=0; d<3; d++ )
							annotationMatrix[(3*patient)+d][t+genesPerChromosomeOffset[chr]] = -100;
				}
			}
		}
		
		 String[] ids = loader.getCompleteGeneIDs();
		 for ( int j=0; j<numberOfGenes; j++ ) {
			 resultTable.append( ids[j] );
			 resultTable.append( "\t" );
			 for ( int i=0; i<(3*numberOfPatients)-1; i++ ) {
				 // Entries equal to -100 print as NA; all others print as plain decimal numbers.
				 if ( annotationMatrix[i][j] == -100 )
					 resultTable.append( "NA" );
				 else
					 resultTable.append( annotationMatrix[i][j] );
				
				 resultTable.append( "\t" );
			}
			if ( annotationMatrix[(3*numberOfPatients)-1][j] == -100 )
				resultTable.append( "NA" );
			else
				resultTable.append( annotationMatrix[(3*numberOfPatients)-1][j] );
			resultTable.append( "\n" );
		 }

		return resultTable;
	}
	
}
