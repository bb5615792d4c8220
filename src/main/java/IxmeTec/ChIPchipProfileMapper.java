package IxmeTec;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * extracts log-ratios from the ChIP-on-chip data for each of
 * the annotated probe ids belonging to a particular chromosome and writes them in the format needed for {@link ChIPchipProfileLoader}
 *
 */
public class ChIPchipProfileMapper {

	protected int numberOfColumnsChromosomeFile = 5;
	protected int[] numberOfGenesPerChromosome = new int[] { 8057, 5216, 6382, 4887, 7220 };
	protected int numberOfColumnsInChIPchipFile = 2;
	protected String[] chromosomes = new String[] { "1", "2", "3", "4", "5" };
	protected int numberOfChromosomes = 5;
	protected int numberOfColumns;

	private String headline;

	protected int idColumn = 0;

	protected int[] mappedGenes;// number of mapped genes per chromosome

	public ChIPchipProfileMapper(String chrFilesPath, String chIPchipDataFile, String outputPath) throws IOException {

		this.numberOfColumns = this.numberOfColumnsChromosomeFile + this.numberOfColumnsInChIPchipFile - 1;
		this.mappedGenes = new int[this.numberOfChromosomes];

		BufferedReader chrFileLoader = null;
		BufferedReader chIPchipDataFileLoader = null;
		FileWriter profileWriter = null;

		for (int i = 0; i < this.numberOfChromosomes; i++) { // read in a chromosome file, look at each column and the corresponding value in the chIPchip
			try {
				chrFileLoader = new BufferedReader(new FileReader(chrFilesPath + this.chromosomes[i] + ".txt")); // load the chromosome file and extract
				// column data

			} catch (FileNotFoundException e) {
				System.out.println("File: " + chrFilesPath + this.chromosomes[i] + ".txt" + " not found!");
				throw e;
			}
			String[][] columns = new String[this.numberOfGenesPerChromosome[i]][this.numberOfColumns];
			columns = this.loadChromosomeData(chrFileLoader, columns);// one row per gene, one column per attribute

			try {
				chIPchipDataFileLoader = new BufferedReader(new FileReader(chIPchipDataFile));

			} catch (FileNotFoundException e) {
				System.out.println("File: " + chIPchipDataFile + " not found!");
				throw e;
			}
			try {
				profileWriter = new FileWriter(outputPath + this.chromosomes[i] + ".txt");

			} catch (IOException e) {
				System.out.println("File: " + outputPath + this.chromosomes[i] + ".txt" + " not created!");
				throw e;
			}
			this.mapChIPchipDataToChromosome(i, columns, chIPchipDataFileLoader, profileWriter);
		}
		System.out.println(chromosomeStatistic());
		writeStringToFile(outputPath + "statistics.txt", chromosomeStatistic());
	}

	private String[][] loadChromosomeData(BufferedReader chrFileLoader, String[][] columns) throws IOException {

		this.headline = chrFileLoader.readLine();

		String readedLine;
		String[] columnsData;
		int row = 0;
		while ((readedLine = chrFileLoader.readLine()) != null) {

			columnsData = readedLine.split("\t");
			int L = columnsData.length;
			for (int i = 0; i < L; i++) {
				columns[row][i] = columnsData[i];
			}
			row++;
		}
		chrFileLoader.close();
		return columns;
	}

	protected void mapChIPchipDataToChromosome(int chr, String[][] columns, BufferedReader chIPchipDataFileLoader, FileWriter profileWriter)
			throws IOException {

		ArrayList<Integer> mappedGenes = new ArrayList<Integer>(1000);

		this.headline = this.headline + "\t" + chIPchipDataFileLoader.readLine().split("\t")[1];// append the header of the data column
		String readedLine;
		String[] row;
		int i, j;

		while ((readedLine = chIPchipDataFileLoader.readLine()) != null) { // read out the chIPchipData file and look if we found a gene id in current
			// chromosome
			row = readedLine.split("\t");

			for (i = 0; i < this.numberOfGenesPerChromosome[chr]; i++) { // for each gene on the actual chromosome

				if (columns[i][this.idColumn].equals(row[0])) { // 0 = gene_id // found one entry
					for (j = 1; j < this.numberOfColumnsInChIPchipFile; j++) {
						columns[i][this.numberOfColumnsChromosomeFile - 1 + j] = row[j]; // copy the data columns behind the chromosome columns
					}
					mappedGenes.add(i);
					this.mappedGenes[chr]++;
				}
			}
		}

		chIPchipDataFileLoader.close();

		profileWriter.write(this.headline + "\n"); // write out head of the file

		for (i = 0; i < this.numberOfGenesPerChromosome[chr]; i++) {
			profileWriter.write(getLine(columns[i]) + "\n");
		}
		profileWriter.close();
	}

	protected static String getLine(String[] columns) {
		String res = "";
		int L = columns.length - 1;
		for (int i = 0; i < L; i++) {
			res = res + columns[i] + "\t";
		}
		res = res + columns[L];// dont connect last one with a tab so that can have a simple split at a tab when reading
		return res;
	}

	private String chromosomeStatistic() {
		String res = "";
		res = res + "--------------------------------------\n";
		res = res + "--------- Profile Picker -------------\n";
		res = res + "--------------------------------------\n";
		res = res + "Chr\t\tGenes\t\tMapped\n";
		res = res + "--------------------------------------\n";
		int sum = 0;
		for (int i = 0; i < this.numberOfChromosomes; i++) {
			res = res + this.chromosomes[i] + ":\t\t" + this.numberOfGenesPerChromosome[i] + ":\t\t" + this.mappedGenes[i] + "\n";
			sum = sum + this.mappedGenes[i];
		}
		res = res + "--------------------------------------\n";
		res = res + "total:\t\t" + sum + "\n";
		res = res + "======================================";
		return res;
	}

	private static void writeStringToFile(String file, String data) throws IOException {
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);

		} catch (IOException e) {
			System.out.println("File: " + file + " not created!");
			throw e;
		}

		writer.write(data);
		writer.close();
	}
}
