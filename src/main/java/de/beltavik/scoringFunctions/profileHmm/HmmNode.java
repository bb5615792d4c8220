/*
 * Node of a directed HMM graph that keeps its outgoing transitions as log weights, its links to
 * predecessor and descendant nodes, and a Dirichlet-style prior over those transitions. Edges are
 * first collected in growable lists through addToDescendants, which also records the reverse link.
 * closePredecessorList then freezes both lists into arrays sorted by node index and sizes the
 * parameter arrays and the index map. XML reading and cloning keep neighbours as node indices in
 * desc and pred, and set must resolve these against the full node array. Every parameter change
 * ends by recomputing transitionProbs and the normaliser, so scores, derivatives and the prior
 * stay in step.
 */
package de.beltavik.scoringFunctions.profileHmm;

import de.beltavik.NonParsableException;
import de.beltavik.Storable;
import de.beltavik.data.Sample_2;
import de.beltavik.io.XMLParser;
import de.beltavik.utils.Normalisation;
import de.beltavik.utils.random.DirichletMRG;
import de.beltavik.utils.random.DirichletMRGParams;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Nodes compare by index alone, and the sorts of the neighbour arrays rely on this.
 */
public abstract class HmmNode implements Comparable<HmmNode>, Storable, Cloneable{

	/**
	 * Shared formatter for edge labels in dot output. The US locale gives a period as the decimal
	 * separator, and values are cut to five fraction digits.
	 */
	protected static NumberFormat df = NumberFormat.getInstance(Locale.US);
	
	static{
		df.setMaximumFractionDigits(5);
	}
	
	protected int layer;
	protected int index;
	
	/**
	 * Start of this node's block in a global parameter vector. The value -1 means it is not yet
	 * assigned, and initialize and initializeRandomly throw in that state.
	 */
	protected int parameterOffset;
	
	/**
	 * While the graph is built, neighbours live in the lists and the arrays are null.
	 * closePredecessorList swaps this round.
	 */
	protected ArrayList<HmmNode> descendantList;
	protected HmmNode[] descendants;
	protected ArrayList<HmmNode> predecessorList;
	protected HmmNode[] predecessors;
	
	/**
	 * One entry per descendant, in the sorted descendants order. transitionParameters holds
	 * unnormalised log weights and transitionProbs their exponentials.
	 */
	protected double[] transitionParameters;
	protected double[] transitionProbs;
	
	/**
	 * Maps a node index to that node's position in descendants. Indices that are not descendants
	 * map to -1.
	 */
	private int[] indexMap;
	
	/**
	 * Neighbour indices read from XML or made by clone. They are kept only until set replaces them
	 * with node references.
	 */
	private int[] desc;
	private int[] pred;
	
	public int getLayer(){
		return layer;
	}
	
	@Override
	public HmmNode clone() throws CloneNotSupportedException {
		// super.clone shares array references, so each array the copy may change is cloned below.
		// The copied neighbour arrays still point at nodes of the old graph, so their indices are
		// recorded for a later set call on the clone.
		HmmNode c=(HmmNode)super.clone();
		
		if(desc!=null){
			c.desc=desc.clone();
		}
		if(pred!=null){
			c.pred=pred.clone();
		}
		
		if(descendantList!=null){
			c.descendants=null;
			c.descendantList=new ArrayList<HmmNode>();
			c.desc=new int[descendantList.size()];
			int j=0;
			for(HmmNode n: descendantList){
				c.desc[j++]=n.getIndex();
			}
		}
		if(descendants!=null){
			c.descendants=descendants.clone();
			c.descendantList=null;
			c.desc=new int[descendants.length];
			for(int i=0; i<descendants.length;i++){
				c.desc[i]=descendants[i].getIndex();
			}
		}
		if(predecessorList!=null){
			c.predecessors=null;
			c.predecessorList=new ArrayList<HmmNode>();
			c.pred=new int[predecessorList.size()];
			int j=0;
			for(HmmNode n: predecessorList){
				c.pred[j++]=n.getIndex();
			}
		}
		if(predecessors!=null){
			c.predecessors=predecessors.clone();
			c.predecessorList=null;
			c.pred=new int[predecessors.length];
			for(int i=0; i<predecessors.length;i++){
				c.pred[i]=predecessors[i].getIndex();
			}
		}
		
		if(transitionParameters!=null){
			c.transitionParameters=transitionParameters.clone();
		}
		if(transitionProbs!=null){
			c.transitionProbs=transitionProbs.clone();
		}
		if(outgoingWeights!=null){
			c.outgoingWeights=outgoingWeights.clone();
		}
		if(indexMap!=null){
			c.indexMap=indexMap.clone();
		}
		
		return c;
	}
	
