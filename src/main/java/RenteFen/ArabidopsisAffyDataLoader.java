package RenteFen;

import MelnoVan.MelnoVan_2;

import DralaNo.DralaNo_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;

import java.io.IOException;
import java.util.ArrayList;

/**
 *	This class reads in AffyExpressionData and organizes them in chromosomes.
 */
public class ArabidopsisAffyDataLoader {
	
	private String dataPath;
	
	//This file links affy IDs to locus IDs.
	private AffyToLocusLoader AffyToLocusLoader;	
	private static String AffyToLocusLoaderFile="affyIDsToLocusIDs.csv";
	
	//These files store the location of each gene.
	private static String[] chrFiles = {"chr1.csv", "chr2.csv", "chr3.csv", "chr4.csv", "chr5.csv"};
	ChromosomeFileLoader[] chrFileLoader = new ChromosomeFileLoader[chrFiles.length];
	
	//This file stores the expression level for each sample. 
	private AffyExpressionFileLoader AffyExpressionFileLoader;	
	
	/**
	 * This Constructor takes only expression data whose affyID maps to a locusID in one of the
	 * chromosome files loaded by the ChromosomeFileLoader.
	 * @param affyExpressionFile
	 * @param cluster
	 * @param output
	 * @throws IOException
	 */
	public ArabidopsisAffyDataLoader(String affyExpressionFile, boolean cluster, boolean output) throws IOException{
		
		if(!cluster)
			dataPath = "/home/researcher/dataSets/PhytophthoraResponse/Phytophthora2008/data/";
		else
			dataPath = "/data/pdw-16/group/researcher/dataSets/PhytophthoraResponse/Phytophthora2008/data/";
		AffyToLocusLoader = new AffyToLocusLoader(dataPath+ArabidopsisAffyDataLoader.AffyToLocusLoaderFile,true);
		AffyExpressionFileLoader = new AffyExpressionFileLoader(affyExpressionFile,true);
		
		//Read in chromosome files.
		int N = ArabidopsisAffyDataLoader.chrFiles.length;
		for(int i=0; i<N; i++){
			chrFileLoader[i] = new ChromosomeFileLoader(dataPath+ArabidopsisAffyDataLoader.chrFiles[i],true);
		}
		
		//Read in Affymetrix Expression File.
		String affyID, locus;
		ArrayList<Double> expression;
		ArrayList<String> locusID;
		
		int M;
		int K = AffyExpressionFileLoader.getNumberOfAffyIdentifiers();
		String chrStr;
		for(int i=0; i<K; i++){
			affyID=AffyExpressionFileLoader.getAffyID(i);
			expression=AffyExpressionFileLoader.getExpressionDataForAffyID(i);
			//Check if the Affy ID is also represented in the AffyToLocus File.
			if(AffyToLocusLoader.containsAffyID(affyID)){
				//Is a given locus ID corresponding to our chromosome files?
				locusID=AffyToLocusLoader.getLocusIdentifierForAffyID(affyID);
				M=locusID.size();
				for(int j=0; j<M; j++){
					locus=locusID.get(j);
					//See which chromosomal file this locus ID belongs to.
					chrStr = locus.substring(2,3);					//Identifiers with a "C" or an "M" are skipped.
					if(!(chrStr.equals("C")||chrStr.equals("M"))){	//Therefore only locus IDs with numbers can be used.
						if(output)
							System.out.println(affyID+"\t"+chrStr);
						//Add expression data to the given locusID.
						chrFileLoader[Integer.parseInt(chrStr)-1].addExpressionDataToLocus(locus,expression);
					}
				}
			}
		}
		for(int i=0; i<N; i++){
			chrFileLoader[i].isComplete();
			if(output){
				chrFileLoader[i].getStatistic();
			}
		}
	}
	
