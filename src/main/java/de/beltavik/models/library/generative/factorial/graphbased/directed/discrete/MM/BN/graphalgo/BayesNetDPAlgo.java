package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM.BN.graphalgo;

import java.util.Arrays;

/**
 * Diese Klasse ist eine reine AlgoKlasse.
 * Sie bestimmt per dynamischer Programmierung aus den Scores der ParentScoreManager
 * ein optimales (maximales oder minimales) Bayes-Netz. Knotenmengen werden dabei als
 * Bitmasken in einem int dargestellt (Knoten i entspricht dem Bit 1 << i).
 */
public class BayesNetDPAlgo{

	public static final byte MAXIMALBN = 0;
	public static final byte MINIMALBN = 1;
	
	private BayesNetDPAlgo(){}
	
	
	public static byte[][] getOptimalBNForAsymWeights(byte numOfNodes, ParentScoreManager[][] scores,byte type){
		
		int numOfBayesNets = (int) Math.pow(2, numOfNodes);
		double[] optimalScores = new double[numOfBayesNets];
		int[] lastBayesNetConfiguration = new int[numOfBayesNets];
		int[] parentPos = new int[numOfBayesNets];
		Arrays.fill(optimalScores, Double.NaN); //NaN: Score dieser Knotenmenge noch nicht berechnet
		
		//Bitmaske mit allen Knoten
		int bayesnet = 0;
		for(byte i=0;i<numOfNodes;){
			bayesnet += (int) Math.pow(2, i++);
		}

		
		//Baue den aus allen Knoten bestehenden Graphen auf und merke den optimal resultierenden Score 
		giveMaxScoreForBayesNet_asym( (byte) 1, bayesnet, numOfNodes, scores,optimalScores,lastBayesNetConfiguration,parentPos,type);
		
		
		//gehe die gemerkten Konfigurationen zurueck und sammle die Parents jedes Knotens
		byte[][] tempRandDeps = new byte[numOfNodes][];
		
		int tempNet;
		for(byte i=0;i<numOfNodes;i++){

			tempNet = bayesnet - lastBayesNetConfiguration[bayesnet];

			//suche excluded node
			byte exclNode;
			for(exclNode=0;exclNode<numOfNodes;exclNode++){
				if((tempNet & (1 << exclNode)) == (1 << exclNode)){
					break;
				}
			}
			
			tempRandDeps[exclNode] = scores[Math.min(numOfNodes-i-1,scores.length-1)][exclNode].
										getRandVarsWithChildIdxForPosition(parentPos[bayesnet]);
			
			bayesnet = lastBayesNetConfiguration[bayesnet];
			
		}
		
		return tempRandDeps;
		
	}
	
	
	private static final double[] infty = new double[]{Double.NEGATIVE_INFINITY,Double.POSITIVE_INFINITY};
	
	private static final byte[] BYTENULLARRAY = new byte[0];
	

