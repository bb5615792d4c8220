/*
 * Combines a foreground and a background DiscriminativeVOBN into one two-class classifier. Each
 * class is scored by its own submodel, and the difference of the two log likelihoods is compared
 * with the log ratio of the class priors. Training is passed on to both submodels, followed by an
 * optional joint parameter trainer and an optional pruning step that work on both sets of tree
 * roots. The state can be rebuilt from a five-entry parameter set, or written to and restored from
 * nested XML tags.
 */
package de.beltavik.models.discriminativeVOBN.model;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.beltavik.models.discriminativeVOBN.helpers.TreeDrawer;
import de.beltavik.models.discriminativeVOBN.model.maxmargin.MaximumMarginParameterTrainer;
import de.beltavik.models.discriminativeVOBN.model.maxmargin.TwoModelMaximumMarginParameterTrainer;
import de.beltavik.models.discriminativeVOBN.priors.Prior;
import de.beltavik.models.discriminativeVOBN.pruning.TwoModelPruningAlgo;
import de.beltavik.parameters.CollectionParameter;
import de.beltavik.parameters.ParameterException;
import de.beltavik.parameters.ParameterSet;
import de.beltavik.results.CategoricalResult;
import de.beltavik.results.ImageResult;
import de.beltavik.results.NumericalResult;
import de.beltavik.results.NumericalResultSet;
import de.beltavik.results.Result;
import de.beltavik.results.ResultSet;
import de.beltavik.results.StorableResult;

/**
 * <p>
 * This subclass of DiscriminativeVOBN deals with two trees, one for fore- and one for
 * background. Class 0 represents the foreground, class 1 the background. The
 * foreground uses the log likelihood of the first tree, the background the second.
 * </p>
 */
public class TwoModelDiscriminativeModel extends DiscriminativeVOBN {
	
	/**
	 * Scores class 0 (motifModel) and class 1 (decoyModel); every likelihood, edge count and
	 * training call is delegated to these two.
	 */
	protected DiscriminativeVOBN motifModel, decoyModel;

	/**
	 * Optional; it is only used by the unweighted train method. The three-argument constructor
	 * casts its trainer argument to this type.
	 */
	protected TwoModelMaximumMarginParameterTrainer parTrainer;
	
	/**
	 * May be null, in which case training skips pruning. The three-argument constructor leaves it
	 * unset; it is filled by fromParameterSet or copied over in cloneSpecific.
	 */
	protected TwoModelPruningAlgo pruningAlgo;
	
	public static class TwoModelDiscriminativeModelParameterSet extends InstanceParameterSet {

		public TwoModelDiscriminativeModelParameterSet(Class<? extends TwoModelDiscriminativeModel> instanceClass) {
			super(instanceClass);
		}
		
		@Override
		public TwoModelDiscriminativeModelParameterSet clone() throws CloneNotSupportedException {
			return (TwoModelDiscriminativeModelParameterSet)super.clone();
		}

		public TwoModelDiscriminativeModelParameterSet(StringBuffer representation)
				throws NonParsableException {
			super(representation);
		}
		
		/**
		 * Values are stored by position, so indices 0 to 4 must keep the order that loadParameters
		 * adds them in.
		 */
		public TwoModelDiscriminativeModelParameterSet(Class<? extends TwoModelDiscriminativeModel> c, DiscriminativeVOBN model, DiscriminativeVOBN decoy, Prior p, APrioriClassProbability prob, TwoModelPruningAlgo pruningAlgo) throws Exception{
			super(c);
			// Builds the parameter list that the following get(i) calls index into; without it
			// those calls would find no entries.
			loadParameters();
			parameters.get(0).setValue(model.getCurrentParameterSetForTwoModel());
			parameters.get(1).setValue(decoy.getCurrentParameterSetForTwoModel());
			parameters.get(2).setValue(p);
			parameters.get(3).setValue(prob);
			parameters.get(4).setValue(pruningAlgo);
		}
		
		
		public String getInstanceName() {
			return "Two model discriminative model";
		}

		public String getInstanceComment() {
			return "A classifier that combines a discriminative foreground and a discriminative background model.";
		}

