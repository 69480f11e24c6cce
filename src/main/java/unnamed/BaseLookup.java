package unnamed;

/** A map feature that looks values up for the points of a source shape, using the renderer's capabilities. */
public abstract class BaseLookup {
	protected final Context2 capabilities;
	protected ImplicitFunction source;

	protected BaseLookup(Context2 capabilities) {
		this.capabilities = capabilities;
	}

	public Context2 getCapabilities() {
		return capabilities;
	}

	public ImplicitFunction getSource() {
		return source;
	}
}
