package de.beltavik.models.library.generative.factorial.graphbased.directed.discrete.MM;

import de.beltavik.NonParsableException;
import de.beltavik.NotTrainedException;
import de.beltavik.data.Sample_2;
import de.beltavik.data.Sequence;
import de.jtem.numericalMethods.calculus.specialFunctions.Gamma;

/**
* Class for
* <br>&bull; <i>fully dependet bayesian Dirichlet-multinomial model</i> (MM-model)
*/
public class PredictiveDiscreteMarkovElement extends DiscreteMarkovElement {

	public PredictiveDiscreteMarkovElement(StringBuffer rep) throws NonParsableException{
		super(rep);
	}

	/**
	 * The constructor works only for oder \in \N_0, which means that at least order_=0 is allowed (order_=0 means no dependence on other random variables)
	 * @param paramEstim flag to indicate the type of estimator: MAP, posterior mean
	 * @param homo_or_inhomo flag to indicate wether the conditional probabilities are estimated using one set of parameters (homogeneous), or using separate sets for each used position (inhomogeneous)
	 */
	public PredictiveDiscreteMarkovElement(DiscreteMarkovElementParam params, int phase, byte paramEstim, byte homo_or_inhomo, byte type_of_startprob) throws Exception{
		super(params,phase,paramEstim,homo_or_inhomo, type_of_startprob);
	}

	public void train(Sample_2 data,double[] weights,byte[] randVarDeps_, int[] alphLengths_) throws Exception{
		if((weights!=null)&&(weights.length>0)){
			if(weights.length!=data.getNumberOfElements()){
				throw new Exception("Error in "+getXMLTAG()+".train(Sample,weight,randVarDeps,alphLenghts): weights does not have right length. If weights!=null: weights.length==Sample.getNumberOfElements() is required.");
			}
		}
		setRandVarDepsAndAlphLenghts_ComputeRealOrderAndAddressFactorsAndProdAlphLengths(randVarDeps_,alphLengths_);

		rawCounts = determineRawCounts(data,weights,prodAlphLengths,isHomogene(),myRealOrder,addressFactors,phase,randVarDeps);
		logCondProbs = rawCounts;

		if(isHomogene()){
			addressFactors_LogStartProb = new int[myRealOrder];
			for(int i=0;i<addressFactors_LogStartProb.length;i++){
				addressFactors_LogStartProb[i] = (int)Math.pow(alphLengths[0],i);
			}

			if(myRealOrder==0){
				addressFactors_LogStartProb = INTNULLARRAY;
				logStartProbs = DiscreteMarkovElement.DOUBLENULLARRAY2DIM;
				return;
			}

			logStartProbs = new double[myRealOrder][];
			for(int i=0;i<logStartProbs.length;i++){
				logStartProbs[i] = new double[(int)Math.pow(alphLengths[0],(i+1))];
			}

			//collect counts for logStartProbs
			int lastIdx = logStartProbs.length-1;
			for(int i=0;i<logStartProbs[lastIdx].length;i++){
				for(int j=0;j<alphLengths[0];j++){
					logStartProbs[lastIdx][i] += rawCounts[i*(alphLengths[0])+j];
				}
			}
			for(int i=logStartProbs.length-2;i>=0;i--){
				//marginalize out the last position of the next longer start
				for(int j=0;j<logStartProbs[i].length;j++){
					for(int k=0;k<alphLengths[0];k++){
						logStartProbs[i][j] += logStartProbs[i+1][j+k*addressFactors_LogStartProb[i+1]];
					}
				}
			}
		}

		logPriorTerm = 0;
		isTrained=true;
	}

