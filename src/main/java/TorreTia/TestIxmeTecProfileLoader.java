/*
 * Prints each row of the fourth chromosome block of one ChIP-chip file, first with its plain
 * log-ratio and then with its strand-modeling transition class. Row i of every loader getter lines
 * up with position i of that chromosome's sequence.
 */
package TorreTia;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceInhomogeneous;

/**
 * prints the loaded profiles of one chromosome
 */


public class TestIxmeTecProfileLoader {

	public static void main(String[] args) throws Exception{

		ChIPchipProfileLoader loader = new ChIPchipProfileLoader("/home/researcher/Desktop/ChIPchip/download/061220ABI3.txt");

		Sample_2 profiles = loader.getProfiles();

		int chr = 3;
		Sequence seq = profiles.getElementAt(chr);

		int N = seq.length();
		for(int i=0;i<N;i++){
			System.out.println(loader.getGeneIdentifiers(chr)[i]+"\t"+loader.getStartPositions(chr)[i]+"\t"+loader.getEndPositions(chr)[i]+"\t"+loader.getStrandInformation(chr)[i]+"\t"+loader.getIsDirectNeighbor(chr)[i]+"\t"+seq.continuousVal(i));
		}

		// A pair gets class 1 only when the rows are direct neighbors on strands -1 then +1 and
		// the second end minus the first start is under 9000.
		profiles = loader.getProfilesForStrandModeling(9000);

		seq = profiles.getElementAt(chr);
		EmissionSequenceInhomogeneous seqTC = (EmissionSequenceInhomogeneous)seq;
		// Each chromosome has one class per adjacent pair, so the last row has none and is printed
		// separately below.
		for(int i=0;i<N-1;i++){
			System.out.println(loader.getGeneIdentifiers(chr)[i]+"\t"+loader.getStartPositions(chr)[i]+"\t"+loader.getEndPositions(chr)[i]+"\t"+loader.getStrandInformation(chr)[i]+"\t"+loader.getIsDirectNeighbor(chr)[i]+"\t"+seqTC.continuousVal(i)+"\t"+seqTC.getTransitionClass(i));
		}
		System.out.println(loader.getGeneIdentifiers(chr)[N-1]+"\t"+loader.getStartPositions(chr)[N-1]+"\t"+loader.getEndPositions(chr)[N-1]+"\t"+loader.getStrandInformation(chr)[N-1]+"\t"+loader.getIsDirectNeighbor(chr)[N-1]+"\t"+seqTC.continuousVal(N-1));
	}

}