	/**
	 * Neighbour arrays stay empty until set is called with all nodes of the graph.
	 */
	public HmmNode(StringBuffer rep) throws NonParsableException{
		fromXML(rep);
	}
	
	public void fromXML(StringBuffer rep) throws NonParsableException{
		// The enclosing tag is the runtime class name, so only the same subclass can read the data
		// back.
		rep = XMLParser.extractForTag(rep, this.getClass().getSimpleName());
		layer = XMLParser.extractObjectForTags(rep, "layer", int.class);
		index = XMLParser.extractObjectForTags(rep, "index", int.class);
		parameterOffset = XMLParser.extractObjectForTags(rep, "parameterOffset", int.class);
		desc = XMLParser.extractObjectForTags(rep, "desc", int[].class);
		descendants = new HmmNode[desc.length];
		pred = XMLParser.extractObjectForTags(rep, "pred", int[].class);
		predecessors = new HmmNode[pred.length];
		transitionParameters = XMLParser.extractObjectForTags(rep, "transitionParameters", double[].class);
		// Probabilities and the normaliser are not stored; they are rebuilt from the log
		// parameters at the end.
		transitionProbs = new double[transitionParameters.length];
		indexMap = XMLParser.extractObjectForTags(rep, "indexMap", int[].class);
		logGammaNorm = XMLParser.extractObjectForTags(rep, "logGammaNorm", double.class);
		ess = XMLParser.extractObjectForTags(rep, "ess", double.class);
		outgoingWeights = XMLParser.extractObjectForTags(rep, "outgoingWeights", double[].class);
		
		setTransitionProbsFromTransitionParameters();
		computeNorm();
	}

	/**
	 * nodes must be indexed by node index. Call this once after fromXML or clone, because the
	 * index arrays are dropped at the end.
	 */
	void set(HmmNode[] nodes){
		if(predecessorList!=null){
			for(int i=0; i<pred.length; i++){
				predecessorList.add(nodes[pred[i]]);
			}
		}else{
			for(int i=0; i<pred.length; i++){
				predecessors[i] = nodes[pred[i]];
			}
		}
		pred = null;
		
		if(descendantList!=null){
			for(int i=0; i<desc.length; i++){
				descendantList.add(nodes[desc[i]]);
			}
		}else{
			for(int i=0; i<desc.length; i++){
				descendants[i] = nodes[desc[i]];
			}
		}
		desc = null;
	}
	
	@Override
	public StringBuffer toXML(){
		StringBuffer rep = new StringBuffer();
		XMLParser.appendObjectWithTags(rep, layer, "layer");
		XMLParser.appendObjectWithTags(rep, index, "index");
		XMLParser.appendObjectWithTags(rep, parameterOffset, "parameterOffset");
		int[] desc = new int[descendants.length];
		for(int i=0; i<desc.length; i++){
			desc[i] = descendants[i].getIndex();
		}
		XMLParser.appendObjectWithTags(rep, desc, "desc");
		int[] pred = new int[predecessors.length];
		for(int i=0; i<pred.length; i++){
			pred[i] = predecessors[i].getIndex();
		}
		XMLParser.appendObjectWithTags(rep, pred, "pred");
		XMLParser.appendObjectWithTags(rep, transitionParameters, "transitionParameters");
		XMLParser.appendObjectWithTags(rep, indexMap, "indexMap");
		XMLParser.appendObjectWithTags(rep, logGammaNorm, "logGammaNorm");
		XMLParser.appendObjectWithTags(rep, ess, "ess");
		XMLParser.appendObjectWithTags(rep, outgoingWeights, "outgoingWeights");
		XMLParser.addTags(rep, this.getClass().getSimpleName());
		return rep;
	}
	
