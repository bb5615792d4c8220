package de.beltavik.platform.tasks;

import de.beltavik.NonParsableException;
import de.beltavik.models.AbstractModel;
import de.beltavik.platform.sources.NewInstantiableSource;
import de.beltavik.results.ResultSet;
import de.beltavik.results.StorableResult;

/**
 * This {@link Task} parameterizes a {@link AbstractModel}. It loads the parameterized model and wraps it into a
 * {@link StorableResult}.
 * 
 */
public class ParameterizeModel extends Task<ParameterizeModel.ParameterizeModelParameterSet> {

	/**
	 * Creates a new {@link ParameterizeModel} {@link Task} using the given {@link ParameterizeModelParameterSet} for
	 * parameterizing the {@link AbstractModel} that is wrapped into the return {@link ResultSet} of {@link #compute()}.
	 * 
	 * @param parameters
	 *            the {@link ParameterizeModelParameterSet} of this {@link ParameterizeModel}
	 */
	public ParameterizeModel(ParameterizeModelParameterSet parameters) {
		super(parameters);
	}

	@Override
	public ResultSet compute() throws Exception {
		NewInstantiableSource<AbstractModel> src = new NewInstantiableSource<AbstractModel>(parameters);
		AbstractModel model = src.load();

		return new ResultSet(new StorableResult("A parameterized " + model.getClass().getSimpleName(),
				"A parameterized " + model.getClass().getSimpleName() + " as returned by "
						+ parameters.getInstanceName(), model));
	}

	/**
	 * The {@link ParameterSet} for {@link ParameterizeModel}.
	 */
	public static class ParameterizeModelParameterSet extends NewInstantiableSource.NewInstantiableSourceParameterSet<AbstractModel> {

		/**
		 * Generates a ParameterSet with one Parameter for an {@link AbstractModel}.
		 */
		public ParameterizeModelParameterSet() {
			super(AbstractModel.class);
		}

		/**
		 * Creates a new {@link ParameterizeModelParameterSet} by parsing the given {@link StringBuffer} and extracting
		 * the {@link ParameterizeModelParameterSet} from it.
		 * 
		 * @param xml
		 *            the {@link StringBuffer} containing the XML representation of a
		 *            {@link ParameterizeModelParameterSet}
		 * @throws NonParsableException
		 *             if the {@link StringBuffer} can not be parsed
		 */
		public ParameterizeModelParameterSet(StringBuffer xml) throws NonParsableException {
			super(xml);
		}
	}
}
