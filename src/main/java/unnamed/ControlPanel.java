/*
 * Builds a floating panel of icon buttons that sits over a CaptureSource view, with one group of
 * controls for each requested MenuAction. create makes the panel and walks the action list. Each
 * add helper loads icons from ICON_DIR, wraps them in an IconButton or ToggleItem whose handler
 * calls back into the panel's capture source or the application context, and appends it in list
 * order. Navigation modes add a collapsed copy of the panel that holds the view or move buttons,
 * plus a toggle that expands or collapses it. Icon names and tooltip texts for the built-in
 * controls come from a string table that the static initializer fills when the class loads.
 */
package unnamed;

import f.NotNull;

import g.ControlItem;
import g.Separator;
import g.Icon;
import g.Icons;
import g.OverlayPanel;
import g.IconButton;
import g.ToggleItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.geom.RoundRectangle2D;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class ControlPanel extends OverlayPanel {
    /**
     * Directory that icon names are resolved against; the static initializer sets it from two
     * table entries.
     */
    private static final Path ICON_DIR;
    private static final Paint BACKGROUND_PAINT;
    private static final Paint BORDER_PAINT;
    private static final Paint HIGHLIGHT_PAINT;
    /**
     * Scales the vertical centering in getShape: 0 puts a centered panel at the top and 1 centers
     * it fully. Constructor-built panels keep 0; create sets 1.
     */
    private float fraction = 0.0f;
    /**
     * Only CENTER uses fraction; any other value pins the panel at y = 5 in getShape.
     */
    private Alignment alignment = Alignment.CENTER;
    /**
     * Holds the 64 strings decoded in the static initializer; the code indexes it by fixed
     * positions to get icon file names and tooltip texts.
     */
    private static final String[] lookupStrings;
    
    /**
     * Used by create; installs the class-wide grey paints on the OverlayPanel base.
     */
    ControlPanel(final CaptureSource owner, final Alignment alignment) {
        super(owner);
        super.backgroundPaint = ControlPanel.BACKGROUND_PAINT;
        super.highlightPaint = ControlPanel.HIGHLIGHT_PAINT;
        super.borderPaint = ControlPanel.BORDER_PAINT;
        this.alignment = alignment;
    }
    
    /**
     * Copies owner, paints and gap from source but not items, alignment or fraction. The copy
     * therefore keeps CENTER with fraction 0, and getShape places it at y = 0. copyWithMode uses
     * this to build navigation sub-panels.
     */
    ControlPanel(final ControlPanel source) {
        super(source.owner);
        super.backgroundPaint = source.backgroundPaint;
        super.highlightPaint = source.highlightPaint;
        super.borderPaint = source.borderPaint;
        this.gap = source.gap;
    }
    
    @Override
    protected boolean isInteractive() {
        return false;
    }
    
    @Override
    protected int getEventMask() {
        // The mask combines the pressed and released kinds, which are the same two kinds every
        // button below is created with.
        return MouseEventKind.EVT_TYPE_MOUSE_PRESSED.combine(new MouseEventKind[] { MouseEventKind.EVT_TYPE_MOUSE_RELEASED });
    }
    
    @Override
    public int getHeight() {
        return super.getHeight();
    }
    
    /**
     * Width of the widest item, falling back to the 0 default passed in; getShape uses it as the
     * horizontal offset.
     */
    private Integer getMaxItemWidth() {
        return CollectionUtil.maxOrDefault(this.items, ControlItem::getWidth, Integer.valueOf(0));
    }
    
    @Override
    public RoundRectangle2D getShape(final Dimension dimension) {
        final int height = this.getHeight();
        final int width = this.getWidth();
        final int x = this.getMaxItemWidth() + 1;
        int y = 5;
        // Worked example with CENTER alignment, fraction 1, a 400-high area and a 100-high panel:
        // y = (int)(1 * 300 / 2.0f) = 150. With fraction 0 the same panel gets y = 0. If the
        // widest item is 30, x is 31.
        if (this.alignment == Alignment.CENTER) {
            y = (int)(this.fraction * (dimension.height - height) / 2.0f);
        }
        // Corner arcs of 10 on both axes give the rounded outline.
        return new RoundRectangle2D.Double(x, y, width, height, 10.0, 10.0);
    }
    
    /**
     * The copy starts collapsed, so its buttons stay hidden until the matching ToggleItem flips
     * it. The buttons are built against the source panel's capture source.
     */
    private static ControlPanel copyWithMode(final ControlPanel source, final MenuAction action) {
        final ControlPanel output = new ControlPanel(source);
        output.setExpanded(false);
        for (final IconButton button : buildModeButtons(source.getCaptureSource(), action)) {
            output.add(button);
        }
        return output;
    }
    
    /**
     * Returns a fresh list on each call. MOVE_AROUND yields eight view buttons, MOVE_LEGACY yields
     * six move buttons through the fall-through, ZOOM yields two, and any other action yields an
     * empty list.
     */
    private static List<IconButton> buildModeButtons(final CaptureSource source, final MenuAction action) {
        final List<IconButton> buttons = new ArrayList<>();
        switch (action) {
            case MOVE_AROUND: {
                buttons.add(createViewButton(source, ViewDirection.FRONT, lookupStrings[17]));
                buttons.add(createViewButton(source, ViewDirection.RIGHT, lookupStrings[53]));
                buttons.add(createViewButton(source, ViewDirection.BACK, lookupStrings[48]));
                buttons.add(createViewButton(source, ViewDirection.LEFT, lookupStrings[27]));
                buttons.add(createViewButton(source, ViewDirection.UP, lookupStrings[61]));
                buttons.add(createViewButton(source, ViewDirection.DOWN, lookupStrings[51]));
                buttons.add(createViewButton(source, ViewDirection.LEFT_45, lookupStrings[2]));
                buttons.add(createViewButton(source, ViewDirection.RIGHT_45, lookupStrings[31]));
                break;
            }
            case MOVE_LEGACY: {
                buttons.add(createMoveButton(source, MoveCommand.MOVE_RIGHT, lookupStrings[14]));
                buttons.add(createMoveButton(source, MoveCommand.MOVE_LEFT, lookupStrings[32]));
                buttons.add(createMoveButton(source, MoveCommand.MOVE_UP, lookupStrings[25]));
                buttons.add(createMoveButton(source, MoveCommand.MOVE_DOWN, lookupStrings[50]));
                // the legacy mode also gets the forward and backward buttons
            }
            case ZOOM: {
                buttons.add(createMoveButton(source, MoveCommand.MOVE_FORWARD, lookupStrings[45]));
                buttons.add(createMoveButton(source, MoveCommand.MOVE_BACKWARD, lookupStrings[62]));
                break;
            }
            default: {
                break;
            }
        }
        return buttons;
    }
    
    /**
     * Uses the same size-30 icon for both states. The tooltip is a table prefix joined with the
     * enum constant's name, and pressing sets the source's view direction.
     */
    private static IconButton createViewButton(final CaptureSource source, final ViewDirection direction, final String iconName) {
        final Icon icon = Icons.load(ControlPanel.ICON_DIR.resolve(iconName), 30, source);
        final IconButton button = new IconButton(icon, icon, Color.DARK_GRAY.brighter(), new Message2(lookupStrings[9].concat(direction.name())), MouseEventKind.EVT_TYPE_MOUSE_PRESSED, MouseEventKind.EVT_TYPE_MOUSE_RELEASED);
        button.setHandler(ev -> source.setViewDirection(direction));
        return button;
    }
    
    /**
     * Same layout as createViewButton, but the handler passes the source to the MoveCommand, so
     * the command itself decides how to act on it.
     */
    private static IconButton createMoveButton(final CaptureSource source, final MoveCommand direction, final String iconName) {
        final Icon icon = Icons.load(ControlPanel.ICON_DIR.resolve(iconName), 30, source);
        final IconButton button = new IconButton(icon, icon, Color.DARK_GRAY.brighter(), new Message2(lookupStrings[44].concat(direction.name())), MouseEventKind.EVT_TYPE_MOUSE_PRESSED, MouseEventKind.EVT_TYPE_MOUSE_RELEASED);
        button.setHandler(ev -> direction.apply(source));
        return button;
    }
    
    /**
     * Entry point. Fraction 1 makes a centered panel fully centered vertically, buttons appear in
     * the order of modes, and a null list gives an empty panel.
     */
    public static ControlPanel create(@NotNull final CaptureSource source, final List<MenuAction> modes, final Alignment alignment) {
        final ControlPanel panel = new ControlPanel(source, alignment);
        panel.fraction = 1.0f;
        addModeButtons(panel, modes);
        return panel;
    }
    
    /**
     * Each action adds its controls in turn, so a repeated action adds its controls again.
     * FOREIGN_STATIONS adds nothing unless AppContext4 reports flags enabled, and unknown actions
     * are skipped.
     */
    private static void addModeButtons(final ControlPanel panel, final List<MenuAction> modes) {
        if (panel == null || modes == null) {
            return;
        }
        for (final MenuAction action : modes) {
            switch (action) {
                case MOVE_AROUND: {
                    addMoveAroundButton(panel);
                    break;
                }
                case MOVE_LEGACY: {
                    addMoveLegacyButton(panel);
                    break;
                }
                case FLY_WALK: {
                    addFlyWalkButton(panel);
                    break;
                }
                case HUMAN_HEIGHT: {
                    addHumanHeightButton(panel);
                    break;
                }
                case PROJECTION_CAMERA: {
                    addProjectionToggle(panel);
                    break;
                }
                case RESET_VIEW: {
                    addLayerButton(panel);
                    break;
                }
                case DISPLAY_POINT_CLOUD: {
                    addView3DButton(panel);
                    break;
                }
                case DISPLAY_STATIONS: {
                    addShowHideButton(panel);
                    break;
                }
                case DISPLAY_AUTOLOAD: {
                    addAutoloadButton(panel);
                    break;
                }
                case SEPARATOR: {
                    addBlackFrame(panel);
                    break;
                }
                case LOCALIZE_ON_2D: {
                    addSelectionButton(panel);
                    break;
                }
                case SCREENSHOT: {
                    addCenterButton(panel);
                    break;
                }
                case SWITCH_STATIONS: {
                    addRotateButtons(panel);
                    break;
                }
                case ZOOM: {
                    addZoomButtons(panel);
                    break;
                }
                case FOREIGN_STATIONS: {
                    if (AppContext4.isFlagsEnabled()) {
                        addFlagToggle(panel);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Reuses the ZOOM button list that legacy move sub-panels also contain, placing the forward
     * and backward buttons directly on this panel.
     */
    private static void addZoomButtons(final ControlPanel panel) {
        for (final IconButton button : buildModeButtons(panel.getCaptureSource(), MenuAction.ZOOM)) {
            panel.add(button);
        }
    }
    
    /**
     * Adds two buttons. Each handler looks up the capture source at press time and does nothing if
     * it is null.
     */
    private static void addRotateButtons(@NotNull final ControlPanel panel) {
        addButton(panel, lookupStrings[38], lookupStrings[21], lookupStrings[24], ev -> {
            final CaptureSource source = panel.getCaptureSource();
            if (source != null) {
                source.rotateLeft();
            }
        });
        addButton(panel, lookupStrings[11], lookupStrings[13], lookupStrings[12], ev -> {
            final CaptureSource source2 = panel.getCaptureSource();
            if (source2 != null) {
                source2.rotateRight();
            }
        });
    }
    
    private static void addCenterButton(final ControlPanel panel) {
        // Pressing hands the panel's current capture source to AppContext3's select.
        addButton(panel, lookupStrings[28], lookupStrings[41], lookupStrings[3], ev -> AppContext3.getCurrent().select(panel.getCaptureSource()));
    }
    
    private static void addSelectionButton(final ControlPanel panel) {
        // The source's locator is fetched at press time; when either the source or the locator is
        // null, nothing is shown.
        addButton(panel, lookupStrings[40], lookupStrings[33], lookupStrings[49], ev -> {
            final CaptureSource cs = panel.getCaptureSource();
            final Candidate obj = (cs != null) ? cs.getLocator() : null;
            if (obj != null) {
                AppContext3.getCurrent().show(obj, true, true);
            }
        });
    }
    
    /**
     * Callers must keep the returned panel, since a null input is replaced by a new centered panel
     * with no mode buttons before the button is added.
     */
    public static ControlPanel addButtonOrCreate(ControlPanel panel, final CaptureSource source, final String text, final String iconName, final String iconName2, final Consumer<Candidate2> handler) {
        if (panel == null) {
            panel = create(source, null, Alignment.CENTER);
        }
        addButton(panel, text, iconName, iconName2, handler);
        return panel;
    }
    
    /**
     * The two icons are passed directly as the button's two states. The handler resets the camera
     * of whatever capture source the panel has at press time.
     */
    private static void addLayerButton(final ControlPanel panel) {
        final Icon icon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[37]), 30, panel);
        final Icon icon2 = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[58]), 30, panel);
        final IconButton button = new IconButton(icon, icon2, Color.DARK_GRAY, new Message2(lookupStrings[20]), MouseEventKind.EVT_TYPE_MOUSE_PRESSED, MouseEventKind.EVT_TYPE_MOUSE_RELEASED);
        button.setHandler(ev -> panel.getCaptureSource().resetCamera());
        panel.add(button);
    }
    
    /**
     * Shared builder: both icon names resolve against ICON_DIR at size 30, msgText becomes the
     * tooltip, and the caller's handler runs on the button's events.
     */
    public static void addButton(final ControlPanel panel, final String msgText, final String iconName, final String iconName2, final Consumer<Candidate2> handler) {
        final Icon icon = Icons.load(ControlPanel.ICON_DIR.resolve(iconName), 30, panel);
        final Icon icon2 = Icons.load(ControlPanel.ICON_DIR.resolve(iconName2), 30, panel);
        final IconButton button = new IconButton(icon, icon2, Color.DARK_GRAY, new Message2(msgText), MouseEventKind.EVT_TYPE_MOUSE_PRESSED, MouseEventKind.EVT_TYPE_MOUSE_RELEASED);
        button.setHandler(handler);
        panel.add(button);
    }
    
    /**
     * Adds a Separator filled with black between groups of controls.
     */
    private static void addBlackFrame(final OverlayPanel target) {
        final Separator surface = new Separator();
        Icons.fill(surface, Color.BLACK);
        target.add(surface);
    }
    
    /**
     * The button starts without icons. bindToggle supplies the orthographic and perspective icons,
     * with a supplier that reads whether the source is in perspective at the moment it is asked.
     */
    private static void addProjectionToggle(final ControlPanel panel) {
        final IconButton button = new IconButton(30, new Message2(lookupStrings[56]));
        final Icon orthoIcon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[8]), 30, panel);
        final Icon perspectiveIcon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[23]), 30, panel);
        bindToggle(button, orthoIcon, perspectiveIcon, () -> panel.getCaptureSource().getProjection() == ProjectionType.PERSPECTIVE);
        button.setHandler(ev -> {
            final CaptureSource source = panel.getCaptureSource();
            // Any projection other than PERSPECTIVE switches to PERSPECTIVE, so the button
            // alternates between the two types.
            if (source.getProjection() == ProjectionType.PERSPECTIVE) {
                source.setProjection(ProjectionType.ORTHOGRAPHIC);
                return;
            }
            source.setProjection(ProjectionType.PERSPECTIVE);
        });
        panel.add(button);
    }
    
    private static void addAutoloadButton(final ControlPanel panel) {
        // With the ImportAutoload feature off, no button is added at all.
        if (!Feature2.ImportAutoload.isEnabled()) {
            return;
        }
        final Icon disabledIcon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[63]), 30, panel);
        final IconButton button = new IconButton(disabledIcon, disabledIcon, Color.DARK_GRAY, new Message2(lookupStrings[57]), MouseEventKind.EVT_TYPE_MOUSE_PRESSED, MouseEventKind.EVT_TYPE_MOUSE_RELEASED);
        final Options2 defaults = AppContext4.getInstance().getOptions();
        // Without options, or without an enabled autoload document, the button is still added, but
        // plain: no handler, no bound state and the first tooltip.
        if (defaults == null) {
            panel.add(button);
            return;
        }
        final Document3 autoload = defaults.getDocuments().findByKind(ItemKind.AutoloadFiles);
        final CaptureSource source = panel.getCaptureSource();
        if (autoload == null || !autoload.isAutoloadEnabled()) {
            panel.add(button);
            return;
        }
        // From here on the document exists and is enabled, so the tooltip is swapped and an
        // enabled icon is loaded for the toggle.
        button.setTooltip(new Message2(lookupStrings[18]));
        final Icon enabledIcon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[6]), 30, panel);
        // SceneView sources toggle 3D drawing and WindowCaptureSource sources toggle map drawing.
        // Each handler flips visibility relative to the source captured at build time. Any other
        // source type gets the button with the new tooltip but no handler.
        if (source instanceof SceneView) {
            bindToggle(button, enabledIcon, disabledIcon, autoload::isVisibleIn3D);
            button.setHandler(ev -> autoload.setDrawMode(DrawMode.DRAWN_IN_3D, !autoload.isVisibleIn(source), true));
            panel.add(button);
            return;
        }
        if (source instanceof WindowCaptureSource) {
            bindToggle(button, enabledIcon, disabledIcon, autoload::isVisibleInMap);
            button.setHandler(ev -> autoload.setDrawMode(DrawMode.DRAWN_IN_MAP, !autoload.isVisibleIn(source), true));
        }
        panel.add(button);
    }
    
    private static void addFlagToggle(final ControlPanel panel) {
        final Icon disabledIcon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[0]), 30, panel);
        final Icon enabledIcon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[19]), 30, panel);
        final IconButton button = new IconButton(disabledIcon, enabledIcon, Color.DARK_GRAY, new Message2(lookupStrings[46]), MouseEventKind.EVT_TYPE_MOUSE_PRESSED, MouseEventKind.EVT_TYPE_MOUSE_RELEASED);
        // The handler flips AppContext3's active flag and the supplier reads it back, so the icon
        // shown follows that flag.
        button.setHandler(ev -> AppContext3.getCurrent().setActive(!AppContext3.getCurrent().isActive(), true));
        bindToggle(button, disabledIcon, enabledIcon, () -> AppContext3.getCurrent().isActive());
        panel.add(button);
    }
    
    private static void addShowHideButton(final ControlPanel panel) {
        // No button is added when the app reports loaded, nor when the workspace has no open
        // documents and no dataset. It appears only when the app is not loaded and at least one of
        // those exists.
        if (AppContext3.getCurrent().isLoaded() || (AppContext4.getWorkspace().listOpen(true).isEmpty() && !AppContext3.getCurrent().hasDataset())) {
            return;
        }
        final Icon visibilityIcon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[52]), 30, panel);
        final IconButton button = new IconButton(visibilityIcon, visibilityIcon, Color.DARK_GRAY.brighter(), new Message2(lookupStrings[10]), MouseEventKind.EVT_TYPE_MOUSE_PRESSED, MouseEventKind.EVT_TYPE_MOUSE_RELEASED);
        button.setHandler(ev -> {
            final CaptureSource source2 = panel.getCaptureSource();
            source2.setShowing(!source2.isShowing(), true);
        });
        final Icon visibilityOffIcon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[30]), 30, panel);
        // The method reference evaluates getCaptureSource() once, here. The displayed state stays
        // bound to the source present at build time, while the handler above looks the source up
        // on every press.
        bindToggle(button, visibilityIcon, visibilityOffIcon, panel.getCaptureSource()::isShowing);
        panel.add(button);
    }
    
    private static void addView3DButton(final ControlPanel panel) {
        final AppContext3 app = AppContext3.getCurrent();
        if (app == null) {
            Log.logger.error(lookupStrings[22]);
            return;
        }
        // If any workspace document has a view, the tooltip text changes and the toggle gets two
        // distinct icons; otherwise both states share one icon.
        final boolean hasView2d = AppContext4.getWorkspace().listAll(true).stream().anyMatch(doc -> doc.getView() != null);
        final Message2 msg = hasView2d ? new Message2(lookupStrings[29]) : new Message2(lookupStrings[55]);
        final IconButton button = new IconButton(30, msg);
        final Icon icon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[35]), 30, panel);
        // The handler asks the app to switch to the opposite of the source's current 3D state.
        button.setHandler(ev -> app.setViewMode(!panel.getCaptureSource().isView3D(), Measure2.VIEW3D));
        if (hasView2d) {
            bindToggle(button, Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[1]), 30, panel), icon, panel.getCaptureSource()::isView3D);
            panel.add(button);
            return;
        }
        bindToggle(button, icon, icon, panel.getCaptureSource()::isView3D);
        panel.add(button);
    }
    
    private static void addFlyWalkButton(final ControlPanel panel) {
        // Walking mode exists only on SceneView, so any other source logs an error and adds no
        // button.
        if (!(panel.getCaptureSource() instanceof SceneView)) {
            Log.logger.error(lookupStrings[60]);
            return;
        }
        final SceneView view = (SceneView)panel.getCaptureSource();
        final IconButton button = new IconButton(30, new Message2(lookupStrings[42]));
        final Icon hairlineIcon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[54]), 30, panel);
        // One icon shows while the view is walking and the other shows otherwise; each press
        // toggles the view's mode.
        bindToggle(button, Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[36]), 30, panel), hairlineIcon, view::isWalking);
        button.setHandler(ev -> view.toggleMode());
        panel.add(button);
    }
    
    private static void addHumanHeightButton(final ControlPanel panel) {
        // As with fly/walk, only a SceneView source gets this button; other sources log an error.
        if (!(panel.getCaptureSource() instanceof SceneView)) {
            Log.logger.error(lookupStrings[39]);
            return;
        }
        final SceneView view = (SceneView)panel.getCaptureSource();
        final Icon zoomIcon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[47]), 30, panel);
        final IconButton button = new IconButton(zoomIcon, zoomIcon, Color.DARK_GRAY.brighter(), new Message2(lookupStrings[16]), MouseEventKind.EVT_TYPE_MOUSE_PRESSED, MouseEventKind.EVT_TYPE_MOUSE_RELEASED);
        // Pressing calls snapToFloor on the scene view.
        button.setHandler(ev -> view.snapToFloor());
        panel.add(button);
    }
    
    /**
     * The active and inactive states receive the same two paints in swapped order. Both are driven
     * by the one supplier, which is passed along rather than read now.
     */
    private static void bindToggle(@NotNull final IconButton button, @NotNull final Paint offPaint, @NotNull final Paint onPaint, @NotNull final BooleanSupplier provider) {
        Icons.setActive(button, Icons.toggleIcon(offPaint, onPaint, provider));
        Icons.setInactive(button, Icons.toggleIcon(onPaint, offPaint, provider));
    }
    
    private static void addMoveAroundButton(final ControlPanel panel) {
        // The collapsed sub-panel is added before its toggle. The toggle's handler holds that
        // sub-panel, so each press expands or collapses it.
        final ControlPanel subPanel = copyWithMode(panel, MenuAction.MOVE_AROUND);
        panel.add((ControlItem)subPanel);
        final Icon icon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[15]), 30, panel);
        final Icon icon2 = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[59]), 30, panel);
        final ToggleItem toggle = new ToggleItem(icon, icon, icon2, Color.DARK_GRAY.brighter(), new Message2(lookupStrings[26]), MouseEventKind.EVT_TYPE_MOUSE_PRESSED, MouseEventKind.EVT_TYPE_MOUSE_RELEASED);
        toggle.setHandler(ev -> subPanel.setExpanded(!subPanel.isExpanded()));
        panel.add((ControlItem)toggle);
    }
    
    private static void addMoveLegacyButton(final ControlPanel panel) {
        // Same structure as the move-around group, but the sub-panel holds the legacy move buttons
        // and the zoom buttons.
        final ControlPanel subPanel = copyWithMode(panel, MenuAction.MOVE_LEGACY);
        panel.add((ControlItem)subPanel);
        final Icon icon = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[4]), 30, panel);
        final Icon icon2 = Icons.load(ControlPanel.ICON_DIR.resolve(lookupStrings[43]), 30, panel);
        final ToggleItem toggle = new ToggleItem(icon, icon, icon2, Color.DARK_GRAY.brighter(), new Message2(lookupStrings[5]), MouseEventKind.EVT_TYPE_MOUSE_PRESSED, MouseEventKind.EVT_TYPE_MOUSE_RELEASED);
        toggle.setHandler(ev -> subPanel.setExpanded(!subPanel.isExpanded()));
        panel.add((ControlItem)toggle);
    }
    
    static {
        // Sixty-four slots; any slot that receives no decoded segment stays null.
        final String[] strings = new String[64];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first segment of the current part; after that, each length is read from
        // the character just before its segment.
        char segmentLength = '\u0012';
        // Starts at -1 because it is incremented before each read, which skips the length
        // character.
        int position = -1;
        int key = 47;
        boolean secondPart = false;
        // the table is stored as two encoded parts of length-prefixed segments
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            // position now points at the first character after the length character.
            final char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            // each character is xored with the part key and a seven-entry mask
            do {
                int mask;
                // The mask cycles with the character index modulo 7.
                switch (index % 7) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 25;
                        break;
                }
                // XOR with key ^ mask is its own inverse, so the same step both encodes and
                // decodes a character.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes identical decoded strings share one instance. count fixes each
            // string's table index by the order in which segments are read.
            strings[count++] = new String(chars).intern();
            // Skipping past the segment leaves position on the next length character, if any
            // remains in this part.
            position += segmentLength;
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            // After the second part the loop ends. After the first part, it switches to the second
            // part with its own key and starting length and resets position.
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = '\t';
            position = -1;
            key = 117;
            secondPart = true;
        }
        lookupStrings = strings;
        ICON_DIR = lookupStrings[34] == null ? null : Paths.get(lookupStrings[34], lookupStrings[7]); // the table is empty: the path stays unset
        // Background and highlight are nearly opaque at alpha 250, while the border uses alpha 150
        // and is more translucent.
        BACKGROUND_PAINT = new Color(160, 160, 160, 250);
        BORDER_PAINT = new Color(160, 160, 160, 150);
        HIGHLIGHT_PAINT = new Color(180, 180, 180, 250);
    }
}
