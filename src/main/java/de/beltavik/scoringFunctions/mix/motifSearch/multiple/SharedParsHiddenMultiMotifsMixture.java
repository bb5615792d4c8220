/*
 * Combines several motifs, a flanking model and per-cluster position distributions into a mixture,
 * but ties every cluster's position function to one shared multi-motif position function
 * (allPosFun). The superclass keeps a longer parameter vector with a separate block for each
 * cluster's position function; this class exposes a compact vector laid out as motif parameters,
 * flanking parameters, the shared position parameters, then the mixture weights. indexMap
 * translates a superclass index into the compact index, and reverseMap tells, for each shared
 * parameter, which cluster position functions use it and at which local index. posFunIdx,
 * newMixIndex, numPars and both maps are rebuilt whenever parameter counts can change
 * (initialization, motif modification), and scores, gradients and normalization constants are
 * translated through them.
 */
package de.beltavik.scoringFunctions.mix.motifSearch.multiple;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.scoringFunctions.NormalizableScoringFunction;
import de.beltavik.scoringFunctions.homogeneous.HMMScoringFunction;
import de.beltavik.utils.DoubleList;
import de.beltavik.utils.IntList;
import de.beltavik.utils.Normalisation;

import java.util.Arrays;

/**
 * Class for a hidden multi-motif mixture model with shared parameters for position distributions.
 *
 */
public class SharedParsHiddenMultiMotifsMixture extends HiddenMultiMotifsMixture {

	/**
	 * Single position function whose parameters every cluster's position function reads; its
	 * parameters occupy the compact block [posFunIdx, newMixIndex).
	 */
	private MultiDimGaussianLikePositionFunction allPosFun;
	/**
	 * posFunIdx is the first index of the shared block (equal in both layouts, since motifs and
	 * flanking come first); numPars is the compact parameter count, newMixIndex plus the number of
	 * mixture weights.
	 */
	private int posFunIdx, numPars;
	/**
	 * Maps each superclass parameter index to its compact index; indices of several clusters'
	 * position parameters can map to the same shared index.
	 */
	private int[] indexMap;
	/**
	 * Scratch buffers sized for the superclass layout, used to collect gradients and indices
	 * before translating them.
	 */
	private double[] tempGrad;
	private IntList tempIdx;
	
	/**
	 * Indexed as [shared parameter][cluster position function]; holds a one-element array with the
	 * local parameter index, or null if that cluster does not use the shared parameter.
	 */
	private int[][][] reverseMap;
	/**
	 * First compact index of the mixture weights.
	 */
	private int newMixIndex;
	
	@Override
	public StringBuffer toXML() {
		StringBuffer sb = new StringBuffer();
		// allPosFun is written before the superclass state so that fromXML can restore it first.
		XMLParser.appendObjectWithTags(sb, allPosFun, "allPosFun");
		StringBuffer temp = super.toXML();
		XMLParser.addTags(temp,"super");
		sb.append( temp );
		XMLParser.appendObjectWithTags(sb, posFunIdx, "posFunIdx");
		XMLParser.appendObjectWithTags(sb, numPars, "numPars");
		XMLParser.appendObjectWithTags(sb, indexMap, "indexMap");
		XMLParser.appendObjectWithTags(sb, reverseMap, "reverseMap");
		XMLParser.appendObjectWithTags(sb, newMixIndex, "newMixIndex");
		
		XMLParser.addTags(sb, getClass().getSimpleName() );
		return sb;
	}
	
	@Override
	protected void fromXML(StringBuffer sb) throws NonParsableException {
		sb = XMLParser.extractForTag(sb, getClass().getSimpleName());
		// allPosFun must exist before the superclass state is parsed, because parsePosFuns links
		// each restored cluster position function to it.
		allPosFun = XMLParser.extractObjectForTags(sb, "allPosFun",MultiDimGaussianLikePositionFunction.class);
		super.fromXML(XMLParser.extractForTag(sb, "super"));
		posFunIdx  = XMLParser.extractObjectForTags(sb, "posFunIdx",int.class);
		numPars  = XMLParser.extractObjectForTags(sb, "numPars",int.class);
		indexMap  = XMLParser.extractObjectForTags(sb, "indexMap",int[].class);
		reverseMap  = XMLParser.extractObjectForTags(sb, "reverseMap",int[][][].class);
		newMixIndex  = XMLParser.extractObjectForTags(sb, "newMixIndex",int.class);
		// Scratch buffers are not serialized; they are sized here from the restored superclass and
		// compact parameter counts.
		tempGrad = new double[super.getNumberOfParameters()];
		tempIdx  = new IntList(getNumberOfParameters()+1);
	}
	
