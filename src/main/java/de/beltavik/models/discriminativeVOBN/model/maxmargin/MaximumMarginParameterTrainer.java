/*
 * Fits the per-position parameters, and optionally the class log-priors, of a two-class
 * variable-order network by minimizing a log-barrier-smoothed margin objective with nonlinear
 * conjugate gradient. trainParameters stores the samples and root nodes and checks the alphabet,
 * then calls descent, which first runs initParams and afterwards loops over a shrinking barrier
 * weight mu. Each inner step builds a direction with setD0 or setDK, both of which call
 * setGradientK, which must first refresh the per-sequence denominators through setDenoms. getAlpha
 * then line-searches getFunctionValueFor along that direction, and the step is applied to the
 * shared w, epsilon, gamma and prior state. When descent finishes, the fitted values are written
 * back into the nodes.
 */
package de.beltavik.models.discriminativeVOBN.model.maxmargin;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.models.discriminativeVOBN.model.ParameterTrainer;
import de.beltavik.models.discriminativeVOBN.model.maxmargin.PositionParameters.ParameterTree;
import de.beltavik.models.discriminativeVOBN.model.maxmargin.PositionParameters.ParentSymbol;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.parameters.SimpleParameter;

/**
 * This class trains the parameters of a VOBN by maximum margin training using a smoothed gradient descent
 */
public class MaximumMarginParameterTrainer extends ParameterTrainer implements Function{

	/**
	 * This class can hold the parameters for a maximum margin training of a variable order bayesian networks.
	 * learnpriors specifies whether also the prior probabilities of the classes should be optimized during the training
	 * startMu is the start regularization parameter used in the smoothed gradient descent
	 * B is the tradeoff parameter between regularization term and margin term (or the l2 term)
	 * limit the limit for roh. if positive, then class 0 is the motif class, class 1 the decoy class (limit = roh*(-1))
	 */
	public static class MaxMarginParameterSet extends ParameterSet{
		
		/**
		 * The constructor generating a {@link NonParsableException} if the given {@link StringBuffer} can not be parsed
		 * 
		 * @param representation the previously generated {@link StringBuffer} 
		 * 
		 * @throws NonParsableException if the buffer can not be parsed
		 */
		public MaxMarginParameterSet( StringBuffer representation ) throws NonParsableException{
			super( representation );
		}
		
		/**
		 * Constructor for the parameter set.
		 * 
		 * @param learnpriors specifies whether the priors should be learnt
		 * @param init_mu the initial regularization parameter
		 * @param b the trade-off parameter between regularization and loss term
		 * @param limit the limit of the hinge loss
		 * @throws Exception if the parameters could not be loaded or set
		 */
		public MaxMarginParameterSet(boolean learnpriors, double init_mu, double b, double limit) throws Exception{
			super();
			
			// Values are stored by fixed index: 0 learnpriors, 1 initial mu, 2 B, 3 limit. The
			// trainer constructor reads the same indices and casts them to Boolean and Double, so
			// the order here and there must stay in step.
			if( parameters == null ){
				loadParameters();
			}
			
			parameters.get( 0 ).setValue( learnpriors );
			
			parameters.get( 1 ).setValue( init_mu );
			
			parameters.get( 2 ).setValue( b );

			parameters.get( 3 ).setValue( limit );
		}
		
		/**
		 * Constructor taking the {@link Class} of the {@link MaximumMarginParameterTrainer}.
		 * @param cl the {@link Class} of the {@link MaximumMarginParameterTrainer}
		 */
		public MaxMarginParameterSet(Class<? extends MaximumMarginParameterTrainer> cl) {
			super();
		}
		
		@Override
		public MaxMarginParameterSet clone() throws CloneNotSupportedException{
			// The set declares no fields of its own, so the copy is exactly what super.clone
			// produces, only cast to this type.
			MaxMarginParameterSet clone = (MaxMarginParameterSet) super.clone();
			
			return clone;
		}

		/**
		 * Loads the parameters: learn priors, initial mu, B and limit.
		 */
		@Override
		protected void loadParameters() throws SimpleParameter.DatatypeNotValidException {
			initParameterList();
			parameters.add( new SimpleParameter( DataType.BOOLEAN, "Learn priors", "Whether the a-priori class probabilities are learned, too", true ) );
			parameters.add( new SimpleParameter( DataType.DOUBLE, "Initial mu", "The start regularization parameter of the smoothed gradient descent", true ) );
			parameters.add( new SimpleParameter( DataType.DOUBLE, "B", "The trade-off between the regularization term and the margin term", true ) );
			parameters.add( new SimpleParameter( DataType.DOUBLE, "Limit", "The limit of the hinge loss", true ) );
		}

		/**
		 * Returns the name of the instances.
		 * @return the name
		 */
		public String getInstanceName() {
			return "Maximum margin parameter trainer";
		}

		/**
		 * Returns a comment on the instances.
		 * @return the comment
		 */
		public String getInstanceComment() {
			return "Trains the parameters of a discriminative VOBN by maximizing the margin.";
		}	
	}
	
	
	/**
	 * Indicates whether the class priors should be learned as well.
	 */
	protected boolean learnpriors = false;
	
	/**
	 * The positive sample from the training dataset
	 */
	protected Sample_2 motifs;
	
	/**
	 * The negative samples from the training dataset
	 */
	protected Sample_2 decoys;
	
	/**
	 * The first node of each position in the model
	 */
	private Node[] roots;
	
	/**
	 * The a priori class probabilities initially set, will be initial values for pMotif and pDecoy
	 */
	protected APrioriClassProbability prior;
	
	/**
	 * The gamma, initially set to 2
	 */	
	protected double gamma;
	/**
	 * The gradient of gamma, this is the negative gradient in the descent step!
	 */
	protected double dkgamma;
	/**
	 * The conjugated gamma
	 */
	protected double fkgamma;
	/**
	 * The conjugated gamma after the last iteration
	 */
	protected double fkm1gamma;
	
	/**
	 * The initial mu needed for mu<sub>k</sub>*fLS<sub>w</sub>(<b>x</b>)<sup>j</sup> + &lambda;<sub>w</sub>&Omega;(<b>w</b>),
	 * the current mu gets lowered step by step starting from it
	 */
	protected double startMu;
	/**
	 * The mu for the current loop
	 */
	protected double mu;
	
	
	/**
	 * The a priori class probability of the motif class for this model
	 */
	protected double pMotif;
	/**
	 * The gradient of pMotif, this is the negative gradient in the descent step!
	 */
	protected double dkpMotif;
	/**
	 * The conjugated pMotif
	 */
	protected double fkpMotif;
	/**
	 * The conjugated pMotif after the last iteration
	 */
	protected double fkm1pMotif;
	/**
	 * The a priori class probability of the decoy class for this model
	 */
	protected double pDecoy;
	/**
	 * The gradient of pDecoy, this is the negative gradient in the descent step!
	 */
	protected double dkpDecoy;
	/**
	 * The conjugated pDecoy
	 */
	protected double fkpDecoy;
	/**
	 * The conjugated pDecoy after the last iteration
	 */
	protected double fkm1pDecoy;
	
	/**
	 * This array of parameter trees represents the w<sup>l</sup><sub>c, d</sub> for each position in the model:
	 * <br>For <b>x</b> in motifs sample.
	 */
	protected ParameterTree[] wjabMotif;
	/**
	 * This array of parameter trees represents the w<sup>l</sup><sub>c, d</sub> for each position in the model:
	 * <br>For <b>x</b> in decoys sample.
	 */
	protected ParameterTree[] wjabDecoy;
	
	/**
	 * The sequence independent, gradient of the w<sup>l</sup><sub>c, d</sub> of the motif sample for each position in the model.<br>
	 * @see #wjabMotif
	 */
	protected ParameterTree[] dkwjabMotif;
	/**
	 * The sequence independent, gradient of the w<sup>l</sup><sub>c, d</sub> of the decoys sample for each position in the model.<br>
	 * @see #wjabDecoy
	 */
	protected ParameterTree[] dkwjabDecoy;
	
