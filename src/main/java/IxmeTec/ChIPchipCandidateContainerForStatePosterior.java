/*
 * Accumulates hits per identifier, keeping only hits whose posterior exceeds a cutoff, and reports
 * identifiers with enough hits together with an expression share and an annotation read from
 * tab-separated files. addCandidate merges repeated identifiers by summing log ratio and posterior
 * and counting hits, while a separate tally counts every call per identifier regardless of the
 * cutoff. toString and getCandidates work on sorted clones, so the stored sums are never averaged
 * in place. toString reads each lookup file at most once for all kept identifiers.
 */
package IxmeTec;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A ChIPchipCandidateContainerForStatePosterior is a container for candidates
 * whose state posterior exceeds a cutoff; candidates are sorted by identifier.
 */

public class ChIPchipCandidateContainerForStatePosterior {
/**
 * @uml.property  name="transcriptionFactor"
 */
private String transcriptionFactor;
/**
 * @uml.property  name="candidate"
 */
private Candidate [] candidate;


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
	 * @uml.property  name="count"
	 */
	private int count;
	/**
	 * @uml.property  name="strand"
	 */
	private int strand;
	/**
	 * @uml.property  name="isNormalized"
	 */
	private boolean isNormalized = false;

	public Candidate(String identifier, double logRatio, double gamma,int strand)
		{
		this.identifier = identifier;
		this.logRatio = logRatio;
		this.gamma = gamma;
		this.strand = strand;
		count = 1;
		}
	
	public boolean equals(String identifier)
		{
		return this.identifier.equals(identifier);
		}
	
	public void add(double logRatio, double gamma)
		{
		this.logRatio += logRatio;
		this.gamma += gamma;
		++count;
		}
	
	/**
	 * This turns sums into means, and the isNormalized flag makes repeat calls do nothing.
	 * Posteriors 0.9 and 0.8 with a count of 2 give 0.85.
	 */
	private void normalize()
		{
		if (!isNormalized)
			{
			double c = count;
			logRatio /= c;
			gamma /= c;
			isNormalized = true;
			}
		}
	
	/**
	 * @return
	 * @uml.property  name="identifier"
	 */
	public String getIdentifier()
		{
		return identifier;
		}

	/**
	 * @return
	 * @uml.property  name="count"
	 */
	public int getCounts()
		{
		return count;
		}
	
	/**
	 * Normalizing is a side effect here, which is why callers print clones; the last column is the
	 * number of hits above the cutoff.
	 */
	public String toString()
		{
		normalize();
		return new String(identifier+"\t"+
				  round(logRatio) + "\t" +
				  round(gamma) + "\t" +
				  strand + "\t" +
				  count);
		}
	
	public int compareTo(Object o)
		{
		Candidate c = (Candidate)o;
		
		if(identifier.compareTo(c.identifier) < 0)
			return -1;
		else if (identifier.equals(c.identifier))
			return 0;
		else return 1;			
		}
	
	public Candidate clone()
		{
		Candidate res = new Candidate(identifier,logRatio,gamma,strand);
		res.count = count;
		res.isNormalized = isNormalized;
		return res;
		}
	}
	
/**
 * completeIdentifiers and completeCounts are parallel lists that tally every addCandidate call.
 * identifiers is parallel to the candidate array and holds only identifiers with a hit above the
 * cutoff.
 */
private ArrayList<String> completeIdentifiers = new ArrayList<String>(10000);
private ArrayList<Integer> completeCounts = new ArrayList<Integer>(10000);
private ArrayList<String> identifiers = new ArrayList<String>(10000);
private double ChIPchipPositiveCutoff;
private int currentNumberOfCandidates = 0;
private int maxNumberOfCandidates = 10000;
/**
 * @uml.property  name="numberOfGenevestigatorCategories"
 */
private static int numberOfGenevestigatorCategories = 40;

/**
 * @uml.property  name="genevestigatorCategories"
 */
private int [] genevestigatorCategories;
/**
 * @uml.property  name="seed"
 */
public static int Seed = 17;
/**
 * Like Seed, these are category indices 0 to 39 into the rows read by getGenevestigator, taken
 * from column index plus 2, so Seed 17 reads column 19.
 */
public static int Silique = 16;
public static int Inflorescence = 6;