	@Override
	protected MultiDimGaussianLikePositionFunction[] parsePosFuns(StringBuffer sb) throws NonParsableException{
		String[] pf = XMLParser.extractObjectForTags(sb, "posFuns", String[].class);
		MultiDimGaussianLikePositionFunction[] posFuns = new MultiDimGaussianLikePositionFunction[pf.length];
		for(int i =0;i<pf.length;i++){
			// Each cluster function is rebuilt bound to the already restored shared function
			// rather than to a fresh copy.
			posFuns[i] = new SharedParMultiDimGaussianLikePositionFunction(allPosFun,new StringBuffer(pf[i]));
		}
		return posFuns;
	}
	
	/**
	 * Constructs a shared parameter hidden multi-motif scoring function from a {@link StringBuffer}
	 * 
	 * @param sb the {@link StringBuffer} from which this mixture is constructed
	 * 
	 * @throws NonParsableException if the parsing was not successful
	 */
	public SharedParsHiddenMultiMotifsMixture(StringBuffer sb) throws NonParsableException{
		super(sb);
	}

	/**
	 * Creates a new instance of a shared parameter hidden multi-motif scoring function from {@link NormalizableScoringFunction motifs},
	 * a {@link HMMScoringFunction flanking model}, prior mixture probabilities, prior means and precisions, the 
	 * used motifs per sequence cluster, effective sample size, hyper-parameters, the prior mixture probability, the length of the sequences, and 
	 * the normalization of the position distribution
	 * 
	 * @param motifs
	 * @param flanking
	 * @param priorMixtureProbs
	 * @param priorMeans
	 * @param priorPrecisions
	 * @param used
	 * @param ess
	 * @param alpha
	 * @param gamma
	 * @param priorMixProb
	 * @param length
	 * @param normalizationOfPositionFunction
	 * @param normalizationConstantOfPositionFunction
	 * @param clazz
	 * @throws Exception
	 */
	public SharedParsHiddenMultiMotifsMixture( NormalizableScoringFunction[] motifs, HMMScoringFunction flanking,
			double[] priorMixtureProbs, double[] priorMeans, double[] priorPrecisions, boolean[][] used, double ess, double alpha, double gamma,
			double priorMixProb, int length, int normalizationOfPositionFunction, int normalizationConstantOfPositionFunction, int clazz ) throws Exception{
		super( motifs, flanking, priorMixtureProbs, priorMeans, priorPrecisions, used, ess, alpha, gamma, priorMixProb, length, normalizationOfPositionFunction,  normalizationConstantOfPositionFunction, clazz );
	}
	
	/**
	 * Creates a new instance of a shared parameter hidden multi-motif scoring function from {@link NormalizableScoringFunction motifs},
	 * a {@link HMMScoringFunction flanking model}, prior mixture probabilities, prior means and precisions, the 
	 * used motifs per sequence cluster, effective sample size, hyper-parameters, the prior mixture probability, the length of the sequences, 
	 * the normalization of the position distribution, and the motifs that shall be optimized
	 * 
	 * @param motifs 
	 * @param flanking
	 * @param priorMixtureProbs
	 * @param priorMeans
	 * @param priorPrecisions
	 * @param used
	 * @param ess
	 * @param alpha
	 * @param gamma
	 * @param priorMixProb
	 * @param length
	 * @param normalizationOfPositionFunction
	 * @param normalizationConstantOfPositionFunction
	 * @param clazz
	 * @param optimizeMotifs
	 * @param initializeFlanking
	 * @throws Exception
	 */
	public SharedParsHiddenMultiMotifsMixture( NormalizableScoringFunction[] motifs, HMMScoringFunction flanking,
			double[] priorMixtureProbs, double[] priorMeans, double[] priorPrecisions, boolean[][] used, double ess, double alpha, double gamma,
			double priorMixProb, int length, int normalizationOfPositionFunction, int normalizationConstantOfPositionFunction, int clazz,
			boolean[] optimizeMotifs, boolean initializeFlanking ) throws Exception{
		super( motifs, flanking, priorMixtureProbs, priorMeans, priorPrecisions, used, ess, alpha, gamma, priorMixProb, length, normalizationOfPositionFunction,  normalizationConstantOfPositionFunction, clazz, optimizeMotifs, initializeFlanking );
	}

	
	@Override
	public void addGradientOfLogPriorTerm(double[] grad, int start) throws Exception{
		// The superclass prior gradient is computed in its own layout into a zeroed buffer, then
		// each entry is added at its compact index, so entries of clusters sharing a parameter are
		// summed.
		Arrays.fill( tempGrad, 0 );
		super.addGradientOfLogPriorTerm(tempGrad, 0);
		for( int i = 0; i < tempGrad.length; i++ ){
			grad[start + indexMap[i]] += tempGrad[i];
		}
		//add positionFun param for each motif
		Arrays.fill( tempGrad, 0 );
		allPosFun.addGradientOfLogPriorTerm(tempGrad, 0);
		for( int i = 0; i < allPosFun.getNumberOfParameters(); i++ ){
			grad[start+posFunIdx+i] += (tempGrad[i] - allPosFun.getEss()*allPosFun.getPartialNormalizationConstant(i)/(normalizationConstantOfPositionFunction==2 ? 1.0 : allPosFun.getNormalizationConstant()));
		}
	}


