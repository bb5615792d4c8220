/*
 * Holds a variable-order model as ContextTree objects, one tree when the type is HOMOGENE or one
 * per rank of the SeqStructure otherwise. train turns each fixed-length Sample_2 into TrInSequence
 * pieces and inserts them into the tree of their track. It can then spread level-wise pseudocounts
 * and calls calcCondProbs. The getProbFor variants route a Sequence to a tree picked by a type
 * restriction or by the sequence's own tree number. Pruning shrinks the trees, and toXML/saveXML
 * write the state as nested tags that fromXML/load read back. Most methods need trees to be
 * non-null, which is the same test isTrained uses.
 */
package de.alvitro.seqsignals.models.vom;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.models.AbstractModel;
import de.alvitro.seqsignals.platform.results.NumericalResultSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import unnamed.AlphabetContainer;
import unnamed.Sample_2;
import unnamed.Sequence;

public class VOManager extends AbstractModel implements Serializable {
	private static final long serialVersionUID = 3977863964388309297L;
	/**
	 * Values of the type byte; they decide whether train builds one shared tree or one tree per
	 * rank.
	 */
	public static final byte HOMOGENE = 0;
	public static final byte INHOMOGENE = 1;
	/**
	 * Values for perm; pruneChi uses perm to choose between plain and permutation-based chi
	 * pruning, and toString reports it.
	 */
	public static final int LOCALPERMUTE = 1;
	public static final int GLOBALPERMUTE = 2;
	public static final int NOPERMUTE = 0;
	private byte type; //type of model (homogene or inhomogene)
	/**
	 * Null until train or fromXML fills it; indexed by SeqStructure.getRepresentingNonIgnoreTrack,
	 * so several tracks can share one tree.
	 */
	private ContextTree trees[];
	/**
	 * saveXML derives the Seed tag from this count (1 when above 1, else -1), and fromXML uses the
	 * seed to set eqInit.
	 */
	private int samples; //wie viele Trainingssequenzen
	private float prunec;
	private float prunepsi;
	private int lengths[];
	private double pseudoCount;
	private boolean usegaps;
	private int maxOrder;
	private SeqStructure s;
	private int outs[]; //Track (output information, additional tracks)
	private int perm;
	private float q;
	/**
	 * Passed to each new ContextTree; subtract and desubtract force it to true.
	 */
	private boolean eqInit;

	/**
	 * Rebuilds the model through the constructor that matches its type, then deep-clones the trees
	 * and recomputes the conditional probabilities, because those are derived from counts and not
	 * copied.
	 */
	public VOManager clone_2() throws CloneNotSupportedException {
		if (type==HOMOGENE){
			// The homogene constructor takes no perm, so the copy keeps perm at 0 (NOPERMUTE).
			VOManager copy=new VOManager(
					this.s.getAlphaC(),this.s.getRank(),this.lengths,this.outs,
					this.maxOrder,this.pseudoCount,this.prunec,this.prunepsi,this.q,this.usegaps);
			if (this.isTrained()){
				copy.trees=new ContextTree[this.trees.length];
				// Only slot 0 is cloned here; any other slots of the copied array stay null.
				copy.trees[0]=this.trees[0].clone();
				copy.eqInit=this.eqInit;
				copy.calcCondProbs();
			}
			copy.samples=samples;
			return copy;
		}
		else {
			// This constructor always sets usegaps to false, so the flag is copied over right
			// after it.
			VOManager copy=new VOManager(
					this.s.getAlphaC(),this.s.getRank(),this.type,this.lengths,this.outs,
					this.eqInit,this.maxOrder,this.pseudoCount,this.perm,
					this.prunec,this.prunepsi,this.q);
			copy.usegaps=this.usegaps;
			if (this.isTrained()){
				copy.trees=new ContextTree[this.trees.length];
				for (int i=0;i<this.trees.length;i++){
					copy.trees[i]=this.trees[i].clone();
				}
				copy.eqInit=this.eqInit;
				copy.calcCondProbs();
			}
			copy.samples=samples;
			return copy;
		}

	}

