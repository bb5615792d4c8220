package ValdeRia;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceHomogeneous;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

//----------------------------------------------------------------------------------------------
/**
 * Loads log-ratio profiles of a tiling array per chromosome. The header file gives chromosome
 * and start position of each probe, the log-ratio file one value per line.
 *
 * The header file and the log-ratio file have to be consistent (order of probes!).
 */
public class AffymetrixTilingArrayDataLoader
{

  // columns of the file
  private static int chromosomeColumn = 0;
  private static int startColumn = 1;

  // data structures
  private int[][] chromosomalLocation;
  private double[][] logRatios;

  private int numberOfChromosomes = 7;

//----------------------------------------------------------------------------------------------

  public AffymetrixTilingArrayDataLoader(String headerFile, String logRatioFile)
    throws Exception
  {
    // prepare the data structures for chromosomal locations
    chromosomalLocation = new int[numberOfChromosomes][];
    logRatios = new double[numberOfChromosomes][];

    // open the BufferedReader for the headerFile
    BufferedReader HeaderFile = null;

    try
    {
      HeaderFile = new BufferedReader(new FileReader(headerFile));
    }
    catch (FileNotFoundException e)
    {
      System.out.println("File: '" + headerFile + "' not found!");
      throw e;
    }

    // open the BufferedReader for the log-ratio file
    BufferedReader LogRatioFile = null;

    try
    {
      LogRatioFile = new BufferedReader(new FileReader(logRatioFile));
    }
    catch (FileNotFoundException e)
    {
      System.out.println("File: '" + logRatioFile + "' not found!");
      HeaderFile.close();
      throw e;
    }

    extract(HeaderFile, LogRatioFile);
  }

//----------------------------------------------------------------------------------------------

  public AffymetrixTilingArrayDataLoader(String headerFile, String logRatioFile, int numberOfChromosomes)
    throws Exception
  {
    this(headerFile, logRatioFile);

    this.numberOfChromosomes = numberOfChromosomes;
  }

//----------------------------------------------------------------------------------------------

  private void extract(BufferedReader HeaderFile, BufferedReader CGHFile)
    throws IOException
  {
    try
    {
    // reading the header
    HeaderFile.readLine();

    // prepare data collection
    ArrayList<Integer> location = new ArrayList<Integer>(1000);
    ArrayList<Double> logRatio = new ArrayList<Double>(1000);

    String[] columns = null;
    String currentChr, previousChr;
    int counter = 0;
    int chr = 0;

    String readedLine = HeaderFile.readLine();
    columns = readedLine.split("\t");
    previousChr = columns[chromosomeColumn];

    do
    {
      columns = readedLine.split("\t");

      currentChr = columns[chromosomeColumn];

      if (!currentChr.equalsIgnoreCase(previousChr))
      {
        System.out.println("Statistic: " + chr + "\t" +  counter);

        // transfer the information into the corresponding data-structures
        chromosomalLocation[chr] = new int[counter];
        logRatios[chr] = new double[counter];

        for (int i = 0; i < counter; i++)
        {
          chromosomalLocation[chr][i] = location.get(i);
          logRatios[chr][i] = logRatio.get(i);
        }

        // reset the counter
        counter = 0;

        // reset the containers
        location = new ArrayList<Integer>(1000);
        logRatio  = new ArrayList<Double>(1000);

        // count up chromosome
        chr++;

        if (chr >= chromosomalLocation.length)
        {
          chromosomalLocation = Arrays.copyOf(chromosomalLocation, chr + 1);
          logRatios = Arrays.copyOf(logRatios, chr + 1);
        }
      }

        // store location and the logRatio to the arrayLists
        location.add(Integer.parseInt(columns[startColumn]));

        logRatio.add(Double.parseDouble(CGHFile.readLine()));

        previousChr = currentChr;
        counter++;

    } while ( ( readedLine = HeaderFile.readLine() ) != null);


    System.out.println("Statistic: " + chr + "\t" +  counter);

    // transfer the information into the corresponding data-structures
    chromosomalLocation[chr] = new int[counter];
    logRatios[chr] = new double[counter];

    for (int i = 0; i < counter; i++)
    {
      chromosomalLocation[chr][i] = location.get(i);
      logRatios[chr][i] = logRatio.get(i);
    }

    }
    finally
    {
    // close streams
    HeaderFile.close();
    CGHFile.close();
    }
  }

//----------------------------------------------------------------------------------------------

