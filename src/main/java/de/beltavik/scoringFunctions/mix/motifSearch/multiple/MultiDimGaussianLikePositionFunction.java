/*
 * Scores tuples of motif start positions within a region as a mixture of a uniform component and
 * an unnormalised multivariate Gaussian kernel, whose precision matrix is built from per-motif
 * precisions and a correlation matrix. Free parameters are held in unconstrained form:
 * logit-scaled means, log precisions, correlations stored as minus tanh of a parameter, and a
 * logit mixture weight. They are exposed as one flat array ordered as means, precisions,
 * lower-triangle correlations, then the mixture parameter. Each setParameters variant and init
 * recompute the correlation determinant and its cofactor minors and clear the cached
 * normalization. computeNormalizationConstants rebuilds that cache lazily by walking every
 * admissible non-overlapping tuple with the inner PositionIterator, which also walks tuples for
 * sequences that carry fixed positions. Without prior precisions the object is uniform-only and
 * has no parameters.
 */
package de.beltavik.scoringFunctions.mix.motifSearch.multiple;

import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.data.alphabets.ContinuousAlphabet;
import de.beltavik.data.alphabets.DiscreteAlphabet;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.AbstractNormalizableScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;
import de.beltavik.utils.random.DirichletMRG;
import de.beltavik.utils.random.DirichletMRGParams;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

import java.util.Arrays;
import java.util.Random;

import Jama.Matrix;

import umontreal.iro.lecuyer.probdist.NormalDist;
import umontreal.iro.lecuyer.randvar.GammaGen;
import umontreal.iro.lecuyer.randvar.NormalGen;
import umontreal.iro.lecuyer.randvarmulti.MultinormalCholeskyGen;
import umontreal.iro.lecuyer.rng.RandomStream;

/**
 * The mode is chosen by priorPrecisions: null leaves every Gaussian array unallocated, while
 * non-null allocates the full parameter set.
 */
