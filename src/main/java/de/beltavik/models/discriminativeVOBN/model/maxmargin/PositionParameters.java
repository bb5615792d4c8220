package de.beltavik.models.discriminativeVOBN.model.maxmargin;

import de.beltavik.data.Sequence;
import de.beltavik.models.discriminativeVOBN.model.Node;

/**
 * Class that holds the parameters of a discriminative position oriented VOBN model trained with a margin based algorithm. <br> 
 * The parameters are organized in a tree structure with a main {@link InnerNode} called root and a substructure 
 * containing {@link InnerNode}s, {@link ParentParameterNode}s, {@link PseudoParameterNode}s and {@link ParameterNode}s. 
 * The parameters are stored in an one-dimensional array, given with the root. The single parameters are called
 * {@link Parameter}.
 *
 */
public class PositionParameters {
	
	
	/**
	 * This class is a pair of position and symbol and defines a parent symbol
	 *
	 */
	public static class ParentSymbol{
		int position;
		int symbol;
		
		/**
		 * Creates a new parent symbol from certain position <code>position</code> and
		 * <code>symbol</code>
		 * @param position
		 * 			the position
		 * @param symbol
		 * 			the symbol
		 */
		public ParentSymbol(int position, int symbol){
			this.position = position;
			this.symbol = symbol;
		}
		
		/**
		 * Returns the symbol
		 * @return
		 * 			the symbol
		 */
		public int getSymbol(){
			return symbol;
		}
		
		/**
		 * Returns the position
		 * @return
		 * 			the position
		 */
		public int getPosition(){
			return position;
		}
		
		/**
		 * Clones this parent symbol
		 * @return
		 * 			an identical parent symbol
		 */
		@Override
		public ParentSymbol clone(){
			return new ParentSymbol(position, symbol);
		}
	}
	