	/**Konstruktor mit Vorgabe der PruneCut Schwelle.
	 */
	public VOManager(AlphabetContainer alphac,int rank,int som,int lengths_[],int out[],boolean eqInit,int maxOrder,double pseudoCount,int perm,float prunec,float prunepsi,float q){
		// som is narrowed to a byte; trees stays null, so isTrained reports false until train or
		// fromXML runs.
		super(alphac,0);
		this.type=(byte)som;
		trees=null;
		this.samples=0;
		this.eqInit=eqInit;
		this.prunec=prunec;
		this.prunepsi=prunepsi;
		this.lengths=lengths_;
		this.outs=out;
		this.pseudoCount=pseudoCount;
		this.usegaps=false;
		this.maxOrder=maxOrder;
		// Built after lengths and outs are assigned, because SeqStructure receives those arrays.
		this.s=new SeqStructure(alphac,rank,this.type,this.lengths,this.outs);
		this.perm=perm;
		this.q=q;
	}


	/**Konstruktor mit Vorgabe der PruneCut Schwelle.
	 */
	public VOManager(AlphabetContainer alphac,int rank,int lengths_[],int out[],int maxOrder,double pseudoCount,float prunec,float prunepsi,float q,boolean usegaps){
		super(alphac,0);
		// Leaves eqInit false and perm at NOPERMUTE, since this constructor takes neither.
		this.type=HOMOGENE;
		this.lengths=lengths_;
		this.outs=out;
		trees=null;
		this.samples=0;
		this.prunec=prunec;
		this.prunepsi=prunepsi;
		this.pseudoCount=pseudoCount;
		this.usegaps=usegaps;
		this.maxOrder=maxOrder;
		this.s=new SeqStructure(alphac,rank,type,lengths,out);
		this.q=q;
	}



	//constructor used from XML
	public VOManager(StringBuffer sb) throws NonParsableException{
		// No alphabet is passed up; fromXML builds its own AlphabetContainer from the same buffer.
		super(null,0);
		fromXML(sb);
	}


	/**
	 * Reads the whole file into one buffer, adding a newline after each line, and parses it only
	 * after the reader is closed. A missing file only prints a message; it raises no exception and
	 * leaves the model as it was.
	 */
	public void load(File modelfile) throws NonParsableException, IOException{
		if (modelfile.exists()){
			BufferedReader infile=new BufferedReader(new FileReader(modelfile));
			StringBuffer sb = new StringBuffer();
			try {
				String line=infile.readLine();
				//Dateien, die mit <SavedTrVOManager> beginnen, werden nicht eingelesen
				if((line!=null)&&line.equals("<SavedTrVOManager>")){
					return;
				}
				while (line!=null){
					sb.append(line);
					sb.append("\n");
					line=infile.readLine();
				}
			} finally {
				infile.close();
			}
			fromXML(sb);
		}
		else{
			System.err.println("Could not find model: " + modelfile);
		}
	}

	/**
	 * Returns counts shaped rank × (maxOrder+1) × total track length; each tree fills the slab of
	 * its representing track.
	 */
	public int[][][] getLevelCounts(){
		int ret[][][]=new int[this.s.getRank()][this.maxOrder+1][s.getTrackLengthSum()];
		for (int i=0;i<ret.length;i++)
			for (int j=0;j<ret[0].length;j++)
				for (int k=0;k<ret[0][0].length;k++)
					ret[i][j][k]=0;
		for (int i=0;i<this.trees.length;i++){
			// The slab returned by the tree replaces that track's slot, so trees that share a
			// track keep working on the same slab.
			ret[s.getRepresentingNonIgnoreTrack(i)]=this.trees[i].getLevelCounts(ret[s.getRepresentingNonIgnoreTrack(i)]);
		}
		return ret;


	}

	/**
	 * Sums the node counts of all trees; it needs a trained model.
	 */
	public int countNodes() {
		int ret=0;
		for (int i=0;i<this.trees.length;i++){
			ret=ret+this.trees[i].countNodes();
		}
		return ret;
	}

	/**
	 * A homogene model touches only tree 0; either way eqInit becomes true afterwards.
	 */
	public void subtract(){
		if (this.type==HOMOGENE)
			this.trees[0].subtract(1);
		else
			for (int i=0;i<this.trees.length;i++){
				this.trees[i].subtract(1);
			}
		this.eqInit=true;
	}