	@Override
	public SharedParsHiddenMultiMotifsMixture clone() throws CloneNotSupportedException {
		// super.clone leaves posFuns and allPosFun shared with this object; they are replaced so
		// the clone's cluster functions are bound to its own copy of the shared function.
		SharedParsHiddenMultiMotifsMixture clone = (SharedParsHiddenMultiMotifsMixture) super.clone();
		//update position functions
		clone.posFuns = new SharedParMultiDimGaussianLikePositionFunction[posFuns.length];
		clone.allPosFun = this.allPosFun.clone();
		for( int i = 0; i < clone.posFuns.length; i++ ) {
			clone.posFuns[i] = ((SharedParMultiDimGaussianLikePositionFunction)posFuns[i]).clone(clone.allPosFun);
		}
		// The component scoring functions are rebuilt from the clone's motifs, flanking model and
		// new position functions so they do not refer to the original's objects.
		clone.functions  = HiddenTaldaViaScoringFunction.clone( clone.functions, clone.motifs, clone.flanking, clone.posFuns );
		clone.indexMap = indexMap.clone();
		clone.reverseMap = new int[reverseMap.length][][];
		for(int i = 0; i < reverseMap.length; i++ ){
			clone.reverseMap[i] = new int[reverseMap[i].length][];
			for( int j = 0; j < reverseMap[i].length; j++ ){
				// Null entries (clusters not using a shared parameter) are kept as null.
				if( reverseMap[i][j] != null ){
					clone.reverseMap[i][j] = reverseMap[i][j].clone();
				}
			}
		}
		if( tempGrad != null )
			clone.tempGrad = tempGrad.clone();
		// Sized by the compact count plus one, as in fromXML.
		clone.tempIdx = new IntList(getNumberOfParameters()+1);
		return clone;
	}
	
	@Override
	public double[] getCurrentParameterValues() throws Exception {
		// Values are returned in the compact layout; all motifs are included regardless of which
		// ones are optimized, so offsets match setParameters.
		double[] ret = new double[getNumberOfParameters()];
		int tempP = 0;
		for( int i = 0; i < motifs.length; i++ ){
			System.arraycopy( motifs[i].getCurrentParameterValues(), 0, ret, tempP, motifs[i].getNumberOfParameters() );
			tempP += motifs[i].getNumberOfParameters();
		}
		System.arraycopy( flanking.getCurrentParameterValues(), 0, ret, tempP, flanking.getNumberOfParameters() );
		tempP += flanking.getNumberOfParameters();
		System.arraycopy( allPosFun.getCurrentParameterValues(), 0, ret, tempP, allPosFun.getNumberOfParameters() );
		tempP += allPosFun.getNumberOfParameters();
		//copy all mixture weights
		System.arraycopy( mixtureWeights, 0, ret, tempP, mixtureWeights.length );
		return ret;
	}