	/**
	 * Creates parameters for a class <code>classNum</code> and the tree of the positional VOBN 
	 * model given with its root node <code>root</code>. If <code>fill</code> is given, the
	 * parameters are initialized from the current conditional probabilities
	 * of the node, else the parameters are initialized to 0. The parameters
	 * are stored as {@link ParameterTree}.
	 * 
	 * @param root      		the root of the tree
	 * @param fill      		if <code>true</code>, the parameters are initialized
	 *                  		from the conditional probability of the node,
	 *                  		otherwise the parameters are initialized to 0.
	 * @param classNum  		the class number
	 * @param offset        offset for child positions of the root node 
	 * @return                  the parameter tree for one position oriented VOBN model
	 */
	public static ParameterTree getParametersFor(Node root, boolean fill, int classNum, int offset){	
		int num = root.countPartialLeavesUnderNode() * root.getNumberOfChildren();
		Parameter[] parameters = new Parameter[num];
		
		ParentSymbol[] symbols = new ParentSymbol[root.getMaxDepth()];
		
		InnerNode innerRoot = createParameters(0, symbols, parameters, root, fill, classNum, offset); 
		
		ParameterTree tree = new ParameterTree(innerRoot, parameters);
		return tree;
	}
	
	
	/**
	 * Creates the parameters of a (sub)tree for a class <code>classNum</code>. The parameters
	 * are stored in <code>parameters</code> beginning at position <code>pos</code>. The other given
	 * parameters are temporary storages for the algorithm. If <code>fill</code> the parameters
	 * are initialized from the conditional probabilities stored in the (sub)tree <code>node</code>.
	 * 
	 * @param pos        the current starting position for the parameters
	 * @param symbols        the array of already used parent symbols will be filled during this method
	 * @param parameters        the list of initialized parameters will be filled during this method
	 * @param node        the actual Node of the positional VOBN tree
	 * @param fill        if <code>true</code> the parameters are initialized from the conditional probabilities
	 * @param classNum    the actual class number
	 * @param offset      offset for child positions of the root node 
	 * 
	 * @return    the {@link InnerNode} or {@link ParameterNode} representing the tree
	 */
	private static InnerNode createParameters(int pos, ParentSymbol[] symbols, Parameter[] parameters, Node node, 
			boolean fill, int classNum, int offset){
		int i,j;
		if(node.getDepth() < node.getMaxDepth()){
			for(j=node.getDepth(); j<symbols.length; j++) symbols[j] = null;
			InnerNode innerNode = new InnerNode(node.getPosition() + offset, node.getChildPosition() + offset, 
					node.getNumberOfChildren(), node.getNumberOfSamplesForClass(classNum));
			PseudoParameterNode pseudoNode = null;
			if(node.hasPseudoNode()){
				pseudoNode = new PseudoParameterNode(node.getPseudoNode().getPosition() + offset, 
						node.getPseudoNode().getNumberOfChildren(), 
						node.getPseudoNode().getNumberOfSamplesForClass(classNum));
				for(i=0; i<node.getPseudoNode().getNumberOfChildren();i++){
					ParentSymbol[] symbolsClone = new ParentSymbol[symbols.length];
					
					for(j=0;j<symbolsClone.length;j++){
						
						if(symbols[j] != null){
							symbolsClone[j] = symbols[j].clone();
						} 
						
					}
					if(fill){
						parameters[pos] = 
								new Parameter(symbolsClone, node.getPosition() + offset, i, 
								Math.log(
										node.getPseudoNode().getConditionalProbabilityFor(i, classNum)*0.5));
					} else{
						parameters[pos] = new Parameter(symbolsClone, node.getPosition() + offset, i, 0);
					}
					pseudoNode.setParameterForSymbol(i, parameters[pos]);
					
					pos++;
				}
			}
			else if(node.hasPrunedChildren()){
				pseudoNode = new ParentParameterNode(node.getPosition() + offset, 
						node.getNumberOfChildren(), node.getNumberOfSamplesForClass(classNum));
				for(i=0; i<node.getNumberOfChildren();i++){
					ParentSymbol[] symbolsClone = new ParentSymbol[symbols.length];
					
					for(j=0;j<symbolsClone.length;j++){
						
						if(symbols[j] != null){
							symbolsClone[j] = symbols[j].clone();
						} 
						
					}
					if(fill){
						parameters[pos] = 
								new Parameter(symbolsClone, node.getPosition() + offset, i, 
								Math.log(
										node.getConditionalProbabilityFor(i, classNum)*0.5));
					} else{
						parameters[pos] = new Parameter(symbolsClone, node.getPosition() + offset, i, 0);
					}
					pseudoNode.setParameterForSymbol(i, parameters[pos]);
					
					pos++;
				}
			}
			
			for(i=0; i<node.getNumberOfChildren(); i++){
				if(node.getChildForSymbol(i)!=null){
					symbols[node.getDepth()] = new ParentSymbol(node.getChildPosition() + offset, i);
					innerNode.setChildForSymbol(i, 
							createParameters(pos, symbols, parameters, node.getChildForSymbol(i), fill, classNum, offset)
					);
					pos+=node.getChildForSymbol(i).countPartialLeavesUnderNode() * node.getNumberOfChildren();
				} else {
					symbols[node.getDepth()] = null;
					innerNode.setPseudoChildForSymbol(i, pseudoNode);
				}
			}
			return innerNode;
		}
		else{
			ParameterNode parNode = new ParameterNode(node.getPosition() + offset, 
					node.getNumberOfChildren(), node.getNumberOfSamplesForClass(classNum));
			for(i=0; i<node.getNumberOfChildren();i++){
				ParentSymbol[] symbolsClone = new ParentSymbol[symbols.length];
				
				for(j=0;j<symbolsClone.length;j++){
					symbolsClone[j] = symbols[j].clone();
				}
				if(fill){
					parameters[pos+i] = new Parameter(symbolsClone, node.getPosition() + offset, i, 
							Math.log(
							node.getConditionalProbabilityFor(i, classNum)*.5));
				} else{
					parameters[pos+i] = new Parameter(symbolsClone, node.getPosition() + offset, i, 0);
				}
				parNode.setParameterForSymbol(i, parameters[pos+i]);
			}
			return parNode;
		}
	}
	
