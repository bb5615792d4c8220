/*
 * Reads a tab-separated table of per-gene measurements and turns it into log-ratio profiles for
 * sequence models. The constructor sizes every per-gene array to numberOfGenes and lets extract
 * fill them from the lines after the header. It closes the reader and only then calls logRatio,
 * which depends on numberOfExtractedGenes set by extract. logRatio pairs every reference column
 * with every test column and stores the resulting sequences as one Sample_2. The array getters
 * other than getTest return copies.
 */
package LorleLin;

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

public class LorleLin_2
{
  protected String sourceFile;
  // columns of the file
  protected int affyIDColumn   = 0;
  protected int geneIDColumn   = 1;
  protected int chromosomeColumn  = 2;
  protected int startColumn = 3;
  protected int stopColumn = 4;
  /**
   * Zero-based field indices into a split row; their order fixes how reference profiles are
   * numbered, and the constructor keeps its own copy.
   */
  protected int[] referenceColumns;
  protected int numberOfReferenceColumns;
  protected int[] testColumns;
  protected int numberOfTestColumns;

  // definition of the sequences
  protected Sample_2 profiles;

  // extracted data
  protected String[] affyID;
  protected String[] geneID;
  /**
   * Taken only from the last row read, so rows of different chromosomes are not told apart.
   */
  protected String chromosome;
  protected int[] startPosition;
  protected int[] stopPosition;
  /**
   * Indexed [column][row], where the first index follows referenceColumns (testColumns for test)
   * and the second is the data row.
   */
  protected double[][] reference;
  protected double[][] test;

  protected BufferedReader loader;
  /**
   * Upper bound on rows read; every per-gene array has this length even when the file ends sooner.
   */
  protected int numberOfGenes;
  /**
   * Rows actually parsed; array entries at or past this index keep their defaults (0 or null).
   */
  protected int numberOfExtractedGenes = 0;

  /**
   * True gives base-2 logs of test/reference, false gives test minus reference.
   */
  protected boolean computeLogarithm;

//----------------------------------------------------------------------------------------------

  public LorleLin_2(String sourceFile, int numberOfGenes, boolean computeLogarithm,
                                                        int[] referenceColumns, int[] testColumns)
    throws Exception
  {
    this.sourceFile = sourceFile;
    this.referenceColumns = referenceColumns.clone();
    this.numberOfReferenceColumns = this.referenceColumns.length;
    this.computeLogarithm = computeLogarithm;

    this.testColumns = testColumns.clone();
    this.numberOfTestColumns = this.testColumns.length;

    this.numberOfGenes = numberOfGenes;

    // prepare data loading (Reader and input strategies)
    try
    {
      loader = new BufferedReader(new FileReader(this.sourceFile));
    }
    catch (FileNotFoundException e)
    {
      System.out.println("File: " + this.sourceFile + " not found!");
      // Rethrown after the message so construction fails rather than yielding an object without
      // data.
      throw e;
    }

    // prepare storing the extracted data
    test            = new double[numberOfTestColumns][this.numberOfGenes];
    reference       = new double[numberOfReferenceColumns][this.numberOfGenes];
    affyID          = new String[this.numberOfGenes];
    geneID          = new String[this.numberOfGenes];
    startPosition   = new int[this.numberOfGenes];
    stopPosition    = new int[this.numberOfGenes];

    // extract information
    try
    {
      // The finally closes the reader also when a row fails to parse; the exception still
      // propagates and logRatio is never reached.
      extract();
    }
    finally
    {
      // close the loading stream
      loader.close();
    }

    // generate the profiles of log-ratios
    logRatio();
  }

//----------------------------------------------------------------------------------------------

