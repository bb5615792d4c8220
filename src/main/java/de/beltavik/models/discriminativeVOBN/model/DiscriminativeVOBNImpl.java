package de.beltavik.models.discriminativeVOBN.model;

import de.beltavik.parameters.validation.NumberValidator;
import de.beltavik.parameters.SimpleParameter;
import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.data.AlphabetContainer;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.beltavik.models.discriminativeVOBN.model.netstructlearning.StructureTrainer;
import de.beltavik.models.discriminativeVOBN.priors.Prior;
import de.beltavik.models.discriminativeVOBN.pruning.PruningAlgo;
import de.beltavik.parameters.ParameterSet;

/**
 * Implementation of DiscriminativeVOBN.
 * 
 */
public class DiscriminativeVOBNImpl extends DiscriminativeVOBN {
	
	/**
	 * This class provides methods for storing user-defined parameters of a {@link DiscriminativeVOBN} model.
	 * 
	 * @see DiscriminativeVOBNParameters
	 * 
	 *
	 */
	public static class DiscriminativeVOBNParameters extends DiscriminativeVOBN.InstanceParameterSet {
		
		/**
		 * Creates new parameters of a {@link DiscriminativeVOBN} model from a {@link StringBuffer} that was generated
		 * with the method		
		 * {@link DiscriminativeVOBNParameters#toXML()}.
		 * 
		 * @param representation
		 *            {@link StringBuffer} representing a {@link DiscriminativeVOBNParameters}.
		 * 
		 * @throws NonParsableException
		 *             if the {@link StringBuffer} can not be parsed to a {@link DiscriminativeVOBNParameters}
		 * 
		 * @see DiscriminativeVOBNParameters#DiscriminativeVOBNParameters(Class)
		 */
		public DiscriminativeVOBNParameters(StringBuffer representation) throws NonParsableException {
			super( representation );
		}
		
		/**
		 * Creates new parameters for a {@link DiscriminativeVOBN} model of
		 * the given class. All unknown values are initialized with reasonable
		 * defaults.
		 * 
		 * @param clazz
		 *            the class of the {@link DiscriminativeVOBN}
		 */
		public DiscriminativeVOBNParameters( Class<? extends DiscriminativeVOBN> clazz ) {
			super( clazz );
		}
		
		
		/**
		 * Creates the parameter set with the given values.
		 * 
		 * @param clazz
		 *            the name of the model to which these parameters are passed.
		 * @param prune
		 *            an object prescribing whether pruning is done and how
		 * @param prior
		 *            an object prescribing how the regularizing prior is applied to the conditional probabilities
		 * @param len
		 *            the length of the model
		 * @param ac
		 *            the AlphabetContainer, specifying the used alphabets
		 * @param classPriors
		 *            an object specifying how the Markov model is multiplied with the a priori class probability
		 * @param trainer
		 * 			  an object specifying how the learning of the network structure proceeds
		 * @param order
		 * 			  to restrict the maximal indegree of a network
		 * 
		 * @throws Exception
		 *             somethings goes wrong
		 */
		public DiscriminativeVOBNParameters( Class<? extends DiscriminativeVOBN> clazz, PruningAlgo prune, Prior prior, int len, AlphabetContainer ac, APrioriClassProbability classPriors, StructureTrainer trainer, int order ) throws Exception {
			super( clazz );
			loadParameters();
			parameters.get( 0 ).setValue( prune );
			parameters.get( 1 ).setValue( prior );
			parameters.get( 2 ).setValue( len );
			parameters.get( 3 ).setValue( ac );
			parameters.get( 4 ).setValue( classPriors );
			parameters.get( 5 ).setValue( trainer );
			parameters.get( 6 ).setValue( order );
		}

		
		@Override
		public DiscriminativeVOBNParameters clone() throws CloneNotSupportedException {
			return (DiscriminativeVOBNParameters) super.clone();
		}
		