	/**
	 * Gibt den log der Wahrscheinlichkeit der gesehen Sequenz für das Markov Element zurueck. Da es sich um Bayesianisches Training handelt,
	 * wird nur aufaddiert (statt multipliziert) und der Hyperparameter miteinbezogen
	 */
	public double getLogProbFor(Sequence sequence,int startpos,int endpos) throws Exception{
		if(endpos-startpos<0){
			throw new Exception("Error in "+getXMLTAG()+".getLogProbFor(Sequence,int,int): given (startpos-endpos)<0");
		}
		if(!(isTrained)){
			throw new NotTrainedException("Error in DiscreteMarkovElement.getLogProbFor(): model not trained yet");
		}

		if((endpos-startpos+1)%phase!=0){
			throw new Exception("Error in DiscreteMarkovElement.getLogProbFor():(endpos-startpos+1)%phase has to be equal 0");
		}

		double ret=0;
		int tempAddress=-1;

		if(!isHomogene()){
			int numOfPhases = (endpos-startpos+1)/phase;
			double condProbHyperParameter = getParameterHyperParameter(prodAlphLengths);

			for(int currentphase= 0;currentphase<numOfPhases; currentphase++){
				tempAddress = 0;
				int i;
				for(i=0; i<myRealOrder+1;i++){
					tempAddress+=addressFactors[i]*sequence.discreteVal(startpos+currentphase*phase+randVarDeps[i]);
				}
				int lastNucleotide = startpos+currentphase*phase+randVarDeps[i-1];
				ret+=Gamma.logOfGamma(logCondProbs[tempAddress]+1+condProbHyperParameter)-Gamma.logOfGamma(logCondProbs[tempAddress]+condProbHyperParameter);
				
				//jetzt nicht vorkommenden counts dazu
				tempAddress -= sequence.discreteVal(lastNucleotide);
				double tempSum=0;
				for(i=0;i<alphLengths[alphLengths.length-1];i++){
					tempSum+= logCondProbs[tempAddress+i]+condProbHyperParameter;
				}
				ret+=Gamma.logOfGamma(tempSum)-Gamma.logOfGamma(tempSum+1);
			}
			return ret;
		}

		if((endpos-startpos+1)>myRealOrder){
			tempAddress = 0;
			double condProbParamHyperParameter = getParameterHyperParameter(prodAlphLengths);
			for(int posInSeq=startpos; (posInSeq+myRealOrder)<=endpos;posInSeq++){
				tempAddress = 0;
				int i;
				for(i=posInSeq;i<=posInSeq+myRealOrder;i++){
					tempAddress+=addressFactors[i-posInSeq]*sequence.discreteVal(i);
				}
				int lastNucleotide = i-1;
				ret+=Gamma.logOfGamma(logCondProbs[tempAddress]+1+condProbParamHyperParameter)-Gamma.logOfGamma(logCondProbs[tempAddress]+condProbParamHyperParameter);
				
				//jetzt nicht vorkommenden counts dazu
				tempAddress -= sequence.discreteVal(lastNucleotide);
				double tempSum=0;
				for(i=0;i<alphLengths[alphLengths.length-1];i++){
					tempSum+= logCondProbs[tempAddress+i]+condProbParamHyperParameter;
				}
				ret+=Gamma.logOfGamma(tempSum)-Gamma.logOfGamma(tempSum+1);
			}
		}
		ret+=getLogStartProbFor(sequence,startpos,endpos);
		return ret;
	}



	protected double getLogStartProbFor(Sequence seq,int startpos,int endpos) throws Exception{
		if(myRealOrder==0){
			return 0;
		}

		double ret=0;
		int order;
		if((endpos-startpos+1)<(myRealOrder)){
			order = endpos-startpos+1;
		}else{
			order = myRealOrder;
		}
		// maximale Markov Ordnung, die ich über die analysierten Positionen erreichen kann

		// tempAddress entspricht dem idx, an dem der logStartProb der Kombination gespeichert ist
		int tempAddress = 0;
		for(int i=0;i<order;i++){
			tempAddress+=addressFactors_LogStartProb[i]*seq.discreteVal(i+startpos);
		}

		double condProbHyperParameter = getParameterHyperParameter(logStartProbs[order-1].length);
		ret += Gamma.logOfGamma(logStartProbs[order-1][tempAddress]+1+condProbHyperParameter)-Gamma.logOfGamma(logStartProbs[order-1][tempAddress]+condProbHyperParameter);

		//jetzt nicht vorkommenden StartProbs dazu
		double tempSum=0;
		for(int i=0;i<logStartProbs[order-1].length;i++){
			tempSum+= logStartProbs[order-1][i]+condProbHyperParameter;
		}
		ret+=Gamma.logOfGamma(tempSum)-Gamma.logOfGamma(tempSum+1);

		return ret;
	}
	
}
