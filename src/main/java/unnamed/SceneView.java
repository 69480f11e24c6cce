package unnamed;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLException;

import geom.ClickEvent;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix42;
import geom.Matrix4;
import geom.Vector2;
import geom.Attribute;

import annotations.Exported;
import annotations.NotNull;
import annotations.Nullable;

import layers.LayerType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.GraphicsContext3D;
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

public class SceneView extends CaptureSource implements ActionListener, ViewInfo, DetailView, RenderCapable {
   protected static final List<MenuAction> compactToolbarActions;
   private static final List<MenuAction> toolbarActions;
   private static final String[] strings;
   private String label = "";
   private Attribute color;
   private int[] position;
   private int width;
   private int height;
   private double[] scales;
   List<FloatPoint3> entities;
   private Settings3 settings;
   private boolean active;
   private ViewMode mode;
   private final Consumer<Theme> eventHandler;
   private final AppContext3 appContext = app;

   public void setActive(final boolean active) {
      try {
         this.active = active;
         if (this.isPrimary()) {
            this.canvas.setAnimating(false);
         }

      } catch (final GLException e) {
         throw rethrow(e);
      }
   }

   @Override
   public boolean isActive() {
      return this.active;
   }

   public void enableSetting(final String key) {
      this.settings.put(key, Boolean.valueOf(true));
   }

   // ---- the model browser's detail pane (MainWindow2)

   private boolean headerVisible = true;
   private boolean editable = true;
   private boolean autoFit;
   private boolean legendVisible = true;
   private ConverterBase converter;
   /** the render modes switched on or off for this pane, and whether the user may change each */
   private final java.util.Map<RenderMode, Boolean> modeEnabled = new java.util.EnumMap<>(RenderMode.class);
   private final java.util.Map<RenderMode, Boolean> modeChangeable = new java.util.EnumMap<>(RenderMode.class);

   public void setHeaderVisible(final boolean visible) {
      this.headerVisible = visible;
      final javax.swing.JComponent header = this.getHeaderPanel();
      if (header != null) {
         header.setVisible(visible);
      }
   }

   /** Switches a render mode on or off for the nodes this pane shows; changeable: whether the user may switch it. */
   public void configureMode(final RenderMode mode, final boolean enabled, final boolean changeable) {
      this.modeEnabled.put(mode, enabled);
      this.modeChangeable.put(mode, changeable);
   }

   public void setEditable(final boolean editable) {
      this.editable = editable;
   }

   /** Whether showing nodes fits the camera to them. */
   public void setAutoFit(final boolean autoFit) {
      this.autoFit = autoFit;
   }

   public void setLegendVisible(final boolean visible) {
      this.legendVisible = visible;
   }

   // ---- the dockable 3D view (ViewDockable)

   private boolean loaded;
   private boolean smooth = true;
   private boolean autoCloseIfFileDeleted = true;
   private boolean embedded;
   private boolean overlayVisible = true;
   private boolean statusBarVisible = true;
   private String viewTitle;
   private int nestLevel = -1;

   public boolean isLoaded() {
      return this.loaded;
   }

   /** Marks the view loaded (it renders its scene) or not. */
   public void setLoaded(final boolean loaded) {
      this.loaded = loaded;
      this.setRenderActive(loaded);
   }

   /** Lets go of the view's scene; it is built again when the view is loaded. */
   public void unload() {
      this.releaseScene();
      this.setNeedsRefresh(true);
   }

   /** Lets go of the scene and closes the view for good. */
   public void release() {
      this.unload();
      this.onClose();
   }

   /** Whether the camera moves smoothly (animated) rather than in jumps. */
   public boolean isSmooth() {
      return this.smooth;
   }

   public void setSmooth(final boolean smooth) {
      this.smooth = smooth;
   }

   public boolean isAutoCloseIfFileDeleted() {
      return this.autoCloseIfFileDeleted;
   }

   /** Whether the view closes itself when the file it shows is deleted. */
   public void setAutoCloseIfFileDeleted(final boolean autoClose) {
      this.autoCloseIfFileDeleted = autoClose;
   }

   /** Shows or hides the header and the legend. */
   public void setDecorationsVisible(final boolean header, final boolean legend) {
      this.setHeaderVisible(header);
      this.setLegendVisible(legend);
   }

   public boolean isEmbedded() {
      return this.embedded;
   }

   /** Whether the view is embedded in a dockable panel rather than a window of its own. */
   public void setEmbedded(final boolean embedded) {
      this.embedded = embedded;
   }

