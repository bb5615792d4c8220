/*
 * Estimates and evaluates a homogeneous discrete Markov chain of order d over a single alphabet of
 * size a. Counts from a sample are added into the tables q[0..d], and each row of a cells is then
 * normalised into a conditional distribution. In q[j], an index is a window of j+1 symbols read as
 * a base-a number with the newest symbol last. q[0..d-1] describe the first d symbols of a
 * sequence and q[d] every transition after that, and the scoring methods walk a sequence with the
 * same sliding index. A model must be trained before it is scored, and the MPE and MAPE modes add
 * pseudocounts before normalising.
 */
package de.alvitro.seqsignals.models.library.generative.factorial.graphbased.directed.discrete.MM;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.data.AlphabetContainer;
import de.alvitro.seqsignals.data.AlphabetContainerParameterSet;
import de.alvitro.seqsignals.data.Sample_2;
import de.alvitro.seqsignals.data.Sequence;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.parameters.Parameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.ParameterSetContainer;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;
import de.alvitro.seqsignals.platform.parameters.validation.NumberValidator;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * computes markov chain of order d, p(x_{j+1} | x_j .... x_{j-d}) for discrete sequences
 * taking the alphabet A (|A| = a), p(x_{j+1} | x_{j} ... x_{j-d}) is modelled as a
 * tabular distribution, i.e. stored in a table of size ( a^d x a )
 * if the order is higher or equal than the sequence length, then the conditional distribution
 * is estimated as well (smaller than d)
 */
public class HomMarkovModel extends AbstractModel implements Serializable {

  /**
   * Threshold for the running product in getLogProbFor: once the product drops below it, the
   * product so far is moved into the log sum, so later factors keep multiplying a value that is
   * not close to underflow.
   */
  private static final double MINVAL = 1.E-307;

  /**
   * Estimation modes; any other byte makes the constructor throw. Only MPE and MAPE add
   * pseudocounts during training, and MLE uses the plain counts.
   */
  public static final byte MLE = 1;
  public static final byte MPE = 2;
  public static final byte MAPE = 3;

  private byte trainingMode;
  private double[] pseudoCount; // pseudo_{j,x_j}, returns the pseudoCounts for p(x_j | x_{j-1} ...x_{j-d})
  private double[][] q; // conditional probability tables for the positions 0 .. d
  private int alphLength;  //length of the alphabet
  private int d; // order of the Markov chain
  private boolean trained = false;
  /**
   * ap[i] holds a^i for i = 0..d. It is the place value of a symbol inside a window index and the
   * size of one block when counts are marginalised.
   */
  private int[] ap;
  private boolean trainStartProbs = true; //indicates if the starting q s must be trained

  /**
   *
   * @param alphabetC
   * @param d // order of the Markov chain => distributions for the first d elements are
   *                    estimated from the given sequence
   * @param trainingMode // possible are HomMarkovModel.MLE, HomMarkovModel.MPE and
   *                        HomMarkovModel.MAPE
   * @throws Exception
   */

  /**
   * The parameters of the platform for a {@link HomMarkovModel}: the discrete alphabet and the
   * order; the model is estimated by maximum likelihood.
   */
  public static class HomMarkovModelParameterSet extends ParameterSet {

    public HomMarkovModelParameterSet(Class<? extends HomMarkovModel> instanceClass) {
      super(instanceClass);
    }

    public HomMarkovModelParameterSet(StringBuffer representation) throws NonParsableException {
      super(representation);
    }

    protected void loadParameters() throws Exception {
      parameters = new ArrayList<Parameter>();
      parameters.add(new ParameterSetContainer("Alphabet", "The alphabet of the sequences.", new AlphabetContainerParameterSet(true, false)));
      parameters.add(new SimpleParameter(SimpleParameter.INT, "Order", "The order of the Markov chain.", true, new NumberValidator(0, Integer.MAX_VALUE)));
    }

    public String getInstanceName() {
      return "Homogeneous Markov model";
    }

    public String getInstanceComment() {
      return "A homogeneous Markov chain of a given order.";
    }
  }

  public HomMarkovModel(HomMarkovModelParameterSet parameters) throws Exception{
    this(new AlphabetContainer((AlphabetContainerParameterSet) parameters.getParameterAt(0).getValue()), (Integer) parameters.getParameterAt(1).getValue());
  }

