/*
 * Scans each loaded log-ratio profile for runs of consecutive tiles whose value reaches a
 * threshold. For each run it writes one tab-separated line with chromosome, first start, last
 * stop, tile count and mean log-ratio. main fixes the threshold at 1.0. getThresholdBasedSegments
 * loads the profiles and probe coordinates, builds the whole table in memory, and passes it to
 * writeStringToFile only after every profile is scanned.
 */
package NorsaRen;

import DataLoaders.GFF_DataLoader;

import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;

import java.io.FileWriter;
import java.io.IOException;

public class Ziberman_ValidationDataCreator {
	
	public static void main(String[] args) throws Exception
	{
		getThresholdBasedSegments(1.0, "Ziberman_Segments_BasedOnTilesWithLogRatioGreater_1_AtLeast1Tile.txt");
	}
	
	public static void getThresholdBasedSegments(double logRatioThreshold, String outputFile) throws Exception
	{
		String dataPath = "/home/user/CaseStudies/MultivariateGaussianHMMs/Data/Root_Methylome/ZibermanValidationData/NormalizedData/";
		
		String dataFile1 = dataPath+"Ziberman_MeanLogRatios_QuantileNormalized.gff";
		
		GFF_DataLoader loader1 = new GFF_DataLoader(dataFile1,5);
		
		Sample_2 data1 = loader1.getProfiles();
		// Profile c is labelled chr[c], so the loader must yield at most five profiles, in this
		// chromosome order.
		String[] chr = new String[]{"chr1","chr2","chr3","chr4","chr5"};
		
		// start[c][t] and stop[c][t] give the coordinates of tile t in profile c and are read with
		// the same indices as the profile values.
		int[][] start = loader1.getProbeStartLocations();
		int[][] stop = loader1.getProbeStopLocations();
		
		int c,t,T;
		
		boolean extendSegment;
		int startPos,stopPos,tiles;
		StringBuffer segments = new StringBuffer(1000);
		segments.append("#Ziberman segments tiles with log-ratio >="+logRatioThreshold+"\n");
		segments.append("chr\t\t\tstart\tstop\ttiles\tmeanLR\n");
		
		double meanLogRatios,lr;
		
		for(c=0;c<data1.getNumberOfElements();c++)
		{
			//start with new profile
			Sequence profile = data1.getElementAt(c);
			
			T = profile.getLength();
			
			extendSegment = false;
			startPos = -100;
			stopPos = -100;
			meanLogRatios = 0.0;
			tiles = 0;
			
			//continue through all probe pairs in current profile
			for(t=0;t<T;t++)
			{
				lr = profile.continuousVal(t);
				
				//extend segment
				if(lr >= logRatioThreshold)
				{
					//segment should be continued
					if(extendSegment)
					{
						stopPos = stop[c][t];
						tiles++;
						meanLogRatios += lr;
					}
					
					//new segment begins
					else
					{
						extendSegment = true;
						// A new run takes its start from its first tile, and stopPos then moves to
						// each later tile's stop; tiles at 100-150, 150-200 and 200-250 with
						// values 1.2, 1.5 and 1.1 give start 100, stop 250, 3 tiles and mean 3.8/3
						// = 1.2667.
						startPos = start[c][t];
						stopPos = stop[c][t];
						tiles++;
						meanLogRatios += lr;
					}
				}
				
				else
				{
					//segment finished
					if(extendSegment)
					{	
						extendSegment = false;
						// tiles is at least 1 whenever a run is open, so each closed run is
						// written.
						if(tiles >= 1)
							segments.append(chr[c]+"\t\t\t"+startPos+"\t"+stopPos+"\t"+tiles+"\t"+meanLogRatios/(double)tiles+"\n");
					}
					
					// The counters reset on every tile below the threshold, so the next run starts
					// from zero.
					tiles = 0;
					meanLogRatios = 0.0;
				}
			}
			
			//remaining segment
			if(extendSegment)
			{
				// A run that reaches the last tile has no closing tile below the threshold, so it
				// is written here before the next profile starts.
				extendSegment = false;
				if(tiles >= 1)
					segments.append(chr[c]+"\t\t\t"+startPos+"\t"+stopPos+"\t"+tiles+"\t"+meanLogRatios/(double)tiles+"\n");
			}
		}
		
		writeStringToFile("/home/user/CaseStudies/MultivariateGaussianHMMs/Data/Root_Methylome/ZibermanValidationData/ValidationData/"+outputFile, segments.toString());
	}
	
	private static void writeStringToFile(String file, String d) throws IOException
	{
		FileWriter wr = null;
		try
		{
			// A failure to open the file is reported on standard output and then rethrown to the
			// caller.
			wr = new FileWriter(file);
		}
		catch(IOException e)
		{
			System.out.println("File: "+file+" not created!");
			throw e;
		}
		
		wr.write(d);
		wr.close();
	}
}
