package unnamed;

/** The tree node an {@link Exporter} is told about: the model it loads, closes or drops. */
public class ExportContext {

	private final TreeNode4 model;

	/**
	 * The model may be null: a failed load reports a context without one.
	 */
	public ExportContext(TreeNode4 model) {
		this.model = model;
	}

	public TreeNode4 getModel() {
		return model;
	}
}