		@Override
		public void loadParameters() throws CollectionParameter.InconsistentCollectionException,
				ParameterException {
			// The position of each entry is relied on by fromParameterSet, the parameter-set
			// constructor and the superclass call in TwoModelDiscriminativeModel(pars), all of
			// which read by index.
			initParameterList();
			parameters.add(new DiscriminativeVOBN.ObjectParameter("Foreground model", "The parameters of the foreground model", true));
			parameters.add(new DiscriminativeVOBN.ObjectParameter("Background model", "The parameters of the background model", true));
			parameters.add(new DiscriminativeVOBN.ObjectParameter("Prior", "The prior on the parameters of both models", false));
			parameters.add(new DiscriminativeVOBN.ObjectParameter("Class prior", "The a-priori class probabilities", false));
			parameters.add(new DiscriminativeVOBN.ObjectParameter("Pruning", "The pruning algorithm for both models (may be null)", false));
		}
		
	}

	public TwoModelDiscriminativeModel(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	/**
	 * The superclass takes its alphabet and length from the foreground parameter set at index 0.
	 * fromParameterSet then fills in the prior, class prior, pruning and both submodels.
	 */
	public TwoModelDiscriminativeModel(TwoModelDiscriminativeModelParameterSet pars) throws Exception{
		super(getAlphabet((DiscriminativeVOBN.InstanceParameterSetForTwoModel) pars.getParameterAt(0).getValue(), 2),
				getLength((DiscriminativeVOBN.InstanceParameterSetForTwoModel) pars.getParameterAt(0).getValue(), 1));
		fromParameterSet(pars);
		// Kept so that getCurrentParameterSet_2 can hand out clones of the set this model was
		// built from.
		parameters = pars.clone();
	}

	/**
	 * The constructor that can be used for models that should have differing background and foreground tree.
	 * The DiscriminativeVOBN to be used as foreground model should be the first argument, the background model
	 * the second.
	 * 
	 * @param motifModel foreground model
	 * @param decoyModel background model
	 * @param parTrainer parameter trainer, may be <code>null</code>.
	 * @throws Exception if the two models are not compatible
	 */
	public TwoModelDiscriminativeModel(DiscriminativeVOBN motifModel, DiscriminativeVOBN decoyModel, MaximumMarginParameterTrainer parTrainer) throws Exception{
		// The superclass gets the foreground model's prior, class prior and alphabet, so the
		// checks below ensure the background model agrees with these values.
		super(null, motifModel.prior, 0, motifModel.getAlphabetContainer(), motifModel.classProb, null);
		this.decoyModel = decoyModel;
		this.motifModel = motifModel;
		this.parTrainer = (TwoModelMaximumMarginParameterTrainer)parTrainer;
		isTrained = false;
		if(!motifModel.getAlphabetContainer().checkConsistency(decoyModel.getAlphabetContainer())){
			throw new Exception("Alphabets of the two models are not compatible!");
		}
		if(!motifModel.classProb.equals(decoyModel.classProb)){
			throw new Exception("Class priors of the two models are not equivalent!");
		}
		if(!motifModel.prior.equals(decoyModel.prior)){
			throw new Exception("Parameter priors of the two models are not equivalent!");
		}
		// Throws only if neither length is 1 and the two lengths differ. For example, lengths 10
		// and 1 pass, 10 and 10 pass, and 10 and 8 fail.
		if(this.motifModel.getLength() != 1 && this.motifModel.getLength() != this.decoyModel.getLength() && this.decoyModel.getLength() != 1){
			throw new Exception("Models must be able to handle equal-length sequences or one of them must be homogeneous!");
		}
	}

	/**
	 * Returns a clone of the stored set when it has the two-model type. Otherwise it builds a new
	 * set from the current submodels, priors and pruning.
	 */
	public ParameterSet getCurrentParameterSet_2() throws Exception {
		if(parameters != null && parameters instanceof TwoModelDiscriminativeModelParameterSet){
			return parameters.clone();
		}
		return new TwoModelDiscriminativeModelParameterSet(getClass(), motifModel, decoyModel, prior, classProb, pruningAlgo);
	}

	@Override
	public void fromParameterSet(ParameterSet parameters) throws Exception {
		// Prior and class prior must be assigned before createModel runs, because createModel
		// copies these fields into each new submodel.
		prior = (Prior) parameters.getParameterAt(2).getValue();
		classProb = (APrioriClassProbability) parameters.getParameterAt(3).getValue();
		pruningAlgo = (TwoModelPruningAlgo) parameters.getParameterAt(4).getValue();
		motifModel = createModel((InstanceParameterSetForTwoModel) parameters.getParameterAt(0).getValue());
		decoyModel = createModel((InstanceParameterSetForTwoModel) parameters.getParameterAt(1).getValue());
		isTrained = false;
	}
	
	/**
	 * Builds the model of a two-model parameter set with the prior and class prior of this classifier.
	 */
	private DiscriminativeVOBN createModel(InstanceParameterSetForTwoModel pars) throws Exception {
		// Calls, by reflection, the instance class's constructor that takes (the set's own class,
		// ParameterSet, ParameterSet), passing null for the last two.
		DiscriminativeVOBN model = (DiscriminativeVOBN) pars.getInstanceClass()
				.getConstructor(pars.getClass(), ParameterSet.class, ParameterSet.class).newInstance(pars, null, null);
		model.prior = prior;
		model.classProb = classProb;
		return model;
	}

	/**
	 * Layout: a motifModel block (className followed by the model's XML), a decoyModel block in
	 * the same form, isTrained, pruningAlgo or the literal "null", parTrainer (className plus XML)
	 * or "null", and then the superclass part. Everything is wrapped in the
	 * TwoModelDiscriminativeModel tag. restoreSubclass reads these same tags back.
	 */
	@Override
	public StringBuffer getFurtherClassifierInfos() {
		StringBuffer buff = new StringBuffer();
		StringBuffer buvoma = new StringBuffer();
		XMLParser.appendObjectWithTags(buvoma, motifModel.getClass().getName(), "className");
		buvoma.append(motifModel.toXML());
		XMLParser.addTags(buvoma, "motifModel");
		buff.append(buvoma);
		buvoma = new StringBuffer();
		XMLParser.appendObjectWithTags(buvoma, decoyModel.getClass().getName(), "className");
		buvoma.append(decoyModel.toXML());
		XMLParser.addTags(buvoma, "decoyModel");
		buff.append(buvoma);
		XMLParser.appendObjectWithTags(buff, isTrained, "isTrained");
		if(pruningAlgo != null){
			XMLParser.appendObjectWithTags(buff, pruningAlgo, "pruningAlgo");
		} else {
			XMLParser.appendObjectWithTags(buff, "null", "pruningAlgo");
		}
		if(parTrainer == null){
			XMLParser.appendObjectWithTags(buff, "null", "parTrainer");	
		} else {
			StringBuffer bufT = new StringBuffer();
			XMLParser.appendObjectWithTags(bufT, parTrainer.getClass().getName(), "className");
			bufT.append(parTrainer.toXML());
			XMLParser.appendObjectWithTags(buff, bufT.toString(), "parTrainer");
		}
		buff.append(super.getFurtherClassifierInfos());
		XMLParser.addTags(buff, "TwoModelDiscriminativeModel");
		return buff;
	}
	
	public StringBuffer restoreSubclass(StringBuffer representation) throws NonParsableException {
		representation = XMLParser.extractForTag(representation, "TwoModelDiscriminativeModel");
		try {
			StringBuffer buMa = XMLParser.extractForTag(representation, "motifModel");
			String className = XMLParser.extractObjectForTags(buMa, "className", String.class);
			// The whole block, className tag included, is passed to the StringBuffer constructor
			// of the named class.
			motifModel = (DiscriminativeVOBN)Class.forName(className).getConstructor(StringBuffer.class).newInstance(buMa);
			buMa = XMLParser.extractForTag(representation, "decoyModel");
			className = XMLParser.extractObjectForTags(buMa, "className", String.class);
			decoyModel = (DiscriminativeVOBN)Class.forName(className).getConstructor(StringBuffer.class).newInstance(buMa);
			isTrained = XMLParser.extractObjectForTags(representation, "isTrained", boolean.class);
			StringBuffer p = XMLParser.extractForTag(representation, "pruningAlgo");
			// The string "null" written by getFurtherClassifierInfos marks that no pruning
			// algorithm was present.
			if(p.toString().equals("null")){
				pruningAlgo = null;
			} else {
				// extractForTag removed the surrounding tags, so they are put back before
				// extractObjectForTags can read the object.
				XMLParser.addTags(p, "pruningAlgo");
				pruningAlgo =  XMLParser.extractObjectForTags(p, "pruningAlgo", TwoModelPruningAlgo.class);	
			}
			buMa = XMLParser.extractForTag(representation, "parTrainer");
			if(buMa.toString().equals("null")){
				parTrainer = null;
			} else {
				className = XMLParser.extractObjectForTags(buMa, "className", String.class);
				parTrainer = (TwoModelMaximumMarginParameterTrainer)Class.forName(className).getConstructor(StringBuffer.class).newInstance(buMa);
			}
		} catch (Exception e){
			// Any reflection or parsing failure is reported as a NonParsableException that carries
			// only the original message.
			throw new NonParsableException(e.getMessage());
		}
		// Returns the content inside the TwoModelDiscriminativeModel tag.
		return representation;
	}

	@Override
	public double getLogLikelihoodRatioFor(Sequence sequence) throws Exception {
		// A positive value favours the foreground. classify compares this value with the
		// prior-based threshold.
		return (motifModel.getLogLikelihoodFor(sequence, 0) - (decoyModel.getLogLikelihoodFor(sequence, 1)));
	}

	@Override
	public double getLogLikelihoodFor(Sequence sequence, int classNum) throws Exception{
		// Class numbers other than 0 and 1 are rejected.
		if(classNum == 0){
			return motifModel.getLogLikelihoodFor(sequence,0);
		} else if (classNum == 1){
			return decoyModel.getLogLikelihoodFor(sequence,1);
		} else {
			throw new Exception("Only two classes in model");
		}
	}

	@Override
	protected DiscriminativeVOBN cloneSpecific() {
		try {
			// The clones pass through the public constructor, so the compatibility checks run
			// again. Prior and class prior come from the cloned foreground model.
			TwoModelDiscriminativeModel tmdm = new TwoModelDiscriminativeModel(motifModel.clone(), decoyModel.clone(), (parTrainer == null) ? null : (TwoModelMaximumMarginParameterTrainer)parTrainer.clone());
			if(isTrained){
				tmdm.isTrained = true;
			}
			// The pruning algorithm is assigned by reference, so the clone and the original share
			// the same object.
			tmdm.pruningAlgo = pruningAlgo;
			return tmdm;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the stack trace is printed and null is returned instead of an exception
			// being thrown.
			return null;
		}
	}
	
	@Override
	public byte classify(Sequence sequence) throws Exception {
		// Chooses class 0 when the ratio exceeds log(P(1)/P(0)). Example: priors 0.2 for the
		// foreground and 0.8 for the background give a threshold of log 4 ≈ 1.386. A ratio of 2
		// yields class 0, and a ratio exactly equal to the threshold yields class 1.
		if(this.getLogLikelihoodRatioFor(sequence) > Math.log(classProb.getAPrioriClassProbabilityFor(1)/classProb.getAPrioriClassProbabilityFor(0))){
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getNumberOfEdges() {
		return (motifModel.getNumberOfEdges() + decoyModel.getNumberOfEdges());
	}

	@Override
	public boolean isTrained() {
		return isTrained;
	}

	@Override
	public void train(Sample_2[] data, double[][] weights, int structure) throws Exception {
		// Clears each submodel's own trainer before it trains. Any joint parameter training is
		// done here through parTrainer instead.
		motifModel.setParameterTrainer(null);
		decoyModel.setParameterTrainer(null);
		motifModel.train(data, weights,structure);
		decoyModel.train(data,weights,structure);
		if(pruningAlgo != null){
			pruningAlgo.pruneModel(motifModel.roots, decoyModel.roots, data[0].getNumberOfElements(), data[1].getNumberOfElements());
		}
		isTrained = true;
	}

	@Override
	public void train(Sample_2[] data) throws Exception {
		motifModel.setParameterTrainer(null);
		decoyModel.setParameterTrainer(null);
		motifModel.train(data);
		decoyModel.train(data);
		// Joint parameter training runs on both root sets before pruning, so pruning sees the
		// jointly trained parameters.
		if(parTrainer != null){
			parTrainer.trainParameters(data[0], data[1], motifModel.roots, decoyModel.roots);
		}
		if(pruningAlgo != null){
			pruningAlgo.pruneModel(motifModel.roots, decoyModel.roots, data[0].getNumberOfElements(), data[1].getNumberOfElements());
		}
		isTrained = true;
	}

	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		if(isTrained){
			return new NumericalResultSet(new NumericalResult[][]{{
				new NumericalResult("Number of edges fg", "The number of edges in the foreground model.", motifModel.getNumberOfEdges()),
				new NumericalResult("Number of edges bg", "The number of edges in the background model.", decoyModel.getNumberOfEdges())}});
		}
		// When the model is untrained, a set with a single empty row is returned.
		return new NumericalResultSet(new NumericalResult[][]{new NumericalResult[0]});
	}

	@Override
	public ResultSet getCharacteristics() throws Exception {
		if(isTrained()){
			// Four fixed entries plus one tree image per root of each model. For example, 3
			// foreground and 3 background roots give 10 entries: foreground images at 4 to 6 and
			// background images at 7 to 9.
			Result[] res = new Result[4+motifModel.roots.length+decoyModel.roots.length];
			res[0] = new NumericalResult("Number of edges foreground", "The number of edges in the foreground model.", motifModel.getNumberOfEdges());
			res[1] = new NumericalResult("Number of edges background", "The number of edges in the background model.", decoyModel.getNumberOfEdges());
			res[2] = new CategoricalResult(DataType.BOOLEAN, "Is trained", "True if the model is trained", isTrained());
			res[3] = new StorableResult("Model", "The model as XML", this);
			for(int i = 0; i < motifModel.roots.length; i++){
				TreeDrawer drawer = new TreeDrawer( motifModel.roots[i],  motifModel.getAlphabetContainer());
				res[i+4] = new ImageResult("Tree "+(i+1),"The foreground tree at position "+(i+1),drawer.getImage());
			}
			for(int i = 0; i < decoyModel.roots.length; i++){
				TreeDrawer drawer = new TreeDrawer( decoyModel.roots[i],  decoyModel.getAlphabetContainer());
				// Background images come after all the foreground images, which is why the offset
				// includes motifModel.roots.length.
				res[i+4+motifModel.roots.length] = new ImageResult("Tree "+(i+1),"The background tree at position "+(i+1),drawer.getImage());
			}
			return new ResultSet(new Result[][]{res});
		}
		Result[] res = new Result[2];
		res[0] = new CategoricalResult(DataType.BOOLEAN, "Is trained", "True if the model is trained", isTrained());
		res[1] = new StorableResult("Model", "The model as XML", this);
		return new ResultSet(new Result[][]{res});
	}

	@Override
	protected void trainStructure(Sample_2 motifs, Sample_2 decoys)
			throws Exception {
		// Both submodels are trained on the same foreground and background samples.
		motifModel.trainStructure(motifs, decoys);
		decoyModel.trainStructure(motifs, decoys);
	}

	@Override
	protected void trainParameters(Sample_2 motifs, Sample_2 decoys)
			throws Exception {
		motifModel.trainParameters(motifs, decoys);
		decoyModel.trainParameters(motifs, decoys);
	}

	@Override
	protected void trainParameters(Sample_2 motifs, Sample_2 decoys, double[] motifWeight,
			double[] decoyWeight) throws Exception {
		motifModel.trainParameters(motifs, decoys, motifWeight,decoyWeight);
		decoyModel.trainParameters(motifs, decoys, motifWeight,decoyWeight);
	}

	@Override
	protected void trainStructure(Sample_2 motifs, Sample_2 decoys,
			double[] motifWeight, double[] decoyWeight) throws Exception {
		motifModel.trainStructure(motifs, decoys, motifWeight,decoyWeight);
		decoyModel.trainStructure(motifs, decoys, motifWeight,decoyWeight);
	}

	@Override
	public String getInstanceName() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected String getXMLTag() {
		return "TwoModelDiscriminativeModel";
	}

}
