package unnamed;

import annotations.Nullable;

import geom.DoublePoint3;

/**
 * The site-level (top) view of a document: shows one node of the item tree ({@link ItemList2}) from above, with the
 * candidates of the node drawn over it, zoomed and moved by the user. A control panel may give it a model view whose
 * device it centres on; it redraws on the item events of that model.
 */
public class WindowCaptureSource extends CaptureSource implements ItemEventListener, Site {
    private static final long serialVersionUID = 1L;

    /**
     * The floor setZoom applies, so zoom stays positive: setZoom(0) gives 0.01.
     */
    private static final double MIN_ZOOM = 0.01;

    private final PanelMode mode;
    private String title;
    private String description;
    @Nullable private ItemList2 itemList;
    @Nullable private Object selected;
    @Nullable private CaptureSource model;
    /** The view settings it draws with: the shared ones its nodes hold, which SettingsDialog2 pushes into. */
    private final XmlSettings sceneSettings = XmlSettings.getInstance();
    private boolean interactiveView = true;
    private boolean readOnly;
    private double zoom = 1.0;
    /**
     * -1 means no focused item. It is reset whenever the shown node changes or the selection is
     * cleared.
     */
    private int focusIndex = -1;

    public WindowCaptureSource(AppContext3 app, PanelMode mode, String label) {
        super(app, false, true, Measure2.TOP_VIEW);
        this.mode = mode;
        this.title = label;
        this.description = label;
    }

    public PanelMode getPanelMode() {
        return mode;
    }

    /** The site the view shows: its campaign. */
    @Override
    public ViewedSite getViewedSite() {
        return new ViewedSite(getAttachedCampaign());
    }

    public void setLabel(String label) {
        this.title = label;
        // Unlike setTitle, this also sets the component's name.
        setName(label);
    }

    @Override
    public String getLabel() {
        // A null or empty title falls back to the base class's label.
        return title == null || title.isEmpty() ? super.getLabel() : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        // The title shown is the label, with the same fallback when the title is empty.
        return getLabel();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        // The description falls back to the label, which may itself fall back to the base label.
        return description == null || description.isEmpty() ? getLabel() : description;
    }

    public void setTooltip(String tooltip) {
        setToolTipText(tooltip);
    }

    public void setInteractive(boolean interactive) {
        this.interactiveView = interactive;
    }