	public void desubtract() {
		if (this.type==HOMOGENE)
			this.trees[0].desubtract(1);
		else
			for (int i=0;i<this.trees.length;i++){
				this.trees[i].desubtract(1);
			}
		this.eqInit=true;
	}

	/**
	 * Always throws after printing; only the weighted overload trains.
	 */
	public void train(Sample_2 sample) throws Exception {
		System.out.println("train 1 sample");
		throw new Exception("NOT IMPLEMENTED");
	}
	public void train(Sample_2 s,double probs[]) throws Exception {
		System.out.println("train 2 probs sample");
		// The sample is handed to the SeqStructure before the checks below, so a rejected sample
		// still replaces the stored one.
		this.s.setSample(s);

		//überprüfe ob Trainingsdaten möglich sind
		if(!s.isFixedLength()){
			throw new Exception("Trainingsdaten nicht gleich lang");
		}

		//wenn bereits trainiert wurde, ABBRUCH!
		if (isTrained()){
			throw new Exception("NOT IMPLEMENTED");
		}



		//initialisiere Trie Strukturen (alphabetsize, lengthToLookAt)
		if (this.type==HOMOGENE){
			trees=new ContextTree[1];
			trees[0]=new ContextTree(null,this.maxOrder,this.eqInit,s.getAlphaC());
		}
		else{ //inhomogene
			this.trees=new ContextTree[this.s.getRank()];
			for (int i=0;i<trees.length;i++)
				this.trees[i]=new ContextTree(null,this.maxOrder,this.eqInit,s.getAlphaC());
		}

		//lese Sample ein
		for(int j=0,h;j<s.getNumberOfSequences();j++){
			if(probs==null){
				//lege Sequenz in Trie ab
				h = (j==0) ? (int)s.getWeightSum() : 0;
				for(int i=0;i<h;i++){
					for(byte k=0;k<this.s.getRank();k++){
						TrInSequence tr=new TrInSequence(s,this.s,k,i);
						if (this.s.enterForOutput(k)&&(tr!=null)&&(tr.getLength()>0)){
							this.trees[this.s.getRepresentingNonIgnoreTrack(k)].insert(tr.getSequence(),
									tr.getLengths(),(float)Math.pow(s.getWeightAt(i),1/(double)(this.s.getRank())),true,0);
						}
					}
				}
			}else{
				h = (int)s.getWeightSum();
				for(int i=0;i<h;i++){
					for(byte k=0;k<this.s.getRank();k++){
						TrInSequence tr=new TrInSequence(s,this.s,k,i);
						if (this.s.enterForOutput(k)&&(tr!=null)&&(tr.getLength()>0)&&(i==j)){
							this.trees[this.s.getRepresentingNonIgnoreTrack(k)].insert(tr.getSequence(),tr.getLengths(),(float)(probs[j]*s.getWeightAt(i)),true,0);
						}
					}
				}
			}
		}
		//setze Pseudocounts ebenenweise, pro Ebene geviertelt
		if (this.pseudoCount>0){
			// The number of levels that get pseudocounts is max(1, maxOrder/4)+5 with integer
			// division; for example maxOrder 10 gives 2+5=7 levels and maxOrder 3 gives 1+5=6.
			double start=Math.max(1, this.maxOrder/4);
			int depth=(int)start+5;
			Node begin[]=new Node[depth];
			if (this.type==HOMOGENE){
				if (trees[0].root!=null){
					begin[0]=trees[0].root;
					// Follows the children link from the root to collect one node for each level.
					for (int i=1;i<depth;i++)
						begin[i]=begin[i-1].children;
					setLevelPseudoCounts(begin);
				}
			}
			else{
				for (int k=0;k<this.trees.length;k++){
					if (trees[k].root!=null){
						begin[0]=trees[k].root;
						for (int i=1;i<depth;i++){
							begin[i]=begin[i-1].children;
						}
						setLevelPseudoCounts(begin);
					}
				}
			}
		}
		// Probabilities are computed only after all counts and pseudocounts are in place, since
		// they are derived from both.
		calcCondProbs();
		this.samples=s.getNumberOfSequences();
	}