   /** Switches a render mode on or off for this view; changeable: whether the user may switch it. */
   public void setRenderModeEnabled(final RenderMode mode, final boolean enabled, final boolean changeable) {
      this.configureMode(mode, enabled, changeable);
      this.setRenderMode(mode, enabled, false);
   }

   public boolean isOverlayVisible() {
      return this.overlayVisible;
   }

   public void setOverlayVisible(final boolean visible) {
      this.overlayVisible = visible;
      this.repaint();
   }

   public boolean isStatusBarVisible() {
      return this.statusBarVisible;
   }

   public void setStatusBarVisible(final boolean visible) {
      this.statusBarVisible = visible;
   }

   /** The view's id in the saved layout (its pane id). */
   public String getUniqueId() {
      return this.getName();
   }

   public void setUniqueId(final String id) {
      this.setPaneId(id);
   }

   public String getViewTitle() {
      return this.viewTitle;
   }

   /** Titles the view; a null title leaves the view's own. */
   public void setViewTitle(final String title) {
      this.viewTitle = title;
      if (title != null) {
         this.setTitle(title, true);
      }
   }

   /** How deep in the model tree the view's nodes are (-1: not set). */
   public int getNestLevel() {
      return this.nestLevel;
   }

   public void setNestLevel(final int nestLevel) {
      this.nestLevel = nestLevel;
   }

   /**
    * What the view's title adds to its name: the campaign it shows (unless the title names the project being
    * loaded), and the projection when it is not a perspective.
    */
   public List<String> getTitleDescriptors(final boolean withProject) {
      final List<String> descriptors = new java.util.ArrayList<>();
      final Campaign campaign = this.getCanvas().getCampaign();
      if (campaign != null && !withProject) {
         descriptors.add(campaign.getName());
      }
      if (this.getCanvas().getProjection() != ProjectionType.PERSPECTIVE) {
         descriptors.add(String.valueOf(this.getCanvas().getProjection()));
      }
      return descriptors;
   }

   /** Names the pane (its component name) for the layout that stores it. */
   public void setPaneId(final String id) {
      this.setName(id);
   }

   /** The canvas of the pane, which draws its scene. */
   public AppearanceFactory getViewer() {
      return this.getCanvas();
   }

   /** The scene point under the mouse pointer (the frame is unused), or the point the camera turns about while it is outside. */
   public DoublePoint3 getCursorPoint(final Object frame) {
      final AppearanceFactory canvas = this.getCanvas();
      final java.awt.Point mouse = canvas == null ? null : canvas.getMousePosition();
      if (mouse == null)
         return canvas == null ? new DoublePoint3() : canvas.getPivot();
      return canvas.pointAt(mouse.x, mouse.y);
   }

   /** The point cloud the pane shows its nodes over: its scene draws it. */
   public void setConverter(final ConverterBase converter) {
      this.converter = converter;
      final Scene3DView scene = this.getCanvas().getScene();
      if (scene != null) {
         scene.setOverlayModel(converter);
         scene.refreshSelectionOverlay();
      }
      this.setNeedsRefresh(true);
   }

   /** Shows the campaign in this pane (its scene gets a view of the campaign's nodes). */
   public void setCampaign(final Campaign campaign) {
      this.getCanvas().setCampaign(campaign);
      final Scene3DView scene = this.getCanvas().getScene();
      if (scene != null && campaign != null) {
         scene.addModelNode(campaign, true, false, null);
      }
      this.setNeedsRefresh(true);
   }

   /**
    * Shows just these nodes of the campaign (a document stands for its nodes), in the render modes the pane
    * leaves on; fits the camera to them when asked or when the pane fits automatically.
    */
   public void showNodes(final java.util.Collection<? extends AbstractNode> nodes, final Campaign campaign, final boolean fit) {
      final Scene3DView scene = this.getCanvas().getScene();
      if (scene == null || campaign == null) {
         return;
      }
      final NodeView view = scene.getView(campaign);
      if (view == null) {
         return;
      }
      final java.util.Set<Node7> wanted = new java.util.LinkedHashSet<>();
      for (final AbstractNode node : nodes) {
         if (node instanceof Node7 n) {
            wanted.add(n);
         } else if (node instanceof Document3 document) {
            wanted.addAll(document.getChildNodes());
         }
      }
      view.visitNodes(node -> {
         if (!wanted.contains(node)) {
            view.removeNode(node, null, false);
         }
         return true;
      }, false);
      final BoundingBox2 bounds = new BoundingBox2();
      for (final Node7 node : wanted) {
         view.add(node, false);
         if (BoundingBox2.isValid(node.getBounds())) {
            bounds.union(node.getBounds());
         }
      }
      final List<RenderMode> modes = new ArrayList<>(view.getModes());
      modes.removeIf(mode -> Boolean.FALSE.equals(this.modeEnabled.get(mode)));
      view.setModes(modes);
      view.commit();
      if ((fit || this.autoFit) && BoundingBox2.isValid(bounds)) {
         this.getCanvas().fitView(bounds, campaign, false);
      }
      this.setNeedsRefresh(true);
   }