	@Override
	public String getInstanceName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public double getLogScoreAndPartialDerivation(Sequence seq, int start, IntList indices, DoubleList partialDer) {
		// The superclass reports indices in its long layout; they are collected in tempIdx and
		// translated through indexMap before being added to the caller's list, whose order matches
		// partialDer.
		tempIdx.clear();
		double val = super.getLogScoreAndPartialDerivation(seq, start, tempIdx, partialDer);
		for( int i = 0; i < tempIdx.length(); i++ )
			indices.add(indexMap[tempIdx.get(i)]);
		return val;
	}

	@Override
	public double getLogPriorTerm() {
		double val = super.getLogPriorTerm();
		// The shared function contributes its prior minus ess times its log normalization
		// constant; addGradientOfLogPriorTerm adds the matching derivative.
		val += allPosFun.getLogPriorTerm()-allPosFun.getEss()*allPosFun.getLogNormalizationConstant();
		return val;
	}

	@Override
	public int getNumberOfParameters() {
		return numPars;
	}
	

	@Override
	public int[] getIndexesOfParametersForPositionFunction(int i) {
		// Only index 0 has a real range, since all clusters share one parameter block; any other
		// index yields the empty range {0, 0}.
		if( i != 0 )
			return new int[2];
		// Starts from the range of the last motif; its end plus the flanking count gives
		// posFunIdx, and the range spans the shared parameters.
		int[] idxs = getIndexesOfParametersForMotif(motifs.length-1);
		idxs[0] = idxs[1];
		idxs[0] += flanking.getNumberOfParameters();
		idxs[1] = idxs[0] + allPosFun.getNumberOfParameters();
		return idxs;
	}
	
	@Override
	public double getLogPartialNormalizationConstant(int parameterIndex) throws Exception {
		// For a shared position parameter, the log partial normalization constants of all clusters
		// using it are combined by a log-sum, starting from negative infinity so a parameter used
		// by none stays at negative infinity.
		if( parameterIndex >= posFunIdx && parameterIndex < newMixIndex ){
			double partNorm = Double.NEGATIVE_INFINITY;
			int off = posFunIdx;
			for( int i = 0; i < reverseMap[parameterIndex-posFunIdx].length; i++ ){
				if( reverseMap[parameterIndex-posFunIdx][i] != null )
					partNorm = Normalisation.getLogSum(partNorm,super.getLogPartialNormalizationConstant(reverseMap[parameterIndex-posFunIdx][i][0]+off));
				off += posFuns[i].getNumberOfParameters();
			}
			return partNorm;
		}
		// Mixture weights are shifted from the compact block start to the superclass's mixture
		// index; motif and flanking indices are identical in both layouts and pass through.
		if( parameterIndex >= newMixIndex ){
			return super.getLogPartialNormalizationConstant(parameterIndex-newMixIndex + super.getMixIndex());
		}
		return super.getLogPartialNormalizationConstant(parameterIndex);
	}


	
	@Override
	public int getSizeOfEventSpaceForRandomVariablesOfParameter(int index) {
		if( index >= newMixIndex ){
			// For a mixture weight the event space is the number of weights plus one when one
			// mixture component has no weight of its own, which depends on whether the flanking
			// model alone forms a component.
			return mixtureWeights.length+(( useFlankingAlone && mixtureWeights.length == functions.length ) || ( !useFlankingAlone && mixtureWeights.length < functions.length )?1:0);
		}
		if( index >= posFunIdx ){
			return allPosFun.getSizeOfEventSpaceForRandomVariablesOfParameter(index-posFunIdx);
		}
		// Motif and flanking parameters are delegated to the first component function.
		return functions[0].getSizeOfEventSpaceForRandomVariablesOfParameter(index);
	}

	/**
	 * Returns the largest total prior probability of clusters using any single motif. Example:
	 * used = {{true,false},{true,true}} and mixProbs = {0.3,0.7} give sums {1.0,0.7} and the
	 * result 1.0; with no clusters the result is 0.
	 */
	public static double getSharedWeightForPosFuns( int numMotifs, boolean[][] used, double[] mixProbs){
		double[] posFunWts = new double[numMotifs];
		// obtain weight of allposfun, i.e., the largest sum of mixture weights
		for( int i = 0; i < used.length; i++ ){
			for( int j = 0; j < used[i].length; j++ ){
				if( used[i][j] )
					posFunWts[j] += mixProbs[i];
			}
		}
		double wt = 0;
		for( int i = 0; i < posFunWts.length; i++ )
			if( posFunWts[i] > wt )
				wt = posFunWts[i];
		return wt;
	}

