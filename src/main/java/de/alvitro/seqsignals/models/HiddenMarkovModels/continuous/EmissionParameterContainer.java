package de.alvitro.seqsignals.models.HiddenMarkovModels.continuous;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.Storable;
import de.alvitro.seqsignals.io.XMLParser;

import java.util.Random;

/**
* For every state a "mixture of normals" contains the information about the emmission
 * probability on the real axis.
 * <p>
 * The emission function is modeled by a {@link LandeRen_2 mixture of normals}.
 *
 */
public class EmissionParameterContainer implements Storable, Cloneable {
	
	/** The number of states*/
	protected int numberOfStates;
	
	///////////////////EMISSION PARAMETERS //////////////////////////
	/** An array containing {@link LandeRen_2 mixtures of normals} for the (discrete) state, i.e.
	 *  the i-th mixture of normals contains the emission probabilities on the real axis for the i-th state.
	 */
	protected LandeRen_2[] emissionFunctions;
	
	private static final String XML_TAG="EmissionParameterContainer";
	
	/**
	 * Creates an {@link EmissionParameterContainer}. The emission function for a state are not defined,
	 * call one of the provided setXYZ methods subsequent to define the emission function.
	 *
	 * @param numberOfStates The number of states
	 */
	public EmissionParameterContainer(int numberOfStates){
		// --- set fields ---
		this.numberOfStates = numberOfStates;
		this.emissionFunctions = new LandeRen_2[numberOfStates];
	}
	
	/**
	 * Creates a {@link EmissionParameterContainer}.
	 * The parameters representing the emission function (parameters of the included {@link LandeRen_2
	 * mixture of normals}, i.e. number of mixture components and means and standard deviations of the mixture components)
	 * are chosen randomly s.t. They match the assumptions 'no mixture component below null' and 'sum of weights equals one'
	 * of a {@link LandeRen_2 mixture of normals}.
	 *
	 * @param numberOfStates The number of states
	 * @param maximalNumberOfMixtureComponentsPerState The maximal number of mixture components per state
	 * @param minimalMean The minimal mean of the included {@link LandeRen_2 mixture of normals}
	 * @param maximalMean The maximal mean of the included {@link LandeRen_2 mixture of normals}
	 * @param minimalStandardDeviation The minimal standard deviation of the included {@link LandeRen_2 mixture of normals}
	 * @param maximalStandardDeviation The maximal standard deviation of the included {@link LandeRen_2 mixture of normals}
	 */
	public EmissionParameterContainer(int numberOfStates, int maximalNumberOfMixtureComponentsPerState,
                                      double minimalMean, double maximalMean,
                                      double minimalStandardDeviation, double maximalStandardDeviation){
		// --- set fields ---
		this.numberOfStates = numberOfStates;
		this.emissionFunctions = new LandeRen_2[numberOfStates];;
		// --- dice number of mixture components per state ---
		int[] numberOfMixtureComponentsPerState = new int[numberOfStates];
		Random diceNumberOfEmissionComponents = new Random();
		for (int i=0; i<numberOfStates; i++){
			numberOfMixtureComponentsPerState[i] = diceNumberOfEmissionComponents.nextInt(maximalNumberOfMixtureComponentsPerState)+1;
		}
		// --- check ---
		checkNumberOfMixtureComponents(numberOfStates,numberOfMixtureComponentsPerState);
		// --- dice mixture(s) of normals ---
		diceMixtureComponents(numberOfMixtureComponentsPerState,minimalMean,maximalMean, minimalStandardDeviation, maximalStandardDeviation);
	}
	
