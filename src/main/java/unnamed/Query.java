package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A detection query run in the background for scene items ({@link SearchUtil#collectResults}): for each item placed
 * in a frame, the candidates of the content are ranked by distance and angle from the frame's origin and normal
 * ({@link SearchUtil#rankCandidates}); the ranked candidate names are the query's result for that item. The items'
 * query settings (configs) chose them in collectResults.
 */
public class Query extends ProgressWorker {

	/** The content whose candidates are ranked; null: the content of each item's campaign. */
	private final Context3 context;
	/** The candidate tokens asked for (separated by commas or blanks); null or empty: any. */
	private final ArrayList<String> order;
	private final List<RowNode> nodes;
	private final String mode;
	private final GroupedLog log;
	private final Map<RowNode, List<String>> results = new LinkedHashMap<>();

	public Query(Context3 context, String order, List<RowNode> nodes, List<Settings3> configs, String mode,
			Settings3 parameters, GroupedLog log) {
		super(parameters, null);
		this.context = context;
		// E.g. " a, b  c" gives [a, b, c]. Blank or null gives null, which means any candidate.
		this.order = order == null || order.isBlank() ? null
				: new ArrayList<>(Arrays.asList(order.trim().split("[,\\s]+")));
		this.nodes = nodes;
		this.mode = mode;
		this.log = log;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		int done = 0;
		for (RowNode node : nodes) {
			// Cancellation is checked only between items. Results gathered so far stay in the map.
			if (isCancelled()) {
				break;
			}
			Transform frame = node.transform;
			// The query's content wins over the item's campaign. Without content or a frame the
			// item gets no entry but still counts toward progress.
			Context3 content = context != null ? context
					: node.getCampaign() != null ? node.getCampaign().getContext() : null;
			if (frame != null && content != null) {
				results.put(node, SearchUtil.rankCandidates(mode, frame.getCenter(), frame.getNormal(), order,
						Settings6.maxCount, content, log));
			}
			done++;
			// Progress is an integer percent, e.g. 3 of 7 items gives 42. Inside the loop
			// nodes.size() is never zero.
			updateProgress(100 * done / nodes.size());
		}
		// This is the number of items that got a result, not the number processed.
		return results.size();
	}

	/** The ranked candidate names of each item that had a frame and content, once the query has run. */
	public Map<RowNode, List<String>> getResults() {
		return results;
	}
}
