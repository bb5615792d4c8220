/*
 * Reads consensus patterns from a motif file, where each "#" line starts a new motif group. It
 * then searches every sequence of one id file for all occurrences of each pattern and prints their
 * offsets. The pattern list and the mapping array share indices, so find prints a group header
 * whenever the group changes.
 */
package RalvoNo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

public class consensusSearcher {

	public static void main(String[] args) throws Exception{
		
		//motif group of each consensus pattern
		int[] mapping = new int[16];
		
		int i=0;
		int j=0;
		//motifs
		ArrayList<String> list = new ArrayList<String>(10);
		final String home = "/home/researcher/Desktop/ArabidoSeed/Project/MYB77/consensusSearch/NEW/";
		final String fName = "seqFile_CDS[-1000, 0]_idListForConsensusSearch_";

		BufferedReader r = new BufferedReader(new FileReader(home+"motif.txt"));
		String line;
		while((line=r.readLine())!=null){
			if(!line.startsWith("#")){
				System.out.println("Motif "+j+": "+line);
				list.add(line);
				// Doubles the group array when it is full, so the motif file may hold more than 16
				// patterns.
				if(i==mapping.length){
					mapping = Arrays.copyOf(mapping, mapping.length*2);
				}
				mapping[i++]=j;
			}else{
				j++;
			}
		}
		r.close();

		
		// Only the file with suffix 4 is scanned.
		for(i=4;i<5;i++){
			System.out.println(home+fName+i+".txt");
				r = new BufferedReader(new FileReader(home+fName+i+".txt"));

				String annot = "";
				while((line=r.readLine())!=null){
					if(line.startsWith("#")){
						annot = line;
					}else{
						// Prints the second space-separated token of the latest "#" line before
						// this sequence.
						System.out.println(annot.split(" ")[1]);
						find(list, line, "", mapping);
					}
				}			
				r.close();
		}
	}

	
	private static void find(ArrayList<String> pattern, String sequence, String name,  int[] mapping){
		final int N = pattern.size();		
		int currentMotif=mapping[0];
		System.out.println("Motif "+mapping[0]);
		for(int i=0;i<N;i++){
			if(currentMotif != mapping[i]){
				System.out.println("Motif "+mapping[i]);
				currentMotif = mapping[i];
			}
			
			final String consensus = pattern.get(i);

			final int M = sequence.length();

			int nextStart = 0;
			int motifPos = sequence.indexOf(consensus, nextStart);
			// Restarting one past each hit also finds overlapping matches: "AA" in "AAA" is found
			// at 0 and 1, printed as -1000 and -999.
			nextStart = motifPos+1;
			//print every occurrence relative to the end of the upstream region
			while(motifPos > -1 && nextStart < M){
				System.out.println("\t\t"+(motifPos-1000));
				motifPos = sequence.indexOf(consensus, nextStart);
				nextStart = motifPos+1;
			}
			// A hit at the last index pushes the restart index to the sequence length and ends the
			// loop unprinted, so it is printed here.
			if(motifPos > -1){
				System.out.println("\t\t"+(motifPos-1000));
			}
		}
	}
}
