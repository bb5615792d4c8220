package de.alvitro.seqsignals.models.discriminativeVOBN.pruning;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.ParameterSetParser;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.models.discriminativeVOBN.penalty.Penalty;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;

public class TwoModelAncestorSubstitution extends TwoModelPruningAlgo {
	
	int crit;
	
	public static class TwoModelAncestorSubstitutionParameterSet extends TwoModelPruningParameterSet {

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
		protected void loadParameters() throws Exception {
			super.loadParameters();
			
			String[] names = {
					"Sum of CMI",
					"New probability definition"
			};
			
			String[] comments = {
					"Take sum of foreground CMIs as background CMI.",
					"Define new probabilities accoring to projection between homogeneous and inhomogeneous Markov models."
			};
			
			Object[] values = new Integer[] {
					1,
					2
			};
			
			parameters.add(new CollectionParameter<Integer>(4, names, values,
					comments, "Criterion", "The criterion for computing the CMI of both models. This parameter has no effect for two inhomogeneous models.", true));
		}
		
		
		/* (non-Javadoc)
		 * @see de.alvitro.seqsignals.models.discriminativeVOBN.pruning.TwoModelPruningAlgo.TwoModelPruningParameterSet#clone()
		 */
		@Override
		public TwoModelAncestorSubstitutionParameterSet clone() throws CloneNotSupportedException {
			TwoModelAncestorSubstitutionParameterSet clone = (TwoModelAncestorSubstitutionParameterSet) super.clone();
			
			return clone;
		}

		@Override
		public String getInstanceName() {
			return "Two model ancestor substitution";
		}

		@Override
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
	
	/**
	 * @param representation
	 * @throws NonParsableException
	 */
	public TwoModelAncestorSubstitution(StringBuffer representation) throws NonParsableException {
		super(representation);
	}

	
	@Override
	public void fromParameterSet(ParameterSet pars) throws ParameterSetParser.NotInstantiableException {
		penaltyFg = (Penalty) ((ParameterSet) pars.getParameterAt(0).getValue()).getInstance();
		penaltyBg = (Penalty) ((ParameterSet) pars.getParameterAt(1).getValue()).getInstance();
		crit = (Integer) pars.getParameterAt(2).getValue();
	}

	@Override
	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();

		XMLParser.appendStorableWithTags(buf, penaltyFg, "penaltyFg");
		XMLParser.appendStorableWithTags(buf, penaltyBg, "penaltyBg");
		XMLParser.appendIntWithTags(buf, crit, "crit");
		
