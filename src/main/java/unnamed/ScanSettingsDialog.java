/*
 * Builds a modeless window whose left side holds a filterable file table and whose right side
 * stacks a 3D viewer above a selection panel. The constructor registers the dialog with the
 * controller's tree loader, so a later onContextLoaded call delivers the model: loadDataSource
 * stores it as dataSource and scene, then updateSelection gathers the scene's BranchGroup nodes
 * into the viewer and fits the view. refreshSelection passes the selection panel's three values to
 * the data source and redraws. The modified, updating and loaded flags are shared by the edit,
 * reload and close paths; confirmAndClose asks before discarding unsaved changes.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import geom.Matrix4;

import org.jogamp.java3d.BranchGroup;

/**
 * Modeless dialog showing a filterable file table next to a 3D viewer and a selection panel.
 */
public class ScanSettingsDialog extends JDialog implements ProjectListener, Exporter, PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Bound to Escape in the constructor, so pressing it behaves like the confirm-and-close path
	 * rather than a plain dispose.
	 */
	ActionListener escapeAction = event -> confirmAndClose();
	/**
	 * Set by onTripleChanged while updating is false; it decides whether confirmAndClose asks the
	 * user first.
	 */
	private boolean modified = false;
	private App controller = null;
	/**
	 * Static, so every instance shares it and each newly constructed dialog replaces the value.
	 */
	static ResourceLocator config;
	private AppContext session;
	/**
	 * True while reloadSettings writes the path field, so the change events that write causes do
	 * not mark the dialog modified.
	 */
	boolean updating = false;
	private PathChooserPanel2 pathField;
	JPanel previewPanel;
	private SelectionPanel selectionPanel;
	/**
	 * Starts at the DEFAULT_PATH sentinel; loadDataSource replaces the sentinel with the session's
	 * project path the first time it runs.
	 */
	private Path currentPath = Checks.DEFAULT_PATH;
	protected FileTreeLoader listenerRegistry = null;
	private TreeNode4 dataSource = null;
	private boolean loaded = false;
	private FilterPanel searchPanel = null;
	private CaptureSource viewer;
	/**
	 * Taken from entry 2 of the decoded table, so it is assigned in whichever branch of the static
	 * block finishes decoding.
	 */
	public static final String bundleKey;
	private Document3 scene; /* This is a Document3 */
	private static final String[] msg;

	static {
		// decodes the string table
		String[] decoded = new String[17];
		// The decoder reads a chunk whose length comes from the character just before it, and XORs
		// each character with the seed combined with one of seven masks picked by index modulo 7.
		// It interns the result and stores it in the next slot, continuing until the position
		// passes the end.
		int decodedCount = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = 'U';
		int position = -1;
		outer: while (true) {
			if (encoded.isEmpty()) { msg = decoded; bundleKey = msg[2]; break; } // the table is empty: the strings stay unset
			int seed = 34;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int currentPass = pass;
				int passCopy = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int limit = charCount;
				char[] buffer = chars;
				int seedValue = seed;
				int checkLimit;
				if (charCount <= 1) {
					checkLimit = 0;
				} else {
					checkLimit = 1;
				}
				while (true) {
					if (checkLimit != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int seedCopy = seedValue;
						limit = limitCopy;
						if (limitCopy <= charIndex) {
							String value = new String(buffer).intern();
							int finalLimit = limit;
							switch (currentPass) {
							case 0:
								decoded[decodedCount++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								msg = decoded;
								bundleKey = ScanSettingsDialog.msg[2];
								break outer;
							default:
								decoded[decodedCount++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0011';
								position = -1;
								break;
							}
							seed = 56;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							pass = 0;
							break;
						}
						checkLimit = 0;
						continue;
					}
					int mixSeed = seedValue;
					char[] target = buffer;
					int targetIndex = charIndex;
					while (true) {
						char[] out = target;
						int outIndex = targetIndex;
						int outSeed = mixSeed;
						char original = target[targetIndex];
						int mask;
						switch (charIndex % 7) {
						case 0:
							mask = 24;
							break;
						case 1:
							mask = 120;
							break;
						case 2:
							mask = 1;
							break;
						case 3:
							mask = 125;
							break;
						case 4:
							mask = 13;
							break;
						case 5:
							mask = 32;
							break;
						default:
							mask = 6;
							break;
						}
						out[outIndex] = (char) (original ^ (outSeed ^ mask));
						charIndex++;
						if (seedValue != 0) {
							checkLimit = 1;
							break;
						}
						mixSeed = seedValue;
						target = buffer;
						targetIndex = seedValue;
					}
				}
			}
		}
	}

	public ScanSettingsDialog(Window window, App controller, AppContext session, ResourceLocator cfg) {
		super(window, Dialog.ModalityType.MODELESS);
		setIconImage(Toolkit.getDefaultToolkit().getImage(ScanSettingsDialog.class.getResource(msg[12])));
		addWindowListener(new HideOnCloseListener(this));
		addComponentListener(new ResizeListener(this));
		ScanSettingsDialog.config = cfg;
		this.controller = controller;
		this.session = session;
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(escapeAction, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setTitle(msg[11]);
		// Passes the session's project path to the controller before the tree loader is created,
		// so the loader starts from that path.
		controller.setProjectPath(session.getProjectPath());
		listenerRegistry = controller.createTreeLoader();
		// Without this registration the onContextLoaded callbacks never reach the dialog, and no
		// data source is loaded.
		listenerRegistry.addListener(this);
		viewer = createViewer();
		this.controller.addSource(viewer);
		JPanel tablePanel = buildTablePanel();
		selectionPanel = new SelectionPanel(this);
		JSplitPane secondSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, viewer, selectionPanel);
		secondSplit.addPropertyChangeListener(msg[9], new PropertyListenerOwned(this));
		secondSplit.setOneTouchExpandable(true);
		secondSplit.setContinuousLayout(true);
		JSplitPane firstSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tablePanel, secondSplit);
		firstSplit.addPropertyChangeListener(msg[13], new PropertyListenerBound(this));
		firstSplit.setOneTouchExpandable(true);
		firstSplit.setContinuousLayout(true);
		// Gives the table 60% of the initial width; a resize weight of 0.25 then sends a quarter
		// of any later change to it, so widening by 100 px adds 25 px to the table and 75 px to
		// the viewer side.
		firstSplit.setDividerLocation(0.6);
		firstSplit.setResizeWeight(0.25);
		getContentPane().add(msg[14], firstSplit);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		// Runs after pack, so the fixed 800x500 size replaces the packed size.
		setSize(800, 500);
		setLocationRelativeTo(controller.getMainWindow());
	}

	private JPanel buildTablePanel() {
		Flags4[] flags = SettingsDialog2.getLookup();
		FileDropTreeView fileTable = controller.getFileTable();
		JPanel result = new JPanel(new BorderLayout());
		// With no file table the error is logged, and the method returns the empty panel only when
		// the lookup array is null.
		if (fileTable == null) {
			Log.logger.error(msg[4]);
			if (flags == null)
				return result;
		}
		fileTable.setTableModel(controller.getTableModel());
		fileTable.setAutoCreateRowSorter(true);
		String[] names = controller.getFilterColumns();
		FilterPanel panel = new FilterPanel(controller, names);
		panel.setTable(fileTable);
		result.add(panel, msg[5]);
		JScrollPane scrollPane = new JScrollPane(fileTable);
		result.add(scrollPane, msg[6]);
		return result;
	}

	private CaptureSource createViewer() {
		SceneView glViewer = new NullPickMode(this, controller, PanelMode.MANUAL, true, null);
		glViewer.enableSetting(msg[1]);
		glViewer.setAutoFit(false);
		glViewer.configureMode(RenderMode.SCAN, false, true);
		glViewer.configureMode(RenderMode.UHD, false, true);
		glViewer.configureMode(RenderMode.SCANUHD, false, true);
		glViewer.getSceneGraph().setAxesVisible(false);
		glViewer.getSceneGraph().setLabelsVisible(false);
		glViewer.setOverlayVisible(false);
		glViewer.getSceneGraph().setNavigationPanelVisible(false);
		glViewer.setMinimumSize(new Dimension(300, 300));
		glViewer.setViewTitle(msg[3]);
		glViewer.setToolTipText(msg[8]);
		// Refits the camera to the data source's bounding box; an invalid box leaves the view
		// unchanged.
		Consumer<Candidate2> fitAction = event -> {
			BoundingBox2 box = this.dataSource.getGeometry();
			if (!BoundingBox2.isValid(box))
				return;
			viewer.getSceneGraph().fitView(box, null, true);
		};
		ControlPanel.addButtonOrCreate(null, glViewer, msg[10], msg[16], msg[15], fitAction).setEnabled(true);
		glViewer.getSceneGraph().setStyle(Style2.ESON);
		return glViewer;
	}

	public void refreshSelection() {
		if (dataSource == null || scene == null)
			return;
		// Each of the three values from the selection panel is passed to the data source in a
		// fixed order before the view is rebuilt with autofit.
		dataSource.accepts(selectionPanel.getFirst());
		dataSource.accepts(selectionPanel.getSecond());
		dataSource.accepts(selectionPanel.getThird());
		updateSelection(true);
	}

	private void updateSelection(boolean autofit) {
		// Scene nodes whose generated slot is null or does not hold a BranchGroup are skipped, and
		// the set keeps each node only once.
		HashSet branchGroups = new HashSet<>();
		if (scene != null) {
			scene.forEachNode(node2 -> {
				NodeSlot<?> light = SceneGraphFactory.generate(node2, viewer.getSceneGraph());
				if (light == null || !(light.getNode() instanceof BranchGroup))
					return;
				branchGroups.add(light.getNode());
			});
		}
		// A copy of the left matrix is applied only when the data source is disabled; otherwise a
		// null transform is passed.
		applyHighlight(branchGroups, !dataSource.isEnabled() ? TransformUtils.leftMatrixCopy() : null, autofit);
	}

	private void applyHighlight(Collection<BranchGroup> collection, Matrix4 transform,
			boolean autofit) {
		// The new content is always set; fitting to the bounding box happens only when autofit is
		// requested and the box is valid.
		viewer.getSceneGraph().getViewManager().setContent(collection, transform);
		if (!autofit)
			return;
		BoundingBox2 box = dataSource.getGeometry();
		if (!BoundingBox2.isValid(box))
			return;
		viewer.getSceneGraph().fitView(box, null, true);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public TreeNode4 getDataSource() {
		return dataSource;
	}

	public void checkPathChanged() {
		// Nothing is forwarded unless the field's path differs from the cached one, which avoids
		// repeated calls to the controller.
		if (pathField.getPath().equals(currentPath))
			return;
		currentPath = pathField.getPath();
		setCurrentPath(currentPath);
	}

	public void setCurrentPath(Path path) {
		controller.setProjectPath(path);
	}

	final void reloadSettings() {
		try {
			// The flag is raised before the field is written, so change events from setPath do not
			// set modified; modified is also cleared here.
			updating = true;
			modified = false;
			pathField.setRelative(false);
			pathField.setPath(session.getProjectPath());
			updating = false;
		} catch (Exception ex) {
			Log.logger.debug(Log.describe(ex));
		}
	}

	final void confirmAndClose() {
		int opt = JOptionPane.YES_OPTION;
		if (modified)
			opt = JOptionPane.showConfirmDialog(this, msg[0], msg[7], JOptionPane.OK_CANCEL_OPTION);
		if (opt == JOptionPane.YES_OPTION) {
			modified = false;
			loaded = false;
			if (previewPanel != null)
				previewPanel.setVisible(false);
			session.setProfile(AppContext4.current().defaultProfile());
			if (searchPanel != null) {
				searchPanel.reset();
			}
			setDialogVisible(false);
			controller.shutdown();
		}
		// Runs whether or not the user confirmed.
		dispose();
	}

	public void setDialogVisible(boolean enable) {
		viewer.setActive(enable);
		setVisible(enable);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {}

	@Override
	public void onTripleChanged(ObjectTriple triple) {
		// Changes made during reloadSettings are ignored; any other change marks the dialog
		// modified, and the path check runs in both cases.
		if (!updating) {
			modified = true;
		}
		checkPathChanged();
	}

	private void loadDataSource(TreeNode4 source) {
		{
			try {
				Path root = session.getProjectPath();
				try {
					if (currentPath.equals(Checks.DEFAULT_PATH))
						currentPath = root;
				} catch (Exception ex) {
					// wrapException returns the same exception, so this rethrow only reaches the
					// outer catch, which logs it and clears loaded.
					throw wrapException(ex);
				}
				Document3 result = null; /* This is a Document3 */
				try {
					dataSource = source;
					selectionPanel.setDataSource(dataSource);
					result = dataSource == null ? null : source.getResult();
				} catch (Exception ex) {
					throw wrapException(ex);
				}
				// Assigned only after the data source and selection panel are updated, so an
				// exception before this point leaves the previous scene in place.
				scene = result;
				loaded = true;
			} catch (Exception ex) {
				Log.logger.debug(Log.describe(ex));
				loaded = false;
			}
		}
	}

	@Override
	public void onContextLoaded(ExportContext context) {
		// Loads the model first so that updateSelection reads the new data source and scene rather
		// than the previous ones.
		loadDataSource((TreeNode4) context.getModel());
		updateSelection(true);
	}

	@Override
	public void onContextUnloaded(ExportContext context) {
	}

	@Override
	public void onContextClosed(ExportContext context) {
	}

	private static Exception wrapException(Exception ex) {
		return ex;
	}

}
