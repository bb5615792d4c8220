package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.ParsAlgo;

/**
 * A ParsCAlgoJob bundles the ParsCAlgoLevelComponents of all levels together
 * with a ParsimoniousScoreFunction. It is used by the parsimonious cluster
 * algorithm (the nested class ParsimoniousClusterAlgo) to compute the maximal
 * score or the optimal GCT together with the clustered sufficient statistics.
 * <br><br>
 * The job works as a facade: the algorithm requests the data of a certain
 * depth, and the job passes the request on to the level component of this
 * depth (the depth is counted in reverse order of the level components).
 * <br><br>
 * An instance of this class can be used for several runs of maximising.
 */
public class ParsCAlgoJob implements Cloneable {
	
	protected ParsimoniousScoreFunction scoreFunction;
	
	protected ParsCAlgoLevelComponent[] my_levelComponents;
	
	/**
	 *  The length of the sufficient statistics-vector per GCTNode.
	 */
	protected int my_basicLength;
	
	protected int[] my_addressFactors;
	

	/**
	 * Constructor to create a new ParsCAlgoJob from the given parameters.
	 * @param levelComponents	the components used in the current ParsCAlgorithm
	 * @param basicLength		the basic length of the data set that is 
	 * 			given as the first argument to the run...-methods.
	 * @param f		a ScoreFunction from the Parsimonious clustering theory
	 */
	public ParsCAlgoJob(ParsCAlgoLevelComponent[] levelComponents,
			int basicLength, ParsimoniousScoreFunction f) {
		this.my_levelComponents = levelComponents;
		this.scoreFunction = f;
		this.my_basicLength = basicLength;
		
		//check and compute those not computed:
		for(int i = 0; i < my_levelComponents.length; i++) {
			if(!my_levelComponents[i].allNecessaryParametersComputed()) {
				my_levelComponents[i].computeMyParametersForParsClusterAlgo();
			}
		}
		
		//compute only once the address-Factors:
		this.my_addressFactors = new int[my_levelComponents.length];
		int alphProd = 1;
		for(int i = 0; i < my_levelComponents.length; i++) {
			alphProd = alphProd * my_levelComponents[i].getMyDiscreteAlphabetLength();
		}
		alphProd = alphProd * my_basicLength;
		for(int i = my_levelComponents.length-1; i >= 0; i-- ) {
			my_addressFactors[i] = alphProd/my_levelComponents[i].getMyDiscreteAlphabetLength();
			alphProd = my_addressFactors[i];
		}
		
		
	}
	
	/**
	 * Runs the algorithm on the given sufficient statistics (one row per data set) and returns
	 * only the maximal score. No GCT is built.
	 * @param sufStat	the sufficient statistics
	 * @return	the maximal score
	 */
	public double runAndGetMaximalScore(double[][] sufStat) 
	throws Exception {
		return ParsimoniousClusterAlgo.getMaxScore(this, sufStat);
	}
	
	/**
	 * Computes the optimal GCT and clusters the sufficient statistics
	 * in it.
	 * 
	 * @param sufStat	data set
	 * @param singleHyperParameterToAdd		a hyper parameter that is passed on
	 * 		to the clustering of the sufficient statistics in the GCT
	 * @return	the optimal GCT
	 */
	public GCT runGetOptimalGCTAndClusterSufStat(double[][] sufStat,
			double singleHyperParameterToAdd) throws Exception {
		return ParsimoniousClusterAlgo.getOptimalGCTAndClusterSufStat(this, 
				sufStat, singleHyperParameterToAdd);
	}

	///////////////////////////////////////////////////////////////////////////
	//    Important internal methods as wrapper, also used in ClusterAlgo:
	///////////////////////////////////////////////////////////////////////////
	private int translateDepth(int depth) {
		return my_levelComponents.length-depth-1;
	}
	
	protected int[] getRefToPermittedFusionsForDepth(int depth) {
		return my_levelComponents[translateDepth(depth)].getRefToMyPermittedFusions();
	}
	
	protected int[][] getRefToSingleElementsInPermittedFusionsForDepth(int depth) {
		return my_levelComponents[translateDepth(depth)].getRefToMySingleElementsInPermittedFusions();
	}
	
	protected int[][] getRefToAdmissableSetsForDepth(int depth) {
		return my_levelComponents[translateDepth(depth)].getRefToMyAdmissableSets();
	}

	protected int getOrder() {
		return my_levelComponents.length;
	}