		XMLParser.addTags(buf, "twoModelAncestorSubstitution");
		return buf;
	}

	
	@Override
	public void fromXML(StringBuffer representation) throws NonParsableException {
		StringBuffer buf = XMLParser.extractForTag(representation, "twoModelAncestorSubstitution");
				
		try {
			penaltyFg = (Penalty) XMLParser.extractStorableForTag(buf, "penaltyFg");
			penaltyBg = (Penalty) XMLParser.extractStorableForTag(buf, "penaltyBg");
		} catch (Exception e) {
			throw new NonParsableException("Penalty could not be reconstrcuted");
		}

		crit = XMLParser.extractIntForTag(buf, "crit");
	}

	
	@Override
	public void pruneModel(Node[] fg, Node[] bg, double samplesFg, double samplesBg) throws Exception {
		
		int fgClass = 0;
		int bgClass = 1;
		
		// this makes that the model with more lengths becomes the foreground model for blowing up the shorter on homogeneous models
		if (fg.length == 1) {
			Node[] tmp;
			
			tmp = fg;
			fg = bg;
			bg = tmp;
			
			fgClass = 1;
			bgClass = 0;
		}
		
		if (bg.length == 1) {
			
			int maxMaxDepth = 0;
			int newMaxDepth;
			
			// level out lengths of modells by blowing up short ones without forgeting
			for (int i=0; i<fg.length; i++) {
				
				newMaxDepth = i < bg[0].getMaxDepth() ? i : bg[0].getMaxDepth();
				maxMaxDepth = fg[i].getMaxDepth() > maxMaxDepth ? fg[i].getMaxDepth() : maxMaxDepth;
				
				if (fg[i].getMaxDepth() < newMaxDepth) {
					blowUpMarkovNode(fg[i], newMaxDepth);
				}
			}
			
			// after lengths are adapted, also that of background
			if (bg[0].getMaxDepth() < maxMaxDepth) {
				blowUpMarkovNode(bg[0], maxMaxDepth);
			}
			
			if (crit == 1) pruneLeavesSumCMI(fg, bg[0], fg, bg[0], fgClass, bgClass);		// as we are on full models now
			else pruneLeavesNewProbs(fg, bg[0], fg, bg[0], fgClass, bgClass);
			
		} else {			
			if (fg.length != bg.length) {
				throw new Exception("For inhomogeneous models foreground and background must have the same length.");
			}
			
			// level out lengths here
			for (int i=0; i<fg.length; i++) {
				if (fg[i].getMaxDepth() > bg[i].getMaxDepth()) blowUpMarkovNode(bg[i], fg[i].getMaxDepth());
				else if (fg[i].getMaxDepth() < bg[i].getMaxDepth()) blowUpMarkovNode(fg[i], bg[i].getMaxDepth());
			}
		
			pruneInhom(fg, bg, fg, bg, fgClass, bgClass);
		}
	}
	
	
	// prunes the inner nodes of two inhomogeneous Markov models
	private void pruneInhom(Node[] fg, Node[] bg, Node[] bestFg, Node[] bestBg, int fgClass, int bgClass) {
		int num = 0;
		
		for (int i=0; i<fg.length; i++) {
			double scoreFgBg = getMutualInformationFor(fg[i], bg[i], fg[i], bg[i], fgClass, bgClass) - penaltyFg.getPenaltyFor(fg[i], fgClass) - penaltyBg.getPenaltyFor(bg[i], bgClass);
			double scoreFgBest = getMutualInformationFor(fg[i], bestBg[i], fg[i], bg[i], fgClass, bgClass) - penaltyFg.getPenaltyFor(fg[i], fgClass);
			double scoreBestBg = getMutualInformationFor(bestFg[i], bg[i], fg[i], bg[i], fgClass, bgClass) - penaltyBg.getPenaltyFor(bg[i], bgClass);
			double scoreBestBest = getMutualInformationFor(bestFg[i], bestBg[i], fg[i], bg[i], fgClass, bgClass);
			
			if ((scoreFgBest > scoreBestBg) && (scoreFgBest > scoreBestBest) && (scoreFgBest > scoreFgBg)) {
				bg[i].pruneNode(bestBg[i], bgClass);
			} else if ((scoreBestBg > scoreBestBest)  && (scoreBestBg > scoreFgBg)) {
				fg[i].pruneNode(bestFg[i], fgClass);
			} else if (scoreBestBest > scoreFgBg) {
				fg[i].pruneNode(bestFg[i], fgClass);
				bg[i].pruneNode(bestBg[i], bgClass);
			}
			
			if (!fg[i].isLeaf()) {
				num++;
			}
		}
		
		// if leaves have been reached somewhere, for those we dont
		Node[] fgR = null;
		Node[] bgR = null;
		Node[] fgB = null;
		Node[] bgB = null;
		
		// for successive child-groups (values) find out and recursively prune these
		for (int i = 0; num > 0 && i < fg[0].getNumberOfChildren(); i++) {
			fgR = new Node[num];
			bgR = new Node[num];
			fgB = new Node[num];
			bgB = new Node[num];
			
			int k = 0;
			for (int j = 0; j < fg.length; j++) {
				if (!fg[j].isLeaf()) {
					fgR[k] = fg[j].getChildForSymbol(i);
					bgR[k] = bg[j].getChildForSymbol(i);
					fgB[k] = fg[j];
					bgB[k] = bg[j];
					
					
					k++;
				}
			}
			
			pruneInhom(fgR, bgR, fgB, bgB, fgClass, bgClass);
		}
		
	}
	
	
	// uses expresssions for marginal probabilities instead of CMI to determine signs
	private void pruneLeavesNewProbs(Node[] fg, Node bg, Node[] bestFg, Node bestBg, int fgClass, int bgClass) {
		
		// store, what is replaced (each node can both be replaced by its ancestor OR it could substitute it in )
		boolean[][] replaced = new boolean[2][fg.length];
		double bgScore = 0;
		double bestScore = 0;
		
		double allBgScore = 0;
		double allBestScore = 0;
		
		for (int i = fg.length -1; i >= 0; i--) {
	
			// first check fg-bg against best-bg REM: better bg just needs to be always compared locally against its score for the resp fg, not all
			double scoreFgBg = getMutualInformationFor(fg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);
			double scoreBestBg = getMutualInformationFor(bestFg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);				
			if ((scoreFgBg - penaltyFg.getPenaltyFor(fg[i], fgClass)) > scoreBestBg) {
				// substitute corresps. in bg-comparison
				if (fg[i].isLeaf()) bgScore += scoreFgBg;
				allBgScore += scoreFgBg;				
				replaced[0][i] = false;
			} else {
				if (fg[i].isLeaf()) bgScore += scoreBestBg;
				allBgScore += scoreBestBg;
				replaced[0][i] = true;
			}
			
			double scoreFgBest = getMutualInformationFor(fg[i], bestBg, fg[i], bg, fgClass, bgClass, fg.length);
			double scoreBestBest = getMutualInformationFor(bestFg[i], bestBg, fg[i], bg, fgClass, bgClass, fg.length);
			if ((scoreFgBest - penaltyFg.getPenaltyFor(fg[i], fgClass)) > scoreBestBest) {
				// substitute corresps. in best-comparison
				if (fg[i].isLeaf()) bestScore += scoreFgBest;
				allBestScore += scoreFgBest;
				replaced[1][i] = false;
			} else {
				if (fg[i].isLeaf()) bestScore += scoreBestBest;
				allBestScore += scoreBestBest;
				replaced[1][i] = true;
			}
			
		}
		
		Node[][] fgTemp = new Node[2][fg.length];
		
		for (int i = 0; i < fg.length; i++) {
			fgTemp[0][i] = replaced[0][i] ? bestFg[i] : fg[i];
			fgTemp[1][i] = replaced[1][i] ? bestFg[i] : fg[i];
		}
		allBgScore += getMutualInformationFor(fgTemp[0], bg, fg, bg, fgClass, bgClass, fg.length) * fg.length;
		allBestScore += getMutualInformationFor(fgTemp[1], bestBg, fg, bg, fgClass, bgClass, fg.length) * fg.length;
		
		
		
		int s;
		Node newBestBg = bg.clone();
				
		// check if best node-v best tree is better  DOES SUBSTITUTION(done though this node is a leaf) COUNT ONLY FOR BG, BUT MUST COUNT FOR FG?
		s = (allBgScore - penaltyBg.getPenaltyFor(bg, bgClass) > allBestScore) ? 0 : 1;
		if (s == 1) newBestBg = bestBg;			// then node substitution scheme is preferred -> new best bg
		
		bgScore += getMutualInformationFor(fgTemp[0], bg, fg, bg, fgClass, bgClass, fg.length);
		bestScore += getMutualInformationFor(fgTemp[1], bestBg, fg, bg, fgClass, bgClass, fg.length);
		
		
		// check if its better to prune value here or for none
		int s2 = (bgScore - penaltyBg.getPenaltyFor(bg, bgClass) > bestScore) ?0 : 1;
		
		if (s2 == 1) {
			bg.pruneNode(bestBg, bgClass);
		}
		
		Node[] newBestFg = new Node[fg.length];		
		
		int numR = 0;
		for (int i = 0; i < fg.length; i++) {
			if (!fg[i].isLeaf()) {
				numR++;
			}
		}

		Node[][] recursFg = new Node[fg[0].getNumberOfChildren()][numR];
		
		int c = 0;
		for (int i = 0; i < fg.length; i++) {
			if (!fg[i].isLeaf()) {
				if (replaced[s][i]) {
					newBestFg[c] = bestFg[i];
				} else {
					newBestFg[c] = fg[i];
				}
				for (int j = 0; j < recursFg.length; j++) {
					recursFg[j][c] = fg[i].getChildForSymbol(j);					
				}
				c++;
			} else if (replaced[s][i]) {
				fg[i].pruneNode(bestFg[i], fgClass);
			}
		}

		for (int i = 0; i < recursFg.length; i++) {
			if ((recursFg[i].length != 0) && !bg.isLeaf()) {
				pruneLeavesNewProbs(recursFg[i], bg.getChildForSymbol(i), newBestFg, newBestBg, fgClass, bgClass);
			}
		}
	}
	

	
	
	
	private void pruneLeavesSumCMI(Node[] fg, Node bg, Node[] bestFg, Node bestBg, int fgClass, int bgClass) {
		
		// store, what is replaced (each node can both be replaced by its ancestor OR it could substitute it in )
		boolean[][] replaced = new boolean[2][fg.length];
		double bgScore = 0;
		double bestScore = 0;
		
		double allBgScore = 0;
		double allBestScore = 0;
		
		for (int i = fg.length -1; i >= 0; i--) {
	
			// first check fg-bg against best-bg REM: better bg just needs to be always compared locally against its score for the resp fg, not all
			double scoreFgBg = getMutualInformationFor(fg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);
			double scoreBestBg = getMutualInformationFor(bestFg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);				
			if ((scoreFgBg - penaltyFg.getPenaltyFor(fg[i], fgClass)) > scoreBestBg) {
				// substitute corresps. in bg-comparison
				if (fg[i].isLeaf()) bgScore += scoreFgBg;
				allBgScore += scoreFgBg;				
				replaced[0][i] = false;
			} else {
				if (fg[i].isLeaf()) bgScore += scoreBestBg;
				allBgScore += scoreBestBg;
				replaced[0][i] = true;
			}
			
			double scoreFgBest = getMutualInformationFor(fg[i], bestBg, fg[i], bg, fgClass, bgClass, fg.length);
			double scoreBestBest = getMutualInformationFor(bestFg[i], bestBg, fg[i], bg, fgClass, bgClass, fg.length);
			if ((scoreFgBest - penaltyFg.getPenaltyFor(fg[i], fgClass)) > scoreBestBest) {
				// substitute corresps. in best-comparison
				if (fg[i].isLeaf()) bestScore += scoreFgBest;
				allBestScore += scoreFgBest;
				replaced[1][i] = false;
			} else {
				if (fg[i].isLeaf()) bestScore += scoreBestBest;
				allBestScore += scoreBestBest;
				replaced[1][i] = true;
			}
			
		}
		
		int s;
		
		// check if its better to prune value here or for none
		s = (bgScore - penaltyBg.getPenaltyFor(bg, bgClass) > bestScore) ?0 : 1;
		
		if (s == 1) {
			bg.pruneNode(bestBg, bgClass);
		}
		
		Node newBestBg = bg;
		
		// check if best node-v best tree is better  DOES SUBSTITUTION(done though this node is a leaf) COUNT ONLY FOR BG, BUT MUST COUNT FOR FG?
		s = (allBgScore - penaltyBg.getPenaltyFor(bg, bgClass) > allBestScore) ? 0 : 1;
		if (s == 1) newBestBg = bestBg;			// then node substitution scheme is preferred -> new best bg
		
		Node[] newBestFg = new Node[fg.length];		
		
		int numR = 0;
		for (int i = 0; i < fg.length; i++) {
			if (!fg[i].isLeaf()) {
				numR++;
			}
		}

		Node[][] recursFg = new Node[fg[0].getNumberOfChildren()][numR];
		
		int c = 0;
		for (int i = 0; i < fg.length; i++) {
			if (!fg[i].isLeaf()) {
				if (replaced[s][i]) {
					newBestFg[c] = bestFg[i];
				} else {
					newBestFg[c] = fg[i];
				}
				for (int j = 0; j < recursFg.length; j++) {
					recursFg[j][c] = fg[i].getChildForSymbol(j);					
				}
				c++;
			} else if (replaced[s][i]) {
				fg[i].pruneNode(bestFg[i], fgClass);
			}
		}

		for (int i = 0; i < recursFg.length; i++) {
			if ((recursFg[i].length != 0) && !bg.isLeaf()) {
				pruneLeavesSumCMI(recursFg[i], bg.getChildForSymbol(i), newBestFg, newBestBg, fgClass, bgClass);
			}
		}
	}
	

