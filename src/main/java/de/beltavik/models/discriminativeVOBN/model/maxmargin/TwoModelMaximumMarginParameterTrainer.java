/*
 * Fits the parameters of two separately structured models, one for motif sequences and one for
 * decoy sequences, by minimising a maximum-margin objective with log-barrier terms weighted by mu.
 * trainParameters stores the samples and root arrays, runs the inherited descent(), and then
 * writes each ParameterTree back into its root node. Every overridden hook scores a sequence the
 * same way: the sum over positions of motif parameter minus decoy parameter, plus the log prior
 * difference. A root array of length one is treated as homogeneous, so its single tree is queried
 * at every position j. A longer array uses tree j for position j. The hooks share the inherited
 * fields for parameters (wjab*), step directions (dk*), slacks (eps*), gamma and the log priors.
 */
package de.beltavik.models.discriminativeVOBN.model.maxmargin;

import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.models.discriminativeVOBN.model.ParameterTrainer;

/**
 * Needs two root arrays, so only the four-argument trainParameters does any training.
 */
public class TwoModelMaximumMarginParameterTrainer extends MaximumMarginParameterTrainer{

	/**
	 * One root per sequence position, or a single root for a homogeneous motif model.
	 */
	private Node[] rootsMotifs;
	/**
	 * Decoy counterpart of rootsMotifs, with the same one-root-or-one-per-position convention.
	 */
	private Node[] rootsDecoys;
	
	/**
	 * Passed to PositionParameters.getParametersFor in initParams and reset to 0 at the start of
	 * each training run.
	 */
	private int homogeneousOrderMotif;
	private int homogeneousOrderDecoy;
	
	/**
	 * The root arrays and homogeneous orders are not set here; they stay unset until
	 * trainParameters is called.
	 */
	public TwoModelMaximumMarginParameterTrainer(StringBuffer buf) throws NonParsableException {
		super(buf);
	}

	public TwoModelMaximumMarginParameterTrainer(APrioriClassProbability prior,
			boolean learnpriors, double mu, double B, double limit) {
		super(prior, learnpriors, mu, B, limit);
	}
	
	public TwoModelMaximumMarginParameterTrainer(APrioriClassProbability prior, MaxMarginParameterSet pars) {
		super(prior, pars);
	}
	
	/**
	 * Builds a fresh trainer from the stored settings with startMu, not the current mu, so trained
	 * parameters and root arrays are not carried over.
	 */
	public ParameterTrainer clone(){
		return new TwoModelMaximumMarginParameterTrainer(prior,learnpriors,this.startMu,this.B,this.limit);
	}
	
	/**
	 * Always throws, because this trainer needs separate motif and decoy root arrays.
	 */
	public void trainParameters(Sample_2 motifs, Sample_2 decoys, Node[] roots)
			throws Exception {
		throw new Exception("Not applicable for two models! You will need two arrays of roots.");
	}
	
	/**
	 * Only a homogeneous model, with a single tree, gets update(); per-position tree arrays are
	 * left unchanged.
	 */
	protected void update(PositionParameters.ParameterTree[] pars){
		if(pars.length==1)
		pars[0].update();
	}
	
	/**
	 * The fields must be assigned before descent(), because initParams and every derivative read
	 * motifs, decoys and both root arrays.
	 */
	public void trainParameters(Sample_2 motifs, Sample_2 decoys, Node[] rootsMotifs, Node[] rootsDecoys)
	throws Exception {
		this.motifs = motifs;
		this.decoys = decoys;
		this.rootsMotifs = rootsMotifs;
		this.rootsDecoys = rootsDecoys;
		
		// The parameter lookups index symbols directly, so a non-simple or continuous alphabet is
		// rejected before any state is built.
		if(!motifs.getAlphabetContainer().isDiscrete() || !motifs.getAlphabetContainer().isSimple())
			throw new Exception("Only simple, discrete alphabets possible.");
		
		// alphabetLength is the block size for the normalisation terms in getFunctionValueFor and
		// the symbol range summed in the derivatives.
		alphabetLength = (int)motifs.getAlphabetContainer().getMaximalAlphabetLength();
		
		homogeneousOrderMotif = 0;
		homogeneousOrderDecoy = 0;
		
		if(rootsMotifs.length == 0)
			homogeneousOrderMotif = rootsMotifs[0].getMaxDepth();
		else if(rootsDecoys.length == 0)
			homogeneousOrderDecoy = rootsDecoys[0].getMaxDepth();
		
		descent();
		
		// The class index 0 for motifs and 1 for decoys matches the index passed to
		// getParametersFor in initParams.
		for(int i=0; i<wjabMotif.length; i++){
			wjabMotif[i].reconstructParameters(rootsMotifs[i],0);
		}
		for(int i=0; i<wjabDecoy.length; i++){
			wjabDecoy[i].reconstructParameters(rootsDecoys[i],1);
		}
	}
	
