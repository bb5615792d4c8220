/*
 * Scores a run of sites, each with one continuous value, using a discrete category sequence and a
 * position sequence read from the input's "categories" and "positions" reference annotations. Each
 * site's value goes to the catFuns entry for its category, and the exponentiated result becomes a
 * site weight. The log-score is the sum of four parts: the ncats score of the category sequence,
 * category weights times site weights, and three Gaussian log-densities (position, reference
 * length minus position, pairwise position differences), each scaled by site weights. All
 * parameters share one flat vector in a fixed block order, which getCurrentParameterValues,
 * setParameters and the gradient must all keep. The DummySequence and scratch buffers are shared
 * mutable state, so one instance must not score concurrently.
 */
package de.beltavik.scoringFunctions.continuous;

import de.beltavik.NonParsableException;
import de.beltavik.WrongAlphabetException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.data.sequences.ArbitrarySequence;
import de.beltavik.data.sequences.WrongSequenceTypeException;
import de.beltavik.data.sequences.annotation.ReferenceSequenceAnnotation;
import de.beltavik.data.sequences.annotation.SequenceAnnotation;
import de.beltavik.io.ArrayHandler;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.scoringFunctions.homogeneous.HMMScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class MiRNASiteScoringFunctionGauss extends AbstractNormalizableScoringFunction {

	/**
	 * One function per category, indexed by category value; the exp of its log-score at a site is
	 * that site's weight in scoring.
	 */
	private LRScoringFunction[] catFuns;
	
	/**
	 * Scores the category sequence itself; its parameters form the last block of the flat
	 * parameter vector.
	 */
	private HMMScoringFunction ncats;
	
	/**
	 * Per-category factor multiplied with each site weight in the score; the first block of the
	 * parameter vector.
	 */
	private double[] catWeights;
	
	/**
	 * Index 0 scores a site position, index 1 the reference length minus the position, and index 2
	 * the difference between two site positions.
	 */
	private SingleGaussianScoringFunction[] distFuns;
	
	private boolean initialized;
	
	/**
	 * Reused one-value sequence for handing single numbers to distFuns without allocating.
	 */
	private DummySequence dummy;
	
	/**
	 * Dense gradient buffer sized to the full parameter count; cleared and refilled on every
	 * gradient call.
	 */
	private double[] temp;
	
	private IntList tempIntList;
	
	private DoubleList tempDoubleList;
	
	/**
	 * When true, each category weight term is also multiplied by the site's own continuous value.
	 */
	private boolean useScoreAsWeight;
	
	/**
	 * When true, initializeFunction ignores the data and delegates to initializeFunctionRandomly.
	 */
	private boolean initRandomly;
	
	@Override
	public MiRNASiteScoringFunctionGauss clone() throws CloneNotSupportedException {
		MiRNASiteScoringFunctionGauss clone = (MiRNASiteScoringFunctionGauss) super.clone();
		clone.ncats = ncats.clone();
		clone.catFuns = ArrayHandler.clone(catFuns);
		clone.catWeights = catWeights.clone();
		
		clone.distFuns = ArrayHandler.clone(distFuns);
		
		clone.temp = this.temp.clone();
		clone.tempIntList = new IntList();
		clone.tempDoubleList = new DoubleList();
		try {
			clone.dummy = new DummySequence();
		} catch ( Exception e ) {
			throw new CloneNotSupportedException();
		}
			
		return clone;
	}
	
	public MiRNASiteScoringFunctionGauss( DiscreteAlphabet catAlph, boolean useScoreAsWeight, boolean initRandomly ) throws WrongAlphabetException, WrongSequenceTypeException {
		super( new AlphabetContainer(new ContinuousAlphabet()), 0 );
		
		ncats = new HMMScoringFunction(new AlphabetContainer(catAlph), 0, catAlph.length()*2, new double[]{catAlph.length()*2}, false, true, 1);
		
		catFuns = new LRScoringFunction[(int)catAlph.length()];
		for( int i = 0; i < catFuns.length; i++ ) {
			catFuns[i] = new LRScoringFunction();
		}
		catWeights = new double[catFuns.length];
		
		distFuns = new SingleGaussianScoringFunction[3];
		for( int i = 0; i < distFuns.length; i++ ) {
			distFuns[i] = new SingleGaussianScoringFunction( alphabets, 0, 250, 0.01, 0.01, false );
		}
		
		this.useScoreAsWeight = useScoreAsWeight;
		
		dummy = new DummySequence();
		// temp is sized only after catWeights, catFuns, distFuns and ncats all exist, because
		// getNumberOfParameters reads every one of them.
		temp = new double[getNumberOfParameters()];
		tempIntList = new IntList();
		tempDoubleList = new DoubleList();
		
		this.initRandomly = initRandomly;
		
	}
	
	@Override
	protected void fromXML( StringBuffer xml ) throws NonParsableException {
		
	}

	@Override
	public void addGradientOfLogPriorTerm( double[] grad, int start ) throws Exception {
		
	}

	@Override
	public int getNumberOfRecommendedStarts() {
		return 1;
	}

	@Override
	public double getEss() {
		return 0;
	}

	@Override
	public double getLogPriorTerm() {
		return 0;
	}

	@Override
	public double getLogNormalizationConstant() {
		return 0;
	}

	@Override
	public double getLogPartialNormalizationConstant( int parameterIndex ) throws Exception {
		return Double.NEGATIVE_INFINITY;
	}

	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter( int index ) {
		return 0;
	}

	@Override
	public double[] getCurrentParameterValues() throws Exception {
		// With 2 categories of p parameters each, the first Gaussian block starts at index 2+2p.
		double[] pars = new double[getNumberOfParameters()];
		System.arraycopy(catWeights, 0, pars, 0, catWeights.length);
		int k = catWeights.length;
		for( int i = 0; i < catFuns.length; i++ ) {
			double[] temp = catFuns[i].getCurrentParameterValues();
			for( int j = 0; j < temp.length; j++ ) {
				pars[k] = temp[j];
				k++;
			}
		}
		
		for( int i = 0; i < distFuns.length; i++ ) {
			double[] temp = distFuns[i].getCurrentParameterValues();
			for( int j = 0; j < temp.length; j++ ) {
				pars[k] = temp[j];
				k++;
			}
		}
		
		double[] ncatpars = ncats.getCurrentParameterValues();
		for( int i = 0; i < ncatpars.length; i++ ) {
			pars[k] = ncatpars[i];
			k++;
		}
		
		return pars;
	}

	@Override
	public String getInstanceName() {
		return getClass().getSimpleName();
	}

	@Override
	public double getLogScore( Sequence seq, int start ) {
		// Both annotations are required; without "positions", posAn is null and the next line
		// throws.
		Sequence catSeq = getCatSequence(seq);
		ReferenceSequenceAnnotation posAn = getPosSequenceAnnotation(seq);
		Sequence posSeq = posAn.getReferenceSequence();
		
		// The first result of the positions annotation must be an Integer; it is the length from
		// which distFuns[1] measures.
		double utr = (Integer)posAn.getResultAt(0).getResult();

		// One entry per site from start to the end; if start equals the length, all arrays are
		// empty and only the ncats term remains.
		double[] vals = new double[seq.getLength()-start];
		int[] cats = new int[seq.getLength()-start];
		double[] poss = new double[seq.getLength()-start];
		for( int i = start; i < seq.getLength(); i++ ) {
			cats[i-start] = catSeq.discreteVal(i);
			poss[i-start] = posSeq.continuousVal(i);
			// Category values must be valid indices into catFuns; the function is evaluated at
			// absolute position i.
			vals[i-start] = Math.exp( catFuns[cats[i-start]].getLogScore(seq, i) );
		}
		
		double score = ncats.getLogScore(catSeq, start);
		
		for( int i = 0; i < vals.length; i++ ) {
			score += catWeights[cats[i]] * vals[i] * (useScoreAsWeight ? seq.continuousVal(i+start) : 1);
		}
		// Example with positions 10 and 40 and utr 100: distFuns[0] sees 10 and 40, distFuns[1]
		// sees 90 and 60, and distFuns[2] sees 30, weighted by vals[1]*vals[0].
		for( int i = 0; i < poss.length; i++ ) {
			dummy.setVal(poss[i]);
			score += distFuns[0].getLogScore(dummy) * vals[i];
			dummy.setVal(utr-poss[i]);
			score += distFuns[1].getLogScore(dummy) * vals[i];
			// Only earlier sites are paired, so n sites give n(n-1)/2 pair terms, each unordered
			// pair once.
			for( int j = 0; j < i; j++ ) {
				dummy.setVal(poss[i]-poss[j]);
				score += distFuns[2].getLogScore(dummy) * vals[i] * vals[j];
			}
		}
		
		return score;
	}

	private Sequence getCatSequence( Sequence seq ) {
		// Returns the reference sequence of the first "categories" annotation, or null if there is
		// none.
		for( SequenceAnnotation ann : seq.getAnnotation() ) {
			if( ann instanceof ReferenceSequenceAnnotation && "categories".equals(ann.getIdentifier()) ) {
				return ((ReferenceSequenceAnnotation)ann).getReferenceSequence();
			}
		}
		return null;
	}
	
	private ReferenceSequenceAnnotation getPosSequenceAnnotation( Sequence seq ) {
		// The whole annotation is returned because callers also need its first result.
		for( SequenceAnnotation ann : seq.getAnnotation() ) {
			if( ann instanceof ReferenceSequenceAnnotation && "positions".equals(ann.getIdentifier()) ) {
				return (ReferenceSequenceAnnotation)ann;
			}
		}
		return null;
	}
	
	@Override
	public double getLogScoreAndPartialDerivation( Sequence seq, int start, IntList indices,
			DoubleList partialDer ) {
		// Computes the same score as getLogScore while summing derivatives for all non-ncats
		// parameters densely in temp.
		double score = 0;
		Sequence catSeq = getCatSequence(seq);
		ReferenceSequenceAnnotation posAn = getPosSequenceAnnotation(seq);
		Sequence posSeq = posAn.getReferenceSequence();
		
		double utr = (Integer)posAn.getResultAt(0).getResult();

		double[] vals = new double[seq.getLength()-start];
		int[] cats = new int[seq.getLength()-start];
		double[] poss = new double[seq.getLength()-start];
		
		for( int i = start; i < seq.getLength(); i++ ) {
			cats[i-start] = catSeq.discreteVal(i);
			poss[i-start] = posSeq.continuousVal(i);
			vals[i-start] = Math.exp( catFuns[cats[i-start]].getLogScore(seq, i) );
			score += vals[i-start] * catWeights[cats[i-start]] * (useScoreAsWeight ? seq.continuousVal(i) : 1);
		}
		Arrays.fill(temp, 0);
		for( int i = 0; i < cats.length; i++ ) {
			// The derivative with respect to catWeights[c] is the sum of site weight times the
			// optional value over all sites of category c.
			temp[cats[i]] += vals[i] * (useScoreAsWeight ? seq.continuousVal(i+start) : 1);
		}
		// Assumes every category function has as many parameters as the first, which holds since
		// the constructor builds them alike.
		int numCatFunPars = catFuns[0].getNumberOfParameters();
		int off = catWeights.length;
		// With 3 categories of 4 parameters each, off=3 and off2=15, and parameter 2 of category 2
		// sits at 3+2*4+2=13.
		int off2 = off+catFuns.length*numCatFunPars;
		double[][] ders = new double[vals.length][numCatFunPars];
		for( int i = 0; i < vals.length; i++ ) {
			tempIntList.clear(); tempDoubleList.clear();
			catFuns[cats[i]].getLogScoreAndPartialDerivation(seq, start+i, tempIntList, tempDoubleList);
			for( int j = 0; j < tempIntList.length(); j++ ) {
				// Since vals is exp of a log-score, its derivative is vals times the log-score
				// derivative; ders keeps these for the product-rule terms below.
				ders[i][tempIntList.get(j)] += tempDoubleList.get(j) * vals[i];
				
				temp[off+cats[i]*numCatFunPars+tempIntList.get(j)] += tempDoubleList.get(j) * vals[i] * catWeights[cats[i]] * (useScoreAsWeight ? seq.continuousVal(i+start) : 1);
			}
		}
		
		for( int i = 0; i < poss.length; i++ ) {
			dummy.setVal(poss[i]);
			// curr sums both single-site Gaussian log-scores, which share the factor vals[i].
			double curr = distFuns[0].getLogScore(dummy);
			tempIntList.clear(); tempDoubleList.clear();
			distFuns[0].getLogScoreAndPartialDerivation(dummy, tempIntList, tempDoubleList);
			for( int j = 0; j < tempIntList.length(); j++ ) {
				temp[off2+tempIntList.get(j)] += tempDoubleList.get(j) * vals[i];
			}
			
			dummy.setVal(utr-poss[i]);
			curr += distFuns[1].getLogScore(dummy);
			score += curr * vals[i];
			
			tempIntList.clear(); tempDoubleList.clear();
			distFuns[1].getLogScoreAndPartialDerivation(dummy, tempIntList, tempDoubleList);
			for( int j = 0; j < tempIntList.length(); j++ ) {
				// distFuns[1]'s parameters follow directly after distFuns[0]'s.
				temp[off2+distFuns[0].getNumberOfParameters()+tempIntList.get(j)] += tempDoubleList.get(j) * vals[i];
			}
			
			for( int k = 0; k < numCatFunPars; k++ ) {
				// Chain rule through vals[i] for the two single-site Gaussian terms.
				temp[off+cats[i]*numCatFunPars+k] += curr * ders[i][k];
			}
			
			for( int j = 0; j < i; j++ ) {
				dummy.setVal(poss[i]-poss[j]);
				curr = distFuns[2].getLogScore(dummy);
				
				score += curr * vals[i] * vals[j];
				
				tempIntList.clear(); tempDoubleList.clear();
				distFuns[2].getLogScoreAndPartialDerivation(dummy, tempIntList, tempDoubleList);
				for( int k = 0; k < tempIntList.length(); k++ ) {
					temp[off2+distFuns[0].getNumberOfParameters()+distFuns[1].getNumberOfParameters()+tempIntList.get(k)] += tempDoubleList.get(k) * vals[i]* vals[j];
				}
				
				// By the product rule, vals[i]*vals[j] has derivative
				// ders[i]*vals[j]+vals[i]*ders[j]. For a shared category both parts go into one
				// block; otherwise each goes to its own category's block.
				if( cats[i] == cats[j] ) {
					for( int k = 0; k < numCatFunPars; k++ ) {
						temp[off+cats[i]*numCatFunPars+k] += curr * (ders[i][k] * vals[j] + vals[i] * ders[j][k]);
					}
				} else { // different categories
					for( int k = 0; k < numCatFunPars; k++ ) {
						temp[off+cats[i]*numCatFunPars+k] += curr * (ders[i][k] * vals[j]);
						temp[off+cats[j]*numCatFunPars+k] += curr * (ders[j][k] * vals[i]);
					}
				}
			}
		}
		
		// Only nonzero entries are reported; nothing here writes the ncats range of temp.
		for( int i = 0; i < temp.length; i++ ) {
			if( temp[i] != 0 ) {
				indices.add(i);
				partialDer.add(temp[i]);
			}
		}
		
		// the parameters of ncats follow after all other parameters
		int off3 = catWeights.length;
		// off3 is the start of the ncats block, so ncats' local indices can be shifted into the
		// global vector.
		for( int i = 0; i < catFuns.length; i++ ) {
			off3 += catFuns[i].getNumberOfParameters();
		}
		for( int i = 0; i < distFuns.length; i++ ) {
			off3 += distFuns[i].getNumberOfParameters();
		}
		tempIntList.clear(); tempDoubleList.clear();
		score += ncats.getLogScoreAndPartialDerivation(catSeq, start, tempIntList, tempDoubleList);
		for( int i = 0; i < tempIntList.length(); i++ ) {
			indices.add(tempIntList.get(i)+off3);
			partialDer.add(tempDoubleList.get(i));
		}
		
		return score;
	}
	
	@Override
	public int getNumberOfParameters() {
		// Must match the block layout used by getCurrentParameterValues, setParameters and the
		// gradient.
		int num = catWeights.length;
		for( int i = 0; i < catFuns.length; i++ ) {
			num += catFuns[i].getNumberOfParameters();
		}
		for( int i = 0; i < distFuns.length; i++ ) {
			num += distFuns[i].getNumberOfParameters();
		}
		num += ncats.getNumberOfParameters();
		
		return num;
	}

	@Override
	public void initializeFunction( int index, boolean initialDensity, Sample_2[] data, double[][] weights ) throws Exception {
		if( initRandomly ) {
			initializeFunctionRandomly(initialDensity);
			return;
		}
		// catSeqs[c][i] collects the values of element i's sites with category c; every element
		// gets an entry for every category, possibly empty.
		Sequence[][] catSeqs = new Sequence[catFuns.length][data[index].getNumberOfElements()];
		DoubleList[] tempList = new DoubleList[catFuns.length];
		for( int i = 0; i < tempList.length; i++ ) {
			tempList[i] = new DoubleList();
		}
		double[] ws = new double[catWeights.length];
		LinkedList<Sequence> allcats = new LinkedList<Sequence>();
		
		for( int i = 0; i < data[index].getNumberOfElements(); i++ ) {
			for( int j = 0; j < tempList.length; j++ ) {
				tempList[j].clear();
			}
			Sequence seq = data[index].getElementAt(i);
			Sequence cat = getCatSequence(seq);
			allcats.add(cat);
			for( int j = 0; j < seq.getLength(); j++ ) {
				// Routes site j's value to its category's list and adds the element's weight to
				// that category's total.
				tempList[cat.discreteVal(j)].add(seq.continuousVal(j));
				ws[cat.discreteVal(j)] += weights[index][i];
			}
			for( int j = 0; j < tempList.length; j++ ) {
				catSeqs[j][i] = new ArbitrarySequence(seq.getAlphabetContainer(), tempList[j].toArray());
			}
		}
		
		Normalisation.sumNormalisation(ws);
		
		// ncats is fitted on all elements' category sequences, each with weight 1 regardless of
		// the data weights.
		Sample_2 cats = new Sample_2("", allcats.toArray(new Sequence[0]));
		double[] cw = new double[cats.getNumberOfElements()];
		Arrays.fill(cw, 1);
		ncats.initializeFunction(0, initialDensity, new Sample_2[]{cats}, new double[][]{cw});
		
		for( int i = 0; i < catFuns.length; i++ ) {
			// Each category function is fitted on its per-category sequences using the original
			// element weights.
			catFuns[i].initializeFunction(0, initialDensity, new Sample_2[]{new Sample_2( "", catSeqs[i] )}, new double[][]{weights[index]});
			catWeights[i] = r.nextDouble()*5;
		}
		
		ArrayList<Sequence>[] seqs = new ArrayList[3];
		DoubleList[] wlist = new DoubleList[3];
		for( int i = 0; i < seqs.length; i++ ) {
			seqs[i] = new ArrayList<Sequence>();
			wlist[i] = new DoubleList();
		}
		// For every site, collects one-value sequences of its position, of the reference length
		// minus it, and of its difference to each earlier site, each carrying the element's
		// weight.
		for( int i = 0; i < data[index].getNumberOfElements(); i++ ) {
			Sequence temp = getPosSequenceAnnotation(data[index].getElementAt(i)).getReferenceSequence();
			int utr = (Integer)getPosSequenceAnnotation(data[index].getElementAt(i)).getResultAt(0).getResult();
			for( int j = 0; j < temp.getLength(); j++ ) {
				seqs[0].add( new ArbitrarySequence( temp.getAlphabetContainer(), new double[]{temp.continuousVal(j)} ) );
				wlist[0].add(weights[index][i]);
				seqs[1].add( new ArbitrarySequence( temp.getAlphabetContainer(), new double[]{utr-temp.continuousVal(j)} ) );
				wlist[1].add(weights[index][i]);
				for( int k = 0; k < j; k++ ) {
					seqs[2].add( new ArbitrarySequence( temp.getAlphabetContainer(), new double[]{temp.continuousVal(j)-temp.continuousVal(k)} ) );
					wlist[2].add(weights[index][i]);
				}
			}
		}
		
		for( int i = 0; i < distFuns.length; i++ ) {
			distFuns[i].initializeFunctionRandomly(initialDensity);
		}
		
		initialized = true;
	}

	@Override
	public void initializeFunctionRandomly( boolean initialDensity ) throws Exception {
		// Also reached from initializeFunction when initRandomly is set.
		for( int i = 0; i < catFuns.length; i++ ) {
			catFuns[i].initializeFunctionRandomly(initialDensity);
			catWeights[i] = r.nextDouble()*100;
		}
		for( int i = 0; i < distFuns.length; i++ ) {
			distFuns[i].initializeFunctionRandomly(initialDensity);
		}
		ncats.initializeFunctionRandomly(initialDensity);
		initialized = true;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void setParameters( double[] params, int start ) {
		// Reads the same block order as getCurrentParameterValues, advancing start by each
		// member's parameter count.
		System.arraycopy(params, start, catWeights, 0, catWeights.length );
		start += catWeights.length;
		for( int i = 0; i < catFuns.length; i++ ) {
			catFuns[i].setParameters(params, start);
			start += catFuns[i].getNumberOfParameters();
		}
		for( int i = 0; i < distFuns.length; i++ ) {
			distFuns[i].setParameters(params, start);
			start += distFuns[i].getNumberOfParameters();
		}
		ncats.setParameters(params, start);
	}

	@Override
	public StringBuffer toXML() {
		return null;
	}

	public String toString() {
		// Category weights come first, then one line per category function and per Gaussian, with
		// ncats last.
		StringBuffer buf = new StringBuffer();
		
		buf.append( Arrays.toString(catWeights) );
		buf.append( "\n" );
		
		for( int i = 0; i < catFuns.length; i++ ) {
			buf.append( catFuns[i] );
			buf.append( "\n" );
		}
		
		for( int i = 0; i < distFuns.length; i++ ) {
			buf.append( distFuns[i] );
			buf.append( "\n" );
		}
		
		buf.append( ncats );
		
		return buf.toString();
	}
	
	private boolean ri = false;
	
	/**
	 * Length-one continuous sequence whose value, set through setVal, is returned for any
	 * position; operations needing a real representation throw Error.
	 */
	private static class DummySequence extends Sequence {

		private double val;
		
		public DummySequence() throws WrongAlphabetException, WrongSequenceTypeException {
			super(new AlphabetContainer( new ContinuousAlphabet()), null);
		}
		
		@Override
		protected Sequence flatCloneWithoutAnnotation() {
			// Returns itself, so a copy shares the mutable value.
			return this;
		}

		@Override
		public int getLength() {
			return 1;
		}

		public void setVal( double val ) {
			this.val = val;
		}
		
		@Override
		public double continuousVal( int pos ) {
			return val;
		}
		
		@Override
		public int discreteVal( int pos ) {
			// Rounds the stored value to the nearest integer for discrete access.
			return (int) Math.round(val);
		}

		@Override
		protected int compareTo( Object o, Object o1 ) {
			throw new Error( "Not supported by DummySequence" );
		}

		@Override
		public Object getEmptyContainer() {
			throw new Error( "Not supported by DummySequence" );
		}

		@Override
		protected int hashCodeForPos( int i ) {
			throw new Error( "Not supported by DummySequence" );
		}

		@Override
		public boolean isMultiDimensional() {
			throw new Error( "Not supported by DummySequence" );
		}

		@Override
		protected String getStringRepresentation( Object o ) {
			throw new Error( "Not supported by DummySequence" );
		}

		@Override
		protected void addToRepresentation( Object o, int i, String s ) {
			throw new Error( "Not supported by DummySequence" );
		}

		@Override
		public void fillContainer( Object o, int i ) {
			throw new Error( "Not supported by DummySequence" );
		}

		@Override
		protected Object getEmptyRepresentation() {
			throw new Error( "Not supported by DummySequence" );
		}

	}

}
