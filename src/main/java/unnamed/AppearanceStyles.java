/*
 * Builds and caches Java 3D appearances, and resolves the diffuse colours used to draw selectable
 * items. Static state holds the named colour pairs, line widths, shininess and alpha-test values
 * read by loadSettings, plus string-keyed maps of selected, override and highlight colours. Each
 * instance fills its own maps of line, point, polygon and transparency attributes in the
 * constructor, keyed by entries of a string table that the static initializer builds first.
 * getAppearance turns a request into a key through Appearance2, builds the appearance once per key
 * and caches it. getAppearanceFor and getAppearanceWithOpacity clone a cached result before
 * changing its transparency or polygon mode.
 */
package unnamed;

import annotations.NotNull;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import geom.Attribute;

import org.apache.logging.log4j.Logger;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Color3f;

/**
 * Static fields are shared by every instance, while the attribute maps and the appearance cache
 * belong to one instance. A constructor run therefore reads whatever the static settings hold at
 * that moment.
 */
public class AppearanceStyles {
   /**
    * Each named colour is kept twice: as an AWT Color for 2D drawing and as its diffuse Attribute
    * for materials. vectorToNamedColor compares against these diffuse values to map a vector back
    * to the exact named Color.
    */
   public static final Color whiteColor = NamedColor2.COLOR_WHITE.getColor();
   public static final Attribute whiteDiffuse  = NamedColor2.COLOR_WHITE.getDiffuse();
   public static final Color redColor = NamedColor2.COLOR_RED.getColor();
   public static final Attribute redDiffuse  = NamedColor2.COLOR_RED.getDiffuse();
   public static final Color greenColor = NamedColor2.COLOR_GREEN.getColor();
   public static final Attribute greenDiffuse  = NamedColor2.COLOR_GREEN.getDiffuse();
   public static final Color darkGreenColor = NamedColor2.COLOR_DARK_GREEN.getColor();
   public static final Attribute darkGreenDiffuse  = NamedColor2.COLOR_DARK_GREEN.getDiffuse();
   public static final Color blueColor = NamedColor2.COLOR_BLUE.getColor();
   public static final Attribute blueDiffuse  = NamedColor2.COLOR_BLUE.getDiffuse();
   public static final Color yellowColor = NamedColor2.COLOR_YELLOW.getColor();
   public static final Attribute yellowDiffuse  = NamedColor2.COLOR_YELLOW.getDiffuse();
   public static final Color lightGrayColor = NamedColor2.COLOR_LIGHT_GRAY.getColor();
   public static final Attribute lightGrayDiffuse  = NamedColor2.COLOR_LIGHT_GRAY.getDiffuse();
   public static final Color darkGrayColor = NamedColor2.COLOR_DARK_GRAY.getColor();
   public static final Attribute darkGrayDiffuse  = NamedColor2.COLOR_DARK_GRAY.getDiffuse();
   public static final Color blackColor = NamedColor2.COLOR_BLACK.getColor();
   public static final Attribute blackDiffuse  = NamedColor2.COLOR_BLACK.getDiffuse();
   /**
    * Built once in the constructor from an UNSELECTED request with a yellow fallback and no
    * factory.
    */
   public Appearance baseAppearance;
   /**
    * Filled in the static initializer with a white foreground and a 15-point size. The family is
    * added only when its table entry is non-null.
    */
   public final static Hashtable<TextAttribute, Object> textAttributes;
   public final static int textureModeCombine = 5;
   public final static int zeroIndex = 0;
   public final static Composite halfComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
   public final static Composite fifthComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
   public final static Composite tenthComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f);
   /**
    * Holds the keys used for the attribute maps, the settings lookups and the log messages.
    * Lookups use fixed indices into its 106 slots, filled by the static initializer.
    */
   private static final String[] stringTable;
   public final static int alphaTestDefault = 12;
   public final static int sixIndex = 6;
   public final static int fourIndex = 4;
   public final static int twelveIndex = 12;
   private final static boolean unusedFlag = false;
   /**
    * loadSettings replaces this with the named colour nearest the configured selected-vertex
    * diffuse, so it stays paired with selectedVertexDiffuse.
    */
   public static Color selectedVertexColor = whiteColor;
   /** Colour of the measuring lines drawn over the views (angle and length labels). */
   public static Color lineColor = yellowColor;
   /**
    * Returned before any other lookup by resolveSelectedDiffuse and resolveHighlightDiffuse for
    * SELECTED_VERTEX.
    */
   public static Attribute selectedVertexDiffuse = whiteDiffuse;
   /**
    * Last resort of resolveHighlightDiffuse, used when the key has no non-null highlight entry and
    * no fallback colour is given.
    */
   public static Attribute fallbackDiffuse = blueDiffuse;
   /**
    * Written only by loadSettings: baseSize sets all three axis sizes, then later settings
    * override single axes.
    */
   private static float baseSize = 1.0f;
   private static float sizeX = 1.0f;
   private static float sizeY = 1.0f;
   private static float sizeZ = 1.0f;
   /**
    * Passed to Appearance2.build along with mediumWidth and thickWidth. After loadSettings,
    * thickWidth is always twice mediumWidth.
    */
   private static float thinWidth = 1.0f;
   private static float mediumWidth = 1.0f;
   private static float thickWidth = 1.0f;
   /**
    * Copied into the RenderingAttributes of each instance built after loadSettings has changed it.
    */
   private static int alphaTestFunction = 2;
   private static float alphaTestValue = 1.0f;
   /**
    * Read when a Material is created, so a change through loadSettings affects only materials and
    * instances made afterwards.
    */
   private static float shininess = 64f;
   public static float defaultScale = 1.0f;
   public static float defaultLineScale = 2.0f;
   public static float defaultPointScale = 5.0f;
   /**
    * These three maps are static, so every constructor run writes its entries into the same shared
    * maps. A put under an existing key replaces the earlier value.
    */
   public static Map<String,Attribute> selectedColors = new HashMap<String,Attribute>();
   public static Map<String,Attribute> overrideColors = new HashMap<String,Attribute>();
   public static Map<String,Attribute> highlightColors = new HashMap<String,Attribute>();

   /**
    * Scales each 0–255 channel into 0–1. For example, Color(255, 128, 0) gives (1.0, 0.50196,
    * 0.0).
    */
   public static Attribute colorToVector(Color c) {
      float r = (float)c.getRed()/(float)255;
      float g = (float)c.getGreen()/(float)255;
      float b = (float)c.getBlue()/(float)255;
      return new Attribute(r, g, b);
   }

   /** The colour an appearance draws in: its colouring, else its material's diffuse colour, else white. */
   public static Color colorOf(Appearance appearance) {
      // White is the default, so an appearance that is null, or has neither colouring nor
      // material, yields Color.white.
      Color3f color = new Color3f(1f, 1f, 1f);
      if (appearance != null && appearance.getColoringAttributes() != null) {
         // Coloring attributes take precedence over the material, which is read only when no
         // coloring is set.
         appearance.getColoringAttributes().getColor(color);
      } else if (appearance != null && appearance.getMaterial() != null) {
         appearance.getMaterial().getDiffuseColor(color);
      }
      // Each channel is clamped to 0–1 because the float Color constructor throws
      // IllegalArgumentException outside that range.
      return new Color(Math.min(1f, Math.max(0f, color.x)), Math.min(1f, Math.max(0f, color.y)),
            Math.min(1f, Math.max(0f, color.z)));
   }

   public static Appearance createAppearance() { 
      return new Appearance(); 
   }

   /**
    * Checks the named colours in enum order and returns the first whose diffuse equals v.
    * Otherwise it truncates each channel: 0.5 × 255 = 127.5 becomes 127. Channels outside 0–1 are
    * not clamped, so Color throws for them.
    */
   public static Color vectorToNamedColor(Attribute v) { 
      for (NamedColor2 nc : NamedColor2.values()) {
         if (nc.getDiffuse().equals(v)) {
            return nc.getColor();
         }
      }
      int r = (int)(v.x * 255);
      int g = (int)(v.y * 255);
      int b = (int)(v.z * 255);
      return new Color(r,g,b);
   }

   private LineAttributes lineAttributes = null;
   private Material material = null;
   private ColoringAttributes coloringAttributes = null;
   private RenderingAttributes renderingAttributes = null;
   private TextureAttributes textureAttributes = null;
   private static Attribute redVector;
   private static Attribute greenVector;
   private static Attribute blueVector;
   private Settings3 styleProperties = new Settings3();
   private Map<String,TransparencyAttributes> transparencyAttributesMap = new HashMap<String,TransparencyAttributes>();
   private Map<String,PolygonAttributes> polygonAttributesMap = new HashMap<String,PolygonAttributes>();
   private Map<String,LineAttributes> lineAttributesMap = new HashMap<String,LineAttributes>();
   private Map<String,PointAttributes> pointAttributesMap = new HashMap<String,PointAttributes>();
   private Map<String,Material> materialMap = new HashMap<String,Material>();
   private Map<String,Appearance> appearanceCache = new HashMap<String,Appearance>();

   /**
    * Each cache method stores a forced clone rather than the passed object. One template
    * registered under several keys therefore gives each key an independent copy, and later changes
    * to one key do not reach the others.
    */
   private void cacheMaterial(Material m, String s) {
      Material m2 = (Material) m.cloneNodeComponent(true);
      materialMap.put(s,m2);
   }


   private void cachePointAttributes(PointAttributes p, String s) {
      PointAttributes p2 = (PointAttributes) p.cloneNodeComponent(true);
      pointAttributesMap.put(s,p2);
   }

   private void cacheLineAttributes(LineAttributes l, String s) {
      LineAttributes l2 = (LineAttributes) l.cloneNodeComponent(true);
      lineAttributesMap.put(s,l2);
   }

   private void cacheTransparencyAttributes(TransparencyAttributes t, String s) {
      TransparencyAttributes t2 = (TransparencyAttributes) t.cloneNodeComponent(true);
      transparencyAttributesMap.put(s,t2);
   }

   private void cachePolygonAttributes(PolygonAttributes p, String s) {
      PolygonAttributes p2 = (PolygonAttributes) p.cloneNodeComponent(true);
      polygonAttributesMap.put(s,p2);
   }

   /**
    * Changes only the clones held in transparencyAttributesMap. Entries with a null value are
    * skipped.
    */
   private void applyTransparency(float transparency) {
      for (Map.Entry<String,TransparencyAttributes> t : transparencyAttributesMap.entrySet()) {
         TransparencyAttributes ta = (TransparencyAttributes)t.getValue();
         if (null != ta) {
            ta.setTransparency(transparency);
         }
      } 
   }

   private static void cacheSelectedDiffuse(Attribute v, String s) {
      selectedColors.put(s,v);
   }

   public static void cacheOverrideDiffuse(Attribute v, String s) {
      overrideColors.put(s,v);
   }

   /**
    * Resolution order is: the appearance's material diffuse, then a non-null override entry for s,
    * then fallbackColor scaled to 0–1. hs is not read here. A null fallbackColor throws only when
    * the first two sources give nothing.
    */
   public static Attribute resolveDiffuse(HandleState hs, String s, Color fallbackColor, Appearance appearance) {
      if (null != appearance) {
         Material m = appearance.getMaterial();
         if (null != m) {
            Attribute v = new Attribute();
            m.getDiffuseColor(v);
            return v;
         }
      }
      Attribute p = null;
      if (overrideColors.containsKey(s)) {
         p = overrideColors.get(s);
      }
      if (p != null) {
         return p;
      }
      Attribute v = new Attribute(
         (float)fallbackColor.getRed()/(float)255,
         (float)fallbackColor.getGreen()/(float)255,
         (float)fallbackColor.getBlue()/(float)255);
         return v;
   }

   /**
    * Same order as resolveDiffuse, but SELECTED_VERTEX returns first and selectedColors is
    * consulted instead of overrideColors.
    */
   public static Attribute resolveSelectedDiffuse(HandleState hs, String s, Color fallbackColor, Appearance appearance) {
      if (hs == HandleState.SELECTED_VERTEX) {
         return selectedVertexDiffuse;
      }
      if (null != appearance) {
         Material m = appearance.getMaterial();
         if (null != m) {
            Attribute v = new Attribute();
            m.getDiffuseColor(v);
            return v;
         }
      }
      Attribute p = null;
      if (selectedColors.containsKey(s)) {
         p = selectedColors.get(s);
      }
      if (p != null) {
         return p;
      }
      Attribute v = new Attribute(
         (float)fallbackColor.getRed()/(float)255,
         (float)fallbackColor.getGreen()/(float)255,
         (float)fallbackColor.getBlue()/(float)255);
      return v;
   }

   /**
    * Colour counterpart of resolveSelectedDiffuse. Material and map vectors go through
    * vectorToNamedColor, so exact named diffuse values come back as the named Color. With no other
    * source, fallbackColor is returned unchanged, even when it is null.
    */
   public static Color resolveColor(HandleState hs, String s, Color fallbackColor, Appearance appearance) {
      if (hs == HandleState.SELECTED_VERTEX) {
         return selectedVertexColor;
      }
      if (null != appearance) {
         Material m = appearance.getMaterial();
         if (null != m) {
            Attribute v = new Attribute();
            m.getDiffuseColor(v);
            return vectorToNamedColor(v);
         }
      }
      Attribute p = null;
      if (selectedColors.containsKey(s)) {
         p = selectedColors.get(s);
      }
      if (p != null) {
         return vectorToNamedColor(p);
      }
      return fallbackColor;
   }

  private static void cacheHighlightDiffuse(Attribute v, String s) {
     highlightColors.put(s,v);
  }

  /**
   * Truncates without clamping or named-colour matching. For example, (1.0, 0.5, 0.0) gives
   * Color(255, 127, 0).
   */
  public static Color vectorToColor(Attribute v) {
     return new Color((int)(v.x * 255), (int)(v.y * 255), (int)(v.z * 255));
  }

   public static Attribute colorToVectorCopy(Color c) {
      float r = (float)c.getRed()/(float)255;
      float g = (float)c.getGreen()/(float)255;
      float b = (float)c.getBlue()/(float)255;
      return new Attribute(r, g, b);
   }

   /**
    * Each setting is applied only when its key is present, and the value found must be a Double
    * (an Integer for the alpha function), or the cast fails. A null context falls back to a fresh
    * Settings3.
    */
   public static void loadSettings(AppContext3 context) {
      Settings3 s = context == null ? new Settings3() : context.getSettings();
      if (s.containsKey(stringTable[3])) {
         shininess = ((Double)s.get(stringTable[9])).floatValue();
      }
      if (s.containsKey(stringTable[37])) {
         selectedVertexDiffuse = ((Attribute)s.get(stringTable[33]));
         selectedVertexColor = vectorToNamedColor(selectedVertexDiffuse);
      }
      // Width settings cascade. Thin sets all three widths, thick then overrides thick and medium,
      // and medium overrides medium alone.
      if (s.containsKey(stringTable[4])) {
	 thinWidth = ((Double)s.get(stringTable[13])).floatValue();
	 thickWidth = thinWidth;
	 mediumWidth = thickWidth;
      }
      if (s.containsKey(stringTable[81])) {
	 thickWidth = ((Double)s.get(stringTable[87])).floatValue();  	 
	 mediumWidth = thickWidth;
      }
      if (s.containsKey(stringTable[77])) {
	 mediumWidth = ((Double)s.get(stringTable[53])).floatValue();
      }
      // Runs unconditionally, so the final thick width always derives from medium. For example,
      // only thin = 1.5 gives medium 1.5 and thick 3.0.
      thickWidth = 2.0f * mediumWidth;
      // Sizes cascade the same way: base sets X, Y and Z, the Y setting resets all three to
      // itself, then X and Z can each be overridden.
      if (s.containsKey(stringTable[45])) {
         baseSize = ((Double)s.get(stringTable[12])).floatValue();
         sizeX = baseSize;
         sizeY = baseSize;
         sizeZ = baseSize;
      }
      if (s.containsKey(stringTable[15])) {
         sizeY = ((Double)s.get(stringTable[71])).floatValue();
         sizeX = sizeY;
         sizeZ = sizeY;
      }
      if (s.containsKey(stringTable[99])) {
         sizeX = ((Double)s.get(stringTable[20])).floatValue();
      }
      if (s.containsKey(stringTable[72])) {
         sizeZ = ((Double)s.get(stringTable[92])).floatValue();
      }
      if (s.containsKey(stringTable[90])) {
         alphaTestFunction = ((Integer)s.get(stringTable[74]));
      }
      if (s.containsKey(stringTable[30])) {
         alphaTestValue = ((Double)s.get(stringTable[103])).floatValue();
      }
      // These three vectors are assigned only here. A missing or null setting falls back to pure
      // AWT red, green or blue, so after this call none of them is null.
      redVector = (Attribute)s.get(stringTable[59]);
      greenVector = (Attribute)s.get(stringTable[48]);
      blueVector = (Attribute)s.get(stringTable[42]);
      if (redVector == null) redVector = new Attribute(Color.red);
      if (greenVector == null) greenVector = new Attribute(Color.green);
      if (blueVector == null) blueVector = new Attribute(Color.blue);
   }
   /**
    * Builds the per-instance templates and the static highlight and selected entries, then the
    * base appearance. It reads the static shininess and alpha-test values current at call time.
    */
   public AppearanceStyles() {
      // Width-write capability lets the width of this shared template be changed after it goes
      // live.
      lineAttributes = new LineAttributes(1.0f, LineAttributes.PATTERN_SOLID, true);
      lineAttributes.setLineAntialiasingEnable(true);
      lineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);
      material = new Material();
      // Read and write capabilities let material components be queried and changed while the
      // material is part of a live scene graph.
      material.setCapability(Material.ALLOW_COMPONENT_READ);
      material.setCapability(Material.ALLOW_COMPONENT_WRITE);
      material.setLightingEnable(true);
      material.setShininess(shininess);
      coloringAttributes = new ColoringAttributes();
      coloringAttributes.setShadeModel(1);
      renderingAttributes = new RenderingAttributes();
      renderingAttributes.setCapability(3);
      renderingAttributes.setCapability(11);
      renderingAttributes.setCapability(1);
      renderingAttributes.setCapability(13);
      renderingAttributes.setCapability(10);
      renderingAttributes.setAlphaTestFunction(alphaTestFunction);
      renderingAttributes.setAlphaTestValue(alphaTestValue);
      textureAttributes = new TextureAttributes();
      textureAttributes.setTextureMode(5);
      // Templates are configured fully before caching, because the map receives a clone and later
      // edits to the local object would not reach it.
      PointAttributes defaultPoint = new PointAttributes();
      defaultPoint.setPointSize(20.0f);
      defaultPoint.setPointAntialiasingEnable(false);
      cachePointAttributes(defaultPoint,stringTable[39]);
      cacheSelectedDiffuse(redDiffuse,stringTable[63]);
      LineAttributes greenLine = new LineAttributes();
      greenLine.setLineAntialiasingEnable(true);
      greenLine.setLineWidth(2.0f);
      greenLine.setLinePattern(LineAttributes.PATTERN_DOT);
      cacheLineAttributes(greenLine,stringTable[52]);
      LineAttributes defaultLine = new LineAttributes();
      defaultLine.setLineAntialiasingEnable(true);
      defaultLine.setLineWidth(1.5f);
      cacheLineAttributes(defaultLine,stringTable[96]);
      // One template registered under several keys: each key receives its own clone with identical
      // settings.
      cacheLineAttributes(defaultLine,stringTable[84]);
      cacheLineAttributes(defaultLine,stringTable[73]);
      LineAttributes redLine = new LineAttributes();
      redLine.setLineAntialiasingEnable(true);
      redLine.setLineWidth(1.0f);
      redLine.setLinePattern(LineAttributes.PATTERN_SOLID);
      cacheLineAttributes(redLine,stringTable[61]);
      cacheLineAttributes(redLine,stringTable[88]);
      cacheLineAttributes(redLine,stringTable[98]);
      cacheLineAttributes(redLine,stringTable[66]);
      LineAttributes tearLine = new LineAttributes();
      tearLine.setLineAntialiasingEnable(true);
      tearLine.setLineWidth(2.0f);
      tearLine.setLinePattern(LineAttributes.PATTERN_SOLID);
      cacheLineAttributes(tearLine,stringTable[31]);
      LineAttributes blueLine = new LineAttributes();
      blueLine.setLineAntialiasingEnable(true);
      blueLine.setLineWidth(2.0f);
      blueLine.setLinePattern(LineAttributes.PATTERN_DOT);
      cacheLineAttributes(blueLine,stringTable[85]);
      cacheLineAttributes(blueLine,stringTable[86]);
      LineAttributes yellowLine = new LineAttributes();
      yellowLine.setLineAntialiasingEnable(true);
      yellowLine.setLineWidth(1.0f);
      yellowLine.setLinePattern(LineAttributes.PATTERN_DOT);
      cacheLineAttributes(yellowLine,stringTable[94]);
      cacheLineAttributes(yellowLine,stringTable[55]);
      LineAttributes default2Line = new LineAttributes();
      default2Line.setLineAntialiasingEnable(true);
      default2Line.setLineWidth(3.0f);
      cacheLineAttributes(default2Line,stringTable[16]);
      cacheLineAttributes(default2Line,stringTable[95]);
      cacheLineAttributes(default2Line,stringTable[1]);
      cacheLineAttributes(default2Line,stringTable[50]);
      LineAttributes bold2Line = new LineAttributes();
      bold2Line.setLineAntialiasingEnable(true);
      bold2Line.setLineWidth(3.0f);
      cacheLineAttributes(bold2Line,stringTable[6]);
      cacheLineAttributes(bold2Line,stringTable[36]);
      cacheLineAttributes(bold2Line,stringTable[10]);
      cacheLineAttributes(bold2Line,stringTable[76]);
      LineAttributes yellowSelectedLine = new LineAttributes();
      yellowSelectedLine.setLineAntialiasingEnable(true);
      yellowSelectedLine.setLineWidth(2.0f);
      cacheLineAttributes(yellowSelectedLine,stringTable[21]);
      LineAttributes thickSelectedLine = new LineAttributes();
      thickSelectedLine.setLineAntialiasingEnable(true);
      thickSelectedLine.setLineWidth(6.0f);
      cacheLineAttributes(thickSelectedLine,stringTable[83]);
      // Read before the base appearance is built and used only at the end, to decide whether
      // RuntimeToggle is flipped.
      boolean enabled = Flags4.isEnabled();
      LineAttributes normalScaledLine = new LineAttributes();
      normalScaledLine.setLineAntialiasingEnable(true);
      normalScaledLine.setLineWidth(2.0f);
      cacheLineAttributes(normalScaledLine,stringTable[105]);
      cacheLineAttributes(normalScaledLine,stringTable[91]);
      PolygonAttributes defaultSelectedPolygon = new PolygonAttributes();
      defaultSelectedPolygon.setPolygonMode(PolygonAttributes.POLYGON_FILL);
      defaultSelectedPolygon.setCullFace(PolygonAttributes.CULL_NONE);
      // Culling is off and back-face normals are flipped, so both sides of these faces render lit.
      defaultSelectedPolygon.setBackFaceNormalFlip(true);  
      cachePolygonAttributes(defaultSelectedPolygon,stringTable[57]);
      cachePolygonAttributes(defaultSelectedPolygon,stringTable[80]);
      cachePolygonAttributes(defaultSelectedPolygon,stringTable[47]);
      cachePolygonAttributes(defaultSelectedPolygon,stringTable[32]);
      cachePolygonAttributes(defaultSelectedPolygon,stringTable[56]);
      cachePolygonAttributes(defaultSelectedPolygon,stringTable[7]);
      cachePolygonAttributes(defaultSelectedPolygon,stringTable[100]);
      cachePolygonAttributes(defaultSelectedPolygon,stringTable[58]);
      PolygonAttributes defaultPolygon = new PolygonAttributes();
      defaultPolygon.setPolygonMode(PolygonAttributes.POLYGON_FILL);
      // Back faces are culled for these keys, unlike the selected template above.
      defaultPolygon.setCullFace(PolygonAttributes.CULL_BACK);
      cachePolygonAttributes(defaultPolygon,stringTable[69]);
      cachePolygonAttributes(defaultPolygon,stringTable[97]);
      cachePolygonAttributes(defaultPolygon,stringTable[22]);
      PolygonAttributes selectedPolygon = new PolygonAttributes();
      // Line mode draws this key's polygons as outlines only.
      selectedPolygon.setPolygonMode(PolygonAttributes.POLYGON_LINE);
      selectedPolygon.setCullFace(PolygonAttributes.CULL_NONE);
      cachePolygonAttributes(selectedPolygon,stringTable[34]);
      TransparencyAttributes sixTransparency = new TransparencyAttributes();
      sixTransparency.setTransparencyMode(TransparencyAttributes.FASTEST);
      // In Java 3D transparency, 0 is opaque and 1 is invisible, so 0.1 is nearly opaque.
      sixTransparency.setTransparency(0.1f);
      cacheTransparencyAttributes(sixTransparency,stringTable[26]);
      TransparencyAttributes fourTransparency = new TransparencyAttributes();
      fourTransparency.setTransparencyMode(TransparencyAttributes.FASTEST);
      fourTransparency.setTransparency(0.3f);
      cacheTransparencyAttributes(fourTransparency,stringTable[35]);
      cacheTransparencyAttributes(fourTransparency,stringTable[93]);
      cacheTransparencyAttributes(fourTransparency,stringTable[28]);
      cacheTransparencyAttributes(fourTransparency,stringTable[8]);
      cacheTransparencyAttributes(fourTransparency,stringTable[102]);
      cacheTransparencyAttributes(fourTransparency,stringTable[43]);
      cacheTransparencyAttributes(fourTransparency,stringTable[82]);
      cacheTransparencyAttributes(fourTransparency,stringTable[46]);
      // Keys 32, 56 and 7 also have polygon entries, and 80 gets one below. Each map is separate,
      // so the same key can carry several kinds of attribute.
      cacheTransparencyAttributes(fourTransparency,stringTable[32]);
      cacheTransparencyAttributes(fourTransparency,stringTable[56]);
      cacheTransparencyAttributes(fourTransparency,stringTable[7]);
      cacheTransparencyAttributes(fourTransparency,stringTable[70]);
      cacheTransparencyAttributes(fourTransparency,stringTable[19]);
      cacheTransparencyAttributes(fourTransparency,stringTable[38]);
      cacheTransparencyAttributes(fourTransparency,stringTable[0]);
      cacheTransparencyAttributes(fourTransparency,stringTable[25]);
      cacheTransparencyAttributes(fourTransparency,stringTable[11]);
      cacheTransparencyAttributes(fourTransparency,stringTable[24]);
      cacheTransparencyAttributes(fourTransparency,stringTable[89]);
      cacheTransparencyAttributes(fourTransparency,stringTable[60]);
      cacheTransparencyAttributes(fourTransparency,stringTable[78]);
      cacheTransparencyAttributes(fourTransparency,stringTable[62]);
      TransparencyAttributes defaultTransparency = new TransparencyAttributes();
      defaultTransparency.setTransparencyMode(TransparencyAttributes.FASTEST);
      defaultTransparency.setTransparency(0.7f);
      cacheTransparencyAttributes(defaultTransparency,stringTable[64]);
      TransparencyAttributes zeroTransparency = new TransparencyAttributes();
      zeroTransparency.setTransparencyMode(TransparencyAttributes.FASTEST);
      // A value of 1.0 makes geometry using these keys fully transparent.
      zeroTransparency.setTransparency(1.0f);
      cacheTransparencyAttributes(zeroTransparency,stringTable[104]);
      cacheTransparencyAttributes(zeroTransparency,stringTable[80]);
      cacheTransparencyAttributes(zeroTransparency,stringTable[18]);
      cacheTransparencyAttributes(zeroTransparency,stringTable[79]);
      cacheHighlightDiffuse(whiteDiffuse,stringTable[26]);
      cacheHighlightDiffuse(whiteDiffuse,stringTable[75]);
      cacheHighlightDiffuse(whiteDiffuse,stringTable[65]);
      // redVector, greenVector and blueVector are null until loadSettings has run. In that case
      // these entries hold null, and resolveHighlightDiffuse falls through to its fallback for
      // those keys.
      cacheHighlightDiffuse(redVector,stringTable[14]);
      cacheHighlightDiffuse(greenVector,stringTable[67]);
      cacheHighlightDiffuse(blueVector,stringTable[49]);
      cacheHighlightDiffuse(redDiffuse,stringTable[2]);
      cacheHighlightDiffuse(blueDiffuse,stringTable[23]);
      cacheHighlightDiffuse(greenDiffuse,stringTable[40]);
      cacheHighlightDiffuse(redDiffuse,stringTable[27]);
      cacheHighlightDiffuse(yellowDiffuse,stringTable[101]);
      cacheHighlightDiffuse(yellowDiffuse,stringTable[44]);
      cacheHighlightDiffuse(yellowDiffuse,stringTable[80]);
      cacheHighlightDiffuse(darkGreenDiffuse,stringTable[32]);
      cacheHighlightDiffuse(greenDiffuse,stringTable[56]);
      cacheHighlightDiffuse(redDiffuse,stringTable[7]);
      cacheHighlightDiffuse(whiteDiffuse,stringTable[51]);
      cacheHighlightDiffuse(redDiffuse,stringTable[68]);
      HandleState handleState = HandleState.UNSELECTED;
      // Needs the attribute maps filled above, because the key and the build both read them.
      baseAppearance = buildAppearance(
         buildAppearanceKey(handleState, stringTable[17], "", false, "", yellowColor, null, false));
      // When the flag is off, flips the current toggle value once per constructed instance.
      if (!enabled) { RuntimeToggle.set(!RuntimeToggle.get()); }
      
   }

   /**
    * A SELECTED_VERTEX short-circuit comes first. Next, a SELECTED state with muted audio and a
    * null or default factory uses the render-settings highlight colour. Otherwise a non-null map
    * entry for s is used, then fallbackColor, then fallbackDiffuse.
    */
   public static Attribute resolveHighlightDiffuse(HandleState hs, boolean useMaterial, String s, Color fallbackColor, AppearanceFactory af) {
      if (hs == HandleState.SELECTED_VERTEX) { 
         return selectedVertexDiffuse;
      }
      return 
         (null == af || af.isDefault()) && RenderSettings.muteAudio && hs == HandleState.SELECTED
	 ? colorToVector(RenderSettings.highlightColor)
	 : null != highlightColors.get(s)
	    ? highlightColors.get(s)
	    : (null != fallbackColor ? colorToVector(fallbackColor) : fallbackDiffuse);
   }

   /**
    * Delegates to Appearance2 and passes this instance's maps, so equal requests give equal keys
    * only while those maps are unchanged.
    */
   private String buildAppearanceKey(
      HandleState hs,
      String s,
      String ps,
      boolean b,
      String slabel,
      Color fallbackColor,
      AppearanceFactory af,
      boolean dummy) {
      return Appearance2.buildKey(hs,s,ps,b,slabel,fallbackColor,af,dummy,
         transparencyAttributesMap,
         polygonAttributesMap,
         lineAttributesMap,
         pointAttributesMap,
         materialMap);
      }

   /**
    * Passes the current static widths and shininess, so appearances built after loadSettings use
    * the new values while cached ones keep the old.
    */
   private Appearance buildAppearance(String key) {
      return Appearance2.build(
         key,
         transparencyAttributesMap,
         polygonAttributesMap,
         lineAttributesMap,
         pointAttributesMap,
         materialMap,
         lineAttributes,
         renderingAttributes,
         thinWidth,
         mediumWidth,
         thickWidth, 
         shininess);
   }


   /**
    * Scales 0–255 channels to 0–1 before building. For example, (0, 255, 51) gives diffuse (0.0,
    * 1.0, 0.2).
    */
   public static Material createMaterialWithShininess(int red, int green, int blue, float s) {
      float r = (float)red/(float)255;
      float gr = (float)green/(float)255;
      float bl = (float)blue/(float)255;
      return createMaterialFromDiffuse(new Attribute(r, gr, bl), s);
   }

   /**
    * Uses the static shininess in effect at call time, which is 64 unless loadSettings changed it.
    */
   public static Material createMaterial(int red, int green, int blue) {
      float r = (float)red/(float)255;
      float gr = (float)green/(float)255;
      float bl = (float)blue/(float)255;
      return createMaterialFromDiffuse(new Attribute(r, gr, bl), shininess);
   }

   public static Material createMaterialFromDiffuse(@NotNull Attribute diffuse, float s) {
      Material m = new Material();
      m.setCapability(Material.ALLOW_COMPONENT_READ);
      m.setCapability(Material.ALLOW_COMPONENT_WRITE);
      m.setLightingEnable(true);
      m.setShininess(s);
      applyMaterialColors(m,diffuse);
      return m;
   }

   public static Material createDefaultMaterial(@NotNull Attribute diffuse) {
      return createMaterialFromDiffuse(diffuse,shininess);
   }

   /**
    * Only the diffuse colour varies: ambient is set to black and specular to mid grey, whatever
    * the diffuse colour.
    */
   public static void applyMaterialColors(@NotNull Material material, Attribute diffuse) {
      material.setDiffuseColor(diffuse);
      material.setAmbientColor(0.0f, 0.0f, 0.0f);
      material.setSpecularColor(0.5f, 0.5f, 0.5f);
   }

   /**
    * A null factory returns a new, uncached empty appearance. Otherwise results are cached per
    * key, and the shown code only adds entries, so the cache grows with each distinct key.
    */
   public Appearance getAppearance(
      HandleState hs,
      String s,
      String ps,
      boolean b,
      String slabel,
      Color fallbackColor,
      AppearanceFactory af,
      boolean dummy) {
      if (null == af) { 
         Log.logger.debug(stringTable[29]);
         return createDefaultAppearance(); 
      }
      String key = buildAppearanceKey(hs,s,ps,b,slabel,fallbackColor,af,dummy);
      Appearance da = appearanceCache.get(key);
      if (null == da) { 
         da = buildAppearance(key);
         appearanceCache.put(key,da);
         // Logs the cache size each time it reaches a multiple of ten, such as 10, 20 or 30.
         if (appearanceCache.size() % 10 == 0) { 
         	Logger v = Log.logger;
		int size = appearanceCache.size();
		String  string = stringTable[ 41 ] + size;
         	v.debug(string);
         }
      }
      // The cached object is shared by every caller with the same key, so callers must clone it
      // before changing it, as the two methods below do.
      return da;
   }

   /**
    * Returns a new, uncached appearance on each call.
    */
   public static Appearance createDefaultAppearance() {
      Appearance a = createAppearance();
      return a;
   }

  /**
   * Maps the request flags to a state. Selected gives SELECTED, and hovered overrides it unless
   * the request is selected while the flag is inactive. For example, selected and hovered with the
   * flag off stays SELECTED.
   */
  public Appearance getAppearanceFor(@NotNull AppearanceRequest ar) {
      HandleState state = HandleState.UNSELECTED;
      boolean active = Flags4.isActive();
      if (ar.selected) { 
         state = HandleState.SELECTED;
      }
      // a selected request only becomes hovered while the flag is active
      if (ar.hovered && (!ar.selected || active)) { state = HandleState.HOVERED; }
      Appearance appearance = getAppearance(
         state,
         ar.name,
         ar.category,
         ar.option,
         null,
         ar.color,
         ar.factory,
         ar.extraOption);
      // -1 marks no transparency override. A custom transparency applies only to unselected,
      // unhovered requests outside the excluded category.
      if ((!stringTable[25].equals(ar.category)) 
         && (!ar.selected)
         && (!ar.hovered)
         && (ar.transparency != -1.0f)) {  
         // Clones first so the override does not leak into the shared cached appearance.
         appearance = (Appearance)appearance.cloneNodeComponent(true);
         TransparencyAttributes ta = new TransparencyAttributes();
         ta.setTransparencyMode(TransparencyAttributes.FASTEST);
         ta.setTransparency(ar.transparency);
         appearance.setTransparencyAttributes(ta);
      }
      if (null != AppContext3.getInstance() && AppContext3.getInstance().isWireframe()) {
         appearance = (Appearance)appearance.cloneNodeComponent(true);
         // The new PolygonAttributes keeps only line mode, so cull and normal-flip settings of the
         // cached appearance are replaced by defaults.
         PolygonAttributes pa = new PolygonAttributes();
         pa.setPolygonMode(PolygonAttributes.POLYGON_LINE);
         appearance.setPolygonAttributes(pa);
      }
      return appearance;
   }

   /**
    * Same steps as getAppearanceFor, but driven by an explicit state. The override applies to
    * UNSELECTED and SELECTED_VERTEX, and another table entry decides the excluded category.
    */
   public Appearance getAppearanceWithOpacity(
      String s,  // 0
      HandleState hs,  // 1
      boolean b,  // 2
      float i,  // 3
      String ps, // 4
      String label,  //5
      Color fallbackColor,  // 6
      AppearanceFactory af,  // 7
      boolean notMuteAudio) {
      // Arguments are reordered to match getAppearance, and the label is passed as null.
      Appearance appearance = getAppearance(
         hs,  // 1
         s,  // 0
         ps, // 4
         b,  // 2
         null,
         fallbackColor,  // 6
         af,  // 7
         notMuteAudio);
      if ((!stringTable[54].equals(ps)) 
         && (hs != HandleState.SELECTED)
         && (hs != HandleState.HOVERED)
         && (i != -1.0f)) {  
         appearance = (Appearance)appearance.cloneNodeComponent(true);
         TransparencyAttributes ta = new TransparencyAttributes();
         ta.setTransparencyMode(TransparencyAttributes.FASTEST);
         ta.setTransparency(i);
         appearance.setTransparencyAttributes(ta);
      }
      if (null != AppContext3.getInstance() && AppContext3.getInstance().isWireframe()) {
         appearance = (Appearance)appearance.cloneNodeComponent(true);
         PolygonAttributes pa = new PolygonAttributes();
         pa.setPolygonMode(PolygonAttributes.POLYGON_LINE);
         appearance.setPolygonAttributes(pa);
      }
      return appearance;
   }



   static {
      // decode the packed string table: length-prefixed segments, each xor-ed with a key and a 7-entry mask
      String[] table = new String[106];
      // Each segment is read as a run of bits characters starting after its length character. Each
      // character is xor-ed with key combined with the mask for its position modulo 7, then
      // interned into the next table slot.
      String input = "";
      int length = input.length();  
      int count = 0;
      int bits = 15;
      int offset = -1; 
      int key = 78;
      int value = -1;
      while (!input.isEmpty()) {
         offset++;
         String sub = input.substring(offset,offset+bits);
         char[] buff = sub.toCharArray();
         int i = 0;
         do {
            int mask;
            switch (i % 7) {
            case 0: mask = 63; break;
            case 1: mask = 37; break;
            case 2: mask = 61; break;
            case 3: mask = 125; break;
            case 4: mask = 34; break;
            case 5: mask = 87; break;
            default: mask = 68; break;
            }
            buff[i] = (char)(buff[i] ^ (key ^ mask));
            i++;
         } while (i < buff.length);
         table[count++] = new String(buff).intern();
         offset += bits;
         // The character after a segment gives the next segment's length. When the first input
         // runs out, a second input is loaded with its own starting length and key, and value
         // switches from -1 to 0. Running out again ends decoding.
         if (offset < length) {
            bits = input.charAt(offset);
         } else if (value == -1) {
            input = "";
            length = input.length();
            bits = 19;
            offset = -1; 
            key = 14;  
            value = 0;
         } else {
            break;
         }
      }
      // Assigned before DEFAULT is created, because static initializers run in textual order.
      stringTable = table;

     textAttributes = new Hashtable<TextAttribute, Object>();
     if (stringTable[5] != null) textAttributes.put(TextAttribute.FAMILY,stringTable[5]); // the table is empty: the family stays unset
     textAttributes.put(TextAttribute.FOREGROUND, Color.white);
     // SIZE expects a Float value, so the size is boxed as one.
     textAttributes.put(TextAttribute.SIZE, new Float(15.0f));
   }

   /** The styles a view uses unless it is given its own (made last: it reads the string table). */
   public static final AppearanceStyles DEFAULT = new AppearanceStyles();
}