   @Override
   public String getLabel() {
      return this.label;
   }

   @Override
   @Exported
   public String getTypeName() {
      return strings[29];
   }

   @Override
   public boolean matchesView(final CaptureSource viewIn) {
      try {
         if (!RenderSettings.showOtherView) {
            return false;
         } else if (!this.isPrimary()) {
            return false;
         } else {
            return super.matchesView(viewIn) || viewIn.getViewType() == Measure2.TOP_VIEW;
         }
      } catch (final GLException e) {
         throw rethrow(e);
      }
   }

   @Override
   public BranchGroup createBranch(final CaptureSource view, final BranchGroup branchGroupIn) {
      return view instanceof WindowCaptureSource ? this.buildGeometry((WindowCaptureSource)view, branchGroupIn) : null;
   }

   public BranchGroup buildGeometry(final WindowCaptureSource otherScene, final BranchGroup branchGroupIn) {
      try {
         XmlSettings sceneSettings = otherScene.getSceneSettings();
         if (sceneSettings == null) {
            return null;
         } else if (!this.matchesView(otherScene)) {
            return null;
         } else {
            boolean optShowOtherView = RenderSettings.showOtherView;
            boolean optShowOtherDirection;
            if (this.getProjection() != ProjectionType.ORTHOGRAPHIC && !this.isVisible() && this.isHighlighted()) {
               optShowOtherDirection = false;
            } else {
               optShowOtherDirection = true;
            }

            if (optShowOtherView && optShowOtherDirection) {
               double heightIn = appContext.getSettings().getDouble(strings[28], 25.0);
               if (sceneSettings.getArrowLength() != -1.0F) {
                  heightIn = sceneSettings.getArrowLength();
               }

               FloatVector3 up = Distances.getUp();
               int w = this.getCanvas().getWidth();
               int h = this.getCanvas().getHeight();
               if (w != 0 && h != 0) {
                  BranchGroup rtn = new BranchGroup();
                  rtn.setCapability(17);
                  DoubleVector3 dir = new DoubleVector3();
                  DoublePoint3 pos = new DoublePoint3();
                  DoubleVector3 upOut = new DoubleVector3();
                  this.getCanvas().getCamera(dir, pos, upOut, null);
                  double pixToWorld = this.getCanvas().getPixelSize();
                  DoubleVector3 d = new DoubleVector3(0.0, 0.0, heightIn);
                  d.normalize();
                  DoubleVector3 x = Distances.cross(up, d);
                  Color arrowColor = Color.yellow;
                  Color lineColor = new Color(255, 255, 0);
                  Appearance redAppear = AppearanceFactory.createAppearance(HandleState.UNSELECTED, strings[8], "", false, null, arrowColor, otherScene.getCanvas(), true);
                  Appearance lineAppear = AppearanceFactory.createAppearance(HandleState.UNSELECTED, strings[34], "", false, null, lineColor, otherScene.getCanvas(), true);
                  Appearance redAlphaAppear = AppearanceFactory.createAppearance(HandleState.UNSELECTED, "", "", false, null, arrowColor, otherScene.getCanvas(), false);
                  FloatPoint3[] cone = ConeFactory.createCone(new FloatPoint3(), true, new FloatVector3(d), new FloatVector3(x), (float)(pixToWorld * 0.5), (float)heightIn, 180);
                  if (cone == null) {
                     return null;
                  } else {
                     Shape3D txt = ShapeFactory.createShape(ShapeFactory.createText(strings[37]), lineAppear);
                     TransformGroup txtGroup = new TransformGroup();
                     txtGroup.addChild(txt);
                     Transform3D shrink = new Transform3D();
                     shrink.setScale(0.25);
                     txtGroup.setTransform(shrink);
                     Shape3D theShape = new Shape3D();
                     GeometryInfo myGeometry = new GeometryInfo(5);
                     myGeometry.setCoordinates(cone);
                     int[] stripLengths = new int[]{cone.length};
                     myGeometry.setStripCounts(stripLengths);
                     (new Triangulator()).triangulate(myGeometry);
                     (new NormalGenerator()).generateNormals(myGeometry);
                     (new Stripifier()).stripify(myGeometry);
                     theShape.addGeometry(myGeometry.getGeometryArray());
                     theShape.setAppearance(redAppear);
                     Shape3D solidArrow = new Shape3D(ConeFactory.createOutline(cone, true, new Attribute(arrowColor), 0.0F));
                     solidArrow.setAppearance(redAlphaAppear);
                     DoubleVector3 y = Distances.cross(upOut, dir);
                     Transform center = new Transform();
                     DoublePoint3 centerRobot = new DoublePoint3(pos.x, pos.y + 100.0, pos.z);
                     center.setTranslation((Tuple3d)centerRobot);
                     center.setOrientation(y, upOut, false, false);
                     Matrix42 cbMat = center.toMatrix();
                     TransformGroup cone_base_transform_group = new TransformGroup();
                     Transform3D cbTrans = new Transform3D(cbMat);
                     cone_base_transform_group.setTransform(cbTrans);
                     cone_base_transform_group.addChild(theShape);
                     cone_base_transform_group.addChild(solidArrow);
                     cone_base_transform_group.addChild(txtGroup);
                     cone_base_transform_group.setUserData(this);
                     rtn.setPickable(true);
                     rtn.addChild(cone_base_transform_group);
                     if (this.showPositionMarker) {
                        MarkerBuilder entities = appContext.getMarkerBuilder();
                        DoublePoint3 currPos = CursorState.current.getPosition();
                        if (CursorState.current.isVisible()) {
                           rtn.addChild(entities.createMarker(arrowColor, this.getCanvas().getMarkerTransform(null), currPos));
                        }
                     }

                     return rtn;
                  }
               } else {
                  return null;
               }
            } else {
               return null;
            }
         }
      } catch (final GLException e) {
         throw rethrow(e);
      }
   }

