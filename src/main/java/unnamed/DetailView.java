package unnamed;

/** A view that shows the details of the selected node beside a list ({@link ManualDetailPane}). */
public interface DetailView {

	/** Makes the view follow the selection, or stop following it. */
	void setActive(boolean active);
}
