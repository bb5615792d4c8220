package de.beltavik.models.discriminativeVOBN.model.netstructlearning;

import de.beltavik.data.Sample_2;
import de.beltavik.models.discriminativeVOBN.model.DiscriminativeVOBNImpl;
import de.beltavik.models.discriminativeVOBN.model.Node;
import de.beltavik.models.discriminativeVOBN.priors.Prior;
import de.beltavik.models.discriminativeVOBN.pruning.PruningAlgo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class for common methods and helper classes for training suffix tree structures with a local scoring function
 */
public abstract class LocalStructureTrainer implements StructureTrainer {
	/**
	 * A class extending {@link ArrayList} keeping its {@link Operation}s sorted
	 */
	public class SortedList extends ArrayList<Operation> {
		
		/**
		 * Serialization constant
		 */
		private static final long serialVersionUID = 9144202825470016433L;

		/**
		 * Create a new empty sorted list
		 */
		public SortedList() {
			super(roots.length * roots.length * 2);
		}
		
		/**
		 * Prints out this {@link SortedList} to the given {@link PrintStream} 
		 * 
		 * @param out the {@link PrintStream} to use
		 */
		public void print(PrintStream out) {
			out.println();
			for (int i = 0; i < this.size(); i++) {
				out.print(this.get(i).createsNoCycle() + " " + numParents[this.get(i).getNewChild()] + " ");
				this.get(i).print(out);
			}
			out.println();
		}
		
		/**
		 * Inserts the given {@link Operation} before the first element that is not smaller than it
		 */
		public boolean add(Operation op) {
			int idx = 0;			
			while (idx < size() && get(idx).compareTo(op) < 0) {
				idx++;
			}
			super.add(idx, op);
			return true;
		}
		
		/**
		 * Moves the elements of {@code list2} into this list, keeping this list sorted
		 * 
		 * @param list2 the list to merge with this list, empty afterwards
		 */
		public void merge(SortedList list2) {
			int currIdx = 0;
			while (list2.size()>0) {
				Operation op = list2.remove(0);
				while (currIdx < size() && get(currIdx).compareTo(op) < 0) {
					currIdx++;
				}
				super.add(currIdx,op);
			}
		}
		
		/**
		 * Removes adjacent {@link Operation}s which are equal
		 */
		public void removeDuplicates() {
			int idx = 0;
			while (idx < size()-1) {				
				if (get(idx).equals(get(idx+1))) {
					remove(idx);
				} else { 
					idx++;
				}
			}			
		}
				
	}
	
	/**
	 * Denotes an operation adding a parent to this node
	 */
	protected static int ADD = 1;
	
	/**
	 * Denotes an operation exchanging a parent with another parent
	 */
	protected static int EXCHANGE = 2;
	
	/**
	 * Denotes an operation reversing an edge (adding a parent to the former parent and removing this parent
	 * from the former child)
	 */
	protected static int REVERSE = 3;
	
	/**
	 * Denotes an operation exchanging the positions of two parents
	 */
	protected static int EXCHANGEDEPTH = 4;
	
	/**
	 * The pruning algorithm to use
	 */
	private PruningAlgo prune;
	
	/**
	 * The motifs of the input sample
	 */
	private Sample_2 motifs;
	/**
	 * The decoys of the input sample
	 */
	private Sample_2 decoys;
	
	/**
	 * The current model
	 */
	protected Node[] roots;
	
	/**
	 * Matrix containing for each pair of roots X and Y whether X is a (transient) parent of Y
	 */
	private boolean[][] reachable;
	
	/**
	 * Matrix storing for each pair of roots X and Y whether X is a parent of Y
	 */
	protected boolean[][] parents;
	/**
	 * Array storing for each root the number of parents of the root.
	 */
	protected int[] numParents;
	/**
	 * Array storing for each root the list of possible parents sorted by their conditional mutual information
	 */
	private Pair[][] parentHitlist;
	
	/**
	 * The number of samples (motifs+decoys+pseudo-samples)
	 */
	protected double numSamples;
	
	/**
	 * The currently used score
	 */
	protected double globalScore;
	/**
	 * The order of the tree
	 */
	protected int order;
	
	
	
	/**
	 * {@link StructureTrainer} with no parameters needed
	 */
	public LocalStructureTrainer() {
		//nothing to be done
	}
	
	/**
	 * Creates a {@link LocalStructureTrainer} from the given parameters
	 * 
	 * @param buf the {@link StringBuffer} storing the parameters
	 */
	public LocalStructureTrainer(StringBuffer buf) {
		
	}
	
	/**
	 * Fills the {@link #parentHitlist} with values according to the given conditional mutual information
	 * 
	 * @param conditionalMutualInformation the (conditional) mutual information of any pair of roots
	 * in the positive training set used for training the model
	 */
	private void fillParentHitlist(double[][] conditionalMutualInformation) {
		parentHitlist = new Pair[roots.length][roots.length-1];
		for (int i = 0; i < conditionalMutualInformation.length; i++) {
			for (int j = 0; j < conditionalMutualInformation.length; j++) {
				if (j < i) {
					parentHitlist[i][j] = new Pair(j,conditionalMutualInformation[j][i]);
				} else if (j > i) {
					parentHitlist[i][j-1] = new Pair(j,conditionalMutualInformation[j][i]);
				}
			}
			Arrays.sort(parentHitlist[i]);
		}
	}
	