  /**
   * Restores a model from its XML-representation, see {@link #toXML()}.
   */
  public HomMarkovModel(StringBuffer representation) throws NonParsableException{
    super(null, 0);
    fromXML(representation);
  }

  public HomMarkovModel(AlphabetContainer alphabetC, int d) throws Exception{
    // Defaults to MLE with gamma 0, so the pseudocounts stay zero and are never added.
    this(alphabetC, d, MLE, 0.0);
  }

  public HomMarkovModel(AlphabetContainer alphabetC, int d, Sample_2 data) throws Exception{
    this(alphabetC, d, MLE, 0.0, data);
  }

  public HomMarkovModel(AlphabetContainer alphabetC, int d, byte trainingMode, double gamma) throws Exception{
    this(alphabetC, d, trainingMode, gamma, null);
  }

  public HomMarkovModel(AlphabetContainer alphabetC, int d, byte trainingMode,
                        double gamma, Sample_2 data) throws Exception {
      super(alphabetC, 0);
      // Only the alphabet length at position 0 is read, so every position is assumed to use an
      // alphabet of this size.
      alphLength = (int) alphabetC.getAlphabetLengthAt(0);//length of the alphabet
      this.d = d;
      // computation of array ap[] = (a^0, ..., a^o)
      ap = new int[d+1];
      // Example: a = 4 and d = 2 give ap = {1, 4, 16}.
      ap[0] = 1;
      for (int i = 1; i <= d; i++) {
        ap[i] = ap[i-1]*alphLength;
      }
      // Must run after ap is filled, because the table sizes are taken from it.
      allocMemoryParams();
      if (trainingMode != MLE && trainingMode != MPE && trainingMode != MAPE){
        throw new Exception("Only estimation modes HomMarkovModel.MLE, HomMarkovModel.MPE and " +
                            "HomMarkovModel.MAPE possible.");
      }
      this.trainingMode = trainingMode;
      // Must run after trainingMode is set, because the mode decides how the pseudocounts are
      // built.
      initPseudocounts(gamma);
      if(data != null){
          train(data);
          // From here on the start tables stay fixed: later calls to train only clear, recount and
          // renormalise q[d].
          trainStartProbs = false;
      }
      else
          this.trainStartProbs = true;
      
      trained = (data != null);
  }

  private void initPseudocounts(double gamma){
      // pseudoCount[j] is added to every cell of q[j]. For MLE the array stays all zero.
      pseudoCount = new double[d +1];
      double c;
    if (trainingMode == MPE) {
        // MPE: pseudoCount[j] = gamma * a^(d-j). With a = 4, d = 2 and gamma = 1 the array is {16,
        // 4, 1}, so each shorter table gets the sum of the longer table's pseudocounts over one
        // symbol.
        pseudoCount[d] = gamma;
        for (int j = d - 1; j >= 0; j--) {
            pseudoCount[j] = alphLength * pseudoCount[j + 1];
            System.out.println(j + "   " + pseudoCount[j]);
        }
    }
    if (trainingMode == MAPE) {
        // MAPE: pseudoCount[j] = (gamma + 1) * a^(d-j) - 1. With a = 4, d = 2 and gamma = 1, c
        // runs 2, 8, 32 and the array is {31, 7, 1}.
        c = gamma + 1;
        for (int j = d; j >= 0; j--) {
            pseudoCount[j] = c - 1.;
            c *= alphLength;
        }
    }
  }

  private void allocMemoryParams(){
      // q[i] has a^(i+1) cells: one row of a next-symbol entries for each of the a^i contexts of
      // length i.
      q = new double[d+1][];
      for (int i = 0; i <= d; i ++)
        q[i] = new double[ap[i]*alphLength]; // array for positions 0.. , for alphabet A, array of length a^{i+1}
  }

  /**
   * wrapper for the train method taking weights
   */
  public void train(Sample_2 data) throws Exception{
    this.train(data, null);
  }

