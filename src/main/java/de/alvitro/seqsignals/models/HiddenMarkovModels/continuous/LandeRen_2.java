package de.alvitro.seqsignals.models.HiddenMarkovModels.continuous;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.io.XMLParser;

import java.util.Random;

/**
 * Models the probability function on the real axis for the emission of symbol for a particular state
 * by a mixture of normal distributions.
 * <p>
 * A normal distribution is given by two parameters: its <i>mean</i> (here denoted by <code>mean</code>)
 * and its <i>standard deviation</i> (here denoted by <code>standardDeviation</code>).
 * Furthermore a mixture of normals has an array containing a weight <code>mixtureWeights</code>
 * of the respective normal distribution, which determines the influence of the mixture components
 * on the density i.e. the weight must be between 0 and 1. The sum of all weights must be 1.
 *
 */
public class LandeRen_2 implements Storable{

	////////////////////// MIXTURE PARAMETERS //////////////////////
	/** The number of mixture components of the mixture of normals */
	protected int numberOfMixtureComponents;
	
	
	/** The mean per mixture component */
	protected double[] mean;
	
	/** The standard deviation of a mixture component */
	protected double[] standardDeviation;
	
	/** The mixture weight of a mixture component */
	private double[] mixtureWeights;  //don't set here directly, but use setMixtureWeight!
	
	private static final String XML_TAG="LandeRen";
	
	/**
	 * Creates a mixture of normals. The parameters of the mixture are stored, the array are copied.
	 *
	 * @param numberOfMixtureComponents The number of mixture components.
	 * @param mean The means of the different mixture components.
	 * @param standardDeviation The standard deviations of the different mixture components.
	 * @param mixtureWeights The weight of the different mixture components in the mixture.
	 */
	public LandeRen_2(int numberOfMixtureComponents, double[] mean, double[] standardDeviation,
						double[] mixtureWeights){
		//---- set fields ---
		this.numberOfMixtureComponents = numberOfMixtureComponents;
		this.mean = mean.clone();
		this.standardDeviation = standardDeviation.clone();
		this.mixtureWeights = mixtureWeights.clone();
		if (!isWellDefined(true)) throw new RuntimeException("Error: Mixture of normals is not well-defined!");
	}

	/**
	 * Creates a mixture of normals from a XML representation.
	 *
	 * @param buffer The XML representation of a mixture of normals
	 * @throws NonParsableException If the provided XML representation could not be parsed
	 * as a mixture of normals
	 * @see Storable
	 */
	public LandeRen_2(StringBuffer buffer) throws NonParsableException {
		fromXML(buffer);
		if (!isWellDefined(true)) throw new RuntimeException("Error: Mixture of normals is not well-defined!");
	}