	/**
	 * Updates the sorted list according to a given operation performed on the model
	 * 
	 * @param list the list to be updated
	 * @param waste operations to be merged back into the list
	 * @param op the executed operation
	 * @return the updated list
	 * @throws Exception if an operation cannot be created
	 */
	protected SortedList updateList(SortedList list, SortedList waste, Operation op) throws Exception {
		list.merge(waste);
		SortedList updatedList = new SortedList();						// list with updated or new pairs
		Operation current = null;
		if (op.getType() == ADD) {
			int newChild = op.getNewChild();							// node whose children/parents are changed
			int newParent = op.getNewParent();							// new parent added to node
			// find pairs to be updated
			for (int i = 0; i < list.size();) {
				current = list.get(i);
				
				if (current.getType() == REVERSE) {
					if (current.getNewChild() == newChild) {
						list.remove(i);
						if (numParents[newChild] < order) {
							updatedList.add(new ReverseOperation(newChild,current.getNewParent(),current.getDepth()));	
						}
					} else if (current.getNewParent() == newChild) {
						list.remove(i);
						updatedList.add(new ReverseOperation(current.getNewChild(),current.getNewParent(),current.getDepth()));	
					} else {
						i++;
					}
				} 
				
				else if (current.getType() == ADD) {
					if (current.getNewChild() == newChild) {
						list.remove(i);
						updatedList.add(new AddOperation(current.getNewParent(),current.getNewChild(),current.getDepth()));
					} else i++;
				} 
				
				else if (current.getType() == EXCHANGEDEPTH) {
					if (current.getNewChild() == newChild) {
						list.remove(i);
						updatedList.add(new ExchangeDepthOperation(newChild, current.getDepth(), current.getDepth2()));
					} else i++;
				} 
				
				else if (current.getType() == EXCHANGE) {
					if (current.getNewChild() == newChild) {
						list.remove(i);
						if (current.getNewParent() != newParent) {
							updatedList.add(new ExchangeOperation(current.getNewParent(),newChild, current.getDepth()));
						}
					} else i++;
				}
				
			}
			if (numParents[newParent] < order) {
				for (int d = 0; d < (numParents[newParent]+1); d++) {
					updatedList.add(new ReverseOperation(newParent,newChild,d+1));
				}
			}
			if (numParents[newChild] < order) {
				for (int p = 0; p < parents.length; p++) {
					if (!parents[p][newChild] && p!=newChild) {
						updatedList.add(new AddOperation(p,newChild,numParents[newChild]+1));
					}
				}
			}
			
			for (int d = 1; d < numParents[newChild]; d++) {
				updatedList.add(new ExchangeDepthOperation(newChild, d, numParents[newChild]));			
			}
			
			for (int p = 0; p < parents.length; p++) {
				if (!parents[p][newChild] && p!=newChild) {
					updatedList.add(new ExchangeOperation(p,newChild,numParents[newChild]));
				}
			}
			
		} else if (op.getType() == REVERSE) {				
			int newChild = op.getNewChild();							// node whose children/parents are changed
			int newParent = op.getNewParent();							// new parent added to node
			// find pairs to be updated
			for (int i = 0; i < list.size();) {
				current = list.get(i);
				if (current.getType() == REVERSE) {
					if (current.getNewChild() == newChild) {
							list.remove(i);
							if (current.getNewParent() != newParent) {
								if (numParents[newChild] < order) {
									updatedList.add(new ReverseOperation(newChild,current.getNewParent(),current.getDepth()));
								}
							}
					} else if (current.getNewChild() == newParent) {
							list.remove(i);
							if (current.getDepth() <= numParents[newParent]) {
								updatedList.add(new ReverseOperation(newParent,current.getNewParent(),current.getDepth()));
							}
					} else if (current.getNewParent() == newChild) {
						list.remove(i);
						updatedList.add(new ReverseOperation(current.getNewChild(),newChild, current.getDepth()));
					} else if (current.getNewParent() == newParent) {
						list.remove(i);
						updatedList.add(new ReverseOperation(current.getNewChild(),newParent, current.getDepth()));
					} else {
						i++;
					}
				} 
				
				else if (current.getType() == ADD) {
					if (current.getNewChild() == newChild) {
						list.remove(i);
						if (numParents[newChild] < order) {
							if (current.getNewParent() != newParent) {
								updatedList.add(new AddOperation(current.getNewParent(),newChild,current.getDepth()));		
							}
						}
					} else if (current.getNewChild() == newParent) {
						list.remove(i);
						if (current.getDepth()<=(numParents[newParent]+1)) {
							updatedList.add(new AddOperation(current.getNewParent(),newParent,current.getDepth()));
						}
					} else {
						i++;
					}
				} 
				
				else if (current.getType() == EXCHANGEDEPTH) {
					if (current.getNewChild() == newChild) {
						list.remove(i);
						updatedList.add(new ExchangeDepthOperation(newChild, current.getDepth(), current.getDepth2()));
					} else if (current.getNewChild() == newParent) {
						list.remove(i);
						if ((current.getDepth()<=numParents[newParent]) && (current.getDepth2()<=numParents[newParent])){
							updatedList.add(new ExchangeDepthOperation(newParent, current.getDepth(), current.getDepth2()));
						}
					} else {
						i++;
					}
				} 
				
				else if (current.getType() == EXCHANGE) {
					if (current.getNewChild() == newChild) {
						list.remove(i);
						if (current.getNewParent() != newParent) {
							updatedList.add(new ExchangeOperation(current.getNewParent(),newChild,current.getDepth()));									
						}
					} else if (current.getNewChild() == newParent) {
						list.remove(i);
						if (current.getDepth()<=numParents[newParent]) {
							updatedList.add(new ExchangeOperation(current.getNewParent(),newParent,current.getDepth()));									
						}
					} else {
						i++;
					}
				}
				
			}
			if (numParents[newParent] < order) {
				for (int d = 0; d < (numParents[newParent]+1); d++) {
					updatedList.add(new ReverseOperation(newParent,newChild,d+1));
				}
			}
			if (numParents[newChild] < order) {
				for (int p = 0; p < parents.length; p++) {
					if (!parents[p][newChild] && p!=newChild) {
						updatedList.add(new AddOperation(p,newChild,numParents[newChild]+1));
					}
				}
			}
			
			for (int d = 1; d < numParents[newChild]; d++) {
				updatedList.add(new ExchangeDepthOperation(newChild, d, numParents[newChild]));			
			}
			
			for (int p = 0; p < parents.length; p++) {
				if (!parents[p][newChild] && p!=newChild) {
					updatedList.add(new ExchangeOperation(p,newChild,numParents[newChild]));					
				}
			}
		} else if (op.getType() == EXCHANGEDEPTH) {				
			int child = op.getNewChild();
			for (int i = 0; i < list.size();) {
				current = list.get(i);
				if (current.getType() == REVERSE) {
					if (current.getNewChild() == child || current.getNewParent() == child) {
						list.remove(i);
						updatedList.add(new ReverseOperation(current.getNewChild(),current.getNewParent(),current.getDepth()));
					} else {
						i++;
					}
				} 
				else if (current.getType() == ADD) {
					if (current.getNewChild() == child) {
						list.remove(i);
						updatedList.add(new AddOperation(current.getNewParent(),current.getNewChild(),current.getDepth()));
					} else {
						i++;
					}
				} 
				else if (current.getType() == EXCHANGEDEPTH) {
					if (current.getNewChild() == child) {
						list.remove(i);
						updatedList.add(new ExchangeDepthOperation(child, current.getDepth(), current.getDepth2()));
					} else {
						i++;
					}
				} 
				else if (current.getType() == EXCHANGE) {
					if (current.getNewChild() == child) {
						list.remove(i);
						updatedList.add(new ExchangeOperation(current.getNewParent(),child, current.getDepth()));									
					} else {
						i++;
					}
				}
				
			}
			updatedList.add(new ExchangeDepthOperation(op.getNewChild(), op.getDepth(), op.getDepth2()));
		} else if (op.getType() == EXCHANGE) {
			int child = op.getNewChild();
			int newParent = op.getNewParent();
			for (int i = 0; i < list.size();) {
				current = list.get(i);
				if (current.getType() == REVERSE) {
					if (current.getNewChild() == child) {
						list.remove(i);
						if (numParents[child] < order) {
							if (current.getNewParent() != newParent) {
								updatedList.add(new ReverseOperation(child,current.getNewParent(),current.getDepth()));
							}
						}
					} else if (current.getNewParent() == child) {
						list.remove(i);
						if (parents[current.getNewChild()][child])
						updatedList.add(new ReverseOperation(current.getNewChild(),child,current.getDepth()));
					} else {
						i++;
					}
				} 
				
				else if (current.getType() == ADD) {
					if (current.getNewChild() == child) {
						list.remove(i);
						if (current.getNewParent() != newParent) {
							updatedList.add(new AddOperation(current.getNewParent(),child,current.getDepth()));
						}
					} else {
						i++;
					}
				} 
				
				else if (current.getType() == EXCHANGEDEPTH) {
					if (current.getNewChild() == child) {
						list.remove(i);
						updatedList.add(new ExchangeDepthOperation(child, current.getDepth(), current.getDepth2()));
					} else {
						i++;
					}
				} 
				
				else if (current.getType() == EXCHANGE) {
					if (current.getNewChild() == child) {
						list.remove(i);
						if (current.getNewParent() != newParent) {
							updatedList.add(new ExchangeOperation(current.getNewParent(),child,current.getDepth()));
						}
					} else {
						i++;
					}
				}
				
			}
			if (numParents[newParent] < order) {
				for (int d = 0; d < (numParents[newParent]+1); d++) {
					updatedList.add(new ReverseOperation(newParent,child,d+1));
				}							
			}
			for (int p = 0; p < parents.length; p++) {
				if (!parents[p][child] && p!=child) {
					updatedList.add(new ExchangeOperation(p,child,op.getDepth()));					
				}
			}
		}
		list.merge(updatedList);						// merge those pairs with the sorted list
		// Remove Duplicates
		list.removeDuplicates();
		return list;
	}
	