	/**
	 * Kern des Dynamic Programming Algorithmus: bestimmt rekursiv den optimalen Score
	 * des aus den Knoten der Bitmaske bayesnet bestehenden Netzes und merkt sich
	 * Score, Parent-Position und Vorgaenger-Knotenmenge.
	 * 
	 * @param depth
	 * 			aktuelle Rekursionstiefe
	 * @param bayesnet
	 * 			Bitmaske der Knoten des betrachteten Netzes
	 * @param numOfNodes
	 * 			Anzahl aller Knoten
	 * @param scores
	 * @param optimalScores
	 * @param lastBayesNetConfiguration
	 * 			Knotenmenge ohne den zuletzt hinzugefuegten Knoten
	 * @param parentPos
	 * 			Position der optimalen Parents im ParentScoreManager
	 * @param type
	 *			MAXIMALBN oder MINIMALBN
	 * @return
	 * 			der optimale Score
	 */
	private static double giveMaxScoreForBayesNet_asym(byte depth, int bayesnet, byte numOfNodes, ParentScoreManager[][] scores,
		double[] optimalScores,	int[] lastBayesNetConfiguration, int[] parentPos, byte type){
		
		if(!Double.isNaN(optimalScores[bayesnet])){
			return optimalScores[bayesnet];
		}
		
		double optimalScore = infty[type];
		
		if(depth==numOfNodes-1){ //nur noch 2 Knoten als graph

			byte node1=-1;
			byte node2=-1;
			boolean check=true;
			for(int i=0;i<numOfNodes;i++){
				int temp = (1 << i);
				if((bayesnet & temp)==temp){
					if(!check){
						node2=(byte) i;
						break;
					}
					else{
						node1=(byte) i;
						check=false;
					}

				}	
			}
			
			double rootW1=0;
			double rootW2=0;
			double bestRootW=0;
			rootW1 = scores[0][node1].get(BYTENULLARRAY);
			rootW2 = scores[0][node2].get(BYTENULLARRAY);
			byte[] tempParents1 = BYTENULLARRAY;
			byte[] tempParents2 = BYTENULLARRAY;
			 
			if(scores[1][node1].getOrder()>=1 && scores[1][node2].getOrder()>=1){

				tempParents1 = new byte[1];
				tempParents1[0] = node2;
				tempParents2 = new byte[1];
				tempParents2[0] = node1;
				
				switch(type){
					case MAXIMALBN : 
						
						if(
							scores[1][node2].get(tempParents2) + rootW1 < scores[1][node1].get(tempParents1) + rootW2	
						  ){
							
							bestRootW = rootW2;
						}
						else{
							byte tempNode = node1;
							node1 = node2;
							node2 = tempNode;
							
							bestRootW = rootW1;
					
							tempNode = tempParents1[0];
							tempParents1[0] = tempParents2[0];
							tempParents2[0] = tempNode;
						}

					break;
					case MINIMALBN : 
						if(
							scores[1][node2].get(tempParents2) + rootW1 < scores[1][node1].get(tempParents1) + rootW2
						  ){
							byte tempNode = node1;
							node1 = node2;
							node2 = tempNode;
							
							bestRootW = rootW1;
							
							tempNode = tempParents1[0];
							tempParents1[0] = tempParents2[0];
							tempParents2[0] = tempNode;
						}
						else{
							bestRootW = rootW2;
						}
					break;
					default:
					break;
				}
				
				
				optimalScore = scores[1][node1].get(tempParents1) + bestRootW;
				
				optimalScores[bayesnet] = optimalScore;
				parentPos[bayesnet] = scores[1][node1].getPosForRandVars(tempParents1);
				
				lastBayesNetConfiguration[bayesnet] = bayesnet - (1 << node1);
				
				return optimalScore;
			}
			//nur einer der beiden Knoten kann einen Parent haben
			else if(scores[1][node1].getOrder()>=1 && scores[1][node2].getOrder()==0 || 
					scores[1][node1].getOrder()==0 && scores[1][node2].getOrder()>=1){
				
				
				tempParents1 = new byte[1];
				tempParents1[0] = node2;
				tempParents2 = new byte[1];
				tempParents2[0] = node1;
				
				if(scores[1][node1].getOrder()>=1 ){
					optimalScore = rootW2+scores[1][node1].get(tempParents1);
					optimalScores[bayesnet] = optimalScore;
					parentPos[bayesnet] = scores[1][node1].getPosForRandVars(tempParents1);
					lastBayesNetConfiguration[bayesnet] = bayesnet - (1 << node1);
				}
				else{
					optimalScore = rootW1+scores[1][node2].get(tempParents2);
					optimalScores[bayesnet] = optimalScore;
					parentPos[bayesnet] = scores[1][node2].getPosForRandVars(tempParents2);
					lastBayesNetConfiguration[bayesnet] = bayesnet - (1 << node2);
				}

				
				return optimalScore;
			}
			//keiner der beiden Knoten hat einen Parent
			else{
				optimalScore = rootW1+rootW2;
				
				optimalScores[bayesnet] = optimalScore;
				parentPos[bayesnet] = scores[1][node1].getPosForRandVars(tempParents1);
				lastBayesNetConfiguration[bayesnet] = bayesnet - (1 << node1);
				
				return optimalScore;
			}
			
		}
		else{	
			
			optimalScore = infty[type];
			
			//jeder Knoten der Menge wird einmal als zuletzt hinzugefuegter Knoten betrachtet
			for(byte i=0;i<numOfNodes;i++){
				
				if((bayesnet & (1 << i))==(1 << i)){
					
					int order = scores[Math.min(numOfNodes-depth,scores.length-1)][i].getOrder();
					int lastBayesNet = bayesnet - (1 << i);
					
					//BottomUp-Rekursion
					double lastOptimalScore = giveMaxScoreForBayesNet_asym( (byte) (depth+1) , lastBayesNet, numOfNodes, scores,optimalScores,
							lastBayesNetConfiguration, parentPos, type);
					
					byte[] tempParents = new byte[order];
					byte[] optimalParents = new byte[order];
					double[] tempOptimalScoreArray = new double[]{infty[type]};
					
					determineOptimalParentsTakingTheirOrderIntoAccount((byte) 0, lastBayesNet, tempParents,
							optimalParents, i,scores, tempOptimalScoreArray, numOfNodes, type);

					
					if( type==MINIMALBN&&optimalScore>lastOptimalScore+tempOptimalScoreArray[0]
							||type==MAXIMALBN&&optimalScore<lastOptimalScore+tempOptimalScoreArray[0] ){
						
						optimalScore = lastOptimalScore + 
						 			tempOptimalScoreArray[0];

						optimalScores[bayesnet] = optimalScore;
						parentPos[bayesnet] = scores[order][i].getPosForRandVars(optimalParents);
						lastBayesNetConfiguration[bayesnet] = lastBayesNet; 
						
					}
					
				}
			}
			
		}		
		return optimalScore;
	}
	

