/*
 * Reads one integer coverage value per line from a genome-wide text file, averages consecutive
 * values in bins of binSize lines, and collects one tab-separated GFF-style line per bin.
 * Chromosome ends are found by comparing the running line index with cumulative chromosome
 * lengths. Genome positions are turned into chromosome-relative coordinates by subtracting the
 * previous chromosome's end. All output is buffered and written once at the end.
 */
package BravoRio;

import MelnoVan.MelnoVan_2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CoverageAnalyzer 
{

/**
 * Computes the mean coverage of bins along the chromosomes and writes it as GFF file.
 *  
 * @param args not used
 * 
 * @throws IOException
 */
public static void main( String[] args) throws IOException
{
	//PARAMETERS
	String file = "/home/user/CaseStudies/SOLiD/coverage.txt";
	// Must equal the file's line count; if the file is shorter, readLine returns null and
	// Integer.parseInt throws.
	int numberOfLines = 119186501;
	int binSize = 1000;
	//C24
	String[] chr = {"chr1","chr2","chr3","chr4","chr5"};
	//C24
	int[] chrSize = {30432563,19705359,23470805,18585042,26992728};
	
	
	int numberOfChromosomes = chr.length;
	
	// Position of the last line of each chromosome in the whole genome
	int[] chrLocInGenome = new int[numberOfChromosomes];
	// Cumulative ends, e.g. chrLocInGenome[1] = 30432563 + 19705359 = 50137922, the genome line
	// index of chr2's last position.
	chrLocInGenome[0] = chrSize[0];
	for(int c = 1; c < numberOfChromosomes; c++)
	{
		chrLocInGenome[c] = chrLocInGenome[c-1] + chrSize[c];
	}
	// Overwrites the last entry of the five-name array so the final chromosome ends exactly where
	// the file ends.
	chrLocInGenome[4] = numberOfLines;
	
	BufferedReader data = null;
	try
	{
		data = new BufferedReader(new FileReader(file));
	}
	catch(FileNotFoundException ex)
	{
		System.out.println("File: '" + file + "' not found!");
		throw ex;
	}
	
	int chrCounter = 0;
	int binCounter = 0;
	double meanCoverage = 0;
	StringBuffer meanCoverageStatistic = new StringBuffer(1000);
	for(int i = 1; i <= numberOfLines; i++)
	{
		String readLine = data.readLine();
			int coverage = Integer.parseInt(readLine);
			
			
			// Add coverage of the current position
			meanCoverage += coverage;
			binCounter++;
		
		
			// Tested before the binSize check, so a chromosome's last partial bin closes here and
			// is averaged over binCounter. E.g. chr1 gets full bins up to 30432000, then a
			// 563-line bin ending at 30432563.
			if(i == chrLocInGenome[chrCounter])
			{
				// Mean
				meanCoverage = meanCoverage / binCounter;
		
				chrCounter++;
				meanCoverageStatistic.append(chr[chrCounter-1]);
				meanCoverageStatistic.append("\t");
		
				meanCoverageStatistic.append("SOLiDCoverage");
				meanCoverageStatistic.append("\t");
				meanCoverageStatistic.append("C24_vs_Col_Coverage");
				meanCoverageStatistic.append("\t");
				int start, end;
				if(chrCounter-1 > 0)
				{
					// chrCounter was already incremented, so index chrCounter-2 is the previous
					// chromosome. At chr2's end, i = 50137922 and end = 50137922 - 30432563 =
					// 19705359.
					start = i-chrLocInGenome[chrCounter-2]-binCounter+1;
					end = i-chrLocInGenome[chrCounter-2];
				}
				else
				{
					start = i-binCounter+1;
					end = i;
				}
		
				meanCoverageStatistic.append(start);
				meanCoverageStatistic.append("\t");
				meanCoverageStatistic.append(end);
				meanCoverageStatistic.append("\t");
				meanCoverageStatistic.append(meanCoverage);
				meanCoverageStatistic.append("\t");
				meanCoverageStatistic.append(".");
				meanCoverageStatistic.append("\t");
				meanCoverageStatistic.append(".");
				meanCoverageStatistic.append("\t");
				meanCoverageStatistic.append(";color=00FFFF");
				meanCoverageStatistic.append("\n");
				// Resetting both sums starts the next bin at the next line.
				meanCoverage = 0;
				binCounter = 0;
			}
			else if (binCounter == binSize)
			{
				// Mean
				meanCoverage = meanCoverage / binSize;
				
					meanCoverageStatistic.append(chr[chrCounter]);
					meanCoverageStatistic.append("\t");
		
				meanCoverageStatistic.append("SOLiD");
				meanCoverageStatistic.append("\t");
				meanCoverageStatistic.append("C24_vs_Col_Coverage");
				meanCoverageStatistic.append("\t");
				int start, end;
				if(chrCounter > 0)
				{
					// For chr2's first full bin, i = 30433563 gives start = 30433563 - 30432563 -
					// 1000 + 1 = 1 and end = 1000.
					start = i-chrLocInGenome[chrCounter-1]-binSize+1;
					end = i-chrLocInGenome[chrCounter-1];
				}
				else
				{
					start = i-binSize+1;
					end = i;
				}
		
				meanCoverageStatistic.append(start);
				meanCoverageStatistic.append("\t");
				meanCoverageStatistic.append(end);
				meanCoverageStatistic.append("\t");
				meanCoverageStatistic.append(meanCoverage);
				meanCoverageStatistic.append("\t");
				meanCoverageStatistic.append(".");
				meanCoverageStatistic.append("\t");
				meanCoverageStatistic.append(".");
				meanCoverageStatistic.append("\t");
				meanCoverageStatistic.append(";color=00FFFF");
				meanCoverageStatistic.append("\n");
	
				meanCoverage = 0;
				binCounter = 0;
			}
	}
	data.close();
	
	MelnoVan_2.writeStringToFile("/home/user/CaseStudies/SOLiD/C24_vs_Col_Coverage_BinSize_"+binSize+".gff",meanCoverageStatistic.toString());
	
}
}