  protected void extract()
    throws IOException
  {
    // reading the header
    loader.readLine();

    // prepare data extraction
    String readedLine;
    // Declared outside the loop so the last row's fields remain available after it for the
    // chromosome.
    String[] columns = null;
    // The loop stops after numberOfGenes rows or at end of file, whichever comes first; further
    // rows are ignored.
    int row = 0;

    // read profile data
    while (row < numberOfGenes && (readedLine = loader.readLine()) != null)
    {
      // A row with fewer fields than the highest configured index throws
      // ArrayIndexOutOfBoundsException, and a non-numeric position or value throws
      // NumberFormatException.
      columns = readedLine.split("\t");

      affyID[row]        = columns[affyIDColumn];
      geneID[row]        = columns[geneIDColumn];
      startPosition[row] = Integer.parseInt(columns[startColumn]);
      stopPosition[row]  = Integer.parseInt(columns[stopColumn]);

      // extract reference values
      for (int i = 0; i < numberOfReferenceColumns; i++)
      {
        reference[i][row] = Double.parseDouble(columns[referenceColumns[i]]);
      }

      // extract test values
      for(int i = 0; i < numberOfTestColumns; i++)
      {
        test[i][row] = Double.parseDouble(columns[testColumns[i]]);
      }

      row++;
    }

    // correct the number of genes
    this.numberOfExtractedGenes = row;

    // extract the chromosome of the profile
    this.chromosome = columns[chromosomeColumn];
  }

//----------------------------------------------------------------------------------------------

  protected void logRatio()
    throws Exception
  {
    // one sequence per pair of reference and test column
    Sequence[] logRatioSequences = new Sequence[numberOfReferenceColumns*numberOfTestColumns];

    // define the alphabet for the transcription profiles
    AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));

    // Sized to the parsed rows only, so sequences leave out the unused tail of the per-gene
    // arrays; the same array is refilled for every column pair.
    double[] logRatioProfile = new double[numberOfExtractedGenes];

    if(computeLogarithm)
    {
      // Dividing a natural log by ln 2 gives log base 2, e.g. test 8 and reference 2 give ln 4 /
      // ln 2 = 2; a zero test value gives negative infinity and a negative ratio NaN.
      double log2 = Math.log(2.0);

      for(int i = 0; i < numberOfReferenceColumns; i++)
      {
        // Sequences are stored reference-major: with three test columns, reference 1 and test 2
        // land at index 1*3+2 = 5.
        for(int j = 0; j < numberOfTestColumns; j++)
        {
          // generate profile of log-ratios
          for(int g = 0; g < numberOfExtractedGenes; g++)
          {
            logRatioProfile[g] = (Math.log(test[j][g]/reference[i][g]))/log2;
          }

          // generate sequences
          logRatioSequences[i*numberOfTestColumns + j] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, logRatioProfile), 0);
        }
      }
    }
    else
    {
      for(int i = 0; i < numberOfReferenceColumns; i++)
      {
        for(int j = 0; j < numberOfTestColumns; j++)
        {
          // generate profile of log-ratios
          for(int g = 0; g < numberOfExtractedGenes; g++)
          {
            // Plain difference, e.g. test 1.5 and reference 0.5 give 1.0.
            logRatioProfile[g] = test[j][g] - reference[i][g];
          }

          // generate sequences
          logRatioSequences[i*numberOfTestColumns + j] = new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet, logRatioProfile), 0);
        }
      }
    }

    // generate the transcription profiles
    profiles = new Sample_2(logRatioSequences);
  }

//----------------------------------------------------------------------------------------------

  public Sample_2 getProfiles()
  {
    // Returns the stored sample itself, built during construction.
    return profiles;
  }

//----------------------------------------------------------------------------------------------

  public int getNumberOfLoadedGenes()
  {
    return numberOfExtractedGenes;
  }

//----------------------------------------------------------------------------------------------

  public int[] getStartPositions()
  {
    return startPosition.clone();
  }

//----------------------------------------------------------------------------------------------

  public int[] getStopPositions()
  {
    return stopPosition.clone();
  }

//----------------------------------------------------------------------------------------------

  public String[] getAffyId()
  {
    return affyID.clone();
  }

//----------------------------------------------------------------------------------------------

  public String[] getGeneId()
  {
    return geneID.clone();
  }

//----------------------------------------------------------------------------------------------

  public double[] getReference(int number)
  {
    // number indexes the order of referenceColumns, not the file column.
    return reference[number].clone();
  }

//----------------------------------------------------------------------------------------------

  public double[] getTest(int number)
  {
    // Returns the stored row itself, so changes made by the caller reach this object's data.
    return test[number];
  }

//----------------------------------------------------------------------------------------------

}