	/**
	 * Writes the correlation and the number of gene pairs per strand configuration and chromosome
	 * for each distance to a file.
	 * @param startDistance
	 * @param maxDistance
	 * @param stepSize
	 * @throws Exception 
	 */
	public void getCorrelationTable(int startDistance, int maxDistance, int stepSize) throws Exception{
		int N = ArabidopsisAffyDataLoader.chrFiles.length; 

		int[] ref = new int[]{6,7,8};			//The experiments which represent the refeence.
		int[] exp = new int[]{15, 16, 17};		//The experiments which represent the alternative expression levels. 	
		
		
		StringBuffer tab = new StringBuffer(10000);
		StringBuffer tab2 = new StringBuffer(10000);
		
		double[][] res;
		double[][] cor;
		int[][] nrGP;
		
		for(int i=startDistance; i<=maxDistance; i+=stepSize){
		
			//Dim1: strand type, Dim2: chr
			cor = new double[4][5];		//Correlation
			nrGP = new int[4][5];		//Number of Gene pairs for a correlation analysis
			
			for(int c=0; c<N; c++){
				
				//tail-head
				res = chrFileLoader[c].getExpressionLevelsForGenePairStudies(ref,exp,chrFileLoader[c].getGeneIndexes(i,1,1));
				cor[0][c]=DralaNo_2.cor(res[0],res[1]);
				nrGP[0][c]=res[0].length;
				
				//head-tail				
				res = chrFileLoader[c].getExpressionLevelsForGenePairStudies(ref,exp,chrFileLoader[c].getGeneIndexes(i,-1,-1));
				cor[1][c]=DralaNo_2.cor(res[0],res[1]);
				nrGP[1][c]=res[0].length;

				//tail-tail				
				res = chrFileLoader[c].getExpressionLevelsForGenePairStudies(ref,exp,chrFileLoader[c].getGeneIndexes(i,1,-1));
				cor[2][c]=DralaNo_2.cor(res[0],res[1]);
				nrGP[2][c]=res[0].length;

				//head-head
				res = chrFileLoader[c].getExpressionLevelsForGenePairStudies(ref,exp,chrFileLoader[c].getGeneIndexes(i,-1,1));
				cor[3][c]=DralaNo_2.cor(res[0],res[1]);
				nrGP[3][c]=res[0].length;
				
			}
			
			tab.append(i); tab.append("\t");
			for(int j=0; j<4; j++){
				for(int c=0; c<N; c++){
					tab.append(cor[j][c]);
					if((c==N-1) && (j==3))
						tab.append("\n");
					else
						tab.append("\t");
				}
			}

			tab2.append(i); tab2.append("\t");
			for(int j=0; j<4; j++){
				for(int c=0; c<N; c++){
					tab2.append(nrGP[j][c]);
					if((c==N-1) && (j==3))
						tab2.append("\n");
					else
						tab2.append("\t");
				}
			}
			
		}
		
		MelnoVan_2.writeStringToFile("/home/researcher/TestCor.csv", tab.toString());
		MelnoVan_2.writeStringToFile("/home/researcher/TestNrGP.csv", tab2.toString());
		
	}
	
