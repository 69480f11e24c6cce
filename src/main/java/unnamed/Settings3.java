/*
 * Keeps properties as an insertion-ordered key to value map, with a separate map of notes per key.
 * The values come from direct puts, from copies of other mappings, from XML entries, or from a
 * properties string. In the XML path, each entry's declared type becomes its note. The typed
 * getters turn stored strings or numbers into the wanted type and fall back to a caller default.
 * Log messages come from a static string table built once by the static initializer, and every
 * method that logs depends on that table.
 */
package unnamed;

import annotations.Nullable;

import geom.Attribute;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Ordered key to value mapping, with an optional note per key. */
@Deprecated
public class Settings3 {
  /**
   * Values keep insertion order, and put stores a null key after logging about it. Changing the
   * value of an existing key keeps its original position.
   */
  protected LinkedHashMap<Object, Object> values = new LinkedHashMap<>(); // key -> value
  /**
   * Notes are independent of values: putNote can add a note for a key with no value, and remove
   * leaves the note in place.
   */
  protected LinkedHashMap<Object, Object> notes  = new LinkedHashMap<>(); // key -> note

  public Collection<Object> values() { return values.values(); }

  /** Number of properties.
   *
   * @return Map size */
  public int    size()                   { return values.size(); }

  /** Returns the key at the given position in insertion order, or null */
  public Object keyAt(int index) {
    // Before the walk, logs the current size when there are more than 1000 entries. The walk is
    // linear, so cost grows with the index. For keys a, b, c, index 2 returns c, while a negative
    // index or one of 3 or more returns null.
    if (size() > 1000) Log.report(Settings3.strings[15] + size() + Settings3.strings[1]);
    int count = 0;
    for (Map.Entry<Object, Object> entry : values.entrySet()) {
      if (count == index) return entry.getKey();
      count++;
    }
    return null;
  }

  public Set<Map.Entry<Object, Object>> entries()     { return values.entrySet(); }

  public Set<Map.Entry<Object, Object>> noteEntries() { return notes.entrySet(); }

  /**
   * Copies the keys into a new array in insertion order, so changing the array does not change the
   * map.
   */
  public Object[] keys() {
    Set<Object> rawKeys = values.keySet();
    Object[] rawArray = new Object[rawKeys.size()];
    int outerCount = 0;
    for (Object key : rawKeys) {
      rawArray[outerCount++] = key;
    }
    return rawArray;
  }

  /** Constructs an empty mapping */
  public Settings3() { }

  /** Constructs a mapping from a properties string */
  public Settings3(String file) { this (file, null); }

  /** Constructs a mapping from a properties string. Keys are given a suffix */
  public Settings3(String file, String suffix) { parsePairs(file, suffix); }

  /** Constructs a mapping from another map */
  public Settings3(Settings3 properties) { putAll(properties); }

  /** Sets a key-value pair */
  public void put(Object key, Object value) {
    try {
      if (key == null) {
        // The logged frame trace[1] is put's caller, because trace[0] is put itself. Without a
        // logger the message goes to standard output, and the null key is then stored anyway.
        if (Log.logger != null) { Log.logger.error(Settings3.strings[28]); final StackTraceElement[] trace = new Throwable().getStackTrace(); Log.logger.error(Settings3.strings[25] + trace[1].toString()); }
        else                                              System.out.println(Settings3.strings[0]);
      }
      values.put(key, value);
    } catch (Exception e) { Log.logger.error(Settings3.strings[24] + key.toString()); }
  }

  /** Sets a key-value pair */
  public void putEntry(Object key, Object value) { put(key, value); }

  /** Sets a key-value pair and adds a note */
  public void putWithNote(Object key, Object value, Object note) {
    // The value is stored before the note.
    try {                  put(key, value); notes.put(key, note); }
    catch (Exception e) { Log.logger.error(Settings3.strings[16] + key.toString()); }
  }

  /** Adds a note without putting value */
  public void putNote(Object key, Object note) {
    try {
      notes.put(key, note);
    } catch (Exception e) {
      Log.logger.error(strings[14] + key.toString());
    }
  }

  /** Removes the key-value pair. */
  public void remove(Object key) { values.remove(key); }

  /** Removes all properties. */
  public void clear() { values.clear(); notes.clear(); }