	/**
	 * Creates a {@link EmissionParameterContainer}.
	 * The parameters representing the emission function (parameters of the included {@link LandeRen_2
	 * mixtures of normals}, i.e. number of mixture components and means and standard deviations of the mixture components)
	 * are chosen randomly s.t. the assumptions 'no mixture component below null' and 'sum of weights equals one'
	 * of a {@link LandeRen_2 mixture of normals} are matched.
	 *
	 * @param numberOfStates The number of states
	 * @param numberOfMixtureComponentsPerState The number of mixture components per state
	 * @param minimalMean The minimal mean of the included {@link LandeRen_2 mixture of normals}
	 * @param maximalMean The maximal mean of the included {@link LandeRen_2 mixture of normals}
	 * @param minimalStandardDeviation The minimal standard deviation of the included {@link LandeRen_2 mixture of normals}
	 * @param maximalStandardDeviation The maximal standard deviation of the included {@link LandeRen_2 mixture of normals}
	 */
    public EmissionParameterContainer(int numberOfStates,
                                      int[] numberOfMixtureComponentsPerState,
                                      double[] minimalMean, double[] maximalMean,
                                      double[] minimalStandardDeviation, double[] maximalStandardDeviation){
    	// --- set fields and check ---
    	emissionFunctions = new LandeRen_2[numberOfStates];
    	this.numberOfStates = numberOfStates;
        checkNumberOfMixtureComponents(numberOfStates,numberOfMixtureComponentsPerState);
        // --- counter mixture components ---
        int numberOfMixtures=0;
        for (int i=0; i<numberOfStates; i++){
        	numberOfMixtures += numberOfMixtureComponentsPerState[i];
        }
        // --- check ranges mean & standard deviation ---
        checkMeanRange(numberOfStates,minimalMean, maximalMean);
        checkStandardDeviationRange(numberOfStates,minimalStandardDeviation, maximalStandardDeviation);
    	// --- dice all emission parameters ---
    	this.diceMixtureComponents(numberOfMixtureComponentsPerState, minimalMean, maximalMean, minimalStandardDeviation, maximalStandardDeviation);
    }
	
    /**
     * Parses the given {@link StringBuffer xml representation} for an {@link EmissionParameterContainer}.
     *
     * @param buffer The xml representation
     * @throws NonParsableException If the xml representation could not be parsed.
     */
    public EmissionParameterContainer(StringBuffer buffer) throws NonParsableException{
    	fromXML(buffer);
    }
    
    /**
	 * Generates the mixtures of normals underlying the emission probabilities for the
	 * different states by randomly choosing mixture components. The components are drawn by considering
	 * the provided parameters.
	 *
	 * @param numberOfMixtureComponentsPerState The number of mixture components per state
	 * @param minimalMean The minimal mean made for a mixture component
	 * @param maximalMean The maximal mean made for a mixture component
	 * @param minimalStandardDeviation The minimal standard deviation made for a mixture component
	 * @param maximalStandardDeviation The maximal standard deviation made for a mixture component
	 */
	protected void diceMixtureComponents(int[] numberOfMixtureComponentsPerState,
            double minimalMean, double maximalMean,
            double minimalStandardDeviation, double maximalStandardDeviation){

        // == dice weights, mean and standard deviation ==
        Random weightDicer = new java.util.Random();
        Random meanDicer = new java.util.Random();
        Random standardDeviationDicer = new java.util.Random();
        double number;
        for (int i=0; i<numberOfStates; i++){
        	double[] weight = new double[numberOfMixtureComponentsPerState[i]];
        	double[] mean = new double[numberOfMixtureComponentsPerState[i]];
        	double[] standardDeviation = new double[numberOfMixtureComponentsPerState[i]];
        	// dice mixture components
        	double weightSum = 0;
        	for (int component=0; component<numberOfMixtureComponentsPerState[i]; component++) {
        		// set weight
        		weight[component] = weightDicer.nextDouble();
        		weightSum += weight[component];
        		// set mean
        		number = meanDicer.nextDouble();
        		mean[component] = number + minimalMean + number*(maximalMean-minimalMean-1);
        		// set standard deviation
        		number = standardDeviationDicer.nextDouble();
        		standardDeviation[component] = number + minimalStandardDeviation + number*(maximalStandardDeviation-minimalStandardDeviation-1);;
        	}
        	// scale weight
        	for (int component=0; component<numberOfMixtureComponentsPerState[i]; component++) {
            	weight[component] =  weight[component]/weightSum;
        	}
        	this.setEmissionFunction(i, numberOfMixtureComponentsPerState[i], mean, standardDeviation, weight);
        }
	}
	