   private void handleEvent(final Theme theme) {
      this.canvas.setBackgroundColors(theme.getPrimaryColor(), theme.getSecondaryColor());
   }

   public SceneView(final AppContext3 appContext, final PanelMode panelMode, final boolean isTarget, final String label) {
      super(appContext, false, isTarget, Measure2.VIEW3D);
      this.color = new Attribute(1.0F, 1.0F, 1.0F);
      this.position = new int[2];
      this.width = 500;
      this.height = 500;
      this.scales = new double[]{2.0, 2.0, 2.0};
      this.entities = new ArrayList<>();
      this.settings = new Settings3();
      this.active = false;
      this.eventHandler = this::handleEvent;
      this.getCanvas().setInteractive(true);
      Event2.getTag();
      this.setFloating(false);
      this.saturationRaw = panelMode;
      this.label = label;
      double resolutionIn = 500.0;
      Object previous = null;
      Settings3 prefs;
      if (appContext != null) {
         prefs = this.getContext().getSettings();
      } else {
         prefs = new Settings3();
      }

      if (prefs.containsKey(strings[36])) {
         this.color = prefs.getOf(strings[22], Attribute.class);
      }

      if (prefs.containsKey(strings[30])) {
         this.position = prefs.getOf(strings[33], int[].class);
      }

      if (prefs.containsKey(strings[24])) {
         this.scales = prefs.getOf(strings[35], double[].class);
      }

      if (prefs.containsKey(strings[23])) {
         this.setOptionEnabled((Boolean)prefs.get(strings[18]));
      }

      this.width = prefs.getInt(strings[39], 500);
      this.height = prefs.getInt(strings[25], 500);
      double sceneVIewResolution = prefs.getDouble(strings[17], 500.0);
      this.getCanvas().setZoom(sceneVIewResolution);
      double defaultPitchAngle = 1.6;
      defaultPitchAngle = prefs.getOfOrDefault(strings[13], double.class, defaultPitchAngle);
      this.getCanvas().setPitch(defaultPitchAngle);
      this.getCanvas().setDefaultPitch(defaultPitchAngle);
      this.getCanvas().setGridVisible(false);
      this.setRotatable(true);
      this.setPannable(true);
      this.setZoomable(true);
      this.setSelectable(false);
      this.setCameraAction(CameraAction.CHANGE_CAMERA_POSITION);
      this.getCanvas().setShadows(false);
      this.getCanvas().setShadows(false);
      this.initLayout();
      this.setBounds(this.position[0], this.position[1], this.width, this.height);
      this.setMode(ViewMode.FLY);
      if (Flags4.isToggled()) {
         Event2.setTag("");
      }

   }

   /** Shows the selected nodes of the campaign: with overwrite in place of those shown, else beside them. */
   public void onSelectionChanged(java.util.Set<Node7> realm, Campaign campaign, boolean overwrite) {
      this.canvas.addNodes(realm, campaign, overwrite);
      this.setNeedsRefresh(true);
   }

