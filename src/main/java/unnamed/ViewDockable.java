/*
 * Wraps a SceneView in a dockable panel whose tool bar offers a primary action, a check toggle,
 * refresh, reset and settings-dialog buttons. The constructor builds the view first and then the
 * actions. activate rebuilds the view through restoreViewState and binds the session campaign;
 * startLoading, on the Swing thread, saves the camera with saveViewState, unloads the view and
 * disposes it. The transform, camera state, zoom and smoothing fields carry the view's look across
 * these rebuilds, and the busy flag keeps activate and startLoading from running over each other.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.util.Path;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;

import org.jogamp.java3d.Transform3D;

/**
 * Makes a {@link SceneView} dockable
 */
public class ViewDockable extends PathActionHandler {

    /**
     * Camera transform captured by saveViewState or restoreViewState and reapplied to each newly
     * built view; null until the first capture.
     */
    private TreeLoader.Ray matrix = null;
    /**
     * Camera state captured along with the transform; restoreViewState reapplies it only when it
     * is non-null.
     */
    private TreeLoader.Progress cameraState = null;
    /**
     * Zoom reapplied on every restore, cast to float; stays 20 until a view has been captured.
     */
    private double zoom = 20;
    /**
     * Boxed so that a null would skip restoring smoothing; it starts true and saveViewState
     * overwrites it.
     */
    private Boolean smooth = true;

    /**
     * Current view; createView replaces it, and disposeView releases it but keeps the reference.
     */
    private SceneView view = null;

    /**
     * Set at the start of activate and startLoading and cleared when their work ends; either call
     * returns early while it is set.
     */
    private boolean busy = false;

    /**
     * Text table read by index throughout the class for icons, labels, log messages and title
     * separators.
     */
    private static final String[] texts;

    static {
        // the texts are stored XOR-encoded in two blobs of length-prefixed chunks
        String[] decoded = new String[25];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // Length of the first chunk; after each chunk, the character that follows it gives the
        // length of the next one.
        int chunkLength = 21;
        // Starts at -1 because each pass increments before slicing: the first chunk is
        // substring(0, 21), offset becomes 21, the length is read at 21, and the next chunk starts
        // at 22.
        int offset = -1;
        int key = 62;
        boolean secondBlob = false;
        while (!blob.isEmpty()) { // the table is empty: the texts stay unset
            offset++;
            decoded[count++] = decode(blob.substring(offset, offset + chunkLength), key);
            offset += chunkLength;
            // More data remains in this blob, so the next length is read and the loop continues
            // there.
            if (offset < blobLength) {
                chunkLength = blob.charAt(offset);
                continue;
            }
            // Both blobs are used up, so decoding ends.
            if (secondBlob) {
                break;
            }
            // Switches to the second blob, with its own first chunk length of 3 and key 118.
            secondBlob = true;
            blob = "";
            blobLength = blob.length();
            chunkLength = 3;
            offset = -1;
            key = 118;
        }
        texts = decoded;
    }