public class MultiDimGaussianLikePositionFunction extends
		AbstractNormalizableScoringFunction {

	/**
	 * array of precisions where each entry specifies the precision in each dimension
	 */
	protected double[] expPrecisions;
	
	/**
	 * array of log precisions where each entry specifies the precision in each dimension
	 */
	protected double[] precisions;
	
	/**
	 * array of correlationMatrix
	 */
	protected Matrix corrMatrix;
	
	/**
	 * determinante of correlationMatrix
	 */
	protected double corrMatrixDet;
	
	/**
	 * minors of the corrMatrix for the partial derivations
	 */
	private Matrix[] minors;
	
	/**
	 * determinante of the minors of the corrMatrix
	 */
	private double[] minorDets;
	
	/**
	 * indexes of rows for the minors from the corrMatrix
	 */
	private int[] tempRowIndexesForMinors;
	
	/**
	 * indexes of columns for the minors from the corrMatrix
	 */
	private int[] tempColIndexesForMinors;
	
	/**
	 * array for the mean vector (exp'd)
	 */
	protected double[] expMus;
	
	/**
	 * array of the mean of the mean in the normal (Gauss prior) 
	 */
	private double[] priorMus;
	
	/**
	 * hyper parameter for the prior on the pecision
	 */
	private double alpha;

	/**
	 * hyper parameter for the prior on the mu
	 */
	private double gamma;
	
	/**
	 * effective sample size
	 */
	protected double ess;
	
	/**
	 * the widths of the motifs
	 */
	protected int[] w;
	
	/**
	 * length of the region in which a motif can be placed (mu varies in [0, length])
	 */
	protected double[] length;
	
	/**
	 * if score < lowScoringThreshold then 0  
	 */
	private double lowScoringThreshold;
	
	/**
	 * the kind of normalization (0: none, 2: determinant of the precision, otherwise sum over positions)
	 */
	private int normalizationConstant;
	
	/**
	 * temp array for the normalization values
	 */
	private double[] tempNorm;
	
	/**
	 * stored normalization value for faster computation
	 */
	protected Double norm;
	
	/**
	 * temp array for the partial normalization values
	 */
	private double[] partNorms;
	
	
	/**
	 * the log of the length of the range in which a motif can occur
	 */
	private double logLength;
	
	/**
	 * boolean to say if motif shall be optimized or not (order: mus, precisions, corrs)
	 */
	protected boolean[] optimize;
	
	/**
	 * the probability to place a motif within the boundaries of this object
	 */
	protected double priorMixProb;
	
	/**
	 * log(mixProb)
	 */
	protected double mixLogProb;
	
	/**
	 * the probability of the Gaussian component
	 */
	protected double mixProb;

	/**
	 * parameter for the probability to place a motif within the boundaries of this object
	 */
	protected double mixPar;
	
	
	
	/**
	 * the kind of normalization of the log likelihood
	 */
	private int llNormalization;
	
	/**
	 * Values for llNormalization, which decide how a per-position log value is adjusted.
	 * normalizationConstant uses 0 and 2 in the same sense, but any other value there selects the
	 * sum over positions.
	 */
	public static final int NO_NORMALISATION = 0;
	public static final int SUM_OVER_POSITIONS = 1;
	public static final int DET_OF_PRECISION = 2;
	
	public MultiDimGaussianLikePositionFunction(StringBuffer xml) throws NonParsableException{
		super(xml);
	}
	
	@Override
	protected void fromXML(StringBuffer rep) throws NonParsableException {
		// A restored object uses a continuous alphabet and length zero, unlike the discrete
		// alphabet set by the parameter constructor.
		this.alphabets=new AlphabetContainer(new ContinuousAlphabet());
		super.length = 0;
		
		rep = XMLParser.extractForTag(rep, this.getClass().getSimpleName());		
		
		ess = XMLParser.extractObjectForTags(rep, "ess", double.class);
		alpha = XMLParser.extractObjectForTags(rep, "alpha", double.class);
		gamma = XMLParser.extractObjectForTags(rep, "gamma", double.class);
		w = XMLParser.extractObjectForTags(rep, "w", int[].class);
		length = XMLParser.extractObjectForTags(rep, "length", double[].class);
		lowScoringThreshold = XMLParser.extractObjectForTags(rep, "lowScoringThreshold", double.class);
		expPrecisions = XMLParser.extractObjectForTags(rep, "expPrecisions", double[].class);
		precisions = XMLParser.extractObjectForTags(rep, "precisions", double[].class);
		priorPrecisions = XMLParser.extractObjectForTags(rep, "priorPrecisions", double[].class);
		corrMatrix = new Matrix( XMLParser.extractObjectForTags(rep, "corrMatrix", double[][].class));
		corrMatrixDet = XMLParser.extractObjectForTags(rep, "corrMatrixDet", double.class);
		tempRowIndexesForMinors = XMLParser.extractObjectForTags(rep, "tempRowIndexesForMinors", int[].class);
		tempColIndexesForMinors = XMLParser.extractObjectForTags(rep, "tempColIndexesForMinors", int[].class);
		expMus = XMLParser.extractObjectForTags(rep, "expMus", double[].class);
		priorMus = XMLParser.extractObjectForTags(rep, "priorMus", double[].class);
		logLength = XMLParser.extractObjectForTags(rep, "logLength", double.class);
				
		// Buffer size is the square of last start plus width for the first motif, which matches
		// the constructor's length*length; e.g. last start 40 and width 10 give 2500 slots.
		tempNorm = new double[(int)((length[0] + w[0])*(length[0] + w[0]))];
		
		
		// optimize, llNormalization and normalizationConstant must be read before
		// computeNormalizationConstants runs below, because the iterator and gradient code read
		// them.
		optimize = XMLParser.extractObjectForTags(rep, "optimize", boolean[].class); 
		
		llNormalization = XMLParser.extractObjectForTags(rep, "llNormalization", int.class);
		normalizationConstant = XMLParser.extractObjectForTags(rep, "normalizationConstant", int.class);
		
		priorMixProb = XMLParser.extractObjectForTags(rep, "priorMixProb", double.class);
		mixPar = XMLParser.extractObjectForTags(rep, "mixPar", double.class);
		// Only mixPar is serialised; the weight is its logistic, e.g. mixPar 0 gives mixProb 0.5
		// and mixLogProb log 0.5.
		mixProb = Math.exp(mixPar)/(1+Math.exp(mixPar));
		mixLogProb = Math.log(mixProb);
		
		// Minors, their determinants, partNorms and the norm are not serialised and are rebuilt
		// here, after expMus and expPrecisions are read, since getNumberOfParameters depends on
		// them. Any exception is only printed, so the object may be left without minors or a
		// cached norm.
		try{
			// One minor per lower-triangle pair: k motifs give k(k-1)/2 minors of size
			// (k-1)x(k-1), e.g. three 2x2 matrices for k=3.
			minors = new Matrix[(w.length * (w.length-1) /2)];
			for(int i=0; i<minors.length; i++){
				minors[i] = new Matrix(w.length-1,w.length-1);
			}
			minorDets = new double[(w.length * (w.length-1) /2)];
			partNorms = new double[getNumberOfParameters()];
			computeDetOfMinors();
			computeNormalizationConstants();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public StringBuffer toXML() {
		// Writes the tags fromXML reads, in the same order; derived caches such as minors,
		// minorDets, tempNorm, partNorms, norm, mixProb and mixLogProb are left out and recomputed
		// on reading.
		StringBuffer rep = new StringBuffer();
		XMLParser.appendObjectWithTags(rep, ess, "ess");
		XMLParser.appendObjectWithTags(rep, alpha, "alpha");
		XMLParser.appendObjectWithTags(rep, gamma, "gamma");
		XMLParser.appendObjectWithTags(rep, w, "w");
		XMLParser.appendObjectWithTags(rep, length, "length");
		XMLParser.appendObjectWithTags(rep, lowScoringThreshold, "lowScoringThreshold");
		XMLParser.appendObjectWithTags(rep, expPrecisions, "expPrecisions");
		XMLParser.appendObjectWithTags(rep, precisions, "precisions");
		XMLParser.appendObjectWithTags(rep, priorPrecisions, "priorPrecisions");
		XMLParser.appendObjectWithTags(rep, corrMatrix.getArray(), "corrMatrix");
		XMLParser.appendObjectWithTags(rep, corrMatrixDet, "corrMatrixDet");
		XMLParser.appendObjectWithTags(rep, tempRowIndexesForMinors, "tempRowIndexesForMinors");
		XMLParser.appendObjectWithTags(rep, tempColIndexesForMinors, "tempColIndexesForMinors");
		XMLParser.appendObjectWithTags(rep, expMus, "expMus");
		XMLParser.appendObjectWithTags(rep, priorMus, "priorMus");
		XMLParser.appendObjectWithTags(rep, logLength, "logLength");
		XMLParser.appendObjectWithTags(rep, optimize, "optimize");
		XMLParser.appendObjectWithTags(rep, llNormalization, "llNormalization");
		XMLParser.appendObjectWithTags(rep, normalizationConstant, "normalizationConstant");
		XMLParser.appendObjectWithTags(rep, priorMixProb, "priorMixProb");
		XMLParser.appendObjectWithTags(rep, mixPar, "mixPar");
		XMLParser.addTags(rep, this.getClass().getSimpleName());
		return rep;
	}

	@Override
	public MultiDimGaussianLikePositionFunction clone() throws CloneNotSupportedException{
		// Arrays and matrices are copied so that setters and caches on the clone leave this object
		// untouched; Gaussian arrays are copied only when precisions is non-null.
		MultiDimGaussianLikePositionFunction clone = (MultiDimGaussianLikePositionFunction) super.clone();
		clone.w = w.clone();
		clone.length = length.clone();
		if(precisions != null){
			clone.expPrecisions = expPrecisions.clone();
			clone.precisions = precisions.clone();
			clone.priorPrecisions = priorPrecisions.clone();
			clone.corrMatrix = corrMatrix.copy();
			clone.minors = new Matrix[minors.length];
			for(int i=0; i<minors.length; i++){
				clone.minors[i] = minors[i].copy();
			}
			clone.minorDets = minorDets.clone();
			clone.tempRowIndexesForMinors = tempRowIndexesForMinors.clone();
			clone.tempColIndexesForMinors = tempColIndexesForMinors.clone();
			clone.expMus = expMus.clone();
			clone.priorMus = priorMus.clone();
			clone.tempNorm = tempNorm.clone();
			clone.partNorms = partNorms.clone();
		}
		clone.optimize = optimize.clone();
		return clone;
	}

	/**
	 * Uniform-only instance: null priors leave the Gaussian arrays unallocated, so each tuple is
	 * scored by the uniform term alone.
	 */
	public MultiDimGaussianLikePositionFunction(int[] w, short length, boolean[] optimize, double priorMixProb) {
		this(null, null, 0.0, 0.0, w, length, 0, Double.NEGATIVE_INFINITY, 0, 0, optimize, priorMixProb);
	}
	
	public MultiDimGaussianLikePositionFunction( double[] priorPrecision,
													double[] priorMu,
													double alpha,
													double gamma,
													int[] w,
													short length,
													double ess,
													double lowScoringThreshold,
													int llNormalization,
													int normalizationConstant, double priorMixProb) {
		// Same as the full constructor, with every motif marked for optimisation.
		this(priorPrecision, priorMu, alpha, gamma, w, length, ess, lowScoringThreshold, llNormalization, normalizationConstant, getTrueArray(w.length),priorMixProb);
	}
	
 private static boolean[] getTrueArray(int l) {
	 boolean[] b = new boolean[l];
	 Arrays.fill(b, true);
	return b;
}

public MultiDimGaussianLikePositionFunction( double[] priorPrecisions,
												double[] priorMus,
												double alpha,
												double gamma,
												int[] w,
												short length,
												double ess,
												double lowScoringThreshold,
												int llNormalization,
												int normalizationConstant,
												boolean[] optimizeMotif, double priorMixProb
												) {
		// length is the full region; motif i gets length - w[i] as its largest start, e.g. a
		// region of 100 and width 12 give 88.
		super( new AlphabetContainer( new DiscreteAlphabet( (byte) 0,  length ) ), w.length);
		
		this.priorPrecisions = priorPrecisions;
		this.priorMus = priorMus;
		
		this.alpha = alpha;
		this.gamma = gamma;
		this.priorMixProb = priorMixProb;
		this.w = w;
		this.length = new double[w.length];
		for(int i=0; i<this.length.length; i++){
			this.length[i] = length-w[i];
		}
		this.ess = ess;
		this.lowScoringThreshold = lowScoringThreshold;
		this.llNormalization = llNormalization;
		
		this.normalizationConstant = normalizationConstant;
		
		// Needs w to be set first, because setLogLength loops over w.
		setLogLength(this.length, optimizeMotif);
		
		// These arrays stay zero until init or a setter fills them.
		if(priorPrecisions != null){
			expPrecisions = new double[w.length];
			precisions = new double[w.length];
			expMus = new double[w.length];
			corrMatrix = new Matrix(w.length, w.length);
			minors = new Matrix[(w.length * (w.length-1) /2)];
			for(int i=0; i<minors.length; i++){
				minors[i] = new Matrix(w.length-1,w.length-1);
			}
			minorDets = new double[(w.length * (w.length-1) /2)];
			tempRowIndexesForMinors = new int[w.length-1];
			tempColIndexesForMinors = new int[w.length-1];
		}
		tempNorm = new double[length*length];
		// Must follow the allocation of expMus and expPrecisions, since getNumberOfParameters
		// reads them; in uniform mode it yields an empty array.
		partNorms = new double[getNumberOfParameters()];

		setOptimize(optimizeMotif);
	}
	
	

	/**
	 * Stores the log of the number of start tuples over optimised motifs, as a product of (last
	 * start + 1). Example: last starts 10 and 20, both optimised, give log(11*21) = log 231; a
	 * motif that is not optimised contributes a factor of 1.
	 */
	public void setLogLength(double[] length, boolean[] optimize) {
		double length2 = 1.0;
		for(int i=0;i<w.length; i++){
			if(optimize[i]){
				length2 *= (length[i]+1);
			}
		}
		this.logLength=Math.log(length2);
	}


	
	/**
	 * Expands per-motif flags into the parameter layout: the mean and precision flags copy the
	 * motif flag, and a correlation is free if either of its motifs is. The final mixture slot
	 * stays false. In uniform mode the motif flags are copied unchanged, so in both modes the
	 * first k entries are the motif flags that getUnifLogVal reads.
	 */
	public void setOptimize(boolean[] optimizeMotif){
		if(precisions != null){
			optimize = new boolean[getNumberOfParameters()];
			for(int i=0; i<expMus.length; i++){
				optimize[i] = optimizeMotif[i];
				optimize[expMus.length + i] = optimizeMotif[i];
			}
			int off = expMus.length + precisions.length;
			// Lower-triangle order row by row: for k=3 the slots after the means and precisions
			// are (1,0), (2,0), (2,1).
			for(int i=0; i<this.corrMatrix.getRowDimension(); i++){
				for(int j=0; j<i; j++){
					int l = off++;
					optimize[l] = (optimizeMotif[i] || optimizeMotif[j]);
				}
			}
		}else{
			optimize = optimizeMotif.clone();
		}
	}

	public int getNumberOfMotifs(){
		return w.length;
	}
	
	/**
	 * Draws a random starting point from the priors; entries whose optimize flag is false keep
	 * their current values.
	 */
	private void init(){
		if(priorPrecisions == null)
			return;
		
		JavaRandom rs = new JavaRandom();
		
		// The weight is the first component of a two-dimensional Dirichlet draw with weights
		// ess*priorMixProb and ess*(1-priorMixProb), i.e. a Beta draw. mixPar is set to its logit
		// so that it agrees with the logistic map used elsewhere.
		DirichletMRGParams pars = new DirichletMRGParams(ess*priorMixProb, ess*(1.0-priorMixProb));
		this.mixProb = DirichletMRG.DEFAULT_INSTANCE.generate(2, pars)[0];
		this.mixLogProb = Math.log(mixProb);
		this.mixPar = mixLogProb - Math.log1p(-mixProb);

		for(int i=0; i<expPrecisions.length; i++){
			if(optimize[expMus.length + i]){
				// Gamma draw with shape priorMixProb*alpha/2 and rate priorPrecisions[i]/2,
				// matching the precision terms in getLogPriorTerm.
				expPrecisions[i] = GammaGen.nextDouble(rs, priorMixProb*alpha/2.0, (priorPrecisions[i]/2.0));
				precisions[i] = Math.log(expPrecisions[i]);
			}
		}

		int off2 = expMus.length + precisions.length;
		// Each correlation is minus tanh of a zero-mean normal draw with standard deviation
		// 1/sqrt(priorMixProb*alpha - k + 1). The loop repeats only when the value reaches
		// magnitude 1, which tanh gives only by rounding. The diagonal is set to 1 for every row.
		for(int i=0; i<corrMatrix.getRowDimension(); i++){
			for(int j=0; j<i; j++){
				if(optimize[off2]){
					do{
						corrMatrix.set(i, j, -Math.tanh(NormalGen.nextDouble(rs, 0.0, Math.sqrt(1.0/(priorMixProb*alpha - w.length +1.0) ) ) ));
						corrMatrix.set(j, i, corrMatrix.get(i, j));
					}while(Math.abs(corrMatrix.get(i, j))>=1);
				}
				off2++;
			}
			corrMatrix.set(i, i, 1.0);
		}
		// Builds Lambda_ij = sqrt(p_i p_j) c_ij and inverts it to get the covariance matrix that
		// the multinormal generator takes.
		Matrix corrTemp = corrMatrix.copy();
		for(int i=0; i<corrTemp.getRowDimension(); i++){
			for(int j=0; j<corrTemp.getColumnDimension(); j++){
				corrTemp.set(i, j, Math.sqrt(expPrecisions[i]*expPrecisions[j])*corrTemp.get(i, j));
			}
		}
		corrTemp = corrTemp.inverse();
		
		MultinormalCholeskyGen gen = new MultinormalCholeskyGen(
				new NormalGen(rs, new NormalDist()), this.priorMus, corrTemp.getArray());
		
		// Rejection sampling of the mean vector around priorMus. When the last start exceeds twice
		// the width, a mean m must satisfy m > w/2 and m + 1.5w < last start; otherwise it only
		// has to lie strictly inside (0, last start). Example: last start 100 and width 10 require
		// 5 < m < 85.
		boolean found = false;
		double[] tempExpMus = new double[expMus.length];
		do{
			gen.nextPoint(tempExpMus);
			found = true;
			for(int i=0; i<tempExpMus.length; i++){
				boolean tight = length[i] <= 2 * w[i];
				if(tempExpMus[i] + (tight ? 0 : 1.5 * w[i]) >= length[i]){
					found = false;
					break;
				}
				if(tempExpMus[i] - (tight ? 0 : .5 * w[i]) <= 0){
					found = false;
					break;
				}
			}
		}while(!found);
		// Inverts the mean map m = length*e/(1+e) as e = m/(length - m). Example: length 100 and m
		// 25 give e = 1/3, and 100*(1/3)/(4/3) returns 25.
		for(int i=0; i<expMus.length; i++){
			if(optimize[i]){
				expMus[i] = tempExpMus[i] / ( length[i] - tempExpMus[i]);
			}
		}
		
		corrMatrixDet = corrMatrix.det();
		computeDetOfMinors();
		norm = null;
	}

	
	
	/**
	 * Returns parameters in the layout setParameters reads: log of each expMus, the log
	 * precisions, 0.5*log((1-c)/(1+c)) per correlation (the inverse of c = -tanh(x), so c = 0.5
	 * gives about -0.549), then mixPar. Entries that are not optimised are included too. Uniform
	 * mode returns an empty array.
	 */
	@Override
	public double[] getCurrentParameterValues() throws Exception {
		
		if(priorPrecisions == null)
			return new double[0];
		double[] pars = new double[getNumberOfParameters()];
		int curr=0;
		
		for(int i=0; i<expMus.length; i++){
			pars[curr++] = Math.log(expMus[i]);
		}
		
		for(int i=0; i<precisions.length; i++){
			pars[curr++] = precisions[i];
		}
		
		for(int i=0; i<this.corrMatrix.getRowDimension(); i++){
			for(int j=0; j<i; j++){
				double temp = corrMatrix.get(i, j);
				pars[curr++] = .5 * Math.log((1-temp)/(1+temp));
			}
		}

		pars[curr++] = this.mixPar;
		
		return pars;
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	public PositionIterator getPositionIterator(Sequence seq, int clazz, int component){
		return new PositionIterator(seq, clazz, component);
	}
	/**
	 * Iterator over every admissible tuple of the whole region, used to build the summed
	 * normalization.
	 */
	private PositionIterator getPositionIterator(){
		return new PositionIterator();
	}
	
	
	/**
	 * Minus the number of optimised motifs times logLength. Example: two optimised motifs with
	 * logLength = log 231 give -2 log 231.
	 */
	private double getUnifLogVal(){
		double num = 0;
		for(int i=0; i<w.length; i++){
			if(optimize[i]){
				num+=1.0;
			}
		}
		return -num * logLength;
	}
	

	
	/**
	 * Log of (1-mixProb)*exp(uniform) + mixProb*exp(-0.5 d'Lambda d), where d holds each
	 * position's offset from its mean length*e/(1+e); the kernel has no normalizing factor.
	 * Uniform mode returns the uniform term without any weight.
	 */
	protected double getLogValueForPositions(short[] pos){
		double[] valTemp = new double[2];
		valTemp[0] = getUnifLogVal();
		if(priorPrecisions==null)
			return valTemp[0];
		
		double sum = 0;
		double d[] = new double[pos.length];
		for(int i=0; i<d.length; i++){
			d[i]=pos[i] - length[i]*(expMus[i]/(1+expMus[i])) ;
		}
			// The sum runs over all ordered pairs, so each off-diagonal correlation counts twice.
			for(int i=0; i<this.corrMatrix.getRowDimension(); i++){
				for(int j=0; j<this.corrMatrix.getColumnDimension(); j++){
					sum += d[i]*d[j] * Math.sqrt(expPrecisions[i]*expPrecisions[j])*corrMatrix.get(i, j);
				}
			}
			valTemp[1] = -0.5*sum;
			valTemp[1] +=  mixLogProb;
		valTemp[0] +=  Math.log1p(-mixProb);	
		
		return Normalisation.getLogSum(valTemp);
		
	}
	
	/**
	 * For each optimised parameter, appends its index and the derivative of the log mixture value
	 * at pos, mixProb*kernel*dQ/mixture, followed by the adjustment that llNormalization selects.
	 */
	protected void getPartialDerivation(IntList indexes, DoubleList partialDer, short[] pos, int llNormalization){
		if(priorPrecisions == null)
			return;
		
		
			double fullVal = Math.exp(-getLogValueForPositions(pos));
			
			// value of the Gaussian component alone
			double tempLogProb = mixLogProb;
			mixLogProb = 0;
			mixProb = 1;
			double gaussLogVal = getLogValueForPositions(pos);
			mixLogProb = tempLogProb;
			mixProb = Math.exp(mixLogProb);
			
			double d[] = new double[pos.length];
			for(int i=0; i<d.length; i++){
				d[i]=pos[i] - length[i]*(expMus[i]/(1+expMus[i])) ;
			}
		
			// Mean derivative with respect to log e_i: (Lambda d)_i times the chain factor
			// length*e/(1+e)^2.
			for(int i=0; i<expMus.length; i++){
				if(optimize[i]){
					double temp=0;
					for(int j=0; j<expMus.length; j++){
						temp+=d[j]*Math.sqrt(expPrecisions[i]*expPrecisions[j])*corrMatrix.get(i, j);
					}
					temp*=length[i]*expMus[i]/((1+expMus[i])*(1+expMus[i]));
					temp *= Math.exp(gaussLogVal) * mixProb * fullVal;
					indexes.add(i);
					// SUM_OVER_POSITIONS subtracts dZ/Z, because its value is the log value minus
					// log Z; the determinant term has no mean dependence, so DET_OF_PRECISION adds
					// nothing here.
					if(llNormalization==SUM_OVER_POSITIONS)
						partialDer.add(temp - (getOriginalPartialNormalizationConstant(i)/Math.exp(getOriginalLogNormalizationConstant())) );
					else if(llNormalization == DET_OF_PRECISION){
						partialDer.add(temp);
					}else{
						partialDer.add(temp);
					}
				}
			}
		
			int off = expMus.length;
			// Derivative with respect to a log precision is -0.5 d_i (Lambda d)_i: the diagonal
			// gives d_i^2 p_i, and each off-diagonal pair gives half its weight to each side.
			// DET_OF_PRECISION adds 0.5, the derivative of 0.5 log p_i.
			for(int i=0; i<expPrecisions.length; i++){
				if(optimize[off+i]){
					double temp=0;
					for(int j=0; j<expPrecisions.length; j++){
						temp -= d[i]*d[j]*Math.sqrt(expPrecisions[i]*expPrecisions[j])*corrMatrix.get(i, j);
					}
					temp*=.5;
					temp *= Math.exp(gaussLogVal) * mixProb * fullVal;
					indexes.add(off+i);
					if(llNormalization==SUM_OVER_POSITIONS)
						partialDer.add(temp - (getOriginalPartialNormalizationConstant(off+i)/Math.exp(getOriginalLogNormalizationConstant())) );
					else if(llNormalization == DET_OF_PRECISION){
						partialDer.add(temp + .5);
					}else{
						partialDer.add(temp);
					}
				}
			}
			
			off += expPrecisions.length;
			int off2 = 0;
			// With c = -tanh(x), dc/dx = c^2 - 1, and c_ij appears twice in the quadratic form,
			// which gives the raw term d_i d_j sqrt(p_i p_j)(1 - c^2). off walks the flat
			// parameter index and off2 the minors, both in row-by-row order.
			for(int i=0; i<corrMatrix.getRowDimension(); i++){
				for(int j=0; j<i; j++){
					if(optimize[off]){
						indexes.add(off); 
						double temp = 0;
						temp += d[i]*d[j] * Math.sqrt(expPrecisions[i]*expPrecisions[j])
								* (1.0-corrMatrix.get(i, j)*corrMatrix.get(i, j));
						
						temp*=Math.exp(gaussLogVal) * mixProb * fullVal;
						if(llNormalization==SUM_OVER_POSITIONS)
							partialDer.add(temp - (getOriginalPartialNormalizationConstant(off)/Math.exp(getOriginalLogNormalizationConstant())) );
						else if(llNormalization == DET_OF_PRECISION){
							// Derivative of 0.5 log det C: the cofactor (-1)^(i+j) times the minor
							// over the determinant, counted twice for the symmetric entry and
							// multiplied by dc/dx.
							partialDer.add(temp + Math.pow((-1),(i+j))*(Math.pow(corrMatrix.get(i,j),2)-1)*minorDets[off2]/corrMatrixDet);
						}else{
							partialDer.add(temp);
						}
					}
					off++;
					off2++;
				}
			}
			// The mixture parameter is appended whatever its flag: mixProb/(1+exp(mixPar)) equals
			// mixProb(1-mixProb), the derivative of the logistic, times kernel minus uniform
			// value.
			indexes.add(off); 
			double temp = mixProb/(1+Math.exp(mixPar)) * (Math.exp(gaussLogVal) - Math.exp(getUnifLogVal())) * fullVal;
			partialDer.add(temp);

	}
	
	
	

	/**
	 * Log prior on the unconstrained parameters, up to constants. Uniform mode gives 0. The
	 * printouts only report NaN or infinite partial sums and do not change the result. ess times
	 * the log normalization constant is added at the end.
	 */
	@Override
	public double getLogPriorTerm() {
		if(priorPrecisions == null)
			return 0.0;
		double sum = 0.0;
		// Gamma log density in log-precision space: the Jacobian p cancels the usual -1 on the
		// shape, leaving (priorMixProb*alpha/2) log p - (priorPrecisions/2) p.
		for(int i=0; i<expPrecisions.length; i++){
			sum += (priorMixProb*alpha/2.0)*precisions[i];
			sum -= (priorPrecisions[i]/2.0)*expPrecisions[i];
		}
		
		if(Double.isNaN(sum) || Double.isInfinite(sum)){
			System.out.println("MultiDimGaussianLikePositionFunction.getLogPriorTerm(), 276ff: "+sum);
			System.out.println("prec: "+Arrays.toString(precisions));
			System.out.println("expPrec: "+Arrays.toString(expPrecisions));
		}
		
		// Determinant term on C with weight (priorMixProb*alpha - k - 1)/2; it calls det() rather
		// than reading corrMatrixDet.
		sum += (priorMixProb*alpha-w.length-1.0)/2.0 * Math.log(corrMatrix.det());
		if(Double.isNaN(sum) || Double.isInfinite(sum)){
			System.out.println("MultiDimGaussianLikePositionFunction.getLogPriorTerm(), 281: "+sum);
		}
		// log(1 - c^2) is the log Jacobian of c = -tanh(x).
		for(int i=0; i<this.corrMatrix.getRowDimension(); i++){
			for(int j=0; j<i; j++){
				sum += Math.log(1-corrMatrix.get(i, j)*corrMatrix.get(i, j));
			}
		}
		if(Double.isNaN(sum) || Double.isInfinite(sum)){
			System.out.println("MultiDimGaussianLikePositionFunction.getLogPriorTerm(), 289: "+sum);
		}
		double d[] = new double[expMus.length];
		for(int i=0; i<d.length; i++){
			d[i]=length[i]*(expMus[i]/(1+expMus[i])) - priorMus[i];
		}
		double temp = 0.0;
		for(int i=0; i<this.corrMatrix.getRowDimension(); i++){
			for(int j=0; j<this.corrMatrix.getColumnDimension(); j++){
				temp += d[i]*d[j] * Math.sqrt(expPrecisions[i]*expPrecisions[j])*corrMatrix.get(i, j);
			}
		}
		// Gaussian prior on the means around priorMus with precision 2*priorMixProb*gamma*Lambda.
		// The loop adds log e - 2 log(1+e), the Jacobian of the mean map with respect to log e,
		// with the constant log length dropped.
		temp *= -priorMixProb*gamma;
		for(int i=0; i<expMus.length; i++){
			temp += Math.log(expMus[i]) - 2*Math.log(1+expMus[i]);
		}
		
		sum+=temp;
		
		// Beta(ess*priorMixProb, ess*(1-priorMixProb)) log density in logit space with its full
		// normalizer; the Jacobian mixProb(1-mixProb) supplies the usual -1 in both exponents.
		sum += Gamma.logOfGamma(ess) - Gamma.logOfGamma(ess*priorMixProb) 
		- Gamma.logOfGamma(ess*(1.0-priorMixProb)) + ess*priorMixProb*mixLogProb 
		+ ess*(1.0-priorMixProb)*(Math.log1p(-mixProb));
		if(Double.isNaN(sum) || Double.isInfinite(sum)){
			System.out.println("MultiDimGaussianLikePositionFunction.getLogPriorTerm(), 308: "+sum);
			System.out.println("prec: "+Arrays.toString(precisions));
			System.out.println("expPrec: "+Arrays.toString(expPrecisions));
			System.out.println("expMus: "+Arrays.toString(expMus));
			corrMatrix.print(12, 10);
		}
		return ess*getLogNormalizationConstant() + sum;
	}

	/**
	 * 
	 * for normalization
	 * 
	 */
	protected void computeNormalizationConstants(){
		// Sets norm = log Z over every admissible tuple and accumulates dZ per parameter in
		// partNorms. When tempNorm fills, the span from idx2 to the end is log-summed into slot
		// idx2, which is then fixed. With 4 slots, tuples 1-4 collapse into slot 0, tuples 5-7
		// into slot 1, and so on.
		Arrays.fill(partNorms, 0.0);
		PositionIterator it = getPositionIterator();
		int idx=0, idx2=0;
		while(it.next()){
			tempNorm[idx] = it.getCurrentUnnormedValue();
			idx++;	
			if( idx >= tempNorm.length ){
				double temp = Normalisation.getLogSum(idx2, idx, tempNorm);
				tempNorm[idx2++] = temp;
				idx=idx2;
			}
			// Only DET_OF_PRECISION asks for its own adjusted derivatives; SUM_OVER_POSITIONS
			// requests raw ones, since its adjustment would need the very norm being built.
			if(llNormalization==NO_NORMALISATION || llNormalization==SUM_OVER_POSITIONS){
				it.addCurrentGradient(partNorms, NO_NORMALISATION);
			}else{
				it.addCurrentGradient(partNorms, DET_OF_PRECISION);
			}
		}
		// Collapses the last partial run, so slots 0 to idx2-1 hold every partial log-sum.
		if(	idx != idx2 ){
			double temp = Normalisation.getLogSum(idx2, idx, tempNorm);
			tempNorm[idx2++] = temp;
		}
		norm = Normalisation.getLogSum(0, idx2, tempNorm);
		
	}

	/**
	 * Z on the linear scale: 1 for mode 0, exp of the determinant form for mode 2, otherwise exp
	 * of the cached sum, which is computed on first use.
	 */
	public double getNormalizationConstant() {
		if(normalizationConstant==0){
			return 1.0;
		}else if(normalizationConstant==2){
			return Math.exp(getLogNormalizationConstant());
		}
		if(norm == null){
			computeNormalizationConstants();
		}
		return Math.exp(norm);
	}

	/**
	 * Returns the summed log Z whatever normalizationConstant selects; the SUM_OVER_POSITIONS
	 * gradients use it.
	 */
	private double getOriginalLogNormalizationConstant(){
		if(norm == null){
			computeNormalizationConstants();
		}
		return norm;
	}
	
	/**
	 * Mode 2 gives -0.5(sum of log p_i + log det C) = -0.5 log det Lambda, since det Lambda = prod
	 * p_i * det C. Example: one motif with p = e^2 gives -1.
	 */
	@Override
	public double getLogNormalizationConstant() {
		if(normalizationConstant==0){
			return 0.0;
		}else if(normalizationConstant==2){
			double temp = 0;
			for(int i=0; i<precisions.length; i++){
				temp += precisions[i];
			}
			temp += Math.log(corrMatrixDet);
			temp *= .5;
			return -temp;
		}
		if(norm == null){
			computeNormalizationConstants();
		}
		return norm;
	}

	/**
	 * Adds the derivative of getLogPriorTerm to grad from start, in the flat layout. The first
	 * loop handles ess*log Z: for mode 2 the partial value is already d log Z, hence the division
	 * by 1; otherwise it is dZ and is divided by Z.
	 */
	@Override
	public void addGradientOfLogPriorTerm(double[] grad, int start) throws Exception {
		if(priorPrecisions == null)
			return;
		// Shadows the field norm and holds Z on the linear scale.
		double norm = getNormalizationConstant();
		for(int i=0; i<getNumberOfParameters(); i++){
			if(optimize[i])
				grad[start + i] += ess * getPartialNormalizationConstant(i) / (normalizationConstant==2 ? 1.0 : norm);
		}
		
		//diff means (prec)
		double d[] = new double[expMus.length];
		for(int i=0; i<d.length; i++){
			d[i]=length[i]*(expMus[i]/(1+expMus[i])) - priorMus[i];
		}
		
		int off = expMus.length;
		for(int i=0; i<expMus.length; i++){
			double temp = 0.0;
			for(int j=0; j<this.corrMatrix.getColumnDimension(); j++){
				temp += Math.sqrt(expPrecisions[i]*expPrecisions[j])*d[j] * corrMatrix.get(i, j);
			}
			// Mean: the mean-prior quadratic term through the factor length*e/(1+e)^2, plus 1 -
			// 2e/(1+e) from the Jacobian term.
			if(optimize[i]){
				grad[start + i] -= priorMixProb*gamma * 2 * length[i] * expMus[i]/(1+expMus[i])/(1+expMus[i])* temp;
				grad[start + i] += 1 - 2*expMus[i]/(1+expMus[i]);
			}
			// Precision: -priorMixProb*gamma*d_i(Lambda d)_i from the mean prior, plus
			// priorMixProb*alpha/2 - (priorPrecisions/2) p from the Gamma terms.
			if(	optimize[off + i]){
				grad[start + off + i] += -priorMixProb*gamma * d[i]* temp
				+ (priorMixProb*alpha/2.0) - (priorPrecisions[i]/2.0)*expPrecisions[i];
			}
		}
		
		
			off += expPrecisions.length;
			int off2 = 0;
			// Correlation: the cofactor term scaled by priorMixProb*alpha - k - 1, then 2c from
			// log(1 - c^2), then the mean-prior term through dc/dx = c^2 - 1.
			for(int i=0; i<corrMatrix.getRowDimension(); i++){
				for(int j=0; j<i; j++){
					if(optimize[off + off2]){
						double temp = Math.pow((-1),(i+j))*(Math.pow(corrMatrix.get(i,j),2)-1)*minorDets[off2]/corrMatrixDet;
						temp *= (priorMixProb*alpha-w.length-1.0);
						temp += 2*corrMatrix.get(i, j);
						temp += - priorMixProb*gamma * 2 * d[i]*d[j] * Math.sqrt(expPrecisions[i]*expPrecisions[j]) *(Math.pow(corrMatrix.get(i, j), 2)-1);
						grad[start + off + off2] += temp ;
					}
					off2++;
				}
			}
		
		// off + off2 now indexes the mixture parameter; ess*priorMixProb*(1 - mixProb) -
		// ess*(1-priorMixProb)*mixProb is zero when mixProb equals priorMixProb.
		grad[start + off + off2] +=  ess*priorMixProb /(1+Math.exp(mixPar)) - ess*(1.0-priorMixProb)*mixProb;
		
	}

	@Override
	public double getEss() {
		return ess;
	}
	@Override
	public double getLogPartialNormalizationConstant(int parameterIndex){
		return Math.log(getPartialNormalizationConstant(parameterIndex));
	}
	
	/**
	 * Mode 0 gives 0. Mode 2 returns d log Z directly: 0 for means, -0.5 per log precision, and
	 * the cofactor term for a correlation found by walking the lower triangle; an optimised index
	 * past them reaches the exception. Other modes return dZ from partNorms, not divided by Z.
	 * Indices that are not optimised give 0.
	 */
	public double getPartialNormalizationConstant(int parameterIndex) {
		if(normalizationConstant==0){
			return 0.0;
		}if(normalizationConstant==2){
			if(!optimize[parameterIndex])
				return 0.0;
			if(parameterIndex < expMus.length){
				return 0.0;
			}else if(parameterIndex < expMus.length + expPrecisions.length){
				return -.5;
			}else{
				int off2 = 0;
				for(int i=0; i<corrMatrix.getRowDimension(); i++){
					for(int j=0; j<i; j++){
						if(parameterIndex-(expMus.length + expPrecisions.length) == off2){
							return -Math.pow((-1),(i+j))*(Math.pow(corrMatrix.get(i,j),2)-1)*minorDets[off2]/corrMatrixDet;
						}
						off2++;
					}
				}
			}
			throw new RuntimeException("Error in partial normalization constant: Parameter index out of range: " + parameterIndex);
		}else{
			if(!optimize[parameterIndex])
				return 0.0;
			return getOriginalPartialNormalizationConstant(parameterIndex);
		}
	}

	/**
	 * Raw dZ for the summed constant; norm and partNorms are computed together on first use.
	 */
	private double getOriginalPartialNormalizationConstant(int parameterIndex) {
		if(norm == null){
			computeNormalizationConstants();
		}
		return partNorms[parameterIndex];
	}
	
	
	
	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter(int index) {
		throw new RuntimeException();
	}

	public boolean isUniform() {
		if(expPrecisions==null){
			return true;
		}
		return false;
	}
	
	/**
	 * For one motif, emits R code for the mixture of a normal at the current mean with standard
	 * deviation 1/sqrt(precision) and a uniform over length + w positions, renormalised over
	 * positions 1 to length + w; with more motifs it returns null.
	 */
	public String toR(){
		if(expMus.length==1){
			return "l<-seq(1,"+(length[0]+w[0])+",1);"
			+"p<-"+mixProb+"*dnorm(l,"+(length[0]*expMus[0]/(1+expMus[0]))+",1.0/sqrt("+expPrecisions[0]+"))+"+(1-mixProb)+"/"+(length[0]+w[0])+";"
			+"p<-p/sum(p);"
			;
		}
		return null;
	}
	
	public String toString(){
		if(expPrecisions==null)
			return "uniform";
		StringBuffer buf = new StringBuffer();
		buf.append("mix prob: "+mixProb+"\n");
		buf.append("means: [");
		for(int i=0; i<expMus.length; i++){
			// Means are printed on the position scale, not as expMus.
			buf.append(length[i]*expMus[i]/(1+expMus[i]));
			buf.append(" ");
		}
		buf.append("]\n");
		buf.append("precisions: [");
		for(int i=0; i<expPrecisions.length; i++){
			buf.append(expPrecisions[i]+" ");
		}
		buf.append("]\n");
		buf.append("correlation matrix:");
		buf.append("\n\t");
		for(int i=0; i<corrMatrix.getRowDimension(); i++){
			for(int j=0; j<corrMatrix.getColumnDimension(); j++){
				buf.append(corrMatrix.get(i, j) + "\t");
			}
			buf.append("\n\t");
		}
		return buf.toString();
	}

	@Override
	public String getInstanceName() {
		return this.getClass().getSimpleName();
	}
	/**
	 * Not supported, since the length for this scoring function is fixed and depends on w.
	 */
	@Override
	public double getLogScore(Sequence seq, int start) {
		throw new RuntimeException();
	}

	/**
	 * Not supported, since the length for this scoring function is fixed and depends on w.
	 */
	@Override
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
		throw new RuntimeException();
	}

	/**
	 * k means + k precisions + k(k-1)/2 correlations + 1 mixture parameter; k = 3 gives 10, and
	 * uniform mode gives 0.
	 */
	@Override
	public int getNumberOfParameters() {
		if(expPrecisions==null)
			return 0;
		return expMus.length + expPrecisions.length + expPrecisions.length * (expPrecisions.length - 1) /2 + 1;
	}
	/**
	 * Ignores data and weights and draws from the priors, as the random initializer does.
	 */
	@Override
	public void initializeFunction(int index, boolean freeParams,
			Sample_2[] data, double[][] weights) throws Exception {
		init();
	}

	@Override
	public void initializeFunctionRandomly(boolean freeParams)
			throws Exception {
		init();		
	}

	/**
	 * Reads the flat layout from start. Entries whose flag is false are skipped but still advance
	 * start; the mixture parameter is always read. Each correlation is written to both triangle
	 * halves as -tanh(x).
	 */
	@Override
	public void setParameters(double[] params, int start) {
		
		if(priorPrecisions==null)
			return;
		
		for(int i=0; i<expMus.length; i++){
			if(optimize[i])
				expMus[i] = Math.exp(params[start]);
			start++;
		}
		for(int i=0; i<expPrecisions.length; i++){
			if(optimize[expMus.length + i]){
				this.precisions[i] = params[start];
				expPrecisions[i] = Math.exp(precisions[i]); 
			}
			start++;
		}
		int off = expMus.length + expPrecisions.length;
		for(int i=0; i<this.corrMatrix.getRowDimension(); i++){
			for(int j=0; j<i; j++){
				if(optimize[off++]){
					double temp = -Math.tanh(params[start]);
					corrMatrix.set(i, j, temp);
					corrMatrix.set(j, i, temp);
				}
				start++;
			}
		}
		
		this.mixPar = params[start];
		this.mixProb = Math.exp(mixPar)/(1+Math.exp(mixPar));
		this.mixLogProb = Math.log(mixProb);
		
		// Any parameter change must refresh the determinant and minors and clear norm, so that the
		// summed constant is rebuilt on next use.
		corrMatrixDet = corrMatrix.det();
		computeDetOfMinors();
		norm = null;
	}

	/**
	 * Reads from off the flat array of a model with one motif fewer: k-1 means, k-1 precisions,
	 * the lower triangle of the first k-1 rows, then the mixture parameter. The last motif's mean,
	 * precision and correlations keep their values, and optimize flags are not consulted.
	 */
	public void setParametersFromKMinusOneMotifs( double[] oldPars, int off ){
		for(int i=0; i<expMus.length-1; i++){
			expMus[i] = Math.exp(oldPars[off++]);
		}
		for(int i=0; i<expPrecisions.length-1; i++){
			this.precisions[i] = oldPars[off++];
			expPrecisions[i] = Math.exp(precisions[i]); 
		}
		for(int i=0; i<this.corrMatrix.getRowDimension()-1; i++){
			for(int j=0; j<i; j++){
				double temp = -Math.tanh(oldPars[off++]);
				corrMatrix.set(i, j, temp);
				corrMatrix.set(j, i, temp);
			}
		}
		
		this.mixPar = oldPars[off];
		this.mixProb = Math.exp(mixPar)/(1+Math.exp(mixPar));
		this.mixLogProb = Math.log(mixProb);
		
		corrMatrixDet = corrMatrix.det();
		computeDetOfMinors();
		norm = null;
	}
	
	/**
	 * Sets motif idx on the natural scale: the mean through e = mean/(length - mean), the
	 * precision with its log, and the correlations with motifs 0 to idx-1 stored negated in both
	 * halves. The weight gets its logit, e.g. 0.8 gives mixPar log 4.
	 */
	public void setParameters(int idx, double mean, double precision, double[] corr, double mixProb){
		this.expMus[idx] = mean/(length[idx] - mean);
		this.expPrecisions[idx] = precision;
		this.precisions[idx] = Math.log(precision);
		
		for(int i=0; i<idx; i++){
			corrMatrix.set(i, idx, - corr[i]);
			corrMatrix.set(idx, i, - corr[i]);
		}
		
		this.mixProb = mixProb;
		this.mixLogProb = Math.log(mixProb);
		this.mixPar = mixLogProb - Math.log1p(-mixProb);
		
		corrMatrixDet = corrMatrix.det();
		computeDetOfMinors();
		norm = null;
	}
	
	/**
	 * Changes the width of motif idx while keeping last start plus width fixed: last start 88 with
	 * width 12 set to 10 becomes 90.
	 */
	public void setMotifLength(int idx, int length){
		this.length[idx] += w[idx]-length;
		this.w[idx] = (short)length;
		setLogLength(this.length, optimize);
		norm = null;
	}
	
	/**
	 * For each lower-triangle pair (i,j), in row order, stores C without row i and column j, with
	 * its determinant. Index lists start at 1 to k-1; writing j or i back into its slot shifts the
	 * skipped index. Example for k=3: pair (1,0) uses rows {0,2} and columns {1,2}.
	 */
	protected void computeDetOfMinors(){
		int idx=0;
		for(int i=1; i<this.tempRowIndexesForMinors.length + 1; i++){
			tempRowIndexesForMinors[i-1]=i;
		}
		for(int i=0; i<corrMatrix.getRowDimension(); i++){
			for(int j=1; j<this.tempColIndexesForMinors.length + 1; j++){
				tempColIndexesForMinors[j-1]=j;
			}
			for(int j=0; j<i; j++){
				fill(idx);
				minorDets[idx] = minors[idx].det();
				if(j<tempColIndexesForMinors.length)
					tempColIndexesForMinors[j]=j;
				idx++;
			}
			if(i<tempRowIndexesForMinors.length)
				tempRowIndexesForMinors[i]=i;
		}
	}
	
	//START (Instanteneous) CLASSES USED FOR LENGTH DEPENDENT CALCULATION 
	public class PositionIterator { 
		/**
		 * Odometer over start tuples with the last motif fastest; each free motif runs 0 to
		 * length[i]. A tuple is reported only if it passes checkPosition and, when values are
		 * computed, scores at least lowScoringThreshold, which is then held in currentValue.
		 */
		private short[] currentPositions;
		/**
		 * Shared array handed out by getReferenceToCurrentPositions and overwritten on its next
		 * call.
		 */
		private short[] currentPositionsForOutside;
		private double currentValue;
		private IntList tempIndexes;
		private DoubleList tempGrads;
		
		private PositionCollection positions;
		
		private PositionIterator(Sequence seq, int clazz, int component){
			tempIndexes = new IntList(getNumberOfParameters()+1);
			tempGrads = new DoubleList(getNumberOfParameters()+1);
			reset(seq, clazz, component);
		}
		
		private PositionIterator(){
			tempIndexes = new IntList(getNumberOfParameters()+1);
			tempGrads = new DoubleList(getNumberOfParameters()+1);
			reset();
		}

		/**
		 * Multiplies each derivative of the log value by exp(unnormed value), giving the
		 * derivative of the value itself, so summing over tuples yields dZ.
		 */
		private void addCurrentGradient(double[] partNorms, int llNormalization){
			tempIndexes.clear();
			tempGrads.clear();
			getCurrentPartialDerivation(tempIndexes, tempGrads, llNormalization);
			for(int i=0; i<tempIndexes.length(); i++){
				partNorms[tempIndexes.get(i)] += tempGrads.get(i) * Math.exp(getCurrentUnnormedValue());
			}
		}
		/**
		 * Starts at the collection's first entry, copying the defined starts and leaving the rest
		 * at 0. The last undefined motif is set to -1, so the first next() raises it to 0. If
		 * every motif is defined, the collection is rewound so that next() advances to its first
		 * entry.
		 */
		public void reset(Sequence seq, int clazz, int component){
			currentPositions = new short[w.length];
			int idxMinus = currentPositions.length -1;
			if( seq instanceof SequenceWithPositions){
				positions = ((SequenceWithPositions)seq).getPositions(clazz, component);
				if(positions!=null){
				positions.reset();
				positions.next();
				int numDefined=0;
				for(int i=0;i<currentPositions.length; i++){
					if(positions.isDefined(i)){
						currentPositions[i] = positions.getCurrentPosition(i);
						numDefined++;
					}
				}
				if(numDefined == currentPositions.length){
					positions.reset();
				}
				// Finds the last motif that the collection does not fix.
				for(;idxMinus >= 0 && positions.isDefined(idxMinus); idxMinus--){}
				}
			}else{
				positions = null;
			}
			if(idxMinus>-1){
				currentPositions[idxMinus]--;
			}
		}
		/**
		 * Whole-region start state: all zeros with the last motif at -1, so next() begins at all
		 * zeros.
		 */
		private void reset(){
			currentPositions = new short[w.length];
			currentPositions[currentPositions.length-1]--;
			positions = null;
		}
		/**
		 * Counts the remaining tuples by calling next without values, so the threshold is not
		 * applied. It then restores the positions, the shared array and the collection's cursor.
		 */
		public int getMaxNumberOfNexts(){
			short[] currentPosTemp = currentPositions.clone();
			if(currentPositionsForOutside==null){
				currentPositionsForOutside = currentPositions.clone();
			}
			short[] currentPosOutTemp = currentPositionsForOutside.clone();
			int positionsTemp = positions == null ? -1 : positions.getCurrent();
			int num = 0;
			while(next(false)){
				num++;
			}
			System.arraycopy(currentPosTemp, 0, currentPositions, 0, currentPositions.length);
			System.arraycopy(currentPosOutTemp, 0, currentPositionsForOutside, 0, currentPositionsForOutside.length);
			if(positions != null){
				positions.setCurrent(positionsTemp);
			}
			return num;
		}
		
		public boolean next(){
			return next(true);
		}
		/**
		 * A free motif below its last start is incremented; at its last start it wraps to 0 and
		 * carries to the motif before it, and at motif 0 iteration ends. Fixed motifs are skipped,
		 * except at index 0, where the collection's next entry resets all starts.
		 */
		private boolean next(boolean computeValue){
			//0 0 -> 0 1 -> 0 2 , 0 3, 1 0, 1 1, 1 2, 1 3, 2 0, ...
			
			next:while(true){
				for(int i=currentPositions.length-1; i>=0; i--){
					if(positions!=null && positions.isDefined(i)){
						if(i==0){
							if(positions.next()){
								Arrays.fill(currentPositions, (short)0);
								for(int j=0; j<currentPositions.length; j++){
									if(positions.isDefined(j)){
										currentPositions[j] = positions.getCurrentPosition(j);
									}
								}
							}else{
								return false;
							}
							break;
						}
						
					}else{
						if(currentPositions[i] < length[i]){
							currentPositions[i]++;
							break;
						}else if(i>0){
							currentPositions[i]=0;
						}else{
								return false;
						}
					}
				}
				// Tuples that overlap, fall out of range or score below the threshold send the
				// loop round again.
				if(checkPosition(currentPositions)){
					if(!computeValue || (currentValue = getLogValueForPositions(currentPositions)) >= lowScoringThreshold){
						break;
					}	
				}
			}
			return true;
		}
		
		public short[] getReferenceToCurrentPositions(){
			if(	currentPositionsForOutside!=null  
					&& currentPositions.length == currentPositionsForOutside.length ){
				System.arraycopy(currentPositions, 0, currentPositionsForOutside, 0, currentPositions.length);
			}else{
				currentPositionsForOutside = currentPositions.clone();
			}
			return currentPositionsForOutside;
		}
		public short[] getCurrentPositions(){
			return currentPositions.clone();
		}
		
		/**
		 * Mode adjustment: SUM_OVER_POSITIONS subtracts log Z, and DET_OF_PRECISION adds 0.5 log
		 * det Lambda, the negative of the mode-2 log constant.
		 */
		public double getCurrentValue(){
			if(llNormalization == SUM_OVER_POSITIONS)
				return currentValue - getOriginalLogNormalizationConstant();
			else if(llNormalization==DET_OF_PRECISION){
				double temp = 0;
				for(int i=0; i<precisions.length; i++){
					temp += precisions[i];
				}
				temp += Math.log(corrMatrixDet);
				temp *= .5;
				return currentValue + temp;
			}else
				return currentValue;
		}
		/**
		 * Leaves out the log Z subtraction, since computeNormalizationConstants uses this to build
		 * Z.
		 */
		private double getCurrentUnnormedValue(){
			if(llNormalization==DET_OF_PRECISION){
				double temp = 0;
				for(int i=0; i<precisions.length; i++){
					temp += precisions[i];
				}
				temp += Math.log(corrMatrixDet);
				temp *= 0.5;
				return currentValue + temp;
			}else
				return currentValue;
		}
		public void getCurrentPartialDerivation(IntList indexes, DoubleList partialDer){
			getCurrentPartialDerivation(indexes, partialDer, llNormalization);
		}
		private void getCurrentPartialDerivation(IntList indexes, DoubleList partialDer, int llNormalization){
			getPartialDerivation(indexes, partialDer, currentPositions, llNormalization);
		}
		
	}
	//END (Instanteneous) CLASSES USED FOR LENGTH DEPENDENT CALCULATION 
	
	protected void fill(int idx){
		// Copies C at the current row and column lists into minors[idx]; computeDetOfMinors sets
		// the lists before each call.
		for(int i=0; i<this.tempRowIndexesForMinors.length; i++){
			for(int j=0; j<this.tempColIndexesForMinors.length; j++){
				minors[idx].set(i, j, this.corrMatrix.get(tempRowIndexesForMinors[i], tempColIndexesForMinors[j]));
			}
		}
		
	}
	
	/**
	 * Mean vector on the position scale and covariance Lambda inverse; each call gets a new
	 * time-seeded JavaRandom.
	 */
	public MultinormalCholeskyGen getRandomPositionGenerator(){
		double mus[] = new double[expMus.length];
		for(int i=0; i<expMus.length; i++){
			mus[i] = length[i]*expMus[i]/(1.0+expMus[i]);
		}
		Matrix corrTemp = corrMatrix.copy();
		for(int i=0; i<corrTemp.getRowDimension(); i++){
			for(int j=0; j<corrTemp.getColumnDimension(); j++){
				corrTemp.set(i, j, Math.sqrt(expPrecisions[i]*expPrecisions[j])*corrTemp.get(i, j));
			}
		}
		corrTemp = corrTemp.inverse();
		MultinormalCholeskyGen gen = new MultinormalCholeskyGen(new NormalGen(new JavaRandom(), new NormalDist()), mus, corrTemp.getArray());
		return gen;
	}
	
	/**
	 * Rounds each drawn coordinate and redraws until checkPosition accepts; throws unless temp,
	 * positions and the generator share one dimension.
	 */
	public void getNextDrawnPosition(MultinormalCholeskyGen gen, double[] temp, short[] positions) throws Exception{
		if(temp.length != positions.length || positions.length != gen.getDimension()){
			throw new Exception("You want to draw not the same number of points as you provided temp space for.");
		}
		do{
			gen.nextPoint(temp);	
			for(int i=0; i<temp.length; i++){
				positions[i] = (short)Math.round(temp[i]);
			}
		}while(!checkPosition(positions));

	}
	/**
	 * Each start must lie in 0 to length[i], and no start j may fall in motif i's span pos_i <=
	 * pos_j < pos_i + w_i. With widths 5 and 3, starts 2 and 6 overlap, while 2 and 7 do not.
	 */
	public boolean checkPosition(short[] positions){
		for(int i=0; i<positions.length; i++){
			for(int j=0; j<positions.length; j++){
				if(i!=j && positions[i] <= positions[j] && positions[i]+w[i]>positions[j]){
					return false;
				}
			}
			if(positions[i] > length[i] || positions[i] < 0){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Adapts java.util.Random, seeded from the current time, to the RandomStream interface the
	 * samplers use; the reset methods do nothing.
	 */
	private class JavaRandom implements RandomStream{
		private Random r = new Random(System.currentTimeMillis());
		
		public JavaRandom() {
		}

		@Override
		public void nextArrayOfDouble(double[] u, int start, int n) {
			for(int i=start;i<start + n; i++){
				u[i] = r.nextDouble();
			}
		}

		@Override
		public void nextArrayOfInt(int i, int j, int[] u, int start, int n) {
			for(int k=start; k<start + n; k++){
				// Inclusive bounds: i = 2 and j = 5 give nextInt(4) + 2, that is 2 to 5.
				u[k] = r.nextInt(j - i + 1) + i;
			}
		}

		@Override
		public double nextDouble() {
			return r.nextDouble();
		}

		@Override
		public int nextInt(int i, int j) {
			return r.nextInt(j - i + 1) + i;
		}

		@Override
		public void resetNextSubstream() {
			
		}

		@Override
		public void resetStartStream() {
			
		}

		@Override
		public void resetStartSubstream() {
			
		}
		
	}

	
	/**
	 * Prior rate per motif on the precisions; null selects the uniform-only mode checked
	 * throughout the class.
	 */
	private double[] priorPrecisions;



	public double getPriorMu(int motif) {
		return priorMus[motif];
	}
	
	public double getPriorPrecision(int motif){
		return this.priorPrecisions[motif];
	}
	
	public double getAlpha(){
		return alpha;
	}
	
	public double getGamma(){
		return gamma;
	}
	
	public int getNormalization(){
		return normalizationConstant;
	}
	
	public int getLLNormalization(){
		return llNormalization;
	}
	
	public double getLowScoringThreshold(){
		return lowScoringThreshold;
	}
	
	
	public void setLowScoringThreshold(double lowScoringThreshold){
		this.lowScoringThreshold = lowScoringThreshold;
	}
	

	
}
