/*
 * Reads a tab-separated locus table (identifier, start, end, strand, optional gene name) into
 * parallel lists, then lets callers attach expression vectors to loci and derive pairwise
 * statistics along the file order. Vectors added to the same locus are summed element-wise while a
 * per-locus counter records how many were added. isComplete() must run once after all additions so
 * the sums become means before the log-ratio methods read them. A locus counts as measured when
 * its counter is above zero. The pair-selection methods return index lists whose layout (left
 * index only, or alternating left/right entries) must match the expression-level and distance
 * variant used with them.
 */
package RenteFen;

import DralaNo.DralaNo_2;

import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.ContinuousAlphabet;
import de.alvitro.seqsignals.data.DiscreteAlphabet;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.data.sequences.ArbitrarySequence;
import de.alvitro.seqsignals.data.sequences.ByteSequence;
import de.alvitro.seqsignals.models.HiddenMarkovModels.EmissionSequenceInhomogeneous;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ChromosomeFileLoader {

	/**
	 * Parallel lists indexed by row order of the file, so index i in each of them refers to the
	 * same locus.
	 */
	private ArrayList<String> locusID = new ArrayList<>(10000);
	private ArrayList<Integer> start = new ArrayList<>(10000);
	private ArrayList<Integer> end = new ArrayList<>(10000);
	/**
	 * Strand is parsed as an integer; the sequence builders compare it against 1 and -1.
	 */
	private ArrayList<Integer> strand = new ArrayList<>(10000);
	private ArrayList<String> gene = new ArrayList<>(10000);
	/**
	 * One expression vector per locus, sized only after loading has counted the rows; slots stay
	 * null for loci never given data.
	 */
	private ArrayList<Double>[] expressionData;
	/**
	 * Number of vectors added per locus; zero marks an unmeasured locus and any larger value is
	 * the divisor used when renormalizing.
	 */
	private ArrayList<Integer> numberOfAffyIDsPerLocusID = new ArrayList<>(10000);
	private int numberOfLocusIdentifiers;
        /**
         * Keeps renormalization from dividing the sums a second time.
         */
        private boolean isComplete = false;
        /**
         * Largest counter seen so far, used to size the histogram in getStatistic.
         */
        private int maximalAffyIDsPerLocusID = 0;


	public ChromosomeFileLoader(String file, boolean readHeadline) throws IOException {
		loadInfo(file, readHeadline);
	}

	/**
	 * Each line needs at least four tab-separated fields, and fields 1 to 3 must parse as integers
	 * or NumberFormatException aborts loading. The gene name is stored only when a line has
	 * exactly five fields; otherwise an empty string keeps the lists aligned.
	 */
	private void loadInfo(String file, boolean readHeadline) throws IOException {
		BufferedReader table = null;
		try {
			table = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			// Reports the missing path on standard output, then rethrows so the constructor fails
			// as well.
			System.out.println("Cannot find file '" + file + "#!\n" + e);
			throw e;
		}
		try {
		// When readHeadline is true the first line is discarded as a header.
		if (readHeadline) {
			table.readLine();
		}
		numberOfLocusIdentifiers = 0;
		String line;
		while ((line = table.readLine()) != null) {
			String[] splittedLine = line.split("\t");
			int L = splittedLine.length;
			locusID.add(splittedLine[0]);
			start.add(Integer.parseInt(splittedLine[1]));
			end.add(Integer.parseInt(splittedLine[2]));
			strand.add(Integer.parseInt(splittedLine[3]));
			if (L == 5) {
				gene.add(splittedLine[4]);
			} else {
				gene.add("");
			}
                        // Every locus starts unmeasured until expression data is attached.
                        numberOfAffyIDsPerLocusID.add(0);
			numberOfLocusIdentifiers++;
		}
		} finally {
			// Closing in finally releases the reader even when a parse error escapes the loop.
			table.close();
		}
		// Created only after counting so there is exactly one slot per loaded row.
		expressionData = new ArrayList[numberOfLocusIdentifiers];
	}
	
	/**
	 * Linear scan over all identifiers.
	 */
	public boolean containsLocus(String locus) {
		return locusID.contains(locus);
	}
	
	/**
	 * Returns the first matching row, so with duplicate identifiers later rows are never reached;
	 * returns -1 when the locus is absent.
	 */
	private int getInternalIDOfLocus(String locus) {
		for (int i=0;i < numberOfLocusIdentifiers;i++) {
			if (locusID.get(i).equals(locus)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Unknown loci are ignored. The first vector is stored as given; later ones are summed into a
	 * new list, so [2,4] then [4,8] give [6,12] with counter 2, which renormalization turns into
	 * [3,6].
	 */
	public void addExpressionDataToLocus(String locus, ArrayList<Double> expressionDataForLocus) {
		if (containsLocus(locus)) {
			int id = getInternalIDOfLocus(locus);
                        int freq = numberOfAffyIDsPerLocusID.get(id);
                        if (freq == 0) {
                            expressionData[id] = expressionDataForLocus;
                        } else {
                            expressionData[id] = addExpression(expressionData[id], expressionDataForLocus);
                        }
                        numberOfAffyIDsPerLocusID.set(id, freq + 1);
                        if (freq + 1 > maximalAffyIDsPerLocusID) {
                            maximalAffyIDsPerLocusID = freq + 1;
                        }
		}
	}
        
        /**
         * Sums over the length of old, so add must have at least as many entries.
         */
        private static ArrayList<Double> addExpression(ArrayList<Double> old, ArrayList<Double> add) {
            int N = old.size();
            ArrayList<Double> res = new ArrayList<>(N);
            for (int i=0;i < N;i++) {
                res.add(old.get(i) + add.get(i));
            }
            return res;
        }
        
        /**
         * Divides each summed vector by its counter to obtain means; loci with one vector already
         * hold a mean and loci with none have no vector.
         */
        private void renormalizeExpressionData() {
            for (int i=0;i < numberOfLocusIdentifiers;i++) {
                if (numberOfAffyIDsPerLocusID.get(i) > 1) {
                    int N = expressionData[i].size();
                    for (int j=0;j < N;j++) {
                        expressionData[i].set(j, expressionData[i].get(j) / numberOfAffyIDsPerLocusID.get(i));
                    }
                }
            }
        }
        
        /**
         * Call after all expression data has been added and before any expression-based query;
         * repeated calls do nothing, and data added afterwards stays summed.
         */
        public void isComplete() {
            if (!isComplete) {
                renormalizeExpressionData();
                isComplete = true;
            }
        }
        
        /**
         * Always prints the locus count; the histogram of how many loci received 0, 1, 2 … vectors
         * appears only after isComplete().
         */
        public void getStatistic() {
            System.out.println("--- Chromosome File ---");
            System.out.println("locusIDs:\t" + numberOfLocusIdentifiers);
            if (isComplete) {
                int[] frequencyOfAffyIDsPerLocusIDs = new int[maximalAffyIDsPerLocusID + 1];
                int N = numberOfLocusIdentifiers;
                for (int i=0;i < N;i++) {
                    frequencyOfAffyIDsPerLocusIDs[numberOfAffyIDsPerLocusID.get(i)]++;
                }
                for (int i=0;i < maximalAffyIDsPerLocusID + 1;i++) {
                    // Percentage truncated to four decimals: 3 of 7 loci gives 0.4285714 × 1000000
                    // = 428571 after the int cast, divided by 10000.0 = 42.8571.
                    double w = (int)((double)frequencyOfAffyIDsPerLocusIDs[i] / N * 1000000) / 10000.0;
                    System.out.println("locusID to " + i + " affy IDs:\t" + w + "%\t\t(" + frequencyOfAffyIDsPerLocusIDs[i] + ")");
                }
            }
        }
        
        /**
         * Considers adjacent rows t and t+1 that are both measured and have the requested strands,
         * and returns t when start(t+1) − end(t) is at most distanceThreshold; callers take the
         * partner as t+1.
         */
        public ArrayList<Integer> getGeneIndexes(int distanceThreshold, int strandFirst, int strandSecond) {
            int N = numberOfLocusIdentifiers;
            ArrayList<Integer> geneIndexes = new ArrayList<>(10000);
            for (int t=0;t < N-1;t++) {
                if (numberOfAffyIDsPerLocusID.get(t) > 0 && numberOfAffyIDsPerLocusID.get(t+1) > 0) {
                    if (strand.get(t) == strandFirst && strand.get(t+1) == strandSecond) {
                        int dist = start.get(t+1) - end.get(t);
                        if (dist <= distanceThreshold) {
                            geneIndexes.add(t);
                        }
                        // Together with the loop increment this resumes after t+1, whether or not
                        // the distance passed, so two accepted pairs never share a locus.
                        t++;
                    }
                }
            }
            return geneIndexes;
        }
        
        /**
         * Pairs each measured locus whose direct successor is unmeasured with the nearest measured
         * locus further on, appending both indexes so the list alternates left and right entries,
         * and prints how many pairs were found.
         */
        public ArrayList<Integer> getGeneIndexesForNotDirectlyNeighboringGenes() {
            int N = numberOfLocusIdentifiers;
            ArrayList<Integer> geneIndexes = new ArrayList<>(10000);
            int c = 0;
            for (int t=0;t < N-1;t++) {
                if (numberOfAffyIDsPerLocusID.get(t) > 0 && numberOfAffyIDsPerLocusID.get(t+1) == 0) {
                    // Suche nächsten Gen mit nicht 0 Expressionswerten
                    int p = t + 2; // Wir fangen direkt 2 nach t an (t + 1 ist 0)
                    int f = 0;
                    boolean notFound = true;
                    // The scan runs on to N, but notFound stops later hits from overwriting f, so
                    // f ends as the nearest measured locus after t+1.
                    while (p < N) {
                        if (notFound && numberOfAffyIDsPerLocusID.get(p) > 0) {
                            notFound = false;
                            f = p;
                        }
                        p++;
                    }
                    if (!notFound) {
                        geneIndexes.add(t);
                        geneIndexes.add(f);
                        // Setting t to f, plus the loop increment, resumes the scan after f, so f
                        // never starts another pair.
                        t = f;
                        c++;
                    }
                }
            }
            System.out.println("Number of genes without direct measured neighbor: " + c);
            return geneIndexes;
        }
        
        /**
         * Same search as the no-argument version, but a pair is kept only if start(f) − end(t) is
         * strictly below distanceThreshold; the scan still jumps past f when the pair is rejected.
         */
        public ArrayList<Integer> getGeneIndexesForNotDirectlyNeighboringGenes(int distanceThreshold) {
            int N = numberOfLocusIdentifiers;
            ArrayList<Integer> geneIndexes = new ArrayList<>(10000);
            int c = 0;
            for (int t=0;t < N-1;t++) {
                if (numberOfAffyIDsPerLocusID.get(t) > 0 && numberOfAffyIDsPerLocusID.get(t+1) == 0) {
                    // Suche nächsten Gen mit nicht 0 Expressionswerten
                    int p = t + 2; // Wir fangen direkt 2 nach t an (t + 1 ist 0)
                    int f = 0;
                    boolean notFound = true;
                    while (p < N) {
                        if (notFound && numberOfAffyIDsPerLocusID.get(p) > 0) {
                            notFound = false;
                            f = p;
                        }
                        p++;
                    }
                    if (!notFound) {
                        if (start.get(f) - end.get(t) < distanceThreshold) {
                            geneIndexes.add(t);
                            geneIndexes.add(f);
                        }
                        t = f;
                        c++;
                    }
                }
            }
            return geneIndexes;
        }
        
        /**
         * Expects the left-index list from getGeneIndexes: row 0 holds the mean log2 ratio of each
         * left locus, row 1 that of the row directly after it.
         */
        public double[][] getExpressionLevelsForGenePairStudies(int[] ref, int[] test, ArrayList<Integer> genes) {
            int N = genes.size();
            double[][] res = new double[2][N];
            for (int i=0;i < N;i++) {
                int gene = genes.get(i);
                res[0][i] = getMeanLogExpressionLevel(ref, test, gene);
                res[1][i] = getMeanLogExpressionLevel(ref, test, gene+1);
            }
            return res;
        }
        
        /**
         * Expects an alternating list, so pair i/2 fills column i/2; for example [3,5,9,12] gives
         * two columns, for loci 3/5 and 9/12.
         */
        public double[][] getExpressionLevelsForGenePairStudiesForNotDirectlyNeighboringGenes(int[] ref, int[] test, ArrayList<Integer> genes) {
            int N = genes.size();
            double[][] res = new double[2][N / 2];
            for (int i=0;i < N;i += 2) {
                int g1 = genes.get(i);
                int g2 = genes.get(i+1);
                res[0][i / 2] = getMeanLogExpressionLevel(ref, test, g1);
                res[1][i / 2] = getMeanLogExpressionLevel(ref, test, g2);
            }
            return res;
        }
        
        /**
         * Gap from the end of each listed locus to the start of the following row, negative when
         * the two overlap.
         */
        public int[] getGeneDistances(ArrayList<Integer> genes) {
            int N = genes.size();
            int[] res = new int[N];
            for (int i=0;i < N;i++) {
                int g = genes.get(i);
                res[i] = start.get(g+1) - end.get(g);
            }
            return res;
        }
        
        /**
         * Same gap for alternating pairs, giving one entry per pair.
         */
        public int[] getGeneDistancesForNotDirectlyNeighboringGenes(ArrayList<Integer> genes) {
            int N = genes.size();
            int[] res = new int[N / 2];
            for (int i=0;i < N;i+=2) {
                int g1 = genes.get(i);
                int g2 = genes.get(i+1);
                res[i / 2] = start.get(g2) - end.get(g1);
            }
            return res;
        }
        
        /**
         * Chains getGeneIndexes and getExpressionLevelsForGenePairStudies, passes both rows to
         * DralaNo_2.cor and returns its result.
         */
        public double getCorrelation(int distanceThreshold, int strandFirst, int strandSecond, int[] ref, int[] test) throws Exception {
            ArrayList<Integer> genes = getGeneIndexes(distanceThreshold, strandFirst, strandSecond);
            double[][] expr = getExpressionLevelsForGenePairStudies(ref, test, genes);
            return DralaNo_2.cor(expr[0], expr[1]);
        }
        
        /**
         * Builds a sequence over measured loci only, in file order: each value is the mean log2
         * ratio, and each of the M−1 transitions between consecutive measured loci gets a byte
         * label derived from the two strands.
         */
        public Sequence getExpressionProfileForStrandModeling(int[] ref, int[] test, int distanceThreshold) throws Exception {
            int N = numberOfLocusIdentifiers;
            ArrayList<Double> geneExp = new ArrayList<>(5000);
            ArrayList<Integer> geneIndex = new ArrayList<>(5000);
            int M = 0;
            for (int t=0;t < N;t++) {
                if (numberOfAffyIDsPerLocusID.get(t) > 0) {
                    geneExp.add(getMeanLogExpressionLevel(ref, test, t));
                    geneIndex.add(t);
                    M++;
                }
            }
            double[] expr = new double[M];
            byte[] tc = new byte[M-1];
            for (int t=0;t < M;t++) {
                expr[t] = geneExp.get(t);
                if (t < M - 1) {
                    int firstGene = geneIndex.get(t);
                    int secondGene = geneIndex.get(t+1);
                    int strandFirst = strand.get(firstGene);
                    int strandSecond = strand.get(secondGene);
                    int dist= start.get(secondGene) - end.get(firstGene);
                    // The default 0 also applies when an unmeasured row separates the two measured
                    // loci.
                    tc[t] = 0;
                    // For adjacent rows, −1 then −1 gives 1 and −1 then 1 gives 1 only if the gap
                    // is below distanceThreshold; 1 then 1, 1 then −1 and any other strand values
                    // stay 0.
                    if (firstGene + 1 == secondGene) {
                        if (strandFirst == 1 && strandSecond == 1) {
                            tc[t] = 0;
                        }
                        if (strandFirst == -1 && strandSecond == -1) {
                            tc[t] = 1;
                        }
                        if (strandFirst == 1 && strandSecond == -1) {
                            tc[t] = 0;
                        }
                        if (strandFirst == -1 && strandSecond == 1 && dist < distanceThreshold) {
                            tc[t] = 1;
                        }
                    }
                }
            }
            // Values go on an unbounded continuous alphabet and labels on the two-symbol alphabet
            // "0","1"; the label sequence is one entry shorter than the value sequence.
            AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
            return new EmissionSequenceInhomogeneous(new ArbitrarySequence(alphabet, expr), new ByteSequence(new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(new String[] {"0","1"}, true))), tc));
        }
        
        /**
         * Same measured-locus profile, but a transition is labelled 1 when the gap is below
         * distanceThreshold regardless of strand; threshold 500 with end 1000 and next start 1400
         * gives gap 400 and label 1.
         */
        public Sequence getExpressionProfileForDistanceModeling(int[] ref, int[] test, int distanceThreshold) throws Exception {
            int N = numberOfLocusIdentifiers;
            ArrayList<Double> geneExp = new ArrayList<>(5000);
            ArrayList<Integer> geneStart = new ArrayList<>(5000);
            ArrayList<Integer> geneEnd = new ArrayList<>(5000);
            int M = 0;
            for (int t=0;t < N;t++) {
                if (numberOfAffyIDsPerLocusID.get(t) > 0) {
                    geneExp.add(getMeanLogExpressionLevel(ref, test, t));
                    geneStart.add(start.get(t));
                    geneEnd.add(end.get(t));
                    M++;
                }
            }
            double[] expr = new double[M];
            byte[] tc = new byte[M-1];
            for (int t=0;t < M;t++) {
                expr[t] = geneExp.get(t);
                if (t < M - 1) {
                    int dist= geneStart.get(t+1) - geneEnd.get(t);
                    if (dist >= distanceThreshold) {
                        tc[t] = 0;
                    } else {
                        tc[t] = 1;
                    }
                }
            }
            AlphabetContainer alphabet = new AlphabetContainer(new ContinuousAlphabet(new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE, Double.MAX_VALUE)));
            return new EmissionSequenceInhomogeneous(new ArbitrarySequence(alphabet, expr), new ByteSequence(new AlphabetContainer(new DiscreteAlphabet(new DiscreteAlphabet.DiscreteAlphabetParameterSet(new String[] {"0","1"}, true))), tc));
        }
        
        /**
         * Start coordinates of measured loci in the same order as the profiles above, so entry i
         * locates value i of those sequences.
         */
        public int[] getChromosomalLocationsOfProfile() {
            ArrayList<Integer> chrLoc = new ArrayList<>(1000);
            int N = numberOfLocusIdentifiers;
            for (int t=0;t < N;t++) {
                if (numberOfAffyIDsPerLocusID.get(t) > 0) {
                    chrLoc.add(start.get(t));
                }
            }
            N = chrLoc.size();
            int[] res = new int[N];
            for (int i=0;i < N;i++) {
                res[i] = chrLoc.get(i);
            }
            return res;
        }
        
        /**
         * Emits one line per consecutive pair of measured loci as gap, tab, and the right locus's
         * mean log2 ratio minus the left's, with no trailing newline.
         */
        public StringBuffer getExpDiffOfNeighboringGenes(int[] ref, int[] test) {
            int N = numberOfLocusIdentifiers;
            ArrayList<Integer> measuredGenes = new ArrayList<>(1000);
            for (int i=0;i < N;i++) {
                if (numberOfAffyIDsPerLocusID.get(i) > 0) {
                    measuredGenes.add(i);
                }
            }
            int L = measuredGenes.size();
            int[] dist = new int[L - 1];
            double[] expDiff = new double[L - 1];
            for (int i=1;i < L;i++) {
                dist[i-1] = start.get(measuredGenes.get(i)) - end.get(measuredGenes.get(i-1));
                expDiff[i-1] = getMeanLogExpressionLevel(ref, test, measuredGenes.get(i)) - getMeanLogExpressionLevel(ref, test, measuredGenes.get(i-1));
            }
            StringBuffer res = new StringBuffer(10000);
            for (int i=0;i < L - 1;i++) {
                res.append(dist[i]);
                res.append("\t");
                res.append(expDiff[i]);
                if (i != L-2) {
                    res.append("\n");
                }
            }
            return res;
        }
        
        /**
         * Averages the entries at the ref indexes and at the test indexes and returns log2(test
         * mean / ref mean); ref mean 2 and test mean 8 give log2(4) = 2. The locus must have
         * expression data, and an empty index array yields NaN from 0/0.
         */
        private double getMeanLogExpressionLevel(int[] ref, int[] test, int gene) {
            int N = ref.length;
            double r = 0;
            for (int i=0;i < N;i++) {
                r += expressionData[gene].get(ref[i]);
            }
            r /= N;
            N = test.length;
            double t = 0;
            for (int i=0;i < N;i++) {
                t += expressionData[gene].get(test[i]);
            }
            t /= N;
            return Math.log(t / r) / Math.log(2);
        }
}
