/*
 * Searches for a network structure by simulated annealing over the candidate list of edge
 * operations that LocalStructureTrainer builds. The search has three parts: an initial greedy
 * phase, Metropolis acceptance of worsening moves, and a tabu list that blocks recent worsening
 * moves for a number of accepted steps. The configuration (start temperature, cooling schedule,
 * greedy and tabu step counts) comes from a ParameterSet, an XML block or direct values, and can
 * be written back to either form. optimize draws operations, checks them and executes the accepted
 * ones. After each accepted step it lets updateList rebuild the candidates and cools the
 * temperature.
 */
package de.alvitro.seqsignals.models.discriminativeVOBN.model.netstructlearning;

import de.alvitro.seqsignals.NonParsableException;
import de.alvitro.seqsignals.io.XMLParser;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.DiscriminativeVOBNImpl;
import de.alvitro.seqsignals.models.discriminativeVOBN.model.Node;
import de.alvitro.seqsignals.models.discriminativeVOBN.priors.Prior;
import de.alvitro.seqsignals.platform.parameters.CollectionParameter;
import de.alvitro.seqsignals.platform.parameters.ParameterSet;
import de.alvitro.seqsignals.platform.parameters.SimpleParameter;
import de.alvitro.seqsignals.platform.parameters.validation.NumberValidator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Random;

import unnamed.Sample_2;

