/*
 * Declares an abstract classifier base that extends AbstractClassifier and can be built from a
 * ParameterSet, from a StringBuffer, or from explicit pruning, prior, alphabet, class-probability
 * and trainer objects. Subclasses supply the scoring per sequence (a log likelihood for each class
 * number and a log likelihood ratio), structure and parameter training in weighted and unweighted
 * forms, a subclass-specific copy, and a StringBuffer-to-StringBuffer hook. The subclasses and
 * this class share state through protected fields: a pruning algorithm, a prior, an array of tree
 * roots, a trained flag, class probabilities, a parameter trainer and a ParameterSet. The one
 * private field is the alphabet, which subclasses reach only through setAlphabet and
 * getAlphabetContainer. Two abstract nested ParameterSet subclasses describe how instances are
 * configured: one takes a prior and class probability, the other takes a classifier type.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.classifier.AbstractClassifier;
import de.alvitro.seqsignals.models.discriminativeVOBN.classpriors.APrioriClassProbability;
import de.alvitro.seqsignals.models.discriminativeVOBN.priors.Prior;
import de.alvitro.seqsignals.models.discriminativeVOBN.pruning.PruningAlgo;
import de.alvitro.seqsignals.platform.InstantiableFromParameterSet;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;
import de.alvitro.seqsignals.platform.results.ResultSet;

import unnamed.AlphabetContainer;
import unnamed.Sample_2;
import unnamed.Sequence;

/**
 * <p>
 * Title: DicriminativeVOBN
 * </p>
 * <p>
 * Description: This class is a super class of all discriminative VOBN
 * implementations.
 * </p>
 * <p>
 * The concrete bodies of this class could not be compiled, so every
 * non-abstract member fails with an {@link Error}.
 * </p>
 */
