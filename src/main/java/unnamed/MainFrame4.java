package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The item sub-window: the 3D view of the one selected drawn item (SceneViewPanel, with its tool bar) beside the panel
 * of that item's information (InfoPanel), under a tool bar with the always-on-top toggle. The view follows the
 * session's selection; the window refreshes it when it is brought to the front (ActivatedRefreshListener).
 */
public class MainFrame4 extends JFrame {
	private static final long serialVersionUID = 1L;

	private final AppContext3 context;
	private final SceneViewPanel view;
	private final InfoPanel infoPanel;

	/** Keeps the window over the others while selected (OptionsAlwaysOnTopAction). */
	final JToggleButton alwaysOnTopButton;

	public MainFrame4(AppContext3 context) {
		this.context = context;
		// The view is made before the information panel, which is handed the view.
		view = new SceneViewPanel(this, context, true);
		infoPanel = new InfoPanel(SceneViewPanel.titleText, this, view);

		alwaysOnTopButton = new JToggleButton(new OptionsAlwaysOnTopAction(this, "\u2191"));
		// The toggle starts from the frame's present always-on-top state, so the two agree when
		// the window opens.
		alwaysOnTopButton.setSelected(isAlwaysOnTop());
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.add(alwaysOnTopButton);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, view, new JScrollPane(infoPanel));
		// The view takes 70% of any width the split gains or loses. For example, 100 extra pixels
		// give 70 to the view and 30 to the panel.
		split.setResizeWeight(0.7);
		getContentPane().add(bar, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);

		setTitle(SceneViewPanel.titleText);
		// Closing the window runs dispose(), which unregisters the view from the session and from
		// SearchUtil.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new ActivatedRefreshListener(this));
		// These two registrations are undone in dispose(). Add or remove them in pairs, or a
		// closed view keeps receiving events.
		Session.getInstance().addListener(view);
		SearchUtil.addListener(view);
		// The window is packed only after the tool bar and split are added, so its size fits them.
		pack();
	}

	@Override
	public void dispose() {
		Session.getInstance().removeListener(view);
		SearchUtil.removeListener(view);
		super.dispose();
	}

	public SceneViewPanel getView() {
		return view;
	}

	/** The item the window shows, or null. */
	public RowNode getCurrentRow() {
		return view.getSelected();
	}

	/** Shows the item the view holds in the information panel, and its name in the title. */
	public void refreshSelection() {
		RowNode row = view.getSelected();
		infoPanel.setNode(row);
		setTitle(row != null ? row.getDisplayName() : SceneViewPanel.titleText);
	}

	/** Brings the item into the program's views (their cameras fitted to it), leaving the selection as it is. */
	public void lookAtItem(RowNode item) {
		// A null item or a window without a context does nothing.
		if (item != null && context != null) {
			// This call differs from activateItem only in the third argument.
			context.zoomTo(item, null, false, RenderSettings.DEFAULT);
		}
	}

	/** Makes the item the session's selection. */
	public void selectItem(RowNode item) {
		if (item != null) {
			Session.getInstance().select(item);
		}
	}

	/** Makes the item the selection and brings it into the program's views. */
	public void activateItem(RowNode item) {
		if (item != null && context != null) {
			context.zoomTo(item, null, true, RenderSettings.DEFAULT);
		}
	}

	/**
	 * Sends the items to processing: the detection queries their kinds' settings (Settings6.getConfigFor) ask for run
	 * as a task batch, in the view's present mode; the view is told each item's result (SearchUtil's listeners).
	 *
	 * @return the batch started, or null when the settings ask for no query
	 */
	public TaskManager startProcessing(List<RowNode> items) {
		List<Settings3> configs = new ArrayList<>();
		// A null list throws NullPointerException. An empty list gives an empty configuration
		// list.
		for (RowNode item : items) {
			Settings3 config = Settings6.getConfigFor(item.getNodeType());
			// An item kind with no settings gets a default Settings3, so configs stays
			// index-aligned with items.
			configs.add(config != null ? config : new Settings3());
		}
		TaskManager batch = SearchUtil.collectResults(items, configs, view.currentLabelKey(), new Settings3(), new GroupedLog());
		// A null batch means there is nothing to run. It is returned as null.
		if (batch != null) {
			batch.run();
		}
		return batch;
	}
}