  /**
   * method that takes a set of sequences, calculates the
   * conditional probabilities and writes them to q
   * the number of elements has to be the same as the number of weights,
   * Important: the traning works with the following assumption:
   * alphabets.getAAlphabetLengthAt(0) == alphabets.getAAlphabetLengthAt(i)  for all i <=d
   */
  public void train(Sample_2 data, double[] weight) throws Exception{
    // A null weight array means that every sequence counts with weight 1.
    if ( (weight != null) && (data.getNumberOfElements() != weight.length) ){
      throw new Exception("Number of elements NOT equal to number of weights!\n"+
                          "weights: " + weight.length + ", elements: "+data.getNumberOfElements());
    }
    //initialize the conditional distributions to zero
    if (trainStartProbs){ // q should be trained for getting the starting probs
        // Clearing is needed because counts are added in place. The start tables are cleared only
        // when they are about to be retrained.
        for (int i = 0; i < q.length; i++)
          for (int j = 0; j < q[i].length; j++)
            q[i][j] = 0;
    }
    else{
        for (int i = 0; i < q[d].length; i++)
            q[d][i] = 0;
    }


    int noOfSeq = data.getNumberOfElements();
    if (trainStartProbs){
        if (weight==null){
            for (int i=0; i < noOfSeq; i++){
                // Each sequence adds its (d+1)-windows to q[d] and its first d prefixes to
                // q[0..d-1].
                addCountsTransProbsSeq(data.getElementAt(i), 1);
                addFirstCountsStartProbsSeq(data.getElementAt(i), 1);
            }
        }
        else{//with weights
            for (int i=0; i < noOfSeq; i++){
                addCountsTransProbsSeq(data.getElementAt(i), weight[i]);
                addFirstCountsStartProbsSeq(data.getElementAt(i), weight[i]);
            }
        }
        // The order matters here: marginalising must follow all the counting and come before the
        // pseudocounts, so that pseudocounts are never summed down into the shorter tables.
        addAdCountsStartProbs(); //adds the not directly observed counts internaly
        if((trainingMode == MPE) || (trainingMode== MAPE)) //add the pseudocounts for MP and MAP estimations
            addPseudoCounts();
        calculateCondProbs();
    }
    else{
        if (weight==null){
            for (int i=0; i < noOfSeq; i++){
                addCountsTransProbsSeq(data.getElementAt(i), 1);
            }
        }
        else{//with weights
            for (int i=0; i < noOfSeq; i++){
                addCountsTransProbsSeq(data.getElementAt(i), weight[i]);
            }
        }
        // Only q[d] gets pseudocounts in this branch, because the start tables keep their earlier
        // probabilities.
        if((trainingMode == MPE) || (trainingMode== MAPE)) //add the pseudocounts for MP and MAP estimations
            addPseudoCountsTransProbs();
        calculateCondProbsTrans();
    }
    trained = true;
  }

    /**
     * Adds w to q[d] for every window of d+1 consecutive symbols, and a sequence no longer than d
     * adds nothing. Example with a = 4, d = 2 and symbols 1,2,3,0: the first window is 1*16+2*4+3
     * = 27, and the next is (27-16)*4+0 = 44.
     */
    private void addCountsTransProbsSeq(Sequence seq, double w) {
        int idx = 0;
        // count markov chain sequences
        if(seq.length() <= d)
            return;
        for (int k =0; k <= d; k++)
            idx += seq.discreteVal(k)*ap[d-k];
        q[d][idx] += w;
        for (int k = d+1; k < seq.length(); k++) {
            idx -= ap[d]*seq.discreteVal(k-d-1);
            idx = idx*alphLength + seq.discreteVal(k);
            q[d][idx] += w;
        }
    }

    /**
     * Adds w to q[j] for the prefix of length j+1, with j = 0..d-1, and stops early for short
     * sequences. With a = 4, the prefix 1,2 goes to q[0][1] and q[1][6].
     */
    private void addFirstCountsStartProbsSeq(Sequence seq, double w) {
        int idx = 0, j;
        // count transient sequences
        for (j =0; j < d && j < seq.length(); j++) {
            idx = idx*alphLength + seq.discreteVal(j);
            q[j][idx] += w;
        }
    }