	/**
	 * Generates the mixtures of normals underlying the emission probabilities for the
	 * different states by randomly choosing mixture components. The components are drawn by considering
	 * the provided parameter arrays.
	 *
	 * @param numberOfMixtureComponentsPerState The number of mixture components per state
	 * @param minimalMean The minimal mean made for a mixture component
	 * @param maximalMean The maximal mean made for a mixture component
	 * @param minimalStandardDeviation The minimal standard deviation made for a mixture component
	 * @param maximalStandardDeviation The maximal standard deviation made for a mixture component
	 */
	protected void diceMixtureComponents(int[] numberOfMixtureComponentsPerState,
            double[] minimalMean, double[] maximalMean,
            double[] minimalStandardDeviation, double[] maximalStandardDeviation){

        // == dice weights, mean and standard deviation ==
        Random weightDicer = new java.util.Random();
        Random meanDicer = new java.util.Random();
        Random standardDeviationDicer = new java.util.Random();
        double number;
        for (int i=0; i<numberOfStates; i++){
        	double[] weight = new double[numberOfMixtureComponentsPerState[i]];
        	double[] mean = new double[numberOfMixtureComponentsPerState[i]];
        	double[] standardDeviation = new double[numberOfMixtureComponentsPerState[i]];
        	// dice mixture components
        	double weightSum = 0;
        	for (int component=0; component<numberOfMixtureComponentsPerState[i]; component++) {
        		// set weight
        		weight[component] = weightDicer.nextDouble();
        		weightSum += weight[component];
        		// set mean
        		number = meanDicer.nextDouble();
        		mean[component] = minimalMean[i] + number*(maximalMean[i]-minimalMean[i]);
        		// set standard deviation
        		number = standardDeviationDicer.nextDouble();
        		standardDeviation[component] = minimalStandardDeviation[i] + number*(maximalStandardDeviation[i]-minimalStandardDeviation[i]);
        	}
        	// scale weight
        	for (int component=0; component<numberOfMixtureComponentsPerState[i]; component++) {
            	weight[component] =  weight[component]/weightSum;
        	}
        	this.setEmissionFunction(i, numberOfMixtureComponentsPerState[i], mean, standardDeviation, weight);
        }
	}
    
	
	 /**
     * Sets the {@link LandeRen_2 mixture of normals} which determines the emission probabilities for the given state.
     *
     * @param state The state for which the new emission probabilities are defined
     * @param numberOfMixtureComponents The number of completed mixture components
     * @param mean The mean of the different mixture components
     * @param standardDeviation The standard deviation of the different mixture components
     * @param mixtureWeights The weight of the different mixture components
     */
    public void setEmissionFunction(int state, int numberOfMixtureComponents,
                                    double[] mean, double[] standardDeviation,
                                     double[] mixtureWeights){
    	// --- create new mixture of normals ---
    	emissionFunctions[state] = new LandeRen_2(numberOfMixtureComponents,
    													mean,
    													standardDeviation,
    													mixtureWeights);
    }
    
    
    /**
     * Sets the {@link LandeRen_2 mixture of normals} which determines the emission probabilities for the given state.
     *
     * @param state The state for which the new emission probabilities are defined
     * @param mean The mean of the mixture component
     * @param standardDeviation The standard deviation of the mixture component
     */
    public void setEmissionFunction(int state, double mean, double standardDeviation){
    	// --- create new mixture of normals ---
    	double[] meanValues = new double[1];
    	meanValues[0]= mean;
    	double[] standardDeviationValues = new double[1];
    	standardDeviationValues[0] = standardDeviation;
    	double[] mixtureWeights = new double[1];
    	mixtureWeights[0] = 1.0;
    	emissionFunctions[state] = new LandeRen_2(1,
    													meanValues,
    													standardDeviationValues,
    													mixtureWeights);
    }
    /**
     * Sets the {@link LandeRen_2 mixture of normals} which determines the emission probabilities for the given state.
     *
     * @param state The state for which the new emission probabilities are defined
     * @param numberOfMixtureComponents The number of completed mixture components
     * @param minimalMeanPerComponent The minimal mean per mixture component. The arrays <code>minimalMeanPerComponent</code>
     * and <code>maximalMeanPerComponent</code> must have entries for each mixture component.
     * @param maximalMeanPerComponent The maximal mean per mixture component. The arrays <code>minimalMeanPerComponent</code>
     * and <code>maximalMeanPerComponent</code> must have entries for each mixture component.
     * @param minimalStandardDeviationPerComponent The minimal standard deviation per mixture component. The arrays
     * <code>minimalStandardDeviationPerComponent</code> and <code>maximalStandardDeviationPerComponent</code> must have
     * entries for each mixture component.
     * @param maximalStandardDeviationPerComponent The maximal standard deviation per mixture component. The arrays
     * <code>minimalStandardDeviationPerComponent</code> and <code>maximalStandardDeviationPerComponent</code> must have
     * entries for each mixture component.
     * @param mixtureWeights The weight per mixture component. The array must have entries for each mixture component.
     */
    public void setEmissionFunction(int state, int numberOfMixtureComponents,
                                    double[] minimalMeanPerComponent, double[] maximalMeanPerComponent,
                                    double[] minimalStandardDeviationPerComponent, double[] maximalStandardDeviationPerComponent,
                                    double[] mixtureWeights){
    	// --- draw mean and standard deviations ---
    	double[] mean = new double[numberOfMixtureComponents];
    	double[] standardDeviation = new double[numberOfMixtureComponents];
    	for (int i=0; i<numberOfMixtureComponents; i++){
    		mean[i] = EmissionParameterContainer.diceRandomNumberInInterval(minimalMeanPerComponent[i], maximalMeanPerComponent[i]);
    		standardDeviation[i] = EmissionParameterContainer.diceRandomNumberInInterval(minimalStandardDeviationPerComponent[i], maximalStandardDeviationPerComponent[i]);
    	}
    	// --- create new mixture of normals ---
    	emissionFunctions[state] = new LandeRen_2(numberOfMixtureComponents,
    													mean,
    													standardDeviation,
    													mixtureWeights);
    }
    
