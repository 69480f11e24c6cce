package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames (campaigns) of what is selected: the campaign of the selected node; with orLast, the last campaign
 * opened when no node is selected.
 */
public final class SelectionManager {
	private static final SelectionManager INSTANCE = new SelectionManager();

	private SelectionManager() {
	}

	public static SelectionManager getInstance() {
		return INSTANCE;
	}

	public List<Options2> getSelection(boolean orLast) {
		List<Options2> selection = new ArrayList<>();
		Node7 node = Session.getInstance().getSelectedNode();
		// A selected node without a campaign counts as no selection, so orLast can still apply.
		if (node != null && node.getCampaign() != null) {
			selection.add(node.getCampaign());
		} else if (orLast && Session.getLastCampaign() != null) {
			selection.add(Session.getLastCampaign());
		}
		// At most one entry; empty when nothing applies, never null.
		return selection;
	}
}
