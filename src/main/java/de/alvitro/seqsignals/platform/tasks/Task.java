package de.alvitro.seqsignals.platform.tasks;

import de.alvitro.seqsignals.platform.results.ResultSet;

/**
 * A job of the platform: it is created through its no-argument constructor, by the command line
 * executor or by the daemon, and computes its results from the parameter set of the task.
 */
public abstract class Task {

	public Task() {
	}

	/**
	 * Runs the task.
	 * @param parameters the parameters of the task, set by the user
	 * @return the results of the task
	 * @throws Exception if the task cannot be run with these parameters
	 */
	public abstract ResultSet compute(TaskParameterSet parameters) throws Exception;
}