	/**
	 * Updates the list of candidate operations after {@code op} has been executed: operations
	 * affected by {@code op} are removed or recomputed, new candidate operations are added,
	 * all REVERSE operations are rebuilt and the resulting list is printed.
	 * 
	 * @param list the list of (potentially) influenced operations
	 * @param waste operations to be merged back into the list
	 * @param op the executed operation
	 * 
	 * @throws Exception if an operation cannot be created
	 * 
	 * @return the updated list
	 */
	protected SortedList updateList2(SortedList list, SortedList waste, Operation op)throws Exception {		
			list.merge(waste);						// merge unused operations back into the sorted list						
			SortedList updatedList = new SortedList();						// list with updated or new pairs
			int child = op.getNewChild();
			int parent = op.getNewParent();
			Operation current = null;
			if (op.getType() == ADD) {
				for (int i = 0; i < list.size();) {
					current = list.get(i);
					if (current.getType() == REVERSE) {							// remove all REVERSE steps
						list.remove(i);
					} else if (current.getType() != EXCHANGEDEPTH && current.getNewChild() == child && current.getNewParent() == parent) {
						list.remove(i);
					} else if (current.getNewChild() == child) {				// recompute all other steps with the same destination	
						if (current.getType() == ADD) {
							list.remove(i);
							if (numParents[child] < order) {
								AddOperation temp = new AddOperation(current.getNewParent(),child, current.getDepth());
								updatedList.add(temp);						// recompute AddOperations for the changed node
							}
						} else if (current.getType() == EXCHANGE) {
							list.remove(i);
							ExchangeOperation temp = new ExchangeOperation(current.getNewParent(),child, current.getDepth());
							updatedList.add(temp);						// recompute ExchangeOperations for the changed node
						} else {
							i++;
						}
					} else {
						i++;
					}
				}
				for (int p = 0; p < parentHitlist[child].length; p++) {
					if (!parents[parentHitlist[child][p].getParent()][child]) {
						list.add(new ExchangeOperation(parentHitlist[child][p].getParent(),child,	numParents[child]));					// add ExchangeOperation for all non-parent nodes in the hitlist
						if (numParents[child] < order) {
							list.add(new AddOperation(parentHitlist[child][p].getParent(),child, op.getDepth()+1));
						}
					}
				}
				
				for (int d = 1; d < numParents[child]; d++) {
					list.add(new ExchangeDepthOperation(child, d, numParents[child]));
				}
			} 
			
			else if (op.getType() == EXCHANGE) {
				for (int i = 0; i < list.size();) {
					current = list.get(i);
					if (current.getType() == REVERSE) {							// remove all REVERSE steps
						list.remove(i);
					} else if (current.getType() != EXCHANGEDEPTH && current.getNewChild() == child && current.getNewParent() == parent) {
						list.remove(i);
					} else if (current.getNewChild() == child) {		// recompute all steps with the same destination
						if (current.getType() == ADD) {
							list.remove(i);
							if (numParents[child] < order) {
								AddOperation temp = new AddOperation(current.getNewParent(),child, current.getDepth());
								updatedList.add(temp);
							}
						} else if (current.getType() == EXCHANGE) {
							ExchangeOperation temp = new ExchangeOperation(current.getNewParent(),child, current.getDepth());
							list.remove(i);
							updatedList.add(temp);
						} else if (current.getType() == EXCHANGEDEPTH) {
							ExchangeDepthOperation temp = new ExchangeDepthOperation(child, current.getDepth(), current.getDepth2());
							list.remove(i);
							updatedList.add(temp);
						} else {
							i++;
						}
					} else {
						i++;
					}
				}
				
				for (int d = 1; d <= numParents[child]; d++) {
					list.add(new ExchangeOperation(op.getOldParent(),child, d));
				}
				
			} 
			
			else if (op.getType() == REVERSE) {
				for (int i = 0; i < list.size();) {
					current = list.get(i);
					if (current.getType()==REVERSE) {				// remove all REVERSEs
						list.remove(i);
					} else if (current.getType() == ADD && current.getNewChild() == parent) {
						list.remove(i);
						if (current.getDepth() < (numParents[current.getNewChild()]+2)) {
							Operation temp = new AddOperation(current.getNewParent(),current.getNewChild(),current.getDepth());
							updatedList.add(temp);
						}
					} else if (current.getType() == ADD && current.getNewChild() == child) {
						list.remove(i);
						if (numParents[child] < order) {
							Operation temp = new AddOperation(current.getNewParent(), current.getNewChild(), current.getDepth());
							updatedList.add(temp);
						}
					} else if (current.getType() == EXCHANGE && (current.getNewChild() == parent || current.getNewChild() == child)) {
						// remove all affected EXCHANGEs
						list.remove(i);
					} else if (current.getType() == EXCHANGEDEPTH && (current.getNewChild() == parent || current.getNewChild() == child)) {
						// remove all affected EXCHANGEDEPTHs
						list.remove(i);
					} else {
						i++;
					}
					
				}
				if (numParents[child]<order){
					for (int p = 0; p < parents.length; p++) {
						if (!parents[p][child] && p!=child) {
							// add all possible add operations for former parent
							list.add(new AddOperation(p,child, numParents[child]+1));						
						}
					}
				}
				
				for (int d = 0; d < (numParents[parent]+1); d++) {
					list.add(new AddOperation(child, parent, d+1));	
				}
				
				for (int d = 0; d < numParents[child]; d++) {
					for (int j = 0; j < parents.length;j++) {
						if (!parents[j][child] && j!=child)  {
							list.add(new ExchangeOperation(j,child,d+1));
						}
					}
					for (int j = d+1; j < numParents[child]; j++) {
						list.add(new ExchangeDepthOperation(child,d+1,j+1));						
					}
				}
				
				for (int d = 0; d < numParents[parent]; d++) {
					for (int j = 0; j < parents.length; j++) {
						if (!parents[j][parent] && j!=parent) {
							list.add(new ExchangeOperation(j,parent,d+1));
						}
					}
					
					for (int j = d+1; j < numParents[parent]; j++) {
						list.add(new ExchangeDepthOperation(parent,d+1,j+1));						
					}
				}
				
				
			} else if (op.getType() == EXCHANGEDEPTH) {
				list.add(new ExchangeDepthOperation(child, op.getDepth(), op.getDepth2()));
				for (int i = 0; i < list.size();) {
					current = list.get(i);
					if (current.getType() == ADD && current.getNewChild() == child) {
						list.remove(i);
						Operation temp = new AddOperation(current.getNewParent(), child, current.getDepth());
						updatedList.add(temp);
					} else if (current.getType() == EXCHANGE && current.getNewChild() == child) {
						list.remove(i);
						Operation temp = new ExchangeOperation(current.getNewParent(), child, current.getDepth());
						updatedList.add(temp);
					} else if (current.getType() == REVERSE) {
						//remove all REVERSEs
						list.remove(i);
					} else if (current.getType() == EXCHANGEDEPTH && current.getNewChild() == child) {
						list.remove(i);
						Operation temp = new ExchangeDepthOperation(child,current.getDepth(),current.getDepth2());
						updatedList.add(temp);
					} else {
						i++;
					}
				}				
			}  
			// add all possible REVERSE operations
			for (int i = 0; i < numParents.length; i++) {
				if (numParents[i] < order) {
					for (int j = 0; j < parents[i].length; j++) {
						if (parents[i][j]) {
							for (int k = 1; k <= numParents[i]+1; k++) {
								list.add(new ReverseOperation(i, j, k));
							}
						}
					}
				}
			}
		
			
			list.merge(updatedList);						// merge all added operations to the sorted list
			// Remove Duplicates
			list.removeDuplicates();
			System.out.println("List after update:");
			list.print(System.out);
			System.out.println();
			return list;
	}
	