		@Override
		protected void loadParameters() throws Exception {
			super.loadParameters();
			parameters.add( new DiscriminativeVOBN.ObjectParameter( "Structure trainer", "The algorithm that learns the structure", true ) );
			parameters.add( new SimpleParameter( DataType.INT, "Order", "The maximal number of parents of a position", true, new NumberValidator<Integer>( 0, Integer.MAX_VALUE ) ) );
		}
		
		public String getInstanceName() {
			return "Discriminative VOBN";
		}
		
		public String getInstanceComment() {
			return "A discriminative variable-order Bayesian network whose structure is learned by a structure trainer.";
		}
		
	}
	
	
	/**
	 * Parameters of a {@link DiscriminativeVOBN} model used in the two-model setting.
	 * 
	 * 
	 */
	public static class DiscriminativeVOBNParametersForTwoModel extends DiscriminativeVOBN.InstanceParameterSetForTwoModel {
			
			/**
			 * Creates new parameters of a {@link DiscriminativeVOBN} model from a {@link StringBuffer} that was generated
			 * with the method		
			 * {@link DiscriminativeVOBNParameters#toXML()}.
			 * 
			 * @param representation
			 *            {@link StringBuffer} representing a {@link DiscriminativeVOBNParametersForTwoModel}.
			 * 
			 * @throws NonParsableException
			 *             if the {@link StringBuffer} can not be parsed to a {@link DiscriminativeVOBNParametersForTwoModel}
			 * 
			 * @see DiscriminativeVOBNParametersForTwoModel#DiscriminativeVOBNParametersForTwoModel(Class)
			 */
			public DiscriminativeVOBNParametersForTwoModel(StringBuffer representation) throws NonParsableException {
				super( representation );
			}
			
			/**
			 * Creates new parameters for a {@link DiscriminativeVOBN} model of
			 * the given class. All unknown values are initialized with reasonable
			 * defaults.
			 * 
			 * @param clazz
			 *            the class of the {@link DiscriminativeVOBN}
			 */
			public DiscriminativeVOBNParametersForTwoModel( Class<? extends DiscriminativeVOBN> clazz ) {
				super( clazz );
			}
			
			

			/**
			 * Creates the parameter set with the given values.
			 * 
			 * @param clazz
			 *            the name of the model to which these parameters are passed.
			 * @param prune
			 *            an object prescribing whether pruning is done and how
			 * @param len
			 *            the length of the model
			 * @param ac
			 *            the AlphabetContainer, specifying the used alphabets
			 * @param trainer
			 * 			   an object specifying how the learning of the network structure proceeds
			 * @param order
			 * 			  to restrict the maximal indegree of a network
			 * 
			 * @throws Exception
			 *             somethings goes wrong
			 */
			public DiscriminativeVOBNParametersForTwoModel( Class<? extends DiscriminativeVOBN> clazz, PruningAlgo prune, int len, AlphabetContainer ac, StructureTrainer trainer, int order ) throws Exception {
				super( clazz );
				loadParameters();
				parameters.get( 0 ).setValue( prune );
				parameters.get( 1 ).setValue( len );
				parameters.get( 2 ).setValue( ac );
				parameters.get( 3 ).setValue( trainer );
				parameters.get( 4 ).setValue( order );
			}

			
			@Override
			public DiscriminativeVOBNParametersForTwoModel clone() throws CloneNotSupportedException {
				return (DiscriminativeVOBNParametersForTwoModel) super.clone();
			}
			
			@Override
			protected void loadParameters() throws Exception {
				super.loadParameters();
				parameters.add( new DiscriminativeVOBN.ObjectParameter( "Structure trainer", "The algorithm that learns the structure", true ) );
				parameters.add( new SimpleParameter( DataType.INT, "Order", "The maximal number of parents of a position", true, new NumberValidator<Integer>( 0, Integer.MAX_VALUE ) ) );
			}
			
			public String getInstanceName() {
				return "Discriminative VOBN";
			}
			
