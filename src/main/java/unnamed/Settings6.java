package unnamed;

import debug.DebugMode;
import geom.Point2;
import org.jogamp.vecmath.Vector3f;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Settings6
{
  public static final double DEFAULT_TOLERANCE = 0.03;
  public static final double MIN_TOLERANCE = 0.01;
  public static final double MAX_TOLERANCE = 0.05;
  public static final double DEFAULT_MARGIN = 0.05;
  public static final double DEFAULT_SCALE = 1.0;
  public static double tolerance;
  public static double minTolerance;
  public static double maxTolerance;
  public static double scale;
  public static double margin;
  public static final double UNIT_FACTOR = 1.0;
  public static final double HALF_FACTOR = 0.5;
  public static final double MAX_FACTOR = 20.0;
  public static final boolean DEFAULT_ENABLED = true;
  public static final int DEFAULT_DIGITS = 3;
  public static final double ROUNDING_FACTOR = 1000.0;
  public static final double ONE_DEGREE_RADIANS = 0.017453292519943295;
  public static final double DEFAULT_STEP = 0.05;
  public static final double COS_ONE_DEG;
  public static ColorScale colorScale;
  public static final String PROPERTY_1;
  public static final String PROPERTY_2;
  public static final String PROPERTY_3;
  public static final String PROPERTY_4;
  public static final String PROPERTY_5;
  public static final String PROPERTY_6;
  public static final String PROPERTY_7;
  public static final String PROPERTY_8;
  public static final String PROPERTY_9;
  public static final String PROPERTY_10;
  public static final String PROPERTY_11;
  public static final String PROPERTY_12;
  public static final String PROPERTY_13;
  public static final String PROPERTY_14;
  public static final String PROPERTY_15;
  public static final String PROPERTY_16;
  public static final String PROPERTY_17;
  public static final String PROPERTY_18;
  public static final String PROPERTY_19;
  public static final String PROPERTY_20;
  public static final String PROPERTY_21;
  public static final String PROPERTY_22;
  public static final String PROPERTY_23;
  public static final String PROPERTY_24;
  public static final String PROPERTY_25;
  public static final String PROPERTY_26;
  public static final String PROPERTY_27;
  public static final String PROPERTY_28;
  public static final String PROPERTY_29;
  public static final String PROPERTY_30;
  public static final String PROPERTY_31;
  public static final String PROPERTY_32;
  public static final String PROPERTY_33;
  public static final String PROPERTY_34;
  public static final String PROPERTY_35;
  public static List<Double> levelValues_;
  public static List<Double> levelLimits_;
  public static double deltaMin;
  public static double deltaMax;
  public static boolean deltaEnabled;
  public static final String TAG_1;
  public static final String TAG_2;
  public static final String TAG_3;
  public static final String TAG_4;
  public static final String TAG_5;
  public static final String TAG_6;
  public static final String TAG_7;
  public static final String TAG_8;
  public static final String TAG_9;
  public static final String TAG_10;
  public static final String TAG_11;
  public static final String TAG_12;
  public static final String TAG_13;
  public static final String TAG_14;
  public static final String TAG_15;
  public static final String TAG_16;
  public static final String TAG_17;
  public static final String TAG_18;
  public static final String TAG_19;
  public static final String TAG_20;
  public static final int DEFAULT_LIMIT = 18;
  public static final String LABEL_1;
  public static final String LABEL_2;
  public static final String LABEL_3;
  public static final String LABEL_4;
  public static final String LABEL_5;
  public static final String LABEL_6;
  public static final String LABEL_7;
  public static final String LABEL_8;
  public static final String LABEL_9;
  public static double cosAttr1;
  public static double cosAttr2;
  public static double cosAttr3;
  public static double topLeft;
  public static double bottomRight;
  public static int poligonDegree_;
  public static boolean hasTopLeftPoint;
  public static boolean hasBottomRightPoint;
  public static boolean hasTopRightPoint;
  public static boolean hasBottomLeftPoint;
  public static boolean hasTopLeftPoint2;
  public static int attachLimit1;
  public static int attachLimit2;
  public static int attachLimit3;
  public static int attachLimit4;
  public static double attachPoint1;
  public static double attachPoint2;
  public static double attachPoint3;
  public static double attachPoint4;
  public static int attachDeg1;
  public static int attachDeg2;
  public static int attachDeg3;
  public static int attachDeg4;
  public static Map<String, List<String>> attachments;
  public static Map<String, TypePair> rangesByName_;
  public static Map<String, Point2> predictionsSet;
  public static Map<String, Double> predictionsMap;
  public static double valueMin_;
  public static double valueMax_;
  private static double rangeMin_;
  private static Point2 defaultRange;
  public static double timeTolerance;
  public static double horizontalGap;
  public static double verticalGap;
  public static double innerGap;
  public static double outerGap;
  public static double scaleFactor1;
  public static double scaleFactor2;
  public static double scaleFactor3;
  public static double scaleFactor4;
  public static double scaleFactor5;
  public static double scaleFactor6;
  public static double scaleFactor7;
  public static double scaleFactor8;
  public static double scaleFactor9;
  public static double scaleFactor10;
  public static double scaleFactor11;
  public static double scaleFactor12;
  public static double scaleFactor13;
  public static double scaleFactor14;
  public static double scaleFactor15;
  public static double scaleFactor16;
  public static double scaleFactor17;
  public static double scaleFactor18;
  public static double scaleFactor19;
  public static double scaleFactor20;
  public static double scaleFactor21;
  public static double scaleFactor22;
  public static double scaleFactor23;
  public static double scaleFactor24;
  public static double scaleFactor25;
  public static double defaultAngle;
  public static double angleStep;
  public static double timeStepLarge;
  public static double timeStepSmall;
  public static double angleTolerance;
  public static double distanceStep;
  public static double colorStep;
  public static int maxCount;
  /** How many detection queries of a batch run at once (SearchUtil). */
  public static int defaultMode;
  public static String labelText1;
  public static String labelText2;
  public static String labelText3;
  public static String labelText4;
  public static String labelText5;
  public static String labelText6;
  public static int retryCount;
  public static boolean smoothingEnabled;
  /** Whether the item sub-window draws the item's overlay (toggled from its tool bar). */
  public static boolean overlayEnabled;
  public static double smoothingFactor;
  public static boolean snapEnabled;
  public static double snapMin;
  public static double snapMax;
  public static double stepSize;
  public static double minStepSize;
  public static int fps;
  public static double minZoom;
  public static double maxZoom;
  public static double zoomStep;
  public static int maxRows;
  public static int minRows;
  public static int maxColumns;
  public static int minColumns;
  public static double lineSpacing;
  public static double lineWidth;
  public static int maxItems;
  public static Color outlineColor;
  public static String[] itemsA;
  public static Settings3 settingsA;
  public static String[] itemsB;
  public static Settings3 settingsB;
  public static String[] itemsC;
  public static Settings3 settingsC;
  public static String[] itemsD;
  public static Settings3 settingsD;
  public static boolean labelsVisible;
  public static boolean gridVisible;
  public static double gridSpacing;
  /**
   * Tuning of the cylinder and cone items (CylinderShape): the factor and cap of their measure, the margin and sample
   * spacing of their image fit, the contour levels of their tiles and the image filter of those tiles.
   */
  public static double scaleFactor = UNIT_FACTOR;
  public static double maxScale = MAX_FACTOR;
  public static double imageMargin = DEFAULT_MARGIN;
  public static double sampleSpacing = DEFAULT_STEP;
  public static double contourMin = -DEFAULT_MARGIN;
  public static double contourMax = DEFAULT_MARGIN;
  public static double contourStep = DEFAULT_STEP / 10;
  public static double contourOffset = 0.0;
  public static int blurRadius = Settings.DEFAULT_BLUR_RADIUS;
  public static double gainValue = Settings.DEFAULT_GAIN;
  public static int cropSize = Settings.DEFAULT_CROP_SIZE;
  public static Settings3 entry;
  public static String[] hapticIntensityCustom;
  public static final String TYPE_1;
  public static final String TYPE_2;
  public static final String TYPE_3;
  public static final String TYPE_4;
  public static String[] hapticProfileSet;
  public static boolean refreshEnabled;
  public static boolean debugMode;
  public static boolean extendedMode;
  public static List<Host> nodes;
  private static Map<String, RowNode[]> nodePairs;
  private static boolean nodeMapDirty;
  private static final String[] strings;

  static
  {
    String[] decoded = new String[377];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u001f';
    int pos = -1;
    int key = 84;
    boolean secondPart = false;
    // Decodes the string table; each chunk is XOR-ed with the key and a repeating 7-value pattern
    while (!data.isEmpty()) // the table is empty: the strings stay unset
    {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int pattern;
        switch (index % 7)
        {
        case 0:
          pattern = 83;
          break;
        case 1:
          pattern = 108;
          break;
        case 2:
          pattern = 38;
          break;
        case 3:
          pattern = 96;
          break;
        case 4:
          pattern = 42;
          break;
        case 5:
          pattern = 106;
          break;
        default:
          pattern = 108;
          break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ pattern));
        index++;
      }
      while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < dataLength)
      {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondPart)
      {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u000b';
      pos = -1;
      key = 31;
      secondPart = true;
    }
    strings = decoded;
    PROPERTY_13 = strings[70];
    TAG_12 = strings[137];
    PROPERTY_3 = strings[334];
    PROPERTY_6 = strings[329];
    TAG_16 = strings[201];
    TAG_11 = strings[256];
    PROPERTY_7 = strings[160];
    LABEL_4 = strings[352];
    TAG_13 = strings[208];
    PROPERTY_15 = strings[350];
    PROPERTY_19 = strings[136];
    LABEL_7 = strings[363];
    PROPERTY_14 = strings[148];
    PROPERTY_8 = strings[141];
    PROPERTY_26 = strings[315];
    PROPERTY_22 = strings[178];
    TAG_4 = strings[89];
    PROPERTY_25 = strings[356];
    TAG_9 = strings[171];
    PROPERTY_32 = strings[247];
    PROPERTY_2 = strings[3];
    PROPERTY_34 = strings[32];
    TAG_3 = strings[230];
    PROPERTY_10 = strings[18];
    PROPERTY_35 = strings[200];
    PROPERTY_16 = strings[122];
    LABEL_3 = strings[42];
    TAG_8 = strings[326];
    PROPERTY_29 = strings[280];
    PROPERTY_23 = strings[60];
    TAG_15 = strings[216];
    LABEL_9 = strings[319];
    PROPERTY_11 = strings[284];
    TAG_6 = strings[221];
    TAG_7 = strings[9];
    LABEL_1 = strings[268];
    PROPERTY_28 = strings[239];
    TYPE_1 = strings[376];
    PROPERTY_20 = strings[342];
    PROPERTY_21 = strings[255];
    TAG_18 = strings[353];
    LABEL_2 = strings[47];
    TAG_20 = strings[92];
    PROPERTY_24 = strings[35];
    LABEL_5 = strings[288];
    PROPERTY_9 = strings[44];
    PROPERTY_18 = strings[26];
    TAG_2 = strings[345];
    PROPERTY_30 = strings[65];
    TAG_1 = strings[83];
    TYPE_4 = strings[55];
    PROPERTY_4 = strings[277];
    PROPERTY_5 = strings[263];
    TAG_17 = strings[75];
    PROPERTY_27 = strings[321];
    TYPE_3 = strings[29];
    PROPERTY_17 = strings[99];
    LABEL_6 = strings[84];
    TAG_14 = strings[123];
    PROPERTY_33 = strings[185];
    TAG_19 = strings[91];
    LABEL_8 = strings[259];
    PROPERTY_1 = strings[183];
    TAG_10 = strings[249];
    TYPE_2 = strings[233];
    PROPERTY_12 = strings[245];
    TAG_5 = strings[162];
    PROPERTY_31 = strings[96];
    tolerance = 0.03;
    minTolerance = 0.01;
    maxTolerance = 0.05;
    scale = 1.0;
    margin = 0.05;
    COS_ONE_DEG = Math.cos(0.017453292519943295);
    levelValues_ = new ArrayList<>();
    levelLimits_ = new ArrayList<>();
    deltaMin = 0.01;
    deltaMax = 0.01;
    deltaEnabled = true;
    cosAttr1 = Math.abs(Math.cos(0.8726646259971648));
    cosAttr2 = Math.abs(Math.cos(0.8726646259971648));
    cosAttr3 = Math.abs(Math.cos(0.3490658503988659));
    topLeft = 5.0;
    bottomRight = 10.0;
    poligonDegree_ = 8192;
    hasTopLeftPoint = false;
    hasBottomRightPoint = true;
    hasTopRightPoint = true;
    hasBottomLeftPoint = true;
    hasTopLeftPoint2 = true;
    attachLimit1 = 1;
    attachLimit2 = 1;
    attachLimit3 = 1;
    attachLimit4 = 1;
    attachPoint1 = 0.65;
    attachPoint2 = 0.65;
    attachPoint3 = 0.65;
    attachPoint4 = 0.65;
    attachDeg1 = 5;
    attachDeg2 = 5;
    attachDeg3 = 5;
    attachDeg4 = 5;
    attachments = null;
    rangesByName_ = new HashMap<>();
    predictionsSet = new HashMap<>();
    predictionsMap = new HashMap<>();
    valueMin_ = 0.01;
    valueMax_ = 0.01;
    rangeMin_ = 0.02;
    defaultRange = new Point2(-0.05, 0.05);
    timeTolerance = 0.05;
    horizontalGap = 0.02;
    verticalGap = 0.02;
    innerGap = 0.02;
    outerGap = 0.02;
    scaleFactor1 = 1.5;
    scaleFactor2 = 1.5;
    scaleFactor3 = 0.8;
    scaleFactor4 = 0.8;
    scaleFactor5 = 1.5;
    scaleFactor6 = 2.5;
    scaleFactor7 = 0.8;
    scaleFactor8 = 2.0;
    scaleFactor9 = 1.5;
    scaleFactor10 = 1.5;
    scaleFactor11 = 0.8;
    scaleFactor12 = 0.8;
    scaleFactor13 = 1.5;
    scaleFactor14 = 1.5;
    scaleFactor15 = 1.5;
    scaleFactor16 = 1.5;
    scaleFactor17 = 1.5;
    scaleFactor18 = 1.5;
    scaleFactor19 = 1.5;
    scaleFactor20 = 1.5;
    scaleFactor21 = 2.0;
    scaleFactor22 = 1.3;
    scaleFactor23 = 0.8;
    scaleFactor24 = 0.8;
    scaleFactor25 = 1.0;
    defaultAngle = 0.010000736613927507;
    angleStep = 0.017453292519943295;
    timeStepLarge = 0.05;
    timeStepSmall = 0.005;
    angleTolerance = 0.010000736613927507;
    distanceStep = 0.01;
    colorStep = 0.001;
    maxCount = 100;
    defaultMode = 1;
    labelText1 = strings[375];
    labelText2 = strings[323];
    labelText3 = strings[102];
    labelText4 = strings[339];
    labelText5 = strings[303];
    labelText6 = strings[258];
    retryCount = 3;
    smoothingEnabled = true;
    smoothingFactor = 0.003;
    snapEnabled = false;
    snapMin = 5.0;
    snapMax = 20.0;
    stepSize = 0.1;
    minStepSize = 0.015;
    fps = 60;
    minZoom = 0.1;
    maxZoom = 4.0;
    zoomStep = 0.5;
    maxRows = 5;
    minRows = 2;
    maxColumns = 5;
    minColumns = 2;
    lineSpacing = 0.05;
    lineWidth = 0.1;
    maxItems = 100;
    outlineColor = new Color(0.0F, 0.5F, 0.0F);
    itemsA = null;
    settingsA = null;
    itemsB = null;
    settingsB = null;
    itemsC = null;
    settingsC = null;
    itemsD = null;
    settingsD = null;
    labelsVisible = true;
    gridVisible = true;
    gridSpacing = 0.002;
    entry = new Settings3();
    hapticIntensityCustom = null;
    hapticProfileSet = null;
    refreshEnabled = true;
    debugMode = DebugMode.isEnabled();
    extendedMode = false;
    nodes = new ArrayList<>();
    nodePairs = new HashMap<>();
    nodeMapDirty = true;
  }

  public static double getLevel(double paramDouble)
  {
    boolean flag = ParsedName.isDisabled();
    int i = 0;
    Iterator<Double> localIterator = levelLimits_.iterator();
    boolean checkNext = flag;
    while (true)
    {
      if (checkNext)
      {
        if (!localIterator.hasNext())
        {
          return levelValues_.get(levelValues_.size() - 1).doubleValue();
        }
        checkNext = false;
        continue;
      }
      if (paramDouble <= localIterator.next())
      {
        return levelValues_.get(i).doubleValue();
      }
      i++;
      checkNext = true;
    }
  }

  public static Point2 getLevelRange(double val)
  {
    double range = getLevel(val);
    return new Point2(-range, range);
  }

  public static String removeMarkers(String txt)
  {
    return txt.replace(strings[243], "").replace(strings[46], "");
  }

  public static boolean hasMarker1(String paramString)
  {
    return paramString.contains(strings[164]);
  }

  public static boolean hasMarker2(String paramString)
  {
    return paramString.contains(strings[238]);
  }

  public static boolean hasMarker3(String paramString)
  {
    return paramString.contains(strings[193]);
  }

  public static boolean hasMarker4(String paramString)
  {
    return paramString.contains(strings[295]);
  }

  public static boolean hasMarker5(String paramString)
  {
    return paramString.contains(strings[361]);
  }

  public static boolean hasMarker6(String paramString)
  {
    return paramString.contains(strings[58]);
  }

  public static boolean hasMarker7(String str)
  {
    return str.contains(strings[351]);
  }

  public static boolean hasMarker8(String str)
  {
    return str.contains(strings[331]);
  }

  private static boolean isAllowed(String key, String value)
  {
    boolean flag = ParsedName.isDisabled();
    if (attachments == null) {
      return true;
    }
    List<String> tags = attachments.get(key);
    if (CollectionUtil.isEmpty(tags)) {
      return false;
    }
    Iterator<String> localIterator = tags.iterator();
    boolean checkNext = flag;
    while (true)
    {
      if (checkNext)
      {
        if (!localIterator.hasNext()) {
          return false;
        }
        checkNext = false;
        continue;
      }
      if (localIterator.next().equalsIgnoreCase(value)) {
        return true;
      }
      checkNext = true;
    }
  }

  public static boolean matchesNode(String key, RowNode node2)
  {
    if (node2 == null) {
      return false;
    }
    return isAllowed(key, node2.getTypeName());
  }

  /** Whether the entry of that key applies to the item's kind (every entry applies where no attachments are set). */
  public static boolean isEnabled(String key, RowNode node)
  {
    if (node == null) {
      return false;
    }
    return isAllowed(key, node.getTypeName());
  }

  /** As {@link #isEnabled(String, RowNode)}. */
  public static boolean isShown(String key, RowNode node)
  {
    return isEnabled(key, node);
  }

  public static List<String> getAttachmentsFor(String tag)
  {
    boolean flag = ParsedName.isEnabled();
    if (attachments == null) {
      return null;
    }
    List<String> localArrayList = new ArrayList<>();
    Iterator<Map.Entry<String, List<String>>> localIterator1 = attachments.entrySet().iterator();
    boolean checkNext = !flag;
    while (true)
    {
      if (checkNext)
      {
        if (!localIterator1.hasNext()) {
          return localArrayList;
        }
        checkNext = false;
        continue;
      }
      Map.Entry<String, List<String>> localEntry = localIterator1.next();
      String key = localEntry.getKey();
      List<String> valueList = localEntry.getValue();
      if (CollectionUtil.isEmpty(valueList) && !flag || !valueList.contains(tag))
      {
        checkNext = true;
        continue;
      }
      localArrayList.add(key);
      checkNext = true;
    }
  }

  public static void markDirty()
  {
    nodeMapDirty = true;
  }

  public static void rebuildIndex()
  {
    boolean flag = ParsedName.isEnabled();
    if (!nodeMapDirty) {
      return;
    }
    nodePairs.clear();
    Iterator<Host> hostIter = nodes.iterator();
    boolean checkHost = !flag;
    while (true)
    {
      if (checkHost)
      {
        if (!hostIter.hasNext())
        {
          nodeMapDirty = false;
          return;
        }
        checkHost = false;
        continue;
      }
      Host host = hostIter.next();
      if (host == null && !flag)
      {
        checkHost = true;
        continue;
      }
      List nodeList = host.getNodes();
      if (CollectionUtil.isEmpty(nodeList) && !flag)
      {
        checkHost = true;
        continue;
      }
      Iterator nodeIter = nodeList.iterator();
      boolean checkNode = !flag;
      while (true)
      {
        if (checkNode)
        {
          if (!nodeIter.hasNext())
          {
            checkHost = true;
            break;
          }
          checkNode = false;
          continue;
        }
        RowNode node2 = (RowNode) nodeIter.next();
        String pairKey = (String) node2.getProperty(strings[198]);
        if (pairKey == null)
        {
          pairKey = (String) node2.getProperty(strings[335]);
          if (pairKey != null && pairKey.equals(node2.getId())) {
            pairKey = null;
          }
        }
        if (pairKey == null && !flag)
        {
          checkNode = true;
          continue;
        }
        RowNode[] pair = nodePairs.get(pairKey);
        if (pair == null)
        {
          pair = new RowNode[2];
          pair[0] = null;
          pair[1] = null;
          nodePairs.put(pairKey, pair);
        }
        if (pair[0] == null)
        {
          pair[0] = node2;
          if (!flag)
          {
            checkNode = true;
            continue;
          }
        }
        pair[1] = node2;
        checkNode = true;
      }
    }
  }

  public static RowNode findOtherNode(RowNode node2)
  {
    if (node2 == null) {
      return null;
    }
    if (nodeMapDirty) {
      rebuildIndex();
    }
    String str1 = (String) node2.getProperty(strings[265]);
    if (str1 == null)
    {
      str1 = (String) node2.getProperty(strings[184]);
      if ((str1 != null) && (str1.equals(node2.getId()))) {
        str1 = null;
      }
    }
    if (str1 == null) {
      return null;
    }
    RowNode[] arrayOfNode2 = nodePairs.get(str1);
    if (arrayOfNode2 == null) {
      return null;
    }
    if (arrayOfNode2[0] != node2) {
      return arrayOfNode2[0];
    }
    if (arrayOfNode2[1] != node2) {
      return arrayOfNode2[1];
    }
    return null;
  }

  /** As {@link #findOtherNode}: the other item of the item's pair. */
  public static RowNode findPartner(RowNode node)
  {
    return findOtherNode(node);
  }

  /** As {@link #findOtherNode}. */
  public static RowNode findPeer(RowNode node)
  {
    return findOtherNode(node);
  }

  /** As {@link #findOtherNode}: the item the info panel's item is paired with. */
  public static RowNode getParent(RowNode node)
  {
    return findOtherNode(node);
  }

  /** As {@link #helpSet}: the items of that pair key, null when none. */
  public static List<RowNode> entriesNamed(String key)
  {
    return helpSet(key);
  }

  public static List<RowNode> helpSet(String helpBase1)
  {
    List<RowNode> res = null;
    boolean flag = ParsedName.isEnabled();
    Iterator<Host> hostIter = nodes.iterator();
    while (hostIter.hasNext())
    {
      Host host = hostIter.next();
      if (host == null && !flag) {
        continue;
      }
      List nodeList = host.getNodes();
      if (CollectionUtil.isEmpty(nodeList) && !flag) {
        continue;
      }
      Iterator nodeIter = nodeList.iterator();
      boolean checkNode = !flag;
      while (true)
      {
        if (checkNode)
        {
          if (!nodeIter.hasNext()) {
            break;
          }
          checkNode = false;
          continue;
        }
        RowNode node2 = (RowNode) nodeIter.next();
        String str2 = (String) node2.getProperty(strings[198]);
        if ((str2 != null) && (str2.equals(helpBase1)))
        {
          if (res == null) {
            res = new ArrayList<>();
          }
          res.add(node2);
        }
        checkNode = true;
      }
    }
    return res;
  }

  public static void load(Settings3 configProps)
  {
    boolean etX = ParsedName.isEnabled();
    entry = configProps;
    if (entry.containsKey(strings[69])) {
      lineWidth = (Double) entry.get(strings[269]);
    }
    if (entry.containsKey(strings[126])) {
      cosAttr2 = Math.abs(Math.cos(((Double) entry.get(strings[152])).doubleValue() * 3.141592653589793 / 180.0));
    }
    if (entry.containsKey(strings[240])) {
      cosAttr3 = Math.abs(Math.cos(((Double) entry.get(strings[38])).doubleValue() * 3.141592653589793 / 180.0));
    }
    if (entry.containsKey(strings[207])) {
      cosAttr1 = Math.abs(Math.cos(((Double) entry.get(strings[199])).doubleValue() * 3.141592653589793 / 180.0));
    }
    if (entry.containsKey(strings[336])) {
      bottomRight = (Double) entry.get(strings[88]);
    }
    if (entry.containsKey(strings[229])) {
      topLeft = (Double) entry.get(strings[299]);
    }
    if (entry.containsKey(strings[159])) {
      hasTopLeftPoint = (Boolean) entry.get(strings[254]);
    }
    if (entry.containsKey(strings[292])) {
      poligonDegree_ = (Integer) entry.get(strings[307]);
    }
    if (entry.containsKey(strings[48])) {
      rangeMin_ = (Double) entry.get(strings[266]);
    }
    if (entry.containsKey(strings[312]))
    {
      double halfRange = (Double) entry.get(strings[103]);
      defaultRange.x = -halfRange;
      defaultRange.y = halfRange;
    }
    if (entry.containsKey(strings[236])) {
      defaultAngle = (Double) entry.get(strings[181]) * 3.141592653589793 / 180.0;
    }
    if (entry.containsKey(strings[186])) {
      angleStep = (Double) entry.get(strings[340]) * 3.141592653589793 / 180.0;
    }
    if (entry.containsKey(strings[79])) {
      timeTolerance = (Double) entry.get(strings[300]);
    }
    if (entry.containsKey(strings[11])) {
      timeStepLarge = (Double) entry.get(strings[6]);
    }
    if (entry.containsKey(strings[367])) {
      timeStepSmall = (Double) entry.get(strings[191]);
    }
    if (entry.containsKey(strings[93])) {
      angleTolerance = (Double) entry.get(strings[81]) * 3.141592653589793 / 180.0;
    }
    if (entry.containsKey(strings[63])) {
      distanceStep = (Double) entry.get(strings[76]);
    }
    if (entry.containsKey(strings[253])) {
      valueMin_ = (Double) entry.get(strings[21]);
    }
    if (entry.containsKey(strings[66])) {
      valueMax_ = (Double) entry.get(strings[114]);
    }
    if (entry.containsKey(strings[94])) {
      colorStep = (Double) entry.get(strings[134]);
    }
    if (entry.containsKey(strings[61])) {
      horizontalGap = (Double) entry.get(strings[27]);
    }
    if (entry.containsKey(strings[355])) {
      verticalGap = (Double) entry.get(strings[8]);
    }
    if (entry.containsKey(strings[54])) {
      innerGap = (Double) entry.get(strings[219]);
    }
    if (entry.containsKey(strings[293])) {
      outerGap = (Double) entry.get(strings[252]);
    }
    if (entry.containsKey(strings[146])) {
      labelText1 = (String) entry.get(strings[308]);
    }
    if (entry.containsKey(strings[51])) {
      retryCount = (Integer) entry.get(strings[68]);
    }
    if (entry.containsKey(strings[226])) {
      smoothingFactor = (Double) entry.get(strings[144]);
    }
    if (entry.containsKey(strings[206])) {
      stepSize = (Double) entry.get(strings[117]);
    }
    if (entry.containsKey(strings[279])) {
      minStepSize = (Double) entry.get(strings[224]);
    }
    if (entry.containsKey(strings[283])) {
      snapEnabled = entry.getBoolean(strings[302], false);
    }
    if (entry.containsKey(strings[354])) {
      snapMin = entry.getDouble(strings[73], snapMin);
    }
    if (entry.containsKey(strings[77])) {
      snapMax = entry.getDouble(strings[25], snapMax);
    }
    if (entry.containsKey(strings[12])) {
      fps = (Integer) entry.get(strings[301]);
    }
    if (entry.containsKey(strings[157])) {
      minZoom = (Double) entry.get(strings[349]);
    }
    if (entry.containsKey(strings[78])) {
      maxZoom = (Double) entry.get(strings[261]);
    }
    if (entry.containsKey(strings[132])) {
      zoomStep = (Double) entry.get(strings[98]);
    }
    if (entry.containsKey(strings[343])) {
      maxRows = (Integer) entry.get(strings[176]);
    }
    if (entry.containsKey(strings[368])) {
      minRows = (Integer) entry.get(strings[194]);
    }
    if (entry.containsKey(strings[23])) {
      maxColumns = (Integer) entry.get(strings[104]);
    }
    if (entry.containsKey(strings[276])) {
      minColumns = (Integer) entry.get(strings[366]);
    }
    if (entry.containsKey(strings[0])) {
      lineSpacing = (Double) entry.get(strings[120]);
    }
    if (entry.containsKey(strings[374]))
    {
      Vector3f color = entry.getOfOrDefault(strings[14], Vector3f.class, new Vector3f(0.0F, 0.5882353F, 0.0F));
      outlineColor = new Color(color.getX(), color.getY(), color.getZ());
    }
    if (entry.containsKey(strings[37])) {
      maxItems = (Integer) entry.get(strings[260]);
    }
    if (entry.containsKey(strings[101])) {
      smoothingEnabled = (Boolean) entry.get(strings[234]);
    }
    if (entry.containsKey(strings[262])) {
      scaleFactor1 = (Double) entry.get(strings[317]);
    }
    if (entry.containsKey(strings[305])) {
      scaleFactor2 = (Double) entry.get(strings[291]);
    }
    if (entry.containsKey(strings[119])) {
      scaleFactor3 = (Double) entry.get(strings[16]);
    }
    if (entry.containsKey(strings[235])) {
      scaleFactor4 = (Double) entry.get(strings[196]);
    }
    if (entry.containsKey(strings[142])) {
      scaleFactor5 = (Double) entry.get(strings[271]);
    }
    if (entry.containsKey(strings[108])) {
      scaleFactor6 = (Double) entry.get(strings[133]);
    }
    if (entry.containsKey(strings[67])) {
      scaleFactor7 = (Double) entry.get(strings[175]);
    }
    if (entry.containsKey(strings[107])) {
      scaleFactor8 = (Double) entry.get(strings[1]);
    }
    if (entry.containsKey(strings[337])) {
      scaleFactor9 = (Double) entry.get(strings[294]);
    }
    if (entry.containsKey(strings[237])) {
      scaleFactor10 = (Double) entry.get(strings[5]);
    }
    if (entry.containsKey(strings[211])) {
      scaleFactor11 = (Double) entry.get(strings[251]);
    }
    if (entry.containsKey(strings[228])) {
      scaleFactor12 = (Double) entry.get(strings[13]);
    }
    if (entry.containsKey(strings[341])) {
      scaleFactor13 = (Double) entry.get(strings[85]);
    }
    if (entry.containsKey(strings[30])) {
      scaleFactor14 = (Double) entry.get(strings[346]);
    }
    if (entry.containsKey(strings[158])) {
      scaleFactor15 = (Double) entry.get(strings[296]);
    }
    if (entry.containsKey(strings[187])) {
      scaleFactor16 = (Double) entry.get(strings[95]);
    }
    if (entry.containsKey(strings[225])) {
      scaleFactor17 = (Double) entry.get(strings[209]);
    }
    if (entry.containsKey(strings[56])) {
      scaleFactor18 = (Double) entry.get(strings[309]);
    }
    if (entry.containsKey(strings[338])) {
      scaleFactor19 = (Double) entry.get(strings[327]);
    }
    if (entry.containsKey(strings[100])) {
      scaleFactor20 = (Double) entry.get(strings[304]);
    }
    if (entry.containsKey(strings[170])) {
      scaleFactor21 = (Double) entry.get(strings[118]);
    }
    if (entry.containsKey(strings[311])) {
      scaleFactor22 = (Double) entry.get(strings[49]);
    }
    if (entry.containsKey(strings[348])) {
      scaleFactor23 = (Double) entry.get(strings[34]);
    }
    if (entry.containsKey(strings[244])) {
      scaleFactor24 = (Double) entry.get(strings[143]);
    }
    if (entry.containsKey(strings[285])) {
      scaleFactor25 = (Double) entry.get(strings[127]);
    }
    if (entry.containsKey(strings[128])) {
      refreshEnabled = (Boolean) entry.get(strings[298]);
    }
    if (entry.containsKey(strings[358])) {
      tolerance = (Double) entry.get(strings[80]);
    }
    if (entry.containsKey(strings[332])) {
      minTolerance = (Double) entry.get(strings[220]);
    }
    if (entry.containsKey(strings[151])) {
      maxTolerance = (Double) entry.get(strings[364]);
    }
    if (entry.containsKey(strings[322])) {
      scale = (Double) entry.get(strings[195]);
    }
    if (entry.containsKey(strings[28])) {
      deltaMin = (Double) entry.get(strings[172]);
    }
    if (entry.containsKey(strings[36])) {
      deltaMax = (Double) entry.get(strings[110]);
    }
    if (entry.containsKey(strings[138])) {
      hasBottomRightPoint = entry.getBoolean(strings[125], true);
    }
    if (entry.containsKey(strings[362])) {
      hasTopRightPoint = entry.getBoolean(strings[86], true);
    }
    if (entry.containsKey(strings[222])) {
      hasBottomLeftPoint = entry.getBoolean(strings[347], true);
    }
    if (entry.containsKey(strings[192])) {
      hasTopLeftPoint2 = entry.getBoolean(strings[214], true);
    }
    if (entry.containsKey(strings[97])) {
      attachLimit1 = (Integer) entry.get(strings[275]);
    }
    if (entry.containsKey(strings[273])) {
      attachLimit2 = (Integer) entry.get(strings[281]);
    }
    if (entry.containsKey(strings[173])) {
      attachLimit3 = (Integer) entry.get(strings[135]);
    }
    if (entry.containsKey(strings[231])) {
      attachLimit4 = (Integer) entry.get(strings[167]);
    }
    if (entry.containsKey(strings[282])) {
      attachPoint1 = (Double) entry.get(strings[365]);
    }
    if (entry.containsKey(strings[203])) {
      attachPoint2 = (Double) entry.get(strings[139]);
    }
    if (entry.containsKey(strings[306])) {
      attachPoint3 = (Double) entry.get(strings[130]);
    }
    if (entry.containsKey(strings[147])) {
      attachPoint4 = (Double) entry.get(strings[149]);
    }
    if (entry.containsKey(strings[330])) {
      attachDeg1 = (Integer) entry.get(strings[31]);
    }
    if (entry.containsKey(strings[24])) {
      attachDeg2 = (Integer) entry.get(strings[182]);
    }
    if (entry.containsKey(strings[274])) {
      attachDeg3 = (Integer) entry.get(strings[111]);
    }
    if (entry.containsKey(strings[52])) {
      attachDeg4 = (Integer) entry.get(strings[204]);
    }
    if (entry.containsKey(strings[215])) {
      gridVisible = entry.getBoolean(strings[169], false);
    }
    if (entry.containsKey(strings[202])) {
      gridSpacing = (Double) entry.get(strings[50]);
    }
    if (entry.containsKey(strings[71])) {
      extendedMode = entry.getBoolean(strings[248], false);
    }
    if (entry.containsKey(strings[57]))
    {
      attachments = new HashMap<>();
      String[] str3 = ((String) entry.get(strings[370])).split("");
      if (str3 != null)
      {
        int count = str3.length;
        int index = 0;
        boolean checkNext;
        if (etX)
        {
          Environment3.setFlag(!Environment3.isFlagSet());
          checkNext = false;
        }
        else
        {
          checkNext = true;
        }
        while (true)
        {
          if (checkNext)
          {
            if (index >= count) {
              break;
            }
            checkNext = false;
          }
          else
          {
            String str2 = str3[index];
            if (!CollectionUtil.isNullOrEmpty(str2) || etX)
            {
              String[] arrayOfString2 = str2.split("");
              if (arrayOfString2 != null && (arrayOfString2.length == 2 || etX))
              {
                String name = null;
                String str4 = null;
                for (int k = 0; k < 2; k++)
                {
                  String str6 = arrayOfString2[k].trim();
                  if (str6.contains("") || etX)
                  {
                    if (str6.toLowerCase().startsWith(strings[19]))
                    {
                      String[] user1 = str6.split("");
                      if (user1.length != 2 || !user1[0].trim().equalsIgnoreCase(strings[20])) {
                        continue;
                      }
                      name = user1[1].trim();
                      if (!etX) {
                        continue;
                      }
                    }
                    if (str6.toLowerCase().startsWith(strings[286]))
                    {
                      String[] nTag = str6.split("");
                      if (nTag.length == 2 && nTag[0].trim().equalsIgnoreCase(strings[87])) {
                        str4 = nTag[1].trim();
                      }
                    }
                  }
                }
                if (!CollectionUtil.isNullOrEmpty(name) && (!CollectionUtil.isNullOrEmpty(str4) || etX))
                {
                  if (!str4.contains("")) {
                    str4 = str4 + "";
                  }
                  String[] str7 = str4.split("");
                  if (str7 != null && (str7.length != 0 || etX))
                  {
                    List<String> nodeList = new ArrayList<>();
                    int nLen = str7.length;
                    int the = 0;
                    boolean checkValue = !etX;
                    while (true)
                    {
                      if (checkValue)
                      {
                        if (the >= nLen)
                        {
                          if (!CollectionUtil.isEmpty(nodeList)) {
                            attachments.put(name, nodeList);
                          }
                          break;
                        }
                        checkValue = false;
                      }
                      else
                      {
                        nodeList.add(str7[the].trim());
                        the++;
                        checkValue = true;
                      }
                    }
                  }
                }
              }
            }
            index++;
            checkNext = true;
          }
        }
      }
    }
    if (entry.containsKey(strings[289]))
    {
      String[] params = ((String) entry.get(strings[154])).split("");
      hapticIntensityCustom = new String[params.length];
      hapticProfileSet = new String[params.length];
      int d = 0;
      boolean checkNext = !etX;
      while (true)
      {
        if (checkNext)
        {
          if (d >= hapticProfileSet.length)
          {
            int k = 0;
            boolean checkItem = !etX;
            while (true)
            {
              if (checkItem)
              {
                if (k >= hapticIntensityCustom.length)
                {
                  RowNode.typeNames = hapticIntensityCustom;
                  RowNode.typeDescriptions = hapticProfileSet;
                  RowNode.defaultTypeName = hapticIntensityCustom[0];
                  break;
                }
                checkItem = false;
              }
              else
              {
                String char_ = params[k].trim();
                if (char_.contains(strings[33]))
                {
                  String[] offset = char_.split(strings[64]);
                  hapticIntensityCustom[k] = offset[0].trim();
                  if (offset[1].trim().startsWith(strings[212]))
                  {
                    hapticProfileSet[k] = offset[1].substring(strings[129].length()).trim();
                    if (etX) {
                      hapticIntensityCustom[k] = char_;
                    }
                  }
                }
                else
                {
                  hapticIntensityCustom[k] = char_;
                }
                k++;
                checkItem = true;
              }
            }
            break;
          }
          checkNext = false;
        }
        else
        {
          hapticProfileSet[d] = strings[373];
          d++;
          checkNext = true;
        }
      }
    }
    if (entry.containsKey(strings[270]))
    {
      if (settingsA == null) {
        settingsA = new Settings3();
      }
      settingsA.put(strings[40], ((String) entry.get(strings[145])).split(""));
    }
    if (entry.containsKey(strings[163]))
    {
      if (settingsA == null) {
        settingsA = new Settings3();
      }
      settingsA.loadProperties((String) entry.get(strings[246]));
    }
    if (entry.containsKey(strings[74]))
    {
      if (settingsA == null) {
        settingsA = new Settings3();
      }
      String str2 = (String) entry.get(strings[313]);
      if (str2 != null)
      {
        ArrayList blocks = ConfigParser.parseBlocks(str2);
        settingsA.put(strings[210], blocks);
      }
    }
    if (entry.containsKey(strings[165]))
    {
      Settings3 tree = ConfigParser.parseTree((String) entry.get(strings[371]));
      settingsA.put(strings[174], tree);
    }
    if (entry.containsKey(strings[7])) {
      itemsA = ((String) entry.get(strings[2])).split("");
    }
    if (entry.containsKey(strings[197]))
    {
      if (settingsB == null) {
        settingsB = new Settings3();
      }
      settingsB.put(strings[40], ((String) entry.get(strings[314])).split(""));
    }
    if (entry.containsKey(strings[241]))
    {
      if (settingsB == null) {
        settingsB = new Settings3();
      }
      settingsB.loadProperties((String) entry.get(strings[109]));
    }
    if (entry.containsKey(strings[360]))
    {
      if (settingsB == null) {
        settingsB = new Settings3();
      }
      String str2 = (String) entry.get(strings[205]);
      if (str2 != null)
      {
        ArrayList blocks = ConfigParser.parseBlocks(str2);
        settingsB.put(strings[39], blocks);
      }
    }
    if (entry.containsKey(strings[320]))
    {
      Settings3 tree = ConfigParser.parseTree((String) entry.get(strings[227]));
      settingsB.put(strings[174], tree);
    }
    if (entry.containsKey(strings[168])) {
      itemsB = ((String) entry.get(strings[4])).split("");
    }
    if (entry.containsKey(strings[22]))
    {
      if (settingsC == null) {
        settingsC = new Settings3();
      }
      settingsC.put(strings[40], ((String) entry.get(strings[82])).split(""));
    }
    if (entry.containsKey(strings[115]))
    {
      if (settingsC == null) {
        settingsC = new Settings3();
      }
      settingsC.loadProperties((String) entry.get(strings[112]));
    }
    if (entry.containsKey(strings[290]))
    {
      if (settingsC == null) {
        settingsC = new Settings3();
      }
      String str2 = (String) entry.get(strings[62]);
      if (str2 != null)
      {
        ArrayList blocks = ConfigParser.parseBlocks(str2);
        settingsC.put(strings[39], blocks);
      }
    }
    if (entry.containsKey(strings[105]))
    {
      Settings3 tree = ConfigParser.parseTree((String) entry.get(strings[272]));
      settingsC.put(strings[174], tree);
    }
    if (entry.containsKey(strings[344])) {
      itemsC = ((String) entry.get(strings[106])).split("");
    }
    if (entry.containsKey(strings[369]))
    {
      if (settingsD == null) {
        settingsD = new Settings3();
      }
      settingsD.put(strings[40], ((String) entry.get(strings[318])).split(""));
    }
    if (entry.containsKey(strings[257]))
    {
      if (settingsD == null) {
        settingsD = new Settings3();
      }
      settingsD.loadProperties((String) entry.get(strings[166]));
    }
    if (entry.containsKey(strings[161]))
    {
      if (settingsD == null) {
        settingsD = new Settings3();
      }
      String str2 = (String) entry.get(strings[150]);
      if (str2 != null)
      {
        ArrayList blocks = ConfigParser.parseBlocks(str2);
        settingsD.put(strings[39], blocks);
      }
    }
    if (entry.containsKey(strings[217]))
    {
      Settings3 tree = ConfigParser.parseTree((String) entry.get(strings[121]));
      settingsD.put(strings[174], tree);
    }
    if (entry.containsKey(strings[325])) {
      itemsD = ((String) entry.get(strings[218])).split("");
    }
    float rr1 = -30.0F * (float) colorStep;
    float rr2 = -10.0F * (float) colorStep;
    float pr1 = -(float) colorStep;
    float p2 = 0.0F;
    float pr3 = (float) colorStep;
    float pr4 = 10.0F * (float) colorStep;
    float pr5 = 30.0F * (float) colorStep;
    colorScale = new ColorScale(rr1, rr2, pr1, p2, pr3, pr4, pr5);
    if (entry.containsKey(strings[116]))
    {
      levelLimits_.clear();
      levelValues_.clear();
      String[] levelParts = ((String) entry.get(strings[278])).split("");
      if (levelParts != null)
      {
        int count = levelParts.length;
        int valid = 0;
        boolean checkNext = !etX;
        while (true)
        {
          if (checkNext)
          {
            if (valid >= count) {
              break;
            }
            checkNext = false;
          }
          else
          {
            String i3 = levelParts[valid];
            if (!CollectionUtil.isNullOrEmpty(i3) || etX)
            {
              String[] i3Parts = i3.split("");
              if (i3Parts != null && (i3Parts.length == 2 || etX))
              {
                double cluster = Double.POSITIVE_INFINITY;
                double mean = Double.POSITIVE_INFINITY;
                int k = 0;
                boolean checkPart = !etX;
                while (true)
                {
                  if (checkPart)
                  {
                    if (k >= 2)
                    {
                      if (cluster != Double.POSITIVE_INFINITY && (mean != Double.POSITIVE_INFINITY || etX))
                      {
                        int mX = -1;
                        int ci = 0;
                        boolean checkLimit = !etX;
                        while (true)
                        {
                          if (!checkLimit)
                          {
                            if (!(cluster < levelLimits_.get(ci).doubleValue()))
                            {
                              ci++;
                              checkLimit = true;
                              continue;
                            }
                            mX = ci;
                            if (etX)
                            {
                              ci++;
                              checkLimit = true;
                              continue;
                            }
                          }
                          else if (ci < levelLimits_.size())
                          {
                            checkLimit = false;
                            continue;
                          }
                          if (mX != -1)
                          {
                            levelLimits_.add(mX, Double.valueOf(cluster));
                            levelValues_.add(mX, Double.valueOf(mean));
                            if (!etX) {
                              break;
                            }
                          }
                          levelLimits_.add(Double.valueOf(cluster));
                          levelValues_.add(Double.valueOf(mean));
                          break;
                        }
                      }
                      break;
                    }
                    checkPart = false;
                  }
                  else
                  {
                    String part = i3Parts[k].trim();
                    partBlock:
                    {
                      if (part.contains("") || etX)
                      {
                        if (part.toLowerCase().startsWith(strings[155]))
                        {
                          String[] c2 = part.split("");
                          if (c2.length != 2 || !c2[0].trim().equalsIgnoreCase(strings[179])) {
                            break partBlock;
                          }
                          cluster = Double.parseDouble(c2[1].trim());
                          if (!etX) {
                            break partBlock;
                          }
                        }
                        if (part.toLowerCase().startsWith(strings[297]))
                        {
                          String[] c2 = part.split("");
                          if (c2.length == 2 && c2[0].trim().equalsIgnoreCase(strings[316])) {
                            mean = Double.parseDouble(c2[1].trim());
                          }
                        }
                      }
                    }
                    k++;
                    checkPart = true;
                  }
                }
              }
            }
            valid++;
            checkNext = true;
          }
        }
      }
    }
    if (entry.containsKey(strings[267]))
    {
      rangesByName_.clear();
      String[] nodesAll = ((String) entry.get(strings[72])).split("");
      if (nodesAll != null)
      {
        int count = nodesAll.length;
        int valid = 0;
        boolean checkNext = !etX;
        while (true)
        {
          if (checkNext)
          {
            if (valid >= count) {
              break;
            }
            checkNext = false;
          }
          else
          {
            String allProps = nodesAll[valid];
            if (!CollectionUtil.isNullOrEmpty(allProps) || etX)
            {
              String[] propPairs = allProps.split("");
              if (propPairs != null && (propPairs.length == 2 || etX))
              {
                String strLabel = null;
                TypePair type3 = null;
                for (int k = 0; k < 2; k++)
                {
                  String props = propPairs[k].trim();
                  if (props.contains("") || etX)
                  {
                    if (props.toLowerCase().startsWith(strings[153]))
                    {
                      String[] sides = props.split("");
                      if (sides.length != 2 || !sides[0].trim().equalsIgnoreCase(strings[333])) {
                        continue;
                      }
                      strLabel = sides[1].trim();
                      if (!etX) {
                        continue;
                      }
                    }
                    if (props.toLowerCase().startsWith(strings[316]))
                    {
                      String[] center = props.split("")[1].split(strings[372]);
                      String[] yMax = center[0].trim().split(" ");
                      double rangeLength = Double.parseDouble(yMax[0].trim());
                      double lastX = Double.parseDouble(yMax[1].trim());
                      Point2 minMax = new Point2(rangeLength, lastX);
                      Point2 lastMm;
                      if (center.length == 1)
                      {
                        lastMm = minMax;
                      }
                      else
                      {
                        String[] diffs = center[1].trim().split(" ");
                        double secondX = Double.parseDouble(diffs[0].trim());
                        double secondY = Double.parseDouble(diffs[1].trim());
                        lastMm = new Point2(secondX, secondY);
                      }
                      type3 = new TypePair(minMax, lastMm);
                    }
                  }
                }
                if (!CollectionUtil.isNullOrEmpty(strLabel) && (type3 != null || etX)) {
                  rangesByName_.put(strLabel.toLowerCase(), type3);
                }
              }
            }
            valid++;
            checkNext = true;
          }
        }
      }
    }
    if (entry.containsKey(strings[190]))
    {
      predictionsSet.clear();
      String[] dists = ((String) entry.get(strings[156])).split("");
      if (dists != null)
      {
        int count = dists.length;
        int valid = 0;
        boolean checkNext = !etX;
        while (true)
        {
          if (checkNext)
          {
            if (valid >= count) {
              break;
            }
            checkNext = false;
          }
          else
          {
            String typesStr = dists[valid];
            if (!CollectionUtil.isNullOrEmpty(typesStr) || etX)
            {
              String[] typesArr = typesStr.split("");
              if (typesArr != null && (typesArr.length == 2 || etX))
              {
                String typePoint1 = null;
                Point2 pointPoint = null;
                for (int k = 0; k < 2; k++)
                {
                  String typePoint2 = typesArr[k].trim();
                  if (typePoint2.contains("") || etX)
                  {
                    if (typePoint2.toLowerCase().startsWith(strings[333]))
                    {
                      String[] min = typePoint2.split("");
                      if (min.length != 2 || !min[0].trim().equalsIgnoreCase(strings[333])) {
                        continue;
                      }
                      typePoint1 = min[1].trim();
                      if (!etX) {
                        continue;
                      }
                    }
                    if (typePoint2.toLowerCase().startsWith(strings[316]))
                    {
                      String[] max = typePoint2.split("");
                      if (max.length == 2 && max[0].trim().equalsIgnoreCase(strings[316]))
                      {
                        String[] maxCenter = max[1].trim().split(" ");
                        pointPoint = new Point2(Double.parseDouble(maxCenter[0].trim()),
                                Double.parseDouble(maxCenter[1].trim()));
                      }
                    }
                  }
                }
                if (!CollectionUtil.isNullOrEmpty(typePoint1) && (pointPoint != null || etX))
                {
                  if (strings[188].equalsIgnoreCase(typePoint1))
                  {
                    defaultRange = pointPoint;
                    if (etX) {
                      predictionsSet.put(typePoint1.toLowerCase(), pointPoint);
                    }
                  }
                  else
                  {
                    predictionsSet.put(typePoint1.toLowerCase(), pointPoint);
                  }
                }
              }
            }
            valid++;
            checkNext = true;
          }
        }
      }
    }
    if (entry.containsKey(strings[177]))
    {
      predictionsMap.clear();
      String[] angles = ((String) entry.get(strings[10])).split("");
      if (angles != null)
      {
        int count = angles.length;
        int valid = 0;
        boolean checkNext = !etX;
        while (true)
        {
          if (checkNext)
          {
            if (valid >= count) {
              return;
            }
            checkNext = false;
          }
          else
          {
            String angleStr = angles[valid];
            if (!CollectionUtil.isNullOrEmpty(angleStr) || etX)
            {
              String[] anglesArr = angleStr.split("");
              if (anglesArr != null && (anglesArr.length == 2 || etX))
              {
                String dist = null;
                double distVal = 0.0D;
                for (int k = 0; k < 2; k++)
                {
                  String dist2 = anglesArr[k].trim();
                  if (dist2.contains("") || etX)
                  {
                    if (dist2.toLowerCase().startsWith(strings[333]))
                    {
                      String[] left = dist2.split("");
                      if (left.length != 2 || !left[0].trim().equalsIgnoreCase(strings[333])) {
                        continue;
                      }
                      dist = left[1].trim();
                      if (!etX) {
                        continue;
                      }
                    }
                    if (dist2.toLowerCase().startsWith(strings[316]))
                    {
                      String[] right = dist2.split("");
                      if (right.length == 2 && right[0].trim().equalsIgnoreCase(strings[316])) {
                        distVal = Distances.toInternal(Double.parseDouble(right[1].trim()));
                      }
                    }
                  }
                }
                if (!CollectionUtil.isNullOrEmpty(dist) || etX)
                {
                  if (strings[232].equalsIgnoreCase(dist))
                  {
                    defaultAngle = distVal;
                    if (etX) {
                      predictionsMap.put(dist.toLowerCase(), distVal);
                    }
                  }
                  else
                  {
                    predictionsMap.put(dist.toLowerCase(), distVal);
                  }
                }
              }
            }
            valid++;
            checkNext = true;
          }
        }
      }
    }
  }

  public static String formatAngle(String requiredMode)
  {
    return String.valueOf(1000L * Math.round(Distances.toDisplay(getAngle(requiredMode)) * 1000.0) / 1000.0 / 1000.0) + "";
  }

  public static double getAngle(String requiredMode)
  {
    if (requiredMode == null) {
      return defaultAngle;
    }
    requiredMode = requiredMode.toLowerCase();

    if (predictionsMap.containsKey(requiredMode)) {
      return predictionsMap.get(requiredMode).doubleValue();
    }

    return defaultAngle;
  }

  public static Point2 getRange(String key, String space)
  {
    if (space != null) {
      space = space.toLowerCase();
    } else {
      space = "";
    }

    TypePair type = rangesByName_.get(space);
    if (type == null) {
      return new Point2(-rangeMin_, rangeMin_);
    }
    if ((key == strings[213]) || (key == strings[45])) {
      return type.startPoint();
    }
    if (key == strings[17]) {
      return type.endPoint();
    }

    return null;
  }

  /** True when the name's angle range is given once, for both of its senses: its angles count modulo a half turn. */
  public static boolean isSymmetric(String name)
  {
    TypePair type = name == null ? null : rangesByName_.get(name.toLowerCase());
    return type != null && type.startPoint().equals(type.endPoint());
  }

  public static Point2 getNamedRange(String key)
  {
    if (key == null) {
      return defaultRange;
    }
    key = key.toLowerCase();

    if (!predictionsSet.containsKey(key)) {
      return defaultRange;
    }
    return predictionsSet.get(key);
  }

  public static String[] getValues1()
  {
    if (settingsA == null) {
      return null;
    }

    return (String[]) settingsA.get(strings[40]);
  }

  public static int getLimit1()
  {
    if (settingsA == null) {
      return 18;
    }
    if (settingsA.containsKey(strings[90])) {
      return Integer.parseInt((String) settingsA.get(strings[140]));
    }
    return 18;
  }

  public static boolean isEnabled1()
  {
    if (settingsA == null) {
      return true;
    }
    if (settingsA.containsKey(strings[124]) && ((String) settingsA.get(strings[223])).equalsIgnoreCase(strings[250])) {
      return false;
    }
    return true;
  }

  public static String getName1()
  {
    if (settingsA == null) {
      return null;
    }
    return (String) settingsA.get(strings[59]);
  }

  public static ArrayList<Settings3> getEntries1()
  {
    if (settingsA == null) {
      return null;
    }
    return (ArrayList<Settings3>) settingsA.get(strings[39]);
  }

  public static Settings3 getConfig1()
  {
    if (settingsA == null) {
      return null;
    }
    return (Settings3) settingsA.get(strings[324]);
  }

  public static String[] getValues2()
  {
    if (settingsC == null) {
      return null;
    }

    return (String[]) settingsC.get(strings[40]);
  }

  public static int getLimit2()
  {
    if (settingsC == null) {
      return 18;
    }
    if (settingsC.containsKey(strings[140])) {
      return Integer.parseInt((String) settingsC.get(strings[140]));
    }
    return 18;
  }

  public static boolean isEnabled2()
  {
    if (settingsC == null) {
      return true;
    }
    if (settingsC.containsKey(strings[223]) && ((String) settingsC.get(strings[223])).equalsIgnoreCase(strings[359])) {
      return false;
    }
    return true;
  }

  public static String getName2()
  {
    if (settingsC == null) {
      return null;
    }
    return (String) settingsC.get(strings[287]);
  }

  public static ArrayList<Settings3> getEntries2()
  {
    if (settingsC == null) {
      return null;
    }
    return (ArrayList<Settings3>) settingsC.get(strings[39]);
  }

  public static Settings3 getConfig2()
  {
    if (settingsC == null) {
      return null;
    }
    return (Settings3) settingsC.get(strings[174]);
  }

  public static String[] getValues3()
  {
    if (settingsD == null) {
      return null;
    }

    return (String[]) settingsD.get(strings[40]);
  }

  public static int getLimit3()
  {
    if (settingsD == null) {
      return 18;
    }
    if (settingsD.containsKey(strings[140])) {
      return Integer.parseInt((String) settingsD.get(strings[140]));
    }
    return 18;
  }

  public static boolean isEnabled3()
  {
    if (settingsD == null) {
      return true;
    }
    if (settingsD.containsKey(strings[223]) && ((String) settingsD.get(strings[223])).equalsIgnoreCase(strings[359])) {
      return false;
    }
    return true;
  }

  public static String getName3()
  {
    if (settingsD == null) {
      return null;
    }
    return (String) settingsD.get(strings[287]);
  }

  public static ArrayList<Settings3> getEntries3()
  {
    if (settingsD == null) {
      return null;
    }
    return (ArrayList<Settings3>) settingsD.get(strings[39]);
  }

  public static Settings3 getConfig3()
  {
    if (settingsD == null) {
      return null;
    }
    return (Settings3) settingsD.get(strings[174]);
  }

  public static String[] getValues4()
  {
    if (settingsB == null) {
      return null;
    }

    return (String[]) settingsB.get(strings[357]);
  }

  public static int getLimit4()
  {
    if (settingsB == null) {
      return 18;
    }
    if (settingsB.containsKey(strings[140])) {
      return Integer.parseInt((String) settingsB.get(strings[140]));
    }
    return 18;
  }

  public static boolean isEnabled4()
  {
    if (settingsB == null) {
      return true;
    }
    if (settingsB.containsKey(strings[223]) && ((String) settingsB.get(strings[223])).equalsIgnoreCase(strings[359])) {
      return false;
    }
    return true;
  }

  public static String getName4()
  {
    if (settingsB == null) {
      return null;
    }
    return (String) settingsB.get(strings[287]);
  }

  public static ArrayList<Settings3> getEntries4()
  {
    if (settingsB == null) {
      return null;
    }
    return (ArrayList<Settings3>) settingsB.get(strings[39]);
  }

  public static Settings3 getConfig4()
  {
    if (settingsB == null) {
      return null;
    }
    return (Settings3) settingsB.get(strings[174]);
  }

  public static String formatAngleStep()
  {
    return String.valueOf(1000L * Math.round(angleStep * 180.0 / 3.141592653589793 * 1000.0) / 1000.0 / 1000.0) + "";
  }

  public static String formatRange(String key, String space)
  {
    return formatPair(getRange(key, space));
  }

  public static String formatNamedRange(String key)
  {
    return formatPair(getNamedRange(key));
  }

  public static String formatPair(Point2 bounds)
  {
    boolean flag = ParsedName.isDisabled();
    String empty = "";
    if (bounds == null) {
      return empty;
    }
    String text;
    if (bounds.x == -bounds.y)
    {
      String half = String.valueOf((int) (1000L * Math.round(Math.abs(bounds.x) * 1000.0) / 1000.0F));
      text = strings[328] + half + strings[189];
      if (flag) {
        return text;
      }
    }
    String low = String.valueOf((int) (1000L * Math.round(bounds.x * 1000.0) / 1000.0F));
    String high = String.valueOf((int) (1000L * Math.round(bounds.y * 1000.0) / 1000.0F));
    text = low + strings[113] + high + strings[41];
    return text;
  }

  public static String getLabelC()
  {
    return formatMillis(timeTolerance);
  }

  public static String getLabelD()
  {
    return formatMillis(timeStepLarge);
  }

  public static String getLabelE()
  {
    return formatMillis(timeStepSmall);
  }

  public static String formatSymmetric(double absTime)
  {
    Point2 bounds = getLevelRange(absTime);
    return formatPair(bounds);
  }

  public static String getLabelB()
  {
    return formatMillis(distanceStep);
  }

  public static String formatNodeValue(RowNode node)
  {
    return formatMillis(node.getDuration());
  }

  public static String getLabelF()
  {
    return formatMillis(valueMax_);
  }

  public static String getLabelG()
  {
    return formatMillis(colorStep);
  }

  public static String formatMillis(double absTime)
  {
    if (absTime != Double.POSITIVE_INFINITY && absTime != Double.NEGATIVE_INFINITY) {
      return String.valueOf((int) (1000L * Math.round(absTime * 1000.0) / 1000.0)) + strings[41];
    }
    return "";
  }

  public static String getBoostDegrees()
  {
    return String.valueOf(1000L * Math.round(angleTolerance * 180.0 / 3.141592653589793 * 1000.0) / 1000.0 / 1000.0) + "";
  }

  public static String[] getValuesFor(String nodeType)
  {
    switch (nodeType.hashCode())
    {
      case 1117485280:
        if (!nodeType.equals(strings[15])) {
          break;
        }
        return getValues2();
      case 2048542086:
        if (!nodeType.equals(strings[53])) {
          break;
        }
        return getValues4();
      default:
        break;
    }
    return getValues1();
  }

  public static boolean isEnabledFor(String nodeType)
  {
    switch (nodeType.hashCode())
    {
      case 1117485280:
        if (!nodeType.equals(strings[264])) {
          break;
        }
        return isEnabled2();
      case 2048542086:
        if (!nodeType.equals(strings[180])) {
          break;
        }
        return isEnabled4();
      default:
        break;
    }
    return isEnabled1();
  }

  public static int getLimitFor(String nodeType)
  {
    switch (nodeType.hashCode())
    {
      case 1708914125:
        if (!nodeType.equals(strings[131])) {
          break;
        }
        return getLimit2();
      case 2048542086:
        if (!nodeType.equals(strings[53])) {
          break;
        }
        return getLimit4();
      default:
        break;
    }
    return getLimit1();
  }

  public static String getNameFor(String nodeType)
  {
    switch (nodeType.hashCode())
    {
      case 1117485280:
        if (!nodeType.equals(strings[15])) {
          break;
        }
        return getName2();
      case 2048542086:
        if (!nodeType.equals(strings[53])) {
          break;
        }
        return getName4();
      default:
        break;
    }
    return getName1();
  }

  public static ArrayList<Settings3> getEntriesFor(String nodeType)
  {
    switch (nodeType.hashCode())
    {
      case 1117485280:
        if (!nodeType.equals(strings[15])) {
          break;
        }
        return getEntries2();
      case 2048542086:
        if (!nodeType.equals(strings[53])) {
          break;
        }
        return getEntries4();
      default:
        break;
    }
    return getEntries1();
  }

  public static Settings3 getConfigFor(String nodeType)
  {
    switch (nodeType.hashCode())
    {
      case 1117485280:
        if (!nodeType.equals(strings[15])) {
          break;
        }
        return getConfig2();
      case 2048542086:
        if (!nodeType.equals(strings[53])) {
          break;
        }
        return getConfig4();
      default:
        break;
    }
    return getConfig1();
  }

  public static String getRawFor(String nodeType)
  {
    switch (nodeType.hashCode())
    {
      case 1117485280:
        if (!nodeType.equals(strings[15])) {
          break;
        }
        return (String) entry.get(strings[242]);
      case 2048542086:
        if (!nodeType.equals(strings[53])) {
          break;
        }
        return (String) entry.get(strings[43]);
      default:
        break;
    }
    return (String) entry.get(strings[310]);
  }
}