    /**
     * Returns the probability density at position <code>emission</code> in state <code>state</code>.
     *
     * @param state The state for which the density should be returned
     * @param emission The emission for which the density should be returned
     * @return The value of the density function
     */
    public double getEmissionDensity(int state, double emission){
    	return emissionFunctions[state].getDensity(emission);
    }
    
    
    /////////////////////// GETTER & SETTER ///////////////////////////
    
    /**
     * Creates a deep copy of this object.
     *
     * @return A deep copy of this object
     * @see Cloneable
     */
    @Override
    public EmissionParameterContainer clone(){
    	EmissionParameterContainer res = new EmissionParameterContainer(this.numberOfStates);
    	// --- set emission parameters ---
    	for (int i=0; i<numberOfStates; i++){
    		res.emissionFunctions[i] = emissionFunctions[i].clone();
    	}    	
    	return res;
    }
    
    /**
     * Returns an emission simulated using the {@link LandeRen_2 mixture of normals} underlying the emission
     * probabillties for the given state. The function is chosen randomly, but taking into account the weights of the
     * different mixture components. It is chosen a number between zero and one using <code>componentCube</code>.
     * According to this the normal distribution is chosen which corresponds to the random number. At the beginning
     * by cummulating the provided weights. Then this normal distribution  is asked for an emission.
     *
     * @param state The state for which the emission should be generated
     * @param componentCube Dice which is used to randomly chose a mixture component
     * @param gaussian Dice done by a Gaussian distribution to chose the emission
     * @return A random emission generated by the mixtures of normals
     */
    public double diceEmission(int state, Random componentCube, Random gaussian) {
    	return emissionFunctions[state].diceEmission(componentCube, gaussian);
    }
    