			public String getInstanceComment() {
				return "A discriminative variable-order Bayesian network whose structure is learned by a structure trainer.";
			}
			
		}
	
	/** order of the IMM's that are used in the resulting VOBNs */
	private int order;
	
	/**
	 * The trainer that is used to learn the VOBN structure.
	 */
	private StructureTrainer trainer;

	/**
	 * Creates a discriminative VOBN with the parameters stored in <code>pars</code>.
	 * @param pars the parameters
	 * @throws Exception if something goes wrong
	 * @see DiscriminativeVOBN.InstanceParameterSet
	 */
	public DiscriminativeVOBNImpl( DiscriminativeVOBNParameters pars ) throws Exception {
		super(getAlphabet(pars, 3), getLength(pars, 2));
		
		fromParameterSet( pars );
		
		
		this.parameters = pars.clone();
	}
		
	/**
	 * Creates a discriminative VOBN with the parameters stored in <code>pars</code> and the given prior parameter sets.
	 * @param pars the parameters
	 * @param parameterPriorParameterSet the parameter set of the parameter prior
	 * @param classPriorParameterSet the parameter set of the class prior
	 * @throws Exception if something goes wrong
	 */
	public DiscriminativeVOBNImpl(DiscriminativeVOBNParametersForTwoModel pars,ParameterSet parameterPriorParameterSet, ParameterSet classPriorParameterSet) throws Exception {
		super(getAlphabet(pars, 2), getLength(pars, 1));
		
		this.fromParameterSetForTwoModel( pars, parameterPriorParameterSet, classPriorParameterSet);
		
		this.parameters = pars.clone();
	}	
	
	/**
	 * Creates a model from its XML representation.
	 * 
	 * @param buf the XML representation
	 * @throws NonParsableException if the representation can not be parsed
	 */
	public DiscriminativeVOBNImpl( StringBuffer buf ) throws NonParsableException {
		super( buf );
	}
	
	/**
	 * Constructor which is needed for cloning methods.
	 * 
	 * @param prune
	 *            prune-object
	 * @param prior
	 *            prior-object
	 * @param length
	 *            length of the model
	 * @param alphabets
	 *            the alphabets
	 * @param classProb
	 *            an {@link APrioriClassProbability a priori class probabilities}
	 * @param parTrainer
	 *            a {@link ParameterTrainer}
	 * @param order
	 *            the order of the MMs that are combined to the VOBN
	 * @param trainer
	 *            the trainer for the network structure
	 * 
	 */
	public DiscriminativeVOBNImpl(PruningAlgo prune, Prior prior, int length, AlphabetContainer alphabets, APrioriClassProbability classProb, ParameterTrainer parTrainer, 
			int order, StructureTrainer trainer) {
		super( prune, prior, length, alphabets, classProb, parTrainer );
		this.order = order;
		this.trainer = trainer;
	}
	

	public ParameterSet getCurrentParameterSet_2() throws Exception {
		if( parameters != null && parameters instanceof DiscriminativeVOBNParameters ) {
			return parameters.clone();
		}
		return new DiscriminativeVOBNParameters( this.getClass(), prune, prior, getLength(), getAlphabetContainer(), classProb, trainer, order );
	}

	public ParameterSet getCurrentParameterSetForTwoModel() throws Exception {
		if(parameters!=null && parameters instanceof DiscriminativeVOBNParametersForTwoModel){
			return parameters.clone();
		}else{
			return new DiscriminativeVOBNParametersForTwoModel(this.getClass(), prune, getLength(), getAlphabetContainer(), trainer, order);
		}
	}
	
	@Override
	public void fromParameterSetForTwoModel(ParameterSet pars, ParameterSet parameterPriorParameterSet, ParameterSet classPriorParameterSet) throws Exception {
		super.fromParameterSetForTwoModel( pars, parameterPriorParameterSet, classPriorParameterSet );
		trainer = (StructureTrainer) pars.getParameterAt( 3 ).getValue();
		order = (Integer) pars.getParameterAt( 4 ).getValue();
	}