	/**
	 * Requires the four-argument trainParameters to have set the samples and roots first. A decoy
	 * sample with element length 0 is rebuilt with the motif element length. Otherwise both
	 * lengths must equal the number of motif roots.
	 */
	protected void initParams() throws Exception {
		//here we have to distuingish the cases:
		// both seqs of sample same length, different length,
		// one of length zero but not the other, both zero
		if(decoys.getElementLength()==0)
			decoys = new Sample_2(decoys,motifs.getElementLength());
		else if(decoys.getElementLength()!=motifs.getElementLength()
				|| motifs.getElementLength()!=rootsMotifs.length)
			throw new Exception("If the two samples have both sequences of a defined length, those lengths have to be the same (and the model must have the same length as well)!");
		
		// Starting margin target; the epsilon initialisation below depends on this value.
		gamma = 2.0;
		
		// Log priors: class 0 is the motif class and class 1 the decoy class.
		pMotif = Math.log(prior.getAPrioriClassProbabilityFor(0));
		pDecoy = Math.log(prior.getAPrioriClassProbabilityFor(1));
		
		wjabMotif = new PositionParameters.ParameterTree[rootsMotifs.length];
		wjabDecoy = new PositionParameters.ParameterTree[rootsDecoys.length];
		dkwjabMotif = new PositionParameters.ParameterTree[rootsMotifs.length];
		dkwjabDecoy = new PositionParameters.ParameterTree[rootsDecoys.length];
		fkwjabMotif = new PositionParameters.ParameterTree[rootsMotifs.length];
		fkwjabDecoy = new PositionParameters.ParameterTree[rootsDecoys.length];
		fkm1wjabMotif = new PositionParameters.ParameterTree[rootsMotifs.length];
		fkm1wjabDecoy = new PositionParameters.ParameterTree[rootsDecoys.length];
		
		// Four trees per position: the parameters themselves (flag true) plus the search direction
		// and two further trees built with flag false.
		for(int i=0; i<rootsMotifs.length; i++){
			wjabMotif[i] = PositionParameters.getParametersFor(rootsMotifs[i], true, 0, homogeneousOrderMotif);
			dkwjabMotif[i] = PositionParameters.getParametersFor(rootsMotifs[i], false, 0, homogeneousOrderMotif);
			fkwjabMotif[i] = PositionParameters.getParametersFor(rootsMotifs[i], false, 0, homogeneousOrderMotif);
			fkm1wjabMotif[i] = PositionParameters.getParametersFor(rootsMotifs[i], false, 0, homogeneousOrderMotif);
		}
		// In the homogeneous case only the parameter tree and its direction tree get update().
		if(wjabMotif.length==1){
			this.wjabMotif[0].update();
			this.dkwjabMotif[0].update();
		}
		for(int i=0; i<rootsDecoys.length; i++){
			wjabDecoy[i] = PositionParameters.getParametersFor(rootsDecoys[i], true, 1, homogeneousOrderDecoy);
			dkwjabDecoy[i] = PositionParameters.getParametersFor(rootsDecoys[i], false, 1, homogeneousOrderDecoy);
			fkwjabDecoy[i] = PositionParameters.getParametersFor(rootsDecoys[i], false, 1, homogeneousOrderDecoy);
			fkm1wjabDecoy[i] = PositionParameters.getParametersFor(rootsDecoys[i], false, 1, homogeneousOrderDecoy);
		}
		if(wjabDecoy.length==1){
			this.wjabDecoy[0].update();
			this.dkwjabDecoy[0].update();
		}

		// Initial motif slacks: the sum is the negated margin, clipped through limit, and eps =
		// 2*(gamma - margin), floored at 1. When limit leaves the value unchanged, margin 0.5
		// gives 2*(2-0.5)=3, and calcDenomFor sees 0.5-2+3=1.5. Margin 3 gives -2, floored to 1,
		// so the log argument is 3-2+1=2. Either way the argument starts positive.
		epsMotifs = new double[motifs.getNumberOfElements()];
		for(int i=0; i<epsMotifs.length; i++){
			double sum = 0.0;
			for(int j=0; j<motifs.getElementAt(i).getLength(); j++){
				sum += wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(motifs.getElementAt(i), wjabDecoy.length==1?j:0).getValue()-
				wjabMotif[wjabMotif.length==1?0:j].getParameterFor(motifs.getElementAt(i), wjabMotif.length==1?j:0).getValue();
			}
			sum += pDecoy-pMotif;
			sum = -limit(-sum);
			// The array is fresh and zero, so += acts as a plain assignment here.
			epsMotifs[i] += gamma+sum;
			epsMotifs[i] *= 2.0;
			epsMotifs[i] = epsMotifs[i]<1.0?1.0:epsMotifs[i];
		}
		
		// Same initialisation for the decoy slacks, with the margin measured from the decoy side.
		epsDecoys = new double[decoys.getNumberOfElements()];
		for(int i=0; i<epsDecoys.length; i++){
			double sum = 0.0;
			for(int j=0; j<decoys.getElementAt(i).getLength(); j++){
				sum += -wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(decoys.getElementAt(i), wjabDecoy.length==1?j:0).getValue()+
				wjabMotif[wjabMotif.length==1?0:j].getParameterFor(decoys.getElementAt(i), wjabMotif.length==1?j:0).getValue();
			}
			sum += -pDecoy+pMotif;
			sum = -limit(-sum);
			epsDecoys[i] += gamma+sum;
			epsDecoys[i] *= 2.0;
			epsDecoys[i] = epsDecoys[i]<1.0?1.0:epsDecoys[i];
		}
		
		// Work arrays are only allocated here, one entry per sequence, and start at zero.
		denomMotifs = new double[motifs.getNumberOfElements()];
		denomDecoys = new double[decoys.getNumberOfElements()];
		
		dkepsMotifs = new double[motifs.getNumberOfElements()];
		dkepsDecoys = new double[decoys.getNumberOfElements()];
		
		fkepsMotifs = new double[motifs.getNumberOfElements()];
		fkepsDecoys = new double[decoys.getNumberOfElements()];
		
		fkm1epsMotifs = new double[motifs.getNumberOfElements()];
		fkm1epsDecoys = new double[decoys.getNumberOfElements()];
	}
	
