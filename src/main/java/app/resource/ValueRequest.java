package app.resource;

/** A request for a cached value: what type of value it gives and the locator its source is found by. */
public abstract class ValueRequest {

	/** The type of the value asked for. */
	public abstract Class<?> getType();

	/** The locator the source of the value is found by. */
	public abstract Locator<?> getSource();
}