public ChIPchipCandidateContainerForStatePosterior(double ChIPchipPositiveCutoff
			, int [] genevestigatorCategories,String transcriptionFactor )
	{
	this.ChIPchipPositiveCutoff = ChIPchipPositiveCutoff;
	candidate = new Candidate [maxNumberOfCandidates];
	this.genevestigatorCategories = genevestigatorCategories.clone();
	this.transcriptionFactor = transcriptionFactor;
	}

public void addCandidate(String identifier, double logRatio, double gamma,int strand)
	{
	// The comparison is strict, so a posterior equal to the cutoff only reaches the complete
	// tally. With a cutoff of 0.5 and hits at 0.9, 0.2 and 0.8, the Candidate has count 2 and a
	// posterior sum of 1.7, while the complete count is 3.
	if (gamma > ChIPchipPositiveCutoff)
		if (identifiers.contains(identifier))
			{
			// A position in identifiers is also a position in candidate, because both are appended
			// together.
			int  pos = identifiers.indexOf(identifier);
			candidate[pos].add(logRatio,gamma);
		
			pos = completeIdentifiers.indexOf(identifier);
			completeCounts.set(pos,completeCounts.get(pos)+1);
			}
		else
			{
			if    (completeIdentifiers.contains(identifier))
				{
				int pos = completeIdentifiers.indexOf(identifier);
				completeCounts.set(pos,completeCounts.get(pos)+1);
				}
			else
			{
			completeIdentifiers.add(identifier);
			completeCounts.add(1);
			}
			
			identifiers.add(identifier);
			candidate[currentNumberOfCandidates] =
				new Candidate(identifier, logRatio, gamma, strand);
			currentNumberOfCandidates++;
			// Growth happens right after the insert that fills the last slot, so the next call
			// always finds a free slot; the 10000th new identifier doubles the capacity to 20000.
			if (currentNumberOfCandidates == maxNumberOfCandidates)
				{
				Candidate [] res = new Candidate [maxNumberOfCandidates*2];
				for (int i = 0; i < maxNumberOfCandidates; i++)
					res[i] = candidate[i].clone();
				candidate = res;
				maxNumberOfCandidates *= 2;
				}
			}
	else
		{
		if    (completeIdentifiers.contains(identifier))
			{
			int pos = completeIdentifiers.indexOf(identifier);
			completeCounts.set(pos,completeCounts.get(pos)+1);
			}
		else
		{
		completeIdentifiers.add(identifier);
		completeCounts.add(1);
		}
		}
	}

/**
 * The count test is strict, so a countCutoff of 3 keeps identifiers with at least 4 hits above the
 * posterior cutoff. Each line holds the candidate fields, a colon, the total call count, the
 * expression share and the annotation.
 */
public String toString(int countCutoff)throws IOException
	{
	Candidate[] res = new Candidate[currentNumberOfCandidates];
	for (int i = 0; i < currentNumberOfCandidates; i++)
		res[i] = candidate[i].clone();
	
	
	
	Arrays.sort(res);

	ArrayList<String> ids = new ArrayList<String>(100);
	ArrayList<Integer> pos = new ArrayList<Integer>(100);
	// ids and pos stay parallel, and both lookups return lists in ids order, so index i links all
	// four lists.
	for (int i = 0; i < currentNumberOfCandidates; i++)
		if (res[i].getCounts()>countCutoff)
			{
			ids.add(res[i].getIdentifier());
			pos.add(i);
			}
	
	ArrayList<String> exp = getGenevestigator(ids,genevestigatorCategories,transcriptionFactor);
	ArrayList<String> anno = getAnnotation(ids);
	
	
	StringBuffer out = new StringBuffer(1000);
	
	
	int N = pos.size();
	for (int i = 0; i < N; i++)
		{
		out.append(res[pos.get(i)].toString());
		out.append(":");
		out.append(completeCounts.get(completeIdentifiers.indexOf(ids.get(i))));
		out.append("\t");
		out.append(exp.get(i));
		out.append("\t");
		out.append(anno.get(i));
		out.append("\n");
		
		}
	

	
	return out.toString();
	}



	