	public static int intPow(int a, int b){
		int i, pow = 1;
		for(i=0; i<b;i++){
			pow *= a;
		}
		return pow;
	}
	
	
	/**
	 * This class represents a single parameter, defined by conditional symbol <code>mySymbol</code>
	 * at position <code>position</code> with parent symbols <code>symbols</code> and 
	 * parameter value <code>value</code>. During reading the parameter of a sequence, the value
	 * of the parent symbols at each orientation and the value of the conditional symbol is checked.
	 * If at each position the symbols match, the indicator 1 is returned. 
	 *
	 */
	public static class Parameter{
		private ParentSymbol[] symbols;
		private double value;
		private int myPosition;
		private int mySymbol;

		/**
		 * Creates a new parameter belonging to a conditional symbol <code>mySymbol</code> at position <code>myPosition</code>.
		 * The symbols for the parents are stored in <code>symbols</code> and the value for the parameter
		 * in <code>value</code>. If both, the conditional symbol and the parent symbols exist in the sequence at the
		 * according positions, {@link #getPhiabFor(Sequence, int)} returns 1.
		 * 
		 * @param symbols		symbols of the parents
		 * @param myPosition	the positon of the conditional symbol
		 * @param mySymbol		the conditional symbol
		 * @param value			the value of the parameter
		 */
		public Parameter(ParentSymbol[] symbols, int myPosition, int mySymbol, double value){
			this.symbols = symbols;
			this.value = value;
			this.myPosition = myPosition;
			this.mySymbol = mySymbol;
		}
		
		/**
		 * Returns the parameter value
		 * @return
		 *  	the value
		 */
		public double getValue(){
			return value;
		}
		
		/**
		 * Sets the parameter value.
		 * @param value		the new value
		 */
		public void setValue(double value){
			this.value = value;
		}
		
		/**
		 * Returns the number of parents for this parameter 
		 * @return
		 *  	the number of parents
		 */
		public int getNumberOfSymbols(){
			return symbols.length;
		}
		
		
		/**
		 * Returns the parent symbols of this parameter
		 * @return
		 *  	the parent symbols
		 */
		public ParentSymbol[] getSymbols(){
			return symbols;
		}
		
		/**
		 * Returns the conditional symbol for this parameter
		 * @return
		 * 		the conditional symbol
		 */
		public int getMySymbol(){
			return mySymbol;
		}
		
		/**
		 * Returns the symbol for the parent at index <code>i</code>
		 * @param i		index of the parent
		 * @return		 	symbol for the parent at index <code>i</code>
		 */
		public int getSymbolAt(int i){
			return symbols[i].getSymbol();
		}
		
		/**
		 * Returns the position of the parent at index <code>i</code>
		 * @param i		index of the parent
		 * @return			the position of the parent at index <code>i</code>
		 */
		public int getPositionAt(int i){
			return symbols[i].getPosition();
		}
		
		
		/**
		 * Checks whether the conditional symbol and all parents symbols are found
		 * at their positions in the sequence <code>sequence</code>. The positions are shifted by
		 * <code>offset</code>; parents at negative shifted positions are ignored.
		 * @param sequence		the sequence
		 * @param offset		the shift of positions in the sequence
		 * @return				1 if all symbols are found and 0 otherwise
		 */
		public int getPhiabFor(Sequence sequence, int offset){
			if(mySymbol != sequence.discreteVal(myPosition + offset))
				return 0;
			int i;
			for(i=0;i<symbols.length;i++){
				if(symbols[i] != null && symbols[i].getPosition() + offset >= 0){
					if(symbols[i].getSymbol() != sequence.discreteVal(symbols[i].getPosition() + offset)){
						return 0;
					}
				}
			}
			return 1;
		}
		