	/**
	 * Starts from the number of states in the training set times (e^pseudoCount − 1) and divides
	 * by 4 for each deeper level. Example: 100 states and pseudoCount ln 2 give 100, 25, 6.25 and
	 * so on.
	 */
	private void setLevelPseudoCounts(Node begin[]){
		double pseudo=this.s.getStateNumberInTrainingsSet()*(Math.exp(this.pseudoCount)-1);
		for (int i=0;i<begin.length;i++){
			// Null levels are skipped, but the value is still quartered for them.
			if (begin[i]!=null)
				begin[i].setPseudoCounts(pseudo);
			pseudo=pseudo/4;
		}
	}

	/**
	 * Inserts every position of the SeqStructure's stored sample, posAndWeightLength ×
	 * numberOfSequences of them, with the sequence weight split as weight^(1/rank) per track.
	 */
	void insert(Sequence sequence,double weight,SeqStructure s,Sample_2 sl){
		int h=sl.getPosAndWeightLength()*(sl.getNumberOfSequences());
		float weights=(float)Math.pow(sequence.getWeight(),1/(double)(s.getRank()));
		for(int i=0;i<h;i++)
		for(byte k=0;k<s.getRank();k++){
			TrInSequence tr=new TrInSequence(s.getSample(),s,k,i);
			if (s.enterForOutput(k)&&(tr!=null)&&(tr.getLength()>0)){
				// With gaps the tree insert is called without the sequence; without gaps the
				// Sequence is passed as an extra argument.
				if (this.usegaps)
					this.trees[s.getRepresentingNonIgnoreTrack(k)].insert(tr.getSequence(),tr.getLengths(),weights,tr.isEnd(),0);
				else
					this.trees[s.getRepresentingNonIgnoreTrack(k)].insert(tr.getSequence(),tr.getLengths(),weights,tr.isEnd(),0,sequence);
			}
		}
	}

	public int getNumberOfTrees(){
		return this.trees.length;
	}

	/**
	 * No bounds check; the index must be below getNumberOfTrees().
	 */
	public ContextTree getTreeAt(int num){
		return this.trees[num];
	}

	/** Liefert die conditional probality im Homogenen Fall mit typeRestriction=0,
	 * im inhomogenen Fall gibt eines der typeRestrictions eine spezifische ContextTree Menge vor.
	 * @param typeRestriction, -2 nutze den Baum der Sequenz
	 */
	public double getProbFor(Sequence sequence, int typeRestriction, int seqpos, int start, int end){
		// The restriction -2, an empty tree array or a homogene model selects the sequence's own
		// tree number, or tree 0 when that number is negative. Otherwise the restriction is the
		// tree index; for example 2 reads trees[2].
		if ((typeRestriction==-2)||(this.trees.length==0)||(this.type==HOMOGENE))
			return (sequence.getTreeNumber()>=((byte)0)) ? this.trees[sequence.getTreeNumber()]._getProbFor(sequence,seqpos,start,end):trees[0]._getProbFor(sequence,seqpos,start,end);
		else
			return this.trees[typeRestriction]._getProbFor(sequence,seqpos,start,end);
	}



	/**Liefert den Term log(q/1-q)*L
	 * (FuerBayes)
	 */
	@Override
	public double getLogPriorTerm(){
		// Returns log(q/(1−q)) times the number of trees. Example: q=0.25 with 3 trees gives
		// ln(1/3)·3 ≈ −3.296. Homogene models, rank 1 and q equal to 0 or 1 all give 0, which also
		// avoids an infinite logarithm.
		if (this.type==HOMOGENE) return 0;
		if (this.s.getRank()==1) return 0;
		return ( (this.q==0f)||((this.q==1f)) ? 0:Math.log(this.q/(1f-this.q))*this.trees.length );
	}

	/** Liefert die conditional probality im Homogenen Fall,
	 * im inhomogenen Fall muss typeRestriction einen spezifischen
	 * Wert besitzen
	 * @param typeRestriction
	 */
	public double getProbFor(Sequence sequence, int typeRestriction, int seqpos){
		if ((typeRestriction==-2)||(this.trees.length==0)||(this.type==HOMOGENE))
			return (sequence.getTreeNumber()>=((byte)0)) ? this.trees[sequence.getTreeNumber()].getProbFor(sequence,seqpos):trees[0].getProbFor(sequence,seqpos);
		else
			return this.trees[typeRestriction].getProbFor(sequence,seqpos);
	}