  /**
   * Calculates the not directly observable probabilities for the starting probabilites
   */
    private void addAdCountsStartProbs(){

        // For j from d down to 1, q[j] is split into a blocks of a^j cells by its oldest symbol,
        // and cell k of every block is added to q[j-1][k]. pos is the start of the current block.
        // Going downwards lets each level pass on what it got from above together with its own
        // prefix counts.
        int pos = 0;
        //add adjoint counts: marginalise the counts of position j onto position j-1
        for (int j = d; j > 0; j--) {
          for (int l = 0; l < alphLength; l++) {
            for (int k = 0; k < ap[j]; k++){
              q[j - 1][k] += q[j][k + pos];
            }
            pos += ap[j];
          }
          pos = 0;
        }

  }

  /**
   *Calculates the pseudo counts needed for the q distributions p(x_1 .. x_d)
   */
  private void addPseudoCountsStartProbs(){
        //add pseudo counts
        for (int j = 0; j < d; j++) {
          for (int k = 0; k < q[j].length; k++){
            q[j][k] +=pseudoCount[j];
          }
        }
  }

  private void addPseudoCountsTransProbs(){
        //add pseudo counts
            for (int k = 0; k < q[d].length; k++)
              q[d][k] += pseudoCount[d];
  }

  private void addPseudoCounts(){
      addPseudoCountsStartProbs();
      addPseudoCountsTransProbs();
  }

  private void calculateCondProbs(){
      calculateCondProbsStart();
      calculateCondProbsTrans();
  }

  /**
   * Calculates the prior starting probabilities of the observed Symbols
   * p(x_1 .. x_d)
   */
  private void calculateCondProbsStart(){
      // now calculate conditional distribution
      int j, k, symbol;
      double sum;
      // Covers q[0..d-1] only; q[d] is normalised by calculateCondProbsTrans.
      for (j =0; j < q.length - 1; j++) {
        // A row is a run of a cells that share one context, with the newest symbol varying
        // fastest. Dividing by the row sum turns the counts into p(next symbol | context).
        for (k = 0; k < q[j].length; k+=alphLength) { // q[j] starts inner array at k
          sum = 0.;
          for (symbol = 0; symbol < alphLength; symbol ++)
            sum += q[j][k + symbol];
          /*if the row is never observed in the sample, we don't have to do anything,
           * since all the entries are already zero, since we initialized them as zero
           */
          if(sum != 0){
            for (symbol = 0; symbol < alphLength; symbol ++)
              q[j][k + symbol] /= sum;
          }
        }
      }
  }

  /**
   * Calculates the conditional probabilities of the transition probabilities p(x_d| x_{d-1}...x_0)
   */
  private void calculateCondProbsTrans(){
      // now calculate conditional distribution
      int k, symbol;
      double sum;
      // Applies the same row normalisation to q[d]. A row whose context was never seen and got no
      // pseudocount stays all zero, so that context scores 0.
      for (k = 0; k < q[d].length; k+=alphLength) { // q[j] starts inner array at k
        sum = 0.;
        for (symbol = 0; symbol < alphLength; symbol ++)
          sum += q[d][k + symbol];
        /*if the row is never observed in the sample, we don't have to do anything,
         * since all the entries are already zero, since we initialized them as zero
         */
        if(sum != 0){
          for (symbol = 0; symbol < alphLength; symbol ++)
            q[d][k + symbol] /= sum;
        }
      }
  }


    public double getProbFor(Sequence sequence) throws Exception {
        return getProbFor(sequence, 0,sequence.length() - 1);
    }

  /*
   * Calculates the probability, that a certain sequence occurs
   */
    public double getProbFor(Sequence sequence, int startpos) throws Exception {
        return getProbFor(sequence,startpos, sequence.length() - 1);
    }