  public Sample_2 getProfiles()
    throws Exception
  {
    // number of desired Sequences (Chromosomes)
    int N = numberOfChromosomes;

    // one sequence per chromosome
    Sequence[] logRatioSequences = new Sequence[N];

    // define the alphabet for the transcription profiles
    AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));

    // generate the log-ratio profiles
    for(int i = 0; i < N; i++)
    {
      // generate sequences
      logRatioSequences[i] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, logRatios[i]), 0);
    }

    // generate the transcription profiles
    return new Sample_2(logRatioSequences);
  }

//----------------------------------------------------------------------------------------------

  public Sample_2 getPermutedProfiles()
    throws Exception
  {
    // number of desired Sequences (Chromosomes)
    int N = numberOfChromosomes;

    // one sequence per chromosome
    Sequence[] logRatioSequences = new Sequence[N];

    // define the alphabet for the transcription profiles
    AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));

    double[][] permutedLogRatios = permuteLogRatioProfiles(logRatios);

    // generate the log-ratio profiles
    for(int i = 0; i < N; i++)
    {
      // generate sequences
      logRatioSequences[i] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, permutedLogRatios[i]), 0);
    }

    // generate the transcription profiles
    return new Sample_2(logRatioSequences);
  }

//----------------------------------------------------------------------------------------------

  private double[][] permuteLogRatioProfiles(double[][] logRatios)
  {
    // number of desired Sequences (Chromosomes)
    int N = numberOfChromosomes;

    double[][] permutedLogRatios = new double[N][];

    int i, l, L;
    double dummy;

    int change;

    Random randomGenerator = new Random();

    // permute the log-ratios of all chromosomes
    for(i = 0; i < N; i++)
    {
      // generate dummy data structure
      L = logRatios[i].length;
      permutedLogRatios[i] = new double[L];

      for(l = 0; l < L; l++)
      {
        permutedLogRatios[i][l] = logRatios[i][l];
      }

      // permute log-ratios
      for(l = 0; l < L; l++)
      {
        change = randomGenerator.nextInt(l + 1);
        dummy = permutedLogRatios[i][l];
        permutedLogRatios[i][l] = permutedLogRatios[i][change];
        permutedLogRatios[i][change] = dummy;
      }
    }

    return permutedLogRatios;
  }

//----------------------------------------------------------------------------------------------

  public Sample_2 getProfilesForDistanceModeling(int[] distanceThresholds)
  {
    return null;
  }

//----------------------------------------------------------------------------------------------

  public Sample_2 getProfilesForStrandModeling()
    throws Exception
  {
    return null;
  }

//----------------------------------------------------------------------------------------------

  public int[] getProbeLocations(int chr)
  {
    return  chromosomalLocation[chr];
  }

//----------------------------------------------------------------------------------------------

    public ArrayList<String> getTileIdentifiers()
    {
        ArrayList<String> res = new ArrayList<String>(10000);

        String[] chrLabels = new String[]{"chr1_", "chr2_", "chr3_", "chr4_", "chr5_", "chrC_", "chrM_"};

        for(int c = 0; c < numberOfChromosomes; c++)
        {
            int T = chromosomalLocation[c].length;

            for(int t = 0; t < T; t++)
            {
                res.add(chrLabels[c] + chromosomalLocation[c][t]);
            }
        }

        return res;
    }

//----------------------------------------------------------------------------------------------

  public int[][] getProbeLocations()
  {
    return  chromosomalLocation;
  }

//----------------------------------------------------------------------------------------------

  public double[] getLogRatios(int chr)
  {
    return logRatios[chr];
  }

//----------------------------------------------------------------------------------------------

    public double getShapeOfInvertedGamma()
    {
        double shape = 0.0;

        for(int i = 0; i < this.numberOfChromosomes; i++){shape += this.logRatios[i].length;}

        shape = shape / 2.0;

        return shape;
    }

//----------------------------------------------------------------------------------------------

    public double getScaleOfInvertedGamma()
    {
        double sampleMean = 0.0;

        double numberOfMeasurements = 0.0;

        int L;

        for(int i = 0; i < this.numberOfChromosomes; i++)
        {
            // get length of the ith profile of log ratio;
            L = this.logRatios[i].length;

            // add to the number of measurements
            numberOfMeasurements += L;

            for(int j  = 0; j < L; j++){sampleMean += this.logRatios[i][j];}
        }

        sampleMean = sampleMean / numberOfMeasurements;

        double biasedSampleVariance = 0.0;

        for(int i = 0; i < this.numberOfChromosomes; i++)
        {
            // get length of the ith profile of log ratio;
            L = this.logRatios[i].length;

            for(int j  = 0; j < L; j++)
            {
                biasedSampleVariance += Math.pow(this.logRatios[i][j] - sampleMean, 2.0);
            }
        }

        double scale = biasedSampleVariance / 2.0;

        return scale;
    }
}
