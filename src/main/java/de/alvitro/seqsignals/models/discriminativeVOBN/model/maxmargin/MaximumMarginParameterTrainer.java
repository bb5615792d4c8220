/*
 * Declares the state for fitting the parameters of a network of Node trees against two Sample_2
 * sets, one of sequences that contain a motif and one of sequences that do not, under a class
 * prior, together with a nested ParameterSet subclass for the trainer's settings. Each trained
 * quantity has four fields: the plain value and copies prefixed dk, fk and fkm1. The quantities
 * are the scalar gamma, the two class probabilities, the motif and decoy ParameterTree arrays, and
 * the motif and decoy eps arrays. The per-sequence denominators, the step lengths mu and startMu,
 * and the Lagrange value B sit beside these groups. The derivative methods take at most a sequence
 * index, a child index and a parent context, so they read the rest of their input from this
 * instance state. The trainer and its parameter set can each be built from a StringBuffer of XML,
 * and the trainer also declares toXML and fromXML.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model.maxmargin;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.ParameterTrainer;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;

import unnamed.Sample_2;
import unnamed.Sequence;

/**
 * Plugs into the training framework as a ParameterTrainer, so callers hand it the motif set, the
 * decoy set and the root nodes through trainParameters. It also implements Function, which is the
 * role getFunctionValueFor(double) takes alongside the gradient methods.
 */