		/**
		 * Checks whether the conditional symbol and all parents symbols are found
		 * at their positions in the sequence <code>sequence</code>.
		 * @param sequence	the sequence
		 * @return			1 if all symbols are found and 0 otherwise
		 */
		public int getPhiabFor(Sequence sequence){
			if(mySymbol != sequence.discreteVal(myPosition))
				return 0;
			int i;
			for(i=0;i<symbols.length;i++){
				if(symbols[i] != null){
					if(symbols[i].getSymbol() != sequence.discreteVal(symbols[i].getPosition())){
						return 0;
					}
				}
			}
			return 1;
		}
	}
	
	/**
	 * Class representing the tree structure of the parameters. It is defined by a root
	 * node ({@link InnerNode}) and holds the parameters which are referenced in the tree
	 * structure.
	 *
	 */
	public static class ParameterTree{
		private InnerNode root;
		private Parameter[] parameters;
		
		/**
		 * Creates a new parameter tree, consisting of the tree defined by <code>root</code>
		 * and the parameters for this tree given in <code>parameters</code>
		 * @param root
		 * 			the root of the parameter tree
		 * @param parameters
		 * 			the list of parameters of this tree
		 */
		public ParameterTree(InnerNode root, Parameter[] parameters){
			this.parameters = parameters;
			this.root = root;
		}
		
		/**
		 * Returns the Parameter for a sequence <code>sequence</code>.
		 * @param sequence		the given sequence
		 * @param offset		shifts the index for the sequence
		 * @return				the parameter for <code>sequence</code> with a certain offset
		 */
		public Parameter getParameterFor(Sequence sequence, int offset){
			return root.getParameterFor(sequence, offset);
		}
		
		/**
		 * Returns the Parameter for a sequence <code>sequence</code>.
		 * @param sequence		the given sequence
		 * @return		the parameter for <code>sequence</code>
		 */
		public Parameter getParameterFor(Sequence sequence){
			return root.getParameterFor(sequence);
		}
		
		/**
		 * Updates all parent parameters within the tree structure
		 */
		public void update(){
			root.update();
		}
		
		/**
		 * Returns a Parameter for a given set of parents <code>parents</code> and
		 * a conditional symbol <code>symbol</code>.
		 * @return		a parameter for a set of symbols
		 */
		public Parameter getParameterFor(ParentSymbol[] parents, int symbol){
			return root.getParameterFor(parents, symbol, 0);
		}
		
		
		/**
		 * Converts the actual Parameter weights to the actual PCPT of the Tree used for reconstructing 
		 * the discrete nodes.
		 * @param node
		 * @param classNum		the actual class num
		 */
		public void reconstructParameters(Node node, int classNum){
			root.reconstructParameters(node, classNum);
		}
		
		public Parameter[] getParameters(){
			return parameters;
		}
		
		public void print(){
			System.out.println();
			root.print();
			System.out.println();
		}
		
	}
	
	
	/**
	 * Class defining an Node with children and loog parameter sums. In this class
	 * not all parameters, but only update methods and index functionality to 
	 * read out the parameters are found. This class is for nodes which are no
	 * leaves.
	 *
	 */
	public static class InnerNode{
		protected InnerNode[] children;
		protected int childPosition;
		protected int rootPosition;
		protected double samples;
		protected Parameter[] sums;
		protected PseudoParameterNode pseudoNode;
		
		/**
		 * Creates a new node representing the symbol children at position <code>childPosition</code> for 
		 * a conditional symbol at position <code>rootPosition</code> and <code>numChildren</code> 
		 * children and <code>samples</code> samples used to train these dataset.
		 * @param rootPosition
		 * 			the position of the conditional symbol
		 * @param childPosition
		 * 			the position of the child symbol
		 * @param numChildren
		 * 			the number of children
		 * @param samples
		 * 			the number of samples
		 */
		public InnerNode(int rootPosition, int childPosition, int numChildren, double samples){
			this.rootPosition = rootPosition;
			this.childPosition = childPosition;
			children = new InnerNode[numChildren];
			sums = new Parameter[numChildren];
			this.samples = samples;
		}
		
