/*
 * Stores scored candidates (identifier, log ratio, posterior, strand) in a growable array and
 * reports them in several orders. Candidate.compareTo reads the outer fields sortingCriteria and
 * increasing, so each reporting method sets them before calling Arrays.sort. Each reporting method
 * first swaps the stored array for a copy trimmed to the filled slots and then sorts that copy in
 * place, so the order persists into later calls. Selected rows go to MelnoVan_2.writeStringToFile,
 * to ChIPchipCandidateContainerForViterbi instances whose summaries are printed, or to both.
 */
package IxmeTec;

import MelnoVan.MelnoVan_2;

import java.io.IOException;
import java.util.Arrays;

/**
 * A ChIPchipCandidateComparisonContainer is a container for candidates that
 * allows for multiple sorting criterias and resulting different candidate
 * selections.
 */

public class ChIPchipCandidateComparisonContainer {
/**
 * @uml.property  name="sortingCriteria"
 */
private int sortingCriteria;
/**
 * @uml.property  name="increasing"
 */
private boolean increasing;
/**
 * @uml.property  name="candidate"
 */
private Candidate [] candidate;
/**
 * These are the codes for sortingCriteria. compareTo treats any other code as equal, and because
 * Arrays.sort is stable for object arrays, the sort then keeps insertion order.
 */
public static final int SortByLogRatios=0;
public static final int SortByBindingPosterior=1;
public static final int SortByIdentifier=2;
/**
 * This private class implements comparison functions that allow for sorting.
 */
private class Candidate implements Comparable, Cloneable
	{
	/**
	 * @uml.property  name="identifier"
	 */
	private String identifier;
	/**
	 * @uml.property  name="logRatio"
	 */
	private double logRatio;
	/**
	 * @uml.property  name="gamma"
	 */
	private double gamma;
	/**
	 * @uml.property  name="strand"
	 */
	private int strand;
	
	public Candidate(String identifier, double logRatio, double gamma,int strand)
		{
		this.identifier = identifier;
		this.logRatio = logRatio;
		this.gamma = gamma;
		this.strand = strand;
		}
	
	public boolean equals(String identifier)
		{
		return this.identifier.equals(identifier);
		}
	
	/**
	 * @return
	 * @uml.property  name="identifier"
	 */
	public String getIdentifier()
		{
		return identifier;
		}

	public String toString()
		{
		// Values are truncated through round, so a log ratio of 1.239 prints as 1.23.
		return new String(identifier+"\t"+
				  round(logRatio) + "\t" +
				  round(gamma) + "\t" +
				  strand);
		}
	
	/**
	 * With increasing false every sign is flipped, so log ratios 0.5 and 2.0 sort as 2.0, 0.5.
	 */
	public int compareTo(Object o)
		{
		Candidate c = (Candidate)o;
		
		// String.compareTo orders by char value, so "B" sorts before "a".
		if (sortingCriteria == ChIPchipCandidateComparisonContainer.SortByIdentifier){
			if(identifier.compareTo(c.identifier) < 0)
				{if (increasing) return -1; else return 1;}
			else if (identifier.equals(c.identifier))
				return 0;
			else {if (increasing) return 1; else return -1;}			
			}
		
		if (sortingCriteria == ChIPchipCandidateComparisonContainer.SortByLogRatios){
			if(logRatio < c.logRatio)
				{if (increasing) return -1; else return 1;}
			else if (logRatio == c.logRatio)
				return 0;
			else {if (increasing) return 1; else return -1;}			
			}
		
		if (sortingCriteria == ChIPchipCandidateComparisonContainer.SortByBindingPosterior){
			if(gamma < c.gamma)
				{if (increasing) return -1; else return 1;}
			else if (gamma == c.gamma)
				return 0;
			else {if (increasing) return 1; else return -1;}			
			}
		
		return 0;
		}
	
	public Candidate clone()
		{
		Candidate res = new Candidate(identifier,logRatio,gamma,strand);
		return res;
		}
	}
	
private int currentNumberOfCandidates = 0;
/**
 * This is the capacity used for growth. It can exceed candidate.length after a report trims the
 * array, but it never falls below it.
 */
private int maxNumberOfCandidates = 10000;


public ChIPchipCandidateComparisonContainer()
	{
	candidate = new Candidate [maxNumberOfCandidates];
	}