	@Override
	public void setOptimizeMotifs(boolean[] optimizeMotifs, boolean initializeFlanking ){
		super.setOptimizeMotifs(optimizeMotifs, initializeFlanking);
		// The shared function keeps its own flags so it knows which motifs' position parameters to
		// optimize.
		allPosFun.setOptimize(optimizeMotifs);
	}
	
	@Override
	public boolean modifyMotif( int motif, int offsetLeft, int offsetRight ){
		boolean b = super.modifyMotif(motif, offsetLeft, offsetRight);
		if( b ){
			// Motif lengths changed, so the shared function is updated and the parameter counts
			// and both index maps are rebuilt exactly as after initialization.
			allPosFun.setMotifLength( motif, getMotifLength(motif) );
			//reindex
			posFunIdx = 0;
			indexMap = new int[super.getNumberOfParameters()];
			for( int i = 0; i < motifs.length; i++ ){
				for( int j = 0; j < motifs[i].getNumberOfParameters(); j++ ){
					indexMap[posFunIdx + j] = posFunIdx+j;
				}
				posFunIdx += motifs[i].getNumberOfParameters();
			}
			for( int j = 0; j < flanking.getNumberOfParameters(); j++ ){
				indexMap[posFunIdx + j] = posFunIdx+j;
			}
			posFunIdx += flanking.getNumberOfParameters();
			newMixIndex = posFunIdx + allPosFun.getNumberOfParameters();
			int off = posFunIdx;
			// Each cluster function fills indexMap for its superclass block [off, off+n); each
			// resulting shared index is then recorded in reverseMap with the local index j-off.
			reverseMap = new int[allPosFun.getNumberOfParameters()][posFuns.length][];
			for( int i = 0; i < posFuns.length; i++ ) {
				((SharedParMultiDimGaussianLikePositionFunction)posFuns[i]).insertOriginalParameterIdx( off, posFunIdx, indexMap );
				for( int j = off; j < off + posFuns[i].getNumberOfParameters(); j++ ){
					reverseMap[indexMap[j]-posFunIdx][i] = new int[]{j-off};
				}
				off += posFuns[i].getNumberOfParameters();
			}
			// Mixture weights follow the last cluster block in the superclass layout and map onto
			// the compact block starting at newMixIndex.
			for( int i = 0; i < mixtureWeights.length; i++ ){
				indexMap[off+i] = newMixIndex+i;
			}
			numPars = newMixIndex + mixtureWeights.length;
			tempGrad = new double[super.getNumberOfParameters()];
			tempIdx = new IntList();
		}
		return b;
	}
	
	@Override
	public void setParameters(double[] params, int start) {
		int tempP = 0;
		for( int i = 0; i < motifs.length; i++ ){
			// Motifs that are not optimized keep their values, but the offset still advances so
			// later blocks stay aligned with getCurrentParameterValues.
			if( optimizeMotifs[i] )
				motifs[i].setParameters(params, start+tempP);
			tempP += motifs[i].getNumberOfParameters();
		}
		flanking.setParameters(params, start+tempP);
		tempP += flanking.getNumberOfParameters();
		allPosFun.setParameters(params, start+tempP);
		tempP += allPosFun.getNumberOfParameters();

		// The cluster position functions get no array of their own; they are updated after
		// allPosFun has received its new values.
		for( int i = 0; i < posFuns.length; i++ ){
			posFuns[i].setParameters(null, 0);
		}
		for( int i = 0; i < mixtureWeights.length; i++ ){
			mixtureWeights[i] = params[i+start+tempP];
		}
		// Cached normalization constants of all components are stale after any parameter change.
		for( int i = 0; i < functions.length; i++ ){
			functions[i].invalidateNormalization();
		}
	}
	
	@Override
	public void setParametersFromKMinusOneMotifs( double[] oldPars, boolean[][] usedOld ){
		int tempP = 0;
		for( int i = 0; i < motifs.length-1; i++ ){
			motifs[i].setParameters(oldPars, tempP);
			tempP += motifs[i].getNumberOfParameters();
		}
		flanking.setParameters(oldPars, tempP);
		tempP += flanking.getNumberOfParameters();
		allPosFun.setParametersFromKMinusOneMotifs(oldPars, tempP);
		tempP += allPosFun.getNumberOfParameters();

		for( int i = 0; i < posFuns.length; i++ ){
			posFuns[i].setParameters(null, 0);
		}
		for( int i = 0; i < functions.length; i++ ){
			functions[i].invalidateNormalization();
		}
	}
	