	public HmmNode(int layer, int index) {
		this.layer=layer;
		this.index=index;
		this.parameterOffset=-1;
		
		this.descendantList = new ArrayList<HmmNode>();
		this.predecessorList = new ArrayList<HmmNode>();
	}
	
	/**
	 * The offset can be set once. Repeating the same value is accepted; any other value throws.
	 */
	void setParameterOffset(int off){
		if(parameterOffset==-1){
			parameterOffset=off;
		}else{
			if(off!=this.parameterOffset) throw new IllegalArgumentException("too late");
		}
	}
	
	/**
	 * Adding the same descendant twice throws WrongStructureException.
	 */
	public void addToDescendants( HmmNode... descendants ) throws WrongStructureException{
		for ( HmmNode desc : descendants ){
			if ( descendantList.contains( desc ) ) throw new WrongStructureException();
			descendantList.add(desc);
			desc.addToPredecessors( this );
		}
	}
	
	private void addToPredecessors( HmmNode... predecessors ) throws WrongStructureException{
		for ( HmmNode pred : predecessors){
			if ( predecessorList.contains( pred ) ) throw new WrongStructureException();
			// A silent node accepts only predecessors with a smaller index. This rules out
			// self-loops and keeps edges into silent nodes pointing forward in index order.
			if(isSilent() && pred.getIndex() >= this.getIndex()) throw new WrongStructureException();
			if(isSilent() && pred==this ) throw new WrongStructureException();
			predecessorList.add(pred);
		}
	}
	
	/**
	 * Only the first call has an effect; later calls find predecessors already set.
	 */
	public void closePredecessorList(){
		if(predecessors==null){
			predecessors=new HmmNode[predecessorList.size()];
			predecessorList.toArray(predecessors);
			predecessorList.clear();
			predecessorList=null;
			
			Arrays.sort(predecessors);

			descendants=new HmmNode[descendantList.size()];
			descendantList.toArray(descendants);
			descendantList.clear();
			descendantList=null;
			
			transitionParameters = new double[descendants.length];
			transitionProbs = new double[descendants.length];
			
			Arrays.sort(descendants);
			
			if(descendants.length > 0){
				// For example, descendants 2 and 5 give a map of length 6 with entry 2 = 0, entry
				// 5 = 1 and all other entries -1.
				indexMap=new int[descendants[descendants.length-1].getIndex()+1];
				Arrays.fill(indexMap, -1);

				for(int i=0; i<descendants.length; i++){
					indexMap[descendants[i].getIndex()]=i;
				}
			}else{
				indexMap =  new int[0];
			}
					
		}
	}
	
	public int getIndex(){
		return index;
	}
	
	public int getNumberOfDescendants(){
		return descendants.length;
	}
	
	public int getNumberOfPredecessors(){
		return predecessors.length;
	}
	
	public HmmNode getDescendant(int i){
		return descendants[i];
	}
	
	public HmmNode getPredecessor(int i){
		return predecessors[i];
	}
	
	public abstract int getNumberOfParameters();
	
	public abstract void setParameters(int parameterIndex, double[] parameters);
	
	public abstract double getParameter(int index);
	
	public abstract boolean isSilent();
	
	/**
	 * norm is the log of the sum of exp(transitionParameters), and expNorm is that sum. A node
	 * without descendants keeps its old values.
	 */
	protected void computeNorm(){
		if(transitionParameters.length>0){
			norm = Normalisation.getLogSum(transitionParameters);
			expNorm = Math.exp(norm);
		}
	}
	