   @Override
   protected List<MenuAction> getToolbarItems() {
      return toolbarActions;
   }

   private void initLayout() {
      this.getCanvas().setOverlayEnabled(false);
      this.getCanvas().initialize();
      BorderLayout layout = new BorderLayout();
      this.setLayout(layout);
      this.add(strings[27], this.getCanvas());
      if (this.getHeaderPanel() != null) {
         this.getHeaderPanel().setVisible(false);
      }

      Theme theme = SystemInfo.getInstance().getTheme();
      theme.addListener(this.eventHandler);
      this.handleEvent(theme);
      GL newGl = null;

      try {
         newGl = GLContext.getCurrentGL();
      } catch (GLException e) {
         // no GL context is current on this thread
      }

      GraphicsContext3D gc3d = this.getCanvas().getGraphicsContext3D();
      Log.logGraphicsInfo(strings[12], gc3d, newGl);
   }

   public void detach() {
      SystemInfo.getInstance().getTheme().removeListener(this.eventHandler);
      this.setOverview(false);
   }

   @Override
   public DoubleVector3 getUpVector() {
      return new DoubleVector3(0.0, 1.0, 0.0);
   }

   @Override
   public void actionPerformed(ActionEvent actionEvent) {
   }

   @Override
   protected boolean isMovable(final Event2 source) {
      try {
         return (super.isMovable(source) || AttributeLookup.getInstance().isEnabled())
               | (!AppContext4.isReadOnly() && this.canvas.isLayerVisible(LayerType.CLASHES.getKey()));
      } catch (final GLException e) {
         throw rethrow(e);
      }
   }

   public void loadFromXml(Element element, @Nullable ProgressWorker progressArg) {
      try {
         if (element == null) {
            return;
         }

         String overview = XmlUtils.getChildText(element, strings[4]);
         if (overview != null) {
            this.setOverview(overview.equals(strings[21]));
         }

         String label = XmlUtils.getChildText(element, strings[11]);
         if (label != null) {
            this.setTitle(label, true);
         }

         String dirString = XmlUtils.getChildText(element, strings[6]);
         DoubleVector3 direction = null;
         if (dirString != null) {
            String[] dirs = dirString.split(" ");
            double fX = -Double.parseDouble(dirs[0].trim());
            double fZ = Double.parseDouble(dirs[2].trim());
            double fY = Double.parseDouble(dirs[1].trim());
            if (Math.abs(fZ) > 0.99) {
               fZ = 0.89999997615814209;
               fY = Math.sqrt(1.0 - fZ * fZ);
            }

            direction = new DoubleVector3(fX, fZ, fY);
            direction.normalize();
         }

         String posString = XmlUtils.getChildText(element, strings[20]);
         DoublePoint3 position = null;
         if (posString != null) {
            String[] posString1 = posString.split(" ");
            double pX = -Double.parseDouble(posString1[0].trim());
            double pZ = Double.parseDouble(posString1[2].trim());
            double pY = Double.parseDouble(posString1[1].trim());
            position = new DoublePoint3(pX, pZ, pY);
         }

         if (position != null && direction != null) {
            DoublePoint3 lookAt = new DoublePoint3(position.x + direction.x, position.y + direction.y, position.z + direction.z);
            this.getCanvas().setCamera(position, null, lookAt, null, true, true);
         }

         String upString = XmlUtils.getChildText(element, strings[32]);
         DoubleVector3 up = null;
         if (upString != null) {
            String[] upStringValues = upString.split(" ");
            double upX = -Double.parseDouble(upStringValues[0].trim());
            double upZ = Double.parseDouble(upStringValues[2].trim());
            double uY = Double.parseDouble(upStringValues[1].trim());
            this.getCanvas().setCenter(upX, upZ, uY, null);
         }

         String resolutionString = XmlUtils.getChildText(element, strings[15]);
         if (resolutionString != null) {
            try {
               double resolution = Double.parseDouble(resolutionString.trim());
               this.getCanvas().setZoom((float)resolution);
            } catch (NumberFormatException e) {
               Log.logger.error(strings[7]);
               Log.logger.error(Log.stackTrace(e));
            }

         }
      } catch (final NumberFormatException e) {
         throw rethrow(e);
      }
   }