	/**
	 * The conjugated w<sup>l</sup><sub>c, d</sub> of the motif sample 
	 */
	protected ParameterTree[] fkwjabMotif;
	/**
	 * The conjugated w<sup>l</sup><sub>c, d</sub> of the decoy sample
	 */
	protected ParameterTree[] fkwjabDecoy;

	/**
	 * The conjugated w<sup>l</sup><sub>c, d</sub> of the motif sample in the last iteration
	 */
	protected ParameterTree[] fkm1wjabMotif;
	/**
	 * The conjugated w<sup>l</sup><sub>c, d</sub> of the decoy sample in the last iteration
	 */
	protected ParameterTree[] fkm1wjabDecoy;
	
	/**
	 * The denominator 1 / (limit(&sum;<sup>L</sup><sub>l = 1</sub> w<sup>l</sup><sub>c<sup>l</sup><sub>i</sub>, d<sub>i</sub></sub> - &sum;<sup>L</sup><sub>l = 1</sub> w<sup>l</sup><sub>c<sup>l</sup><sub>i</sub>, d<sub>i</sub></sub> + log P(y = "motif") - log P(y = "decoy")) - &gamma; + &epsilon;<sub>i</sub>)
	 * for each sequence in the motif dataset
	 */
	protected double[] denomMotifs;
	/**
	 * The denominator 1 / (limit(&sum;<sup>L</sup><sub>l = 1</sub> w<sup>l</sup><sub>c<sup>l</sup><sub>i</sub>, d<sub>i</sub></sub> - &sum;<sup>L</sup><sub>l = 1</sub> w<sup>l</sup><sub>c<sup>l</sup><sub>i</sub>, d<sub>i</sub></sub> + log P(y = "decoy") - log P(y = "motif")) - &gamma; + &epsilon;<sub>i</sub>)
	 * for each sequence in the decoy dataset
	 */
	protected double[] denomDecoys;
	
	/**
	 * The &epsilon;<sub>i</sub> of each sequence in the motifs dataset
	 */
	protected double[] epsMotifs;
	/**
	 * The &epsilon;<sub>i</sub> of each sequence in the decoys dataset
	 */
	protected double[] epsDecoys;
	
	/**
	 * The gradient of the &epsilon;<sub>i</sub> (thus the descent direction) of each sequence in the motifs dataset
	 */
	protected double[] dkepsMotifs;
	/**
	 * The gradient of the &epsilon;<sub>i</sub> (thus the descent direction) of each sequence in the decoys dataset
	 */
	protected double[] dkepsDecoys;
	
	/**
	 * The conjugated &epsilon;<sub>i</sub> of each sequence in the motifs dataset
	 */
	protected double[] fkepsMotifs;
	/**
	 * The conjugated &epsilon;<sub>i</sub> of each sequence in the decoys dataset
	 */
	protected double[] fkepsDecoys;
	
	/**
	 * The conjugated &epsilon;<sub>i</sub> of each sequence in the motifs dataset after the last iteration
	 */
	protected double[] fkm1epsMotifs;
	/**
	 * The conjugated &epsilon;<sub>i</sub> of each sequence in the decoys dataset after the last iteration
	 */
	protected double[] fkm1epsDecoys;

	/**
	 * The trade-off parameter between regularization term and loss term. 
	 */
	protected double B;
	
	/**
	 * The order of the positions in the model, if it is homogeneous
	 */
	private int homogeneousOrder;
	
	/**
	 * Indicates, whether the VOBN model is homogeneous
	 */
	private boolean homogeneous;

	/**
	 * The alphabet length of the samples.
	 */
	protected int alphabetLength;
	
	/**
	 * The factor for the next direction.
	 */
	protected double facK;
	
	/**
	 * The limit of the penalized hinge loss
	 */
	protected double limit;
	
	/**
	 * The constructor of the {@link MaximumMarginParameterTrainer}
	 * @param prior The a priori probabilities of the classes for the new model
	 * @param pars The parameter set of the maximum margin parameter trainer filled with values
	 */
	public MaximumMarginParameterTrainer(APrioriClassProbability prior, MaxMarginParameterSet pars ){
		// Reads the four settings by the same indices the parameter set writes them under; a value
		// of the wrong type fails here with a ClassCastException. Homogeneous mode is switched
		// off, so each model position gets its own parameter tree.
		this.prior = prior;
		homogeneous = false;
		homogeneousOrder = 0;
		learnpriors = (Boolean) pars.getParameterAt( 0 ).getValue();
		this.startMu = (Double) pars.getParameterAt( 1 ).getValue();
		this.B = (Double) pars.getParameterAt( 2 ).getValue();
		this.limit = (Double) pars.getParameterAt( 3 ).getValue();
	}
	
	/**
	 * The constructor of the {@link MaximumMarginParameterTrainer}
	 * 
	 * @param prior The a priori probabilities of the classes for the new model
	 * @param learnpriors If true, the class priors will be optimized too
	 * @param startMu The &mu; used for the first max margin training
	 * @param B The trade-off between regularization and loss term
	 * @param limit The limit of the loss term
	 */
	public MaximumMarginParameterTrainer(APrioriClassProbability prior, boolean learnpriors, double startMu, double B, double limit){
		this.homogeneous = false;
		this.homogeneousOrder = 0;
		this.prior = prior;
		this.learnpriors=learnpriors;
		this.startMu = startMu;
		this.B = B;
		this.limit = limit;
	}
	
	/**
	 * Returns a new {@link MaximumMarginParameterTrainer} with the same settings
	 */
	@Override
	public ParameterTrainer clone(){
		// Only the settings are carried over, and the prior object itself is shared. Samples,
		// roots and every trained array stay unset until trainParameters runs on the copy.
		return new MaximumMarginParameterTrainer( this.prior,this.learnpriors, this.startMu, this.B, this.limit );
	}
	
	/**
	 * The constructor that generates a {@link MaximumMarginParameterTrainer} from a {@link StringBuffer}
	 * @param buf {@link StringBuffer} that represents the {@link MaximumMarginParameterTrainer}
	 * @throws NonParsableException Will be thrown if the {@link StringBuffer} is not a valid representation of a {@link MaximumMarginParameterTrainer}
	 */
	public MaximumMarginParameterTrainer( StringBuffer buf ) throws NonParsableException{
		// Only the prior and the scalar settings are restored; samples, roots and all optimization
		// arrays stay null until trainParameters is called.
		fromXML( buf );
	}
	