  /** Copies all properties from another mapping */
  public void putAll(Settings3 other) {
    // A null source leaves this mapping unchanged.
    if (other == null) return;
    // Keys already present get the new value but keep their position, and new keys are appended in
    // the source's order.
    for (Map.Entry<Object, Object> entry : other.values.entrySet()) values.put(entry.getKey(), entry.getValue());
    // Notes are copied too, including notes for keys that have no value.
    for (Map.Entry<Object, Object> entry : other.notes.entrySet()) {
      final Object key = entry.getKey();
      final Object value = entry.getValue();
      notes.put(key, value);
    }
  }

  /** Copies only values from another mapping */
  public void putAllFrom(@Nullable PropertyMap other) {
    if (other == null) return;
    // Only values are copied; this mapping's notes are untouched.
    for (Map.Entry<?, ?> entry : other.entries()) values.put(entry.getKey(), entry.getValue());
  }

  /** Returns value of the given key WITHOUT applying defaults */
  @Nullable public Object get(Object key)             { return  values.get(key); }

  /** Checks whether the given value exists anywhere */
  public boolean containsValue(Object value)          { return  values.containsValue(value); }

  /** Keeps two values under one key (the scene loader: a scene node's document and its builder); getSecond reads the second. */
  public void putPair(Object key, Object first, Object second) { put(key, new Object[] {first, second}); }

  /**
   * Returns element 1 only when the stored value is an Object[], as putPair stores it; a missing
   * key or any other value gives null.
   */
  @Nullable public Object getSecond(Object key) {
    Object pair = values.get(key);
    return pair instanceof Object[] ? ((Object[]) pair)[1] : null;
  }

  /** Returns the value of the key; if it is missing and required, logs an error and returns defaultValue */
  public Object getRequired(Object key, Object defaultValue, boolean required) {
    Object value = values.get(key);
    // A stored null counts as missing. When required, logs and returns defaultValue; otherwise
    // returns null and ignores defaultValue.
    if (value == null) if (required) { Log.logger.error(strings[3] + key + ""); return defaultValue; } else return null;
    else                return value;
  }

    /** Any note associated with the key*/
                public Object  getNote(Object key)            { return notes.get(key); }

  /** Checks whether this map contains the given key */
    @Nullable public boolean containsKey(@Nullable Object key) { return values.containsKey(key); }

    /** Sets every value and note to null, keeping the keys */
    public void clearValues() {
                          // Replacing the value of an existing key is not a structural change to a
                          // LinkedHashMap, so this loop can write while iterating; keys and their
                          // order stay.
                          for (Map.Entry<Object, Object> entry : values.entrySet()) { final Object key  = entry.getKey();  values.put(key, null); }
                          for (Map.Entry<Object, Object> entry : notes. entrySet()) { final Object key2 = entry.getKey();  notes .put(key2, null); }
  }