   public void saveToXml(final Document doc, final Element root) {
      try {
         Element mainElement = doc.createElement(strings[9]);
         String tag = Event2.getTag();
         root.appendChild(mainElement);
         Element active = doc.createElement(strings[14]);
         active.appendChild(doc.createTextNode(String.valueOf(this.activeFlag)));
         mainElement.appendChild(active);
         if (this.getLabel() != null && !this.getLabel().equals("")) {
            Element label = doc.createElement(strings[38]);
            label.appendChild(doc.createTextNode(String.valueOf(this.getLabel())));
            mainElement.appendChild(label);
         }

         String viewMode;
         if (this.isPrimary()) {
            viewMode = strings[31];
            if (tag != null) {
               Flags4.setToggled(!Flags4.isToggled());
               viewMode = strings[26];
            }
         } else {
            viewMode = strings[26];
         }

         Element viewModeEl = doc.createElement(strings[16]);
         viewModeEl.appendChild(doc.createTextNode(viewMode));
         mainElement.appendChild(viewModeEl);
         DoubleVector3 direction = new DoubleVector3();
         DoubleVector3 up = new DoubleVector3();
         DoublePoint3 position = new DoublePoint3();
         this.getCanvas().getCamera(direction, position, up, null);
         float fX = (float)Math.round(direction.x * 1000.0) / 1000.0F;
         float fY = (float)Math.round(direction.y * 1000.0) / 1000.0F;
         float fZ = (float)Math.round(direction.z * 1000.0) / 1000.0F;
         if (Math.abs(fZ) > 0.99) {
            fZ = 0.9F;
            fY = (float)Math.sqrt(1.0F - fZ * fZ);
         }

         String direction_str = String.valueOf(-fX) + " " + fZ + " " + fY;
         String dirString = strings[2];
         Element directionEl = doc.createElement(dirString);
         directionEl.appendChild(doc.createTextNode(direction_str));
         mainElement.appendChild(directionEl);
         fX = (float)Math.round(position.x * 1000.0) / 1000.0F;
         fY = (float)Math.round(position.y * 1000.0) / 1000.0F;
         fZ = (float)Math.round(position.z * 1000.0) / 1000.0F;
         String position_str = String.valueOf(-fX) + " " + fZ + " " + fY;
         String posString = strings[10];
         Element positionEl = doc.createElement(posString);
         positionEl.appendChild(doc.createTextNode(position_str));
         mainElement.appendChild(positionEl);
         DoublePoint3 c = this.getCanvas().getCenter((Options2)null);
         if (c != null) {
            fX = (float)Math.round(c.x * 1000.0) / 1000.0F;
            fY = (float)Math.round(c.y * 1000.0) / 1000.0F;
            fZ = (float)Math.round(c.z * 1000.0) / 1000.0F;
            String up_str = String.valueOf(-fX) + " " + fZ + " " + fY;
            String upString = strings[3];
            Element upEl = doc.createElement(upString);
            upEl.appendChild(doc.createTextNode(up_str));
            mainElement.appendChild(upEl);
         }

         String resolution_str = String.valueOf((float)Math.round(this.getCanvas().getZoom() * 1000.0) / 1000.0F);
         Element resEl = doc.createElement(strings[0]);
         resEl.appendChild(doc.createTextNode(resolution_str));
         mainElement.appendChild(resEl);
      } catch (final Throwable e) {
         throw rethrow(e);
      }
   }

   @Override
   public boolean hasSetting(final String key) {
      try {
         return this.settings == null ? false : this.settings.getBoolean(key, false);
      } catch (final GLException e) {
         throw rethrow(e);
      }
   }

   @Override
   public List<MenuEntry> getPickedItems(final MenuContext context) {
      try {
         if (appContext == null) {
            return null;
         } else {
            MenuProvider contextMenu = appContext.getMenuProvider();
            return contextMenu == null ? null : contextMenu.buildSelectionMenu(context.withMousePos(this.getMousePosition()));
         }
      } catch (final GLException e) {
         throw rethrow(e);
      }
   }

   public boolean isWalking() {
      try {
         return this.mode == ViewMode.WALK;
      } catch (final GLException e) {
         throw rethrow(e);
      }
   }

   public void toggleMode() {
      try {
         String tag = Event2.getTag();
         if (this.isWalking()) {
            this.setMode(ViewMode.FLY);
            if (tag == null) {
               return;
            }
         }

         this.setMode(ViewMode.WALK);
      } catch (final GLException e) {
         throw rethrow(e);
      }
   }

   public boolean supportsLook() {
      return false;
   }

   public static boolean isOtherViewShown() {
      return RenderSettings.showOtherView;
   }

   public static void setOtherViewShown(final boolean optionsIn) {
      RenderSettings.showOtherView = optionsIn;
      AppContext3.forEachWindow((Consumer<AppContext3>) (windowArg) -> {
         windowArg.forEachView((source) -> {
            source.fireEvent(InputEventType.EVT_TYPE_ORIENT_CHANGE);
         }, true);
         SystemInfo.getInstance().refresh();
      });
   }