	/**
	 * This method initializes the parameters and datastructures for the beginning of the training.
	 * @throws Exception When the samples and the model have different lengths.
	 */
	protected void initParams() throws Exception{
		// In homogeneous mode both samples are rebuilt with element length homogeneousOrder+1, so
		// that every element matches the context window of a single shared position.
		if(this.homogeneous){
			motifs = new Sample_2(motifs, this.homogeneousOrder+1);
			decoys = new Sample_2(decoys, this.homogeneousOrder+1);
		}else{
			// An element length of 0 is taken to mean sequences of varying length; the decoys are
			// then rebuilt with the motif element length so that all three lengths can line up.
			if(this.decoys.getElementLength()==0){
				decoys = new Sample_2(this.decoys, this.motifs.getElementLength() );
			}else if(this.decoys.getElementLength()!=this.motifs.getElementLength() || this.motifs.getElementLength()!=this.roots.length){
				throw new Exception("If the two samples have both sequences of a defined length, those lengths have to be the same (and the model must have the same length as well)!");
			}
		}
		
		// gamma is the margin variable; it enters the objective as 1/(2 gamma²) and as -mu log
		// gamma, so it must remain positive.
		this.gamma = 2;
		
		
		// The priors are kept as log-probabilities, with class 0 the motif and class 1 the decoy
		// class. The barrier term in getFunctionValueFor needs exp(pMotif)+exp(pDecoy) below 1
		// plus a tiny offset.
		this.pMotif = Math.log( this.prior.getAPrioriClassProbabilityFor( 0 ) );
		
		this.pDecoy = Math.log( this.prior.getAPrioriClassProbabilityFor( 1 ) );
		
		// Eight trees are built per position: the current values, plus the direction, current
		// gradient and previous gradient for each class. All trees are built from the same root,
		// so their getParameters arrays line up index by index, which the update loops rely on.
		this.wjabMotif = new ParameterTree[ this.roots.length ];
		this.wjabDecoy = new ParameterTree[ this.roots.length ];
		this.dkwjabMotif = new ParameterTree[ this.roots.length ];
		this.dkwjabDecoy = new ParameterTree[ this.roots.length ];
		this.fkwjabMotif = new ParameterTree[ this.roots.length ];
		this.fkwjabDecoy = new ParameterTree[ this.roots.length ];
		this.fkm1wjabMotif = new ParameterTree[ this.roots.length ];
		this.fkm1wjabDecoy = new ParameterTree[ this.roots.length ];
		for( int i = 0; i < this.roots.length; i++ ){
			// Only the two value trees are built with the flag set to true; the direction and
			// gradient trees use false. The third argument selects the class, 0 for motifs and 1
			// for decoys.
			this.wjabMotif[ i ] = PositionParameters.getParametersFor( this.roots[ i ], true, 0, this.homogeneousOrder );
			this.wjabDecoy[ i ] = PositionParameters.getParametersFor( this.roots[ i ], true, 1, this.homogeneousOrder );
			this.dkwjabMotif[ i ] = PositionParameters.getParametersFor( this.roots[ i ], false, 0, this.homogeneousOrder );
			this.dkwjabDecoy[ i ] = PositionParameters.getParametersFor( this.roots[ i ], false, 1, this.homogeneousOrder );
			this.fkwjabMotif[ i ] = PositionParameters.getParametersFor( this.roots[ i ], false, 0, this.homogeneousOrder );
			this.fkwjabDecoy[ i ] = PositionParameters.getParametersFor( this.roots[ i ], false, 1, this.homogeneousOrder );
			this.fkm1wjabMotif[ i ] = PositionParameters.getParametersFor( this.roots[ i ], false, 0, this.homogeneousOrder );
			this.fkm1wjabDecoy[ i ] = PositionParameters.getParametersFor( this.roots[ i ], false, 1, this.homogeneousOrder );
		}
		
		// The fresh array holds zeros, so the later += acts as a plain assignment.
		this.epsMotifs = new double[ this.motifs.getNumberOfElements() ];
		double sum;
		
		for( int i = 0; i < this.epsMotifs.length; i++ ){
			sum = 0;
			for( int j = 0; j < this.wjabMotif.length; j++ ){
				// The sum runs decoy score minus motif score, which is the negated margin m of a
				// motif sequence.
				sum += this.wjabDecoy[ j ].getParameterFor( this.motifs.getElementAt( i ) ).getValue() - this.wjabMotif[ j ].getParameterFor( this.motifs.getElementAt( i ) ).getValue();
			}
			sum += this.pDecoy - this.pMotif;
			//calculate the real minuend:
			sum = -this.limit( -sum );
			this.epsMotifs[ i ] += this.gamma + sum;
			//now, the start epsilon has to be increased manually to be in the wanted interval
			this.epsMotifs[ i ] *= 2;
			this.epsMotifs[ i ] = this.epsMotifs[ i ] < 1 ? 1 : this.epsMotifs[ i ];
		}
		
		this.epsDecoys = new double[ this.decoys.getNumberOfElements() ];
		for( int i = 0; i < this.epsDecoys.length; i++ ){
			sum = 0;
			for( int j = 0; j < this.wjabDecoy.length; j++ ){
				sum += - this.wjabDecoy[ j ].getParameterFor( this.decoys.getElementAt( i ) ).getValue() + this.wjabMotif[ j ].getParameterFor( this.decoys.getElementAt( i ) ).getValue();
			}
			sum += - this.pDecoy + this.pMotif;
			// This mirrors the motif case, with the decoy margin taken as decoy score minus motif
			// score plus log prior difference.
			sum = -this.limit( -sum );
			this.epsDecoys[ i ] += this.gamma + sum;
			this.epsDecoys[ i ] *= 2;
			this.epsDecoys[ i ] = this.epsDecoys[ i ] < 1 ? 1 : this.epsDecoys[ i ];
		}
		
		// Gradient arrays start as zeros, so the first setGradientK compares against a previous
		// gradient of zero.
		this.denomMotifs = new double[ this.motifs.getNumberOfElements() ];
		this.denomDecoys = new double[ this.decoys.getNumberOfElements() ];
		
		this.dkepsMotifs = new double[ this.motifs.getNumberOfElements() ];
		this.dkepsDecoys = new double[ this.decoys.getNumberOfElements() ];
		this.fkepsMotifs = new double[ this.motifs.getNumberOfElements() ];
		this.fkepsDecoys = new double[ this.decoys.getNumberOfElements() ];
		this.fkm1epsMotifs = new double[ this.motifs.getNumberOfElements() ];
		this.fkm1epsDecoys = new double[ this.decoys.getNumberOfElements() ];
	}
	
	/**
	 * This method limits the value for the penalized hinge loss.
	 * @param value The value that must be limited.
	 * @return The limited value.
	 */
	protected double limit( double value ){
		// For a non-negative limit, values are capped from above: with limit 3, 5 becomes 3 and -1
		// is unchanged. For a negative limit, values are floored from below: with limit -3, -5
		// becomes -3 and 0 is unchanged.
		if( this.limit >= 0 ){
			return value > this.limit ? this.limit: value;
		}else{
			return value < this.limit ? this.limit: value;
		}
	}
	
	/**
	 * This method is used to determine, whether a value exceeds the limit. Method for writing more descriptive code.
	 * @param value The value to check.
	 * @return Whether the value exceeds the limit.
	 */
	protected boolean exceedsLimit( double value ){
		// Returns true exactly when limit(value) would change the value. The derivative methods
		// skip such sequences because their clamped term no longer depends on the parameters.
		if( this.limit >= 0 ){
			if( value > this.limit ){
				return true;
			}else{
				return false;
			}
		}else{
			if( value < this.limit ){
				return true;
			}else{
				return false;
			}
		}
		
	}
	
	/**
	 * Used for finding the minimum for the step width of each descent step.
	 */
	protected double getAlpha() throws Exception{
		// Minimizes getFunctionValueFor(x) along the current direction, passing this object as the
		// Function.
		BrentsLineSearch newton = new BrentsLineSearch( this );
		double newAlpha = newton.findMinimum();
		// A negative step would move against the descent direction, so it is clipped to 0, which
		// leaves all parameters unchanged for that step.
		if(newAlpha < 0){
			newAlpha = 0;
		}
		return newAlpha;
	}
	
