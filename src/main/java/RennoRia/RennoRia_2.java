/*
 * Loads a tab-separated table of gene ids with twenty ratio columns and turns every row whose
 * ratios are all present and nonzero into a sequence of log2 ratios. The constructor reads the
 * file through extract, which fills id, ratio and ratioIsMeasured for each data row; logRatio then
 * builds the Sample_2 that getProfiles returns. getGeneIdentifier lists the ids of the kept rows
 * in the same order as the profiles.
 */
package RennoRia;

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

public class RennoRia_2{

	protected String sourceFile;
	
	protected int idColumn=0;
	
	protected int[] ratioColumns;
	
	protected int numberOfRatioColumns;
	
	protected Sample_2 profiles;
	
	protected String[] id;
	
	protected double[][] ratio;
	
	protected BufferedReader loader;
	
	protected int numberOfGenes, numberOfExtractedGenes=0;
	
	protected boolean[] ratioIsMeasured;
	
	/**
	 * The arrays are sized by numberOfGenes, so the file must hold no more data rows than that;
	 * the loader is closed even if extract throws.
	 */
	public RennoRia_2(String sourceFile, int numberOfGenes) throws Exception{
		this.sourceFile=sourceFile;
		// Columns 1 to 20 hold the ratios; column 0 holds the id.
		ratioColumns = new int[20];
		for(int i=0; i<20; i++){
			ratioColumns[i]=i+1;
		}
		numberOfRatioColumns=ratioColumns.length;
		this.numberOfGenes=numberOfGenes;
		try{
			loader = new BufferedReader(new FileReader(this.sourceFile));
		}catch(FileNotFoundException e){
			System.out.println("File: "+this.sourceFile+" not found!");
			throw e;
		}
		ratio = new double[this.numberOfGenes][numberOfRatioColumns];
		ratioIsMeasured= new boolean[this.numberOfGenes];
		id = new String[this.numberOfGenes];
		try{
			extract();
		}finally{
			loader.close();
		}
		logRatio();
	}
	

	protected void extract() throws IOException{
		loader.readLine();
		String[] columns=null;
		String readedLine;
		int row=0;
		while((readedLine=loader.readLine())!=null){
			columns=readedLine.split("\t");
			// A row is kept only if it has exactly 21 columns and none of its ratio cells is empty
			// or zero; zero is excluded because its logarithm is not finite.
			if(columns.length!=numberOfRatioColumns+1)
				ratioIsMeasured[row]=false;
			else
				ratioIsMeasured[row]=true;
			if(ratioIsMeasured[row]){
				id[row]=columns[idColumn];
				for(int i=0; i<numberOfRatioColumns; i++){
					if(columns[ratioColumns[i]].length()==0)
						ratioIsMeasured[row]=false;
					else{
						ratio[row][i] = Double.parseDouble(columns[ratioColumns[i]]);
						if(ratio[row][i]==0.0)
							ratioIsMeasured[row]=false;
					}
				}
			}
			row+=1;
		}
		// This counts every data row read, whether kept or not.
		numberOfExtractedGenes=row;
	}
	
	
	protected void logRatio() throws Exception{
		int e=0;
		for(int i=0; i<numberOfGenes; i++){
			if(ratioIsMeasured[i])
				e+=1;
		}
		Sequence[] logRatioSequences= new Sequence[e];
		AlphabetContainer alphabet= new AlphabetContainer(
				new ContinuousAlphabet(
					new ContinuousAlphabet.ContinuousAlphabetParameterSet(-Double.MAX_VALUE,Double.MAX_VALUE)
					)
				);
		double[] logRatioProfile= new double[numberOfRatioColumns];
		double log2=Math.log(2);
		e=0;
		for(int g=0; g<numberOfGenes; g++){
			if(ratioIsMeasured[g]){
				for(int i=0; i<numberOfRatioColumns; i++){
					// Computes the base-2 logarithm from natural logs: a ratio of 4 gives 2 and a
					// ratio of 0.5 gives -1.
					logRatioProfile[i]=Math.log(ratio[g][i])/log2;
				}
				logRatioSequences[e]= new EmissionSequenceHomogeneous(new ArbitrarySequence(alphabet,logRatioProfile),0);
				e+=1;
			}
		}
		profiles= new Sample_2(logRatioSequences);
	}
	
	
	public Sample_2 getProfiles(){
		return profiles;
	}
	
	
	public int getNumberOfLoadedGenes(){
		return numberOfExtractedGenes;
	}
	
	
	/**
	 * Uses the same count-then-fill order over ratioIsMeasured as logRatio, so res[e] names the
	 * gene behind profile e.
	 */
	public String[] getGeneIdentifier(){
		int e=0;
		for(int i=0; i<numberOfGenes; i++){
			if(ratioIsMeasured[i])
				e+=1;
		}
		String[] res = new String[e];
		e=0;
		for(int i=0; i<numberOfGenes; i++){
			if(ratioIsMeasured[i]){
				res[e]= id[i];
				e+=1;
			}
		}
		return res;
	}
	
	
	public static double[] getLogRatios(Sequence seq){
		int T=seq.length();
		double[] res=new double[T];
		for(int i=0; i<T; i++){
			res[i]=seq.continuousVal(i);
		}
		return res;
	}
	
}