    /**
     * XORs each character with key ^ mask, where the mask cycles through seven fixed values by
     * position, so position 8 uses the same mask as position 1 (8 % 7 = 1); XOR undoes itself, so
     * applying it twice gives back the input.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 50;
                    break;
                case 4:
                    mask = 82;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 58;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        // Interned so equal texts share one instance.
        return new String(chars).intern();
    }

    @Override
    protected final DefaultDockActionSource createActionSource() {
        // Starts empty with a hint to place these actions at the action guard, left of all others;
        // the constructor fills it.
        return new DefaultDockActionSource(new LocationHint(LocationHint.ACTION_GUARD, LocationHint.LEFT_OF_ALL),
                new DockAction[0]);
    }

    public SceneView getView() {
        return view;
    }

    public SceneView getViewComponent() {
        return getView();
    }

    /** Draws the docked view again (the view tool bar's refresh button). */
    public void refresh() {
        if (view != null) {
            view.refreshView();
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    private SimpleSelectableAction toggleAction = null;

    public ViewDockable(AppContext5 context, String uniqueId, String title, int nestLevel, String typeName) {
        // The view is created after the BorderLayout is set, so add(view) puts it in the centre
        // region.
        super(context, new Path(typeName));
        initDockable();

        DefaultDockActionSource actionSource = createActionSource();

        setLayout(new BorderLayout());

        createView(uniqueId, title, nestLevel);

        addActions(actionSource);
        // Offered to the dock only once every action has been added.
        setActionOffers(actionSource);
    }

    /**
     * Field initializers run after super() and before the constructor body, so both icon names are
     * set when addToggleAction reads them.
     */
    private String selectedIconName = texts[17];
    private String iconName = texts[18];

    private void addActions(DefaultDockActionSource actionSource) {
        // The primary button is left out in the simplified UI mode.
        if (!UiSettings.getInstance().isSimplified()) {
            addPrimaryButton(actionSource);
        }

        addToggleAction(actionSource);

        addRefreshAction(actionSource);

        // Reset button; the listener reads this.view when clicked, so it targets whichever view is
        // current after rebuilds.
        DockActions.addButtonAction(actionSource, texts[15], texts[0], 18, (ActionListener) actionBinding -> this.view.resetView());

        addDialogAction(actionSource);
    }

    private void addPrimaryButton(DefaultDockActionSource actionSource) {
        SimpleButtonAction act = new SimpleButtonAction();
        act.setText(Message2.format(texts[9]));
        act.setIcon(IconLoader.load("", texts[8], 18));
        act.addActionListener(e -> getApplication().performPrimaryAction());
        actionSource.add(act);
    }

    private void addToggleAction(DefaultDockActionSource actionSource) {
        // The Check variant flips its selection on each click, which fires onToggleChanged.
        toggleAction = new SimpleSelectableAction.Check();
        toggleAction.setText(Message2.format(texts[16]));
        toggleAction.setIcon(IconLoader.load("", iconName, 18));
        toggleAction.setSelectedIcon(IconLoader.load("", selectedIconName, 18));
        toggleAction.addSelectableListener((action, selectable) -> onToggleChanged());
        actionSource.add(toggleAction);
    }

    private void onToggleChanged() {
        view.setActive(toggleAction.isSelected());
        updateToggleText();
    }

    private void updateToggleText() {
        // Label is texts[10] while selected and texts[3] otherwise.
        toggleAction.setText(toggleAction.isSelected() ? Message2.format(texts[10]) : Message2.format(texts[3]));
    }

    private void addDialogAction(DefaultDockActionSource actionSource) {
        SimpleButtonAction act = new SimpleButtonAction();
        act.setText(Message2.format(texts[21]));
        act.setIcon(IconLoader.load(texts[2], texts[4], 18));
        act.addActionListener(e -> toggleDialog());
        actionSource.add(act);
    }

    /**
     * Each call flips the settings dialog's visibility, first selecting tab 2 and centring it on
     * the root window.
     */
    public void toggleDialog() {
        SettingsDialog2 dialog = getWorkspace().getSettingsDialog();
        dialog.selectTab(2);
        dialog.setLocationRelativeTo(getController().findRootWindow());
        dialog.setVisible(!dialog.isVisible());
    }

    private void addRefreshAction(DefaultDockActionSource actionSource) {

        SimpleButtonAction act = new SimpleButtonAction();

        act.setText(Message2.format(texts[13]));
        act.setIcon(IconLoader.load(texts[6], texts[5], 18));

        act.addActionListener(this::onAction);

        actionSource.add(act);
    }

    @Override
    public synchronized void startLoading() {
        // synchronized covers only the check-and-set of busy; the teardown itself runs later on
        // the event dispatch thread.
        if (isBusy()) return;

        setBusy(true);

        SwingUtilities.invokeLater(() -> {
            try {
                super.startLoading();
            } catch (Exception e) {

                AppLog.LOGGER.error(texts[20]);
                return;
            }

            // Only a loaded view is torn down: the loaded flag is cleared, the camera is captured
            // before unload, and the view is disposed.
            if (view != null && view.isLoaded()) {

                view.setLoaded(false);

                saveViewState();
                view.unload();

                disposeView();
            }

            getWorkspace().setDockableActive(this, false);

            setBusy(false);
        });
    }

    /**
     * Requires a non-null view; copies the camera transform into a fresh TreeLoader.Ray through
     * Transform3D.get.
     */
    public void saveViewState() {
        smooth = view.isSmooth();
        Transform3D t3d = view.getCamera().getTransform();
        matrix = new TreeLoader.Ray();
        t3d.get(matrix);

        cameraState = view.getCamera().getState((Options2) null);
        zoom = view.getCamera().getZoom();
    }

    @Override
    public void activate() {

        // Returns early while busy or without a campaign; otherwise it rebuilds the view, restores
        // the camera, marks it loaded, binds the campaign, refreshes the title, marks the dockable
        // active and fires UPDATE_3DVIEW.
        if (isBusy()) return;
        if (!getApplication().isCampaignLoaded()) return;

        setBusy(true);

        super.activate();

        restoreViewState();

        view.setLoaded(true);

        Campaign campaign = Session.getCampaign();
        view.setCampaign(campaign);

        refreshTitle();

        getWorkspace().setDockableActive(this, true);

        getApplication().fireAction(ActionType.UPDATE_3DVIEW, null);

        setBusy(false);
    }

    public boolean isLoaded() {
        // Assumes createView has run, so view is non-null.
        return view.isLoaded();
    }

    @Override
    public String getText() {
        // Plain text carries the view title without descriptors.
        return buildTitle(null);
    }

    @Override
    public String getTitleText() {

        // Takes any selected item that has a project document; with several, findAny leaves the
        // choice open.
        ProjectDocument proj = (ProjectDocument) SelectionManager.getInstance().getSelection(true).stream()
                .map(Options2::getProjectDocument)
                .filter(Objects::nonNull)
                .findAny()
                .orElse(null);

        // The list is appended to below, so the view must return a mutable list.
        List<String> descriptors = getView().getTitleDescriptors(proj != null);

        // Progress is shown only while the project loads and reports progress; a progress of 0.42
        // is passed as 42.0 to the format from texts[14].
        if (proj != null && proj.isLoading() && proj.hasProgress()) {

            final String format = texts[14];
            descriptors.add(MessageFormat.format(FormatStrings.get(format), proj.getProgress() * 100f));
        }

        return buildTitle(descriptors);
    }

    public String buildTitle(List<String> descriptors) {
        // Falls back to texts[7] when the view has no title.
        String desc = (getView().getViewTitle() != null) ? getView().getViewTitle() : Message2.format(texts[7]);

        if (!CollectionUtil.isEmpty(descriptors) && texts[22] != null) { // the hidden separators are unset here
            // Descriptors ["a", "b"] yield title + texts[23] + "a" + texts[22] + "b".
            final String list = String.join(texts[22], descriptors);
            desc += texts[23] + list;
        }

        return desc;
    }

    @Override
    protected boolean canActivate() {

        if (!super.canActivate()) return false;

        // Activation needs a scale level other than VERY_LOW and a loaded campaign.
        boolean correctBuild = getApplication().getScaleLevel() != ScaleLevel.VERY_LOW;
        boolean campaignLoaded = getApplication().isCampaignLoaded();

        return correctBuild && campaignLoaded;
    }

    @Override
    protected boolean canClose() {
        boolean campaignLoaded = getApplication().isCampaignLoaded();

        // Closing is refused only while no campaign is loaded and feature settings are being
        // applied.
        if (!campaignLoaded && FeatureSettings.isApplying()) return false;

        return true;
    }

    @Override
    protected java.nio.file.Path getIconPath() {
        return texts[1] == null ? null : Paths.get(texts[1], texts[12]); // the hidden icon path is unset here
    }

    @Override
    protected String getDisabledReason() {

        // Reasons are checked in the same order as canActivate; the campaign message is suppressed
        // while settings are being applied, and the superclass reason is used otherwise.
        boolean correctBuild = getApplication().getScaleLevel() != ScaleLevel.VERY_LOW;
        if (!correctBuild) return Message2.format(texts[19]);

        boolean campaignLoaded = getApplication().isCampaignLoaded();
        if (!campaignLoaded && !FeatureSettings.isApplying())
            return Message2.format(texts[24], AppState.getInstance().getConfiguration().getEntry().getValue());

        return super.getDisabledReason();
    }

    private synchronized SceneView createView(String unique, String title, int nestLevel) {
        // Any previous view is released first, so only one view at a time is registered with the
        // application and added to the panel.
        disposeView();

        view = new SceneView(getApplication(), PanelMode.AUTOMATIC, true, null);

        view.setAutoCloseIfFileDeleted(false);

        view.setDecorationsVisible(false, false);
        view.setEmbedded(true);

        view.setRenderModeEnabled(RenderMode.SCAN, true, true);
        view.setRenderModeEnabled(RenderMode.UHD, true, true);
        view.setRenderModeEnabled(RenderMode.SCANUHD, true, true);

        view.setOverlayVisible(false);

        view.setStatusBarVisible(false);

        // A small minimum size lets the dock shrink this panel freely.
        view.setMinimumSize(new Dimension(20, 20));

        view.setUniqueId(unique);
        view.setViewTitle(title);
        view.setNestLevel(nestLevel);

        view.setAlignment(Alignment.CENTER);

        getApplication().addView(view);
        getApplication().addRenderCapable((RenderCapable) view);

        // The camera is attached only after the view is registered; disposeView detaches it again.
        view.getCamera().attach();

        add(view);

        return view;
    }

    public void restoreViewState() {
        // backup view cameraState
        if (view != null) {
            // Captures the current view's camera first, so a live view's state wins over the
            // values saved earlier.
            if (matrix == null) matrix = new TreeLoader.Ray();

            view.getCamera().getTransform().get(matrix);

            cameraState = view.getCamera().getState((Options2) null);
            zoom = view.getCamera().getZoom();
        }

        // create new SceneView
        createView(
                (view != null) ? view.getUniqueId() : null,
                (view != null) ? view.getViewTitle() : null,
                (view != null) ? view.getNestLevel() : -1);

        // restore View cameraState
        if (matrix != null) {
            // Transform, then state, then zoom are applied to the new view's camera.
            view.getCamera().setTransform(matrix, null, false);
        }

        if (cameraState != null) {
            view.getCamera().setState(cameraState, null);
        }

        view.getCamera().setZoom((float) zoom);

        // restore smooth
        if (smooth != null) {
            // Smoothing is applied only once the camera is ready.
            view.getCamera().runWhenReady(true, () -> view.setSmooth(smooth.booleanValue()));
        }
    }

    private synchronized void disposeView() {
        // The reference is kept after disposal so restoreViewState can reuse the unique id, title
        // and nest level.
        if (view == null) return;

        view.release();

        getApplication().removeView(view);
        getApplication().removeRenderCapable((RenderCapable) view);

        view.getCamera().detach();

        try {
            // A failure to clear the content pane is logged, not rethrown, so disposal still
            // completes.
            getContentPane().removeAll();
        } catch (Exception e) {
            AppLog.LOGGER.error(texts[11]);
        }
    }

    @Override
    public CaptureSource getModel() {
        // The view itself serves as the capture source.
        return getView();
    }

    @Override
    public Component getContentComponent() {
        return getViewComponent();
    }

}
