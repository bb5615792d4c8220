package de.beltavik.models.discriminativeVOBN.pruning;

import de.beltavik.DataType;
import de.beltavik.NonParsableException;
import de.beltavik.io.ParameterSetParser;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.models.discriminativeVOBN.penalty.Penalty;
import de.beltavik.parameters.CollectionParameter;
import de.beltavik.parameters.ParameterSet;

/**
 * This class implements substitution of used ancestors in two DVOBNs
 * by other ancestors.
 * 
 * Every pair of Nodes (both the same leaf or root), one out of the foreground DVOBN and
 * the other out of the background DVOBN, can be substituted by any pair of highest achieveable
 * nodes for the ancestor-query.
 * A node out of the foreground can only be substituted by a node out of the foreground,
 * ditto for the background model.
 * Assume the highest achieveable pair is scored highest, but the non-ancestor-replaced pair
 * is still scored higher than the rest of the possible pairs and the first node
 * (i.e the one out of the foreground) in the non-ancestor-replaced pair can't be replaced
 * because the second node can't be replaced (no highest achieveable pair). Then the node
 * is kept and the highest achieveable pair is the non-ancestor-replaced pair.
 * This implies that a node may not get replaced even if this would result in the highest Scored pair.
 * This is justified by the underlying independence assumptions made by VOBN.
 * 
 * 
 *
 */
public class TwoModelAncestorSubstitution extends TwoModelPruningAlgo {
	int crit;
	
	
	/**
	 * The parameters for this instance of the TwoModelAncestorSubstitution algorithm.
	 * This means, a criteria for choosing between computing the background score by
	 * taking the sum of the foregrounds conditionalMutualInformations or computing
	 * the score by redefining the probabilities according to the projection between
	 * homogeneous and inhomogeneous Markov models is included. It should be noted,
	 * that this parameter becomes obsolete when applied for two inhomogeneous models!
	 * 
	 *
	 */
	public static class TwoModelAncestorSubstitutionParameterSet extends TwoModelPruningAlgo.TwoModelPruningParameterSet {

		public TwoModelAncestorSubstitutionParameterSet(Class<? extends TwoModelAncestorSubstitution> alternativeInstanceClass, Penalty penaltyFg, Penalty penaltyBg) throws Exception {
			super(alternativeInstanceClass, penaltyFg, penaltyBg);
		}

		public TwoModelAncestorSubstitutionParameterSet(Class<? extends TwoModelAncestorSubstitution> alternativeInstanceClass) {
			super(alternativeInstanceClass);
		}

		public TwoModelAncestorSubstitutionParameterSet(StringBuffer representation) throws NonParsableException {
			super(representation);
		}

		@Override
		protected void loadParameters() throws Exception{
			super.loadParameters();
			String[] names = {"Sum of CMI", "New probability definition"};
			String[] comments = {"Take sum of foreground CMIs as background CMI.", "Define new probabilities accoring to projection between homogeneous and inhomogeneous Markov models."};
			Object[] values = new Integer[]{1,2};
			parameters.add(new CollectionParameter(DataType.INT, names, values, comments, "Criterion", "The criterion for computing the CMI of both models. This parameter has no effect for two inhomogeneous models.", true));
		}

		@Override
		public TwoModelAncestorSubstitutionParameterSet clone() throws CloneNotSupportedException {
			TwoModelAncestorSubstitutionParameterSet clone = (TwoModelAncestorSubstitutionParameterSet)super.clone();
			
			return clone;
		}

		public String getInstanceName() {
			return "Two model ancestor substitution";
		}

		public String getInstanceComment() {
			return "A variant of ancestor substitution that works on both (unpruned) models simultaneously.";
		}
	}


	public TwoModelAncestorSubstitution(ParameterSet pars) throws ParameterSetParser.NotInstantiableException, CloneNotSupportedException {
		super(pars);
	}

