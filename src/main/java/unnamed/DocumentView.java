package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.text.html.HTMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * View for the currently selected node. Shows the node either in a graph pane
 * or as a page loaded into a {@link HyperlinkEditorPane}.
 */
public class DocumentView implements NodeListener {

    private boolean flag=false;

    @NotNull
    private AppContext3 document;

    @Nullable private ItemList2 currentNode;

    /** The HTML rendering pane. */
    @NotNull
    private HyperlinkEditorPane htmlPane = null;

    /** The graph rendering pane. */
    @NotNull
    private WindowCaptureSource graphPane = null;

    @Nullable private JComponent activeComponent = null;

    @Nullable private URL pageUrl = null;

    /** Listens for updates to the current node. */
    private Observer nodeObserver = this::onObservableChanged;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return this.flag;
    }

    @NotNull
    public AppContext3 getDocument2() {
        return document;
    }

    /** The graph pane of the site view (Session re-lays it out when the tags mode changes). */
    public WindowCaptureSource getViewPanel() {
        return graphPane;
    }

    @Nullable
    public ItemList2 getCurrentNode() {
        return currentNode;
    }

    private void onObservableChanged(Observable observable, Object o) {
        this.graphPane.select(this.currentNode, null, null);
    }

    @Nullable
    public JComponent getActiveComponent() {
        return activeComponent;
    }

    @NotNull
    public String getPageUrlString() {
        return pageUrl==null ? "" : pageUrl.toString();
    }

    protected void setPageUrl(@Nullable URL pageUrl) {
        this.pageUrl = pageUrl;
    }

    public boolean hasGraph(){
        return activeComponent instanceof WindowCaptureSource;
    }
    public boolean hasHtml(){
        return activeComponent instanceof HyperlinkEditorPane;
    }

    @NotNull
    public WindowCaptureSource getGraphPane() {
        return graphPane;
    }

    @NotNull
    public HyperlinkEditorPane getHtmlPane() {
        return htmlPane;
    }

    /**
     * Reloads the current page from its file.
     */
    public void reload() {
        loadCurrent(true);
    }

    /**
     * Creates the view with its HTML and graph panes.
     * @param pageUrl The URL of the page, may be null.
     * @param context The root context container for this view.
     */
    public DocumentView(@Nullable URL pageUrl, @NotNull AppContext3 context) {
        this.document = Objects.requireNonNull(context, texts[9]);
        this.pageUrl=pageUrl;

        // Create HTML rendering pane
        htmlPane = new HyperlinkEditorPane(this);
        htmlPane.setDoubleBuffered(true);

        // Create graph rendering pane
        int[] flags = getSharedFlags();
        this.graphPane = new WindowCaptureSource(document, PanelMode.AUTOMATIC, "");
        graphPane.setLabel(texts[8]);
        graphPane.setTooltip(texts[0]);
        document.addItemListener((ItemEventListener) graphPane);

        document.register(graphPane);
        document.register(this);

        // Reset graph camera
        graphPane.getCamera().reset();
        graphPane.setActive(true);
        graphPane.setMinimumSize(new Dimension(20, 20));
        if (flags != null)
            Flags4.set(!Flags4.isEnabled());
    }

    /**
     * Selects the given node for rendering HTML or graph data.
     * @param options The options containing the file to render.
     * @param node The node to select for rendering.
     * @param coord The coordinates to position the viewing camera, if a graph
     * view is constructed for the node.
     */
    public void setSource(
            @Nullable Options2 options,
            @Nullable ItemList2 node,
            @Nullable TreeLoader.Progress coord) {

        int[] flags = getSharedFlags();

        if (options == null) {
            Log.logger.warn(texts[17]);
            return;
        }

        if (this.currentNode == node) {
            // Node is already selected: only move the camera if requested
            if (coord != null)
                this.getGraphPane().moveTo(coord, (Options2) null, -1.0);
            return;
        }

        // Ensure current node observer is removed
        if (currentNode != null)
            currentNode.removeObserver(PropertyKey.IMAGE_PATH, nodeObserver);

        // Use the given node only if it can be attached to the given options
        if (!AppContext4.canAttach(options, node)) {
            this.currentNode = null;
        } else {
            this.currentNode = node;
            if (flags != null) {
                this.currentNode = null;
            }
        }


        if (this.currentNode == null) {
            // Fall back to the selected node of the options' context,
            // or its only child if it has exactly one
            ItemList2 selectedNode =
                    options.getContext().getSelectedNode();

            if (selectedNode != null && selectedNode.getChildNodes().size()==1)
                selectedNode = selectedNode.getChildNodes().get(0);

            this.currentNode = selectedNode;

        }

        if (this.currentNode == null) {
            Log.logger.error(texts[23]);
            if (flags == null){
                return;
            }
        }

        if (this.currentNode.isAttached()) {
            this.graphPane.select(currentNode, coord, null);
            activeComponent = this.graphPane;
            this.getGraphPane().setFocusIndex(-1);
            if (flags != null)
                loadCurrent(false);
        } else {
            loadCurrent(false);
        }

        // Start tracking change observers for current source
        if (currentNode != null)
            currentNode.addObserver(PropertyKey.IMAGE_PATH, nodeObserver);
    }

    /**
     * Loads the source of the current node as a file.
     * @param reload Whether or not to reload the file if the current file path
     * is already loaded into the HTML pane.
     * @return {@code true} if the file was loaded successfully. This fails if
     * the node has no path or the file could not be loaded.
     */
    private boolean loadCurrent(boolean reload) {
        if (CollectionUtil.isEmpty(currentNode.getPath())) {
            return false;
        } else {
            boolean boo = loadFile(currentNode.getContext().resolve(currentNode.getPath()), reload);
            if (!boo)
                currentNode = null;
            return boo;
        }
    }

    /**
     * Helper method for opening the specified content file.
     * @param file The content file to parse.
     * @param reload Whether or not to reload the file if the current path
     * is already loaded.
     * @return {@code true} if the file was able to be read and rendered to
     * {@link #htmlPane}. {@code false} otherwise.
     */
    private boolean loadFile(Path file, boolean reload) {
        this.activeComponent = this.getHtmlPane();

        // Check if html file is not found or is a directory
        if (!file.toFile().exists() || file.toFile().isDirectory())
            return false;

        try {
            // Check if the specified page is already loaded
            URI fileUri = file.toFile().toURI();

            if (reload && fileUri.equals(getHtmlPane().getPage().toURI())) {
                // Reset a document property when reloading the same page
                HTMLDocument doc = (HTMLDocument) getHtmlPane().getDocument();
                doc.putProperty(texts[10], null);
            }

            // Open the content in the HTML rendering pane. The content of
            // the page is read synchronously from the file
            try (BufferedReader fileReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file.toFile()), texts[24]))) {
                getHtmlPane().read(fileReader, fileUri.toURL());
                getHtmlPane().setSelectedIndex(-1);
                getHtmlPane().revalidate();
                return true;

            } catch (IOException e) {
                Log.logger.error(Log.format(e));

            }
        } catch (Exception e) {
            Log.logger.error(Log.format(e));

        }
        return false;
    }

    /**
     * Open the page at a specified file.
     * @param page The path of the file to open.
     */
    public boolean open(Path page) {
        this.currentNode = null;
        return loadFile(page, true);
    }

    /**
     * Loads the given node in the site level panel. If the given node is null,
     * then the selected node of the active options will be used.
     *
     * @param fromNode A node to try to load in the site level panel.
     * This may be null to show the current selected node.
     * @param coord The camera coordinates at which to position the current
     * graph view, if this is a graph view.
     * @param options The attached options, so the site level panel can update
     * this options's document view.
     * @return {@code true} if the site level panel update was requested, and
     * {@code false} if no node could be resolved.
     */
    public boolean showNode(
            @Nullable ItemList2 fromNode,
            TreeLoader.Progress coord,
            Options2 options,
            boolean forceOverwriteExited) {

        // Get the selected node if none is specified
        ItemList2 selectedNode = resolveNode(fromNode);
        if (selectedNode == null) {
            Log.logger.error(texts[26]);
            return false;
        }

        // Fire a site level view event in the given document
        ExportRequest request = new ExportRequest(
                this, selectedNode, selectedNode.getNodeSite(),
                forceOverwriteExited, coord == null ? null : new geom.DoublePoint3(coord), options);
        getDocument2().dispatch(
                ActionType.APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL,
                request);
        // Indicate success
        return true;
    }

    /**
     * Resolves an object to show in the site level view panel.
     * @param selectedNode The currently selected node, which may be {@code null}.
     * @return The resolved ItemList2 object.
     */
    public static ItemList2 resolveNode(@Nullable ItemList2 selectedNode) {
        if (selectedNode != null)
            return selectedNode;

        Options2 activeOptions = AppContext4.current().getActiveOptions();
        // Return null if there is no active options panel
        if (activeOptions == null) {
            Log.logger.info(texts[11]);
            return null;
        }

        Context3 context = activeOptions.getContext();
        if (context == null || context.getSelectedNode() == null) {
            Log.logger.error(texts[19]);
            return null;
        }

        // Use the selected node to update the site level panel
        ItemList2 node = context.getSelectedNode();
        if (Feature2.TOUCH_SCREEN.isEnabled())
            node = node.getTouchNode();
        return node;
    }

    public void refresh(){
        if (getActiveComponent()==null)
            return;
        getActiveComponent().revalidate();
        getActiveComponent().repaint();
    }

    /**
     * Helper method for clearing the graph selection if the given node is
     * currently selected in it.
     * @param node The node being removed or modified.
     */
    private void clearIfSelected(ItemList2 node) {
        // Skip if this document does not have a graph view
        if (graphPane == null)
            return;

        // Check if currently displayed node was changed
        if (graphPane.getSelected() == node) {
            graphPane.clearSelection();
        }
    }
    @Override
    public void onNodeSelected(NodeEvent e) {

    }

    @Override
    public void onNodeDeselected(NodeEvent e) {

    }

    @Override
    public void onNodeOpened(NodeEvent e) {

    }

    @Override
    public void onNodeClosed(NodeEvent e) {

    }

    @Override
    public void onNodeExpanded(NodeEvent e) {

    }

    @Override
    public void onNodeCollapsed(NodeEvent e) {

    }

    @Override
    public void onNodeRenamed(NodeEvent e) {

    }

    @Override
    public void onNodeRemoved(NodeEvent e) {
        clearIfSelected((ItemList2) e.getNode());
    }

    @Override
    public void onNodeDetached(NodeEvent e) {
        clearIfSelected((ItemList2) e.getNode());
    }

    @Override
    public void onNodeLocked(NodeEvent e) {

    }

    @Override
    public void onNodeUnlocked(NodeEvent e) {

    }

    @Override
    public void onNodeHidden(NodeEvent e) {
        clearIfSelected((ItemList2) e.getNode());
    }

    @Override
    public void onNodeChildAdded(NodeEvent e) {

    }

    @Override
    public void onNodeChildRemoved(NodeEvent e) {

    }

    @Override
    public void onNodeMoved(NodeEvent e) {
        clearIfSelected((ItemList2) e.getNode());
    }

    @Override
    public void onNodeResized(NodeEvent e) {

    }

    @Override
    public void onNodeLinked(NodeEvent e) {

    }

    @Override
    public void onNodeUnlinked(NodeEvent e) {

    }

    @Override
    public void onNodeUpdated(NodeEvent e) {
        clearIfSelected((ItemList2) e.getNode());
    }

    @Override
    public void onNodeReordered(NodeEvent e) {

    }

    /**
     * Reads in a view attached to the given options from an XML element.
     * @param ele The XML element holding data for the view.
     *            May be null to indicate that there is no data.
     */
    public void readXml(Element ele) {
        if (ele == null)
            return;

        // Read the stored view type and flag
        String type = XmlUtils.getChildText(ele, texts[2]);
        String flist = XmlUtils.getChildText(ele, texts[14]);

        new Settings3().put(texts[15], this);

        // Find the node stored in the element
        ItemList2 source = AppContext4.current().findNode(ele);

        if (source != null) {
            // Show the stored node
            showNode(source, null, null, true);

            if (texts[5].equals(type)) {
                WindowCaptureSource graph = (WindowCaptureSource) getGraphPane();
                if (graph != null) {
                    // Read the saved zoom factor
                    float zoom = Float.parseFloat(XmlUtils.getChildText(ele,
                            texts[22]));

                    // Read the saved camera position
                    String comp = XmlUtils.getChildText(ele, texts[16]);

                    String[] tokens = comp.split(" ");
                    double x = Double.parseDouble(tokens[0].trim());
                    double y = Double.parseDouble(tokens[1].trim());
                    double z = Double.parseDouble(tokens[2].trim());

                    // Set the pane's camera to match the saved zoom and vectors
                    getGraphPane().setPosition(
                            new TreeLoader.Progress(x, y, z),
                            null,
                            zoom);
                }
            }
        }
        String text = XmlUtils.getChildText(ele, texts[1]);

        if (text != null)
            document.openPath(text, true);

        // Parse optional flag
        this.setFlag(texts[13].equals(flist));
    }

    /**
     * Writes this view to the given XML document as a subnode of the root
     * element, together with the current node so it can be located later.
     * @param xmlDoc The XML document to write to.
     * @param root The root element to add the view to.
     */
    public void writeXml(Document xmlDoc, Element root) {
        int[] flags = getSharedFlags();

        Element ele = xmlDoc.createElement(texts[20]);

        root.appendChild(ele);

        // Write the current node so it can be found again
        ItemList2 node = this.currentNode;
        AppContext4.current().writeNode(ele, node);

        // Write the flag of the view
        String typeStr;
        String fstr = this.isFlag() ? texts[4] : DocumentView.texts[28];
        Element typeEle = xmlDoc.createElement(texts[21]);
        typeEle.appendChild(xmlDoc.createTextNode(fstr));
        ele.appendChild(typeEle);

        // Determine the type of the active view
        if (this.getActiveComponent() instanceof WindowCaptureSource) {
            typeStr = texts[27];
            if (flags != null)
                typeStr = texts[18];
        } else {
            typeStr = texts[18];
        }

        // Create and store a subnode for the view type
        Element viewEle = xmlDoc.createElement(texts[3]);
        viewEle.appendChild(xmlDoc.createTextNode(typeStr));
        ele.appendChild(viewEle);

        // Write the camera settings if the graph pane is active
        if (this.getActiveComponent() instanceof WindowCaptureSource) {
            WindowCaptureSource svgPane =
                    (WindowCaptureSource) this.getActiveComponent();

            // Round to three decimal places
            float zoom = Math.round(svgPane.getZoom() * 1000.0) / 1000F;
            TreeLoader.Progress loc = svgPane.getCamera().getTranslation(null);
            float x = Math.round(loc.x * 1000.0) / 1000F;
            float y = Math.round(loc.y * 1000.0) / 1000F;
            float z = Math.round(loc.z * 1000.0) / 1000F;

            // Write the current zoom factor
            Element zoomEle = xmlDoc.createElement(texts[7]);
            zoomEle.appendChild(xmlDoc.createTextNode(String.valueOf(zoom)));
            ele.appendChild(zoomEle);

            // Write the current camera position
            Element translation = xmlDoc.createElement(texts[6]);
            translation.appendChild(xmlDoc.createTextNode(
                    String.valueOf(x) + " " +
                    String.valueOf(y) + " " +
                    String.valueOf(z)));
            ele.appendChild(translation);
        }

        // Write the title of the document if necessary
        String title = this.document.getTitleText();
        if (title != null && !title.equals("")) {
            Element titleEle = xmlDoc.createElement(texts[12]);
            titleEle.appendChild(xmlDoc.createTextNode(String.valueOf(title)));
            ele.appendChild(titleEle);
        }
        if (!Flags4.isToggled())
            DocumentView.setSharedFlags(new int[4]);
    }

    /**
     * Returns the title of the current node, prefixed with the label of its
     * options in debug mode.
     *
     * @return The title, or an empty string if no node is selected.
     */
    @NotNull public String getTitle() {
        ItemList2 node = getCurrentNode();
        if (node != null) {
            var title = node.getName();
            if (AppContext4.isDebugMode()) {
                var itemOptions = AppContext4.getOptionsFor((Object) node);
                return String.format(texts[25], itemOptions.getLabel(), title);
            } else {
                return title;
            }
        } else {
            return "";
        }
    }

    private static int[] sharedFlags;

    public static void setSharedFlags(int[] sharedFlags) {
        DocumentView.sharedFlags = sharedFlags;
    }

    public static int[] getSharedFlags() {
        return DocumentView.sharedFlags;
    }

    /** Decoded string constants. */
    private static final String[] texts;

    static {
        String[] decoded = new String[29];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0014';
        int offset = -1;
        setSharedFlags((int[]) null);
        outer: while (true) {
            if (encoded.isEmpty()) { texts = decoded; break; } // the table is empty: the strings stay unset
            int key = 71;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int nextState = -1;
            while (true) {
                int state = nextState;
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int position = 0;
                int chunkKey = key;
                boolean checkDone = length > 1;
                while (true) {
                    if (checkDone) {
                        if (length <= position) {
                            String value = new String(chars).intern();
                            switch (state) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        break;
                                    }
                                    texts = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\f';
                                    offset = -1;
                                    break;
                            }
                            key = 21;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            nextState = 0;
                            break;
                        }
                        checkDone = false;
                        continue;
                    }
                    int mask = chunkKey;
                    int index = position;
                    while (true) {
                        int salt;
                        switch (position % 7) {
                            case 0:
                                salt = 117;
                                break;
                            case 1:
                                salt = 52;
                                break;
                            case 2:
                                salt = 18;
                                break;
                            case 3:
                                salt = 36;
                                break;
                            case 4:
                                salt = 43;
                                break;
                            case 5:
                                salt = 15;
                                break;
                            default:
                                salt = 80;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (mask ^ salt));
                        position++;
                        if (chunkKey != 0) {
                            checkDone = true;
                            break;
                        }
                        mask = chunkKey;
                        index = chunkKey;
                    }
                }
            }
        }
    }
}
