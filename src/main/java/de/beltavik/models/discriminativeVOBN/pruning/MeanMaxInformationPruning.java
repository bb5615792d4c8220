package de.beltavik.models.discriminativeVOBN.pruning;

import de.beltavik.NonParsableException;
import de.beltavik.io.XMLParser;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.models.discriminativeVOBN.penalty.Penalty;
import de.beltavik.parameters.ParameterSet;

/**
 * Implementation and parameters for the Maximum mean mutual information pruning algorithm.
 * 
 *
 */
public class MeanMaxInformationPruning extends MaxInformationPruning {

	/**
	 * Parameter class for this Pruning algorithm
	 * 
	 *
	 */
	public static class MeanMaxInformationPruningParameterSet extends MaxInformationPruningParameterSet{

		public MeanMaxInformationPruningParameterSet( Class<? extends MeanMaxInformationPruning> alternativeInstanceClass) {
			super(alternativeInstanceClass);
		}

		public MeanMaxInformationPruningParameterSet( StringBuffer representation ) throws NonParsableException {
			super( representation );
		}
		
		@Override
		public MeanMaxInformationPruningParameterSet clone() throws CloneNotSupportedException {
			MeanMaxInformationPruningParameterSet clone = (MeanMaxInformationPruningParameterSet)super.clone();
			
			return clone;
		}
		
		@Override
		public String getInstanceName() {
			return "GCMI pruning";
		}

		@Override
		public String getInstanceComment() {
			return "The pruning criterion that maximizes GCMI by pruning subtrees.";
		}
		
	}
	
	public MeanMaxInformationPruning ( MeanMaxInformationPruningParameterSet pars ) throws Exception{
		super( pars );
	}

	public MeanMaxInformationPruning( StringBuffer representation )throws NonParsableException {
		super( representation );		
	}

	public MeanMaxInformationPruning( Penalty penalty ) {
		super(penalty);
	}

	@Override
	public ParameterSet getCurrentParameterSet_2() throws Exception{
		if( parameters != null ) {
			return parameters.clone();
		}
		MeanMaxInformationPruningParameterSet pars = new MeanMaxInformationPruningParameterSet( getClass() );
		pars.getParameterAt( 0 ).setValue( penalty );
		return pars;
	}
	
	@Override
	public double getScoreFor(Node node, double n){
		return node.getGlobalConditionalMutualInformationForSubtree(n);
	}
	
	@Override
	public void pruneTree(Node root) throws Exception{

		if (root.isLeaf()){
			return;
		}

		//maximum information to root leaves
		double rootInformation = root.getConditionalMutualInformation() * (root.getMaxDepth() - root.getDepth());

		boolean hasPruned = false;
		//test for every child whether this subtree has more information, if so prune
		int i;
		Node child;
		for (i = 0; i < root.getNumberOfChildren(); i++){

			//get child
			child = root.getChildForSymbol(i);
			if (child == null){
				continue;
			}
			if (child != null && !child.isLeaf()){
				//process child's subtree
				pruneTree(child);
			}

			double childInformation = child.getGlobalConditionalMutualInformationForSubtree(child.getNumberOfSamplesInNode());

			//if root leaves have more information, so root leaves are weighted stronger, prune
			if (rootInformation >= childInformation - penalty.getPenaltyFor(child)){
				root.setChildForSymbol(i, null);
				hasPruned = true;
			}
		}

		if (hasPruned){
			//create pseudo node and test whether subtree has more information than leaves
			root.createPseudoNode();
			double childInformation = root.getPseudoNode().getGlobalConditionalMutualInformationForSubtree(root.getPseudoNode().getNumberOfSamplesInNode());

			//if root is more informative take root and prune children. 
			//Otherwise leave the children and undo pruning
			if (rootInformation >= childInformation - penalty.getPenaltyFor(root.getPseudoNode())){
				root.removePseudoNode();
			}
		}
	}
	
	@Override
	public StringBuffer toXML() {
		StringBuffer buf = new StringBuffer();
		
		//penalty
		XMLParser.appendObjectWithTags(buf, penalty.getClass().getName(), "className");
		
		buf.append(penalty.toXML());
		XMLParser.addTags(buf, "penalty");
		
		XMLParser.addTags(buf, "meanMaxInformationPruning");
		return buf;
	}
	
	@Override
	public void fromXML (StringBuffer representation) throws NonParsableException{
		StringBuffer buf = XMLParser.extractForTag(representation, "meanMaxInformationPruning");
		
		buf = XMLParser.extractForTag(buf, "penalty");
		String className = XMLParser.extractObjectForTags(buf, "className", String.class);
		try{
			Class penClass = Class.forName( className );
			penalty =  (Penalty)penClass.getConstructor(StringBuffer.class).newInstance(buf);
		} catch(Exception e) {
			throw new NonParsableException("Penalty could not be reconstrcuted");
		}
	}

}