	@Override
	public void setPositionParameters(int idx, double mean, double precision, double[] corr) {
		System.out.println("SPHMMM");
		// Sets the position parameters of motif idx on the shared function, then refreshes all
		// cluster functions so they reflect the change.
		allPosFun.setParameters(idx, mean, precision, corr,0.5);
		for( int i = 0; i < posFuns.length; i++ ){
			posFuns[i].setParameters(null, 0);
		}
	}

	@Override
	public void initializeFunctionRandomly( boolean freeParams ) throws Exception{
		// Skipped entirely when this instance is not to be initialized, leaving parameters and
		// index maps as they are.
		if( !initializeMe )
			return;
		// The shared function is initialized before the superclass so its parameter count is fixed
		// before the index maps below are built.
		allPosFun.initializeFunctionRandomly(freeParams);
		super.initializeFunctionRandomly(freeParams);

		posFunIdx = 0;
		// Same index rebuild as in modifyMotif: motif and flanking indices map to themselves,
		// cluster blocks collapse onto the shared block, mixture weights move to newMixIndex.
		indexMap = new int[super.getNumberOfParameters()];
		for( int i = 0; i < motifs.length; i++ ){
			for( int j = 0; j < motifs[i].getNumberOfParameters(); j++ ){
				indexMap[posFunIdx + j] = posFunIdx+j;
			}
			posFunIdx += motifs[i].getNumberOfParameters();
		}
		for( int j = 0; j < flanking.getNumberOfParameters(); j++ ){
			indexMap[posFunIdx + j] = posFunIdx+j;
		}
		posFunIdx += flanking.getNumberOfParameters();
		newMixIndex = posFunIdx + allPosFun.getNumberOfParameters();
		int off = posFunIdx;
		reverseMap = new int[allPosFun.getNumberOfParameters()][posFuns.length][];
		for( int i = 0; i < posFuns.length; i++ ) {
			((SharedParMultiDimGaussianLikePositionFunction)posFuns[i]).insertOriginalParameterIdx( off, posFunIdx, indexMap );
			for( int j = off; j < off + posFuns[i].getNumberOfParameters(); j++ ){
				reverseMap[indexMap[j]-posFunIdx][i] = new int[]{j-off};
			}
			off += posFuns[i].getNumberOfParameters();
		}
		for( int i = 0; i < mixtureWeights.length; i++ ){
			indexMap[off+i] = newMixIndex+i;
		}
		numPars = newMixIndex + mixtureWeights.length;
		tempGrad = new double[super.getNumberOfParameters()];
		tempIdx = new IntList();
	}
	
	@Override
	public void initializeFunction( int index, boolean freeParams, Sample_2[] data, double[][] weights ) throws Exception{
		if( !initializeMe )
			return;
		// The shared function is initialized from the data first; the superclass then initializes
		// the component functions and the index maps are rebuilt.
		allPosFun.initializeFunction(index, freeParams, data, weights);
		super.initializeFunction(index, freeParams, data, weights);
		
		posFunIdx = 0;
		// Same index rebuild as in initializeFunctionRandomly, needed because initialization can
		// change parameter counts.
		indexMap = new int[super.getNumberOfParameters()];
		for( int i = 0; i < motifs.length; i++ ){
			for( int j = 0; j < motifs[i].getNumberOfParameters(); j++ ){
				indexMap[posFunIdx + j] = posFunIdx+j;
			}
			posFunIdx += motifs[i].getNumberOfParameters();
		}
		for( int j = 0; j < flanking.getNumberOfParameters(); j++ ){
			indexMap[posFunIdx + j] = posFunIdx+j;
		}
		posFunIdx += flanking.getNumberOfParameters();
		newMixIndex = posFunIdx + allPosFun.getNumberOfParameters();
		int off = posFunIdx;
		reverseMap = new int[allPosFun.getNumberOfParameters()][posFuns.length][];
		for( int i = 0; i < posFuns.length; i++ ) {
			((SharedParMultiDimGaussianLikePositionFunction)posFuns[i]).insertOriginalParameterIdx( off, posFunIdx, indexMap );
			for( int j = off; j < off + posFuns[i].getNumberOfParameters(); j++ ){
				reverseMap[indexMap[j]-posFunIdx][i] = new int[]{j-off};
			}
			off += posFuns[i].getNumberOfParameters();
		}
		for( int i = 0; i < mixtureWeights.length; i++ ){
			indexMap[off+i] = newMixIndex+i;
		}
		numPars = newMixIndex + mixtureWeights.length;
		tempGrad = new double[super.getNumberOfParameters()];
		tempIdx = new IntList();
	}