	public double getProbFor(Sequence sequence,int typeRestriction){
		if ((typeRestriction==-2)||(this.trees.length==0)||(this.type==HOMOGENE))
			return (sequence.getTreeNumber()>=((byte)0)) ? this.trees[sequence.getTreeNumber()].getProbFor(sequence):trees[0].getProbFor(sequence);
		else
			return this.trees[typeRestriction].getProbFor(sequence);
	}


	public double getProbFor(Sequence sequence){
		// A single tree answers alone; an inhomogene model falls back to tree 0 only when the tree
		// number is exactly -1.
		if (trees.length==1) return this.trees[0].getProbFor(sequence);
		if (this.type==HOMOGENE) return this.trees[0].getProbFor(sequence);
		else
			return sequence.getTreeNumber()!=-1 ? this.trees[sequence.getTreeNumber()].getProbFor(sequence): trees[0].getProbFor(sequence);
	}

	public SmallNumber getSNProbFor(SmallNumber result, Sequence sequence,int typeRestriction, int seqPos,int begTr,int endTr){
		// Unlike getProbFor, a homogene model with -2 always uses tree 0, and an explicit
		// restriction is honoured even for homogene models.
		if ((typeRestriction==-2)||(this.trees.length==0))
			return (this.type==HOMOGENE) ? this.trees[0]._getSNProbFor(result,sequence,seqPos,begTr,endTr):
				   (sequence.getTreeNumber()>=((byte)0)) ? this.trees[sequence.getTreeNumber()]._getSNProbFor(result,sequence,seqPos,begTr,endTr):trees[0]._getSNProbFor(result,sequence,seqPos,begTr,endTr);
		else
			return this.trees[typeRestriction]._getSNProbFor(result,sequence,seqPos,begTr,endTr);

	}


	public void calcCondProbs(){
		// Has no effect before training; trees with a null root are skipped.
		if (this.trees==null) return;
		for (int i=0;i<this.trees.length;i++){
			if (this.trees[i].root!=null){
				// Probabilities are reset before they are propagated; updateProb alone would start
				// from stale values.
				this.trees[i].root.initProbs();
				this.trees[i].root.updateProb();
			}
		}
	}

	/**
	 * @return the s
	 */
	public SeqStructure getSeqStructure() {
		return s;
	}

	/**
	 * Writes the same layout as saveXML, except that Seed is always -1, so fromXML sets eqInit to
	 * true for a model read back from this output.
	 */
	public StringBuffer toXML(){
		StringBuffer sb=new StringBuffer("<VOManager>");
		sb.append("<Samples>");
		sb.append(this.samples);
		sb.append("</Samples>");
		sb.append("<Type>");
		sb.append(this.type);
		sb.append("</Type>");
		sb.append("<Seed>");
		sb.append(-1);
		sb.append("</Seed>");
		sb.append("<Pseudocount>");
		// A fixed US locale keeps '.' as the decimal separator, so Double.parseDouble in fromXML
		// can read it under any default locale.
		sb.append(new DecimalFormat("0.000000",new DecimalFormatSymbols(Locale.US)).format(pseudoCount));
		sb.append("</Pseudocount>");
		sb.append("<SeqStructure>");
		sb.append(this.s.toXML());
		sb.append("</SeqStructure>");
		// The Trees element appears only for a trained model, and fromXML then leaves trees null.
		if ((this.trees!=null)&&(this.trees.length>0)){
			sb.append("<Trees>");
			for (int i=0;i<this.trees.length;i++)
				sb.append(this.trees[i].toXML());
			sb.append("</Trees>");
		}
		sb.append("</VOManager>");
		return sb;
	}

	public void saveXML(PrintWriter out){
		out.print("<VOManager>");
		out.print("<Samples>");
		out.print(this.samples);
		out.print("</Samples>");
		out.print("<Type>");
		out.print(this.type);
		out.print("</Type>");
		out.print("<Seed>");
		// A seed other than -1 makes fromXML keep eqInit at its current value.
		out.print((samples>1) ? 1:-1);
		out.print("</Seed>");
		out.print("<Pseudocount>");
		out.print(new DecimalFormat("0.000000",new DecimalFormatSymbols(Locale.US)).format(pseudoCount));
		out.print("</Pseudocount>");
		out.print("<SeqStructure>");
		s.toXML(out);
		out.print("</SeqStructure>");
		if ((this.trees!=null)&&(this.trees.length>0)){
			out.println("<Trees>");
			for (int i=0;i<this.trees.length;i++)
				trees[i].toXML(out);
			out.println("</Trees>");
		}
		out.println("</VOManager>");
	}