	/**
	 * returns the addresses in the sufficient statistics that belong to
	 * the given combination of permitted fusions.
	 */
	protected int[] getAddressesInSufStatFor(int[] collectedPermittedFusions) {
		//The order of the fusions in the vector that was collected by the 
		//	maximisation is reverse to the order of the level components.
		//	I.e. the last position in the vector is the first fusion
		int num = 1;
		for(int i = 0; i < collectedPermittedFusions.length; i++) {
			num = num * my_levelComponents[translateDepth(i)].getRefToMySingleElementsInPermittedFusions()[collectedPermittedFusions[i]].length;
		}
		int[] addresses = new int[num];
		computeAddresses(addresses, new int[1], collectedPermittedFusions, 0, 0);
		return addresses;
	}

	private void computeAddresses(int[] addresses,
								int[] posInAddresses, 
								int[] colPermF,
								int myDepth, 
								int tempAddress) {
		if(myDepth == colPermF.length) {
			addresses[posInAddresses[0]++] = tempAddress;
			return;
		} else {
			int[][] singElems = my_levelComponents[translateDepth(myDepth)].getRefToMySingleElementsInPermittedFusions();
			int fusion = colPermF[myDepth];
			for(int i = 0; i < singElems[fusion].length; i++) {
				computeAddresses(addresses, 
							posInAddresses, 
							colPermF, 
							myDepth+1, 
							tempAddress+my_addressFactors[translateDepth(myDepth)]*singElems[fusion][i]);							
			}
		}
	}

	protected int getBasicLength() {
		return my_basicLength;
	}

	protected double computeScore(double[][] sumOfSufficientStatistics, int numOfContainedElements)
			throws Exception {
		return scoreFunction.computeScore(sumOfSufficientStatistics, numOfContainedElements);
	}
	
	protected double getPriorPart(double[][] sumOfSufficientStatistics, int numOfContainedElements)
			throws Exception {
		return scoreFunction.getPriorPart(sumOfSufficientStatistics, numOfContainedElements);
	}

	protected String getFusionAsStringForDepth(int depth, int fusion) {
		return ParsCAlgoLevelComponent.getAsString(fusion, my_levelComponents[translateDepth(depth)].getRefToMyDiscreteAlphabet());
	}
	