	/**
	 * The algorithm for a maximum margin training of a variable order bayesian network
	 * @throws Exception In the case of an unsupported model.
	 */
	protected void descent() throws Exception{
		// initParams must run first because every array used below, including those read by
		// getFunctionValueFor, is allocated there.
		initParams();
		this.mu = this.startMu;
		double currValue = this.getFunctionValueFor(0);
		double oldValue = Double.MAX_VALUE;
		double alpha = Double.MAX_VALUE;
		// mu shrinks tenfold per outer round until it falls to startMu/100000, so roughly five
		// barrier rounds are run.
		double endMu = this.mu/100000d;
		double endDiff = Math.abs( currValue/100000d );
		while(this.mu > endMu){
			// Setting oldValue to MAX_VALUE guarantees at least one inner step per mu, since the
			// objective changes whenever mu does.
			oldValue = Double.MAX_VALUE;
			currValue = this.getFunctionValueFor( 0 );
			endDiff = Math.abs( currValue/100000d );
			// Each new mu restarts conjugate gradient from plain steepest descent; setD0 ignores
			// facK.
			this.facK = 0;
			this.setD0();
			// The inner loop continues while one step lowers the objective by more than 1/100000
			// of its value at the start of this mu round. For example, a start value of 250 stops
			// the loop once an improvement is 0.0025 or less.
			while(oldValue - currValue > endDiff){
				// The step width is chosen before any parameter moves. getFunctionValueFor
				// evaluates base plus x times direction, so base and direction must not change
				// during the search.
				alpha = getAlpha();
				if( this.learnpriors ){
					// The dk fields already hold the descent direction (negated gradient plus
					// momentum), so the step adds them rather than subtracting.
					this.pMotif += alpha * this.dkpMotif;
					this.pDecoy += alpha * this.dkpDecoy;
				}
				for( int i = 0; i < this.wjabMotif.length; i++ ){
					PositionParameters.Parameter[] pars = this.wjabMotif[ i ].getParameters();
					PositionParameters.Parameter[] dkPars = this.dkwjabMotif[ i ].getParameters();
					for( int j = 0; j < pars.length; j++ ){
						// The index j addresses the same parameter in the value tree and the
						// direction tree, because both trees came from the same root and class.
						pars[ j ].setValue( pars[ j ].getValue() + alpha * dkPars[ j ].getValue() );
					}
				}
				// Subclasses get the updated values through this hook before the objective is
				// evaluated again.
				this.update( this.wjabMotif );
				
				for( int i = 0; i < this.wjabDecoy.length; i++ ){
					PositionParameters.Parameter[] pars = this.wjabDecoy[ i ].getParameters();
					PositionParameters.Parameter[] dkPars = this.dkwjabDecoy[ i ].getParameters();
					for( int j = 0; j < pars.length; j++ ){
						pars[ j ].setValue( pars[ j ].getValue() + alpha * dkPars[ j ].getValue() );
					}
				}
				this.update( this.wjabDecoy );
				
				// epsilon moves by the same alpha; the barrier term in getFunctionValueFor made
				// steps that drive epsilon or a log argument non-positive score as MAX_VALUE.
				for( int i = 0; i < this.epsMotifs.length; i++ ){
					this.epsMotifs[ i ] = this.epsMotifs[ i ] + alpha * this.dkepsMotifs[ i ];
				}
				for( int i = 0; i < this.epsDecoys.length; i++ ){
					this.epsDecoys[ i ] = this.epsDecoys[ i ] + alpha * this.dkepsDecoys[ i ];
				}
				// The objective is re-evaluated at the new point, and setDK then builds the next
				// direction, which also refreshes the denominators it needs.
				this.gamma += alpha * this.dkgamma;
				
				oldValue = currValue;
				currValue = this.getFunctionValueFor( 0 );
				this.setDK();
			}
			// Lowering mu weakens the log barriers, so later rounds approach the unsmoothed
			// objective more closely.
			this.mu *= .1;
		}
	}
	/**
	 * A helper function for {@link #setGradientK()}
	 * @param k
	 * @param km1
	 * @return The summand of the enumerator.
	 */
	private double getEnum( double k, double km1){
		// Each variable adds (g_k - g_k-1)·g_k to the enumerator; summed over all variables this
		// is the Polak–Ribière numerator for the conjugate direction factor.
		return (k-km1)*k;
	}
	/**
	 * A helper function for {@link #setGradientK()}
	 * @param km1
	 * @return The denominator.
	 */
	private double getDenom( double km1 ){
		// Each variable adds g_k-1²; summed this is the squared norm of the previous gradient.
		return km1*km1;
	}
	
	/**
	 * Hook for subclasses to adapt the dkwjab or wjab parameters after they have been changed.
	 * Nothing happens here.
	 * @param pars either the dkwjab or wjab parameters
	 */
	protected void update( ParameterTree[] pars ){	
	}
	