	@Override
	public void fromXML(StringBuffer sb) throws NonParsableException {
		char c[]=sb.toString().toCharArray();
		AlphabetContainer a=AlphabetContainer.getNewAlphaContainer(sb);
		XMLTag innertag=XMLTag.getXMLTag(c,0,XMLTag.getCloseTag(XMLTag.VOMANAGER));
		this.samples=Integer.parseInt(innertag.getInnerText(XMLTag.SAMPLES,"1"));
		this.type=(byte)Integer.parseInt(innertag.getInnerText(XMLTag.TYPE,Integer.toString(HOMOGENE)));
		this.pseudoCount=Double.parseDouble(innertag.getInnerText("Pseudocount","0.0"));
		String seed=innertag.getInnerText(XMLTag.SEED,"-1");
		if (seed.equals("-1")) this.eqInit=true;
		this.s=new SeqStructure(a,innertag.getInnerXMLTag(XMLTag.SEQSTRUCTURE));
		boolean rootNonNull=false;
		if (innertag.containTag(XMLTag.TREES)){
			innertag=innertag.getInnerXMLTag(XMLTag.TREES);
			// One slot per rank; a slot whose closing tag is not found gets an empty tree.
			this.trees=new ContextTree[s.getRank()];
			int start=0,end=0;
			for (int i=0;i<trees.length;i++){
				end=innertag.indexOfClosingTag(i*5+1);
				if (end!=-1){
					// Each tree parses the slice from just after the previous closing tag up to
					// its own, and start then moves past end.
					this.trees[i]=new ContextTree(innertag.subBuffer(start,end),this.maxOrder,this.usegaps&&(samples==1),a);
					rootNonNull=true;
				}
				else{
					this.trees[i]=new ContextTree(null,this.maxOrder,this.eqInit,a);
				}
				start=end+1;
			}
			// If no slot held a parsed tree, trees goes back to null and the model counts as
			// untrained.
			if (!rootNonNull){
				this.trees=null;
			}
		}
	}

	public void print() {
		if (this.trees==null) return;
		for (int i=0;i<this.trees.length;i++){
			System.out.println("Beginn tree number "+i);
			this.trees[i].print();
			System.out.println("End tree number "+i);
		}
	}

	/**
	 * @return this.type
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Repeats full passes over all trees until one pass removes nothing and merges nothing. Each
	 * doPrune call returns both counts, which are summed per pass.
	 */
	public void kLPrune(float kl){
		if(this.trees==null)return;
		if (this.trees.length==0)return;
		boolean check=true;
		long sremove=0,ssameChild=0;
		while (check){
			check=false;
			sremove=0;
			ssameChild=0;
			for (byte i=0;i<this.trees.length;i++){
				int remove[]=new int[2];
				if (this.trees[i].root!=null) remove=this.trees[i].root.doPrune(this.trees[i].root,this.trees[i].root, this.trees[i].root.frequencyGetAndIncrement(0.0), this.trees[i], kl,this.s.frequencyMin);
				sremove=sremove+remove[0];ssameChild=ssameChild+remove[1];
			}
			if (sremove+ssameChild!=0){
				
				System.out.println(" ");
				check=true;
			}
		}
	}

	public void kLPrune(float prunec,float prunepsi){
		if (this.trees==null) return;
		// Probabilities are recomputed before each tree is pruned, so it sees up-to-date values;
		// this overload uses its arguments, not the stored thresholds.
		for (byte j=0;j<this.trees.length;j++){
			this.calcCondProbs();
			this.trees[j].prune3rdWay(prunepsi, prunec);
		}
	}

