/*
 * Tabulates how often runs of consecutive state-1 positions of each length occur in the annotation
 * files of several methods. Each method's file for each data set is read one integer per line, in
 * chromosome order, for as many positions as the loader's sequences hold, and its runs are counted
 * into that method's Hashtable, pooled over data sets. LongestSegment, shared by all methods, sets
 * the row count of the tab-separated table written at the end.
 */
package WelteLix.PerformanceAnalyzer;

import WelteLix.CGHDataLoader;

import MelnoVan.MelnoVan_2;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Hashtable;

public class PerformanceAnalyzer {

	public static void main(String[] args) throws Exception {
		
		String[] methods = {
		"HHMM1",
		"HHMM2",
		"HHMM3",
		"HHMM4",
		"WELLEREN2",
		"WELLEREN3",
		"WELLEREN4",
		};
		

		String[] dataSets = {
		"6486702",
		};
		
		String path = "/home/user/CaseStudies/ADaCGH_ACGH_CaseStudy/Results/HOHMM_Scoring/SignificantTiles/";
		
		String dataPath = "/home/user/CaseStudies/ExampleCaseStudy/RawData/";
		int M = methods.length; 
		int D = dataSets.length; 
		// Raw Hashtables mapping run length to count, one per method, read back with Integer
		// casts.
		Hashtable[] segmentCounts = new Hashtable[M];
		
		CGHDataLoader[] loader = new CGHDataLoader[D];
		for(int d=0; d<D; d++){
				  String dataSetName = dataSets[d]+"_unavg_segMNT.txt";
				loader[d] = new CGHDataLoader(dataPath+dataSetName);
		}
		
			int LongestSegment = 0;
			
			
		for(int m=0; m<M; m++){
			segmentCounts[m] = new Hashtable<Integer, Integer>();
			for(int d=0; d<D; d++){
				
				BufferedReader data = null;	
		
							try {
								data = new BufferedReader(new FileReader(path+"Anno_"+methods[m]+"_"+dataSets[d]+".txt"));
							} catch (FileNotFoundException e) {
								System.out.println("File: '"+path+"Anno_"+methods[m]+"_"+dataSets[d]+".txt"+"' not found!");
								// The missing file is reported and the exception rethrown, ending
								// the whole run.
								throw e;
						}
				
				
				
				Sample_2 profiles = loader[d].getProfiles();             
				// The last two elements of the sample are left out of reading and counting.
				int numberOfChromosomes = profiles.getNumberOfElements() - 2;
				
				int[][] annotation = new int[numberOfChromosomes][];
				int g=1;
				for(int c=0; c<numberOfChromosomes; c++){
					Sequence seq = profiles.getElementAt(c);
					int L = seq.length();
					
					annotation[c] = new int[L];
					for (int i=0; i<L; i++){
						String readedLine = data.readLine();
				   		// A null line, when the file is shorter than the profiles, or a
				   		// non-numeric one makes parseInt throw NumberFormatException; lines beyond
				   		// the needed count are ignored.
				   		int coded = Integer.parseInt(readedLine);
				   		annotation[c][i] = coded;
				   		g++;
					}
				}
				data.close();
		
				// count the lengths of consecutive runs of state 1
				for(int c=0; c<numberOfChromosomes; c++){
					Sequence seq = profiles.getElementAt(c);
					int L = seq.length();
					
					for (int i=0; i<L; i++){
						int currentState = annotation[c][i];
						
						if(currentState==1){
							// Each run is counted once: the inner loop records it at the first
							// non-1 value or at the end, then sets i to the run's last position so
							// the outer i++ resumes after it; e.g. [1,1,0] records length 2 and
							// continues at index 2.
							int counter = 1;
							// The inner loop does not run when i is the last index, so a lone 1
							// there is recorded here.
							if(i == L-1){
								// run of length one at the end of the chromosome
								if(!segmentCounts[m].containsKey(counter)){
									segmentCounts[m].put(counter, 1);
								}else{
									int currentNumber = (Integer) segmentCounts[m].get(counter);
									segmentCounts[m].put(counter, 1+currentNumber);
								}
								if(LongestSegment < counter)LongestSegment = counter;
							}
							for(int j=i+1; j<L; j++){
								if(annotation[c][j] != 1){
									if(!segmentCounts[m].containsKey(counter)){
										segmentCounts[m].put(counter, 1);
									}else{
										int currentNumber = (Integer) segmentCounts[m].get(counter);
										segmentCounts[m].put(counter, 1+currentNumber);
									}
									
									if(LongestSegment < counter)LongestSegment = counter;
									i = j-1;
									break;
								}
								counter ++;
								if(j==L-1){
									if(!segmentCounts[m].containsKey(counter)){
										segmentCounts[m].put(counter, 1);
									}else{
										int currentNumber = (Integer) segmentCounts[m].get(counter);
										segmentCounts[m].put(counter, 1+currentNumber);
										
									}
									
									if(LongestSegment < counter)LongestSegment = counter;
									
									i = L-1;
									break;
								}
							}
						}
					}
				}
			}
		}
		
		StringBuffer segmentStatistic = new StringBuffer(1000);
		segmentStatistic.append("Length\t");
		for(int m=0; m<M; m++){
			segmentStatistic.append(methods[m]);
			if(m < M-1){
				segmentStatistic.append("\t");
			} else{
				segmentStatistic.append("\n");
			}		
		}
		
		// Rows cover every length from 1 to LongestSegment with 0 where a method had no such run,
		// so all columns share the same rows.
		for(int i=1; i<=LongestSegment; i++){
			segmentStatistic.append(i+"\t");
			for(int m=0; m<M; m++){
				if(segmentCounts[m].containsKey(i)){
					segmentStatistic.append(segmentCounts[m].get(i));
				}else{
					segmentStatistic.append("0");
				}
				if(m < M-1){
					segmentStatistic.append("\t");
				} else{
					segmentStatistic.append("\n");
				}
			}
		}
		
		
		MelnoVan_2.writeStringToFile("/home/user/segmentStatistic.txt", segmentStatistic.toString());
		
		
	}

}
