package unnamed;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

/**
 * An action on the project's documents that needs one (shape, map object) pair chosen: it offers the pairs and keeps
 * the one chosen in the {@link ItemPickerDialog}. Changing its pairs tells the open dialogs that their model changed.
 */
public class Action2 extends Document3 {
	private final List<Pair<Node7, MapObject>> pairs = new ArrayList<>();
	private Pair<Node7, MapObject> selectedPair;

	/** The pairs offered. */
	public List<Pair<Node7, MapObject>> getPairs() {
		return pairs;
	}

	public void setPairs(List<Pair<Node7, MapObject>> offered) {
		// Copied before clearing, so getPairs() itself can be passed in without emptying the
		// input.
		List<Pair<Node7, MapObject>> copy = new ArrayList<>(offered);
		pairs.clear();
		pairs.addAll(copy);
		// A selection that is not among the new pairs is dropped.
		if (selectedPair != null && !pairs.contains(selectedPair))
			selectedPair = null;
		AppContext3 context = AppContext3.getInstance();
		// With no app context, the change is made but not announced.
		if (context != null)
			context.fireModelChanged(new ModelEvent2(this));
	}

	/** The pair chosen, or null. */
	public Pair<Node7, MapObject> getSelectedPair() {
		return selectedPair;
	}

	public void setSelectedPair(Pair<Node7, MapObject> pair) {
		selectedPair = pair;
	}
}
