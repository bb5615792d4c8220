package de.beltavik.platform.tasks;

import de.beltavik.parameters.ParameterSet;
import de.beltavik.results.ResultSet;

/**
 * This is the base class for all Tasks.
 * 
 * @param <E>
 *            the class of the {@link ParameterSet} this {@link Task} needs to compute its {@link #compute()
 *            result}
 */
public abstract class Task<E extends ParameterSet> {

	protected E parameters;

	/**
	 * Creates a new {@link Task} using the given {@link ParameterSet}.
	 * 
	 * @param parameters
	 *            the {@link ParameterSet} of this {@link Task}
	 */
	public Task(E parameters) {
		this.parameters = parameters;
	}

	/**
	 * Computes the result of this {@link Task}.
	 * 
	 * @return the result of this {@link Task}
	 * 
	 * @throws Exception
	 *             if something goes wrong
	 */
	public abstract ResultSet compute() throws Exception;
}
