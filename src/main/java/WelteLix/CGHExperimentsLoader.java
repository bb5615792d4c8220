/*
 * Loads several CGH files that share one chromosome count, one CGHDataLoader per file, and exposes
 * their profiles either merged through Sample_2.union or per experiment by index, along with their
 * probe positions. All files are read in the constructor, so a failure in any file stops
 * construction.
 */
package WelteLix;

import de.alvitro.seqsignals.data.Sample_2;

public class CGHExperimentsLoader {

	private CGHDataLoader[] experiment;
	private int numberOfExperiments;
	private int numberOfChromosomes;
	
	public CGHExperimentsLoader(String[] files, int numberOfChromosomes) throws Exception{
		numberOfExperiments=files.length;
		this.numberOfChromosomes=numberOfChromosomes;
		experiment=new CGHDataLoader[numberOfExperiments];
		for (int i=0; i<numberOfExperiments; i++){
			experiment[i]=new CGHDataLoader(files[i],numberOfChromosomes);			
		}		
	}
	
	/**
	 * Profiles are gathered in file order before the union.
	 */
	public Sample_2 getProfiles() throws Exception{
		Sample_2[] profiles=new Sample_2[numberOfExperiments];
		for (int i=0; i<numberOfExperiments; i++)
			profiles[i]=experiment[i].getProfiles();
		return Sample_2.union(profiles);
	}
	
	public Sample_2 getProfiles(int experiment) throws Exception{
		return this.experiment[experiment].getProfiles();
	}
	
	public Sample_2 getPermutedProfiles(int experiment) throws Exception{
		return this.experiment[experiment].getPermutedProfiles();
	}
	
	/**
	 * Indexed as experiment, chromosome and probe; each inner array is the one held by that
	 * loader.
	 */
	public int[][][] getProbeLocations(){
		int [][][] locations=new int[numberOfExperiments][][];
		for (int i=0; i<numberOfExperiments; i++)
			locations[i]=experiment[i].getProbeLocations();
		return locations;
	}
	
	public int[][] getProbeLocations(int experiment){
		return this.experiment[experiment].getProbeLocations();
	}

}