    @Override
    public boolean allowsAction(String name) {
        // An action needs all three: an interactive view, not read-only, and the base class
        // allowing it.
        return interactiveView && !readOnly && super.allowsAction(name);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** The node the view shows. */
    @Nullable
    public ItemList2 getItemList() {
        return itemList;
    }

    @Nullable
    public ItemList2 getSelectedNode() {
        // Returns the shown node. This can differ from getSelected once clearSelection has run.
        return itemList;
    }

    public void setSelectedNode(@Nullable ItemList2 node) {
        select(node);
    }

    /** Shows a node; its first candidate becomes the selection. */
    public void select(@Nullable ItemList2 node) {
        // Compared by identity; showing the same node again resets nothing and only repaints.
        if (this.itemList != node) {
            this.itemList = node;
            // The selection becomes the node object itself.
            this.selected = node;
            this.focusIndex = -1;
            setNeedsRefresh(true);
        }
        repaint();
    }

    /** Shows a node and, when given, moves the camera to a point (in the given frame, else in world coordinates). */
    public void select(@Nullable ItemList2 node, @Nullable geometry.Progress at, @Nullable Options2 frame) {
        select(node);
        if (at != null) {
            // Passing -1 keeps the current zoom, since moveTo sets only a positive zoom.
            moveTo(at, frame, -1.0);
        }
    }

    public void display(@Nullable ItemList2 node, @Nullable geometry.Progress at, @Nullable Options2 frame) {
        select(node, at, frame);
    }

    @Nullable
    public Object getSelected() {
        return selected;
    }

    public void clearSelection() {
        selected = null;
        focusIndex = -1;
        repaint();
    }

    public void setFocusIndex(int index) {
        this.focusIndex = index;
        repaint();
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    /** Moves the camera to a point, given in a frame's coordinates or in world coordinates; a positive zoom is set too. */
    public void moveTo(geometry.Progress at, @Nullable Options2 frame, double newZoom) {
        // Without a frame, the point is taken as world coordinates.
        DoublePoint3 target = frame == null ? new DoublePoint3(at) : frame.toWorld(at, true);
        getCanvas().moveTo(target, false);
        // A zero or negative zoom leaves the current zoom as it is.
        if (newZoom > 0) {
            setZoom(newZoom);
        }
        setNeedsRefresh(true);
    }

    /** Restores a saved camera: position and zoom. */
    public void setPosition(geometry.Progress at, @Nullable Options2 frame, float newZoom) {
        // The float zoom is widened. A saved zoom that is not positive keeps the current zoom.
        moveTo(at, frame, newZoom);
    }

    /** Centres the view on a box (origin and size); false when the box is empty. */
    public boolean centerOn(DoublePoint3 origin, DoublePoint3 extent, double newZoom) {
        // Because && binds tighter than ||, a box is refused only when both its x and y extents
        // are not positive. A box with width but no height is still centred.
        if (origin == null || extent == null || extent.x <= 0 && extent.y <= 0) {
            return false;
        }
        // For example, origin (0, 0, 0) and extent (10, 4, 2) give the centre (5, 2, 1).
        DoublePoint3 center = new DoublePoint3(origin.x + extent.x / 2, origin.y + extent.y / 2, origin.z + extent.z / 2);
        getCanvas().moveTo(center, false);
        // Unlike moveTo, the zoom is always set here, clamped to MIN_ZOOM.
        setZoom(newZoom);
        return true;
    }

    public void resetView() {
        getCanvas().resetView();
        // Sets the field directly, bypassing setZoom's repaint; the repaint follows below.
        zoom = 1.0;
        setNeedsRefresh(true);
        repaint();
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = Math.max(MIN_ZOOM, zoom);
        repaint();
    }

    /** The display settings of the view (its scale among them). */
    public XmlSettings getTransform() {
        // getTransform, getSceneSettings and getUnitSettings all return the same shared settings
        // object.
        return sceneSettings;
    }

    public XmlSettings getSceneSettings() {
        return sceneSettings;
    }

    public XmlSettings getUnitSettings() {
        return sceneSettings;
    }

    /** Centres the view on a point of a projection, shown with the given size. */
    public void drawAt(DoublePoint3 position, Projector projector, float width, float height) {
        DoublePoint3 world = projector == null ? position : projector.toWorld(position, true);
        getCanvas().moveTo(world, false);
        // The larger side is fitted into the panel's smaller side. For a 400×300 panel and extent
        // 50, the zoom is 300 / 50 = 6.
        double extent = Math.max(width, height);
        // If the extent is not positive, only the position changes.
        if (extent > 0) {
            // At least 1, so a panel not yet laid out (size 0) still gives a positive zoom.
            double size = Math.max(1, Math.min(getWidth(), getHeight()));
            setZoom(size / extent);
        }
    }

    public void setModel(@Nullable CaptureSource model) {
        this.model = model;
    }

    @Nullable
    public CaptureSource getModel() {
        return model;
    }

    public void updateView() {
        setNeedsRefresh(true);
        // Revalidates before repainting so the layout is current when drawing.
        revalidate();
        repaint();
    }

    public void refresh() {
        updateView();
    }

    /** Redraws when the view or its model view changes. */
    @Override
    public void onItemEvent(ItemEvent event) {
        // Reacts only to events from this view or its model view; all other events are ignored.
        if (event != null && (event.getSource() == this || event.getSource() == model)) {
            updateView();
        }
    }
}