	/**
	 * Writes the correlation and the number of gene pairs per strand configuration, pooled over all
	 * chromosomes, for each distance to a file.
	 * @param ref
	 * @param exp
	 * @param startDistance
	 * @param maxDistance
	 * @param stepSize
	 * @param fileEnd
	 * @throws Exception 
	 */
	public void getCorrelationTableForPairConfiguration(
			int[] ref, int[] exp, int startDistance, int maxDistance, int stepSize, String fileEnd) throws Exception
	{
		int N = ArabidopsisAffyDataLoader.chrFiles.length; 
		
		StringBuffer tab = new StringBuffer(10000);
		
		double[][] res;
		
		for(int i=startDistance; i<=maxDistance; i+=stepSize){

			ArrayList<Double> expData_A1 = new ArrayList<Double>(1000);
			ArrayList<Double> expData_A2 = new ArrayList<Double>(1000);
			ArrayList<Double> expData_B1 = new ArrayList<Double>(1000);
			ArrayList<Double> expData_B2 = new ArrayList<Double>(1000);
			ArrayList<Double> expData_C1 = new ArrayList<Double>(1000);
			ArrayList<Double> expData_C2 = new ArrayList<Double>(1000);
			ArrayList<Double> expData_D1 = new ArrayList<Double>(1000);
			ArrayList<Double> expData_D2 = new ArrayList<Double>(1000);
			ArrayList<Double> expData_E1 = new ArrayList<Double>(1000);
			ArrayList<Double> expData_E2 = new ArrayList<Double>(1000);
			
			int[] nrGP = new int[5];
			
			for(int c=0; c<N; c++){
				
				//tail-head
				res = chrFileLoader[c].getExpressionLevelsForGenePairStudies(ref,exp,chrFileLoader[c].getGeneIndexes(i,1,1));
				addtoArrayList(expData_A1, res[0]);
				addtoArrayList(expData_A2, res[1]);
				nrGP[0]+=res[0].length;
				
				//head-tail				
				res = chrFileLoader[c].getExpressionLevelsForGenePairStudies(ref,exp,chrFileLoader[c].getGeneIndexes(i,-1,-1));
				addtoArrayList(expData_B1, res[0]);
				addtoArrayList(expData_B2, res[1]);
				nrGP[1]+=res[0].length;

				//tail-tail				
				res = chrFileLoader[c].getExpressionLevelsForGenePairStudies(ref,exp,chrFileLoader[c].getGeneIndexes(i,1,-1));
				addtoArrayList(expData_C1, res[0]);
				addtoArrayList(expData_C2, res[1]);
				nrGP[2]+=res[0].length;

				//head-head
				res = chrFileLoader[c].getExpressionLevelsForGenePairStudies(ref,exp,chrFileLoader[c].getGeneIndexes(i,-1,1));
				addtoArrayList(expData_D1, res[0]);
				addtoArrayList(expData_D2, res[1]);
				nrGP[3]+=res[0].length;
				
				//others
				ArrayList<Integer> geneIndexes = chrFileLoader[c].getGeneIndexesForNotDirectlyNeighboringGenes(i);
				res = chrFileLoader[c].getExpressionLevelsForGenePairStudiesForNotDirectlyNeighboringGenes(ref,exp,geneIndexes);
				addtoArrayList(expData_E1, res[0]);
				addtoArrayList(expData_E2, res[1]);
				nrGP[4]+=res[0].length;
			}
			
			tab.append(i); tab.append("\t");
			tab.append(DralaNo_2.cor(getDoubleArray(expData_A1),getDoubleArray(expData_A2)));
			tab.append("\t");
			tab.append(DralaNo_2.cor(getDoubleArray(expData_B1),getDoubleArray(expData_B2)));
			tab.append("\t");
			tab.append(DralaNo_2.cor(getDoubleArray(expData_C1),getDoubleArray(expData_C2)));
			tab.append("\t");				
			tab.append(DralaNo_2.cor(getDoubleArray(expData_D1),getDoubleArray(expData_D2)));
			tab.append("\t");
			tab.append(DralaNo_2.cor(getDoubleArray(expData_E1),getDoubleArray(expData_E2)));
			tab.append("\t");
			tab.append(nrGP[0]);tab.append("\t");
			tab.append(nrGP[1]);tab.append("\t");
			tab.append(nrGP[2]);tab.append("\t");
			tab.append(nrGP[3]);tab.append("\t");
			tab.append(nrGP[4]);
			tab.append("\n");
		}
		
		MelnoVan_2.writeStringToFile("/home/researcher/CorForGenePairConfiguration"+fileEnd+".csv", tab.toString());
		
		//Print out, how much gene pairs exist for a given configuration type. Determine this by looking for pairs
		//which have a distance of up to 100 million bases.
		int[] nrOfPairs = new int[4];
		for(int c=0; c<N; c++){
			nrOfPairs[0]+=chrFileLoader[c].getGeneIndexes(100000000,1,1).size();
			nrOfPairs[1]+=chrFileLoader[c].getGeneIndexes(100000000,-1,-1).size();
			nrOfPairs[2]+=chrFileLoader[c].getGeneIndexes(100000000,1,-1).size();
			nrOfPairs[3]+=chrFileLoader[c].getGeneIndexes(100000000,-1,1).size();
		}
		System.out.println("Total Number of gene pairs:"); 
		System.out.println("tail-head: "+nrOfPairs[0]);
		System.out.println("head-tail: "+nrOfPairs[1]);
		System.out.println("tail-tail: "+nrOfPairs[2]);
		System.out.println("head-head: "+nrOfPairs[3]);
		System.out.println("-----------------------------");
	}
	