    /*
     * Calculates the probability, that a certain sequence occurs
     */
    public double getProbFor(Sequence seq, int start, int stop) throws Exception {
        int j, idx,  len;
        double prob = 1.;
        if (!trained)
          throw new Exception("Untrained Model");
        // start and stop are both inclusive positions.
        if (start > stop || stop >= seq.length())
          throw new Exception("Positions out of range");

        len = stop - start  + 1;

        // The first symbol is scored by q[0]. Symbols start+1..start+d are then scored by q[1..d]
        // with a growing prefix index, so the last of them already uses q[d] with a full window.
        idx   = seq.discreteVal(start);
        prob *= q[0][idx];
        // j < len stops early when the range is shorter than d+1. In that case the transition loop
        // below does not run either, since its first position is past stop.
        for (j=1; j <= d && j < len; j++) {//"start probs"
          idx = idx*alphLength + seq.discreteVal(start + j);
          prob *= q[j][idx];
        }
        //"transition probs"
        for (j=start + d + 1; j <= stop; j++) {
          // Slides the window: the symbol leaving it is removed at place value a^d and the new
          // symbol is appended, as in addCountsTransProbsSeq.
          idx -= ap[d]*seq.discreteVal(j - d -1);
          idx = idx*alphLength + seq.discreteVal(j);
          prob *= q[d][idx]; //getting cond prob for symbol at j
        }
        return prob;
    }


    /*    get log prob of sequence
     */
    public double getLogProbFor(Sequence sequence) throws Exception {
        return getLogProbFor(sequence,0, sequence.length() - 1);
    }

    /*    get log prob of sequence
     */
    public double getLogProbFor(Sequence sequence, int startpos) throws Exception {
        return getLogProbFor(sequence,startpos, sequence.length() - 1);
    }

  /**
   * Calculates the logarithmic probability, that a certain sequence occurs
   */
  public double getLogProbFor(Sequence seq, int start, int stop)
      throws Exception {
    int j,  idx, len;
    double prob = 1., logProb = 0., lastProb = 1.;
    if (!trained)
      throw new Exception("Untrained Model");
    // Unlike getProbFor, this method rejects a sequence whose alphabet container is inconsistent
    // with the model's.
    if(!alphabets.checkConsistency(seq.getAlphabetContainer()))
        throw new Exception("Sequence alphabet and training data alphabet inconsistent!");
    if (start > stop || stop >= seq.length())
      throw new Exception("Positions out of range");

    len = stop - start + 1;
    idx = seq.discreteVal(start);
    //"start probs"
    prob = q[0][idx];
    // Double.MIN_VALUE is the smallest positive double, so this catches only a factor of zero,
    // whose log is negative infinity.
    if(prob < Double.MIN_VALUE)
        return Double.NEGATIVE_INFINITY;
    for (j = 1; j <= d && j < len; j++) {
      idx = idx * alphLength + seq.discreteVal(start + j);
      lastProb = prob;
      prob *= q[j][idx];
      // avoid underflow: move the product so far into the log sum
      if (prob < MINVAL) {
        // lastProb is the product before the current factor and is still positive, so its log is
        // finite. The product then restarts from the current factor alone: with prob 1e-200 and a
        // factor of 1e-120, log(1e-200) is added and prob becomes 1e-120.
        logProb += Math.log(lastProb);
        prob = q[j][idx];
        if (prob < Double.MIN_VALUE)
          return Double.NEGATIVE_INFINITY;
      }
    }
    //"transition probs"
    for (j = start + d + 1; j <= stop; j++) {
      idx -= ap[d] * seq.discreteVal(j - d - 1);
      idx = idx * alphLength + seq.discreteVal(j);
      lastProb = prob;
      prob *= q[d][idx];
      if (prob < MINVAL) {
        logProb += Math.log(lastProb);
        prob = q[d][idx];
        if (prob < Double.MIN_VALUE)
          return Double.NEGATIVE_INFINITY;
      }
    }
    // The product left over after the last fold is added at the end.
    logProb += Math.log(prob);
    return logProb;
  }




  public String toString() {
        return "";
    }


    public boolean isTrained(){
        return trained;
    }

    public double[] getModelInfo(){
        return new double[0];
    }

    /*  calculates and returns the probability of the given matrix q
     */
    public double getPriorProb() throws Exception {
        // Exponentiates the log prior, so the result is 1 for MLE.
        return Math.exp(getPriorLogProb());
    }