	public void addCandidate(String identifier, double logRatio, double gamma,
			int strand)
	{
	// This also fires on the first add after any report, because reports trim the array to exactly
	// currentNumberOfCandidates. For example, a report over 50 entries leaves a length of 50, and
	// the 51st add then allocates maxNumberOfCandidates*2 = 20000 slots.
	if (currentNumberOfCandidates == candidate.length)
		{
		Candidate [] res = new Candidate [maxNumberOfCandidates*2];
		for (int i = 0; i < currentNumberOfCandidates; i++)
			res[i] = candidate[i].clone();
		candidate = res;
		maxNumberOfCandidates *= 2;
		}

	candidate[currentNumberOfCandidates] =
		new Candidate(identifier, logRatio, gamma, strand);
	currentNumberOfCandidates++;
	System.out.println(currentNumberOfCandidates);
	}

public void getSortedList(String file,
						  int sortingCriteria, boolean increasing) throws IOException
	{
	this.sortingCriteria = sortingCriteria;
	this.increasing = increasing;
	
	// Trimming keeps null slots out of Arrays.sort, whose compareTo calls would fail on them.
	Candidate[] res = new Candidate[currentNumberOfCandidates];
	for (int i = 0; i < currentNumberOfCandidates; i++)
		res[i] = candidate[i].clone();
	candidate = res;
	Arrays.sort(candidate);
	
	StringBuffer list = new StringBuffer(10000);

	
	for (int i = 0; i < currentNumberOfCandidates; i++)
		{
		list.append(candidate[i].toString());
		list.append("\n");
		}
	
	
	MelnoVan_2.writeStringToFile(file,list.toString());
	}

public void getLogRatioCandidates(double logRatioThreshold,String file) throws IOException
	{
	sortingCriteria = ChIPchipCandidateComparisonContainer.SortByLogRatios;
	increasing = false;
	
	Candidate[] res = new Candidate[currentNumberOfCandidates];
	for (int i = 0; i < currentNumberOfCandidates; i++)
		res[i] = candidate[i].clone();
	candidate = res;
	Arrays.sort(candidate);
	
	StringBuffer list = new StringBuffer(10000);

	double minStatePosterior = Double.MAX_VALUE;
	// Because the sort is descending, the first ratio below the threshold ends the scan. Ratios
	// 2.0, 1.5 and 0.8 with a threshold of 1.0 keep the first two. If none qualify, the printed
	// minimum stays Double.MAX_VALUE and an empty string is written.
	for (int i = 0; (i < currentNumberOfCandidates)&&(candidate[i].logRatio>=logRatioThreshold); i++)
		{
		if (candidate[i].gamma < minStatePosterior) minStatePosterior = candidate[i].gamma;
		list.append(candidate[i].toString());
		list.append("\n");
		}
	 
	System.out.println("Minimum State Posterior: "+minStatePosterior);
	
	MelnoVan_2.writeStringToFile(file,list.toString());
	}

/**
 * numberOfCandidates must not exceed the stored count, or the loops index past the trimmed array.
 */
public void getCandidatesForDirectComparison(int numberOfCandidates,String file) throws IOException
	{
	sortingCriteria = ChIPchipCandidateComparisonContainer.SortByLogRatios;
	increasing = false;
	
	Candidate[] res = new Candidate[currentNumberOfCandidates];
	for (int i = 0; i < currentNumberOfCandidates; i++)
		res[i] = candidate[i].clone();
	candidate = res;
	Arrays.sort(candidate);
	
	int [] genevestigatorCategories = {ChIPchipCandidateContainerForStatePosterior.Seed,
			ChIPchipCandidateContainerForStatePosterior.Silique,
			ChIPchipCandidateContainerForStatePosterior.Inflorescence
			};
	
		ChIPchipCandidateContainerForViterbi lrCand =
			new ChIPchipCandidateContainerForViterbi(genevestigatorCategories, "ABI3");
		
		//	shortlist according to the log ratio
		for (int i = 0; i < numberOfCandidates; i++) 
			lrCand.addCandidate(candidate[i].identifier, 1, candidate[i].logRatio, candidate[i].gamma, candidate[i].strand);

		System.out.println(lrCand.toString(3));	
	
		//	sort according to binding posterior
	sortingCriteria = ChIPchipCandidateComparisonContainer.SortByBindingPosterior;
		// This re-sorts the same array in place, with the highest posterior first because
		// increasing is still false. lrCand already holds copies of the values, so it is
		// unaffected.
		Arrays.sort(candidate);
	
		ChIPchipCandidateContainerForViterbi bpCand =
			new ChIPchipCandidateContainerForViterbi(genevestigatorCategories, "ABI3");
		
		for (int i = 0; i < numberOfCandidates; i++) 
			bpCand.addCandidate(candidate[i].identifier, 1, candidate[i].logRatio, candidate[i].gamma, candidate[i].strand);
	
		System.out.println(bpCand.toString(3));
	
		System.out.println(numberOfCandidates+"(4):\t"+
				lrCand.getNumberOfCandidates(3)+
				" : "+
				bpCand.getNumberOfCandidates(3));
	}

public void getBindingPosteriorCandidates(double logRatioThreshold,String file) throws IOException
	{
	sortingCriteria = ChIPchipCandidateComparisonContainer.SortByLogRatios;
	increasing = false;
	
	Candidate[] res = new Candidate[currentNumberOfCandidates];
	for (int i = 0; i < currentNumberOfCandidates; i++)
		res[i] = candidate[i].clone();
	candidate = res;
	Arrays.sort(candidate);
	
	int [] genevestigatorCategories = {ChIPchipCandidateContainerForStatePosterior.Seed,
			ChIPchipCandidateContainerForStatePosterior.Silique,
			ChIPchipCandidateContainerForStatePosterior.Inflorescence
			};
		
				
		
		
		ChIPchipCandidateContainerForViterbi lrCand =
			new ChIPchipCandidateContainerForViterbi(genevestigatorCategories, "ABI3");
		
		// The lowest posterior among the log-ratio picks becomes the cutoff for the second pass.
		// If no candidate passes the threshold, it stays Double.MAX_VALUE and the second pass
		// selects nothing.
		double minStatePosterior = Double.MAX_VALUE;
		for (int i = 0; (i < currentNumberOfCandidates)&&(candidate[i].logRatio>=logRatioThreshold); i++) 
			{
			lrCand.addCandidate(candidate[i].identifier, 1, candidate[i].logRatio, candidate[i].gamma, candidate[i].strand);
			if (candidate[i].gamma < minStatePosterior) minStatePosterior = candidate[i].gamma;
			}

		System.out.println(lrCand.toString(4));	
	
		
	sortingCriteria = ChIPchipCandidateComparisonContainer.SortByBindingPosterior;
		Arrays.sort(candidate);
	
	
		
		ChIPchipCandidateContainerForViterbi bpCand =
			new ChIPchipCandidateContainerForViterbi(genevestigatorCategories, "ABI3");
		
		StringBuffer list = new StringBuffer(10000);
		double minLogRatio = Double.MAX_VALUE;
		// After the descending posterior sort, this keeps every earlier pick plus any other
		// candidate with at least that posterior. Picks at 0.9 and 0.7 give a cutoff of 0.7, so an
		// unpicked candidate at 0.75 is added.
		for (int i = 0; (i < currentNumberOfCandidates)&&(candidate[i].gamma>=minStatePosterior); i++) 
			{
			list.append(candidate[i].toString());
			list.append("\n");
			bpCand.addCandidate(candidate[i].identifier, 1, candidate[i].logRatio, candidate[i].gamma, candidate[i].strand);
			if (candidate[i].logRatio<logRatioThreshold) if (candidate[i].logRatio<minLogRatio) minLogRatio=candidate[i].logRatio;
			}
	
		System.out.println("\n---------------------\n");
		System.out.println(bpCand.toString(4));
		
		MelnoVan_2.writeStringToFile(file,list.toString());
	}

/**
 * Truncates value to two digits after the decimal point.
 */

private static double round(double value)
	{
	// The int cast truncates toward zero, so -1.239 becomes -1.23. Products outside the int range
	// clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
	return ((double)((int)(value*100)))/100;
	}

	
}