	/**
	 * Gradient of the objective with respect to the motif parameter at position l, for symbol c
	 * under parent context d. Only sequences whose margin does not exceed the limit contribute
	 * their getDenomFor value. Motif sequences add it and decoy sequences subtract it.
	 */
	protected double getDerivativeForWlcdMotif(int l, int c, PositionParameters.ParentSymbol[] d)
	throws Exception{
		
		double sum = 0.0;
		
		for(int i=0; i<motifs.getNumberOfElements(); i++){
			Sequence temp2 = motifs.getElementAt(i);
			int temp2Length = temp2.getLength();
				double sumT = 0.0;
				for(int j=0; j<temp2Length; j++){
					sumT += wjabMotif[wjabMotif.length==1?0:j].getParameterFor(temp2, wjabMotif.length==1?j:0).getValue()-
					wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(temp2, wjabDecoy.length==1?j:0).getValue();
				}
				sumT += pMotif-pDecoy;
				// A sequence whose margin exceeds the limit contributes nothing to this gradient.
				if(!exceedsLimit(sumT)){
					// In the homogeneous case a single tree is shared, so l can only be 0. The
					// contribution is scaled by the number of positions where this parameter is
					// active.
					if(this.wjabMotif.length==1)
					{
						//we have to do the summin over all positions:
						double factor = 0.0;
						PositionParameters.Parameter parTemp = wjabMotif[l].getParameterFor(d, c);
						for(int j=0; j<temp2Length; j++){
							factor += (double)parTemp.getPhiabFor(temp2, j);
						}
						sum += factor*getDenomFor(temp2, true, i);
					}
					else{
						if(this.wjabMotif[l].getParameterFor(d, c).getPhiabFor(temp2)==1)
							sum += getDenomFor(temp2, true, i);
					}
				}
		}
		
		// Class weight (Nm+Nd)/(2*Nm); with 30 motifs and 10 decoys, the motif terms get 40/60 and
		// the decoy terms 40/20.
		sum *= (motifs.getNumberOfElements()+decoys.getNumberOfElements())/(2.0*motifs.getNumberOfElements());
		double sum3 = 0.0;
		Sequence temp = null;
		
		for(int i=0; i<decoys.getNumberOfElements(); i++){
			
			temp = decoys.getElementAt(i);
			int tempLength = temp.getLength();
				double sumT = 0.0;
				for(int j=0; j<tempLength; j++){
					sumT += -wjabMotif[wjabMotif.length==1?0:j].getParameterFor(temp, wjabMotif.length==1?j:0).getValue()+
					wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(temp, wjabDecoy.length==1?j:0).getValue();
				}
				sumT += -pMotif+pDecoy;
				if(!exceedsLimit(sumT)){
					if(this.wjabMotif.length==1)
					{
						//we have to do the summin over all positions:
						double factor = 0.0;
						PositionParameters.Parameter parTemp = wjabMotif[l].getParameterFor(d, c);
						for(int j=0; j<tempLength; j++){
							factor += (double)parTemp.getPhiabFor(temp, j);
						}
						sum3 -= factor*getDenomFor(temp, false, i);
					}
					else{
						if(this.wjabMotif[l].getParameterFor(d, c).getPhiabFor(temp)==1)
							sum3 -= getDenomFor(temp, false, i);
					}
				}
		}
				
		
		sum3 *= (motifs.getNumberOfElements()+decoys.getNumberOfElements())/(2.0*decoys.getNumberOfElements());
		sum+= sum3;
		// The margin part enters the objective as -mu times the log terms, hence the sign flip.
		sum = (-1.0)*mu*sum;
		
		//now the log of the main term
		//first of all we have to retrieve the non-bounded parameter,
		//i.e., the parameter belonging to the same ParentSymbol combination
		//but to the one not stored in the PositionParameters
		double sum2 = 0.0;
		// sum2 collects exp of every symbol's parameter in context d; the returned barrier term is
		// exp(w_c)/(1-sum2), the derivative of -log(1-sum2) with respect to w_c.
		for(int a=0; a<alphabetLength; a++){
			sum2 += Math.exp(wjabMotif[l].getParameterFor(d, a).getValue());
		}
		
		return mu*( Math.exp(wjabMotif[l].getParameterFor(d, c).getValue())/(1.0-sum2) ) + sum;
	}
	
