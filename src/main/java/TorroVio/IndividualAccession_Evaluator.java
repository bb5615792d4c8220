/*
 * Decodes the tile log-ratio profiles of maize accessions with a stored continuous HMM and writes
 * annotation files for each input GFF. The HMM file named by the first argument selects both the
 * model and the output directory. Each accession's GFF directory is listed, and each file is
 * loaded by Maize_GFF_Loader, decoded into state posterior paths, and passed to GFF_Creator three
 * times: once for tiles, once for domains and once for a summary.
 */
package TorroVio;

import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.models.HiddenMarkovModels.StateSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.continuous.ContinuousHiddenMarkovModel;

import java.io.File;

public class IndividualAccession_Evaluator
{

	public static void main(String[] args) throws Exception
	{
		
		//
		// LOAD HMM
		//
		//
		String HMMFile = args[0];
		// Keeps only the text before the first ".txt", e.g. "Mo17_HMM.txt" gives "Mo17_HMM", which
		// names the output subdirectory and labels every written file.
		String HMM = HMMFile.split("\\.txt")[0];		
		
		String outputPath = "/data/agdi/Analyzed-Maize-Normalized-GFFs/" + HMM + "/";
		
		ContinuousHiddenMarkovModel hmm = new ContinuousHiddenMarkovModel(outputPath + HMMFile);

		//
		// DECODE WITH HMM
		//
		//
		// Data
		String dataPath = "/data/agdi/Maize-Normalized-GFFs/";
		
		//
		//  INDIVIDUAL ACCESSIONS
		//
		String[] individualAccessions = new String[]{"T8_New"};	
		
		int minRegionLength = 3;
		
		
		
		/**
		 *   ITERATE OVER ACCESSIONS
		 */
		//
		//
		int N = individualAccessions.length;
		
		for (int i = 0; i < N; i++)
		{
			// PRINT
			//
			//
			System.out.println(individualAccessions[i]);
			
			/**
			*   UPDATE OUTPUT DIRECTORY
			*/
			//
			//
			File output_accession = new File(outputPath + individualAccessions[i]);
			// mkdir creates only this last directory level, so the HMM directory under outputPath
			// must already exist.
			if (!output_accession.canRead())
				output_accession.mkdir();		
			
			/**
		    * INITIALIZE DATA LOADER
		    */
			//
			//
			String[] GFFs = new File(dataPath + individualAccessions[i] + "/GFF_files/").list();
			// list returns null when the path is missing or is not a directory; that accession is
			// skipped and the run goes on.
			if (GFFs == null)
			{
				System.err.println("\tNo GFF directory for " + individualAccessions[i]);
				continue;
			}
			int M = GFFs.length;
			
			for (int j = 0; j < M; j++)
			{
				// PRINT
				//
				//
				String expName = GFFs[j].split(".gff")[0];
				
				System.out.println("\t" + expName);

				
				// false stops the loader from printing its per-chromosome statistic lines.
				Maize_GFF_Loader dataLoader = new Maize_GFF_Loader(dataPath + individualAccessions[i] + "/GFF_files/" + GFFs[j], false);
				Sample_2 profiles = dataLoader.getProfiles();
				
				//
				// DECODE
				//
				//		
				StateSequence[] statePosteriorPaths = hmm.statePosteriorPaths(profiles);
				
				//
				//  PERFORM ANNOTATION
				//
				//
				// DECODED TILES
				//
				//
				String annotatedGFF = outputPath + individualAccessions[i] + "/" + "StatePostDec_" + GFFs[j];
				GFF_Creator.createGFF(dataLoader, statePosteriorPaths, annotatedGFF, expName + "_vs_" + "B73", HMM);
				
				
				// DOMAINS
				//
				//
				String annotatedDomains = outputPath + individualAccessions[i] + "/" + "Domains_" + GFFs[j];
				// Start and stop arrays must come from the same loader as the profiles and paths,
				// so that slot and tile indices line up.
				GFF_Creator.domainsGFF(profiles, dataLoader.getProbeStartLocations(), dataLoader.getProbeStopLocations(),
						statePosteriorPaths, minRegionLength, annotatedDomains, expName + "_vs_" + "B73", HMM);
				
				// DECODING SUMMARY
				//
				//
				String decodingSummary = outputPath + individualAccessions[i] + "/" + "Summary_StatePostDec_" + expName + ".txt";
				GFF_Creator.decodingSummary(dataLoader, statePosteriorPaths, decodingSummary);
				
			}
	
		}
		
	}

}