public class SimulatedAnnealingStructure extends
		LocalStructureTrainer {
	/**
	 * Shared by all instances and unseeded, so successive runs draw different positions and
	 * acceptance values.
	 */
	private static Random random = new Random();
	private double temperature;
	private double startingTemperature;
	private CoolingSchedule cooler;
	/**
	 * About -9.21; getRandomPosition divides by it so a draw maps into [0,1), except when 1-x
	 * falls below 0.0001.
	 */
	private double ymax=Math.log(0.0001);
	
	private int greedySteps;
	
	// Variables for tabu list
	private int tabuSteps;
	/**
	 * Counters per parent and child pair; a pair is blocked while its entry is above zero. Every
	 * accepted step decrements all entries, so they count accepted steps, not loop iterations.
	 */
	private int[][] tabuList;
	/**
	 * Same counting scheme per child node, used only for depth-exchange operations.
	 */
	private int[] tabuDepths;
	
	/**
	 * Set only by the ParameterSet constructor; when null, getCurrentParameterSet builds a new set
	 * from the fields.
	 */
	private ParameterSet parameters;
	
	public SimulatedAnnealingStructure(ParameterSet pars) throws Exception {
		super();
		this.fromParameterSet(pars);
		// The values are read before the clone is stored.
		this.parameters=pars.clone();
	}
	
	/**
	 * Leaves parameters null, so getCurrentParameterSet rebuilds a set from these values.
	 */
	public SimulatedAnnealingStructure(double startingTemperature,
				CoolingSchedule cooler,int greedySteps,int tabuSteps) {
		super();
		this.startingTemperature=startingTemperature;
		this.temperature=startingTemperature;
		this.cooler=cooler;
		this.greedySteps=greedySteps;
		this.tabuSteps=tabuSteps;
	}
	
	public SimulatedAnnealingStructure(StringBuffer representation) throws NonParsableException {
		super();
		this.fromXML(representation);
	}

	/**
	 * Returns the stored set itself if there is one. Otherwise it fills a new SimAnParameterSet at
	 * the positions loadParameters defines: 0 start temperature, 1 cooling schedule, 2 greedy
	 * steps, 3 tabu steps.
	 */
	public ParameterSet getCurrentParameterSet() throws Exception {
		if(this.parameters!=null)
			return parameters;
		SimAnParameterSet pars=new SimAnParameterSet(this.getClass());
		pars.getParameterAt(0).setValue(this.startingTemperature);
		ParameterSet coolerSet = cooler.getCurrentParameterSet();
		// Selects the cooler's option in the collection by its instance name; the next line then
		// puts the cooler's own set into that selected slot so its values are kept.
		pars.getParameterAt(1).setValue(coolerSet.getInstanceName());
		((CollectionParameter)pars.getParameterAt(1)).getParametersInCollection().getParameterAt(((CollectionParameter)pars.getParameterAt(1)).getSelected()).setValue(coolerSet);
		pars.getParameterAt(2).setValue(greedySteps);
		pars.getParameterAt(3).setValue(tabuSteps);
		return pars;
	}

	public void fromParameterSet(ParameterSet pars)
		throws IllegalArgumentException, SecurityException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		// The temperature restarts at the start value every time the configuration is loaded.
		this.startingTemperature=(Double)pars.getParameterAt(0).getValue();
		this.temperature=startingTemperature;
		ParameterSet coolerSet = (ParameterSet)pars.getParameterAt(1).getValue();
		Class coolerInstanceClass = coolerSet.getInstanceClass();
		Class[] coolerArgs={ParameterSet.class};
		// The cooler class needs a public constructor taking one ParameterSet; otherwise
		// reflection throws NoSuchMethodException.
		this.cooler = (CoolingSchedule)coolerInstanceClass.getConstructor(coolerArgs).newInstance(coolerSet);
		this.greedySteps=(Integer)pars.getParameterAt(2).getValue();
		this.tabuSteps=(Integer)pars.getParameterAt(3).getValue();
	}

	/**
	 * Layout read back by fromXML: startingTemperature, then a cooler block holding the cooler's
	 * className followed by its own XML, then greedySteps and tabuSteps, all wrapped in a tag
	 * named after this class.
	 */
	public StringBuffer toXML() {
		StringBuffer buf=new StringBuffer();
		XMLParser.appendDoubleWithTags(buf,this.startingTemperature,"startingTemperature");
		StringBuffer buf2=new StringBuffer();
		XMLParser.appendStringWithTags(buf2,this.cooler.getClass().getName(),"className");
		buf2.append(this.cooler.toXML());
		XMLParser.addTags(buf2,"cooler");
		buf.append(buf2);
		XMLParser.appendIntWithTags(buf,this.greedySteps,"greedySteps");
		XMLParser.appendIntWithTags(buf,this.tabuSteps,"tabuSteps");
		XMLParser.addTags(buf,SimulatedAnnealingStructure.class.getSimpleName());
		return buf;
	}

	public void fromXML(StringBuffer representation) throws NonParsableException {
		representation=XMLParser.extractForTag(representation,SimulatedAnnealingStructure.class.getSimpleName());
		this.startingTemperature=XMLParser.extractDoubleForTag(representation,"startingTemperature");
		this.temperature=startingTemperature;
		StringBuffer buf2=XMLParser.extractForTag(representation,"cooler");
		String className=XMLParser.extractStringForTag(buf2,"className");
		try {
			// The cooler is rebuilt by class name through its constructor taking a StringBuffer,
			// which receives the whole cooler block. Any failure from here on, including reading
			// greedySteps and tabuSteps, becomes a NonParsableException.
			Class coolerClass=Class.forName(className);
			Class[] coolerArgs={StringBuffer.class};
			this.cooler=(CoolingSchedule)coolerClass.getConstructor(coolerArgs).newInstance(buf2);
			this.greedySteps=XMLParser.extractIntForTag(representation,"greedySteps");
			this.tabuSteps=XMLParser.extractIntForTag(representation,"tabuSteps");
		}
		catch(Exception e) {
			throw new NonParsableException(e.getMessage());
		}
	}

	@Override
	public StructureTrainer clone() {		
		// The copy gets a cloned cooler and restarts at the start temperature; the parameters
		// field is not carried over.
		return new SimulatedAnnealingStructure(startingTemperature,cooler.clone(),greedySteps,tabuSteps);
	}

	/**
	 * Picks an index in [0,n) biased toward the front of the list. y = log(1-x)/ymax is 0 for x=0
	 * and grows with x; draws with y>=1 are redrawn, then y*n is truncated. For n=20, x=0.5 gives
	 * y≈0.075 and index 1, and x=0.99 gives y=0.5 and index 10, so about 99% of draws land in the
	 * first half. n must be positive, or the loop never ends.
	 */
	private int getRandomPosition(int n) {
		double x,y;
		boolean accept;
		do {
			accept=false;
			x=random.nextDouble();
			y=Math.log(1-x)/ymax;
			if(y*n<n) {
				accept=true;
				y*=n;
			}
			else
			{
				accept=false;
			}
		} while(!accept);
		return (int)y;
	}
	
	@Override
	protected Node[] optimize() throws Exception {
		LocalStructureTrainer.SortedList list;
		LocalStructureTrainer.SortedList waste;
		LocalStructureTrainer.Operation op;
		double oldScore;
		double acceptProb;
		int steps;
		
		// All tabu counters start at zero, so nothing is blocked at first; globalScore is tracked
		// relative to the starting structure.
		tabuList=new int[roots.length][roots.length];
		tabuDepths=new int[roots.length];
		globalScore=0;
		list=createCandidateList();
		waste=new LocalStructureTrainer.SortedList();
		// Negative infinity differs from the starting globalScore of 0, so the loop runs at least
		// once when there are candidates.
		oldScore=Double.NEGATIVE_INFINITY;
		acceptProb=random.nextDouble();
		steps=0;
		
		// Stops when no candidates are left, or when an accepted operation had a score difference
		// of zero, which leaves oldScore equal to globalScore.
		while(list.size()>0&&oldScore!=globalScore) {
			op=null;
			// The first greedySteps accepted steps take the head of the list; after that a
			// front-biased random position is used. steps counts accepted operations only.
			if(steps<greedySteps)
				op=list.remove(0);
			else
				op=list.remove(getRandomPosition(list.size()));
			// The operation must keep the graph acyclic. It must improve the score, or, after the
			// greedy phase, pass acceptProb < exp(diff/temperature); diff -1 at temperature 2
			// gives exp(-0.5)≈0.61. Its type must be EXCHANGE, EXCHANGEDEPTH, ADD or REVERSE with
			// its tabu entry at or below zero, and ADD and REVERSE also need fewer than order
			// parents at the child. Except for EXCHANGEDEPTH, the edge must not already exist. Any
			// other type is rejected.
			if(op.createsNoCycle()&&(op.getScoreDiff()>0.0||(steps>=greedySteps&&acceptProb<StrictMath.exp(op.getScoreDiff()/temperature)))&&(op.getType()==EXCHANGE&&tabuList[op.getNewParent()][op.getNewChild()]<=0||op.getType()==EXCHANGEDEPTH&&tabuDepths[op.getNewChild()]<=0||((op.getType()==ADD||op.getType()==REVERSE)&&numParents[op.getNewChild()]<order&&tabuList[op.getNewParent()][op.getNewChild()]<=0))&&(op.getType()==EXCHANGEDEPTH||!parents[op.getNewParent()][op.getNewChild()])) {
				
				// Update tabu list
				if(op.getScoreDiff()<0) {
					// Only worsening moves become tabu, and a REVERSE is never marked.
					if(op .getType()==ADD || op.getType()==EXCHANGE)
						tabuList[op.getNewParent()][op.getNewChild()]=tabuSteps;
					else if(op.getType()==EXCHANGEDEPTH)
						tabuDepths[op.getNewChild()]=tabuSteps;
				}
				
				// Execute operation
				op.execute();
				oldScore=globalScore;
				globalScore+=op.getScoreDiff();
				// The operations rejected since the last acceptance are handed to updateList
				// together with the executed one, then waste starts empty again.
				list=updateList(list,waste,op);
				waste=new LocalStructureTrainer.SortedList();
				
				// Temperatur tempern
				temperature=cooler.getNewTemp(temperature);
				
				steps++;
				
				// Entries may drop below zero, since the checks only test for at most zero.
				// tabuDepths shares the outer index because both arrays have roots.length entries.
				for(int i=0;i<tabuList.length;i++) {
					tabuDepths[i]--;
					for(int j=0;j<tabuList[i].length;j++)
						tabuList[i][j]--;
				}
			}
			else
				waste.add(op);
			// A fresh draw for the next candidate's acceptance test, made after rejections as
			// well.
			acceptProb=random.nextDouble();
		}
		
		// Each root's maximum depth is set to its final parent count.
		for(int i=0;i<roots.length;i++)
			roots[i].setMaxDepth(numParents[i]);
		return roots;
	}

	@Override
	public Node[] findStructure(Sample_2 firstSample, Sample_2 secondSample, Node[] nodes, Prior prior,
			DiscriminativeVOBNImpl impl, int count) throws Exception {
		throw new Error("Unresolved compilation problem: \n\tThe type SimulatedAnnealingStructure must implement the inherited abstract method StructureTrainer.findStructure(Sample, Sample, Node[], Prior, DiscriminativeVOBNImpl, int)\n");
	}
	
	/**
	 * fromParameterSet and getCurrentParameterSet read these parameters by index, so the order set
	 * in loadParameters must stay fixed.
	 */
	public static class SimAnParameterSet extends ParameterSet {
		public SimAnParameterSet(Class<? extends SimulatedAnnealingStructure> alternativeInstanceClass) {
			super(alternativeInstanceClass);
		}

		public SimAnParameterSet(StringBuffer representation) throws NonParsableException {
			super(representation);
		}
		
		public SimAnParameterSet clone() throws CloneNotSupportedException {
			SimAnParameterSet clone=(SimAnParameterSet)super.clone();
			return clone;
		}

		protected void loadParameters() {
			try {
				this.parameters=new ArrayList<>();
				// The initial temperature is limited to [0, Double.MAX_VALUE].
				this.parameters.add(new SimpleParameter(7,"Initial temperature","The initial temperature for simulated annealing",true,new NumberValidator(0.0,Double.MAX_VALUE)));
				// GeometricCooling is the only cooling schedule offered.
				this.parameters.add(new CollectionParameter(new ParameterSet[] {new GeometricCooling.GeometricCoolingParameterSet(GeometricCooling.class)},"Cooling schedule","The cooling schedule for simulated annealing",true));
				// Greedy and tabu step counts are limited to non-negative ints.
				this.parameters.add(new SimpleParameter(4,"Greedy steps","Number of initally taken greedy steps",true,new NumberValidator(0,Integer.MAX_VALUE)));
				this.parameters.add(new SimpleParameter(4,"Tabu steps","Number of steps a formerly taken step is tabu",true,new NumberValidator(0,Integer.MAX_VALUE)));
			}
			catch(Exception e) {
				// If building any parameter fails, the list is left null.
				e.printStackTrace();
				this.parameters=null;
			}
		}

		public String getInstanceName() {
			return "Simulated annealing structure trainer";
		}

		public String getInstanceComment() {
			return "Using this trainer the structure is trained using a heuristic simulated annealing algorithm.";
		}
		
	}
	
}