	/**
	 * Mirror of the motif derivative for a decoy parameter: motif sequences now subtract their
	 * denominators and decoy sequences add them, with the same limit test and class weights.
	 */
	protected double getDerivativeForWlcdDecoy(int l, int c, PositionParameters.ParentSymbol[] d)
	throws Exception{
		
		double sum = 0.0;
		
		for(int i=0; i<motifs.getNumberOfElements(); i++){
			Sequence temp2 = motifs.getElementAt(i);
			int temp2Length = temp2.getLength();
				double sumT = 0.0;
				for(int j=0; j<temp2Length; j++){
					sumT += wjabMotif[wjabMotif.length==1?0:j].getParameterFor(temp2, wjabMotif.length==1?j:0).getValue()-
					wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(temp2, wjabDecoy.length==1?j:0).getValue();
				}
				sumT += pMotif-pDecoy;
				if(!exceedsLimit(sumT)){
					if(this.wjabDecoy.length==1)
					{
						//we have to do the summin over all positions:
						double factor = 0.0;
						PositionParameters.Parameter parTemp = wjabDecoy[l].getParameterFor(d, c);
						for(int j=0; j<temp2Length; j++){
							factor += (double)parTemp.getPhiabFor(temp2, j);
						}
						sum -= factor*getDenomFor(temp2, true, i);
					}
					else{
						if(this.wjabDecoy[l].getParameterFor(d, c).getPhiabFor(temp2)==1)
							sum -= getDenomFor(temp2, true, i);
					}
				}
		}
		
		sum *= (motifs.getNumberOfElements()+decoys.getNumberOfElements())/(2.0*motifs.getNumberOfElements());
		double sum3 = 0.0;
		Sequence temp = null;
		
		for(int i=0; i<decoys.getNumberOfElements(); i++){
			
			temp = decoys.getElementAt(i);
			int tempLength = temp.getLength();
				double sumT = 0.0;
				for(int j=0; j<tempLength; j++){
					sumT += -wjabMotif[wjabMotif.length==1?0:j].getParameterFor(temp, wjabMotif.length==1?j:0).getValue()+
					wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(temp, wjabDecoy.length==1?j:0).getValue();
				}
				sumT += -pMotif+pDecoy;
				if(!exceedsLimit(sumT)){
					if(this.wjabDecoy.length==1)
					{
						//we have to do the summin over all positions:
						double factor = 0.0;
						PositionParameters.Parameter parTemp = wjabDecoy[l].getParameterFor(d, c);
						for(int j=0; j<tempLength; j++){
							factor += (double)parTemp.getPhiabFor(temp, j);
						}
						sum3 += factor*getDenomFor(temp, false, i);
					}
					else{
						if(this.wjabDecoy[l].getParameterFor(d, c).getPhiabFor(temp)==1)
							sum3 += getDenomFor(temp, false, i);
					}
				}
		}
				
		
		sum3 *= (motifs.getNumberOfElements()+decoys.getNumberOfElements())/(2.0*decoys.getNumberOfElements());
		sum+= sum3;
		sum = (-1.0)*mu*sum;
		
		//now the log of the main term
		//first of all we have to retrieve the non-bounded parameter,
		//i.e., the parameter belonging to the same ParentSymbol combination
		//but to the one not stored in the PositionParameters
		double sum2 = 0.0;
		for(int a=0; a<alphabetLength; a++){
			sum2 += Math.exp(wjabDecoy[l].getParameterFor(d, a).getValue());
		}
		
		return mu*( Math.exp(wjabDecoy[l].getParameterFor(d, c).getValue())/(1.0-sum2) ) + sum;
	}
	
