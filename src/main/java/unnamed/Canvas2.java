package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * The list canvas of the list panel ({@link DockableView}): the site nodes (item lists) of the last campaign's
 * content, narrowed by the filters chosen in its filter bar. A node passes a filter when its name holds each of the
 * filter's values; choosing a node makes it the content's selected node, a double click opens it in the site view.
 */
public class Canvas2 extends JList<ItemList2> implements SelectionListener {
	private static final long serialVersionUID = 1L;

	private final AppContext3 owner;
	private final List<Settings3> filters = new ArrayList<>();
	private FilterPanel filter;
	private boolean horizontalScroll;

	public Canvas2(AppContext3 owner) {
		super(new DefaultListModel<>());
		this.owner = owner;
		// Only one node can be selected, since only one becomes the content's selected node.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addListSelectionListener(e -> {
			Context3 context = Session.getCampaignContext();
			// This skips events while the selection is still adjusting. It also skips cleared
			// selections, such as the one model.clear() causes, so the content keeps its selected
			// node.
			if (!e.getValueIsAdjusting() && context != null && getSelectedValue() != null)
				context.setSelectedNode(getSelectedValue());
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				DocumentView document = getDocument();
				// A double click needs no selection change of its own, because its first click
				// already selected the node.
				if (e.getClickCount() == 2 && document != null && getSelectedValue() != null)
					document.showNode(getSelectedValue(), null, null, true);
			}
		});
		refresh();
	}

	/** Lists the nodes of the last campaign's content that pass the filters. */
	public void refresh() {
		DefaultListModel<ItemList2> model = (DefaultListModel<ItemList2>) getModel();
		model.clear();
		Context3 context = Session.getCampaignContext();
		if (context == null)
			return;
		context.getItems().visit(node -> {
			if (passes(node))
				model.addElement(node);
			// This returns true for every node, whether or not it passes.
			return true;
		});
		RepaintTask task = new RepaintTask(this);
		task.run();
	}

	boolean passes(ItemList2 node) {
		// A null name becomes "null". The root locale keeps the case-insensitive match the same in
		// every locale.
		String name = String.valueOf(node.getName()).toLowerCase(Locale.ROOT);
		// Every value of every filter must occur in the name, and null values are skipped. With no
		// filters every node passes.
		for (Settings3 f : filters)
			for (String value : f.asStringMap().values())
				if (value != null && !name.contains(value.toLowerCase(Locale.ROOT)))
					return false;
		return true;
	}

	@Override
	public void onSelected(SettingsHolder h) {
		// A filter chosen twice is held twice, and each deselect removes only one copy.
		filters.add(h.getSettings());
		refresh();
	}

	@Override
	public void onDeselected(SettingsHolder h) {
		filters.remove(h.getSettings());
		refresh();
	}

	public void setFilter(FilterPanel filter) {
		this.filter = filter;
	}

	public FilterPanel getFilter() {
		return filter;
	}

	/** With horizontal scrolling the list keeps its width and its scroll pane scrolls sideways. */
	public void setHorizontalScrollEnabled(boolean enabled) {
		horizontalScroll = enabled;
		// The scroll pane must lay out again to see the new width tracking.
		revalidate();
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// While horizontal scrolling is on, the list never takes the viewport's width.
		return !horizontalScroll && super.getScrollableTracksViewportWidth();
	}

	/** The site view the nodes open in, or null. */
	public DocumentView getDocument() {
		return owner == null ? null : owner.getSiteView();
	}
}