	/**
	 * This method stores the distances and the expression differences of gene pairs, having a certain strand configuration.
	 * The strand configuration is stored implicity by looking in the strand file name, which is read in.
	 * @param ref
	 * @param exp
	 * @param fileEnd
	 * @throws Exception
	 */
	public void getExpressionDifferencesForPairConfiguration( int[] ref, int[] exp, String fileEnd) throws Exception
	{
		int N = ArabidopsisAffyDataLoader.chrFiles.length;
		double[][] res;	
		int i = 100000000; //Frist look at all genes which have a distance up to 100 million bases.
		
		ArrayList<Double> expDiffData_A = new ArrayList<Double>(1000);
		ArrayList<Integer> distance_A = new ArrayList<Integer>(1000);
		ArrayList<Double> expDiffData_B = new ArrayList<Double>(1000);
		ArrayList<Integer> distance_B = new ArrayList<Integer>(1000);
		ArrayList<Double> expDiffData_C = new ArrayList<Double>(1000);
		ArrayList<Integer> distance_C = new ArrayList<Integer>(1000);
		ArrayList<Double> expDiffData_D = new ArrayList<Double>(1000);
		ArrayList<Integer> distance_D = new ArrayList<Integer>(1000);
		ArrayList<Double> expDiffData_E = new ArrayList<Double>(1000);
		ArrayList<Integer> distance_E = new ArrayList<Integer>(1000);
		//These arrays are specific for strand configurations:
		//1=tail-head; 2=head-tail; 3=tail-tail; 4=head-head; 5=any others.
		
		int[] nrGP = new int[4]; //Number of Gene pairs
		
		for(int c=0; c<N; c++){
			
			ArrayList<Integer> geneIndexes;
			
			//tail-head
			geneIndexes = chrFileLoader[c].getGeneIndexesForNotDirectlyNeighboringGenes();
			geneIndexes = chrFileLoader[c].getGeneIndexes(i,1,1);
			res = chrFileLoader[c].getExpressionLevelsForGenePairStudies(ref,exp,geneIndexes);
			addDiffToArrayList(expDiffData_A, res[0], res[1]);
			//The distances for each gene pair are stored in the same order like the expression differences.
			addtoArrayList(distance_A, chrFileLoader[c].getGeneDistances(geneIndexes));
			nrGP[0]+=res[0].length;
			
			//head-tail				
			geneIndexes = chrFileLoader[c].getGeneIndexes(i,-1,-1);
			res = chrFileLoader[c].getExpressionLevelsForGenePairStudies(ref,exp,geneIndexes);
			addDiffToArrayList(expDiffData_B, res[0], res[1]);
			addtoArrayList(distance_B, chrFileLoader[c].getGeneDistances(geneIndexes));
			nrGP[1]+=res[0].length;

			//tail-tail				
			geneIndexes = chrFileLoader[c].getGeneIndexes(i,1,-1);
			res = chrFileLoader[c].getExpressionLevelsForGenePairStudies(ref,exp,geneIndexes);
			addDiffToArrayList(expDiffData_C, res[0], res[1]);
			addtoArrayList(distance_C, chrFileLoader[c].getGeneDistances(geneIndexes));
			nrGP[2]+=res[0].length;

			//head-head
			geneIndexes = chrFileLoader[c].getGeneIndexes(i,-1,1);
			res = chrFileLoader[c].getExpressionLevelsForGenePairStudies(ref,exp,geneIndexes);
			addDiffToArrayList(expDiffData_D, res[0], res[1]);
			addtoArrayList(distance_D, chrFileLoader[c].getGeneDistances(geneIndexes));
			nrGP[3]+=res[0].length;
			
			//others
			geneIndexes = chrFileLoader[c].getGeneIndexesForNotDirectlyNeighboringGenes();
			res = chrFileLoader[c].getExpressionLevelsForGenePairStudiesForNotDirectlyNeighboringGenes(ref,exp,geneIndexes);
			addDiffToArrayList(expDiffData_E, res[0], res[1]);
			addtoArrayList(distance_E, chrFileLoader[c].getGeneDistancesForNotDirectlyNeighboringGenes(geneIndexes));
		}
		
		//The expression differences with their corresponding distances are written to R now...
		StringBuffer tab_A = getStringBuffer(distance_A, expDiffData_A);
		StringBuffer tab_B = getStringBuffer(distance_B, expDiffData_B);
		StringBuffer tab_C = getStringBuffer(distance_C, expDiffData_C);
		StringBuffer tab_D = getStringBuffer(distance_D, expDiffData_D);
		StringBuffer tab_E = getStringBuffer(distance_E, expDiffData_E);

		MelnoVan_2.writeStringToFile("/home/researcher/tailHead"+fileEnd+".csv", tab_A.toString());
		MelnoVan_2.writeStringToFile("/home/researcher/headTail"+fileEnd+".csv", tab_B.toString());
		MelnoVan_2.writeStringToFile("/home/researcher/tailTail"+fileEnd+".csv", tab_C.toString());
		MelnoVan_2.writeStringToFile("/home/researcher/headHead"+fileEnd+".csv", tab_D.toString());
		MelnoVan_2.writeStringToFile("/home/researcher/others"+fileEnd+".csv", tab_E.toString());
		
	}
	
	/**
	 * This method generates samples which are used for a regression analysis for distance effects.
	 * The Sample returned by this method will contain all chromosomes in the order chromosomeFileLoader.
	 * @param ref
	 * 		Experiments 1  
	 * @param test
	 * 		Experiments 2
	 * @param distanceThreshold
	 * 		Maxmimum distance between two track genes.
	 * @return
	 * 		Sample which contains gene pairs with their expression difference. Chromosomes themselve build
	 * 		the Sequence objects.
	 * @throws Exception
	 */
	public Sample_2 getSampleForDistanceModeling( int[] ref, int[] test, int distanceThreshold) throws Exception{
		int N = ArabidopsisAffyDataLoader.chrFiles.length;
		Sequence[] chrExpProfile = new Sequence[N];
		for(int i=0; i<N; i++){
			chrExpProfile[i] = chrFileLoader[i].getExpressionProfileForDistanceModeling(ref, test, distanceThreshold);
		}
		Sample_2 res = new Sample_2(chrExpProfile);
		return(res);
	}
	
