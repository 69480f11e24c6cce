package unnamed;

/** A name with a tick: one row of the folder choice of {@link DirectorySelectionDialog}. */
public class NamedFlag {

	private String name;
	private boolean visible;

	public NamedFlag(String name, boolean visible) {
		this.name = name;
		this.visible = visible;
	}

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public boolean isVisible() { return visible; }

	public void setVisible(boolean visible) { this.visible = visible; }

	/**
	 * The name is returned so that list and checkbox renderers show it.
	 */
	@Override
	public String toString() { return name; }
}