	public Node[] findStructure(Sample_2 motifs, Sample_2 decoys, Node[] roots,
			Prior prior, DiscriminativeVOBNImpl model, int order) throws Exception {
		this.motifs = motifs;
		this.decoys = decoys;
		this.roots = roots;
		this.order = order;
		prune = model.getPruningAlgo();
		double pseudoSamples = prior.getNumberOfVirtualSamplesForClass(0)
		+ prior.getNumberOfVirtualSamplesForClass(1);
		numSamples = motifs.getNumberOfElements() + decoys.getNumberOfElements()
		+ pseudoSamples;
		numParents = new int[roots.length];
		parents = new boolean[roots.length][roots.length];
		reachable = new boolean[roots.length][roots.length];
		for (int i = 0; i < roots.length; i++) {
			trainNode(roots[i]);
		}
		fillParentHitlist(model.getConditionalMutualInformationFor(1,motifs,decoys));
		return optimize();
	}
	
	/**
	 * Optimize the structure 
	 * 
	 * @return an array storing a set of optimal {@link Node}s which are the parents of the suffix tree
	 * 
	 * @throws Exception if an error occurs during optimization
	 */
	protected abstract Node[] optimize() throws Exception;
	
	public abstract StructureTrainer clone();
	
	protected SortedList createCandidateList() {
		SortedList list = new SortedList();
		for (int i = 0; i < this.parentHitlist.length; i++) {
			for (int j = 0; j < parentHitlist[i].length; j++) {
				try {
					list.add(new AddOperation(parentHitlist[i][j].getParent(), i, 1));
				} catch (Exception ignore) {
					ignore.printStackTrace();
				}				
			}
		}
		return list;
	}
	