	/**
	 * This method sets all the fk = &nabla;f(x)
	 * @throws Exception In the case of a model that is not supported.
	 */
	protected void setGradientK() throws Exception{
		// Denominators must be refreshed before any derivative is taken, because every derivative
		// reads them through getDenomFor.
		this.setDenoms();
		double enumerator = 0;
		double denominator = 0;
		// Prior gradients only enter facK when priors are learned; otherwise they are never
		// computed and their directions are zeroed elsewhere.
		if( this.learnpriors ){
			this.fkm1pMotif = this.fkpMotif;
			this.fkpMotif = this.getDerivativeForPMotif();
			enumerator += this.getEnum( this.fkpMotif, this.fkm1pMotif );
			denominator += this.getDenom( this.fkm1pMotif );
			
			this.fkm1pDecoy = this.fkpDecoy;	
			this.fkpDecoy = this.getDerivativeForPDecoy();
			enumerator += this.getEnum( this.fkpDecoy, this.fkm1pDecoy );
			denominator += this.getDenom( this.fkm1pDecoy );
		}
		
		
		for( int i = 0; i < this.fkwjabMotif.length; i++ ){
			PositionParameters.Parameter[] fkPar = this.fkwjabMotif[ i ].getParameters();
			PositionParameters.Parameter[] fkm1Par = this.fkm1wjabMotif[ i ].getParameters();
			for( int j = 0; j < fkPar.length; j++){
				//at first update the fkm1, then the fk
				fkm1Par[ j ].setValue( fkPar[ j ].getValue() );
				fkPar[ j ].setValue( this.getDerivativeForWlcdMotif( i, fkPar[ j ].getMySymbol(), fkPar[ j ].getSymbols() ) );
				enumerator += getEnum( fkPar[ j ].getValue(), fkm1Par[ j ].getValue() );
				denominator += getDenom( fkm1Par[ j ].getValue() );
			}
		}
		for( int i = 0; i < this.fkwjabDecoy.length; i++ ){
			PositionParameters.Parameter[] fkPar = this.fkwjabDecoy[ i ].getParameters();
			PositionParameters.Parameter[] fkm1Par = this.fkm1wjabDecoy[ i ].getParameters();
			for( int j = 0; j < fkPar.length; j++){
				//at first update the fkm1, then the fk
				fkm1Par[ j ].setValue( fkPar[ j ].getValue() );
				fkPar[ j ].setValue( this.getDerivativeForWlcdDecoy( i, fkPar[ j ].getMySymbol(), fkPar[ j ].getSymbols() ) );
				enumerator += getEnum( fkPar[ j ].getValue(), fkm1Par[ j ].getValue() );
				denominator += getDenom( fkm1Par[ j ].getValue() );
			}
		}
		for( int i = 0; i < this.epsMotifs.length; i++ ){
			this.fkm1epsMotifs[ i ] = this.fkepsMotifs[ i ];
			this.fkepsMotifs[ i ] = this.getDerivativeForEpsilonMotif( i );
			enumerator += this.getEnum( this.fkepsMotifs[ i ], this.fkm1epsMotifs[ i ] );
			denominator += this.getDenom( this.fkm1epsMotifs[ i ] );
		}
		for( int i = 0; i < this.epsDecoys.length; i++ ){
			this.fkm1epsDecoys[ i ] = this.fkepsDecoys[ i ];
			this.fkepsDecoys[ i ] = this.getDerivativeForEpsilonDecoy( i );
			enumerator += this.getEnum( this.fkepsDecoys[ i ], this.fkm1epsDecoys[ i ] );
			denominator += this.getDenom( this.fkm1epsDecoys[ i ] );
		}
		this.fkm1gamma = this.fkgamma;
		this.fkgamma = this.getDerivativeForGamma();
		enumerator += this.getEnum( this.fkgamma, this.fkm1gamma );
		denominator += this.getDenom( this.fkm1gamma );
		// One shared factor applies to all variables because the sums run over the whole parameter
		// vector.
		this.facK = enumerator/denominator;
		// A negative factor, or an infinite one from a zero previous gradient, falls back to 0,
		// which turns the next step into plain steepest descent.
		if( Double.isInfinite( this.facK ) || this.facK < 0 ){
			this.facK = 0;
		}
	}
	/**
	 * This method sets the gradient for the next direction d<sub>0</sub> == - &nabla;f(x<sub>0</sub>)
	 * @throws Exception In the case of a model that is not supported
	 */
	private void setD0() throws Exception{
		// The current gradient is computed first; every direction component is then simply its
		// negation.
		this.setGradientK();
		if( this.learnpriors ){
			this.dkpMotif = - this.fkpMotif;
			this.dkpDecoy = - this.fkpDecoy;
		}else{
			// With fixed priors, zero directions keep pMotif and pDecoy unchanged in both the
			// descent step and the line search.
			this.dkpMotif = 0;
			this.dkpDecoy = 0;
		}
		
		for( int i = 0; i < this.dkwjabMotif.length; i++ ){
			PositionParameters.Parameter[] dkPar = this.dkwjabMotif[ i ].getParameters();
			PositionParameters.Parameter[] fkPar = this.fkwjabMotif[ i ].getParameters();
			for( int j = 0; j < dkPar.length; j++){
				dkPar[ j ].setValue( - fkPar[ j ].getValue() );
			}
		}
		this.update( this.dkwjabMotif );
		for( int i = 0; i < this.dkwjabDecoy.length; i++ ){
			PositionParameters.Parameter[] dkPar = this.dkwjabDecoy[ i ].getParameters();
			PositionParameters.Parameter[] fkPar = this.fkwjabDecoy[ i ].getParameters();
			for( int j = 0; j < dkPar.length; j++){
				dkPar[ j ].setValue( - fkPar[ j ].getValue() );
			}
		}
		this.update( this.dkwjabDecoy );
		for( int i = 0; i < this.epsMotifs.length; i++ ){
			this.dkepsMotifs[ i ] = - this.fkepsMotifs[ i ];
		}
		for( int i = 0; i < this.epsDecoys.length; i++ ){
			this.dkepsDecoys[ i ] = - this.fkepsDecoys[ i ];
		}
		this.dkgamma = - this.fkgamma;
	}
	/**
	 * This method sets the gradient for the next direction
	 * @throws Exception In the case of a model that is not supported
	 */
	private void setDK() throws Exception{
		this.setGradientK();
		if( this.learnpriors ){
			// The new direction is the negated gradient plus facK times the old direction, read
			// from the same field before it is overwritten. For example, gradient 0.4, facK 0.5
			// and old direction -0.6 give -0.4 - 0.3 = -0.7.
			this.dkpMotif = - this.fkpMotif + this.facK * this.dkpMotif;
			this.dkpDecoy = - this.fkpDecoy + this.facK * this.dkpDecoy;
		}else{
			this.dkpMotif = 0;
			this.dkpDecoy = 0;
		}
		for( int i = 0; i < this.dkwjabMotif.length; i++ ){
			PositionParameters.Parameter[] dkPar = this.dkwjabMotif[ i ].getParameters();
			PositionParameters.Parameter[] fkPar = this.fkwjabMotif[ i ].getParameters();
			for( int j = 0; j < dkPar.length; j++){
				dkPar[ j ].setValue( - fkPar[ j ].getValue() + this.facK * dkPar[ j ].getValue() );
			}
		}
		this.update( this.dkwjabMotif );
		for( int i = 0; i < this.dkwjabDecoy.length; i++ ){
			PositionParameters.Parameter[] dkPar = this.dkwjabDecoy[ i ].getParameters();
			PositionParameters.Parameter[] fkPar = this.fkwjabDecoy[ i ].getParameters();
			for( int j = 0; j < dkPar.length; j++){
				dkPar[ j ].setValue( - fkPar[ j ].getValue() + this.facK * dkPar[ j ].getValue() );
			}
		}
		this.update( this.dkwjabDecoy );
		for( int i = 0; i < this.epsMotifs.length; i++ ){
			this.dkepsMotifs[ i ] = - this.fkepsMotifs[ i ] + this.facK * this.dkepsMotifs[ i ];
		}
		for( int i = 0; i < this.epsDecoys.length; i++ ){
			this.dkepsDecoys[ i ] = - this.fkepsDecoys[ i ] + this.facK * this.dkepsDecoys[ i ];
		}
		this.dkgamma = - this.fkgamma + this.facK * this.dkgamma;
	}
	/**
	 * This method computes and stores the denominators of the gradient for each sequence of both samples.
	 * @throws Exception In the case of a model length that is not fixed.
	 */
	private void setDenoms() throws Exception{
		
		// Reads epsilon and the current w values, so it must follow any parameter step and precede
		// every derivative call.
		for( int i = 0; i < this.motifs.getNumberOfElements(); i++ ){
			this.denomMotifs[ i ] = this.calcDenomFor( this.motifs.getElementAt( i ), true, i );
		}
		
		Sequence temp = null;
		for( int i = 0; i < this.decoys.getNumberOfElements(); i++ ){
			
			temp = this.decoys.getElementAt( i );
			this.denomDecoys[ i ] = this.calcDenomFor( temp, false, i );
		}
	}
	/**
	 * Returns the stored denominator of one sequence (used for descent directions in {@link #getDerivativeForGamma()}, {@link #getDerivativeForEpsilonMotif(int)} or {@link #getDerivativeForEpsilonDecoy(int)} and the gradient methods).
	 * @param sequence The sequence whose denominator must be returned
	 * @param motif Indicates, whether the sequence is a motif sequence (<code>true</code>) or a decoy sequence (<code>false</code>)
	 * @param i The index of the sequence inside the sample.
	 * @return The denominator for sequence <b>x</b><sub> i</sub> used for the descent direction calculation.
	 */
	protected double getDenomFor( Sequence sequence, boolean motif, int i ){
		// The sequence argument is ignored. The stored value is whatever setDenoms last computed,
		// so it goes stale once parameters move without another setDenoms.
		if( motif ){
			return this.denomMotifs[ i ];
		}else{
			return this.denomDecoys[ i ];
		}
		
	}
	/**
	 * This method calculates the denominator, needed for descent directions.
	 * @param sequence The sequence whose denominator must be returned
	 * @param motif Indicates, whether the sequence is a motif sequence (<code>true</code>) or a decoy sequence (<code>false</code>)
	 * @param i The index of the sequence inside the sample (needed for reading the already calculated &epsilon;<sub>i</sub>).
	 * @return The denominator for sequence <b>x</b><sub> i</sub> used for the descent direction calculation.
	 */
	protected double calcDenomFor( Sequence sequence, boolean motif, int i ){
		if( motif ){
			double sum = 0;
			for( int j = 0; j < this.wjabMotif.length; j++ ){
				// The motif margin is the sum of motif-minus-decoy scores over all positions plus
				// the log prior difference.
				sum += this.wjabMotif[ j ].getParameterFor( sequence ).getValue() - this.wjabDecoy[ j ].getParameterFor( sequence ).getValue();
			}
			sum += this.pMotif - this.pDecoy;
			// use here the limited loss
			sum = this.limit( sum );
			sum -= this.gamma;
			sum += this.epsMotifs[ i ];
			// Example with limit 3: margin 1.2, gamma 2 and eps 1.5 give arg 0.7 and a stored
			// value of about 1.43. A zero argument yields infinity.
			return 1D/(sum);
		}else{
			double sum = 0;
			for( int j = 0; j < this.wjabMotif.length; j++ ){
				sum += this.wjabDecoy[ j ].getParameterFor( sequence ).getValue() - this.wjabMotif[ j ].getParameterFor( sequence ).getValue();
			}
			sum += this.pDecoy - this.pMotif;
			// use here the limited loss
			sum = this.limit( sum );
			sum -= this.gamma;
			sum += this.epsDecoys[ i ];
			return 1D/(sum);
		}
	}
	/**
	 * This method calculates the derivative of [..] with respect to &gamma;
	 * @throws Exception In the case of an additional error.
	 * @return The derivative of [..] with respect to &gamma;
	 */
	private double getDerivativeForGamma() throws Exception{
		// The first term is the derivative of 1/(2 gamma²).
		double deriv = -1D/(this.gamma * this.gamma * this.gamma);
		
		double sum = 0;
		for( int i = 0; i < this.motifs.getNumberOfElements(); i++ ){
			sum += this.getDenomFor( this.motifs.getElementAt( i ), true, i );
		}
		// Every per-sequence barrier term carries the class weight (Nm+Nd)/(2Nm), the same weight
		// the objective uses. For example, 30 motifs and 10 decoys give a motif weight of 40/60 ≈
		// 0.67.
		sum *= (this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements()) / (2D * this.motifs.getNumberOfElements());
		double sum2 = 0;
		Sequence temp = null;
		for( int i = 0; i < this.decoys.getNumberOfElements(); i++ ){
			temp = this.decoys.getElementAt(i);
			sum2 += this.getDenomFor( temp, false, i );
		}
		sum2 *= (this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements()) / (2D * this.decoys.getNumberOfElements());
		
		// gamma enters each log argument with a minus sign, so -mu·log(arg) contributes +mu/arg.
		// The last term, -mu/gamma, comes from the -mu·log gamma barrier.
		deriv += this.mu*(sum + sum2);
		
		deriv -= this.mu / (this.gamma);
		
		return deriv;
	}
	/**
	 * This method calculates the derivative of [..] with respect to &epsilon;<sub>k</sub> of sequence <b>x</b><sub>k</sub> in the motifs sequence
	 * @param k The index of &epsilon;<sub>k</sub> in the &epsilon;<sub>i</sub> array of motif sequences
	 * @throws Exception In the case of a model that is not supported
	 * @return The derivative of [..] with respect to &epsilon;<sub>k</sub> of sequence <b>x</b><sub>k</sub> in the motifs sequence
	 */
	private double getDerivativeForEpsilonMotif( int k ) throws Exception{
		// B is the slope of the linear penalty B·Σε. epsilon appears in two barrier logs, log ε
		// and log of the margin argument, so both reciprocals are subtracted with the class
		// weight.
		double deriv = this.B;
		
		double sum = this.getDenomFor( this.motifs.getElementAt( k ), true, k );
		sum += 1D/(this.epsMotifs[k]);
		
		sum *= this.mu*(this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements()) / (2D * this.motifs.getNumberOfElements());
		deriv -= sum;
		
		return deriv;
	}
	