	/**
	 * Takes a position in descendants and returns the log of that transition's normalised
	 * probability.
	 */
	public double getNormalizedLogTransitionScore(int index){
		return transitionParameters[index] - norm;
	}
	
	public double getLogTransitionScore(int index){
		return transitionParameters[index];
	}
	
	/**
	 * hmmNode must be a descendant. For any other node the map gives -1 or is too short, and the
	 * array access throws.
	 */
	public double getNormalizedLogTransitionScore(HmmNode hmmNode){
		return transitionParameters[indexMap[hmmNode.getIndex()]] - norm;
	}
	
	public double getLogTransitionScore(HmmNode hmmNode){
		return transitionParameters[indexMap[hmmNode.getIndex()]];
	}
	
	protected double norm;
	protected double expNorm;
	
	protected double logGammaNorm;
	protected double ess;
	protected double[] outgoingWeights;
	
	/**
	 * Derivative of the normalised probability of transition parIndex with respect to parameter
	 * derIndex, writing e_i = exp(θ_i) and Z = expNorm. On the diagonal it is e_i(Z − e_i)/Z²; off
	 * the diagonal it is −e_i·e_j/Z².
	 */
	public double getNormalizedPartialDerivation(int parIndex, int derIndex) {
		if(parIndex==derIndex){
			return transitionProbs[parIndex]*(expNorm-transitionProbs[parIndex])/expNorm/expNorm;
		}else{
			
			return -transitionProbs[parIndex]*transitionProbs[derIndex]/expNorm/expNorm;
		}
	}
	
	public double getNormalizedTransitionScore(HmmNode hmmNode){
		return transitionProbs[indexMap[hmmNode.getIndex()]]/expNorm;
	}
	
	public double getTransitionScore(HmmNode hmmNode){
		return transitionProbs[indexMap[hmmNode.getIndex()]];
	}
	
	public int getParameterOffset(){
		return parameterOffset;
	}
	
	public int getTransitionParameterIndex(HmmNode hmmNode){
		return indexMap[hmmNode.getIndex()];
	}
	
	protected void setTransitionProbsFromTransitionParameters(){
		for(int i=0; i<transitionParameters.length; i++){
			transitionProbs[i] = Math.exp(transitionParameters[i]);
		}
	}
	
	/**
	 * Closes the neighbour lists, then draws transition probabilities from a Dirichlet
	 * distribution and stores their logarithms, so the log normaliser is about 0.
	 */
	public void initializeRandomly(boolean freeParams){
		if(parameterOffset==-1) throw new WrongStructureException();
		
		closePredecessorList();
		
		transitionParameters = new double[descendants.length];
		
		if(transitionParameters.length>1){
			double[] hyperpars = new double[transitionParameters.length];
			for(int i=0; i<hyperpars.length; i++){
				hyperpars[i] = ess * outgoingWeights[i];
			}
			DirichletMRGParams pars = null;
			// With a positive ess, each hyperparameter is ess times the matching outgoing weight.
			// Otherwise all hyperparameters are 1, which gives a uniform draw over the simplex.
			if(ess>0){
				pars = new DirichletMRGParams(hyperpars);
			}else{
				pars = new DirichletMRGParams(1,transitionParameters.length);
			}
		
			double[] temp = DirichletMRG.DEFAULT_INSTANCE.generate(transitionParameters.length,pars);
			for(int i=0; i<transitionParameters.length; i++){
				transitionParameters[i] = Math.log(temp[i]);
			}
		}else if(transitionParameters.length==1){
			// A single transition gets log weight 0, that is probability 1.
			transitionParameters[0]=0;
		}
		setTransitionProbsFromTransitionParameters();
		computeNorm();
	}
	
	public String toString(){
		StringBuffer buf = new StringBuffer();
		
		buf.append("layer: "+layer+"\n");
		buf.append("index: "+index+"\n");
		buf.append("parameter offset: "+parameterOffset+"\n");
		buf.append("descendants: ");
		for(HmmNode desc: descendants){
			buf.append(desc.index+" ");
		}
		buf.append("\n");
		buf.append("predecessors: ");
		for(HmmNode pre: predecessors){
			buf.append(pre.index+" ");
		}
		buf.append("\n");
		
		buf.append("transition pars: "+Arrays.toString(transitionProbs));
		buf.append("\n");
		
		return buf.toString();
	}