	/**
	 * Sets the values of the {@link MultiDimGaussianLikePositionFunction} using the values of the matrices <code>means</code>, <code>precisions</code>, and <code>corr</code>.
	 * @param means the given means
	 * @param precisions the given precisions
	 * @param corr the given correlation matrices
	 * 
	 * @throws Exception if the parameters could not be set
	 */
	@Override
	public void fillPosFunsWithPredefinedMeansAndPrecisions( double[] means, double[] precisions, double[][] corr ) throws Exception{
		// Overwrites the shared parameter vector: means first, then precisions, then the strictly
		// lower triangle of each correlation matrix row by row, then a log-odds value.
		double[] pars = allPosFun.getCurrentParameterValues();
		for( int i =0;i<means.length; i++){
			pars[i] = means[i];
			pars[i+means.length] = precisions[i];
		}
		// Example: with 3 means, correlation entries (1,0), (2,0), (2,1) go to positions 6, 7, 8
		// and the log-odds value to 9.
		int off = means.length*2;
		for( int i = 0; i < corr.length; i++ ){
			for( int j = 0; j < i ; j++ ){
				pars[off] = corr[i][j];
				off++;
			}
		}
		// priorMixProb is stored as log(p/(1-p)); p = 0.25 gives log(1/3).
		pars[off] = Math.log(allPosFun.priorMixProb/(1-allPosFun.priorMixProb));
		allPosFun.setParameters(pars, 0);
		// The cluster functions are refreshed from the shared function after its values change.
		for( int i = 0; i < posFuns.length; i++ ){
			posFuns[i].setParameters(null, 0);
		}
	}
	
	@Override
	protected void createPosFunsForUsed( boolean[][] used, int num, int[] dims, double[] priorMeans, double[] priorPrecisions, double priorMixProb ){
		posFuns = new MultiDimGaussianLikePositionFunction[num];
		int[] w = new int[motifs.length];
		for( int i = 0; i < w.length; i++ ){
			w[i] = (short)motifs[i].getLength();
		}
		double wt= getSharedWeightForPosFuns(getNumberOfMotifs(), used, priorMixtureProbs);
		// The shared function's hyper-parameters (alpha, gamma, ess) are scaled by the largest
		// total cluster probability of any motif, so it carries as much prior weight as the most
		// heavily used motif.
		allPosFun = new MultiDimGaussianLikePositionFunction(priorPrecisions, priorMeans, alpha*wt , gamma*wt , w, (short) length, ess*wt, -500, normalizationOfPositionFunction, normalizationConstantOfPositionFunction, optimizeMotifs, priorMixProb );
		//create separate posFuns for every mixture component and link their parameters with the allPosFun
		num = 0;
		for( int i = 0; i < used.length; i++ ){
			if( dims[i] > 0 ){
				double[] subPriorMeans = new double[dims[i]];
				double[] subPriorPrecisions = new double[dims[i]];
				int[] subWs = new int[dims[i]];
				// Priors and motif lengths are restricted to the motifs this cluster uses, in
				// motif order.
				for( int j = 0, k = 0; j < used[i].length; j++ ){
					if( used[i][j] ){
						subPriorMeans[k] = priorMeans[j];
						subPriorPrecisions[k] = priorPrecisions[j];
						subWs[k] = (short)motifs[j].getLength();
						k++;
					}
				}
				// Each cluster function gets hyper-parameters scaled by its cluster's prior
				// probability and is linked to the shared function through the cluster's used
				// flags.
				posFuns[num++] = new SharedParMultiDimGaussianLikePositionFunction(allPosFun,used[i],subPriorPrecisions, subPriorMeans, alpha*priorMixtureProbs[i] , gamma*priorMixtureProbs[i] , subWs, (short) length, ess*priorMixtureProbs[i], -500, normalizationOfPositionFunction, normalizationConstantOfPositionFunction, optimizeMotifs );
			}
		}
	}	
}