    /**
     * Gives the number of mixture components per state.
     *
     * @return The number of mixture components per state (mixture components for state <i>i</i> are in
     * <code>result[i]</code>).
     */
    public int[] getNumberOfMixtureComponentsPerState(){
    	int[] numberOfMixtureComponents = new int[numberOfStates];
    	for (int i=0; i<numberOfStates; i++){
    		numberOfMixtureComponents[i] = emissionFunctions[i].getNumberOfMixtureCompoents();
    	}
    	return numberOfMixtureComponents;
    }
    
    
    /////////////////////// INFORMATION /////////////////////////////
    /**
     * Returns the relative frequency for the given mixture component of the given state
     * to emit the given emission.
     *
     * @param state The state, which emits
     * @param mixtureComponent The mixture component of the state
     * @param emission The emission
     * @return The relative frequency for the given component to emit the given emission
     */
    public double getRelativeFrequencyForEmission(int state, int mixtureComponent, double emission) {
        return emissionFunctions[state].getRelativeFrequencyUnderNormal(mixtureComponent,emission);
    }
    
    /**
     * Returns the density of the normal representing the given mixture component of the given state
     * at the position of the given emission.
     *
     * @param state The state, which emits
     * @param mixtureComponent The mixture component of the state
     * @param emission The emission
     * @return The density of the normal representing the given mixture component of the given state
     * at the position of the given emission
     */
    public double getDensityUnderNormal(int state, int mixtureComponent, double emission) {
        return emissionFunctions[state].getDensityUnderNormal(mixtureComponent,emission);
    }
    
    /**
     * Returns the weight multplied by the density of the given mixture component in the given state
     * at the position of the given emission.
     *
     * @param state The state, which emits
     * @param mixtureComponent The mixture component of the state
     * @param emission The emission
     * @return The weighted density for the given emission
     */
    public double getWeightedDensityUnderNormal(int state, int mixtureComponent, double emission) {
        return emissionFunctions[state].getWeightedDensityUnderNormal(mixtureComponent,emission);
    }
    
    /**
     * Returns the mean of the given mixture component of the given state.
     *
     * @param state The state, for which the mean should be returned
     * @param mixtureComponent The mixture component for which the mean should be returned
     * @return The mean of the given mixture component of the given state.
     */
    public double getMean(int state, int mixtureComponent) {
    	return emissionFunctions[state].getMeanOfMixtureComponent(mixtureComponent);
    }
    
    /**
     * Sets the mean of the given mixture component of the given state to the given value <code>value</code>.
     *
     * @param state The state, for which the mean should be set
     * @param mixtureComponent The mixture component for which the mean should be set
     * @param value The new value for the mean
     */
    public void setMean(int state, int mixtureComponent, double value) {
    	emissionFunctions[state].setMean(mixtureComponent, value);
    }
    
    /**
     * Sets the standard deviation of the given mixture component of the given state to the given value <code>value</code>.
     *
     * @param state The state, for which the standard deviation should be set
     * @param mixtureComponent The mixture component for which the standard deviation should be set
     * @param value The new value for the standard deviation
     */
    public void setStandardDeviation(int state, int mixtureComponent, double value) {
    	emissionFunctions[state].setStandardDeviation(mixtureComponent, value);
    }
    
    /**
     * Returns the standard deviation of the given mixture component of the given state.
     *
     * @param state The state, for which the standard deviation should be returned
     * @param mixtureComponent The mixture component for which the standard deviation should be returned
     * @return The standard deviation of the given mixture component of the given state.
     */
    public double getStandardDeviation(int state, int mixtureComponent) {
    	return emissionFunctions[state].getStandardDeviationOfMixtureComponent(mixtureComponent);
    }
    
    
    /**
     * Sets the weight of the given mixture component of the given state to the given value <code>value</code>.
     *
     * @param state The state, for which the mixture weight should be set
     * @param mixtureComponent The mixture component for which the mixture weight should be set
     * @param value The new value for the mixture weight
     */
    public void setMixtureWeight(int state, int mixtureComponent, double value) {
    	emissionFunctions[state].setMixtureWeight(mixtureComponent, value);
    }
    