	@Override
	public int compareTo(HmmNode o) {
		return index-o.index;
	}
	
	/**
	 * Every transition gets log weight −log k for k descendants. For example, k = 4 gives each
	 * transition probability 0.25.
	 */
	public void initialize(Sample_2 s, double[] weights){
		if(parameterOffset==-1) throw new WrongStructureException();
		
		closePredecessorList();
		
		transitionParameters = new double[descendants.length];
		
		Arrays.fill(transitionParameters, -Math.log(transitionParameters.length));
		
		setTransitionProbsFromTransitionParameters();
		computeNorm();
	}

	/**
	 * transWeights is indexed by node index. Each parameter becomes the log of weight + ess·w_i,
	 * normalised to sum to 1. For example, weights 3 and 1 with ess 2 and w = 0.5, 0.5 give log 4
	 * and log 2; subtracting log 6 leaves probabilities 2/3 and 1/3.
	 */
	public void setTransitionWeights(double[] transWeights){
		double n = 0;
		for(int i=0; i<transWeights.length; i++){
			n+=transWeights[i];
		}
		
		// With no prior and no weight at all, every descendant gets 1/k, written into the caller's
		// array.
		if(ess==0 && n==0){
			for(int i=0; i<descendants.length; i++){
				transWeights[descendants[i].getIndex()] = ((double) 1 ) /  ((double) descendants.length);
			}
		}
		
		if(transitionParameters.length>0){
			for(int i=0; i<descendants.length; i++){
				transitionParameters[i] = Math.log(transWeights[descendants[i].getIndex()] + ess * outgoingWeights[i]);
			}
			double norm = Normalisation.getLogSum(transitionParameters);
			for(int i=0; i<transitionParameters.length; i++){
				transitionParameters[i] -= norm;
			}
		}

		setTransitionProbsFromTransitionParameters();
		computeNorm();
	}
		
	/**
	 * Edges to another node of the same layer get a higher Graphviz weight. Pen width is 1 +
	 * 20·probability, where the probability is divided by expNorm under MEILA and taken as stored
	 * otherwise. Labels are omitted in graphical mode.
	 */
	protected void dotEdges(HmmScoringFunction.Parameterization parameterization, StringBuffer edges,boolean graphical){
		for(int i=0; i<descendants.length; i++){
			String weight = "";
			if(descendants[i].layer==layer && descendants[i]!=this){
				weight = "weight=1000,";
			}else{
				weight = "weight=100,";
			}
			double penwidth = 1 + 20*(parameterization==HmmScoringFunction.Parameterization.MEILA?transitionProbs[i]/expNorm:transitionProbs[i]);
			edges.append(getIndex()+" -> "+descendants[i].getIndex()+"["+(graphical?"":" label=\""+df.format(parameterization==HmmScoringFunction.Parameterization.MEILA?transitionProbs[i]/expNorm:transitionProbs[i])+"\",")+weight+"penwidth=\""+penwidth+"\""+"];\n");
		}
		
	}
	
	protected abstract void dotNode(HmmScoringFunction.Parameterization parameterization, StringBuffer nodes, boolean isStartNode, boolean isEndNode,boolean graphical,boolean grayscale, double nodeWeight);
	
	public void toDot(HmmScoringFunction.Parameterization parameterization, StringBuffer nodes, StringBuffer edges, boolean isStartNode, boolean isEndNode, boolean graphical,boolean grayscale, double nodeWeight){
		dotEdges(parameterization, edges,graphical);
		dotNode(parameterization, nodes, isStartNode, isEndNode,graphical,grayscale, nodeWeight);
	}

	/**
	 * Only ess is reset; the outgoing weights and logGammaNorm keep their values.
	 */
	public void resetEss(){
		setEss(0);
	}
	