	@Override
	public void fromParameterSet(ParameterSet pars) throws Exception {
		super.fromParameterSet( pars );
		trainer = (StructureTrainer) pars.getParameterAt( 5 ).getValue();
		order = (Integer) pars.getParameterAt( 6 ).getValue();
	}

	@Override
	public double getLogLikelihoodFor(Sequence s, int classNum) throws Exception {
		
		double a = 0.0;
		
		for(int m = 0; m < roots.length; m++){
			a+=roots[m].getLogLikelihoodFor(s, classNum);
		}
		
		return a;
	}

	@Override
	public double getLogLikelihoodRatioFor(Sequence s) throws Exception {
		
		double llp = 0;
		
		for(int k = 0;k < roots.length; k++){

			llp+=roots[k].getLogLikelihoodRatioFor(s);
		}
		
		return llp;
	}
	
	@Override
	protected DiscriminativeVOBN cloneSpecific() {

		DiscriminativeVOBNImpl a = new DiscriminativeVOBNImpl( prune, prior, roots.length, getAlphabetContainer(), classProb, parTrainer == null ? null : parTrainer.clone(), order, trainer.clone() );
		if( isTrained() ) {
			a.isTrained = true;
			for( int i = 0; i < a.roots.length; i++ ) {
				a.roots[i] = roots[i].clone();
			}
		}
		
		return a;
	}
	
	@Override
	protected void trainStructure( Sample_2 posSamples,Sample_2 negSamples ) throws Exception {
			
		for(int k = 0;k < roots.length;k++){
			roots[k] = new Node( k, 0, 0, 2, prior, -1, getAlphabetContainer()  );
		}
		
		roots = trainer.findStructure( posSamples, negSamples, roots, prior, this,order);
	}
	
	@Override
	protected void trainParameters(Sample_2 posSamples,Sample_2 negSamples) throws Exception {
		
		for(int k = 0;k < roots.length; k++){
			roots[k].clearCounts();
		}
		
		Sequence seq = null;
		
		if(posSamples.getElementLength()!=roots.length){
			
			posSamples = new Sample_2(posSamples, roots.length);
			
			for(int k=0;k < posSamples.getNumberOfElements();k++){
				
				seq = posSamples.getElementAt(k);
				
				for(int a=0;a < roots.length;a++){
					roots[a].train(seq, 0);
				}
			}
			
		}else{
			
			for(int k=0;k < posSamples.getNumberOfElements();k++){
				
				for(int a=0;a < roots.length;a++){
					roots[a].train(posSamples.getElementAt(k), 0);
				}
			}
		}
		
		if(negSamples.getElementLength()!=roots.length){
			
			negSamples = new Sample_2(negSamples, roots.length);
			
			for(int k=0;k < negSamples.getNumberOfElements();k++){
				
				seq = negSamples.getElementAt(k);
				
				for(int a=0;a < roots.length;a++){
					roots[a].train(seq, 1);
				}
			}
			
		}else{
			//sends each negative sequence to all roots
			for(int k=0;k < negSamples.getNumberOfElements();k++){
				
				for(int a=0;a < roots.length;a++){
					roots[a].train(negSamples.getElementAt(k), 1);
				}
			}
		}
		
		for(int k = 0;k < roots.length; k++){
			roots[k].computeConditionalProbabilities();
		}


	}
	
	public void print(){
		
		System.out.println("VOBN order "+order+":");
		
		for(int k = 0;k < roots.length; k++){
			roots[k].print(System.out);
		}
	}

	@Override
	protected String getXMLTag() {
		return "DiscriminativeVOBNImpl";
	}