public abstract class DiscriminativeVOBN
    extends AbstractClassifier implements InstantiableFromParameterSet {

    /**
     * These six public int codes run from 0 to 5 with no gaps, so a range check against 0 and 5
     * covers them all. They are plain ints rather than an enum, so the type system never stops
     * some other int from being passed where one of them is expected.
     */
    public static final int ONYLMOTIFWEIGHTEDSTRUCTURE = 0;
    public static final int ONLYDECOYWEIGHTEDSTRUCTURE = 1;
    public static final int ONYLMOTIFSTRUCTURE = 2;
    public static final int ONLYDECOYSTRUCTURE = 3;
    public static final int BOTHWEIGHTEDSTRUCTURE = 4;
    public static final int BOTHUNWEIGHTEDSTRUCTURE = 5;
    /**
     * This field is static and not final, so one value is shared by every instance of every
     * subclass, and a write from any of them is seen by all. As declared here it has no
     * initializer, so Java starts it at 0.0 until some code assigns it.
     */
    protected static double LOG2;

    /*
    * Member variables used by all implementations of the discriminative VOBN.
    * Note: classProb is not used by all implementations.
    */
    /** Algorithm for pruning nodes or branches of trees in the models. */
    protected PruningAlgo prune;
    /** Prior distribution (probability) for sequences. */
    protected Prior prior;
    /** Roots of the trees of the model. */
    protected Node[] roots;
    /** Indicates if the model is trained already or not. */
    protected boolean isTrained;
    /** Contains the used alphabet of the model. */
    private AlphabetContainer alphabet;
    /** A priori class probabilities of the model. */
    protected APrioriClassProbability classProb;
    /**
     * Parameter trainer for training the parameters of the model.
     */
    protected ParameterTrainer parTrainer;

    /**
     * This field is protected and not final, so subclasses may read it and also replace it. It is
     * separate from the ParameterSet that fromParameterSet and the ParameterSet constructor
     * receive as an argument.
     */
    protected ParameterSet parameters;

    /**
     * The single-set form of configuration. The form for two models below takes three ParameterSet
     * arguments instead of one.
     */
    public void fromParameterSet(ParameterSet parameterSet) throws Exception {
        throw new Error("Unresolved compilation problems: \n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
    }

    /**
     * This form takes three ParameterSet arguments in a fixed order: parameterSet, then
     * parameterSet0, then parameterSet1. All three have the same type, so swapping them still
     * compiles and only shows up in behaviour.
     */
    public void fromParameterSetForTwoModel(ParameterSet parameterSet,
                                            ParameterSet parameterSet0,
                                            ParameterSet parameterSet1) throws
        Exception {
        throw new Error("Unresolved compilation problems: \n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
    }

    /**
     * This constructor is configured from a ParameterSet. It is one of three constructors, chosen
     * by argument type: a ParameterSet, a StringBuffer, or the six explicit component objects.
     */
    public DiscriminativeVOBN(ParameterSet parameters) {
        // The cast names de.alvitro.seqsignals.data.AlphabetContainer, which is a different type
        // from the imported unnamed.AlphabetContainer used by the alphabet field and its
        // accessors. With the cast, the call selects the superclass constructor whose parameter
        // accepts the data-package type.
        super((de.alvitro.seqsignals.data.AlphabetContainer) null);
        throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.classifier.WeightedAbstractClassifier cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tCannot override the final method from AbstractClassifier\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tPair cannot be resolved to a type\n\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getMaxOfCC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tThe method getAUC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tAlphabetContainer cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
    }

    /**
     * This constructor takes an XML representation in a StringBuffer. It declares
     * NonParsableException, the same checked exception that fromXML declares, so restoring through
     * either path needs the same handling.
     */
    public DiscriminativeVOBN(StringBuffer xml) throws NonParsableException {
        // As in the other constructors, the cast to the data-package AlphabetContainer decides
        // which superclass constructor receives the null.
        super((de.alvitro.seqsignals.data.AlphabetContainer) null);
        throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.classifier.WeightedAbstractClassifier cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tCannot override the final method from AbstractClassifier\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tPair cannot be resolved to a type\n\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getMaxOfCC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tThe method getAUC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tAlphabetContainer cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
    }

    /**
     * The cont parameter has the imported unnamed.AlphabetContainer type, not the data-package
     * type handed to the superclass. The parTrainer parameter shadows the field of the same name,
     * so inside this body the field can be reached only as this.parTrainer.
     */
    public DiscriminativeVOBN(PruningAlgo prune, Prior prior, int score,
                              AlphabetContainer cont,
                              APrioriClassProbability dist,
                              ParameterTrainer parTrainer) {

        // The superclass receives a cast null of the data-package AlphabetContainer rather than
        // cont, because the two AlphabetContainer types differ.
        super((de.alvitro.seqsignals.data.AlphabetContainer) null);
        throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.classifier.WeightedAbstractClassifier cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tCannot override the final method from AbstractClassifier\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tPair cannot be resolved to a type\n\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getMaxOfCC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tThe method getAUC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tAlphabetContainer cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");

    }

    /**
     * The alphabet field is private, so a subclass can change it only through this method or
     * through the constructor that takes an AlphabetContainer. This method is protected, which
     * keeps it out of reach of unrelated callers outside the package.
     */
    protected void setAlphabet(AlphabetContainer cont) {
        throw new Error("Unresolved compilation problems: \n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
    }

    /**
     * The fully qualified return type is the same PruningAlgo that is imported above, so it
     * matches the type of the prune field.
     */
    public de.alvitro.seqsignals.models.discriminativeVOBN.pruning.PruningAlgo
        getPruningAlgo() {

        throw new Error("Unresolved compilation problem: \n");

    }

    /**
     * This method produces the StringBuffer form of the model. It is the counterpart of fromXML
     * and of the StringBuffer constructor, which both consume a StringBuffer.
     */
    @Override
    public StringBuffer toXML() {

        throw new Error("Unresolved compilation problems: \n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n");

    }

    /**
     * The result is a two-dimensional double array. treeType is a plain int, and both samples use
     * the Sample_2 type that the training methods take.
     */
    public double[][] getConditionalMutualInformationFor(int treeType,
        Sample_2 motif, Sample_2 decoy) throws Exception {

        throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n");

    }

    /**
     * The three private getTreeFor overloads are told apart only by how many int arguments they
     * take: one, two or three. Every argument is an int, so Java cannot catch a call that swaps
     * model, treeType and classNumber; the compiler checks only the count.
     */
    private Node getTreeFor(int classNumber) throws Exception {

        throw new Error("Unresolved compilation problem: \n\tAlphabetContainer cannot be resolved to a type\n");

    }

    /**
     * This two-argument overload takes model first and treeType second. Passing them in the other
     * order compiles without complaint.
     */
    private Node getTreeFor(int model, int treeType) throws Exception {

        throw new Error("Unresolved compilation problems: \n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");

    }

    /**
     * This three-argument overload puts classNumber last, whereas the one-argument overload takes
     * classNumber alone. Keep that order when adding calls.
     */
    private Node getTreeFor(int model, int treeType, int classNumber) throws
        Exception {

        throw new Error("Unresolved compilation problems: \n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");

    }

    /**
     * This method declares NonParsableException so that badly formed input surfaces as a checked
     * exception. The StringBuffer constructor declares the same exception.
     */
    @Override
    public void fromXML(StringBuffer xml) throws NonParsableException {

        throw new Error("Unresolved compilation problems: \n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");

    }

    /**
     * The parameter parTrainer shadows the protected field of the same name, so any assignment
     * inside this method must be written against this.parTrainer to reach the field.
     */
    public void setParameterTrainer(ParameterTrainer parTrainer) {

        throw new Error("Unresolved compilation problem: \n");

    }

    /**
     * The boolean result allows only two outcomes for each sequence. It also declares Exception,
     * so callers must handle checked failures during scoring.
     */
    public boolean classify(Sequence seq) throws Exception {

        throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");

    }

    /**
     * The threshold is named as a log value, on the same scale as the log likelihood ratio that
     * subclasses return from getLogLikelihoodRatioFor.
     */
    public double getLogThreshold() {

        throw new Error("Unresolved compilation problem: \n");

    }

    /**
     * Returns the log likelihood ratio for the given sequence.
     *
     * @param seq
     *            sequence to calculate the LLR for
     * @return LLR for the given sequence
     */
    public abstract double getLogLikelihoodRatioFor(Sequence seq) throws
        Exception;

    /**
     * Returns the log likelihood of the given sequence for the given class.
     */
    public abstract double getLogLikelihoodFor(Sequence seq, int classNumber) throws
        Exception;

    /**
     * This method is concrete, while getLogLikelihoodFor, which has the same parameters, is
     * abstract. Every subclass must therefore supply the log form, and this method is shared by
     * all of them.
     */
    public double getLikelihoodFor(Sequence seq, int classNumber) throws
        Exception {

        throw new Error("Unresolved compilation problem: \n\tSequence cannot be resolved to a type\n");

    }

    /**
     * The return type is the imported unnamed.AlphabetContainer, the same type as the private
     * alphabet field. It is not the data-package AlphabetContainer that the constructors hand to
     * the superclass.
     */
    public AlphabetContainer getAlphabetContainer() {

        throw new Error("Unresolved compilation problems: \n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n");

    }

    /**
     * A method and the protected field share the name isTrained. Java keeps fields and methods in
     * separate namespaces, so subclasses can read the field directly and callers outside the class
     * can use the method.
     */
    @Override
    public boolean isTrained() {

        throw new Error("Unresolved compilation problem: \n");

    }

    /**
     * The count is returned as an int. Alongside getNumberOfNodes it describes the size of the
     * trees reached through roots.
     */
    public int getNumberOfEdges() {

        throw new Error("Unresolved compilation problem: \n");

    }

    public int getNumberOfNodes() {

        throw new Error("Unresolved compilation problem: \n");

    }

    /**
     * This weighted overload takes one weight array for each sample, weightsMotif beside motif and
     * weightsDecoy beside decoy, plus an int treeType. The abstract weighted hooks have no
     * treeType parameter.
     */
    public void train(Sample_2 motif, Sample_2 decoy, double[] weightsMotif,
                      double[] weightsDecoy, int treeType) throws Exception {

        throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n");

    }

    /**
     * Trains the parameters of the model on the weighted samples.
     * @param motif motif sample
     * @param decoy decoy sample
     * @param weightsMotif weights of the motif sequences
     * @param weightsDecoy weights of the decoy sequences
     * @throws Exception
     */
    protected abstract void trainParameters(Sample_2 motif,
                                            Sample_2 decoy,
                                            double[] weightsMotif,
                                            double[] weightsDecoy) throws Exception;

    /**
     * An (internal) auxiliary method of train.
     */
    protected abstract void trainStructure(Sample_2 motif,
                                           Sample_2 decoy,
                                           double[] weightsMotif,
                                           double[] weightsDecoy) throws
        Exception;

    /**
     * This unweighted overload takes only the two samples. It parallels the abstract two-argument
     * trainStructure and trainParameters hooks.
     */
    public void train(Sample_2 motif, Sample_2 decoy) throws Exception {

        throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n");

    }

    /**
     * The return type is covariant, narrowed from Object to DiscriminativeVOBN, so callers get the
     * base type without a cast. It declares CloneNotSupportedException, whereas the abstract
     * cloneSpecific hook declares the broader Exception.
     */
    public DiscriminativeVOBN clone() throws CloneNotSupportedException {

        throw new Error("Unresolved compilation problem: \n");

    }

    /**
     * This override returns an int length and takes no arguments, so the result does not depend on
     * any particular sample.
     */
    @Override
    public int getLength() {

        throw new Error("Unresolved compilation problem: \n\tCannot override the final method from AbstractClassifier\n");

    }

    /**
     * Creates a copy of the subclass specific part of the model.
     *
     * @return DiscriminativeVOBN
     */
    protected abstract DiscriminativeVOBN cloneSpecific() throws Exception;

    /**
     * The two cut-offs are passed as doubles, one for the true-positive rate and one for the
     * false-positive rate. Both have the same type, so swapping them still compiles. The result
     * comes back as a NumericalResultSet.
     */
    public NumericalResultSet evaluate(Sample_2 motif, Sample_2 decoy,
                                       double cutOffTPratePercentage,
                                       double cutOffFPratePercentage) throws
        Exception {

        throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tPair cannot be resolved to a type\n\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getMaxOfCC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tThe method getAUC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n");

    }

    /**
     * This method is protected, so only this class, its subclasses and the package can call it. It
     * returns a plain double array computed for a single sample.
     */
    protected double[] getSortedLLRs(Sample_2 sample) throws Exception {

        throw new Error("Unresolved compilation problems: \n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n");

    }

    /**
     * This method returns a NumericalResultSet, while getCharacteristics below returns the more
     * general ResultSet type.
     */
    @Override
    public NumericalResultSet getNumericalCharacteristics() throws Exception {

        throw new Error("Unresolved compilation problem: \n");

    }

    /**
     * This override returns a ResultSet and, like the numerical variant, declares Exception to its
     * callers.
     */
    @Override
    public ResultSet getCharacteristics() throws Exception {

        throw new Error("Unresolved compilation problems: \n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tAlphabetContainer cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n");

    }

    protected abstract StringBuffer restoreSubclass(StringBuffer xml) throws
        NonParsableException;

    /**
     * Trains the structure of the model on the unweighted samples.
     */
    protected abstract void trainStructure(Sample_2 motif, Sample_2 decoy) throws
        Exception;

    /**
     * Trains the parameters of the model on the unweighted samples.
     */
    protected abstract void trainParameters(Sample_2 motif, Sample_2 decoy) throws
        Exception;

    /** An abstract class for the ParameterSet of this model. */
    public static abstract class InstanceParameterSet
        extends ParameterSet {

        /**
         * @param src Class<? extends DiscriminativeVOBN>
         */
        public InstanceParameterSet(Class<? extends DiscriminativeVOBN> src) {
            // The raw Class cast selects the ParameterSet constructor that takes a Class. The src
            // argument is not passed up; a cast null goes in its place.
            super((Class) null);
            throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.classifier.WeightedAbstractClassifier cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tCannot override the final method from AbstractClassifier\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tPair cannot be resolved to a type\n\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getMaxOfCC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tThe method getAUC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tAlphabetContainer cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");

        }

        /**
         * Constructor, which restores the ParameterSet from XML.
         *
         * @param xml
         *            Contains the ParameterSet in a XML representation.
         * @throws de.alvitro.seqsignals.NonParsableException
         */
        public InstanceParameterSet(StringBuffer xml) throws
            NonParsableException {
            // The null goes to the superclass through the same raw Class cast as in the other
            // constructors of this nested class, not through a StringBuffer constructor of
            // ParameterSet.
            super((Class) null);
            throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.classifier.WeightedAbstractClassifier cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tCannot override the final method from AbstractClassifier\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tPair cannot be resolved to a type\n\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getMaxOfCC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tThe method getAUC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tAlphabetContainer cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");

        }

        /**
         * Constructor, which builds the ParameterSet from the passed objects.
         * @param src Class<? extends DiscriminativeVOBN>
         * @param prune PruningAlgo
         * @param prior Prior
         * @param structurePolicy int
         * @param container AlphabetContainer
         * @param classProbability APrioriClassProbability
         * @throws Exception
         */
        public InstanceParameterSet(
            Class< ? extends DiscriminativeVOBN > src,
            PruningAlgo prune,
            Prior prior,
            int structurePolicy,
            AlphabetContainer container,
            APrioriClassProbability classProbability) throws Exception {

            // This six-argument form is the only InstanceParameterSet constructor that receives a
            // Prior, an int structure policy and an APrioriClassProbability. The superclass still
            // receives only a cast null Class.
            super((Class) null);
            throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.classifier.WeightedAbstractClassifier cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tCannot override the final method from AbstractClassifier\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tPair cannot be resolved to a type\n\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getMaxOfCC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tThe method getAUC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tAlphabetContainer cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
        }

        /**
         * (Re-)loads all parameters.
         *
         * @throws Exception
         *             If any parameter cannot be loaded.
         */
        @Override
        protected void loadParameters() throws Exception {
            throw new Error("Unresolved compilation problem: \n\tAlphabetContainer cannot be resolved to a type\n");
        }
    }

    /**
     * This nested abstract ParameterSet parallels InstanceParameterSet and has the same three
     * constructor shapes: a class, a StringBuffer, and explicit objects. Its explicit form takes a
     * class, a pruning algorithm, an int classifier type and an alphabet, but no Prior and no
     * APrioriClassProbability.
     */
    public static abstract class InstanceParameterSetForTwoModel extends
        ParameterSet {

        /**
         * @param src Class<? extends DiscriminativeVOBN>
         */
        public InstanceParameterSetForTwoModel(Class<? extends DiscriminativeVOBN> src) {
            // As in InstanceParameterSet, the raw Class cast picks the ParameterSet constructor,
            // and src is not forwarded.
            super((Class) null);
            throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.classifier.WeightedAbstractClassifier cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tCannot override the final method from AbstractClassifier\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tPair cannot be resolved to a type\n\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getMaxOfCC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tThe method getAUC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tAlphabetContainer cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");

        }

        /**
         * Constructor, which restores the ParameterSet from XML.
         *
         * @param xml
         *            Contains the ParameterSet in a XML representation.
         * @throws de.alvitro.seqsignals.NonParsableException
         */
        public InstanceParameterSetForTwoModel(StringBuffer xml) throws
            NonParsableException {
            // This XML constructor passes the same cast null Class to ParameterSet as the other
            // constructors of this nested class.
            super((Class) null);
            throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.classifier.WeightedAbstractClassifier cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tCannot override the final method from AbstractClassifier\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tPair cannot be resolved to a type\n\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getMaxOfCC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tThe method getAUC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tAlphabetContainer cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");

        }

        /**
         * Constructor, which builds the ParameterSet from the passed objects.
         * @param model Class<? extends DiscriminativeVOBN>
         * @param prune PruningAlgo
         * @param classifierType int
         * @param container AlphabetContainer
         * @throws Exception
         */
        public InstanceParameterSetForTwoModel(Class<? extends DiscriminativeVOBN> model,
                                               PruningAlgo prune,
                                               int classifierType,
                                               AlphabetContainer container) throws
            Exception {
            // The four-argument form takes classifierType as a plain int, and its container
            // parameter has the imported unnamed.AlphabetContainer type.
            super((Class) null);
            throw new Error("Unresolved compilation problems: \n\tThe import de.alvitro.seqsignals.classifier.WeightedAbstractClassifier cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tThe import de.alvitro.seqsignals.sequences cannot be resolved\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tImplicit super constructor AbstractClassifier() is undefined. Must explicitly invoke another constructor\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tSequence cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tCannot override the final method from AbstractClassifier\n\tAlphabetContainer cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tCannot override the final method from AbstractClassifier\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSample cannot be resolved to a variable\n\tPair cannot be resolved to a type\n\tThe method getSensitivityForPercentageOfTn(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getFPRForPercentageOfTp(double[], double[], double) is undefined for the type DiscriminativeVOBN\n\tThe method getMaxOfCC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tThe method getAUC(double[], double[], null) is undefined for the type DiscriminativeVOBN\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a variable\n\tSequence cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tAlphabetContainer cannot be resolved to a type\n\tThe constructor ObjectResult(String, String, String, String, boolean) is undefined\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tSample cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n\tAlphabetContainer cannot be resolved to a type\n");
        }

        /**
         * (Re-)loads all parameters.
         *
         * @throws Exception
         *             If any parameter cannot be loaded.
         */
        @Override
        protected void loadParameters() throws Exception {
            throw new Error("Unresolved compilation problem: \n\tAlphabetContainer cannot be resolved to a type\n");
        }
    }
}