	void setEss(double ess){
		this.ess=ess;
	}
	
	/**
	 * Only the sum of the entries is used, so the total prior strength stays ess.
	 */
	public void setEss(int alphabetSize, double ess, double... outgoingWeights){
		double[] esss = new double[alphabetSize];
		Arrays.fill(esss, ess/alphabetSize);
		setEss(esss,outgoingWeights);
	}
	
	public void setEss(double[] esss, double... outgoingWeights){
		double ess = 0;
		for(int i=0; i<esss.length; i++){
			ess += esss[i];
		}
		
		// Needs closed neighbour arrays. Weights follow the sorted descendants order.
		if(outgoingWeights.length != descendants.length) throw new IllegalArgumentException("You must provide one weight for each descendant.");
		
		double sum = 0;
		for(int i=0; i<outgoingWeights.length; i++){
			sum+=outgoingWeights[i];
		}
		
		// The sum is compared with 1 exactly. A node without descendants needs no weights.
		if(!(sum == 1 || outgoingWeights.length == 0)) throw new IllegalArgumentException("Weights must add up to 1.");
		
		this.outgoingWeights = outgoingWeights.clone();
		
		this.ess = ess;
		if(transitionParameters.length>0){
			// The log Dirichlet normalising constant: log Γ(ess) − Σ log Γ(ess·w_i).
			logGammaNorm = Gamma.logOfGamma(ess);

			for(int i=0; i<transitionParameters.length; i++){
				logGammaNorm -= Gamma.logOfGamma(ess*outgoingWeights[i]);
			}
		}else{
			logGammaNorm=0;
		}
	}
	
	/**
	 * Passes an equal share of this node's current ess to each of its k descendants. A node's ess
	 * should therefore be complete before it propagates. A self-loop also raises its own ess; for
	 * example, ess 6 with k = 3 gives a share of 2, a new ess of 6 + 2·(1/3)/(2/3) = 7, and +2 for
	 * each other descendant.
	 */
	public void propagateEss(int expectedLength){
		double p = ((double) 1 / (double) descendants.length);
		double myEss = 0;
		double descendantEss = ess*p;
		
		if(getIndex() < indexMap.length && indexMap[getIndex()] >= 0){
			if(descendants.length == 1){
				// When the self-loop is the only edge, the share is added once per layer left up
				// to expectedLength.
				myEss = ess + (descendantEss)*(expectedLength-layer);
			}else{
				myEss = ess + (descendantEss)*( p / (1 - p) );
			}

			ess = myEss;
		}
		
		for(int i=0; i<descendants.length; i++){
			if(descendants[i] == this) continue;
			descendants[i].ess += descendantEss;
		}
		
		outgoingWeights = new double[descendants.length];
		if(transitionParameters.length>0){
			logGammaNorm = Gamma.logOfGamma(ess);
			
			Arrays.fill(outgoingWeights, (double) 1 / (double) descendants.length);
			
			logGammaNorm -= transitionParameters.length * Gamma.logOfGamma(ess/transitionParameters.length);
		}else{
			logGammaNorm=0;
		}
	}
	
	/**
	 * For example, ess 2 with equal weights and equal probabilities gives 0 + 2·0.5·log 0.5·2 ≈
	 * −1.386.
	 */
	public double getLogPriorTerm(){
		double term = logGammaNorm;

		for(int i=0; i<transitionParameters.length; i++){
			term += ess * (outgoingWeights[i]) * (transitionParameters[i]-norm) ;
		}
		
		return term;
	}
	
	/**
	 * Derivative of getLogPriorTerm with respect to each parameter: ess·w_i − ess·p_i. It has this
	 * form because the weights sum to 1.
	 */
	public void addGradientOfLogPriorTerm(double[] grad, int start){
		
		for(int i=0; i<transitionParameters.length; i++){
			grad[start+i] += ess * outgoingWeights[i]  - ess * (transitionProbs[i]/expNorm);
		}
	}
}
