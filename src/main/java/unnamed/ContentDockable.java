/*
 * Shows a document view's active component as a dockable panel, titles itself from that view,
 * offers one toolbar button unless touch-screen mode is on, and reacts to model focus events. The
 * constructor sets the layout, builds the actions and then installs content, so content is
 * non-null afterwards. setContent and refreshComponents share the content and scrollPane fields to
 * decide which child component is shown. onShow, onHide and getFrameModel dereference content, so
 * they need the constructor to have finished.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.util.Path;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.nio.file.Paths;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class ContentDockable extends PathActionHandler implements ModelListener, Visitable {

	@Nullable
	private DocumentView content = null;
	@Deprecated
	private boolean flag = false;
	@NotNull
	private JScrollPane scrollPane = new JScrollPane();
	private static final String[] STRINGS;

	static {
		// Decodes the string table from two packed, length-prefixed blocks.
		String[] strings = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 18;
		int position = -1;
		int key = 46;
		boolean second = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			// This skips the length character that comes before every chunk after the first: after
			// the first 18-char chunk, position is 18 (the length char) and this step moves it to
			// 19.
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: mask = 105; break;
					case 1: mask = 71; break;
					case 2: mask = 102; break;
					case 3: mask = 43; break;
					case 4: mask = 13; break;
					case 5: mask = 99; break;
					default: mask = 61; break;
				}
				// Each char is XORed with key XOR a mask picked by index modulo 7, so index 7
				// reuses the mask of index 0.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			// Moving past a chunk either lands on the next chunk's length character or, at the end
			// of a block, switches to the second block with its own key and first length; the end
			// of the second block stops the loop.
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (second) {
				break;
			} else {
				packed = "";
				packedLength = packed.length();
				chunkLength = 12;
				position = -1;
				key = 34;
				second = true;
			}
		}
		STRINGS = strings;
	}

	@Nullable
	public DocumentView getContent() {
		return content;
	}

	@Nullable
	public JComponent getContentComponent() {
		return content == null ? null : content.getActiveComponent();
	}

	@NotNull
	public AppContext3 getOwnerModel() {
		return getContext();
	}

	/**
	 * This dereferences content with no check and may return null, so callers test the result
	 * before using it.
	 */
	public WindowCaptureSource getFrameModel() {return getContent().getGraphPane();}

	@Override
	@NotNull
	protected final DefaultDockActionSource createDockActions() {
		return new DefaultDockActionSource(new LocationHint(LocationHint.ACTION_GUARD, LocationHint.LEFT_OF_ALL));
	}

	public ContentDockable(AppContext5 control, Path path) {
		super(control, path);
		// This registers with the shared AppContext4 instance before any content exists.
		AppContext4.getInstance().addListener(this);
		this.setLayout(new BorderLayout());
		initialize();

		final DefaultDockActionSource actions = createDockActions();

		addActions(actions);

		this.setActionOffers(actions);

		// the context's own (site) view; a context without one gets it here (a new view registers itself)
		DocumentView view = getContext().getSiteView();
		// The content is never null here, because a new DocumentView is built when the context has
		// no site view.
		setContent(view != null ? view : new DocumentView(null, getContext()));
	}

	private void addActions(DefaultDockActionSource actions) {
		// In touch-screen mode no button is added, but the empty source is still offered.
		if (Feature2.TOUCH_SCREEN.isEnabled()) return;
		addButtonAction(actions);
	}

	public void setContent(DocumentView view) {
		this.content = view;
		// Without an active component, nothing is added and the title is left unchanged.
		if (this.getContentComponent() == null) return;
		// A hyperlink editor pane is wrapped in a fresh scroll pane. Other components are added
		// directly, which under BorderLayout means the centre.
		if (getContentComponent() instanceof HyperlinkEditorPane) {
			scrollPane = new JScrollPane(getContentComponent());
			add(scrollPane);
		} else add(getContentComponent());
		updateTitle();
	}

	public void refreshComponents() {
		// For HTML, the scroll pane holding the active component should be shown and the graph
		// pane removed. Otherwise the active component is shown and the scroll pane removed.
		JComponent plainComponent = content.getActiveComponent(), frontComponent;
		if (content.hasHtml()) {
			frontComponent = scrollPane;
			scrollPane.setViewportView(plainComponent);
			plainComponent = content.getGraphPane();
		} else {
			frontComponent = plainComponent;
			plainComponent = scrollPane;
		}
		// If both roles name the same component, nothing is removed, so a component is never added
		// and removed in one pass.
		if (frontComponent == plainComponent) plainComponent = null;
		AppLog.LOG.debug(STRINGS[0]);
		boolean frontFlag = false, plainFlag = false;
		for (int i = getComponentCount() - 1; i >= 0; --i) {
			Component comp = getComponent(i);
			if (comp == plainComponent) plainFlag = true;
			else if (comp == frontComponent) frontFlag = true;
		}
		// Example: HTML content with children [graphPane] adds the scroll pane and removes
		// graphPane. A second call finds the scroll pane present and graphPane absent, so it
		// changes nothing.
		if (frontComponent != null && !frontFlag) add(frontComponent);
		if (plainComponent != null && plainFlag) remove(plainComponent);
	}

	public void updateTitle() {
		if (content != null) setTitleText(content.getTitle());
		else setTitleText("");
	}

	private void addButtonAction(DefaultDockActionSource actions) {
		SimpleButtonAction button = new SimpleButtonAction();
		button.setText(BundledMessage.lookupOrDefault(STRINGS[1]));
		button.setIcon(IconLoader.loadIcon(STRINGS[2], STRINGS[3], 18));
		button.addActionListener(this::onAction);
		actions.add(button);
	}

	@Override
	public void onHide() {
		super.onHide();
		// Like getFrameModel, this needs content to be set.
		content.setFlag(false);
		if (getFrameModel() != null) getFrameModel().setActive(false);
	}

	@Override
	public void onShow() {
		super.onShow();
		content.setFlag(true);
		if (getFrameModel() != null) getFrameModel().setActive(true);
	}

	@Override
	public void onDockableAdded(ModelEvent event) {

	}

	@Override
	public void onDockableRemoved(ModelEvent event) {

	}

	@Override
	public void onDockableMoved(ModelEvent event) {

	}

	@Override
	public void onDockableResized(ModelEvent event) {

	}

	@Override
	public void onDockableCollapsed(ModelEvent event) {

	}

	@Override
	public void onFocusGained(ModelEvent event) {
		if (!(event.getItem() instanceof ItemList2)) return;
		// A hidden dockable is only shown on this event. It is brought to the front by a later
		// focus event.
		if (!isDockableShowing()) {
			onShow();
			return;
		}
		getDockParent().setFrontDockable(this);
	}

	@Override
	public void onFocusChanged(ModelEvent event) {
		// A null item passes this guard and reaches select as null. A non-null item that is not an
		// ItemList2 is ignored.
		if (getFrameModel() == null || event.getItem() != null && !(event.getItem() instanceof ItemList2)) return;
		getFrameModel().select((ItemList2) event.getItem());
	}

	@Override
	public void onDockableExpanded(ModelEvent event) {

	}

	@Override
	public void onDockableDocked(ModelEvent event) {

	}

	@Override
	public void onDockableFloated(ModelEvent event) {

	}

	@Override
	public void onDockableHidden(ModelEvent event) {

	}

	@Override
	public void onDockableShown(ModelEvent event) {

	}

	@Override
	public void onDockableTitleChanged(ModelEvent event) {

	}

	@Override
	public void onDockableIconChanged(ModelEvent event) {

	}

	@Override
	public void onDockableSelected(ModelEvent event) {

	}

	@Override
	public void onDockableDeselected(ModelEvent event) {

	}

	@Override
	public void onDockableClosed(ModelEvent event) {

	}

	@Override
	public void onDockableOpened(ModelEvent event) {

	}

	@Override
	public void onDockableActivated(ModelEvent event) {

	}

	@Override
	public void onDockableDeactivated(ModelEvent event) {

	}

	@Override
	protected java.nio.file.Path getStoragePath() {
		// The storage location joins table entries 4 and 5 as parent and child parts.
		return Paths.get(STRINGS[4], STRINGS[5]);
	}

	@Override
	public CaptureSource getModel() {
		return getFrameModel();
	}

	@Override
	@Nullable
	public Component getDisplayComponent() {
		return getContentComponent();
	}
}
