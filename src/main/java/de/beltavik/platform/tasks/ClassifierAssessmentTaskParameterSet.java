package de.beltavik.platform.tasks;

import de.beltavik.NonParsableException;
import de.beltavik.results.ResultSet;

public class ClassifierAssessmentTaskParameterSet {

	public ClassifierAssessmentTaskParameterSet(int userId) {
		throw new Error("Unresolved compilation problems: \n\tTaskParameterSet cannot be resolved to a type\n\tThe method compute() of type ClassifierAssessmentTaskParameterSet must override or implement a supertype method\n\tThe method loadParameters() of type ClassifierAssessmentTaskParameterSet must override or implement a supertype method\n\tThe method initParameterList(int) is undefined for the type ClassifierAssessmentTaskParameterSet\n\tparameters cannot be resolved or is not a field\n\tThe method getUid() is undefined for the type ClassifierAssessmentTaskParameterSet\n\tparameters cannot be resolved or is not a field\n\tThe method getAllClassifierAssessmentAssessParameterSets() is undefined for the type ClassifierAssessmentAssessParameterSet\n\tparameters cannot be resolved or is not a field\n\tThe method getInstanceName() of type ClassifierAssessmentTaskParameterSet must override or implement a supertype method\n\tThe method getInstanceComment() of type ClassifierAssessmentTaskParameterSet must override or implement a supertype method\n");
	}

	public ClassifierAssessmentTaskParameterSet( StringBuffer s ) throws NonParsableException {
		throw new Error("Unresolved compilation problems: \n\tTaskParameterSet cannot be resolved to a type\n\tThe method compute() of type ClassifierAssessmentTaskParameterSet must override or implement a supertype method\n\tThe method loadParameters() of type ClassifierAssessmentTaskParameterSet must override or implement a supertype method\n\tThe method initParameterList(int) is undefined for the type ClassifierAssessmentTaskParameterSet\n\tparameters cannot be resolved or is not a field\n\tThe method getUid() is undefined for the type ClassifierAssessmentTaskParameterSet\n\tparameters cannot be resolved or is not a field\n\tThe method getAllClassifierAssessmentAssessParameterSets() is undefined for the type ClassifierAssessmentAssessParameterSet\n\tparameters cannot be resolved or is not a field\n\tThe method getInstanceName() of type ClassifierAssessmentTaskParameterSet must override or implement a supertype method\n\tThe method getInstanceComment() of type ClassifierAssessmentTaskParameterSet must override or implement a supertype method\n");
	}

	public ResultSet compute() throws Exception {
		throw new Error("Unresolved compilation problem: \n\tThe method compute() of type ClassifierAssessmentTaskParameterSet must override or implement a supertype method\n");
	}

	protected void loadParameters() throws Exception {
		throw new Error("Unresolved compilation problems: \n\tThe method loadParameters() of type ClassifierAssessmentTaskParameterSet must override or implement a supertype method\n\tThe method initParameterList(int) is undefined for the type ClassifierAssessmentTaskParameterSet\n\tparameters cannot be resolved or is not a field\n\tThe method getUid() is undefined for the type ClassifierAssessmentTaskParameterSet\n\tparameters cannot be resolved or is not a field\n\tThe method getAllClassifierAssessmentAssessParameterSets() is undefined for the type ClassifierAssessmentAssessParameterSet\n\tparameters cannot be resolved or is not a field\n");
	}

	public String getInstanceName() {
		throw new Error("Unresolved compilation problem: \n\tThe method getInstanceName() of type ClassifierAssessmentTaskParameterSet must override or implement a supertype method\n");
	}

	public String getInstanceComment() {
		throw new Error("Unresolved compilation problem: \n\tThe method getInstanceComment() of type ClassifierAssessmentTaskParameterSet must override or implement a supertype method\n");
	}

}
