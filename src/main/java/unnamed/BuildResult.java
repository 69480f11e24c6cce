package unnamed;

/** What building one layout entry produced: the shape model and the layer holding its points. */
public class BuildResult {
	public Model model;
	public TextBlockLayer layer;

	/**
	 * Both values are stored as given, without checks.
	 */
	public BuildResult(Model model, TextBlockLayer layer) {
		this.model = model;
		this.layer = layer;
	}
}