		/**
		 * Sets the <code>pseudoNode</code> to be the child for a certain 
		 * symbol <code>symbol</code>.
		 * @param symbol
		 * 			the given symbol
		 * @param pseudoNode
		 * 			the child for the symbol
		 */
		public void setPseudoChildForSymbol(int symbol, PseudoParameterNode pseudoNode){
			setChildForSymbol(symbol, pseudoNode);
			this.pseudoNode = pseudoNode;
		}
		
		/**
		 * Sets a child for a given <code>symbol</code>
		 * @param symbol			the given symbol
		 * @param child		the Parameternode representing the child
		 */
		public void setChildForSymbol(int symbol, InnerNode child){
			children[symbol] = child;
		}
		
		/**
		 * Returns the parameter for a given set of parents <code>parentSymbols</code>, a given conditional
		 * symbol <code>symbol</code> and a depth of the child <code>depth</code>.
		 * @return		the parameter found by descending the tree along the parent symbols
		 */
		public Parameter getParameterFor(ParentSymbol[] parentSymbols, int symbol, int depth){
			if(parentSymbols[depth] == null){
				return pseudoNode.getParameterFor(parentSymbols, symbol, depth+1);
			}
			return children[parentSymbols[depth].getSymbol()].getParameterFor(parentSymbols, symbol, depth+1);
		}
		
		/**
		 * Converts the actual Parameter weights to the actual PCPT of the Tree used for reconstructing 
		 * the discrete nodes.
		 * @param node
		 * @param classNum		the actual class num
		 */
		public void reconstructParameters(Node node, int classNum){
			int i;
			for(i=0; i<children.length; i++){
				if(!(children[i] instanceof PseudoParameterNode))
					children[i].reconstructParameters(node.getChildForSymbol(i), classNum);
			}
			
			if(pseudoNode != null){
				if(pseudoNode instanceof ParentParameterNode){
					pseudoNode.reconstructParameters(node, classNum);
				} else {
					pseudoNode.reconstructParameters(node.getPseudoNode(), classNum);
				}
			}
			
			if(pseudoNode == null || !(pseudoNode instanceof ParentParameterNode)){
				node.sumUpParametersOfChildren(classNum);
			}
		}
		
		/**
		 * Returns the parameter for a sequence <code>sequence</code> shifted by a certain offset.
		 * The offset is added to positions in the sequence and refers to all positions represented 
		 * by this node or its children. If the shifted child position is negative, a parameter containing the 
		 * sum weight of this node is returned. 
		 * @param sequence		the given sequence
		 * @param offset		an offset for index in the sequence
		 * @return				the parameter for <code>sequence</code>, shifted by a certain offset.
		 */
		public Parameter getParameterFor(Sequence sequence, int offset){
			if(offset + childPosition >= 0)
				return children[sequence.discreteVal(childPosition + offset)].getParameterFor(sequence, offset);
			else
				return sums[sequence.discreteVal(rootPosition + offset)];
		}
		
		/**
		 * Sets automatically the parents weights in the tree, after changing the leaf weights.
		 */
		public void update(){
			int i, j;
			double symSum;
			
			for(i=0;i<children.length;i++){
				if( !(children[i] instanceof ParameterNode))
					children[i].update();
			}
			
			double sumCounts = 0;
			
			for(i=0;i<children.length;i++){
				if(!(children[i] instanceof PseudoParameterNode))
					sumCounts += children[i].samples;
			}
			
			if(pseudoNode != null)
				sumCounts += pseudoNode.samples;
			
			for(i=0;i<sums.length;i++){
				symSum = 0;
				for(j=0;j<children.length;j++){
					if(!(children[j] instanceof PseudoParameterNode)){
						symSum += (children[j].samples / sumCounts) * children[j].getSumForSymbol(i);
					}
				}
				if(pseudoNode != null){
					symSum += (pseudoNode.samples / sumCounts) * pseudoNode.getSumForSymbol(i);
				}
				if(sums[i] == null){
					sums[i] = new Parameter(null, rootPosition, i, symSum);
				} else {
					sums[i].setValue(symSum);
				}
			}
		}
		