   public void resetCamera() {
      try {
         String handle = Event2.getTag();
         this.canvas.setGridVisible(false);
         this.sharpnessRaw = CameraAction.CHANGE_CAMERA_POSITION;
         if (this.isWalking()) {
            super.setNavigation(ViewMode.WALK);
            if (handle != null) {
               super.setNavigation(ViewMode.FLY);
            }
         } else {
            super.setNavigation(ViewMode.FLY);
         }

         this.canvas.setZoom((float)this.canvas.getDefaultZoom());
         DoubleVector3 fwd = new DoubleVector3();
         DoublePoint3 or = new DoublePoint3();
         this.canvas.getCamera(fwd, or, null, null);
         or = Distances.offset(or, fwd, this.canvas.getZoom());
         this.canvas.setCenter(or.x, or.y, or.z, null);
         this.canvas.setDefaultPitch(this.getCanvas().getPitch());
         this.refreshView();
      } catch (final GLException e) {
         throw rethrow(e);
      }
   }

   public void setMode(final ViewMode mode) {
      try {
         if (mode != ViewMode.FLY && mode != ViewMode.WALK) {
            throw new UnsupportedOperationException(strings[1]);
         } else {
            this.mode = mode;
            this.resetCamera();
         }
      } catch (final GLException e) {
         throw rethrow(e);
      }
   }

   public boolean snapToFloor() {
      try {
         AppearanceFactory m = this.getCanvas();
         Matrix4 currentMatrix = m.getViewMatrix();
         DoublePoint3 cameraGlobal = Transforms.getTranslation(currentMatrix);
         Float heightHumanMeters = findFloorHeight(cameraGlobal, m);
         if (heightHumanMeters == null) {
            return false;
         } else {
            float newHeight = AbstractKeyMouseNavigation.getHeightHumanMeters();
            DoublePoint3 cameraGlobalHuman = new DoublePoint3(cameraGlobal.x, (double)heightHumanMeters, cameraGlobal.z);
            ClickEvent newGlobalPosition = (ClickEvent)Distances.offset(cameraGlobalHuman, new DoubleVector3(0.0, 1.0, 0.0), newHeight);
            Transforms.setTranslation(currentMatrix, newGlobalPosition);
            m.applyViewMatrix(currentMatrix, null, true);
            return true;
         }
      } catch (final Throwable e) {
         throw rethrow(e);
      }
   }

   public static Float findFloorHeight(@NotNull final DoublePoint3 cameraGlobal, @NotNull final AppearanceFactory m) {
      try {
         DoubleVector3 downVec = new DoubleVector3(0.0, -1.0, 0.0);
         Hit ray = m.getScene().pickItemAt(cameraGlobal, downVec);
         Float rayHeight = ray != null ? new Float(ray.getNode().getPosition().y) : null;
         Float sampleHeight = sampleHeight(cameraGlobal, downVec, m);
         Float foundHeight = null;
         if (sampleHeight == null && rayHeight == null) {
            Log.logger.warn(strings[19] + String.valueOf(TransformUtils.applyLeftVector(cameraGlobal)));
            return null;
         } else {
            if (sampleHeight == null) {
               foundHeight = rayHeight;
            } else if (rayHeight == null) {
               foundHeight = sampleHeight;
            } else {
               boolean offByPoints = Math.abs(sampleHeight - cameraGlobal.y) < Math.abs(rayHeight - cameraGlobal.y);
               if (offByPoints) {
                  foundHeight = sampleHeight;
               } else {
                  foundHeight = rayHeight;
               }
            }

            Log.logger.debug(String.format(strings[5], foundHeight));
            return foundHeight;
         }
      } catch (final Throwable e) {
         throw rethrow(e);
      }
   }

   @Override
   protected void moveTo(final DoublePoint3 origin, final Archive jumpTo, final boolean resetLookAt) {
      try {
         String first = Event2.getTag();
         super.moveTo(origin, (Archive) null, false);
         if (resetLookAt) {
            if (jumpTo == null) {
               DoubleVector3 lookDir = Distances.direction(origin, this.getCanvas().getTarget());
               lookDir.scale(1.5);
               DoublePoint3 newLookAt = Distances.translate((Coordinate)origin, (Vector2)lookDir);
               this.getCanvas().setCamera(newLookAt, null, origin, null, false, false);
               if (first != null) {
                  this.getCanvas().applyViewMatrix(jumpTo.getViewMatrix(), jumpTo.getPivot(), false);
               }
            } else {
               this.getCanvas().applyViewMatrix(jumpTo.getViewMatrix(), jumpTo.getPivot(), false);
            }
         }

         this.getCanvas().setRotationCenter(origin, null);
      } catch (final GLException e) {
         throw rethrow(e);
      }
   }