	/**
	 * This method generates samples which are used for a regression analysis for strand effects.
	 * The Sample returned by this method will contain all chromosomes in the order chromosomeFileLoader.
	 * @param ref
	 * 		Experiments 1  
	 * @param test
	 * 		Experiments 2
	 * @param distanceThreshold
	 * 		Maxmimum distance between two track genes.
	 * @return
	 * 		Sample which contains gene pairs with their expression difference. Chromosomes themselve build
	 * 		the Sequence objects.
	 * @throws Exception
	 */
	public Sample_2 getSampleForStrandModeling( int[] ref, int[] test, int distanceThreshold) throws Exception{
		int N = ArabidopsisAffyDataLoader.chrFiles.length;
		Sequence[] chrExpProfile = new Sequence[N];
		for(int i=0; i<N; i++){
			chrExpProfile[i] = chrFileLoader[i].getExpressionProfileForStrandModeling(ref, test, distanceThreshold);
		}
		Sample_2 res = new Sample_2(chrExpProfile);
		return(res);
	}

	/**
	 * This method returns the chromosomal loactions of the sequences.
	 * The rows in this matrix represent each sequence (e.g. chromosome).
	 * @return
	 */
	public int[][] getChromosomalLocations(){
		int N = ArabidopsisAffyDataLoader.chrFiles.length;
		int[][] res = new int[N][];
		for(int i=0; i<N; i++){
			res[i] = chrFileLoader[i].getChromosomalLocationsOfProfile();
		}
		return(res);
	}

	/**
	 * Converts a list of doubles into a primitive double array.
	 * @param list
	 * @return
	 */
	private double[] getDoubleArray(ArrayList<Double> list){
		int N = list.size();
		double[] res = new double[N];
		for(int i=0; i<N; i++)
			res[i]=list.get(i);
		return(res);
	}

	/**
	 * Method helps to write dist and expDiff to R file.
	 * @param dist
	 * @param expDiff
	 * @return
	 */
	private StringBuffer getStringBuffer(ArrayList<Integer> dist, ArrayList<Double> expDiff){
		StringBuffer res = new StringBuffer(1000);
		int N = dist.size();
		for(int i=0; i<N; i++){
			res.append(dist.get(i));
			res.append("\t");
			res.append(expDiff.get(i));
			if(i<N-1)
				res.append("\n");
		}
		return(res);
	}
	
	/**
	 * This method adds a double array to an ArrayList<Double>().
	 * @param list
	 * @param add
	 */
	private void addtoArrayList(ArrayList<Double> list, double[] add){
		int N = add.length;
		for(int i=0; i<N; i++)
			list.add(add[i]);
	}
	
	/**
	 * This method adds a int array to an ArrayList<Integer>().
	 * @param list
	 * @param add
	 */
	private void addtoArrayList(ArrayList<Integer> list, int[] add){
		int N = add.length;
		for(int i=0; i<N; i++)
			list.add(add[i]);
	}
	
	/**
	 * Takes two double vectors and adds them to the ArrayList. It stores their difference 
	 * for each length position, which is equal in both arrays.
	 * @param list
	 * @param add1
	 * @param add2
	 */
	private void addDiffToArrayList(ArrayList<Double> list, double[] add1, double[] add2){
		int N = add1.length;
		for(int i=0; i<N; i++)
			list.add(add2[i]-add1[i]);
	}
	
	/**
	 * Writes the expression differences of neighboring genes of all chromosomes to a file.
	 * @throws IOException 
	 */
	public void getExpDiffOfNeighboringGenes() throws IOException{
		int N = ArabidopsisAffyDataLoader.chrFiles.length;
		StringBuffer res = new StringBuffer(10000);
		
		int[] ref = new int[]{6,7,8};			//The experiments which represent the refeence.
		int[] test = new int[]{15, 16, 17};		//The experiments which represent the alternative expression levels.
		
		for(int i=0; i<N; i++)
			res.append(chrFileLoader[i].getExpDiffOfNeighboringGenes(ref, test));
			
		MelnoVan_2.writeStringToFile("/home/researcher/ExpDiffDist24h.csv", res.toString());
	}
}