	public void prunePearson(float prunec,float prunepsi){
		if (this.trees==null) return;
		for(byte i=0;i<this.trees.length;i++){
			// Probabilities are not recomputed after this pruning; callers need calcCondProbs
			// before querying.
			int remove=this.trees[i].prunePearson(0.0, -1, prunepsi, prunec);
			if (remove>0){
			System.out.println("<b> PRUNING </b> Remove  s:"+remove);
			}
		}
	}


	public int getSamples() {
		return samples;
	}


	public float getPruneC() {
		return prunec;
	}


	public float getPrunePsi() {
		return prunepsi;
	}


	public int[] getLengths() {
		return lengths;
	}


	public boolean useGaps() {
		return usegaps;
	}

	public void pruneChi(){
		if (this.trees==null) return;
		int remove=0;
		System.out.println("PRUNECHI cut="+this.prunec+" prunepsi="+this.prunepsi);
		for (int i=0;i<this.trees.length;i++){
			System.out.println("----------Try to prune Tree "+i+"------------------------");
			// A non-zero perm selects the permutation variant, with perm passed through as global
			// or local; the stored thresholds are used. The log line reads the root, so every tree
			// needs one.
			if (this.perm!=NOPERMUTE) remove=this.trees[i].pruneChiUsingPermutation(this.perm,this.prunec,this.prunepsi);
			else remove=this.trees[i].pruneChi(this.prunec,this.prunepsi);
			System.out.println("<b>PRUNING</b>Tree "+i+" is "+remove+" s. removed,Number Of Nodes:"+this.trees[i].countNodes()+",0-Layer Nodes:"+this.trees[i].root.children+",1.Layer Nodes:"+this.trees[i].root.childcount);

		}
		// Recomputes once after all trees are pruned, because the removed nodes change the
		// conditional probabilities.
		this.calcCondProbs();
	}



	/**
	 * Writes LaTeX edge commands for each tree, depth and rank, then walks each tree with
	 * recprintTreeTex starting at depth 0.
	 */
	public void printTex(PrintWriter writerConsole,DecimalFormat df,int maxdepth){
		if (this.trees==null) return;
		//Knoten werden angelegt
		writerConsole.println("\\resizebox{!}{!}{ \\input{NewVOM}}");
		//Baumuebergaenge abspeichern
		for (byte treeid=0;treeid<this.trees.length;treeid++){
			for (int depth=0;depth<maxdepth;depth++){
				for (byte childid=0;childid<this.s.getRank();childid++){
					writerConsole.print("\\psset{nodesep=0pt}\n"+
										"{\\tt\\footnotesize \\ncline{->}{LNode"+treeid+"_0}{NLNode"+treeid+"_0_Unten"+childid+((depth==0) ? "__":"_"+depth)+"}}\\mput*{}{<=}<={\\footnotesize\\tt\\ \\ \\ \\ \\ \\ \\ \\ \\ \\ 1234}\n" +
										"{\\tt\\footnotesize \\ncline{->}{UNode"+treeid+"_0"+((depth==0) ? "__":"_"+depth)+"}{UNNode"+treeid+"_0_[input="+new String(SequenceAlphabet.getAlphabet())+"_"+childid+"]"+((depth==0) ? "__":"_"+depth)+"}}\\mput*{}{<=}<={\\footnotesize\\tt\\ \\ \\ \\ \\ \\ \\ \\ \\ \\ 1234}\n");
				}
			}
			recprintTreeTex(this.trees[treeid].root,(byte)0,(byte)0,writerConsole,0,df);
		}

	}