	/**
	 * Checks the following points:
	 * <ul>
	 *  <li> The number of means must be equal to the number of mixture components.</li>
	 *  <li> The number of standard deviations must be equal to the number of mixture components.</li>
	 *  <li> The number of mixture weights must be equal to the number of mixture components.</li>
	 *  <li> There must be at least one mixture component.</li>
	 * </ul>
	 * If one of the request is not fulfilled false is returned. Furthermore, the standard deviations
	 * and the mixture weights are checked for {@link #checkStandardDeviations(boolean) standard deviations} and
	 * {@link #checkMixtureWeights(boolean) mixture weights}.
	 *
	 * @param output If true an output depending on the result is printed on <code>system.out</code>
	 * @return True, if the mixture of normals is well-defined, else false
	 */
	public boolean isWellDefined(boolean output){
		boolean res = true;
		// ==== CHECK numberOfMixtureComponents > zero ====
		if (numberOfMixtureComponents<=0){
			if (output){
				System.out.println("Error: At least one mixture component is required (numberOfMixtureComponents > 0)!");
			}
			res = false;
		}
		
		// ==== CHECK numberOfMixtureComponents == numberOfMeans ====
		if (mean.length!=numberOfMixtureComponents){
			if (output){
				System.out.println("Error: Number of means must be equal to the number of mixture components! numberOfMeans = "+mean.length+" numberOfMixtureComponents = "+numberOfMixtureComponents);
			}
			res = false;
		}
		// ==== CHECK numberOfMixtureComponents == numberOfStandardDeviations ====
		if (standardDeviation.length!=numberOfMixtureComponents){
			if (output){
				System.out.println("Error: Number of standard deviations must be equal to the number of mixture components! numberOfMeans = "+mean.length+" numberOfMixtureComponents = "+numberOfMixtureComponents);
			}
			res = false;
		}
		// ==== CHECK numberOfMixtureComponents == numberOfMixtureWeights ====
		if (mixtureWeights.length!=numberOfMixtureComponents){
			if (output){
				System.out.println("Error: Number of mixture weights must be equal to the number of mixture components! numberOfMeans = "+mixtureWeights.length+" numberOfMixtureComponents = "+numberOfMixtureComponents);
			}
			res = false;
		}
		// ==== CHECK not all arrays zero ====
		if (mean.length==0 && standardDeviation.length==0 && mixtureWeights.length==0){
			if (output){
				System.out.println("Error: The arrays mean, standardDeviation and mixtureWeights must contain at least one element!");
			}
			res = false;
		}
		
		// ==== CHECK standard deviations ====
		res = res && checkStandardDeviations(output);
		
		// ==== CHECK mixtureWeights ====
		res = res  && checkMixtureWeights(output);
		
		return res;
	}