public String getCandidates(int countCutoff)
	{
	Candidate[] res = new Candidate[currentNumberOfCandidates];
	for (int i = 0; i < currentNumberOfCandidates; i++)
		res[i] = candidate[i].clone();
	
	
	
	Arrays.sort(res);

	StringBuffer ids = new StringBuffer(1000);

	for (int i = 0; i < currentNumberOfCandidates; i++)
		if (res[i].getCounts()>countCutoff)
			{
			ids.append(res[i].getIdentifier());
			ids.append("\n");
			}
	
	return ids.toString();
	}



	/**
	 * Column 0 is matched against the identifiers and column 1 is cut to annoLength characters.
	 * Unmatched identifiers keep an empty string, and the scan stops once every identifier is
	 * found.
	 */
	private static ArrayList<String> getAnnotation(ArrayList<String> network) throws IOException
		{
		String file = "/home/researcher/dataSets/ChIPonChip/Year2008/Annotation/LocusAnnotation.csv";
		int annoLength = 39;
		
		BufferedReader annoFile = null;
		try{annoFile = new BufferedReader(new FileReader(file));}
		catch(FileNotFoundException e) {System.out.println("File: "+file+" not found!"); throw e;}
		
		int N = network.size();
		boolean [] found = new boolean[N];
		ArrayList<String> anno = new ArrayList<String>(N); 
		
			for (int i = 0; i < N; i++) 
				{found[i]=false;anno.add("");}
		
		
		boolean end;
		
		String readedLine,columns[] = null;
		try {
		while((readedLine=annoFile.readLine()) != null)
			{
			end=true;
			for (int i = 0; i < N; i++) if (!found[i]) {end = false; break;}
			if (end) break; 
			columns = readedLine.split("\t");  
			for (int i = 0; i < N; i++)
				if (!found[i])
					if (columns[0].equals(network.get(i)))
						{
						found[i]=true;
						if (columns[1].length()>annoLength)
							anno.set(i,columns[1].substring(0, annoLength));
						else  
							anno.set(i,columns[1]);
						break;
						}
				
			}
		} finally {
		annoFile.close();
		}
		return anno;	
		}

	/**
	 * Rows are matched on column 0, and columns 2 to 41 hold the category values summed into the
	 * row total.
	 */
	private static ArrayList<String> getGenevestigator(ArrayList<String> network,int [] dataCategories,String transcriptionFactor) throws IOException
	{
	String file = 
	"/home/researcher/dataSets/ChIPonChip/Year2008/"+transcriptionFactor+"/Genevestigator/genevestigator.csv";
	
	
	BufferedReader expFile = null;
	try{expFile = new BufferedReader(new FileReader(file));}
	catch(FileNotFoundException e) {System.out.println("File: "+file+" not found!"); throw e;}
	
	int N = network.size();
	boolean [] found = new boolean[N];
	ArrayList<String> exp = new ArrayList<String>(N); 
	
		for (int i = 0; i < N; i++) 
			{found[i]=false;exp.add("");}
	
	
	boolean end;
	
	String readedLine,columns[] = null; double [] data;
	try {
	while((readedLine=expFile.readLine()) != null)
		{
		end=true;
		for (int i = 0; i < N; i++) if (!found[i]) {end = false; break;}
		if (end) break; 
		columns = readedLine.split("\t");  
		for (int i = 0; i < N; i++)
			if (!found[i])
				if (columns[0].equals(network.get(i)))
					{
					found[i]=true;
					
					data = new double[numberOfGenevestigatorCategories];
					double total=0;
					for (int c = 0; c < numberOfGenevestigatorCategories; c++)
						{
						data[c] = Double.parseDouble(columns[c+2]);
						total += data[c]; 
						}
				
					// The result is the chosen categories' share of the row total. Values 2, 3 and
					// 5 in a row totalling 100 give 0.1. A zero total yields NaN or infinity, and
					// an unparsable cell throws NumberFormatException.
					double expValue = 0;
					for (int c = 0, L = dataCategories.length; c < L; c++)
						expValue +=  data[dataCategories[c]];
					expValue /= total;
					
					
					
					exp.set(i,new Double(round(expValue)).toString());
					break;
					}
			
		}
	} finally {
	expFile.close();
	}
	return exp;	
	}
	/**
	 * Truncates value to two digits after the decimal point.
	 */
	
	private static double round(double value)
		{
		// This truncates in the same way as the other container, so 0.0999 becomes 0.09.
		return ((double)((int)(value*100)))/100;
		}

	
}