	/**
	 * This method calculates the derivative of [..] with respect to &epsilon;<sub>k</sub> of sequence <b>x</b><sub>k</sub> in the decoys sequence
	 * @param k The index of &epsilon;<sub>k</sub> in the &epsilon;<sub>i</sub> array of decoys sequences
	 * @throws Exception In the case of a model that is not supported
	 * @return The derivative of [..] with respect to &epsilon;<sub>k</sub> of sequence <b>x</b><sub>k</sub> in the decoys sequence
	 */
	private double getDerivativeForEpsilonDecoy( int k ) throws Exception{
		double deriv = this.B;
		
		double sum = this.getDenomFor( this.decoys.getElementAt( k ), false, k );
		sum += 1D/(this.epsDecoys[k]);
		
		sum *= this.mu*(this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements()) / (2D * this.decoys.getNumberOfElements());
		deriv -= sum;
		
		return deriv;
	}
	
	/**
	 * This method calculates the derivative of [..] with respect to w<sup>l</sup><sub>c, d</sub> with the fix posBase number l of the MOTIFS sequence
	 * The functions adapts the value for the limit of the penalized hinge loss and returns only the derivative (no penalized hinge loss term).
	 * @param l The number of the position in the model that should be adapted.
	 * @param c The PosBase that should be adapted
	 * @param d The ParentSymbols that should be adapted
	 * @throws Exception In the case of a model that is not supported.
	 * @return The derivative of [..] with respect to w<sup>l</sup><sub>c, d</sub> with the fix posBase number l of the motif sequence
	 */
	protected double getDerivativeForWlcdMotif( int l, int c, ParentSymbol[] d ) throws Exception{
		double sum = 0;
		int motifsRegarded = 0;
		int decoysRegarded = 0;
		Sequence temp2 = null;
		for( int i = 0; i < this.motifs.getNumberOfElements(); i++ ){
			temp2 = this.motifs.getElementAt( i );
			// Only sequences whose context selects this exact parameter contribute, because only
			// there does it appear in the sequence score.
			if( this.wjabMotif[ l ].getParameterFor( d, c ).getPhiabFor( temp2 ) == 1D ){
				double sumT = 0;
				for( int j = 0; j < this.wjabMotif.length; j++ ){
					sumT += this.wjabMotif[ j ].getParameterFor( temp2 ).getValue() - this.wjabDecoy[ j ].getParameterFor( temp2 ).getValue();
				}
				sumT += this.pMotif - this.pDecoy;
				// Sequences whose margin is clamped by the limit are skipped, since their loss
				// term then no longer depends on w.
				if( !this.exceedsLimit( sumT ) ){
					motifsRegarded++;
					sum += this.getDenomFor( temp2, true, i );
				}
			}

		}
		double sum3 = 0;
		Sequence temp = null;
		for( int i = 0; i < this.decoys.getNumberOfElements(); i++ ){
			temp = this.decoys.getElementAt( i );
			if( this.wjabMotif[ l ].getParameterFor( d, c ).getPhiabFor( temp ) == 1D ){
				double sumT = 0;
				for( int j = 0; j < this.wjabMotif.length; j++ ){
					sumT += this.wjabDecoy[ j ].getParameterFor( temp ).getValue() - this.wjabMotif[ j ].getParameterFor( temp ).getValue();
				}
				sumT += this.pDecoy - this.pMotif;
				if( !this.exceedsLimit( sumT ) ){
					decoysRegarded++;
					// In a decoy's margin the motif parameters enter negatively, so decoy
					// denominators are subtracted here.
					sum3 -= this.getDenomFor( temp, false, i );
				}
			}

		}
		// The class weights from the objective are applied before both parts are combined and
		// scaled by -mu from the -mu·log(arg) barrier.
		sum *= (this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements()) / (2D * this.motifs.getNumberOfElements());
		sum3 *= (this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements()) / (2D * this.decoys.getNumberOfElements());
		
		sum += sum3;
		sum *= -this.mu;
		
		double sum2 = 0;
		// The sum runs over every symbol a under the same parent context d; it feeds the barrier
		// term for this context, which the objective writes as log(1 + 1e-9 - Σ exp w).
		for( int a = 0; a < this.alphabetLength; a++ ){
			sum2 += Math.exp( this.wjabMotif[ l ].getParameterFor( d, a ).getValue() );
		}
		
		
		// The first summand comes from differentiating the context barrier, exp(w_c)/(1-Σexp w);
		// the second is the weighted margin part.
		return( this.mu * (Math.exp( this.wjabMotif[ l ].getParameterFor( d, c ).getValue() )/(1 - sum2)) + sum );
	}
	
	/**
	 * This method calculates the derivative of [..] with respect to w<sup>l</sup><sub>c, d</sub> with the fix posBase number l of the DECOYS sequence
	 * The functions adapts the value for the limit of the penalized hinge loss and returns only the derivative (no penalized hinge loss term).
	 * @param l The number of the position in the model that should be adapted.
	 * @param c The PosBase that should be adapted
	 * @param d The ParentSymbols that should be adapted 
	 * @throws Exception In the case of a model that is not supported.
	 * @return The derivative of [..] with respect to w<sup>l</sup><sub>c, d</sub> with the fix posBase number l of the DECOYS sequence
	 */
	protected double getDerivativeForWlcdDecoy( int l, int c, ParentSymbol[] d ) throws Exception{
		double sum = 0;
		int motifsRegarded = 0;
		int decoysRegarded = 0;
		Sequence temp2 = null;
		for( int i = 0; i < this.motifs.getNumberOfElements(); i++ ){
			temp2 = this.motifs.getElementAt( i );
			// This mirrors the motif-tree derivative with the signs swapped: decoy parameters
			// raise decoy margins and lower motif margins.
			if( this.wjabDecoy[ l ].getParameterFor( d, c ).getPhiabFor( temp2 ) == 1D ){
				double sumT = 0;
				for( int j = 0; j < this.wjabMotif.length; j++ ){
					sumT += this.wjabMotif[ j ].getParameterFor( temp2 ).getValue() - this.wjabDecoy[ j ].getParameterFor( temp2 ).getValue();
				}
				sumT += this.pMotif - this.pDecoy;
				if( !this.exceedsLimit( sumT ) ){
					motifsRegarded++;
					sum -= this.getDenomFor( temp2, true, i );
				}
			}

		}
		double sum3 = 0;
		Sequence temp = null;
		for( int i = 0; i < this.decoys.getNumberOfElements(); i++ ){
			temp = this.decoys.getElementAt( i );
			if( this.wjabDecoy[ l ].getParameterFor( d, c ).getPhiabFor( temp ) == 1D ){
				double sumT = 0;
				for( int j = 0; j < this.wjabMotif.length; j++ ){
					sumT += this.wjabDecoy[ j ].getParameterFor( temp ).getValue() - this.wjabMotif[ j ].getParameterFor( temp ).getValue();
				}
				sumT += this.pDecoy - this.pMotif;
				if( !this.exceedsLimit( sumT ) ){
					decoysRegarded++;
					sum3 += this.getDenomFor( temp, false, i );
				}
			}

		}
		sum *= (this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements()) / (2D * this.motifs.getNumberOfElements());
		sum3 *= (this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements()) / (2D * this.decoys.getNumberOfElements());
		
		sum += sum3;
		sum *= -this.mu;
		
		double sum2 = 0;
		for( int a = 0; a < this.alphabetLength; a++ ){
			sum2 += Math.exp( this.wjabDecoy[ l ].getParameterFor( d, a ).getValue() );
		}
		
		
		return( this.mu * (Math.exp( this.wjabDecoy[ l ].getParameterFor( d, c ).getValue() )/(1 - sum2)) + sum );
	}
	
