package RalbeRa;

import MelnoVan.MelnoVan_2;

import RennoRia.RennoRia_2;

import de.alvitro.seqsignals.data.EmptySampleException;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousEmissionPriorContainer;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class RalbeRa_2 {

	public static void main (String[] args) throws Exception{
		
		/** Load data set */
		String dataSetName = "/home/alice/dataSets/Spombe/elutriation1Modified.csv";
		RennoRia_2 spombe = new RennoRia_2(dataSetName,5119);
		Sample_2 dataSet = spombe.getProfiles();
		
		/** Load HMM from file */ 
		String hmmName = "/home/alice/dataSets/Spombe/HMMs/spombeHMM.txt4";	
	boolean load = true;
	if (load) {
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(hmmName);
		System.out.println(hmm);
		
		/** Now we compute the Viterbi paths of the sequences and cluster them according to its state sequence.*/
		StateSequence[] viterbiPaths = hmm.viterbi(dataSet);
		
		int M = viterbiPaths.length; 
		Hashtable<String,ArrayList<Integer>> clusters = new Hashtable<String,ArrayList<Integer>>();
		for (int i=0;i<M;i++){
			String keyString = stateSequenceToString(viterbiPaths[i]);
			if (clusters.containsKey(keyString)) {
				ArrayList<Integer> element = clusters.get(keyString);
				element.add(i);
				clusters.put(keyString,element);
			} else {
				ArrayList<Integer> dummy = new ArrayList<Integer>(10);
				dummy.add(i);
				clusters.put(keyString,dummy);
			}
		}
		/** How many different keys do exist */
		int numberOfDifferentClusters = clusters.size();
		System.out.println("Number of different Viterbi-Paths:" + numberOfDifferentClusters);
		String[] differentClusters = new String[numberOfDifferentClusters];
		Enumeration keys = clusters.keys();
		for (int i=0; i<numberOfDifferentClusters; i++) {
			differentClusters[i] = keys.nextElement().toString();
		}
		/** Sort the keys */
		Arrays.sort(differentClusters);
		/** Write the sequences associated with each cluster */
		for (int i=0;i<numberOfDifferentClusters;i++)
			System.out.println(differentClusters[i] + " " + clusters.get(differentClusters[i]));
				
		/** Read the results of an external clustering. */
		int[] clustersForKey = getClusterResults("/home/alice/dataSets/Spombe/CellCycle-ok-component-10-inhom. Gaussian.txt",417);
		Sample_2 test = selcetClusters(dataSet,clusters,differentClusters,clustersForKey,0);
		MelnoVan_2.writeStringToFile("/home/alice/timeSeriesClustered0.txt",MelnoVan_2.getTimeSeriesCluster(test, "Cluster0"));
		for (int i=1;i<10;i++){
			test = selcetClusters(dataSet,clusters,differentClusters,clustersForKey,i);
			MelnoVan_2.writeStringToFile("/home/alice/timeSeriesClustered"+i+".txt",MelnoVan_2.getTimeSeriesCluster(test, "Cluster"+i));
		}		
		} else {

		/** Initialize an HMM */
		int orderOfHiddenMarkovChain = 1;
		String[] states = {"-","=","+"};
		int[] numberOfMixtureComponentsPerState = {1,1,1};
		double[] mean = {-0.5,0,0.5};
		double[] sd = {0.2,0.1,0.2};
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(1,orderOfHiddenMarkovChain,states,numberOfMixtureComponentsPerState,mean,mean,sd,sd); 
		
		/** Initialize prior for emission. */
		ContinuousEmissionPriorContainer emissionPrior = new ContinuousEmissionPriorContainer(3,new int[]{1,1,1});
		emissionPrior.setPriorForMixtureComponent(0,0,50.0,-0.5,5000.0,1.0,0.0001);
		emissionPrior.setPriorForMixtureComponent(1,0,900.0,0.0,1000.0,1.0,0.0001);
		emissionPrior.setPriorForMixtureComponent(2,0,50.0,0.5,5000.0,1.0,0.0001);
		
		double essForHiddenMarkovChain = Math.pow(3.0,orderOfHiddenMarkovChain+1);
		hmm.setPrior(essForHiddenMarkovChain, emissionPrior);
		
		hmm.mapTraining(dataSet,0.01,true);
		System.out.println(hmm);
		/** save model to a file */
		Date date = new Date();
		hmm.saveToFile(hmmName + date.getTime());
	}
	}
	
	public static String stateSequenceToString(StateSequence seq){
		String res = "";		
		int[] internalSeq = seq.getInternalStateSequence();
		int T = internalSeq.length;
		for (int i=0;i<T;i++) 
			if (internalSeq[i] ==0) res += "-";
		    else if (internalSeq[i]==1) res += "=";			   
			    else res += "+";
		return res;
	}
	
	
	/**
	 * Returns a sample of the sequences belonging to the cluster with the given key,
	 * or null if the key is unknown.
	 * @throws EmptySampleException 
	 * @throws IllegalArgumentException 
	 */
	public static Sample_2 selcetClusters(Sample_2 emissionSeq, Hashtable<String,ArrayList<Integer>> clusters, String key) throws IllegalArgumentException, EmptySampleException{
		if (clusters.containsKey(key))
		{
			ArrayList<Integer> seqNumbers = clusters.get(key);
			int M = seqNumbers.size();
			Sequence[] res = new Sequence[M];
			for (int i=0;i<M;i++)
				res[i] = emissionSeq.getElementAt(seqNumbers.get(i)); 
			return new Sample_2(res);
		}
		else return null;
	}
	
	/**
	 * Writes the cluster ids to file.txt and the cluster sizes to file-weights.txt.
	 * @param clusterId Labels of the states where sequences are clustered together.
	 * @throws IOException 
	 */
	public static void generateTrainingsDataSet(String file, Hashtable<String,ArrayList<Integer>> clusters, String[] clusterId) throws IOException{
		FileWriter data = null;
		FileWriter weights = null;
		try {
			data = new FileWriter(file + ".txt");
		} catch(IOException e) {
			System.out.println("File: " + file + ".txt not created!");
			throw e;
		}
		try {
			weights = new FileWriter(file + "-weights.txt");
		} catch(IOException e) {
			System.out.println("File: " + file + "-weights.txt not created!");
			data.close();
			throw e;
		}
		int M = clusterId.length;
		for (int i=0;i<M-1;i++) {
			data.write(clusterId[i] + "\n");
			weights.write(clusters.get(clusterId[i]).size() + "\n");
		}
		data.write(clusterId[M-1]);
		weights.write(clusters.get(clusterId[M-1]).size() + "");
		data.close();
		weights.close();
	}
	
	/**
	 * Reads T cluster labels, one per line, from the given file.
	 * @throws NumberFormatException 
	 * @throws IOException 
	 */
	public static int[] getClusterResults(String file, int T) throws NumberFormatException, IOException{
		int[] res = new int[T];
		BufferedReader loader = null;
		try {
			loader = new BufferedReader(new FileReader(file));
		} catch(FileNotFoundException e) {
			System.out.println("File: " + file + " not found!");
			throw e;
		}
		try {
			for (int i=0;i<T;i++) res[i] = Integer.parseInt(loader.readLine());		
		} finally {
			if (loader!=null) loader.close();
		}
		return res;
	}
	
	public static Sample_2 selcetClusters(Sample_2 emissionSeq, Hashtable<String,ArrayList<Integer>> clusters, String[] keys, int[] clustersForKey, int clusterId) throws IllegalArgumentException, EmptySampleException{
		/** First find the number of sequences associated with the cluster */
		int N = 0;
		int M = clustersForKey.length;
		for (int i=0;i<M;i++)
			if (clustersForKey[i]==clusterId) N++;
		/** Find the sequences associated with the selected cluster */
		int[] seqId = new int[N];
		int c = 0;
		int SampleSize = 0;
		for (int i=0;i<M;i++)
		{
			if (clustersForKey[i]==clusterId) {
				seqId[c] = i;
				c++;
				SampleSize += clusters.get(keys[i]).size();
			}
		}
		/** Generate a sample containing the selected cluster */
		Sequence[] res = new Sequence[SampleSize];
		c = 0;
		for (int i=0;i<N;i++) {
			ArrayList<Integer> seqNumbers = clusters.get(keys[seqId[i]]);
			M = seqNumbers.size();
			for (int j=0;j<M;j++) {
				res[c] =  emissionSeq.getElementAt(seqNumbers.get(j)); 
				c++;
			}
		}		
		return new Sample_2(res);		
	}
}
