package MelnoVan;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ListMapper {
  
  private static final int chrCol = 0;
  private static final int probeStartCol = 1;
  private static final int probeStopCol = 2;

  private int numberOfProbes;
  private int[] probeStart;
  private int[] probeStop;
  private String[] probeChrLabel;

  private String dataFile;

  /**
   * Constructor Method for an object from class ListMapper. This constructor
   * loads the chromosome labels and start and stop positions of all probes
   * from the given tab separated text file (first line is a header).
   *
   * @param dataFile
   *            - Filepath, to text file containing data
   * @param statistic
   *            - if true, the number of loaded probes is reported
   */
  public ListMapper(String dataFile, boolean statistic) throws Exception {

    // save data file name
    this.dataFile = dataFile;
    
    
    // Set up Reader for first pass through file
    BufferedReader loader = null;
    try {
      loader = new BufferedReader(new FileReader(dataFile));
    } catch (FileNotFoundException e) {
      System.out.println("Data set file '" + dataFile + "' not found!");
      System.exit(1);
    }

    // 1st pass: just count the number of probes in the current data set number
    // of probes is the number of lines in the data file without the header
    String readedLine = loader.readLine();
    readedLine.split("\t");

    // number of data rows
    int rowCounter = 0;

    while ((readedLine = loader.readLine()) != null){
        rowCounter++;
      }
    numberOfProbes = rowCounter;

    // Define memory for probe start, stop and chromosome labels
    // define objects of appropriate size
    this.probeStart = new int[this.numberOfProbes];
    this.probeStop = new int[this.numberOfProbes];
    this.probeChrLabel = new String[this.numberOfProbes];

    if (statistic) {
      System.out.println(this.numberOfProbes + " probes loaded");
    }

    // close reader file
    loader.close();
    
    // Set up Reader for second pass through file
    try {
      loader = new BufferedReader(new FileReader(dataFile));
    } catch (FileNotFoundException e) {
      System.out.println("Data set file '" + dataFile + "' not found!");
      System.exit(1);
    }
    
    // Skip first line
    try {
      loader.readLine();
      // Store info on probe locations
      loadProbes(loader);
    } finally {
      // close reader
      loader.close();
    }
  }

  /**
   * Reads chromosome label, start and stop position of each probe line by line.
   *
   * @param loader
   *            - reader positioned behind the header line
   */
  private void loadProbes(BufferedReader loader) throws Exception {
    String readedLine;

    // Define variables used within the loop
    int currentArrayEntry;
    String[] columns = null;

    currentArrayEntry = 0;

    // parse columns in data file one by one in current line
    while ((readedLine = loader.readLine()) != null) {
      columns = readedLine.split("\t");

      // get chromosomal layout of probe start
      this.probeStart[currentArrayEntry] = Integer
          .parseInt(columns[probeStartCol]);
      this.probeStop[currentArrayEntry] = Integer
          .parseInt(columns[probeStopCol]);

      this.probeChrLabel[currentArrayEntry] = columns[chrCol].split("_")[0];

      currentArrayEntry++;
    }
  }

  /**
   * Marks each probe that contains one of the positions listed in the given file
   * and writes the result to the output file.
   *
   * @param file
   *            - file with chromosome and position per line (first line is a header)
   * @param outputFile
   *            - file the mapping table is written to
   */
  public void mapSinglePositionsToProbes(String file, String outputFile)
      throws IOException {
    
    BufferedReader loader = null;
    
    // Set up Reader object to read from file
    try {
      loader = new BufferedReader(new FileReader(file));
    } catch (FileNotFoundException e) {
      System.out.println("Mapping file '" + file + "' not found!");
      System.exit(1);
    }
    
    // Skip first line
    loader.readLine();
    
    String readedLine;

    // Define variables used within the loop
    String[] columns = null;
    int row = 2, searchStartPos = 0;
    int[] mapping = new int[this.numberOfProbes];
    int[] rows = new int[this.numberOfProbes];
    String chr;
    int loc;

    // parse columns in data file one by one in current line
    try {
      while ((readedLine = loader.readLine()) != null) {
        columns = readedLine.split("\t");
        chr = columns[0];
        loc = Integer.parseInt(columns[1]);
      
        for(int i = searchStartPos; i < this.numberOfProbes; i++){
          if(chr.equals(this.probeChrLabel[i])){
            if(loc >= this.probeStart[i] && loc <= this.probeStop[i]){
              mapping[i] = 1;
              rows[i] = row;
            }
            else if(loc < this.probeStart[i]){
              searchStartPos = Math.max(0, i - 1);
              break;
            }
          }
        }
        row++;
      }
    } finally {
      // Close reader
      loader.close();
    }
    System.out.println("Matching finished.");
    
    StringBuffer res = new StringBuffer(10000);
    res.append("Chr\tStart\tStop\tMatch\tRow\n");
    
    int counter = 0;
    
    // Report Mappings
    for(int i = 0; i < this.numberOfProbes; i++){
      res.append(this.probeChrLabel[i]);
      res.append("\t");
      res.append(this.probeStart[i]);
      res.append("\t");
      res.append(this.probeStop[i]);
      res.append("\t");
      res.append(mapping[i]);
      res.append("\t");
      if(rows[i] != 0){
        res.append(rows[i]);
        counter++;
      }
      else{
        res.append("NA");
      }
      res.append("\n");
    }
    
    System.out.println(counter + " Matches");
    // write specified output string to specified output file
    System.out.println("Writing output.");
    MelnoVan_2.writeStringToFile(outputFile, res.toString());
  }
}