   @Nullable
   public static Float sampleHeight(@NotNull final DoublePoint3 cameraGlobal, @NotNull final DoubleVector3 downVec, @NotNull final AppearanceFactory m) {
      try {
         int visibleOnly = 2;
         boolean ignoreTransparent = false;
         float tX = 0.15F;
         float tZ = 0.15F;
         float pointSum = 0.0F;
         int pointCount = 0;
         Event2.getTag();

         // probe a 3x3 grid around the camera and average the hits
         for(int x = -1; x < visibleOnly; ++x) {
            for(int z = -1; z < visibleOnly; ++z) {
               DoublePoint3 floorProbePosition = new DoublePoint3(cameraGlobal.x + (double)(tX * (float)x), cameraGlobal.y, cameraGlobal.z + (double)(tZ * (float)z));
               Hit groundIntersection = m.pick(new PointPairMapping(floorProbePosition, downVec), visibleOnly, false, 0, ignoreTransparent);
               if (groundIntersection != null && groundIntersection.getShape() != null) {
                  pointSum += groundIntersection.getShape().y;
                  ++pointCount;
               }
            }
         }

         if (pointCount == 0) {
            return null;
         } else {
            float avgPointPosition = pointSum / (float)pointCount;
            return avgPointPosition;
         }
      } catch (final Throwable e) {
         throw rethrow(e);
      }
   }

   @Override
   protected boolean handleDrop(final DropTargetDropEvent dtde) {
      try {
         Transferable trans = dtde.getTransferable();

         NodeData tree;
         try {
            tree = (NodeData)trans.getTransferData(NodeData.FLAVOR);
         } catch (Exception e) {
            Log.logger.debug(Log.stackTrace(e));
            return false;
         }

         if (!tree.isValid()) {
            return false;
         } else {
            AppContext3 instance = AppContext3.getActive();
            if (instance == null) {
               return false;
            } else {
               TreeElement element = tree.getElement();
               if (element instanceof TreeNode4) {
                  TreeNode4 node = (TreeNode4)element;
                  node.render(this);
               }

               return true;
            }
         }
      } catch (final Exception e) {
         throw rethrow(e);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      String[] decoded = new String[40];
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      int segmentLength = '\t';
      int offset = -1;
      int key = 8;
      boolean lastBlock = false;
      // each segment is prefixed by its length; every char is XORed with the block key and a rotating mask
      while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
         offset++;
         char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
         int i = 0;
         do {
            int mask;
            switch (i % 7) {
               case 0:
                  mask = 103;
                  break;
               case 1:
                  mask = 115;
                  break;
               case 2:
                  mask = 85;
                  break;
               case 3:
                  mask = 22;
                  break;
               case 4:
                  mask = 106;
                  break;
               case 5:
                  mask = 48;
                  break;
               default:
                  mask = 29;
                  break;
            }

            chars[i] = (char)(chars[i] ^ (key ^ mask));
            i++;
         } while (i < chars.length);

         decoded[count++] = new String(chars).intern();
         offset += segmentLength;
         if (offset < encodedLength) {
            segmentLength = encoded.charAt(offset);
            continue;
         }

         if (lastBlock) {
            break;
         }

         lastBlock = true;
         encoded = "";
         encodedLength = encoded.length();
         segmentLength = '\u000e';
         offset = -1;
         key = 95;
      }

      strings = decoded;
      toolbarActions = new ArrayList<>();
      toolbarActions.add(MenuAction.MOVE_AROUND);
      toolbarActions.add(MenuAction.MOVE_LEGACY);
      toolbarActions.add(MenuAction.FLY_WALK);
      toolbarActions.add(MenuAction.HUMAN_HEIGHT);
      toolbarActions.add(MenuAction.PROJECTION_CAMERA);
      toolbarActions.add(MenuAction.RESET_VIEW);
      toolbarActions.add(MenuAction.SEPARATOR);
      toolbarActions.add(MenuAction.DISPLAY_POINT_CLOUD);
      toolbarActions.add(MenuAction.DISPLAY_STATIONS);
      toolbarActions.add(MenuAction.DISPLAY_AUTOLOAD);
      compactToolbarActions = new ArrayList<>();
      compactToolbarActions.add(MenuAction.MOVE_AROUND);
      compactToolbarActions.add(MenuAction.MOVE_LEGACY);
      compactToolbarActions.add(MenuAction.PROJECTION_CAMERA);
   }
}