	private void pruneNodes(Node[] fg, Node bg, Node[] bestFg, Node bestBg, int fgClass, int bgClass) {
		
		// store, what is replaced (each node can both be replaced by its ancestor OR it could substitute it in )
		boolean[][] replaced = new boolean[2][fg.length];
		
		double bgScore = 0;
		double bestScore = 0;
		
		for (int i = fg.length -1; i >= 0; i--) {
	
			// first check fg-bg against best-bg
			double scoreFgBg = getMutualInformationFor(fg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);
			double scoreBestBg = getMutualInformationFor(bestFg[i], bg, fg[i], bg, fgClass, bgClass, fg.length);				
			if ((scoreFgBg - penaltyFg.getPenaltyFor(fg[i], fgClass)) > scoreBestBg) {
				// substitute corresps. in bg-comparison
				bgScore += scoreFgBg;
				replaced[0][i] = false;
			} else {
				bgScore += scoreBestBg;
				replaced[0][i] = true;
			}
			
			// now check fg-bg AGAINST fg-best
			double scoreFgBest = getMutualInformationFor(fg[i], bestBg, fg[i], bg, fgClass, bgClass, fg.length);
			double scoreBestBest = getMutualInformationFor(bestFg[i], bestBg, fg[i], bg, fgClass, bgClass, fg.length);
			if ((scoreFgBest - penaltyFg.getPenaltyFor(fg[i], fgClass)) > scoreBestBest) {
				// substitute corresps. in best-comparison
				bestScore += scoreFgBest;
				replaced[1][i] = false;
			} else {
				bestScore += scoreBestBest;
				replaced[1][i] = true;
			}
			
		}
		
		int s;
		
		// check if its better to prune value here or for none
		s = (bgScore - penaltyBg.getPenaltyFor(bg, bgClass) > bestScore) ?0 : 1;
				
		if (s == 1) {
			bg.pruneNode(bestBg, bgClass);
		}
		
		Node[] newBestFg = new Node[fg.length - 1];		
		
		int numR = 0;
		for (int i = 0; i < fg.length; i++) {
			if (!fg[i].isLeaf()) {
				numR++;
			}
		}

		Node[][] recursFg = new Node[fg[0].getNumberOfChildren()][numR];
		
		int c = 0;
		for (int i = 0; i < fg.length; i++) {
			if (replaced[s][i]) {
				fg[i].pruneNode(bestFg[i], fgClass);
			}
			if (!fg[i].isLeaf()) {
				newBestFg[c] = fg[i];
				for (int j = 0; j < recursFg.length; j++) {
					recursFg[j][c] = fg[i].getChildForSymbol(j);					
				}
				c++;
			}
		}

		for (int i = 0; i < recursFg.length; i++) {
			if ((recursFg[i].length != 0) && !bg.isLeaf()) {
				pruneNodes(recursFg[i], bg.getChildForSymbol(i), newBestFg, bg, fgClass, bgClass);
			}
		}

	}

	@Override
	public ParameterSet getCurrentParameterSet() throws Exception {
		if (pars != null) return pars.clone();
		
		TwoModelAncestorSubstitutionParameterSet set = new TwoModelAncestorSubstitutionParameterSet(TwoModelAncestorSubstitution.class, penaltyFg, penaltyBg);
		set.getParameterAt(2).setValue(crit == 1 ? "Sum of CMI" : "New probability definition");
		return set;
	}
}