	/**
	 * Walks depth first, first through children and then through childmask. The colour passed down
	 * is the label of a child's first sequence address when it has one, otherwise the inherited
	 * one. pminus is printed only when present, as four values.
	 */
	private void recprintTreeTex(Node selected,byte treeNumber,byte multiColor,PrintWriter writerConsole,int depth,DecimalFormat df){
		if (selected==null) return;
		if (selected.children!=null)
			for (byte j=0;j<SequenceAlphabet.get_Alphabetb().length;j++){
				if (selected.children[j]!=null){
					writerConsole.println(
							"{\\tt\\footnotesize \\ncline{->}{NNode"+treeNumber+"_"+multiColor+"_"+j+((selected.depth==0) ? "__":"_"+selected.depth)+"_Unten"+"}{NNode"+treeNumber+"_"+multiColor+"_"+j+"_Unten"+((selected.depth==0) ? "__":"_"+(selected.depth+1))+"_Unten"+"}}\\mput**{}{\\#"+selected.children[j].frequency+"}<<<{\\tiny\\tt`"+SequenceAlphabet.bytesToString(selected.children[j].symbol)+"'("+df.format(selected.children[j].frequency)+(selected.children[j].pseudocount==0.0 ? ")":";"+df.format(selected.children[j].pseudocount)+")")+((selected.children[j].pminus!=null) ? "("+df.format(selected.children[j].pminus[0])+","+df.format(selected.children[j].pminus[1])+","+df.format(selected.children[j].pminus[2])+","+df.format(selected.children[j].pminus[3])+",1)" :"")+"\\ \\ \\ \\ \\ \\ \\ \\ \\ \\ 1234}\n");
					writerConsole.println(
							"{\\tt\\footnotesize \\ncline{->}{UNNNode"+treeNumber+"_"+multiColor+"_"+j+((selected.depth==0) ? "__":"_"+selected.depth)+"_Unten"+"}{UNNNode"+treeNumber+"_"+multiColor+"_"+j+"_Unten"+((selected.depth==0) ? "__":"_"+(selected.depth+1))+"_Unten"+"}}\\mput*{}{\\#"+selected.children[j].frequency+"}<<<{\\tiny\\tt\\quad "+SequenceAlphabet.concatWords(SequenceAlphabet.extractBytesFromNodeChain(selected.children[j]))+"\\ \\ \\ \\ \\ \\ \\ \\ \\ \\ 1234}\n");
					recprintTreeTex(selected.children[j],treeNumber,(selected.children[j].adrInSequences!=null) ? selected.children[j].adrInSequences[0].sequenceLabel:multiColor,writerConsole,depth+1,df);
				}
			}
		if (selected.childcount>0)
			for (byte j=0;j<SequenceAlphabet.get_Alphabetb().length;j++){
				if (selected.childmask[j]!=null){
					recprintTreeTex(selected.childmask[j],treeNumber,multiColor,writerConsole,depth+1,df);
				}
			}
	}

	@Override
	public String toString(){
		StringBuffer ret=new StringBuffer();
		String types=(this.type==HOMOGENE) ? "Homogene EVOMs:\n":"Inhomogene EVOMs:\n";
		ret.append(types);
		// The permutation line appears only for trained models with perm not equal to NOPERMUTE.
		if ((this.perm!=NOPERMUTE)&&(this.isTrained())){
			if (this.perm==GLOBALPERMUTE) ret.append("\tPermute global\n");
			else ret.append("\tPermute local\n");
		}
		if (!this.isTrained()) ret.append(types);
		else{
			// The root frequency comes from tree 0 only, even when there are several trees.
			ret.append("\tRoot:").append(trees[0].root.frequency).append(" Samples:").append(this.samples).append("\n");
			ret.append("\tNodes contained:").append(this.countNodes()).append("\n");
			ret.append("\tMax depth: ").append(this.maxOrder).append("\n");
			ret.append(this.prunec!=0 ? "\tPruning with kl-Algorithmus:"+this.prunec+"\n":"");
			ret.append(this.prunepsi!=0 ? "\tPruning Pearson Algorithmus:"+this.prunepsi+"\n":"");
			ret.append(" Pseudocounts:"+this.pseudoCount+"\n");
		}
		return ret.toString();
	}

	public void save(File fileOut) throws IOException {
		// Writes the saveXML output followed by the closing SavedTrVOManager tag; load only looks
		// for the opening tag on the first line, so these files can be loaded again.
		PrintWriter writer=new PrintWriter(new BufferedWriter(new FileWriter(fileOut)));
		saveXML(writer);
		writer.println("</SavedTrVOManager>");
		writer.close();
		System.out.println("File "+ fileOut+" saved.");
	}

	@Override
	public boolean isTrained() {
		// Trained means a non-null, non-empty tree array; slots inside it may still have null
		// roots.
		return !((this.trees==null)||(this.trees.length==0));
	}

	@Override
	public NumericalResultSet getNumericalCharacteristics() throws Exception {
		// No numerical characteristics are computed; callers get null.
		return null;
	}


}