	/**
	 * Derivative with respect to the motif log prior. Every position term drops out, so each
	 * qualifying sequence contributes its weighted denominator: positive for motifs and negative
	 * for decoys.
	 */
	protected double getDerivativeForPMotif() throws Exception{
		
		double sum = 0.0;
		
		Sequence temp2 = null;
		for(int i=0; i<motifs.getNumberOfElements(); i++){
			temp2 = motifs.getElementAt(i);
			double sumT = 0.0;
			for(int j=0; j<temp2.getLength(); j++){
				sumT += wjabMotif[wjabMotif.length==1?0:j].getParameterFor(temp2, wjabMotif.length==1?j:0).getValue()-
				wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(temp2, wjabDecoy.length==1?j:0).getValue();
			}
			sumT += pMotif-pDecoy;
			
			if(!exceedsLimit(sumT)){
				sum += getDenomFor(temp2, true, i)*(motifs.getNumberOfElements()+decoys.getNumberOfElements())/(2.0*motifs.getNumberOfElements());
			}
		}
		
		Sequence temp = null;
		for(int i=0; i<decoys.getNumberOfElements(); i++){
			temp = decoys.getElementAt(i);
			
			double sumT = 0.0;
			for(int j=0; j<temp.getLength(); j++){
				sumT += wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(temp, wjabDecoy.length==1?j:0).getValue()-
				wjabMotif[wjabMotif.length==1?0:j].getParameterFor(temp, wjabMotif.length==1?j:0).getValue();
			}
			sumT += pDecoy-pMotif;
			if(!exceedsLimit(sumT))
				sum -= getDenomFor(temp, false, i)*(motifs.getNumberOfElements()+decoys.getNumberOfElements())/(2.0*decoys.getNumberOfElements());
		}
		
		sum *= (-1)*mu;
				
		// Barrier term from -mu*log(1-exp(pMotif)-exp(pDecoy)) in getFunctionValueFor.
		return mu*(Math.exp(pMotif)/(1.0-Math.exp(pMotif)-Math.exp(pDecoy))) + sum;
	}
	
	//TODO do the derivatives depend on b if limit is not infinity??
	
