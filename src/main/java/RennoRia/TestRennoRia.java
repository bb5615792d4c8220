/*
 * Runs a manual check: loads the ratio profiles with RennoRia_2, prints their count, trains a
 * continuous hidden Markov model on them with baumWelch, and prints the model before and after
 * training, followed by six profiles and their Viterbi decodings.
 */
package RennoRia;

import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

public class TestRennoRia{

	public static void main(String[] arg) throws Exception{
		// The second argument sizes the loader's arrays, so it must be at least the number of data
		// rows in the file.
		RennoRia_2 loader= new RennoRia_2("/home/analyst/dataSets/Spombe/elutriation1Modified.csv",5119);
		System.out.println(loader.getProfiles().getNumberOfElements());
		ContinuousHiddenMarkovModel hmm=new ContinuousHiddenMarkovModel(1,1,3,1,-1.5,1.5,0.1,0.3);
		System.out.println(hmm);
		hmm.baumWelch(loader.getProfiles(),10,true);
		System.out.println(hmm);
		System.out.println(loader.getProfiles().getElementAt(1));
		System.out.println(loader.getProfiles().getElementAt(2));
		System.out.println(loader.getProfiles().getElementAt(3));
		System.out.println(loader.getProfiles().getElementAt(4));
		System.out.println(loader.getProfiles().getElementAt(5));
		System.out.println(loader.getProfiles().getElementAt(6));
		// Prints the Viterbi decoding of the same six profiles shown above, each cast to
		// EmissionSequence.
		System.out.println(hmm.viterbi((EmissionSequence)loader.getProfiles().getElementAt(1)));
		System.out.println(hmm.viterbi((EmissionSequence)loader.getProfiles().getElementAt(2)));
		System.out.println(hmm.viterbi((EmissionSequence)loader.getProfiles().getElementAt(3)));
		System.out.println(hmm.viterbi((EmissionSequence)loader.getProfiles().getElementAt(4)));
		System.out.println(hmm.viterbi((EmissionSequence)loader.getProfiles().getElementAt(5)));
		System.out.println(hmm.viterbi((EmissionSequence)loader.getProfiles().getElementAt(6)));
	}
	
}