	public ParsCAlgoJob clone() throws CloneNotSupportedException {
		ParsCAlgoJob clone = (ParsCAlgoJob) super.clone();
		clone.scoreFunction = this.scoreFunction.clone();
		clone.my_addressFactors = this.my_addressFactors.clone();
		clone.my_levelComponents = new ParsCAlgoLevelComponent[my_levelComponents.length];
		for(int i = 0; i < clone.my_levelComponents.length;i++) {
			clone.my_levelComponents[i] = my_levelComponents[i];
		}
		return clone;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//  Static Nested Class "Algorithm":
	///////////////////////////////////////////////////////////////////////////
	
	private static class ParsimoniousClusterAlgo {
		
		private static final boolean testoutput = false;
		
		private static double getMaxScore(ParsCAlgoJob job,
				double[][] counts) 
						throws Exception {
			
			double[] maxScore = maximize(job, counts, 
									0, new int[job.getOrder()], null,
									1);
			return maxScore[0];
		}

		/**
		 * Builds the optimal GCT below a new root and clusters the raw
		 * counts in it.
		 * @param job	the job that contains the level components
		 * @param rawCounts	the sufficient statistics
		 * @param singleHyperParameterToAdd	passed on to the clustering
		 * @return	the optimal GCT
		 */
		private static GCT getOptimalGCTAndClusterSufStat(
				ParsCAlgoJob job,
				double[][] rawCounts, 
				double singleHyperParameterToAdd)
				throws Exception {
			
			GCT ret = new GCT(-1, "e", 0, 1);
			maximize(job, rawCounts, 
					0, new int[job.getOrder()], ret.getRoot(), 
					1);
			ret.clusterSufficientStatistics(rawCounts, singleHyperParameterToAdd);
			return ret;	
		}
		
		
		/**
		 * Walks recursively through all combinations of permitted fusions
		 * and selects on each depth the admissable set with the maximal score.
		 * If parentNode is not null, the optimal subtree is attached to it.
		 * 
		 * @return double-array that contains in zero-position the score,
		 * in position 1 the prior-part and in position 2 the number 
		 * of leaves.
		 */
		private static double[] maximize(ParsCAlgoJob job,
											double[][] counts, 
											int myDepth, 
											int[] fuseConfigs, 
											GCT.GCTNode parentNode, 
											int numOfRepresentedNodes) 
										throws Exception {
			
			if(myDepth < fuseConfigs.length) {
				int[] permFusions = job.getRefToPermittedFusionsForDepth(myDepth);
				double[][] scores = new double[permFusions.length][];   //[3]!
				int[][] singleElementsInPermFusions = job.getRefToSingleElementsInPermittedFusionsForDepth(myDepth);
				GCT.GCTNode[] childNodes = new GCT.GCTNode[permFusions.length];
				for(int i = 0; i < permFusions.length; i++) {
					fuseConfigs[myDepth] = i;
					//maximize counts in a transition (one layer lower):
					int numOfElements = singleElementsInPermFusions[i].length*numOfRepresentedNodes;
					if(parentNode != null) {
						childNodes[i] = new GCT.GCTNode(permFusions[i],
								job.getFusionAsStringForDepth(myDepth, permFusions[i]),
								myDepth+1, numOfElements);
					} else {
						childNodes[i] = null; //not necessary,because it is already initialised
					}
					scores[i] = maximize(job,
										counts, 
										myDepth+1, 
										fuseConfigs, 
										childNodes[i], 
										numOfElements);

				}
				return getMaxAdmissableSet(job, myDepth, scores, parentNode, childNodes);
				

			}
			int[] addresses = job.getAddressesInSufStatFor(fuseConfigs);
			int basicLength = job.getBasicLength();
			double[][] sum = new double[counts.length][basicLength];
			for(int r = 0; r < counts.length; r++) {
				for(int i = 0; i < addresses.length; i++) {
					for(int j = 0; j < basicLength; j++) {
						sum[r][j] += counts[r][addresses[i]+j];
					}
				}
			}
			double[] ret = new double[3];
			ret[2] = 1;
			ret[1] = job.getPriorPart(sum, numOfRepresentedNodes);
			ret[0] = job.computeScore(sum, numOfRepresentedNodes);
			if(parentNode != null) {
				parentNode.setCounts(sum);
				parentNode.setAddressesInLeaf(addresses);
				parentNode.setNumOfLeaves(1.0);
				parentNode.setCompleteScore(ret[0]);
				parentNode.setPriorPartOfCompleteScore(ret[1]);
			}
			return ret;			
		}

		private static double[] getMaxAdmissableSet(ParsCAlgoJob job,
											int myDepth,
											double[][] scoresAndLeaves,
											GCT.GCTNode parent, 
											GCT.GCTNode[] childs) {
			double[] ret = new double[3];
			int[][] admSets = job.getRefToAdmissableSetsForDepth(myDepth);
			double maxScore = Double.NEGATIVE_INFINITY;
			double maxNumOfLeaves = Double.NaN;
			double maxPrior = Double.NaN;
			int idxOfMaxAdmSet = -1;
			
			for(int i = 0; i < admSets.length; i++) {
				double tempScore = 0;
				double tempNumOfLeaves = 0;
				double tempPrior = 0;
				for(int j = 0; j < admSets[i].length;j++) {
					tempScore += scoresAndLeaves[admSets[i][j]][0];
					tempNumOfLeaves += scoresAndLeaves[admSets[i][j]][2];
					tempPrior += scoresAndLeaves[admSets[i][j]][1];
				}
				if(maxScore < tempScore || (maxScore == tempScore && maxNumOfLeaves > tempNumOfLeaves)) {
					maxNumOfLeaves = tempNumOfLeaves;
					maxScore = tempScore;
					maxPrior = tempPrior;
					idxOfMaxAdmSet = i;			
				}
			}
			if(parent != null) {
				GCT.GCTNode[] maxChilds = new GCT.GCTNode[admSets[idxOfMaxAdmSet].length];
				for(int j = 0; j < admSets[idxOfMaxAdmSet].length; j++) {
					maxChilds[j] = childs[admSets[idxOfMaxAdmSet][j]];
				}
				parent.addChilds(maxChilds);
				parent.setNumOfLeaves(maxNumOfLeaves);
				parent.setCompleteScore(maxScore);
				parent.setPriorPartOfCompleteScore(maxPrior);
			}
			ret[0]=maxScore;
			ret[1]=maxPrior;
			ret[2]=maxNumOfLeaves;
			return ret;					
		}

	}

	
}