	public TwoModelAncestorSubstitution(Penalty penaltyFg, Penalty penaltyBg) {
		super(penaltyFg, penaltyBg);
	}

	public TwoModelAncestorSubstitution(StringBuffer representation)
	throws NonParsableException {
		super(representation);
	}

	@Override
	public void fromParameterSet(ParameterSet set) throws ParameterSetParser.NotInstantiableException {
		penaltyFg = (Penalty) set.getParameterAt(0).getValue();
		penaltyBg = (Penalty) set.getParameterAt(1).getValue();
		crit = (Integer) set.getParameterAt(2).getValue();
	}

	@Override
	public StringBuffer toXML(){
		StringBuffer buf = new StringBuffer();

		XMLParser.appendObjectWithTags(buf, penaltyFg, "penaltyFg");
		XMLParser.appendObjectWithTags(buf, penaltyBg, "penaltyBg");

		XMLParser.appendObjectWithTags(buf, crit, "crit");

		XMLParser.addTags(buf, "twoModelAncestorSubstitution");
		return buf;
	}

	@Override
	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation, "twoModelAncestorSubstitution");
		
		try{
			penaltyFg = XMLParser.extractObjectForTags(buf, "penaltyFg", Penalty.class);
			penaltyBg = XMLParser.extractObjectForTags(buf, "penaltyBg", Penalty.class);
			
		} catch (Exception e) {
			throw new NonParsableException("Penalty could not be reconstrcuted");
		}

		crit = XMLParser.extractObjectForTags(buf, "crit", int.class);
	}

	@Override
	public void pruneModel(Node[] fg, Node[] bg, double n, double n2) throws Exception {

		int fgClass = 0;
		int bgClass = 1;
		
		//if the foreground is only one node, switch foreground with background
		if (fg.length == 1){
			Node[] tmp = fg;
			fg = bg;
			bg = tmp;
			fgClass = 1;
			bgClass = 0;
		}

		//foreground is inhomogeneous
		if (bg.length == 1){

			//extend Markov Nodes up to length of background
			int maxMaxDepth = 0;
			int newMaxDepth;
			for (int i = 0; i < fg.length; i++){
				newMaxDepth = (i < bg[0].getMaxDepth()) ? i : bg[0].getMaxDepth();
				maxMaxDepth = (fg[i].getMaxDepth() > maxMaxDepth) ? fg[i].getMaxDepth() : maxMaxDepth;
				if ( fg[i].getMaxDepth() < newMaxDepth ){
					blowUpMarkovNode(fg[i], newMaxDepth);
				} 
			}
			if (bg[0].getMaxDepth() < maxMaxDepth){
				blowUpMarkovNode(bg[0], maxMaxDepth);
			}

			//sumCMI criteria
			if (crit == 1){
				pruneLeavesSumCMI(fg, bg[0], fg, bg[0], fgClass, bgClass);
			}
			//different probabilities criteria
			else{
				pruneLeavesNewProbs(fg, bg[0], fg, bg[0], fgClass, bgClass);
			}

		} else {

			if (fg.length != bg.length){
				throw new Exception("For inhomogeneous models foreground and background must have the same length.");
			}

			//extend Markov Nodes up to length of background
			for (int i = 0; i < fg.length; i++){
				if ( fg[i].getMaxDepth() > bg[i].getMaxDepth() ){
					blowUpMarkovNode(bg[i], fg[i].getMaxDepth());
				} else if ( fg[i].getMaxDepth() < bg[i].getMaxDepth() ){
					blowUpMarkovNode(fg[i], bg[i].getMaxDepth());
				}
			}

			pruneInhom(fg, bg, fg, bg, fgClass, bgClass);

		}

		return;
	}

	/**
	 * If fg has more than one model then the trees for each model are pruned to the root.
	 * If after pruning one of the fgs the same np node of the fgs, then both (!) bgs can be pruned.
	 * After having pruned the leaves the new 'root' is computed for both np and best model
	 */
	private void pruneLeavesNewProbs(Node[] fg, Node bg, Node[] bestFg, Node bestBg, int fgClass, int bgClass) {

		//evaluate the highest nodes (root) in the given fg 
		boolean[][] replaced = new boolean[2][fg.length];  
		double bgScore = 0;
		double bestScore = 0;
		double allBgScore = 0;
		double allBestScore = 0;

		for (int i = fg.length - 1; i >= 0; i--){

			//compute score of current node fg[i] and corresponding replacementNode bestFg[i] =^ bestFg of fg[i]
			double scoreFgBg = getMutualInformationFor(fg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);
			double scoreBestBg = getMutualInformationFor(bestFg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);

			//if replacement of current node is worse, keep node
			if (scoreFgBg - penaltyFg.getPenaltyFor(fg[i], fgClass) > scoreBestBg){

				// if leaf, add to score
				if (fg[i].isLeaf()){
					bgScore += scoreFgBg;
				}	
				allBgScore += scoreFgBg;
				replaced[0][i] = false;

				//else add cmi of best model and flag the node to be replaced
			} else {

				// if leaf, add to score
				if (fg[i].isLeaf()){
					bgScore += scoreBestBg;
				}	
				allBgScore += scoreBestBg;
				replaced[0][i] = true;
			}

			//compute new bg =^ node that is temporarily pruned => not bestBg
			double scoreFgBest = getMutualInformationFor(fg[i], bestBg, fg[i], bg, fgClass, bgClass, fg.length);
			double scoreBestBest = getMutualInformationFor(bestFg[i], bestBg, fg[i], bg, fgClass, bgClass, fg.length);		

			//if replacement of current node is worse, keep node
			if (scoreFgBest - penaltyFg.getPenaltyFor(fg[i], fgClass) > scoreBestBest){

				// if leaf, add to score
				if (fg[i].isLeaf())
					bestScore += scoreFgBest;	
				allBestScore += scoreFgBest;
				replaced[1][i] = false;

				//else add cmi of best model and flag the node to be replaced
			} else{

				// if leaf, add to score
				if (fg[i].isLeaf())
					bestScore += scoreBestBest;		
				allBestScore += scoreBestBest;
				replaced[1][i] = true;
			}
		}


		//now compute new probabilities for both fgs and bg
		//preliminary replaced Nodes from above
		Node[][] fgTemp = new Node[2][fg.length];
		for (int i = 0; i < fg.length; i++){
			fgTemp[0][i] = (replaced[0][i])? bestFg[i] : fg[i];
			fgTemp[1][i] = (replaced[1][i])? bestFg[i] : fg[i];
		}
		allBgScore += getMutualInformationFor(fgTemp[0], bg, fg, bg, fgClass, bgClass, fg.length) * fg.length;
		allBestScore += getMutualInformationFor(fgTemp[1], bestBg, fg, bg, fgClass, bgClass, fg.length) * fg.length;

		//score for the decision now
		int s = (allBgScore - penaltyBg.getPenaltyFor(bg, bgClass) > allBestScore)? 0 : 1;
		
		Node newBestBg = bg.clone();
		if (s == 1)
			newBestBg = bestBg;		


		bgScore += getMutualInformationFor(fgTemp[0], bg, fg, bg, fgClass, bgClass, fg.length);
		bestScore += getMutualInformationFor(fgTemp[1], bestBg, fg, bg, fgClass, bgClass, fg.length);


		//score for the decision now
		int s2 = (bgScore - penaltyBg.getPenaltyFor(bg, bgClass) > bestScore)? 0 : 1;
		if (s2 == 1)
			bg.pruneNode(bestBg, bgClass);
			
		//create new root subtrees
		Node[] newBestFg = new Node[fg.length];
		int numR = 0;
		for (int i = 0; i < fg.length; i++)
			if (!fg[i].isLeaf())
				numR++;
		
		Node[][] recursFg = new Node[fg[0].getNumberOfChildren()][numR];
		int c = 0;
		for (int i = 0; i < fg.length; i++){
			//prune every model with the decision *s* stored in *replaced*
			if (!fg[i].isLeaf()){
				if (replaced[s][i]){
					newBestFg[c] = bestFg[i];
				} else{
					newBestFg[c] = fg[i];
				}
				//create new root subtrees
				for (int j = 0; j < recursFg.length; j++){
					recursFg[j][c] = fg[i].getChildForSymbol(j);
				}
				c++;
			} else{
				//leaf as a whole and assumed best as a whole
				if (replaced[s][i]){
					fg[i].pruneNode(bestFg[i], fgClass);
				}
			}
		}

		//to next level
		//if s = 0 then the non-replacement is better, 
		for (int i = 0; i < recursFg.length; i++){
			if (recursFg[i].length != 0 && !bg.isLeaf())
				pruneLeavesNewProbs(recursFg[i], bg.getChildForSymbol(i), newBestFg, newBestBg, fgClass, bgClass);
		}
		
		return;
	}


	/**
	 * uses weighted sum for computing cmi or mutual information
	 */
	private void pruneLeavesSumCMI(Node[] fg, Node bg, Node[] bestFg, Node bestBg, int fgClass, int bgClass){

		//evaluate the highest nodes (root) in the given fg 
		boolean[][] replaced = new boolean[2][fg.length];  
		double bgScore = 0;
		double bestScore = 0;
		double allBgScore = 0;
		double allBestScore = 0;

		for (int i = fg.length - 1; i >= 0; i--){

			//compute score of current node fg[i] and corresponding replacementNode bestFg[i] =^ bestFg of fg[i]
			double scoreFgBg = getMutualInformationFor(fg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);
			double scoreBestBg = getMutualInformationFor(bestFg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);

			//if replacement of current node is worse, keep node
			if (scoreFgBg - penaltyFg.getPenaltyFor(fg[i], fgClass) > scoreBestBg){

				// if leaf, add to score
				if (fg[i].isLeaf()){
					bgScore += scoreFgBg;
				}	
				allBgScore += scoreFgBg;
				replaced[0][i] = false;

				//else add cmi of best model and flag the node to be replaced
			} else {

				// if leaf, add to score
				if (fg[i].isLeaf()){
					bgScore += scoreBestBg;
				}	
				allBgScore += scoreBestBg;
				replaced[0][i] = true;
			}

			//compute new bg =^ node that is temporarily pruned => not bestBg
			double scoreFgBest = getMutualInformationFor(fg[i], bestBg, fg[i], bg, fgClass, bgClass, fg.length);
			double scoreBestBest = getMutualInformationFor(bestFg[i], bestBg, fg[i], bg, fgClass, bgClass, fg.length);		

			//if replacement of current node is worse, keep node
			if (scoreFgBest - penaltyFg.getPenaltyFor(fg[i], fgClass) > scoreBestBest){

				// if leaf, add to score
				if (fg[i].isLeaf())
					bestScore += scoreFgBest;		
				allBestScore += scoreFgBest;
				replaced[1][i] = false;

				//else add cmi of best model and flag the node to be replaced
			} else{

				// if leaf, add to score
				if (fg[i].isLeaf())
					bestScore += scoreBestBest;		
				allBestScore += scoreBestBest;
				replaced[1][i] = true;
			}
		}

		//score for the decision now
		int s = (bgScore - penaltyBg.getPenaltyFor(bg, bgClass) > bestScore)? 0 : 1;
		
		if (s == 1)
			bg.pruneNode(bestBg, bgClass);

		//get score for the further computation
		Node newBestBg = bg;
		s = (allBgScore - penaltyBg.getPenaltyFor(bg, bgClass) > allBestScore)? 0 : 1;
		if (s == 1)
			newBestBg = bestBg;

		//create new root subtrees
		Node[] newBestFg = new Node[fg.length];
		
		int numR = 0;
		for (int i = 0; i < fg.length; i++)
			if (!fg[i].isLeaf())
				numR++;
		
		Node[][] recursFg = new Node[fg[0].getNumberOfChildren()][numR];
		
		int c = 0;
		for (int i = 0; i < fg.length; i++){
			//prune every model with the decision *s* stored in *replaced*
			if (!fg[i].isLeaf()){
				if (replaced[s][i]){
					newBestFg[c] = bestFg[i];
				} else{
					newBestFg[c] = fg[i];
				}
				//create new root subtrees
				for (int j = 0; j < recursFg.length; j++){
					recursFg[j][c] = fg[i].getChildForSymbol(j);
				}
				c++;
			} else{
				//leaf as a whole and assumed best as a whole
				if (replaced[s][i]){
					fg[i].pruneNode(bestFg[i], fgClass);
				}
			}
		}

		//to next level
		//if s = 0 then the non-replacement is better, 
		for (int i = 0; i < recursFg.length; i++){
			if (recursFg[i].length != 0 && !bg.isLeaf())
				pruneLeavesSumCMI(recursFg[i], bg.getChildForSymbol(i), newBestFg, newBestBg, fgClass, bgClass);
		}

		return;
	}

	
	private void pruneInhom(Node[] fg, Node[] bg, Node[] bestFg, Node[] bestBg, int fgClass, int bgClass ){

		//check i-th Fg with i-th bg
		//or with bestBg => replaces i-th bg
		//or with bestFg => replaces i-th fg
		//or with bestFg_ith and bestBg => replaces both

		for (int i = 0; i < fg.length; i++){

			double scoreFgBg = getMutualInformationFor(fg[i], bg[i], fg[i], bg[i], fgClass, bgClass) 
			- penaltyFg.getPenaltyFor(fg[i], fgClass) - penaltyBg.getPenaltyFor(bg[i], bgClass);
			double scoreFgBest = getMutualInformationFor(fg[i], bestBg[i], fg[i], bg[i], fgClass, bgClass) - penaltyFg.getPenaltyFor(fg[i], fgClass) ;
			double scoreBestBg = getMutualInformationFor(bestFg[i], bg[i], fg[i], bg[i], fgClass, bgClass) - penaltyBg.getPenaltyFor(bg[i], bgClass);
			double scoreBestBest = getMutualInformationFor(bestFg[i], bestBg[i], fg[i], bg[i], fgClass, bgClass);
			
			//replacing only bestBg gives the best score
			if (scoreFgBest > scoreBestBg && scoreFgBest > scoreBestBest && scoreFgBest > scoreFgBg){
				bg[i].pruneNode(bestBg[i], bgClass);
				
			//replacing only bestFg gives the best score
			} else if (scoreBestBg > scoreBestBest && scoreBestBg > scoreFgBg){
				fg[i].pruneNode(bestFg[i], fgClass);
				
			//replacing both gives the best score
			} else if (scoreBestBest > scoreFgBg) {
				fg[i].pruneNode(bestFg[i], fgClass);
				bg[i].pruneNode(bestBg[i], bgClass);
			}
		}
		
		//compute number of non-leaves
		int num = 0;
		for (int i = 0; i < fg.length; i++){
			if (!fg[i].isLeaf())
				num++;
		}
		
		//define new roots and call to next level
		Node[] fgR = null;
		Node[] bgR = null;
		Node[] fgB = null;
		Node[] bgB = null;

		for (int i = 0; num > 0 && i < fg[0].getNumberOfChildren(); i++){
			fgR = new Node[num];
			bgR = new Node[num];
			fgB = new Node[num];
			bgB = new Node[num];
			int k = 0;
			
			for (int j = 0; j < fg.length; j++){
				if (!fg[j].isLeaf()){
					fgR[k] = fg[j].getChildForSymbol(i);
					bgR[k] = bg[j].getChildForSymbol(i);
					fgB[k] = fg[j];
					bgB[k] = bg[j];
					k++;
				}
			}
			
			pruneInhom(fgR, bgR, fgB, bgB, fgClass, bgClass);
		}

		return;
	}
	
	/**
	 * Remove for every Node in one Model all its children, which are not present in another one.
	 * Passes all nodes with all their children to compute every estm. prob. of a node out of its sub-tree.
	 * 
	 * This is not finished and at the moment useless, although it may be more effective for computing \hat{p}_L(x_ij,sub(x_ij))
	 */
	private void pruneNodes(Node[] fg, Node bg, Node[] bestFg, Node bestBg, int fgClass, int bgClass){

		//compute cmi from above
		boolean[][] replaced = new boolean[2][fg.length];  
		double bgScore = 0;
		double bestScore = 0;

		for (int i = fg.length - 1; i >= 0; i--){

			//compute score of current node fg[i] and corresponding replacementNode bestFg[i] =^ bestFg of fg[i]
			double scoreFgBg = getMutualInformationFor(fg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);
			double scoreBestBg = getMutualInformationFor(bestFg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);

			//if replacement of current node is worse, keep node
			if (scoreFgBg - penaltyFg.getPenaltyFor(fg[i], fgClass) > scoreBestBg){
				
				bgScore += scoreFgBg;
				replaced[0][i] = false;

				//else add cmi of best model and flag the node to be replaced
			} else {


				bgScore += scoreBestBg;
				replaced[0][i] = true;
			}

			//compute new bg =^ node that is temporarily pruned => not bestBg
			double scoreFgBest = getMutualInformationFor(fg[i], bestBg, fg[i], bg, fgClass, bgClass, fg.length);
			double scoreBestBest = getMutualInformationFor(bestFg[i], bestBg, fg[i], bg, fgClass, bgClass, fg.length);		

			//if replacement of current node is worse, keep node
			if (scoreFgBest - penaltyFg.getPenaltyFor(fg[i], fgClass) > scoreBestBest){

				
				bestScore += scoreFgBest;
				replaced[1][i] = false;

				//else add cmi of best model and flag the node to be replaced
			} else{

				bestScore += scoreBestBest;
				replaced[1][i] = true;
			}
		}

		//score for the decision now
		int s = (bgScore - penaltyBg.getPenaltyFor(bg, bgClass) > bestScore)? 0 : 1;

		if (s == 1)
			bg.pruneNode(bestBg, bgClass);
				
		//to next level
		Node[] newBestFg = new Node[fg.length-1];
		//check non-leaves
		int numR = 0;
		for (int i = 0; i < fg.length; i++)
			if (!fg[i].isLeaf())
				numR++;
		
		Node[][] recursFg = new Node[fg[0].getNumberOfChildren()][numR];
		int c = 0;
		for (int i = 0; i < fg.length; i++){
			//prune every model with the decision s stored in replaced
			if (replaced[s][i])
				fg[i].pruneNode(bestFg[i], fgClass);

			if (!fg[i].isLeaf()){
				newBestFg[c] = fg[i];
				//create new root subtrees
				for (int j = 0; j < recursFg.length; j++){
					recursFg[j][c] = fg[i].getChildForSymbol(j);
				}
				c++;
			}
		}

		//if s = 0 then the non-replacement is better, 
		for (int i = 0; i < recursFg.length; i++){
			if (recursFg[i].length != 0 && !bg.isLeaf())
				pruneNodes(recursFg[i], bg.getChildForSymbol(i), newBestFg, bg, fgClass, bgClass);
		}


		return;
	}

	public ParameterSet getCurrentParameterSet_2() throws Exception {
		if (pars != null) {
			return pars.clone();
		}
		TwoModelAncestorSubstitutionParameterSet set = new TwoModelAncestorSubstitutionParameterSet(getClass(), penaltyFg, penaltyBg);
		set.getParameterAt(2).setValue(crit);
		return set;
	}
	
}