		/**
		 * Returns the sum for a symbol <code>symbol</code>. This is the sample-weighted sum of the log parameters
		 * in the tree that lie beneath this node for <code>symbol</code>.
		 * @param symbol		a symbol
		 * @return		the symbol's sum
		 */
		public double getSumForSymbol(int symbol){
			return sums[symbol].getValue();
		}
		

		/**
		 * Returns the parameter for a sequence <code>sequence</code>.
		 * @param sequence		the given sequence
		 * @return				the parameter for <code>sequence</code>
		 */
		public Parameter getParameterFor(Sequence sequence){
			return children[sequence.discreteVal(childPosition)].getParameterFor(sequence);
		}
		
		public void print(){
			for(int i=0; i<children.length; i++){
				System.out.println("going to child for "+i+":");
				children[i].print();
			}
		}
	}
	
	
	/**
	 * Class representing a leaf in the parameter tree, therefore representing certain 
	 * parameters in the tree structure.
	 *
	 */
	public static class ParameterNode extends InnerNode{
		
		private Parameter[] parameters;
		
		/**
		 * Creates a new Leaf for the Parameters with <code>numParams</code> symbols.
		 * @param rootPosition
		 * 			the ParameterNode's position
		 * @param numParams
		 * 			the number of symbols
		 * @param samples	
		 * 			the number of samples used for the node
		 */
		public ParameterNode(int rootPosition, int numParams, double samples){
			super(rootPosition, -1, 0, samples);
			
			parameters = new Parameter[numParams];
		}
		
		/**
		 * Sets a parameter for a certain <code>symbol</code>.
		 * @param symbol			a symbol
		 * @param par	the parameter to set
		 */
		public void setParameterForSymbol(int symbol, Parameter par){
			parameters[symbol] = par;
		}
		
		
		@Override
		public Parameter getParameterFor(ParentSymbol[] parents, int symbol, int depth){
			return parameters[symbol];
		}
		
		@Override
		public void reconstructParameters(Node node, int classNum){
			for(int i=0; i<parameters.length; i++){
				node.setConditionalProbabilityFor(parameters[i].getMySymbol(), classNum, Math.exp(parameters[i].value));
			}
			node.reStandardize();
		}
		
		@Override
		public Parameter getParameterFor(Sequence sequence, int offset){
			return parameters[sequence.discreteVal(rootPosition + offset)];
			
		}
		
		@Override
		public Parameter getParameterFor(Sequence sequence){
			return parameters[sequence.discreteVal(rootPosition)];
		}
		
		@Override
		public double getSumForSymbol(int symbol){
			return parameters[symbol].getValue();
		}
		
		@Override
		public void print(){
			System.out.println("Parameter node:");
			for(int i=0;i<parameters.length;i++){
				System.out.print(parameters[i].getMySymbol()+", "+parameters[i].getValue()+";\t ");
			}
			System.out.println();
		}
		
				
	}
	
	public static class PseudoParameterNode extends ParameterNode{

		public PseudoParameterNode(int rootPosition, int numParams, double samples) {
			super(rootPosition, numParams, samples);
		}
		
		@Override
		public void print(){
			System.out.print("pseudo ");
			super.print();
		}
		
	}
	
	public static class ParentParameterNode extends PseudoParameterNode{

		public ParentParameterNode(int rootPosition, int numParams, double samples) {
			super(rootPosition, numParams, samples);
		}

		
	}
}