	protected double getDerivativeForPDecoy() throws Exception{
		
		double sum = 0.0;
		
		Sequence temp2 = null;
		for(int i=0; i<motifs.getNumberOfElements(); i++){
			temp2 = motifs.getElementAt(i);
			double sumT = 0.0;
			for(int j=0; j<temp2.getLength(); j++){
				sumT += wjabMotif[wjabMotif.length==1?0:j].getParameterFor(temp2, wjabMotif.length==1?j:0).getValue()-
				wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(temp2, wjabDecoy.length==1?j:0).getValue();
			}
			sumT += pMotif-pDecoy;
			if(!exceedsLimit(sumT)){
				sum -= getDenomFor(temp2, true, i)*(motifs.getNumberOfElements()+decoys.getNumberOfElements())/(2.0*motifs.getNumberOfElements());
			}
		}
		
		Sequence temp = null;
		for(int i=0; i<decoys.getNumberOfElements(); i++){
			temp = decoys.getElementAt(i);
			
			double sumT = 0.0;
			for(int j=0; j<temp.getLength(); j++){
				sumT += wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(temp, wjabDecoy.length==1?j:0).getValue()-
				wjabMotif[wjabMotif.length==1?0:j].getParameterFor(temp, wjabMotif.length==1?j:0).getValue();
			}
			sumT += pDecoy-pMotif;
			if(!exceedsLimit(sumT))
				sum += getDenomFor(temp, false, i)*(motifs.getNumberOfElements()+decoys.getNumberOfElements())/(2.0*decoys.getNumberOfElements());
		}
		sum *= (-1)*mu;
				
		return mu*(Math.exp(pDecoy)/(1.0-Math.exp(pMotif)-Math.exp(pDecoy))) + sum;
	}
	
	/**
	 * Reciprocal of the log argument that getFunctionValueFor uses at step 0: limit(margin) -
	 * gamma + eps_i. The margin is taken from the side of the sequence's own class. An argument of
	 * exactly zero yields infinity.
	 */
	protected double calcDenomFor(Sequence sequence, boolean motif, int i){
		
		if(motif){
			double sum = 0.0;
			
			for(int j=0; j<sequence.getLength(); j++){
				sum += wjabMotif[wjabMotif.length==1?0:j].getParameterFor(sequence, wjabMotif.length==1?j:0).getValue()-
				wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(sequence, wjabDecoy.length==1?j:0).getValue();
			}
			sum += pMotif-pDecoy;
			sum = limit(sum);
			sum -= gamma;
			sum += epsMotifs[i];
			
			return 1.0/sum;
		}
		else{
			double sum = 0.0;
			
			for(int j=0; j<sequence.getLength(); j++){
				sum += wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(sequence, wjabDecoy.length==1?j:0).getValue()-
				wjabMotif[wjabMotif.length==1?0:j].getParameterFor(sequence, wjabMotif.length==1?j:0).getValue();
			}
			sum += pDecoy-pMotif;
			sum = limit(sum);
			sum -= gamma;
			sum += epsDecoys[i];
		
			return 1.0/sum;
		}
	}
	
