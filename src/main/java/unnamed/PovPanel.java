/*
 * Shows a scene from a located camera (a Candidate) and keeps a back/forward history of where it
 * has been. changeLocator resolves the locator and image request, builds a LocatedHolder entry,
 * creates a SizeRange scene through the locator and loads it. showLocator then takes an entry and
 * its scene: it moves the sceneRef reference to the new locator, pushes the entry into history,
 * updates the overlay map and image layer, and notifies every AppContext3 before scheduling a
 * delayed refresh. History moves go back through the connector's SET_POV_PANEL action, and a
 * static list of panels plus one active panel lets callers find a panel to use. Window views also
 * get an arrow overlay showing this camera's viewing cone, and the panel state round-trips through
 * XML.
 */
package unnamed;

import geom.Attribute;
import geom.ClickEvent;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Point2;
import geom.Vector3;

import annotations.Exported;
import annotations.NotNull;
import annotations.Nullable;

import resource.Filter;

import transformer.Config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ShaderAttributeValue;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;
import org.jogamp.java3d.utils.geometry.Stripifier;
import org.jogamp.java3d.utils.geometry.Triangulator;
import org.jogamp.vecmath.Tuple3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The mutable state is shared across methods: currentLocator is the locator shown, scene is the
 * loaded SizeRange, and history with historyIndex records visited entries. The history methods
 * lock on this, while retainHistoryFor locks on the history list.
 */
public class PovPanel extends CaptureSource implements ActionListener, ActionHandler {
    public static final String ORIGIN_KEY;
    public static final String MODE_KEY;
    public static final String TYPE_KEY;
    private static final int HISTORY_LIMIT = 1000;
    private static final int OVERLAY_SIZE = 200;
    private static final long serialVersionUID = 1L;
    /**
     * Every constructed panel is appended here in the constructor. getActiveInstance falls back to
     * this list, and getAllInstances copies it.
     */
    private static final ArrayList<PovPanel> instances = new ArrayList<>();
    private static final String[] strings;
    protected ImagePanel2 imagePanel = null;
    /**
     * This is a reference token. showLocator adds it to the shown locator and removes it from the
     * previous locator and that locator's companion, so isReferencing can tell whether a locator
     * is held by this panel.
     */
    Filter<Candidate> sceneRef = Filter.create(this);
    /**
     * Entries are ordered oldest first, and historyIndex points at the current one. pushHistory
     * drops every entry after that index before appending, as a browser does.
     */
    private final List<LocatedHolder> history = new ArrayList<>();
    private int historyIndex = 0;
    private RuntimeConfig locatorView = null;
    private SizeRange scene = null;
    private boolean povEnabled = true;
    private boolean mirrored = false;
    private double fieldOfView = 135;
    private String title = "";
    private Candidate currentLocator;
    private int mode = 0;
    /**
     * The same Runnable object is passed to PickDispatcher.rescheduleTask on every scheduleRefresh
     * call.
     */
    private Runnable refreshTask = this::refresh;
    private boolean refreshPending = false;
    /**
     * This is 150 ms written in nanoseconds, the delay before refresh runs after scheduleRefresh.
     */
    private static final long REFRESH_DELAY_NANOS = 150_000_000L;
    /**
     * setOpen claims this slot when it is empty and clears it on close, and onClose clears it too.
     * mouseReleased and a finished changeLocator take it unconditionally.
     */
    private static PovPanel activeInstance;
    private boolean autoRotate;
    /** whether the scan stations are shown in place of the panorama scene (setDisplayedStations) */
    private boolean displayedStations;
    protected boolean interactive;
    /**
     * Copied from the inherited app at construction. Methods that use it either check it for null
     * first or require it to be set.
     */
    private final AppContext3 svConnector = app;
    /** the camera the panel shows from (its locator) and the owner of that locator's target; set by showLocator */
    private final PanelState appState = new PanelState();

    /** What the panel shows: the located camera, and the owner whose locator a refresh without an app context follows. */
    private static final class PanelState {
        Candidate camera;
        LegacyOwner owner;
    }