  public void loadXml(URL xmlFile) {
    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    // Keep external entities and DTDs from being resolved
    try {
      // Turns off external entity resolution and external DTD loading; a parser that rejects a
      // feature throws ParserConfigurationException, which is swallowed so parsing still goes
      // ahead.
      dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (ParserConfigurationException ignored) { }
    Document doc = null;
    try {
      // The URL must convert to a local file path; any failure here or in parsing is logged at
      // debug level and the method returns with nothing loaded.
      File f = Paths.get(xmlFile.toURI()).toFile();
      doc = dbFactory.newDocumentBuilder().parse(f);
    } catch (Exception e) { Log.logger.debug(Log.stackTrace(e)); }
    if (doc == null) return;
    // Merges adjacent text nodes so child text is read as one string.
    doc.getDocumentElement().normalize();
    Element root = doc.getDocumentElement();
    try {
      // Collects matching elements at any depth under the root, in document order.
      NodeList nodes = root.getElementsByTagName(Settings3.strings[12]);

      if (nodes == null || nodes.getLength() <= 0) return;
      for (int i = 0; i < nodes.getLength(); i++) {
        String name = "";
        String type = "";
        String string = "";
        Element e = (Element) nodes.item(i);

        // Entries are read either from attributes or from child elements:
        if (e.hasAttribute(strings[29]) && e.hasAttribute(strings[23]) && e.hasAttribute(strings[22])) {
             // When all three checked attributes are present, name, type and text come from
             // attributes; otherwise they come from the trimmed text of child elements.
             name        = XmlUtils.attribute(e, strings[20]);
             type        = XmlUtils.attribute(e, strings[4]);
             string      = XmlUtils.attribute(e, strings[27]);
        } else {
             name        = XmlUtils.getChildText(e, strings[20]).trim();
             type        = XmlUtils.getChildText(e, strings[4]).trim();
             string      = XmlUtils.getChildText(e, strings[27]).trim();}
        // This local list shadows the values field. Text with a space, for any type but
        // strings[6], has tabs turned into spaces and is split on spaces, with empty tokens
        // dropped: "1  2\t3" gives 1, 2, 3, so num is 3. Otherwise the whole text is one token.
        int num = 0; ArrayList<String> values = new ArrayList<>();
        if (string.contains(" ") && ! type.equals(strings[6])) { string = string.replace("\t", " ").trim();
             for (String value : string.split(" ")) if (! value.equals("")) values.add(value.trim());   num = values.size();
        } else { values.add(string); num = 1; }

        // One token is stored as an Integer and several as an int[]; "4 5" gives {4, 5}. A bad
        // number throws, and the catch below ends the loading of all remaining entries.
        if (type.equals(strings[26])) {
                                  if (num == 1) { putWithNote(name, Integer.parseInt(string), type); continue; }
                                  int[] ints = new int[num]; int i2 = 0;
                                  for (String value : values) {           ints[i2++] = Integer.parseInt(value); }
                                                                                     putWithNote(name, ints, type);
        } else if (type.equals(strings[10])) {
                                  // Same shape as the integer case, giving a Double or a double[].
                                  if (num == 1) { putWithNote(name, Double.parseDouble(string), type); continue; }
                                  double[] values2 = new double[num];      int i6 = 0;
                                  for (String value : values) {           values2[i6++] = Double.parseDouble(value); }
                                                                                     putWithNote(name, values2, type);
        } else if (type.equals(strings[2])) {
                                  if (num == 1) {
                                      // A single value is true unless it is empty or equals
                                      // strings[9], ignoring case.
                                      putWithNote(name, ! string.equals("") && ! string.equalsIgnoreCase(strings[9]), type); continue; }
                   boolean[] values3 = new boolean[num];      int i5 = 0;
                   for (String value : values) {           if (value.equals("")) values3[i5++] = false;
                                                            else                  values3[i5++] = true; }
                                                                                      putWithNote(name, values3, type);
        } else if (type.equals(strings[7])) {
                                  // One number gives a gray Color with that level in all three
                                  // channels. Several tokens need at least three, used as red,
                                  // green and blue, with extras ignored. Channels outside 0 to 255
                                  // make Color throw.
                                  if (num == 1) { int color = Integer.parseInt(string);                    putWithNote(name, new Color(color, color, color), type); continue; }
                                  int[] colors = new int[num]; int i3 = 0;
                                  for (String value : values) {           colors[i3++] = Integer.parseInt(value); }
                                                                                     putWithNote(name, new Color(colors[0], colors[1], colors[2]), type);
        } else if (type.equals(strings[21])) {
                                  // Levels are scaled from 0 to 255 down to 0 to 1: 51 gives 0.2
                                  // in all three parts, and "128 64 0" gives about 0.502, 0.251
                                  // and 0.0.
                                  if (num == 1)         {     double val = Double.parseDouble(string) / 255; putWithNote(name, new Attribute((float) val, (float) val, (float) val), type); continue; }
                                  double[] colorD = new double[num]; int i4 = 0;
                                  for (String value : values) {           colorD[i4++] = Double.parseDouble(value); }
                                                                                     putWithNote(name, new Attribute((float) (colorD[0] / 255.0), (float) (colorD[1] / 255.0), (float) (colorD[2] / 255.0)), type);
        } else {
                                  // Any other type stores the whole text string, not its tokens.
                                  putWithNote(name,                      string,       type); }
      }
    } catch (Exception e) { Log.logger.error(strings[18] + e.getMessage()); }
  }

  /** Loads properties from the string */
  public void loadProperties(String file) { parsePairs(file, (String)null); }

  public void parsePairs(String props, String suffix) {
    // A null string adds nothing.
    if (props == null) return;
    // Line breaks become spaces, tabs are dropped
    final String propsCompat = props.replace("\n", " ").replace("\t", "")
                                    .replace("\n", " ").replace("\t", "");
    String[] lines = propsCompat.split("");
    for (int i = 0; i < lines.length; i++) {
      String[] keys = lines[i].split("");
      // The suffix, when given, goes after the trimmed key.
      put(keys[0].trim() + (suffix != null ? suffix : ""), keys[1].trim());
    }
  }

  /** The server hosts the program's web pages talk to (the "hosts" setting); this machine when none is set. */
  public String getHosts() {
    // Any stored value is turned into text with toString; a missing or null value gives
    // "localhost".
    Object value = get("hosts");
    return value != null ? value.toString() : "localhost";
  }

  /// Get values with default values provided
  public boolean getBoolean (Object key, boolean defaultValue) {
    // A String goes through Boolean.parseBoolean, which is true only for "true" in any case. A
    // Boolean is used as is. Any other type, or a null value, keeps the default.
    boolean result = defaultValue;
    if (containsKey(key)) { Object value = get(key);
      if (value instanceof String ) result = Boolean.parseBoolean((String) value);
      if (value instanceof Boolean) result = (boolean) value; }
    return result;
  }

  public int getInt (Object key, int defaultValue) {
    int result = defaultValue;
    if (containsKey(key)) { Object value = get(key);
      if (value instanceof String) {
        Number newVal = NumberParser.parse((String) value, Double.NaN);
        // Whole numbers in int range pass this equality check. A parsed 3.5 has intValue 3, which
        // differs, so the default is kept and a warning logged. A stored Number is truncated, so
        // 3.9 gives 3.
        if (newVal.intValue() == newVal.doubleValue()) {
          result = newVal.intValue();
        } else { result = defaultValue;
                 Log.logger.warn(CollectionUtil.format(strings[19], new Object[]{key, value})); }}
      if (value instanceof Number) result = ((Number) value).intValue();      }
    return result;
  }

  public float getFloat (Object key, float defaultValue) {
    float result = defaultValue;
    if (containsKey(key)) { Object value = get(key);
      if (value instanceof String) {
        Number newVal = NumberParser.parse((String) value, Double.NaN);
        // Any parse result other than NaN is accepted; otherwise the default is kept with a
        // warning.
        if (! Double.isNaN(newVal.doubleValue())) {
             result = newVal.floatValue();
        } else { result = defaultValue;
                 Log.logger.warn(CollectionUtil.format(strings[11], new Object[]{key, value})); }}
      if (value instanceof Number) result = ((Number) value).floatValue(); }
    return result;
  }

  public long getLong (Object key, long defaultValue) {
    long result = defaultValue;
    if (containsKey(key)) { Object value = get(key);
      if (value instanceof String)  {
        Number newVal = NumberParser.parse((String) value, Double.NaN);
        // Same whole-number check as getInt, but against the long range.
        if (newVal.longValue() == newVal.doubleValue()) {
          result = newVal.longValue();
        } else { result = defaultValue;
                 Log.logger.warn(CollectionUtil.format(strings[30], new Object[]{key, value})); }}
      if (value instanceof Number) result = ((Number) value).longValue(); }
    return result;
  }

  public double getDouble (Object key, double defaultValue) {
    double result = defaultValue;
    if (containsKey(key)) { Object value = get(key);
      if (value instanceof String) {
        Number newVal = NumberParser.parse((String) value, Double.NaN);
        // Any non-NaN parse result is used as is.
        if (! Double.isNaN(newVal.doubleValue())) {
          result = newVal.doubleValue();
        } else { result = defaultValue;
                 Log.logger.warn(CollectionUtil.format(strings[17], new Object[]{key, value})); }}
      if (value instanceof Number) result = ((Number) value).doubleValue(); }
    return result;
  }

  @SuppressWarnings("SameParameterValue")
  public String getString (Object key, String defaultValue) {
    String result = defaultValue;
    if (containsKey(key)) { Object value = get(key);
                            // Only String values count; a stored Integer, for example, yields the
                            // default.
                            if (value instanceof String) result = (String) value; }
    return result;
  }

  public String getStringOrEmpty(Object key) {
    return getString(key, "");
  }

  public <T> List<T> getListLike(Object key, T defaultValue) {
    // The element type is the runtime class of defaultValue, so it must not be null. The default
    // itself is never returned.
    return getList(key, (Class<T>) (defaultValue.getClass()));
  }
  
  @SuppressWarnings("unchecked")
  public <T> List<T> getList(Object key, Class<T> elementType) {
    Object obj = getRequired(key, null, false);
    List<T> list = null;
    // An empty list is returned as is. Otherwise only the first element's type is checked, and a
    // mismatch, a non-list or a missing key gives null.
    if (obj instanceof List<?> raw) {
      if (raw.isEmpty()) return (List<T>) raw;
      if (elementType.isInstance(raw.get(0))) {
        list = (List<T>) raw;
      }
    }
    
    return list;
  }

  public <T> T getOf(Object key, Class<T> clazz) {
    return getOfOrDefault(key, clazz, null);
  }

  public<T> T getOfOrDefault(Object key, Class<T> clazz, T defaultValue) {
    Object obj = getRequired(key, null, false);
    // A missing key or a value of another type gives the default; getOf passes null as that
    // default.
    if (clazz.isInstance(obj)) {
      return clazz.cast(obj);
    }
    return defaultValue;
  }

  public List<String> sortedKeys() {
    final List<Object> keysGeneric = new ArrayList<Object>(values.keySet());
    List<String> keysString
           = CollectionUtil.castList(keysGeneric, String.class);
    // When castList gives null, each key is turned into text with String.valueOf, so a null key
    // becomes "null". Keys are then sorted in natural String order.
    if (keysString == null) { keysString = new ArrayList<>(keysGeneric.size()); // Not all keys are strings: convert each one
    for (Object key : keysGeneric) keysString.add(String.valueOf(key)); }
    Collections.sort(keysString);
    return    keysString; }

  public Map<String, String> asStringMap() {
    // Keeps only pairs where both key and value are Strings, and the HashMap does not keep
    // insertion order.
    Map<String, String> stringMap = new HashMap<>();
    for (Map.Entry<Object, Object> entry : entries()) {
      if (entry.getKey() instanceof   String
       && entry.getValue() instanceof String) {
        stringMap.put           ((String) entry.getKey(),
                                 (String) entry.getValue());
      }
    }
    return stringMap;
  }

  public PropertyBag toConfig() {
    PropertyBag configMap = new PropertyBag();
    for (Map.Entry<Object, Object> entry : values.entrySet()) {
      final Object key   = entry.getKey();
      final Object value = entry.getValue();
      // Only String keys are copied, with any value, notes not included.
      if (key instanceof String) {
        configMap.put((String) key, value); } }
    return configMap; }

  /**
   * Overwrites matching values and copies no notes; settings must not be null.
   */
  public void putAllValues(Settings3 settings) { values.putAll(settings.values); }

  /**
   * A separate shared table, set and read through the static accessors below; the initializer
   * resets it to a two-slot array.
   */
  private static String[] sharedStrings;
  public static void setStrings(String[] xStrings) { sharedStrings = xStrings; }
  public static String[] getStrings() { return sharedStrings; }

  private static final String[] strings;
  static {
    // Fills up to 31 entries across two passes, each with its own blob, XOR key and first piece
    // length.
    String[] decoded = new String[31];
    int stringsIndex = 0;
    setStrings(new String[2]);
    for (int pass = 0; pass < 2; pass++) {
      String blob = pass == 0 ? "" : "";
      int key = pass == 0 ? 31 : 114;
      // The first piece has a fixed length, every later piece is prefixed by its length
      int pieceLength = pass == 0 ? 60 : 4;
      // Starting at -1 means the increment below makes the first piece begin at index 0. After a
      // piece, i points at its length character, and the next increment skips it. With a first
      // length of 60, the piece is chars 0 to 59, char 60 gives the next length, and the next
      // piece starts at 61.
      int i = -1;
      while (!blob.isEmpty()) {
        i++;
        char[] chars = blob.substring(i, i + pieceLength).toCharArray();
        int j = 0;
        do {
          int mask;
          switch (j % 7) {
            case 0:  mask = 79;  break;
            case 1:  mask = 18;  break;
            case 2:  mask = 38;  break;
            case 3:  mask = 17;  break;
            case 4:  mask = 55;  break;
            case 5:  mask = 109; break;
            default: mask = 18;  break;
          }
          // Each character is XORed with key ^ mask, where the mask cycles through seven values by
          // position in the piece. For the first pass at position 0, 31 ^ 79 is 80.
          chars[j] = (char) (chars[j] ^ (key ^ mask));
          j++;
        } while (j < chars.length);
        // Each piece fills the next slot in order, so an index used elsewhere in the class refers
        // to the piece at that position.
        decoded[stringsIndex++] = new String(chars).intern();
        i += pieceLength;
        if (i >= blob.length()) break;
        pieceLength = blob.charAt(i);
      }
    }
    // The table is assigned once here, before any method can log.
    strings = decoded;
  }

}