	/**
	 * This method calculates the derivative of [..] with respect to the <B>p<sub>y</sub></B> = log P(y = "Motif"), the a priori probability of the motifs class.
	 * The functions adapts the value for the limit of the penalized hinge loss and returns only the derivative (no penalized hinge loss term).
	 * @throws Exception In the case of a model that is not supported.
	 * @return The derivative of [..] with respect to the <B>p<sub>y</sub></B> = log P(y = "Motif"), the a priori probability of the motifs class
	 */
	protected double getDerivativeForPMotif() throws Exception{
		// The prior enters every motif margin positively and every decoy margin negatively, so
		// unclamped denominators are added for motifs and subtracted for decoys.
		double sum = 0;
		
		Sequence temp2 = null;
		for( int i = 0; i < this.motifs.getNumberOfElements(); i++ ){
			temp2 = this.motifs.getElementAt( i );
			
			double sumT = 0;
			for( int j = 0; j < this.wjabMotif.length; j++ ){
				sumT += this.wjabMotif[ j ].getParameterFor( temp2 ).getValue() - this.wjabDecoy[ j ].getParameterFor( temp2 ).getValue();
			}
			sumT += this.pMotif - this.pDecoy;
			if( !this.exceedsLimit( sumT ) ){
				sum += this.getDenomFor( temp2, true, i ) * (this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements()) / (2D * this.motifs.getNumberOfElements());
			}

		}
		
		Sequence temp = null;
		for( int i = 0; i < this.decoys.getNumberOfElements(); i++ ){
			temp = this.decoys.getElementAt( i );
			
			double sumT = 0;
			for( int j = 0; j < this.wjabMotif.length; j++ ){
				sumT += this.wjabDecoy[ j ].getParameterFor( temp ).getValue() - this.wjabMotif[ j ].getParameterFor( temp ).getValue();
			}
			sumT += this.pDecoy - this.pMotif;
			if( !this.exceedsLimit( sumT ) ){
				sum -= this.getDenomFor( temp, false, i ) * (this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements()) / (2D * this.decoys.getNumberOfElements());
			}
		}

		// As in the w and epsilon derivatives, each denominator carries its class weight; the
		// weighted sum is scaled by -mu.
		sum *= -1D * mu;
		
		// The first summand comes from the joint prior barrier log(1 - exp pMotif - exp pDecoy).
		return ( this.mu * Math.exp( this.pMotif ) / (1 - Math.exp( this.pMotif ) - Math.exp( this.pDecoy )) + sum );
	}
	
	/**
	 * This method calculates the derivative of [..] with respect to the <B>p<sub>y</sub></B> = log P(y = "Decoy"), the a priori probability of the decoys class.
	 * The functions adapts the value for the limit of the penalized hinge loss and returns only the derivative (no penalized hinge loss term).
	 * @throws Exception In the case of a model that is not supported.
	 * @return The derivative of [..] with respect to the <B>p<sub>y</sub></B> = log P(y = "Decoy"), the a priori probability of the decoys class
	 */
	protected double getDerivativeForPDecoy() throws Exception{
		// This mirrors getDerivativeForPMotif with the signs swapped.
		double sum = 0;
		
		Sequence temp2 = null;
		for( int i = 0; i < this.motifs.getNumberOfElements(); i++ ){
			temp2 = this.motifs.getElementAt( i );
			
			double sumT = 0;
			for( int j = 0; j < this.wjabMotif.length; j++ ){
				sumT += this.wjabMotif[ j ].getParameterFor( temp2 ).getValue() - this.wjabDecoy[ j ].getParameterFor( temp2 ).getValue();
			}
			sumT += this.pMotif - this.pDecoy;
			if( !this.exceedsLimit( sumT ) ){
				sum -= this.getDenomFor( temp2, true, i ) * (this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements()) / (2D * this.motifs.getNumberOfElements());
			}

		}
		
		Sequence temp = null;
		for( int i = 0; i < this.decoys.getNumberOfElements(); i++ ){
			temp = this.decoys.getElementAt( i );
			
			double sumT = 0;
			for( int j = 0; j < this.wjabMotif.length; j++ ){
				sumT += this.wjabDecoy[ j ].getParameterFor( temp ).getValue() - this.wjabMotif[ j ].getParameterFor( temp ).getValue();
			}
			sumT += this.pDecoy - this.pMotif;
			if( !this.exceedsLimit( sumT ) ){
				sum += this.getDenomFor( temp, false, i ) * (this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements()) / (2D * this.decoys.getNumberOfElements());
			}
		}
		
		sum *= -1D * mu;
		
		return ( this.mu * Math.exp( this.pDecoy ) / (1 - Math.exp( this.pMotif ) - Math.exp( this.pDecoy )) + sum );
	}
	
	
	@Override
	public void trainParameters(Sample_2 motifs, Sample_2 decoys, Node[] roots) throws Exception {
		
		// These references are shared with the caller. initParams may replace the sample fields
		// with rebuilt samples but never changes the caller's objects.
		this.motifs = motifs;
		this.decoys = decoys;
		this.roots = roots;
		// Only a simple, discrete alphabet has one fixed size, and the per-context barrier needs
		// that size as alphabetLength.
		if( motifs.getAlphabetContainer().isDiscrete() && motifs.getAlphabetContainer().isSimple() ){
			this.alphabetLength = (int) motifs.getAlphabetContainer().getMaximalAlphabetLength();
			this.descent();
			// After optimization, each position's trained values are written back into its root
			// node, class 0 from the motif tree and class 1 from the decoy tree.
			for(int i = 0; i < this.wjabMotif.length; i++){
				this.wjabMotif[i].reconstructParameters(roots[i], 0);
				this.wjabDecoy[i].reconstructParameters(roots[i], 1);
			}
		}else{
			throw new Exception("Only simple, discrete alphabets possible.");
		}
		
	}
	
