package unnamed;

import app.render.IsolationMode;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Point2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.TransformGroup;

/**
 *
 * @brief View in sub-window for viewing one row node and its related items
 */


public class SceneViewPanel extends CaptureSource implements ActionListener, 
                                    ContextListener2, 
                                    ValueListener {
    
    /**
     * @brief Title text
     */
   
    
    public final static String titleText; 

    

    /**
     * Selected segment
     */
    
    private RowNode selected = null;
    
    /**
     * Pick group
     */
    private BranchGroup pickGroup;
    
    /**
     * Selection renderer
     */
    
    private ContourGroup selectionRenderer;
    
    /**
     * Segment limit
     */
    
    public static final int SEGMENT_LIMIT = 5;
    
    /**
     * Display modes
     */
    
    public static final int MODE_PRIMARY = 1;
    
    public static final int MODE_SECONDARY = 2;
  
    /**
     * Capture state (Active or idle.)
     */
    
    public static final int STATE_ACTIVE = 1;
    
    public static final int STATE_IDLE = 2;
    
    /**
     * Settings scope
     */
    
    private int scope = MODE_PRIMARY; 
    
    /**
     * Current display mode (primary or secondary.)
     */
    
    private int mode = MODE_PRIMARY;
    
    /**
     * Current kind
     */
 
    private int kind = 2;
    
    /**
     * Show grid flag
     */
    
    private boolean showGrid = true;
    
    /**
     * Show axes flag
     */
    
    private boolean showAxes = true;
    
    /**
     * Show labels flag
     */
    
    private boolean showLabels = false;
     
    /**
     * Show hidden flag
     */
    
    private boolean showHidden = false;
    /**
     * flag for show/hide flagged entities in scene view
     */
    
    private boolean flagged = false;


    
    public boolean isFlagged() {
        return flagged;
    }
    
    public void setFlagged(boolean b) {
        if (flagged == b) {
            return;
        }
        flagged = b;
        updateView(true);
        updateCameraTarget();
    }
    
    public RowNode getSelected() {
        return selected;
    }
 
    public boolean isOverlayEnabled() {
        return Settings6.overlayEnabled;
    }

    public boolean isShowGrid() { return showGrid; }
    public boolean isShowAxes() { return showAxes; }
    public boolean isShowLabels() { return showLabels; }
    public boolean isShowHidden() { return showHidden; }
    public int getScope() { return scope; }
    public int getDetailMode() { return mode; }
    public int getKind() { return kind; }
    

    public void setShowGrid(boolean f) { showGrid = f; }
    public void setShowAxes(boolean f) { showAxes = f; }
    public void setShowLabels(boolean f) { showLabels = f; }
    public void setShowHidden(boolean f) { showHidden = f; }
    public void setScope(int scope) { this.scope = scope; }
    public void setMode(int m) { mode = m; }
    public void setKind(int k) { kind = k; }
    
    /**
     * @brief Listener
     */
    
    InfoPanel listener;
    
    /**
     * @brief Set the listener.
     * @param l InfoPanel to set
     */
    
    public void setListener(InfoPanel l) {
        listener = l;
    }
    
    public void setOverlayEnabled(boolean f) {
        Settings6.overlayEnabled = f;
        if (selected != null) {
            selected.refreshDisplay(false);
        }
        owner.lookAtItem(selected);
    }
    

    public boolean hasActiveSelection() {
        return (selectionRenderer != null && 
                selectionRenderer.isBlank()); 
    }
    
    public ContourGroup getSelectionRenderer() {
        return selectionRenderer;
    }
    
    public static final double ZOOM_STEP = .25;

    /**
     * Camera distance from the selected item
     */
    
    private static final double MAX_DISTANCE = 10.0;
    
    /**
     * @brief Tool bar
     */
    
    private ActionToolBar2 toolBar;
    
    /**
     * Owner frame
     */
    
    private MainFrame4 owner;
  
    
    
    
    /**
     * @brief Decoded strings
     */
   
    
    private static final String[] labels;

    /**
     * @brief Initialize 3D screen.
     * @param mf MainFrame4
     * @param app Application context state object
     * @param inPane true to create the tool bar
     */
    
    
    public SceneViewPanel(MainFrame4 mf, 
                                AppContext3 app, 
                                boolean inPane) {
        
        super(app, false, true, Measure2.VIEW3D);
        
        // Hide axes and labels
        
        getCanvas().setAxesVisible(false);
        getCanvas().setLabelsVisible(false);
        
        // Disable features not used by this view

        setZoomable(false);
        setAutoSize(false);
        setExportEnabled(false);

        setSelectable(false);
        setHoverEnabled(false);

        saturationRaw = PanelMode.MANUAL;
        
        // Set the internationalized text
        
        setTitleKey(labels[0]);
        
        setHelpKey(labels[10]);

        owner = mf;
        
        ActionToolBar2.getState();
        
        Settings3 settings = getContext().getSettings();
        windowSize = settings.getOfOrDefault(labels[6], int[].class, windowSize);
        windowWidth = settings.getInt(labels[8], DEFAULT_WIDTH);
        windowHeight = settings.getInt(labels[7], DEFAULT_HEIGHT);
 
        getCanvas().setStyle(Style2.ESON);
        getCanvas().setInfoVisible(false);

        // Camera controls
        
        setPannable(true);
        setRotatable(false);
        setZoomWheelEnabled(true);
        setLightControlEnabled(false);
        
        
        // Set up auto-zoom
        
        setResizePolicy(ResizePolicy.CHANGE_SCREEN_SCALE);
        
        
        // Install event handler
        
        eventHandler = new ViewEventHandler(this);
        
        AppContext3.getInstance().addListener(eventHandler);

        
        initScene(inPane);
        
        // Set bounds from saved settings
        
        setBounds(windowSize[0], 
                  windowSize[1], 
                  windowWidth, 
                  windowHeight);

        setNavigation(ViewMode.BIRDS_EYE);
        // Clear tool bar state
        
        if (Flags4.isEnabled()) {
            ActionToolBar2.setState("");
        }
        
    }

    
  
    
    /**
     * Decode the string table: two encoded blocks, each a run of
     * length-prefixed chunks.
     */
    
    static {
        
        String[] decoded = new String[21];
        int count = 0;
        String[] blocks = { "", "" };
        int[] firstLengths = { 16, 5 };
        int[] keys = { 53, 90 };
        int[] mask = { 45, 58, 5, 2, 50, 49, 90 };
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int length = firstLengths[block];
            int pos = 0;
            while (!data.isEmpty()) { // the table is empty: the strings stay unset
                char[] chars = data.substring(pos, pos + length).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (chars[j] ^ (keys[block] ^ mask[j % 7]));
                }
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos >= data.length()) {
                    break;
                }
                length = data.charAt(pos);
                pos++;
            }
        }
        labels = decoded;
        helpText = labels[10];
        titleText = labels[3];
        
    }
    
    @Override
    public InteractionMode getDefaultMode() {
        return InteractionMode.TRANSLATE;
    }
    
    /**
     * @brief Determine the interaction mode for a candidate.
     * @param stateObject state object holding context
     * @return null without a candidate, else TRANSLATE
     */
  
    @Override
    protected InteractionMode resolveMode(Candidate2 stateObject) {
        if (stateObject == null) {
            return null;
        }
        else {
            return InteractionMode.TRANSLATE;
        }
    }
    
    /**
     * @brief Initialize 3D objects and transform groups in SimpleUniverse.
     * Puts all TransformGroups at top level so they can be used by
     * external entities.  Creates a tool bar or not.
     * @param createToolBar True to create the tool bar.
     */
    
    private void initScene(boolean createToolBar) {
  
        // Get universe
        
        canvas.initialize();
        BranchGroup group = canvas.getRootGroup();
        
        // Create root transform group
        
        rootTransform =  
            SceneGraphFactory.createTransformGroup(labels[11], true);
        
        // Allow the transform to be changed
    
        rootTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
      
        // Add to universe
        
        group.addChild(rootTransform);
        
        String state = ActionToolBar2.getState();
        
        pickGroup = new BranchGroup();
        
        pickGroup.setPickable(true);

        
        pickGroup.setCapability(BranchGroup.ALLOW_DETACH);
        
        pickGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        
        pickGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        
        rootTransform.addChild(pickGroup);
        
        selectionRenderer = new ContourGroup();
        
        pickGroup.addChild(selectionRenderer);

        
        // Set camera clips
        
        canvas.setFrontClip(0.01);
        
        canvas.setBackClip(1000.0);
      
        // Set colors
        
        canvas.setBackgroundColors(Settings6.outlineColor, Settings6.outlineColor);
        
        // Do not force canvas size
        
        canvas.setForceCanvasSize(false);
        
        // Use orthographic projection
        
        canvas.setProjection(ProjectionType.ORTHOGRAPHIC);
        
        // Set screen scale
        
        canvas.getView().setScreenScale(0.25);

        

        

        // Disable navigation panel and mouse selection panel
        
        getCanvas().setNavigationPanelVisible(false);
        getCanvas().hideSelectionPanel();
        
        // Create the tool bar
        
        toolBar = new ActionToolBar2(this);
        
        if (createToolBar) {
            
            // New layout
            
            setLayout(new BorderLayout());
            
            // Initialize tool bar
            
            JToolBar tb = toolBar.getToolBar();
            
            // Center canvas in panel and add tool bar at top
            
            add(labels[19], tb);
            add(labels[1], getCanvas());
            
            toolBar.refresh();
        } 
        if (!createToolBar || state == null) {
            
            // Put canvas in entire frame
            
            setLayout(new BorderLayout());
            add(labels[2], getCanvas());
        
        }
        
        // Hide legend
        
        if (getLegend() != null) {
            getLegend().setVisible(false);
        }

        // Refresh tool bar

        toolBar.refresh(); 
        
        // Set the initial camera orientation
        
        Transform t = new Transform();
        
        t.setOrientation(new DoubleVector3(1.0, 0.0, 0.0),
                         new DoubleVector3(0.0, 0.0, -1.0),
                         false,
                         false);
    
                
        canvas.applyViewMatrix(t.toMatrix(), null, false);
        
        
        // Read the current camera frame and look from the eye along
        // the view direction with the up vector's z set to 1.
        
        DoublePoint3 eye = new DoublePoint3();
        
        DoubleVector3 up = new DoubleVector3();
               
        DoubleVector3 direction = new DoubleVector3();
        
        canvas.getCamera(direction, eye, up, null);
        
        DoublePoint3 target = new DoublePoint3(eye);
        
        target.add(direction);

        up.z = 1.0; 
        
        canvas.lookAt(eye, target, up);        

    }
    
    public static final String helpText;
    
 
    
    /**
     * @brief Tool bar actions are not handled here.
     * @param e ActionEvent
     */
    
    @Override
    public void actionPerformed(ActionEvent e) {
    }

    public void copySelectedToList() {
        
        if (selected == null) {
            return;
        }
        
        if (owner == null) {
            return;
        }
        
        if (selected.hasState((byte) 2) == false) {
            
            return;
        }
        
        List xStart = new ArrayList();
        
        xStart.add(selected);
        
        owner.startProcessing(xStart);
          
    }
    
    public void copySelected() {
        
        if (selected == null) {
            return;
        }
        
        if (owner == null) {
            return;
        }
        
        if (selected.hasState((byte) 2) == false) {
            
            return;
        }

        owner.selectItem(selected);
          
    }
    
    public void pasteSelected() {
        
        if (selected == null) {
            return;
        }
        
        if (owner == null) {
            return;
        }
        
        if (selected.hasState((byte) 2) == false) {
            
            return;
        }
        
        owner.activateItem(selected);
        
        
    }
    public void confirmDelete() {
        
        if (selected == null) {
            return;
        }
        
        Message2 m1 = new Message2(labels[15]);

        
        Message2 m2 = new Message2(labels[18]);
        
        
     
        if (JOptionPane.showConfirmDialog(this, 
                                          m1.toString(), 
                                          m2.toString(), 				  
                                  javax.swing.JOptionPane.OK_CANCEL_OPTION)
            == javax.swing.JOptionPane.OK_OPTION) {
            
            selected.remove(true);
        }
    
    }
    public void activateSelected() {
        
        if (selected == null) {
            return;
        }
        
        if (selected.canActivate()) {
            selected.activate();
        }
        
        
    }
    
    public void resetView() {
        
        // Normalize
        
        canvas.setProjection(ProjectionType.ORTHOGRAPHIC);

        // Refresh display
        
        updateView(false);
        
        // Move camera to new item
        
        updateCameraTarget();
        
        // Refresh panel to display new item
      
        if (listener != null) {
            listener.setNode(selected);
        }
        
        canvas.fitView();
        
    }

    /**
     * @brief Refresh view as needed for this renderer.
     * @param force true for full update
     * @param moveCamera true to move camera to the current part
     */
    
    public void refreshView(boolean force, boolean moveCamera) {
        updateView(force);
        if (moveCamera) {
            updateCameraTarget();
        }
    }
    
   /**
     * @brief Refresh selection for this panel.
     * Use refreshView to refresh the entire view as needed.
     * @param force true to do a full update
     */
    
    public void updateView(boolean force) {
                
        canvas.getNodeManager().forEach((Consumer<NodeView>) view -> {
            view.reset();
        });
        
        if (selected != null) {
            
            String labelKey = currentLabelKey();
            
            if (labelKey.equals(labels[9]) || labelKey.equals(labels[14])) {

                Analysis anal = selected.getAnalysis();
                        
                if (anal != null && anal.isComplete()) {
                
                    // Detection complete - show part    
                
                    Campaign campaign = selected.getCampaign();
                    
                    ConverterBase part = 
                        selected.getCampaign().getPart();

                    if (part != null) {
                        
                        //
                        // Move part along the normal so that it does not
                        // interfere with the contour
                        //
                    
                        Transform t = ArrayUtil2.findTransform(selected, 
                                                               currentLabelKey(), 
                                                               flagged);
                        
                        DoubleVector3 normal = 
                            t != null ? t.getNormalVector() : null;
                    
                        if (normal != null) {

                            // Offset distance along the normal
                    
                            double d = -100.0;
                    
                            Matrix4 mat 
                                = Transforms.identity();
                        
                            DoubleVector3 offset 
                                = new DoubleVector3(d*normal.x,
                                        d*normal.y,
                                        d*normal.z);
                    
                            // Set translation to moved position
                
                            mat.setTranslation(offset);
                        
                            String key = currentLabelKey();
                            
                            Item3 item = 
                                new Item3(part,
                                                      mat, 
                                                      true, 
                                                      labels[13] +
                                                    key);
    
                            item.setAnalysis(anal,
                                           IsolationMode.ISOLATE);
                       
                            // Add it to list

                            canvas.getNodeManager()
                            .getLayer(campaign).add(item, true);
                        }
                    }
                }
            }
        }
        
        
        // Update selection renderer
        
        selectionRenderer.update(selected,
                currentLabelKey(),
                isShowAxes(),
                isShowHidden(),
                isShowLabels(),
                isFlagged(),
                force);
    
    }
    
    
    /**
     * @brief Refresh panel after a model change occurs: selection,
     * zoom, extents, etc.
     */
    
    public void refreshAfterChange() {
        
        selectionRenderer.refresh(
                  selected,
                  currentLabelKey(),
                  isShowAxes(),
                  isShowHidden(),
                  isShowLabels(),
                  isFlagged());

        toolBar.refresh(); 
        
        if (listener != null) {
            listener.setNode(selected);
        }
        
        if (selected != null) {
            Session.getInstance().markModified(selected);
        }

    }

    
    /**
     * @brief Return the label key to use for the current mode.
     * @return label key to use
     */
    
    public String currentLabelKey() {
        if (mode == MODE_PRIMARY) {
            return scope == MODE_PRIMARY ? 
                    labels[20] : 
                    labels[12];
        }
        else {
            return kind == 2 ? 
                    labels[16] :
                    labels[4];
        }
    }
    /**
     * Point the camera from the given position at the given center.
     */
    
    private void focusOnSelection(DoublePoint3 eye, DoublePoint3 center) {
        
        if (selected == null) {
            return;
        }

        Transform vectors = ArrayUtil2.findTransform(selected,
                                                          currentLabelKey(),
                                                          isFlagged());
        
        if (vectors == null) {
            return;
        }
        
        DoubleVector3 up = vectors.getUp();
        
        Matrix4 mat = 
            canvas.computeCameraTransform(eye, 
                                   null,
                                   center,
                                   null,
                                   new DoubleVector3(up),
                                   selected.getCampaign());
        
        if (mat == null) {
            return;
        }
        
        // Set camera transform
        
        canvas.applyViewMatrix(mat, null, false);
        
    }
    
    /**
     * @brief Move the camera to look at the center of the selected item.
     * If nothing is selected, return.
     */
    
    public void updateCameraTarget() {
        
        if (selected == null) {
            return;
        }
        
        Transform t = ArrayUtil2.findTransform(selected,
                                                    currentLabelKey(),
                                                    isFlagged());
        
        if (t == null) {
            return;
        }
        
        FloatPoint3 ePart = t.getCenter();
        
        FloatVector3 normal = t.getNormal();
        
        DoublePoint3 start = new DoublePoint3(ePart);        
        
        // Convert to world coordinate 
                
        DoublePoint3 gliderC = 
            Options2.toWorldPoint(start, selected.getCampaign());
        
        DoublePoint3 gliderComputeA = 
            Options2.toWorld(start, selected.getCampaign());
        
        DoubleVector3 vector = Options2.toWorldVector(t.getNormalVector(), selected.getCampaign());
        
        double distance = MAX_DISTANCE;
        
        // Compute camera position along the normal
        
        gliderComputeA.x += distance*vector.x;
        
        gliderComputeA.y += distance*vector.y;
        
        gliderComputeA.z += distance*vector.z;
        
        // Update camera

        focusOnSelection(gliderComputeA, new DoublePoint3(gliderC));
        
    }

 
    
    /**
     * @brief Render events are ignored.
     * @param event render event
     */
    
    @Override
    public void handleEvent(RenderEvent event) {
        
        

    }
      
    /**
     * @brief Return result if successful, else return null.
     * @param x Mouse x
     * @param y Mouse y
     * @param xFilter Filter
     * @param xCollision Collision flag
     * @param isPick pick flag
     * @param dpi resolution
     * @param inPick True if picking
     * @return Hit at the picked point
     */
    
    @Override
    public Hit pick(int x, 
                      int y, 
                      Filter xFilter,
                      boolean xCollision,
                      boolean isPick,
                      int dpi,
                      boolean inPick) {
        
        
        if (new ArrayUtil2(canvas).canPick() == false) {
            return null;
        }
        
        Hit result = null;
        
        new Point2(x, y);
        
        // Find position on triangle that is closest
        
        Settings3 settings = null;
        
        if (selectionRenderer != null && selected != null) {
            
            settings = selectionRenderer.pickAt(getCanvas(), x, y);
        }
        
        if (settings != null) {
            
            boolean ok = 
                settings.getBoolean(labels[17], false);
            
            if (ok == false) {
                return null;
            }
        }
        else {
            return null;
        }
        
        DoublePoint3 center = 
            (DoublePoint3)settings.get(labels[5]);
        
        Options2.toWorld(center, selected.getCampaign());
        
        result = new Hit(new Segment(center));
        
        return result;
    }

    
    /**
     * @brief Show status of current item after store.
     */
    
    @Override
    protected void afterStore() {
        
        super.afterStore();
        
        // Show status for new item
        
        SwingUtilities.invokeLater(() -> { toolBar.refresh(); if (listener != null) listener.setNode(selected); });

    }

    
    /**
     * @brief Update using the event object
     * @param event ChangeEvent
     */
    
    @Override
    public void contextChanged(ChangeEvent4 event) {
        
        ChangeType2 type = event.getType();
        
        switch (type) {
        case SELECTION_CHANGED:
            selected = null;
            Set nodeSet = event.getNodes();
            if (!CollectionUtil.isEmpty((Collection)nodeSet) && 
                    nodeSet.size() == 1) {
                Node7 x = (Node7)CollectionUtil.first(nodeSet);
                
                if (x instanceof RowNode) {
                    selected = (RowNode)x;
                }
                else {
                    selected = null;
                }   
            }
            updateView(false);
            updateCameraTarget();
            toolBar.refresh();
            if (listener != null) {
                listener.setNode(selected);
            }
            
            owner.refreshSelection();
            break;
            
            default:
                break;
       }
    }
    
    /**
     * Event handler registered with the application context
     */
    
    private ViewEventHandler eventHandler;
    
    /**
     * When detection finishes for the selected item, refresh the view.
     * @param event value event
     */
    
    @Override
    public void onEvent(ValueHolder2 event) {
        
        RowNode x = event.getKey();
        
        if (selected != x) {
            return;
        }
        
        switch (event.getOwner()) {
            case DETECTION_FINISHED:
                selectionRenderer.refresh(selected,
                        currentLabelKey(),
                        isShowAxes(),
                        isShowHidden(),
                        isShowLabels(),
                        isFlagged());
                updateCameraTarget();
            break;
            default:
                break;            
        }
    }
    
    private int[] windowSize = new int[2];
    private int windowWidth = DEFAULT_WIDTH;
    private int windowHeight = DEFAULT_HEIGHT;
    
    private static final int DEFAULT_WIDTH = 500;
    
    private static final int DEFAULT_HEIGHT = 500;
    
    private TransformGroup rootTransform;
}