public class MaximumMarginParameterTrainer extends ParameterTrainer
                implements Function {

   /**
    * Set from the learnpriors argument of the five-argument constructor. The parameter set's
    * constructor takes a value of the same name.
    */
   protected boolean learnpriors;

   /**
    * Set of all sequences in which the motif occurs.
    */
   protected Sample_2 motifs;

   /**
    * Set of all sequences in which the motif does not occur.
    */
   protected Sample_2 decoys;

   /**
    * Root nodes of all trees in the network.
    */
   private Node[] roots;


   /**
    * Apriori class probabilities.
    */
   protected APrioriClassProbability prior;


   /**
    * Weighting factor for the margin.
    */
   protected double gamma;
   /**
    * Together with gamma these three fields form the first of the four-field groups. The same dk,
    * fk and fkm1 prefixes recur for pMotif, pDecoy, the wjab tree arrays and the eps arrays, so a
    * maintainer adding a trained quantity should follow the same layout.
    */
   protected double dkgamma;
   protected double fkgamma;
   protected double fkm1gamma;


   /**
    * Initial step length to perform during the line search.
    */
   protected double startMu;

   /**
    * Step length to perform during the line search.
    */
   protected double mu;


   /**
    * Initial a priori probability for motifs.
    */
   protected double pMotif;

   /**
    * Second four-field group, built around pMotif. Its derivative comes from
    * getDerivativeForPMotif, which takes no arguments, so it works only from the fields of this
    * instance.
    */
   protected double dkpMotif;
   protected double fkpMotif;
   protected double fkm1pMotif;


   /**
    * Initial a priori probability for decoys.
    */
   protected double pDecoy;

   /**
    * Decoy counterpart of the pMotif group. Its derivative method, getDerivativeForPDecoy,
    * likewise takes no arguments.
    */
   protected double dkpDecoy;
   protected double fkpDecoy;
   protected double fkm1pDecoy;


   /**
    * List of all parameter values for the current iteration, for motifs.
    */
   protected PositionParameters.ParameterTree[] wjabMotif;

   /**
    * Same as wjabMotif but for decoys.
    */
   protected PositionParameters.ParameterTree[] wjabDecoy;

   /**
    * Each wjab array, motif or decoy, is mirrored by dk, fk and fkm1 arrays of the same element
    * type. Any code that resizes or reallocates one tree array has to do the same for its three
    * siblings and for the other class's four arrays.
    */
   protected PositionParameters.ParameterTree[] dkwjabMotif;
   protected PositionParameters.ParameterTree[] dkwjabDecoy;
   protected PositionParameters.ParameterTree[] fkwjabMotif;
   protected PositionParameters.ParameterTree[] fkwjabDecoy;
   protected PositionParameters.ParameterTree[] fkm1wjabMotif;
   protected PositionParameters.ParameterTree[] fkm1wjabDecoy;


   /**
    * Denominators for each sequence, for motif sequences and decoy sequences.
    */
   protected double[] denomMotifs;
   /**
    * Decoy counterpart of denomMotifs. The method setDenoms fills both arrays, and getDenomFor
    * selects a class through its boolean motif argument.
    */
   protected double[] denomDecoys;


   /**
    * List of epsilon values.
    */
   protected double[] epsMotifs;
   /**
    * Decoy counterpart of epsMotifs. It is read by getDerivativeForEpsilonDecoy, which, like the
    * motif version, is indexed by the position of a sequence in its sample.
    */
   protected double[] epsDecoys;

   /**
    * These six arrays give each eps array its dk, fk and fkm1 copies, one set for motifs and one
    * for decoys, following the same pattern as the scalar and tree groups above.
    */
   protected double[] dkepsMotifs;
   protected double[] dkepsDecoys;
   protected double[] fkepsMotifs;
   protected double[] fkepsDecoys;
   protected double[] fkm1epsMotifs;
   protected double[] fkm1epsDecoys;

   /**
    * Lagrange multiplicator.
    */
   protected double B;



   private int homogeneousOrder;
   private boolean homogeneous;


   protected int alphabetLength;

   protected double facK;

   /**
    * Holds the limit argument of the five-argument constructor. The methods limit(double) and
    * exceedsLimit(double) both test or adjust a single parameter value w against it.
    */
   protected double limit;



   /**
    * Builds the trainer from a class prior and a MaxMarginParameterSet. The learnpriors, gamma,
    * step length and limit settings therefore arrive packed in the set rather than as separate
    * arguments.
    */
   public MaximumMarginParameterTrainer(final APrioriClassProbability p,
                                        final MaxMarginParameterSet ps) {
      super();
      throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe type MaximumMarginParameterTrainer must implement the inherited abstract method ParameterTrainer.trainParameters(Sample, Sample, Node[])\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
   }


   /**
    * Rebuilds a trainer from XML. It declares NonParsableException, the same checked exception as
    * fromXML, so callers restoring a trainer handle one exception type on both paths.
    */
   public MaximumMarginParameterTrainer(final StringBuffer xml)
                   throws NonParsableException {
      super();
      throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe type MaximumMarginParameterTrainer must implement the inherited abstract method ParameterTrainer.trainParameters(Sample, Sample, Node[])\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
   }

   /**
    * Creates an initialized maximum margin parameter trainer.
    * @param prior A priori class probabilities.
    * @param learnpriors True if the class priors are learned.
    * @param gamma Initial value for gamma, the margin weighting scalar.
    * @param startMu Initial step size for the descent algorithm.
    * @param limit Limit for the parameter values.
    */
   public MaximumMarginParameterTrainer(final APrioriClassProbability prior,
                   final boolean learnpriors,
                   final double gamma,
                   final double startMu,
                   final double limit) {
      // Takes each setting separately. The gamma value given here is only the starting point for
      // the margin weight, and startMu is only the first step length, as the field comments for
      // gamma, startMu and mu distinguish.
      super();
      throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe type MaximumMarginParameterTrainer must implement the inherited abstract method ParameterTrainer.trainParameters(Sample, Sample, Node[])\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
   }

   /**
    * Returns the trainer under its base type ParameterTrainer, so callers that need the subclass's
    * members must cast the result.
    */
   @Override
   public ParameterTrainer clone_2() {
      throw new Error("Unresolved compilation problem: \n");
   }

   /**
    * Initializes the parameters.
    * @throws Exception
    */
   protected void initParams() throws Exception {
      throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
   }

   /**
    * Maps one parameter value w using the limit field. It shares its argument shape with
    * exceedsLimit, which returns a boolean for the same kind of value.
    */
   protected double limit(final double w) {
      throw new Error("Unresolved compilation problem: \n");
   }

   protected boolean exceedsLimit(final double w) {
      throw new Error("Unresolved compilation problem: \n");
   }

   /**
    * Takes no arguments and declares Exception, so the value it returns comes from the instance
    * state alone.
    */
   protected double getAlpha() throws Exception {
      throw new Error("Unresolved compilation problem: \n");
   }

   /**
    * Solves the lagrange function with a gradient descent method.
    * @throws Exception
    */
   protected void descent() throws Exception {
      throw new Error("Unresolved compilation problem: \n");
   }

   /**
    * Private helper that takes an epsilon value and a target probability. Its sibling getDenom
    * takes the epsilon alone, so the target probability only enters through this method.
    */
   private double getEnum(final double epsilon, final double pTarget) {
      throw new Error("Unresolved compilation problem: \n");
   }

   private double getDenom(final double epsilon) {
      throw new Error("Unresolved compilation problem: \n");
   }


   /**
    * Receives a wlcd array of the same ParameterTree type as the wjab, dkwjab, fkwjab and fkm1wjab
    * fields. Any one of those arrays, motif or decoy, can be passed here.
    */
   protected void update(final PositionParameters.ParameterTree[] wlcd) {
      throw new Error("Unresolved compilation problem: \n");
   }

   /**
    * Sets the initial gradients on every position of every sequence.
    * @throws Exception
    */
   protected void setGradientK() throws Exception {
      throw new Error("Unresolved compilation problem: \n");
   }


   /**
    * Sets a gradient for d0.
    * @throws Exception
    */
   private void setD0() throws Exception {
      throw new Error("Unresolved compilation problem: \n");
   }

   /**
    * Sets a gradient for dK.
    * @throws Exception
    */
   private void setDK() throws Exception {
      throw new Error("Unresolved compilation problem: \n");
   }


   /**
    * Computes the motif and the decoy denominators.
    *
    * @throws Exception
    * @see #getDenomFor(Sequence, boolean, int)
    */
   private void setDenoms() throws Exception {
      throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
   }


   /**
    * The boolean motif chooses the class, and r is an int next to the sequence. This method has
    * the same parameter list as calcDenomFor, and setDenoms names it as the way each entry of the
    * denominator arrays is obtained.
    */
   protected double getDenomFor(final Sequence seq,
                   final boolean motif,
                   final int r) {
      throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
   }


   /**
    * Same parameters as getDenomFor. It is protected, so a subclass can override it on its own.
    */
   protected double calcDenomFor(final Sequence seq, final boolean motif, final int r) {
      throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
   }

   /**
    * Gamma is a single scalar, so this derivative needs no index argument and uses both samples,
    * unlike the epsilon and wlcd derivatives, which each take a sequence or position index.
    */
   private double getDerivativeForGamma() throws Exception {
      throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
   }


   /**
    * Computes the gradient value for a single class conditional.
    * @param i The i'th sequence.
    * @return The value
    * @throws Exception
    */
   private double getDerivativeForEpsilonMotif(final int i) throws Exception {
      throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
   }


   /**
    * Decoy counterpart of getDerivativeForEpsilonMotif, with i indexing a sequence of the decoy
    * sample in the same way.
    */
   private double getDerivativeForEpsilonDecoy(final int i) throws Exception {
      throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
   }


   /**
    * @param i An output position (for which a node is a parent).
    * @param lcd A child node.
    * @param current Context of the parent (starting from parent and decending to the
    * the leaf)
    * @throws Exception
    */
   protected double getDerivativeForWlcdMotif(final int i, final int lcd,
                   final PositionParameters.ParentSymbol[] current) throws Exception {
      throw new Error("Unresolved compilation problems: \n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
   }


   /**
    * Decoy counterpart of getDerivativeForWlcdMotif. It takes the same output position, child
    * index and parent context, so a caller can pair the two for the same tree location.
    */
   protected double getDerivativeForWlcdDecoy(final int i, final int lcd,
                   final PositionParameters.ParentSymbol[] current) throws Exception {
      throw new Error("Unresolved compilation problems: \n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
   }


   /**
    * Protected and without arguments, so a subclass can change how the motif probability's
    * gradient is formed without touching the decoy version.
    */
   protected double getDerivativeForPMotif() throws Exception {
      throw new Error("Unresolved compilation problems: \n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
   }


   /**
    * Decoy counterpart of getDerivativeForPMotif, also without arguments.
    */
   protected double getDerivativeForPDecoy() throws Exception {
      throw new Error("Unresolved compilation problems: \n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n");
   }


   /**
    * Trains the parameters on the given motif and decoy sets.
    * @param motifSet The set of motif sequences.
    * @param decoySet The set of decoy sequences.
    * @param rootNodes The root nodes of the network.
    * @throws Exception
    */
   @Override
   public void trainParameters(final Sample_2 motifSet, final Sample_2 decoySet,
      final Node[] rootNodes) throws Exception {
      throw new Error("Unresolved compilation problem: \n\tSample cannot be resolved to a type\n");
   }


   /**
    * Evaluates the objective for a single scalar m. This matches the one-dimensional view a line
    * search over the step length needs.
    */
   public double getFunctionValueFor(final double m) throws Exception {
      throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");
   }


   /**
    * Produces the StringBuffer form that the XML constructor and fromXML take back in.
    */
   public StringBuffer toXML() {
      throw new Error("Unresolved compilation problem: \n");
   }


   /**
    * Reads state from a StringBuffer of XML, declaring the same NonParsableException as the XML
    * constructor.
    */
   public void fromXML(final StringBuffer xml) throws NonParsableException {
      throw new Error("Unresolved compilation problem: \n");
   }


   /**
    * Settings holder for the trainer. The trainer's first constructor receives an instance of it
    * together with a class prior.
    */
   public static class MaxMarginParameterSet extends ParameterSet {

      /**
       * Restores a parameter set from XML. It declares NonParsableException, the same exception as
       * the trainer's XML constructor.
       */
      public MaxMarginParameterSet(final StringBuffer xml)
                             throws NonParsableException {
           super((Class) null);
           throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe type MaximumMarginParameterTrainer must implement the inherited abstract method ParameterTrainer.trainParameters(Sample, Sample, Node[])\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
      }


      /**
       * Takes a subclass of MaximumMarginParameterTrainer as a bounded Class, so the set can be
       * tied to a specialised trainer type.
       */
      public MaxMarginParameterSet(
                      final Class<? extends MaximumMarginParameterTrainer> mcTrainerClass) {
           super((Class) null);
           throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe type MaximumMarginParameterTrainer must implement the inherited abstract method ParameterTrainer.trainParameters(Sample, Sample, Node[])\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
      }


      /**
       * Takes the same learnpriors, gamma, step length and limit values as the trainer's
       * five-argument constructor but leaves out the prior, which the trainer's first constructor
       * receives separately. The step length is named mu here and startMu there.
       */
      public MaxMarginParameterSet(final boolean learnpriors, double gamma,
                      double mu, double limit)
                             throws Exception {
           super((Class) null);
           throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe type MaximumMarginParameterTrainer must implement the inherited abstract method ParameterTrainer.trainParameters(Sample, Sample, Node[])\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");
      }


      /**
       * Narrows the return type to MaxMarginParameterSet and declares CloneNotSupportedException,
       * unlike the trainer's clone_2, which returns its base type and declares nothing.
       */
      public MaxMarginParameterSet clone_2() throws CloneNotSupportedException {
           throw new Error("Unresolved compilation problem: \n");
      }


      /**
       * Overrides the ParameterSet hook and declares SimpleParameter.DatatypeNotValidException, so
       * a value of the wrong type surfaces as that exception.
       */
      @Override
      protected void loadParameters() throws SimpleParameter.DatatypeNotValidException {
           throw new Error("Unresolved compilation problem: \n");
      }

      /**
       * Overrides ParameterSet to give the name of this kind of parameter set.
       */
      @Override
      public String getInstanceName() {
           throw new Error("Unresolved compilation problem: \n");
      }


      /**
       * Overrides ParameterSet to give the descriptive text that goes with the instance name.
       */
      @Override
      public String getInstanceComment() {
           throw new Error("Unresolved compilation problem: \n");
      }

   }
}