    /**
     *  calculates and returns the logarithmised probability of the given matrix q
     * @throws Exception
     * @return double
     */
  public double getPriorLogProb() throws Exception {
    if (!trained)
      throw new Exception("Untrained Model");

    double prob = 0.;
    if (trainingMode == MPE) {
      for (int j = 0; j < q.length; j++) {
        // MPE sums (pseudoCount[j] - 1) * log q[j][k] over all cells, which is the exponent form
        // of a Dirichlet density with parameters pseudoCount[j].
        double expDir = pseudoCount[j] - 1.0;
        for (int k = 0; k < q[j].length; k++) {
          prob += expDir*Math.log(q[j][k]);
        }
      }
      return prob;
    }
    if (trainingMode == MAPE) {
      for (int j = 0; j < q.length; j++) {
        for (int k = 0; k < q[j].length; k++) {
          // MAPE uses the pseudocounts themselves as exponents; they were built as
          // (gamma+1)*a^(d-j) - 1 in initPseudocounts.
          prob += pseudoCount[j]*Math.log(q[j][k]);
        }
      }
      return prob;
    }
    // MLE has no prior, so its log prior is 0.
    return 0;
  }


    /**
     *
     * @return double always 0.0
     * @throws Exception
     */
    public double getLogPriorTerm() throws Exception {
        return 0;
    }


    public int getOrder(){
        return d;
    }

    /**
     * method that selects the index in the row depending on the distr
     * @param distr double[]
     * @param offset int first index of the row
     * @param length int last index of the row
     * @param random Random
     * @return int
     */
    private int chooseFromDistr(double[] distr, int offset, int length, Random random){
        double[] temp = new double[length - offset +1];
        int pos = 0;
        double sum = distr[offset];
        temp[0] = distr[offset];
        //calculate cumulated sum
        for (int i = 1; i < temp.length; i++){
            sum = sum + distr[offset + i];
            temp[i] =  (sum);
        }
        //draw number
        double randNo = random.nextDouble();
        while (randNo > temp[pos] && pos < temp.length){
            pos++;
        }
        return pos;
    }

  /**
   * @return the information of this instance as NumericalResultSet, if
   *         appropriate. null otherwise.@throws Exception
   */
  public NumericalResultSet getNumericalCharacteristics() throws Exception{
    return null;
  }


  /**
   * @return the information of this instance as XML-representation
   */
  public StringBuffer toXML(){
    StringBuffer buf = new StringBuffer();
    XMLParser.appendStorableWithTags(buf, alphabets, "alphabets");
    XMLParser.appendIntWithTags(buf, d, "order");
    XMLParser.appendIntWithTags(buf, trainingMode, "trainingMode");
    XMLParser.appendDoubleArrayWithTags(buf, pseudoCount, "pseudoCount");
    XMLParser.appendDouble2ArrayWithTags(buf, q, "q");
    XMLParser.appendBooleanWithTags(buf, trained, "trained");
    XMLParser.appendBooleanWithTags(buf, trainStartProbs, "trainStartProbs");
    XMLParser.addTags(buf, "HomMarkovModel");
    return buf;
  }


  /**
   * Restores the model from its XML-representation.
   * @param representation a StringBuffer holding a valid XML-representation of
   *                       a Parametrizable implementing Class
   * @throws de.alvitro.seqsignals.NonParsableException if the given String is not a valid XML-representation for this
   *                               object
   */
  public void fromXML(StringBuffer representation) throws NonParsableException{
    StringBuffer xml = XMLParser.extractForTag(representation, "HomMarkovModel");
    alphabets = (AlphabetContainer) XMLParser.extractStorableForTag(xml, "alphabets");
    d = XMLParser.extractIntForTag(xml, "order");
    trainingMode = (byte) XMLParser.extractIntForTag(xml, "trainingMode");
    pseudoCount = XMLParser.extractDoubleArrayForTag(xml, "pseudoCount");
    q = XMLParser.extractDouble2ArrayForTag(xml, "q");
    trained = XMLParser.extractBooleanForTag(xml, "trained");
    trainStartProbs = XMLParser.extractBooleanForTag(xml, "trainStartProbs");
    alphLength = (int) alphabets.getAlphabetLengthAt(0);
    ap = new int[d+1];
    ap[0] = 1;
    for (int i = 1; i <= d; i++) {
      ap[i] = ap[i-1]*alphLength;
    }
  }

  /**
   * @return the name of this instance.
   */
  public String getInstanceName(){
    return "HomogeneMarkovModel";
  }

}