	@Override
	public double getFunctionValueFor( double x ) throws Exception{
		
		// Each term is evaluated at base + x·direction, so x = 0 gives the current objective and
		// the line search probes other x. This term is 1/(2γ²) at the shifted gamma.
		double value =  1D /( 2D * (this.gamma + (x * this.dkgamma)) * (this.gamma + (x * this.dkgamma)) );
		double sum = 0;
		for( int i = 0; i < this.epsMotifs.length; i++ ){
			sum += this.epsMotifs[ i ] + ( x * this.dkepsMotifs[ i ] );
		}
		double sum2 = 0;
		for( int i = 0; i < this.epsDecoys.length; i++ ){
			sum2 += this.epsDecoys[ i ] + ( x * this.dkepsDecoys[ i ] );
		}
		sum += sum2;
		sum *= this.B;
		value += sum;
		// A NaN (for instance from a log of a negative number) is mapped to MAX_VALUE, so the line
		// search treats infeasible steps as worst possible.
		if( Double.isNaN( value ) ){
			return Double.MAX_VALUE;
		}
		double value2 = 0;
		Sequence temp = null;
		
		// For each motif, both log ε_i and the log of limit(margin) - γ + ε_i are added; both
		// arguments must stay positive.
		for( int i = 0; i < this.motifs.getNumberOfElements(); i++ ){
			value2 += Math.log( this.epsMotifs[ i ] + ( x * this.dkepsMotifs[ i ] ) );
			sum = 0;
			temp = this.motifs.getElementAt( i );
			for( int j = 0; j < this.wjabMotif.length; j++ ){
				sum += this.wjabMotif[ j ].getParameterFor( temp ).getValue()
					+ ( x * this.dkwjabMotif[ j ].getParameterFor( temp ).getValue() ) 
					- (this.wjabDecoy[ j ].getParameterFor( temp ).getValue() + 
					( x * this.dkwjabDecoy[ j ].getParameterFor( temp ).getValue() ) );
			}
			// With fixed priors the prior directions are zero anyway; this branch simply leaves
			// them out of the sum.
			if(this.learnpriors){
				sum += this.pMotif + ( x * this.dkpMotif ) - ( this.pDecoy + ( x * this.dkpDecoy ) );
			}else{
				sum += this.pMotif - this.pDecoy;
			}
			// apply loss limit
			sum = this.limit( sum );
			sum -= this.gamma + ( x * this.dkgamma );
			sum += this.epsMotifs[ i ] + ( x * this.dkepsMotifs[ i ] );

			value2 += Math.log( sum );
		}
		if( Double.isNaN( value2 ) ){
			return Double.MAX_VALUE;
		}
		double value3 = 0;
		
		Sequence temp2 = null;
		for( int i = 0; i < this.decoys.getNumberOfElements(); i++ ){
			value3 += Math.log( this.epsDecoys[ i ] + ( x * this.dkepsDecoys[ i ] ) );
			sum = 0;
			temp2 = this.decoys.getElementAt( i );
			for( int j = 0; j < this.wjabDecoy.length; j++ ){
				sum += this.wjabDecoy[ j ].getParameterFor( temp2 ).getValue()
					+ ( x * this.dkwjabDecoy[ j ].getParameterFor( temp2 ).getValue() ) 
					- (this.wjabMotif[ j ].getParameterFor( temp2 ).getValue() + 
					( x * this.dkwjabMotif[ j ].getParameterFor( temp2 ).getValue() ) );
			}
			if(this.learnpriors){
				sum += this.pDecoy + ( x * this.dkpDecoy ) - ( this.pMotif + ( x * this.dkpMotif ) );
			}else{
				sum += this.pDecoy - this.pMotif;
			}

			// apply loss limit
			sum = this.limit( sum );
			sum -= this.gamma + ( x * this.dkgamma );
			sum += this.epsDecoys[ i ] + ( x * this.dkepsDecoys[ i ] );

			value3 += Math.log( sum );
		}
		// The class weights balance unequal sample sizes. For example, 30 motifs and 10 decoys
		// give weights 40/60 ≈ 0.67 and 40/20 = 2, so each class contributes as if it had 20
		// sequences.
		value2 *= (this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements())/(2D * this.motifs.getNumberOfElements());
		value3 *= (this.motifs.getNumberOfElements() + this.decoys.getNumberOfElements())/(2D * this.decoys.getNumberOfElements());
		if( Double.isNaN( value3 ) ){
			return Double.MAX_VALUE;
		}
		// The sequence barriers are subtracted, so the objective rises steeply as any log argument
		// approaches zero.
		value -= this.mu * (value2 + value3);
		value2 = 0;
		for( int j = 0; j < this.wjabMotif.length; j++ ){
			PositionParameters.Parameter[] pars = this.wjabMotif[ j ].getParameters();
			PositionParameters.Parameter[] dkPars = this.dkwjabMotif[ j ].getParameters();
			// Each consecutive block of alphabetLength parameters is treated as one parent
			// context; the barrier log(1+1e-9-Σexp w) keeps the probabilities of that block
			// summing to less than about one.
			for( int k = 0; k < pars.length;  ){
				// The 1e-9 offset turns an exact sum of one into log(1e-9) instead of log 0.
				sum = 1 + 1E-9;
				for( int a = 0; a < this.alphabetLength && k < pars.length; a++, k++ ){					
					sum -= Math.exp( pars[ k ].getValue() + ( x * dkPars[ k ].getValue() ) );
				}
				
				value2 += Math.log( sum );
			}
		}
		
		for( int j = 0; j < this.wjabDecoy.length; j++ ){
			PositionParameters.Parameter[] pars = this.wjabDecoy[ j ].getParameters();
			PositionParameters.Parameter[] dkPars = this.dkwjabDecoy[ j ].getParameters();
			for( int k = 0; k < pars.length;  ){
				sum = 1 + 1E-9;
				for( int a = 0; a < this.alphabetLength && k < pars.length; a++, k++ ){					
					sum -= Math.exp( pars[ k ].getValue() + ( x * dkPars[ k ].getValue() ) );
				}
				value2 += Math.log( sum );
			}
		}
				
		// This is the joint barrier on the two prior probabilities, with the same offset.
		value2 += Math.log( 1 + 1E-9 - Math.exp( this.pMotif + ( x * this.dkpMotif ) ) - Math.exp( this.pDecoy + ( x * this.dkpDecoy ) ) );
		value -= this.mu * value2;
		// The -mu·log γ barrier keeps the margin variable positive.
		value -= this.mu * Math.log( this.gamma + ( x * this.dkgamma ) );
		// A final NaN check covers the parameter barriers, whose logs are not checked separately.
		if( Double.isNaN( value ) ){
			value = Double.MAX_VALUE;
		}

		return value;
	}

	@Override
	public StringBuffer toXML() {
		// The prior is stored as its class name plus its own XML inside a "prior" tag, so it can
		// be rebuilt by reflection.
		StringBuffer buf = new StringBuffer();
		StringBuffer buf2 = new StringBuffer();
		XMLParser.appendObjectWithTags(buf2, this.prior.getClass().getName(), "className");
		buf2.append( this.prior.toXML() );
		XMLParser.appendObjectWithTags(buf, buf2.toString(), "prior");
		XMLParser.appendObjectWithTags( buf, this.learnpriors, "learnpriors" );
		// This writes the current mu, which after training is the last, smallest value and no
		// longer startMu.
		XMLParser.appendObjectWithTags( buf, mu, "mu" );
		XMLParser.appendObjectWithTags( buf, startMu, "startMu" );
		XMLParser.appendObjectWithTags( buf, B, "B" );
		XMLParser.appendObjectWithTags( buf, limit, "limit" );
		XMLParser.addTags( buf, "MaxMarginParameterTrainer" );
		return buf;
	}

	public void fromXML(StringBuffer representation) throws NonParsableException {
		// Tags are read back by the names toXML writes.
		StringBuffer buf = XMLParser.extractForTag(representation, "MaxMarginParameterTrainer");
		StringBuffer buf2 = XMLParser.extractForTag( buf, "prior" );
		String className = XMLParser.extractObjectForTags(buf2, "className", String.class);
		try {
			// The prior class must offer a public constructor taking a StringBuffer; any failure
			// there is reported as a NonParsableException.
			this.prior = (APrioriClassProbability) Class.forName(className).getConstructor( StringBuffer.class ).newInstance( buf );
		} catch (Exception e) {
			throw new NonParsableException("Prior could not be parsed");
		}
		// These fields are restored as written; the optimization state is rebuilt by the next
		// trainParameters call.
		this.learnpriors = XMLParser.extractObjectForTags( buf, "learnpriors", boolean.class );
		this.mu = XMLParser.extractObjectForTags( buf, "mu", double.class );
		this.startMu = XMLParser.extractObjectForTags( buf, "startMu", double.class );
		this.B = XMLParser.extractObjectForTags( buf, "B", double.class );
		this.limit = XMLParser.extractObjectForTags( buf, "limit", double.class );
	}

}