    /**
     * Returns the weight of the given mixture component of the given state.
     *
     * @param state The state, for which the mixture weight should be returned
     * @param mixtureComponent The mixture component for which the mixture weight should be returned
     * @return The mixture weight of the given mixture component of the given state.
     */
    public double getMixtureWeight(int state, int mixtureComponent) {
    	return emissionFunctions[state].getWeightOfMixtureComponent(mixtureComponent);
    }
    
    
    ////////////////////////// CHECK ///////////////////////////////
    
    /**
     * Checks the emission function for the given state:
     * <ul>
     *  <li>There must at least on mixture component be given.</li>
     * 	<li>All mixture component must have a positive weight.</li>
     * 	<li>The sum of the weights must be one.</li>
     *  <li>The standard deviation must be positive.</li>
     * </ul>
     *
     * @param state The state, for which the emission function should be checked
     * @param output If true an output depending on the result is printed on <code>system.out</code>
     * @return True, if the emission function fulfills the above listed requests, else false
     */
    public boolean checkEmissionFunctions(int state, boolean output) {
    	if (output) System.out.println("Checking emission function of state '"+state+"':");
    	boolean res = emissionFunctions[state].isWellDefined(output);
    	if (output && res) System.out.println("Correct!");
    	return res;
    }
    
    
    
    
    ////////////////////////// PROTECTED CHECK ///////////////////////////////
    
    /**
     * Checks the given array <code>numberOfMixtureComponentsPerState</code>
     *
     * @param numberOfStates The number of states i.e. the array <code>numberOfMixtureComponentsPerState</code>
     * must have that number of entries
     * @param numberOfMixtureComponents The number of mixture components
     */
    protected static void checkNumberOfMixtureComponents(int numberOfStates, int[] numberOfMixtureComponents){
    	int length = numberOfMixtureComponents.length;
    	if (numberOfStates!=length) throw new RuntimeException("Error: The array 'numbersOfMixtures' must contain "+numberOfStates+" entries.");
    	for (int i=0; i<length; i++){
    		if (numberOfMixtureComponents[i]<1) throw new RuntimeException("Error: Numbers of mixture components must be greater than zero!");
    	}
    }
    
    
    /**
     * Checks the given array <code>minimalMean</code> and <code>maximalMean</code>.
     *
     * @param numberOfMixtures The number of states i.e. the array <code>minimalMean</code> and
     * <code>maximalMean</code> must have that number of entries
     * @param minimalMean The minimal mean for the components of each state
     * @param maximalMean The maximal mean for the components of each state
     */
    protected static void checkMeanRange(int numberOfMixtures, double[] minimalMean, double[] maximalMean){
    	int minimalMeanLength = minimalMean.length;
    	if (numberOfMixtures!=minimalMean.length || numberOfMixtures!=maximalMean.length) throw new RuntimeException("Error: The arrays 'minimalMean' and 'maximalMean' must contain "+numberOfMixtures+" entries.");;
    	for (int i=0; i<minimalMeanLength; i++){
    		if (minimalMean[i]>maximalMean[i])throw new RuntimeException("Error: Minimal mean must be less or equal than the maximal mean!");
    	}
    }
    
    
    /**
     * Checks the given array <code>minimalStandardDeviation</code> and <code>maximalStandardDeviation</code>.
     *
     * @param numberOfMixtures The number of states i.e. the array <code>minimalStandardDeviation</code> and
     * <code>maximalStandardDeviation</code> must have that number of entries
     * @param minimalStandardDeviation The minimal standard deviation for the components of each state
     * @param maximalStandardDeviation The maximal standard deviation for the components of each state
     */
    protected static void checkStandardDeviationRange(int numberOfMixtures, double[] minimalStandardDeviation, double[] maximalStandardDeviation){
    	int minimalStandardDeviationLength = minimalStandardDeviation.length;
    	if (numberOfMixtures!=minimalStandardDeviation.length || numberOfMixtures!=maximalStandardDeviation.length) throw new RuntimeException("Error: The arrays 'minimalMean' and 'maximalMean' must contain "+numberOfMixtures+" entries.");;
    	for (int i=0; i<minimalStandardDeviationLength; i++){
    		if (minimalStandardDeviation[i]>maximalStandardDeviation[i])throw new RuntimeException("Error: Minimal standard deviation must be less or equal than the maximal standard deviation!");
    		if (minimalStandardDeviation[i]<0)throw new RuntimeException("Error: Minimal standard deviation must be greater than zero!");
    		if (maximalStandardDeviation[i]<0)throw new RuntimeException("Error: Maximal standard deviation must be greater than zero!");
    	}
    }
    
    
    ///////////////////////////// SAVE /////////////////////////////
    