	/**
	 * Objective at step size a along the direction trees: every quantity x is evaluated as x +
	 * a*dkx. It adds 1/(2*gamma^2) and B times all slacks, then subtracts mu times the
	 * class-weighted log slacks, the log margin terms, the per-context normalisation logs, the
	 * prior log and log gamma.
	 */
	public double getFunctionValueFor(double a)
			throws Exception {
		
		double value = 1.0/(2.0*(gamma+a*dkgamma)*(gamma+a*dkgamma));
		double sum = 0.0;
		for(int i=0; i<this.epsMotifs.length; i++){
			sum+=this.epsMotifs[i] + a*this.dkepsMotifs[i];
		}
		double sum2 = 0.0;
		for(int i=0; i<this.epsDecoys.length; i++){
			sum2+=this.epsDecoys[i] + a*this.dkepsDecoys[i];
		}
		sum+=sum2;
		sum *= this.B;
		value += sum;
		// A NaN, typically the log of a negative argument, is reported as Double.MAX_VALUE, which
		// this method returns for every failed term.
		if(Double.isNaN(value)) return Double.MAX_VALUE;
				
		double value2 = 0.0;
		
		Sequence temp = null;
		for(int i=0; i<this.motifs.getNumberOfElements(); i++){
			value2 += Math.log(this.epsMotifs[i] + a*this.dkepsMotifs[i]);

			sum = 0.0;
			temp = this.motifs.getElementAt(i);
			
			for(int j=0; j<temp.getLength(); j++){
				sum += wjabMotif[wjabMotif.length==1?0:j].getParameterFor(temp, wjabMotif.length==1?j:0).getValue() +
				a*dkwjabMotif[wjabMotif.length==1?0:j].getParameterFor(temp, wjabMotif.length==1?j:0).getValue()-
				(wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(temp, wjabDecoy.length==1?j:0).getValue() +
				a*dkwjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(temp, wjabDecoy.length==1?j:0).getValue());
			}
			sum += this.pMotif + a*this.dkpMotif - (this.pDecoy + a*this.dkpDecoy);
			
			// The same limit and gamma shift as calcDenomFor, so at a=0 this log argument is the
			// reciprocal of the cached denominator.
			sum = limit(sum);
			
			sum -= gamma + a*this.dkgamma;
			sum += epsMotifs[i] + a*this.dkepsMotifs[i];
			value2 += Math.log(sum);
		}
		// The same class weight as in the derivatives, so the objective and its gradients stay
		// consistent.
		value2*=(this.motifs.getNumberOfElements()+this.decoys.getNumberOfElements())/(2.0*this.motifs.getNumberOfElements());
		if(Double.isNaN(value2)) return Double.MAX_VALUE;
		
		double value3 = 0.0;
		
		Sequence temp2 = null;
		for(int i=0; i<this.decoys.getNumberOfElements(); i++){
			value3 += Math.log(this.epsDecoys[i] + a*this.dkepsDecoys[i]);

			sum = 0.0;
			temp2 = this.decoys.getElementAt(i);
			
			for(int j=0; j<temp2.getLength(); j++){
				sum += wjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(temp2, wjabDecoy.length==1?j:0).getValue() +
				a*dkwjabDecoy[wjabDecoy.length==1?0:j].getParameterFor(temp2, wjabDecoy.length==1?j:0).getValue()-
				(wjabMotif[wjabMotif.length==1?0:j].getParameterFor(temp2, wjabMotif.length==1?j:0).getValue() +
				a*dkwjabMotif[wjabMotif.length==1?0:j].getParameterFor(temp2, wjabMotif.length==1?j:0).getValue());
			}
			sum += this.pDecoy + a*this.dkpDecoy - (this.pMotif + a*this.dkpMotif);
			
			sum = limit(sum);
			sum -= gamma + a*this.dkgamma;
			sum += epsDecoys[i] + a*this.dkepsDecoys[i];
			
			value3 += Math.log(sum);
		}
		value3*=(this.motifs.getNumberOfElements()+this.decoys.getNumberOfElements())/(2.0*this.decoys.getNumberOfElements());
		if(Double.isNaN(value3)) return Double.MAX_VALUE;
		
		value -= mu*(value2 + value3);
		
		value2 = 0.0;
		for(int j=0; j<this.wjabMotif.length; j++){
			PositionParameters.Parameter[] parameters = this.wjabMotif[j].getParameters();
			PositionParameters.Parameter[] dkParameters = this.dkwjabMotif[j].getParameters();
			int count = 0;
			// Parameters are read in consecutive blocks of alphabetLength, one block per parent
			// context. With alphabet size 4 and 12 parameters this gives three log terms; a
			// shorter final block is still summed.
			while(count<parameters.length){
				sum = 1.000000001;
				for(int i=0; i<alphabetLength && count<parameters.length; count++,i++){
					sum -= Math.exp(parameters[count].getValue() + a*dkParameters[count].getValue());
				}
				value2 += Math.log(sum);
			}
		}
		for(int j=0; j<this.wjabDecoy.length; j++){
			PositionParameters.Parameter[] parameters = this.wjabDecoy[j].getParameters();
			PositionParameters.Parameter[] dkParameters = this.dkwjabDecoy[j].getParameters();
			int count = 0;
			while(count<parameters.length){
				sum = 1.000000001;
				for(int i=0; i<alphabetLength && count<parameters.length; count++,i++){
					sum -= Math.exp(parameters[count].getValue() + a*dkParameters[count].getValue());
				}
				value2 += Math.log(sum);
			}
		}
		
		// Prior barrier: both exponentiated log priors must together stay below the constant, or
		// the log turns NaN.
		value2 += Math.log(1.000000001 - Math.exp(this.pMotif+a*this.dkpMotif) - Math.exp(this.pDecoy+a*this.dkpDecoy));
		
		value -= mu*value2;
		
		// Log gamma enters with the same mu weight, so the result becomes NaN if gamma + a*dkgamma
		// turns negative.
		value -= mu*Math.log(gamma+a*this.dkgamma);
		
		if(Double.isNaN(value))
			value = Double.MAX_VALUE;
		
        return value;
    }
}
