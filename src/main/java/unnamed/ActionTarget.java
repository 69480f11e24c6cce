package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A window of notification reports with a search-suggestion popup ({@link SuggestionPanel}): the
 * reports are listed by name and filtered by the keyword the user picks. Its toolbar applies
 * pending changes, runs the current action and registers an export; a press on the list drops
 * what is pending.
 */
public class ActionTarget {

	/** the size of the suggestion popup, set by the popup from the window's size */
	static Dimension popupSize = new Dimension(300, 200);

	final JFrame frame = new JFrame();
	final JPanel host = new JPanel(new BorderLayout());
	final JButton anchor = new JButton("\u25bc");
	/** the reports by name */
	final Map<String, Reporter3> items = new LinkedHashMap<>();
	/** the keyword picked in the popup */
	String selected = "";
	boolean ready;
	/**
	 * Starts true so that the first layout runs.
	 */
	boolean relayoutPending = true;
	/** the report whose keywords are added at the next layout */
	Reporter3 keywords;
	/** the change waiting to be applied, or null */
	Object pending;
	final Selection model = new Selection();
	final Events events = new Events();

	private boolean modified;
	private int applied;
	private SuggestionPanel suggestions;

	public ActionTarget() {
		frame.setTitle("Reports");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		JToolBar bar = new JToolBar();
		JButton apply = new JButton("Apply");
		apply.addActionListener(new ToolbarApplyListener(this));
		bar.add(apply);
		JButton export = new JButton("Export");
		export.addActionListener(new ExportListener(this));
		bar.add(export);
		bar.add(anchor);
		host.add(bar, BorderLayout.NORTH);
		host.addMouseListener(new PressResetListener(this));
		frame.getContentPane().add(host);
		frame.setSize(640, 480);
		// Made last, once the frame and toolbar exist, and handed this window.
		suggestions = new SuggestionPanel(this);
	}

	/** The current value the run action works on. */
	static class Selection {
		private Object current;

		public Object getCurrent() { return current; }

		public void setCurrent(Object value) { current = value; }
	}

	/** The listeners registered under an action key. */
	static class Events {
		private final Map<String, List<ActionListener>> byKey = new LinkedHashMap<>();

		public void register(String key, ActionListener listener) {
			// Listeners of one key are kept in the order they were registered.
			byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
		}

		/**
		 * An unknown key gets a fresh empty list. Adding to that list registers nothing.
		 */
		public List<ActionListener> get(String key) { return byKey.getOrDefault(key, new ArrayList<>()); }
	}

	// ---- reports -------------------------------------------------------------------------------

	public void addItem(String name, Reporter3 report) {
		// A repeated name replaces the earlier report but keeps its place in the order.
		items.put(name, report);
		// The report added last is the one whose keywords go in at the next layout.
		keywords = report;
		relayoutPending = true;
		modified = true;
	}

	/** Makes the report the current value and shows its title. */
	public void select(Reporter3 report) {
		model.setCurrent(report);
		frame.setTitle(report.getTitle());
	}

	/** Rebuilds the suggestion list for the picked keyword. */
	public void reload() {
		relayoutPending = true;
		// The field is null until the constructor's last step.
		if (suggestions != null)
			suggestions.refresh(selected);
	}

	/** @return the size of the suggestion list */
	public Dimension listSize() { return popupSize; }

	public void beginLayout() { ready = false; }

	public void endLayout() { ready = true; }

	// ---- toolbar -------------------------------------------------------------------------------

	/** @return whether there is something to apply */
	public boolean isValid() { return modified && pending != null; }

	/** Applies the pending change. */
	public void apply() {
		// The modified flag stays set; only the pending change is dropped and counted.
		pending = null;
		applied++;
	}

	public int getAppliedCount() { return applied; }

	public void setModified(boolean modified) { this.modified = modified; }

	public boolean isModified() { return modified; }

	public void refresh() { host.revalidate(); host.repaint(); }

	/** Drops the pending change. */
	public void flush() { pending = null; }

	/** Prints the current value's report to the log. */
	public void runAction() {
		// A current value that is not a report does nothing.
		if (model.getCurrent() instanceof Reporter3 r)
			r.print();
	}

	public Component getAnchor() { return anchor; }
}