	/**
	 * Bestimmt rekursiv ueber alle Parent-Kombinationen aus lastBayesNet die optimalen Parents
	 * fuer excludedNode und legt sie in tempOptimalParents, den Score in tempOptimalScoreArray[0] ab.
	 * 
	 * @param depth: aktuell zu belegende Position in parents
	 * @param lastBayesNet: Bitmaske der moeglichen Parent-Knoten
	 * @param parents: Arbeitsarray fuer die aktuelle Parent-Kombination
	 * @param tempOptimalParents: die bisher beste Parent-Kombination
	 * @param excludedNode: der Knoten, dessen Parents gesucht werden
	 * @param scores
	 * @param tempOptimalScoreArray: der bisher beste Score
	 * **/
	private static void determineOptimalParentsTakingTheirOrderIntoAccount(byte depth, int lastBayesNet, byte[] parents,
					byte[] tempOptimalParents, byte excludedNode, ParentScoreManager[][] scores, double[] tempOptimalScoreArray, byte numOfNodes, byte type){
		if(parents.length==0){
			tempOptimalScoreArray[0] = scores[parents.length][excludedNode].get(parents);
			return;
		}
		
		for(byte j=0;j<numOfNodes;j++){
			if((lastBayesNet & (1 << j)) == (1 << j)){
				parents[depth] = j;
				
				if(depth==parents.length-1){
					
					double tempScore = scores[parents.length][excludedNode].get(parents);
					
					if((type==MINIMALBN&&tempScore<tempOptimalScoreArray[0])
							||(type==MAXIMALBN&&tempScore>tempOptimalScoreArray[0])){
						
						System.arraycopy(parents, 0, tempOptimalParents, 0, parents.length);
						tempOptimalScoreArray[0] = tempScore;
					}
					
				}
				else{
					determineOptimalParentsTakingTheirOrderIntoAccount((byte) (depth+1) , lastBayesNet - (1 << j), 
							parents, tempOptimalParents, excludedNode, scores, tempOptimalScoreArray, numOfNodes, type);
					
				}
				
			}
		}
		
	}
	
	private static void printBinary(int n){
		System.out.println("**************binary:");
		for(byte i =30;i>=0;i--){
			int temp = (1 << i);
			if((n & temp)==temp){
				System.out.print("1");
			}
			else{
				System.out.print("0");
			}
		}
		
		System.out.println("\n*********************");
		
	}
	
}