	@Override
	public void extractFurtherClassifierInfosFromXML( StringBuffer xml ) throws NonParsableException {
		super.extractFurtherClassifierInfosFromXML( xml );
		this.order = XMLParser.extractObjectForTags( xml, "order", int.class );
		StringBuffer buf = XMLParser.extractForTag( xml, "trainer" );
		String cn = XMLParser.extractObjectForTags( buf, "className", String.class );
		try {
			@SuppressWarnings("unchecked")
			Class<StructureTrainer> c = (Class<StructureTrainer>) Class.forName( cn );
			this.trainer = c.getConstructor( StringBuffer.class ).newInstance( buf );
		} catch( Exception e ) {
			throw new NonParsableException( e.getMessage() );
		} 
	}
	
	@Override
	public StringBuffer getFurtherClassifierInfos() {
		StringBuffer buf = super.getFurtherClassifierInfos();
		XMLParser.appendObjectWithTags( buf, this.order, "order" );
		StringBuffer sb = new StringBuffer();
		XMLParser.appendObjectWithTags( sb, this.trainer.getClass().getName(), "className" );
		XMLParser.addTags( sb, "trainer" );
		buf.append( sb );
		return buf;
	}

	/**
	 * Trains the parameters of all roots using the given sequence weights.
	 * 
	 */
	@Override
	protected void trainParameters( Sample_2 posSamples,Sample_2 negSamples, double[] weightPos, double[] weightNeg ) throws Exception {
		for(int k = 0;k < roots.length;k++){
			roots[k].clearCounts();
		}
		
		Sequence seq = null;
		
		if(posSamples.getElementLength()!=roots.length){
			
			Sample_2 posOrig = posSamples;
			posSamples = new Sample_2(posSamples, roots.length);
			double[] posW = new double[posSamples.getNumberOfElements()];
			for(int i=0, j=0;i < posOrig.getNumberOfElements();i++){
				for(int n=posOrig.getElementAt(i).getLength()-roots.length+1;n > 0;n--){
					posW[j++] = weightPos[i];
				}
			}
			
			for(int k=0;k < posSamples.getNumberOfElements();k++){
				
				seq = posSamples.getElementAt(k);
				
				for(int a=0;a < roots.length;a++){
					roots[a].train(seq, 0, posW[k]);
				}
			}
			
		}else{
			//alle Sequenzen aus posSamples werden an die roots verteilt, die dann das Training fortsetzen
			for(int k=0;k < posSamples.getNumberOfElements();k++){
				
				for(int a=0;a < roots.length;a++){
					roots[a].train(posSamples.getElementAt(k), 0, weightPos[k]);
				}
			}
		}
		
		if(negSamples.getElementLength()!=roots.length){
			
			Sample_2 negOrig = negSamples;
			negSamples = new Sample_2(negSamples, roots.length);
			double[] negW = new double[negSamples.getNumberOfElements()];
			for(int i=0, j=0;i < negOrig.getNumberOfElements();i++){
				for(int n=negOrig.getElementAt(i).getLength()-roots.length+1;n > 0;n--){
					negW[j++] = weightNeg[i];
				}
			}
			
			for(int k=0;k < negSamples.getNumberOfElements();k++){
				
				seq = negSamples.getElementAt(k);
				
				for(int a=0;a < roots.length;a++){
					roots[a].train(seq, 1, negW[k]);
				}
			}
			
		}else{
			//sends each negative sequence to all roots
			for(int k=0;k < negSamples.getNumberOfElements();k++){
				
				for(int a=0;a < roots.length;a++){
					roots[a].train(negSamples.getElementAt(k), 1, weightNeg[k]);
				}
			}
		}
		
		for(int k = 0;k < roots.length; k++){
			roots[k].computeConditionalProbabilities();
		}
	}

	/**
	 * Trains the structure; the weights are ignored.
	 */
	@Override
	protected void trainStructure( Sample_2 posSamples, Sample_2 negSamples, double[] weightPos, double[] weightNeg ) throws Exception {
		trainStructure(posSamples,negSamples);
	}

	@Override
	public String getInstanceName() {
		return "DiscriminativeVOBN";
	}
		
}