	/**
	 * Returns an xml representation of this {@link EmissionParameterContainer},
	 * which can be parsed by {@link EmissionParameterContainer#EmissionParameterContainer(StringBuffer)}.
	 *
	 * @return An xml representation of this {@link EmissionParameterContainer}.
	 */
	public StringBuffer toXML(){
		StringBuffer result = new StringBuffer(1000);
		XMLParser.appendIntWithTags(result,numberOfStates,"NumberOfMixtures");
		// --- print emission functions ---
		StringBuffer mixture = new StringBuffer(1000);
		StringBuffer mixtureComponent;
		for (int i=0; i<numberOfStates; i++){
			mixtureComponent = emissionFunctions[i].toXML();
			XMLParser.addTags(mixtureComponent, "Component"+i);
			mixture.append(mixtureComponent);
		}
		XMLParser.addTags(mixture, "EmissionFunctions");
		result.append(mixture);
		// ---- return ----
		XMLParser.addTags(result, XML_TAG);
		return result;
	}

	/**
	 * Loads the xml representation for an {@link EmissionParameterContainer} and sets the fields of this object.
	 *
	 * @param buffer A xml representation of an {@link EmissionParameterContainer}.
	 * @throws NonParsableException If the representation could not be parsed.
	 */
	public void fromXML(StringBuffer buffer) throws NonParsableException{
		StringBuffer content = XMLParser.extractForTag(buffer,XML_TAG);
		numberOfStates = XMLParser.extractIntForTag(content, "NumberOfMixtures");
		// ---- array of mixtures of normals to fill ----
		emissionFunctions = new LandeRen_2[numberOfStates];
		// ---- deserialize emission functions ---
		StringBuffer mixture = XMLParser.extractForTag(content,"EmissionFunctions");
		for (int i=0; i<numberOfStates; i++){
			emissionFunctions[i] = new LandeRen_2(XMLParser.extractForTag(mixture, "Component"+i));
		}
	}

    ///////////////////////////// PRINT /////////////////////////////
    
    /**
     * Returns a text representation of the model.
     *
     * @return A text representation of the model
     */
    @Override
    public String toString(){
    	String res = "";
    	for (int i=0; i<numberOfStates; i++){
    		res += "State "+i+"\n";
    		res += emissionFunctions[i].toString();
    		if (i<numberOfStates-1){
    			res += "\n\n";
    		}
    	}
    	
    	return res;
    }
    
    
    /**
     * Returns a text representation of the model.
     *
     * @param externalRepresentation An array containing the external representations for the states,
     * i.e for state <i>i</i> the external name is stored in <code>externalRepresentation[i]</code>.
     * @return A text representation of the model
     */
    public String toString(String[] externalRepresentation){
    	String res = "";
    	for (int i=0; i<numberOfStates; i++){
    		res += "State '"+externalRepresentation[i]+"'\n";
    		res += emissionFunctions[i].toString();
    		if (i<numberOfStates-1){
    			res += "\n\n";
    		}
    	}
    	
    	return res;
    }
    
    
    ///////////////////////////// UTILITY /////////////////////////////
    
    /**
	 * Returns a random number chosen between <code>min</code>
	 * and <code>max</code>.
	 *
	 * @param min The minimal number
	 * @param max The maximal number
	 * @return A random number chosen between <code>min</code>
	 * and <code>max</code>
	 */
	public static double diceRandomNumberInInterval(double min, double max){
		Random dicer = new Random();
		return min + dicer.nextDouble()*(max-min);
	}
}