	public void executeAdd(Node newNode, int newParent) {
		int position = newNode.getPosition();
		roots[newNode.getPosition()] = newNode;
		for (int i = 0; i < reachable[position].length; i++) {
			reachable[newParent][i] = reachable[newParent][i] || reachable[position][i];
		}
		reachable[newParent][position] = true;
		for (int i = 0; i < reachable.length; i++) {
			if (reachable[i][newParent]) {
				for (int j = 0; j < reachable[newParent].length; j++) {
					reachable[i][j] = reachable[i][j] || reachable[newParent][j];
				}
			}
		}
		parents[newParent][position] = true;
		numParents[position]++;
	}
	
	public void executeRemove(Node newNode, int depth) {
		int position = newNode.getPosition();
		int oldParent = getParentAtDepth(roots[position], depth);
		roots[position] = newNode;
		parents[oldParent][position] = false;
		rebuildReachability();

		numParents[position]--;
	}
	
	public void executeExchange(Node newNode, int newParent, int depth) {
		int position = newNode.getPosition();
		int oldParent = getParentAtDepth(roots[position], depth);
		roots[newNode.getPosition()] = newNode;
		if (oldParent<0) {
			System.out.println(position + ", " + oldParent + ", " + newParent);
		}
		parents[oldParent][position] = false;
		parents[newParent][position] = true;
		rebuildReachability();
	}
	
	public void executeExchangeDepth(Node newNode) {
		int position = newNode.getPosition();
		roots[position] = newNode;		
	}
	