    static {
        // decodes the string table
        final String[] decoded = new String[67];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\t';
        int position = -1;
        int key = 112;
        boolean lastPart = false;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 'B';
            position = -1;
            key = 74;
            lastPart = true;
        }
        strings = decoded;
        // The three public keys are read from fixed slots of the table, so reordering the table
        // changes what they hold.
        TYPE_KEY = strings[16];
        MODE_KEY = strings[28];
        ORIGIN_KEY = strings[62];
    }

    /**
     * Builds the corner badge and canvas, reads display mode, field of view and viewpoint from the
     * owner's variables, and creates the RuntimeConfig that ties the canvas to the locator. It
     * then loads the badge image, where a failure is only logged, and sets render modes from the
     * global flags. Finally it places the 200 by 200 overlay map, registers the panel in the
     * instance list and routes render phases to handleRenderPhase.
     */
    public PovPanel(Candidate locator, AppContext3 ownerPanel, boolean interactive, boolean smoothed) {
        super(ownerPanel, smoothed, true, Measure2.POV);
        this.imagePanel = new ImagePanel2(null);
        add(this.imagePanel);
        getCanvas().setAspectRatioAdjusting(false);
        this.displayMode = DisplayMode2.DEFAULT;
        if (ownerPanel != null) {
            Settings3 variables = ownerPanel.getVariables();
            if (variables != null) {
                this.displayMode = parseDisplayMode((String) variables.get(strings[42]));
                // The value must be present and must be a Double, because a missing entry unboxes
                // null and throws.
                this.fieldOfView = ((Double) variables.get(strings[46]));
                if (variables.containsKey(strings[31])) {
                    final double padding = ((Double) variables.get(strings[59]));
                    // A padding of exactly 0 selects PLAIN, and any other value selects ENHANCED.
                    this.viewpoint = padding == 0 ? ImageRequest.PLAIN : ImageRequest.ENHANCED;
                }
            }
        }
        getCanvas().setRenderArrows(true);
        setRenderSubImages(false);
        getCanvas().setRenderGrid(true);
        setRenderRings(true);
        setRenderMapBackground(true);
        setRenderStrips(true);
        setCameraAction(CameraAction.CHANGE_CAMERA_FIELD_OF_VIEW);
        getCanvas().setDrawZoomAround(false);
        getCanvas().setIgnoreMouseButton3(true);
        getCanvas().setAppearanceStyles(AppearanceStyles.DEFAULT, AppearanceStyles.DEFAULT);
        setLayout(new BorderLayout());
        add(strings[53], getCanvas());
        this.locatorView = new RuntimeConfig(locator, this.viewpoint, this.title, interactive);
        getCanvas().setRuntimeConfig(this.locatorView);
        getCanvas().setView(this.locatorView.getMatrix(), locator != null ? locator.getCampaign() : null, false);
        changeTitle((LegacyOwner) null);
        if (getLocator() != null) {
            DoublePoint3 w1 = new DoublePoint3(getLocator().getPosition());
            getCanvas().setCenter(w1, getLocator().getCampaign());
        }
        // A missing badge resource is logged and construction carries on without the click
        // listener.
        try {
            final URL url = ResourceLocator.getResource(strings[40]);
            this.imagePanel.setImage(url);
            this.imagePanel.addMouseListener(new ClickMessageHoverListener(this, this, ownerPanel));
        } catch (final Exception e) {
            Log.LOGGER.error(strings[11]);
            Log.LOGGER.error(Log.stackTrace(e));
        }
        setRenderMode(RenderMode.SCAN, AppContext3.scanEnabled, false);
        setRenderMode(RenderMode.UHD, AppContext3.uhdEnabled, false);
        // The combined mode is on when either scan or UHD is enabled.
        setRenderMode(RenderMode.SCANUHD, (AppContext3.scanEnabled || AppContext3.uhdEnabled), false);
        getCanvas().setNavigationEnabled(false);
        getCanvas().initialize();
        if (getControlPanel() != null) {
            final Candidate selection = getCanvas().getRuntimeConfig().getLocator();
            if (selection != null && ownerPanel != null) {
                final LocalizableTarget target = selection.getTarget();
                if (target != null) {
                    // The overlay map is placed at overlayLocation with a fixed size of 200 by 200
                    // pixels, centred on the locator's target place.
                    getControlPanel().setBounds(overlayLocation.x, overlayLocation.y, 200, 200);
                    getControlPanel().setPlace(target.getPlace());
                    getControlPanel().drawScaled(selection.getPosition(), selection.getCampaign(), 3.0F, 5.0F);
                    getControlPanel().showPlace(target.getPlace());
                }
            }
            // The overlay is hidden when either side is under 500 pixels; for example, a size of
            // 800 by 400 hides it.
            if (getWidth() < 500 || getHeight() < 500) {
                getControlPanel().setVisible(false);
            } else {
                getControlPanel().setVisible(true);
            }
        }
        instances.add(this);
        getCanvas().setSelectionHandler((SelectionHandler) this::handleRenderPhase);
        setNavigation(ViewMode.STATIONNARY);
        setAlignment(Alignment.CENTER);
    }

    public boolean isReferencing(final Candidate locator) {
        // This is true only while the locator holds this panel's sceneRef, which showLocator adds
        // and clearLocator or onRefresh remove.
        return locator.hasReference(sceneRef);
    }

    /**
     * Tries, in order: the explicit active panel, then the first open panel in creation order,
     * then the first panel created. It returns null only when no panel has been constructed.
     */
    public static PovPanel getActiveInstance() {
        if (activeInstance != null) {
            return activeInstance;
        }
        for (final PovPanel panel : instances) {
            if (panel.isOpen()) {
                return panel;
            }
        }
        if (instances.size() > 0) {
            return instances.get(0);
        }
        return null;
    }

    /**
     * Returns the live list rather than a copy, so a caller that edits it shifts what historyIndex
     * points at.
     */
    public List<LocatedHolder> getHistory() {
        return history;
    }

    public int getHistoryIndex() {
        return historyIndex;
    }

    /**
     * Appends only when the caller's index still equals historyIndex and the new entry names a
     * different locator than prevEntry. Otherwise nothing changes. Entries after index are dropped
     * first, then historyIndex becomes the new entry's position. For example, with [A,B,C], index
     * 0 and a push of D, C and B are removed, historyIndex becomes 1 and the list is [A,D].
     */
    public void pushHistory(int index, LocatedHolder prevEntry, LocatedHolder newEntry) {
        if (this.historyIndex == index && !newEntry.sameLocator(prevEntry)) {
            while (true) {
                if (history.size() > index + 1 && history.size() > 0) {
                    history.remove(history.size() - 1);
                    continue;
                } else {
                    break;
                }
            }
            this.historyIndex = history.size();
            history.add(newEntry);
        }
    }

    @Override
    public void showLocator(final LocatedHolder entry, final ImageRequest request, final SizeRange scene, final FadeFuture fadeOut) {
        final Candidate locator = entry.locator();
        if (fadeOut != null) {
            // When a fade-out is handed in, a 200 ms fade-in is created before the fade-out is
            // started.
            new FadeFuture(this, FadeCurve.FADE_IN, 200, true);
            fadeOut.start();
        }
        final Candidate originalLocator = currentLocator;
        // References are released only when the locator really changes. Re-showing the same
        // locator keeps its reference.
        if (originalLocator != null && originalLocator != locator) {
            originalLocator.removeReference(sceneRef);
            final Candidate lastLocator = originalLocator.getCompanion();
            if (lastLocator != null) {
                lastLocator.removeReference(sceneRef);
            }
        }
        if (locator != null) {
            locator.addReference(sceneRef);
            applyLocatorPose(locator, entry.holder(), entry.fov());
            getCanvas().getState().setScene(scene);
            showPanorama(locator.getTarget());
            final LocatedHolder previousEntry = getCurrentEntry();
            // Passing the current index satisfies pushHistory's guard, so the entry is appended
            // unless it names the same locator as the current one.
            pushHistory(this.historyIndex, previousEntry, entry);
        }
        this.currentLocator = locator;
        appState.camera = locator;
        // The owner is null when there is no locator or no target. refreshAsync follows this
        // owner's locator when there is no connector.
        appState.owner = locator != null && locator.getTarget() != null ? locator.getTarget().getOwner() : null;
        this.scene = scene;
        locatorView.show(locator, getTitle(), isMirrored(), request);
        updateScene();
        updateControlPanel();
        updateImageLayer();
        onLocatorChanged(originalLocator, locator);
        setNeedsRefresh(true);
        setLoading(true);
        setRenderActive(scene.isActive());
        fireEvent(InputEventType.EVT_TYPE_IMAGE_OK);
        AppContext3.forEachInstance((Consumer<AppContext3>) ownerPanel -> {
                ownerPanel.locatorChanged(this, originalLocator, locator);
                ownerPanel.fireAction(ActionType.AFTER_CHANGE_LOCATOR_IN_CURRENT_WINDOW, this);
        });
        // The canvas is deactivated here and the delayed refresh brings the scene content back.
        canvas.setActive(false);
        scheduleRefresh();
    }

    /**
     * Returns false when there is no connector, when the target is null, when the configured
     * opacity is zero or below, or when the connector's window is missing or closed. In every
     * other case it returns the connector's showTarget result.
     */
    public boolean showPanorama(@Nullable final LocalizableTarget segment) {
        if (svConnector == null) {
            return false;
        }
        final WindowCaptureSource gs = svConnector.getWindow();
        if (segment != null && !(XmlSettings.getInstance().getOpacity() <= 0.0F) && gs != null && gs.isOpen()) {
            return svConnector.showTarget(segment, false, false);
        }
        return false;
    }

    @Nullable
    private LocatedHolder getCurrentEntry() {
        if (history.size() > historyIndex && historyIndex >= 0) {
            return history.get(historyIndex);
        }
        Log.LOGGER.warn(strings[17], Integer.valueOf(historyIndex));
        return null;
    }

    /**
     * Rebuilds the history against another locator source. Each entry is matched by id first, then
     * by the name of its base locator, which is mirrored again when the original was mirrored.
     * Entries that cannot be matched are dropped, and each one at or before the current index
     * lowers retainIndex, which never goes below 0. For example, with [A,B,C], current index 2 and
     * B missing, the result is [A,C] with retainIndex 1.
     */
    public boolean retainHistoryFor(final LocatorSource p) {
        final ArrayList<LocatedHolder> cloneHistory = new ArrayList<>();
        int currentIndex;
        synchronized (history) {
            cloneHistory.addAll(history);
            currentIndex = historyIndex;
        }
        final ArrayList<LocatedHolder> retainHistory = new ArrayList<>();
        int retainIndex = currentIndex;
        if (p != null) {
            int i = 0;
            for (final LocatedHolder historyEntry : cloneHistory) {
                final Candidate retainCandidate = historyEntry.locator();
                final Candidate navLocator = (historyEntry.locator().getBaseLocator() != null) ? historyEntry.locator().getBaseLocator() : retainCandidate;
                final boolean isMirrored = retainCandidate.isMirrored();
                Candidate retainNav = (navLocator != null) ? p.findByName(navLocator.getName()) : null;
                Candidate retainMain = p.findById(retainCandidate.getId());
                if (retainMain == null && retainNav != null) {
                    retainMain = retainNav;
                    if (isMirrored) {
                        retainMain = retainMain.mirror();
                    }
                }
                if (retainMain != null) {
                    retainHistory.add(new LocatedHolder(this, retainMain, historyEntry.fov(), historyEntry.type()));
                } else if (retainIndex > 0 && i <= currentIndex) {
                    --retainIndex;
                }
                ++i;
            }
        } else {
            // A null source keeps nothing, so the method ends with an empty history and returns
            // false.
            retainIndex = 0;
        }
        synchronized (history) {
            history.clear();
            // The history is always cleared. The rebuilt list goes back in only when it is
            // non-empty, retainIndex equals the unchanged historyIndex and retainIndex lies inside
            // the list; otherwise history stays empty and the method returns false.
            if (retainHistory.isEmpty() || historyIndex != retainIndex || retainIndex >= retainHistory.size()) {
                return false;
            }
            history.addAll(retainHistory);
        }
        return true;
    }

    public boolean isCloseable() {
        // The panel can be closed when it is detached from the layout, or while it is only
        // previewing.
        return !isAttached() || isPreviewing();
    }

    @Exported
    @Override
    public String getTypeName() {
        return PanelType.POV.name();
    }

    @Override
    public boolean canActivate() {
        if (!super.canActivate()) {
            return false;
        }
        if (getLocator() == null || getLocator().isMirrored()) {
            return false;
        }
        final ImageProvider mateLocator = getLocator().getImageProvider();
        if (mateLocator == null) {
            Log.LOGGER.error(strings[63]);
            return false;
        }
        return mateLocator.getTransform(true) != null;
    }

    @Override
    public boolean isLinkedTo(@Nullable final CaptureSource window) {
        if (window == null) {
            return false;
        }
        switch (window.getViewType()) {
            case POV:
                return window != this;
            case TOP_VIEW:
                return isPlaceLinked(window.getPlace());
            case VIEW3D:
                return false;
            default:
                return false;
        }
    }

    private boolean isPlaceLinked(@Nullable final OPlace panel) {
        if (panel == null) {
            return false;
        }
        final Candidate locator = getLocator();
        if (locator == null) {
            return false;
        }
        return ItemList2.getInstance().isLinked(panel, locator);
    }

    @Override
    public BranchGroup buildGeometry(final CaptureSource window, final BranchGroup root) {
        if (window instanceof WindowCaptureSource) {
            final WindowCaptureSource m = (WindowCaptureSource) window;
            return buildArrowOverlay(m, root);
        }
        return null;
    }

    /**
     * Returns the camera preview group only while a non-mirrored locator is shown, the panel is
     * hovered and available, and the connector displays or forces the camera. The preview is
     * fetched before the checks, so the connector must be set. The position comes from
     * appState.camera, which showLocator keeps equal to currentLocator.
     */
    public BranchGroup buildCameraGroup() {
        final CameraPreview preview = svConnector.getCameraPreview();
        if (currentLocator == null || !hovered || !isAvailable() || currentLocator.isMirrored() || !(svConnector.isCameraDisplayed() || svConnector.isCameraForced())) {
            return null;
        }
        final DoublePoint3 position = appState.camera.getPosition();
        if (!appState.camera.isValid()) {
            return null;
        }
        final BranchGroup h = preview.createGroup(getTitleColor(), getCanvas().getViewGroup(null), position);
        h.setCapability(17);
        return h;
    }

    /**
     * Builds the overlay drawing this panel's viewing cone in the given window. It returns null
     * when the panel is hidden or suspended, has no locator, the window has no settings, both
     * arrows and strips are off, the window is not linked, no target is found, the canvas has zero
     * size, or cone generation fails. The result is a BranchGroup holding one TransformGroup
     * positioned at the camera.
     */
    public BranchGroup buildArrowOverlay(final WindowCaptureSource window, final BranchGroup root) {
        if (isVisible() && getLocator() != null && !isSuspended()) {
            final XmlSettings mainSettings = window.getSceneSettings();
            if (mainSettings == null) {
                return null;
            }
            final boolean renderArrows = mainSettings.isArrowsVisible();
            final boolean renderStrips = mainSettings.isStripsVisible();
            if (!renderArrows && !renderStrips) {
                return null;
            }
            Candidate locator = getLocator();
            // Mirrored or derived locators are drawn through their base locator.
            if (locator.getBaseLocator() != null) {
                locator = locator.getBaseLocator();
            }
            LocalizableTarget segment = locator.getTarget();
            if (!isLinkedTo(window)) {
                return null;
            }

            // The preference gives a default length of 25, and a window setting other than -1
            // overrides it.
            double arrowLength = svConnector.getPreferences().getDouble(strings[55], 25.0);
            if (mainSettings.getArrowLength() != -1.0f) {
                arrowLength = mainSettings.getArrowLength();
            }
            if (segment == null && locator.getBaseLocator() != null) {
                segment = locator.getBaseLocator().getTarget();
            }
            if (segment == null) {
                return null;
            }
            final LegacyOwner gm = segment.getOwner();
            final boolean selected = gm.isSelected();
            final boolean hovered = gm.isHovered();
            // Selection takes precedence over hover, and hover takes precedence over the plain
            // colour.
            HandleState color = HandleState.UNSELECTED;
            if (selected) {
                color = HandleState.SELECTED;
            } else if (hovered) {
                color = HandleState.HOVERED;
            }
            final FloatVector3 upv = Distances.upVector();
            final int w = getCanvas().getWidth();
            final int h = getCanvas().getHeight();
            // A zero-sized canvas would make the w/h ratio used below divide by zero, so no
            // overlay is built.
            if (w == 0 || h == 0) {
                return null;
            }
            final BranchGroup g = new BranchGroup();
            g.setCapability(17);
            final DoubleVector3 prevDirection = new DoubleVector3();
            final DoublePoint3 prevLocation = new DoublePoint3();
            final DoubleVector3 nextDirection = new DoubleVector3();
            getCanvas().getCamera(prevDirection, prevLocation, nextDirection, null);
            final double aspectY = getCanvas().getFieldOfView();
            // This is the vertical half-spread of the arrow, shrunk by the aspect ratio. For
            // example, a length of 25, a field of view of π/2 (sin π/4 ≈ 0.707) and a 2:1 canvas
            // give 25 × 0.707 / 2 ≈ 8.84.
            final double mH = arrowLength * Math.sin((float) (0.5 * aspectY)) / ((double) w / h);
            // The cross product of the camera's two direction vectors gives the side axis used
            // with nextDirection to orient the group.
            final DoubleVector3 axisDirection = Distances.cross(nextDirection, prevDirection);
            final Transform t = new Transform();
            // The group sits 100 units above the camera location along y, so the cone is drawn
            // over the point it marks.
            t.setPosition((Tuple3d) new DoublePoint3(prevLocation.x, prevLocation.y + 100.0, prevLocation.z));
            t.setOrientation(axisDirection, nextDirection, false, false);
            Matrix4 view = t.toMatrix();
            TransformGroup transformGroup = new TransformGroup(new Transform3D(view));
            transformGroup.setUserData(this);
            // The panel is stored as user data on both nodes, so a pick on the overlay can be
            // traced back to this panel.
            g.setPickable(true);
            g.setUserData(this);
            g.addChild(transformGroup);
            final Color plycolor = getTitleColor();

            // Both appearances share the title colour. The first is used for filled faces and the
            // second for outlines.
            final Appearance filledAppearance = AppearanceFactory.createAppearance(color, strings[23], "", false, null, plycolor, window.getCanvas(), true);
            final Appearance lineAppearance = AppearanceFactory.createAppearance(color, "", "", false, null, plycolor, window.getCanvas(), false);

            String arrowType = svConnector.getPreferences().getString((Object) strings[58], strings[22]);
            if (arrowType.equals(strings[16])) {
                // This branch uses two cones, tilted up and down by ±mH from the forward axis.
                // Each cone is normalised and gets a perpendicular to the up vector as its
                // reference direction.
                DoubleVector3 v0 = new DoubleVector3(0.0, mH, arrowLength);
                v0.normalize();
                DoubleVector3 vtx0 = Distances.perpendicular(upv, v0);
                DoubleVector3 v1 = new DoubleVector3(0.0, -mH, arrowLength);
                v1.normalize();
                DoubleVector3 vtx1 = Distances.perpendicular(upv, v1);
                // Each cone uses half the field of view as its angle, the arrow length, and 180
                // steps around its rim.
                final FloatPoint3[] coords0 = ConeFactory.createCone(new FloatPoint3(), true, new FloatVector3(v0), new FloatVector3(vtx0), (float) (aspectY / 2.0), (float) arrowLength, 180);
                final FloatPoint3[] coords1 = ConeFactory.createCone(new FloatPoint3(), true, new FloatVector3(v1), new FloatVector3(vtx1), (float) (aspectY / 2.0), (float) arrowLength, 180);
                if (coords1 == null || coords0 == null) {
                    return null;
                }
                final Shape3D surface0 = new Shape3D();
                final GeometryInfo gi0 = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
                gi0.setCoordinates(coords0);
                gi0.setStripCounts(new int[]{coords0.length});
                // GeometryInfo needs triangles before normals can be generated, and stripifying
                // last turns the finished triangles into strips.
                new Triangulator().triangulate(gi0);
                new NormalGenerator().generateNormals(gi0);
                new Stripifier().stripify(gi0);
                surface0.addGeometry(gi0.getGeometryArray());
                surface0.setAppearance(filledAppearance);
                final Shape3D lines0 = new Shape3D(ConeFactory.createOutline(coords0, true, new Attribute(plycolor), 0.0f));
                lines0.setAppearance(lineAppearance);

                final Shape3D surface1 = new Shape3D();
                final GeometryInfo gi1 = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
                gi1.setCoordinates(coords1);
                gi1.setStripCounts(new int[]{coords1.length});
                new Triangulator().triangulate(gi1);
                new NormalGenerator().generateNormals(gi1);
                new Stripifier().stripify(gi1);
                surface1.addGeometry(gi1.getGeometryArray());
                surface1.setAppearance(filledAppearance);
                final Shape3D lines1 = new Shape3D(ConeFactory.createOutline(coords1, true, new Attribute(plycolor), 0.0f));
                lines1.setAppearance(lineAppearance);

                // A base triangle joins the last vertex of the upper cone, the first vertex of the
                // lower cone and the first vertex of the upper cone, closing the gap between the
                // two cones.
                final Shape3D base = new Shape3D();
                final GeometryInfo gi = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
                final FloatPoint3[] coords = new FloatPoint3[3];
                coords[0] = coords0[coords0.length - 1];
                coords[1] = coords1[0];
                coords[2] = coords0[0];
                gi.setCoordinates(coords);
                gi.setStripCounts(new int[]{coords.length});
                base.addGeometry(gi.getGeometryArray());
                base.setAppearance(filledAppearance);
                final Shape3D lines = new Shape3D(ConeFactory.createOutline(coords, true, new Attribute(plycolor), 0.0f));
                lines.setAppearance(lineAppearance);

                // A tip triangle closes the far end from the last two vertices of the upper cone
                // and the second-last vertex of the lower cone.
                final Shape3D tip = new Shape3D();
                final GeometryInfo giTip = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
                final FloatPoint3[] tipCoords = new FloatPoint3[3];
                tipCoords[0] = coords0[coords0.length - 1];
                tipCoords[1] = coords0[coords0.length - 2];
                tipCoords[2] = coords1[coords1.length - 2];
                giTip.setCoordinates(tipCoords);
                giTip.setStripCounts(new int[]{tipCoords.length});
                tip.addGeometry(giTip.getGeometryArray());
                tip.setAppearance(filledAppearance);
                final Shape3D tipLines = new Shape3D(ConeFactory.createOutline(tipCoords, true, new Attribute(plycolor), 0.0f));
                tipLines.setAppearance(lineAppearance);

                transformGroup.addChild(surface0);
                transformGroup.addChild(lines0);
                transformGroup.addChild(surface1);
                transformGroup.addChild(lines1);
                transformGroup.addChild(base);
                transformGroup.addChild(lines);
                transformGroup.addChild(tip);
                transformGroup.addChild(tipLines);
                return g;
            }

            // The default branch draws a single cone straight along +z, built the same way as the
            // two-cone variant.
            DoubleVector3 v2 = new DoubleVector3(0.0, 0.0, arrowLength);
            v2.normalize();
            DoubleVector3 vtx = Distances.perpendicular(upv, v2);
            final FloatPoint3[] coords0 = ConeFactory.createCone(new FloatPoint3(), true, new FloatVector3(v2), new FloatVector3(vtx), (float) (aspectY / 2.0), (float) arrowLength, 180);
            if (coords0 == null) {
                return null;
            }
            final Shape3D surface0 = new Shape3D();
            final GeometryInfo gi0 = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
            gi0.setCoordinates(coords0);
            gi0.setStripCounts(new int[]{coords0.length});
            new Triangulator().triangulate(gi0);
            new NormalGenerator().generateNormals(gi0);
            new Stripifier().stripify(gi0);
            surface0.addGeometry(gi0.getGeometryArray());
            surface0.setAppearance(filledAppearance);
            new Shape3D(ConeFactory.createOutline(coords0, true, new Attribute(plycolor), 0.0f)).setAppearance(lineAppearance);
            transformGroup.addChild(surface0);
            return g;
        }
        return null;
    }

    public void updateScene() {
        // Does nothing until a scene has been stored by showLocator.
        if (scene == null) {
            return;
        }
        scene.update();
    }

    public boolean isPovEnabled() {
        return povEnabled;
    }

    /**
     * Changing the flag also flips whether allowsAction permits that one named action, and
     * triggers a canvas redraw and a delayed refresh.
     */
    public void setPovEnabled(final boolean povEnabled) {
        this.povEnabled = povEnabled;
        getCanvas().refreshView();
        scheduleRefresh();
    }

    public boolean isSceneReady() {
        // Falls back to SizeRange.READY_DEFAULT while no scene is loaded.
        return scene != null ? scene.isReady() : SizeRange.READY_DEFAULT;
    }

    public void setFlip(final boolean activeImage) {
        // The scene flips its image, and the render state records the opposite flag as unflipped.
        if (scene != null) {
            scene.setFlip(activeImage);
        }
        getSceneState().view.unflipped = !activeImage;
    }

    public ShaderAttributeValue findShaderAttribute(final String name) {
        return null;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(final boolean mirrored) {
        this.mirrored = mirrored;
    }

    public double getFieldOfView() {
        return fieldOfView;
    }

    public void setInteractive(final boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    protected void setViewpoint(final ImageRequest request, final boolean forcePanorama, final boolean syncRender) {
        if (request == null) {
            Log.LOGGER.error(strings[5]);
            return;
        }
        if (!forcePanorama && getViewpoint() != null && getViewpoint().equals(request)) {
            return;
        }
        viewpoint = request;
        if (syncRender) {
            return;
        }
        if (isPreviewing() && request.getColorMode() == ColorMode2.GRAY) {
            return;
        }
        synchronized (this) {
            if (scene != null) {
                renderState.sceneReady = scene.isReady();
            }
        }
        // A reload with fade-out is requested when there is no locator or the locator cannot
        // support the configured request. cleanOverlay is true, so changeLocator never skips the
        // reload as a repeat of the same locator.
        final boolean changeRequired = currentLocator == null || !(currentLocator.supports(request.configure(false), false));
        changeLocator(currentLocator, null, null, changeRequired, getCanvas().getFieldOfView(), request, true);
    }

    /**
     * Requires a locator whenever the transformer config is enabled. The locator's image is
     * cleared first; then an active config, a campaign ancestor and its document are required
     * before the layer is applied. The layer is turned on only when the app query, which defaults
     * to false, and the document both allow it.
     */
    private void updateImageLayer() {
        if (!Config.isEnabled() || !getLocator().hasImage()) {
            return;
        }
        getLocator().setImage((BufferedImage) null, false);

        final Config config = Config.getInstance();
        if (!config.isActive()) {
            return;
        }
        final Campaign r = ItemList2.findAncestor(currentLocator, Campaign.class);
        if (r == null) {
            Log.LOGGER.error(strings[56]);
            return;
        }
        final CampaignOptions x1 = r.getDocument();
        if (x1 == null) {
            Log.LOGGER.error(strings[39]);
            return;
        }
        config.apply(this, ((Boolean) AppContext3.query(AppContext3::isImageLayerEnabled, Boolean.valueOf(false))).booleanValue() && x1.isImageLayerAllowed());
    }

    public void setRotation(final double xRot) {
        // Outside developer mode the call has no effect; in developer mode it only logs a warning.
        if (!AppContext3.developerMode) {
            return;
        }
        Log.LOGGER.warn(strings[35]);
    }

    @Override
    protected boolean handleRenderPhase(final Event2 state) {
        if (scene != null && state == Event2.PRE_RENDER) {
            scene.preRender();
        }
        if (SizeRange.POST_RENDER_ENABLED && state == Event2.POST_RENDER && scene != null) {
            return scene.render(getCanvas(), false) || super.handleRenderPhase(state);
        }
        return super.handleRenderPhase(state);
    }

    @Override
    public void navigateHistory(final int dir) {
        if (CollectionUtil.isEmpty((Collection) history)) {
            return;
        }
        int index = historyIndex + dir;
        if (index < 0) {
            index = 0;
        }
        if (index >= history.size()) {
            index = history.size() - 1;
        }
        LocatedHolder backEntry = null;
        if (history.size() > index) {
            backEntry = history.get(index);
        }
        if (backEntry != null) {
            Settings3 vars = new Settings3();
            vars.put(strings[50], this);
            vars.put(strings[9], backEntry.locator());
            vars.put(strings[30], Boolean.valueOf(true));
            vars.put(strings[2], backEntry.holder());
            vars.put(strings[33], backEntry.fov());
            Object result = svConnector.execute(ActionType.SET_POV_PANEL, vars);
            if (result != null) {
                this.historyIndex = index;
            }
        }
    }

    @Override
    public String[] getBackEntries() {
        synchronized (this) {
            String[] result = new String[historyIndex > 0 ? historyIndex : 0];
            for (int i = 0; i < result.length; i++) {
                result[i] = history.get((result.length - i) - 1).name();
            }
            return result;
        }
    }

    @Override
    public String[] getForwardEntries() {
        synchronized (this) {
            // The array holds the entries after the current one, nearest first. For example, size
            // 5 with index 1 gives the names of entries 2, 3 and 4.
            String[] result = new String[(history.size() - (historyIndex + 1) > 0) ? history.size() - (historyIndex + 1) : 0];
            for (int i = 0; i < result.length; i++) {
                result[i] = history.get(historyIndex + i + 1).name();
            }
            return result;
        }
    }

    /**
     * Walks from the end so each removal leaves unvisited indices unchanged, and decrements
     * historyIndex for every removal at or before it. For example, with [A,B,A] at index 2,
     * removing A gives [B] at index 0. A history-change event fires only when something was
     * removed.
     */
    public void removeLocator(final Candidate loc) {
        boolean someRemoved = false;
        for (int i = history.size() - 1; i >= 0; --i) {
            final Candidate locator = history.get(i).locator();
            if (locator.matches(loc)) {
                if (historyIndex >= i) {
                    --historyIndex;
                }
                history.remove(i);
                someRemoved = true;
            }
        }
        if (someRemoved) {
            fireEvent(InputEventType.EVT_TYPE_HISTORY_CHANGE);
        }
    }

    @Override
    public boolean isLocatorCompatible() {
        return useOuterSetting(getLocator());
    }

    private boolean useOuterSetting(final Candidate locator) {
        // Mirrored locators use the mirrored compatibility flag. A null or unmirrored locator uses
        // the standard flag.
        return locator != null && locator.isMirrored() ? RenderSettings.MIRRORED_COMPATIBLE : RenderSettings.STANDARD_COMPATIBLE;
    }

    @Override
    public void updateMapUrl(final boolean waiting) {
        if (imagePanel == null) {
            return;
        }
        URL url;
        if (waiting) {
            url = ResourceLocator.getResource(strings[19]);
        } else if (isPreviewing()) {
            url = ResourceLocator.getResource(strings[60]);
        } else {
            url = ResourceLocator.getResource(strings[24]);
        }
        if (imagePanel.getImage() == url) {
            return;
        }
        imagePanel.setImage(url);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final String command = e.getActionCommand();
        if (command.equals(strings[34])) {
            return;
        }
    }

    @Override
    public DoubleVector3 getUpDirection() {
        // Defaults to +y, (0,1,0), until the canvas's runtime config has a locator, whose up
        // direction is then used.
        DoubleVector3 up = new DoubleVector3(0, 1, 0);
        if (getCanvas().getRuntimeConfig() != null && getCanvas().getRuntimeConfig().getLocator() != null) {
            up = getCanvas().getRuntimeConfig().getLocator().getUpDirection();
        }
        return up;
    }

    @Override
    public void releaseScene() {
        // The scene's resources are released before the inherited release runs.
        if (scene != null) {
            scene.release();
        }
        super.releaseScene();
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    @Override
    public void scheduleRefresh() {
        if (refreshPending) {
            return;
        }
        refreshPending = true;
        try {
            PickDispatcher.rescheduleTask(refreshTask, REFRESH_DELAY_NANOS, 1000L);
        } finally {
            refreshPending = false;
        }
    }

    /**
     * Runs after the refresh delay. It shows the waiting badge while the panel is detached or
     * rendering is waiting, and attaches scene content only when a scene exists, rendering is
     * enabled, nothing is waiting and the locator is compatible. It then calls the inherited
     * scheduleRefresh, not this class's delayed version.
     */
    protected void refresh() {
        updateMapUrl(!isAttached() || (renderState != null && renderState.waiting));
        final boolean allowRender = RenderSettings.RENDER_ENABLED;
        boolean attachSceneContent = (scene != null && renderState != null && !renderState.waiting && allowRender && isLocatorCompatible());
        if (attachSceneContent) {
            scene.attachContent();
        }
        super.scheduleRefresh();
    }

    @Override
    public void onRefresh(final boolean updatePose) {
        if (!isVisible()) {
            return;
        }
        if (currentLocator != null) {
            currentLocator.removeReference(sceneRef);
        }
        if (updatePose) {
            setViewpoint(getViewpoint(), true, false);
        }
        if (scene != null) {
            scene.setViewpoint(getViewpoint());
        }
    }

    @Override
    public void setOpen(final boolean open) {
        final boolean wasOpen = isOpen();
        super.setOpen(open);
        if (open && activeInstance == null) {
            activeInstance = this;
        }
        if (!open && activeInstance == this) {
            activeInstance = null;
        }
        fireEvent(open ? InputEventType.EVT_TYPE_OPEN : InputEventType.EVT_TYPE_CLOSE);
        if (!open && wasOpen) {
            changeLocator(null, null, null, false, 0.0, null, true);
        }
        if (open && !wasOpen) {
            changeLocator(currentLocator, null, null, false, null, null, true);
        }
    }

    @Override
    public void onClose() {
        if (activeInstance == this) {
            activeInstance = null;
        }
        super.onClose();
    }

    /**
     * Restores a panel written by saveToXml. The zoom text must parse as a double, and the
     * rotation text must hold at least three space-separated numbers, or parsing throws. If the
     * title text does not match the expected value, the panel is closed and nothing else is
     * restored. Otherwise the panel opens, the named locator is found, its mirrored flag is
     * copied, and changeLocator runs with the zoom passed as its field of view.
     */
    public void loadFromXml(final Element panelNode, final XmlLoader xmlLoader) {
        if (panelNode == null || svConnector == null) {
            return;
        }
        applyLocatorKey(XmlUtils.getIntChild(panelNode, strings[15]));
        final String name = XmlUtils.getChildText(panelNode, strings[20]);
        final String title = XmlUtils.getChildText(panelNode, strings[18]);
        final double zoom = Double.parseDouble(XmlUtils.getChildText(panelNode, strings[49]));
        final String[] rot = XmlUtils.getChildText(panelNode, strings[36]).split(" ");
        // saveToXml formats -x, z, y in that order. Reading by position negates the first value
        // back and swaps the other two; for example, "-0.5 0.2 0.7" gives x 0.5, z 0.2 and y 0.7.
        final double xRot = -Double.parseDouble(rot[0].trim());
        final double yRot = Double.parseDouble(rot[2].trim());
        final double zRot = Double.parseDouble(rot[1].trim());
        final String selectedLocatorHedgeName = XmlUtils.getChildText(panelNode, strings[29]);
        getCanvas().setZoom(zoom);
        if (scene != null) {
            scene.render(getCanvas(), true);
        }
        if (!title.equals(strings[37])) {
            setOpen(false);
            return;
        }
        setOpen(true);
        if (name != null && !name.trim().equals("")) {
            // The overlay place is applied before the locator change without drawing, and again
            // afterwards with show, once the new locator is in place.
            if (selectedLocatorHedgeName != null) {
                applyOverlay(selectedLocatorHedgeName, false);
            }
            Candidate result = ItemList2.getInstance().findByName(name);
            mirrored = false;
            if (result != null && result.isMirrored()) {
                mirrored = true;
            }
            DoublePoint3 location = null;
            if (result != null) {
                // The camera offset is turned from the saved direction into the locator's campaign
                // frame and added to the locator's position.
                final DoubleVector3 direction = result.getCampaign().transform(new DoubleVector3(xRot, yRot, zRot), false);
                location = Distances.offset((Coordinate) result.getPosition(), (Vector3) direction);
            }
            changeLocator(result, location, null, false, zoom, null, true);
        }
        if (selectedLocatorHedgeName != null) {
            applyOverlay(selectedLocatorHedgeName, true);
        }
    }

    /**
     * Puts the named locator's place on the overlay map (the control panel); with show the overlay also shows that
     * place and draws the locator on it.
     */
    private void applyOverlay(final String locatorName, final boolean show) {
        final ControlPanel2 overlay = getControlPanel();
        final Candidate locator = ItemList2.getInstance().findByName(locatorName);
        final LocalizableTarget target = locator != null ? locator.getTarget() : null;
        // Nothing happens without an overlay, or when the name does not resolve to a locator that
        // has a target.
        if (overlay == null || target == null) {
            return;
        }
        overlay.setPlace(target.getPlace());
        if (show) {
            overlay.showPlace(target.getPlace());
            overlay.drawScaled(locator.getPosition(), locator.getCampaign(), 3.0F, 10.0F);
        }
    }

    /**
     * Writes one panel element containing the id, the title when it is not empty, the locator name
     * (empty when there is none), the open state, the field of view rounded to three decimals, and
     * the camera direction rounded to three decimals.
     */
    public void saveToXml(final Document saveDoc, final Element root) {
        final Element panelNode = saveDoc.createElement(strings[41]);
        root.appendChild(panelNode);
        Element node = null;
        final Candidate selected = getCanvas().getRuntimeConfig().getLocator();
        node = saveDoc.createElement(strings[52]);
        node.appendChild(saveDoc.createTextNode(String.valueOf(panelId)));
        panelNode.appendChild(node);
        if (getTitle() != null && !getTitle().equals("")) {
            node = saveDoc.createElement(strings[14]);
            node.appendChild(saveDoc.createTextNode(String.valueOf(getTitle())));
            panelNode.appendChild(node);
        }
        final String locatorName = (selected != null) ? ItemList2.getInstance().getName(selected) : "";
        node = saveDoc.createElement(strings[48]);
        node.appendChild(saveDoc.createTextNode(locatorName));
        panelNode.appendChild(node);

        final String title = isOpen() ? strings[13] : strings[25];
        node = saveDoc.createElement(strings[61]);
        node.appendChild(saveDoc.createTextNode(title));
        panelNode.appendChild(node);

        final int precision = 3;
        // Rounds to three decimals; for example, 1.23456 × 1000 = 1234.56 rounds to 1235, and
        // dividing by 1000 gives 1.235.
        final float zoom = (float) (Math.round(getCanvas().getFieldOfView() * Math.pow(10.0, precision)) / Math.pow(10.0, precision));

        node = saveDoc.createElement(strings[27]);
        node.appendChild(saveDoc.createTextNode(Float.toString(zoom)));
        panelNode.appendChild(node);

        final DoubleVector3 direction = new DoubleVector3();
        final DoubleVector3 normal = new DoubleVector3();
        final DoublePoint3 origin = new DoublePoint3();
        getCanvas().getCamera(direction, origin, normal, null);
        final float xRot1 = (Math.round(direction.x * 1000)) / 1000F;
        final float yRot1 = (Math.round(direction.y * 1000)) / 1000F;
        final float zRot1 = (Math.round(direction.z * 1000)) / 1000F;
        // Writes the values in the order -x, z, y, which loadFromXml reads back by position.
        final String rotation = MessageFormat.format(strings[54], String.valueOf(-xRot1), String.valueOf(zRot1), String.valueOf(yRot1));
        node = saveDoc.createElement(strings[0]);
        node.appendChild(saveDoc.createTextNode(rotation));
        panelNode.appendChild(node);
    }

    @Override
    public boolean allowsAction(final String name) {
        // The one named action is allowed only while POV is disabled; every other action is always
        // allowed.
        if (name.equals(strings[12])) {
            return !povEnabled;
        }
        return true;
    }

    @Override
    protected boolean refreshAsync(final boolean updatePose) {
        if (svConnector == null) {
            final LegacyOwner o = (appState != null) ? appState.owner : null;
            if (o != null) {
                changeLocator(o.getLocator(), null, null, true, getCanvas().getFieldOfView(), getViewpoint(), false);
                return true;
            }
            return false;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            getExecutor().submit(() -> PovPanel.super.refreshAsync(updatePose));
            return true;
        }
        return super.refreshAsync(updatePose);
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        super.componentResized(e);
        if (imagePanel != null) {
            // Pins the badge to the top-right corner; for example, a width of 800, an icon width
            // of 32 and a margin of 8 give x = 760 and y = 8.
            imagePanel.setBounds(getWidth() - imagePanel.iconWidth - imagePanel.margin, imagePanel.margin, imagePanel.iconWidth, imagePanel.iconHeight);
        }
        if (scene != null) {
            scene.render(getCanvas(), true);
        }
    }

    public void onSceneUpdatedStub() {
    }

    private void applyRenderMode(final Candidate locator) {
        // The global auto-rotate setting decides the flag, and attaches or detaches a null
        // campaign to match.
        if (RenderSettings.AUTO_ROTATE) {
            autoRotate = true;
            attachCampaign((Campaign) null);
        } else {
            autoRotate = false;
            detachCampaign((Campaign) null);
        }
    }

    /**
     * The main path for changing the shown locator. A null request clears the panel. Otherwise it
     * resolves the locator and its image request, builds a history entry and returns early when
     * that entry repeats the current locator and nothing forces a change. It then fixes the camera
     * location, creates a scene for the locator and loads it, with a 1 s fade-out when setLoading
     * is set. It stores only the request into this.scene's neighbours: showLocator is the only
     * method here that writes the scene field.
     */
    public void changeLocator(final Candidate requested, @Nullable final DoublePoint3 preloc, final Projector projector, final boolean setLoading, final Double preyaw,
                              @Nullable final ImageRequest request, final boolean cleanOverlay) {
        if (requested == null) {
            clearLocator();
            return;
        }
        final Candidate prevLocator = currentLocator;
        // A change is forced when cleanOverlay is set, when there was no previous locator, or when
        // the mirrored state differs between the old and new locators.
        boolean chDirHedge = cleanOverlay | prevLocator == null;
        final Candidate locator = resolveLocator(requested, request);
        if (prevLocator != null) {
            chDirHedge |= prevLocator.isMirrored() ^ locator.isMirrored();
        }
        final ImageRequest image = resolveViewpoint(locator, request);
        if (image == null) {
            // A locator with no usable image request gets a logged error and a dialog, and nothing
            // changes.
            reportMissingImageType(locator);
            return;
        }
        final ImageRequest configuredImage = image.configure(false);
        final LocatedHolder prevEntry = getCurrentEntry();
        final LocatedHolder newEntry = new LocatedHolder(this, locator, preyaw, configuredImage);
        if (!chDirHedge && newEntry.sameLocator(prevEntry)) {
            final String subLine = getLocatorName();
            final String mainLine = locator.getName();
            Log.LOGGER.debug(strings[64], subLine, mainLine);
            return;
        }
        DoublePoint3 location = preloc;
        // Without a preset location, the camera's current direction from the projector is added to
        // the new locator's centre.
        if (location == null) {
            final DoubleVector3 direction = new DoubleVector3();
            getCanvas().getCamera(direction, null, null, projector);
            if (locator != null) {
                location = Distances.offset((Coordinate) locator.getCenter(), (Vector3) direction);
            }
        }
        if (location != null) {
            // The same location is stored on both the current history entry and the new one.
            if (prevEntry != null) {
                prevEntry.setHolder(location);
            }
            newEntry.setHolder(location);
        }
        synchronized (this) {
            viewpoint = image;
            // The render state is handed the scene held before this change. The local scene below
            // is the newly created one.
            renderState.setScene(scene);
            final boolean useOuterDisplay = useOuterSetting(locator) && RenderSettings.OUTER_DISPLAY;
            final SizeRange scene = selectRenderFlag(locator, useOuterDisplay);
            if (scene == null) {
                Log.LOGGER.error(strings[65]);
                return;
            }
            FadeFuture fadeOut = null;
            if (setLoading) {
                fadeOut = new FadeFuture(this, FadeCurve.FADE_OUT, 1000, false);
            }
            final long time = scene.load(newEntry, configuredImage, useOuterDisplay, fadeOut);
            final Function<Candidate, String> entryMapper = Candidate::getName;
            final String locatorName = CollectionUtil.mapOrDefault(prevLocator, entryMapper, strings[51]);
            final String hedgeName = CollectionUtil.mapOrDefault(locator, Candidate::getName, strings[7]);
            Log.timing(CollectionUtil.format(strings[66], new Object[]{locatorName, hedgeName, Long.valueOf(time)}), System.currentTimeMillis());
            // Once the load has been started, loading is cleared, the waiting badge is shown and
            // this panel becomes the active one.
            setLoading(false);
            updateMapUrl(true);
            activeInstance = this;
        }
    }

    private ImageRequest resolveViewpoint(final Candidate locator, final ImageRequest newMode) {
        // Uses the current viewpoint when no request is given. The locator's viewpoint provider
        // may then replace the request, and may return null.
        ImageRequest image = newMode == null ? viewpoint : newMode;
        final ImageProvider provider = (locator != null) ? locator.getViewpointProvider() : null;
        if (provider != null) {
            image = provider.adjust(image);
        }
        return image;
    }

    private Candidate resolveLocator(final Candidate locator, final ImageRequest newMode) {
        // Without a request, the panel's mirrored flag decides whether to resolve the panoramic
        // locator. With a request, the locator must be mirrored and the request must equal
        // PANORAMIC.
        final boolean panoramic = newMode == null ? isMirrored() : (locator != null && locator.isMirrored()) && ImageRequest.PANORAMIC.equals(newMode);
        return Candidate.resolve(locator, panoramic);
    }

    private SizeRange selectRenderFlag(final Candidate locator, final boolean display) {
        // Returns null for a null locator, which changeLocator reports as an error.
        return locator == null ? null : locator.createScene(this, display);
    }

    public static void reportMissingImageType(final Candidate locator) {
        // A named locator gets a log line plus a dialog, parented to the app frame when an app
        // exists. A null locator is only logged.
        if (locator != null) {
            final String path = locator.getName();
            Log.LOGGER.error(strings[57], path);
            final String msg1 = Message2.format(strings[21], new Object[0]);
            final String msg2 = Message2.format(strings[26], path);
            JOptionPane.showMessageDialog(AppContext3.getInstance() == null ? null : AppContext3.getInstance().getFrame(), msg2, msg1, 1);
            return;
        }
        Log.LOGGER.error(strings[1]);
    }

    /**
     * Disposes and drops the scene under the panel lock, resets the runtime config so it shows
     * nothing, and releases the reference on the current locator. History is left untouched.
     */
    private void clearLocator() {
        Log.LOGGER.debug(String.format(strings[10], this));
        synchronized (this) {
            if (scene != null) {
                scene.dispose();
                scene = null;
            }
        }
        final RuntimeConfig o = getCanvas().getRuntimeConfig();
        if (o != null) {
            o.reset();
            o.show(null, title, isMirrored(), getViewpoint());
        }
        if (currentLocator != null) {
            currentLocator.removeReference(sceneRef);
        }
        currentLocator = null;
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        // Any mouse release on the panel makes it the active panel before the inherited handling
        // runs.
        activeInstance = this;
        super.mouseReleased(e);
    }

    @Override
    public void setSelected(final boolean select) {
        // The selection change is flagged for the renderer, and rendering follows the selection.
        renderState.selectionChanged = true;
        setRenderActive(select);
        super.setSelected(select);
    }

    @Override
    public void onSceneChanged(@NotNull final SizeRange g) {
        // Ignored while rendering is suspended or inactive. Otherwise rendering follows the
        // scene's active state, and panorama scenes are refreshed.
        if (renderState.suspended) {
            return;
        }
        if (!renderState.active) {
            return;
        }
        setRenderActive(g.isActive());
        if (g instanceof PanoramaRange) {
            final PanoramaRange h = (PanoramaRange) g;
            h.refresh();
        }
    }

    /**
     * Returns all the instances already created.
     */
    public static PovPanel[] getAllInstances() {
        // The array is a snapshot, so panels created afterwards do not appear in it.
        final PovPanel[] panels = new PovPanel[instances.size()];
        for (int i = 0; i < instances.size(); i++) {
            panels[i] = instances.get(i);
        }
        return panels;
    }

    @Override
    public List<MenuEntry> getMenuEntries(final MenuContext context) {
        if (svConnector == null) {
            return null;
        }
        final MenuProvider manager = svConnector.getMenuProvider();
        if (manager == null) {
            return null;
        }
        // The menu context gets the pointer position inside this panel; Swing returns null when
        // the pointer is outside it.
        final MenuContext localized = context.withMousePos(getMousePosition());
        return manager.buildSelectionMenu(localized);
    }

    public void onItemEvent(final ItemEvent itemEvent) {
        // Only an event whose subject equals the current locator's id closes the panel.
        if (!Objects.equals(ItemList2.idOf((Object) getLocator()), itemEvent.getSubject())) {
            return;
        }
        triggerClose();
    }

    private void triggerClose() {
        final Settings3 variables = new Settings3();
        variables.put(strings[50], this);
        // The close action runs only when the before-close action returns true. A null result
        // would fail on unboxing.
        if ((Boolean) svConnector.execute(ActionType.BEFORE_CLOSE_POV_WINDOW, variables)) {
            svConnector.execute(ActionType.CLOSE_POV_WINDOW, variables);
        }
    }

    public void onImageLoaded(@Nullable final ProjectDocument document, @Nullable final BufferedImage image, final boolean regenerate) {
        // Images for another locator's document, and null documents, are ignored. Regeneration
        // also clears the canvas overlay image.
        if (document != null && document.getLocator() != getLocator()) {
            return;
        }
        if (document == null) {
            return;
        }

        if (scene != null) {
            scene.imageLoaded(document, image, regenerate);
        }

        if (regenerate) {
            getCanvas().setOverlayImage(null);
        }
    }

    @Override
    protected Campaign getCampaign() {
        // Uses the locator's campaign, or the inherited one when no locator is shown.
        final Candidate locator = getLocator();
        if (locator != null) {
            return locator.getCampaign();
        }
        return super.getCampaign();
    }

    @Override
    public Candidate getLocator() {
        return currentLocator;
    }

    /** Writes the description file of the locator, or of the panel's own locator when none is given; false when none is written. */
    public boolean exportLocator(final Candidate locator) {
        final Candidate target = locator != null ? locator : getLocator();
        return target != null && target.save(true);
    }

    /**
     * Works only with a connector and while the panel is attached. The location is added to the
     * action variables only when it is given.
     */
    public void switchToScanUhd(final DoublePoint3 location) {
        if (svConnector == null) {
            return;
        }

        if (!isAttached()) {
            return;
        }

        final Settings3 variables = new Settings3();
        variables.put(strings[50], this);
        if (location != null) {
            variables.put(strings[4], location);
        }
        svConnector.execute(ActionType.SWITCH_LOCATOR_SCANUHDMODE, variables);
    }

    @Override
    public Hit pick(final int mx, final int my, final PickLayer mode, final boolean select, final boolean useMoving, final int grabTolerance, final boolean singleMode) {
        final Hit hit1 = super.pick(mx, my, mode, select, useMoving, grabTolerance, singleMode);

        Point2 screenMouse = null;
        Point2 mousePoint = new Point2(mx, my);
        final PointPairMapping mapping = new PointPairMapping(canvas, screenMouse, mousePoint, null);

        Hit hit2 = null;
        Ray3 ray = null;

        final Candidate locator = getLocator();

        if (locator != null) {
            final DoubleVector3 direction = Projector.toLocal(mapping.lineA, locator.getCampaign());
            final DoublePoint3 intersection = PickSupport.intersect(locator, direction, mode);

            if (intersection != null) {
                final DoublePoint3 l = Projector.toWorld(intersection, locator.getCampaign());
                final Point2 w2 = locator.toImagePoint(direction, Math.PI);
                ray = new Ray3(l);
                hit2 = new Hit(ray);
                hit2.setPayload(locator, Payload.PANORAMIC);
                hit2.imagePoint = w2;
            }
        }

        if (hit2 == null && hit1 == null) {
            return null;
        } else if (hit2 == null) {
            return hit1;
        } else if (hit1 == null) {
            return hit2;
        }

        final double dist2 = Distances.distance((ClickEvent) mapping.pointA, (ClickEvent) hit2.getShape());
        final double dist1 = Distances.distance((ClickEvent) mapping.pointA, (ClickEvent) hit1.getShape());
        return (dist2 < dist1) ? hit2 : hit1;
    }

    public synchronized void setDisplayedStations(final List<Projector> renderer, final boolean scanNets) {
        this.displayedStations = scanNets;
        // When showing stations, they are shown first and then the panorama group is detached.
        // When hiding them, the group is reattached first and then the stations are hidden.
        if (scanNets) {
            showStations(renderer, true);
            setGroupVisible(false);
        } else {
            setGroupVisible(true);
            showStations(renderer, false);
        }
    }

    /** The scene graph of the scene the panel shows (the 3D view shows it while the panel does not), or null. */
    public synchronized BranchGroup getGroup() {
        return scene != null ? scene.group : null;
    }

    /** @return the view's render state (its scene, readiness, suspension, refresh mode) */
    private RenderState getViewState() {
        return renderState;
    }

    /** The document the user works in: dropped files are imported under it, and picked against it. */
    private Document3 getDocumentRef() {
        return Session.getCurrentActiveDocument();
    }

    /** @return the state of the scene the view shows (how it is shown: flipped or not) */
    private RenderState getSceneState() {
        return renderState;
    }

    /** @return whether the scan stations are shown in place of the panorama scene */
    public boolean isDisplayedStations() {
        return displayedStations;
    }

    /** Shows or hides the stations' views (their node views in the canvas's scene). */
    private void showStations(final List<Projector> stations, final boolean show) {
        final Scene3DView view = getCanvas() != null ? getCanvas().getScene() : null;
        // Nothing happens without a canvas scene or a station list.
        if (view == null || stations == null) {
            return;
        }
        for (final Projector station : stations) {
            view.setItemVisible(station, show);
        }
    }

    /**
     * A node already under a parent is left alone, because a Java 3D node cannot be added to a
     * second parent. Hiding detaches the group from the scene graph.
     */
    private synchronized void setGroupVisible(final boolean b) {
        final BranchGroup group = CollectionUtil.mapOrDefault(scene, g -> g.group, null);
        if (group == null) {
            return;
        }
        if (b) {
            if (group.getParent() != null) {
                return;
            }
            canvas.getRootGroup().addChild(group);
        } else {
            group.detach();
        }
    }

    /**
     * Returns the current locator, the same object as getLocator.
     */
    public Candidate getPanelType() {
        return currentLocator;
    }

    @Override
    public boolean refreshNow() {
        // Switches off automatic refresh for this one explicit refresh, then schedules it.
        getViewState().autoRefresh = false;
        scheduleRefresh();
        final long freeMem = Runtime.getRuntime().freeMemory();
        final long totalMem = Runtime.getRuntime().maxMemory();
        final long maxMem = Runtime.getRuntime().maxMemory();
        // A garbage collection is requested when free memory is below 30 % of maxMemory. For
        // example, a maximum of 1000 MB with 200 MB free requests one, because 200 is less than
        // 300.
        if (maxMem > 0.8 * totalMem && freeMem < 0.3 * maxMem) {
            System.gc();
        }
        setRenderActive(scene != null && scene.isActive());
        fireEvent(InputEventType.EVT_TYPE_FINISHED);
        return true;
    }

    private void updateControlPanel() {
        final ControlPanel2 xc = getControlPanel();
        if (AppContext3.getInstance() == null || xc == null) {
            return;
        }
        final LocalizableTarget c = getLocalizableTarget();
        final OPlace region = (c != null) ? c.getPlace() : null;
        // rgMatch is true when the overlay shows a different place than the locator's target, and
        // only then is the place replaced and shown. The locator marker is redrawn on every call.
        final boolean rgMatch = xc.getPlace() != region;
        if (rgMatch) {
            xc.setPlace(region);
        }
        if (rgMatch) {
            xc.showPlace(region);
        }
        if (getPanelType() != null) {
            xc.drawScaled(getPanelType().getPosition(), getPanelType().getCampaign(), 3.0F, 10.0F);
        }
    }

    @Nullable
    private LocalizableTarget getLocalizableTarget() {
        return CollectionUtil.mapOrDefault(currentLocator, Candidate::getTarget, null);
    }

    public synchronized void onLocatorChanged(final Candidate previous, final Candidate current) {
        // Skipped when the render mode is unsupported or the panel cannot render. A failure to
        // reinitialise the campaign is logged with the locator name and not thrown.
        if (!isRenderModeSupported() || !isRenderable()) {
            return;
        }
        try {
            initCampaign((Campaign) null);
        } catch (final Exception e) {
            Log.LOGGER.error(strings[6] + getLocatorName());
            Log.LOGGER.error(Log.stackTrace(e));
        }
    }

    /**
     * The pointer must be over the panel, since a null mouse position makes new Point throw.
     */
    public double distanceToMouse(@NotNull final Candidate locator) {
        final Point p = new Point(getMousePosition());
        return locator.distanceTo(getCanvas().unproject(p.x, p.y, locator.getCampaign()));
    }

    @Override
    protected void moveTo(final DoublePoint3 location, final Item element, final boolean forward) {
        // The inherited move always runs with no element and forward off. This class then does the
        // selection itself when forward is set.
        super.moveTo(location, (Item) null, false);
        if (forward) {
            selectItem(element);
        }
    }

    @Override
    protected boolean handleDrop(final DropTargetDropEvent dtde) {
        final Transferable t = dtde.getTransferable();
        NodeData transferable = null;
        try {
            transferable = (NodeData) t.getTransferData(NodeData.DATA_FLAVOR);
        } catch (Exception e) {
            Log.LOGGER.debug(Log.stackTrace(e));
            return false;
        }
        if (!transferable.isValid()) {
            return false;
        }
        final AppContext3 ownerPanel = AppContext3.getInstance();
        if (ownerPanel == null) {
            return false;
        }
        final TreeElement clsObj = transferable.getElement();
        if (clsObj instanceof LocalizableTarget) {
            if (getViewType() != Measure2.POV) {
                return true;
            }
            final LegacyOwner selection = ((LocalizableTarget) clsObj).getOwner();
            final Settings3 variables = new Settings3();
            variables.put(strings[38], this);
            variables.put(strings[45], selection);
            variables.put(strings[44], selection.getLocator());
            variables.put((Object) strings[43], (Object) null);
            variables.put((Object) strings[8], (Object) null);
            boolean override = AppContext3.overrideEnabled;
            variables.put(strings[47], Boolean.valueOf(override));
            final boolean result = (Boolean) ownerPanel.execute(ActionType.BEFORE_SET_POV_PANEL, variables);
            if (!result) {
                return true;
            }
            ownerPanel.execute(ActionType.SET_POV_PANEL, variables);
        } else if (clsObj instanceof PanelDroppable) {
            ((PanelDroppable) clsObj).droppedOn(this);
        }
        return true;
    }

    @Override
    protected boolean handleFileDrop(final DropTargetDropEvent dtde, final List<File> flist, @NotNull final PrimitiveKind draggedObject) {
        final Campaign rmtRoot = Session.getCampaign();
        final DocumentImporter doc = new DocumentImporter(getDocumentRef(), rmtRoot);
        final PickResult pick = Scheduler.pick(dtde.getLocation().x, dtde.getLocation().y, doc,
                getDocumentRef(), getCanvas(), true, false, getCanvas().getPickPrecision(PickPrecision.PICK_PRECISE),
                true);
        final Candidate owner = getLocator();
        doc.setDate(new Date());
        String name = "";
        for (File f : flist) {
            if (!DocumentImporter.fileFilter.accept(f)) {
                continue;
            }
            if (name.equals("")) {
                name = FilenameUtils.getBaseName(f.getName());
            }
            doc.addFile(f.toPath(), false, true);
        }
        doc.setName(name, false);

        final DoublePoint3 inLocalPos = Projector.toLocal(pick.getPoint(), doc.getFrame());
        doc.place(inLocalPos, owner, true);
        final Change change = Session.get().beginChange();
        rmtRoot.getImporter().importDocument(doc, change, new ExportOptions(false, true, false),
                true, -1, null);
        change.getGroup().fireChange(ChangeKind.GROUP_MODIFIED, change, false);
        return true;
    }

    @Override
    public void resetView() {
        // Updates the scene and then turns the camera to look along +z.
        updateScene();
        lookAt(new DoubleVector3(0, 0, 1));
    }

    public void lookAt(final DoubleVector3 direction) {
        final DoublePoint3 center = new DoublePoint3();
        getCanvas().getCamera(null, center, null, null);
        // The eye position is the camera centre offset by the direction, and the move selects
        // nothing.
        final DoublePoint3 eye = Distances.offset((Coordinate) center, (Vector3) direction);
        moveTo(eye, (Item) null, false);
    }

    @Override
    protected List<MenuAction> getToolbarItems() {
        final List<MenuAction> items = new ArrayList<>();
        items.add(MenuAction.ZOOM);
        items.add(MenuAction.RESET_VIEW);
        items.add(MenuAction.SEPARATOR);
        items.add(MenuAction.DISPLAY_STATIONS);
        items.add(MenuAction.FOREIGN_STATIONS);
        items.add(MenuAction.LOCALIZE_ON_2D);
        // Screenshot and station switching are offered only when the touch-screen feature is off.
        if (!Feature2.TOUCH_SCREEN.isEnabled()) {
            items.add(MenuAction.SCREENSHOT);
            items.add(MenuAction.SWITCH_STATIONS);
        }
        return items;
    }

    @Override
    public void resetZoom() {
        getCanvas().setZoom(getCanvas().getDefaultZoom());
    }

    public void releaseSceneNow() {
        if (scene != null) {
            scene.releaseNow();
        }
    }

    public boolean isSceneLoaded() {
        return viewpoint != null && viewpoint.isLoaded();
    }

    public boolean isColorMode() {
        return viewpoint != null && viewpoint.getColorMode() == ColorMode2.COLOR;
    }

    /** Whether the request the view shows is the gray version of the image. */
    public boolean isGrayMode() {
        return viewpoint != null && viewpoint.getColorMode() == ColorMode2.GRAY;
    }

    @Override
    public void onPanelEvent(final PanelEvent event) {
        // Events without variables are ignored. Otherwise the preview stored in them, which may be
        // null, replaces the canvas preview.
        if (!(event instanceof PanelEvent)) {
            return;
        }
        final PanelEvent e = (PanelEvent) event;
        final Settings3 vars = e.getVariables();
        if (vars == null) {
            return;
        }
        CameraPreview gc = (CameraPreview) vars.get(strings[32]);
        canvas.setPreview(gc);
    }

}