	/**
	 * Checks that the standard deviations of all mixture components are greater than zero.
	 *
	 * @param output If true an output depending on the result is printed on <code>system.out</code>
	 * @return True, if all standard deviations are greater than zero, else false
	 */
	public boolean checkStandardDeviations(boolean output){
        // ==== CHECK standard deviation for the mixture component is larger than zero ====
		int length = standardDeviation.length;
		for (int i=0; i<length; i++){
			// negative or zero?
			if (standardDeviation[i]<=0){ 
				if (output){
					System.out.println("Error: Standard Deviation of mixture component '"+i+"' <=0!");
				}
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Checks the mixture weights, which must be greater than zero and the sum over themselves must
	 * be equal to one. If one of this request is not fulfilled false is returned.
	 *
	 * @param output If true an output depending on the result is printed on <code>system.out</code>
	 * @return True, if the mixture weights are well-defined, else false
	 */
	public boolean checkMixtureWeights(boolean output){
        // ==== CHECK mixture weights ====
		int length = mixtureWeights.length;
		double sum = 0;
		for (int i=0; i<length; i++){
			//zero?
			if (mixtureWeights[i]<=0){
				if (output){
					System.out.println("Error: Mixture weight of mixture component '"+i+"' <=0!");
				}
				return false;
			}
			sum += mixtureWeights[i];
		}
		if (sum<=0.999999999 || sum>=1.000000001){
			if (output){
				System.out.println("Error: Sum of mixture weights != 1.0!");
			}
			return false;
		}
		return true;
	}

    /////////////////////// GETTER & SETTER ///////////////////////////
	
	/**
	 * Sets the mean of a mixture component to the given value.
	 *
	 * @param mixtureComponent The mixture component to set
	 * @param mean The mean to set
	 */
	public void setMean(int mixtureComponent, double mean){
    	this.mean[mixtureComponent] = mean;
    }
	
	/**
	 * Sets the standard deviation of a mixture component to the given value.
	 *
	 * @param mixtureComponent The mixture component to set
	 * @param standardDeviation The standard deviation to set
	 */
	public void setStandardDeviation(int mixtureComponent, double standardDeviation){
		if (standardDeviation<=0) throw new RuntimeException("Error: The standard deviation must be greater than zero!");
    	this.standardDeviation[mixtureComponent] = standardDeviation;
    }
	
	/**
	 * Sets the weight of a mixture component to the given value.
	 *
	 * @param mixtureComponent The mixture component to set
	 * @param weight The weight to set
	 */
	public void setMixtureWeight(int mixtureComponent, double weight){
		if (weight<=0) throw new RuntimeException("Error: The mixture weight must be greater than zero!");
    	this.mixtureWeights[mixtureComponent] = weight;
    }
	
	/////////// GETTER ////////////////////////////////
	
	/**
	 * Returns the number of mixture components.
	 *
	 * @return The number of mixture components
	 */
	public int getNumberOfMixtureCompoents(){
		return numberOfMixtureComponents;
	} 
	
	/**
	 * Returns the mean of the given mixture component.
	 *
	 * @param mixtureComponent The mixture component for which the mean should be returned
	 * @return The mean of the mixture component
	 */
	public double getMeanOfMixtureComponent(int mixtureComponent){
		return mean[mixtureComponent];
	}
	
	/**
	 * Returns the standard deviation if the given mixture component.
	 *
	 * @param mixtureComponent The mixture component for which the standard deviation should be returned
	 * @return The standard deviation of the mixture component
	 */
	public double getStandardDeviationOfMixtureComponent(int mixtureComponent){
		return standardDeviation[mixtureComponent];
	}
	
	/**
	 * Returns the mixture weight of the given mixture component.
	 *
	 * @param mixtureComponent The mixture component for which the mixture weight should be returned
	 * @return The mixture weight of the mixture component
	 */
	public double getWeightOfMixtureComponent(int mixtureComponent){
		return mixtureWeights[mixtureComponent];
	}

	
    /////////////////////// INFORMATION //////////////////////////
    
	///////////// DENSITY ////////////////////
	
	/**
	 * Returns the probability density at the given position depending on the mixtures of
	 * normals.
	 *
	 * @param value The position whichs density should be returned
	 * @return The probability depending on the mixtures of normals for the position <code>value</code>
	 */
	public double getDensity(double value){
		double density = 0;
		for (int i=0; i<numberOfMixtureComponents; i++){
			density += mixtureWeights[i]*getDensityUnderNormal(i, value);
		}
		return density;
	}
	
	/**
	 * Returns the density of the given mixture component at the given position.
	 * {@link Double#MIN_VALUE} is added to the density so that no zero density is returned.
	 *
	 * @param mixtureComponent The mixture component, which density should be returned
	 * @param value The value at which the probability should be returned
	 * @return The probability for the mixture component at the given position.
	 */
	public double getDensityUnderNormal(int mixtureComponent, double value){
		double dens = Double.MIN_VALUE;
		dens += (1/ (standardDeviation[mixtureComponent]*Math.sqrt((2*Math.PI)))) *
				Math.exp(-.5*Math.pow((value-mean[mixtureComponent])/ standardDeviation[mixtureComponent],2));
		return dens;
	}
	
	/**
	 * Returns the weight multiplied by the density of the given mixture component at the given position.
	 *
	 * @param mixtureComponent The mixture component, which weighted density should be returned
	 * @param value The value at which the weighted probability should be returned
	 * @return The weight multiplied with the probability for the mixture component at the given position.
	 */
	public double getWeightedDensityUnderNormal(int mixtureComponent, double value){ 
	    return mixtureWeights[mixtureComponent]*getDensityUnderNormal(mixtureComponent,value);
	}

	
	
	/**
	 * Returns result of the division of
	 * {@link #getWeightedDensityUnderNormal(int,double) getWeightedDensityunderNormal(mixtureComponent,value)}
	 * by {@link #getDensity(double) getDensity(value)}.
	 *
	 * @param mixtureComponent The mixture component, which probabilty should be returned
	 * @param value The value at which the probability should be returned
	 * @return The evaluation the relative frequency function for the mixture component at the given position.
	 */
	public double getRelativeFrequencyUnderNormal(int mixtureComponent, double value){ 
	    return getWeightedDensityUnderNormal(mixtureComponent,value)/getDensity(value);
	}

	
    ////////////////// EMISSION ////////////////////
	
	/**
     * Returns an emission simulated using the mixture of normals. The function is chosen randomly,
     * but taking into account the weights of the different mixture components. It is chosen a number
     * between zero and one using <code>componentCube</code>.
     * According to this the normal distribution is chosen which corresponds to the random number. At the beginning
     * by cummulating the provided weights. Then this normal distribution  is asked for an emission.
     *
     * @param componentCube Dice which is used to randomly chose a mixture component
	 * @param gaussian Dice done by a Gaussian distribution to chose the emission
     * @return A random emission generated by the mixtures of normals
     */
	public double diceEmission(Random componentCube, Random gaussian) {
		double emission;
		// easy case: only one mixture component
		if (numberOfMixtureComponents==1){
			emission = gaussian.nextGaussian()*standardDeviation[0]+mean[0];
		}
		// cummulate weights and choose a random value for a mixture component
		else{
			double randomNumber = componentCube.nextDouble();
			int component = 0;
	    	double weightSum = 0;
	    	for (int i=0; i<numberOfMixtureComponents; i++){
	    		weightSum += mixtureWeights[i];
	    		if (randomNumber<=weightSum) {
	    			component = i;
	    			break;
	    		}
	    	}
	    	//generate emission using a normal distribution
	    	emission = gaussian.nextGaussian()*standardDeviation[component]+mean[component];
		}
		return emission;
    }
	
	
	/**
	 * Creates a deep copy of this mixture of normals.
	 *
	 * @return A deep copy of this mixture of normals
	 */
    @Override
    public LandeRen_2 clone() {
    	LandeRen_2 res = new LandeRen_2(numberOfMixtureComponents,mean,standardDeviation,mixtureWeights);
    	return res;
    }

	public StringBuffer toXML() {
		StringBuffer b = new StringBuffer(1000);

		XMLParser.appendIntWithTags(b, numberOfMixtureComponents, "NumberOfMixtureComponents");
		XMLParser.appendDoubleArrayWithTags(b, mean, "Means");
		XMLParser.appendDoubleArrayWithTags(b,standardDeviation,"StandardDeviations");
		XMLParser.appendDoubleArrayWithTags(b,mixtureWeights,"Weights");

		XMLParser.addTags(b, XML_TAG);
		return b;
	}

	public void fromXML(StringBuffer buffer) throws NonParsableException {
		StringBuffer b =  XMLParser.extractForTag(buffer,XML_TAG);
		numberOfMixtureComponents = XMLParser.extractIntForTag(b,"NumberOfMixtureComponents");
		mean = XMLParser.extractDoubleArrayForTag(b,"Means");
		standardDeviation = XMLParser.extractDoubleArrayForTag(b,"StandardDeviations");
		mixtureWeights = XMLParser.extractDoubleArrayForTag(b,"Weights");
	}

	///////////////////////////// PRINT /////////////////////////////
    
    /**
     * Returns a text representation of the mixture of normals i.e.
     * of its parameters
     *
     * @return A text representation of the mixture of normals i.e.
     * of its parameters
     */
    @Override
    public String toString(){
    	String res = "";
    	for (int i=0; i<numberOfMixtureComponents; i++){
    		res += "\t- componente "+(i+1)+":\n";
    		res += "\t\t- mean               = "+mean[i];
    		res += "\n";
    		res += "\t\t- standard deviation = "+standardDeviation[i];
    		if (numberOfMixtureComponents>1){
    			res += "\n";
    			res += "\t\t- weight             = "+mixtureWeights[i];
    		}
    		if (i<numberOfMixtureComponents-1){
    			res += "\n\n";
    		}
    	}
    	return res;
    }
}