	/**
	 * Rebuilds the reachability matrix from the parents adjacency matrix
	 */
	public void rebuildReachability() {
		for (int i = 0; i < reachable.length; i++) {
			for (int j = 0; j < reachable[i].length; j++) {
				reachable[i][j] = parents[i][j];
			}
		}
		boolean changed = true;
		for (int l = 0; l < reachable.length && changed; l++) {
			changed = false;
			for (int k = 0; k < reachable.length; k++) {
				for (int i = 0; i < reachable.length; i++) {
					if (reachable[k][i]) {
						for (int j = 0; j < reachable[i].length; j++) {
							if (reachable[i][j] && !reachable[k][j]) {
								reachable[k][j] = true;
								changed = true;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the parent of the given node at the given depth
	 * 
	 * @param node the node to search in
	 * @param depth the depth of the parent
	 * 
	 * @return the position of the parent at the given depth
	 */
	private int getParentAtDepth(Node node, int depth) {
		if (node.getDepth() < depth-1) {
			return getParentAtDepth(node.getChildForSymbol(0),depth);
		}		
		return node.getChildPosition();
	}
	
	/**
	 * Returns whether the new dependency of {@code newChild} on {@code newParent} 
	 * would be acyclic or not
	 * 
	 * @param newChild the node whose ascending paths are explored
	 * @param newParent the new parent node
	 * 
	 * @return whether the new edge connecting {@code newChild} to {@code newParent}
	 * would keep the graph acyclic
	 */
	public boolean isAcyclic(int newChild, int newParent) {
		return !reachable[newChild][newParent];
	}
	
	/** 
	 * Exchange the parents at position d_1 and d_2
	 * 
	 * @param child the node for which the parents are to be exchanged
	 * @param depth1 the first depth where the exchange of the parents is done
	 * @param depth2 the second depth where the exchange of the parents is done
	 * 
	 * @return this node's clone with an exchanged subpath
	 */
	public Node exchangeDepth(int child, int depth1, int depth2) throws Exception {
		Node newNode = roots[child].clone();
		int oldParent1 = getParentAtDepth(newNode, depth1);
		int oldParent2 = getParentAtDepth(newNode, depth2);
		exchangeParentAtDepth(newNode, oldParent2, depth1);
		exchangeParentAtDepth(newNode, oldParent1, depth2);
		trainNode(newNode);	
		return newNode;
	}
	
	/**
	 * Returns the node exchanging the given parent node at the given position
	 * 
	 * @param newParent
	 * @param child
	 * @param depth
	 * 
	 * @return exchanged node of the given parent at the given position
	 */
	public Node exchange(int newParent, int child, int depth) throws Exception {
		Node newNode = roots[child].clone();
		exchangeParentAtDepth(newNode, newParent, depth);
		trainNode(newNode);
		return newNode;
	}
	
	/**
	 * Exchanges the parent at the given depth by the given parent
	 * 
	 * @param node the node to modify
	 * @param parent the parent node key
	 * @param depth the depth of the parent to exchange
	 */
	public void exchangeParentAtDepth(Node node, int parent, int depth) {
		if (node.getDepth() == depth-1) {
			node.setChildPosition(parent);
		} else if (node.getDepth() < depth-1) {
			for (int i = 0; i < node.getNumberOfChildren(); i++) {
				exchangeParentAtDepth(node.getChildForSymbol(i),parent, depth);
			}
		}
	}
	
	/**
	 * Trains the given node and all its children
	 * 
	 * @param node the node to be trained
	 * 
	 * @throws Exception if an error occurs during training
	 */
	protected void trainNode(Node node) throws Exception {
		node.clearCounts();
		for (int i = 0; i < motifs.getNumberOfElements(); i++) {
			node.train(motifs.getElementAt(i),0);
		}
		for (int i = 0; i < decoys.getNumberOfElements(); i++) {
			node.train(decoys.getElementAt(i),1);
		}
		node.computeConditionalProbabilities();
	}
	
	/**
	 * Returns the score difference between newNode and oldNode, i.e. score(newNode) - score(oldNode)
	 * 
	 * @param oldNode the original node
	 * @param newNode the new node
	 * @return the difference in score
	 * @throws Exception if the score cannot be computed
	 */
	protected double getScoreDiffForNodes(Node oldNode, Node newNode) throws Exception {
		Node oldNodeCopy = oldNode.clone();
		Node newNodeCopy = newNode.clone();		
		prune.pruneTree(oldNodeCopy);
		try {
			prune.pruneTree(newNodeCopy);
		} catch (NullPointerException e) {
			System.out.print("after: \n" + newNodeCopy.toStringRepresentation());
		}
		return (prune.getScoreFor(newNodeCopy, numSamples) - prune.getScoreFor(oldNodeCopy,numSamples));
	}
	
	/**
	 * Returns a trained clone of the given node with the parent at the given depth removed
	 * 
	 * @throws Exception if the node cannot be trained
	 */
	public Node remove(int child, int depth) throws Exception {
		Node newNode = roots[child].clone();
		removeParentAtDepth(newNode, depth);
		trainNode(newNode);
		return newNode;
	}
	
	/**
	 * Removes the parent at the given depth
	 */
	public void removeParentAtDepth(Node node, int depth) {
		if (node.getDepth() < depth-1) {
			for (int i = 0; i < node.getNumberOfChildren(); i++) {
				removeParentAtDepth(node.getChildForSymbol(i), depth);
			}
		} else {
			if (node.getDepth() < node.getMaxDepth()-1) {
				node.setChildPosition(node.getChildForSymbol(0).getChildPosition());
				for (int i = 0; i < node.getNumberOfChildren(); i++) {
					removeParentAtDepth(node.getChildForSymbol(i), depth);
				}
			} else {
				for (int i = 0; i < node.getNumberOfChildren(); i++) {
					node.setChildForSymbol(i, null);
				}
				node.setChildPosition(-1);
			}
		}
		node.setMaxDepth(node.getMaxDepth()-1);
	}
	
	/**
	 * Adds the given parent to the given node at the given depth
	 * 
	 * @param parent the parent to add to the new node
	 * @param child the position of the node this new node is parent of
	 * @param depth the new depth of the parent node
	 */
	public Node add(int parent, int child, int depth) throws Exception {
		Node newNode = roots[child].clone();
		addParentAtDepth(newNode, parent, depth);
		trainNode(newNode);
		return newNode;
	}
	
	/**
	 * Adds the given parent as a parent to the given node at the given depth
	 * If node is not at depth {@code depth-1} the method is passed on to the children of
	 * this node, otherwise the given parent is added.
	 *  
	 * @param parent the position of the parent to be added
	 * @param depth the depth at which the parent is to be added
	 * @param node the node to use for the expansion
	 * 
	 * @throws Exception if a new node cannot be created
	 */
	public void addParentAtDepth(Node node, int parent, int depth) throws Exception {
		if (node.getDepth() == depth-1) {
			// save old parent
			int oldChildPosition = node.getChildPosition();	
			// set new parent
			node.setChildPosition(parent);
			if (depth-1 == node.getMaxDepth()) {
				// node is the last element of each branch
				for (int i = 0; i < node.getNumberOfChildren(); i++) {
					node.setChildForSymbol(i,new Node(node.getPosition(),node.getDepth()+1,node.getMaxDepth()+1,node.getNumberOfClasses(), 
							node.getPrior(),-1, node.getAlphabetContainer()));
				}
			} else {
				// node is not the last element of each branch
				for (int i = 0; i < node.getNumberOfChildren(); i++) {
					addParentAtDepth(node.getChildForSymbol(i),oldChildPosition,depth+1);
				}
			}			
		} else { 
			// go on search at next depth
			for (int i = 0; i < node.getNumberOfChildren(); i++) {
				addParentAtDepth(node.getChildForSymbol(i),parent,depth);
			}				
		} 
		node.setMaxDepth(node.getMaxDepth()+1);
	}
	
	/**
	 *	A class storing the mutual information of a pair of nodes
	 */
	public class Pair implements Comparable {
		
		/**
		 * The position of the possible parent
		 */
		private int parent;
		
		/**
		 * The mutual information of the child and parent 
		 */
		private double mutualInformation;
		
		/**
		 * Creates a new pair of a parent and a mutual information
		 */
		public Pair(int parent, double mutualInformation) {
			this.parent = parent;
			this.mutualInformation = mutualInformation;
		}
		
		
		/**
		 * Getter for {@link #parent}
		 * 
		 * @return {@link #parent}
		 */
		public int getParent() {
			return parent;
		}
					
		/**
		 * Compares two {@link Pair}s to each other. This pair is "smaller" than {@code o},
		 * iff its mutual information is larger, so pairs are sorted by decreasing mutual information.
		 * Equal mutual information implies a value of 0 to be returned
		 */
		public int compareTo(Object o) {
			if (!(o instanceof Pair)) {
				return 1;
			}
			Pair p2 = (Pair) o;
			if (p2.mutualInformation < mutualInformation) {
				return -1;
			} else if (p2.mutualInformation > mutualInformation) {
				return 1;
			} else {
				return 0;
			}
		}
		
	}
	
	/**
	 * An abstract class representing any possible operation on this node and providing
	 * several operations of which children need to implement some
	 */
	public abstract class Operation implements Comparable {
		
		/**
		 * The difference in the score
		 */
		protected double scoreDiff;
		
		/**
		 * The type of the operation 
		 */
		protected int type;
		
		/**
		 * Getter for the new child
		 * 
		 * @return the new child
		 */
		public abstract int getNewChild();
		
		/**
		 * Getter for the new parent of this {@link Operation}
		 * 
		 * @return the new parent
		 */
		public abstract int getNewParent();
		
		/**
		 * Getter for the depth of the operation
		 * 
		 * @return the depth of the operation
		 */
		public abstract int getDepth();
		
		/**
		 * Getter for the old parent of this {@link Operation}
		 * 
		 * @return the old parent
		 */
		public abstract int getOldParent();
		
		/**
		 * Getter for the old child of this {@link Operation}
		 * 
		 * @return the old child
		 */
		public abstract int getOldChild();
		
		/**
		 * Getter for {@link Operation#scoreDiff}
		 * 
		 * @return the score difference
		 */
		public double getScoreDiff() {
			return scoreDiff;
		}
		
		/**
		 * Getter for the second depth of the operation or -1 if there is
		 * no such depth 
		 * 
		 * @return the second depth of the operation or -1
		 */
		public abstract int getDepth2();
		
		/**
		 * Determines whether two {@link Operation}s are equal
		 * 
		 * @return whether two {@link Operation}s are equal
		 */
		public abstract boolean equals(Object o);
		
		/**
		 * Checks whether this operation would keep the structure acyclic
		 * 
		 * @return whether this operation creates no cycle
		 */
		public abstract boolean createsNoCycle();
		
		/**
		 * Executes this operation, i.e. the new node is set to the tree
		 */
		public abstract void execute();
		
		/**
		 * Prints this {@link Operation} to the given {@link PrintStream}
		 * 
		 * @param out the {@link PrintStream} to be used
		 */
		public abstract void print(PrintStream out);
		
		/** 
		 * Returns the type of this {@link Operation}
		 * 
		 * @return the type of this {@link Operation}
		 */
		public int getType() {
			return type;
		}
		
		public int compareTo(Object o2) {
			if (!(o2 instanceof Operation)) {
				return 1;
			}
			Operation op2 = (Operation) o2;
			if (op2.scoreDiff < scoreDiff) {
				return -1;
			} else if (op2.scoreDiff > scoreDiff) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	public class ExchangeOperation extends Operation {
		
		/**
		 * the new Parent replacing the old one
		 */
		private int newParent;
		/**
		 * the depth of the exchanged parent
		 */
		private int depth;
		/**
		 * the old and new Node 
		 */
		private Node oldNode;
		private Node newNode;
		
		/**
		 * Creates a new {@link ExchangeOperation} operation.
		 */
		public ExchangeOperation(int newParent, int child, int depth) throws Exception {
			type = EXCHANGE;
			this.newParent = newParent;
			this.depth = depth;
			oldNode = roots[child];
			newNode = exchange(newParent,child,depth);
			scoreDiff = getScoreDiffForNodes(roots[child],newNode);
			
			if (getOldParent()<0) {
				throw new Exception("old parent < 0");
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public int getNewChild() {
			return newNode.getPosition();
		}

		/**
		 * {@inheritDoc}
		 */
		public int getNewParent() {
			return newParent;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public int getDepth() {
			return depth;
		}

		
		public int getOldParent() {
			return getParentAtDepth(oldNode, depth);
		}

		
		public int getOldChild() {
			return getNewChild();
		}

		
		public int getDepth2() {
			return -1;
		}

		
		public boolean equals(Object o) {
			if (o instanceof ExchangeOperation) {
				ExchangeOperation op2 = (ExchangeOperation) o;
				if (op2.getNewChild() == getNewChild() && op2.getNewParent() == getNewParent() && op2.getDepth() == getDepth()) {
					return true;
				} 
				return false;
			}
			return false;
		}

		
		public boolean createsNoCycle() {
			return isAcyclic(newNode.getPosition(),newParent);
		}

		
		public void execute() {
			executeExchange(newNode,newParent,depth);
		}

		
		public void print(PrintStream out) {
			out.println("EXCHANGE: nc:" + getNewChild() + ", op:" + getOldParent() + " -> np:" + getNewParent() + " at d:" + getDepth() + " : " + getScoreDiff());
		}
		
	}
	
	public class AddOperation extends Operation {
		
		/**
		 * the new Parent to add
		 */
		private int newParent;
		/**
		 * the depth at where to add
		 */
		private int depth;
		/**
		 * the new Node
		 */
		private Node newNode;
		
		/**
		 * Creates a new {@link AddOperation} operation.
		 */
		public AddOperation(int newParent, int child, int depth) throws Exception {
			type = ADD;
			this.newParent = newParent;
			this.depth = depth;
			newNode = add(newParent,child,depth);
			scoreDiff = getScoreDiffForNodes(roots[child],newNode);
		}

		/**
		 * {@inheritDoc}
		 */
		public int getNewChild() {
			return newNode.getPosition();
		}

		/**
		 * {@inheritDoc}
		 */
		public int getNewParent() {
			return newParent;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public int getDepth() {
			return depth;
		}

		
		public int getOldParent() {
			return -1;
		}

		
		public int getOldChild() {
			return getNewChild();
		}

		
		public int getDepth2() {
			return -1;
		}

		
		public boolean equals(Object o) {
			if (o instanceof AddOperation) {
				AddOperation op2 = (AddOperation) o;
				if (op2.getNewChild() == getNewChild() && op2.getNewParent() == getNewParent() && op2.getDepth() == getDepth()) {
					return true;
				}
				return false;
			} 
			return false;
		}

		
		public boolean createsNoCycle() {
			return isAcyclic(newNode.getPosition(),newParent);
		}

		
		public void execute() {
			executeAdd(newNode,newParent);
		}

		
		public void print(PrintStream out) {
			out.println("ADD: nc:" + getNewChild() + ", op:" + getOldParent() + " -> np:" + getNewParent() + " at d:" + getDepth() + " : " + getScoreDiff());
		}
	}
	
	public class ReverseOperation extends Operation {
		
		/**
		 * the new Parent to add
		 */
		private int newParent;
		/**
		 * the old Parent to remove
		 */
		private int oldParent;
		/**
		 * the node of oldParent with newParent added
		 */
		private Node newNode;
		/**
		 * the node of newParent with oldParent removed
		 */
		private Node newNode2;
		/**
		 * the depth at where to add
		 */
		private int newDepth;

		/**
		 * the depth at where to remove
		 */
		private int oldDepth;
		
		/**
		 * Creates a new {@link ReverseOperation} operation.
		 * @throws Exception if oldParent is not a parent of newParent
		 */
		public ReverseOperation(int oldParent, int newParent, int newDepth) throws Exception {
			type = REVERSE;
			this.newParent = newParent;
			this.oldParent = oldParent;
			this.newDepth = newDepth;
			oldDepth = 1;
			while (oldDepth <= numParents[newParent] && getParentAtDepth(roots[newParent],oldDepth) != oldParent) {
				oldDepth++;
			}
			if (getParentAtDepth(roots[newParent],oldDepth) != oldParent) {
				throw new Exception("Old parent not in set of parents!");
			}
			newNode2 = remove(newParent,oldDepth);
			newNode = add(newParent,oldParent,newDepth);
			scoreDiff = getScoreDiffForNodes(roots[oldParent],newNode) + getScoreDiffForNodes(roots[newParent], newNode2);
		}

		/**
		 * {@inheritDoc}
		 */
		public int getNewChild() {
			return oldParent;
		}

		/**
		 * {@inheritDoc}
		 */
		public int getNewParent() {
			return newParent;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public int getDepth() {
			return newDepth;
		}

		
		public int getOldParent() {
			return oldParent;
		}

		
		public int getOldChild() {
			return newParent;
		}

		
		public int getDepth2() {
			return oldDepth;
		}

		
		public boolean equals(Object o) {
			if (o instanceof ReverseOperation) {
				ReverseOperation op2 = (ReverseOperation) o;
				if (op2.getNewChild() == getNewChild() && op2.getNewParent() == getNewParent() && op2.getDepth() == getDepth()) {
					return true;
				}
				return false;
			} 
			return false;
		}

		
		public boolean createsNoCycle() {
			for (int i = 0; i < numParents[newParent]; i++) {
				if (!isAcyclic(oldParent,getParentAtDepth(roots[newParent], i+1))) {
					return false;
				}
			}
			return true;
		}

		
		public void execute() {
			executeRemove(newNode2, oldDepth);
			executeAdd(newNode,newParent);
		}

		
		public void print(PrintStream out) {
			out.println("REVERSE: oc: " +getOldChild() + ", op:" + getOldParent() + " -> nc:" + getNewChild() + ", np:"+getNewParent()+ ", d:" + getDepth() + " : " + getScoreDiff());
		}
		
		
	}
	
	public class ExchangeDepthOperation extends Operation {
		
		/**
		 * the two depths to exchange
		 */
		private int depth;
		/**
		 * the two depths to exchange
		 */
		private int depth2;
		/**
		 * the new Node
		 */
		private Node newNode;
		
		/**
		 * Creates a new {@link ExchangeDepthOperation} operation.
		 */
		public ExchangeDepthOperation(int child, int depth1, int depth2) throws Exception {
			type = EXCHANGEDEPTH;
			this.depth = depth1;
			this.depth2 = depth2;
			newNode = exchangeDepth(child,depth1,depth2);
			scoreDiff = getScoreDiffForNodes(roots[child],newNode);
		}

		/**
		 * {@inheritDoc}
		 */
		public int getNewChild() {
			return newNode.getPosition();
		}

		/**
		 * {@inheritDoc}
		 */
		public int getNewParent() {
			return getParentAtDepth(newNode,depth);
		}
		
		/**
		 * {@inheritDoc}
		 */
		public int getDepth() {
			return depth;
		}

		
		public int getOldParent() {
			return getParentAtDepth(newNode,depth2);
		}

		
		public int getOldChild() {
			return getNewChild();
		}

		
		public int getDepth2() {
			return depth2;
		}

		
		public boolean equals(Object o) {
			if (o instanceof ExchangeDepthOperation) {
				ExchangeDepthOperation op2 = (ExchangeDepthOperation) o;
				if (op2.getDepth() == getDepth() && op2.getDepth2() == getDepth2() && op2.getNewChild() == getNewChild()) {
					return true;
				}
				return false;
			} 
			return false;
		}

		
		public boolean createsNoCycle() {
			return true;
		}

		
		public void execute() {
			executeExchangeDepth(newNode);
		}

		
		public void print(PrintStream out) {
			out.println("ED: c:" + getNewChild() + ", od:" + getDepth() + " -> nd:" + getDepth2() + " : " + getScoreDiff());
		}
		
		
	}

}
